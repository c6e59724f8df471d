/*
 * Maps each EngageItem.Role ordinal to a case number: DIGITAL_ACTIVIST gets 1, and every other
 * role keeps the array default of 0.
 */
package com.alsania.android.presentation.feature.engage;

// Ordinal lookup table for switches over EngageItem.Role.
public final class EngageDigitalRoleSwitchMap {
    public static final int[] $SwitchMap$com$alsania$android$presentation$feature$engage$EngageItem$Role = new int[EngageItem.Role.values().length];

    static {
        $SwitchMap$com$alsania$android$presentation$feature$engage$EngageItem$Role[EngageItem.Role.DIGITAL_ACTIVIST.ordinal()] = 1;
    }
}
