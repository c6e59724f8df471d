package com.dorvofen.core;

import android.content.Context;

import com.dorvofen.core.analytics.FirebaseScheduler;

/**
 * <p>
 * Extends from {@link CoreModule} and provides functionality that is shared
 * across MaaS modules.
 * <p>
 * Note: This class is a singleton.
 */
public final class PwCoreModule extends CoreModule {
  /**
   * volatile is needed for the double-checked lock in getInstance, so other threads never see a
   * partly built instance.
   */
  private static volatile PwCoreModule instance;

  private static String moduleName = "MaaSCore";
  private FirebaseScheduler scheduler;
  private Configuration configuration = new Configuration(null, null);
  protected PwCoreModule() {
    super(moduleName, CoreVersion.VERSION, CoreVersion.VERSION, CoreVersion.moduleBuilder);
    PwLog.info("PwCoreModule", "Initializing PwCoreModule for environment: " + CoreVersion.moduleBuilder);
  }
  public static PwCoreModule getInstance() {
    if (instance == null) {
      // Synchronized block executed only when instance might be null to avoid performance
      // penalty of synchronizing all the time
      synchronized (PwCoreModule.class) {
        // Second null check validated inside a synchronized block
        if (instance == null) {
          instance = new PwCoreModule();
        }
      }
    }
    return instance;
  }

  /**
   * Returns the scheduler associated with this {@code CoreModule}.
   *
   * @return Instance of the {@link FirebaseScheduler}.
   */
  public FirebaseScheduler getScheduler(Context context) {
    // This locks the same class monitor as getInstance. A null context leaves the module unset and
    // returns null. Once it is created, later contexts are ignored.
    synchronized (PwCoreModule.class) {
      if (scheduler == null && context != null) {
        scheduler = new FirebaseScheduler(context);
      }
    }
    return scheduler;
  }

  public Configuration getConfiguration() {
    return configuration;
  }

  public void setConfiguration(Configuration configuration) {
    this.configuration = configuration;
  }
}
