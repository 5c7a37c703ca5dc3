/*
 * Describes one interstitial placement as an ORMLite row keyed by its trigger, built from setter
 * data and then checked. After parsing, completeDataAfterParsing derives the trigger from
 * targetStarter and event, copies the enabled state and name from the GeneralSetter, and fills a
 * missing provider. verify then rejects incomplete or contradictory settings. Completion has to
 * run before storing, because the trigger is the row id and setterName is declared non-null.
 */
package com.evririo.start.server.recommender.model;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.evririo.lockscreen.customization.handling.ParsingException;
import com.evririo.lockscreen.customization.handling.PostParseCompletable;
import com.evririo.lockscreen.customization.handling.Verifiable;
import com.evririo.lockscreen.customization.handling.VerificationException;
import com.evririo.lockscreen.plugins.interstitials.InterstitialsManager;
import com.evririo.lockscreen.utils.KeepClass;
import com.google.common.base.Strings;
import com.j256.ormlite.field.DatabaseField;

/**
 * Holds the interstitial data.
 */
public class InterstitialData implements PostParseCompletable, Verifiable, KeepClass {
    /**
     * The id is used as given, not generated; completeDataAfterParsing sets it from
     * InterstitialsManager.buildKey of targetStarter and event.
     */
    @DatabaseField(id = true)
    private String trigger;

    @DatabaseField
    private String targetStarter;

    @DatabaseField(canBeNull = false)
    private String event;

    @DatabaseField
    private String unitId;

    @DatabaseField(canBeNull = false)
    private String setterName;

    @DatabaseField
    private boolean enablePreloading;

    @DatabaseField
    private boolean noDelay;

    @DatabaseField
    private int displayCountCap;

    @DatabaseField
    private int displayCountCooldownPeriod;

    @DatabaseField(canBeNull = false)
    private String provider;

    /**
     * Not serialised; taken from the setter's enabled state after parsing.
     */
    private transient boolean enabled;

    /**
     * Normalizes before returning, so reading the provider also writes AdMob into a null or empty
     * field and returns AdMob.
     */
    public @NonNull
    @Provider
    String getProvider() {
        normalizeProvider();
        return provider;
    }

    @Override
    public void verify() throws VerificationException {
        // Checks run in order and the first failure throws. Both targetStarter and event must be
        // non-empty, and the cooldown must not be negative: 0 passes and -1 fails. noDelay is
        // allowed only with preloading, so preloading false with noDelay true is rejected, while
        // true with false passes.
        if (TextUtils.isEmpty(targetStarter)
                || TextUtils.isEmpty(event)) {
            throw new VerificationException("missed mandatory fields");
        }

        if (displayCountCooldownPeriod < 0) {
            throw new VerificationException("cooldown period must be positive");
        }

        if (!enablePreloading && noDelay) {
            throw new VerificationException("wrong configuration - noDelay must be false if preloading is false");
        }

        if (Strings.isNullOrEmpty(getProvider())) {
            throw new VerificationException("provider cannot be empty");
        }
    }

    
    public boolean isEnablePreloading() {
        return enablePreloading;
    }

    public void setEnablePreloading(boolean enablePreloading) {
        this.enablePreloading = enablePreloading;
    }

  
    public boolean isNoDelay() {
        return noDelay;
    }

    public void setNoDelay(boolean noDelay) {
        this.noDelay = noDelay;
    }

   
    public String getTargetStarter() {
        return targetStarter;
    }

    public void setTargetStarter(String targetStarter) {
        this.targetStarter = targetStarter;
    }

  
    public String getEvent() {
        return event;
    }

    public void setEvent(String event) {
        this.event = event;
    }

   
    public String getUnitId() {
        return unitId;
    }

    public void setUnitId(String unitId) {
        this.unitId = unitId;
    }

   
    public String getSetterName() {
        return setterName;
    }

    public void setSetterName(String setterName) {
        this.setterName = setterName;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    @Override
    public void completeDataAfterParsing(@NonNull GeneralSetter generalSetter) throws ParsingException {
        setTrigger(InterstitialsManager.buildKey(targetStarter, event));
        setEnabled(generalSetter.isEnable());
        setSetterName(generalSetter.getName());

        normalizeProvider();
    }

   
    /**
     * Sets AdMob when provider is null or empty; any other value, including WP, is left as given.
     */
    public void normalizeProvider() {
        if (TextUtils.isEmpty(provider)) {
            provider = Provider.AD_MOB;
        }
    }

  
    public int getDisplayCountCap() {
        return displayCountCap;
    }

    public void setDisplayCountCap(int displayCountCap) {
        this.displayCountCap = displayCountCap;
    }

    public String getTrigger() {
        return trigger;
    }

    public void setTrigger(String trigger) {
        this.trigger = trigger;
    }

  
    public int getDisplayCountCooldownPeriod() {
        return displayCountCooldownPeriod;
    }

   
    public void setDisplayCountCooldownPeriod(int displayCountCooldownPeriod) {
        this.displayCountCooldownPeriod = displayCountCooldownPeriod;
    }

   
    /**
     * Accepts any string, including empty; an empty value becomes AdMob at the next getProvider or
     * normalizeProvider call.
     */
    public void setProvider(String provider) {
        this.provider = provider;
    }

    @Override
    public String toString() {
        final StringBuffer buffer = new StringBuffer("{");
        buffer.append("trigger='").append(trigger).append('\'');
        buffer.append(", targetStarter='").append(targetStarter).append('\'');
        buffer.append(", event='").append(event).append('\'');
        buffer.append(", unitId='").append(unitId).append('\'');
        buffer.append(", setterName='").append(setterName).append('\'');
        buffer.append(", enablePreloading=").append(enablePreloading);
        buffer.append(", noDelay=").append(noDelay);
        buffer.append(", displayCountCap=").append(displayCountCap);
        buffer.append(", displayCountCooldownPeriod=").append(displayCountCooldownPeriod);
        buffer.append(", provider='").append(provider).append('\'');
        buffer.append(", enabled=").append(enabled);
        buffer.append('}');
        return buffer.toString();
    }

    /**
     * Groups the provider names as string constants; it also marks the return value of
     * getProvider.
     */
    public @interface Provider {
        String AD_MOB = "AdMob";
        String WP = "WP";
    }
}
