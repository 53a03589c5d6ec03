/*
 * Lets the user find a place by typing. Every text change sends an autocomplete request, and the
 * parsed suggestions fill the list through the adapter. Tapping a suggestion sends a geocode
 * lookup for that row's location id, builds an Observatory from the returned position and address,
 * opens ObservatoryEditDialog with it, and dismisses this dialog. The result button opens the same
 * edit dialog with no Observatory. Requests go through ClientProvider's queue under a tag per
 * kind, so each new autocomplete or geocode request cancels earlier ones of the same kind, and
 * both success paths log an analytics download event before parsing.
 */
package app.dashboard;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.material.textfield.TextInputEditText;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.telvetec.nightshift.NightshiftUtils;
import com.telvetec.nightshift.R;
import com.telvetec.nightshift.SkyLabels;

import app.zenrevio.Coordinates3;
import app.nightshift.parcel.GlobalParcel;
import app.nightshift.parcel.Observatory;
import app.route.ClientProvider;
import app.route.IntervalResult;
import app.nightshift.adapter.SuggestionAdapter;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import com.android.volley.toolbox.JsonObjectRequest;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LocationSearchDialogFragment extends DialogFragment {

    /**
     * A single list reused across responses. It is cleared and refilled on each successful
     * autocomplete reply, then handed to the adapter.
     */
    private List suggestions = new ArrayList<IntervalResult>();
    private ListView resultList;

    /**
     * Puts the tag and the global data into the arguments bundle, which the fragment keeps across
     * recreation. onCreateView reads the global data back from it.
     */
    public static LocationSearchDialogFragment newInstance(final int tag, final GlobalParcel globalData) {
        LocationSearchDialogFragment fragment = new LocationSearchDialogFragment();
        Bundle args = new Bundle();
        args.putInt("tag", tag);
        args.putParcelable("com.telvetec.nightshift.global", globalData);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final Context context = getActivity();
        // Expects the fragment to have been built by newInstance. Without arguments, getArguments
        // returns null and this line throws.
        final GlobalParcel globalData = getArguments().getParcelable("com.telvetec.nightshift.global");
        final View view = inflater.inflate(R.layout.dialog_location_search, container, false);

        resultList = (ListView) view.findViewById(R.id.result_list);
        // adapter is declared at the end of the class. fetchSuggestions depends on it being set
        // here, before the first text change can fire.
        adapter = new SuggestionAdapter(context);
        resultList.setAdapter(adapter);
        resultList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                try {
                    // The tapped row's tag is read as the location id string for the geocode
                    // lookup.
                    String id_tag = (String) view.getTag();

                    // Cancels only earlier geocode lookups, not suggestion requests. If two rows
                    // are tapped quickly, only the later lookup's response is handled.
                    ClientProvider.getInstance(context.getApplicationContext()).getClient().cancelAll("autocomplete_geocoder");

                    // The base URL comes from default preferences, with a built-in fallback.
                    // String.format with Locale.US fills %1$s with the URL-encoded location id and
                    // %2$s with the app language string.
                    String url = String.format(
                            Locale.US,
                            android.preference.PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext()).getString("url_base_here_geocoder", "https://geocoder.api.here.com") + "/6.2/geocode.json?locationid=%1$s&jsonattributes=1&gen=9&app_id=YOUR_HERE_APP_ID&app_code=YOUR_HERE_APP_CODE&language=%2$s",
                            URLEncoder.encode(id_tag, "utf-8"),
                            getString(R.string.app_language)
                    );
                    // Method 0 is Volley's GET, and the null argument means no request body is
                    // sent.
                    Request jsonRequest = new JsonObjectRequest(0, url, null,
                            new Response.Listener() {
                                @Override
                                public void onResponse(Object response) {
                                    handleResponse((JSONObject) response);
                                }

                                public void handleResponse(JSONObject response) {
                                    //Send analytics data
                                    FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(context.getApplicationContext());
                                    // Logged for every successful reply before any parsing, so the
                                    // event is counted even when no usable location is found.
                                    Bundle downloadParams = new Bundle();
                                    downloadParams.putString("ns_download_type", "location_geocoder");
                                    downloadParams.putString("ns_download_provider", "Here");
                                    firebaseAnalytics.logEvent("ns_download", downloadParams);

                                    try {
                                        // Only view[0].result[0].location.displayPosition is used.
                                        // A missing object along that path ends the handler
                                        // silently, leaving the dialog open with no message. An
                                        // empty view or result array throws JSONException, which
                                        // shows the search error toast.
                                        JSONObject jsonResponse = response.optJSONObject("response");
                                        if (jsonResponse != null) {
                                            JSONArray viewArray = jsonResponse.optJSONArray("view");
                                            if (viewArray != null) {
                                                JSONObject res = viewArray.getJSONObject(0);
                                                JSONArray resultArray = res.optJSONArray("result");
                                                if (resultArray != null) {
                                                    // Taken from the first result. matchLevel decides
                                                    // below which address fields become the name and
                                                    // description.
                                                    String matchLevel = resultArray.getJSONObject(0)
                                                            .optString("matchLevel", null);

                                                    JSONObject location = resultArray.getJSONObject(0)
                                                            .optJSONObject("location");
                                                    if (location != null) {
                                                        JSONObject position = location.optJSONObject("displayPosition");
                                                        if (position != null) {
                                                            double latitude = position.getDouble("latitude");
                                                            double longitude = position.getDouble("longitude");
                                                            // Continues only when both coordinates are real
                                                            // numbers; otherwise the handler ends and the dialog
                                                            // stays open. Altitude is fixed at 0.
                                                            if (!Double.isNaN(latitude) && !Double.isNaN(longitude)) {
                                                                Coordinates3 coordinates = new Coordinates3(latitude, longitude, 0.0d);

                                                                String name = null;
                                                                String description = null;
                                                                String country = null;
                                                                JSONObject address = location.optJSONObject("address");
                                                                if (address != null) {
                                                                    // A known level picks the fields. For example, a
                                                                    // district "Old Town" in city "Springfield" gives
                                                                    // name "Old Town" and description "Springfield". An
                                                                    // unknown or missing level leaves both null.
                                                                    // optString without a fallback returns an empty
                                                                    // string for a missing key, so a houseNumber match
                                                                    // with no number gives "Main St " with a trailing
                                                                    // space.
                                                                    if (matchLevel != null) {
                                                                        switch (matchLevel) {
                                                                            case "county":
                                                                                name = address.optString("county");
                                                                                description = address.optString("county");
                                                                                break;
                                                                            case "city":
                                                                                name = address.optString("city");
                                                                                description = address.optString("city");
                                                                                break;
                                                                            case "district":
                                                                                name = address.optString("district");
                                                                                description = address.optString("city");
                                                                                break;
                                                                            case "street":
                                                                                name = address.optString("street");
                                                                                description = address.optString("city");
                                                                                break;
                                                                            case "houseNumber":
                                                                                name = address.optString("street") + " " +
                                                                                        address.optString("houseNumber");
                                                                                description = address.optString("city");
                                                                                break;
                                                                            case "postalCode":
                                                                                name = address.optString("postalCode");
                                                                                description = address.optString("city");
                                                                                break;
                                                                        }
                                                                    }
                                                                    // Country is converted whether or not a level
                                                                    // matched. A missing country passes null to the
                                                                    // converter.
                                                                    country = SkyLabels.getConvertedCountry(context, address.optString("country", null));
                                                                }

                                                                // Only the name, description, country and
                                                                // coordinates come from the reply; every other
                                                                // argument is fixed.
                                                                Observatory observatory = new Observatory(
                                                                        -1,
                                                                        name,
                                                                        description,
                                                                        null,
                                                                        country,
                                                                        coordinates,
                                                                        null,
                                                                        null,
                                                                        false,
                                                                        null,
                                                                        null,
                                                                        null,
                                                                        null
                                                                );

                                                                // Uses the parent fragment manager and the
                                                                // activity's content container, so the edit dialog
                                                                // is added beside this dialog rather than inside it.
                                                                // The transaction is committed before dismiss
                                                                // removes this dialog, and addToBackStack lets Back
                                                                // pop the edit dialog again.
                                                                FragmentTransaction transaction = getParentFragmentManager().beginTransaction();
                                                                ObservatoryEditDialog fragment = ObservatoryEditDialog.newInstance(-1, globalData, observatory);
                                                                transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                                                                transaction.add(android.R.id.content, fragment)
                                                                        .addToBackStack(null).commit();

                                                                // The keyboard is hidden and the dialog dismissed
                                                                // only on this path. Every other outcome leaves the
                                                                // dialog open.
                                                                NightshiftUtils.hideKeyboard(getActivity());
                                                                dismiss();
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                        Toast.makeText(context, context.getString(R.string.search_location_error), Toast.LENGTH_LONG).show();
                                    }
                                }
                            },
                            new Response.ErrorListener() {
                                @Override
                                public void onErrorResponse(VolleyError error) {
                                    // A network or server failure shows Volley's own error message
                                    // briefly. The autocomplete path shows the app's search error
                                    // text instead.
                                    Toast.makeText(context, error.getMessage(), Toast.LENGTH_SHORT).show();
                                }
                            }
                    );
                    //Set a tag so you can cancel all requests associated to that tag
                    jsonRequest.setTag("autocomplete_geocoder");
                    // Dispatched after tagging, so the cancelAll on the next tap can find this
                    // request.
                    ClientProvider.getInstance(context.getApplicationContext()).dispatch(jsonRequest);
                } catch (UnsupportedEncodingException e) {
                    // Reached only if URL encoding fails. Nothing is shown to the user and no
                    // request is sent.
                    e.printStackTrace();
                }
            }
        });

        final View closeButton = view.findViewById(R.id.button_close);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NightshiftUtils.hideKeyboard(getActivity());
                // Hides the keyboard before dismissing, so it does not stay open over the screen
                // beneath.
                dismiss();
            }
        });

        final View resultButton = view.findViewById(R.id.result_button);
        resultButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same transaction as a geocoded selection, but newInstance receives null instead
                // of an Observatory.
                FragmentTransaction transaction = getParentFragmentManager().beginTransaction();
                ObservatoryEditDialog fragment = ObservatoryEditDialog.newInstance(-1, globalData, null);
                transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                transaction.add(android.R.id.content, fragment)
                        .addToBackStack(null).commit();

                NightshiftUtils.hideKeyboard(getActivity());
                dismiss();
            }
        });

        final TextInputEditText input = (TextInputEditText) view.findViewById(R.id.address_input);
        input.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Runs on every character change. Each keystroke therefore sends a new request and
                // cancels the previous one.
                fetchSuggestions(context.getApplicationContext(), s.toString());
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // Focus moves to the address field before the keyboard call, so typed input lands there.
        input.requestFocus();
        NightshiftUtils.toggleKeyboard(getActivity());

        return view;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // Title removal must be requested before the dialog's content is set. That is why it
        // happens here, before the fragment installs its view.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    protected void fetchSuggestions(final Context context, String query) {
        // An empty or null query clears the list and sends no request.
        if (query == null || query.equals("")) {
            adapter.clear();
            return;
        }

        try {
            // Cancels queued or running suggestion requests, so a reply to an older query is not
            // delivered after a newer one has been sent.
            ClientProvider.getInstance(context).getClient().cancelAll("autocomplete_request");
            // The doubled percent signs become single ones after String.format, so the highlight
            // parameters stay percent-encoded in the URL. The query is URL-encoded into %1$s, and
            // at most 10 results are requested.
            String url = String.format(
                    Locale.US,
                    android.preference.PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext()).getString("url_base_here_autocomplete", "https://autocomplete.geocoder.api.here.com") + "/6.2/suggest.json?query=%1$s&app_id=YOUR_HERE_APP_ID&app_code=YOUR_HERE_APP_CODE&beginHighlight=%%3Cb%%3E%%3Cu%%3E&endHighlight=%%3C/u%%3E%%3C/b%%3E&maxresults=10&language=%2$s",
                    URLEncoder.encode(query, "utf-8"),
                    getString(R.string.app_language)
            );
            Request jsonRequest = new JsonObjectRequest(0, url, null,
                    new Response.Listener() {

                        @Override
                        public void onResponse(Object response) {
                            handleResponse((JSONObject) response);
                        }

                        public void handleResponse(JSONObject response) {
                            //Send analytics data
                            FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(context.getApplicationContext());
                            Bundle downloadParams = new Bundle();
                            downloadParams.putString("ns_download_type", "location_autocomplete");
                            downloadParams.putString("ns_download_provider", "Here");
                            firebaseAnalytics.logEvent("ns_download", downloadParams);

                            try {
                                // A reply without a suggestions array throws here, before the
                                // clear, so the previous suggestions stay on screen.
                                JSONArray arr = response.getJSONArray("suggestions");
                                suggestions.clear();
                                for (int index = 0; index < arr.length(); index++) {
                                    JSONObject suggestion = arr.getJSONObject(index);
                                    // locationId becomes the id that the row's tag is later read
                                    // from. A missing id stays null.
                                    String id_tag = suggestion.optString("locationId", null);

                                    String matchLevel = suggestion.optString("matchLevel", null);
                                    String description = null;
                                    String label = null;
                                    JSONObject address = suggestion.optJSONObject("address");
                                    if (address != null) {
                                        // Country and state matches are dropped by continue, which
                                        // applies to the for loop. A suggestion with no address
                                        // object is also dropped. One with an address but an
                                        // unknown or missing level is kept, with a null label and
                                        // description.
                                        if (matchLevel != null) {
                                            switch (matchLevel) {
                                                case "country":
                                                case "state":
                                                    continue;
                                                case "county":
                                                    label = address.optString("county");
                                                    description =
                                                            address.optString("country") +
                                                                    ", " + address.optString("state");
                                                    break;
                                                case "city":
                                                    label = address.optString("city");
                                                    description =
                                                            address.optString("country") +
                                                                    ", " + address.optString("state") +
                                                                    ", " + address.optString("county");
                                                    break;
                                                case "district":
                                                    label = address.optString("city") +
                                                            ", " + address.optString("district");
                                                    description =
                                                            address.optString("country") +
                                                                    ", " + address.optString("state") +
                                                                    ", " + address.optString("county");
                                                    break;
                                                case "street":
                                                    // For example, street "Main St" in "Springfield"
                                                    // gives the label "Springfield, Main St". Each
                                                    // description joins country, state and county with
                                                    // commas, using empty strings for missing fields.
                                                    label = address.optString("city") +
                                                            ", " + address.optString("street");
                                                    description =
                                                            address.optString("country") +
                                                                    ", " + address.optString("state") +
                                                                    ", " + address.optString("county");
                                                    break;
                                                case "houseNumber":
                                                    label = address.optString("city") +
                                                            ", " + address.optString("street") +
                                                            " " + address.optString("houseNumber");
                                                    description =
                                                            address.optString("country") +
                                                                    ", " + address.optString("state") +
                                                                    ", " + address.optString("county");
                                                    break;
                                                case "postalCode":
                                                    label = address.optString("city") +
                                                            ", " + address.optString("postalCode");
                                                    description =
                                                            address.optString("country") +
                                                                    ", " + address.optString("state") +
                                                                    ", " + address.optString("county");
                                                    break;
                                            }
                                        }
                                        // Added only inside the address check, so the list holds
                                        // only entries that have an address.
                                        suggestions.add(new IntervalResult(label, description, id_tag));
                                    }
                                }
                                // Reached only after the whole array has been parsed. A
                                // JSONException partway through leaves the list partly refilled
                                // and the adapter not updated.
                                adapter.updateSuggestions(suggestions);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    },
                    new Response.ErrorListener() {

                        @Override
                        public void onErrorResponse(VolleyError error) {
                            // Any network or server failure on the suggestion request shows the
                            // generic search error.
                            Toast.makeText(context, context.getString(R.string.search_location_error), Toast.LENGTH_LONG).show();
                        }
                    }
            );
            //Set a tag so you can cancel all requests associated to that tag
            jsonRequest.setTag("autocomplete_request");
            ClientProvider.getInstance(context).dispatch(jsonRequest);
        } catch (UnsupportedEncodingException e) {
            // Shown if encoding the query fails, in which case no request is sent.
            Toast.makeText(context, getString(R.string.search_location_error), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Set in onCreateView, and used there by the list and afterwards by fetchSuggestions.
     */
    private SuggestionAdapter adapter;
}
