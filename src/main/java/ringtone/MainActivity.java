/*
 * Main ringtone screen. It lists bundled ringtones, shows an ad banner and a one-time privacy
 * notice, and manages the permission steps needed to apply a chosen tone. onCreate stores this
 * instance in a static field that the static permission helpers use. init builds the list from two
 * parallel string arrays, and initAd sets up ads and the first-launch notice. Applying a tone goes
 * GrantAllPermissions, then onRequestPermissionsResult, then askManageWriteSettings, then SetTone.
 * When write-settings access is missing, the system settings screen is opened and onActivityResult
 * picks the flow back up. The tone choice is read from Const, and a picked contact gets
 * Const.selUrl as its custom ringtone. Back presses run a rating prompt until the user chooses to
 * rate.
 */
package ringtone;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.ContactsContract;
import android.provider.Settings;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.startapp.android.publish.ads.banner.Banner;
import com.startapp.android.publish.ads.banner.BannerListener;
import com.startapp.android.publish.adsCommon.StartAppAd;

import java.util.ArrayList;
import java.util.List;

public class MainActivity extends AppCompatActivity {

    /**
     * Static reference to the live activity. The static askManageWriteSettings and
     * GrantAllPermissions use it, so they work only after onCreate has set it.
     */
    public static MainActivity MainActivityThis;
    public static String[] fileRingtone;
    public static String[] displayRingtone;
    /**
     * A single static player is shared across the activity. init releases the previous one before
     * creating a new one.
     */
    public static MediaPlayer mediaPlayer;
    public static SharedPreferences prefs;
    public static View mLayout;
    RecyclerView mainRecyclerView;
    public RecyclerAdapter recycleAdapterRegular;

