/*
 * Base for lock-screen notifications. The static factory picks a subclass from the DAO's source,
 * and load() stores priority info before handing off to the subclass's parseSourceParams, which
 * normally calls loadIcon. Picasso then delivers the bitmap to IconTarget, which calls
 * applyTemplate to build the view and tell the controller the notice was retrieved and loaded.
 * getDisplayStatus runs an ordered chain of checks to decide whether the notice may show now.
 * recordImpression, setSelected and isExpired read and update counters on the shared DAO, which is
 * locked for writes. Clicks from the template reach handleClick, which removes the notice or opens
 * the starter plugin or browser.
 */
package com.evririo.lockscreen.notifications;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.CallSuper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.View;

import com.evririo.angrybirdsstart.R;
import com.evririo.lockscreen.ExecutorsController;
import com.evririo.lockscreen.notifications.Session.PriorityInfo;
import com.evririo.lockscreen.notifications.ui.TemplateBuilder;
import com.evririo.lockscreen.plugins.ILockScreenPlugin;
import com.evririo.lockscreen.plugins.controller.IPluginsController;
import com.evririo.lockscreen.plugins.controller.PluginsController;
import com.evririo.lockscreen.plugins.interstitials.InterstitialsManager;
import com.evririo.lockscreen.settings.ExternalSitesItem;
import com.evririo.lockscreen.settings.PluginPreferences;
import com.evririo.lockscreen.statistics.GA;
import com.evririo.lockscreen.ui.OverlayImage;
import com.evririo.lockscreen.ui.touchHandling.ClickListener;
import com.evririo.lockscreen.utils.BitmapResolver;
import com.evririo.lockscreen.utils.Logger;
import com.evririo.lockscreen.utils.assertions.Assertions;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.io.IOException;
import java.util.Calendar;

/**
 * Registers as a preferences listener only when a target starter is set, and takes its random-pick
 * weight from the DAO.
 */
public abstract class AbstractNotification implements SharedPreferences.OnSharedPreferenceChangeListener, ExpirableNotification, WeightedRandomPicker.Weighted {

    private static final String TAG = AbstractNotification.class.getSimpleName();
    /** default global listener for child click */
    private ClickListener<View> clickListener = new ClickListener<View>() {
        @Override
        public void onClick(View view) {
            handleClick(view.getId());
        }
    };

    protected final NotificationDAO notificationDao;
    protected final NotificationController manager;
    protected Context mContext;
    private IconTarget iconTarget;
    private View view;
    protected TemplateBuilder templateBuilder;
    /** Cached starter plugin, resolved lazily from the target starter id */
    @Nullable
    private ILockScreenPlugin plugin;
    /**
     * Slider callback set from outside through setListener; nothing in this class calls it.
     */
    protected NotificationSliderChild listener;
    /**
     * Null until load or restoreState sets it; restoreState acts only while it is null, and
     * saveState writes nothing while it is null.
     */
    private PriorityInfo priorityInfo;
    /**
     * Tri-state cache of manager.isChildShown: null means not yet asked, and load resets it so
     * template and position are recomputed after each load.
     */
    private Boolean starterInSight = null;

    /**
     * Takes every collaborator explicitly; the shorter constructor fills them with the
     * process-wide defaults.
     */
    protected AbstractNotification(Context mContext, NotificationDAO notificationDAO,
            NotificationController manager, IPluginsController pluginController,
            SharedPreferences pluginsPrefs, GA.SdkNotificationListener analytics) {
        this.mContext = mContext;
        notificationDao = notificationDAO;
        this.manager = manager;
        this.pluginController = pluginController;
        this.preferences = pluginsPrefs;
        this.analytics = analytics;
    }

    protected AbstractNotification(Context context, NotificationDAO notificationDAO,
            NotificationController manager) {
        this(context, notificationDAO, manager, PluginsController.getDefaultInstance(),
                PluginPreferences.getSharedPreferences(context),
                GA.getInstance(context).getSdkListener());
    }
    /**
     * Declared after the constructors but assigned only in the first one, which the second
     * delegates to.
     */
    private final IPluginsController pluginController;
    private final SharedPreferences preferences;
    private final GA.SdkNotificationListener analytics;

