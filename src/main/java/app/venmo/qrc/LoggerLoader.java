/*
 * Zero-argument initializer behind VenmoQrcRegistry's lazy logger; it creates the logger tagged
 * "VenmoQrc" on the first getLogger call.
 */
package app.venmo.qrc;

import logging.Logger;

import kotlin.jvm.functions.Function0;

import kotlin.jvm.internal.Lambda;

public final class LoggerLoader extends Lambda<Logger> implements Function0<Logger> {
  public static final LoggerLoader INSTANCE = new LoggerLoader();

  public LoggerLoader() {
    super(0);
  }

  @Override
  public final Logger invoke() {
    return Logger.Companion.create("VenmoQrc");
  }
}
