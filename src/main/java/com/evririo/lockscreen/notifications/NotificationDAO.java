/*
 * Turns a server setter's JSON data into a notification proposal and checks it. fromSetter lets
 * Gson fill the fields, copies name and enable from the setter and defaults the weight. It then
 * converts the start and end times to milliseconds since midnight, and the interval, duration and
 * validity values to milliseconds. Finally it runs verifyNotification, which throws
 * VerificationException on the first bad field. Source names the content provider and Trigger the
 * event that shows the notice. Every failure surfaces as VerificationException, so callers catch
 * one type.
 */
package com.evririo.lockscreen.notifications;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.evririo.lockscreen.customization.handling.VerificationException;
import com.evririo.lockscreen.notifications.ui.TemplateBuilder;
import com.evririo.lockscreen.ui.OverlayImage;
import com.evririo.lockscreen.utils.KeepClass;
import com.evririo.start.server.recommender.model.GeneralSetter;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.util.Arrays;

/**
 * Notification proposal data storage object
 */
public class NotificationDAO implements KeepClass {
    String name;
    int noticesPerDay;
    Trigger trigger;
    protected String startTime;
    protected String endTime;
    long minInterval;
    /** 
     * Day-of-week numbers, each in the range 1 to 7
     */
    int[] recurrentDays;
    long duration;
    Source source;
    String sourceParam;
    long timestamp;
    TemplateBuilder.Template template;
    TemplateBuilder.Template fallbackTemplate;
    OverlayImage.ImagePosition defaultPosition;
    OverlayImage.ImagePosition fallbackPosition;
    long validityTime;
    boolean cachingEnable;
    long created;
    int counter;
    /**
     * Start and end of the daily window in milliseconds since midnight, derived from startTime and
     * endTime by parseTime.
     */
    long timeFrom;
    long timeTo;
    /**
     * Boxed so that a value missing from the JSON can be told apart from zero; fromSetter then
     * sets it to 1.
     */
    Integer weight;
    boolean useExternalBrowser;
    public String targetStarter;
    int validityCounter;
    int impressions;
    boolean enable = true;
    boolean checkRoaming;
    
    boolean isChanged = false;
    
    boolean openStarterOnClose = false;

    public String getTargetStarter() {
        return targetStarter;
    }

    /**
     * Each constant carries a display name returned by getValue; Gson maps JSON by the constant
     * name, so the JSON must say OUTBRAIN rather than Outbrain.
     */
    public enum Source implements KeepClass {
        OUTBRAIN("Outbrain"), MYCHANNEL("MyChannel"), PLAYBUZZ("Playbuzz"),
        STATIC_OVERLAY_IMAGE("Static overlay image"), MAGAZINE("Magazine"),
        YAHOO("Yahoo"), VSERV("VServ"), WIBBITZ("Wibbitz"),
        NEXT_ARTICLE("Next Article");

        private String mValue;

        private Source(String value) {
            mValue = value;
        }

        public String getValue() {
            return mValue;
        }
    }

    public enum Trigger implements KeepClass{
        ScreenON;
    }

    public Source getSource() {
        return source;
    }

    @Override
    public String toString() {
        return "{" +
                "name=\'" + name + '\'' +
                ", noticesPerDay=" + noticesPerDay +
                ", trigger=" + trigger +
                ", startTime='" + startTime + '\'' +
                ", endTime='" + endTime + '\'' +
                ", minInterval=" + minInterval +
                ", recurrentDays=" + Arrays.toString(recurrentDays) +
                ", duration=" + duration +
                ", source=" + source +
                ", sourceParam='" + sourceParam + '\'' +
                ", validityTime=" + validityTime +
                ", template=\'" + template + '\'' +
                ", targetStarter=\'" + targetStarter + '\'' +
                ", defaultPosition=\'" + defaultPosition + '\'' +
                ", enable=" + enable +
                ", checkRoaming=" + checkRoaming +
                ", weight=" + weight +
                ", validityCounter=" + validityCounter +
                ", impressions=" + impressions +
                ", fallbackTemplate=\'" + fallbackTemplate + '\'' +
                ", fallbackPosition=\'" + fallbackPosition + '\'' +
                ", useExternalBrowser=\'" + useExternalBrowser + '\'' +
                ", cachingEnable=" + cachingEnable +
                '}';
    }

