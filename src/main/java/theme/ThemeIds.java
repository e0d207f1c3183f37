/*
 * Groups three named integer constants for callers to refer to by name.
 */
package theme;

public final class ThemeIds {
    public static final int themeId1 = 2131230920;
    public static final int themeId2 = 2131231182;
    public static final int themeId3 = 2131231315;
}
