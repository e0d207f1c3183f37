/*
 * Empty EventBus marker signalling that a full-screen ad flow has ended.
 */
package com.hu.kkjjii.point.c;

public class AdCloseEvent {

}
