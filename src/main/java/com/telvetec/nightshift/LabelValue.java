/*
 * Immutable holder pairing an integer code with text and a count; unlike the code, the count is
 * boxed and may be null.
 */
package com.telvetec.nightshift;

/**
 * Generic object of label, value
 */

class LabelValue {
    private final int code;
    private final String text;
    private final Integer count;

    LabelValue(int code, String text, Integer count) {
        this.code = code;
        this.text = text;
        this.count = count;
    }

    public Integer getCount() {
        return this.count;
    }

    public String getText() {
        return this.text;
    }

    public int getCode() {
        return this.code;
    }
}