    /**
     * Only the magazine branch receives the analytics listener and plugin controller passed here,
     * while the other branches use the defaults from the short constructor.
     */
    @NonNull
    static AbstractNotification create(Context context, NotificationDAO notificationDAO, NotificationController manager,
            GA.SdkNotificationListener analytics) {
        AbstractNotification notification = null;
        PluginsController pluginController = PluginsController.getDefaultInstance();
        if (NotificationDAO.Source.OUTBRAIN == notificationDAO.source) {
            notification = new OutbrainNotification(context, notificationDAO, manager);
        } else if (NotificationDAO.Source.PLAYBUZZ == notificationDAO.source) {
            notification = new PlaybuzzNotification(context, notificationDAO, manager);
        } else if (NotificationDAO.Source.STATIC_OVERLAY_IMAGE == notificationDAO.source) {
            notification = new StaticOverlayImageNotification(context, notificationDAO, manager);
        } else if (NotificationDAO.Source.MAGAZINE == notificationDAO.source) {
            notification = new MagazineNotification(context, notificationDAO, manager, pluginController,
                    PluginPreferences.getSharedPreferences(context), analytics);
        } else if (NotificationDAO.Source.MYCHANNEL == notificationDAO.source) {
            notification = new MyChannelNotification(context, notificationDAO, manager);
        } else if (NotificationDAO.Source.YAHOO == notificationDAO.source) {
            notification = new YahooNotification(context, notificationDAO, manager);
        } else if (NotificationDAO.Source.VSERV == notificationDAO.source) {
            notification = new VServNotification(context, notificationDAO, manager);
        } else if (NotificationDAO.Source.WIBBITZ == notificationDAO.source) {
            notification = new WibbitzNotification(context, notificationDAO, manager);
        }

        return notification;
    }

    /**
     * Stores the priority info and starts loading the notification's content.
     * see details {@link Session}
     */
    @CallSuper
    void load(@NonNull PriorityInfo priorityInfo) {
        // Cleared so that the next getTemplate or getImagePosition asks the manager again whether
        // the starter is shown.
        starterInSight = null;
        this.priorityInfo = priorityInfo;
        // Subclasses start loading here, and the shown subclass ends either in loadIcon, whose
        // callback calls applyTemplate, or in onLoadFailed.
        parseSourceParams();
    }

    /**
     * Builds the view from the template chosen for the current starter visibility. It then always
     * calls onNotificationLoaded, but calls onNotificationRetrieved only for newly fetched
     * details.
     */
    @CallSuper
    protected void applyTemplate(Bitmap bitmap, NotificationDetails details, boolean isNewDetails) {
        templateBuilder = TemplateBuilder.create(getTemplate(), mContext);
        templateBuilder.setPluginId(notificationDao.targetStarter);
        // The shared click listener is set before binding so every bound child routes its clicks
        // to handleClick.
        templateBuilder.setTouchListener(clickListener);
        templateBuilder.setBitmap(bitmap);

        view = details.bindAndCreateView(templateBuilder);

        // Re-binds from expire() pass false here, so the manager is not told twice that the notice
        // was retrieved.
        if (isNewDetails) {
            manager.onNotificationRetrieved(this);
        }

        // Preference changes are watched only when a starter plugin is targeted, so turning that
        // plugin off can remove the notice; setSelected unregisters.
        if (!TextUtils.isEmpty(notificationDao.targetStarter)) {
            preferences.registerOnSharedPreferenceChangeListener(this);
        }

        manager.onNotificationLoaded(this);
    }

    @Override
    @CallSuper
    public void saveState(Bundle outState) {
        if (priorityInfo != null) {
            outState.putString("priority_info", priorityInfo.marshall());
        }
    }

