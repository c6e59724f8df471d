/*
 * Lazily created singleton core module built from the shared module's environment and
 * SdkVersion.VERSION. Its initialisation hook initialises the shared module before the superclass
 * hook runs.
 */
package com.dorvofen.core.sdk;

import android.content.Context;

import com.dorvofen.core.CoreModule;
import com.dorvofen.core.SharedModule;

public final class CmeModule extends CoreModule {

    private static final String MODULE_NAME = "a";
    private static volatile CmeModule instance;

    /**
     * Double-checked locking on the volatile field creates one instance; the first caller's
     * context is used and later contexts are ignored.
     */
    public static CmeModule getInstance(Context context){
        if(instance == null){
            synchronized (CmeModule.class){
                if(instance == null){
                    instance = new CmeModule(context);
                }
            }
        }
        return instance;
    }

    /**
     * VERSION is set in a static block, so reading it here runs SdkVersion's initialiser.
     */
    private CmeModule(Context context){
        super(MODULE_NAME, SdkVersion.VERSION, "3.1.0", SharedModule
                .getSharedInstance().getEnvironment());
        new ApiModule(context);
    }

    @Override
    protected void onCoreInitialized(Context context, boolean isSecondaryModule, boolean isTestMode) {
        SharedModule.getSharedInstance().init(context, "PW_CME", "3.5.1");
        super.onCoreInitialized(context, isSecondaryModule, isTestMode);
    }

}
