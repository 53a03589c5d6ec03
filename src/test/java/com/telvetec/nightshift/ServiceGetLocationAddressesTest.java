/*
 * Runs ServiceGetLocationAddresses's intent handling with Geocoder shadowed by HostGeocoder, so
 * lookups answer from an in-memory list of places. ask puts a ResultReceiver and the searched name
 * into the intent, calls onHandleIntent on the test thread, and returns the receiver for the tests
 * to inspect. One prefix match yields result code 1 with the matching address in the result list.
 * No match yields code 0 and a missing or empty list.
 */
package com.telvetec.nightshift;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.os.Bundle;
import android.os.ResultReceiver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ServiceGetLocationAddressesTest.HostGeocoder.class)
public class ServiceGetLocationAddressesTest {

    /** The host's geocoder: answers the places whose locality starts with the name asked for. */
    @Implements(Geocoder.class)
    public static class HostGeocoder {
        /**
         * Static, so it is shared across tests; each test clears it before adding its places.
         */
        static final List<Address> PLACES = new ArrayList<>();

        @Implementation
        protected List<Address> getFromLocationName(String name, int maxResults) {
            List<Address> found = new ArrayList<>();
            for (Address a : PLACES)
                if (a.getLocality().startsWith(name) && found.size() < maxResults) found.add(a);
            return found;
        }
    }

    private static Address place(String locality, double lat, double lon) {
        Address a = new Address(Locale.US);
        a.setLocality(locality);
        a.setLatitude(lat);
        a.setLongitude(lon);
        return a;
    }

    private static class Reply extends ResultReceiver {
        int code = -1;
        Bundle data;

        Reply() {
            // With a null handler, onReceiveResult runs directly on the sending thread, so code
            // and data are set by the time ask returns.
            super(null);
        }

        @Override
        protected void onReceiveResult(int resultCode, Bundle resultData) {
            code = resultCode;
            data = resultData;
        }
    }

    private Reply ask(String name) {
        Reply reply = new Reply();
        Intent intent = new Intent();
        intent.putExtra("com.telvetec.nightshift.extra_receiver", reply);
        intent.putExtra("com.telvetec.nightshift.extra_address", name);
        ServiceGetLocationAddresses service =
                Robolectric.buildIntentService(ServiceGetLocationAddresses.class, intent).create().get();
        // Called directly so the work runs synchronously on this thread rather than on the
        // service's background thread.
        service.onHandleIntent(intent);
        return reply;
    }

    @Test
    public void answersTheAddressesTheGeocoderGivesForAName() {
        // Cleared first because the static list keeps places from earlier tests.
        HostGeocoder.PLACES.clear();
        HostGeocoder.PLACES.add(place("Utrecht", 52.09, 5.12));
        HostGeocoder.PLACES.add(place("Leiden", 52.16, 4.49));

        Reply reply = ask("Utr");

        assertEquals(1, reply.code);
        ArrayList<Address> addresses =
                reply.data.getParcelableArrayList("com.telvetec.nightshift.extra_result");
        assertEquals(1, addresses.size());
        assertEquals("Utrecht", addresses.get(0).getLocality());
        assertEquals(52.09, addresses.get(0).getLatitude(), 1e-9);
    }

    @Test
    public void noMatchAnswersCodeZero() {
        HostGeocoder.PLACES.clear();

        Reply reply = ask("Nowhere");

        assertEquals(0, reply.code);
        ArrayList<Address> addresses =
                reply.data.getParcelableArrayList("com.telvetec.nightshift.extra_result");
        // Either a missing list or an empty one counts as no result.
        assertTrue(addresses == null || addresses.isEmpty());
    }
}
