package com.telvetec.nightshift.database;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomDatabase;
import androidx.room.RoomOpenHelper;

import app.observatory2.DeepSkyDaoImpl;
import app.observatory2.EclipseDao;
import app.observatory2.MeteorShowerDao;
import app.observatory2.RoomEclipseDao;
import app.observatory2.RoomMeteorShowerDao;
import app.observatory2.SkyEventDao;
import app.observatory2.StarDao;
import app.observatory2.StarDaoImpl;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import r0.c_2;
import r0.g_2;

import t0.h_2;

/**
 * Concrete database behind RoomCatalogDatabase. It hands out one lazily created instance of each
 * of four DAOs. It also holds the schema for five tables and the logic that creates, drops and
 * checks them against the file on disk.
 */
public final class RoomCatalogDatabase_Impl extends RoomCatalogDatabase {
    /**
     * These four fields are volatile so that a thread on the unlocked fast path of a getter sees a
     * fully constructed DAO, never a half-built one.
     */
    private volatile SkyEventDao skyEventDao;
    private volatile MeteorShowerDao meteorShowerDao;
    private volatile EclipseDao eclipseDao;
    private volatile StarDao starDao;

    // Each DAO is created lazily, checked again under the instance lock.
    @Override
    public SkyEventDao skyEventDao() {
        // The field is read once into a local. The fast path then costs a single volatile read,
        // and the value returned is the same one that was tested.
        SkyEventDao skyEventDao = this.skyEventDao;
        if (skyEventDao != null) {
            return skyEventDao;
        }
        // All four getters lock the same instance, so the first creation of one DAO briefly blocks
        // the first creation of any other. Once set, a field is never reset here, so each getter
        // returns the same object for the life of this database.
        synchronized (this) {
            if (this.skyEventDao == null) {
                this.skyEventDao = new DeepSkyDaoImpl(this);
            }
            skyEventDao = this.skyEventDao;
        }
        return skyEventDao;
    }

    @Override
    public EclipseDao eclipseDao() {
        EclipseDao eclipseDao = this.eclipseDao;
        if (eclipseDao != null) {
            return eclipseDao;
        }
        synchronized (this) {
            if (this.eclipseDao == null) {
                this.eclipseDao = new RoomEclipseDao(this);
            }
            eclipseDao = this.eclipseDao;
        }
        return eclipseDao;
    }

    @Override
    public MeteorShowerDao meteorShowerDao() {
        MeteorShowerDao meteorShowerDao = this.meteorShowerDao;
        if (meteorShowerDao != null) {
            return meteorShowerDao;
        }
        synchronized (this) {
            if (this.meteorShowerDao == null) {
                this.meteorShowerDao = new RoomMeteorShowerDao(this);
            }
            meteorShowerDao = this.meteorShowerDao;
        }
        return meteorShowerDao;
    }

    @Override
    public StarDao starDao() {
        StarDao starDao = this.starDao;
        if (starDao != null) {
            return starDao;
        }
        synchronized (this) {
            if (this.starDao == null) {
                this.starDao = new StarDaoImpl(this);
            }
            starDao = this.starDao;
        }
        return starDao;
    }

    @Override
    protected InvalidationTracker g() {
        // A new tracker is built on every call.
        HashMap shadowTables = new HashMap(0);
        HashMap viewTables = new HashMap(0);
        // Only these five tables are observed; room_master_table is left out. A new table has to
        // be added here as well as to the create, drop and check code, or changes to it go
        // unnoticed. Both maps are empty because the schema has no shadow tables and no views.
        return new InvalidationTracker(this, shadowTables, viewTables, "deepsky", "meteorshowers", "meteorshower_radiants", "eclipses_lunar", "stars");
    }

