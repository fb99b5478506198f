/*
 * Holds constants and static fields that screens share, plus a helper that shifts a date by whole
 * days.
 */
package ringtone;

import java.util.Date;
import java.util.GregorianCalendar;

public class Const {
    public static final int TYPE_CONTACT = 104, TYPE_SHARE = 105;
    public static String data = "data", selUrl, selTone, selFile;
    public static int selType, myLocalCount, rateCnt = 2, adCount = 5;

    /**
     * Uses a calendar, so month ends roll over: day 29 of a 31-day month plus 5 gives day 3 of the
     * next month.
     */
    public static Date addDays(Date date, int days) {
        GregorianCalendar cal = new GregorianCalendar();
        cal.setTime(date);
        cal.add(GregorianCalendar.DATE, days);
        return cal.getTime();
    }
}
