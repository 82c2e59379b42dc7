package app.http;

import java.net.HttpCookie;
import java.util.List;

/** Where a client's cookies are kept between calls, per URI. */
public interface CookieStorage {
    List<HttpCookie> load(String uri);

    void save(String uri, List<HttpCookie> cookies);
}
