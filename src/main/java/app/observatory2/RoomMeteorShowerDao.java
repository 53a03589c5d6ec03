/*
 * Runs three meteor-shower queries against a Room database. Each query joins showers to their
 * radiant rows, groups by shower code and averages the radiant coordinates. findUpcoming and
 * findActive add a declination test based on the observer's latitude and an altitude value;
 * findActiveOn filters by date alone. All three bind parameters by position, read the cursor by
 * column index into MeteorShower objects, and close the cursor and release the pooled statement in
 * a finally block.
 */
package app.observatory2;

import android.database.Cursor;

import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.DBUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@SuppressWarnings("all")
public final class RoomMeteorShowerDao implements MeteorShowerDao {
  /**
   * Database every query runs on, held for the object's life.
   */
  private final RoomDatabase __db;

  public RoomMeteorShowerDao(RoomDatabase __db) {
    this.__db = __db;
  }

  /**
   * Returns Collections' shared immutable empty list as a raw List.
   */
  public static List empty() {
    return Collections.emptyList();
  }

  @Override
  public List findUpcoming(int targetDate, double latitude, double altitude) {
    // Returns at most one shower: the one with the smallest date_start strictly after the target
    // key, with ties broken by highest zhr. LEFT JOIN gives one row per radiant, GROUP BY m.code
    // folds them back to one row per code, and AVG yields the radiant position. A shower with no
    // radiant rows has a NULL AVG, so its CASE result is NULL, NULL = 1 is not true, and the
    // shower is dropped.
    final String _sql = "SELECT m.id, m.code, m.date_start, m.date_end, m.date_max_approximate, m.longitude_sun_max_deg, m.speed_kms, m.zhr, m.parent, m.source, AVG(r.ra_deg) AS radiant_ra_deg, AVG(r.dec_deg) AS radiant_dec_deg FROM meteorshowers m LEFT JOIN meteorshower_radiants r ON m.code = r.code GROUP BY m.code HAVING m.date_start > ? AND CASE WHEN ? >= 0 THEN AVG(r.dec_deg) > -90+?+? ELSE AVG(r.dec_deg) < 90-?+? END = 1 ORDER BY m.date_start, m.zhr DESC LIMIT 1";
    // Six placeholders, bound in the order they appear: the target key, then latitude, altitude,
    // latitude, altitude, latitude.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 6);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, targetDate);
    _argIndex = 2;
    // Index 2 is the sign test, so a latitude of exactly 0 takes the northern branch.
    _statement.bindDouble(_argIndex, latitude);
    _argIndex = 3;
    // Indexes 3 and 4 form the northern threshold -90 + altitude + latitude. With latitude 40 and
    // altitude -0.5667 the threshold is -50.5667, so an average declination of -45 passes and -60
    // fails.
    _statement.bindDouble(_argIndex, altitude);
    _argIndex = 4;
    _statement.bindDouble(_argIndex, latitude);
    _argIndex = 5;
    // Indexes 5 and 6 form the southern threshold 90 - altitude + latitude. With latitude -30 and
    // altitude -0.5667 the threshold is 60.5667, so an average declination of 50 passes and 70
    // fails.
    _statement.bindDouble(_argIndex, altitude);
    _argIndex = 6;
    _statement.bindDouble(_argIndex, latitude);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // A query with no match yields an empty list, not null.
      final List<MeteorShower> _result = new ArrayList<MeteorShower>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final MeteorShower _item;
        final int _tmpId;
        // Column 0 is m.id, read without a null check into the primitive field.
        _tmpId = _cursor.getInt(0);
        final String _tmpCode;
        // Columns 1 to 9 come straight from meteorshowers; each is null-checked so SQL NULL
        // becomes Java null.
        if (_cursor.isNull(1)) {
          _tmpCode = null;
        } else {
          _tmpCode = _cursor.getString(1);
        }
        final Integer _tmpDateStart;
        if (_cursor.isNull(2)) {
          _tmpDateStart = null;
        } else {
          _tmpDateStart = _cursor.getInt(2);
        }
        final Integer _tmpDateEnd;
        if (_cursor.isNull(3)) {
          _tmpDateEnd = null;
        } else {
          _tmpDateEnd = _cursor.getInt(3);
        }
        final Integer _tmpDateMaxApproximate;
        if (_cursor.isNull(4)) {
          _tmpDateMaxApproximate = null;
        } else {
          _tmpDateMaxApproximate = _cursor.getInt(4);
        }
        final Double _tmpLongitudeSunMaxDeg;
        if (_cursor.isNull(5)) {
          _tmpLongitudeSunMaxDeg = null;
        } else {
          _tmpLongitudeSunMaxDeg = _cursor.getDouble(5);
        }
        final Integer _tmpSpeedKms;
        if (_cursor.isNull(6)) {
          _tmpSpeedKms = null;
        } else {
          _tmpSpeedKms = _cursor.getInt(6);
        }
        final Integer _tmpZhr;
        if (_cursor.isNull(7)) {
          _tmpZhr = null;
        } else {
          _tmpZhr = _cursor.getInt(7);
        }
        final String _tmpParent;
        if (_cursor.isNull(8)) {
          _tmpParent = null;
        } else {
          _tmpParent = _cursor.getString(8);
        }
        final String _tmpSource;
        if (_cursor.isNull(9)) {
          _tmpSource = null;
        } else {
          _tmpSource = _cursor.getString(9);
        }
        final Double _tmpRadiantRaDeg;
        // Columns 10 and 11 are the AVG aliases: floating-point when radiant rows joined, and null
        // when none did.
        if (_cursor.isNull(10)) {
          _tmpRadiantRaDeg = null;
        } else {
          _tmpRadiantRaDeg = _cursor.getDouble(10);
        }
        final Double _tmpRadiantDecDeg;
        if (_cursor.isNull(11)) {
          _tmpRadiantDecDeg = null;
        } else {
          _tmpRadiantDecDeg = _cursor.getDouble(11);
        }
        // All reads finish before the object is built, so an exception on any column leaves no
        // partial item in the list.
        _item = new MeteorShower();
        _item.setId(_tmpId);
        _item.setCode(_tmpCode);
        _item.setDateStart(_tmpDateStart);
        _item.setDateEnd(_tmpDateEnd);
        _item.setDateMaxApproximate(_tmpDateMaxApproximate);
        _item.setLongitudeSunMaxDeg(_tmpLongitudeSunMaxDeg);
        _item.setSpeedKms(_tmpSpeedKms);
        _item.setZhr(_tmpZhr);
        _item.setParent(_tmpParent);
        _item.setSource(_tmpSource);
        _item.setRadiantRaDeg(_tmpRadiantRaDeg);
        _item.setRadiantDecDeg(_tmpRadiantDecDeg);
        _result.add(_item);
      }
      return _result;
    } finally {
      // Runs on success and on failure; release returns the statement to Room's pool, so it must
      // not be touched afterwards.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List findActive(int targetDate, double latitude, double altitude) {
    // Returns every shower whose inclusive date range contains the target key and whose average
    // declination passes the same latitude test as findUpcoming, highest zhr first. A key equal to
    // date_start or date_end matches. Showers without radiant rows are dropped for the same NULL
    // reason.
    final String _sql = "SELECT m.id, m.code, m.date_start, m.date_end, m.date_max_approximate, m.longitude_sun_max_deg, m.speed_kms, m.zhr, m.parent, m.source, AVG(r.ra_deg) AS radiant_ra_deg, AVG(r.dec_deg) AS radiant_dec_deg FROM meteorshowers m LEFT JOIN meteorshower_radiants r ON m.code = r.code GROUP BY m.code HAVING ? BETWEEN m.date_start AND m.date_end AND CASE WHEN ? >= 0 THEN AVG(r.dec_deg) > -90+?+? ELSE AVG(r.dec_deg) < 90-?+? END = 1 ORDER BY m.zhr DESC";
    // Bound in the same six-slot order as findUpcoming. The SQL differs from that query only in
    // the date test and the ordering, so any change to the shared HAVING tail must be made in
    // both.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 6);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, targetDate);
    _argIndex = 2;
    _statement.bindDouble(_argIndex, latitude);
    _argIndex = 3;
    _statement.bindDouble(_argIndex, altitude);
    _argIndex = 4;
    _statement.bindDouble(_argIndex, latitude);
    _argIndex = 5;
    _statement.bindDouble(_argIndex, altitude);
    _argIndex = 6;
    _statement.bindDouble(_argIndex, latitude);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Rows are mapped exactly as in findUpcoming.
      final List<MeteorShower> _result = new ArrayList<MeteorShower>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final MeteorShower _item;
        final int _tmpId;
        _tmpId = _cursor.getInt(0);
        final String _tmpCode;
        if (_cursor.isNull(1)) {
          _tmpCode = null;
        } else {
          _tmpCode = _cursor.getString(1);
        }
        final Integer _tmpDateStart;
        if (_cursor.isNull(2)) {
          _tmpDateStart = null;
        } else {
          _tmpDateStart = _cursor.getInt(2);
        }
        final Integer _tmpDateEnd;
        if (_cursor.isNull(3)) {
          _tmpDateEnd = null;
        } else {
          _tmpDateEnd = _cursor.getInt(3);
        }
        final Integer _tmpDateMaxApproximate;
        if (_cursor.isNull(4)) {
          _tmpDateMaxApproximate = null;
        } else {
          _tmpDateMaxApproximate = _cursor.getInt(4);
        }
        final Double _tmpLongitudeSunMaxDeg;
        if (_cursor.isNull(5)) {
          _tmpLongitudeSunMaxDeg = null;
        } else {
          _tmpLongitudeSunMaxDeg = _cursor.getDouble(5);
        }
        final Integer _tmpSpeedKms;
        if (_cursor.isNull(6)) {
          _tmpSpeedKms = null;
        } else {
          _tmpSpeedKms = _cursor.getInt(6);
        }
        final Integer _tmpZhr;
        if (_cursor.isNull(7)) {
          _tmpZhr = null;
        } else {
          _tmpZhr = _cursor.getInt(7);
        }
        final String _tmpParent;
        if (_cursor.isNull(8)) {
          _tmpParent = null;
        } else {
          _tmpParent = _cursor.getString(8);
        }
        final String _tmpSource;
        if (_cursor.isNull(9)) {
          _tmpSource = null;
        } else {
          _tmpSource = _cursor.getString(9);
        }
        final Double _tmpRadiantRaDeg;
        if (_cursor.isNull(10)) {
          _tmpRadiantRaDeg = null;
        } else {
          _tmpRadiantRaDeg = _cursor.getDouble(10);
        }
        final Double _tmpRadiantDecDeg;
        if (_cursor.isNull(11)) {
          _tmpRadiantDecDeg = null;
        } else {
          _tmpRadiantDecDeg = _cursor.getDouble(11);
        }
        _item = new MeteorShower();
        _item.setId(_tmpId);
        _item.setCode(_tmpCode);
        _item.setDateStart(_tmpDateStart);
        _item.setDateEnd(_tmpDateEnd);
        _item.setDateMaxApproximate(_tmpDateMaxApproximate);
        _item.setLongitudeSunMaxDeg(_tmpLongitudeSunMaxDeg);
        _item.setSpeedKms(_tmpSpeedKms);
        _item.setZhr(_tmpZhr);
        _item.setParent(_tmpParent);
        _item.setSource(_tmpSource);
        _item.setRadiantRaDeg(_tmpRadiantRaDeg);
        _item.setRadiantDecDeg(_tmpRadiantDecDeg);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List findActiveOn(int targetDate) {
    // Same join and grouping with only the date test. Showers without radiant rows are therefore
    // kept here, with null radiant coordinates, unlike in the two location-filtered queries.
    final String _sql = "SELECT m.id, m.code, m.date_start, m.date_end, m.date_max_approximate, m.longitude_sun_max_deg, m.speed_kms, m.zhr, m.parent, m.source, AVG(r.ra_deg) AS radiant_ra_deg, AVG(r.dec_deg) AS radiant_dec_deg FROM meteorshowers m LEFT JOIN meteorshower_radiants r ON m.code = r.code GROUP BY m.code HAVING ? BETWEEN m.date_start AND m.date_end ORDER BY m.zhr DESC";
    // One placeholder, the target key.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, targetDate);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Empty when no shower's range contains the key.
      final List<MeteorShower> _result = new ArrayList<MeteorShower>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final MeteorShower _item;
        final int _tmpId;
        _tmpId = _cursor.getInt(0);
        final String _tmpCode;
        if (_cursor.isNull(1)) {
          _tmpCode = null;
        } else {
          _tmpCode = _cursor.getString(1);
        }
        final Integer _tmpDateStart;
        if (_cursor.isNull(2)) {
          _tmpDateStart = null;
        } else {
          _tmpDateStart = _cursor.getInt(2);
        }
        final Integer _tmpDateEnd;
        if (_cursor.isNull(3)) {
          _tmpDateEnd = null;
        } else {
          _tmpDateEnd = _cursor.getInt(3);
        }
        final Integer _tmpDateMaxApproximate;
        if (_cursor.isNull(4)) {
          _tmpDateMaxApproximate = null;
        } else {
          _tmpDateMaxApproximate = _cursor.getInt(4);
        }
        final Double _tmpLongitudeSunMaxDeg;
        if (_cursor.isNull(5)) {
          _tmpLongitudeSunMaxDeg = null;
        } else {
          _tmpLongitudeSunMaxDeg = _cursor.getDouble(5);
        }
        final Integer _tmpSpeedKms;
        if (_cursor.isNull(6)) {
          _tmpSpeedKms = null;
        } else {
          _tmpSpeedKms = _cursor.getInt(6);
        }
        final Integer _tmpZhr;
        if (_cursor.isNull(7)) {
          _tmpZhr = null;
        } else {
          _tmpZhr = _cursor.getInt(7);
        }
        final String _tmpParent;
        if (_cursor.isNull(8)) {
          _tmpParent = null;
        } else {
          _tmpParent = _cursor.getString(8);
        }
        final String _tmpSource;
        if (_cursor.isNull(9)) {
          _tmpSource = null;
        } else {
          _tmpSource = _cursor.getString(9);
        }
        final Double _tmpRadiantRaDeg;
        if (_cursor.isNull(10)) {
          _tmpRadiantRaDeg = null;
        } else {
          _tmpRadiantRaDeg = _cursor.getDouble(10);
        }
        final Double _tmpRadiantDecDeg;
        if (_cursor.isNull(11)) {
          _tmpRadiantDecDeg = null;
        } else {
          _tmpRadiantDecDeg = _cursor.getDouble(11);
        }
        _item = new MeteorShower();
        _item.setId(_tmpId);
        _item.setCode(_tmpCode);
        _item.setDateStart(_tmpDateStart);
        _item.setDateEnd(_tmpDateEnd);
        _item.setDateMaxApproximate(_tmpDateMaxApproximate);
        _item.setLongitudeSunMaxDeg(_tmpLongitudeSunMaxDeg);
        _item.setSpeedKms(_tmpSpeedKms);
        _item.setZhr(_tmpZhr);
        _item.setParent(_tmpParent);
        _item.setSource(_tmpSource);
        _item.setRadiantRaDeg(_tmpRadiantRaDeg);
        _item.setRadiantDecDeg(_tmpRadiantDecDeg);
        _result.add(_item);
      }
      return _result;
    } finally {
      // Closes and releases in every case, as in the other two queries.
      _cursor.close();
      _statement.release();
    }
  }
}
