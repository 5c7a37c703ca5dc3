/*
 * Base for plugins that show one reader controller at a time inside a single animated child.
 * registerActivity links the activity as the slider view controller. showReader and hideReader
 * swap the current reader, attach its layout through subclass hooks, and register web-view readers
 * with the shared WebViewController while they are shown. Collapsing the slider hides the reader
 * and releases the child. File chooser results go through mFileChooserCallback, and ad
 * configuration changes go through initAdConfiguration.
 */
package com.evririo.lockscreen.plugins;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.CallSuper;
import android.view.View;
import android.view.ViewGroup;

import com.evririo.lockscreen.LockerActivity;
import com.evririo.lockscreen.activities.WebViewController;
import com.evririo.lockscreen.ads.AdConfigurationStore;
import com.evririo.lockscreen.notifications.BaseReaderController;
import com.evririo.lockscreen.plugins.rss.AdTypes;
import com.evririo.lockscreen.plugins.webview.FileChooserCallback;
import com.evririo.lockscreen.ui.child.AbstractAnimatedChild;
import com.evririo.lockscreen.ui.child.ViewAnimatedChild;
import com.evririo.lockscreen.ui.sliderPlugin.IDescriptionBlock;
import com.evririo.lockscreen.ui.sliderPlugin.SliderChild;
import com.evririo.lockscreen.ui.sliderPlugin.SliderChildListener;
import com.evririo.lockscreen.ui.sliderPlugin.SliderViewController;
import com.evririo.lockscreen.utils.assertions.Assertions;
import com.evririo.magazinesdk.WebViewHolder;
import com.evririo.start.server.recommender.model.AdConfiguration;

import java.util.Collections;
import java.util.List;

