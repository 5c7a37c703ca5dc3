package com.evririo.lockscreen.plugins.musicplayer.ui;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Build;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.TextView;

import com.evririo.angrybirdsstart.R;
import com.evririo.lockscreen.plugins.musicplayer.MusicPlayer;

import es.claucookie.miniequalizerlibrary.EqualizerView;

/**
 * To be used with ViewPager to provide a tab indicator component which give constant
 * feedback as to the user's scroll progress.
 * <p>
 * Call {@link #setViewPager(android.support.v4.view.ViewPager)} providing it the ViewPager this
 * layout is being used for.
 * <p>
 * The colors can be customized in two ways. The first and simplest is to provide an array of colors
 * via {@link #setSelectedIndicatorColors(int...)} and {@link #setDividerColors(int...)}. The
 * alternative is via the {@link TabColorizer} interface which provides you complete control over
 * which color is used for any individual position.
 */
public class SlidingTabLayout extends HorizontalScrollView {

    /**
     * Holds one child view per pager page, in page order; the child index is used as the page
     * index by scrolling, selection and click handling.
     */
    private final SlidingTabStrip tabStrip;

    /**
     * Horizontal inset in pixels kept to the left of a tab when scrolling to it, so part of the
     * content before that tab stays visible.
     */
    private int titleOffset;

    /**
     * Zero means no custom layout; populateTabs then falls back to createDefaultTabView.
     */
    private int tabLayoutId;
    private int tabTextViewId;

    private ViewPager mViewPager;
    private ViewPager.OnPageChangeListener pageChangeListener;

    public SlidingTabLayout(Context context) {
        this(context, null);
    }

    public SlidingTabLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SlidingTabLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        // Disable the Scroll Bar
        setHorizontalScrollBarEnabled(false);
        // Make sure that the Tab Strips fills this View
        setFillViewport(true);

        // 24dp converted to pixels, e.g. 48 px at density 2.0.
        titleOffset = (int) (24 * getResources().getDisplayMetrics().density);

        // A HorizontalScrollView allows only one child, so the tabs are added to this strip and
        // not to this view.
        tabStrip = new SlidingTabStrip(context);
        addView(tabStrip, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
    }

    /**
     * Set the custom {@link TabColorizer} to be used.
     *
     * If you only require simple custmisation then you can use
     * {@link #setSelectedIndicatorColors(int...)} and
     * {@link #setDividerColors(int...)} to achieve
     * similar effects.
     */
    public void setCustomTabColorizer(TabColorizer tabColorizer) {
        tabStrip.setCustomTabColorizer(tabColorizer);
    }

    /**
     * Sets the colors to be used for indicating the selected tab. These colors are treated as a
     * circular array. Providing one color will mean that all tabs are indicated with the same color.
     */
    public void setSelectedIndicatorColors(int... colors) {
        tabStrip.setSelectedIndicatorColors(colors);
    }

    /**
     * Sets the colors to be used for tab dividers. These colors are treated as a circular array.
     * Providing one color will mean that all tabs are indicated with the same color.
     */
    public void setDividerColors(int... colors) {
        tabStrip.setDividerColors(colors);
    }

