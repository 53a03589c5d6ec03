/*
 * Holds a mutable, process-wide static scale factor, starting at 1.5.
 */
package app.constellation;

public abstract class ScaleDefaults {

    public static float scale = 1.5f;
}
