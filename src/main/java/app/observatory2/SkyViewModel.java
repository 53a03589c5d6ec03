package app.observatory2;

import android.app.Application;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Transformations;
import androidx.paging.LivePagedListBuilder;
import androidx.paging.PagedList;

import app.nightshift.parcel.Observatory;
import app.route.Extent;
import app.route.Segment;

import astro.AstroMath;
import astro.DateTime;

import com.telvetec.nightshift.NightshiftUtils;
import com.telvetec.nightshift.GeoUtils;
import com.telvetec.nightshift.database.RoomCatalogDatabase;

import eclipse.LunarEclipseItem;
import search.SearchCache;

import java.util.ArrayList;
import java.util.List;

/**
 * Exposes catalog queries to the UI. All four DAOs come from the single RoomCatalogDatabase
 * instance. The searchQuery LiveData drives the paged search results.
 */
public class SkyViewModel extends AndroidViewModel
{
    private SkyEventDao skyEventDao;
    private MeteorShowerDao meteorShowerDao;
    private EclipseDao eclipseDao;
    private StarDao observerDao;

    private Application application;

    private MutableLiveData<String> searchQuery = new MutableLiveData<>();
    private SearchCache searchCache = null;


    public SkyViewModel(Application application)
    {
        super(application);

        this.application = application;

        RoomCatalogDatabase db = RoomCatalogDatabase.getInstance(application);

        skyEventDao = db.skyEventDao();
        meteorShowerDao = db.meteorShowerDao();
        eclipseDao = db.eclipseDao();
        observerDao = db.starDao();
    }


    /**
     * Null, empty and "%%" all count as no search and fall back to findWithin. Any other text goes
     * to searchByName unchanged.
     */
    private LiveData<PagedList<SkyEvent>> search(Observatory o, String criteria)
    {
        if (criteria != null && !criteria.equals("") && !criteria.equals("%%"))
        {
            NightshiftUtils.logMessage("SEARCH: " + criteria);
            // The second DAO argument is fixed at 10D in both branches, and each page holds 100
            // rows.
            return new LivePagedListBuilder<>(skyEventDao.searchByName(o.getCoordinates().getLatitude(),10D, criteria), 100).build();
        }
        NightshiftUtils.logMessage("SEARCH CLEARED");
        return new LivePagedListBuilder<>(skyEventDao.findWithin(o.getCoordinates().getLatitude(),10D), 100).build();
    }


    /**
     * With a null observatory there is no latitude filter, and showers without radiant rows are
     * kept. Returns an ArrayList of Segment, which may be empty but is never null.
     */
    public ArrayList getVisibleShowers(DateTime date, Observatory o)
    {
        int targetDate = GeoUtils.yearMonthKey(date);
        int year = date.getYear();

        List<MeteorShower> results = null;

        if (o != null)
        {
            results = meteorShowerDao.findActive(targetDate, o.getCoordinates().getLatitude(), -0.5667);
        }
        else
        {
            results = meteorShowerDao.findActiveOn(targetDate);
        }

        ArrayList<Segment> showerList = new ArrayList<>();

        if (results != null)
        {
            for (MeteorShower ms : results)
            {
                // Showers with no approximate maximum date are dropped, so the result can be
                // shorter than the query result.
                if (ms.getDateMaxApproximate() !=null)
                {
                    // The radiant is null when the averaged RA is null, which only findActiveOn
                    // can return. The year passed in comes from the requested date, not from the
                    // shower row.
                    Segment s = new Segment(ms.getId(), ms.getCode(), ms.getParent(), ms.getRadiantRaDeg() != null ? new Extent(ms.getRadiantRaDeg(), ms.getRadiantDecDeg()) : null, ms.getDateStart(), ms.getDateEnd(), ms.getDateMaxApproximate(), year, ms.getSpeedKms(), ms.getZhr(), ms.getLongitudeSunMaxDeg());
                    showerList.add(s);
                }
            }
        }
        return showerList;
    }


    public LiveData<PagedList<SkyEvent>> getSearchResults(Observatory o)
    {
        // Every call creates a new switchMap. A change to the query rebuilds the paged list for
        // the observatory captured here.
        return Transformations.switchMap(searchQuery, query -> search(o, query));
    }


    /**
     * A null date gives null, not an empty list, so callers must check for it.
     */
    public ArrayList getEclipses(DateTime date)
    {
        if (date != null)
        {
            ArrayList<LunarEclipseItem> list = new ArrayList<>();

            double start = AstroMath.toRadians(date.getField(1).getValue());
            double end = AstroMath.toRadians(date.getFieldAt(5).getValue());

            // Both bounds are inclusive and are compared directly with the stored a0 values.
            List<LunarEclipse> results = eclipseDao.findLunarEclipses(start, end);

            for (LunarEclipse item : results)
            {
                LunarEclipseItem eclipse = new LunarEclipseItem (item.getJulianDate(), item.getUmbraStart(), item.getUmbraMax(), item.getUmbraEnd(), item.getPenumbraStart(), item.getMagnitudeClass(), item.getPenumbraMax(), item.getPenumbraEnd(), item.getGamma(), item.getSunAltitude(), item.getMoonAltitude(), item.getMoonAzimuth(), item.getSunAzimuth(), item.getDuration(), item.getMaxAltitude(), item.getRa(), item.getDec(), item.getVisibility(), item.getElongation(), item.getPhase(), item.getSeparation(), item.getAngle());
                list.add(eclipse);
            }
            return list;
        }
        else
        {
            return null;
        }
    }


    /**
     * The observatory must be non-null because its latitude is read unconditionally. The DAO
     * returns at most one shower.
     */
    public ArrayList getUpcomingShowers(DateTime now, Observatory o)
    {
        int targetDate = GeoUtils.yearMonthKey(now);
        int year = now.getYear();
        double lat = o.getCoordinates().getLatitude();

        List<MeteorShower> results = meteorShowerDao.findUpcoming(targetDate, lat, -0.5667);

        ArrayList<Segment> showerList = new ArrayList<>();

        for (MeteorShower ms : results)
        {
            NightshiftUtils.logMessage("Upcoming: " + ms.getCode());

            if (ms.getDateMaxApproximate() !=null)
            {
                Segment s = new Segment(ms.getId(), ms.getCode(), ms.getParent(), ms.getRadiantRaDeg() != null ? new Extent(ms.getRadiantRaDeg(), ms.getRadiantDecDeg()) : null, ms.getDateStart(), ms.getDateEnd(), ms.getDateMaxApproximate(), year, ms.getSpeedKms(), ms.getZhr(), ms.getLongitudeSunMaxDeg());
                showerList.add(s);
            }
        }
        return showerList;
    }


    public void setSearchQuery(String criteria)
    {
        // LiveData.setValue must be called on the main thread. Each new value re-runs search()
        // through the switchMap.
        searchQuery.setValue(criteria);
    }
}
