package app.venmo.qrc;

import app.qrc.core.QrcComponent;

import sb.p_2;

import app.di.ParametersHolder;
import app.di.Scope;

/**
 * Always returns the component built during install, whatever scope or parameters are passed.
 */
public final class QrcComponentFactory extends p_2<QrcComponent> implements rb.p_2<Scope, ParametersHolder, QrcComponent> {
  public final QrcComponent $qrcComponent;

  public QrcComponentFactory(QrcComponent qrcComponent) {
    super(2);
    this.$qrcComponent = qrcComponent;
  }

  @Override
  public final QrcComponent n(Scope single, ParametersHolder it) {
    return this.$qrcComponent;
  }
}
