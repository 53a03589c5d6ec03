package constellation;

import app.route.Dimensions;

import com.telvetec.nightshift.chart.ChartView;

/**
 * One stepwise pan of a chart to a new center, run on its own thread by panToSelection. run blocks
 * for the whole pan, about 20 ms a step.
 */
public class CenterAnimation implements Runnable {
    private final ChartView chart;
    private final double startAzi;
    private final Dimensions endCenter;
    private final double diffAzi;
    private final double stepAzi;
    private final int stepCount;
    private final double startAlt;
    private final double stepAlt;

    public CenterAnimation(ChartView chart, double startAzi, Dimensions endCenter, double diffAzi,
                           double stepAzi, int stepCount, double startAlt, double stepAlt) {
        this.chart = chart;
        this.startAzi = startAzi;
        this.endCenter = endCenter;
        this.diffAzi = diffAzi;
        this.stepAzi = stepAzi;
        this.stepCount = stepCount;
        this.startAlt = startAlt;
        this.stepAlt = stepAlt;
    }

    @Override
    public void run() {
        ChartView.animateToCenter(chart, startAzi, endCenter, diffAzi, stepAzi, stepCount, startAlt, stepAlt);
    }
}
