// Stand-in for the Saggitarius ad SDK's cookie store (not served): a java.net CookieStore that keeps
// its cookies in the app's preferences, so they outlive the process.
package pl.melnolia.saggitarius.core;

import android.content.Context;
import android.content.SharedPreferences;

import java.net.CookieManager;
import java.net.CookieStore;
import java.net.HttpCookie;
import java.net.URI;
import java.util.List;
import java.util.Map;

public class PersistentCookieStore implements CookieStore {
    private static final String PREFERENCES = "saggitarius_cookies";

    private final SharedPreferences preferences;
    private final CookieStore memory = new CookieManager().getCookieStore();

    public PersistentCookieStore(Context context) {
        preferences = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
        for (Map.Entry<String, ?> entry : preferences.getAll().entrySet()) {
            String[] parts = String.valueOf(entry.getValue()).split("\n", 3);
            HttpCookie cookie = new HttpCookie(parts[1], parts[2]);
            cookie.setDomain(parts[0]);
            cookie.setVersion(0);
            memory.add(cookieUri(URI.create(parts[0]), cookie), cookie);
        }
    }

    /** The URI under which a cookie of the given domain is stored. */
    public static URI cookieUri(URI uri, HttpCookie cookie) {
        String domain = cookie.getDomain() != null ? cookie.getDomain() : uri.getHost();
        if (domain != null && domain.startsWith(".")) {
            domain = domain.substring(1);
        }
        return URI.create("http://" + domain + (cookie.getPath() != null ? cookie.getPath() : "/"));
    }

    private static String key(HttpCookie cookie) {
        return cookie.getDomain() + "|" + cookie.getName();
    }

    @Override
    public void add(URI uri, HttpCookie cookie) {
        memory.add(uri, cookie);
        String domain = cookie.getDomain() != null ? cookie.getDomain() : uri.getHost();
        preferences.edit().putString(key(cookie), domain + "\n" + cookie.getName() + "\n" + cookie.getValue()).apply();
    }

    @Override
    public List<HttpCookie> get(URI uri) {
        return memory.get(uri);
    }

    @Override
    public List<HttpCookie> getCookies() {
        return memory.getCookies();
    }

    @Override
    public List<URI> getURIs() {
        return memory.getURIs();
    }

    @Override
    public boolean remove(URI uri, HttpCookie cookie) {
        preferences.edit().remove(key(cookie)).apply();
        return memory.remove(uri, cookie);
    }

    public void removeCookieFromStore(HttpCookie cookie) {
        for (URI uri : memory.getURIs()) {
            memory.remove(uri, cookie);
        }
        preferences.edit().remove(key(cookie)).apply();
    }

    @Override
    public boolean removeAll() {
        preferences.edit().clear().apply();
        return memory.removeAll();
    }
}
