/*
 * Shows the global model's detail items as rows of text in the bottom sheet, opening the sheet
 * halfway on each update. It replaces the rows from the previous update.
 */
package com.telvetec.nightshift.a.activities;

import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.google.android.material.bottomsheet.BottomSheetBehavior;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import app.route.ItemCollection;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

final class SheetItemsObserver extends Lambda
    implements Function1 {

  final ConstraintLayout layout;

  /**
   * Tracks only the views this observer added, so an update removes those and leaves the sheet's
   * other children in place.
   */
  private final List<TextView> itemViews = new ArrayList<>();

  SheetItemsObserver(ConstraintLayout layout) {
    super(1);
    this.layout = layout;
  }

  public void applyItems(ItemCollection items) {

    BottomSheetBehavior.from(layout).setState(BottomSheetBehavior.STATE_HALF_EXPANDED);

    for (TextView oldView : itemViews) {
      layout.removeView(oldView);
    }
    itemViews.clear();

    // Each item is added to the sheet as a line of text.
    Iterator iterator = items.getItems().iterator();
    while (iterator.hasNext()) {
      TextView itemView = new TextView(layout.getContext());
      itemView.setText(new StringBuilder().append("").append(iterator.next()));
      layout.addView(itemView);
      itemViews.add(itemView);
    }

  }

  @Override
  public Object invoke(Object value) {
    applyItems((ItemCollection) value);
    return Unit.INSTANCE;
  }
}
