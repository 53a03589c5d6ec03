package com.telvetec.nightshift.database;

import static com.telvetec.nightshift.database.Databases.onWorker;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.database.sqlite.SQLiteDatabase;

import androidx.room.Room;
import androidx.room.RoomDatabase;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

import app.observatory2.Star;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ShippedDatabasesTest {

    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() throws Exception {
        Databases.reset();
    }

    @Test
    public void theCatalogueOpensThroughTheAppsDatabase() throws Exception {
        RoomCatalogDatabase db = RoomCatalogDatabase.getInstance(app);

        List<Star> stars = onWorker(() -> db.starDao().getVisibleStars(52.0, 10.0, 0.5));

        assertTrue(stars.size() > 3);
        assertEquals("Sirius", stars.get(0).getCommonName());
    }

    @Test
    public void theUserDatabaseOpensEmpty() throws Exception {
        RoomUserDatabase db = RoomUserDatabase.getInstance(app);

        assertEquals(0L, (long) onWorker(() -> db.observatoryDao().count()));
        assertTrue(onWorker(() -> db.telescopeDao().getAll()).isEmpty());
    }

    /** Without room_master_table Room checks every table against the *_Impl class's TableInfo. */
    @Test
    public void bothShippedSchemasPassRoomsTableCheck() throws Exception {
        assertOpens(RoomCatalogDatabase.class, "catalog", 10);
        assertOpens(RoomUserDatabase.class, "user", 3);
    }

    private <T extends RoomDatabase> void assertOpens(Class<T> type, String name, int version) throws Exception {
        File copy = new File(app.getCacheDir(), name + "-unhashed.db");
        try (InputStream in = app.getAssets().open("databases/" + name + ".db");
             OutputStream out = new FileOutputStream(copy)) {
            in.transferTo(out);
        }
        SQLiteDatabase raw = SQLiteDatabase.openDatabase(copy.getPath(), null, SQLiteDatabase.OPEN_READWRITE);
        raw.execSQL("DROP TABLE room_master_table");
        raw.close();

        T db = Room.databaseBuilder(app, type, name + "-checked.db").createFromFile(copy).build();
        try {
            assertEquals(version, (int) onWorker(() -> db.getOpenHelper().getReadableDatabase().getVersion()));
        } finally {
            db.close();
        }
    }
}
