/*
 * Orders push messages by descending receive time.
 */
package com.igaworks.liveops.model;

import java.util.Comparator;

/**
 * Newest message first.
 */
public class PushEventComparator implements Comparator<PushMsgModel> {

    @Override
    public int compare(PushMsgModel a, PushMsgModel b) {
        // For example, receive times 100 and 200 give 1, so the message received at 200 sorts
        // first.
        return a.receiveTime < b.receiveTime ? 1 : (a.receiveTime == b.receiveTime ? 0 : -1);
    }
}
