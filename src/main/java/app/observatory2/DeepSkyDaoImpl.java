package app.observatory2;

import android.database.Cursor;

import androidx.paging.DataSource;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.paging.LimitOffsetDataSource;
import androidx.room.util.DBUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Read-only queries on the `deepsky` table. SkyEvent's setters don't carry the column names; each
 * column goes where SkyEvent's readers (BodyDataFactory, ObjectViewHolder) look for it:
 * code_long is the name and code_short the code, other_names the source (common name), type the
 * notes (type key such as CL_GLO), constellation the subtitle, radeg the magnitude slot (right
 * ascension), decdeg the latitude (declination), magnitude_visual the altitude (magnitude),
 * size_max and size_min (arcminutes) the duration and peak time, surface_brightness the start
 * time, position_angle the visibility, distance_metric (parsecs) the rate, notes the url,
 * classification the type, source the category and ngc_description the description. Whether
 * the object is in the Messier, Caldwell and Herschel 400 catalogues (1 or 0) goes where
 * BodyDataFactory reads the entry's three flags: the range end, the range start and the year.
 *
 * The visibility test is the one StarDaoImpl uses: for latitude >= 0 an object passes when dec >
 * -90 + margin + latitude, otherwise when dec < 90 - margin + latitude, so it rises at least
 * margin degrees above the horizon.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class DeepSkyDaoImpl implements SkyEventDao {
  private static final String COLUMNS = "id, code_long, code_short, other_names, type, constellation, radeg, decdeg, magnitude_visual, size_max, size_min, surface_brightness, position_angle, distance_metric, notes, classification, source, ngc_description, cat_messier IS NOT NULL, cat_caldwell IS NOT NULL, cat_h400 IS NOT NULL";

  private static final String VISIBLE = "CASE WHEN ? >= 0 THEN decdeg > -90+?+? ELSE decdeg < 90-?+? END = 1";

  private final RoomDatabase __db;

  public DeepSkyDaoImpl(RoomDatabase __db) {
    this.__db = __db;
  }

  // This DAO needs no type converters.
  public static List<Class<?>> emptyList() {
    return Collections.emptyList();
  }

  private static String readString(Cursor cursor, int index) {
    return cursor.isNull(index) ? null : cursor.getString(index);
  }

  private static Double readDouble(Cursor cursor, int index) {
    return cursor.isNull(index) ? null : cursor.getDouble(index);
  }

  // Reads the current row, selected with COLUMNS.
  private static SkyEvent readEvent(Cursor cursor) {
    final SkyEvent _item = new SkyEvent();
    _item.setId(cursor.getInt(0));
    _item.setName(readString(cursor, 1));
    _item.setCode(readString(cursor, 2));
    _item.setSource(readString(cursor, 3));
    _item.setNotes(readString(cursor, 4));
    _item.setSubtitle(readString(cursor, 5));
    _item.setMagnitude(readDouble(cursor, 6));
    _item.setLatitude(readDouble(cursor, 7));
    _item.setAltitude(readDouble(cursor, 8));
    _item.setDurationHours(readDouble(cursor, 9));
    _item.setPeakTime(readDouble(cursor, 10));
    _item.setStartTime(readDouble(cursor, 11));
    _item.setVisibility(cursor.isNull(12) ? null : cursor.getInt(12));
    _item.setRate(readDouble(cursor, 13));
    _item.setUrl(readString(cursor, 14));
    _item.setType(readString(cursor, 15));
    _item.setCategory(readString(cursor, 16));
    _item.setDescription(readString(cursor, 17));
    _item.setRangeEnd(cursor.getInt(18));
    _item.setRangeStart(cursor.getInt(19));
    _item.setYear(cursor.getInt(20));
    return _item;
  }

  private static List<SkyEvent> readEvents(Cursor cursor) {
    final List<SkyEvent> _result = new ArrayList<SkyEvent>(cursor.getCount());
    while (cursor.moveToNext()) {
      _result.add(readEvent(cursor));
    }
    return _result;
  }

  // Binds the five slots of VISIBLE from the given index on: latitude, margin, latitude, margin,
  // latitude.
  private static void bindVisible(RoomSQLiteQuery statement, int first, double latitude, double margin) {
    statement.bindDouble(first, latitude);
    statement.bindDouble(first + 1, margin);
    statement.bindDouble(first + 2, latitude);
    statement.bindDouble(first + 3, margin);
    statement.bindDouble(first + 4, latitude);
  }

  private List<SkyEvent> query(RoomSQLiteQuery _statement) {
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      return readEvents(_cursor);
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Each source of the factory runs the same statement and follows changes to the table.
  private DataSource.Factory<Integer, SkyEvent> paged(final RoomSQLiteQuery _statement) {
    return new DataSource.Factory<Integer, SkyEvent>() {
      @Override
      public LimitOffsetDataSource<SkyEvent> create() {
        return new LimitOffsetDataSource<SkyEvent>(__db, _statement, false, true, "deepsky") {
          @Override
          protected List<SkyEvent> convertRows(Cursor _cursor) {
            return readEvents(_cursor);
          }
        };
      }
    };
  }

  // A missing id yields null rather than an exception.
  @Override
  public SkyEvent findById(final int id) {
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT " + COLUMNS + " FROM deepsky WHERE id = ?", 1);
    _statement.bindLong(1, id);
    final List<SkyEvent> _result = query(_statement);
    return _result.isEmpty() ? null : _result.get(0);
  }

  @Override
  public List<SkyEvent> findAll() {
    return query(RoomSQLiteQuery.acquire("SELECT " + COLUMNS + " FROM deepsky ORDER BY magnitude_visual ASC", 0));
  }

  /**
   * criteria is a LIKE pattern (the caller wraps the typed text in %), matched against both codes
   * and the common names. margin is in degrees.
   */
  @Override
  public DataSource.Factory<Integer, SkyEvent> searchByName(final double latitude, final double margin, final String criteria) {
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT " + COLUMNS + " FROM deepsky WHERE (code_long LIKE ? OR code_short LIKE ? OR other_names LIKE ?) AND " + VISIBLE + " ORDER BY magnitude_visual ASC", 8);
    for (int _argIndex = 1; _argIndex <= 3; _argIndex++) {
      if (criteria == null) {
        _statement.bindNull(_argIndex);
      } else {
        _statement.bindString(_argIndex, criteria);
      }
    }
    bindVisible(_statement, 4, latitude, margin);
    return paged(_statement);
  }

  // Every object that rises at least margin degrees above the horizon, brightest first.
  @Override
  public DataSource.Factory<Integer, SkyEvent> findWithin(final double latitude, final double margin) {
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT " + COLUMNS + " FROM deepsky WHERE " + VISIBLE + " ORDER BY magnitude_visual ASC", 5);
    bindVisible(_statement, 1, latitude, margin);
    return paged(_statement);
  }

  /**
   * As findUpcoming, and the object with id selectedId at any magnitude (it must still pass the
   * declination limit), as StarDaoImpl.getVisibleStarsWithId does for stars.
   */
  @Override
  public List<SkyEvent> findNearby(final double latitude, final double margin, final double maxMagnitude, final int selectedId) {
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT " + COLUMNS + " FROM deepsky WHERE " + VISIBLE + " AND (magnitude_visual <= ? OR deepsky.id = ?) ORDER BY magnitude_visual ASC", 7);
    bindVisible(_statement, 1, latitude, margin);
    _statement.bindDouble(6, maxMagnitude);
    _statement.bindLong(7, selectedId);
    return query(_statement);
  }

  // Objects above the declination limit, no fainter than maxMagnitude, brightest first.
  @Override
  public List<SkyEvent> findUpcoming(final double latitude, final double margin, final double maxMagnitude) {
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT " + COLUMNS + " FROM deepsky WHERE " + VISIBLE + " AND magnitude_visual <= ? ORDER BY magnitude_visual ASC", 6);
    bindVisible(_statement, 1, latitude, margin);
    _statement.bindDouble(6, maxMagnitude);
    return query(_statement);
  }
}
