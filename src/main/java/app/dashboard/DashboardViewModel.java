package app.dashboard;

import android.app.Application;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.paging.LivePagedListBuilder;
import androidx.paging.PagedList;

import app.nightshift.parcel.Observatory;
import app.observatory2.ObservatoryRecord;
import app.observatory2.ObservatoryRepository;
import app.observatory2.ObserverDao;
import app.route.Leg;
import app.zenrevio.Coordinates3;

import com.telvetec.nightshift.SkyConstants;
import com.telvetec.nightshift.database.RoomUserDatabase;

import org.joda.time.DateTime;

import java.util.ArrayList;
import java.util.List;

/**
 * The saved observatories and telescopes of RoomUserDatabase, as the screens and services use
 * them: observatories as the Parcelable Observatory, telescopes as Leg. Every call but the two
 * paged lists runs its query at once, so callers call from a worker thread.
 */
public class DashboardViewModel extends AndroidViewModel {

    private final ObserverDao observatoryDao;
    private final ObservatoryRepository telescopeDao;

    public DashboardViewModel(Application application) {
        super(application);
        RoomUserDatabase db = RoomUserDatabase.getInstance(application);
        observatoryDao = db.observatoryDao();
        telescopeDao = db.telescopeDao();
    }

    // ---- Observatories ----

    public Observatory getObservatory(int id) {
        return findObservatory(id);
    }

    /**
     * The saved observatory with this id, or null when there is none.
     */
    public Observatory findObservatory(int id) {
        return toObservatory(observatoryDao.getById(id));
    }

    /**
     * Saves the observatory as a new row, whatever its id (0 and -1 both mean "new"), and returns
     * the new row's id.
     */
    public long insertObservatory(Observatory observatory) {
        return observatoryDao.insert(toEntity(0, observatory, observatory.isNotificationsEnabled(), observatory.getWeatherDownloadDate()));
    }

    /**
     * Rewrites the row with the observatory's id. The editor doesn't carry the notification
     * switch or the weather download time, so both keep their stored values.
     */
    public void updateObservatory(Observatory observatory) {
        app.observatory2.Observatory stored = observatoryDao.getById(observatory.getId());
        boolean notifications = stored != null && isNotified(stored);
        DateTime dateWeather = stored == null ? null : toDate(stored.getDateWeather());
        observatoryDao.update(toEntity(observatory.getId(), observatory, notifications, dateWeather));
    }

    /** Switches the observing-conditions notifications of a saved observatory on or off. */
    public void updateNotifications(int id, boolean enabled) {
        observatoryDao.updateStatus(id, enabled ? 1 : 0);
    }

    public void deleteObservatory(int id) {
        observatoryDao.delete(new app.observatory2.Observatory(id, null, null, null, null, null, null, null, null, null, null, null, null, null, null));
    }

    /**
     * True while the observatory is saved with its observing-conditions notifications on.
     */
    public boolean hasObservatory(int id) {
        return observatoryDao.getFlags(id) == 1;
    }

    /**
     * Stores when the weather forecast was last downloaded for a saved observatory.
     */
    public void recordWeather(int id, DateTime time) {
        observatoryDao.updateTimestamp(id, time.getMillis());
    }

    /**
     * Every saved observatory, darkest sky first, as rows of the table, for the observatory list.
     */
    public LiveData<PagedList<app.observatory2.Observatory>> getObservatories() {
        return new LivePagedListBuilder<>(observatoryDao.getAllLive(), 20).build();
    }

    /**
     * The saved observatories whose observing-conditions notifications are on.
     */
    public ArrayList<Observatory> getNotifiedObservatories() {
        ArrayList<Observatory> result = new ArrayList<>();
        for (app.observatory2.Observatory entity : observatoryDao.getAll()) {
            result.add(toObservatory(entity));
        }
        return result;
    }

    // ---- Telescopes ----

    /**
     * The telescope with this id, or null when there is none.
     */
    public Leg findTelescope(int id) {
        return toLeg(telescopeDao.getById(id));
    }

