/*
 * Runs RestrictionChecker against a real Robolectric database and checks what it stores in Prefs
 * and in its own fields. Rows are first inserted through VarioDatabaseHelper. runCheck then starts
 * the asynchronous check and pumps the main looper until the listener fires. The database helper
 * singleton is dropped before each test, so every test gets a fresh database.
 */
package app.device;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;

import app.vario.db.VarioDatabaseHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RestrictionCheckerTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private int checks;

    @Before
    public void resetDb() {
        // Clears the static singleton so getInstance builds a new helper for this test's
        // application rather than reusing one from an earlier test.
        VarioDatabaseHelper.instance = null;
    }

    /**
     * Inserts rows numbered row0 to row(n-1) into a single column of the given table, so that a
     * test can choose the counts the checker should find.
     */
    private void insert(String table, String column, int rows) {
        SQLiteDatabase db = VarioDatabaseHelper.getInstance(app).getWritableDatabase();
        for (int i = 0; i < rows; i++) {
            ContentValues values = new ContentValues();
            values.put(column, "row" + i);
            db.insert(table, null, values);
        }
    }

    private RestrictionChecker runCheck() throws InterruptedException {
        RestrictionChecker checker = new RestrictionChecker(app);
        // Counts listener calls; the polling loop below stops as soon as the count is above zero,
        // and the test asserts that it is exactly 1.
        checker.listener = () -> checks++;
        checker.startRestrictionCheck();
        // Waits up to 250 rounds of 20 ms (about 5 s). Each round idles the main looper so that
        // results posted from the background queries can be delivered.
        for (int i = 0; i < 250 && checks == 0; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        return checker;
    }

    @Test
    public void countsRowsAndEndsTheTimeLimitedRelease() throws Exception {
        // Two spots and three tracks, so the stored counts can be told apart.
        insert("spots", "name", 2);
        insert("track", "description", 3);
        RestrictionChecker checker = runCheck();

        assertEquals(1, checks);
        assertEquals(2, Prefs.getNumberOfSpots(app));
        assertEquals(3, Prefs.getNumberOfTracks(app));
        // The release ended on 25 Sep 2020, so today the level is 3 whatever the counts.
        assertEquals(3, checker.restrictionLevel);
        // The level is checked both in the checker and in the stored preference.
        assertEquals(3, Prefs.getRestrictionLevel(app));
    }

    @Test
    public void isUpgradeUntilVersion59IsStored() {
        RestrictionChecker checker = new RestrictionChecker(app);
        // With no lastRunVersion stored, isUpgrade reports true.
        assertEquals(true, checker.isUpgrade());
        // Writes 59 to the "VarioPref" file synchronously with commit, so the next isUpgrade call
        // already sees it.
        app.getSharedPreferences("VarioPref", 0).edit().putInt("lastRunVersion", 59).commit();
        assertEquals(false, checker.isUpgrade());
    }
}
