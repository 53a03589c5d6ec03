package app.zenrevio;

/**
 * RiseSetFilter: selection of objects by their rise and set behaviour.
 */

public enum RiseSetFilter {
    /**
     * Declaration order fixes ordinal() and compareTo, so reordering the constants changes both.
     */
    RS_ALL,
    RS_NEVER_SETS,
    RS_NEVER_RISES,
}
