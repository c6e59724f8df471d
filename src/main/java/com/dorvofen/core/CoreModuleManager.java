package com.dorvofen.core;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;

/**
 * Handles the specific module install stages for the sdk modules. Intended for installing modules
 *
 * @see CoreModule
 */
public final class CoreModuleManager {

    private ArrayList<CoreModule> modules;

    /**
     * Creates a new instance
     */
    public CoreModuleManager() {
        // 12 is only the initial capacity. The list grows past it as needed.
        modules = new ArrayList<>(12);
    }

    /**
     * Notify callbacks when an activity is created
     */
    protected void notifyActivityCreated(Activity activity) {
        // Callbacks run while the list lock is held, so installModule on another thread waits
        // until every callback has returned.
        synchronized (modules) {
            for (CoreModule m : modules) {
                m.onActivityCreated(activity);
            }
        }
    }

    /**
     * Notify callbacks when an activity becomes resumed
     */
    protected void notifyActivityResumed(Activity activity) {
        synchronized (modules) {
            for (CoreModule m : modules) {
                m.onActivityResumed(activity);
            }
        }
    }

    /**
     * Notify callbacks when core is initialized
     */
    protected void notifyCoreInitialized(Context context, boolean debug, boolean sandbox) {
        PwLog.verbose("CoreModuleManager", "in onCoreInitialized");
        synchronized (modules) {
            for (CoreModule m : modules) {
                m.onCoreInitialized(context, debug, sandbox);
            }
        }
        // Shared module init runs only after every installed module has received
        // onCoreInitialized.
        SharedModule.getSharedInstance().init(context, "PW_Core", "3.5.1");
    }

    /**
     * Notify callbacks when all model modules are finished initializing
     */
    protected void notifyModulesFinished() {
        synchronized (modules) {
            for (CoreModule m : modules) {
                m.onFinish();
            }
        }
    }

    /**
     * Install a module
     *
     * @param module The module to install
     * @see CoreModule
     */
    protected void installModule(CoreModule module) {
        boolean ok = false;
        synchronized (modules) {
            // contains() compares modules with equals(). A duplicate is logged and not added, so
            // each module receives every callback only once.
            ok = !modules.contains(module);
            if (ok) {
                modules.add(module);
            }
        }
        // Logging is done outside the lock so it does not hold up other list access.
        if (!ok) {
            PwLog.info("CoreModuleManager", "Module already installed: " + module.getModuleName());
        } else {
            PwLog.info("CoreModuleManager", "Installing: " + module.getModuleName());
        }
    }

    /**
     * Returns a list of module names
     *
     * @return The list of module names
     */
    public String[] getModuleNames() {
        synchronized (modules) {
            // The array is sized and filled under one lock, so it matches the list at a single
            // moment.
            String[] modulNames = new String[modules.size()];
            int size = modules.size();
            for (int i = 0; i < size; i++) {
                modulNames[i] = modules.get(i).getModuleName();
            }
            return modulNames;
        }
    }

    /**
     * Get the modules registered with this manager
     *
     * @return The modules registered.
     */
    public CoreModule[] getModules() {
        synchronized (modules) {
            return modules.toArray(new CoreModule[modules.size()]);
        }
    }
}
