/*
 * Runs the lunar-eclipse range query against a Room database and maps each result row to a
 * LunarEclipse. The method binds the two Julian dates, queries through DBUtil and walks the
 * cursor, converting each column by its position in the SELECT list. It closes the cursor and
 * releases the pooled statement in a finally block. Columns are read by index, so the SELECT list,
 * the index in each read and the matching setter must change together.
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
public final class RoomEclipseDao implements EclipseDao {
  /**
   * Database the query runs on; supplied by the caller and held for the object's life.
   */
  private final RoomDatabase __db;

  public RoomEclipseDao(RoomDatabase __db) {
    this.__db = __db;
  }

  /**
   * Returns the shared immutable empty list from Collections, as a raw List.
   */
  public static List empty() {
    return Collections.emptyList();
  }

  @Override
  public List findLunarEclipses(double startJulianDate, double endJulianDate) {
    // Keeps rows where a5 is below 3 and a0 lies in the inclusive range. With start 2460000.5 and
    // end 2460006.5, a row with a0 2460003.2 and a5 1 is returned; a row with a5 3, or with a0
    // 2460007.0, is not.
    final String _sql = "SELECT id, a0, a1, a2, a3, a4, a5, a6, a7, a8, a9, a10, a11, a12, a13, a14, a15, a16, a17, a18, a19, a20, a21 FROM eclipses_lunar WHERE a5 < 3 AND a0 BETWEEN ? AND ?";
    // The bind arrays are sized from the second argument, so it must equal the number of ?
    // placeholders in the SQL.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    // Placeholders are 1-based and positional: index 1 is the lower bound of BETWEEN and index 2
    // the upper. If start is greater than end, no row can match and the list is empty.
    int _argIndex = 1;
    _statement.bindDouble(_argIndex, startJulianDate);
    _argIndex = 2;
    _statement.bindDouble(_argIndex, endJulianDate);
    // Room check that throws if this blocking call is made inside a suspending transaction.
    __db.assertNotSuspendingTransaction();
    // false asks DBUtil not to copy the cursor into memory, and null passes no cancellation
    // signal, so the cursor stays open on the database until it is closed below.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Presizes the list to the row count; an empty range gives an empty list, never null.
      final List<LunarEclipse> _result = new ArrayList<LunarEclipse>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final LunarEclipse _item;
        final int _tmpId;
        // Column 0 is id; it is read without a null check because the field is a primitive int.
        _tmpId = _cursor.getInt(0);
        final Double _tmpJulianDate;
        // Each column from index 1 onward (a0 through a21) is checked with isNull first, so SQL
        // NULL becomes Java null instead of a zero.
        if (_cursor.isNull(1)) {
          _tmpJulianDate = null;
        } else {
          _tmpJulianDate = _cursor.getDouble(1);
        }
        final Double _tmpUmbraStart;
        if (_cursor.isNull(2)) {
          _tmpUmbraStart = null;
        } else {
          _tmpUmbraStart = _cursor.getDouble(2);
        }
        final Double _tmpUmbraMax;
        if (_cursor.isNull(3)) {
          _tmpUmbraMax = null;
        } else {
          _tmpUmbraMax = _cursor.getDouble(3);
        }
        final Double _tmpUmbraEnd;
        if (_cursor.isNull(4)) {
          _tmpUmbraEnd = null;
        } else {
          _tmpUmbraEnd = _cursor.getDouble(4);
        }
        final Double _tmpPenumbraStart;
        if (_cursor.isNull(5)) {
          _tmpPenumbraStart = null;
        } else {
          _tmpPenumbraStart = _cursor.getDouble(5);
        }
        final Integer _tmpMagnitudeClass;
        if (_cursor.isNull(6)) {
          _tmpMagnitudeClass = null;
        } else {
          // Column 6 (a5) is read with getInt because magnitudeClass is an Integer; every other
          // value column here is a Double.
          _tmpMagnitudeClass = _cursor.getInt(6);
        }
        final Double _tmpPenumbraMax;
        if (_cursor.isNull(7)) {
          _tmpPenumbraMax = null;
        } else {
          _tmpPenumbraMax = _cursor.getDouble(7);
        }
        final Double _tmpPenumbraEnd;
        if (_cursor.isNull(8)) {
          _tmpPenumbraEnd = null;
        } else {
          _tmpPenumbraEnd = _cursor.getDouble(8);
        }
        final Double _tmpGamma;
        if (_cursor.isNull(9)) {
          _tmpGamma = null;
        } else {
          _tmpGamma = _cursor.getDouble(9);
        }
        final Double _tmpSunAltitude;
        if (_cursor.isNull(10)) {
          _tmpSunAltitude = null;
        } else {
          _tmpSunAltitude = _cursor.getDouble(10);
        }
        final Double _tmpMoonAltitude;
        if (_cursor.isNull(11)) {
          _tmpMoonAltitude = null;
        } else {
          _tmpMoonAltitude = _cursor.getDouble(11);
        }
        final Double _tmpMoonAzimuth;
        if (_cursor.isNull(12)) {
          _tmpMoonAzimuth = null;
        } else {
          _tmpMoonAzimuth = _cursor.getDouble(12);
        }
        final Double _tmpSunAzimuth;
        if (_cursor.isNull(13)) {
          _tmpSunAzimuth = null;
        } else {
          _tmpSunAzimuth = _cursor.getDouble(13);
        }
        final Double _tmpDuration;
        if (_cursor.isNull(14)) {
          _tmpDuration = null;
        } else {
          _tmpDuration = _cursor.getDouble(14);
        }
        final Double _tmpMaxAltitude;
        if (_cursor.isNull(15)) {
          _tmpMaxAltitude = null;
        } else {
          _tmpMaxAltitude = _cursor.getDouble(15);
        }
        final Double _tmpRa;
        if (_cursor.isNull(16)) {
          _tmpRa = null;
        } else {
          _tmpRa = _cursor.getDouble(16);
        }
        final Double _tmpDec;
        if (_cursor.isNull(17)) {
          _tmpDec = null;
        } else {
          _tmpDec = _cursor.getDouble(17);
        }
        final Double _tmpVisibility;
        if (_cursor.isNull(18)) {
          _tmpVisibility = null;
        } else {
          _tmpVisibility = _cursor.getDouble(18);
        }
        final Double _tmpElongation;
        if (_cursor.isNull(19)) {
          _tmpElongation = null;
        } else {
          _tmpElongation = _cursor.getDouble(19);
        }
        final Double _tmpPhase;
        if (_cursor.isNull(20)) {
          _tmpPhase = null;
        } else {
          _tmpPhase = _cursor.getDouble(20);
        }
        final Double _tmpSeparation;
        if (_cursor.isNull(21)) {
          _tmpSeparation = null;
        } else {
          _tmpSeparation = _cursor.getDouble(21);
        }
        final Double _tmpAngle;
        if (_cursor.isNull(22)) {
          _tmpAngle = null;
        } else {
          _tmpAngle = _cursor.getDouble(22);
        }
        // The object is built only after all 23 columns are read, then filled through setters in
        // SELECT-list order.
        _item = new LunarEclipse();
        _item.setId(_tmpId);
        _item.setJulianDate(_tmpJulianDate);
        _item.setUmbraStart(_tmpUmbraStart);
        _item.setUmbraMax(_tmpUmbraMax);
        _item.setUmbraEnd(_tmpUmbraEnd);
        _item.setPenumbraStart(_tmpPenumbraStart);
        _item.setMagnitudeClass(_tmpMagnitudeClass);
        _item.setPenumbraMax(_tmpPenumbraMax);
        _item.setPenumbraEnd(_tmpPenumbraEnd);
        _item.setGamma(_tmpGamma);
        _item.setSunAltitude(_tmpSunAltitude);
        _item.setMoonAltitude(_tmpMoonAltitude);
        _item.setMoonAzimuth(_tmpMoonAzimuth);
        _item.setSunAzimuth(_tmpSunAzimuth);
        _item.setDuration(_tmpDuration);
        _item.setMaxAltitude(_tmpMaxAltitude);
        _item.setRa(_tmpRa);
        _item.setDec(_tmpDec);
        _item.setVisibility(_tmpVisibility);
        _item.setElongation(_tmpElongation);
        _item.setPhase(_tmpPhase);
        _item.setSeparation(_tmpSeparation);
        _item.setAngle(_tmpAngle);
        _result.add(_item);
      }
      return _result;
    } finally {
      // Runs on success and on exceptions; release returns the statement to Room's shared pool, so
      // it must not be used afterwards.
      _cursor.close();
      _statement.release();
    }
  }
}
