/*
 * An immutable event that pairs a send stage with the row it concerns, or with -1 for the whole
 * send, so a listener can update either one row or the whole screen.
 */
package com.hu.kkjjii.point.entity.event;

/**
 * Posted by the sender for one row (position >= 0) or for the whole send (position -1).
 */
public class SendFileEvent {
    private final TransmissionType type;
    private final int position;

    public SendFileEvent(TransmissionType type, int position) {
        this.type = type;
        this.position = position;
    }

    public TransmissionType getType() {
        return type;
    }

    public int getPosition() {
        return position;
    }
}
