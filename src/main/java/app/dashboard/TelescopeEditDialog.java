/*
 * Shows a dialog for adding or editing an optical instrument record, stored as a Leg through the
 * activity-scoped DashboardViewModel. onCreateView wires the close, type-picker and save controls.
 * For an id other than -1 it loads the existing Leg on a worker thread, then fills the inputs on
 * the UI thread. Choosing a type in showTypePicker and loading a record both go through applyType,
 * which sets the shared telescopeType field that the save handler reads to decide which numeric
 * fields are required. A valid save starts a worker thread running saveTelescope, which computes
 * throughput, inserts or updates, reports to the host's listener set in onAttach, and dismisses.
 */
package app.dashboard;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.lifecycle.ViewModelProvider;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.telvetec.nightshift.Astronomy;
import com.telvetec.nightshift.NightshiftUtils;
import com.telvetec.nightshift.R;
import com.telvetec.nightshift.SkyConstants;

import java.util.Locale;

import app.nightshift.parcel.GlobalParcel;
import app.route.IntReading;
import app.route.Leg;
import app.dashboard.DashboardViewModel;
import org.joda.time.DateTime;

/**
 * Hosts either an add or an edit flow, chosen by the id argument; the host activity must implement
 * TelescopeEditListener.
 */
public class TelescopeEditDialog extends DialogFragment {

    /**
     * Read from the "tag" argument; -1 skips the load and switches the title to the add text, and
     * only a positive id is saved as an update in saveTelescope.
     */
    int telescopeId;
    LinearLayout inputsLayout;
    TextInputEditText nameInput;
    TextInputEditText manufacturerInput;
    TextInputEditText apertureInput;
    TextInputEditText focalLengthInput;
    TextInputEditText magnificationInput;
    TextInputEditText centralObstructionInput;
    TextInputLayout nameLayout;
    TextInputLayout apertureLayout;
    TextInputLayout focalLengthLayout;
    TextInputLayout magnificationLayout;
    TextInputLayout centralObstructionLayout;
    MaterialButton saveButton;
    ImageView typeIcon;
    TextView typeTitle;
    String[] typeNames;
    /**
     * Null until applyType runs or a loaded record sets it; while null, the save handler requires
     * a focal length but neither magnification nor central obstruction, and the null is passed on
     * to the throughput calculation and the new Leg.
     */
    SkyConstants.InstrumentType telescopeType = null;
    /**
     * Taken from the loaded record's origin time; an update carries it over unchanged, while an
     * insert stamps its own added time instead.
     */
    DateTime dateAdded = null;
    DateTime dateUpdated = null;

    /**
     * Set in onAttach from the host context; saveTelescope calls it after each insert or update.
     */
    private TelescopeEditListener listener;

    public interface TelescopeEditListener {
        /**
         * saveTelescope passes UPDATED or INSERTED, always with a null name.
         */
        void onTelescopeChanged(SkyConstants.SyncResult result, String telescopeName);
    }


    public TelescopeEditDialog() { }

    /**
     * Packs the id under "tag" and the parcel under the global key into the fragment arguments,
     * which the framework restores when it recreates the fragment.
     */
    public static TelescopeEditDialog newInstance(int telescopeId, GlobalParcel parcel) {
        TelescopeEditDialog dialog = new TelescopeEditDialog();
        Bundle args = new Bundle();
        args.putInt("tag", telescopeId);
        args.putParcelable("com.telvetec.nightshift.global", parcel);
        dialog.setArguments(args);
        return dialog;
    }


    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // Drops the platform title bar, since the inflated layout supplies its own title view and
        // close button.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Scoped to the activity, so this dialog gets the same view-model instance as anything
        // else scoped to that activity.
        DashboardViewModel viewModel = new ViewModelProvider(requireActivity())
                .get(DashboardViewModel.class);

        // Without arguments telescopeId keeps the int default 0, which is not -1 and so takes the
        // load branch below.
        if (getArguments() != null) {
            telescopeId = getArguments().getInt("tag");
        }
        typeNames = getActivity().getResources().getStringArray(R.array.string_array_telescope_types);

        View view = inflater.inflate(R.layout.dialog_telescope_edit, container, false);

