/*
 * Shows the selected observatory's location and the working date, and lets the user step a day
 * forward or back or pick a date in a dialog. Each change normalizes the date, updates the label,
 * logs a Crashlytics breadcrumb, disables the date controls and passes the date to the host
 * through BodyInfoListener. All state sits in static fields shared by the fragment, the nested
 * picker fragment and dispatchDateChanged, so they drive the most recently created view. onAttach
 * and onCreateView must run before the picker or dispatchDateChanged is used.
 */
package com.telvetec.nightshift;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import org.joda.time.format.DateTimeFormat;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import java.util.Locale;
import app.nightshift.parcel.GlobalParcel;
import org.joda.time.DateTime;

public class LocationDateFragment extends Fragment {

    /**
     * Base for the next and previous buttons and default value of the picker; assigned only in
     * onCreateView from the global parcel.
     */
    private static DateTime currentDate;
    /**
     * These static views point to the most recently created view, which is how the nested picker
     * fragment reaches them.
     */
    private static TextView dateText;
    private static GlobalParcel globals;
    private static Locale displayLocale;
    /**
     * Set in onAttach to the host activity; dispatchDateChanged forwards each new date to it.
     */
    private static BodyInfoListener listener;
    private static LinearLayout dateLocationLayout;
    private static ImageButton nextButton;
    private static ImageButton previousButton;

    public static class DatePickerFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener {
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // Use the current date as the default date in the picker
            int year = currentDate.getYear();
            // Joda months run from 1 to 12 and DatePickerDialog months from 0 to 11, so March (3)
            // becomes 2; onDateSet adds the 1 back.
            int month = currentDate.getMonthOfYear() - 1;
            int day = currentDate.getDayOfMonth();

            DatePickerDialog result = new DatePickerDialog(getActivity(), this, year, month, day);

            // Limits the picker to instants from the start of year 1000 up to the start of year
            // 3000 in the default time zone.
            result.getDatePicker().setMinDate((new DateTime(1000, 1, 1, 0, 0)).getMillis());
            result.getDatePicker().setMaxDate((new DateTime(3000, 1, 1, 0, 0)).getMillis());

            return result;
        }

        @Override
        public void onDateSet(DatePicker view, int year, int month, int day) {
            // Do something with the date chosen by the user
            DateTime date = new DateTime(year, month + 1, day, 0, 0);
            // normalizeDate keeps the current time when the chosen day is today and otherwise
            // moves to noon of that day: picking tomorrow gives tomorrow at 12:00.
            date = GeoUtils.normalizeDate(date);

            dateText.setText(SkyLabels.formatDateTime(date, SkyLabels.DateStyle.DATE_FULL, displayLocale));

            FirebaseCrashlytics.getInstance();
            // Records the source of the change and the date in short format as a crash-log
            // breadcrumb.
            FirebaseCrashlytics.getInstance().log("U|Date changed|Datepicker|Date = " +  DateTimeFormat.shortDate().print(date));

            dispatchDateChanged(date);
        }

    }

    // Static procedure to handle click events outside context of the fragment
    public static void dispatchDateChanged(DateTime date) {
        // Disables the three date controls before notifying the host, so no second change starts
        // from this view while the host handles the first.
        nextButton.setEnabled(false);
        previousButton.setEnabled(false);
        dateLocationLayout.setEnabled(false);
        listener.onDateChanged(date);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_location_date, container, false);

        Bundle bundle = getArguments();
        if (bundle != null) {
            globals = bundle.getParcelable("com.telvetec.nightshift.global");
        }

        dateText = (TextView) view.findViewById(R.id.textDate);

        // Without a locality, the label shows absolute latitude and longitude with hemisphere
        // strings: latitude -33.9 prints as 33.9 with the S string, and longitude 18.4 as 18.4
        // with the E string.
        if (globals.getSelectedObservatory() != null) {
            // Observatory selected
            TextView locationText = (TextView) view.findViewById(R.id.textLocation);
            if (globals.getSelectedObservatory().getLocality() == null) {
                locationText.setText(String.format(
                        Locale.US,
                        getString(R.string.observatory_label_nolocality),
                        Math.abs(globals.getSelectedObservatory().getCoordinates().getLatitude()),
                        getString( globals.getSelectedObservatory().getCoordinates().getLatitude() < 0 ? R.string.cardinal_S : R.string.cardinal_N),
                        Math.abs(globals.getSelectedObservatory().getCoordinates().getLongitude()),
                        getString( globals.getSelectedObservatory().getCoordinates().getLongitude() < 0 ? R.string.cardinal_W : R.string.cardinal_E),
                        globals.getSelectedObservatory().getSkyBrightness()));
            } else {
                locationText.setText(String.format(
                        Locale.US,
                        getString(R.string.observatory_label),
                        globals.getSelectedObservatory().getName(),
                        globals.getSelectedObservatory().getSkyBrightness()));
            }

            // Different icon for other location types
            if( globals.getObservatoryId() != 0)
                ((ImageView) view.findViewById(R.id.imgLocation)).setImageResource(R.drawable.ic_observatory);
        }

        // Set date
        displayLocale = getResources().getConfiguration().locale;

        // displayLocale is read just above, so the date label and the later button handlers format
        // in the configured locale.
        if(globals != null) {
            dateText.setText(SkyLabels.formatDateTime(globals.getDate(), SkyLabels.DateStyle.DATE_FULL, displayLocale));
            currentDate = globals.getDate();
        }

        // Set buttons
        dateLocationLayout = (LinearLayout) view.findViewById(R.id.date_location);
        // Tapping the date area opens the picker dialog; its result arrives in
        // DatePickerFragment.onDateSet.
        dateLocationLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DialogFragment newFragment = new LocationDateFragment.DatePickerFragment();
                newFragment.show(getActivity().getSupportFragmentManager(), "datePicker");
            }
        });

        nextButton = (ImageButton) view.findViewById(R.id.date_next);
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Steps from currentDate and then normalizes the result as the picker does; the
                // label is updated before the host is told.
                DateTime date = currentDate.plusDays(1);
                date = GeoUtils.normalizeDate(date);

                dateText.setText(SkyLabels.formatDateTime(date, SkyLabels.DateStyle.DATE_FULL, displayLocale));

                FirebaseCrashlytics.getInstance();
                FirebaseCrashlytics.getInstance().log("U|Date changed|Next date|Date = " +  DateTimeFormat.shortDate().print(date));

                dispatchDateChanged(date);
            }
        });

        previousButton = (ImageButton) view.findViewById(R.id.date_previous);
        previousButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DateTime date = currentDate.minusDays(1);
                date = GeoUtils.normalizeDate(date);

                dateText.setText(SkyLabels.formatDateTime(date, SkyLabels.DateStyle.DATE_FULL, displayLocale));

                FirebaseCrashlytics.getInstance().log("U|Date changed|Previous date|Date = " +  DateTimeFormat.shortDate().print(date));

                dispatchDateChanged(date);
            }
        });

        return view;
    }

    public interface BodyInfoListener {
        void onDateChanged(DateTime date);
    }

    @Override
    public void onAttach(Activity context) {
        super.onAttach(context);

        // Verify that the host activity implements the callback interface
        try {
            // Instantiate the listener so we can send events to the host
            listener = (BodyInfoListener) context;
        } catch (ClassCastException e) {
            // The activity doesn't implement the interface, throw exception
            throw new ClassCastException(context.toString() + " must implement OnDateChangedListener");
        }
    }
}
