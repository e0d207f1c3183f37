// Stand-in for RxHttp's request factory: get(path) makes a GET request to the base URL + path.
// The base URL is a setting: system property "config.server.url", default http://127.0.0.1:8765/ (this machine).
package rxhttp.wrapper.param;

public final class RxHttp {
    public static final String BASE_URL_PROPERTY = "config.server.url";
    public static final String DEFAULT_BASE_URL = "http://127.0.0.1:8765/";

    private RxHttp() {
    }

    public static RxHttpNoBodyParam get(String path) {
        String base = System.getProperty(BASE_URL_PROPERTY, DEFAULT_BASE_URL);
        if (!base.endsWith("/")) {
            base += "/";
        }
        while (path.startsWith("/")) {
            path = path.substring(1);
        }
        return new RxHttpNoBodyParam(base + path);
    }
}
