package app.venmo.qrc;

import device.Connector;

import kotlin.jvm.internal.Lambda;

import inject.Arguments;
import inject.Scope;

/**
 * Always returns the component built during install, whatever scope or parameters are passed.
 */
public final class QrcComponentFactory extends Lambda<Connector> implements kotlin.jvm.functions.Function2<Scope, Arguments, Connector> {
  public final Connector $qrcComponent;

  public QrcComponentFactory(Connector qrcComponent) {
    super(2);
    this.$qrcComponent = qrcComponent;
  }

  @Override
  public final Connector invoke(Scope single, Arguments it) {
    return this.$qrcComponent;
  }
}
