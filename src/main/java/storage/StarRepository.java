package storage;

import android.app.Application;

import app.constellation.CelestialObject;
import app.nightshift.parcel.Observatory;
import app.observatory2.SkyEvent;
import app.observatory2.SkyEventDao;
import app.observatory2.Star;
import app.observatory2.StarDao;
import app.route.BodyId;
import app.zenrevio.StarEntry;

import calculation.BodyDataFactory;

import com.telvetec.nightshift.database.RoomCatalogDatabase;

import java.util.ArrayList;
import java.util.List;

import celestial.AltitudeSample;

/**
 * Reads the catalogue's stars and deep-sky objects for the chart and the lists. The queries run on
 * the calling thread, so callers call from a worker thread.
 */
public class StarRepository {

    /**
     * Objects must reach this altitude at transit (34 arcminutes below the horizon, the
     * refraction the chart allows for).
     */
    private static final double HORIZON = -0.5667;

    private final StarDao starDao;
    private final SkyEventDao skyEventDao;

    public StarRepository(Application application) {
        RoomCatalogDatabase db = RoomCatalogDatabase.getInstance(application);
        starDao = db.starDao();
        skyEventDao = db.skyEventDao();
    }

    /**
     * Stars no fainter than maxMag that rise at the observatory, and the star with the given id at
     * any magnitude, brightest first. Each is a CelestialObject whose id is the Hipparcos number,
     * name the Bayer letter, rank the Flamsteed number, size the Bayer index, type the common name,
     * subtitle the constellation and designation the spectral type.
     */
    public List loadAll(Observatory observatory, float maxMag, Integer id) {
        double latitude = observatory.getCoordinates().getLatitude();
        List<Star> stars = id == null ? starDao.getVisibleStars(latitude, HORIZON, maxMag)
                : starDao.getVisibleStarsWithId(latitude, HORIZON, maxMag, id);
        ArrayList<CelestialObject> objects = new ArrayList<>();
        for (Star star : stars) {
            objects.add(new CelestialObject(star.getCatHip(), star.getRadeg(), star.getDecdeg(),
                    star.getMagnitude(), star.getCatBayer(), star.getCatFlamsteed(),
                    star.getCatBayerExt(), star.getCommonName(), star.getConstellation(),
                    star.getSpectralType()));
        }
        return objects;
    }

    /**
     * Deep-sky objects no fainter than maxMag that rise at the observatory, and the selected one
     * at any magnitude, brightest first; their names are the short codes.
     */
    public List findNearby(Observatory observatory, float maxMag, Integer selectedId) {
        double latitude = observatory.getCoordinates().getLatitude();
        List<SkyEvent> events = selectedId == null ? skyEventDao.findUpcoming(latitude, HORIZON, maxMag)
                : skyEventDao.findNearby(latitude, HORIZON, maxMag, selectedId);
        ArrayList<AltitudeSample> samples = new ArrayList<>();
        for (SkyEvent event : events) {
            samples.add(BodyDataFactory.convert(event, true));
        }
        return samples;
    }

    /**
     * The whole catalogue of the given body types, brightest first: type 4 is the deep-sky
     * catalogue; other types have no catalogue here.
     */
    public List<AltitudeSample> findByTypes(List<Integer> types) {
        ArrayList<AltitudeSample> samples = new ArrayList<>();
        if (types.contains(4)) {
            for (SkyEvent event : skyEventDao.findAll()) {
                samples.add(BodyDataFactory.convert(event, false));
            }
        }
        return samples;
    }

    /**
     * The catalogue entry of a deep-sky object (type 4) or a star (type 3, by Hipparcos number);
     * null for the Sun, the Moon and the planets, which need none, and for an unknown id.
     */
    public AltitudeSample findByBody(BodyId body) {
        if (body.getType() == null || body.getId() == null) {
            return null;
        }
        switch (body.getType()) {
            case 4:
                return BodyDataFactory.convert(skyEventDao.findById(body.getId()), false);
            case 3:
                // The star DAO looks up by id only together with a magnitude limit: at latitude 0
                // every declination above -90 passes, and no star is brighter than -100, so only
                // the star with this id comes back.
                for (Star star : starDao.getVisibleStarsWithId(0, 0, -100, body.getId())) {
                    return new StarEntry(3, star.getCatHip(), star.getCommonName(), star.getRadeg(),
                            star.getDecdeg(), star.getMagnitude(), null, star.getConstellation(), null);
                }
                return null;
            default:
                return null;
        }
    }
}
