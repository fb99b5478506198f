/*
 * Keeps one private SharedPreferences file and stores or reads booleans, integers, strings and
 * dates by key; each setter writes through the single shared editor and then commits
 * synchronously.
 */
package ringtone;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Calendar;
import java.util.Date;

public class Preference {

    private static String PREF_NAME = "outfit9Ringtone";
    SharedPreferences pref;
    SharedPreferences.Editor editor;
    int PRIVATE_MODE = Context.MODE_PRIVATE;

    public Preference(Context context) {
        pref = context.getSharedPreferences(PREF_NAME, PRIVATE_MODE);
        editor = pref.edit();
    }

    public void setBoolean(String key, Boolean value) {
        editor.putBoolean(key, value);
        editor.commit();
    }
    public void setInteger (String key, Integer value) {
        editor.putInt(key, value);
        editor.commit();
    }

    /**
     * Returns 0 for a key that was never stored, so a missing value and a stored zero look the
     * same.
     */
    public Integer getInteger (String key) {
        return pref.getInt(key, 0);
    }

    public void setString(String key, String value) {
        editor.putString(key, value);
        editor.commit();
    }

    /**
     * Returns null when the key is absent.
     */
    public String getString(String key) {
        return pref.getString(key, null);
    }

    /**
     * An absent key yields the current time; otherwise the stored long is read back as epoch
     * milliseconds.
     */
    public Date getDate(String key) {
        if (!pref.contains(key)) {
            return new Date(System.currentTimeMillis());
        }
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(pref.getLong(key, 0));
        return calendar.getTime();
    }

    /**
     * Stores epoch milliseconds, the form getDate reads back.
     */
    public void putDate(String Key, long value) {
        editor.putLong(Key, value).apply();
        editor.commit();
    }
}
