/*
 * Builds one sticker list screen for each class name in the plugins_stickers_packages array and
 * serves those screens to the slider through the AbstractPlugin overrides. It is also the touch
 * listener for the screens. A press held for SELECTION_INTERVAL ms posts a task on the UI handler.
 * If the finger stayed within 50 px on both axes, the task maps the last touch position to a pair
 * row and a side, decodes that drawable and adds it to the stickers layer. mRunnableEnabled,
 * mLastEvent and the initial raw coordinates are shared between onTouch and that delayed task.
 */
package com.evririo.lockscreen.plugins.stickers;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import com.evririo.angrybirdsstart.R;
import com.evririo.lockscreen.ExecutorsController;
import com.evririo.lockscreen.LockerActivity;
import com.evririo.lockscreen.plugins.AbstractPlugin;
import com.evririo.lockscreen.plugins.INotification;
import com.evririo.lockscreen.plugins.stickers.packages.StickerPackage;
import com.evririo.lockscreen.settings.PluginPreferences;
import com.evririo.lockscreen.statistics.GA;
import com.evririo.lockscreen.surface.SurfaceView;
import com.evririo.lockscreen.ui.child.AbstractAnimatedChild;
import com.evririo.lockscreen.ui.sliderPlugin.SliderChild;
import com.evririo.lockscreen.utils.AppUtils;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;

/**
 * Basic plug-in for stickers.
 *         <p/>
 *         Stickers plugin aggregates {@link StickersListChild} objects created by the
 *         {@link StickerPackage} classes listed in the resources and represents them as separate
 *         slider screens, each with its own stickers.
 *         <p/>
 *         Each sticker is a drawable resource. A long press on a sticker in the list places it
 *         on the surface.
 */
public class StickersPlugin extends AbstractPlugin implements View.OnTouchListener {
  /**
   * Screen and adapter of the most recent selection, set in getPressedDrawableSticker and cleared
   * in onCollapse.
   */
  private StickersListChild mCurrentChild;
  private StickerPairAdapter mCurrentDrawablesAdapter;
  private StickerGridAdapter mCurrentAdapter;
  /**
   * True while a selection task is pending; it stops a second ACTION_DOWN from scheduling another
   * task and lets ACTION_MOVE update mLastEvent.
   */
  private boolean mRunnableEnabled = false;
  private Runnable mSelectStickerTask;
  /**
   * Delay in milliseconds passed to postDelayed.
   */
  private long SELECTION_INTERVAL = 500;
  /**
   * Raw screen coordinates of the ACTION_DOWN that started the pending press, compared with the
   * last event when the task runs.
   */
  private float mInitialEventRawX = -1;
  private float mInitialEventRawY = -1;
  private List<StickersListChild> mStickerScreenList = new ArrayList<StickersListChild>();
  /**
   * Copy of the latest event of the pending press, read when the selection task runs.
   */
  private MotionEvent mLastEvent;

  private Handler mHandler;


  public StickersPlugin(final Context context) {
    super(context);
    // UI-thread handler, so the delayed task runs on the same thread as onTouch and can change
    // views.
    mHandler = ExecutorsController.INSTANCE.UI_THREAD;

    // Get stickers packages list from resources
    final String[] packagesNames = context.getResources().getStringArray(R.array.plugins_stickers_packages);

    // For each package name defined in 'plugins_stickers_packages' use appropriate java class
    for (int i = 0; i < packagesNames.length; i++) {
      String className = packagesNames[i];

      Class<?> stickerPacakgeClass;
      try {
        // Each name must be a StickerPackage subclass with a public constructor taking a Context;
        // any reflection failure is rethrown as a RuntimeException, so one bad entry stops
        // construction of the plugin.
        stickerPacakgeClass = Class.forName(className);
        StickerPackage stickerPackage = (StickerPackage) stickerPacakgeClass
            .getConstructor(Context.class).newInstance(context);

        // The list follows the array order, and its positions are the screen indices used by
        // getChild, getScreenInfo and the selection task.
        StickersListChild c = stickerPackage.makeListChild(this, mHandler);
        mStickerScreenList.add(c);

      } catch (final NoSuchMethodException e) {
        throw new RuntimeException(e);
      } catch (final ClassNotFoundException e) {
        throw new RuntimeException(e);
      } catch (final InvocationTargetException e) {
        throw new RuntimeException(e);
      } catch (final InstantiationException e) {
        throw new RuntimeException(e);
      } catch (final IllegalAccessException e) {
        throw new RuntimeException(e);
      }

      // Apply the default enabled state when the plugin is not enabled
      if (!PluginPreferences.isPluginEnabled(context, this)) {
        PluginPreferences.setPluginEnabledWithInteraction(
                context,
                this,
                context.getResources().getBoolean(
                        R.bool.is_stickers_enabled),
                false);
      }
    }
  }

