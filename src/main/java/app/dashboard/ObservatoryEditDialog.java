/*
 * Shows a dialog for creating or editing an observatory record and writes the result through the
 * activity-scoped DashboardViewModel. The argument "tag" picks the mode: -1 prefills from the
 * static initialObservatory, 0 prefills from the selected observatory in the passed GlobalParcel,
 * and any other value loads that record with LoadObservatoryTask. On save, the click handler
 * validates each field, shows errors on the matching layouts, then updates or inserts on a new
 * thread. It reports the outcome to the host activity, which must implement
 * ObservatoryChangeListener.
 */
package app.dashboard;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;
import androidx.lifecycle.ViewModelProvider;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.telvetec.nightshift.NightshiftUtils;
import com.telvetec.nightshift.R;
import com.telvetec.nightshift.SkyConstants;
import com.telvetec.nightshift.SkyLabels;

import app.nightshift.parcel.GlobalParcel;
import app.nightshift.parcel.Observatory;
import app.route.IntReading;
import app.route.Reading;
import app.zenrevio.Coordinates3;

import org.joda.time.DateTime;
import app.dashboard.DashboardViewModel;

import java.util.Locale;

/**
 * The fields below are filled in onCreateView and read later by the save handler, the load task
 * and the country picker, so those three only work after the view has been created.
 */
public class ObservatoryEditDialog extends DialogFragment {

    /**
     * observation_id carries the new row id after an insert; after an update both message and id
     * are null.
     */
    public interface ObservatoryChangeListener { void onObservatorySaved(SkyConstants.SyncResult result, String message, Long observation_id); }

    /**
     * Set in onAttach from the host context and called from the save thread, not from the main
     * thread.
     */
    private ObservatoryChangeListener listener;

    /**
     * Static, so it is shared by every instance and keeps the last observatory handed to
     * newInstance, null included, until the next call replaces it.
     */
    public static Observatory initialObservatory;

    Context appContext;
    TextInputLayout nameLayout;

    TextInputLayout latitudeLayout;
    TextInputLayout longitudeLayout;
    TextInputLayout elevationLayout;
    TextInputLayout sqmLayout;
    TextInputEditText nameInput;
    TextInputEditText localityInput;
    TextInputEditText countryCodeInput;
    TextInputEditText latitudeInput;
    TextInputEditText longitudeInput;
    TextInputEditText elevationInput;
    TextInputEditText sqmInput;
    TextView dateAddedView;
    TextView dateUpdatedView;

    /**
     * Filled when an existing record is shown; an update passes dateAdded on unchanged, while
     * dateUpdated is only displayed and is replaced by the current time on save.
     */
    DateTime dateAdded = null;
    DateTime dateUpdated = null;

    /**
     * Read from the "tag" argument and stays 0 when there are no arguments, which selects the
     * branch that prefills from the global parcel.
     */
    int observatoryId;
    Observatory observatory = null;

