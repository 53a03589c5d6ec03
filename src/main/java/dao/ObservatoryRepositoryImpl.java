/*
 * Stores and reads ObservatoryRecord rows of the equipment_telescopes table through Room. Writes
 * go through three statement adapters built in the constructor: insert and update share
 * bindColumns for slots 1 to 17, delete binds the id alone, and each write runs in its own
 * transaction. Reads build a query from COLUMNS and turn rows into records with readRecord, whose
 * cursor indexes follow the same column order. COLUMNS, bindColumns and readRecord therefore have
 * to change together. getPagedSource hands the same mapping to Room's limit-offset paging.
 */
package dao;

import android.database.Cursor;

import androidx.paging.DataSource;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.paging.LimitOffsetDataSource;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.observatory2.ObservatoryRecord;
import app.observatory2.ObservatoryRepository;

/**
 * Room access to the `equipment_telescopes` table, in the shape of ObservatoryDaoImpl. Insert and
 * update use OR ABORT, so a constraint conflict fails that statement and the call throws. Every
 * query selects the columns in table order, so cursor index n is column n.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class ObservatoryRepositoryImpl implements ObservatoryRepository {
  // Seventeen names: readRecord reads them as cursor indexes 0 to 16, and bindColumns binds the
  // same order as slots 1 to 17.
  private static final String COLUMNS = "id, name, manufacturer, type, aperture_mm, focal_length_mm, central_obstruction_mm, magnification, transmission, available, barrel_0965, barrel_1250, barrel_2000, barrel_2700, barrel_3000, date_added, date_updated";

  // The database that every adapter and query here runs against; the paging sources capture it
  // too.
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<ObservatoryRecord> __insertionAdapterOfRecord;

  private final EntityDeletionOrUpdateAdapter<ObservatoryRecord> __deletionAdapterOfRecord;

  private final EntityDeletionOrUpdateAdapter<ObservatoryRecord> __updateAdapterOfRecord;

  public ObservatoryRepositoryImpl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfRecord = new EntityInsertionAdapter<ObservatoryRecord>(__db) {
      @Override
      protected String createQuery() {
        // nullif(?, 0) sends an id of 0 to the table as NULL, so the row gets the next id.
        return "INSERT OR ABORT INTO `equipment_telescopes` (`id`,`name`,`manufacturer`,`type`,`aperture_mm`,`focal_length_mm`,`central_obstruction_mm`,`magnification`,`transmission`,`available`,`barrel_0965`,`barrel_1250`,`barrel_2000`,`barrel_2700`,`barrel_3000`,`date_added`,`date_updated`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      protected void bind(SupportSQLiteStatement stmt, ObservatoryRecord value) {
        // Uses the same binder as the update, so an insert writes every column the update would.
        bindColumns(stmt, value);
      }
    };
    this.__deletionAdapterOfRecord = new EntityDeletionOrUpdateAdapter<ObservatoryRecord>(__db) {
      @Override
      protected String createQuery() {
        return "DELETE FROM `equipment_telescopes` WHERE `id` = ?";
      }

      @Override
      protected void bind(SupportSQLiteStatement stmt, ObservatoryRecord value) {
        stmt.bindLong(1, value.getId());
      }
    };
    // The update rewrites all 17 columns from the record; slot 18 is the WHERE id.
    this.__updateAdapterOfRecord = new EntityDeletionOrUpdateAdapter<ObservatoryRecord>(__db) {
      @Override
      protected String createQuery() {
        return "UPDATE OR ABORT `equipment_telescopes` SET `id` = ?,`name` = ?,`manufacturer` = ?,`type` = ?,`aperture_mm` = ?,`focal_length_mm` = ?,`central_obstruction_mm` = ?,`magnification` = ?,`transmission` = ?,`available` = ?,`barrel_0965` = ?,`barrel_1250` = ?,`barrel_2000` = ?,`barrel_2700` = ?,`barrel_3000` = ?,`date_added` = ?,`date_updated` = ? WHERE `id` = ?";
      }

      @Override
      protected void bind(SupportSQLiteStatement stmt, ObservatoryRecord value) {
        bindColumns(stmt, value);
        // Both slot 1 and slot 18 take getId, so the SET rewrites id with the value it already
        // has.
        stmt.bindLong(18, value.getId());
      }
    };
  }

  // This DAO needs no type converters.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }

  // Binds slots 1 to 17 in table order; a null field is bound as SQL NULL.
  private static void bindColumns(SupportSQLiteStatement stmt, ObservatoryRecord value) {
    // For an insert, an id of 0 becomes NULL through nullif; for an update, it is written as it
    // is.
    stmt.bindLong(1, value.getId());
    bindString(stmt, 2, value.getName());
    bindString(stmt, 3, value.getBrand());
    // Bound directly, so type is never NULL here, unlike the nullable numbers bound through
    // bindLong below.
    stmt.bindLong(4, value.getInstrumentType());
    bindLong(stmt, 5, value.getAperture());
    bindLong(stmt, 6, value.getFocalLength());
    bindLong(stmt, 7, value.getCentralObstruction());
    bindLong(stmt, 8, value.getMagnification());
    // Transmission is the one real-valued column, bound as a double or as NULL.
    if (value.getTransmission() == null) {
      stmt.bindNull(9);
    } else {
      stmt.bindDouble(9, value.getTransmission());
    }
    // Flags are stored as 1 or 0; readRecord reads any non-zero value back as true.
    stmt.bindLong(10, value.isAvailable() ? 1 : 0);
    stmt.bindLong(11, value.isBarrel0965() ? 1 : 0);
    stmt.bindLong(12, value.isBarrel1250() ? 1 : 0);
    stmt.bindLong(13, value.isBarrel2000() ? 1 : 0);
    stmt.bindLong(14, value.isBarrel2700() ? 1 : 0);
    stmt.bindLong(15, value.isBarrel3000() ? 1 : 0);
    // Dates go through the nullable bindLong, so a record without a date stores NULL.
    bindLong(stmt, 16, value.getDateAdded());
    bindLong(stmt, 17, value.getDateUpdated());
  }

  private static void bindString(SupportSQLiteStatement stmt, int index, String value) {
    if (value == null) {
      stmt.bindNull(index);
    } else {
      stmt.bindString(index, value);
    }
  }

  // Takes Number so that Integer and Long fields share it; the value is widened with longValue.
  private static void bindLong(SupportSQLiteStatement stmt, int index, Number value) {
    if (value == null) {
      stmt.bindNull(index);
    } else {
      stmt.bindLong(index, value.longValue());
    }
  }

  private static Integer readInt(Cursor cursor, int index) {
    // isNull is checked first so that a NULL column comes back as null instead of being read as a
    // number.
    return cursor.isNull(index) ? null : cursor.getInt(index);
  }

  private static Long readLong(Cursor cursor, int index) {
    return cursor.isNull(index) ? null : cursor.getLong(index);
  }

  // Reads the current row, selected with COLUMNS.
  private static ObservatoryRecord readRecord(Cursor cursor) {
    // Index 0 (id), index 3 (type) and the flags at 9 to 14 are read with no NULL check; every
    // other column keeps NULL as null.
    return new ObservatoryRecord(cursor.getInt(0),
        cursor.isNull(1) ? null : cursor.getString(1),
        cursor.isNull(2) ? null : cursor.getString(2),
        cursor.getInt(3),
        readInt(cursor, 4),
        readInt(cursor, 5),
        readInt(cursor, 6),
        readInt(cursor, 7),
        cursor.isNull(8) ? null : cursor.getDouble(8),
        cursor.getInt(9) != 0,
        cursor.getInt(10) != 0,
        cursor.getInt(11) != 0,
        cursor.getInt(12) != 0,
        cursor.getInt(13) != 0,
        cursor.getInt(14) != 0,
        readLong(cursor, 15),
        readLong(cursor, 16));
  }

  private static List<ObservatoryRecord> readRecords(Cursor cursor) {
    // Sized from getCount. moveToNext steps on from before the first row, so the cursor must not
    // have been moved yet.
    final List<ObservatoryRecord> _result = new ArrayList<ObservatoryRecord>(cursor.getCount());
    while (cursor.moveToNext()) {
      _result.add(readRecord(cursor));
    }
    return _result;
  }

  @Override
  public long insert(final ObservatoryRecord observatory) {
    // Room's check that this blocking call is not made inside a suspending transaction.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Returns the new row's id; for an id of 0 this is the one the table assigned.
      long _result = __insertionAdapterOfRecord.insertAndReturnId(observatory);
      // Marked successful only after the statement has returned; if it throws, endTransaction in
      // finally rolls the insert back.
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void update(final ObservatoryRecord observatory) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // The count of changed rows is dropped, so an id with no row updates nothing and raises no
      // error.
      __updateAdapterOfRecord.handle(observatory);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  // Delete matches on id only; every other field of the record is ignored.
  @Override
  public void delete(final ObservatoryRecord observatory) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // A record whose id has no row deletes nothing and returns normally.
      __deletionAdapterOfRecord.handle(observatory);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  // A missing id yields null rather than an exception.
  @Override
  public ObservatoryRecord getById(final int id) {
    // One bound argument; the statement goes back to Room's pool in finally, along with the closed
    // cursor.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT " + COLUMNS + " FROM equipment_telescopes WHERE id = ?", 1);
    _statement.bindLong(1, id);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Only the first matching row is turned into a record.
      return _cursor.moveToFirst() ? readRecord(_cursor) : null;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // The instruments marked available, by type and then aperture.
  @Override
  public List<ObservatoryRecord> getAll() {
    // No arguments; rows with available = 0 are left out, unlike in the paged source.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT " + COLUMNS + " FROM equipment_telescopes WHERE available = 1 ORDER BY type, aperture_mm", 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // An empty table, or no available row, gives an empty list, not null.
      return readRecords(_cursor);
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Every row, by type and then aperture; the sources follow changes to the table.
  @Override
  public DataSource.Factory<Integer, ObservatoryRecord> getPagedSource() {
    // Acquired once and shared by every source the factory creates.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT " + COLUMNS + " FROM equipment_telescopes ORDER BY type, aperture_mm", 0);
    return new DataSource.Factory<Integer, ObservatoryRecord>() {
      @Override
      public LimitOffsetDataSource<ObservatoryRecord> create() {
        return new LimitOffsetDataSource<ObservatoryRecord>(__db, _statement, false, true, "equipment_telescopes") {
          @Override
          protected List<ObservatoryRecord> convertRows(Cursor _cursor) {
            // Each page's cursor is converted with the same readRecords as the list queries.
            return readRecords(_cursor);
          }
        };
      }
    };
  }
}
