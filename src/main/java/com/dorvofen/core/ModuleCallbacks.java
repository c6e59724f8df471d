/*
 * Declares the module lifecycle steps of initializing, checking (which reports a Boolean through
 * an SdkCallback), configuring from JSON, starting, stopping and flushing.
 */
package com.dorvofen.core;

import android.content.Context;

import com.dorvofen.core.sdk.SdkCallback;

import org.json.JSONObject;

interface ModuleCallbacks {
  void initialize(Context context);

  void check(Context context, String appId, String instanceId, final SdkCallback<Boolean> cb);

  void configure(Context context, JSONObject obj);

  void start(Context context);

  void stop(Context context);

  void flush(Context context);
}
