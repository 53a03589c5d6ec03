/*
 * Holds a mutable, process-wide static size value, starting at 75.
 */
package app.constellation;

public abstract class SizeDefaults {

    public static float size = 75;
}