    /** Restores state saved by {@link #saveState(Bundle)}; returns true if both details and priority info were restored */
    public final boolean restoreState(@NonNull Bundle savedInstanceState) {
        boolean result = false;
        // Restores only into an empty instance; once priority info exists, the call changes
        // nothing and returns false.
        if (priorityInfo == null) {
            boolean isDetailsRestored = restoreDetails(savedInstanceState);
            // Priority info is read from the bundle only when the subclass details came back too.
            if (isDetailsRestored && savedInstanceState.containsKey("priority_info")) {
                priorityInfo = PriorityInfo.demarshall(savedInstanceState.getString("priority_info"));
            }
            // Without priority info, any partly restored details are dropped so the instance stays
            // empty.
            if (priorityInfo == null) {
                clearDetails();
            }
            if (priorityInfo != null && isDetailsRestored) {
                result = true;
            }
        }
        return result;
    }


    /**
     * Called from handleClick with the resolved starter plugin, only when a target starter is
     * named and found.
     */
    protected abstract void openPlugin(@NonNull ILockScreenPlugin pluginToOpen);

    /**
     * Returns whether subclass details are present after reading the bundle; restoreState clears
     * them again if priority info is missing.
     */
    protected abstract boolean restoreDetails(Bundle savedInstanceState);

    /**
     * Invoked by load right after priorityInfo is stored.
     */
    protected abstract void parseSourceParams();

    /**
     * Click action used when no target starter is named or the plugin controller cannot find it.
     */
    protected abstract void openInBrowser();

    protected abstract void clearDetails();

    @CallSuper
    protected void onLoadFailed(@NonNull Exception e) {
        Logger.info(TAG, "onLoadFailed: source=" + notificationDao.source + " sourceParam=" + notificationDao.sourceParam, e);
        manager.onNotificationLoadFailed(this, e, priorityInfo);
    }

    @CallSuper
    @Override
    public void setSelected(boolean selected) {
        // Stops watching plugin preferences for this notice before the impression count is reset
        // under the DAO lock that recordImpression also takes.
        preferences.unregisterOnSharedPreferenceChangeListener(this);

        synchronized (notificationDao) {
            notificationDao.impressions = 0;
            notificationDao.isChanged = true;
        }

        // Analytics is sent only when selected is true; the reset above happens either way.
        if (selected) {
            analytics.onClear(getName(), notificationDao.targetStarter, notificationDao.impressions,
                    manager.getSettings().getMaxPerDay(), getTemplateDescription(),
                    priorityInfo, notificationDao.validityCounter,
                    manager.isMusicWidgetAttached() ? 1 : 0);
        }
    }

    /**
     * handle a click on this notification by user.<br>
     * for example click on a lock icon can open its plugin and click on a dismiss button can remove
     * notification
     */
    private void handleClick(int id) {
        switch (id) {
            // Both close targets remove the notice with the flag set to true, while the open path
            // below uses the one-argument removeNotice.
            case R.id.close_notification_id:
            case R.id.close_notification_extended_area_id:
                manager.removeNotice(this, true);
                break;
            case R.id.open_notification_id:
                ILockScreenPlugin plugin = getStarterPlugin();
                // Falls back to the browser when no starter is named or the plugin controller
                // returns none for it.
                if (TextUtils.isEmpty(notificationDao.targetStarter) || plugin == null) {
                    openInBrowser();
                } else {
                    openPlugin(plugin);
                    // The interstitial event is posted only on the plugin path, not after a
                    // browser open.
                    showInterstitial(plugin);
                }
                analytics.onClick(getName(), notificationDao.targetStarter,
                        notificationDao.impressions, manager.getSettings().getMaxPerDay(),
                        getTemplateDescription(), priorityInfo,
                        notificationDao.validityCounter,
                        manager.isMusicWidgetAttached() ? 1 : 0);
                // The notice is removed after every open, whichever way it opened.
                manager.removeNotice(this);
                break;
            default:
                Assertions.assertCondition(false, "unexpected element clicked: " + id);
        }
    }

    protected void showInterstitial(final ILockScreenPlugin plugin){
        // Hands the notificationOpen event to the interstitials manager on the UI thread through
        // the executors controller.
        ExecutorsController.INSTANCE.runOnUiThread(new Runnable() {
            @Override
            public void run() {
            InterstitialsManager.getInstance(mContext).triggerPluginEvent(plugin, "notificationOpen");
        }
        });
    }

