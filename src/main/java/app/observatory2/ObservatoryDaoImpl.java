/*
 * Runs the reads and writes on the observatories table for Observatory objects through one
 * RoomDatabase. Writes go through adapters or shared statements built once in the constructor.
 * Each write runs in its own transaction, which commits only if the statement returns normally.
 * Reads acquire a pooled RoomSQLiteQuery, map cursor columns by fixed index into Observatory
 * objects, and close the cursor and release the query in finally. getAllLive instead returns a
 * factory whose paged sources rerun one ordered query against the same database.
 */
package app.observatory2;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.paging.LimitOffsetDataSource;
import androidx.room.util.DBUtil;
import androidx.paging.DataSource;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@SuppressWarnings({"unchecked", "deprecation"})
public final class ObservatoryDaoImpl implements ObserverDao {
  // Database that owns every transaction and statement here; the paged sources from getAllLive
  // also read through it.
  private final RoomDatabase __db;

  // Built once and reused for every insert; its SQL and its bind order must list the same fifteen
  // columns in the same order.
  private final EntityInsertionAdapter __insertionAdapterOfObservatory;

  // Shared by delete; it binds only the id.
  private final EntityDeletionOrUpdateAdapter __deletionAdapterOfObservatory;

  // Shared by update; it binds fifteen SET values plus the id again for the WHERE clause.
  private final EntityDeletionOrUpdateAdapter __updateAdapterOfObservatory;

  // Each shared statement compiles its SQL once and is handed out through acquire and release, so
  // repeated calls reuse the same compiled statement.
  private final SharedSQLiteStatement __preparedStmtOfUpdateStatus;

  private final SharedSQLiteStatement __preparedStmtOfUpdateTimestamp;

