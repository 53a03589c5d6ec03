/*
 * Background service that geocodes a free-text place name into at most ten addresses and returns
 * them to the caller. The starting intent supplies a ResultReceiver and the query under extra keys
 * prefixed with the package name. onHandleIntent runs the lookup on the worker thread, and
 * deliverResult packs the list into a Bundle under a matching prefixed result key.
 */
package com.telvetec.nightshift;

import android.app.IntentService;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.os.Bundle;
import android.os.ResultReceiver;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class ServiceGetLocationAddresses extends IntentService {
    ResultReceiver receiver;

    public ServiceGetLocationAddresses() {
        super("ServiceGetLocationAddresses");
    }

    private void deliverResult(ResultReceiver receiver, int resultCode, List addresses) {
        Bundle bundle = new Bundle();

        // A null list (failed lookup) sends an empty bundle, so the receiver must check that the
        // extra exists.
        if (addresses != null)
            bundle.putParcelableArrayList(getApplicationContext().getPackageName() + ".extra_result", new ArrayList<>(addresses));

        receiver.send(resultCode, bundle);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent == null) return;

        Geocoder geocoder = new Geocoder(this, getResources().getConfiguration().locale);
        List<Address> addresses = null;

        receiver = intent.getParcelableExtra(getApplicationContext().getPackageName() + ".extra_receiver");
        String locationQuery = intent.getStringExtra(getApplicationContext().getPackageName() + ".extra_address");

        try {
            // An IOException leaves addresses null. That case is then reported with code 0,
            // exactly like an empty match.
            addresses = geocoder.getFromLocationName(locationQuery, 10);
        } catch (IOException ignored) {

        }

        // Result code 1 when addresses were found, 0 otherwise
        if (addresses == null || addresses.size() == 0) {
            deliverResult(receiver, 0, addresses);
        } else {
            deliverResult(receiver, 1, addresses);
        }
    }

}
