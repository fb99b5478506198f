/*
 * Robolectric tests of MainActivity's sound list: previewing, the ad shown in place of a play,
 * setting a sound as ringtone, alarm, notification or contact ringtone, and sharing it. They also
 * cover the permission prompts that setting needs, the menu, the rating dialog on back, and
 * pausing on leave. setUp runs AsyncTasks inline, gives every media source a one-second length and
 * resets the static play counter before it starts a fresh activity. The helpers act on rows by
 * their index among the list's laid-out children and on the latest alert dialog, and they read the
 * screen through Launcher.texts.
 */
package ringtone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.AppOpsManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.media.RingtoneManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.Process;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * The permissions in the order the app asks for them; the test compares them as an ordered
     * list.
     */
    private static final String[] PERMISSIONS = {Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS};
    private ActivityController<MainActivity> controller;
    private MainActivity activity;
    private RecyclerView list;

    @Before
    public void setUp() {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // Every source gets a duration of 1000 ms and no preparation delay, so a preview ends
        // after one second of looper time.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        // A static field outlives a test, so it is put back to 0 before each activity starts.
        Const.myLocalCount = 0;
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        list = activity.findViewById(R.id.recyclerViewMain);
    }

    /**
     * Row indexes count laid-out children, which match list positions only while the list is not
     * scrolled.
     */
    private void play(int row) {
        list.getChildAt(row).findViewById(R.id.btn_play).performClick();
    }

    /**
     * The drawable resource that the play button's image was created from, read through its
     * shadow.
     */
    private int icon(int row) {
        return shadowOf(((ImageView) list.getChildAt(row).findViewById(R.id.btn_play)).getDrawable()).getCreatedFromResId();
    }

    private int equalizer(int row) {
        return list.getChildAt(row).findViewById(R.id.equalizer_view).getVisibility();
    }

    /**
     * Taps the row, picks the item at that index in the alert dialog's list, then idles the main
     * looper so the work posted by the choice runs.
     */
    private void choose(int row, int item) {
        list.getChildAt(row).findViewById(R.id.relativeFull).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void click(int button) {
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private boolean shows(int stringId) {
        return shows(activity.getString(stringId));
    }

    /**
     * Looks only at visible views under main_layout, so a text counts only while it is on screen.
     */
    private boolean shows(String text) {
        return Launcher.texts(activity.findViewById(R.id.main_layout), new ArrayList<String>()).contains(text);
    }

    /**
     * Content values of the most recent insert the resolver recorded; with none recorded, get
     * throws.
     */
    private ContentValues lastInsert() {
        List<ShadowContentResolver.InsertStatement> inserts = shadowOf(activity.getContentResolver()).getInsertStatements();
        return inserts.get(inserts.size() - 1).getContentValues();
    }

    /**
     * The default sound set for that type, or null while none has been set.
     */
    private Uri defaultUri(int type) {
        return RingtoneManager.getActualDefaultRingtoneUri(activity, type);
    }

    /**
     * Sets the WRITE_SETTINGS app-op for this app's uid and package to allowed or errored, which
     * decides whether the app may change system settings.
     */
    private void setCanWrite(boolean canWrite) {
        shadowOf((AppOpsManager) activity.getSystemService(Context.APP_OPS_SERVICE)).setMode(AppOpsManager.OPSTR_WRITE_SETTINGS,
                Process.myUid(), activity.getPackageName(), canWrite ? AppOpsManager.MODE_ALLOWED : AppOpsManager.MODE_ERRORED);
    }

    @Test
    public void playPreviewsStopsAndSwitches() {
        // The first tap starts row 0's sound and shows the pause icon and the equalizer.
        play(0);
        assertTrue(MainActivity.mediaPlayer.isPlaying());
        assertEquals(R.raw.morning_bell, shadowOf(MainActivity.mediaPlayer).getSourceResId());
        assertEquals(R.drawable.ic_pause, icon(0));
        assertEquals(View.VISIBLE, equalizer(0));

        play(0);
        assertFalse(MainActivity.mediaPlayer.isPlaying());
        assertEquals(R.drawable.ic_play, icon(0));

        // Tapping another row switches the source and puts row 0 back to the play icon.
        play(0);
        play(1);
        assertEquals(R.raw.soft_chime, shadowOf(MainActivity.mediaPlayer).getSourceResId());
        assertEquals(R.drawable.ic_play, icon(0));
        assertEquals(R.drawable.ic_pause, icon(1));

        // Two seconds of looper time pass the one-second length, and completion resets row 1.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(R.drawable.ic_play, icon(1));
        assertEquals(View.GONE, equalizer(1));
    }

    @Test
    public void adIsShownInsteadOfPlayEveryAdCountWhenOnline() {
        ConnectivityManager connectivity = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = connectivity.getActiveNetworkInfo();
        // With the counter at Const.adCount an ad is due; offline, the tap still plays.
        Const.myLocalCount = Const.adCount;
        shadowOf(connectivity).setActiveNetworkInfo(null);
        play(0);
        assertEquals(R.raw.morning_bell, shadowOf(MainActivity.mediaPlayer).getSourceResId());

        shadowOf(connectivity).setActiveNetworkInfo(online);
        // Online, the tap shows the Ad toast instead of playing: the source stays morning_bell and
        // the counter goes back to 0, so the next tap plays soft_chime.
        play(1);
        assertEquals("Ad", ShadowToast.getTextOfLatestToast());
        assertEquals(R.raw.morning_bell, shadowOf(MainActivity.mediaPlayer).getSourceResId());
        assertEquals(0, Const.myLocalCount);
        play(1);
        assertEquals(R.raw.soft_chime, shadowOf(MainActivity.mediaPlayer).getSourceResId());
    }

    @Test
    public void setAsRingtoneAlarmOrNotification() throws Exception {
        // Parallel arrays indexed by the dialog item: 0 is ringtone, 1 is alarm and 2 is
        // notification.
        int[] types = {RingtoneManager.TYPE_RINGTONE, RingtoneManager.TYPE_ALARM, RingtoneManager.TYPE_NOTIFICATION};
        String[] flags = {MediaStore.Audio.Media.IS_RINGTONE, MediaStore.Audio.Media.IS_ALARM, MediaStore.Audio.Media.IS_NOTIFICATION};
        int[] messages = {R.string.info_set_ringtone, R.string.info_set_alarm, R.string.info_set_notification};
        // The copy is expected at the external storage root, then the app name folder, then
        // morning_bell.mp3.
        File saved = new File(Environment.getExternalStorageDirectory(), activity.getString(R.string.app_name) + "/morning_bell.mp3");
        for (int i = 0; i < 3; i++) {
            assertNull(defaultUri(types[i]));
            choose(0, i);
            // Equal lengths show that the whole raw resource was copied.
            assertEquals(activity.getResources().openRawResourceFd(R.raw.morning_bell).getLength(), saved.length());
            ContentValues values = lastInsert();
            assertEquals(saved.getAbsolutePath(), values.getAsString(MediaStore.MediaColumns.DATA));
            // Only the flag for the chosen type is true; for i = 1 that is IS_ALARM, with
            // IS_RINGTONE and IS_NOTIFICATION false.
            for (String flag : flags) {
                assertEquals(flag.equals(flags[i]), values.getAsBoolean(flag));
            }
            assertTrue(defaultUri(types[i]).toString().startsWith("content://media/"));
            // The message is the sound's display name with the type's string appended directly.
            assertTrue(shows("Morning Bell" + activity.getString(messages[i])));
        }
    }

    @Test
    public void setAsContactRingtone() {
        // Registers the fake provider under the contacts authority, so the app's contact query and
        // update reach it.
        Contacts contacts = Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
        // Row 2, item 3 sets the sound as a contact's ringtone, which starts a contact pick.
        choose(2, 3);
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());

        // Returning contact 42 makes the app update that contact: its id comes as the first
        // selection argument, the custom ringtone is the media URI held in Const.selUrl, and the
        // message ends with the name the provider returns.
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK,
                new Intent().setData(Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, "42")));
        assertEquals("42", contacts.updatedIds[0]);
        assertEquals(Const.selUrl, contacts.updated.getAsString(ContactsContract.Contacts.CUSTOM_RINGTONE));
        assertTrue(Const.selUrl.startsWith("content://media/"));
        assertTrue(shows("Deep Horn " + activity.getString(R.string.success_contact_ring) + " Alice"));
    }

    @Test
    public void shareSendsTheSoundAndKeepsTheDefaults() {
        // Row 1, item 4 shares the sound through a chooser that wraps an ACTION_SEND of audio/mp3
        // whose stream is a media URI.
        choose(1, 4);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("audio/mp3", send.getType());
        assertTrue(send.getParcelableExtra(Intent.EXTRA_STREAM).toString().startsWith("content://media/"));
        // Sharing also inserts soft_chime.mp3 from the app's folder, but leaves the default
        // ringtone unset.
        assertEquals(activity.getString(R.string.app_name) + "/soft_chime.mp3", lastInsert().getAsString(MediaStore.MediaColumns.DATA)
                .replace(Environment.getExternalStorageDirectory() + "/", ""));
        assertNull(defaultUri(RingtoneManager.TYPE_RINGTONE));
    }

    @Test
    public void missingPermissionsAreAskedFor() {
        // With settings writing refused, choosing ringtone shows the permission message instead.
        setCanWrite(false);
        choose(0, 0);
        assertTrue(shows(R.string.permission_msg));
        ArrayList<View> grant = new ArrayList<>();
        activity.findViewById(R.id.main_layout).findViewsWithText(grant, activity.getString(R.string.grant), View.FIND_VIEWS_WITH_TEXT);
        // The grant action asks for the three permissions with request code 1 and removes the
        // message.
        grant.get(0).performClick();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(1, request.requestCode);
        assertEquals(List.of(PERMISSIONS), List.of(request.requestedPermissions));
        assertFalse(shows(R.string.permission_msg));

        int denied = PackageManager.PERMISSION_DENIED, granted = PackageManager.PERMISSION_GRANTED;
        // When all are denied, the message comes back.
        activity.onRequestPermissionsResult(1, PERMISSIONS, new int[]{denied, denied, denied});
        assertTrue(shows(R.string.permission_msg));

        // With all granted but settings writing still refused, the app opens the write-settings
        // screen with request code 3.
        activity.onRequestPermissionsResult(1, PERMISSIONS, new int[]{granted, granted, granted});
        ShadowActivity.IntentForResult settings = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_MANAGE_WRITE_SETTINGS, settings.intent.getAction());
        assertEquals(3, settings.requestCode);
        // Once writing is allowed and the result is returned, the ringtone is set.
        setCanWrite(true);
        shadowOf(activity).receiveResult(settings.intent, Activity.RESULT_OK, null);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(defaultUri(RingtoneManager.TYPE_RINGTONE) != null);
        // A further grant result inserts the sound once more.
        int inserts = shadowOf(activity.getContentResolver()).getInsertStatements().size();
        activity.onRequestPermissionsResult(1, PERMISSIONS, new int[]{granted, granted, granted});
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(inserts + 1, shadowOf(activity.getContentResolver()).getInsertStatements().size());

        // Settings writing is refused as an app-op, but WRITE_SETTINGS is granted along with
        // storage and contact writing (not READ_CONTACTS); the alarm is still set.
        setCanWrite(false);
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.WRITE_SETTINGS, PERMISSIONS[0], PERMISSIONS[2]);
        choose(0, 1);
        assertTrue(defaultUri(RingtoneManager.TYPE_ALARM) != null);
    }

    @Test
    public void menuSharesTheAppAndShowsThePrivacyPolicy() {
        // Sharing the app sends text that ends in this package's store id.
        shadowOf(activity).clickMenuItem(R.id.action_share_apps);
        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("details?id=" + activity.getPackageName()));

        // The dialog shown when setUp's activity started is the only one; starting another
        // MainActivity adds none.
        assertEquals(1, ShadowDialog.getShownDialogs().size());
        Robolectric.buildActivity(MainActivity.class).setup();
        assertEquals(1, ShadowDialog.getShownDialogs().size());

        // The privacy policy item asks first; its positive button opens the privacy URL.
        shadowOf(activity).clickMenuItem(R.id.privacy_policy);
        click(AlertDialog.BUTTON_POSITIVE);
        Intent privacy = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, privacy.getAction());
        assertEquals(activity.getString(R.string.privacy_url), privacy.getDataString());
    }

    @Test
    public void backAsksForARatingUntilRated() {
        // Baseline count, so that only dialogs shown by back presses are counted.
        int dialogs = ShadowDialog.getShownDialogs().size();
        // The first back shows a rating dialog and waits; declining finishes the activity.
        activity.onBackPressed();
        assertEquals(dialogs + 1, ShadowDialog.getShownDialogs().size());
        assertFalse(activity.isFinishing());
        click(AlertDialog.BUTTON_NEGATIVE);
        assertTrue(activity.isFinishing());

        // Later back presses, up to Const.rateCnt in all, finish at once with no dialog, and the
        // count carries across activities; if rateCnt were 3, presses 2 and 3 finish silently and
        // press 4 asks again.
        for (int back = 2; back <= Const.rateCnt; back++) {
            MainActivity next = Robolectric.buildActivity(MainActivity.class).setup().get();
            next.onBackPressed();
            assertEquals(dialogs + 1, ShadowDialog.getShownDialogs().size());
            assertTrue(next.isFinishing());
        }

        // The press after rateCnt asks again; rating opens the market page and finishes.
        MainActivity rated = Robolectric.buildActivity(MainActivity.class).setup().get();
        rated.onBackPressed();
        assertEquals(dialogs + 2, ShadowDialog.getShownDialogs().size());
        click(AlertDialog.BUTTON_POSITIVE);
        assertTrue(shadowOf(rated).getNextStartedActivity().getDataString().startsWith("market://details?id="));
        assertTrue(rated.isFinishing());

        // Once the app is rated, the next back finishes without a dialog.
        MainActivity last = Robolectric.buildActivity(MainActivity.class).setup().get();
        last.onBackPressed();
        assertEquals(dialogs + 2, ShadowDialog.getShownDialogs().size());
        assertTrue(last.isFinishing());
    }

    @Test
    public void leavingTheListPausesPlayback() {
        // Pausing the activity stops a playing preview and resets its row.
        play(2);
        controller.pause();
        assertFalse(MainActivity.mediaPlayer.isPlaying());
        assertEquals(R.drawable.ic_play, icon(2));
        assertEquals(View.GONE, equalizer(2));
    }

    /** The phone's contacts: one contact, Alice, whatever the id asked for. */
    public static class Contacts extends ContentProvider {
        /**
         * Values and selection arguments of the last update, kept for the test to check.
         */
        ContentValues updated;
        String[] updatedIds;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            // addRow needs one value per projection column, so this answers two-column queries
            // only: the uri's last segment, then Alice.
            MatrixCursor cursor = new MatrixCursor(projection);
            cursor.addRow(new Object[]{uri.getLastPathSegment(), "Alice"});
            return cursor;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            updated = values;
            updatedIds = args;
            return 1;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }
    }
}
