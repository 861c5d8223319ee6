package c.w;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

/** The app's own formatters: durations, dates and times. */
public class z {

    /**
     * Elapsed time as HH:MM:SS. Example: 3725000 ms gives "01:02:05".
     */
    public static String b(long millis) {
        if (millis < 0) {
            return "--:--:--";
        }
        long hours = TimeUnit.MILLISECONDS.toHours(millis);
        long minutes = TimeUnit.MILLISECONDS.toMinutes(millis - TimeUnit.HOURS.toMillis(hours));
        long seconds = TimeUnit.MILLISECONDS.toSeconds(millis - TimeUnit.HOURS.toMillis(hours)
                - TimeUnit.MINUTES.toMillis(minutes));
        return String.format("%02d:%02d:%02d", hours, minutes, seconds);
    }

    /**
     * Local date and time, without '/' or ':' so that it can name a file.
     */
    public static String c(long millis) {
        return new SimpleDateFormat("yyyy-MM-dd HH.mm").format(new Date(millis));
    }

    /**
     * Local time of day as HH:mm:ss.
     */
    public static String d(long millis) {
        return new SimpleDateFormat("HH:mm:ss").format(new Date(millis));
    }

    /**
     * Shifts an instant by the zone's offset, so that formatting it in that zone shows UTC.
     */
    public static long a(long millis, TimeZone timeZone) {
        return millis - timeZone.getOffset(millis);
    }
}
