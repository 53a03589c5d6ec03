/*
 * Implements the Room catalog database with five tables: it creates them on a new file, checks the
 * file's schema on open, clears them on request and hands out one shared object for each
 * data-access interface. Room gives createOpenHelper a DatabaseConfiguration. The RoomOpenHelper
 * built there calls back into the anonymous delegate to create or drop tables, validate the schema
 * and finish opening. onOpen stores the connection in mDatabase and prepares the invalidation
 * tracker, which createInvalidationTracker set up to watch the same five table names. The table
 * list appears in createAllTables, dropAllTables, clearAllTables, createInvalidationTracker and
 * onValidateSchema, so a table added or renamed in one place has to be changed in all five.
 */
package com.telvetec.nightshift.database;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomDatabase;
import androidx.room.RoomOpenHelper;
import androidx.room.migration.AutoMigrationSpec;
import androidx.room.migration.Migration;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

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

/**
 * Final subclass of RoomCatalogDatabase that supplies the four abstract DAO getters and the
 * lifecycle hooks RoomDatabase calls: createOpenHelper, createInvalidationTracker, clearAllTables
 * and the migration and converter queries.
 */
public final class RoomCatalogDatabase_Impl extends RoomCatalogDatabase {
    /**
     * Starts null and is assigned at most once, inside skyEventDao(); volatile so a thread on the
     * unlocked fast path sees a fully built instance published under the lock.
     */
    private volatile SkyEventDao skyEventDao;
    /**
     * Same lifecycle as skyEventDao: null until the first meteorShowerDao() call, then fixed for
     * the life of this database object.
     */
    private volatile MeteorShowerDao meteorShowerDao;
    /**
     * Set once by eclipseDao() under the instance lock; volatile for the same unlocked first read
     * as the other DAO fields.
     */
    private volatile EclipseDao eclipseDao;
    /**
     * Set once by starDao(); once non-null it is returned without locking.
     */
    private volatile StarDao starDao;

    // Each DAO is created lazily, checked again under the instance lock.
    @Override
    public SkyEventDao skyEventDao() {
        // Copies the volatile field into a local, so the null check and the return use the same
        // value and the fast path does one volatile read.
        SkyEventDao skyEventDao = this.skyEventDao;
        if (skyEventDao != null) {
            return skyEventDao;
        }
        // All four getters lock on this same database object, so while one DAO is being built,
        // first-time calls to the other getters wait briefly; later calls never reach this block.
        synchronized (this) {
            // Second check under the lock: another thread may have created the DAO between the
            // unlocked read and acquiring the monitor, and without this check a second instance
            // would replace the first.
            if (this.skyEventDao == null) {
                // The SkyEventDao handed out is a DeepSkyDaoImpl, built with this database so its
                // queries run on the connection this class manages.
                this.skyEventDao = new DeepSkyDaoImpl(this);
            }
            // Re-reads the field while still holding the lock, so a thread that lost the race
            // returns the instance the winner stored.
            skyEventDao = this.skyEventDao;
        }
        // After the first call, every caller gets the same SkyEventDao instance.
        return skyEventDao;
    }

    /**
     * Returns the single RoomEclipseDao for this database, using the same unlocked-read,
     * locked-create pattern as skyEventDao.
     */
    @Override
    public EclipseDao eclipseDao() {
        // One volatile read; a non-null value means creation already finished on some thread.
        EclipseDao eclipseDao = this.eclipseDao;
        if (eclipseDao != null) {
            return eclipseDao;
        }
        // Shares the monitor with the other DAO getters.
        synchronized (this) {
            // Guards against a creation done by another thread after the first read.
            if (this.eclipseDao == null) {
                // The eclipse DAO is bound to this database instance through its constructor.
                this.eclipseDao = new RoomEclipseDao(this);
            }
            // Local copy taken under the lock, so the value returned is the one stored.
            eclipseDao = this.eclipseDao;
        }
        return eclipseDao;
    }

    /**
     * Returns the single RoomMeteorShowerDao, created on first use under the instance lock.
     */
    @Override
    public MeteorShowerDao meteorShowerDao() {
        // Fast path: no locking once the field has been published.
        MeteorShowerDao meteorShowerDao = this.meteorShowerDao;
        if (meteorShowerDao != null) {
            return meteorShowerDao;
        }
        synchronized (this) {
            // Checked again because another thread may have filled the field while this one waited
            // for the lock.
            if (this.meteorShowerDao == null) {
                // The meteor shower DAO gets this database as its only constructor argument.
                this.meteorShowerDao = new RoomMeteorShowerDao(this);
            }
            // Reads back the stored instance, whether this thread or another one created it.
            meteorShowerDao = this.meteorShowerDao;
        }
        return meteorShowerDao;
    }

    /**
     * Returns the single StarDaoImpl, built once and then shared by all callers.
     */
    @Override
    public StarDao starDao() {
        // Unlocked read of the volatile field; null only before the first completed call.
        StarDao starDao = this.starDao;
        if (starDao != null) {
            return starDao;
        }
        synchronized (this) {
            // Re-check under the lock, so two racing first calls still produce one StarDaoImpl.
            if (this.starDao == null) {
                this.starDao = new StarDaoImpl(this);
            }
            // Both the creating thread and a waiting thread leave the block with the same stored
            // instance.
            starDao = this.starDao;
        }
        return starDao;
    }

