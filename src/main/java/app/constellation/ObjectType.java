/*
 * Label kinds: star designation or proper name, deep-sky or meteor-shower designation.
 */
package app.constellation;

public enum ObjectType {
    STAR_DESIGNATION,
    STAR_PROPER_NAME,
    DEEPSKY_DESIGNATION,
    METEORSHOWER_DESIGNATION
}
