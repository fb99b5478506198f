/*
 * Shows other apps from a JSON feed as tappable cards in a RecyclerView and opens a tapped app's
 * store page. The constructor copies the entries of the feed's "apps" array into a private array,
 * leaving out the entry whose "id" matches this app's own package, and counts what it kept.
 * onCreateViewHolder inflates one card per row. onBindViewHolder fills the name and icon from that
 * array and sends taps to openAppInGooglePlay. getItemCount reports the count the constructor
 * kept.
 */
package ringtone;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdAdapter extends RecyclerView.Adapter<AdAdapter.ViewHolder> {

    /**
     * The whole feed is kept, not just the apps array, because onBindViewHolder reads the
     * top-level "url" icon prefix from it.
     */
    private JSONObject values;
    private Context ctx;
    private JSONArray array;
    /**
     * Starts at the raw entry count and loses one for each skipped entry, so it matches the number
     * of entries put into array.
     */
    int length = 0;
    public int primaryColor;
    String url;
    // Provide a suitable constructor (depends on the kind of dataset)
    public AdAdapter(JSONObject myDataset, Context context) {


        values = myDataset;
        ctx = context;

        try {
            // If the feed has no "apps" array, the exception is caught below before anything is
            // counted, so length stays 0 and the list shows nothing.
            length = values.getJSONArray("apps").length();
            array = new JSONArray();


            for(int i = 0; i < values.getJSONArray("apps").length(); i++){


                // The match ignores case. For example, a feed of 4 apps where one id equals this
                // package name leaves 3 entries in array and length becomes 4 - 1 = 3.
                if(!values.getJSONArray("apps").getJSONObject(i).getString("id").equalsIgnoreCase(ctx.getPackageName())){
                    array.put(values.getJSONArray("apps").getJSONObject(i));
                }else{
                    length = length - 1;
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Tries the store app's market: link first. If no activity can handle that scheme,
     * ActivityNotFoundException is caught and the same id is opened as an https store page
     * instead.
     */
    private void openAppInGooglePlay(String id) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + id));
            // ctx is the application context handed in by HomeActivity. Starting an activity from
            // a context that is not an activity needs FLAG_ACTIVITY_NEW_TASK, so the fallback
            // intent sets it too.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            ctx.startActivity(intent);
        }catch(android.content.ActivityNotFoundException anfe){
            ctx.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id="+id)).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        }
    }

    // Provide a reference to the type of views you're using
    public class ViewHolder extends RecyclerView.ViewHolder {
        public TextView txtHeader;
        public ImageView imageView;
        public CardView cardView;
        public LinearLayout itemLayout;
        public View layout;

        /**
         * Looks up the card's views once, so binding does no repeated findViewById calls. Each new
         * holder also writes the primary colour into the adapter's public primaryColor field.
         */
        public ViewHolder(View v) {
            super(v);
            layout = v;

            itemLayout = v.findViewById(R.id.item_view);
            cardView = v.findViewById(R.id.card_view);
            txtHeader = v.findViewById(R.id.app_name);
            imageView = v.findViewById(R.id.app_icon);
            primaryColor = ContextCompat.getColor(layout.getContext(),R.color.colorPrimary);
        }
    }


    // Create new views (invoked by the layout manager)
    @Override
    public AdAdapter.ViewHolder onCreateViewHolder(ViewGroup parent,
                                                   int viewType) {
        // create a new view
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.recycler_ad, parent, false);

        ViewHolder vh = new ViewHolder(v);
        return vh;
    }

    // Replace the contents of a view (invoked by the layout manager)
    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {

        // - get data from your itemsData at this position
        // - replace the contents of the view with that itemsData
        try {
            // Row positions index the filtered array, not the raw feed, so a skipped own-app entry
            // never shows up as a gap.
            holder.txtHeader.setText(array.getJSONObject(position).getString("nm"));



            final String appId = array.getJSONObject(position).getString("id");
            // The icon address is the feed's "url" prefix, then the entry's "ic" value, then
            // ".png". For example, ic "abc" gives the prefix followed by "abc.png". Picasso loads
            // the image into the row's ImageView.
            String imageUrl = values.getString("url") + array.getJSONObject(position).getString("ic") +".png";
            Picasso.with(ctx).load(imageUrl).into(holder.imageView);

            // One listener is shared by the layout, the card and the icon, so a tap anywhere on
            // the card opens the same store page.
            View.OnClickListener o = new View.OnClickListener(){

                @Override
                public void onClick(View v) {
                    openAppInGooglePlay(appId);
                }
            };

            holder.itemLayout.setOnClickListener(o);
            holder.cardView.setOnClickListener(o);
            holder.imageView.setOnClickListener(o);

        } catch (JSONException e) {
            // A missing key is only logged. The row keeps whatever was set before the key that
            // failed.
            e.printStackTrace();
        }

    }

    // Return the size of your itemsData (invoked by the layout manager)
    @Override
    public int getItemCount() {
        // Gives the count worked out in the constructor.
        return length;
    }
}
