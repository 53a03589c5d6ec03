/*
 * Converts an observatory entity from app.observatory2 into the parcel Observatory. Scalar fields
 * are copied directly, and latitude and longitude are packed into a Coordinates3 with a zero third
 * component. The notifications integer becomes a flag, and each stored millisecond date is wrapped
 * in a Joda DateTime. A null entity gives null, and callers reach the method through the single
 * Companion instance.
 */
package app.chart2;

import app.nightshift.parcel.Observatory;

import app.zenrevio.Coordinates3;

import org.joda.time.DateTime;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

/**
 * Instances of this class handle mapping observatory entities to Observatory objects
 */
public abstract class ObservatoryMapper {

    public static final Companion Companion = new Companion((DefaultConstructorMarker) null);


    public static final class Companion {

        /**
         * Converts an observatory entity into an Observatory
         *
         * @param observatoryEntity The ObservatoryEntity object to convert
         * @return The Observatory object holding the entity's data, or null for a null entity
         */
        public final Observatory toObservatory(app.observatory2.Observatory observatoryEntity) {

            Observatory observatory = null;

            if (observatoryEntity != null) {

                int id = observatoryEntity.getId();
                String name = observatoryEntity.getName();
                // county takes the entity's locality and locality takes its description, and they
                // are passed in that order to the Observatory constructor.
                String county = observatoryEntity.getLocality();
                String locality = observatoryEntity.getDescription();
                String country = observatoryEntity.getCountryCode();

                Number latitude = observatoryEntity.getLatDeg();
                // Latitude and longitude are required: a null value makes this check throw a
                // NullPointerException instead of returning an Observatory.
                Intrinsics.checkNotNullExpressionValue(latitude, "observatoryEntity.latitude");
                double latDbl = latitude.doubleValue();

                Number longitude = observatoryEntity.getLonDeg();
                Intrinsics.checkNotNullExpressionValue(longitude, "observatoryEntity.longitude");
                double lonDbl = longitude.doubleValue();

                // Latitude goes first, longitude second, and the third component is always 0.0.
                Coordinates3 loc = new Coordinates3(latDbl, lonDbl, 0.0);
                // Both tz and light stay nullable and are passed on unchanged.
                Integer tz = observatoryEntity.getElevationM();
                Double light = observatoryEntity.getSqmMsas();
                Integer notify = observatoryEntity.getNotificationsConditions();
                boolean notificationConditions = false;
                // Only a value of exactly 1 sets the flag. Null, 0 or 2 all give false.
                if (notify != null && notify == 1) {
                    notificationConditions = true;
                }
                DateTime dateWeatherUpdate = null;
                // Each date is null-checked before conversion, so a missing date stays null rather
                // than failing the not-null check. A stored 0, for example, becomes the epoch
                // instant.
                if (observatoryEntity.getDateWeather() != null) {
                    Number dateLong = observatoryEntity.getDateWeather();
                    Intrinsics.checkNotNullExpressionValue(dateLong, "observatoryEntity.dateWeather");
                    long millis = dateLong.longValue();
                    dateWeatherUpdate = new DateTime(millis);
                }

                DateTime dateAdd = null;
                if (observatoryEntity.getDateAdded() != null) {
                    Number dateLong = observatoryEntity.getDateAdded();
                    Intrinsics.checkNotNullExpressionValue(dateLong, "observatoryEntity.dateAdded");
                    long millis = dateLong.longValue();
                    dateAdd = new DateTime(millis);
                }

                DateTime dateUpdate = null;
                if (observatoryEntity.getDateUpdated() != null) {
                    Number dateLong = observatoryEntity.getDateUpdated();
                    Intrinsics.checkNotNullExpressionValue(dateLong, "observatoryEntity.dateUpdated");
                    long millis = dateLong.longValue();
                    dateUpdate = new DateTime(millis);
                }
                String provider = observatoryEntity.getUrl();

                // The argument order must match the Observatory constructor's parameter order.
                observatory = new Observatory(id, name, county, locality, country, loc, tz, light,
                        notificationConditions, dateWeatherUpdate, dateAdd, dateUpdate, provider);
            }

            return observatory;
        }

        private Companion() {
        }

        public /* synthetic */ Companion(DefaultConstructorMarker $constructor_marker) {
            this();
        }
    }
}
