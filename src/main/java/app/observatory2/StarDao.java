/*
 * Declares the two star queries that StarDaoImpl runs against the stars table.
 */
package app.observatory2;

import java.util.List;

public interface StarDao {
  List<Star> getVisibleStars(double latitude, double margin, double maxMag);

  List<Star> getVisibleStarsWithId(double latitude, double margin, double maxMag, int starId);
}
