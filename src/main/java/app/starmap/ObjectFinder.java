/*
 * Builds the list of sky bodies for a chart layer and filters it for one date and observatory.
 * buildItems turns the type ids 1, 2 and 4 into bodies. collectLabels sets up an ObservatoryFilter
 * from the layer number and a minimum rating from the list mode, then takes buildItems' result as
 * its candidates. Each candidate is computed for the selected observatory, matched against the
 * filter, given its events and rating check, and finally sorted with RiseSetComparator. makeItem
 * builds a single body from a BodyId, which layers 7 and 8 use as their reference.
 */
package app.starmap;

import android.app.Application;

import app.nightshift.parcel.GlobalParcel;
import app.route.BodyId;
import app.zenrevio.PlanetEntry;
import app.zenrevio.RiseSetComparator;

import calculation.ObservatoryFilter;

import com.telvetec.nightshift.SkyConstants;
import com.telvetec.nightshift.SkyEventUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import celestial.AltitudeSample;
import celestial.CelestialBody;

import storage.StarRepository;

import org.joda.time.DateTime;

public class ObjectFinder {

    private Application application;
    private List cachedIds=null;
    private ArrayList cachedResults=null;

    public ObjectFinder(Application application){
        this.application= application;
    }

    public ArrayList buildItems(List ids, DateTime date){

        if(cachedIds==null || !cachedIds.equals(ids) || cachedResults==null) {
            cachedResults=new ArrayList();
            // Id 1 adds one body, id 2 adds one body per entry in SkyConstants.PLANETS, and id 4
            // adds one body per type-4 star from the repository; ids not listed here add nothing.
            if (ids.contains(1)) {
                cachedResults.add(SkyEventUtils.createBody(1, 99, date, null));
            }
            if (ids.contains(2)) {
                for (PlanetEntry planet : SkyConstants.PLANETS) {
                    cachedResults.add(SkyEventUtils.createBody(2, planet.getId(), date, planet));
                }
            }
            if (ids.contains(4)) {
                StarRepository starRepository = new StarRepository(application);
                List<AltitudeSample> mainstars = starRepository.findByTypes(Arrays.asList(4));
                for (AltitudeSample star : mainstars) {
                    cachedResults.add(SkyEventUtils.createBody(4, star.getId(), date, star));
                }
            }
        }
        // The field's own list is returned, so collectLabels copies it with addAll before using
        // it.
        return cachedResults;
    }


    /**
     * Looks up the stored sample for the point and hands it to createBody together with the
     * point's type and id.
     */
    public CelestialBody makeItem(BodyId point, DateTime date){

        StarRepository starRepository = new StarRepository(application);
        AltitudeSample star = starRepository.findByBody(point);
        return SkyEventUtils.createBody(point.getType(), point.getId(), date, star);
    }

    public ArrayList collectLabels(GlobalParcel globalParcel, SkyConstants.ListMode listmode, Integer layer, BodyId reference){

        // Only PLANNER mode raises the minimum rating, and it falls back to NONE when the color
        // ranges or their first rating are null.
        SkyConstants.Quality quality=SkyConstants.Quality.NONE;
        switch(listmode){
            case PLANNER:
                quality = (globalParcel.getColorRanges() != null && (globalParcel.getColorRanges().getFirstRating() != null)) ? globalParcel.getColorRanges().getFirstRating() : SkyConstants.Quality.NONE;
                break;
            default:
                break;
        }

        ObservatoryFilter objectfilter=new ObservatoryFilter();
        // Switching on the Integer unboxes it, so a null layer throws NullPointerException; layers
        // 6 and above 8 leave the filter as constructed.
        switch(layer){
            case 1:
                objectfilter.setIds(Arrays.asList(1, 2, 4)).setFlags(true, true, true);
                break;
            case 2:
                objectfilter.setIds(Arrays.asList(1, 2, 4)).setFirstRange(null,7.5,false);
                break;
            case 3:
                objectfilter.setIds(Arrays.asList(4)).setFlags(true, false, false);
                break;
            case 4:
                objectfilter.setIds(Arrays.asList(1, 4)).setThirdRange(30.0,null,false);
                // no break: continues into case 5
            case 5:
                // Layer 4 also runs these calls on the same filter after its own, so the ids and
                // ranges it ends with are what these later calls leave.
                objectfilter.setIds(Arrays.asList(1, 2, 4)).setFlags(true, true, true).setSqmRange(null,30.0);
                break;
            case 7:
                objectfilter.setIds(Arrays.asList(1, 2, 4)).setReference(makeItem(reference, globalParcel.getDate()));
                break;
            case 8:
                objectfilter.setIds(Arrays.asList(1, 2, 4)).setOrigin(makeItem(reference, globalParcel.getDate()),2d);
                break;
        }


        List<CelestialBody> skyObjects=new ArrayList();
        skyObjects.addAll(buildItems(objectfilter.getIds(),globalParcel.getDate()));
        List<CelestialBody> bodies=new ArrayList<>();

        // Every candidate is computed for the selected observatory before any of them is matched.
        for(CelestialBody body : skyObjects){
            body.computeFor(globalParcel.getSelectedObservatory(), globalParcel);
        }


        for(CelestialBody body : skyObjects){
            if(objectfilter.matches(body)){
                // The object returned by calculateEvents replaces the candidate, and that returned
                // object is what gets rated and kept.
                body=SkyEventUtils.calculateEvents(body, globalParcel.getDate(), globalParcel, globalParcel.getSelectedObservatory());
                // A body is kept when its rating ordinal is at least the minimum's; with the
                // default NONE, this compares against NONE's own ordinal.
                if(body.getObservingWindow().getFirstRating().ordinal()>=quality.ordinal()){
                   bodies.add(body);
                }
            }
        }

        Collections.sort(bodies, new RiseSetComparator());


        // The cast holds because bodies was created as an ArrayList.
        return (ArrayList) bodies;
    }
}
