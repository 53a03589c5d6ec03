/*
 * A one-argument function object that takes each ChartModel emitted by the chart view model and
 * hands it to the chart view to draw; MainActivity registers it on the chart state.
 */
package com.telvetec.nightshift.a.activities;

import app.chart.ChartModel;

import com.telvetec.nightshift.a.views.ChartView2;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

final class ChartProjectionObserver
    extends Lambda implements Function1 {

  final ChartView2 chartView;

  ChartProjectionObserver(ChartView2 chartView) {
    super(1);
    this.chartView = chartView;
  }

  public void projectChart(ChartModel projectedChart) {
    chartView.drawChart(projectedChart);
  }

  /**
   * The value is cast to ChartModel, so a value of any other type throws ClassCastException; Unit
   * is returned because Function1 must return something.
   */
  @Override
  public Object invoke(Object value) {
    projectChart((ChartModel) value);
    return Unit.INSTANCE;
  }
}
