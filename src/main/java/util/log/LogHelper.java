/*
 * Two static helpers: one writes a prefix and value into a TextView, the other closes a
 * transaction on the app database.
 */
package util.log;

import android.content.Context;
import android.widget.TextView;

import app.vario.db.VarioDatabaseHelper;

/**
 * Small helpers of the spots map: a label-and-value text, and the end of a database transaction.
 */
public final class LogHelper {

    /** Shows prefix + value in the view. */
    public static void appendAndSetText(StringBuilder prefix, String value, TextView view) {
        // append changes the caller's builder, so the prefix keeps the value afterwards.
        view.setText(prefix.append(value).toString());
    }

    /** Ends the transaction a task began on the app database (called from its finally block). */
    public static void release(Context context) {
        // An Android SQLite transaction commits at endTransaction only if it was marked
        // successful; otherwise its changes are rolled back.
        VarioDatabaseHelper.getInstance(context).getWritableDatabase().endTransaction();
    }
}
