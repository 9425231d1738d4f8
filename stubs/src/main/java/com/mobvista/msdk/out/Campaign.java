package com.mobvista.msdk.out;

/**
 * Stand-in for the ad SDK's campaign: one native ad, known by the id the native handler gave it
 * and the time it was made; the stand-in has no ad content, so the other fields are empty.
 */
public class Campaign {
    private final String id;
    private final long timestamp = System.currentTimeMillis();

    protected Campaign(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }

    public String getPackageName() {
        return null;
    }

    public String getAppName() {
        return null;
    }

    public String getAppDesc() {
        return null;
    }

    public String getSize() {
        return null;
    }

    public String getIconUrl() {
        return null;
    }

    public String getImageUrl() {
        return null;
    }

    public String getAdCall() {
        return null;
    }

    public String getType() {
        return null;
    }

    public long getTimestamp() {
        return timestamp;
    }
}