    private Banner startAppBanner;
    public static StartAppAd startAppAd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.main);

        Toolbar toolbar = findViewById(R.id.toolbar);
        if (toolbar != null) {
            setSupportActionBar(toolbar);
        }

        mLayout = findViewById(R.id.main_layout);

        // Must be set before init and initAd run, because code reached from them may use the
        // static helpers that depend on it.
        MainActivityThis = this;
        init();
        initAd();

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_share_apps) {
            // The shared text is the share message, the app name and a store link built from this
            // app's own package name.
            String shareBody = getResources().getString(R.string.share_text) + " " + getResources().getString(R.string.app_name) + "\n\nhttps://play.google.com/store/apps/details?id=" + getApplicationContext().getPackageName();
            Intent sharingIntent = new Intent();
            sharingIntent.setType("text/plain");
            sharingIntent.setAction(Intent.ACTION_SEND);
            sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
            startActivity(sharingIntent);

            return true;
        } else if (id == R.id.privacy_policy) {
            privacyDialog();

            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Leaving the screen pauses playback. It also clears the adapter's static playing-file
        // marker and rebinds every row, so no row still looks like it is playing on return.
        mediaPlayer.pause();
        RecyclerAdapter.playingFileName = "";
        recycleAdapterRegular.notifyDataSetChanged();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    public void init() {

        prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

        // Releasing first frees the native player left over from an earlier onCreate, since the
        // static field outlives the activity.
        if (mediaPlayer != null)
            mediaPlayer.release();
        mediaPlayer = new MediaPlayer();
        mediaPlayer.stop();


        displayRingtone = getResources().getStringArray(R.array.show_ringtone);
        fileRingtone = getResources().getStringArray(R.array.raw_file_ringtone);

        // Regular Ringtones
        mainRecyclerView = findViewById(R.id.recyclerViewMain);

        mainRecyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));

        List<Item> ringtoneList = new ArrayList<Item>();
        String fileName = "";
        // The two resource arrays are parallel. Entry i of raw_file_ringtone is the file for
        // display name i, so that array must be at least as long as show_ringtone. Each file name
        // gets ".mp3" appended, for example "bell" becomes "bell.mp3".
        for (int i = 0; i < displayRingtone.length; i++) {
            fileName = "" + fileRingtone[i] + ".mp3";
            ringtoneList.add(new Item(displayRingtone[i], fileName));
        }

        recycleAdapterRegular = new RecyclerAdapter(this, ringtoneList);
        mainRecyclerView.setAdapter(recycleAdapterRegular);
    }

    public void initAd() {
        startAppBanner = findViewById(R.id.startAppBanner);
        // The banner is made visible only once an ad has actually arrived. Failures and clicks are
        // ignored.
        startAppBanner.setBannerListener(new BannerListener() {

            @Override
            public void onReceiveAd(View view) {
                startAppBanner.setVisibility(View.VISIBLE);
            }

            @Override
            public void onFailedToReceiveAd(View view) {
            }

            @Override
            public void onClick(View view) {
            }
        });

        startAppAd = new StartAppAd(this);
        startAppAd.loadAd(StartAppAd.AdMode.AUTOMATIC);

        // The flag is stored before the dialog is shown, so the privacy notice appears only on the
        // first launch, even if it is dismissed.
        if (!prefs.getBoolean("privacy1", false)) {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean("privacy1", true);
            editor.apply();

            privacyDialog();
        }
    }

    public void privacyDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        // Chain together various setter methods to set the dialog characteristics
        builder.setTitle(getResources().getString(R.string.disclaimer_title));
        builder.setMessage(getResources().getString(R.string.disclaimer_msg));
        // The positive button opens the privacy policy address from resources in a browser. The
        // negative button just closes the dialog.
        builder.setPositiveButton(getResources().getString(R.string.disclaimer_go_privacy), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(getResources().getString(R.string.privacy_url)));
                startActivity(intent);
            }
        }).setNegativeButton(getResources().getString(R.string.later), null);

        // Get the AlertDialog from create()
        AlertDialog dialog = builder.create();

        dialog.show();
    }

    /**
     * Settings.System.canWrite exists only from API 23, hence the lint suppression.
     */
    @SuppressLint("NewApi")
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent i) {

        // Request code 1 carries a picked contact's URI. Its id and display name are read so the
        // contact's custom ringtone can be set.
        if (requestCode == 1) {

            if (resultCode != RESULT_OK) {

            } else {
                try {
                    Uri contactUri = i.getData();
                    // A null cursor or an empty result throws here or on the next calls. The catch
                    // below shows the exception message in a snackbar instead.
                    Cursor cursor = getContentResolver().query(contactUri, new String[]{
                            ContactsContract.Contacts._ID,
                            ContactsContract.Contacts.DISPLAY_NAME}, null, null, null);
                    cursor.moveToFirst();
                    // Retrieve the contact id
                    int columnIndex = cursor.getColumnIndexOrThrow(ContactsContract.Contacts._ID);
                    String idContact = cursor.getString(columnIndex);
                    // Retrieve the contact name
                    int columnIndex2 = cursor.getColumnIndexOrThrow(ContactsContract.Contacts.DISPLAY_NAME);
                    String nameContact = cursor.getString(columnIndex2);
                    cursor.close();
                    ContentValues values = new ContentValues();
                    // The ringtone URI chosen earlier is written into CUSTOM_RINGTONE on the
                    // contact row whose _ID matches the picked contact.
                    values.put(ContactsContract.Contacts.CUSTOM_RINGTONE, Const.selUrl);
                    getContentResolver().update(ContactsContract.Contacts.CONTENT_URI, values, ContactsContract.Contacts._ID + " = ?", new String[]{idContact});
                    showSnackbar(Const.selTone + " " + getString(R.string.success_contact_ring) + " " + nameContact);
                } catch (Exception e) {
                    showSnackbar(e.getMessage());
                }
            }

        } else if (requestCode == 3) {
            // Request code 3 returns from the write-settings screen. The tone is applied only if
            // the user actually granted that access there.
            if (Settings.System.canWrite(this)) {

                new SetTone(Const.selFile, Const.selTone, Const.selType, this).execute("");

            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the first result is checked, which is WRITE_EXTERNAL_STORAGE in the order
        // GrantAllPermissions asks for them.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            askManageWriteSettings();
        } else {
            // Display a SnackBar with a button to request the missing permissions again.
            Snackbar.make(mLayout, R.string.permission_msg, Snackbar.LENGTH_INDEFINITE).setAction(R.string.grant,
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Request the permissions again
                            GrantAllPermissions();
                        }
                    }).setActionTextColor(ContextCompat.getColor(getApplicationContext(), R.color.white)).show();
        }
    }

    /**
     * Applies the selected tone at once if the app can already write system settings. Otherwise it
     * opens that setting for this package with request code 3, so onActivityResult resumes the
     * work.
     */
    public static void askManageWriteSettings() {
        // ask for new permission
        if (!Settings.System.canWrite(MainActivityThis)) {
            // ask for new permission
            Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
            intent.setData(Uri.parse("package:" + MainActivityThis.getPackageName()));
            MainActivityThis.startActivityForResult(intent, 3);
        } else {
            new SetTone(Const.selFile, Const.selTone, Const.selType, MainActivityThis).execute("");
        }
    }

    /**
     * Asks for storage and contacts permissions under request code 1. The outcome arrives in
     * onRequestPermissionsResult, and the return value is always false.
     */
    public static boolean GrantAllPermissions() {
        ActivityCompat.requestPermissions(MainActivityThis, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS}, 1);
        return false;
    }

    void showSnackbar(String s) {
        Snackbar snackbar = Snackbar.make(mLayout, s, Snackbar.LENGTH_SHORT);
        snackbar.show();
    }

    /**
     * Shows the rating dialog on back presses when the counter is 0 or equals Const.rateCnt, and
     * resets the counter to 1 when it does. Otherwise it adds one and closes the screen. With
     * rateCnt 2, the counter goes 0 (dialog, set to 1), then 2 (finish), then 2 again (dialog, set
     * to 1), so the dialog appears on every other back press.
     */
    public void ratingDialog() {
        if (prefs.getInt("ratingCnt", 0) == Const.rateCnt || prefs.getInt("ratingCnt", 0) == 0) {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putInt("ratingCnt", 1);
            editor.apply();

            dialogBox();
        } else {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putInt("ratingCnt", prefs.getInt("ratingCnt", 0) + 1);
            editor.apply();

            finish();
        }
    }

    public void dialogBox() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        // Chain together various setter methods to set the dialog characteristics
        builder.setTitle(getResources().getString(R.string.rate) + " " + getResources().getString(R.string.app_name));
        builder.setMessage(getResources().getString(R.string.rate_msg));
        // Choosing to rate sets ratingGiven1, so later back presses skip the prompt. Both buttons
        // then close the screen.
        builder.setPositiveButton(getResources().getString(R.string.rate_now), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                SharedPreferences.Editor editor = prefs.edit();
                editor.putBoolean("ratingGiven1", true);
                editor.apply();

                try {
                    // Opens the store page for the fixed package id in this URI. If no store app
                    // can handle market: links, the same id is appended to the store link from
                    // resources.
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.outfit.nine.ringtones.animal.sound"));
                    startActivity(intent);
                } catch (ActivityNotFoundException anfe) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(getResources().getString(R.string.menu_share_link) + "com.outfit.nine.ringtones.animal.sound"));
                    startActivity(intent);
                }

                finish();
            }
        }).setNegativeButton(getResources().getString(R.string.later), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                finish();
            }
        });

        // Get the AlertDialog from create()
        AlertDialog dialog = builder.create();

        dialog.show();
    }

    @Override
    public void onBackPressed() {
        // Until the user taps rate, every back press goes through the rating counter. After that,
        // the ad SDK is told about the press and the usual back handling runs.
        if (!prefs.getBoolean("ratingGiven1", false)) {
            ratingDialog();
        } else{
            StartAppAd.onBackPressed(this);
            super.onBackPressed();
        }
    }
}
