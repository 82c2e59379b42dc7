package app.http;

import java.util.List;

/** Where a client's cookies are kept between calls, per URI. */
public interface CookieStorage {
    List<Cookie> load(String uri);

    void save(String uri, List<Cookie> cookies);
}
