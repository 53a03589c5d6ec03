package app.nightshift.viewmodel;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.telvetec.nightshift.SkyConstants;

import java.util.List;

/**
 * Holds the promos that the summary tab's promo card lists: the app's own (SkyConstants.PROMOS).
 */
public class PromoViewModel extends ViewModel {

    private final MutableLiveData<List> promos = new MutableLiveData<>();

    public LiveData<List> getPromos() {
        return promos;
    }

    public void loadPromos() {
        promos.setValue(SkyConstants.PROMOS);
    }
}
