// Stand-in for the common library's switch (lib.common.config.LibraryConfig): keeps the flag it is given.
package lib.common.config;

public final class LibraryConfig {
    public static boolean enabled;

    private LibraryConfig() {
    }

    public static void setEnabled(boolean enabled) {
        LibraryConfig.enabled = enabled;
    }
}
