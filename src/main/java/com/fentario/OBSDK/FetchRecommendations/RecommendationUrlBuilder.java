/*
 * Builds the GET address for a recommendations fetch by appending query parameters to the
 * configured server address in a fixed order. Values come from the AppConfig, the request, the
 * token cache, the advertising-id lookup, the display metrics, Build constants and the app's
 * package info. One flag, apvEnabled, is a static field shared with RecommendationsTask, which
 * sets it from earlier responses. Only the widget id starts with "?", so the base address must
 * come first and carry no query string of its own.
 */
package com.fentario.OBSDK.FetchRecommendations;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.fentario.OBSDK.Entities.AppConfig;
import com.fentario.OBSDK.tracking.HttpClientFactory;
import com.fentario.OBSDK.tracking.RecommendationsTokenCache;

import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.net.URLEncoder;
import java.util.Random;

public class RecommendationUrlBuilder {

    /**
     * Supplies the server address, partner key, version and test-mode flag.
     */
    private final AppConfig appConfig;
    /**
     * Asked once per build for a token to send as the "t" parameter.
     */
    private final RecommendationsTokenCache dataBus;


    /**
     * Comes from the config and fills "version"; "app_ver" is read separately from the package
     * manager.
     */
    private String getAppVersion(){

        return appConfig.version;
    }

    public RecommendationUrlBuilder(AppConfig appConfig, RecommendationsTokenCache dataBus) {
        this.appConfig = appConfig;
        this.dataBus = dataBus;
    }

    public String buildUrl(Context context, RecommendationRequest request){

        return buildUrlBuilder(context, request).toString();
    }

    /**
     * The parameters appear in the address in exactly this order, and appendWidgetId must directly
     * follow appendBaseUrl because it adds the "?" that every later "&" depends on.
     */
    private StringBuilder buildUrlBuilder(Context context, RecommendationRequest request)
    {
        StringBuilder sb = new StringBuilder();
        appendBaseUrl(sb);
        appendWidgetId(request, sb);
        appendKey(sb);
        appendIndex(request, sb);
        appendFormat(sb);
        appendRandom(sb);
        appendVersion(sb);
        appendApvFlag(sb);
        appendUrlParam(request, sb);
        appendTestMode(sb);
        appendUserId(context, sb);
        appendTrackingToken(request, sb);
        appendInstallationType(sb);
        appendScreenSize(context,sb);
        appendDeviceModel(sb);
        appendOs(sb);
        appendOsVersion(sb);
        appendAppVersion(context, sb);

        return sb;
    }

    /**
     * Has three outcomes: id found with tracking allowed gives api_user_id=<id>&doo=false; limited
     * tracking gives doo=true&api_user_id=null; a failed or null lookup gives
     * doo=true&api_user_id=na. Exceptions are printed and treated like a null result.
     */
    private void appendUserId(Context context, StringBuilder sb) {

        HttpClientFactory.AdvertisingIdInfo advertisingIdInfo = null;
        try {

            advertisingIdInfo = HttpClientFactory.getAdvertisingIdInfo(context);
        } catch (Exception e) {

            e.printStackTrace();
        }

        if (advertisingIdInfo != null) {

            if (!advertisingIdInfo.isLimitAdTrackingEnabled()) {

                sb.append("&api_user_id=");
                sb.append(advertisingIdInfo.getId());
                sb.append("&doo=false");
            }
            else {

                sb.append("&doo=true");
                sb.append("&api_user_id=null");
            }

        } else {

            sb.append("&doo=true");
            sb.append("&api_user_id=na");
        }
    }


    /**
     * Reads the static flag that RecommendationsTask clears for widget index 0 and sets from each
     * successful response's settings.
     */
    private void appendApvFlag(StringBuilder sb) {

        if (RecommendationsTask.apvEnabled == true) {

            sb.append("&apv=true");
        }
    }

