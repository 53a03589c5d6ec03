/*
 * Lays out star symbols and text labels on a chart and avoids overlaps between them. The expected
 * call order is loadObjects, which fills objects from the repository, then filterByAltitude, which
 * keeps the stars above the horizon with an adjusted magnitude, then projectStars, which turns
 * those stars into screen points and queues their labels and occupied areas, and finally
 * placeLabels. placeLabels tries eight directions for each label and keeps the one with the fewest
 * overlaps with occupied areas. Labels and occupied areas persist across calls until the clear
 * methods run, and each label that gets placed becomes an occupied area for the labels after it.
 * loadNearby separately gathers repository samples that are above the horizon.
 */
package app.starmap;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Build;

import app.constellation.CircleShape;
import app.constellation.CelestialObject;
import app.constellation.Geometry;
import app.constellation.LabelPlacement;
import app.constellation.Marker;
import app.constellation.NameLengthComparator;
import app.constellation.ObjectType;
import app.constellation.PlottedPoint;
import app.constellation.Point;
import app.constellation.ShapeGeometry;
import app.constellation.DeepSkyBody;
import app.constellation.ShapeType;
import app.constellation.ChartLabel;
import app.constellation.SymbolRenderer;

import app.nightshift.parcel.Observatory;

import app.route.Dimensions;
import app.route.Ephemeris;
import app.route.Projection;

import com.telvetec.nightshift.Astronomy;
import com.telvetec.nightshift.NightshiftUtils;
import com.telvetec.nightshift.SkyLabels;
import com.telvetec.nightshift.chart.ChartView;
import com.telvetec.nightshift.chart.MapProjection;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import celestial.AltitudeSample;

import storage.StarRepository;

public class StarLabelLayout {
    /**
     * Holds the stars that survived filterByAltitude; each one carries its azimuth and altitude as
     * its region.
     */
    private ArrayList placedStars=new ArrayList();
    private ArrayList nearbyObjects=new ArrayList<>();
    private List objects;
    /**
     * Labels waiting to be placed, in the order that sortLabels leaves them.
     */
    private CopyOnWriteArrayList labels= new CopyOnWriteArrayList<>();
    /**
     * Screen areas that labels try to avoid: star discs from projectStars plus every label already
     * placed.
     */
    private CopyOnWriteArrayList occupied= new CopyOnWriteArrayList<>();
    /**
     * Star points placed on screen by the latest projectStars call.
     */
    private CopyOnWriteArrayList projectedItems= new CopyOnWriteArrayList<>();
    private CopyOnWriteArrayList placedLabels=new CopyOnWriteArrayList<>();
    private StarRepository repository;
    /**
     * A scratch rectangle that placeLabels overwrites with each label's text size.
     */
    private final Rect textBounds =new Rect();

    public StarLabelLayout(Application application){
        repository=new StarRepository(application);
    }

    public void addOccupied(Marker item){
        occupied.add(item);
    }

    public void addLabel(ChartLabel item){
        labels.add(item);
    }

    public void clearOccupied(){
        occupied.clear();
    }

    public void clearLabels(){
        labels.clear();
    }


    public CopyOnWriteArrayList getOccupied(){
        return occupied;
    }

    public ArrayList getNearby(){
        return nearbyObjects;
    }

    public CopyOnWriteArrayList getLabels(){
        return labels;
    }

    public int getLabelCount(){
        return labels.size();
    }

    /**
     * Gives 9.5 when the preference flag is set and 7.5 otherwise, including when preferences is
     * null; loadObjects passes this value to the repository.
     */
    public float getBaseSize(SharedPreferences preferences){
        return (( preferences!=null && preferences.getBoolean("preferences_supporter_flag", false)) ? 9.5f : 7.5f);
    }

    public CopyOnWriteArrayList getProjected(){
        return projectedItems;
    }

    /**
     * Holds one candidate angle, which placeLabels passes to ShapeGeometry.computeAnchor; only the
     * second constructor argument is stored.
     */
    public static class LabelDirection{
        private int angle;

        public LabelDirection(int ordinal, int angle){
            this.angle=angle;
        }
    }

   /**
    * Tried in this order: the four diagonals, then 90 and 270, then 0 and 180. Because only a
    * strictly lower count replaces the best, the earliest direction among those tied wins.
    */
   LabelDirection DIRECTIONS[]={
            new LabelDirection(0,45),
            new LabelDirection(0,135),
            new LabelDirection(0,225),
            new LabelDirection(0,315),
            new LabelDirection(0,90),
            new LabelDirection(0,270),
            new LabelDirection(0,0),
            new LabelDirection(0,180),
    };

    public void loadObjects(Observatory observatory, SharedPreferences preferences, Integer layer){
        // Replaces objects on each call; filterByAltitude iterates objects, so it fails with
        // NullPointerException if this has not run first.
        objects=repository.loadAll(observatory,getBaseSize(preferences),layer);
    }

