/*
 * A shared function object that accepts each ObservatoryResultFlag from the global view model's
 * properties and does nothing with it. The cast in invoke still fails on values of another type.
 */
package com.telvetec.nightshift.a.activities;

import app.chart3.GlobalInteractor;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

final class NoOpSelectionObserver extends Lambda
    implements Function1 {

  public static final NoOpSelectionObserver INSTANCE = new NoOpSelectionObserver();

  NoOpSelectionObserver() {
    super(1);
  }

  public void ignoreSelection(GlobalInteractor.ObservatoryResultFlag value) {
  }

  @Override
  public Object invoke(Object value) {
    ignoreSelection((GlobalInteractor.ObservatoryResultFlag) value);
    return Unit.INSTANCE;
  }
}