    /**
     * Puts additionalData and mobileSubGroup into the page address's fragment unless the address
     * already mentions them. For example, page "p" with additionalData "k" and mobileSubGroup "m"
     * becomes "p#additionalData=k&mobileSubGroup=m" before encoding. A null address is treated as
     * "", and a null or empty value adds nothing.
     */
    private void appendUrlParam(RecommendationRequest mInputs, StringBuilder sb) {

        String url = mInputs.getUrl() != null ? mInputs.getUrl() : "";


        if(!url.contains("additionalData")){
            String charToAppend = url.contains("#") ? "&": "#";
            String append = (mInputs.getAdditionalData() !=null && !mInputs.getAdditionalData().equals("")) ? charToAppend + "additionalData=" + mInputs.getAdditionalData() : "";
            url+=append;
        }

        // This check sees any "#" the previous step added, so the second value is joined with "&".
        if(!url.contains("mobileSubGroup")){
            String charToAppend = url.contains("#") ? "&": "#";
            String append = (mInputs.getSource() !=null && !mInputs.getSource().equals("")) ? charToAppend + "mobileSubGroup=" + mInputs.getSource() : "";
            url+=append;
        }

        try {
            // Encoding the whole address turns its "#" and "&" into escapes, so they cannot split
            // the outer query; if encoding fails, the raw address is appended.
            url = URLEncoder.encode(url, "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        sb.append("&url=").append(url);
    }

    private void appendVersion(StringBuilder sb) {

        sb.append("&version=").append(getAppVersion());
    }

    private void appendRandom(StringBuilder sb) {

        // A fresh Random gives a value from 0 to 9999 inclusive on each build.
        sb.append("&rand=").append(new Random().nextInt(10000));
    }

    private void appendFormat(StringBuilder sb) {

        sb.append("&format=vjnc");
    }

    private void appendIndex(RecommendationRequest mInputs, StringBuilder sb) {

        sb.append("&idx=").append(mInputs.getWidgetIndex());
    }

    private void appendKey(StringBuilder sb) {

        sb.append("&key=").append(appConfig.partnerKey);
    }

    private void appendWidgetId(RecommendationRequest mInputs, StringBuilder sb) {

        sb.append("?widgetJSId=").append(mInputs.getWidgetId());
    }

    private void appendBaseUrl(StringBuilder sb) {

        sb.append(appConfig.serverUrl);
    }

    private void appendTestMode(StringBuilder sb) {

        if(appConfig.isTestMode()) {

            sb.append("&testMode=true");
        }
    }

    /**
     * When the cache has no token, the "t" parameter is left out entirely.
     */
    private void appendTrackingToken(RecommendationRequest request, StringBuilder sb){

        String token = dataBus.getToken(request);

        if(token != null){

            sb.append("&t=");
            sb.append(token);
        }
    }

    private void appendInstallationType(StringBuilder sb){

        sb.append("&installationType=android_sdk");
    }

    /**
     * Works out the diagonal in inches from pixel size divided by dpi on each axis. For example,
     * 1080x1920 px at 420 dpi gives 2.571² + 4.571² = 27.51, whose square root is 5.245, rounded
     * half-even to 5.2.
     */
    private void appendScreenSize(Context context, StringBuilder sb){
        DisplayMetrics dm = new DisplayMetrics();
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getMetrics(dm);
        double x = Math.pow(dm.widthPixels/dm.xdpi,2);
        double y= Math.pow(dm.heightPixels/dm.ydpi,2);
        double screenInches = Math.sqrt(x+y);
        sb.append("&dss=" + new BigDecimal(screenInches).setScale(1, BigDecimal.ROUND_HALF_EVEN));
    }

    private void appendDeviceModel(StringBuilder sb){
        String result = "";

        try {
            // If encoding fails, "dm=" is sent with an empty value.
            result = URLEncoder.encode(Build.MODEL, "utf-8");
        } catch (UnsupportedEncodingException ignore) {
        }

        sb.append("&dm="+ result);
    }

    private void appendOs(StringBuilder sb){

        sb.append("&dos=" + "android");
    }

    private void appendOsVersion(StringBuilder sb){
        String result = "";

        try {
            // Sends the numeric API level, such as 30, so encoding leaves it unchanged.
            result  = URLEncoder.encode(String.valueOf(Build.VERSION.SDK_INT),"utf-8");
        } catch (UnsupportedEncodingException ignore) {
        }

        sb.append("&dosv="+ result);
    }

    private void appendAppVersion(Context context, StringBuilder sb){
        String versionName = "";
        try {
            // If the package is not found, the value stays empty; a null versionName is appended
            // as the text "null".
            PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            versionName = pInfo.versionName;
        } catch (PackageManager.NameNotFoundException ignore) {
        }

        sb.append("&app_ver=" + versionName);
    }
}