    @Override
    protected h_2 h(DatabaseConfiguration connection) {
        // The first string here must equal the hash written into room_master_table by the create
        // step.
        RoomOpenHelper openHelper = new RoomOpenHelper(
                connection, new RoomOpenHelper.Delegate(10) {
                    @Override
                    public void a(t0.g_2 db) {
                        // Every column type, NOT NULL and PRIMARY KEY here must agree with the
                        // descriptions built in the checking method below. Otherwise a database
                        // created by this very code fails its own check. IF NOT EXISTS leaves a
                        // table that is already present untouched, so changing a column list here
                        // never alters an existing file.
                        db.k("CREATE TABLE IF NOT EXISTS `deepsky` (`id` INTEGER NOT NULL, `code_long` TEXT, `code_short` TEXT, `extension` TEXT, `component` INTEGER, `other_names` TEXT, `notes` TEXT, `ngc_description` TEXT, `type` TEXT, `classification` TEXT, `status` INTEGER, `constellation` TEXT, `radeg` REAL, `decdeg` REAL, `magnitude_blue` REAL, `magnitude_visual` REAL, `magnitude_b_v` REAL, `surface_brightness` REAL, `size_max` REAL, `size_min` REAL, `position_angle` INTEGER, `distance_metric` REAL, `redshift` REAL, `distance_redshift` REAL, `source` TEXT, `cat_h400` INTEGER, `cat_caldwell` INTEGER, `cat_messier` INTEGER, `cat_dreyer` INTEGER, `star_id` TEXT, `star_magnitude_blue` REAL, `star_magnitude_visual` REAL, `observable` INTEGER, PRIMARY KEY(`id`))");
                        db.k("CREATE TABLE IF NOT EXISTS `meteorshowers` (`id` INTEGER NOT NULL, `code` TEXT NOT NULL, `date_start` INTEGER NOT NULL, `date_max_approximate` INTEGER, `date_end` INTEGER NOT NULL, `longitude_sun_max_deg` REAL, `speed_kms` INTEGER, `zhr` INTEGER, `parent` TEXT, `source` TEXT, `radiant_ra_deg` REAL, `radiant_dec_deg` REAL, `observable` INTEGER, PRIMARY KEY(`id`))");
                        db.k("CREATE TABLE IF NOT EXISTS `meteorshower_radiants` (`id` INTEGER NOT NULL, `code` TEXT NOT NULL, `date` INTEGER NOT NULL, `ra_deg` REAL NOT NULL, `dec_deg` REAL NOT NULL, PRIMARY KEY(`id`))");
                        db.k("CREATE TABLE IF NOT EXISTS `eclipses_lunar` (`id` INTEGER NOT NULL, `a0` REAL, `a1` REAL, `a2` REAL, `a3` REAL, `a4` REAL, `a5` INTEGER, `a6` REAL, `a7` REAL, `a8` REAL, `a9` REAL, `a10` REAL, `a11` REAL, `a12` REAL, `a13` REAL, `a14` REAL, `a15` REAL, `a16` REAL, `a17` REAL, `a18` REAL, `a19` REAL, `a20` REAL, `a21` REAL, PRIMARY KEY(`id`))");
                        db.k("CREATE TABLE IF NOT EXISTS `stars` (`id` INTEGER NOT NULL, `cat_tyc1` INTEGER, `cat_tyc2` INTEGER, `cat_tyc3` INTEGER, `pm_ra` REAL, `pm_dec` REAL, `magnitude_blue_tycho` REAL, `magnitude_visual_tycho` REAL, `cat_hip` INTEGER, `ccdm` TEXT, `cat_hd` INTEGER, `spectral_type` TEXT, `source` TEXT, `cat_hr` INTEGER, `cat_flamsteed` INTEGER, `cat_bayer` TEXT, `cat_bayer_ext` INTEGER, `constellation` TEXT, `variable_id` TEXT, `cat_ads` INTEGER, `cat_ads_component` TEXT, `cat_sao` INTEGER, `radeg_icrs` REAL, `decdeg_icrs` REAL, `parallax` REAL, `observable` INTEGER, `common_name` TEXT, PRIMARY KEY(`id`))");
                        // The index name, its two columns and their order must match the index
                        // description added to starIndices in the check below. Column order
                        // matters: an index on (magnitude_visual_tycho, decdeg_icrs) is not the
                        // same as one on the reverse pair.
                        db.k("CREATE INDEX IF NOT EXISTS `idx_stars` ON `stars` (`magnitude_visual_tycho`, `decdeg_icrs`)");
                        db.k("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
                        // The hash stored in this row must stay identical to the first hash passed
                        // to RoomOpenHelper at the end of this delegate, and the two must be
                        // changed together. Because id is the primary key and the statement is
                        // INSERT OR REPLACE, running it again overwrites row 42 instead of adding
                        // a second row.
                        db.k("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '322f70f73e0bc5109eb5aa963018b1b4')");
                    }

                    @Override
                    public void b(t0.g_2 db) {
                        // Dropping stars also removes idx_stars, since SQLite drops a table's
                        // indices together with the table. room_master_table is not dropped, so
                        // its row survives this step.
                        db.k("DROP TABLE IF EXISTS `deepsky`");
                        db.k("DROP TABLE IF EXISTS `meteorshowers`");
                        db.k("DROP TABLE IF EXISTS `meteorshower_radiants`");
                        db.k("DROP TABLE IF EXISTS `eclipses_lunar`");
                        db.k("DROP TABLE IF EXISTS `stars`");
                        // A null list means no callbacks were registered, and the method ends
                        // after the drops. Otherwise each callback gets the same db in list order,
                        // and an exception thrown by one stops the ones after it.
                        List<RoomDatabase.Callback> list = RoomCatalogDatabase_Impl.this.h;
                        if (list == null) {
                            return;
                        }
                        for (int i = 0; i < list.size(); i++) {
                            list.get(i).b(db);
                        }
                    }

                    @Override
                    protected void c(t0.g_2 db) {
                        // This body only forwards db to the registered callbacks, in list order. A
                        // null list means nothing happens.
                        List<RoomDatabase.Callback> list = RoomCatalogDatabase_Impl.this.h;
                        if (list == null) {
                            return;
                        }
                        for (int i = 0; i < list.size(); i++) {
                            list.get(i).a(db);
                        }
                    }

                    @Override
                    public void d(t0.g_2 db) {
                        // The connection is stored on this instance before u and the callbacks
                        // run, so everything called after this line reaches the open db through
                        // field a.
                        RoomCatalogDatabase_Impl.this.a = db;
                        RoomCatalogDatabase_Impl.this.u(db);
                        // A null callback list ends the method early, but only after the
                        // connection has been stored and u has run.
                        List<RoomDatabase.Callback> list = RoomCatalogDatabase_Impl.this.h;
                        if (list == null) {
                            return;
                        }
                        for (int i = 0; i < list.size(); i++) {
                            list.get(i).c(db);
                        }
                    }

                    @Override
                    public void e(t0.g_2 db) {
                    }

                    @Override
                    public void f(t0.g_2 db) {
                        c_2.a(db);
                    }

                    // Compares every table on disk with the schema this build expects.
                    @Override
                    protected RoomOpenHelper.ValidationResult g(t0.g_2 db) {
                        // Each map's capacity equals its table's column count: 33 for deepsky, 13
                        // for meteorshowers, 5 for meteorshower_radiants, 23 for eclipses_lunar
                        // and 27 for stars. Keep the number in step when a column is added; a
                        // mismatch only costs a resize.
                        HashMap deepskyColumns = new HashMap(33);
                        // In every column description the first true appears exactly on the
                        // columns declared NOT NULL, and the 1 after it appears only on id, the
                        // PRIMARY KEY. In deepsky only id carries either.
                        deepskyColumns.put(
                                "id",
                                new g_2.a_2(
                                        "id", "INTEGER", true, 1, null, 1));
                        deepskyColumns.put(
                                "code_long",
                                new g_2.a_2(
                                        "code_long", "TEXT", false, 0, null, 1));
                        deepskyColumns.put(
                                "code_short",
                                new g_2.a_2(
                                        "code_short", "TEXT", false, 0, null, 1));
                        deepskyColumns.put(
                                "extension",
                                new g_2.a_2(
                                        "extension", "TEXT", false, 0, null, 1));
                        deepskyColumns.put(
                                "component",
                                new g_2.a_2(
                                        "component", "INTEGER", false, 0, null, 1));
                        deepskyColumns.put(
                                "other_names",
                                new g_2.a_2(
                                        "other_names", "TEXT", false, 0, null, 1));
                        deepskyColumns.put(
                                "notes",
                                new g_2.a_2(
                                        "notes", "TEXT", false, 0, null, 1));
                        deepskyColumns.put(
                                "ngc_description",
                                new g_2.a_2(
                                        "ngc_description", "TEXT", false, 0, null, 1));
                        deepskyColumns.put(
                                "type",
                                new g_2.a_2(
                                        "type", "TEXT", false, 0, null, 1));
                        deepskyColumns.put(
                                "classification",
                                new g_2.a_2(
                                        "classification", "TEXT", false, 0, null, 1));
                        deepskyColumns.put(
                                "status",
                                new g_2.a_2(
                                        "status", "INTEGER", false, 0, null, 1));
                        deepskyColumns.put(
                                "constellation",
                                new g_2.a_2(
                                        "constellation", "TEXT", false, 0, null, 1));
                        deepskyColumns.put(
                                "radeg",
                                new g_2.a_2(
                                        "radeg", "REAL", false, 0, null, 1));
                        deepskyColumns.put(
                                "decdeg",
                                new g_2.a_2(
                                        "decdeg", "REAL", false, 0, null, 1));
                        deepskyColumns.put(
                                "magnitude_blue",
                                new g_2.a_2(
                                        "magnitude_blue", "REAL", false, 0, null, 1));
                        deepskyColumns.put(
                                "magnitude_visual",
                                new g_2.a_2(
                                        "magnitude_visual", "REAL", false, 0, null, 1));
                        deepskyColumns.put(
                                "magnitude_b_v",
                                new g_2.a_2(
                                        "magnitude_b_v", "REAL", false, 0, null, 1));
                        deepskyColumns.put(
                                "surface_brightness",
                                new g_2.a_2(
                                        "surface_brightness", "REAL", false, 0, null, 1));
                        deepskyColumns.put(
                                "size_max",
                                new g_2.a_2(
                                        "size_max", "REAL", false, 0, null, 1));
                        deepskyColumns.put(
                                "size_min",
                                new g_2.a_2(
                                        "size_min", "REAL", false, 0, null, 1));
                        deepskyColumns.put(
                                "position_angle",
                                new g_2.a_2(
                                        "position_angle", "INTEGER", false, 0, null, 1));
                        deepskyColumns.put(
                                "distance_metric",
                                new g_2.a_2(
                                        "distance_metric", "REAL", false, 0, null, 1));
                        deepskyColumns.put(
                                "redshift",
                                new g_2.a_2(
                                        "redshift", "REAL", false, 0, null, 1));
                        deepskyColumns.put(
                                "distance_redshift",
                                new g_2.a_2(
                                        "distance_redshift", "REAL", false, 0, null, 1));
                        deepskyColumns.put(
                                "source",
                                new g_2.a_2(
                                        "source", "TEXT", false, 0, null, 1));
                        deepskyColumns.put(
                                "cat_h400",
                                new g_2.a_2(
                                        "cat_h400", "INTEGER", false, 0, null, 1));
                        deepskyColumns.put(
                                "cat_caldwell",
                                new g_2.a_2(
                                        "cat_caldwell", "INTEGER", false, 0, null, 1));
                        deepskyColumns.put(
                                "cat_messier",
                                new g_2.a_2(
                                        "cat_messier", "INTEGER", false, 0, null, 1));
                        deepskyColumns.put(
                                "cat_dreyer",
                                new g_2.a_2(
                                        "cat_dreyer", "INTEGER", false, 0, null, 1));
                        deepskyColumns.put(
                                "star_id",
                                new g_2.a_2(
                                        "star_id", "TEXT", false, 0, null, 1));
                        deepskyColumns.put(
                                "star_magnitude_blue",
                                new g_2.a_2(
                                        "star_magnitude_blue", "REAL", false, 0, null, 1));
                        deepskyColumns.put(
                                "star_magnitude_visual",
                                new g_2.a_2(
                                        "star_magnitude_visual", "REAL", false, 0, null, 1));
                        deepskyColumns.put(
                                "observable",
                                new g_2.a_2(
                                        "observable", "INTEGER", false, 0, null, 1));
                        // deepsky declares no foreign keys and no indices, which matches its
                        // CREATE statement. The same holds for meteorshowers,
                        // meteorshower_radiants and eclipses_lunar.
                        g_2 expectedDeepsky =
                                new g_2(
                                        "deepsky",
                                        deepskyColumns,
                                        new HashSet(0),
                                        new HashSet(0));
                        // The description read back from db is compared with equals against the
                        // expected one. The table name passed here must be the same one used in
                        // the expected description.
                        g_2 existingDeepsky =
                                g_2.a(
                                        db,
                                        "deepsky");
                        // The checks are nested, so they run in a fixed order: deepsky,
                        // meteorshowers, meteorshower_radiants, eclipses_lunar, stars. They stop
                        // at the first table that differs, only that table is named in the
                        // returned message, and later tables are never read.
                        if (expectedDeepsky.equals(existingDeepsky)) {
                            // Only code, date_start and date_end carry true besides id, matching
                            // their NOT NULL in the CREATE statement. date_max_approximate may be
                            // NULL.
                            HashMap meteorShowerColumns = new HashMap(13);
                            meteorShowerColumns.put(
                                    "id",
                                    new g_2.a_2(
                                            "id", "INTEGER", true, 1, null, 1));
                            meteorShowerColumns.put(
                                    "code",
                                    new g_2.a_2(
                                            "code", "TEXT", true, 0, null, 1));
                            meteorShowerColumns.put(
                                    "date_start",
                                    new g_2.a_2(
                                            "date_start", "INTEGER", true, 0, null, 1));
                            meteorShowerColumns.put(
                                    "date_max_approximate",
                                    new g_2.a_2(
                                            "date_max_approximate", "INTEGER", false, 0, null, 1));
                            meteorShowerColumns.put(
                                    "date_end",
                                    new g_2.a_2(
                                            "date_end", "INTEGER", true, 0, null, 1));
                            meteorShowerColumns.put(
                                    "longitude_sun_max_deg",
                                    new g_2.a_2(
                                            "longitude_sun_max_deg", "REAL", false, 0, null, 1));
                            meteorShowerColumns.put(
                                    "speed_kms",
                                    new g_2.a_2(
                                            "speed_kms", "INTEGER", false, 0, null, 1));
                            meteorShowerColumns.put(
                                    "zhr",
                                    new g_2.a_2(
                                            "zhr", "INTEGER", false, 0, null, 1));
                            meteorShowerColumns.put(
                                    "parent",
                                    new g_2.a_2(
                                            "parent", "TEXT", false, 0, null, 1));
                            meteorShowerColumns.put(
                                    "source",
                                    new g_2.a_2(
                                            "source", "TEXT", false, 0, null, 1));
                            meteorShowerColumns.put(
                                    "radiant_ra_deg",
                                    new g_2.a_2(
                                            "radiant_ra_deg", "REAL", false, 0, null, 1));
                            meteorShowerColumns.put(
                                    "radiant_dec_deg",
                                    new g_2.a_2(
                                            "radiant_dec_deg", "REAL", false, 0, null, 1));
                            meteorShowerColumns.put(
                                    "observable",
                                    new g_2.a_2(
                                            "observable", "INTEGER", false, 0, null, 1));
                            g_2 expectedMeteorshowers =
                                    new g_2(
                                            "meteorshowers",
                                            meteorShowerColumns,
                                            new HashSet(0),
                                            new HashSet(0));
                            g_2 existingMeteorshowers =
                                    g_2.a(
                                            db,
                                            "meteorshowers");
                            if (expectedMeteorshowers.equals(existingMeteorshowers)) {
                                // Every column of meteorshower_radiants is NOT NULL, so every
                                // description here carries true.
                                HashMap radiantColumns = new HashMap(5);
                                radiantColumns.put(
                                        "id",
                                        new g_2.a_2(
                                                "id", "INTEGER", true, 1, null, 1));
                                radiantColumns.put(
                                        "code",
                                        new g_2.a_2(
                                                "code", "TEXT", true, 0, null, 1));
                                radiantColumns.put(
                                        "date",
                                        new g_2.a_2(
                                                "date", "INTEGER", true, 0, null, 1));
                                radiantColumns.put(
                                        "ra_deg",
                                        new g_2.a_2(
                                                "ra_deg", "REAL", true, 0, null, 1));
                                radiantColumns.put(
                                        "dec_deg",
                                        new g_2.a_2(
                                                "dec_deg", "REAL", true, 0, null, 1));
                                g_2 expectedRadiants =
                                        new g_2(
                                                "meteorshower_radiants",
                                                radiantColumns,
                                                new HashSet(0),
                                                new HashSet(0));
                                g_2 existingRadiants =
                                        g_2.a(
                                                db,
                                                "meteorshower_radiants");
                                if (expectedRadiants.equals(existingRadiants)) {
                                    // a5 is the only INTEGER among a0 to a21; all the others are
                                    // REAL, as in the CREATE statement.
                                    HashMap eclipseColumns = new HashMap(23);
                                    eclipseColumns.put(
                                            "id",
                                            new g_2.a_2(
                                                    "id", "INTEGER", true, 1, null, 1));
                                    eclipseColumns.put(
                                            "a0",
                                            new g_2.a_2(
                                                    "a0", "REAL", false, 0, null, 1));
                                    eclipseColumns.put(
                                            "a1",
                                            new g_2.a_2(
                                                    "a1", "REAL", false, 0, null, 1));
                                    eclipseColumns.put(
                                            "a2",
                                            new g_2.a_2(
                                                    "a2", "REAL", false, 0, null, 1));
                                    eclipseColumns.put(
                                            "a3",
                                            new g_2.a_2(
                                                    "a3", "REAL", false, 0, null, 1));
                                    eclipseColumns.put(
                                            "a4",
                                            new g_2.a_2(
                                                    "a4", "REAL", false, 0, null, 1));
                                    eclipseColumns.put(
                                            "a5",
                                            new g_2.a_2(
                                                    "a5", "INTEGER", false, 0, null, 1));
                                    eclipseColumns.put(
                                            "a6",
                                            new g_2.a_2(
                                                    "a6", "REAL", false, 0, null, 1));
                                    eclipseColumns.put(
                                            "a7",
                                            new g_2.a_2(
                                                    "a7", "REAL", false, 0, null, 1));
                                    eclipseColumns.put(
                                            "a8",
                                            new g_2.a_2(
                                                    "a8", "REAL", false, 0, null, 1));
                                    eclipseColumns.put(
                                            "a9",
                                            new g_2.a_2(
                                                    "a9", "REAL", false, 0, null, 1));
                                    eclipseColumns.put(
                                            "a10",
                                            new g_2.a_2(
                                                    "a10", "REAL", false, 0, null, 1));
                                    eclipseColumns.put(
                                            "a11",
                                            new g_2.a_2(
                                                    "a11", "REAL", false, 0, null, 1));
                                    eclipseColumns.put(
                                            "a12",
                                            new g_2.a_2(
                                                    "a12", "REAL", false, 0, null, 1));
                                    eclipseColumns.put(
                                            "a13",
                                            new g_2.a_2(
                                                    "a13", "REAL", false, 0, null, 1));
                                    eclipseColumns.put(
                                            "a14",
                                            new g_2.a_2(
                                                    "a14", "REAL", false, 0, null, 1));
                                    eclipseColumns.put(
                                            "a15",
                                            new g_2.a_2(
                                                    "a15", "REAL", false, 0, null, 1));
                                    eclipseColumns.put(
                                            "a16",
                                            new g_2.a_2(
                                                    "a16", "REAL", false, 0, null, 1));
                                    eclipseColumns.put(
                                            "a17",
                                            new g_2.a_2(
                                                    "a17", "REAL", false, 0, null, 1));
                                    eclipseColumns.put(
                                            "a18",
                                            new g_2.a_2(
                                                    "a18", "REAL", false, 0, null, 1));
                                    eclipseColumns.put(
                                            "a19",
                                            new g_2.a_2(
                                                    "a19", "REAL", false, 0, null, 1));
                                    eclipseColumns.put(
                                            "a20",
                                            new g_2.a_2(
                                                    "a20", "REAL", false, 0, null, 1));
                                    eclipseColumns.put(
                                            "a21",
                                            new g_2.a_2(
                                                    "a21", "REAL", false, 0, null, 1));
                                    g_2 expectedEclipses =
                                            new g_2(
                                                    "eclipses_lunar",
                                                    eclipseColumns,
                                                    new HashSet(0),
                                                    new HashSet(0));
                                    g_2 existingEclipses =
                                            g_2.a(
                                                    db,
                                                    "eclipses_lunar");
                                    if (expectedEclipses.equals(existingEclipses)) {
                                        HashMap starColumns = new HashMap(27);
                                        starColumns.put(
                                                "id",
                                                new g_2.a_2(
                                                        "id", "INTEGER", true, 1, null, 1));
                                        starColumns.put(
                                                "cat_tyc1",
                                                new g_2.a_2(
                                                        "cat_tyc1", "INTEGER", false, 0, null, 1));
                                        starColumns.put(
                                                "cat_tyc2",
                                                new g_2.a_2(
                                                        "cat_tyc2", "INTEGER", false, 0, null, 1));
                                        starColumns.put(
                                                "cat_tyc3",
                                                new g_2.a_2(
                                                        "cat_tyc3", "INTEGER", false, 0, null, 1));
                                        starColumns.put(
                                                "pm_ra",
                                                new g_2.a_2(
                                                        "pm_ra", "REAL", false, 0, null, 1));
                                        starColumns.put(
                                                "pm_dec",
                                                new g_2.a_2(
                                                        "pm_dec", "REAL", false, 0, null, 1));
                                        starColumns.put(
                                                "magnitude_blue_tycho",
                                                new g_2.a_2(
                                                        "magnitude_blue_tycho", "REAL", false, 0, null, 1));
                                        starColumns.put(
                                                "magnitude_visual_tycho",
                                                new g_2.a_2(
                                                        "magnitude_visual_tycho", "REAL", false, 0, null, 1));
                                        starColumns.put(
                                                "cat_hip",
                                                new g_2.a_2(
                                                        "cat_hip", "INTEGER", false, 0, null, 1));
                                        starColumns.put(
                                                "ccdm",
                                                new g_2.a_2(
                                                        "ccdm", "TEXT", false, 0, null, 1));
                                        starColumns.put(
                                                "cat_hd",
                                                new g_2.a_2(
                                                        "cat_hd", "INTEGER", false, 0, null, 1));
                                        starColumns.put(
                                                "spectral_type",
                                                new g_2.a_2(
                                                        "spectral_type", "TEXT", false, 0, null, 1));
                                        starColumns.put(
                                                "source",
                                                new g_2.a_2(
                                                        "source", "TEXT", false, 0, null, 1));
                                        starColumns.put(
                                                "cat_hr",
                                                new g_2.a_2(
                                                        "cat_hr", "INTEGER", false, 0, null, 1));
                                        starColumns.put(
                                                "cat_flamsteed",
                                                new g_2.a_2(
                                                        "cat_flamsteed", "INTEGER", false, 0, null, 1));
                                        starColumns.put(
                                                "cat_bayer",
                                                new g_2.a_2(
                                                        "cat_bayer", "TEXT", false, 0, null, 1));
                                        starColumns.put(
                                                "cat_bayer_ext",
                                                new g_2.a_2(
                                                        "cat_bayer_ext", "INTEGER", false, 0, null, 1));
                                        starColumns.put(
                                                "constellation",
                                                new g_2.a_2(
                                                        "constellation", "TEXT", false, 0, null, 1));
                                        starColumns.put(
                                                "variable_id",
                                                new g_2.a_2(
                                                        "variable_id", "TEXT", false, 0, null, 1));
                                        starColumns.put(
                                                "cat_ads",
                                                new g_2.a_2(
                                                        "cat_ads", "INTEGER", false, 0, null, 1));
                                        starColumns.put(
                                                "cat_ads_component",
                                                new g_2.a_2(
                                                        "cat_ads_component", "TEXT", false, 0, null, 1));
                                        starColumns.put(
                                                "cat_sao",
                                                new g_2.a_2(
                                                        "cat_sao", "INTEGER", false, 0, null, 1));
                                        starColumns.put(
                                                "radeg_icrs",
                                                new g_2.a_2(
                                                        "radeg_icrs", "REAL", false, 0, null, 1));
                                        starColumns.put(
                                                "decdeg_icrs",
                                                new g_2.a_2(
                                                        "decdeg_icrs", "REAL", false, 0, null, 1));
                                        starColumns.put(
                                                "parallax",
                                                new g_2.a_2(
                                                        "parallax", "REAL", false, 0, null, 1));
                                        starColumns.put(
                                                "observable",
                                                new g_2.a_2(
                                                        "observable", "INTEGER", false, 0, null, 1));
                                        starColumns.put(
                                                "common_name",
                                                new g_2.a_2(
                                                        "common_name", "TEXT", false, 0, null, 1));
                                        // stars is the only table checked with an index. It still
                                        // has no foreign keys.
                                        HashSet starForeignKeys = new HashSet(0);
                                        HashSet starIndices = new HashSet(1);
                                        // The false goes with the plain CREATE INDEX above, which
                                        // declares no UNIQUE. The two ASC entries line up one to
                                        // one with the two columns.
                                        starIndices.add(
                                                new g_2.d_2(
                                                        "idx_stars",
                                                        false,
                                                        Arrays.asList("magnitude_visual_tycho", "decdeg_icrs"),
                                                        Arrays.asList("ASC", "ASC")));
                                        g_2 expectedStars =
                                                new g_2(
                                                        "stars",
                                                        starColumns,
                                                        starForeignKeys,
                                                        starIndices);
                                        g_2 existingStars =
                                                g_2.a(
                                                        db,
                                                        "stars");
                                        if (expectedStars.equals(existingStars)) {
                                            // The database passes only when all five tables equal
                                            // their expected descriptions. No message is given in
                                            // that case.
                                            return new RoomOpenHelper.ValidationResult(true, null);
                                        }
                                        // The failure text names the table, then the entity class
                                        // in parentheses, then the expected and the found
                                        // description, in that order. The other failure branches
                                        // below use the same layout.
                                        StringBuilder sb = new StringBuilder();
                                        sb.append("stars(com.telvetec.nightshift.database.StarEntity).\n Expected:\n");
                                        sb.append(expectedStars);
                                        sb.append("\n Found:\n");
                                        sb.append(existingStars);
                                        return new RoomOpenHelper.ValidationResult(
                                                false, sb.toString());
                                    } else {
                                        return new RoomOpenHelper.ValidationResult(
                                                false, "eclipses_lunar(com.telvetec.nightshift.database.LunarEclipseEntity).\n Expected:\n" + expectedEclipses + "\n Found:\n" +
                                                        existingEclipses);
                                    }
                                } else {
                                    return new RoomOpenHelper.ValidationResult(
                                            false, "meteorshower_radiants(com.telvetec.nightshift.database.MeteorShowerRadiantEntity).\n Expected:\n" + expectedRadiants + "\n Found:\n" +
                                                    existingRadiants);
                                }
                            } else {
                                return new RoomOpenHelper.ValidationResult(
                                        false, "meteorshowers(com.telvetec.nightshift.database.MeteorShowerEntity).\n Expected:\n" + expectedMeteorshowers + "\n Found:\n" +
                                                existingMeteorshowers);
                            }
                        } else {
                            return new RoomOpenHelper.ValidationResult(
                                    false, "deepsky(com.telvetec.nightshift.database.DeepskyEntity).\n Expected:\n" + expectedDeepsky + "\n Found:\n" + existingDeepsky);
                        }
                    }
                }, "322f70f73e0bc5109eb5aa963018b1b4", "4f5f6762472344303e278a53e568627b");
        // The open helper built above, carrying the delegate's create, drop and check logic, goes
        // into the configuration from which the returned helper is made.
        h_2.b_2 config = h_2.b_2.a(connection.b).c(connection.c).b(openHelper).a();
        return connection.a.a(config);
    }

    @Override
    public List<p0.a_2> j(Map<Class<? extends p0.b_2>, p0.b_2> autoMigrationSpecs) {
        // The spec map is ignored. The result is always an empty list, whatever is passed in.
        return Arrays.asList(
                new p0.a_2[0]);
    }

    @Override
    public Set<Class<? extends p0.b_2>> o() {
        // A new empty set is returned on every call.
        return new HashSet<>();
    }

    @Override
    protected Map<Class<?>, List<Class<?>>> p() {
        // Each DAO interface maps to the list returned by its implementation's static method. The
        // four keys are the same four DAO types handed out by the getters above.
        HashMap hashMap = new HashMap();
        hashMap.put(SkyEventDao.class, DeepSkyDaoImpl.emptyList());
        hashMap.put(MeteorShowerDao.class, RoomMeteorShowerDao.empty());
        hashMap.put(EclipseDao.class, RoomEclipseDao.empty());
        hashMap.put(StarDao.class, StarDaoImpl.emptyList());
        return hashMap;
    }
}
