/*
 * Immutable entry for one weather metric, with a display label, description, sort order and
 * quality rating.
 */
package com.telvetec.nightshift;

class WeatherItem {
    /**
     * The metric is stored but has no getter, so only code inside this class can read it.
     */
    private final SkyConstants.WeatherMetric metric;
    private final int order;
    private final String label, description;

    private final SkyConstants.Quality quality;

    WeatherItem(SkyConstants.WeatherMetric metric, String label, int order, String description, SkyConstants.Quality quality) {
        this.metric = metric;
        this.label = label;
        this.order = order;
        this.description = description;
        this.quality = quality;
    }

    public int getOrder() {
        return this.order;
    }

    public String getDescription() {
        return this.description;
    }

    public SkyConstants.Quality getQuality() {
        return this.quality;
    }

    public String getLabel() {
        return this.label;
    }
}