    /**
     * Set the
     * {@link ViewPager.OnPageChangeListener}.
     * When using {@link SlidingTabLayout} you are required to set any
     * {@link ViewPager.OnPageChangeListener}
     * through this method. This is so that the layout can update it's scroll position correctly.
     *
     * @see ViewPager #setOnPageChangeListener (ViewPager.OnPageChangeListener)
     */
    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        // This listener is stored rather than registered on the pager. setViewPager installs its
        // own listener, which forwards every callback here.
        pageChangeListener = listener;
    }

    /**
     * Used for every tab except the first, which always uses the equalizer layout.
     */
    public void setTabViewResources(int tabLayoutId, int tabTextViewId) {
        this.tabLayoutId = tabLayoutId;
        this.tabTextViewId = tabTextViewId;
    }

    /**
     * Set the{@link ViewPager} used. If you are providing a custom layout via
     * {@link #setTabViewResources(int, int)}, this controls what layout is used for each
     * individual tab.
     *
     * @param viewPager the {@link ViewPager} to use
     */
    public void setViewPager(ViewPager viewPager) {
        // Clears tabs left by any earlier pager, so repeated calls do not add duplicate tabs.
        tabStrip.removeAllViews();

        mViewPager = viewPager;
        if (viewPager != null) {
            // This replaces any listener set on the pager through the same setter. Pass extra
            // listeners through setOnPageChangeListener on this class instead.
            viewPager.setOnPageChangeListener(new TabPageChangeListener());
            populateTabs();
        }
    }

    /**
     * Create a default view to be used for tabs. This is called if a custom tab view is not set via
     * {@link #setTabViewResources(int, int)}.
     */
    protected TextView createDefaultTabView(Context context) {
        TextView textView = new TextView(context);
        textView.setGravity(Gravity.CENTER);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        textView.setTypeface(Typeface.DEFAULT_BOLD);

        if (Build.VERSION.SDK_INT >= 11) {
            // Use the theme's selectableItemBackground as the tab background
            TypedValue outValue = new TypedValue();
            getContext().getTheme().resolveAttribute(android.R.attr.selectableItemBackground, outValue, true);
            textView.setBackgroundResource(outValue.resourceId);
        }

        if (Build.VERSION.SDK_INT >= 14) {
            // Enable all-caps on ICS or newer
            textView.setAllCaps(true);
        }

        // 16dp padding on every side, e.g. 32 px at density 2.0.
        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        textView.setPadding(padding, padding, padding, padding);

        return textView;
    }

    private EqualizerView equalizerView;
    private View nowPlayingOffView;
    private View nowPlayingOnView;

    /**
     * Shows exactly one of the three views in the first tab. The equalizer shows while playing;
     * otherwise the "on" view shows when page 0 is current and the "off" view shows on other
     * pages. The fields are only set once populateTabs has inflated the first tab.
     */
    public void updatePlayingIndicator() {
        if (MusicPlayer.getInstance().getPlayingState() != MusicPlayer.PlayingState.Playing) {
            if (currentPosition == 0) {
                nowPlayingOnView.setVisibility(VISIBLE);
                nowPlayingOffView.setVisibility(GONE);
                equalizerView.setVisibility(GONE);
            } else {
                nowPlayingOffView.setVisibility(VISIBLE);
                nowPlayingOnView.setVisibility(GONE);
                equalizerView.setVisibility(GONE);
            }
        } else {
            nowPlayingOffView.setVisibility(GONE);
            nowPlayingOnView.setVisibility(GONE);
            equalizerView.setVisibility(VISIBLE);
            // animateBars is called only while isAnimating returns false, so a repeated playing update does not call
            // it again.
            if (!equalizerView.isAnimating()) {
                equalizerView.animateBars();
            }
        }
    }

    /**
     * Builds one tab per adapter page. Page 0 always gets the equalizer layout and no title text.
     * Other pages get the custom or default layout with the adapter's page title.
     */
    private void populateTabs() {
        final PagerAdapter adapter = mViewPager.getAdapter();
        final TabClickListener tabClickListener = new TabClickListener();

        for (int i = 0; i < adapter.getCount(); i++) {
            View tabView = null;
            TextView tabTextView = null;

            if (i == 0) {
                tabView = LayoutInflater.from(getContext()).inflate(
                        R.layout.music_player_equalizer_view, tabStrip, false);
                equalizerView = (EqualizerView) tabView.findViewById(R.id.equalizer_view);
                nowPlayingOffView = tabView.findViewById(R.id.music_player_now_playing_off);
                nowPlayingOnView = tabView.findViewById(R.id.music_player_now_playing_on);
            } else {
                if (tabLayoutId != 0) {
                    // If there is a custom tab view layout id set, try and inflate it
                    tabView = LayoutInflater.from(getContext()).inflate(tabLayoutId, tabStrip, false);

                    // tabTextViewId should name a TextView inside the custom layout. Otherwise the
                    // check below uses the tab view itself if it is a TextView.
                    tabTextView = (TextView) tabView.findViewById(tabTextViewId);
                }

                if (tabView == null) {
                    tabView = createDefaultTabView(getContext());
                }

                if (tabTextView == null && TextView.class.isInstance(tabView)) {
                    tabTextView = (TextView) tabView;
                }

                tabTextView.setText(adapter.getPageTitle(i));
            }
            // Runs on every pass but only touches the first tab's views, which are assigned in the
            // first pass.
            updatePlayingIndicator();

            tabView.setOnClickListener(tabClickListener);

            tabStrip.addView(tabView);
            // Sets the initial selection only; later changes come from onPageSelected.
            if (i == mViewPager.getCurrentItem()) {
                tabView.setSelected(true);
            }
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        // Brings the strip back to the pager's current page when the view is attached.
        if (mViewPager != null) {
            scrollToTab(mViewPager.getCurrentItem(), 0);
        }
    }

    private void scrollToTab(int tabIndex, int positionOffset) {
        final int tabStripChildCount = tabStrip.getChildCount();
        // An empty strip or an out-of-range index is ignored, e.g. pager callbacks that arrive
        // before any tabs exist.
        if (tabStripChildCount == 0 || tabIndex < 0 || tabIndex >= tabStripChildCount) {
            return;
        }

        View selectedChild = tabStrip.getChildAt(tabIndex);
        if (selectedChild != null) {
            // Example: tab left 300, offset 40 and titleOffset 48 give scrollTo(292).
            int targetScrollX = selectedChild.getLeft() + positionOffset;

            // The first tab at rest scrolls to 0 without the inset.
            if (tabIndex > 0 || positionOffset > 0) {
                // If we're not at the first child and are mid-scroll, make sure we obey the offset
                targetScrollX -= titleOffset;
            }

            scrollTo(targetScrollX, 0);
        }
    }

    /**
     * Page last reported by onPageSelected; it stays 0 until the first callback.
     */
    private int currentPosition;

    /**
     * Moves the indicator and scroll position to follow the pager, then forwards each callback to
     * pageChangeListener.
     */
    private class TabPageChangeListener implements ViewPager.OnPageChangeListener {
        private int mScrollState;

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            final int tabStripChildCount = tabStrip.getChildCount();
            if ((tabStripChildCount == 0) || (position < 0) || (position >= tabStripChildCount)) {
                return;
            }

            tabStrip.setIndicatorPosition(position, positionOffset);

            View selectedTitle = tabStrip.getChildAt(position);
            // The page fraction from 0 to 1 becomes pixels of the current tab's width, e.g. 0.5 ×
            // 200 px = 100 px.
            int extraOffset = (selectedTitle != null)
                    ? (int) (positionOffset * selectedTitle.getWidth())
                    : 0;
            scrollToTab(position, extraOffset);

            if (pageChangeListener != null) {
                pageChangeListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            mScrollState = state;

            if (pageChangeListener != null) {
                pageChangeListener.onPageScrollStateChanged(state);
            }
        }

        @Override
        public void onPageSelected(int position) {
            // While dragging or settling, onPageScrolled already moves the indicator. Only a
            // change made while idle, such as setCurrentItem from a tab click, needs an explicit
            // move here.
            if (mScrollState == ViewPager.SCROLL_STATE_IDLE) {
                tabStrip.setIndicatorPosition(position, 0f);
                scrollToTab(position, 0);
            }

            for (int i = 0; i < tabStrip.getChildCount(); i++) {
                tabStrip.getChildAt(i).setSelected(position == i);
            }

            // Must be set before updatePlayingIndicator, which reads it.
            currentPosition = position;

            updatePlayingIndicator();

            if (pageChangeListener != null) {
                pageChangeListener.onPageSelected(position);
            }
        }
    }

    private class TabClickListener implements OnClickListener {
        @Override
        public void onClick(View v) {
            // Child index equals page index, so the clicked view's position picks the page.
            for (int i = 0; i < tabStrip.getChildCount(); i++) {
                if (v == tabStrip.getChildAt(i)) {
                    mViewPager.setCurrentItem(i);
                    return;
                }
            }
        }
    }

    /**
     * Allows complete control over the colors drawn in the tab layout. Set with
     * {@link #setCustomTabColorizer(TabColorizer)}.
     */
    public interface TabColorizer {

        /**
         * Return the color of the indicator used when {@code position} is selected.
         */
        int getIndicatorColor(int position);

        /**
         * Return the color of the divider for {@code position}.
         */
        int getDividerColor(int position);

    }

}
