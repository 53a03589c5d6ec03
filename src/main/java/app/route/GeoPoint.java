/*
 * Stores a longitude and latitude pair after passing both through Astronomy.foldAngles, taking
 * element 0 as longitude and element 1 as latitude.
 */
package app.route;

import com.telvetec.nightshift.Astronomy;

public class GeoPoint {
  
  double longitude;
  double latitude;
  
    public GeoPoint( double longitude, double latitude ) {
        double[] adjustedPair = Astronomy.foldAngles(longitude, latitude);
        this.longitude = adjustedPair[0];
        this.latitude = adjustedPair[1];
    }
      
    public double getLatitude() {
        return latitude;
    }
    public double getLongitude() {; 
        return longitude;
    }
    
  
}
