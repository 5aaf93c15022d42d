/*
 * Picks the backend base URL and keeps that choice across launches. init stores the application
 * Context, which getPreferences needs to open the private "jdx_base_url" preferences. Until init
 * is called, reads fall back to the product code and saves are dropped. setBaseApi stores the
 * chosen apiCode under "jdx_base_api" and passes the matching baseUrls entry to ApiClient.
 * getBaseUrl reads the stored code back and looks it up in the same array.
 */
package app.baseurl;

import android.content.Context;
import android.content.SharedPreferences;

import app.net.client.ApiClient;
import kotlin.jvm.internal.DefaultConstructorMarker;

public final class BaseUrlConfig {
  public static final Companion companion = new Companion(null);

  public static Context appContext;
  // indexed by BaseApiType.getApiCode()
  public static final String[] baseUrls = {
    "http://192.168.3.247:9811/", // TEST
    "http://10.180.48.43:8080/", // TEST2
    "http://uat-gateway.example/", // UAT
    "http://test1-app-inspection.example/", // FAT
    "http://dev-app-inspection.example:18888/", // DEV
    System.getProperty("jdx.api.url", "https://api.example/"), // product
    "http://vpc-api.example/" // pre-product
  };

  public static final class Companion {
    public Companion() {
    }

    public Companion(DefaultConstructorMarker marker) {
      this();
    }

    public final void setBaseApi(BaseApiType baseApiType) {
      saveBaseApi(baseApiType.getApiCode());
      ApiClient.Companion.baseUrl(getBaseUrls()[baseApiType.getApiCode()]);
    }

    public final String getBaseUrl() {
      return getBaseUrls()[getBaseApi()];
    }

    public final int getBaseApi() {
      SharedPreferences preferences = getPreferences();
      // A missing Context and a missing key both give code 5, so the default is the product entry.
      return preferences != null ? preferences.getInt("jdx_base_api", BaseApiType.BASE_API_PRODUCT.getApiCode()) : BaseApiType.BASE_API_PRODUCT.getApiCode();
    }

    public final SharedPreferences getPreferences() {
      Context context = getAppContext();
      return context != null ? context.getSharedPreferences("jdx_base_url", Context.MODE_PRIVATE) : null;
    }

    public final void init(Context context) {
      setAppContext(context);
    }

    public final void saveBaseApi(int apiCode) {
      SharedPreferences preferences = getPreferences();
      if (preferences != null) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt("jdx_base_api", apiCode);
        // apply writes to disk in the background, but later getInt calls on these preferences
        // already see the new value.
        editor.apply();
      }
    }
  }

  public static final Context getAppContext() {
    return appContext;
  }

  public static final String[] getBaseUrls() {
    return baseUrls;
  }

  public static final void setAppContext(Context context) {
    appContext = context;
  }
}