public abstract class ReaderPlugin extends AbstractPlugin implements AdConfigurationStore.AdConfigurationListener,
        BaseReaderController.ReaderCallback, SliderChildListener {

    public static final String STARTER_NAME_EXTRAS_KEY = "com.evririo.lockscreen.plugins.STARTER_NAME_KEY";
    /**
     * Request code checked in onActivityResult to route a result to the pending file chooser
     * callback.
     */
    public static final int FILECHOOSER_RESULTCODE = 247;

    /**
     * The one child returned by getChild for every screen and view type.
     */
    protected ViewAnimatedChild mAnimatedChildWithView;
    /**
     * The reader currently shown, or null when none is shown. showReader replaces it and
     * hideReader clears it.
     */
    protected BaseReaderController mReader;
    protected IDescriptionBlock mDescriptionBlock;
    protected SliderViewController mSliderViewController;
    protected AdConfiguration mAdConfiguration;
    protected FileChooserCallback mFileChooserCallback;

    /**
     * Readers that are WebViewHolder instances are registered here while shown and unregistered in
     * hideReader.
     */
    private final WebViewController mWebViewConsumersManager;

    @Override
    public final void registerActivity(final Activity activity) {
        // The cast below needs the activity to implement SliderViewController. The slider
        // controller is stored before the base class registers the activity.
        Assertions.assertCondition(activity instanceof SliderViewController, "activity must implement SliderViewController");
        setSliderViewController((SliderViewController) activity);
        super.registerActivity(activity);


    }

    /**
     * Overrides must call this so the field and the child's controller stay in step. onDestroy
     * passes null to clear both.
     */
    @CallSuper
    protected void setSliderViewController(final SliderViewController sliderViewController) {
        mSliderViewController = sliderViewController;
        mAnimatedChildWithView.setSliderViewController(sliderViewController);
    }

    public ReaderPlugin(Context context) {
        super(context);
        // Created here, before any registerActivity call, because setSliderViewController
        // dereferences it.
        mAnimatedChildWithView = new ViewAnimatedChild(context, 0);
        mWebViewConsumersManager = WebViewController.getInstance();
    }

    @Override
    public void onScreenDisplayStatusChange(int screenNumber, boolean isDisplayed) {
        // The child hears about the display change before the base class.
        mAnimatedChildWithView.onScreenDisplayStatusChange(screenNumber, isDisplayed);
        super.onScreenDisplayStatusChange(screenNumber, isDisplayed);
    }

    @Override
    public AbstractAnimatedChild getChild(int screen, LockerActivity.PluginViewType type) {
        return mAnimatedChildWithView;
    }

    @Override
    public SliderChild getSliderChild(final Context context, final int width, final int height) {
        return super.getSliderChild(context, width, height);
    }

    @SuppressLint("MissingSuperCall")
    @Override
    @CallSuper
    public void onCollapse(SliderChild sliderChild) {
        // Unlike onStartDrag, only the child is told that screen 0 is hidden, and the base class
        // is not. The child is then released and the current activity, if any, is soft-paused with
        // false.
        hideReader(false);
        if(!sliderChild.isCollapsed()){
            mAnimatedChildWithView.onScreenDisplayStatusChange(0, false);
        }
        mAnimatedChildWithView.release();
        LockerActivity lockerActivity = LockerActivity.getCurrentActivity();
        if (lockerActivity != null) {
            lockerActivity.softPause2(false);
        }
    }

    @Override
    public void onStartDrag(SliderChild sliderChild) {
        super.onStartDrag(sliderChild);
        if(!sliderChild.isCollapsed()){
            // Goes through this class's onScreenDisplayStatusChange, so both the child and the
            // base class are told.
            onScreenDisplayStatusChange(0, false);
        }
    }

    public boolean handleBackButton() {
        return false;
    }

    public void setDescriptionBlock(final IDescriptionBlock descriptionBlock) {
         mDescriptionBlock = descriptionBlock;
    }

    @Override
    public void onReaderPageSelected(int page){

    }

    @Override
    public void hideReader(boolean isContentBecomesVisible) {
        // Does nothing when no reader is shown. detachReader runs while mReader is still set, and
        // then the reader is finalized, unregistered if it holds a web view, and dropped.
        if(mReader != null) {
            detachReader();
            mReader.finalizeReader();
            if (mReader instanceof WebViewHolder) {
                mWebViewConsumersManager.unregister(mReader);
            }
            mReader = null;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The callback is used once: it is cleared after its first result, and results with other
        // request codes are ignored.
        if (requestCode == FILECHOOSER_RESULTCODE && mFileChooserCallback != null) {
            mFileChooserCallback.onActivityResult(resultCode, data);
            mFileChooserCallback = null;
        }
    }

    @Override
    @CallSuper
    public void onAdConfigurationsChanged() {
        // Overrides must call this so mAdConfiguration is recomputed from the store's current
        // configurations.
        initAdConfiguration();
    }


    protected boolean showReader(BaseReaderController reader){
        // A different reader that is already shown is hidden first. The same reader passed again
        // is kept and not finalized.
        if (mReader != null && mReader != reader) {
            hideReader(false);
        }
        // mReader is set even when the layout is null. In that case nothing is attached or
        // registered and the method returns false.
        mReader = reader;
        ViewGroup readerLayout = mReader.getReaderLayout();
        if(readerLayout != null){
            attachReader(readerLayout);

            if (mReader instanceof WebViewHolder) {
                mWebViewConsumersManager.register(mReader);
            }
        }
        return readerLayout != null;
    }

    public void loadNotification(BaseReaderController reader) {
        LockerActivity lockerActivity = LockerActivity.getCurrentActivity();
        // The plugin is opened only when the reader's layout was attached and an activity is
        // current. A reader with a null layout leaves the plugin closed.
        if(showReader(reader) && lockerActivity != null) {
            lockerActivity.openPluginById(getPluginId());
        }
    }

    /**
     * Hook for subclasses to place the reader's layout; the base does nothing.
     */
    protected void attachReader(View readerView){
    }

    protected void detachReader(){
    }

    /**
     * Passed to the ad store to pick a matching configuration. The base supports no ad types.
     */
    public List<AdTypes> getSupportedAdTypes(){
        return Collections.emptyList();
    }

    public FileChooserCallback getFileChooserCallback() {
        return mFileChooserCallback;
    }

    public void setFileChooserCallback(final FileChooserCallback fileChooserCallback) {
        this.mFileChooserCallback = fileChooserCallback;
    }

    protected void initAdConfiguration() {
        mAdConfiguration = AdConfigurationStore.getInstance().getMatchingConfiguration(getPluginId(),
                getSupportedAdTypes());
    }

    @Override
    public void onDestroy(final Activity activity) {
        // The child is hidden and the slider controller cleared only when the destroyed activity
        // is this plugin's own. The base class is always told.
        if (getActivity() == activity) {
            mAnimatedChildWithView.hide();
            setSliderViewController(null);
        }
        super.onDestroy(activity);
    }
}
