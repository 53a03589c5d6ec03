/*
 * Builds the detail view for the body selected in the shared ObservationState. onCreateView reads
 * the global parcel, the weather collection and the telescope list from the fragment arguments. It
 * hands these to DetailViews to fill the conditions, chart-link and ephemerides cards. It then
 * fills the visibility card: either a message when there is no usable body or altitude data, or a
 * brightness and contrast table plus, for each telescope leg the filter preference accepts, an
 * icon row and an expandable details block. Each leg's details and the shared magnificationIndex
 * are cleared once shown, so they act as one-shot input from an earlier calculation. An ad banner
 * is created with each view, refreshed in onResume and destroyed in onDestroy.
 */
package com.telvetec.nightshift;

import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import org.joda.time.format.PeriodFormatter;
import org.joda.time.format.PeriodFormatterBuilder;
import com.google.android.material.card.MaterialCardView;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Locale;
import app.route.Leg;
import app.nightshift.parcel.GlobalParcel;
import app.nightshift.parcel.WeatherCollection;
import calculation.AdBanner;

public class BodyDetailsFragment extends Fragment {

    /**
     * Filled from the fragment arguments in onCreateView; stays null when no arguments are set.
     */
    private GlobalParcel globals = null;
    /**
     * Recreated on every onCreateView; onResume calls refresh on it, so it relies on a view having
     * been created first.
     */
    private AdBanner adBanner;
    private WeatherCollection weatherCollection = null;
    /**
     * Raw list read from the arguments; each element is cast to Leg when the optics rows are
     * built, so an element of any other type throws ClassCastException there.
     */
    private ArrayList telescopes;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_body_details, container, false);
        ObservationState currentState = ObservationState.getInstance();
        // Prints a period as two-digit hours and minutes joined by a colon, zeros included: 1 hour
        // 5 minutes prints as 01:05, and an empty period as 00:00.
        PeriodFormatter format = new PeriodFormatterBuilder().printZeroAlways().minimumPrintedDigits(2).appendHours().appendSeparator(":").printZeroAlways().minimumPrintedDigits(2).appendMinutes().toFormatter();
        TableLayout details;
        LinearLayout body;
        LinearLayout alerts;

        // The host always sets the arguments, and the fragment manager keeps them when it
        // recreates the fragment. The keys must match the ones the host uses for the bundle.
        Bundle bundle = getArguments();
        if (bundle != null) {
            globals = bundle.getParcelable("com.telvetec.nightshift.global");
            weatherCollection = bundle.getParcelable("com.telvetec.nightshift.weathercollection");
            telescopes = bundle.getParcelableArrayList("com.telvetec.nightshift.equipment.telescopes");
        }

        // The three bind calls do not depend on the visibility card below; the conditions card
        // gets the formatter and the display locale, and the ephemerides card gets the day start
        // and the optics list from the shared state.
        DetailViews.bindConditionsCard(inflater, getActivity(), view, currentState.selectedBody, format, globals, getResources().getConfiguration().locale, weatherCollection);
        DetailViews.bindChartLink(getActivity(), view, currentState.selectedBody, globals.getDate(), globals, weatherCollection);
        DetailViews.bindEphemeridesCard(getActivity(), view, globals.getDayStart(), getResources().getConfiguration().locale, currentState.opticsList);

        // Rows and details blocks for each accepted leg are appended here, after whatever the
        // layout already holds.
        body = (LinearLayout) view.findViewById(R.id.card_visibility_content_layout);

        // Hidden until a message is added; addView at index 0 puts the message first in this
        // layout.
        alerts = (LinearLayout) view.findViewById(R.id.visibility_alerts);
        details = (TableLayout) view.findViewById(R.id.visibility_details);

        // Aantal optieken weergegeven (bijv. indien er gefilterd wordt)
        int opticsVisible = 0;

        // A null selection and a body that fails isShareableEvent for its phase sample and seed
        // both end here with the not-available message; the short-circuit keeps the getters from
        // being called on null.
        if (currentState.selectedBody == null || !NightshiftUtils.isShareableEvent(currentState.selectedBody.getPhaseSample(), currentState.selectedBody.getSeed())) {
            // No body selected
            View messageView = DetailViews.createMessageView(inflater, body, new LabelValue(0, getString(R.string.visibility_message_notavailableobject), null));
            alerts.setVisibility(View.VISIBLE);
            alerts.addView(messageView, 0);
        } else {
            // Every value in the table below depends on these two, so a body lacking either gets
            // only a message and no optics rows.
            if(currentState.selectedBody.getMaxAltitude() == null || currentState.selectedBody.getStartAltitude() == null) {
                // No magnitude data for body
                View messageView = DetailViews.createMessageView(inflater, body, new LabelValue(1, getString(R.string.visibility_message_notavailablemagnitude), null));
                alerts.setVisibility(View.VISIBLE);
                alerts.addView(messageView, 0);
            } else {

                // The switcher and the details table are made visible only on this path.
                LinearLayout button = (LinearLayout) view.findViewById(R.id.visibility_details_switcher);
                button.setVisibility(View.VISIBLE);
                details.setVisibility(View.VISIBLE);

                TextView objectDetailsSwitcherText = (TextView) view.findViewById(R.id.visibility_details_subtitle);
                objectDetailsSwitcherText.setVisibility(View.GONE);

                // Links the switcher to the details table with its indicator icon, as each optics
                // row does with its own details block further down.
                DetailViews.bindExpandableCard(button, details, (ImageView) view.findViewById(R.id.visibility_details_action_1), true);

                TextView mValue;
                // Surface brightness
                mValue = view.findViewById(R.id.txtValueSurfaceBrightness);
                // getTwilight is used when present, with getStartAltitude as fallback; the same
                // choice feeds the contrast and combined brightness below.
                mValue.setText(getString(R.string.value_surfacebrightness, currentState.selectedBody.getTwilight() != null ? currentState.selectedBody.getTwilight() : currentState.selectedBody.getStartAltitude()));

                // Maximum eye pupil
                mValue = view.findViewById(R.id.txtValueMaxEyePupil);
                mValue.setText("7"); // TODO: dynamic

                // Area
                if (currentState.selectedBody.getMaxAltitude() != null) {
                    mValue = view.findViewById(R.id.txtValueArea);
                    mValue.setText(getString(R.string.value_area, currentState.selectedBody.getMaxAltitude()));
                }
                // Extinction
                if (currentState.selectedBody.getAltitudeDelta() != null) {
                    mValue = view.findViewById(R.id.txtValueExtinction);
                    mValue.setText(getString(R.string.value_surfacebrightness, currentState.selectedBody.getAltitudeDelta()));
                }
                // Background brightness
                if (globals.getSelectedObservatory() != null && globals.getSelectedObservatory().getSkyBrightness() != null) {
                    mValue = view.findViewById(R.id.txtValueBackgroundBrightness);
                    mValue.setText(getString(R.string.value_surfacebrightness, globals.getSelectedObservatory().getSkyBrightness()));

                    // Object constrast
                    if (currentState.selectedBody.getStartAltitude() != null) {
                        mValue = view.findViewById(R.id.txtValueObjectContrast);
                        // The object value minus the sky value, scaled by -0.4: an object at 22.0
                        // against a sky of 21.0 gives 1.0 and a displayed contrast of -0.4.
                        double objectContrast = (currentState.selectedBody.getTwilight() != null ? currentState.selectedBody.getTwilight() : currentState.selectedBody.getStartAltitude()) - globals.getSelectedObservatory().getSkyBrightness();
                        mValue.setText(getString(R.string.value_contrast, objectContrast * -0.4));

                        // Combined brightness
                        mValue = view.findViewById(R.id.txtValueCombinedBrightness);
                        // Adds the two values as linear intensities, 10^(-0.4·m), and converts
                        // back with -2.5·log10: two equal values of 21.0 give
                        // -2.5·log10(2·10^-8.4) ≈ 20.25, lower than either input.
                        double combinedBrightness = Math.log10(Math.pow(10, (globals.getSelectedObservatory().getSkyBrightness() * -0.4)) + Math.pow(10, (currentState.selectedBody.getTwilight() != null ? currentState.selectedBody.getTwilight() : currentState.selectedBody.getStartAltitude()) * -0.4)) * -2.5;
                        mValue.setText(getString(R.string.value_surfacebrightness, combinedBrightness));
                    }

                }

                // Walk all optics and add a row for each
                if (telescopes != null && telescopes.size() != 0){
                    // The preference is stored as a string and parsed once per view; 1 and 2
                    // select the filters below, and any other number shows every leg.
                    int setting = Integer.parseInt(PreferenceManager.getDefaultSharedPreferences(getActivity().getApplicationContext()).getString("visibility_optics", "0"));
                    Iterator iter = telescopes.iterator();
                    while (iter.hasNext()) {
                        Leg leg = (Leg) iter.next();

                        // Get view
                        View row = LayoutInflater.from(getActivity()).inflate(R.layout.template_iconlist_item, body, false);

                        // Set icon
                        ImageView image = (ImageView) row.findViewById(R.id.iconlist_item_image);

                        // Modes without their own case get the reflector icon.
                        switch(leg.getMode()) {
                            case NAKEDEYE:
                                image.setImageResource(R.drawable.ic_optics_nakedeye);
                                break;
                            case BINOCULAR:
                                image.setImageResource(R.drawable.ic_optics_binoculars);
                                break;
                            case REFRACTOR:
                                image.setImageResource(R.drawable.ic_optics_refractor);
                                break;
                            case CATADIOPTRIC:
                                image.setImageResource(R.drawable.ic_optics_catadioptric);
                                break;
                            default:
                                image.setImageResource(R.drawable.ic_optics_reflector);
                                break;
                        }

                        // Legs without details produce no row and do not count toward
                        // opticsVisible. After a row is built, the leg's details are set to null,
                        // so the same Leg object yields no row on a later pass unless new details
                        // are attached.
                        if(leg.getDetails() != null) {
                            // Proceed with details

                            // Get difficulty and setup parts depending on result
                            int difficulty = leg.getDetails().getIndex();
                            String description;
                            int color;
                            // Maps the index onto five levels, from 0 (invisible, red) to 3
                            // (visible, orange-green); any other value, including negative ones,
                            // is shown as easy in green. The chosen color is reused for the
                            // subtitle and for both contrast-difference texts.
                            switch (difficulty) {
                                case 0:
                                    description = getResources().getString(R.string.visibility_invisible);
                                    color = ContextCompat.getColor(getActivity(), R.color.traffic_red);
                                    break;
                                case 1:
                                    description = getResources().getString(R.string.visibility_verydifficult);
                                    color = ContextCompat.getColor(getActivity(), R.color.traffic_redorange);
                                    break;
                                case 2:
                                    description = getResources().getString(R.string.visibility_difficult);
                                    color = ContextCompat.getColor(getActivity(), R.color.traffic_orange);
                                    break;
                                case 3:
                                    description = getResources().getString(R.string.visibility_visible);
                                    color = ContextCompat.getColor(getActivity(), R.color.traffic_orangegreen);
                                    break;
                                default:
                                    description = getResources().getString(R.string.visibility_easy);
                                    color = ContextCompat.getColor(getActivity(), R.color.traffic_green);
                                    break;
                            }

                            // Give texts
                            TextView textTitle = (TextView) row.findViewById(R.id.iconlist_item_title);
                            TextView textSubtitle = (TextView) row.findViewById(R.id.iconlist_item_subtitle);

                            textTitle.setText(leg.getFullName());
                            // Naked-eye and binocular legs format only the description and
                            // getRiseTime; other modes also pass getPhase as a third argument, so
                            // each string resource must take the matching placeholders.
                            if (leg.getMode() == SkyConstants.InstrumentType.NAKEDEYE || leg.getMode() == SkyConstants.InstrumentType.BINOCULAR)
                                textSubtitle.setText(String.format(Locale.US, getResources().getString(R.string.visibility_label), description, leg.getDetails().getRiseTime()));
                            else
                                textSubtitle.setText(String.format(Locale.US, getResources().getString(R.string.visibility_label_magnification), description, leg.getDetails().getRiseTime(), leg.getDetails().getPhase()));
                            textSubtitle.setTextColor(color);

                            // Mark the optics used for the calculation
                            if ( currentState.magnificationIndex != null && leg.getCode() == currentState.magnificationIndex) {
                                // Show smart icon
                                ImageView icon = (ImageView) row.findViewById(R.id.iconlist_item_action_1);
                                // Marks the leg whose code equals the shared magnificationIndex;
                                // that Integer is unboxed for the comparison, which is why it is
                                // null-checked first.
                                icon.setImageResource(R.drawable.ic_indicator_best);
                                icon.setVisibility(View.VISIBLE);
                                icon.setBackgroundResource(0);
                            }

                            // Expand and details
                            View details_layout = LayoutInflater.from(getActivity()).inflate(R.layout.template_optics_details, body, false);

                            TextView value = (TextView) details_layout.findViewById(R.id.txtValueDarkening);
                            // Locale.US fixes the decimal separator in these numbers regardless of
                            // the device locale.
                            value.setText(String.format(Locale.US, getString(R.string.value_surfacebrightness), leg.getDetails().getTransitTime()));

                            value = (TextView) details_layout.findViewById(R.id.txtValueApparentArea);
                            value.setText(String.format(Locale.US, getString(R.string.value_area), leg.getDetails().getDawnTime()));

                            value = (TextView) details_layout.findViewById(R.id.txtValueContrastThreshold);
                            value.setText(String.format(Locale.US, getString(R.string.value_contrast), leg.getDetails().getSetTime()));

                            value = (TextView) details_layout.findViewById(R.id.txtValueContrastDifference);
                            value.setText(String.format(Locale.US, getString(R.string.value_contrast), leg.getDetails().getRiseTime()));
                            value.setTextColor(color);

                            // Color proportion
                            value = (TextView) details_layout.findViewById(R.id.txtPropContrastDifference);
                            value.setTextColor(color);

                            TableRow optimumMagnificationRow = (TableRow) details_layout.findViewById(R.id.rowOptimumMagnification);
                            TableRow magnificationRangeRow = (TableRow) details_layout.findViewById(R.id.rowMagnificationRange);
                            TableRow apparentAreaRow = (TableRow) details_layout.findViewById(R.id.rowApparentArea);

                            // Naked eye
                            if (leg.getMode() == SkyConstants.InstrumentType.NAKEDEYE) {
                                // If naked eye supress some fields (TableRows)
                                magnificationRangeRow.setVisibility(View.GONE);
                                optimumMagnificationRow.setVisibility(View.GONE);
                                apparentAreaRow.setVisibility(View.GONE);
                                TableRow darkeningRow = (TableRow) details_layout.findViewById(R.id.rowDarkening);
                                darkeningRow.setVisibility(View.GONE);
                            } else {
                                // Binocular legs hide only the two magnification rows and keep
                                // apparent area and darkening; the remaining modes show all rows
                                // and fill optimum magnification from getPhase.
                                if (leg.getMode() == SkyConstants.InstrumentType.BINOCULAR) {
                                    // If binocular supress some fields (TableRows)
                                    magnificationRangeRow.setVisibility(View.GONE);
                                    optimumMagnificationRow.setVisibility(View.GONE);
                                } else {
                                    value = (TextView) details_layout.findViewById(R.id.txtValueOptimumMagnification);
                                    value.setText(String.format(Locale.US, getString(R.string.value_magnification), leg.getDetails().getPhase()));
                                }
                            }

                            // Show button to expand/collapse details
                            ImageView icon = (ImageView) row.findViewById(R.id.iconlist_item_action_2);
                            icon.setVisibility(View.VISIBLE);
                            icon.setBackgroundResource(0);

                            // The row's second action icon toggles this leg's details block.
                            DetailViews.bindExpandableCard(row, details_layout, icon, true);

                            // Setting code:
                            //  0=all
                            //  1=show only instruments in which the object is not invisible
                            //  2=show only instruments used for calculation
                            if (setting == 1) {
                                // Setting 1 skips legs whose difficulty is 0. Each accepted leg
                                // adds its row and details block as a pair, so every block
                                // directly follows its own row, and opticsVisible counts only
                                // pairs actually added.
                                if (difficulty != 0) {
                                    opticsVisible++;
                                    body.addView(row);
                                    body.addView(details_layout);
                                }
                            } else if (setting == 2) {
                                // Setting 2 keeps only the leg that matches magnificationIndex, so
                                // when no index is set nothing is added and the not-visible
                                // message follows.
                                if (currentState.magnificationIndex != null && leg.getCode() == currentState.magnificationIndex) {
                                    opticsVisible++;
                                    body.addView(row);
                                    body.addView(details_layout);
                                }
                            } else {
                                opticsVisible++;
                                body.addView(row);
                                body.addView(details_layout);
                            }

                            // Clear details
                            leg.setDetails(null);
                        }
                    }
                }

                // If no optics found:
                if (opticsVisible == 0 ) {
                    // Object not visible in the selected opticss
                    View messageView = DetailViews.createMessageView(inflater, body, new LabelValue(1, getString(R.string.visibility_message_notvisible), null));
                    // Zero also results when the telescope list is null or empty or when every leg
                    // lacks details, not only when the filter removes all rows. The shared
                    // magnificationIndex is cleared right after, so a later view built without a
                    // new calculation marks no leg.
                    alerts.setVisibility(View.VISIBLE);
                    alerts.addView(messageView, 0);
                }

                // Reset
                currentState.magnificationIndex = null;
            }
        }
        // Runs on every path, including the message-only ones; subbody is the same content layout
        // already held in body.
        LinearLayout cards = (LinearLayout) view.findViewById(R.id.card_visibility_title_layout);
        LinearLayout subbody = (LinearLayout) view.findViewById(R.id.card_visibility_content_layout);
        ImageView icon = (ImageView) view.findViewById(R.id.card_visibility_title_icon);

        DetailViews.bindExpandableSection(cards, subbody, null, icon, null, null, PreferenceManager.getDefaultSharedPreferences(getActivity().getApplicationContext()), "card_visibility_state");

        TextView notImplemented = (TextView) view.findViewById(R.id.testbounds);

        LinearLayout destinationLayout = view.findViewById(R.id.card_near_objects);

        // The near-objects card is hidden each time this view is created.
        destinationLayout.setVisibility(View.GONE);

        MaterialCardView adContainer = (MaterialCardView) view.findViewById(R.id.card_body_details_ad);
        // A new banner is created every time the view is created; the previous one is destroyed
        // first, and onDestroy destroys the last one.
        if (adBanner != null) {
            adBanner.destroy();
        }
        adBanner = new AdBanner(getActivity(), adContainer, getString(R.string.ad_body_conditions), false);

        return view;
    }

    /**
     * Releases the banner made by the last onCreateView before the superclass tears the fragment
     * down.
     */
    @Override
    public void onDestroy() {
        // Stop ad banner
        if(adBanner != null) {
            adBanner.destroy();
        }

        super.onDestroy();
    }

    @Override
    public void onResume() {
        NightshiftUtils.logMessage("FragmentBodyDetails::onResume");
        super.onResume();

        // Relies on onCreateView having assigned adBanner, which the fragment lifecycle does
        // before onResume for a fragment that returns a view.
        adBanner.refresh(false, null);
    }

}
