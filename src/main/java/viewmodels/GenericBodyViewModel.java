package viewmodels;

import android.app.Application;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.paging.LivePagedListBuilder;

import app.nightshift.parcel.GlobalParcel;
import app.nightshift.parcel.Observatory;
import app.observatory2.ListDataSourceFactory;
import app.route.BodyId;
import app.starmap.ObjectFinder;

import com.telvetec.nightshift.NightshiftUtils;
import com.telvetec.nightshift.R;
import com.telvetec.nightshift.SkyConstants;

import java.util.ArrayList;

import celestial.CelestialBody;

import org.joda.time.DateTime;

/**
 * Backs GenericBodyListActivity: the title, description and result count of one list, and the
 * list itself. Both loads are slow and are called from worker threads, so they post their values.
 */
public class GenericBodyViewModel extends AndroidViewModel {

    private static final int PAGE_SIZE = 20;

    private final MutableLiveData<String> title = new MutableLiveData<>();
    private final MutableLiveData<String> description = new MutableLiveData<>();
    private final MutableLiveData<Integer> resultCount = new MutableLiveData<>();
    private final ObjectFinder objectFinder;

    public GenericBodyViewModel(Application application) {
        super(application);
        objectFinder = new ObjectFinder(application);
    }

    public LiveData<String> getTitle() {
        return title;
    }

    public LiveData<String> getDescription() {
        return description;
    }

    public LiveData<Integer> getResultCount() {
        return resultCount;
    }

    /**
     * Posts the title and description of a list: planner lists 1 to 5 by their names (list 5 under
     * its other name south of the equator), the related lists 7 (similar) and 8 (nearby) with the
     * name of the body the tag packs, built for the date.
     */
    public void loadDetails(SkyConstants.ListMode listMode, Integer extra, Integer tag, DateTime date,
                            Observatory observatory) {
        Application context = getApplication();
        String name = "";
        if (listMode == SkyConstants.ListMode.RELATED && tag != null) {
            CelestialBody body = objectFinder.makeItem(new BodyId(tag), date);
            name = NightshiftUtils.describeBody(context, body.getPhaseSample(), tag);
        }
        boolean south = observatory != null && observatory.getCoordinates().getLatitude() < 0;
        int titleId;
        int descriptionId;
        switch (extra) {
            case 2:
                titleId = R.string.planner_type_lightpollutiongems;
                descriptionId = R.string.planner_type_lightpollutiongems_description;
                break;
            case 3:
                titleId = R.string.planner_type_messiermarathon;
                descriptionId = R.string.planner_type_messiermarathon_description;
                break;
            case 4:
                titleId = R.string.planner_type_widefieldwonders;
                descriptionId = R.string.planner_type_widefieldwonders_description;
                break;
            case 5:
                titleId = south ? R.string.planner_type_southernsecrets_alt : R.string.planner_type_southernsecrets;
                descriptionId = south ? R.string.planner_type_southernsecrets_alt_description
                        : R.string.planner_type_southernsecrets_description;
                break;
            case 7:
                titleId = R.string.planner_type_similar;
                descriptionId = R.string.planner_type_similar_description;
                break;
            case 8:
                titleId = R.string.planner_type_nearby;
                descriptionId = R.string.planner_type_nearby_description;
                break;
            default:
                titleId = R.string.planner_type_bestoftonight;
                descriptionId = R.string.planner_type_bestoftonight_description;
                break;
        }
        title.postValue(context.getString(titleId, name));
        description.postValue(context.getString(descriptionId, name));
    }

    /**
     * Finds the bodies of a list (ObjectFinder.collectLabels: filtered for the list, rated for the
     * night and sorted), posts their count and returns them as a paged list.
     */
    public LiveData getBodies(GlobalParcel globalParcel, SkyConstants.ListMode listMode, Integer layer,
                              BodyId reference) {
        ArrayList bodies = objectFinder.collectLabels(globalParcel, listMode, layer, reference);
        resultCount.postValue(bodies.size());
        // The list-backed source hands the whole list over in its first load.
        return new LivePagedListBuilder(new ListDataSourceFactory(bodies), PAGE_SIZE).build();
    }
}
