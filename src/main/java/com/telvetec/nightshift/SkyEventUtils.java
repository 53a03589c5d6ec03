package com.telvetec.nightshift;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Address;
import android.location.Geocoder;
import android.os.Bundle;
import android.os.PowerManager;
import android.preference.PreferenceManager;

import androidx.core.content.ContextCompat;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

import com.google.common.collect.Range;
import com.google.common.collect.RangeSet;
import com.google.common.collect.TreeRangeSet;

import org.joda.time.DateTime;

import celestial.AltitudeSample;
import celestial.CelestialBody;

import app.nightshift.parcel.GlobalParcel;
import app.nightshift.parcel.Observatory;
import app.nightshift.parcel.WeatherCollection;

import app.observatory2.SkyViewModel;

import app.route.Ephemeris;
import app.route.Segment;

import app.zenrevio.Coordinates3;
import app.zenrevio.PlanetEntry;
import app.zenrevio.StarEntry;

// Static helpers for sky events, images, downloads, geocoding and weather.
public abstract class SkyEventUtils {

    private static int computeSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        final int bitmapHeight = options.outHeight;
        final int bitmapWidth = options.outWidth;
        int inSampleSize = 1;

        // Example: a 4000x3000 image requested at 1000x750 gives halves 2000x1500. Step 1 doubles
        // to 2, then 1500/2 = 750 is not above 750, so 2 is returned and the result decodes to
        // 2000x1500. An image that already fits returns 1.
        if (bitmapHeight > reqHeight || bitmapWidth > reqWidth) {
            final int halfHeight = bitmapHeight / 2;
            final int halfWidth = bitmapWidth / 2;

            // Calculate the largest inSampleSize value that is a power of 2 and keeps both
            // bitmapHeight and bitmapWidth larger than the requested height and width.
            while ((halfHeight / inSampleSize) > reqHeight
                    && (halfWidth / inSampleSize) > reqWidth) {
                // Kept a power of two, the form the sample size this value is assigned to takes.
                inSampleSize *= 2;
            }
        }

