/*
 * Supplies the CreationExtras used to build the lazily created ChartViewModel in MainActivity. It
 * uses the result of an optional producer when that result is non-null, and otherwise falls back
 * to the activity's default extras.
 */
package com.telvetec.nightshift.a.activities;

import androidx.activity.ComponentActivity;
import androidx.lifecycle.viewmodel.CreationExtras;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

public final class SheetExtrasProvider extends Lambda implements Function0 {

  final Function0 extrasProducer;
  final ComponentActivity activity;

  public SheetExtrasProvider(Function0 extrasProducer, ComponentActivity activity) {
    super(0);
    this.extrasProducer = extrasProducer;
    this.activity = activity;
  }

  @Override
  public final CreationExtras invoke() {
    final Function0 producer = extrasProducer;
    CreationExtras form = null;
    if (producer != null) {
      form = (CreationExtras) producer.invoke();
    }
    // MainActivity passes null as the producer, so there the activity's default creation extras
    // are what is returned.
    return form != null ? form : activity.getDefaultViewModelCreationExtras();
  }
}