  public ObservatoryDaoImpl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfObservatory = new EntityInsertionAdapter(__db) {
      @Override
      protected String createQuery() {
        // nullif(?, 0) turns a bound id of 0 into NULL, so a new Observatory built with id 0 is
        // never stored under id 0; insert returns the row id that insertAndReturnId reports. OR
        // ABORT makes a conflicting row throw rather than replace the existing row.
        return "INSERT OR ABORT INTO `observatories` (`id`,`name`,`locality`,`country_code`,`lat_deg`,`lon_deg`,`elevation_m`,`sqm_msas`,`notifications_conditions`,`date_weather`,`date_added`,`date_updated`,`rating`,`description`,`url`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      protected void bind(SupportSQLiteStatement stmt, Object value) {
        bindInsert(stmt, (Observatory) value);
      }

      // Placeholder 1 is id, and placeholders 2 to 15 follow field order. Each nullable field
      // binds NULL when its getter returns null, because bindString rejects null and unboxing a
      // null Double, Integer or Long for bindDouble or bindLong would throw.
      public void bindInsert(SupportSQLiteStatement stmt, Observatory value) {
        // id is a primitive int and is always bound as a value; the nullif in the SQL is what
        // turns 0 into NULL.
        stmt.bindLong(1, value.getId());
        if (value.getName() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getName());
        }
        if (value.getLocality() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getLocality());
        }
        if (value.getCountryCode() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getCountryCode());
        }
        if (value.getLatDeg() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindDouble(5, value.getLatDeg());
        }
        if (value.getLonDeg() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindDouble(6, value.getLonDeg());
        }
        if (value.getElevationM() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindLong(7, value.getElevationM());
        }
        if (value.getSqmMsas() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindDouble(8, value.getSqmMsas());
        }
        if (value.getNotificationsConditions() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindLong(9, value.getNotificationsConditions());
        }
        if (value.getDateWeather() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindLong(10, value.getDateWeather());
        }
        if (value.getDateAdded() == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindLong(11, value.getDateAdded());
        }
        if (value.getDateUpdated() == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindLong(12, value.getDateUpdated());
        }
        if (value.getRating() == null) {
          stmt.bindNull(13);
        } else {
          stmt.bindLong(13, value.getRating());
        }
        if (value.getDescription() == null) {
          stmt.bindNull(14);
        } else {
          stmt.bindString(14, value.getDescription());
        }
        if (value.getUrl() == null) {
          stmt.bindNull(15);
        } else {
          stmt.bindString(15, value.getUrl());
        }
      }
    };
    // Deletes by id alone. The other fields of the passed Observatory are ignored, and an id with
    // no matching row deletes nothing without raising an error.
    this.__deletionAdapterOfObservatory = new EntityDeletionOrUpdateAdapter(__db) {
      @Override
      protected String createQuery() {
        return "DELETE FROM `observatories` WHERE `id` = ?";
      }

      @Override
      protected void bind(SupportSQLiteStatement stmt, Object value) {
        bindDelete(stmt, (Observatory) value);
      }

      public void bindDelete(SupportSQLiteStatement stmt, Observatory value) {
        // Only id is bound, since the WHERE clause has a single placeholder.
        stmt.bindLong(1, value.getId());
      }
    };
    this.__updateAdapterOfObservatory = new EntityDeletionOrUpdateAdapter(__db) {
      @Override
      protected String createQuery() {
        // Sets every column, id included, on the row whose id matches; OR ABORT makes a constraint
        // failure throw.
        return "UPDATE OR ABORT `observatories` SET `id` = ?,`name` = ?,`locality` = ?,`country_code` = ?,`lat_deg` = ?,`lon_deg` = ?,`elevation_m` = ?,`sqm_msas` = ?,`notifications_conditions` = ?,`date_weather` = ?,`date_added` = ?,`date_updated` = ?,`rating` = ?,`description` = ?,`url` = ? WHERE `id` = ?";
      }

      @Override
      protected void bind(SupportSQLiteStatement stmt, Object value) {
        bindUpdate(stmt, (Observatory) value);
      }

      // Binds the same fifteen values as the insert adapter into placeholders 1 to 15, then binds
      // id again at 16 for the WHERE clause. Both id slots come from getId, so the row keeps its
      // id: updating id 7 runs SET id = 7 ... WHERE id = 7.
      public void bindUpdate(SupportSQLiteStatement stmt, Observatory value) {
        stmt.bindLong(1, value.getId());
        if (value.getName() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getName());
        }
        if (value.getLocality() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getLocality());
        }
        if (value.getCountryCode() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getCountryCode());
        }
        if (value.getLatDeg() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindDouble(5, value.getLatDeg());
        }
        if (value.getLonDeg() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindDouble(6, value.getLonDeg());
        }
        if (value.getElevationM() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindLong(7, value.getElevationM());
        }
        if (value.getSqmMsas() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindDouble(8, value.getSqmMsas());
        }
        if (value.getNotificationsConditions() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindLong(9, value.getNotificationsConditions());
        }
        if (value.getDateWeather() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindLong(10, value.getDateWeather());
        }
        if (value.getDateAdded() == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindLong(11, value.getDateAdded());
        }
        if (value.getDateUpdated() == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindLong(12, value.getDateUpdated());
        }
        if (value.getRating() == null) {
          stmt.bindNull(13);
        } else {
          stmt.bindLong(13, value.getRating());
        }
        if (value.getDescription() == null) {
          stmt.bindNull(14);
        } else {
          stmt.bindString(14, value.getDescription());
        }
        if (value.getUrl() == null) {
          stmt.bindNull(15);
        } else {
          stmt.bindString(15, value.getUrl());
        }
        stmt.bindLong(16, value.getId());
      }
    };
    this.__preparedStmtOfUpdateStatus = new SharedSQLiteStatement(__db) {
      @Override
      protected String createQuery() {
        // The first placeholder is the new notifications_conditions value and the second is the
        // id, which is the order updateStatus binds them in.
        final String _query = "UPDATE observatories SET notifications_conditions = ? WHERE id = ?";
        return _query;
      }
    };
    this.__preparedStmtOfUpdateTimestamp = new SharedSQLiteStatement(__db) {
      @Override
      protected String createQuery() {
        // The first placeholder is the new date_weather value and the second is the id, matching
        // the bind order in updateTimestamp.
        final String _query = "UPDATE observatories SET date_weather = ? WHERE id = ?";
        return _query;
      }
    };
  }

  // This DAO needs no type converters.
  public static List getRequiredConverters() {
    // Collections.emptyList() is immutable, so callers can't add to the result.
    return Collections.emptyList();
  }

  // Returns the row id the insert produced. If the insert throws, the transaction is never marked
  // successful, so endTransaction rolls it back and nothing is kept.
  @Override
  public long insert(final Observatory observatory) {
    // setTransactionSuccessful() is reached only if the adapter call returns without throwing.
    // endTransaction() in finally runs either way, so a failed write still reaches it.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Because the SQL uses INSERT OR ABORT, a row whose key already exists makes this call throw
      // rather than overwrite that row.
      long _result = __insertionAdapterOfObservatory.insertAndReturnId(observatory);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  // Removes the row whose id equals observatory.getId(). handle's count of removed rows is
  // dropped, so a missing row goes unreported.
  @Override
  public void delete(final Observatory observatory) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __deletionAdapterOfObservatory.handle(observatory);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  // Overwrites every column of the row with the same id, using values from the passed object.
  // handle's affected-row count is dropped, so an unknown id changes nothing and reports nothing.
  @Override
  public void update(final Observatory observatory) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __updateAdapterOfObservatory.handle(observatory);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  // Writes status into notifications_conditions for the row with this id; if no row matches, the
  // table is left unchanged without an error. getAll and count select only rows where this value
  // is exactly 1.
  @Override
  public void updateStatus(final int id, final int status) {
    __db.assertNotSuspendingTransaction();
    // The statement is taken before binding and handed back in finally, after endTransaction(),
    // so it is returned even when execution throws.
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateStatus.acquire();
    int _argIndex = 1;
    // Placeholder 1 takes the new value and placeholder 2 takes the id, matching the SQL; swapping
    // them would write the id into the column.
    _stmt.bindLong(_argIndex, status);
    _argIndex = 2;
    _stmt.bindLong(_argIndex, id);
    __db.beginTransaction();
    try {
      // executeUpdateDelete returns the number of changed rows, which is dropped here.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfUpdateStatus.release(_stmt);
    }
  }

  // Same steps as updateStatus, but writes timestamp into date_weather; the long is bound in full,
  // with no narrowing.
  @Override
  public void updateTimestamp(final int id, final long timestamp) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateTimestamp.acquire();
    int _argIndex = 1;
    _stmt.bindLong(_argIndex, timestamp);
    _argIndex = 2;
    _stmt.bindLong(_argIndex, id);
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfUpdateTimestamp.release(_stmt);
    }
  }

  // Returns notifications_conditions for one id, or 0 when no row has that id, so a caller cannot
  // tell a missing row from a stored 0.
  @Override
  public int getFlags(final int id) {
    // The SQL is built on each call; RoomSQLiteQuery.acquire reserves a pooled query with one bind
    // slot, which release hands back in finally.
    final String _sql = "SELECT notifications_conditions FROM observatories WHERE id =?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, id);
    __db.assertNotSuspendingTransaction();
    // DBUtil.query runs the pooled statement with no cancellation signal. In finally, the cursor
    // is closed before the query is released, on every path.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _result;
      // moveToFirst is false on an empty result, which takes the 0 branch instead of reading
      // column 0.
      if (_cursor.moveToFirst()) {
        _result = _cursor.getInt(0);
      } else {
        _result = 0;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Counts only rows whose notifications_conditions is exactly 1. Rows holding 1, 3 and NULL give
  // a count of 1, since 3 fails the test and NULL = 1 is not true.
  @Override
  public long count() {
    final String _sql = "SELECT COUNT(*) from observatories WHERE notifications_conditions = 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final long _result;
      if (_cursor.moveToFirst()) {
        // COUNT(*) always yields one row, so the 0L branch is a guard rather than the usual path.
        _result = _cursor.getLong(0);
      } else {
        _result = 0L;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Loads every row whose notifications_conditions is exactly 1 into a list, which is empty when
  // none match. No rating column is selected, so every returned Observatory has a null rating.
  @Override
  public List<Observatory> getAll() {
    // The column list leaves out rating and puts description fourth; both the index constants
    // below and the constructor call depend on this order.
    final String _sql = "SELECT id, name, locality, description, country_code, lat_deg, lon_deg, elevation_m, sqm_msas, notifications_conditions, date_weather, date_added, date_updated, url FROM observatories WHERE notifications_conditions = 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // These are fixed positions in the SELECT list, not looked up by column name; reordering or
      // adding columns in the SQL means renumbering them.
      final int _itemId = 0;
      final int _itemName = 1;
      final int _itemLocality = 2;
      final int _itemDescription = 3;
      final int _itemCountryCode = 4;
      final int _itemLatDeg = 5;
      final int _itemLonDeg = 6;
      final int _itemElevationM = 7;
      final int _itemSqmMsas = 8;
      final int _itemNotificationsConditions = 9;
      final int _itemDateWeather = 10;
      final int _itemDateAdded = 11;
      final int _itemDateUpdated = 12;
      final int _itemUrl = 13;
      // getCount sizes the list up front; for an empty result the loop never runs and the empty
      // list is returned.
      final List<Observatory> _result = new ArrayList<Observatory>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final Observatory _item;
        final int _tmpId;
        _tmpId = _cursor.getInt(_itemId);
        final String _tmpName;
        // null check
        if (_cursor.isNull(_itemName)) {
          _tmpName = null;
        } else {
          _tmpName = _cursor.getString(_itemName);
        }
        final String _tmpLocality;
        // null check
        if (_cursor.isNull(_itemLocality)) {
          _tmpLocality = null;
        } else {
          _tmpLocality = _cursor.getString(_itemLocality);
        }
        final String _tmpDescription;
        // null check
        if (_cursor.isNull(_itemDescription)) {
          _tmpDescription = null;
        } else {
          _tmpDescription = _cursor.getString(_itemDescription);
        }
        final String _tmpCountryCode;
        // null check
        if (_cursor.isNull(_itemCountryCode)) {
          _tmpCountryCode = null;
        } else {
          _tmpCountryCode = _cursor.getString(_itemCountryCode);
        }
        final Double _tmpLatDeg;
        // null check
        if (_cursor.isNull(_itemLatDeg)) {
          _tmpLatDeg = null;
        } else {
          _tmpLatDeg = _cursor.getDouble(_itemLatDeg);
        }
        final Double _tmpLonDeg;
        // null check
        if (_cursor.isNull(_itemLonDeg)) {
          _tmpLonDeg = null;
        } else {
          _tmpLonDeg = _cursor.getDouble(_itemLonDeg);
        }
        final Integer _tmpElevationM;
        // null check
        if (_cursor.isNull(_itemElevationM)) {
          _tmpElevationM = null;
        } else {
          _tmpElevationM = _cursor.getInt(_itemElevationM);
        }
        final Double _tmpSqmMsas;
        // null check
        if (_cursor.isNull(_itemSqmMsas)) {
          _tmpSqmMsas = null;
        } else {
          _tmpSqmMsas = _cursor.getDouble(_itemSqmMsas);
        }
        final Integer _tmpNotificationsConditions;
        // null check
        if (_cursor.isNull(_itemNotificationsConditions)) {
          _tmpNotificationsConditions = null;
        } else {
          _tmpNotificationsConditions = _cursor.getInt(_itemNotificationsConditions);
        }
        final Long _tmpDateWeather;
        // null check
        if (_cursor.isNull(_itemDateWeather)) {
          _tmpDateWeather = null;
        } else {
          _tmpDateWeather = _cursor.getLong(_itemDateWeather);
        }
        final Long _tmpDateAdded;
        // null check
        if (_cursor.isNull(_itemDateAdded)) {
          _tmpDateAdded = null;
        } else {
          _tmpDateAdded = _cursor.getLong(_itemDateAdded);
        }
        final Long _tmpDateUpdated;
        // null check
        if (_cursor.isNull(_itemDateUpdated)) {
          _tmpDateUpdated = null;
        } else {
          _tmpDateUpdated = _cursor.getLong(_itemDateUpdated);
        }
        // rating is not among the selected columns, so it is fixed at null rather than read from
        // the cursor.
        final Integer _tmpRating = null;
        final String _tmpUrl;
        // null check
        if (_cursor.isNull(_itemUrl)) {
          _tmpUrl = null;
        } else {
          _tmpUrl = _cursor.getString(_itemUrl);
        }
        // Arguments follow the constructor's order, not the cursor's: _tmpDescription, read
        // fourth, is passed fourteenth, just before _tmpUrl.
        _item = new Observatory(_tmpId,_tmpName,_tmpLocality,_tmpCountryCode,_tmpLatDeg,_tmpLonDeg,_tmpElevationM,_tmpSqmMsas,_tmpNotificationsConditions,_tmpDateWeather,_tmpDateAdded,_tmpDateUpdated,_tmpRating,_tmpDescription,_tmpUrl);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Returns the Observatory with this id, or null when none exists. Only the first row the cursor
  // yields is mapped.
  @Override
  public Observatory getById(final int _id) {
    // Same columns in the same order as getAll, so the index constants below line up; only the
    // WHERE clause differs.
    final String _sql = "SELECT id, name, locality, description, country_code, lat_deg, lon_deg, elevation_m, sqm_msas, notifications_conditions, date_weather, date_added, date_updated, url FROM observatories WHERE id = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, _id);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _itemId = 0;
      final int _itemName = 1;
      final int _itemLocality = 2;
      final int _itemDescription = 3;
      final int _itemCountryCode = 4;
      final int _itemLatDeg = 5;
      final int _itemLonDeg = 6;
      final int _itemElevationM = 7;
      final int _itemSqmMsas = 8;
      final int _itemNotificationsConditions = 9;
      final int _itemDateWeather = 10;
      final int _itemDateAdded = 11;
      final int _itemDateUpdated = 12;
      final int _itemUrl = 13;
      final Observatory _result;
      // An empty cursor means no row has this id; that case takes the null branch below instead of
      // throwing.
      if (_cursor.moveToFirst()) {
        final int _tmpId;
        _tmpId = _cursor.getInt(_itemId);
        final String _tmpName;
        // null check
        if (_cursor.isNull(_itemName)) {
          _tmpName = null;
        } else {
          _tmpName = _cursor.getString(_itemName);
        }
        final String _tmpLocality;
        // null check
        if (_cursor.isNull(_itemLocality)) {
          _tmpLocality = null;
        } else {
          _tmpLocality = _cursor.getString(_itemLocality);
        }
        final String _tmpDescription;
        // null check
        if (_cursor.isNull(_itemDescription)) {
          _tmpDescription = null;
        } else {
          _tmpDescription = _cursor.getString(_itemDescription);
        }
        final String _tmpCountryCode;
        // null check
        if (_cursor.isNull(_itemCountryCode)) {
          _tmpCountryCode = null;
        } else {
          _tmpCountryCode = _cursor.getString(_itemCountryCode);
        }
        final Double _tmpLatDeg;
        // null check
        if (_cursor.isNull(_itemLatDeg)) {
          _tmpLatDeg = null;
        } else {
          _tmpLatDeg = _cursor.getDouble(_itemLatDeg);
        }
        final Double _tmpLonDeg;
        // null check
        if (_cursor.isNull(_itemLonDeg)) {
          _tmpLonDeg = null;
        } else {
          _tmpLonDeg = _cursor.getDouble(_itemLonDeg);
        }
        final Integer _tmpElevationM;
        // null check
        if (_cursor.isNull(_itemElevationM)) {
          _tmpElevationM = null;
        } else {
          _tmpElevationM = _cursor.getInt(_itemElevationM);
        }
        final Double _tmpSqmMsas;
        // null check
        if (_cursor.isNull(_itemSqmMsas)) {
          _tmpSqmMsas = null;
        } else {
          _tmpSqmMsas = _cursor.getDouble(_itemSqmMsas);
        }
        final Integer _tmpNotificationsConditions;
        // null check
        if (_cursor.isNull(_itemNotificationsConditions)) {
          _tmpNotificationsConditions = null;
        } else {
          _tmpNotificationsConditions = _cursor.getInt(_itemNotificationsConditions);
        }
        final Long _tmpDateWeather;
        // null check
        if (_cursor.isNull(_itemDateWeather)) {
          _tmpDateWeather = null;
        } else {
          _tmpDateWeather = _cursor.getLong(_itemDateWeather);
        }
        final Long _tmpDateAdded;
        // null check
        if (_cursor.isNull(_itemDateAdded)) {
          _tmpDateAdded = null;
        } else {
          _tmpDateAdded = _cursor.getLong(_itemDateAdded);
        }
        final Long _tmpDateUpdated;
        // null check
        if (_cursor.isNull(_itemDateUpdated)) {
          _tmpDateUpdated = null;
        } else {
          _tmpDateUpdated = _cursor.getLong(_itemDateUpdated);
        }
        // As in getAll, rating is not selected and stays null.
        final Integer _tmpRating = null;
        final String _tmpUrl;
        // null check
        if (_cursor.isNull(_itemUrl)) {
          _tmpUrl = null;
        } else {
          _tmpUrl = _cursor.getString(_itemUrl);
        }
        _result = new Observatory(_tmpId,_tmpName,_tmpLocality,_tmpCountryCode,_tmpLatDeg,_tmpLonDeg,_tmpElevationM,_tmpSqmMsas,_tmpNotificationsConditions,_tmpDateWeather,_tmpDateAdded,_tmpDateUpdated,_tmpRating,_tmpDescription,_tmpUrl);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Returns a factory for paged loading of all observatories, with no notifications_conditions
  // filter, ordered from the highest sqm_msas down. Rows with a NULL sqm_msas come last, since
  // SQLite orders NULL below every other value.
  @Override
  public DataSource.Factory<Integer, Observatory> getAllLive() {
    // The SQL has no placeholders, so the query below is acquired with zero bind arguments.
    final String _sql = "SELECT id, name, locality, description, country_code, lat_deg, lon_deg, elevation_m, sqm_msas, notifications_conditions, date_weather, date_added, date_updated, url FROM observatories ORDER BY sqm_msas DESC";
    // Acquired once and shared by every source this factory creates; each source applies its own
    // LIMIT and OFFSET over it.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    return new DataSource.Factory<Integer, Observatory>() {
      // Passing the observatories table name registers each source with Room's invalidation
      // tracking, so a write to that table invalidates the source and the pager must create a new
      // one.
      @Override
      public LimitOffsetDataSource<Observatory> create() {
        // Each call to create() builds a new source over the same query.
        return new LimitOffsetDataSource<Observatory>(__db,  _statement, false, true, "observatories") {
          // Maps one page of cursor rows to Observatory objects, using the same fixed indexes and
          // null handling as getAll.
          @Override
          protected List<Observatory> convertRows(Cursor _cursor) {
            final int _itemId = 0;
            final int _itemName = 1;
            final int _itemLocality = 2;
            final int _itemDescription = 3;
            final int _itemCountryCode = 4;
            final int _itemLatDeg = 5;
            final int _itemLonDeg = 6;
            final int _itemElevationM = 7;
            final int _itemSqmMsas = 8;
            final int _itemNotificationsConditions = 9;
            final int _itemDateWeather = 10;
            final int _itemDateAdded = 11;
            final int _itemDateUpdated = 12;
            final int _itemUrl = 13;
            // The cursor holds only the requested page, so the list is sized to that page.
            final List<Observatory> _result = new ArrayList<Observatory>(_cursor.getCount());
            while (_cursor.moveToNext()) {
              final Observatory _item;
              final int _tmpId;
              _tmpId = _cursor.getInt(_itemId);
              final String _tmpName;
              // null check
              if (_cursor.isNull(_itemName)) {
                _tmpName = null;
              } else {
                _tmpName = _cursor.getString(_itemName);
              }
              final String _tmpLocality;
              // null check
              if (_cursor.isNull(_itemLocality)) {
                _tmpLocality = null;
              } else {
                _tmpLocality = _cursor.getString(_itemLocality);
              }
              final String _tmpDescription;
              // null check
              if (_cursor.isNull(_itemDescription)) {
                _tmpDescription = null;
              } else {
                _tmpDescription = _cursor.getString(_itemDescription);
              }
              final String _tmpCountryCode;
              // null check
              if (_cursor.isNull(_itemCountryCode)) {
                _tmpCountryCode = null;
              } else {
                _tmpCountryCode = _cursor.getString(_itemCountryCode);
              }
              final Double _tmpLatDeg;
              // null check
              if (_cursor.isNull(_itemLatDeg)) {
                _tmpLatDeg = null;
              } else {
                _tmpLatDeg = _cursor.getDouble(_itemLatDeg);
              }
              final Double _tmpLonDeg;
              // null check
              if (_cursor.isNull(_itemLonDeg)) {
                _tmpLonDeg = null;
              } else {
                _tmpLonDeg = _cursor.getDouble(_itemLonDeg);
              }
              final Integer _tmpElevationM;
              // null check
              if (_cursor.isNull(_itemElevationM)) {
                _tmpElevationM = null;
              } else {
                _tmpElevationM = _cursor.getInt(_itemElevationM);
              }
              final Double _tmpSqmMsas;
              // null check
              if (_cursor.isNull(_itemSqmMsas)) {
                _tmpSqmMsas = null;
              } else {
                _tmpSqmMsas = _cursor.getDouble(_itemSqmMsas);
              }
              final Integer _tmpNotificationsConditions;
              // null check
              if (_cursor.isNull(_itemNotificationsConditions)) {
                _tmpNotificationsConditions = null;
              } else {
                _tmpNotificationsConditions = _cursor.getInt(_itemNotificationsConditions);
              }
              final Long _tmpDateWeather;
              // null check
              if (_cursor.isNull(_itemDateWeather)) {
                _tmpDateWeather = null;
              } else {
                _tmpDateWeather = _cursor.getLong(_itemDateWeather);
              }
              final Long _tmpDateAdded;
              // null check
              if (_cursor.isNull(_itemDateAdded)) {
                _tmpDateAdded = null;
              } else {
                _tmpDateAdded = _cursor.getLong(_itemDateAdded);
              }
              final Long _tmpDateUpdated;
              // null check
              if (_cursor.isNull(_itemDateUpdated)) {
                _tmpDateUpdated = null;
              } else {
                _tmpDateUpdated = _cursor.getLong(_itemDateUpdated);
              }
              // rating stays null, as in the other readers.
              final Integer _tmpRating = null;
              final String _tmpUrl;
              // null check
              if (_cursor.isNull(_itemUrl)) {
                _tmpUrl = null;
              } else {
                _tmpUrl = _cursor.getString(_itemUrl);
              }
              _item = new Observatory(_tmpId,_tmpName,_tmpLocality,_tmpCountryCode,_tmpLatDeg,_tmpLonDeg,_tmpElevationM,_tmpSqmMsas,_tmpNotificationsConditions,_tmpDateWeather,_tmpDateAdded,_tmpDateUpdated,_tmpRating,_tmpDescription,_tmpUrl);
              _result.add(_item);
            }
            return _result;
          }
        };
      }
    };
  }
}
