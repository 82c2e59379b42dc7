/*
 * Registry provider for the ReadMoreSource key; it returns the instance built during install on
 * every call and ignores the scope and arguments passed in.
 */
package app.venmo.qrc;

import app.help.ReadMoreSource;

import kotlin.jvm.internal.Lambda;

import inject.Arguments;
import inject.Scope;

public final class QrcFactory extends Lambda<ReadMoreSource> implements kotlin.jvm.functions.Function2<Scope, Arguments, ReadMoreSource> {
  public final ReadMoreSource $readMoreSingsInternalService;

  public QrcFactory(ReadMoreSource readMoreSource) {
    super(2);
    this.$readMoreSingsInternalService = readMoreSource;
  }

  @Override
  public final ReadMoreSource invoke(Scope single, Arguments it) {
    return this.$readMoreSingsInternalService;
  }
}