    /**
     * Deletes every row from the five catalog tables in one transaction, then folds the
     * write-ahead log into the main file and compacts it when no outer transaction is open.
     */
    @Override
    public void clearAllTables() {
        // Blocking database work is refused on the main thread here, as RoomDatabase does unless
        // main-thread queries were allowed when it was built.
        super.assertNotMainThread();
        // This one writable connection is used both for the deletes and for the checkpoint and
        // VACUUM in the finally block.
        final SupportSQLiteDatabase db = super.getOpenHelper().getWritableDatabase();
        try {
            // Grouping the five deletes in one transaction means that if one of them throws, none
            // of the earlier deletes is kept.
            super.beginTransaction();
            // The expected schema declares no foreign keys on any table, so the order of these
            // deletes does not matter.
            db.execSQL("DELETE FROM `deepsky`");
            db.execSQL("DELETE FROM `meteorshowers`");
            db.execSQL("DELETE FROM `meteorshower_radiants`");
            db.execSQL("DELETE FROM `eclipses_lunar`");
            db.execSQL("DELETE FROM `stars`");
            // Without this mark, endTransaction below rolls the deletes back instead of committing
            // them.
            super.setTransactionSuccessful();
        } finally {
            // Runs even when a delete throws, so the transaction opened above is always closed
            // before the cleanup steps.
            super.endTransaction();
            // A FULL checkpoint copies the write-ahead log into the main database file; only the
            // side effect is needed, so the returned cursor is closed at once.
            db.query("PRAGMA wal_checkpoint(FULL)").close();
            // SQLite refuses VACUUM inside an open transaction, so when clearAllTables is called
            // while an outer transaction is still running, the compaction is skipped and only the
            // deletes take effect when that transaction ends.
            if (!db.inTransaction()) {
                // Rebuilds the file so the pages freed by the deletes are returned and the file
                // shrinks.
                db.execSQL("VACUUM");
            }
        }
    }

    /**
     * Builds the tracker that records which tables change so observers can be notified; it covers
     * exactly the five tables created below.
     */
    @Override
    protected InvalidationTracker createInvalidationTracker() {
        // Empty because no table here has an FTS shadow table mapped to it.
        HashMap shadowTables = new HashMap(0);
        // Empty because the database declares no views that would map to underlying tables.
        HashMap viewTables = new HashMap(0);
        // These names must match the real table names; a table missing from this list would never
        // report changes to observers.
        return new InvalidationTracker(this, shadowTables, viewTables, "deepsky", "meteorshowers", "meteorshower_radiants", "eclipses_lunar", "stars");
    }