    public void filterByAltitude(Observatory observatory, double date, Double magnitude){
        // placedStars is rebuilt from scratch, so any stars that have set since the last call are
        // dropped.
        placedStars.clear();
        NightshiftUtils.logMessage("Start getting stars from database");
        NightshiftUtils.logMessage("Done getting stars from database");
        //keeping only stars above the horizon, allowing for refraction
        NightshiftUtils.logMessage("Start preparing stars");
        for(Object object : objects){
            CelestialObject star=(CelestialObject) object;
            Projection view = new Projection(date, observatory, new Ephemeris(star.getPosition().getRightAscension(), star.getPosition().getDeclination()));
            double altitude = view.getOffset().getAltitude();
            if(altitude>=-0.5667){
                double azimuth = view.getOffset().getAzimuth();
                // When this returns a value, it is added to the catalog magnitude; for example,
                // 2.0 plus 0.3 gives 2.3. A null result keeps the catalog magnitude.
                Double transparency = Astronomy.effectiveDiameter(Astronomy.airmass(altitude), magnitude, true);
                double siz=star.getMagnitude();
                if(transparency!=null){
                    siz = star.getMagnitude() + transparency;
                }
                placedStars.add(new CelestialObject(star.getId(), star.getPosition().getRightAscension(), star.getPosition().getDeclination(), siz, star.getCatBayer(), star.getCatFlamsteed(), star.getCatBayerExt(), star.getCommonName(), star.getConstellation(), star.getSpectralType(), new Dimensions(azimuth, altitude)));
            }
        }
        NightshiftUtils.logMessage("Done preparing stars");
    }

    public  CopyOnWriteArrayList placeLabels(DeepSkyBody style, Paint starPaint, Paint objectPaint) {
        Paint paint;
        int frameColor;

        // Only the result list is reset here; occupied keeps growing as labels are placed unless
        // clearOccupied is called.
        placedLabels.clear();

        // Labels earlier in the sorted order claim space first, so the order decides which label
        // wins a crowded spot.
        sortLabels();
        for (ChartLabel label : (CopyOnWriteArrayList<ChartLabel>) this.getLabels()) {
            if(label.getName()==null){
                continue;
            }
            // Star proper names use starPaint and every other type uses objectPaint; in each case
            // a filled marker takes the faint variant of the color.
            switch (label.getType()) {
                case STAR_PROPER_NAME:
                    paint = starPaint;
                    frameColor=(label.getMarker().isFilled())? style.getFaintBorderColor() : style.getBorderColor();
                    break;
                case DEEPSKY_DESIGNATION:
                    paint = objectPaint;
                    frameColor=(label.getMarker().isFilled())? style.getSecondaryFaintColor() : style.getSecondaryFillColor();
                    break;
                case METEORSHOWER_DESIGNATION:
                    paint = objectPaint;
                    frameColor=(label.getMarker().isFilled())?  style.getAccentFaintColor() : style.getAccentFillColor();
                    break;
                default:
                    paint = objectPaint;
                    frameColor=(label.getMarker().isFilled())? style.getFaintBorderColor() : style.getBorderColor();
                    break;
            }
            paint.getTextBounds(label.getName(), 0, label.getName().length(), textBounds);

            //getting best location for label to take least collisions with other objects
            int min_collitions = Integer.MAX_VALUE;
            ChartLabel bestlabel = null;
            for(StarLabelLayout.LabelDirection position : DIRECTIONS){ //check collitions for each position
                // For each direction, the label is anchored around its marker at handle radius and
                // framed by the measured text size.
                LabelPlacement placement = ShapeGeometry.computeAnchor(label, position.angle, style.getHandleRadius());
                Geometry projection = ShapeGeometry.placeByAnchor(placement, textBounds, textBounds, 2f, 0f);
                int collitions =0;
                for(Marker occupy : (CopyOnWriteArrayList<Marker>) occupied){
                    if(ShapeGeometry.collides(projection, occupy.getShape())){
                        collitions++;
                    }
                }

                // Each improvement writes position, geometry, paint and color onto the label
                // itself, so after the loop the label holds its best direction. Stopping at one
                // collision is enough because one collision already qualifies the label for
                // placement.
                if(collitions<min_collitions){
                    label.setStyle(new Point(projection.getLeft(),projection.getTop()+projection.getBottom()));
                    label.setGeometry(projection);
                    label.setPaint(paint);
                    label.setSize(frameColor);
                    bestlabel=label;
                    min_collitions=collitions;
                    if(min_collitions<=1){
                        break;
                    }
                }
            }

            //only add the label if it collides with at most one occupied area, unless it is flagged visible
            if((bestlabel!=null) && (min_collitions<=1 || bestlabel.isVisible())){
                placedLabels.add(bestlabel);
                // The placed label's frame becomes an occupied area with id 0, so labels later in
                // the order steer around it.
                occupied.add(new Marker(0,label.getGeometry()));
            }

        }
        return placedLabels;
    }


