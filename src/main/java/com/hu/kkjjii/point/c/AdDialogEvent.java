/*
 * Empty EventBus marker for an interstitial that was skipped or failed to load.
 */
package com.hu.kkjjii.point.c;

public class AdDialogEvent {

}
