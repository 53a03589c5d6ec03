/*
 * Gives the ViewModelLazy for GlobalViewModel the activity's ViewModelStore, so the view model is
 * stored in, and reused from, the store scoped to this activity.
 */
package com.telvetec.nightshift.a.activities;

import androidx.activity.ComponentActivity;
import androidx.lifecycle.ViewModelStore;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

public final class DefaultStoreProvider extends Lambda implements Function0 {

  final ComponentActivity activity;

  public DefaultStoreProvider(ComponentActivity activity) {
    super(0);
    this.activity = activity;
  }

  @Override
  public final ViewModelStore invoke() {
    ViewModelStore store = activity.getViewModelStore();
    return store;
  }
}
