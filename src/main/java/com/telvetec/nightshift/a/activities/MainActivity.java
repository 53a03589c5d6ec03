/*
 * Main screen that ties a chart view, a slider and a bottom sheet to two lazily created view
 * models. onCreate forwards touch, scale and resize events from the chart view to ChartViewModel.
 * It then starts GlobalViewModel from the launching Intent and observes its LiveData, passing
 * observatory, twilight state and focus date into ChartViewModel. The projected chart and the
 * chart's selected body flow back to the views and to GlobalViewModel. The scroll and scale
 * handlers share two boolean flags, so a pinch and a pan are not applied together.
 */
package com.telvetec.nightshift.a.activities;

import android.os.Bundle;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.lifecycle.ViewModelLazy;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.slider.Slider;
import com.telvetec.nightshift.NightshiftUtils;
import com.telvetec.nightshift.R;
import com.telvetec.nightshift.a.views.ChartView2;

import app.chart.ChartBody;
import app.nightshift.parcel.Observatory;
import app.route.TwilightModel;
import app.chart4.ChartViewModel;
import app.chart4.GlobalViewModel;

import kotlin.Lazy;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.Ref;
import kotlin.jvm.internal.Reflection;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

public final class MainActivity extends AppCompatActivity {

  /**
   * Built on the first getValue call from the activity's own store, default factory and default
   * extras.
   */
  private final Lazy mainViewModel = new ViewModelLazy(
      Reflection.getOrCreateKotlinClass(GlobalViewModel.class),
      new DefaultStoreProvider(this),
      new DefaultFactoryProvider(this),
      new DefaultExtrasProvider(null, this));

  /**
   * Backed by the same activity store as mainViewModel but keyed by a different class, so it is a
   * separate instance with the same lifetime.
   */
  private final Lazy sheetViewModel = new ViewModelLazy(
      Reflection.getOrCreateKotlinClass(ChartViewModel.class),
      new SheetStoreProvider(this),
      new SheetFactoryProvider(this),
      new SheetExtrasProvider(null, this));

  /**
   * Shows the name of the latest gesture, slider or sheet event, and is also overwritten with the
   * observatory name when one arrives.
   */
  private TextView statusView;

  /**
   * The cast matches the class given to the lazy; the first call creates the view model.
   */
  private ChartViewModel getSheetViewModel() {
    return (ChartViewModel) sheetViewModel.getValue();
  }

  private GlobalViewModel getMainViewModel() {
    return (GlobalViewModel) mainViewModel.getValue();
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    // Set the content
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_main);

    // Find views
    ChartView2 chartView = findViewById(R.id.main_chart);
    Slider slider = findViewById(R.id.main_slider);
    TextView titleView = findViewById(R.id.test);
    TextView dateView = findViewById(R.id.main_bottombar);
    this.statusView = findViewById(R.id.test2);
    ConstraintLayout layout = findViewById(R.id.bottomsheet_body);

    // Gesture state flags
    Ref.BooleanRef scaling = new Ref.BooleanRef();
    // Ref holders let the anonymous listeners change flags that are shared with the chart's touch
    // handler, since plain captured locals cannot be reassigned. scaling spans scale begin to
    // scale end; scrolling is set by a scroll and cleared on finger-up.
    Ref.BooleanRef scrolling = new Ref.BooleanRef();

    // Create gesture detectors
    GestureDetector detector = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener() {
      @Override
      public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        // A scroll that arrives during a pinch is only reported and not applied. Distances are
        // truncated toward zero, e.g. 2.7 becomes 2 and -0.9 becomes 0. A scale of 1.0 means no
        // zoom.
        if (!scaling.element) {
          MainActivity.this.statusView.setText("SCROLL");
          scrolling.element = true;
          getSheetViewModel().handleTouchEvent((int) distanceX, (int) distanceY, 1.0f);
        } else {
          MainActivity.this.statusView.setText("SCROLL (while scaling)");
        }
        return true;
      }