    /**
     * calculate if this notification is displayable according to settings and
     * analytics.
     *
     * @return a status code, "OK" when the notification may be displayed
     */
    @CallSuper
    @NonNull
    public String getDisplayStatus(NotificationDAO.Trigger trigger, Calendar cal) {
        String result;
        // Checks run in a fixed order, and the first one that fails names the returned code; a
        // trigger mismatch wins over everything else.
        if (trigger != notificationDao.trigger) {
            result = "TR";
        } else if (!TextUtils.isEmpty(notificationDao.targetStarter)) {
            ILockScreenPlugin plugin = getStarterPlugin();
            if (plugin == null) {
                result = "SE";
            } else if (!PluginPreferences.isPluginEnabledWithDefaults(mContext, plugin)) {
                result = "SD";
            } else if (!isNotificationEnabled()) {
                result = "ND";
            } else if (manager.isMusicWidgetAttached() && TemplateBuilder.Template.TEMPLATE_H == getTemplate()) {
                result = "MPW";
            } else {
                result = getCalendarBasedStatus(cal);
            }
        } else if (!isNotificationEnabled()) {
            result = "ND";
        } else if (manager.isMusicWidgetAttached() && TemplateBuilder.Template.TEMPLATE_H == getTemplate()) {
            result = "MPW";
        } else {
            result = getCalendarBasedStatus(cal);
        }

        return result;
    }

    /**
     * Applies day of week, time window, minimum interval, daily cap and roaming in that order,
     * returning the first failing code or OK; it may also reset the DAO's daily counter.
     */
    private String getCalendarBasedStatus(Calendar cal) {
        String result;
        int day = cal.get(Calendar.DAY_OF_WEEK);
        // Milliseconds since midnight from hour and minute only; for example, 14:30 gives
        // 14*3600000 + 30*60000 = 52,200,000.
        long currMin = (cal.get(Calendar.HOUR_OF_DAY) * 3600 * 1000L)
                + cal.get(Calendar.MINUTE) * 60 * 1000;

        // A null or empty day list allows every day; otherwise today's DAY_OF_WEEK must appear in
        // it.
        if ((notificationDao.recurrentDays != null) && (notificationDao.recurrentDays.length > 0)) {
            result = "DY";
            for (int d : notificationDao.recurrentDays) {
                if (d == day) {
                    result = null;
                    break;
                }
            }
            if (result != null) {
                return result;
            }
        }

        // The window is half open, with timeFrom included and timeTo excluded; seconds are
        // ignored, so 14:30:59 is compared as 14:30.
        if (currMin < notificationDao.timeFrom || currMin >= notificationDao.timeTo) {
            result = "TM";
        } else {
            long currenTimeStamp = System.currentTimeMillis();
            // Uses the absolute difference, so a timestamp ahead of now by no more than
            // minInterval also blocks.
            if (Math.abs(currenTimeStamp - notificationDao.timestamp) <= notificationDao.minInterval) { // 2nd in a row
                result = "MI";
            } else {
                final int today = cal.get(Calendar.DAY_OF_YEAR);
                Calendar last = Calendar.getInstance();
                last.setTimeInMillis(notificationDao.timestamp);
                // Compares day-of-year numbers, resetting the stored per-day counter when the last
                // timestamp falls on a different day.
                if (today != last.get(Calendar.DAY_OF_YEAR)) {
                    notificationDao.counter = 0;
                }
                // A noticesPerDay of zero or less means no cap; for example, a cap of 3 with a
                // counter of 3 gives DL.
                if ((notificationDao.noticesPerDay > 0) && (notificationDao.counter >= notificationDao.noticesPerDay)) {
                    result = "DL";
                } else if (notificationDao.checkRoaming) {
                    // Checked only when the DAO asks for it; a missing telephony service yields
                    // the same code as roaming.
                    TelephonyManager tel = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
                    if (tel == null) {
                        result = "RM";
                    } else {
                        result = tel.isNetworkRoaming() ? "RM" : "OK";
                    }
                } else {
                    result = "OK";
                }
            }
        }
        return result;
    }

    boolean isNotificationEnabled() {
        // Uses the starter plugin's own switch when one resolves, and otherwise the external sites
        // setting.
        ILockScreenPlugin plugin = getStarterPlugin();
        if (plugin != null) {
            return plugin.isNotificationEnabled();
        } else {
            return new ExternalSitesItem(mContext).isEnabled();
        }
    }

