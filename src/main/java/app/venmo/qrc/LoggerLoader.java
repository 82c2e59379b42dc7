package app.venmo.qrc;

import app.common.Logger;

import rb.a_2;

import sb.p_2;

/**
 * Creates the "VenmoQrc" logger when getLogger is first called.
 */
public final class LoggerLoader extends p_2<Logger> implements a_2<Logger> {
  public static final LoggerLoader INSTANCE = new LoggerLoader();

  public LoggerLoader() {
    super(0);
  }

  @Override
  public final Logger a() {
    return Logger.Companion.create("VenmoQrc");
  }
}
