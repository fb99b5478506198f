/*
 * Binds a list of sound items to cards, each with a title, a play button and an equalizer
 * animation, and plays previews through the MediaPlayer that MainActivity holds statically. The
 * static playingFileName records which item is playing, and every bind compares it with the row's
 * item to pick the pause icon and animated bars. Each play, stop or completion calls
 * notifyDataSetChanged, which rebinds all rows. Tapping a card opens a five-entry dialog whose
 * index maps to a tone type. setAsDefault then stores the choice in Const and, once permissions
 * allow, starts a SetTone task. A play tap may show an ad instead, counted through
 * Const.myLocalCount.
 */
package ringtone;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.media.AudioAttributes;
import android.media.AudioFocusRequest;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.os.Build;
import android.os.Handler;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.design.widget.Snackbar;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import es.claucookie.miniequalizerlibrary.EqualizerView;

import java.util.Arrays;
import java.util.List;

public class RecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private List<Item> data;
    Context _context;
    /**
     * Static, so the choice is shared across adapter instances and survives rebinding; set to null
     * on stop and compared with Item.fileName in bind and toggle.
     */
    public static String playingFileName;
    /**
     * Fetched in togglePlayback just before requestAudioFocus, which relies on it being set.
     */
    AudioManager audioManager;
    MainActivity activity;
    AudioAttributes mPlaybackAttributes;
    /**
     * Built in requestAudioFocus on API 26 and later.
     */
    AudioFocusRequest mFocusRequest;

    public RecyclerAdapter(MainActivity activity, List<Item> data) {
        this._context = activity;
        this.data = data;
        this.activity = activity;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Every view type inflates the same recycler_header layout; it is not attached to parent
        // here because RecyclerView attaches it itself.
        LayoutInflater inflater = (LayoutInflater) parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        return new Holder(inflater.inflate(R.layout.recycler_header, parent, false));
    }
    /**
     * Resets the row to idle (bars stopped and hidden, play icon) before checking playback,
     * because a recycled holder may still show the playing state of another item.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        final Item item = data.get(i);

        ((Holder) viewHolder).header_title.setText(item.displayName);
        ((Holder) viewHolder).equalizer.stopBars();
        ((Holder) viewHolder).equalizer.setVisibility(View.GONE);
        ((Holder) viewHolder).btn_play.setImageResource(R.drawable.ic_play);

        final Holder holder = (Holder) viewHolder;

        // Only the row whose fileName matches the playing name gets the pause icon and animated
        // bars, and only while the player is actually playing. After completion, isPlaying is
        // false, so the rebind returns the row to idle.
        if (MainActivity.mediaPlayer.isPlaying() && playingFileName.equals(item.fileName)) {
            holder.equalizer.animateBars();
            holder.equalizer.setVisibility(View.VISIBLE);
            holder.btn_play.setImageResource(R.drawable.ic_pause);
        }

        ((Holder) viewHolder).cardView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                // Order must match imgs and the switch below: 0 ringtone, 1 alarm, 2 notification,
                // 3 contact, 4 share.
                final String[] menus = new String[]{
                        _context.getString(R.string.txt_ringtone),
                        _context.getString(R.string.txt_alarm),
                        _context.getString(R.string.txt_notification),
                        _context.getString(R.string.txt_contact),
                        _context.getString(R.string.share)};

                Integer[] imgs = {R.drawable.ic_ringtone, R.drawable.ic_alarm, R.drawable.ic_notifications, R.drawable.ic_contact, R.drawable.ic_menu_share};

                ArrayAdapterWithIcon adapter = new ArrayAdapterWithIcon(_context, menus, imgs);
                AlertDialog.Builder builder = new AlertDialog.Builder(_context);
                builder.setAdapter(adapter, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // The index picks the type passed to setAsDefault. Indices 3 and 4 pass
                        // Const types, which SetTone handles as contact assignment and sharing
                        // rather than as a system default.
                        switch (which) {
                            case 0:
                                setAsDefault(item.fileName, item.displayName, RingtoneManager.TYPE_RINGTONE, _context);
                                break;
                            case 1:
                                setAsDefault(item.fileName, item.displayName, RingtoneManager.TYPE_ALARM, _context);
                                break;
                            case 2:
                                setAsDefault(item.fileName, item.displayName, RingtoneManager.TYPE_NOTIFICATION, _context);
                                break;
                            case 3:
                                setAsDefault(item.fileName, item.displayName, Const.TYPE_CONTACT, _context);
                                break;
                            case 4:
                                setAsDefault(item.fileName, item.displayName, Const.TYPE_SHARE, _context);
                                break;
                        }
                    }
                });
                builder.show();
            }
        });
        ((Holder) viewHolder).btn_play.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // An ad replaces this tap's playback only when it is loaded, the count has reached
                // Const.adCount and the device is online; showing it resets the count to 0. For
                // example, with adCount 3 and a count of 3, the tap shows the ad and the sound
                // does not toggle.
                if (MainActivity.startAppAd.isReady() && Const.myLocalCount >= Const.adCount) {
                    if (new ConnectionDetector(_context).isConnectingToInternet()) {
                        MainActivity.startAppAd.showAd();
                        Const.myLocalCount = 0;
                    } else {
                        togglePlayback(item, holder, v);
                    }
                } else {
                    togglePlayback(item, holder, v);
                }
            }

            // Stops the player if the tapped item is the one playing. Otherwise it releases the
            // current player, creates one for the item's raw resource and starts it.
            private void togglePlayback(Item item, Holder holder, View v) {
                if (MainActivity.mediaPlayer.isPlaying() && playingFileName.equals(item.fileName)) {
                    // Clearing the name first makes the following rebind show every row as idle.
                    playingFileName = null;
                    MainActivity.mediaPlayer.stop();
                    holder.equalizer.stopBars();
                    holder.btn_play.setVisibility(View.VISIBLE);
                    ((ImageView) v).setImageResource(R.drawable.ic_play);
                    notifyDataSetChanged();
                } else {
                    playingFileName = item.fileName;
                    audioManager = (AudioManager) _context.getSystemService(Context.AUDIO_SERVICE);
                    // The old player is stopped, reset and released before it is replaced, so only
                    // one MediaPlayer holds audio resources at a time.
                    if (MainActivity.mediaPlayer != null) {
                        MainActivity.mediaPlayer.stop();
                        MainActivity.mediaPlayer.reset();
                        MainActivity.mediaPlayer.release();
                    }

                    // The raw resource name is the file name up to its last dot, so "bell.mp3"
                    // looks up raw "bell"; fileName must therefore contain a dot.
                    int resID = _context.getResources().getIdentifier(playingFileName.substring(0, playingFileName.lastIndexOf('.')), "raw", _context.getPackageName());
                    MainActivity.mediaPlayer = MediaPlayer.create(_context, resID);

                    // Focus is requested before start, but the returned grant flag is not checked,
                    // so playback starts either way.
                    requestAudioFocus();

                    MainActivity.mediaPlayer.start();
                    ((ImageView) v).setImageResource(R.drawable.ic_pause);
                    // On natural completion the listener only rebinds the rows; isPlaying is then
                    // false, so every row goes back to the play icon.
                    MainActivity.mediaPlayer.setOnCompletionListener(new CompletionListener());
                    notifyDataSetChanged();
                }
                // Both branches, play and stop, count toward the ad threshold checked in the click
                // handler.
                Const.myLocalCount += 1;
            }

            // Refresh the list when playback has ended
            class CompletionListener implements MediaPlayer.OnCompletionListener {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    notifyDataSetChanged();
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    /**
     * Looks up the row's views once when the holder is created, so bind does not search for them
     * again; cardView comes from the relativeFull id.
     */
    private static class Holder extends RecyclerView.ViewHolder {
        public TextView header_title;
        public CardView cardView;
        public ImageView btn_play;
        EqualizerView equalizer;

        public Holder(View itemView) {
            super(itemView);
            header_title = itemView.findViewById(R.id.header_title);
            cardView = itemView.findViewById(R.id.relativeFull);
            btn_play = itemView.findViewById(R.id.btn_play);
            equalizer = itemView.findViewById(R.id.equalizer_view);
        }
    }

    /**
     * Records file, display name and type in Const first, so they are set even when no task
     * starts. On API 23 and later, the task runs if the app can write system settings, or if
     * WRITE_SETTINGS, WRITE_EXTERNAL_STORAGE and WRITE_CONTACTS are all granted. Otherwise an
     * indefinite Snackbar offers to request permissions through MainActivity. Below API 23 the
     * task runs directly.
     */
    private void setAsDefault(String fileName, String displayName, int tone, Context context) {
        Const.selFile = fileName;
        Const.selTone = displayName;
        Const.selType = tone;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            boolean settingsCanWrite;
            settingsCanWrite = Settings.System.canWrite(context);
            if (!settingsCanWrite) {
                if (ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_SETTINGS) == PackageManager.PERMISSION_GRANTED &&
                        ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED &&
                        ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_CONTACTS) == PackageManager.PERMISSION_GRANTED) {
                    new SetTone(fileName, displayName, tone, context).execute("");
                } else {
                    // Display a SnackBar with a button to request the missing permission.
                    Snackbar.make(MainActivity.mLayout, R.string.permission_msg,
                            Snackbar.LENGTH_INDEFINITE).setAction(R.string.grant, new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Request the permission.
                            MainActivity.GrantAllPermissions();
                        }
                    }).setActionTextColor(ContextCompat.getColor(context, R.color.white)).show();
                }
            } else {
                new SetTone(fileName, displayName, tone, context).execute("");
            }
        } else {
            new SetTone(fileName, displayName, tone, context).execute("");
        }
    }

    /**
     * Dialog list adapter that draws images[position] beside each entry's text; items and images
     * are parallel arrays of equal length, or images.get throws.
     */
    public class ArrayAdapterWithIcon extends ArrayAdapter<String> {

        private List<Integer> images;

        public ArrayAdapterWithIcon(Context context, String[] items, Integer[] images) {
            super(context, android.R.layout.select_dialog_item, items);
            this.images = Arrays.asList(images);
        }

        @NonNull
        @Override
        public View getView(int position, View convertView, @NonNull ViewGroup parent) {
            View view = super.getView(position, convertView, parent);
            TextView textView = view.findViewById(android.R.id.text1);
            // Start-side (relative) drawables need API 17; older versions place the icon on the
            // left instead.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
                textView.setCompoundDrawablesRelativeWithIntrinsicBounds(images.get(position), 0, 0, 0);
            else
                textView.setCompoundDrawablesWithIntrinsicBounds(images.get(position), 0, 0, 0);

            // Converts 12dp to pixels for the screen density, for example 24 px at density 2.0.
            int drawablePadding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, getContext().getResources().getDisplayMetrics());
            textView.setCompoundDrawablePadding(drawablePadding);

            return view;
        }
    }

    /**
     * Requests permanent media focus, using AudioFocusRequest on API 26 and later and the
     * stream-based call before that; both listeners ignore focus changes. Returns true only for an
     * immediate grant, so a delayed grant, which is allowed here, returns false.
     */
    private boolean requestAudioFocus() {
        int result;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            mPlaybackAttributes = new AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_MEDIA)
                    .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                    .build();
            mFocusRequest =
                    new AudioFocusRequest.Builder(AudioManager.AUDIOFOCUS_GAIN)
                            .setAudioAttributes(mPlaybackAttributes)
                            .setAcceptsDelayedFocusGain(true)
                            .setOnAudioFocusChangeListener(
                                    new AudioManager.OnAudioFocusChangeListener() {
                                        @Override
                                        public void onAudioFocusChange(int i) {
                                        }
                                    }, new Handler())
                            .build();
            result = audioManager.requestAudioFocus(mFocusRequest);
        } else {
            result = audioManager.requestAudioFocus(new AudioManager.OnAudioFocusChangeListener() {
                                                        @Override
                                                        public void onAudioFocusChange(int focusChange) {
                                                        }
                                                    },
                    // Use the music stream.
                    AudioManager.STREAM_MUSIC,
                    // Request permanent focus.
                    AudioManager.AUDIOFOCUS_GAIN);
        }
        return result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED;
    }
}