    public long getTimestamp() {
        return notificationDao.timestamp;
    }

    /**
     * @return the image position according to <b>current state</b><br> if a fallback position is set and
     *         the starter is not in sight then it is returned, otherwise the default position is returned.
     */
    public OverlayImage.ImagePosition getImagePosition() {
        return (!isStarterInSight() && notificationDao.fallbackPosition != null) ? notificationDao.fallbackPosition
                : notificationDao.defaultPosition;
    }

    /**
     * @return the target starter plugin for this notice's click
     */
    public String getTargetStarter() {
        return notificationDao.targetStarter;
    }

    /**
     * @return the view of this Notification according if it is already initialized
     */
    public View getView() {
        return view;
    }

    /**
     * @return the template according to <b>current state</b><br> if a fallback template is set and the
     *         starter is not in sight then it is returned, otherwise the default template is returned.
     */
    public TemplateBuilder.Template getTemplate() {
        return (!isStarterInSight() && notificationDao.fallbackTemplate != null) ? notificationDao.fallbackTemplate
                : notificationDao.template;
    }


    /**
     * @return short description of the template used as default and fallback if relevant.
     * this used also as a metadata in log and analytics.
     */
    public String getTemplateDescription()  {
        StringBuilder builder = new StringBuilder(notificationDao.template.name());
        if (!isStarterInSight() && notificationDao.fallbackTemplate != null) {
            builder.append(">>").append(notificationDao.fallbackTemplate.name());
        }
        if (!isStarterInSight() && notificationDao.fallbackPosition != null) {
            builder.append(">>").append(getImagePosition().name());
        }
        return builder.toString();
    }

    /**
     * @return all the original values represented by this Notification<br><b>Do not change unless you know what you are doing</b>
     */
    @NonNull
    /* pkg */ NotificationDAO getDao() {
        return notificationDao;
    }

    /**
     * Describes this notification by its name, class and DAO for logging.
     */
    @Override
    public String toString() {
        return "{id="+ getName()+" class="
                +  getClass()+" dao="+ getDao()+'}';
    }

    /* (non-Javadoc)
     * @see com.evririo.lockscreen.notifications.ExpirableNotification#getName()
     */
    @Override
    public final String getName() {
        return notificationDao.name;
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // Removes the notice only when the changed key is the starter plugin's enabled key and it
        // now reads false, which includes a key that was removed.
        ILockScreenPlugin plugin = getStarterPlugin();
        if (plugin != null) {
            String pluginKey = plugin.getPluginEnabledKeyByPackage();
            if (key.equals(pluginKey) && !sharedPreferences.getBoolean(pluginKey, false)) {
                manager.removeNotice(this);
            }
        }
    }