  @Override
  public void onSlide(int newSlidePos) {
    super.onSlide(newSlidePos);
  }

  @Override
  public void onStartDrag(SliderChild child) {
    super.onStartDrag(child);
  }

  @Override
  public void initializeFromSettings() {
    super.initializeFromSettings();
  }

  @Override
  public boolean isVisibleInSettingsByDefault() {
    return super.isVisibleInSettingsByDefault();
  }

  @Override
  public void setAllowByDefault(boolean allowByDefault) {
    super.setAllowByDefault(allowByDefault);
  }

  @Override
  public String getPluginEnabledKey() {
    return super.getPluginEnabledKey();
  }

  @Override
  public AbstractAnimatedChild getChild(int index, LockerActivity.PluginViewType type) {
    // Valid indices run from 0 to size-1; anything else, including size, gives null.
    if (index < 0 || index > mStickerScreenList.size()
      || index == mStickerScreenList.size()) {
      return null;
    }

    return mStickerScreenList.get(index);
  }

  @Override
  public String getName() {
    return getContext().getResources().getString(R.string.stickers_plugin_name);
  }

  @Override
  public String getPluginEnabledKeyByPackage() {
    return super.getPluginEnabledKeyByPackageFixed();
  }

  @Override
  public String getDescription() {
    return getContext().getResources().getString(R.string.stickers_plugin_desc);
  }

  @Override
  public void update(int flags, boolean isNetworkConnected) {
  }

  @Override
  public INotification getNotification(int flags) {
    return null;
  }

  @Override
  public void unlock(int flags) {
  }

  @Override
  public void updatePluginState() {
  }

  @Override
  public String getScreenInfo(int index) {
    // An index equal to size is the extra slot for adding a plugin, which has a description but no
    // child; with 2 packages, index 2 gives that text and index 3 gives null.
    if (index < mStickerScreenList.size()) {
      return mStickerScreenList.get(index).getProvider().getLabel(getContext());
    }
    else if (index == mStickerScreenList.size()) {
      return getContext().getString(R.string.add_new_plugin_slider_description_text);
    }
    return null;
  }

  @Override
  public Intent getSettingsIntent() {
    return null;
  }

  @Override
  public String getScreenDescription(int index) {
    return null;
  }

  @Override
  public Drawable getDefaultSettingsIcon() {
    return AppUtils.loadPreloadDrawableDefault(getContext().getResources().getString(R.string.drawable_settings_stickers_icon));
  }

  @Override
  public Drawable getDefaultExpandedIcon() {
    return AppUtils.loadPreloadDrawableDefault(getContext().getResources().getString(R.string.drawable_icon_stickers_color));
  }

  @Override
  public Drawable getDefaultCollapsedIcon() {
    return AppUtils.loadPreloadDrawableDefault(getContext().getResources().getString(R.string.drawable_icon_stickers));
  }

  @Override
  public boolean isAllowedByDefault() {
    return true;
  }

  @Override
  public int getScreenCount(LockerActivity.PluginViewType type) {
    // Counts only the package screens, whatever the view type.
    int count = mStickerScreenList.size();
    if (type == LockerActivity.PluginViewType.Slider) {
    }
    return count;
  }

