/*
 * Background task that copies a raw resource sound into a folder named after the app on external
 * storage, then registers and applies it. doInBackground returns "complete" or "fail". An existing
 * copy is reused without copying again. onPostExecute runs on the main thread: it flags the media
 * entry for the chosen type and updates the row for that path or inserts a new one. It then sets a
 * system default, starts contact picking or opens a share chooser, depending on mediaType.
 */
package ringtone;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.support.design.widget.Snackbar;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class SetTone extends AsyncTask<String, String, String> {

    Context _context;
    private String fileName;
    private String displayName;
    private int mediaType;
    /**
     * Set in doInBackground and read later in onPostExecute for the stored path and size.
     */
    private File savedFile;

    SetTone(String fileName, String displayName, int mediaType, Context context) {
        this.fileName = fileName;
        this.displayName = displayName;
        this.mediaType = mediaType;
        this._context = context;
    }

    @Override
    protected String doInBackground(String... aurl) {
        try {
            File file = new File(Environment.getExternalStorageDirectory()
                    + File.separator + _context.getResources().getString(R.string.app_name));
            // The mkdir result is ignored; a folder that already exists is fine, and one that
            // cannot be made surfaces as an IOException when the output is opened.
            file.mkdir();
            savedFile = new File(file, fileName);

            // A file of the same name is reused as is; its contents are not compared.
            if (savedFile.exists())
                return "complete";

            AssetFileDescriptor in;
            // The android.resource URI addresses the raw resource by name, which is the file name
            // without its extension; a missing resource returns "fail" before anything is written.
            try {
                in = _context.getContentResolver().openAssetFileDescriptor(Uri.parse("android.resource://" + _context.getPackageName() + "/raw/" + fileName.substring(0, fileName.lastIndexOf('.'))), "r");
            } catch (FileNotFoundException e) {
                return "fail";
            }

            FileInputStream inputStream = in.createInputStream();

            FileOutputStream outputStream = new FileOutputStream(savedFile);
            // Copies in 4 KB chunks until read returns -1 at the end of the stream.
            byte[] buf = new byte[4096];
            int len;
            while ((len = inputStream.read(buf)) > 0) {
                outputStream.write(buf, 0, len);
            }
            inputStream.close();
            outputStream.close();
            in.close();
            return "complete";
        } catch (IOException e) {
            // Deletes the partial copy, so the exists check above will not reuse it on the next
            // run.
            savedFile.delete();
            return "fail";
        }
    }

    /**
     * The media and apply steps run only on "complete"; on "fail" nothing is shown.
     */
    protected void onPostExecute(String result) {
        if (result.equals("complete")) {
            ContentResolver resolver = _context.getContentResolver();
            Uri newUri;
            ContentValues values = new ContentValues();
            // Ringtone, notification and alarm each set exactly one IS_ flag to true; the contact
            // and share types set none of these flags and show no message.
            switch (mediaType) {
                case RingtoneManager.TYPE_RINGTONE:
                    values.put(MediaStore.Audio.Media.IS_RINGTONE, true);
                    values.put(MediaStore.Audio.Media.IS_ALARM, false);
                    values.put(MediaStore.Audio.Media.IS_NOTIFICATION, false);
                    showSnackbar(displayName + _context.getString(R.string.info_set_ringtone));
                    break;
                case RingtoneManager.TYPE_NOTIFICATION:
                    values.put(MediaStore.Audio.Media.IS_NOTIFICATION, true);
                    values.put(MediaStore.Audio.Media.IS_RINGTONE, false);
                    values.put(MediaStore.Audio.Media.IS_ALARM, false);
                    showSnackbar(displayName + _context.getString(R.string.info_set_notification));
                    break;
                case RingtoneManager.TYPE_ALARM:
                    values.put(MediaStore.Audio.Media.IS_ALARM, true);
                    values.put(MediaStore.Audio.Media.IS_RINGTONE, false);
                    values.put(MediaStore.Audio.Media.IS_NOTIFICATION, false);
                    showSnackbar(displayName + _context.getString(R.string.info_set_alarm));
                    break;
            }
            values.put(MediaStore.Audio.Media.IS_MUSIC, true);
            values.put(MediaStore.Audio.Media.ARTIST, _context.getString(R.string.app_name));
            values.put(MediaStore.MediaColumns.DATA, savedFile.getAbsolutePath());
            values.put(MediaStore.MediaColumns.TITLE, displayName);
            values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/mp3");
            values.put(MediaStore.MediaColumns.SIZE, savedFile.length());

            // Picks the internal or external audio table from the file's path.
            Uri uri = MediaStore.Audio.Media.getContentUriForPath(savedFile.getAbsolutePath());

            // Update the existing media entry for this file, or insert a new one
            Cursor cursor = resolver.query(uri, new String[]{MediaStore.MediaColumns._ID}, MediaStore.MediaColumns.DATA + "=?", new String[]{savedFile.getAbsolutePath()}, null);
            // When a row with this DATA path exists, it is updated and its id is reused for the
            // URI. An exception from update is caught, and the existing id is still used.
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                long old_id = cursor.getLong(0);
                try {
                    resolver.update(uri, values, MediaStore.MediaColumns.DATA + "=?", new String[]{savedFile.getAbsolutePath()});
                } catch (Exception e) {   }
                newUri = ContentUris.withAppendedId(uri, old_id);
            } else
                newUri = resolver.insert(uri, values);
            if (cursor != null)
                cursor.close();

            // A failed insert returns null, so nothing is applied.
            if (newUri != null) {
                if (this.mediaType == Const.TYPE_CONTACT) {
                    try {
                        // The URI is kept in Const for when the picked contact comes back; request
                        // code 1 identifies that result.
                        Const.selUrl = newUri.toString();
                        Intent pickContactIntent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
                        ((MainActivity) _context).startActivityForResult(pickContactIntent, 1);
                    } catch (Exception error) {
                    }
                } else if (this.mediaType == Const.TYPE_SHARE) {
                    Intent shareIntent = new Intent(Intent.ACTION_SEND);
                    shareIntent.setType("audio/mp3");
                    shareIntent.putExtra(Intent.EXTRA_STREAM, newUri);
                    _context.startActivity(Intent.createChooser(shareIntent, _context.getString(R.string.share)));
                } else {
                    // The ringtone, alarm and notification constants double as the RingtoneManager
                    // type argument; this call writes the system setting.
                    RingtoneManager.setActualDefaultRingtoneUri(_context, this.mediaType, newUri);
                }
            }
        }
    }
    /**
     * Shows the message briefly on MainActivity's static layout.
     */
    private void showSnackbar(String msg) {
        Snackbar.make(MainActivity.mLayout, msg, Snackbar.LENGTH_SHORT).show();
    }
}
