package com.mobvista.msdk.base.entity;

import com.mobvista.msdk.out.Campaign;

/**
 * Stand-in for the ad SDK's campaign with the template it was made for.
 */
public class CampaignEx extends Campaign {
    private final int template;

    public CampaignEx(String id, int template) {
        super(id);
        this.template = template;
    }

    public int getTemplate() {
        return template;
    }
}
