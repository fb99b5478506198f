package ringtone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import adservice.AdService;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {
    private static final int CACHE = 7;
    /**
     * A stored reply with a single app named Stored, so the grid tells a stored reply from a
     * fetched one.
     */
    private static final String STORED = "{\"url\":\"http://127.0.0.1:1/\",\"apps\":[{\"id\":\"example.stored\",\"nm\":\"Stored\",\"ic\":\"s\"}]}";
    private static String address;
    private Application app;
    private Preference preference;

    /**
     * One server serves every test in the class; its address is kept for setUp.
     */
    @BeforeClass
    public static void startAdService() throws Exception {
        address = AdService.start("stubs/adservice/apps.json", CACHE);
    }

    @Before
    public void setUp() {
        System.setProperty("ringtone.adService", address);
        // Runs AsyncTask work on the calling thread, so the fetch and its UI update finish inside
        // setup().
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        app = RuntimeEnvironment.getApplication();
        preference = new Preference(app);
    }

    private HomeActivity start() {
        return Robolectric.buildActivity(HomeActivity.class).setup().get();
    }

    private List<String> grid(HomeActivity home) {
        return Launcher.texts(home.findViewById(R.id.my_recycler_view), new ArrayList<String>());
    }

    @Test
    public void startOpensRingtoneList() {
        HomeActivity home = start();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        home.findViewById(R.id.goMain1).performClick();
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        List<String> shown = Launcher.texts(main.findViewById(R.id.recyclerViewMain), new ArrayList<String>());
        assertEquals(Arrays.asList(app.getResources().getStringArray(R.array.show_ringtone)), shown);
        assertEquals(View.VISIBLE, main.findViewById(R.id.startAppBanner).getVisibility());
    }

    @Test
    public void firstStartFetchesAndStoresApps() throws Exception {
        HomeActivity home = start();
        assertEquals(Arrays.asList("Weather", "Notes", "Puzzle"), grid(home));
        RecyclerView grid = home.findViewById(R.id.my_recycler_view);
        // Each of the three items shares the first item's top and starts to the right of the one
        // before: a single row, left to right.
        for (int i = 1; i < 3; i++) {
            assertEquals(grid.getChildAt(0).getTop(), grid.getChildAt(i).getTop());
            assertTrue(grid.getChildAt(i - 1).getRight() < grid.getChildAt(i).getLeft());
        }
        // The stored reply keeps all four apps, though the grid shows three.
        assertEquals(4, new JSONObject(preference.getString("response")).getJSONArray("apps").length());
        assertEquals(CACHE, (int) preference.getInteger("cache"));
        // The next call date must lie within a minute of five days from now.
        long fiveDays = Const.addDays(new Date(), 5).getTime();
        assertTrue(Math.abs(preference.getDate("nxtCallDt").getTime() - fiveDays) < 60_000);
    }

    @Test
    public void notDueOrOfflineShowsStoredResponse() {
        preference.setString("response", STORED);
        // The next call is due tomorrow, so the stored reply is shown without a fetch.
        preference.putDate("nxtCallDt", Const.addDays(new Date(), 1).getTime());
        assertEquals(Arrays.asList("Stored"), grid(start()));

        // Now the call is due but there is no active network, so again there is no fetch; the
        // cache number staying 0 shows that no reply was taken in.
        preference.putDate("nxtCallDt", Const.addDays(new Date(), -1).getTime());
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        assertEquals(Arrays.asList("Stored"), grid(start()));
        assertEquals(0, (int) preference.getInteger("cache"));
    }

    @Test
    public void unsuccessfulReplyShowsStoredResponse() {
        preference.setInteger("cache", CACHE);
        preference.putDate("nxtCallDt", Const.addDays(new Date(), -1).getTime());
        assertEquals(new ArrayList<String>(), grid(start()));
        preference.setString("response", STORED);
        assertEquals(Arrays.asList("Stored"), grid(start()));
    }

    @Test
    public void tappingAnAppOpensItsStorePage() {
        RecyclerView grid = start().findViewById(R.id.my_recycler_view);
        for (int id : new int[]{R.id.card_view, R.id.item_view, R.id.app_icon}) {
            grid.getChildAt(1).findViewById(id).performClick();
            Intent store = shadowOf(app).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, store.getAction());
            assertEquals("market://details?id=example.notes", store.getDataString());
        }
        // Intents that no activity resolves now throw, and only the web page resolves, so the tap
        // falls back from the market link to the Play web address.
        shadowOf(app).checkActivities(true);
        Intent web = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=example.notes"));
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(web, new ResolveInfo());
        grid.getChildAt(1).performClick();
        assertEquals(web.getData(), shadowOf(app).getNextStartedActivity().getData());
    }

    @Test
    public void backClosesHome() {
        HomeActivity home = start();
        home.onBackPressed();
        assertTrue(home.isFinishing());
    }
}