        // Close hides the keyboard and dismisses without saving anything.
        View closeView = view.findViewById(R.id.button_close);
        closeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                NightshiftUtils.hideKeyboard(getActivity());
                dismiss();
            }
        });

        TextView titleView = view.findViewById(R.id.dialog_title);

        TextView dateAddedView = view.findViewById(R.id.telescope_date_added);
        TextView dateUpdatedView = view.findViewById(R.id.telescope_date_updated);

        inputsLayout = view.findViewById(R.id.layout_telescope_inputs);
        nameInput = view.findViewById(R.id.telescope_edit_name);
        manufacturerInput = view.findViewById(R.id.telescope_edit_manufacturer);

        typeTitle = view.findViewById(R.id.telescope_type_title);
        typeIcon = view.findViewById(R.id.telescope_type_icon);
        apertureInput = view.findViewById(R.id.telescope_edit_aperture);
        focalLengthInput = view.findViewById(R.id.telescope_edit_focallength);
        magnificationInput = view.findViewById(R.id.telescope_edit_magnification);
        centralObstructionInput = view.findViewById(R.id.telescope_edit_centralobstruction);

        nameLayout = view.findViewById(R.id.telescope_edit_name_layout);
        apertureLayout = view.findViewById(R.id.telescope_edit_aperture_layout);
        focalLengthLayout = view.findViewById(R.id.telescope_edit_focallength_layout);
        magnificationLayout = view.findViewById(R.id.telescope_edit_magnification_layout);
        centralObstructionLayout = view.findViewById(R.id.telescope_edit_centralobstruction_layout);

        // Validates every field in one pass, setting error rather than stopping at the first
        // failure, so each bad field shows its own message; saving starts only when no error was
        // found.
        saveButton = view.findViewById(R.id.button_action);
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                boolean error = false;
                String name = null;

                // A null or blank name is an error; otherwise the trimmed name is kept.
                if (getTrimmedText(nameInput) == null) {
                    error = true;
                    nameLayout.setError(getString(R.string.telescope_edit_name_error));
                } else {
                    name = getTrimmedText(nameInput);
                }

                String apertureInputText = (apertureInput.getText() != null) ? apertureInput.getText().toString() : null;
                String focalLengthInputText = (focalLengthInput.getText() != null) ? focalLengthInput.getText().toString() : null;
                String magnificationInputText = (magnificationInput.getText() != null) ? magnificationInput.getText().toString() : null;
                String centralObstructionInputText = (centralObstructionInput.getText() != null) ? centralObstructionInput.getText().toString() : null;
                Integer aperture = null;
                Integer focalLength = null;
                Integer magnification = null;
                Integer centralObstruction = null;

                // The required fields depend on telescopeType: focal length for anything but
                // binoculars, magnification only for binoculars, and central obstruction only for
                // reflectors and catadioptrics.
                boolean focalNeeded = !(telescopeType == SkyConstants.InstrumentType.BINOCULAR);
                boolean magnificationNeeded = (telescopeType == SkyConstants.InstrumentType.BINOCULAR);
                boolean obstructionNeeded = ((telescopeType == SkyConstants.InstrumentType.REFLECTOR) || (telescopeType == SkyConstants.InstrumentType.CATADIOPTRIC));

                // Aperture is required for every type; the third argument tells parseIntInRange
                // whether the field is required, and each reading is checked against its own
                // range.
                IntReading apertureReading = NightshiftUtils.parseIntInRange(apertureInputText, SkyConstants.DIAMETER_RANGE,true);
                IntReading focalReading = NightshiftUtils.parseIntInRange(focalLengthInputText,SkyConstants.COUNT_RANGE,focalNeeded);
                IntReading magnificationReading = NightshiftUtils.parseIntInRange(magnificationInputText,SkyConstants.PERCENT_RANGE, magnificationNeeded);
                IntReading obstructionReading = NightshiftUtils.parseIntInRange(centralObstructionInputText,SkyConstants.SIZE_RANGE, obstructionNeeded);

                // A blank manufacturer is stored as null rather than an empty string.
                String manufacturer = manufacturerInput.getText().toString().trim();
                if (manufacturer.isEmpty()) {
                    manufacturer = null;
                }

                // A true isInvalid() is a rejected reading; only otherwise is getValue()
                // taken, and it may be null for a blank optional field.
                if (apertureReading.isInvalid()) {
                    // The error text is formatted with the range bounds, so the message shows the
                    // accepted limits.
                    error = true;
                    apertureLayout.setError(String.format(Locale.US, getString(R.string.telescope_edit_aperture_error), SkyConstants.DIAMETER_RANGE[0], SkyConstants.DIAMETER_RANGE[1]));
                } else {
                    // setErrorEnabled(false) clears any message left from an earlier failed
                    // attempt.
                    apertureLayout.setErrorEnabled(false);
                    aperture = apertureReading.getValue();
                }

                if (focalReading.isInvalid()) {
                    error = true;
                    focalLengthLayout.setError(String.format(Locale.US, getString(R.string.telescope_edit_focallength_error), SkyConstants.COUNT_RANGE[0], SkyConstants.COUNT_RANGE[1]));
                } else {
                    focalLengthLayout.setErrorEnabled(false);
                    focalLength = focalReading.getValue();
                }

                if (magnificationReading.isInvalid()) {
                    error = true;
                    magnificationLayout.setError(String.format(Locale.US, getString(R.string.telescope_edit_magnification_error), SkyConstants.PERCENT_RANGE[0], SkyConstants.PERCENT_RANGE[1]));
                } else {
                    magnificationLayout.setErrorEnabled(false);
                    magnification = magnificationReading.getValue();
                }

                // The central obstruction may not exceed half of the aperture.
                if (obstructionReading.isInvalid() || (!apertureReading.isInvalid() && (obstructionReading.getValue() != null) && (obstructionReading.getValue() > (apertureReading.getValue() * 0.5F)))) {
                    // Example: aperture 200 and obstruction 120 gives 120 > 100, so this branch
                    // sets the error, showing the same SIZE_RANGE text as an out-of-range value.
                    // The half-aperture check is skipped when the aperture reading is itself
                    // invalid or the obstruction is blank.
                    error = true;
                    centralObstructionLayout.setError(String.format(Locale.US, getString(R.string.telescope_edit_centralobstruction_error), SkyConstants.SIZE_RANGE[0], SkyConstants.SIZE_RANGE[1]));
                } else {
                    centralObstructionLayout.setErrorEnabled(false);
                    centralObstruction = obstructionReading.getValue();
                }

                if (!error) {
                    // The values are copied into effectively final locals because the lambda below
                    // can capture only those, and the originals are reassigned above.
                    Integer _aperture = aperture;
                    Integer _focalLength = focalLength;
                    Integer _magnification = magnification;
                    Integer _centralObstruction = centralObstruction;
                    String _name = name;
                    String _manufacturer = manufacturer;
                    // Saving runs off the UI thread, so saveTelescope and everything it calls
                    // execute on this worker thread.
                    new Thread(() -> saveTelescope(_aperture, _centralObstruction, _name, _manufacturer, _focalLength, _magnification, viewModel)).start();
                }
            }
        });

        // Tapping the type row opens the picker, whose choice flows through applyType.
        LinearLayout typeLayout = view.findViewById(R.id.layout_telescope_type_selector);
        typeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showTypePicker(typeNames, typeTitle, typeIcon, focalLengthInput, magnificationInput, centralObstructionInput);
            }
        });

        // For an existing id the record is fetched on a worker thread, and the UI is filled
        // afterwards through runOnUiThread.
        if (telescopeId != -1) {

            new Thread(new Runnable() {
                @Override
                public void run() {
                // telescopeType is set here on the worker thread before the UI task runs;
                // applyType below sets it again from the same ordinal.
                Leg leg = viewModel.findTelescope(telescopeId);
                telescopeType = leg.getMode();
                Activity activity = getActivity();
                // If the fragment has been detached by the time the lookup returns, getActivity()
                // is null and the inputs are left unfilled.
                if (activity == null) return;
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        inputsLayout.setVisibility(View.VISIBLE);
                        saveButton.setEnabled(true);
                        // applyType runs before the texts are set because it clears the fields it
                        // disables; setting values first would let it wipe loaded ones. Example: a
                        // record whose type has ordinal 2 passes index 1, the refractor branch.
                        applyType(telescopeType.ordinal() - 1, typeTitle, typeIcon, focalLengthInput, magnificationInput, centralObstructionInput);
                        // The form maps Leg fields as follows: group to manufacturer, departure to
                        // aperture, arrival to focal length, transfers to magnification, duration
                        // to central obstruction, and origin and destination times to the added
                        // and updated dates.
                        nameInput.setText(leg.getName());
                        if (leg.getGroup() != null) manufacturerInput.setText(leg.getGroup());
                        apertureInput.setText(leg.getDeparture() + "");

                        if (leg.getArrival() != null) focalLengthInput.setText(leg.getArrival() + "");
                        if (leg.getTransfers() != null) magnificationInput.setText(leg.getTransfers() + "");
                        if (leg.getDuration() != null) centralObstructionInput.setText(leg.getDuration() + "");
                        dateAdded = leg.getOriginTime();
                        dateUpdated = leg.getDestTime();
                        dateAddedView.setText((dateAdded != null) ? dateAdded.toString() : "-");
                        dateUpdatedView.setText((dateUpdated != null) ? dateUpdated.toString() : "-");

                    }
                });
                }
            }).start();

        } else {
            // A new record only changes the title here; applyType later makes the inputs visible
            // and enables save.
            titleView.setText(R.string.action_add_telescope);
        }

        // This runs before any load finishes, so both dates show "-" at first until the load's UI
        // task overwrites them.
        dateAddedView.setText((dateAdded != null) ? dateAdded.toString() : "-");
        dateUpdatedView.setText((dateUpdated != null) ? dateUpdated.toString() : "-");

        return view;
    }

    /**
     * Runs on the save worker thread, so the view-model call, the listener callback, hideKeyboard
     * and dismiss all happen off the main thread.
     */
    private void saveTelescope(Integer aperture, Integer centralObstruction,
                               String name, String manufacturer, Integer focalLength, Integer magnification,
                               DashboardViewModel viewModel) {
        // Throughput comes from the current telescopeType, aperture and central obstruction, and
        // is stored on the Leg alongside the entered values.
        double throughput = Astronomy.instrumentThroughput(telescopeType, aperture, centralObstruction);
        // Only a positive id updates, keeping the loaded dateAdded and stamping now as the update
        // time; -1 and any other non-positive id insert.
        if (telescopeId > 0) {
            viewModel.update(new Leg(telescopeId, name, manufacturer, telescopeType, aperture, focalLength, centralObstruction, magnification, throughput, true, dateAdded, new DateTime()));
            listener.onTelescopeChanged(SkyConstants.SyncResult.UPDATED , null);
        } else {
            // An insert stamps now as the added time, leaves the update time null and passes the
            // dialog's own telescopeId as the id.
            viewModel.insert(new Leg(telescopeId, name, manufacturer, telescopeType, aperture, focalLength, centralObstruction, magnification, throughput, true, new DateTime(), null));
            listener.onTelescopeChanged(SkyConstants.SyncResult.INSERTED , null);
        }
        NightshiftUtils.hideKeyboard(getActivity());
        dismiss();
    }

    // The picker index is one less than the ordinal of the matching instrument type.
    private void applyType(int index, final TextView title, final ImageView icon, final TextInputEditText focalLength, final TextInputEditText magnification, final TextInputEditText centralObstruction) {

        // Each branch enables only the fields its type uses, and clears and unfocuses the ones it
        // disables so that stale text is not read by the save handler. Index 0 and any index
        // outside 1 to 3 take the binocular branch.
        switch (index) {
            case 1:
                icon.setImageResource(R.drawable.ic_optics_refractor);
                magnification.clearFocus();
                centralObstruction.clearFocus();
                focalLength.setEnabled(true);
                magnification.setEnabled(false);
                centralObstruction.setEnabled(false);
                magnification.getText().clear();
                centralObstruction.getText().clear();
                break;
            case 2:
                icon.setImageResource(R.drawable.ic_optics_reflector);
                magnification.clearFocus();
                focalLength.setEnabled(true);
                magnification.setEnabled(false);
                centralObstruction.setEnabled(true);
                magnification.getText().clear();
                break;
            case 3:
                icon.setImageResource(R.drawable.ic_optics_catadioptric);
                magnification.clearFocus();
                focalLength.setEnabled(true);
                magnification.setEnabled(false);
                centralObstruction.setEnabled(true);
                magnification.getText().clear();
                break;
            default:
                icon.setImageResource(R.drawable.ic_optics_binoculars);
                focalLength.clearFocus();
                centralObstruction.clearFocus();
                magnification.setEnabled(true);
                focalLength.setEnabled(false);
                centralObstruction.setEnabled(false);
                focalLength.getText().clear();
                centralObstruction.getText().clear();
                break;
        }
        // Example: picking the third item (which 2) shows the reflector icon, enables central
        // obstruction, sets telescopeType to values()[3] and sets the title to typeNames[2].
        telescopeType = SkyConstants.InstrumentType.values()[index + 1];
        title.setText(typeNames[index]);
        // Both the picker and the load path end here, showing the inputs and enabling save.
        inputsLayout.setVisibility(View.VISIBLE);
        saveButton.setEnabled(true);

    }

    /**
     * Returns null for missing or whitespace-only text, otherwise the trimmed text; for example "
     * Dob  " gives "Dob".
     */
    String getTrimmedText(TextInputEditText editText) {
        if ((editText.getText() == null) || (editText.getText().toString().trim().length() == 0)) {
            return null;
        } else {
            return editText.getText().toString().trim();
        }
    }

    private void showTypePicker(final String[] choices,
                                final TextView title,
                                final ImageView icon,
                                final TextInputEditText focalLength,
                                final TextInputEditText magnification,
                                final TextInputEditText centralObstruction) {

        // The picker lists the choices in typeNames order, so the tapped position is the index
        // applyType expects.
        new MaterialAlertDialogBuilder(getActivity())
                .setTitle(getString(R.string.telescope_choose_type))
                .setItems(choices, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        applyType(which, title, icon, focalLength, magnification, centralObstruction);
                    }
                })
                .show();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast requires the host to implement TelescopeEditListener; a host that does not
        // fails at attach with a ClassCastException naming the context.
        try {
            listener = (TelescopeEditListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement EditNameDialogListener");
        }
    }

}