    /**
     * Saves the telescope as a new row, whatever its id, and returns the new row's id.
     */
    public long insert(Leg telescope) {
        return telescopeDao.insert(toRecord(0, telescope));
    }

    public void update(Leg telescope) {
        telescopeDao.update(toRecord(telescope.getCode(), telescope));
    }

    public void delete(int id) {
        telescopeDao.delete(new ObservatoryRecord(id, null, null, 0, null, null, null, null, null, false, false, false, false, false, false, null, null));
    }

    /**
     * Every telescope, as rows of the table, for the telescope list.
     */
    public LiveData<PagedList<ObservatoryRecord>> getTelescopes() {
        return new LivePagedListBuilder<>(telescopeDao.getPagedSource(), 20).build();
    }

    /**
     * The instruments to judge an object's visibility with: the naked eye first (named
     * nakedEyeName) when withNakedEye is set, then every available telescope.
     */
    public ArrayList<Leg> getTelescopes(boolean withNakedEye, String nakedEyeName) {
        ArrayList<Leg> result = new ArrayList<>();
        if (withNakedEye) {
            result.add(new Leg(0, nakedEyeName, null, SkyConstants.InstrumentType.NAKEDEYE, null, null, null, null, 1.0, true, null, null));
        }
        List<ObservatoryRecord> records = telescopeDao.getAll();
        for (ObservatoryRecord record : records) {
            result.add(toLeg(record));
        }
        return result;
    }

    // ---- Mapping between the rows and the app's objects ----

    private static boolean isNotified(app.observatory2.Observatory entity) {
        Integer flag = entity.getNotificationsConditions();
        return flag != null && flag == 1;
    }

    private static DateTime toDate(Long millis) {
        return millis == null ? null : new DateTime(millis.longValue());
    }

    private static Long toMillis(DateTime date) {
        return date == null ? null : date.getMillis();
    }

    private static Observatory toObservatory(app.observatory2.Observatory entity) {
        if (entity == null) {
            return null;
        }
        return new Observatory(entity.getId(), entity.getName(), entity.getLocality(), entity.getDescription(),
                entity.getCountryCode(), new Coordinates3(entity.getLatDeg(), entity.getLonDeg(), 0.0),
                entity.getElevationM(), entity.getSqmMsas(), isNotified(entity), toDate(entity.getDateWeather()),
                toDate(entity.getDateAdded()), toDate(entity.getDateUpdated()), entity.getUrl());
    }

    private static app.observatory2.Observatory toEntity(int id, Observatory observatory, boolean notifications, DateTime dateWeather) {
        Coordinates3 coordinates = observatory.getCoordinates();
        return new app.observatory2.Observatory(id, observatory.getName(), observatory.getLocality(),
                observatory.getCountryCode(), coordinates.getLatitude(), coordinates.getLongitude(),
                observatory.getElevation(), observatory.getSqm(), notifications ? 1 : 0, toMillis(dateWeather),
                toMillis(observatory.getDateAdded()), toMillis(observatory.getDateUpdated()), null,
                observatory.getDescription(), observatory.getUrl());
    }

    private static Leg toLeg(ObservatoryRecord record) {
        if (record == null) {
            return null;
        }
        return new Leg(record.getId(), record.getName(), record.getBrand(),
                SkyConstants.InstrumentType.values()[record.getInstrumentType()], record.getAperture(),
                record.getFocalLength(), record.getCentralObstruction(), record.getMagnification(),
                record.getTransmission(), record.isAvailable(), toDate(record.getDateAdded()), toDate(record.getDateUpdated()));
    }

    // No screen sets the eyepiece barrel sizes, so none is stored.
    private static ObservatoryRecord toRecord(int id, Leg telescope) {
        return new ObservatoryRecord(id, telescope.getName(), telescope.getGroup(), telescope.getMode().ordinal(),
                telescope.getDeparture(), telescope.getArrival(), telescope.getDuration(), telescope.getTransfers(),
                telescope.getDistance(), telescope.isAccessible(), false, false, false, false, false,
                toMillis(telescope.getOriginTime()), toMillis(telescope.getDestTime()));
    }
}