    /**
     * Wraps the schema callbacks below in a RoomOpenHelper and asks the configured factory to
     * build the platform open helper; the database file is opened later, when a connection is
     * first requested.
     */
    @Override
    protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration connection) {
        // The 10 passed to the delegate is the schema version RoomOpenHelper compares with the
        // file's version to decide on create, migrate or destructive recreate; the first hash
        // after the delegate must equal the one written into room_master_table, otherwise Room
        // reports a changed schema on open.
        RoomOpenHelper openHelper = new RoomOpenHelper(
                connection, new RoomOpenHelper.Delegate(10) {
                    @Override
                    public void createAllTables(SupportSQLiteDatabase db) {
                        // IF NOT EXISTS makes each statement harmless on a file that already has
                        // the table; only id is NOT NULL, and every other deepsky column may hold
                        // NULL.
                        db.execSQL("CREATE TABLE IF NOT EXISTS `deepsky` (`id` INTEGER NOT NULL, `code_long` TEXT, `code_short` TEXT, `extension` TEXT, `component` INTEGER, `other_names` TEXT, `notes` TEXT, `ngc_description` TEXT, `type` TEXT, `classification` TEXT, `status` INTEGER, `constellation` TEXT, `radeg` REAL, `decdeg` REAL, `magnitude_blue` REAL, `magnitude_visual` REAL, `magnitude_b_v` REAL, `surface_brightness` REAL, `size_max` REAL, `size_min` REAL, `position_angle` INTEGER, `distance_metric` REAL, `redshift` REAL, `distance_redshift` REAL, `source` TEXT, `cat_h400` INTEGER, `cat_caldwell` INTEGER, `cat_messier` INTEGER, `cat_dreyer` INTEGER, `star_id` TEXT, `star_magnitude_blue` REAL, `star_magnitude_visual` REAL, `observable` INTEGER, PRIMARY KEY(`id`))");
                        // code, date_start and date_end are NOT NULL here, and onValidateSchema
                        // expects exactly these three, plus id, to be non-null.
                        db.execSQL("CREATE TABLE IF NOT EXISTS `meteorshowers` (`id` INTEGER NOT NULL, `code` TEXT NOT NULL, `date_start` INTEGER NOT NULL, `date_max_approximate` INTEGER, `date_end` INTEGER NOT NULL, `longitude_sun_max_deg` REAL, `speed_kms` INTEGER, `zhr` INTEGER, `parent` TEXT, `source` TEXT, `radiant_ra_deg` REAL, `radiant_dec_deg` REAL, `observable` INTEGER, PRIMARY KEY(`id`))");
                        // Every column of this table is NOT NULL, which the validator below
                        // mirrors.
                        db.execSQL("CREATE TABLE IF NOT EXISTS `meteorshower_radiants` (`id` INTEGER NOT NULL, `code` TEXT NOT NULL, `date` INTEGER NOT NULL, `ra_deg` REAL NOT NULL, `dec_deg` REAL NOT NULL, PRIMARY KEY(`id`))");
                        // a5 is the one INTEGER column among a0 to a21; the rest are REAL, and the
                        // validator must list the same types.
                        db.execSQL("CREATE TABLE IF NOT EXISTS `eclipses_lunar` (`id` INTEGER NOT NULL, `a0` REAL, `a1` REAL, `a2` REAL, `a3` REAL, `a4` REAL, `a5` INTEGER, `a6` REAL, `a7` REAL, `a8` REAL, `a9` REAL, `a10` REAL, `a11` REAL, `a12` REAL, `a13` REAL, `a14` REAL, `a15` REAL, `a16` REAL, `a17` REAL, `a18` REAL, `a19` REAL, `a20` REAL, `a21` REAL, PRIMARY KEY(`id`))");
                        // Twenty-seven columns with id as the only NOT NULL one and no foreign
                        // keys.
                        db.execSQL("CREATE TABLE IF NOT EXISTS `stars` (`id` INTEGER NOT NULL, `cat_tyc1` INTEGER, `cat_tyc2` INTEGER, `cat_tyc3` INTEGER, `pm_ra` REAL, `pm_dec` REAL, `magnitude_blue_tycho` REAL, `magnitude_visual_tycho` REAL, `cat_hip` INTEGER, `ccdm` TEXT, `cat_hd` INTEGER, `spectral_type` TEXT, `source` TEXT, `cat_hr` INTEGER, `cat_flamsteed` INTEGER, `cat_bayer` TEXT, `cat_bayer_ext` INTEGER, `constellation` TEXT, `variable_id` TEXT, `cat_ads` INTEGER, `cat_ads_component` TEXT, `cat_sao` INTEGER, `radeg_icrs` REAL, `decdeg_icrs` REAL, `parallax` REAL, `observable` INTEGER, `common_name` TEXT, PRIMARY KEY(`id`))");
                        // Composite index with magnitude_visual_tycho as its first key and
                        // decdeg_icrs as its second; the validator expects this name, this column
                        // order and ascending order for both.
                        db.execSQL("CREATE INDEX IF NOT EXISTS `idx_stars` ON `stars` (`magnitude_visual_tycho`, `decdeg_icrs`)");
                        // Room's bookkeeping table; it is not listed in dropAllTables,
                        // clearAllTables or the invalidation tracker.
                        db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
                        // INSERT OR REPLACE on the fixed row id 42 keeps a single row, so
                        // re-running table creation overwrites the stored hash instead of adding a
                        // second row.
                        db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '322f70f73e0bc5109eb5aa963018b1b4')");
                    }

                    // RoomOpenHelper calls this during a destructive migration, drops the tables
                    // and then recreates them with createAllTables; all existing catalog rows are
                    // lost.
                    @Override
                    public void dropAllTables(SupportSQLiteDatabase db) {
                        // IF EXISTS lets the drop run on a partly built file; idx_stars goes away
                        // with the stars table, and room_master_table is left to be overwritten by
                        // createAllTables.
                        db.execSQL("DROP TABLE IF EXISTS `deepsky`");
                        db.execSQL("DROP TABLE IF EXISTS `meteorshowers`");
                        db.execSQL("DROP TABLE IF EXISTS `meteorshower_radiants`");
                        db.execSQL("DROP TABLE IF EXISTS `eclipses_lunar`");
                        db.execSQL("DROP TABLE IF EXISTS `stars`");
                        // mCallbacks holds the callbacks registered when the database was built;
                        // it is null when none were added, and then nobody is notified.
                        List<? extends RoomDatabase.Callback> list = RoomCatalogDatabase_Impl.this.mCallbacks;
                        if (list == null) {
                            return;
                        }
                        for (int i = 0; i < list.size(); i++) {
                            // Each callback is told after the tables are dropped, in registration
                            // order.
                            list.get(i).onDestructiveMigration(db);
                        }
                    }

                    // Runs after the tables exist on a newly created file and only forwards the
                    // event to registered callbacks.
                    @Override
                    public void onCreate(SupportSQLiteDatabase db) {
                        // A null list means no callbacks were registered.
                        List<? extends RoomDatabase.Callback> list = RoomCatalogDatabase_Impl.this.mCallbacks;
                        if (list == null) {
                            return;
                        }
                        for (int i = 0; i < list.size(); i++) {
                            // Callbacks receive the same connection the tables were just created
                            // on.
                            list.get(i).onCreate(db);
                        }
                    }

                    @Override
                    public void onOpen(SupportSQLiteDatabase db) {
                        // The connection is stored on this instance before the tracker and the
                        // callbacks run, so everything called after this line reaches the open db
                        // through mDatabase.
                        RoomCatalogDatabase_Impl.this.mDatabase = db;
                        // Prepares the invalidation tracker on this connection before any user
                        // onOpen callback is called.
                        RoomCatalogDatabase_Impl.this.internalInitInvalidationTracker(db);
                        // A null callback list ends the method early, but only after the
                        // connection has been stored and the tracker initialised.
                        List<? extends RoomDatabase.Callback> list = RoomCatalogDatabase_Impl.this.mCallbacks;
                        if (list == null) {
                            return;
                        }
                        for (int i = 0; i < list.size(); i++) {
                            // User callbacks run last, in registration order, once mDatabase and
                            // the tracker are ready.
                            list.get(i).onOpen(db);
                        }
                    }

                    // No preparation is needed before migrations, so this hook does nothing.
                    @Override
                    public void onPreMigrate(SupportSQLiteDatabase db) {
                    }

                    @Override
                    public void onPostMigrate(SupportSQLiteDatabase db) {
                        // Removes Room's FTS content-sync triggers after migrations; none of these
                        // five tables is an FTS table.
                        DBUtil.dropFtsSyncTriggers(db);
                    }

                    // Compares every table on disk with the schema this build expects.
                    @Override
                    public RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase db) {
                        // Size hint equal to the 33 deepsky columns declared in createAllTables.
                        HashMap deepskyColumns = new HashMap(33);
                        // Column arguments in order: name, declared type, NOT NULL flag, 1-based
                        // position in the primary key (0 for columns outside it), expected default
                        // (null means none) and the created-from marker; id is NOT NULL and first
                        // in the key.
                        deepskyColumns.put(
                                "id",
                                new TableInfo.Column(
                                        "id", "INTEGER", true, 1, null, 1));
                        // Nullable TEXT outside the key; if code_long gained NOT NULL in
                        // createAllTables but not here, a fresh file would fail this check.
                        deepskyColumns.put(
                                "code_long",
                                new TableInfo.Column(
                                        "code_long", "TEXT", false, 0, null, 1));
                        deepskyColumns.put(
                                "code_short",
                                new TableInfo.Column(
                                        "code_short", "TEXT", false, 0, null, 1));
                        deepskyColumns.put(
                                "extension",
                                new TableInfo.Column(
                                        "extension", "TEXT", false, 0, null, 1));
                        deepskyColumns.put(
                                "component",
                                new TableInfo.Column(
                                        "component", "INTEGER", false, 0, null, 1));
                        deepskyColumns.put(
                                "other_names",
                                new TableInfo.Column(
                                        "other_names", "TEXT", false, 0, null, 1));
                        deepskyColumns.put(
                                "notes",
                                new TableInfo.Column(
                                        "notes", "TEXT", false, 0, null, 1));
                        deepskyColumns.put(
                                "ngc_description",
                                new TableInfo.Column(
                                        "ngc_description", "TEXT", false, 0, null, 1));
                        deepskyColumns.put(
                                "type",
                                new TableInfo.Column(
                                        "type", "TEXT", false, 0, null, 1));
                        deepskyColumns.put(
                                "classification",
                                new TableInfo.Column(
                                        "classification", "TEXT", false, 0, null, 1));
                        deepskyColumns.put(
                                "status",
                                new TableInfo.Column(
                                        "status", "INTEGER", false, 0, null, 1));
                        deepskyColumns.put(
                                "constellation",
                                new TableInfo.Column(
                                        "constellation", "TEXT", false, 0, null, 1));
                        // REAL columns are compared by declared type too, so changing radeg to
                        // INTEGER in only one place breaks validation.
                        deepskyColumns.put(
                                "radeg",
                                new TableInfo.Column(
                                        "radeg", "REAL", false, 0, null, 1));
                        deepskyColumns.put(
                                "decdeg",
                                new TableInfo.Column(
                                        "decdeg", "REAL", false, 0, null, 1));
                        deepskyColumns.put(
                                "magnitude_blue",
                                new TableInfo.Column(
                                        "magnitude_blue", "REAL", false, 0, null, 1));
                        deepskyColumns.put(
                                "magnitude_visual",
                                new TableInfo.Column(
                                        "magnitude_visual", "REAL", false, 0, null, 1));
                        deepskyColumns.put(
                                "magnitude_b_v",
                                new TableInfo.Column(
                                        "magnitude_b_v", "REAL", false, 0, null, 1));
                        deepskyColumns.put(
                                "surface_brightness",
                                new TableInfo.Column(
                                        "surface_brightness", "REAL", false, 0, null, 1));
                        deepskyColumns.put(
                                "size_max",
                                new TableInfo.Column(
                                        "size_max", "REAL", false, 0, null, 1));
                        deepskyColumns.put(
                                "size_min",
                                new TableInfo.Column(
                                        "size_min", "REAL", false, 0, null, 1));
                        deepskyColumns.put(
                                "position_angle",
                                new TableInfo.Column(
                                        "position_angle", "INTEGER", false, 0, null, 1));
                        deepskyColumns.put(
                                "distance_metric",
                                new TableInfo.Column(
                                        "distance_metric", "REAL", false, 0, null, 1));
                        deepskyColumns.put(
                                "redshift",
                                new TableInfo.Column(
                                        "redshift", "REAL", false, 0, null, 1));
                        deepskyColumns.put(
                                "distance_redshift",
                                new TableInfo.Column(
                                        "distance_redshift", "REAL", false, 0, null, 1));
                        deepskyColumns.put(
                                "source",
                                new TableInfo.Column(
                                        "source", "TEXT", false, 0, null, 1));
                        deepskyColumns.put(
                                "cat_h400",
                                new TableInfo.Column(
                                        "cat_h400", "INTEGER", false, 0, null, 1));
                        deepskyColumns.put(
                                "cat_caldwell",
                                new TableInfo.Column(
                                        "cat_caldwell", "INTEGER", false, 0, null, 1));
                        deepskyColumns.put(
                                "cat_messier",
                                new TableInfo.Column(
                                        "cat_messier", "INTEGER", false, 0, null, 1));
                        deepskyColumns.put(
                                "cat_dreyer",
                                new TableInfo.Column(
                                        "cat_dreyer", "INTEGER", false, 0, null, 1));
                        deepskyColumns.put(
                                "star_id",
                                new TableInfo.Column(
                                        "star_id", "TEXT", false, 0, null, 1));
                        deepskyColumns.put(
                                "star_magnitude_blue",
                                new TableInfo.Column(
                                        "star_magnitude_blue", "REAL", false, 0, null, 1));
                        deepskyColumns.put(
                                "star_magnitude_visual",
                                new TableInfo.Column(
                                        "star_magnitude_visual", "REAL", false, 0, null, 1));
                        // observable is nullable INTEGER in every table that has it, here and in
                        // meteorshowers and stars.
                        deepskyColumns.put(
                                "observable",
                                new TableInfo.Column(
                                        "observable", "INTEGER", false, 0, null, 1));
                        // The two empty sets state that deepsky must have no foreign keys and no
                        // indices; an extra index on disk would make the comparison fail.
                        TableInfo expectedDeepsky =
                                new TableInfo(
                                        "deepsky",
                                        deepskyColumns,
                                        new HashSet(0),
                                        new HashSet(0));
                        // Reads the live table definition from the file, including its columns,
                        // foreign keys and indices, so it can be compared with the expected
                        // definition.
                        TableInfo existingDeepsky =
                                TableInfo.read(
                                        db,
                                        "deepsky");
                        // Tables are checked one at a time in the order deepsky, meteorshowers,
                        // meteorshower_radiants, eclipses_lunar, stars; the first mismatch returns
                        // and later tables are not read.
                        if (expectedDeepsky.equals(existingDeepsky)) {
                            // Thirteen entries, one for each meteorshowers column.
                            HashMap meteorShowerColumns = new HashMap(13);
                            meteorShowerColumns.put(
                                    "id",
                                    new TableInfo.Column(
                                            "id", "INTEGER", true, 1, null, 1));
                            // code is NOT NULL but not part of the key, so it is true with key
                            // position 0.
                            meteorShowerColumns.put(
                                    "code",
                                    new TableInfo.Column(
                                            "code", "TEXT", true, 0, null, 1));
                            meteorShowerColumns.put(
                                    "date_start",
                                    new TableInfo.Column(
                                            "date_start", "INTEGER", true, 0, null, 1));
                            // Nullable, unlike date_start and date_end on either side of it.
                            meteorShowerColumns.put(
                                    "date_max_approximate",
                                    new TableInfo.Column(
                                            "date_max_approximate", "INTEGER", false, 0, null, 1));
                            meteorShowerColumns.put(
                                    "date_end",
                                    new TableInfo.Column(
                                            "date_end", "INTEGER", true, 0, null, 1));
                            meteorShowerColumns.put(
                                    "longitude_sun_max_deg",
                                    new TableInfo.Column(
                                            "longitude_sun_max_deg", "REAL", false, 0, null, 1));
                            meteorShowerColumns.put(
                                    "speed_kms",
                                    new TableInfo.Column(
                                            "speed_kms", "INTEGER", false, 0, null, 1));
                            meteorShowerColumns.put(
                                    "zhr",
                                    new TableInfo.Column(
                                            "zhr", "INTEGER", false, 0, null, 1));
                            meteorShowerColumns.put(
                                    "parent",
                                    new TableInfo.Column(
                                            "parent", "TEXT", false, 0, null, 1));
                            meteorShowerColumns.put(
                                    "source",
                                    new TableInfo.Column(
                                            "source", "TEXT", false, 0, null, 1));
                            meteorShowerColumns.put(
                                    "radiant_ra_deg",
                                    new TableInfo.Column(
                                            "radiant_ra_deg", "REAL", false, 0, null, 1));
                            meteorShowerColumns.put(
                                    "radiant_dec_deg",
                                    new TableInfo.Column(
                                            "radiant_dec_deg", "REAL", false, 0, null, 1));
                            meteorShowerColumns.put(
                                    "observable",
                                    new TableInfo.Column(
                                            "observable", "INTEGER", false, 0, null, 1));
                            // No foreign keys and no indices are expected for meteorshowers.
                            TableInfo expectedMeteorshowers =
                                    new TableInfo(
                                            "meteorshowers",
                                            meteorShowerColumns,
                                            new HashSet(0),
                                            new HashSet(0));
                            TableInfo existingMeteorshowers =
                                    TableInfo.read(
                                            db,
                                            "meteorshowers");
                            // Reached only when deepsky matched; a mismatch here falls to the
                            // meteorshowers error branch.
                            if (expectedMeteorshowers.equals(existingMeteorshowers)) {
                                // Five columns, each marked NOT NULL to match the CREATE
                                // statement.
                                HashMap radiantColumns = new HashMap(5);
                                radiantColumns.put(
                                        "id",
                                        new TableInfo.Column(
                                                "id", "INTEGER", true, 1, null, 1));
                                radiantColumns.put(
                                        "code",
                                        new TableInfo.Column(
                                                "code", "TEXT", true, 0, null, 1));
                                radiantColumns.put(
                                        "date",
                                        new TableInfo.Column(
                                                "date", "INTEGER", true, 0, null, 1));
                                radiantColumns.put(
                                        "ra_deg",
                                        new TableInfo.Column(
                                                "ra_deg", "REAL", true, 0, null, 1));
                                radiantColumns.put(
                                        "dec_deg",
                                        new TableInfo.Column(
                                                "dec_deg", "REAL", true, 0, null, 1));
                                // The expected table name must match the one used in
                                // createAllTables for TableInfo.equals to succeed.
                                TableInfo expectedRadiants =
                                        new TableInfo(
                                                "meteorshower_radiants",
                                                radiantColumns,
                                                new HashSet(0),
                                                new HashSet(0));
                                TableInfo existingRadiants =
                                        TableInfo.read(
                                                db,
                                                "meteorshower_radiants");
                                // Reached only when deepsky and meteorshowers both matched.
                                if (expectedRadiants.equals(existingRadiants)) {
                                    // Twenty-three entries: id plus a0 through a21.
                                    HashMap eclipseColumns = new HashMap(23);
                                    eclipseColumns.put(
                                            "id",
                                            new TableInfo.Column(
                                                    "id", "INTEGER", true, 1, null, 1));
                                    eclipseColumns.put(
                                            "a0",
                                            new TableInfo.Column(
                                                    "a0", "REAL", false, 0, null, 1));
                                    eclipseColumns.put(
                                            "a1",
                                            new TableInfo.Column(
                                                    "a1", "REAL", false, 0, null, 1));
                                    eclipseColumns.put(
                                            "a2",
                                            new TableInfo.Column(
                                                    "a2", "REAL", false, 0, null, 1));
                                    eclipseColumns.put(
                                            "a3",
                                            new TableInfo.Column(
                                                    "a3", "REAL", false, 0, null, 1));
                                    eclipseColumns.put(
                                            "a4",
                                            new TableInfo.Column(
                                                    "a4", "REAL", false, 0, null, 1));
                                    // INTEGER here matches the a5 column in createAllTables; every
                                    // other entry in this map is REAL.
                                    eclipseColumns.put(
                                            "a5",
                                            new TableInfo.Column(
                                                    "a5", "INTEGER", false, 0, null, 1));
                                    eclipseColumns.put(
                                            "a6",
                                            new TableInfo.Column(
                                                    "a6", "REAL", false, 0, null, 1));
                                    eclipseColumns.put(
                                            "a7",
                                            new TableInfo.Column(
                                                    "a7", "REAL", false, 0, null, 1));
                                    eclipseColumns.put(
                                            "a8",
                                            new TableInfo.Column(
                                                    "a8", "REAL", false, 0, null, 1));
                                    eclipseColumns.put(
                                            "a9",
                                            new TableInfo.Column(
                                                    "a9", "REAL", false, 0, null, 1));
                                    eclipseColumns.put(
                                            "a10",
                                            new TableInfo.Column(
                                                    "a10", "REAL", false, 0, null, 1));
                                    eclipseColumns.put(
                                            "a11",
                                            new TableInfo.Column(
                                                    "a11", "REAL", false, 0, null, 1));
                                    eclipseColumns.put(
                                            "a12",
                                            new TableInfo.Column(
                                                    "a12", "REAL", false, 0, null, 1));
                                    eclipseColumns.put(
                                            "a13",
                                            new TableInfo.Column(
                                                    "a13", "REAL", false, 0, null, 1));
                                    eclipseColumns.put(
                                            "a14",
                                            new TableInfo.Column(
                                                    "a14", "REAL", false, 0, null, 1));
                                    eclipseColumns.put(
                                            "a15",
                                            new TableInfo.Column(
                                                    "a15", "REAL", false, 0, null, 1));
                                    eclipseColumns.put(
                                            "a16",
                                            new TableInfo.Column(
                                                    "a16", "REAL", false, 0, null, 1));
                                    eclipseColumns.put(
                                            "a17",
                                            new TableInfo.Column(
                                                    "a17", "REAL", false, 0, null, 1));
                                    eclipseColumns.put(
                                            "a18",
                                            new TableInfo.Column(
                                                    "a18", "REAL", false, 0, null, 1));
                                    eclipseColumns.put(
                                            "a19",
                                            new TableInfo.Column(
                                                    "a19", "REAL", false, 0, null, 1));
                                    eclipseColumns.put(
                                            "a20",
                                            new TableInfo.Column(
                                                    "a20", "REAL", false, 0, null, 1));
                                    eclipseColumns.put(
                                            "a21",
                                            new TableInfo.Column(
                                                    "a21", "REAL", false, 0, null, 1));
                                    // No foreign keys and no indices are expected for
                                    // eclipses_lunar.
                                    TableInfo expectedEclipses =
                                            new TableInfo(
                                                    "eclipses_lunar",
                                                    eclipseColumns,
                                                    new HashSet(0),
                                                    new HashSet(0));
                                    TableInfo existingEclipses =
                                            TableInfo.read(
                                                    db,
                                                    "eclipses_lunar");
                                    // Fourth check; a failure here names eclipses_lunar in the
                                    // returned message.
                                    if (expectedEclipses.equals(existingEclipses)) {
                                        // Twenty-seven entries, one for each stars column.
                                        HashMap starColumns = new HashMap(27);
                                        starColumns.put(
                                                "id",
                                                new TableInfo.Column(
                                                        "id", "INTEGER", true, 1, null, 1));
                                        starColumns.put(
                                                "cat_tyc1",
                                                new TableInfo.Column(
                                                        "cat_tyc1", "INTEGER", false, 0, null, 1));
                                        starColumns.put(
                                                "cat_tyc2",
                                                new TableInfo.Column(
                                                        "cat_tyc2", "INTEGER", false, 0, null, 1));
                                        starColumns.put(
                                                "cat_tyc3",
                                                new TableInfo.Column(
                                                        "cat_tyc3", "INTEGER", false, 0, null, 1));
                                        starColumns.put(
                                                "pm_ra",
                                                new TableInfo.Column(
                                                        "pm_ra", "REAL", false, 0, null, 1));
                                        starColumns.put(
                                                "pm_dec",
                                                new TableInfo.Column(
                                                        "pm_dec", "REAL", false, 0, null, 1));
                                        starColumns.put(
                                                "magnitude_blue_tycho",
                                                new TableInfo.Column(
                                                        "magnitude_blue_tycho", "REAL", false, 0, null, 1));
                                        starColumns.put(
                                                "magnitude_visual_tycho",
                                                new TableInfo.Column(
                                                        "magnitude_visual_tycho", "REAL", false, 0, null, 1));
                                        starColumns.put(
                                                "cat_hip",
                                                new TableInfo.Column(
                                                        "cat_hip", "INTEGER", false, 0, null, 1));
                                        starColumns.put(
                                                "ccdm",
                                                new TableInfo.Column(
                                                        "ccdm", "TEXT", false, 0, null, 1));
                                        starColumns.put(
                                                "cat_hd",
                                                new TableInfo.Column(
                                                        "cat_hd", "INTEGER", false, 0, null, 1));
                                        starColumns.put(
                                                "spectral_type",
                                                new TableInfo.Column(
                                                        "spectral_type", "TEXT", false, 0, null, 1));
                                        starColumns.put(
                                                "source",
                                                new TableInfo.Column(
                                                        "source", "TEXT", false, 0, null, 1));
                                        starColumns.put(
                                                "cat_hr",
                                                new TableInfo.Column(
                                                        "cat_hr", "INTEGER", false, 0, null, 1));
                                        starColumns.put(
                                                "cat_flamsteed",
                                                new TableInfo.Column(
                                                        "cat_flamsteed", "INTEGER", false, 0, null, 1));
                                        starColumns.put(
                                                "cat_bayer",
                                                new TableInfo.Column(
                                                        "cat_bayer", "TEXT", false, 0, null, 1));
                                        starColumns.put(
                                                "cat_bayer_ext",
                                                new TableInfo.Column(
                                                        "cat_bayer_ext", "INTEGER", false, 0, null, 1));
                                        starColumns.put(
                                                "constellation",
                                                new TableInfo.Column(
                                                        "constellation", "TEXT", false, 0, null, 1));
                                        starColumns.put(
                                                "variable_id",
                                                new TableInfo.Column(
                                                        "variable_id", "TEXT", false, 0, null, 1));
                                        starColumns.put(
                                                "cat_ads",
                                                new TableInfo.Column(
                                                        "cat_ads", "INTEGER", false, 0, null, 1));
                                        starColumns.put(
                                                "cat_ads_component",
                                                new TableInfo.Column(
                                                        "cat_ads_component", "TEXT", false, 0, null, 1));
                                        starColumns.put(
                                                "cat_sao",
                                                new TableInfo.Column(
                                                        "cat_sao", "INTEGER", false, 0, null, 1));
                                        starColumns.put(
                                                "radeg_icrs",
                                                new TableInfo.Column(
                                                        "radeg_icrs", "REAL", false, 0, null, 1));
                                        starColumns.put(
                                                "decdeg_icrs",
                                                new TableInfo.Column(
                                                        "decdeg_icrs", "REAL", false, 0, null, 1));
                                        starColumns.put(
                                                "parallax",
                                                new TableInfo.Column(
                                                        "parallax", "REAL", false, 0, null, 1));
                                        starColumns.put(
                                                "observable",
                                                new TableInfo.Column(
                                                        "observable", "INTEGER", false, 0, null, 1));
                                        starColumns.put(
                                                "common_name",
                                                new TableInfo.Column(
                                                        "common_name", "TEXT", false, 0, null, 1));
                                        // Empty because stars declares no foreign keys.
                                        HashSet starForeignKeys = new HashSet(0);
                                        // Holds the single index that stars is expected to carry.
                                        HashSet starIndices = new HashSet(1);
                                        // Non-unique index whose column list and ASC orders must
                                        // match the CREATE INDEX statement; for example, listing
                                        // decdeg_icrs first in either place but not the other
                                        // fails validation.
                                        starIndices.add(
                                                new TableInfo.Index(
                                                        "idx_stars",
                                                        false,
                                                        Arrays.asList("magnitude_visual_tycho", "decdeg_icrs"),
                                                        Arrays.asList("ASC", "ASC")));
                                        // Unlike the other four tables, stars is expected to have
                                        // one index.
                                        TableInfo expectedStars =
                                                new TableInfo(
                                                        "stars",
                                                        starColumns,
                                                        starForeignKeys,
                                                        starIndices);
                                        // The index list read from disk is compared together with
                                        // the columns.
                                        TableInfo existingStars =
                                                TableInfo.read(
                                                        db,
                                                        "stars");
                                        // The only successful result: all five tables matched, in
                                        // order.
                                        if (expectedStars.equals(existingStars)) {
                                            // A valid result carries no message.
                                            return new RoomOpenHelper.ValidationResult(true, null);
                                        }
                                        // The failure text names the table and an entity class,
                                        // then prints the expected and found definitions, which
                                        // RoomOpenHelper puts into the exception it raises for an
                                        // invalid schema.
                                        StringBuilder sb = new StringBuilder();
                                        sb.append("stars(com.telvetec.nightshift.database.StarEntity).\n Expected:\n");
                                        sb.append(expectedStars);
                                        sb.append("\n Found:\n");
                                        sb.append(existingStars);
                                        // An invalid result makes Room refuse to open the database
                                        // instead of running queries on a mismatched table.
                                        return new RoomOpenHelper.ValidationResult(
                                                false, sb.toString());
                                    } else {
                                        // eclipses_lunar differed; stars is never read in this
                                        // case.
                                        return new RoomOpenHelper.ValidationResult(
                                                false, "eclipses_lunar(com.telvetec.nightshift.database.LunarEclipseEntity).\n Expected:\n" + expectedEclipses + "\n Found:\n" +
                                                        existingEclipses);
                                    }
                                } else {
                                    // meteorshower_radiants differed, so the last two tables were
                                    // not checked.
                                    return new RoomOpenHelper.ValidationResult(
                                            false, "meteorshower_radiants(com.telvetec.nightshift.database.MeteorShowerRadiantEntity).\n Expected:\n" + expectedRadiants + "\n Found:\n" +
                                                    existingRadiants);
                                }
                            } else {
                                // meteorshowers differed after deepsky had matched.
                                return new RoomOpenHelper.ValidationResult(
                                        false, "meteorshowers(com.telvetec.nightshift.database.MeteorShowerEntity).\n Expected:\n" + expectedMeteorshowers + "\n Found:\n" +
                                                existingMeteorshowers);
                            }
                        } else {
                            // deepsky is checked first, so this branch is taken before any other
                            // table is read.
                            return new RoomOpenHelper.ValidationResult(
                                    false, "deepsky(com.telvetec.nightshift.database.DeepskyEntity).\n Expected:\n" + expectedDeepsky + "\n Found:\n" + existingDeepsky);
                        }
                    }
                }, "322f70f73e0bc5109eb5aa963018b1b4", "4f5f6762472344303e278a53e568627b");
        // The file name and context come from the Room configuration, and the RoomOpenHelper is
        // installed as the callback so the platform helper's create, upgrade and open events reach
        // the delegate above.
        SupportSQLiteOpenHelper.Configuration config = SupportSQLiteOpenHelper.Configuration.builder(connection.context).name(connection.name).callback(openHelper).build();
        // The factory from the configuration builds the concrete helper, so the storage
        // implementation is chosen by the configuration rather than here.
        return connection.sqliteOpenHelperFactory.create(config);
    }

    /**
     * No automatic migrations exist, so the spec map is not consulted and an empty list is
     * returned.
     */
    @Override
    public List<Migration> getAutoMigrations(Map<Class<? extends AutoMigrationSpec>, AutoMigrationSpec> autoMigrationSpecs) {
        // An empty list: schema changes go through manually supplied migrations or a destructive
        // recreate.
        return Arrays.asList(
                new Migration[0]);
    }

    /**
     * No automatic migration needs a spec class, so the set is empty.
     */
    @Override
    public Set<Class<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
        // A new mutable set on each call.
        return new HashSet<>();
    }

    /**
     * Maps each DAO interface to the type converter classes it depends on, so Room can check at
     * build time that every required converter was supplied.
     */
    @Override
    protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
        // Keys are the interfaces, not the implementation classes, matching the return types of
        // the DAO getters above.
        HashMap hashMap = new HashMap();
        // The converter list for SkyEventDao comes from a static method of DeepSkyDaoImpl.
        hashMap.put(SkyEventDao.class, DeepSkyDaoImpl.emptyList());
        hashMap.put(MeteorShowerDao.class, RoomMeteorShowerDao.empty());
        hashMap.put(EclipseDao.class, RoomEclipseDao.empty());
        // StarDao's required converters are supplied by StarDaoImpl.
        hashMap.put(StarDao.class, StarDaoImpl.getRequiredConverters());
        // A new map is built on each call.
        return hashMap;
    }
}
