package app.venmo.qrc;

import app.qrc.core.QrcComponent;

import kotlin.jvm.internal.Lambda;

import inject.Arguments;
import inject.Scope;

/**
 * Always returns the component built during install, whatever scope or parameters are passed.
 */
public final class QrcComponentFactory extends Lambda<QrcComponent> implements kotlin.jvm.functions.Function2<Scope, Arguments, QrcComponent> {
  public final QrcComponent $qrcComponent;

  public QrcComponentFactory(QrcComponent qrcComponent) {
    super(2);
    this.$qrcComponent = qrcComponent;
  }

  @Override
  public final QrcComponent n(Scope single, Arguments it) {
    return this.$qrcComponent;
  }
}
