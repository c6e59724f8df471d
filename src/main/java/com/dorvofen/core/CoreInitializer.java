package com.dorvofen.core;

import android.content.Context;

import com.dorvofen.core.analytics.PwAnalyticsModule;

/**
 * Installs the core modules (the core itself and analytics) at app start: each module gets the
 * shared core and the module manager, is installed, and hears that the core is initialized.
 * Lives in this package because those steps are not public.
 */
public final class CoreInitializer {

  private CoreInitializer() {
  }

  public static void install(Context context, boolean debug) {
    CoreModuleManager manager = new CoreModuleManager();
    for (CoreModule module : new CoreModule[]{PwCoreModule.getInstance(), PwAnalyticsModule.getInstance()}) {
      module.setCore(SharedModule.getSharedInstance());
      module.setModuleManager(manager);
      manager.installModule(module);
    }
    manager.notifyCoreInitialized(context.getApplicationContext(), debug,
        SharedModule.getSharedInstance().getEnvironment() == SharedModule.Environment.SANDBOX);
    manager.notifyModulesFinished();
  }
}
