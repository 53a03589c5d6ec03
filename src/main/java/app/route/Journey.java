/*
 * Holds one rated journey: a label, a SkyConstants.Quality rating, start and end AdviceWindow
 * values and the RangeSets for its start and end places. Every field is set once in the
 * constructor and only read back through getters; the sets are kept as the references passed, so
 * changes made to them elsewhere show here.
 */
package app.route;

import com.telvetec.nightshift.SkyConstants;

import com.google.common.collect.RangeSet;

public class Journey {
    private String label;
    private SkyConstants.Quality rating;
    private AdviceWindow start;
    private AdviceWindow end;
    private RangeSet startPlace;
    private RangeSet endPlace;

    public Journey(String label, SkyConstants.Quality rating, AdviceWindow start, AdviceWindow end, RangeSet startPlace, RangeSet endPlace) {
        this.label = label;
        this.rating = rating;
        this.start = start;
        this.end = end;
        this.startPlace = startPlace;
        this.endPlace = endPlace;
    }

    public AdviceWindow getStart() {
        return start;
    }
    public AdviceWindow getEnd() {
        return end;
    }
    public RangeSet getStartPlace() {
        return startPlace;
    }
    public RangeSet getEndPlace() {
        return endPlace;
    }
    public String getLabel() {
        return label;
    }
    public SkyConstants.Quality getRating() {
        return rating;
    }

}