  // Sticker selection on long press
  @Override
  public boolean onTouch(View v, final MotionEvent event) {
    switch (event.getAction()) {
      case MotionEvent.ACTION_DOWN:
        // The task reads mLastEvent when it runs, so it sees the latest ACTION_MOVE rather than
        // the ACTION_DOWN.
        mSelectStickerTask = new Runnable() {
          @Override
          public void run() {
            // For example, a press that goes down at (100, 300) and last reads (130, 340) selects
            // a sticker, while one that last reads (160, 300) does not.
            if (isNewEventCloseToInitial(mLastEvent)) {
              getPressedDrawableSticker(mLastEvent);
            }

            // Cleared after running, so the next ACTION_DOWN can schedule a new task.
            mRunnableEnabled = false;
          }
        };

        if (!mRunnableEnabled) {
          mRunnableEnabled = true;
          mInitialEventRawX = event.getRawX();
          mInitialEventRawY = event.getRawY();
          setLastEvent(event);
          mHandler.postDelayed(mSelectStickerTask, SELECTION_INTERVAL);
        }
        break;
      case MotionEvent.ACTION_MOVE:
        if (mRunnableEnabled) {
          setLastEvent(event);
        }
        break;
      case MotionEvent.ACTION_UP:
        // Lifting the finger before the delay removes the pending task, so a short tap never
        // places a sticker.
        mHandler.removeCallbacks(mSelectStickerTask);
        mRunnableEnabled = false;
        break;
    }
    // Returning true for every event keeps the following MOVE and UP events coming to this
    // listener.
    return true;
  }

  private void setLastEvent(MotionEvent event) {
    if (mLastEvent != null) {
      mLastEvent.recycle();
    }
    // The event is copied because the framework reuses the one passed to onTouch; the previous
    // copy is recycled first, so only one copy is held.
    mLastEvent = MotionEvent.obtain(event);
  }

  private boolean isNewEventCloseToInitial(MotionEvent event) {
    return Math.abs(mInitialEventRawX - event.getRawX()) < 50
        && Math.abs(mInitialEventRawY - event.getRawY()) < 50;
  }

  private void getPressedDrawableSticker(final MotionEvent event) {
    if (getCurrentScreen() < mStickerScreenList.size()) {
      mCurrentChild = mStickerScreenList.get(getCurrentScreen());
      mCurrentDrawablesAdapter = (StickerPairAdapter) mStickerScreenList
          .get(getCurrentScreen()).getAdapter();
      // Returning on an empty adapter also avoids a division by zero in the row height.
      if (mCurrentDrawablesAdapter.getCount() == 0) {
        return;
      }

      // Rows are treated as equal in height; for example, a total of 1200 over 6 pairs gives 200
      // px rows.
      int itemHeight = mCurrentDrawablesAdapter.getTotalHeight() / mCurrentDrawablesAdapter.getCount();

      // Getting the sticker position on touch event
      // -------------------------------------------
      final float x = event.getX();
      // Adding the list's scroll offset turns the view-relative y into a position in the whole
      // list; with offset 350 and y 100, y becomes 450, which is index 2 for 200 px rows.
      final float y = event.getY() + mCurrentChild.getListOffset();
      int index = (int) (y / itemHeight);
      if (index < 0 || index >= mCurrentDrawablesAdapter.getCount()) {
        return;
      }
      StickerPair touchedPair = mCurrentDrawablesAdapter.getPair(index);
      StickerResource stickerResource = touchedPair.pickSticker(x, mCurrentChild);
      int resID = stickerResource.getResId();
      Bitmap bitmap = BitmapFactory.decodeResource(mContext.getResources(), resID);
      // decodeResource returns null when the resource can't be decoded as a bitmap, and then
      // nothing is placed.
      if (bitmap == null) {
        return;
      }

      // Report stickers statistics
      String resName = stickerResource.getResName();
      StickersProvider provider = mCurrentChild.getProvider();
      GA.getInstance(mContext).reportPluginEvent(this.getPackageName(),
              "Select Sticker", resName, provider.getId());

      StickerInfo stickerInfo = new StickerInfo(provider.getId(), stickerResource, getPluginId());
      // Getting the sticker top position on screen
      float top = getImageOnScreenTop(index, itemHeight, mCurrentChild, bitmap.getHeight());
      float left = getImageOnScreenLeft(x, mCurrentChild);
      // Test the touch
      int height = LockerActivity.getInstance().getVisibleAreaBottom();
      // Touches below the visible area bottom reported by LockerActivity are ignored.
      if (!(event.getRawY() > height)) {
        // Validating touch on correct image on list
        if (isIntersected(left, top, event.getRawX(), event.getRawY())) {
          LockerActivity.getInstance().setStickerMode(true);
          LockerActivity.getStickersLayer().addSticker(bitmap, left, top, stickerInfo);
          SurfaceView.getInstance().invalidateView();
        }
      }
    }
  }

