/*
 * Answers the two StarDao queries against the stars table through one RoomDatabase. Each method
 * binds its arguments to a pooled RoomSQLiteQuery and runs it. It maps each cursor row onto a new
 * Star through its setters, null-checking every column, then closes the cursor and releases the
 * query in finally. Both queries filter by a declination bound that depends on the sign of
 * latitude and by magnitude. Both return rows in ascending magnitude_visual_tycho order.
 */
package app.observatory2;

import android.database.Cursor;

import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.DBUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@SuppressWarnings({"unchecked", "deprecation"})
public final class StarDaoImpl implements StarDao {
  // Database that every query here runs against; the class holds no other state.
  private final RoomDatabase __db;

  public StarDaoImpl(RoomDatabase __db) {
    this.__db = __db;
  }

  // This DAO needs no type converters.
  public static List getRequiredConverters() {
    return Collections.emptyList();
  }

  // Returns stars that pass the declination bound and have magnitude_visual_tycho at most maxMag,
  // in ascending magnitude order, or an empty list when none pass.
  @Override
  public List<Star> getVisibleStars(final double latitude, final double margin, final double maxMag) {
    // Placeholders read, in order: latitude for the CASE test, margin and latitude for the THEN
    // bound, margin and latitude for the ELSE bound, then maxMag. With latitude 40 and margin 10,
    // the test picks THEN and keeps decdeg_icrs > -90+10+40 = -40. With latitude -30 and margin
    // 10, it picks ELSE and keeps decdeg_icrs < 90-10-30 = 50. A NULL decdeg_icrs or magnitude
    // makes its comparison NULL, so that row is left out.
    final String _sql = "SELECT id, cat_hip, radeg_icrs, decdeg_icrs, magnitude_visual_tycho, cat_bayer, cat_bayer_ext, cat_flamsteed, spectral_type, common_name, constellation from stars WHERE CASE WHEN ? >= 0 THEN decdeg_icrs > -90+?+? ELSE decdeg_icrs < 90-?+? END = 1 AND magnitude_visual_tycho <= ? ORDER BY magnitude_visual_tycho ASC";
    // Six matches the six placeholders in the SQL; acquire sizes the bind slots from this count.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 6);
    int _argIndex = 1;
    // latitude is bound three times because the CASE test and each of its two branches need their
    // own placeholder.
    _statement.bindDouble(_argIndex, latitude);
    _argIndex = 2;
    _statement.bindDouble(_argIndex, margin);
    _argIndex = 3;
    _statement.bindDouble(_argIndex, latitude);
    _argIndex = 4;
    _statement.bindDouble(_argIndex, margin);
    _argIndex = 5;
    _statement.bindDouble(_argIndex, latitude);
    _argIndex = 6;
    _statement.bindDouble(_argIndex, maxMag);
    __db.assertNotSuspendingTransaction();
    // No cancellation signal is passed; the cursor and the pooled query are both closed in
    // finally, even if mapping throws.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // These are fixed positions in the SELECT list, not looked up by name. radeg_icrs and
      // decdeg_icrs land in radeg and decdeg, and magnitude_visual_tycho goes through
      // setMagnitude.
      final int _cursorIndexOfId = 0;
      final int _cursorIndexOfCatHip = 1;
      final int _cursorIndexOfRadeg = 2;
      final int _cursorIndexOfDecdeg = 3;
      final int _cursorIndexOfMagnitude = 4;
      final int _cursorIndexOfCatBayer = 5;
      final int _cursorIndexOfCatBayerExt = 6;
      final int _cursorIndexOfCatFlamsteed = 7;
      final int _cursorIndexOfSpectralType = 8;
      final int _cursorIndexOfCommonName = 9;
      final int _cursorIndexOfConstellation = 10;
      final List<Star> _result = new ArrayList<Star>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final Star _item;
        _item = new Star();
        final Integer _tmpId;
        // Every column, id included, is null-checked, so a NULL in the table becomes a null field
        // in the Star.
        if (_cursor.isNull(_cursorIndexOfId)) {
          _tmpId = null;
        } else {
          _tmpId = _cursor.getInt(_cursorIndexOfId);
        }
        _item.setId(_tmpId);
        final Integer _tmpCatHip;
        if (_cursor.isNull(_cursorIndexOfCatHip)) {
          _tmpCatHip = null;
        } else {
          _tmpCatHip = _cursor.getInt(_cursorIndexOfCatHip);
        }
        _item.setCatHip(_tmpCatHip);
        final Double _tmpRadeg;
        if (_cursor.isNull(_cursorIndexOfRadeg)) {
          _tmpRadeg = null;
        } else {
          _tmpRadeg = _cursor.getDouble(_cursorIndexOfRadeg);
        }
        _item.setRadeg(_tmpRadeg);
        final Double _tmpDecdeg;
        if (_cursor.isNull(_cursorIndexOfDecdeg)) {
          _tmpDecdeg = null;
        } else {
          _tmpDecdeg = _cursor.getDouble(_cursorIndexOfDecdeg);
        }
        _item.setDecdeg(_tmpDecdeg);
        final Double _tmpMagnitude;
        if (_cursor.isNull(_cursorIndexOfMagnitude)) {
          _tmpMagnitude = null;
        } else {
          _tmpMagnitude = _cursor.getDouble(_cursorIndexOfMagnitude);
        }
        _item.setMagnitude(_tmpMagnitude);
        final String _tmpCatBayer;
        if (_cursor.isNull(_cursorIndexOfCatBayer)) {
          _tmpCatBayer = null;
        } else {
          _tmpCatBayer = _cursor.getString(_cursorIndexOfCatBayer);
        }
        _item.setCatBayer(_tmpCatBayer);
        final Integer _tmpCatBayerExt;
        if (_cursor.isNull(_cursorIndexOfCatBayerExt)) {
          _tmpCatBayerExt = null;
        } else {
          _tmpCatBayerExt = _cursor.getInt(_cursorIndexOfCatBayerExt);
        }
        _item.setCatBayerExt(_tmpCatBayerExt);
        final Integer _tmpCatFlamsteed;
        if (_cursor.isNull(_cursorIndexOfCatFlamsteed)) {
          _tmpCatFlamsteed = null;
        } else {
          _tmpCatFlamsteed = _cursor.getInt(_cursorIndexOfCatFlamsteed);
        }
        _item.setCatFlamsteed(_tmpCatFlamsteed);
        final String _tmpSpectralType;
        if (_cursor.isNull(_cursorIndexOfSpectralType)) {
          _tmpSpectralType = null;
        } else {
          _tmpSpectralType = _cursor.getString(_cursorIndexOfSpectralType);
        }
        _item.setSpectralType(_tmpSpectralType);
        final String _tmpCommonName;
        if (_cursor.isNull(_cursorIndexOfCommonName)) {
          _tmpCommonName = null;
        } else {
          _tmpCommonName = _cursor.getString(_cursorIndexOfCommonName);
        }
        _item.setCommonName(_tmpCommonName);
        final String _tmpConstellation;
        if (_cursor.isNull(_cursorIndexOfConstellation)) {
          _tmpConstellation = null;
        } else {
          _tmpConstellation = _cursor.getString(_cursorIndexOfConstellation);
        }
        _item.setConstellation(_tmpConstellation);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Same filter and order as getVisibleStars, except that the star with starId passes the
  // magnitude test whatever its magnitude; it must still pass the declination bound. With maxMag 4
  // and starId 9, where star 9 has magnitude 6, star 9 is returned and sorted by its magnitude
  // among the others.
  @Override
  public List<Star> getVisibleStarsWithId(final double latitude, final double margin, final double maxMag,
      final int starId) {
    // Seven placeholders: the first six match getVisibleStars, and the seventh, starId, feeds
    // stars.id = ?. The parentheses keep the OR inside the magnitude test, so it never bypasses
    // the declination CASE.
    final String _sql = "SELECT id, cat_hip, radeg_icrs, decdeg_icrs, magnitude_visual_tycho, cat_bayer, cat_bayer_ext, cat_flamsteed, spectral_type, common_name, constellation from stars WHERE CASE WHEN ? >= 0 THEN decdeg_icrs > -90+?+? ELSE decdeg_icrs < 90-?+? END = 1 AND (magnitude_visual_tycho <= ? OR stars.id = ?) ORDER BY magnitude_visual_tycho ASC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 7);
    int _argIndex = 1;
    _statement.bindDouble(_argIndex, latitude);
    _argIndex = 2;
    _statement.bindDouble(_argIndex, margin);
    _argIndex = 3;
    _statement.bindDouble(_argIndex, latitude);
    _argIndex = 4;
    _statement.bindDouble(_argIndex, margin);
    _argIndex = 5;
    _statement.bindDouble(_argIndex, latitude);
    _argIndex = 6;
    _statement.bindDouble(_argIndex, maxMag);
    _argIndex = 7;
    // starId is bound with bindLong because it is an int compared against the integer id column.
    _statement.bindLong(_argIndex, starId);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = 0;
      final int _cursorIndexOfCatHip = 1;
      final int _cursorIndexOfRadeg = 2;
      final int _cursorIndexOfDecdeg = 3;
      final int _cursorIndexOfMagnitude = 4;
      final int _cursorIndexOfCatBayer = 5;
      final int _cursorIndexOfCatBayerExt = 6;
      final int _cursorIndexOfCatFlamsteed = 7;
      final int _cursorIndexOfSpectralType = 8;
      final int _cursorIndexOfCommonName = 9;
      final int _cursorIndexOfConstellation = 10;
      // Sized from getCount; an empty result skips the loop and returns an empty list.
      final List<Star> _result = new ArrayList<Star>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final Star _item;
        _item = new Star();
        final Integer _tmpId;
        if (_cursor.isNull(_cursorIndexOfId)) {
          _tmpId = null;
        } else {
          _tmpId = _cursor.getInt(_cursorIndexOfId);
        }
        _item.setId(_tmpId);
        final Integer _tmpCatHip;
        if (_cursor.isNull(_cursorIndexOfCatHip)) {
          _tmpCatHip = null;
        } else {
          _tmpCatHip = _cursor.getInt(_cursorIndexOfCatHip);
        }
        _item.setCatHip(_tmpCatHip);
        final Double _tmpRadeg;
        if (_cursor.isNull(_cursorIndexOfRadeg)) {
          _tmpRadeg = null;
        } else {
          _tmpRadeg = _cursor.getDouble(_cursorIndexOfRadeg);
        }
        _item.setRadeg(_tmpRadeg);
        final Double _tmpDecdeg;
        if (_cursor.isNull(_cursorIndexOfDecdeg)) {
          _tmpDecdeg = null;
        } else {
          _tmpDecdeg = _cursor.getDouble(_cursorIndexOfDecdeg);
        }
        _item.setDecdeg(_tmpDecdeg);
        final Double _tmpMagnitude;
        if (_cursor.isNull(_cursorIndexOfMagnitude)) {
          _tmpMagnitude = null;
        } else {
          _tmpMagnitude = _cursor.getDouble(_cursorIndexOfMagnitude);
        }
        _item.setMagnitude(_tmpMagnitude);
        final String _tmpCatBayer;
        if (_cursor.isNull(_cursorIndexOfCatBayer)) {
          _tmpCatBayer = null;
        } else {
          _tmpCatBayer = _cursor.getString(_cursorIndexOfCatBayer);
        }
        _item.setCatBayer(_tmpCatBayer);
        final Integer _tmpCatBayerExt;
        if (_cursor.isNull(_cursorIndexOfCatBayerExt)) {
          _tmpCatBayerExt = null;
        } else {
          _tmpCatBayerExt = _cursor.getInt(_cursorIndexOfCatBayerExt);
        }
        _item.setCatBayerExt(_tmpCatBayerExt);
        final Integer _tmpCatFlamsteed;
        if (_cursor.isNull(_cursorIndexOfCatFlamsteed)) {
          _tmpCatFlamsteed = null;
        } else {
          _tmpCatFlamsteed = _cursor.getInt(_cursorIndexOfCatFlamsteed);
        }
        _item.setCatFlamsteed(_tmpCatFlamsteed);
        final String _tmpSpectralType;
        if (_cursor.isNull(_cursorIndexOfSpectralType)) {
          _tmpSpectralType = null;
        } else {
          _tmpSpectralType = _cursor.getString(_cursorIndexOfSpectralType);
        }
        _item.setSpectralType(_tmpSpectralType);
        final String _tmpCommonName;
        if (_cursor.isNull(_cursorIndexOfCommonName)) {
          _tmpCommonName = null;
        } else {
          _tmpCommonName = _cursor.getString(_cursorIndexOfCommonName);
        }
        _item.setCommonName(_tmpCommonName);
        final String _tmpConstellation;
        if (_cursor.isNull(_cursorIndexOfConstellation)) {
          _tmpConstellation = null;
        } else {
          _tmpConstellation = _cursor.getString(_cursorIndexOfConstellation);
        }
        _item.setConstellation(_tmpConstellation);
        // Stars are added in cursor order, which keeps the SQL's magnitude ordering.
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }
}
