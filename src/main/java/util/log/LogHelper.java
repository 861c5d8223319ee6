package util.log;

import android.content.Context;
import android.widget.TextView;

import app.vario.db.VarioDatabaseHelper;

/**
 * The app's debug-text helpers. Callers build log text and discard it; only appendAndSetText and
 * release have effects.
 */
public final class LogHelper {

    /** Starts a log text with the given prefix. */
    public static StringBuilder log(String text) {
        return new StringBuilder(text);
    }

    /** Log text "prefix value suffix"; the caller may append more. */
    public static StringBuilder logJoin(String prefix, int value, String suffix) {
        return new StringBuilder(prefix).append(value).append(suffix);
    }

    public static String logValue(String prefix, int value) {
        return prefix + value;
    }

    public static String debug(String prefix, String value) {
        return prefix + value;
    }

    /** Shows prefix + value in the view. */
    public static void appendAndSetText(StringBuilder prefix, String value, TextView view) {
        view.setText(prefix.append(value).toString());
    }

    /** Ends the transaction a task began on the app database (called from its finally block). */
    public static void release(Context context) {
        VarioDatabaseHelper.getInstance(context).getWritableDatabase().endTransaction();
    }
}