    /**
     * Loads the icon of the given details; the template is applied once the bitmap is loaded.
     * Reports a load failure if the icon url is empty.
     */
    protected void loadIcon(@NonNull final NotificationDetails details, final boolean isNewDetails) {
        // Kept in a field because Picasso holds a Target only weakly; both callbacks clear it once
        // delivered.
        iconTarget = new IconTarget(details, isNewDetails);
        if (!TextUtils.isEmpty(details.getIconUrl())) {
            // The Picasso request is started on the UI thread through the executors controller.
            ExecutorsController.INSTANCE.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    BitmapResolver.getInstance().getPicasso()
                            .load(details.getIconUrl()).into(iconTarget);
                }
            });
        } else {
            // An empty url reports failure straight to the manager, bypassing onLoadFailed and any
            // subclass override of it.
            manager.onNotificationLoadFailed(this, new Exception("Icon url is null"), priorityInfo);
        }
    }

    /**
     * @return the stater associated with this notification<br>
     * this will return null if no plugin is associated with this notification or it was not found
     */
    @Nullable
    public final ILockScreenPlugin getStarterPlugin() {
        // Caches only a successful lookup; a failed lookup is retried and logged on every call.
        if (plugin == null && !TextUtils.isEmpty(notificationDao.targetStarter)) {
            plugin = pluginController.getPluginById(notificationDao.targetStarter);
            if (plugin == null) {
                Logger.info(TAG, "specified target plugin not found: notificationDAO=" + notificationDao.targetStarter);
            }
        }
        return plugin;
    }

    public NotificationSliderChild getListener() {
        return listener;
    }

    public void setListener(NotificationSliderChild listener) {
        this.listener = listener;
    }

    @Override
    public int getWeight() {
        return getDao().weight;
    }

    @Override
    public boolean isExpired() {
        return isExpiredByCount() || isExpiredByTime();
    }

    /**
     * A validityTime of zero or less means no time limit; for example, 3,600,000 expires one hour
     * after the DAO timestamp.
     */
    private boolean isExpiredByTime() {
        long lifeTime = System.currentTimeMillis() - getTimestamp();
        return notificationDao.validityTime > 0
                && notificationDao.validityTime <= lifeTime;
    }

    /**
     * A validityCounter of zero or less means no count limit; with 5, the notice expires once 5
     * impressions are recorded.
     */
    private boolean isExpiredByCount() {
        NotificationDAO dao = getDao();
        int expireCount = dao.validityCounter;
        return expireCount > 0 && dao.impressions >= expireCount;
    }

    /**
     * Asks the manager at most once per load and reuses the answer until load resets the cache.
     */
    private boolean isStarterInSight() {
        if (starterInSight == null) {
            starterInSight = manager.isChildShown(this);
            Logger.debug(TAG, "isNotificationStarterInSight: " + Boolean.toString(starterInSight));
        }
        return starterInSight;
    }

    public void recordImpression() {
        // check expiration before registering the impression
        if(isExpired()) {
            manager.removeNotice(this);
        } else {
            synchronized (notificationDao) {
                // On the first impression since the last reset, the manager's onStart and onStop
                // are called back to back inside the DAO lock.
                if (notificationDao.impressions == 0) {
                    manager.onStart();
                    manager.onStop();
                }
                notificationDao.impressions++;
                notificationDao.isChanged = true;
                // Reports the count after the increment, so the first impression is sent as 1.
                analytics.onImpression(getName(), notificationDao.targetStarter,
                        notificationDao.impressions, manager.getSettings().getMaxPerDay(),
                        getTemplateDescription(), priorityInfo,
                        notificationDao.validityCounter,
                        manager.isMusicWidgetAttached() ? 1 : 0);
            }
        }
    }

    /**
     * Reports a display error unless the priority info says the screen was off.
     */
    @CallSuper
    public void reportMissedDisplay() {
        // Skips reporting only when priority info exists and its isScreenOff is 0; null priority
        // info is reported with a "null_" prefix.
        if (!(priorityInfo != null && priorityInfo.isScreenOff == 0)) {
            String priority = (priorityInfo == null) ?
                                "null_" :
                                priorityInfo.getPriorityForReport();
            analytics.onDisplayError(getName(),
                    notificationDao.targetStarter,
                    priority + "missed to display",
                            getTemplateDescription());
        }
    }

    public TemplateBuilder getTemplateBuilder() {
        return templateBuilder;
    }

    /**
     * Content a subclass supplies: loadIcon fetches getIconUrl, and applyTemplate calls
     * bindAndCreateView with a builder that already holds the bitmap and the click listener.
     */
    public interface NotificationDetails {
        String getTitle();
        String getDescription();
        String getIconUrl();
        View bindAndCreateView(TemplateBuilder builder);
    }

    /**
     * Picasso callback that carries the details and new-details flag from loadIcon on to
     * applyTemplate, or reports an IOException through onLoadFailed.
     */
    private class IconTarget implements Target {

        private final NotificationDetails details;
        private boolean isNew;

        public IconTarget(NotificationDetails details, boolean isNew) {
            this.details = details;
            this.isNew = isNew;
        }

        @Override
        public void onBitmapFailed(Drawable errorDrawable) {
            iconTarget = null;
            final IOException exception = new IOException("Failed to load bitmap for notification");
            onLoadFailed(exception);
        }

        @Override
        public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
            iconTarget = null;
            applyTemplate(bitmap, details, isNew);
        }

        @Override
        public void onPrepareLoad(Drawable placeHolderDrawable) {
            //do nothing
        }
    }
}