        return inSampleSize;
    }

    // ---- Orchestration ----

    // Computes the daily intervals of a target from one day before to four days
    // after `dateLocal`, merges the rise/set and observability intervals, applies
    // the twilight ranges of the site and stores the result in the target.
    public static CelestialBody calculateEvents(CelestialBody object, DateTime dateLocal, GlobalParcel parcelGlobal, Observatory observatory) {
        DateTime dateRef = dateLocal;
        ArrayList mergedWindows = new ArrayList<>();
        ArrayList<VisibilityTimes> dayIntervals = new ArrayList<VisibilityTimes>();
        CelestialBody bodyInfo = null;

        RangeSet observableGreenWide = TreeRangeSet.create();
        RangeSet observableOrangeWide = TreeRangeSet.create();

        RangeSet observableGreenNarrow = TreeRangeSet.create();
        RangeSet observableOrangeNarrow = TreeRangeSet.create();

        RangeSet maskedSeries = TreeRangeSet.create();

        VisibilityTimes dayInterval;

        Boolean maskedSeriesFound = null;
        DateTime maskedSeriesStart = null;

        // Iterate over six days, from one day before to four days after the date
        for (int i = -1; i < 5; i++) {
            // Offsets -1 to 4 give the six days whose positions findConjunction later samples.
            dateRef = dateLocal.withTimeAtStartOfDay().plusDays(i);
            switch (object.getSeed()) {
                case 1:
                    bodyInfo = new MoonBodyInfo(dateRef);
                    dayInterval = bodyInfo.computeFor(observatory, parcelGlobal);
                    break;
                case 2:
                    bodyInfo = new PlanetBodyInfo(object.getPhaseSample().getId(), dateRef);
                    dayInterval = bodyInfo.computeFor(observatory, parcelGlobal);
                    break;
                case 3:
                case 6:
                    bodyInfo = new FixedTarget(object.getSeed(), object.getPhaseSample().getId(), dateRef, object.getPhaseSample());
                    dayInterval = bodyInfo.computeFor(observatory, parcelGlobal);
                    break;
                // These targets are computed without updating bodyInfo.
                case 5:
                    dayInterval = new PlanetTarget(object.getPhaseSample().getId(), dateRef, object.getPhaseSample()).computeFor(observatory, parcelGlobal);
                    break;
                default:
                    dayInterval = new DeepSkyTarget(object.getPhaseSample().getId(), dateRef, object.getPhaseSample()).computeFor(observatory, parcelGlobal);
                    break;
            }

            dayIntervals.add(dayInterval);
            // The seed is the same on every day. For types 5 and default, bodyInfo therefore stays
            // null for the whole loop and no positions are added.
            if (bodyInfo != null) object.addObservable(bodyInfo.getCelestialFrame());

            mergedWindows.add(dayInterval.getTransit());

            // maskedSeriesStart holds the previous day's transit time. From the second day on,
            // preferCloserEvent compares it with the current day, so maskedSeriesFound stays null
            // if only one day ran.
            if (maskedSeriesStart == null) {
                maskedSeriesStart = dayInterval.getTransit().getTime();
            } else {
                maskedSeriesFound = NightshiftUtils.preferCloserEvent(dateLocal, dayInterval, maskedSeriesStart, maskedSeriesFound);
                maskedSeriesStart = dayInterval.getTransit().getTime();
            }

            if (dayInterval.riseSet   != null) maskedSeries.add(dayInterval.riseSet);

            if (dayInterval.observableGreen != null) {
                observableGreenWide.add(dayInterval.observableGreen);
                observableGreenNarrow.add(dayInterval.observableGreen);
            }

            if (dayInterval.observableOrange != null) {
                observableOrangeWide.add(dayInterval.observableOrange);
                observableOrangeNarrow.add(dayInterval.observableOrange);
            }
        }

        // Apply the twilight ranges of the site; which ones depends on the target's priority.
        if (object.getPriority() <= 1) {
            // Priority 0 or 1 clips against one set of twilight ranges, and higher values against
            // another. Each range is skipped when the site has none.
            if (parcelGlobal.getNauticalOrange() != null) observableOrangeWide.removeAll(parcelGlobal.getNauticalOrange());
            if (parcelGlobal.getCivilRange() != null) observableGreenWide.removeAll(parcelGlobal.getCivilRange());
            if (parcelGlobal.getDaylightOrange() != null) observableOrangeNarrow.removeAll(parcelGlobal.getDaylightOrange());
            if (parcelGlobal.getDarknessRange() != null) observableGreenNarrow.removeAll(parcelGlobal.getDarknessRange());
        }
        else {
            if (parcelGlobal.getNauticalRange() != null) observableOrangeWide.removeAll(parcelGlobal.getNauticalRange());
            if (parcelGlobal.getAstronomicalGreen() != null) observableGreenWide.removeAll(parcelGlobal.getAstronomicalGreen());
            if (parcelGlobal.getDarknessRange() != null) observableOrangeNarrow.removeAll(parcelGlobal.getDarknessRange());
            if (parcelGlobal.getDaylightRangeGreen() != null) observableGreenNarrow.removeAll(parcelGlobal.getDaylightRangeGreen());
        }

        object.setup(maskedSeries, observableGreenWide, observableOrangeWide, observableGreenNarrow, observableOrangeNarrow, mergedWindows, maskedSeriesFound, dateLocal, parcelGlobal);
        // Overwrites the shared state with the six intervals of the latest call.
        ObservationState.getInstance().opticsList = dayIntervals;
        return object;
    }

    // ---- Range ----

    // Adds the target's position for each day offset in [baseDate, limitDate).
    // Unlike calculateEvents, it computes no intervals.
    public static CelestialBody updateRange(CelestialBody object, DateTime dateLocal, int baseDate, int limitDate) {
        DateTime dateRef;
        CelestialBody bodyInfo;

        for (int i = baseDate; i < limitDate; i++) {
            dateRef = dateLocal.withTimeAtStartOfDay().plusDays(i);

            // A target without info is created with index 99. Positions are added once per offset,
            // so (-1, 5) adds six.
            bodyInfo = createBody(object.getSeed(), (object.getPhaseSample() == null ? 99 : object.getPhaseSample().getId()), dateRef, object.getPhaseSample());
            if (bodyInfo != null) object.addObservable(bodyInfo.getCelestialFrame());
        }

        return object;
    }

    // Creates the body for a target type code.
    public static CelestialBody createBody(int type, int index, DateTime dateRef, AltitudeSample altData) {
        switch (type) {
            case 1:
                return new MoonBodyInfo(dateRef);
            case 2:
                return new PlanetBodyInfo(index, dateRef);
            case 3:
            case 6:
                return new FixedTarget(type, index, dateRef, altData);
            case 5:
                return new PlanetTarget(index, dateRef, altData);
            default:
                return new DeepSkyTarget(index, dateRef, altData);
        }
    }

    // Collects the events of a date: seasons, lunar phases, planetary elongations
    // and oppositions, meteor shower peaks and conjunctions between the Moon, the
    // planets and the deep-sky objects.
    public static ArrayList collectEvents(DateTime dateRef, SkyViewModel viewModel, Observatory obsMask) {
        ArrayList eventList = new ArrayList<>();
        ArrayList<Segment> geminidList;

        DateTime startOfDay = dateRef.withTimeAtStartOfDay();

        // ---- Seasonal events, lunar phases, planetary events ----
        if (dateRef.getMonthOfYear() == 3) eventList.add(Astronomy.seasonEvent(dateRef, SkyConstants.SkyEvent.MARCH_EQUINOX));
        if (dateRef.getMonthOfYear() == 6) eventList.add(Astronomy.seasonEvent(dateRef, SkyConstants.SkyEvent.JUNE_SOLSTICE));
        if (dateRef.getMonthOfYear() == 9) eventList.add(Astronomy.seasonEvent(dateRef, SkyConstants.SkyEvent.SEPTEMBER_EQUINOX));
        if (dateRef.getMonthOfYear() == 12) eventList.add(Astronomy.seasonEvent(dateRef, SkyConstants.SkyEvent.DECEMBER_SOLSTICE));

        eventList.add(Astronomy.moonPhaseAt(startOfDay, SkyConstants.SkyEvent.MOON_NEW));
        eventList.add(Astronomy.moonPhaseAt(startOfDay, SkyConstants.SkyEvent.MOON_FIRST_QUARTER));
        eventList.add(Astronomy.moonPhaseAt(startOfDay, SkyConstants.SkyEvent.MOON_FULL));
        eventList.add(Astronomy.moonPhaseAt(startOfDay, SkyConstants.SkyEvent.MOON_LAST_QUARTER));

        for (PlanetEntry pp : (List<PlanetEntry>) SkyConstants.PLANETS) {
            // Planets with id 0 or 1 get elongations; all others get an opposition.
            if (pp.getId() <= 1) {
                eventList.add(Astronomy.planetEventAt(dateRef, pp.getId(), SkyConstants.SkyEvent.EASTERN_ELONGATION));
                eventList.add(Astronomy.planetEventAt(dateRef, pp.getId(), SkyConstants.SkyEvent.WESTERN_ELONGATION));
            } else eventList.add(Astronomy.planetEventAt(dateRef, pp.getId(), SkyConstants.SkyEvent.OPPOSITION));
        }

        // ---- Meteor showers ----
        geminidList = viewModel.getVisibleShowers(dateRef, obsMask);
        if (geminidList != null && geminidList.size() != 0) {
            ObservingParams geminidEvent;
            StarEntry so;
            for (Segment segItem : geminidList) {
                so = new StarEntry(6, segItem.getIndex(), "", segItem.getExtent().getRightAscension(), segItem.getExtent().getDeclination(), 10.0, null, null, null);
                geminidEvent = new ObservingParams(segItem.getRange(),
                        NightshiftUtils.packIndexPair(6, segItem.getIndex()),
                        null, segItem.getCount(), SkyConstants.SkyEvent.METEOR_SHOWER_PEAK, SkyConstants.TimeUnit.HOUR, so, null, null, null, segItem.getName());
                eventList.add(geminidEvent);

            }
        }
        // Stored even when null or empty.
        ObservationState.getInstance().siteList = geminidList;

        // ---- Pairwise conjunctions ----
        ArrayList<CelestialBody> rawBodies = new ArrayList<CelestialBody>();
        ArrayList<CelestialBody> dsoBodies = new ArrayList<CelestialBody>();

        CelestialBody sb = new SolarDataProvider(dateRef);
        CelestialBody sbi;

        // Construct the Moon and the planets; keep those far enough from the Sun
        CelestialBody bi = updateRange(createBody(1, 0, dateRef, null), dateRef, -1, 5);
        // The Moon and planets closer than 10 degrees to the Sun are left out of the conjunction
        // search.
        if (Astronomy.angularSeparation(bi.getCelestialFrame().getRightAscension(), bi.getCelestialFrame().getDeclination(), sb.getCelestialFrame().getRightAscension(), sb.getCelestialFrame().getDeclination()) > 10.0)
            rawBodies.add(bi);

        int pi = 0;
        for (PlanetEntry pp : (List<PlanetEntry>) SkyConstants.PLANETS) {
            // The planet index passed here is its position in PLANETS, not pp.getId().
            bi = updateRange(createBody(2, pi, dateRef, pp), dateRef, -1, 5);
            if (Astronomy.angularSeparation(bi.getCelestialFrame().getRightAscension(), bi.getCelestialFrame().getDeclination(), sb.getCelestialFrame().getRightAscension(), sb.getCelestialFrame().getDeclination()) > 10.0)
                rawBodies.add(bi);
            pi++;
        }

        // Put the deep-sky objects into a separate list
        for (StarEntry so : (List<StarEntry>) SkyConstants.DEEP_SKY_OBJECTS) {
            dsoBodies.add(updateRange(createBody(3, so.getId(), dateRef, so), dateRef, -1, 5));
        }

        for (int i = 0; i < rawBodies.size(); i++) {
            bi = rawBodies.get(i);
            // Starting at i + 1 tests each pair once. Deep-sky objects are paired only with the
            // Moon and planets, never with each other.
            for (int j = i + 1; j < rawBodies.size(); j++) {
                sbi = rawBodies.get(j);
                if (bi == sbi) continue;
                ObservingParams joint = findConjunction(bi, sbi);
                if (joint == null) continue;
                eventList.add(joint);
            }

            for (CelestialBody sce : dsoBodies) {
                ObservingParams joint = findConjunction(bi, sce);
                if (joint == null) continue;
                eventList.add(joint);
            }
        }

        // Return the list of events
        return eventList;
    }

    // ---- Angle and geometry ----

    // Shifts an angle by whole turns into [mid - 180, mid + 180].
    public static Double normalizeAngle(double angle, double mid) {
        while (angle - mid > 180) angle -= 360;
        while (angle - mid < -180) angle += 360;
        // Example: angle 350 with mid 10 gives -10. The bounds are inclusive, so 190 with mid 10
        // stays 190.
        return angle;
    }

    // ---- Bitmap ----

    // Decodes a bitmap downsampled to about the requested size to limit memory use.
    static Bitmap decodeSampledBitmap(String imageFile, int reqWidth, int reqHeight) {

        // Get the dimensions of the bitmap
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // In this pass only outWidth and outHeight are filled in and no bitmap is returned. The
        // flag must be reset before the second decode, or it would return null again.
        BitmapFactory.decodeFile(imageFile, options);

        // Determine how much to scale the image down
        options.inSampleSize = computeSampleSize(options, reqWidth, reqHeight);

        // Decode bitmap with inSampleSize set
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(imageFile, options);
    }

    // ---- Download ----

    // Downloads a file from the specified URL to the app's external files directory.
    // Returns true if the download was successful, false otherwise.
    public static boolean downloadFile(Context context, String logPowerTag, String address, String outputName, String contentType, String contentProvider) {
        int count;
        URL urlObj;
        String outputPath;
        HttpURLConnection cnx;
        PowerManager.WakeLock wakeLock = ((PowerManager) context.getSystemService(Context.POWER_SERVICE)).newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, logPowerTag);

        // Acquired before the try so that the finally releases it on every path, including the
        // early returns of false.
        wakeLock.acquire();
        cnx = null;
        InputStream input = null;
        OutputStream output = null;

        // Any exception ends the download with a failure.
        try {
            urlObj = new URL(address);
            cnx = (HttpURLConnection) urlObj.openConnection();

            // Connect times out after 1 s. The 5 s read timeout applies to each read, not to the
            // whole transfer.
            cnx.setConnectTimeout(1000);
            cnx.setReadTimeout(5000);
            cnx.connect();

            // Only accept return code 200 (HTTP OK); other codes indicate a failure.
            if (cnx.getResponseCode() != HttpURLConnection.HTTP_OK) return false;
            // The content length is requested but not used.
            cnx.getContentLength();

            // Save the download to the app's first external files directory.
            if (!NightshiftUtils.isExternalStorageWritable()) return false;

            outputPath = ContextCompat.getExternalFilesDirs(context, null)[0].getAbsolutePath() + "/" + outputName;

            // Input and output streams to read from the server and write to the file.
            input = cnx.getInputStream();
            output = new FileOutputStream(outputPath);

            byte[] data = new byte[4096];
            while ((count = input.read(data)) != -1) {
                output.write(data, 0, count);
            }

            // Handle any error situations.
        } catch (Exception ex) {
            NightshiftUtils.logMessage("Download failure: " + ex.getMessage());
            FirebaseCrashlytics.getInstance().log("B|Download failed|Type = " + contentType + "|Provider = " + contentProvider);
            return false;
        } finally {
            try {
                if (output != null) output.close();
                if (input != null) input.close();
            } catch (IOException ignored) {
            }
            if (cnx != null) cnx.disconnect();
            wakeLock.release();
        }
        // Analytics and the success breadcrumb are reached only when the copy loop ends at end of
        // stream. Every failure path has already returned false.
        FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(context);
        Bundle bundle = new Bundle();
        bundle.putString("ns_download_type", contentType);
        bundle.putString("ns_download_provider", contentProvider);
        mFirebaseAnalytics.logEvent("ns_download", bundle);
        FirebaseCrashlytics.getInstance().log("B|Download succeeded|Type = " + contentType + "|Provider = " + contentProvider);

        return true;
    }

    // Searches the daily positions of two targets for a conjunction. Around each
    // inner sample a cubic through the differences in right ascension gives the
    // offset of equal right ascension; the sample with the smallest offset is
    // refined, and the event is kept if the difference in declination at that
    // time lies within the limit of the pair.
    public static ObservingParams findConjunction(CelestialBody objectBase, CelestialBody objectTarget) {

        // Pairs without a limit never form a conjunction.
        Integer   priority = NightshiftUtils.conjunctionPriority(objectBase, objectTarget);
        if (priority == null) return null;

        Double minterm = null;
        Integer trackTerm = null;
        Double dx = null;
        Double d2xLow = null;
        Double d2xHigh = null;
        Double d3x = null;

        // Uses samples i-1, i and i+1 of both targets, so the target needs at least as many
        // windows as the base. With the six daily samples that updateRange(-1, 5) produces, i runs
        // from 1 to 4.
        for (int i = 1; i < objectBase.getWindows().size() - 1; i++) {
            double xr2 = ((Ephemeris) objectBase.getWindows().get(i)).getRightAscension();
            double xr1 = normalizeAngle(((Ephemeris) objectBase.getWindows().get(i - 1)).getRightAscension(), xr2);
            double xr3 = normalizeAngle(((Ephemeris) objectBase.getWindows().get(i + 1)).getRightAscension(), xr2);
            // Each right ascension is shifted by whole turns next to its neighbour so that
            // differences stay small across the 0/360 wrap. For example, xr2 = 359 and a raw rcp2
            // of 1 becomes 361, so imp2 = -2 rather than 358.
            double rcp2 = normalizeAngle(((Ephemeris) objectTarget.getWindows().get(i)).getRightAscension(), xr2);
            double rcp1 = normalizeAngle(((Ephemeris) objectTarget.getWindows().get(i - 1)).getRightAscension(), rcp2);
            double rcp3 = normalizeAngle(((Ephemeris) objectTarget.getWindows().get(i + 1)).getRightAscension(), rcp2);

            // Only samples where the right ascension ranges of both targets overlap are candidates.
            double baseMin = Math.min(xr1, Math.min(xr2, xr3));
            // A pair is skipped when the right ascension spans of the two targets over the three
            // samples do not overlap.
            double baseMax = Math.max(xr1, Math.max(xr2, xr3));
            double targetMin = Math.min(rcp1, Math.min(rcp2, rcp3));
            if (!(baseMin <= Math.max(rcp1, Math.max(rcp2, rcp3)) && targetMin <= baseMax)) continue;

            Double imp1 = xr1 - rcp1;
            Double imp2 = xr2 - rcp2;
            Double imp3 = xr3 - rcp3;
            Double d2x1 = imp2 - imp1;
            Double d2x2 = imp3 - imp2;
            Double d3x1 = d2x2 - d2x1;
            Double root = Astronomy.solveRatio(imp2, d2x1, d2x2, d3x1, 0.0);

            // Keep the sample whose root lies closest to it.
            if (minterm == null || Math.abs(root) < Math.abs(minterm)) {
                // Keeps the differences at that sample so the refinement below can reuse them.
                minterm = root;
                trackTerm = i;
                dx = imp2;
                d2xLow = d2x1;
                d2xHigh = d2x2;
                d3x = d3x1;
            }
        }

        // The root is an offset in sample steps (days) from sample trackTerm. Refinement only runs
        // when that offset lies within one step of the chosen sample. If no sample passed the
        // overlap test, minterm stays null and no event is returned.
        if (minterm != null && trackTerm != null && Math.abs(minterm) < 1.0) {
            String testMessage = "";
            int c = 0;
            Double s;
            while (true) {
                s = Astronomy.solveRatio(dx, d2xLow, d2xHigh, d3x, minterm);
                Double tmpEps = Math.abs(s - minterm);
                testMessage = testMessage + String.format(Locale.US, "%.10f ", tmpEps);
                c++;
                // Stop once a step is under one minute (in days) or after five steps.
                if (!(tmpEps > 0.00069444444) || c >= 5) break;
                // Each refinement step starts from the previous root. The break above uses
                // 0.00069444444 = 1/1440 day, which is one minute. After five steps the latest s
                // is used even if it has not converged.
                minterm = s;
            }

            // s is converted from days to whole minutes and truncated toward zero. For example, s
            // = 0.25 gives 360 and s = -0.0105 gives -15.
            DateTime timeEstimate = ((Ephemeris) objectBase.getWindows().get(trackTerm)).getTime().plusMinutes((int) (s * 24.0 * 60.0));

            // Difference in declination around the chosen sample, interpolated to the root.
            double dec1 = ((Ephemeris) objectBase.getWindows().get(trackTerm - 1)).getDeclination()
                    - ((Ephemeris) objectTarget.getWindows().get(trackTerm - 1)).getDeclination();
            double dec2 = ((Ephemeris) objectBase.getWindows().get(trackTerm)).getDeclination()
                    - ((Ephemeris) objectTarget.getWindows().get(trackTerm)).getDeclination();
            double dec3 = ((Ephemeris) objectBase.getWindows().get(trackTerm + 1)).getDeclination()
                    - ((Ephemeris) objectTarget.getWindows().get(trackTerm + 1)).getDeclination();
            double ddec1 = dec2 - dec1;
            double ddec2 = dec3 - dec2;
            // Interpolated with the same offset s as the right ascension root.
            Double ehr = Astronomy.integrateStep(dec2, ddec1, ddec2, ddec2 - ddec1, s);

            // priority is the limit for this pair and is compared directly with the absolute
            // interpolated declination difference. Declinations are not wrapped, since they need
            // no normalizing.
            if (ehr != null && Math.abs(ehr) <= priority) {
                return new ObservingParams(timeEstimate,
                        NightshiftUtils.packIndexPair(objectBase.getSeed(), (objectBase.getPhaseSample() == null ? 99 : objectBase.getPhaseSample().getId())),
                        NightshiftUtils.packIndexPair(objectTarget.getSeed(), (objectTarget.getPhaseSample() == null ? 99 : objectTarget.getPhaseSample().getId())),
                        null, SkyConstants.SkyEvent.CONJUNCTION, SkyConstants.TimeUnit.HOUR, null, objectTarget.getPhaseSample(), null, ehr, null);
            }
            return null;
        }

        return null;
    }

    // Maps a target's type to its icon resource.
    public static int getIconResId(Context context, CelestialBody object) {
        // Types 3, 5 and any unlisted seed keep this default.
        int itemIconId = R.drawable.ic_deepsky_cl_glo;

        try {
            switch (object.getSeed()) {
                case 1:
                    itemIconId = R.drawable.ic_body_moon;
                    break;
                case 2:
                    itemIconId = R.drawable.ic_body_planet;
                    break;
                case 4:
                    AltitudeSample dsoItem = object.getPhaseSample();
                    // getIdentifier returns 0 when no drawable matches the designation, so the
                    // result is then 0 and not the default icon. A null info throws, and the
                    // default is kept.
                    itemIconId = context.getResources().getIdentifier("ic_deepsky_" + dsoItem.getDesignation().toLowerCase(), "drawable", context.getPackageName());
                    break;
                case 6:
                    itemIconId = R.drawable.ic_meteorshower;
                    break;
            }
        } catch (Exception ignored) {
        }

        return itemIconId;

    }

    // Builds the description of a target from its type and constellation,
    // optionally with its magnitude.
    public static String getDescription(Context context, CelestialBody bi, boolean labelMagnitude) {
        String labelDescription = "";

        try {
            String dsoTypeText = SkyLabels.getObjectTypeName(context, bi.getSeed(), bi.getPhaseSample());
            String dsoConAbbrev = SkyLabels.getConstellationName(context, bi.getSeed() > 2 ? bi.getPhaseSample().getConstellationCode() : bi.getDescription());

            // The number is formatted with Locale.US so that it always uses a decimal point. Any
            // exception leaves the empty string.
            if (labelMagnitude && bi.getStartAltitude() != null) {
                labelDescription = String.format(Locale.US,
                        context.getResources().getString(R.string.deepskytype_constellation_magnitude),
                        dsoTypeText, dsoConAbbrev, bi.getStartAltitude());
            } else
                labelDescription = String.format(Locale.US, context.getResources().getString(R.string.deepskytype_constellation), dsoTypeText, dsoConAbbrev);
        } catch (Exception ignored) {
        }

        return labelDescription;
    }

    // Reverse geocodes a location to the first address the Geocoder finds, or null.
    public static Address reverseGeocode(Context context, Locale locale, Coordinates3 geopoint) {
        Geocoder geoCoder = new Geocoder(context, locale);

        // Without a geocoder backend the method returns null without querying.
        if (!Geocoder.isPresent()) return null;

        double lng = geopoint.getLongitude();
        double lat = geopoint.getLatitude();

        List<Address> addresses;

        try {
            // Asks for at most one result. Out-of-range coordinates raise
            // IllegalArgumentException, and network or backend failures raise IOException; both
            // yield null.
            addresses = geoCoder.getFromLocation(lat, lng, 1);
        } catch (IOException ioException) {
            ioException.printStackTrace();
            return null;
        } catch (IllegalArgumentException illegalArgumentException) {
            illegalArgumentException.printStackTrace();
            return null;
        }

        // Handle case where no address was found.
        if (addresses == null || addresses.size() <= 0) return null;

        return addresses.get(0);
    }

    // Returns the intervals in which the selected value of the samples (0: kind,
    // 1: magnitude, 2: altitude) is at or above bound, rounded out to quarter hours.
    private static RangeSet findIntervals(ArrayList<SkyEventParcel> bulkList, int byteIndex, int bound) {

        double value = 0.0;
        double vPrevious = 0.0;

        boolean containsLower = false;

        RangeSet outList = TreeRangeSet.create();

        Long zoneStart = null;

        // Needs at least two samples to find a crossing. With fewer, and a positive bound, the
        // result is empty because vPrevious stays 0.0.
        for (int i = 1; i < bulkList.size(); i++) {

            switch(byteIndex) {
                case 0:
                    vPrevious = bulkList.get(i - 1).kind;
                    value = bulkList.get(i).kind;
                    break;
                case 1:
                    vPrevious = bulkList.get(i - 1).magnitude;
                    value = bulkList.get(i).magnitude;
                    break;
                case 2:
                    vPrevious = bulkList.get(i - 1).altitude;
                    value = bulkList.get(i).altitude;
                    break;
            }

            // Rises to the bound: interpolate the crossing and open an interval.
            if (vPrevious < bound && value >= bound) {

                final long window = bulkList.get(i - 1).time.getMillis();
                final long delta = bulkList.get(i).time.getMillis() - window;

                double term1 = bound - vPrevious;
                double term2 = value - vPrevious;

                // Linear interpolation of the rising crossing. For samples 3600000 apart with
                // values 20 then 40 and bound 30, the start is window + 1800000. term2 is always
                // positive here, because value >= bound > vPrevious.
                zoneStart = window + (long) (delta * term1 / term2);
            }

            // Falls below the bound: interpolate the crossing and close the interval.
            else if (vPrevious >= bound && value < bound) {

                final long window = bulkList.get(i - 1).time.getMillis();
                final long delta = bulkList.get(i).time.getMillis() - window;

                double term1 = vPrevious - bound;
                double term2 = vPrevious - value;

                long zoneEnd = window + (long) (delta * term1 / term2);

                // A falling crossing with no open interval means the values were already at or
                // above the bound at the first sample, so the interval starts there.
                if (zoneStart == null) zoneStart = bulkList.get(0).time.getMillis();

                // Round the interval outward to quarter hours.
                long zoneStartFloor = (long) Math.floor(zoneStart / 900000.0) * 900000L;
                // 900000 ms is 15 minutes. The start is floored and the end is ceiled: a 10:07 to
                // 10:52 interval becomes 10:00 to 11:00.
                long zoneEndCeiling = (long) Math.ceil(zoneEnd / 900000.0) * 900000L;

                if (zoneStartFloor <= zoneEndCeiling)
                    outList.add(Range.closed(new DateTime(zoneStartFloor), new DateTime(zoneEndCeiling)));

                zoneStart = null;
            } else {
                continue;
            }

            containsLower = true;
        }

        // An interval still open at the end runs to the last sample.
        if (zoneStart != null) {
            // This trailing interval has its start floored but its end not rounded. It ends
            // exactly at the last sample.
            long zoneEnd = bulkList.get(bulkList.size() - 1).time.getMillis();
            if (zoneStart <= zoneEnd) {
                long zoneStartFloor = (long) Math.floor(zoneStart / 900000.0) * 900000L;
                outList.add(Range.closed(new DateTime(zoneStartFloor), new DateTime(zoneEnd)));
            }
        }

        // Without any crossing, the whole range counts if the values lie at or above the bound.
        if (!containsLower && vPrevious >= bound) {
            // Reached only when no crossing occurred, so every sample lies on the same side of the
            // bound. The whole unrounded range is added only if that side is at or above it.
            long zoneFirst = bulkList.get(0).time.getMillis();
            long zoneLast = bulkList.get(bulkList.size() - 1).time.getMillis();
            if (zoneFirst <= zoneLast) outList.add(Range.closed(new DateTime(zoneFirst), new DateTime(zoneLast)));
        }

        return outList;
    }

    // ---- Weather ----

    // Parses the stored weather XML of the site via WeatherXmlHandler, adds the
    // intervals by cloud cover and by magnitude, and the visible window. Returns
    // null if storage or the file is missing; a failed parse marks the result and
    // each outcome is logged as a crashlytics breadcrumb.
    public static WeatherCollection readWeather(Context context, Observatory obsMask) {
        WeatherXmlHandler docHandler;
        XMLReader xrd;
        InputStream xis = null;
        String docPath;
        File trc;
        Boolean truncStatus = false;
        docHandler = null;

        // Parse the weather file
        try {
            if (NightshiftUtils.isExternalStorageAvailable()) {
                docPath = ContextCompat.getExternalFilesDirs(context, null)[0].getAbsolutePath() + NightshiftUtils.weatherFileName(obsMask.getId());
                trc = new File(docPath);
                if (trc.exists()) {
                    xis = new FileInputStream(trc);
                    xrd = SAXParserFactory.newInstance().newSAXParser().getXMLReader();
                    // WeatherXmlHandler matches elements by local name, which only a
                    // namespace-aware reader reports.
                    xrd.setFeature("http://xml.org/sax/features/namespaces", true);
                    // Do not resolve external entities in the downloaded file.
                    try {
                        // setFeature throws a SAXException subclass when the parser does not
                        // recognise or support a feature. That exception is ignored, and parsing
                        // continues with the parser's defaults.
                        xrd.setFeature("http://xml.org/sax/features/external-general-entities", false);
                        xrd.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
                    } catch (SAXException ignored) {
                    }
                    docHandler = new WeatherXmlHandler(obsMask);
                    xrd.setContentHandler(docHandler);
                    xrd.parse(new InputSource(xis));
                    // Set only after parse returns normally. A parse that throws midway leaves
                    // docHandler set, so its partial result is still processed and then marked as
                    // failed below.
                    truncStatus = true;
                }
            }
        } catch (Exception xio) {
            truncStatus = false;
        } finally {
            try {
                if (xis != null) xis.close();
            } catch (IOException ignored) {
            }
        }

        WeatherCollection parcelWeather = null;
        if (docHandler != null) {
            parcelWeather = docHandler.getResult();

            // Intervals above the cloud cover limits and above magnitudes 1 and 2.
            final int degWeather = Integer.parseInt(PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext()).getString("conditions_cloudcover", "30"));

            // The cloud cover limit comes from the preference string with a default of 30. This
            // parseInt is outside the try, so a non-numeric value throws NumberFormatException to
            // the caller.
            parcelWeather.setCloudyIntervals(findIntervals(parcelWeather.getEntries(), 0, degWeather));
            parcelWeather.setOvercastIntervals(findIntervals(parcelWeather.getEntries(), 0,  60));
            parcelWeather.setMagnitudeOneIntervals(findIntervals(parcelWeather.getEntries(), 1, 1));
            parcelWeather.setMagnitudeTwoIntervals(findIntervals(parcelWeather.getEntries(), 1, 2));

            if (parcelWeather.getEntries().size() != 0) {
                DateTime dateStart = (DateTime) ((SkyEventParcel) parcelWeather.getEntries().get(0)).session.lowerEndpoint();
                DateTime dateEnd = (DateTime) ((SkyEventParcel) parcelWeather.getEntries().get(parcelWeather.getEntries().size() - 1)).session.lowerEndpoint();
                parcelWeather.setWindow(NightshiftUtils.computeVisibleWindow(dateStart, dateEnd, null, null));
            }
        }

        // Mark XML parse status
        if (truncStatus) {
            FirebaseCrashlytics.getInstance().log("B|Weather read successful");
        }
        else {
            FirebaseCrashlytics.getInstance().log("B|Weather read failed");
            // When storage or the file is missing, docHandler stays null. The method then logs a
            // failure and returns null without a result to mark.
            if (parcelWeather != null) parcelWeather.setFailed(true);
        }

        return parcelWeather;
    }
}
