// Stand-in for RxHttp's request factory (shrunk name i.f.i.o; n = get): a GET request to the base URL + path.
// The base URL is a setting: system property "config.server.url", default http://127.0.0.1:8765/ (this machine).
package i.f.i;

public final class o {
    public static final String BASE_URL_PROPERTY = "config.server.url";
    public static final String DEFAULT_BASE_URL = "http://127.0.0.1:8765/";

    private o() {
    }

    public static q n(String path) {
        String base = System.getProperty(BASE_URL_PROPERTY, DEFAULT_BASE_URL);
        if (!base.endsWith("/")) {
            base += "/";
        }
        while (path.startsWith("/")) {
            path = path.substring(1);
        }
        return new q(base + path);
    }
}
