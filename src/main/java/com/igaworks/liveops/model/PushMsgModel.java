/*
 * Immutable push message record; PushEventComparator orders by receiveTime, and only title and msg
 * have public getters.
 */
package com.igaworks.liveops.model;

/**
 * One received push message.
 */
public class PushMsgModel {
    final int ck;
    final String title;
    final String msg;
    final long receiveTime;

    public PushMsgModel(int ck, String title, String msg, long receiveTime) {
        this.ck = ck;
        this.title = title;
        this.msg = msg;
        this.receiveTime = receiveTime;
    }

    public String getTitle() {
        return title;
    }

    public String getMsg() {
        return msg;
    }
}
