package app.zenrevio;

/**
 * SkyBrightness: levels of sky brightness.
 */

public enum SkyBrightness {
    /**
     * Declared from brightest to darkest sky, and compareTo follows this declaration order.
     */
    DAYLIGHT,
    TWILIGHT,
    MOONLIGHT,
    DARKNESS
}
