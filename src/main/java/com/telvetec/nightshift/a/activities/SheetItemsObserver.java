package com.telvetec.nightshift.a.activities;

import android.support.v4.media.session.b_2;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.google.android.material.bottomsheet.BottomSheetBehavior;

import java.util.Iterator;

import app.route.ItemCollection;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

final class SheetItemsObserver extends Lambda
    implements Function1 {

  final ConstraintLayout layout;

  SheetItemsObserver(ConstraintLayout layout) {
    super(1);
    this.layout = layout;
  }

  public void applyItems(ItemCollection items) {

    // The sheet half-expands on every emission, including an empty collection, before the items
    // are read. items must not be null, since getItems() is called on it.
    BottomSheetBehavior.from(layout).setState(BottomSheetBehavior.STATE_HALF_EXPANDED);

    Iterator iterator = items.getItems().iterator();
    if (iterator.hasNext()) {
      b_2.a(iterator.next());
      new StringBuilder().append("");
      throw null;
    }

  }

  @Override
  public Object invoke(Object value) {
    applyItems((ItemCollection) value);
    return Unit.INSTANCE;
  }
}
