/*
 * Opening screen. It starts the ad SDK with a splash screen, links a button to MainActivity, and
 * shows a three-column grid of promoted apps. The grid's feed comes from a remote ad service or
 * from a cached copy. When the device is online and the stored next-call date has arrived,
 * GetDataViaAsyncTask posts to the service. On success it caches the reply and the server's cache
 * value, and pushes the next call five days out. In every other case the last cached reply is
 * parsed and shown. GridSpacingItemDecoration spreads equal gaps between the grid cells.
 */
package ringtone;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.startapp.android.publish.ads.splash.SplashConfig;
import com.startapp.android.publish.adsCommon.StartAppAd;
import com.startapp.android.publish.adsCommon.StartAppSDK;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Random;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class HomeActivity  extends AppCompatActivity {

    // creating adapter object
    private RecyclerView.Adapter mAdapter;

    // creating recyclerview object
    private RecyclerView recyclerView;

    /**
     * Parsed feed handed to AdAdapter. The background task writes it and onPostExecute reads it.
     */
    JSONObject jsonObj;
    Preference mPreference;
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.home);

        // Nine app ids come from string resources. One is picked at random on each launch to start
        // the ad SDK.
        String[] ids = new String[]{getString(R.string.start_id1), getString(R.string.start_id2), getString(R.string.start_id3),
                getString(R.string.start_id4), getString(R.string.start_id5), getString(R.string.start_id6), getString(R.string.start_id7),
                getString(R.string.start_id8), getString(R.string.start_id9)};
        Random rand = new Random();

        // nextInt(9) returns 0 to 8, so n is always a valid index into ids.
        int n = rand.nextInt(ids.length);
        StartAppSDK.init(this, ids[n], true);
        StartAppAd.showSplash(this, savedInstanceState,
                new SplashConfig()
                        .setTheme(SplashConfig.Theme.USER_DEFINED)
                        .setCustomScreen(R.layout.splash)
        );

        // Built once, so every tap on the go-main layout launches the same MainActivity intent.
        final Intent mainIntent = new Intent(getApplication(), MainActivity.class);
        RelativeLayout goMainLayout = findViewById(R.id.goMain1);
        goMainLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(mainIntent);
            }
        });
        ((TextView) findViewById(R.id.textName1)).setTextColor(ContextCompat.getColor(getApplication(), R.color.colorPrimary));

        mPreference = new Preference(getApplicationContext());
        recyclerView = findViewById(R.id.my_recycler_view);
        GridLayoutManager gLayoutManager = new GridLayoutManager(this,3);
        recyclerView.setLayoutManager(gLayoutManager);
        int spanCount = 3; // 3 columns
        int spacing = 3; // in dp
        boolean includeEdge = true;
        // The 3 dp gap is turned into pixels before it reaches the decoration, which works only in
        // pixels.
        recyclerView.addItemDecoration(new GridSpacingItemDecoration(spanCount, dpToPx(spacing), includeEdge));
        recyclerView.setItemAnimator(new DefaultItemAnimator());

        // creating connection detector class instance
        ConnectionDetector cd = new ConnectionDetector(getApplicationContext());

        // get Internet status
        boolean isInternetPresent = cd.isConnectingToInternet();
        // check for Internet status
        if (isInternetPresent) {
            // The next-call date is saved only after a successful fetch. Once today reaches or
            // passes it, the service is called again.
            Date nextCallDate = mPreference.getDate("nxtCallDt");
            Date today = new Date();

            // compareTo is at least 0 when today is on or after the stored date, so a refresh
            // happens on the due moment itself and every launch after it.
            if(today.compareTo(nextCallDate)>=0) {
                new GetDataViaAsyncTask().execute();
            } else {
                // Before the next-call date, the service is skipped and the cached reply string is
                // rebuilt into JSON. An empty object is ignored, so the grid stays empty.
                if(mPreference.getString("response") != null) {
                    try {
                        jsonObj = new JSONObject(mPreference.getString("response"));

                    if(jsonObj!= null && jsonObj.length() != 0){

                        mAdapter = new AdAdapter(jsonObj, getApplicationContext());

                        // Setting adapter to recyclerview
                        recyclerView.setAdapter(mAdapter);
                    }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        } else {
            // Offline: the cached reply is the only source. With nothing cached, no adapter is
            // set.
            if(mPreference.getString("response") != null) {
                try {
                    jsonObj = new JSONObject(mPreference.getString("response"));

                    if(jsonObj!= null && jsonObj.length() != 0){

                        mAdapter = new AdAdapter(jsonObj, getApplicationContext());

                        // Setting adapter to recyclerview
                        recyclerView.setAdapter(mAdapter);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }



    }
    /**
     * Converts dp to whole pixels using the screen density. For example, 3 dp at density 2.0 is
     * 6.0, which rounds to 6 px.
     */
    private int dpToPx(int dp) {
        Resources r = getResources();
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, r.getDisplayMetrics()));

    }

    /**
     * Runs the network call off the main thread. Only onPostExecute, which runs on the main
     * thread, touches the RecyclerView.
     */
    class GetDataViaAsyncTask extends AsyncTask<Void, Void, Void> {
        String response;

        @Override
        protected Void doInBackground(Void... params) {

            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
            // The server's last cache value is sent back so the service can compare it against its
            // own.
            Integer cache = mPreference.getInteger("cache");

            nameValuePairs.add(new BasicNameValuePair("password", "YOUR_AD_SERVICE_PASSWORD"));
            nameValuePairs.add(new BasicNameValuePair("cache", cache.toString()));
            // The request is a form post with three fields: password, cache and accountId.
            nameValuePairs.add(new BasicNameValuePair("accountId", getString(R.string.account_id)));

            // Creating service handler class instance
            HttpServiceHandler httpServiceHandler = new HttpServiceHandler();

            // Making a request to url and getting response
            response = httpServiceHandler.makeServiceCall(HttpServiceHandler.POST, nameValuePairs);

            try {
                if (response != null) {
                    // If the reply is not valid JSON or has no "success" key, the exception skips
                    // the caching steps below and the stored preferences stay as they were.
                    jsonObj = new JSONObject(response);
                    int success = jsonObj.getInt("success");
                    // Only success == 1 replaces the cache. The raw reply, the new cache value,
                    // the next-call date and the Const.data flag are written together.
                    if (success == 1) {
                        mPreference.setString("response", jsonObj.toString());
                        mPreference.setInteger("cache", jsonObj.getInt("cache"));
                        // Five days from now, stored as epoch milliseconds, is when getDate must
                        // next return a date at or before today.
                        Date addedDays = Const.addDays(new Date(),5);
                        mPreference.putDate("nxtCallDt", addedDays.getTime());
                        mPreference.setBoolean(Const.data, true);
                    } else if (mPreference.getString("response") != null) {
                        jsonObj = new JSONObject(mPreference.getString("response"));
                    }

                }

            } catch (JSONException e) {
                // malformed response: keep whatever was parsed so far
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // The adapter is rebuilt only when the call returned something and jsonObj holds at
            // least one key. A null response from a failed request leaves the grid as it was.
            if(jsonObj!= null && jsonObj.length() != 0 && response != null) {


                mAdapter = new AdAdapter(jsonObj, getApplicationContext());

                // Setting adapter to recyclerview
                recyclerView.setAdapter(mAdapter);
            }

        }
    }

    /**
     * Gives every cell of a grid with spanCount columns the same gap. The spacing value is in
     * pixels.
     */
    public class GridSpacingItemDecoration extends RecyclerView.ItemDecoration {

        private int spanCount;
        private int spacing;
        private boolean includeEdge;

        public GridSpacingItemDecoration(int spanCount, int spacing, boolean includeEdge) {
            this.spanCount = spanCount;
            this.spacing = spacing;
            this.includeEdge = includeEdge;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            // Cells are assumed to fill columns left to right, so position modulo spanCount gives
            // the column.
            int position = parent.getChildAdapterPosition(view); // item position
            int column = position % spanCount; // item column

            if (includeEdge) {
                // With spacing 9 px and 3 columns, columns 0, 1 and 2 get left/right offsets of
                // 9/3, 6/6 and 3/9. Each inner gap is then 3 + 6 = 9 px, and both outer edges are
                // 9 px. Integer division can shave a pixel when spacing is not a multiple of
                // spanCount.
                outRect.left = spacing - column * spacing / spanCount; // spacing - column * ((1f / spanCount) * spacing)
                outRect.right = (column + 1) * spacing / spanCount; // (column + 1) * ((1f / spanCount) * spacing)

                // Only the first row gets top space. Every other row already sits below the
                // previous row's bottom spacing.
                if (position < spanCount) { // top edge
                    outRect.top = spacing;
                }
                outRect.bottom = spacing; // item bottom
            } else {
                // Without edges, the same split puts 0 px on the outer sides. For spacing 9 and 3
                // columns, the offsets are 0/6, 3/3 and 6/0, which still gives 9 px between cells.
                outRect.left = column * spacing / spanCount; // column * ((1f / spanCount) * spacing)
                outRect.right = spacing - (column + 1) * spacing / spanCount; // spacing - (column + 1) * ((1f /    spanCount) * spacing)
                // Rows after the first get top space instead of bottom space, so no gap is added
                // above the first row or below the last.
                if (position >= spanCount) {
                    outRect.top = spacing; // item top
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        // The ad SDK is told about the back press before the activity handles it in the usual way.
        StartAppAd.onBackPressed(this);
        super.onBackPressed();
    }
}