    public void projectStars(Context context, Dimensions center, float magnitudemin, float offset, DeepSkyBody style, ArrayList spectral, float starDistanceCorrection, boolean isSuper, boolean noColor,
                             float maxXDimension, float maxYDimension, float showLabels, float showNames, float showColor){
        // count tallies the stars that get projected; index is the 1-based position in
        // placedStars, counted for every star, and it serves as the occupied marker id.
        int count=0;
        int index=0;

        projectedItems.clear();
        for(CelestialObject star : (ArrayList<CelestialObject>) placedStars){
            index++;
            // Folds the azimuth difference into the range -180 to under 180. For a star at 10 with
            // the center at 350: -340 % 360 is -340, plus 540 gives 200, 200 % 360 is 200, and
            // minus 180 gives 20.
            double azDiff = ((star.getRegion().getAzimuth() - center.getAzimuth()) % 360 + 540) % 360 - 180;
            // A star is kept when it is brighter than magnitudemin, meaning a smaller number, and
            // lies within half of offset on either side of the center azimuth.
            if(star.getMagnitude()<magnitudemin && Math.abs(azDiff) <= (offset/2)){
                Point screen = MapProjection.latLngToScreen(star.getRegion(),center);
                float siz=SymbolRenderer.magnitudeToSize(style, magnitudemin, star.getMagnitude());
                if(screen!=null){
                    int color = style.getForegroundColor();

                    if(isSuper && !noColor && star.getSpectralType() != null && star.getMagnitude()<showColor){
                        for(ChartView.SpectralClass spec : (ArrayList<ChartView.SpectralClass>) spectral){
                            // The spectral class is matched on the first character of the
                            // spectral type, and the first matching class sets the color.
                            if(spec.getLabel().equals(star.getSpectralType().substring(0,1))){
                               color = spec.getColor();
                               break;
                            }
                        }
                     }

                    PlottedPoint item = new PlottedPoint(new CircleShape(screen.getX(),screen.getY(),siz), 3, star.getId(), star.getCommonName(), null, star.getMagnitude(), color, false, false);
                    // The point must lie strictly inside the screen bounds, and
                    // ShapeGeometry.findNearest must return null against the stars already
                    // projected, so stars earlier in placedStars take precedence.
                    if(screen.getX()>0 && screen.getX()<maxXDimension && screen.getY()>0 && screen.getY()<maxYDimension && ShapeGeometry.findNearest(item, projectedItems)==null){
                        projectedItems.add(item);
                        count++;

                        //label addding
                        if(star.getMagnitude()<showLabels){
                            String cat = SkyLabels.formatCatalogName(context, star, false);
                            addLabel(new ChartLabel(cat,null, Color.BLUE,700,1, item, ShapeType.CIRCLE, ObjectType.STAR_DESIGNATION, false));
                        }
                        if(star.getMagnitude()<showNames && star.getCommonName()!=null){
                            addLabel(new ChartLabel(star.getCommonName(),null,Color.BLUE,700,1, item, ShapeType.CIRCLE, ObjectType.STAR_PROPER_NAME, false));
                        }

                        // Stars of size 1 or less add no occupied area, so labels may be drawn
                        // over them.
                        if(siz>2) { //cornerRadius only applies to bigger stars
                            addOccupied(new Marker(index,new Geometry(screen.getX(),screen.getY(),siz+style.getCornerRadius())));
                        }
                        else if (siz>1) {
                            addOccupied(new Marker(index,new Geometry(screen.getX(),screen.getY(),siz+style.getThickStroke())));
                        }
                    }
                }
            }
        }
        NightshiftUtils.logMessage("Projected stars: "+count);
    }

    /**
     * Rebuilds nearbyObjects with the repository's samples for this magnitude and type, keeping
     * only those at or above the same horizon limit that filterByAltitude uses.
     */
    public void loadNearby(Observatory observatory, double date, float magnitude, Integer type, Double transparency){
        nearbyObjects.clear();
        for(AltitudeSample samp : (ArrayList<AltitudeSample>) repository.findNearby(observatory, magnitude, type)){
            Projection view = new Projection(date,observatory, new Ephemeris(samp.getPosition().getRightAscension(),samp.getPosition().getDeclination()));
            double altitude = view.getOffset().getAltitude();
            // above the horizon, allowing for refraction
            if(altitude>=-0.5667){
                nearbyObjects.add(samp);
            }
        }
    }

    /**
     * Sorts in place with NameLengthComparator on Android API 24 and above; on older versions the
     * labels keep their insertion order.
     */
    public void sortLabels(){
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            labels.sort(new NameLengthComparator());
        }
    }

}
