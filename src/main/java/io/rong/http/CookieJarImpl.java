/*
 * Keeps cookies in memory, one list per host name. Saving a cookie replaces any stored cookie of
 * the same name, and loading drops expired cookies as it goes. OkHttp calls saveFromResponse after
 * a response and loadForRequest before a request. Both methods lock the jar, which guards the
 * shared map.
 */
package io.rong.http;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.HttpUrl;

/**
 * Keeps in memory the cookies each host sets, such as the session cookie from signin.
 */
public class CookieJarImpl implements CookieJar {

    /**
     * Keyed by url.host() alone, so a cookie saved for one host is never offered to another host,
     * even if its domain would match.
     */
    private final Map<String, List<Cookie>> store = new HashMap<>();

    @Override
    public synchronized void saveFromResponse(HttpUrl url, List<Cookie> cookies) {
        List<Cookie> list = store.get(url.host());
        if (list == null) {
            list = new ArrayList<>();
            store.put(url.host(), list);
        }
        // Any stored cookie with the same name is removed before the new one is added, so each
        // name appears at most once per host; path and domain are not compared. Example: the store
        // holds SESSION=a and the response sets SESSION=b, so the list then holds only b.
        for (Cookie cookie : cookies) {
            Iterator<Cookie> it = list.iterator();
            while (it.hasNext()) {
                if (it.next().name().equals(cookie.name())) {
                    it.remove();
                }
            }
            list.add(cookie);
        }
    }

    @Override
    public synchronized List<Cookie> loadForRequest(HttpUrl url) {
        List<Cookie> result = new ArrayList<>();
        List<Cookie> list = store.get(url.host());
        if (list != null) {
            // Expired cookies are deleted from the store during the load, so loading also changes
            // the store.
            long now = System.currentTimeMillis();
            Iterator<Cookie> it = list.iterator();
            while (it.hasNext()) {
                Cookie cookie = it.next();
                if (cookie.expiresAt() < now) {
                    it.remove();
                } else if (cookie.matches(url)) {
                    result.add(cookie);
                }
            }
        }
        // A new list each time; it is empty, not null, for an unknown host.
        return result;
    }
}
