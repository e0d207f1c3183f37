/*
 * The stages a send can report, from its start through progress to success or failure.
 */
package com.hu.kkjjii.point.entity.event;

/** Stage of a send that a SendFileEvent reports. */
public enum TransmissionType {
    SENDING, PROGRESS, SUCCESS, FAILURE
}
