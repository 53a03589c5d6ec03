/*
 * Reacts to each body selected in the global view model. It builds a title from the body's
 * description, name and tag, adds a sheet fragment when the activity did not start from saved
 * state, and opens the bottom sheet halfway.
 */
package com.telvetec.nightshift.a.activities;

import android.os.Bundle;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.chart.ChartBody;
import fragments.SheetFragment;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.telvetec.nightshift.R;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

final class SelectionObserver extends Lambda
    implements Function1 {

  final TextView titleView;
  final Bundle savedState;
  final MainActivity activity;
  final ConstraintLayout layout;

  SelectionObserver(
      TextView titleView, Bundle savedState,
      MainActivity activity,
      ConstraintLayout layout) {
    super(1);
    this.titleView = titleView;
    this.savedState = savedState;
    this.activity = activity;
    this.layout = layout;
  }

  /**
   * The title is built by appending the optional parts: description "Planet", name "Mars" and tag
   * "M" give "Planet Mars (M)"; with a null name and tag only "Planet" remains.
   */
  public void applySelection(ChartBody selectedBody) {

    // Set title view text

    String fullText = selectedBody.getDescription();

    if (selectedBody.getName() != null) {
      fullText += " " + selectedBody.getName();
    }

    if (selectedBody.getBodyIdentifier().getTag() != null) {
      fullText += " (" + selectedBody.getBodyIdentifier().getTag() + ")";
    }

    titleView.setText(fullText);

    // Place the fragment only when not restoring from saved state
    if (savedState == null) {
      FragmentManager manager = activity.getSupportFragmentManager();
      FragmentTransaction transaction = manager.beginTransaction();
      SheetFragment fragment = new SheetFragment();
      transaction.replace(R.id.sheet_fragment_container, fragment);
      transaction.commit();
    }

    BottomSheetBehavior.from(layout)
        .setState(BottomSheetBehavior.STATE_HALF_EXPANDED);
  }

  @Override
  public Object invoke(Object value) {
    applySelection((ChartBody) value);
    return Unit.INSTANCE;
  }
}
