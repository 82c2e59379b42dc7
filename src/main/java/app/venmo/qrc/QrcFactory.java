package app.venmo.qrc;

import app.help.ReadMoreSource;

import sb.p_2;

import app.di.ParametersHolder;
import app.di.Scope;

/**
 * Always returns the one ReadMoreSource created during install; scope and parameters are not read.
 */
public final class QrcFactory extends p_2<ReadMoreSource> implements rb.p_2<Scope, ParametersHolder, ReadMoreSource> {
  public final ReadMoreSource $readMoreSingsInternalService;

  public QrcFactory(ReadMoreSource readMoreSource) {
    super(2);
    this.$readMoreSingsInternalService = readMoreSource;
  }

  @Override
  public final ReadMoreSource n(Scope single, ParametersHolder it) {
    return this.$readMoreSingsInternalService;
  }
}