    @NonNull
    public static NotificationDAO fromSetter(final Gson gson, final GeneralSetter setter)
            throws VerificationException {

        final String data = setter.getData();
        final NotificationDAO result;
        try {
            // Gson returns null for empty or literal null data, which the next check turns into a
            // VerificationException; malformed JSON is wrapped the same way.
            result = gson.fromJson(data, NotificationDAO.class);
        } catch (JsonSyntaxException e) {
            throw new VerificationException(e);
        }
        if (result == null) {
            throw new VerificationException("no proper object created");
        }

        // Name and enable always come from the setter, overwriting any values in the JSON data.
        result.name = setter.getName();
        result.enable = setter.isEnable();
        if (result.weight == null) {
            result.weight = 1;
        }
        // Parsing here makes a missing or malformed startTime or endTime fail before
        // verifyNotification runs.
        result.timeFrom = parseTime(result.startTime);
        result.timeTo = parseTime(result.endTime);

        //minInterval should be defined in minutes
        result.minInterval *= 60000;
        //duration should be defined in days
        result.duration *= 86400000;
        //validityTime should be defined in minutes
        result.validityTime *= 60000;

        // The unit conversions run first, yet the sign checks still hold, because multiplying by a
        // positive factor keeps a negative value negative.
        result.verifyNotification();

        return result;
    }

    /**
     * Checks the fields in a fixed order and throws on the first failure. Zero is accepted for
     * noticesPerDay, minInterval, duration and validityTime, while weight must be at least 1.
     * Reads weight unboxed, so it relies on weight being set, as fromSetter does.
     */
    protected void verifyNotification() throws VerificationException {
        if (TextUtils.isEmpty(name)) {
            throw new VerificationException("invalid Name: " + name);
        }
        if (noticesPerDay < 0) {
            throw new VerificationException( "invalid noticesPerDay: " + noticesPerDay);
        }
        if (trigger == null) {
            throw new VerificationException("invalid Trigger: " + trigger);
        }

        if (minInterval < 0) {
            throw new VerificationException("invalid minInterval: " + minInterval);
        }

        if (!verifyRecurrentDays(recurrentDays)) {
            throw new VerificationException("invalid recurrentDays: " + Arrays.toString(recurrentDays));
        }

        if (duration < 0) {
            throw new VerificationException("invalid duration: " + duration);
        }
        if (source == null) {
            throw new VerificationException("invalid Source: " + source);
        }

        if (validityTime < 0) {
            throw new VerificationException( "invalid validityTime: " + validityTime);
        }

        if (template == null) {
            throw new VerificationException("invalid template: " + template);
        }
        if (defaultPosition == null) {
            throw new VerificationException("invalid defaultPosition: " + defaultPosition);
        }

        if (weight <= 0) {
            throw new VerificationException( "invalid weight: " + weight);
        }
    }

    /**
     * A null array passes; otherwise every entry must lie in 1 to 7, so an empty array also
     * passes.
     */
    private static boolean verifyRecurrentDays(int[] recurrentDays) {
        if (recurrentDays != null) {
            for (int i : recurrentDays) {
                if (i < 1 || i > 7) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Converts "HH:MM" to milliseconds since midnight; for example, "09:30" gives 9*3600000 +
     * 30*60000 = 34200000. Hours may be 0 to 24 and minutes 0 to 59. "12:" splits into one part
     * and ":30" fails number parsing, and both throw.
     */
    protected static long parseTime(String timeString) throws VerificationException {
        if (TextUtils.isEmpty(timeString) ||
                !timeString.contains(":")) {
            throw new VerificationException("invalid Time: " + timeString);
        }

        String[]  parts = timeString.split(":");
		if (parts.length != 2) {
			throw new VerificationException("invalid Time: " + timeString);
		}
		
		long hh, mm;
        try {
            hh = Long.parseLong(parts[0]);
            mm = Long.parseLong(parts[1]);
        } catch (NumberFormatException e) {
            throw new VerificationException("invalid Time+ " + timeString, e);
        }
        
        if (hh < 0 || hh > 24 || mm < 0 || mm > 59) {
            throw new VerificationException("invalid Time: hh=" + hh + ", mm=" + mm);
        }
        
        // Parses the two parts again; they already passed the checks above, so this cannot throw.
        return 0 + Long.parseLong(parts[0]) * 60 * 60 * 1000 + Long.parseLong(parts[1]) * 60 * 1000;
    }
}
