/*
 * Opens one shared Room database stored as "user.db" with two tables, observatories and
 * equipment_telescopes, and exposes two DAO accessors whose bodies the concrete subclass supplies.
 * The first call to getInstance builds the database and seeds it from the bundled asset
 * "databases/user.db" when no database file exists yet. Later calls return the same object. When
 * an existing file is at version 2, MIGRATION_2_3 rebuilds both tables to the current layout
 * before the database is used.
 */
package com.telvetec.nightshift.database;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.room.Room;
import androidx.room.RoomDatabase;
import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;

import app.observatory2.ObserverDao;
import app.observatory2.ObservatoryRepository;

public abstract class RoomUserDatabase extends RoomDatabase {

    public abstract ObserverDao observatoryDao();

    public abstract ObservatoryRepository telescopeDao();

    /**
     * Volatile so that a thread passing the unlocked null check in getInstance sees a fully built
     * database and never a half-set reference.
     */
    private static volatile RoomUserDatabase INSTANCE;

    public static RoomUserDatabase getInstance(final Context context) {

        // Double-checked locking: the outer check skips the lock once the database exists, and the
        // inner check stops two threads that both saw null from building two databases.
        if (INSTANCE == null) {
            synchronized (RoomUserDatabase.class) {
                if (INSTANCE == null) {
                    // The application context is used so the long-lived singleton does not keep an
                    // Activity or other short-lived context alive.
                    INSTANCE = Room.databaseBuilder(context.getApplicationContext(), RoomUserDatabase.class, "user.db")
                            .createFromAsset("databases/user.db")
                            .addMigrations(MIGRATION_2_3)
                            .build();
                }
            }
        }
        return INSTANCE;
    }

    // Rebuilds both tables with the version 3 schema and copies the existing rows over.
    static final Migration MIGRATION_2_3 = new Migration(2, 3) {
        // Each table is rebuilt with the same steps: create a copy table, copy the rows, drop the
        // old table, then rename the copy. The drop has to come before the rename so that the old
        // name is free.
        @Override
        public void migrate(@NonNull SupportSQLiteDatabase database) {
            database.execSQL("CREATE TABLE equipment_telescopes_2 ("
                    + "  id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,"
                    + "  name TEXT NOT NULL,"
                    + "  manufacturer TEXT,"
                    + "  type INTEGER NOT NULL,"
                    + "  aperture_mm INTEGER NOT NULL,"
                    + "  focal_length_mm INTEGER,"
                    + "  central_obstruction_mm INTEGER,"
                    + "  magnification INTEGER,"
                    + "  transmission REAL,"
                    + "  available INTEGER NOT NULL DEFAULT 1,"
                    + "  barrel_0965 INTEGER NOT NULL DEFAULT 0,"
                    + "  barrel_1250 INTEGER NOT NULL DEFAULT 0,"
                    + "  barrel_2000 INTEGER NOT NULL DEFAULT 0,"
                    + "  barrel_2700 INTEGER NOT NULL DEFAULT 0,"
                    + "  barrel_3000 INTEGER NOT NULL DEFAULT 0,"
                    + "  date_added INTEGER,"
                    + "  date_updated INTEGER);");

            // SELECT * copies columns by position, so this only works if the old table has the
            // same number of columns, in the same order, as the new one.
            database.execSQL("INSERT INTO equipment_telescopes_2 SELECT * FROM equipment_telescopes;");
            database.execSQL("DROP TABLE equipment_telescopes;");
            database.execSQL("ALTER TABLE equipment_telescopes_2 RENAME TO equipment_telescopes;");

            // These column definitions must match the ones the concrete database checks when it
            // opens. If they differ, validation rejects the migrated file.
            database.execSQL("CREATE TABLE observatories_2 ("
                    + "  id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,"
                    + "  name TEXT NOT NULL,"
                    + "  locality TEXT,"
                    + "  country_code TEXT,"
                    + "  lat_deg REAL NOT NULL,"
                    + "  lon_deg REAL NOT NULL,"
                    + "  elevation_m INTEGER,"
                    + "  sqm_msas REAL,"
                    + "  notifications_conditions INTEGER NOT NULL DEFAULT 0,"
                    + "  date_weather INTEGER,"
                    + "  date_added INTEGER,"
                    + "  date_updated INTEGER,"
                    + "  rating INTEGER,"
                    + "  description TEXT,"
                    + "  url TEXT);");

            database.execSQL("INSERT INTO observatories_2 SELECT * FROM observatories;");
            database.execSQL("DROP TABLE observatories;");
            database.execSQL("ALTER TABLE observatories_2 RENAME TO observatories;");
        }
    };

}