      @Override
      public boolean onSingleTapUp(MotionEvent e) {
        MainActivity.this.statusView.setText("TAP");
        // The tap's view coordinates go to the chart model as floats, without truncation.
        getSheetViewModel().handleSlider(e.getX(), e.getY());
        return true;
      }
    });

    ScaleGestureDetector scaleDetector = new ScaleGestureDetector(this, new ScaleGestureDetector.OnScaleGestureListener() {
      @Override
      public boolean onScale(ScaleGestureDetector detector) {
        MainActivity.this.statusView.setText("SCALE");
        // A zoom carries no pan. Returning false tells the detector the event is unhandled, so it
        // keeps measuring from the span at the last handled event, the scale begin. Fingers
        // spreading from 100 px to 150 px therefore report 1.5, not a chain of small step ratios.
        getSheetViewModel().handleTouchEvent(0, 0, detector.getScaleFactor());
        return false;
      }

      @Override
      public boolean onScaleBegin(ScaleGestureDetector detector) {
        MainActivity.this.statusView.setText("SCALE BEGIN");
        getSheetViewModel().beginScaleEvent();
        scaling.element = true;
        // Returning true lets the detector carry on with the gesture. Setting the flag here mutes
        // scroll handling until onScaleEnd.
        return true;
      }

      @Override
      public void onScaleEnd(ScaleGestureDetector detector) {
        MainActivity.this.statusView.setText("SCALE END");
        getSheetViewModel().beginScaleEvent();
        getSheetViewModel().endScaleEvent();
        // Clearing the flag lets later scrolls pan the chart again.
        scaling.element = false;
      }
    });

    // Configure views
    chartView.setEventListener(new ChartView2.ChartEventListener() {
      @Override
      public boolean handleTouch(MotionEvent event) {
        NightshiftUtils.logMessage("Touch event passed to event listener");
        detector.onTouchEvent(event);
        scaleDetector.onTouchEvent(event);
        // On finger-up, a scroll in progress is closed through endScaleEvent and its flag is
        // cleared. The scaling flag is only reported here; onScaleEnd clears it.
        if (event.getAction() == MotionEvent.ACTION_UP) {
          if (scaling.element) MainActivity.this.statusView.setText("ACTION UP, SCALE ENDED");
          if (scrolling.element) {
            MainActivity.this.statusView.setText("ACTION UP, SCROLL ENDED");
            scrolling.element = false;
            getSheetViewModel().endScaleEvent();
          }
        }
        return true;

      }

      @Override
      public void onSurfaceResized(int width, int height) {
        // The chart model is given each new surface size so that its projection matches the view.
        getSheetViewModel().setChartSize(width, height);
      }
    });

    // The slider listeners only log and update the status text; they do not reach either view
    // model.
    slider.addOnSliderTouchListener(new Slider.OnSliderTouchListener() {
      @Override
      public void onStartTrackingTouch(Slider slider) {
        MainActivity.this.statusView.setText("SLIDE START");
        NightshiftUtils.logMessage("Slider Tracking From: " + slider.getValue());
      }

      @Override
      public void onStopTrackingTouch(Slider slider) {
        MainActivity.this.statusView.setText("SLIDE STOP");
        NightshiftUtils.logMessage("Slider Tracking End: " + slider.getValue());
      }
    });
    slider.addOnChangeListener((changedSlider, value, fromUser) -> logSliderChange(changedSlider, value, fromUser));

    // Any change of sheet state also calls endScaleEvent on the chart model.
    BottomSheetBehavior.from(layout).addBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
      @Override
      public void onSlide(View bottomSheet, float slideOffset) {
        MainActivity.this.statusView.setText("SLIDE");

      }

      @Override
      public void onStateChanged(View bottomSheet, int newState) {
        MainActivity.this.statusView.setText("STATE CHANGED");
        getSheetViewModel().endScaleEvent();
      }
    });

    // Initialize data

    // Configure models with Intent data
    getMainViewModel().initialize(getIntent());

    // Observe observatory and set in models
    Function1 observatorySetter = new ObservatorySetter();
    // The observatory from the conditions stream is handed to ObservatorySetter.
    getMainViewModel().getConditions().observe(this, value -> dispatchValue1(observatorySetter, value));

    // Observe properties (ignored)
    Function1 propertiesObserver = NoOpSelectionObserver.INSTANCE;
    // Properties are observed but handled by a listener that does nothing.
    getMainViewModel().getProperties().observe(this, value -> dispatchValue2(propertiesObserver, value));

    // Observe items that should be added to sheet
    Function1 itemsObserver = new SheetItemsObserver(layout);
    // Detail items are rebuilt as text rows in the bottom sheet.
    getMainViewModel().getDetailData().observe(this, value -> dispatchValue3(itemsObserver, value));

    // Initialize the chart model
    getSheetViewModel().init();

    // Observe global state and set it in the chart model
    Function1 globalSetter = new GlobalSetter();
    getMainViewModel().getGlobalState().observe(this, value -> dispatchValue4(globalSetter, value));

    // Observe focus date, set it in the chart model and show it
    Function1 dateSetter = new DateSetter(dateView);
    // Body data is handled as a DateTime by DateSetter, which both sets and displays it.
    getMainViewModel().getBodyData().observe(this, value -> dispatchValue5(dateSetter, value));

    // Draw the projected chart
    Function1 projectionObserver = new ChartProjectionObserver(chartView);
    getSheetViewModel().getChartState().observe(this, value -> dispatchValue6(projectionObserver, value));

    // Observe the body selected on the chart
    Function1 bodySelector = new BodySelector(layout);
    // A body chosen on the chart is panned to and forwarded to the global model.
    getSheetViewModel().getSliderState().observe(this, value -> dispatchValue7(bodySelector, value));

    // Show the selected body and its detail sheet
    Function1 selectionObserver = new SelectionObserver(titleView, savedInstanceState, this, layout);
    // savedInstanceState is captured here and decides, for the whole activity instance, whether
    // selections add a sheet fragment.
    getMainViewModel().getSelectedBodyData().observe(this, value -> dispatchValue8(selectionObserver, value));
  }

  private static void logSliderChange(Slider slider, float value, boolean fromUser) {
    NightshiftUtils.logMessage("OnChange: " + value);
  }

  /**
   * Each dispatcher passes one observed value to its handler. The handler's invoke casts that
   * value, so a stream emitting a different type throws ClassCastException.
   */
  private static void dispatchValue1(Function1 handler, Object value) {
    handler.invoke(value);
  }

  private static void dispatchValue2(Function1 handler, Object value) {
    handler.invoke(value);
  }

  private static void dispatchValue3(Function1 handler, Object value) {
    handler.invoke(value);
  }

  private static void dispatchValue4(Function1 handler, Object value) {
    handler.invoke(value);
  }

  private static void dispatchValue5(Function1 handler, Object value) {
    handler.invoke(value);
  }

  private static void dispatchValue6(Function1 handler, Object value) {
    handler.invoke(value);
  }

  private static void dispatchValue7(Function1 handler, Object value) {
    handler.invoke(value);
  }

  private static void dispatchValue8(Function1 handler, Object value) {
    handler.invoke(value);
  }


  /**
   * Ignores a null observatory or one without a location. A null name is shown as an empty string.
   */
  final class ObservatorySetter extends Lambda implements Function1 {

    ObservatorySetter() {
      super(1);
    }

    public void apply(Observatory observatory) {
      if (observatory != null && observatory.getLocation() != null) {
        statusView.setText(observatory.getName() == null ? "" : observatory.getName());
        getSheetViewModel().setObservatory(observatory);
      }
    }

    @Override
    public Object invoke(Object value) {
      apply((Observatory) value);
      return Unit.INSTANCE;
    }
  }

  /**
   * A non-null body is panned to, the sheet is collapsed and the body is sent to the global model.
   * A null body only collapses the sheet.
   */
  final class BodySelector extends Lambda implements Function1 {

    private final ConstraintLayout layout;

    BodySelector(ConstraintLayout layout) {
      super(1);
      this.layout = layout;
    }

    public void apply(ChartBody body) {
      if (body != null) {
        getSheetViewModel().panToBody(body);
        BottomSheetBehavior.from(layout).setState(BottomSheetBehavior.STATE_COLLAPSED);
        getMainViewModel().selectBody(body);
      } else {
        BottomSheetBehavior.from(layout).setState(BottomSheetBehavior.STATE_COLLAPSED);
      }
    }

    @Override
    public Object invoke(Object value) {
      apply((ChartBody) value);
      return Unit.INSTANCE;
    }
  }

  /**
   * The chart model gets the date first; the date is then shown in Joda's medium date-time style
   * for the default locale.
   */
  final class DateSetter extends Lambda implements Function1 {

    private final TextView dateView;

    DateSetter(TextView dateView) {
      super(1);
      this.dateView = dateView;
    }

    public void apply(DateTime focusDate) {
      getSheetViewModel().setDateTime(focusDate);
      DateTimeFormatter formatter = DateTimeFormat.mediumDateTime();
      dateView.setText(formatter.print(focusDate));
    }

    @Override
    public Object invoke(Object value) {
      apply((DateTime) value);
      return Unit.INSTANCE;
    }
  }

  /**
   * Passes each twilight model unchanged to the chart model.
   */
  final class GlobalSetter extends Lambda implements Function1 {

    GlobalSetter() {
      super(1);
    }

    public void apply(TwilightModel global) {
      getSheetViewModel().setGlobal(global);
    }

    @Override
    public Object invoke(Object value) {
      apply((TwilightModel) value);
      return Unit.INSTANCE;
    }
  }
}
