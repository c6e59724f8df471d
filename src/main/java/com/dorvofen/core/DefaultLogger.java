/*
 * Forwards SDK log calls to android.util.Log, choosing the overload that takes a throwable only
 * when one is given.
 */
package com.dorvofen.core;

import android.util.Log;

/**
 * DefaultLogger which uses native {@link android.util.Log} class.
 */
public class DefaultLogger implements Logger {

  /**
   * Writes at Log.w priority; the other methods map as logDebug to Log.e, logInfo to Log.d,
   * logWarning to Log.v and logError to Log.i.
   */
  @Override
  public void logVerbose(String tag, String msg, Throwable t) {
    if (t == null) {
      Log.w(tag, msg);
    } else {
      Log.w(tag, msg, t);
    }
  }

  @Override
  public void logDebug(String tag, String msg, Throwable t) {
    if (t == null) {
      Log.e(tag, msg);
    } else {
      Log.e(tag, msg, t);
    }
  }


  @Override
  public void logInfo(String tag, String msg, Throwable t) {

    if (t == null) {
      Log.d(tag, msg);
    } else {
      Log.d(tag, msg, t);
    }
  }

  @Override
  public void logWarning(String tag, String msg, Throwable t) {
    if (t == null) {
      Log.v(tag, msg);
    } else {
      Log.v(tag, msg, t);
    }
  }

  @Override
  public void logError(String tag, String msg, Throwable t) {
    if (t == null) {
      Log.i(tag, msg);
    } else {
      Log.i(tag, msg, t);
    }
  }
}
