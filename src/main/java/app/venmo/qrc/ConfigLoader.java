/*
 * Zero-argument initializer behind VenmoQrcRegistry's lazy scheduler; it fetches the Scheduler
 * from QrClientHolder once, on the first getConfig call.
 */
package app.venmo.qrc;

import qr.holder.QrClientHolder;

import kotlin.jvm.internal.Lambda;

import kotlin.jvm.functions.Function0;

import threads.Scheduler;

public final class ConfigLoader extends Lambda<Scheduler> implements Function0<Scheduler> {
  public static final ConfigLoader INSTANCE = new ConfigLoader();

  public ConfigLoader() {
    super(0);
  }

  @Override
  public final Scheduler invoke() {
    return QrClientHolder.getClient(Scheduler.Companion);
  }
}
