/*
 * Static helpers for the app's networking and UI: one OkHttp client and cookie manager kept in
 * static fields, cookie editing across four fixed domains, and small string, image and logging
 * utilities. initPersistentCookieStore must run before addOrReplaceCookies, since that method
 * reads sCookieManager and casts its store to PersistentCookieStore. It also swaps the shared
 * client for one whose cookie jar uses that manager, so requests through executeHttpWithCookie
 * carry the stored cookies.
 */
package pl.melnolia.saggitarius.core;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.net.HttpCookie;
import java.net.URI;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import okhttp3.JavaNetCookieJar;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class SaggitariusUtils
{
  /**
   * Parallel arrays indexed by the same domain number: this one gives the URI used to look up
   * existing cookies, the next gives the domain string set on each cookie.
   */
  private static final URI[] SECURE_GWP_COOKIES_URL_LIST;
  private static final URI[] SECURE_GWP_COOKIES_URI_LIST;
  private static CookieManager sCookieManager;
  private static OkHttpClient sHttpClient;

  /**
   * The first client has no cookie jar; initPersistentCookieStore replaces it.
   */
  static
  {
    sHttpClient = new OkHttpClient();
    SECURE_GWP_COOKIES_URL_LIST = new URI[]{URI.create("https://portal.example/"), URI.create("https://dot.portal.example/"), URI.create("https://adv.portal.example/"), URI.create("https://rek.www.portal.example/")};
    SECURE_GWP_COOKIES_URI_LIST = new URI[]{URI.create(".portal.example"), URI.create(".dot.portal.example"), URI.create(".adv.portal.example"), URI.create(".rek.www.portal.example")};
  }

  /**
   * For each of the four domains, stored cookies whose names are in the map get the new value, and
   * each other non-empty name is added as a new cookie; a null map does nothing. Example: with map
   * {a=1, b=2} and only a stored for a domain, a is updated and b is added there.
   */
  public static void addOrReplaceCookies(Map<String, String> cookies)
  {
    if (cookies != null)
    {
      PersistentCookieStore cookieStore = (PersistentCookieStore) sCookieManager.getCookieStore();
      URI[] cookieUrls = SECURE_GWP_COOKIES_URL_LIST;
      int domainNumber = 0;
      while(true)
      {
        int urlCount = cookieUrls.length;
        boolean domainNumbderIsInRange = domainNumber < urlCount;
        if (domainNumbderIsInRange)
        {
          // A fresh copy for each domain, because names are removed from it as they are updated
          // and must still be present for the next domain.
          Map<String, String> specificCookies = new HashMap<>(cookies);
          List<HttpCookie> gwpCookies = cookieStore.get(cookieUrls[domainNumber]);

          // existing cookies get the new value and the domain's cookie domain
          if (gwpCookies != null)
          {
            for (HttpCookie cookie : gwpCookies)
            {
              // Unnamed cookies and names not in the map are left as they are.
              if ((cookie.getName() == null) || (cookie.getName().length() <= 0) || (!(specificCookies.containsKey(cookie.getName()))))
                continue;

              // Removed before its value and domain change, then stored again under the key that
              // cookieUri builds for the new domain.
              cookieStore.removeCookieFromStore(cookie);
              cookie.setValue(specificCookies.get(cookie.getName()));
              cookie.setDomain(SECURE_GWP_COOKIES_URI_LIST[domainNumber].toString());
              cookieStore.add(PersistentCookieStore.cookieUri(SECURE_GWP_COOKIES_URI_LIST[domainNumber], cookie), cookie);
              // Dropping the name stops the loop below from adding it a second time.
              specificCookies.remove(cookie.getName());
            }
          }

          // the remaining entries are added as new cookies
          Iterator<String> cookieNames = specificCookies.keySet().iterator();
          while(cookieNames.hasNext())
          {
            String cookieName = cookieNames.next();
            boolean nameCoockieNotEmpty = (cookieName != null) && (cookieName.length() > 0);
              if (nameCoockieNotEmpty)
              {
                HttpCookie cookie = new HttpCookie(cookieName, specificCookies.get(cookieName));
                // Version 0 marks a Netscape-style cookie rather than an RFC 2965 one.
                cookie.setVersion(0);
                cookie.setDomain(SECURE_GWP_COOKIES_URI_LIST[domainNumber].toString());
                cookieStore.add(PersistentCookieStore.cookieUri(SECURE_GWP_COOKIES_URI_LIST[domainNumber], cookie), cookie);
              }
          }

          domainNumber++;
        }
        else
          break;
      }
    }
  }

  public static Bitmap base64ToBitmap(String encodedImage)
  {
    // Flag 0 is Base64.DEFAULT; encodedImage must not be null, and BitmapFactory returns null when
    // the bytes are not a decodable image.
    byte[] decodedBytes = Base64.decode(encodedImage.getBytes(), 0);

    return BitmapFactory.decodeByteArray(decodedBytes, 0, decodedBytes.length);
  }

  public static void clearAllCookies()
  {
    // Does nothing if no cookie manager has been set yet.
    if (sCookieManager != null)
    {
      PersistentCookieStore cookieStore = (PersistentCookieStore)sCookieManager.getCookieStore();
      if (cookieStore != null)
      {
        cookieStore.removeAll();
      }
    }
  }

  public static String encodeRequestString(String string)
  {
    // Returns null when encoding fails, since the exception is only printed; e.g. "a b&c" becomes
    // "a+b%26c".
    String retString = null;
    try
    {
      retString = URLEncoder.encode(string, "UTF-8");
    }
    catch (UnsupportedEncodingException e) {
      e.printStackTrace();
    }

    return retString;
  }

  /**
   * Blocking call on the shared client; the caller must close the returned Response.
   */
  public static Response executeHttpWithCookie(Request request) throws IOException
  {
    return sHttpClient.newCall(request).execute();
  }

  public static OkHttpClient getHttpClientWithCookies()
  {
    // Builds a client and a default cookie handler only when no shared client exists; otherwise it
    // returns the current client unchanged, with or without a cookie jar.
    if (sHttpClient == null)
    {
      sCookieManager = new CookieManager();
      sHttpClient = new OkHttpClient.Builder().cookieJar(new JavaNetCookieJar(sCookieManager)).build();
      CookieHandler.setDefault(sCookieManager);
    }

    return sHttpClient;
  }

  public static void initPersistentCookieStore(Context context)
  {
    // A null context leaves the current manager and client in place; ACCEPT_ALL stores cookies
    // from any host.
    if (context != null)
    {
      sCookieManager = new CookieManager(new PersistentCookieStore(context), CookiePolicy.ACCEPT_ALL);

      sHttpClient = new OkHttpClient.Builder().cookieJar(new JavaNetCookieJar(sCookieManager)).build();
    }
  }

  public static void loadImageFromUrl(Context context, String imageUrl, ImageView imageView)
  {
    Picasso.with(context).load(imageUrl).into(imageView);
  }

  public static String makeProperUrlString(String url)
  {
    String resultUrl = url;

    if ((url != null) && (url.startsWith("//")))
    {
      resultUrl = "https:" + resultUrl;
    }

    return resultUrl;
  }

  public static void prettyPrintLogs(String TAG, String response)
  {

    if (response != null)
    {

      try
      {
        // Decodes first and then splits, so "a=1&b=x%20y" logs "a=1" and "b=x y" on separate
        // lines, and an encoded %26 also starts a new line; a bad escape throws, and then nothing
        // is logged.
        String[] params = URLDecoder.decode(response, "UTF-8").split("&");
        Log.d(TAG, TextUtils.join(System.getProperty("line.separator"), params));

      } catch (Exception exception) {
        // logging failures are ignored
      }
    }
  }

  public static String replaceHttpProtocolWithHttps(String url)
  {
    String httpsUrl = url;

    if (httpsUrl != null)
    {
      httpsUrl = httpsUrl.replace("http://", "https://");
    }

    return httpsUrl;
  }
}
