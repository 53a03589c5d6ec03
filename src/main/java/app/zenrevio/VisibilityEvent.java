package app.zenrevio;

/**
 * VisibilityEvent: kinds of events that bound the visibility of an object.
 */

public enum VisibilityEvent {
    /**
     * Declaration order fixes ordinal() and compareTo, so reordering the constants changes both.
     */
    RISESET,
    DAWNDUSK_AST,
    DAWNDUSK_NAU,
    DAWNDUSK_CIV,
    OBSERVABLE_ORANGE,
    OBSERVABLE_GREEN,
    DAWNDUSK_TEST,
}
