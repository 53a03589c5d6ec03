/*
 * Concrete database that builds the SQLite open helper for schema version 3, empties both tables
 * on request, registers them for change tracking, and lazily creates the two DAO objects. Room
 * asks createOpenHelper for the helper when the database is first used. The RoomOpenHelper
 * delegate then creates the tables in a new file or runs the migrations on an older one, compares
 * the resulting tables against the expected column layout, and in onOpen keeps the connection and
 * starts invalidation tracking. Both DAO fields are created once on demand under this object's
 * lock and then shared by all callers.
 */
package com.telvetec.nightshift.database;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.migration.AutoMigrationSpec;
import androidx.room.migration.Migration;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import app.observatory2.ObserverDao;
import app.observatory2.ObservatoryDaoImpl;
import app.observatory2.ObservatoryRepository;
import dao.ObservatoryRepositoryImpl;

@SuppressWarnings({"unchecked", "deprecation"})
public final class RoomUserDatabase_Impl extends RoomUserDatabase {
  // Cached DAO, volatile for the unlocked first check in observatoryDao.
  private volatile ObserverDao observatoryDaoRef;

  // Cached DAO, volatile for the unlocked first check in telescopeDao.
  private volatile ObservatoryRepository telescopeDaoRef;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // The version passed here, 3, is the target that MIGRATION_2_3 upgrades to. The first hash
    // string is the identity hash that createAllTables stores in room_master_table. Opening a file
    // whose stored hash differs from it fails instead of using an unexpected schema.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(3) {
      @Override
      public void createAllTables(SupportSQLiteDatabase db) {
        // This DDL has to match both the CREATE statements in MIGRATION_2_3 and the columns listed
        // in onValidateSchema, so that new and migrated files pass the same check.
        db.execSQL("CREATE TABLE IF NOT EXISTS `observatories` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `name` TEXT NOT NULL, `locality` TEXT, `country_code` TEXT, `lat_deg` REAL NOT NULL, `lon_deg` REAL NOT NULL, `elevation_m` INTEGER, `sqm_msas` REAL, `notifications_conditions` INTEGER NOT NULL DEFAULT 0, `date_weather` INTEGER, `date_added` INTEGER, `date_updated` INTEGER, `rating` INTEGER, `description` TEXT, `url` TEXT)");
        db.execSQL("CREATE TABLE IF NOT EXISTS `equipment_telescopes` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `name` TEXT NOT NULL, `manufacturer` TEXT, `type` INTEGER NOT NULL, `aperture_mm` INTEGER NOT NULL, `focal_length_mm` INTEGER, `central_obstruction_mm` INTEGER, `magnification` INTEGER, `transmission` REAL, `available` INTEGER NOT NULL DEFAULT 1, `barrel_0965` INTEGER NOT NULL DEFAULT 0, `barrel_1250` INTEGER NOT NULL DEFAULT 0, `barrel_2000` INTEGER NOT NULL DEFAULT 0, `barrel_2700` INTEGER NOT NULL DEFAULT 0, `barrel_3000` INTEGER NOT NULL DEFAULT 0, `date_added` INTEGER, `date_updated` INTEGER)");
        db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // The fixed row id 42 together with INSERT OR REPLACE keeps exactly one identity row,
        // however often this runs.
        db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '4f94d18471d105708a5734ccf6600571')");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase db) {
        // Used for destructive recreation. The tables are dropped first, and only then is each
        // registered callback told, so callbacks see the emptied database.
        db.execSQL("DROP TABLE IF EXISTS `observatories`");
        db.execSQL("DROP TABLE IF EXISTS `equipment_telescopes`");
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onDestructiveMigration(db);
          }
        }
      }

      @Override
      public void onCreate(SupportSQLiteDatabase db) {
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase db) {
        // The connection is stored before the invalidation tracker is initialised and before user
        // callbacks run, so both can reach the database through this object.
        mDatabase = db;
        internalInitInvalidationTracker(db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(db);
          }
        }
      }

      @Override
      public void onPreMigrate(SupportSQLiteDatabase db) {
      }

      @Override
      public void onPostMigrate(SupportSQLiteDatabase db) {
        // Runs after the migrations have finished. DBUtil clears the triggers Room keeps for FTS
        // tables.
        DBUtil.dropFtsSyncTriggers(db);
      }

      @Override
      public RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase db) {
        // Each Column is built from its name, type affinity, NOT NULL flag, primary-key position
        // (1 for id, 0 for all other columns) and default text. For example,
        // notifications_conditions is "INTEGER NOT NULL DEFAULT 0" in the DDL and becomes INTEGER,
        // true, 0, "0" here. The default must be the same text, or equals fails.
        final HashMap<String, TableInfo.Column> _columnsObservatories = new HashMap<String, TableInfo.Column>(15);
        _columnsObservatories.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsObservatories.put("name", new TableInfo.Column("name", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsObservatories.put("locality", new TableInfo.Column("locality", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsObservatories.put("country_code", new TableInfo.Column("country_code", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsObservatories.put("lat_deg", new TableInfo.Column("lat_deg", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsObservatories.put("lon_deg", new TableInfo.Column("lon_deg", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsObservatories.put("elevation_m", new TableInfo.Column("elevation_m", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsObservatories.put("sqm_msas", new TableInfo.Column("sqm_msas", "REAL", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsObservatories.put("notifications_conditions", new TableInfo.Column("notifications_conditions", "INTEGER", true, 0, "0", TableInfo.CREATED_FROM_ENTITY));
        _columnsObservatories.put("date_weather", new TableInfo.Column("date_weather", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsObservatories.put("date_added", new TableInfo.Column("date_added", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsObservatories.put("date_updated", new TableInfo.Column("date_updated", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsObservatories.put("rating", new TableInfo.Column("rating", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsObservatories.put("description", new TableInfo.Column("description", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsObservatories.put("url", new TableInfo.Column("url", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysObservatories = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesObservatories = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoObservatories = new TableInfo("observatories", _columnsObservatories, _foreignKeysObservatories, _indicesObservatories);
        // TableInfo.read reads the actual layout from the opened file, and equals compares it with
        // the expected layout. On the first mismatch the method returns a failure naming both
        // layouts, so equipment_telescopes is not checked if observatories already fails.
        final TableInfo _existingObservatories = TableInfo.read(db, "observatories");
        if (!_infoObservatories.equals(_existingObservatories)) {
          return new RoomOpenHelper.ValidationResult(false, "observatories(com.telvetec.nightshift.database.ObservatoryEntity).\n"
                  + " Expected:\n" + _infoObservatories + "\n"
                  + " Found:\n" + _existingObservatories);
        }
        final HashMap<String, TableInfo.Column> _columnsEquipmentTelescopes = new HashMap<String, TableInfo.Column>(17);
        _columnsEquipmentTelescopes.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEquipmentTelescopes.put("name", new TableInfo.Column("name", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEquipmentTelescopes.put("manufacturer", new TableInfo.Column("manufacturer", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEquipmentTelescopes.put("type", new TableInfo.Column("type", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEquipmentTelescopes.put("aperture_mm", new TableInfo.Column("aperture_mm", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEquipmentTelescopes.put("focal_length_mm", new TableInfo.Column("focal_length_mm", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEquipmentTelescopes.put("central_obstruction_mm", new TableInfo.Column("central_obstruction_mm", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEquipmentTelescopes.put("magnification", new TableInfo.Column("magnification", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEquipmentTelescopes.put("transmission", new TableInfo.Column("transmission", "REAL", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEquipmentTelescopes.put("available", new TableInfo.Column("available", "INTEGER", true, 0, "1", TableInfo.CREATED_FROM_ENTITY));
        _columnsEquipmentTelescopes.put("barrel_0965", new TableInfo.Column("barrel_0965", "INTEGER", true, 0, "0", TableInfo.CREATED_FROM_ENTITY));
        _columnsEquipmentTelescopes.put("barrel_1250", new TableInfo.Column("barrel_1250", "INTEGER", true, 0, "0", TableInfo.CREATED_FROM_ENTITY));
        _columnsEquipmentTelescopes.put("barrel_2000", new TableInfo.Column("barrel_2000", "INTEGER", true, 0, "0", TableInfo.CREATED_FROM_ENTITY));
        _columnsEquipmentTelescopes.put("barrel_2700", new TableInfo.Column("barrel_2700", "INTEGER", true, 0, "0", TableInfo.CREATED_FROM_ENTITY));
        _columnsEquipmentTelescopes.put("barrel_3000", new TableInfo.Column("barrel_3000", "INTEGER", true, 0, "0", TableInfo.CREATED_FROM_ENTITY));
        _columnsEquipmentTelescopes.put("date_added", new TableInfo.Column("date_added", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEquipmentTelescopes.put("date_updated", new TableInfo.Column("date_updated", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysEquipmentTelescopes = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesEquipmentTelescopes = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoEquipmentTelescopes = new TableInfo("equipment_telescopes", _columnsEquipmentTelescopes, _foreignKeysEquipmentTelescopes, _indicesEquipmentTelescopes);
        final TableInfo _existingEquipmentTelescopes = TableInfo.read(db, "equipment_telescopes");
        if (!_infoEquipmentTelescopes.equals(_existingEquipmentTelescopes)) {
          return new RoomOpenHelper.ValidationResult(false, "equipment_telescopes(com.telvetec.nightshift.database.TelescopeEntity).\n"
                  + " Expected:\n" + _infoEquipmentTelescopes + "\n"
                  + " Found:\n" + _existingEquipmentTelescopes);
        }
        // Both tables matched, so opening continues.
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "4f94d18471d105708a5734ccf6600571", "0b5af59c276a7a6c530dfa1091484ab6");
    // The helper takes its file name from the configuration ("user.db" from getInstance) and is
    // created by whatever factory the builder was given, with the callback above attached.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context).name(configuration.name).callback(_openCallback).build();
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  public void clearAllTables() {
    // Throws when called on the main thread, since the deletes, checkpoint and VACUUM all block.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // Both DELETEs run in one transaction, so either both tables are emptied or neither is.
      super.beginTransaction();
      _db.execSQL("DELETE FROM `observatories`");
      _db.execSQL("DELETE FROM `equipment_telescopes`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // A FULL checkpoint first writes the WAL contents into the main file, so that the VACUUM
      // below can shrink it. The cursor is closed right away because only the side effect matters.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      // VACUUM cannot run inside a transaction. If the caller had an outer transaction open,
      // endTransaction leaves it active and the VACUUM is skipped.
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // There are no FTS shadow tables and no views, so both maps are empty. The two table names are
    // the only ones whose changes observers can watch.
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "observatories","equipment_telescopes");
  }

  @Override
  public List<Migration> getAutoMigrations(
      Map<Class<? extends AutoMigrationSpec>, AutoMigrationSpec> autoMigrationSpecsMap) {
    // No automatic migrations exist. The only upgrade path is the manual MIGRATION_2_3 added in
    // getInstance.
    return Arrays.asList();
  }

  @Override
  public Set<Class<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
    final HashSet<Class<? extends AutoMigrationSpec>> _autoMigrationSpecsSet = new HashSet<Class<? extends AutoMigrationSpec>>();
    return _autoMigrationSpecsSet;
  }

  @Override
  protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
    final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    // Type converters are keyed by DAO interface, and each list comes from that DAO's implementing
    // class.
    _typeConvertersMap.put(ObserverDao.class, ObservatoryDaoImpl.getRequiredConverters());
    _typeConvertersMap.put(ObservatoryRepository.class, ObservatoryRepositoryImpl.getRequiredConverters());
    return _typeConvertersMap;
  }

  @Override
  public ObserverDao observatoryDao() {
    // Double-checked creation: the lock is taken only while the field is still null. Both DAO
    // accessors lock on this same object.
    if (observatoryDaoRef != null) {
      return observatoryDaoRef;
    } else {
      synchronized(this) {
        if(observatoryDaoRef == null) {
          // The DAO receives this database, so its queries run on the same connection and
          // invalidation tracker.
          observatoryDaoRef = new ObservatoryDaoImpl(this);
        }
        return observatoryDaoRef;
      }
    }
  }

  @Override
  public ObservatoryRepository telescopeDao() {
    if (telescopeDaoRef != null) {
      return telescopeDaoRef;
    } else {
      synchronized(this) {
        if(telescopeDaoRef == null) {
          // Created with the same lock and check as observatoryDao, so one instance is shared
          // across threads.
          telescopeDaoRef = new ObservatoryRepositoryImpl(this);
        }
        return telescopeDaoRef;
      }
    }
  }
}
