package app.venmo.qrc;

import qr.holder.QrClientHolder;

import sb.p_2;

import rb.a_2;

import threads.Scheduler;

/**
 * Supplies the registry's scheduler the first time getConfig is called.
 */
public final class ConfigLoader extends p_2<Scheduler> implements a_2<Scheduler> {
  public static final ConfigLoader INSTANCE = new ConfigLoader();

  public ConfigLoader() {
    super(0);
  }

  @Override
  public final Scheduler a() {
    return QrClientHolder.getClient(Scheduler.Companion);
  }
}