    /**
     * The id and global parcel travel in the fragment arguments, so they survive re-creation, but
     * the observatory is held only in the static field.
     */
    public static ObservatoryEditDialog newInstance(int observatoryId, GlobalParcel global, Observatory observatory) {
        ObservatoryEditDialog frag = new ObservatoryEditDialog();
        Bundle args = new Bundle();
        args.putInt("tag", observatoryId);
        args.putParcelable("com.telvetec.nightshift.global", global);
        frag.setArguments(args);
        initialObservatory = observatory;
        return frag;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        appContext = getActivity().getApplicationContext();

        // Get dashboard view model
        final DashboardViewModel viewModel = new ViewModelProvider(requireActivity()).get(DashboardViewModel.class);

        // getArguments() is called again inside the block; both calls return the same bundle,
        // which is already known to be non-null.
        Bundle bundle = getArguments();
        if (bundle != null) {
            observatoryId = getArguments().getInt("tag");
            GlobalParcel global = bundle.getParcelable("com.telvetec.nightshift.global");
            if (global != null && global.getSelectedObservatory() != null) {
                observatory = global.getSelectedObservatory();
            }
        }

        View view = inflater.inflate(R.layout.dialog_observatory_edit, container, false);

        final View close_btn = view.findViewById(R.id.button_close);
        close_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                NightshiftUtils.hideKeyboard(getActivity());
                dismiss();
            }
        });

        TextView dialog_title = view.findViewById(R.id.dialog_title);

        dateAddedView = view.findViewById(R.id.observatory_date_added);
        dateUpdatedView = view.findViewById(R.id.observatory_date_updated);

        nameInput = view.findViewById(R.id.observatory_edit_name);
        localityInput = view.findViewById(R.id.observatory_edit_locality);
        countryCodeInput = view.findViewById(R.id.observatory_edit_country_code);
        latitudeInput = view.findViewById(R.id.observatory_edit_latitude);
        longitudeInput = view.findViewById(R.id.observatory_edit_longitude);
        elevationInput = view.findViewById(R.id.observatory_edit_elevation);
        sqmInput = view.findViewById(R.id.observatory_edit_sqm);

        nameLayout = view.findViewById(R.id.observatory_edit_name_layout);
        latitudeLayout = view.findViewById(R.id.observatory_edit_latitude_layout);
        longitudeLayout = view.findViewById(R.id.observatory_edit_longitude_layout);
        elevationLayout = view.findViewById(R.id.observatory_edit_elevation_layout);
        sqmLayout = view.findViewById(R.id.observatory_edit_sqm_layout);

        // Every field is validated before the error flag is checked, so one click can mark several
        // layouts as wrong at once.
        final MaterialButton save_btn = view.findViewById(R.id.button_action);
        save_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                boolean error = false;

                // A name that is empty or only whitespace counts as missing.
                final String name = getTrimmedText(nameInput);
                if (name == null) {
                    error = true;
                    nameLayout.setError(getString(R.string.observatory_edit_name_error));
                }

                String latitude = latitudeInput.getText() != null ? latitudeInput.getText().toString() : null;
                String longitude = longitudeInput.getText() != null ? longitudeInput.getText().toString() : null;

                String elevation = elevationInput.getText() != null ? elevationInput.getText().toString() : null;
                String sqm = sqmInput.getText() != null ? sqmInput.getText().toString() : null;

                // Latitude and longitude are checked against their range constants with the flag
                // true, while elevation and SQM below pass false, so the two pairs are parsed
                // under different rules.
                Reading lat = NightshiftUtils.parseDoubleInRange(latitude, SkyConstants.LATITUDE_RANGE, true);
                Reading lng = NightshiftUtils.parseDoubleInRange(longitude, SkyConstants.LONGITUDE_RANGE, true);

                IntReading ele = NightshiftUtils.parseIntInRange(elevation, SkyConstants.ALTITUDE_RANGE, false);
                Reading sq = NightshiftUtils.parseDoubleInRange(sqm, SkyConstants.COMFORT_RANGE, false);

                // Locality is saved trimmed and may be an empty string, since no check is made on
                // it.
                final String locality = localityInput.getText().toString().trim();

                String c = countryCodeInput.getText().toString().trim();
                // Only the last two characters of the country text are kept, so text such as
                // "xyES" is stored as "ES", and any text shorter than two characters is stored as
                // null.
                final String countryCode = c.length() >= 2 ? c.substring(c.length()-2) : null;

                final Double latitudeValue;
                if (lat.isInvalid()) {
                    error = true;
                    latitudeLayout.setError(getString(R.string.observatory_edit_latitude_error));
                    latitudeValue = null;
                } else {
                    latitudeLayout.setErrorEnabled(false);
                    latitudeValue = lat.getValue();
                }

                final Double longitudeValue;
                if (lng.isInvalid()) {
                    error = true;
                    longitudeLayout.setError(getString(R.string.observatory_edit_longitude_error));
                    longitudeValue = null;
                } else {
                    longitudeLayout.setErrorEnabled(false);
                    longitudeValue = lng.getValue();
                }

                final Integer elevationValue;
                if (ele.isInvalid()) {
                    error = true;
                    elevationLayout.setError(getString(R.string.observatory_edit_elevation_error));
                    elevationValue = null;
                } else {
                    elevationLayout.setErrorEnabled(false);
                    elevationValue = ele.getValue();
                }

                final Double sqmValue;
                if (sq.isInvalid()) {
                    error = true;
                    sqmLayout.setError(getString(R.string.observatory_edit_sqm_error));
                    sqmValue = null;
                } else {
                    sqmLayout.setErrorEnabled(false);
                    sqmValue = sq.getValue();
                }

                // The save runs only if every check above passed; otherwise the dialog stays open
                // with its error messages showing.
                if (!error) {

                    // The view-model calls, the listener callback, hiding the keyboard and
                    // dismiss() all run on this new thread, one after another.
                    new Thread(() -> {

                        // Only a positive id is updated, so the -1 and 0 modes both reach the
                        // insert branch below.
                        if (observatoryId > 0) {

                            // The altitude in Coordinates3 is always 0.0, and the elevation is
                            // stored separately, so altitude carries no data here.
                            Observatory updateObservatory = new Observatory(
                                    observatoryId,
                                    name, locality, null, countryCode,
                                    new Coordinates3(latitudeValue, longitudeValue, 0.0d),
                                    elevationValue,
                                    sqmValue,
                                    false,
                                    null,
                                    dateAdded,
                                    new DateTime(),
                                    null
                            );
                            // The listener is told UPDATED once updateObservatory returns.
                            viewModel.updateObservatory(updateObservatory);
                            listener.onObservatorySaved(SkyConstants.SyncResult.UPDATED, null, null);

                        } else {

                            // The third-to-last argument gets the current time, and the last two
                            // are null, matching the dateAdded, now, null order used for updates.
                            Observatory insertObservatory = new Observatory(
                                    observatoryId,
                                    name, locality, null, countryCode,
                                    new Coordinates3(latitudeValue, longitudeValue, 0.0d),
                                    elevationValue,
                                    sqmValue,
                                    false,
                                    null,
                                    new DateTime(),
                                    null, null
                            );
                            // insertObservatory returns the new row id, which is boxed to Long and
                            // passed to the listener so the host can find the new record.
                            long id = viewModel.insertObservatory(insertObservatory);
                            listener.onObservatorySaved(SkyConstants.SyncResult.INSERTED, null, id);

                        }

                        NightshiftUtils.hideKeyboard(getActivity());
                        dismiss();

                    }).start();

                }

            }
        });

        // The country names come from a resource array and are shown unchanged in the picker.
        final String[] countries = getActivity().getResources().getStringArray(R.array.string_array_countries);

        final MaterialButton country_btn = view.findViewById(R.id.observatory_choose_country);
        country_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showCountryPicker(countries, countryCodeInput);
            }
        });

        // Both -1 and 0 show the add title, but they differ in where the prefill comes from.
        if (observatoryId == -1) {

            // New observatory, prefilled from the initial observatory if one was given
            dialog_title.setText(R.string.action_add_observatory);
            if (initialObservatory != null) {
                nameInput.setText(initialObservatory.getName());
                localityInput.setText(initialObservatory.getLocality());
                // The country field shows a display name built from the stored code, and the save
                // handler later keeps only that text's last two characters.
                countryCodeInput.setText(SkyLabels.getCountryName(appContext, initialObservatory.getCountryCode()));
                // Concatenation turns the double into text in Java's fixed format, so 48.5 becomes
                // "48.5" whatever the device locale.
                latitudeInput.setText("" + initialObservatory.getCoordinates().getLatitude());
                longitudeInput.setText("" + initialObservatory.getCoordinates().getLongitude());
            }

        } else if (observatoryId == 0) {

            // In this mode the prefill comes from the GlobalParcel selection read at the top of
            // onCreateView, not from the static field.
            dialog_title.setText(R.string.action_add_observatory);

            // Init dialog with provided default location
            if (observatory != null) {
                nameInput.setText(observatory.getName());
                localityInput.setText(observatory.getLocality());
                countryCodeInput.setText(SkyLabels.getCountryName(appContext, observatory.getCountryCode()));
                latitudeInput.setText("" + observatory.getCoordinates().getLatitude());
                longitudeInput.setText("" + observatory.getCoordinates().getLongitude());

                // Keep the dates; dateAdded is passed on when the observatory is updated
                dateAdded = observatory.getDateAdded();
                dateUpdated = observatory.getDateUpdated();
                dateAddedView.setText(dateAdded != null ? dateAdded.toString() : "-");
                dateUpdatedView.setText(dateUpdated != null ? dateUpdated.toString() : "-");

            }

        } else {

            // Loading runs off the main thread; until onPostExecute runs, the fields stay empty
            // and a save in that window would use whatever has been typed.
            new LoadObservatoryTask(viewModel).execute(observatoryId);

        }

        return view;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // The default window title is removed because the layout brings its own title view,
        // dialog_title.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        return dialog;

    }

    /**
     * The inner class can write the dialog's fields directly: it reads in the background and fills
     * the views on the main thread.
     */
    private class LoadObservatoryTask extends AsyncTask<Integer, Void, Observatory> {

        DashboardViewModel viewModel;

        public LoadObservatoryTask(DashboardViewModel viewModel) {
            this.viewModel = viewModel;
        }

        @Override
        protected void onPreExecute() {
            // Writes a trace entry through the error logger before every load.
            NightshiftUtils.logError("ObservatoryUtil::GetObservatoryFromDatabase");
        }

        @Override
        protected Observatory doInBackground(Integer... ids) {
            // findObservatory runs here, on the task's worker thread, so the database read stays
            // off the main thread.
            return loadObservatory(ids);
        }

        @Override
        protected void onPostExecute(Observatory obs) {
            // Runs on the main thread, which is why the views are only touched here and not in
            // doInBackground.
            showObservatory(obs);
        }

        protected Observatory loadObservatory(Integer... ids) {

            // Load target observatory details if not adding:
            Integer id = ids[0];
            // Only the first id is used; a null id gives null, which showObservatory treats as
            // nothing to show.
            return (id != null) ?
                    viewModel.findObservatory(id) :
                    null;
        }

        protected void showObservatory(Observatory target) {

            // Show observatory details to be modified
            if (target != null) {
                nameInput.setText(target.getName());
                // Optional values are set only when present, so views that are absent keep their
                // empty or hint state instead of showing "null".
                if (target.getLocality() != null) localityInput.setText(target.getLocality());
                if (target.getCountryCode() != null) countryCodeInput.setText(SkyLabels.getCountryName(appContext, target.getCountryCode()));
                latitudeInput.setText("" + target.getCoordinates().getLatitude());
                longitudeInput.setText("" + target.getCoordinates().getLongitude());
                if (target.getElevation() != null) elevationInput.setText("" + target.getElevation());
                // Locale.US with two decimals keeps a dot separator, so 21.3 is shown as "21.30"
                // on every device.
                if (target.getSqm() != null) sqmInput.setText(String.format(Locale.US, "%.2f", target.getSqm()));

                // Keep the dates; dateAdded is passed on when the observatory is updated
                dateAdded = target.getDateAdded();
                dateUpdated = target.getDateUpdated();
                dateAddedView.setText(dateAdded != null ? dateAdded.toString() : "-");
                dateUpdatedView.setText(dateUpdated != null ? dateUpdated.toString() : "-");
            }

        }

    }

    /**
     * The chosen entry is written into the field verbatim, replacing whatever text was there.
     */
    private void showCountryPicker(final String[] values, final EditText input) {

        MaterialAlertDialogBuilder dialog = new MaterialAlertDialogBuilder(getActivity())
                .setTitle(getString(R.string.observatory_choose_country))
                .setItems(values, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        input.setText(values[which]);
                    }
                });
        dialog.show();
    }

    /**
     * Returns the trimmed text, or null when it is null or blank, so "  Vega  " gives "Vega" and "
     * " gives null.
     */
    String getTrimmedText(TextInputEditText text) {
        return (text.getText() == null || text.getText().toString().trim().length() == 0) ?
                null : text.getText().toString().trim();
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        try {
            // A host that does not implement ObservatoryChangeListener fails here, at attach time,
            // rather than later when a save is made.
            listener = (ObservatoryChangeListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement EditNameDialogListener");
        }
    }

}
