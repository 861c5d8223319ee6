/*
 * Checks that ArchiveAdapter turns one track row into visible text and routes a row click back to
 * the host. A one-row MatrixCursor stands in for the track query, and the host activity implements
 * PositionListener so the click can be observed. The test creates a view holder, binds row 0,
 * reads the date, length and distance views, and then clicks the item view.
 */
package app.archive;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.database.MatrixCursor;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import app.spots.PositionListener;

import com.torberix.gofly.beta.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Locale;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class ArchiveAdapterTest {

    /**
     * Records the row id passed to onPositionChanged, so the test can see which track a click
     * opened; -1 means no click has arrived.
     */
    public static class Host extends Activity implements PositionListener {
        int openedRowId = -1;
        public void onPositionChanged(int rowId, int position) { openedRowId = rowId; }
    }

    @Test
    public void rowShowsTrackAndOpensIt() {
        // Fixes the locale and the zone so that the date, the decimal point and "km" format the
        // same on every machine.
        Locale.setDefault(Locale.US);
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
        MatrixCursor tracks = new MatrixCursor(new String[]{"_id", "date", "length", "name", "distance"});
        // Row id 7, a length of 3725000 ms (1 h 2 min 5 s), a null name and a distance of 1234 m.
        tracks.addRow(new Object[]{7, 1601044200000L, 3725000L, null, 1234});
        Host host = Robolectric.buildActivity(Host.class).setup().get();
        ArchiveAdapter adapter = new ArchiveAdapter(host, tracks);

        // The parent is a bare FrameLayout and the view type is 0, because the adapter is only
        // asked to inflate one row here.
        ArchiveAdapter.ArchiveViewHolder holder =
                (ArchiveAdapter.ArchiveViewHolder) adapter.onCreateViewHolder(new FrameLayout(host), 0);
        adapter.onBindViewHolder(holder, 0);

        assertEquals("2020-09-25 14.30", ((TextView) holder.itemView.findViewById(R.id.archive_date)).getText().toString());
        assertEquals("01:02:05", holder.lengthView.getText().toString());
        // 1234 m is shown in kilometres with two decimals, so it reads as 1.23 km.
        assertEquals("1.23 km", holder.distanceView.getText().toString());
        // The spot icon stays hidden for this row.
        assertEquals(View.GONE, holder.spotIconView.getVisibility());
        holder.itemView.performClick();
        // The click reports the row's _id (7), not its position (0).
        assertEquals(7, host.openedRowId);
    }
}
