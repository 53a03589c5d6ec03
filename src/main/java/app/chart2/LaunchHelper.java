/*
 * Picks the observatory id to open at launch. An id passed as an intent extra always wins;
 * otherwise the stored startup setting chooses between id 0 and the last selected observatory id.
 * Callers use the single Companion instance, and both arguments must be non-null.
 */
package app.chart2;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.telvetec.nightshift.NightshiftUtils;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public abstract class LaunchHelper {

    public static final Companion Companion = new Companion(
            (DefaultConstructorMarker) null);

    public static final class Companion {
        public final int getLaunchObservatoryId(Intent intent, SharedPreferences preferences) {

            Intrinsics.checkNotNullParameter(intent, "intent");
            Intrinsics.checkNotNullParameter(preferences, "preferences");
            NightshiftUtils.logError("ObservatoryHelper::getLaunchObservatoryID");

            int result;
            // When the key is present, its int value is read from the extras bundle and returned
            // as is.
            if (intent.hasExtra("com.telvetec.nightshift.observatoryid")) {
                Bundle extras = intent.getExtras();
                Intrinsics.checkNotNull(extras);
                result = extras.getInt("com.telvetec.nightshift.observatoryid");
            } else {
                String mood = preferences.getString("observatory_startup", "1");
                Intrinsics.checkNotNull(mood);
                int parsed = Integer.parseInt(mood);
                // A startup setting of "0" yields id 0. Any other number, including the default
                // "1" used when the setting is unset, falls through to the stored last selection,
                // which is 0 if none was saved. A non-numeric setting makes parseInt throw
                // NumberFormatException.
                if (parsed == 0) {
                    result = 0;
                } else {
                    result = preferences.getInt("last_selected_observatory_id", 0);
                }
            }

            return result;
        }

        private Companion() {
        }

        public /* synthetic */ Companion(DefaultConstructorMarker $constructor_marker) {
            this();
        }
    }
}
