/*
 * Checks the user database's two DAOs against a real Room database under Robolectric, covering
 * insert, read, update and delete plus the filtered and ordered lists. setUp fetches the
 * RoomUserDatabase singleton and takes both DAOs from it. tearDown calls Databases.reset, which
 * closes that singleton and clears it, so the next setUp gets a new instance. Every DAO call goes
 * through onWorker, because Room rejects queries on the main thread, and the test thread is that
 * thread here.
 */
package com.telvetec.nightshift.database;

import static com.telvetec.nightshift.database.Databases.onWorker;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import androidx.room.paging.LimitOffsetDataSource;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import app.observatory2.Observatory;
import app.observatory2.ObservatoryRecord;
import app.observatory2.ObservatoryRepository;
import app.observatory2.ObserverDao;

/** The user database's DAOs on the shipped user.db. */
@RunWith(RobolectricTestRunner.class)
public class UserDatabaseTest {

    /**
     * Both DAOs belong to the instance fetched in setUp and go stale once tearDown closes it.
     */
    private ObserverDao observatories;
    private ObservatoryRepository telescopes;

    @Before
    public void setUp() {
        RoomUserDatabase db = RoomUserDatabase.getInstance(RuntimeEnvironment.getApplication());
        observatories = db.observatoryDao();
        telescopes = db.telescopeDao();
    }

    @After
    public void tearDown() throws Exception {
        Databases.reset();
    }

    private static Observatory observatory(int id, String name, int notifications) {
        // Only the id, name and notifications value vary between tests; the notifications argument
        // decides whether getAll and count include the observatory.
        return new Observatory(id, name, "Drenthe", "NL", 52.91, 6.42, 15, 21.3, notifications, null, 1700000000000L, null, null, null, null);
    }

    private static ObservatoryRecord telescope(int id, String name, int aperture, boolean available) {
        return new ObservatoryRecord(id, name, "Sky", 3, aperture, 1000, null, null, 0.8, available, false, true, false, false, false, 1700000000000L, null);
    }

    @Test
    public void anObservatoryIsInsertedReadUpdatedAndDeleted() throws Exception {
        // The test inserts with id 0 and expects a positive row id back, which it then uses as the
        // key of every later call.
        long id = onWorker(() -> observatories.insert(observatory(0, "Dwingeloo", 0)));
        assertTrue(id > 0);
        assertEquals("Dwingeloo", onWorker(() -> observatories.getById((int) id)).getName());

        onWorker(() -> { observatories.update(observatory((int) id, "Lheebroek", 0)); return null; });
        assertEquals("Lheebroek", onWorker(() -> observatories.getById((int) id)).getName());

        // The deleted object carries a null name, so the test relies on deletion matching the row
        // by its id alone.
        onWorker(() -> { observatories.delete(observatory((int) id, null, 0)); return null; });
        assertNull(onWorker(() -> observatories.getById((int) id)));
    }

    @Test
    public void onlyObservatoriesWithNotificationsOnAreListedAndCounted() throws Exception {
        long quiet = onWorker(() -> observatories.insert(observatory(0, "Quiet", 0)));
        long watched = onWorker(() -> observatories.insert(observatory(0, "Watched", 1)));

        // Of the two rows, only Watched (notifications 1) is listed and counted. Quiet stays
        // stored, since getFlags still reads 0 for it. Setting Watched's status to 0 then drops
        // the count to 0.
        List<Observatory> listed = onWorker(() -> observatories.getAll());

        assertEquals(1, listed.size());
        assertEquals("Watched", listed.get(0).getName());
        assertEquals(1L, (long) onWorker(() -> observatories.count()));
        assertEquals(0, (int) onWorker(() -> observatories.getFlags((int) quiet)));
        onWorker(() -> { observatories.updateStatus((int) watched, 0); return null; });
        assertEquals(0L, (long) onWorker(() -> observatories.count()));
    }

    @Test
    public void aTelescopeIsInsertedReadUpdatedAndDeleted() throws Exception {
        long id = onWorker(() -> telescopes.insert(telescope(0, "Dobson", 200, true)));
        ObservatoryRecord read = onWorker(() -> telescopes.getById((int) id));
        // Compares the whole record, so every field written must read back unchanged, including
        // the fixed timestamp and the null columns.
        assertEquals(telescope((int) id, "Dobson", 200, true), read);

        onWorker(() -> { telescopes.update(telescope((int) id, "Dobson", 250, true)); return null; });
        assertEquals(250, (int) onWorker(() -> telescopes.getById((int) id)).getAperture());

        onWorker(() -> { telescopes.delete(telescope((int) id, null, 0, false)); return null; });
        assertNull(onWorker(() -> telescopes.getById((int) id)));
    }

    @Test
    public void theVisibilityListHoldsTheAvailableTelescopesAndTheScreenListAll() throws Exception {
        onWorker(() -> telescopes.insert(telescope(0, "Big", 300, true)));
        onWorker(() -> telescopes.insert(telescope(0, "Stored", 80, false)));
        onWorker(() -> telescopes.insert(telescope(0, "Small", 100, true)));

        List<ObservatoryRecord> available = onWorker(() -> telescopes.getAll());
        // The paged source's factory yields a LimitOffsetDataSource here; loadRange(0, 10) reads
        // up to ten rows in one call, enough for all three.
        List<ObservatoryRecord> all = onWorker(() -> ((LimitOffsetDataSource<ObservatoryRecord>) telescopes.getPagedSource().create()).loadRange(0, 10));

        // Big went in first yet comes second, so getAll orders its own rows, and it leaves out
        // Stored, the only unavailable one; the paged list keeps all three and starts with Stored.
        assertEquals(List.of("Small", "Big"), List.of(available.get(0).getName(), available.get(1).getName()));
        assertEquals(3, all.size());
        assertEquals("Stored", all.get(0).getName());
    }
}