  private boolean isIntersected(float left, float top, float eventRawX, float eventRawY) {
    float height = mContext.getResources().getDimension(R.dimen.sticker_height);
    float width = mContext.getResources().getDimension(R.dimen.sticker_width);
    // The accepted box spans a third of the sticker width on each side of left, and runs from half
    // the sticker height above top to a full height below it; width 90, height 120, left 100 and
    // top 400 accept x from 70 to 130 and y from 340 to 520.
    return eventRawX >= left - (float) (width / 3.0) && eventRawX <= (float) (width / 3.0) + left
        && eventRawY <= top + height && eventRawY >= top - (float) (height / 2.0);
  }

  private float getImageOnScreenLeft(float x, StickersListChild currChild) {

    float middle = (float) (currChild.getWidth() / 2.0);
    int lrMargin = (int) mContext.getResources().getDimension(R.dimen.sticker_margin);
    int imageWidthHalf = (int) mContext.getResources().getDimension(R.dimen.sticker_width);

    float left;
    // For example, with a child 720 wide, middle is 360; a margin of 16 and a sticker width of 90
    // give a left of 61 for the left half and 421 for the right half.
    if (x <= middle) {
      left = lrMargin + (float) (imageWidthHalf / 2.0);
    }
    else {
      left = middle + lrMargin + (float) (imageWidthHalf / 2.0);
    }

    return left;
  }

  @SuppressLint("InlinedApi")
  private float getImageOnScreenTop(int itemIndex, int itemHeight, StickersListChild currChild, int bitmapH) {
    // Include the ActionBar in list item location
    TypedValue tv = new TypedValue();
    getContext().getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true);
    // Resolves the theme's actionBarSize attribute to its dimension resource in pixels, which
    // offsets the row position.
    int actionBarHeight = getContext().getResources().getDimensionPixelSize(tv.resourceId);

    // To get in appropriate position on screen we have to consider image's height and
    // its margin
    int imageHalfHeight = (int) mContext.getResources().getDimension(R.dimen.sticker_height);
    // For example, with an action bar of 56, index 2, rows of 200, offset 350 and a sticker height
    // of 120, the sum is 56 + 400 - 350 + 120 = 226; minus the 24 dp margin, which is 48 px at
    // density 2, that gives 178.
    float y = actionBarHeight + itemIndex * itemHeight - currChild.getListOffset() + imageHalfHeight
        - getDipMargin(imageHalfHeight / 5);

    return y;
  }

  private int getDipMargin(int pixVal) {
    // Treats the number as dp and converts it to pixels with the display density; 24 at density
    // 2.0 gives 48.
    return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, pixVal, getContext()
        .getResources().getDisplayMetrics());
  }

    @Override
    public void onCollapse(SliderChild child) {
        super.onCollapse(child);
        // Clears adapter contents when the slider collapses; the null checks cover a collapse that
        // happens before any selection has set the adapters.
        if (null != mCurrentAdapter) {
            mCurrentAdapter.clear();
        }

        if (null != mCurrentDrawablesAdapter) {
            mCurrentDrawablesAdapter.clear();
        }
    }

}
