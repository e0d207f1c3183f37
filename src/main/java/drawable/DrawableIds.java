/*
 * Groups four named integer constants so callers can refer to them by name.
 */
package drawable;

public final class DrawableIds {
    public static final int drawableId1 = 2131231143;
    public static final int drawableId2 = 2131231144;
    public static final int drawableId3 = 2131231252;
    public static final int drawableId4 = 2131231253;
}
