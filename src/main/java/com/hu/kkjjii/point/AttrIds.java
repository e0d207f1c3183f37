/*
 * Holds a fixed array of six integer values for other code to reference.
 */
package com.hu.kkjjii.point;

public final class AttrIds {
    public static final int[] attrs = new int[]{2130903185, 2130904112, 2130904171, 2130904172, 2130904173, 2130904174};
}
