/*
 * Application subclass whose onCreate runs at each process start, before any activity or service.
 * In order, it registers notification channels, deletes a cached map zoom-table file once, applies
 * the stored night mode, and configures and then starts the mobile ads SDK.
 */
package com.telvetec.nightshift;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import androidx.multidex.MultiDexApplication;

import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

import java.io.File;
import java.util.Arrays;

public class Nightshift extends MultiDexApplication {

    @Override
    public void onCreate() {
        super.onCreate();

        NightshiftUtils.createNotificationChannels(this);

        // Default preferences
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

        // Patch Google Maps cache (only once)
        File mapsCache = new File(this.getFilesDir(), "ZoomTables.data");
        // The flag lives in its own private preferences file, so the cache file is deleted only on
        // a launch where the flag is still absent. The stored night mode is parsed with parseInt,
        // so a non-numeric saved value would throw here at startup.
        SharedPreferences mapsSettings = getSharedPreferences("google_maps_bug_20200423", MODE_PRIVATE);
        if (!mapsSettings.contains("fixed")) {
            mapsCache.delete();
            mapsSettings.edit()
                    .putBoolean("fixed", true)
                    .apply();
        }

        // Globally apply the previously selected night mode setting
        NightshiftUtils.setNightMode(Integer.parseInt(settings.getString("display_nightmode", "2")));

        // Initialize Google Admob with the test devices
        MobileAds.setRequestConfiguration(MobileAds.getRequestConfiguration().
                toBuilder().
                setTestDeviceIds(Arrays.asList("A394E44E54A50EBDF5DA905BEBF8C563", "B6CC99201F4402A4BF8848AD0905D83C",
                        "8876915EFC0F87AE58B5086C30CC133B", "2F9C5B850C9B6FFA6C1336D488BBCCE3")).
                build());
        // Test device IDs are set before initialize, so requests from those devices are served as
        // test ads from the start. The completion listener is empty, so nothing waits for
        // initialization to finish.
        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
            }
        });
    }
}
