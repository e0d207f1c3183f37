/*
 * Carries one line of text from the receiver to whatever shows the log; the line cannot change
 * after it is posted.
 */
package com.hu.kkjjii.point.entity.event;

/** One line of the receiver's log. */
public class ReceiveFileEvent {
    private final String info;

    public ReceiveFileEvent(String info) {
        this.info = info;
    }

    public String getInfo() {
        return info;
    }
}
