package com.alsania.android.data.model;

/**
 * Each constant carries a fixed snake_case string, which getType returns.
 */
public enum RewardType {
    VIP_UPGRADE("vip_upgrade"),
    PICTURE_WITH_POTUS("picture_with_potus"),
    GIFT_CARD("gift_card");
    
    private final String type;

    private RewardType(String type) {
        this.type = type;
    }

    public final String getType() {
        return this.type;
    }
}
