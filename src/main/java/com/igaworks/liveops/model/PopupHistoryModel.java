/*
 * Immutable history record built by PopupHistoryDAO from a stored row; PopUpHandler compares its
 * hide time with the current time.
 */
package com.igaworks.liveops.model;

/**
 * What is kept of one popup campaign in one space: until when the user hid it, and whether its
 * click was tracked as a conversion (1) or not (0).
 */
public class PopupHistoryModel {
    private final long hiddenUntil;
    /**
     * Also 0 when the row has no do_conversion value, because optInt defaults to 0.
     */
    private final int isDoConversionTrue;

    public PopupHistoryModel(long hiddenUntil, int isDoConversionTrue) {
        this.hiddenUntil = hiddenUntil;
        this.isDoConversionTrue = isDoConversionTrue;
    }

    /** Milliseconds since the epoch; 0 when never hidden. */
    public long getHiddenUntil() {
        return hiddenUntil;
    }

    public int getIsDoConversionTrue() {
        return isDoConversionTrue;
    }
}
