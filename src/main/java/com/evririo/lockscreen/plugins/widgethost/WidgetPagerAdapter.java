/*
 * Supplies a ViewPager with one page per hosted widget, plus a trailing page that starts widget
 * selection. Each WidgetPage caches its LinearLayout, and instantiateItem and onPageSelected
 * rebuild it when it is missing or flagged. buildWidgetView asks the plugin's AppWidgetHost for
 * the widget view on the UI thread. onPageSelected also starts the host listening once, tracked in
 * a volatile flag that stopListening clears. The plugin is held weakly and reached only through
 * getWidgetHostPlugin.
 */
package com.evririo.lockscreen.plugins.widgethost;

import android.app.Activity;
import android.appwidget.AppWidgetHostView;
import android.appwidget.AppWidgetProviderInfo;
import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evririo.angrybirdsstart.R;
import com.evririo.lockscreen.utils.Logger;

import java.lang.ref.WeakReference;
import java.util.List;

public class WidgetPagerAdapter extends PagerAdapter
{
    /**
     * Set only by setPages, which must receive a non-null list before the pager asks for the
     * count; setPages appends the add page as the last entry.
     */
    private List<WidgetPage> pages;
    private Context mContext;
    private WeakReference<WidgetHostPlugin> pluginRef;
    /**
     * Records whether startListening has been called since the last stopListening, so the host is
     * started only once in between.
     */
    private volatile boolean listening;

    public WidgetPagerAdapter(Context context, WidgetHostPlugin plugin)
    {
        mContext = context;
        pluginRef = new WeakReference<>(plugin);
    }

    @Override
    public int getCount()
    {
        return pages.size();
    }

    @Override
    public int getItemPosition(Object object)
    {
        Logger.debug("WidgetStarter", "getItemPosition() is called!");
        // Reporting every page as gone makes ViewPager destroy and re-instantiate all pages on
        // each notifyDataSetChanged, so cached layouts are re-added.
        return POSITION_NONE;
    }

    @Override
    public boolean isViewFromObject(View arg0, Object arg1)
    {
        // Each object handed to the ViewPager is the page's layout itself.
        return arg0 == arg1;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object)
    {
        ViewPager vp = (ViewPager) container;
        View view = (View) object;
        // This only detaches the view; the WidgetPage keeps its layout, so instantiateItem can add
        // it again without rebuilding.
        vp.removeView(view);
    }

    private boolean isCurrentPage(int itemPosition, int pagePosition)
    {
        return itemPosition == pagePosition;
    }

    private boolean shouldRebuildView(final WidgetPage page, final ViewGroup view)
    {
        // A page needs a new view when none is cached or a refresh was requested.
        return view == null || page.isNeedRefresh();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position)
    {
        Logger.debug("WidgetStarter", "instantiateItem() - start. position is: " + position);
        ViewPager viewPager = (ViewPager) container;
        WidgetPage page = pages.get(position);

        LinearLayout containerView = page.getLayout();
        boolean currentPage = isCurrentPage(viewPager.getCurrentItem(), position);

        if (shouldRebuildView(page, containerView))
        {
            Logger.debug("WidgetStarter", "instantiateItem() (1)- position " + position + ": view is null! calling buildView()");
            // The add page has id -999, so createPageView gives it the add layout instead of a
            // widget view.
            containerView = createPageView(page.getId(), page.getAppWidgetInfo());
            page.setLayout(containerView);

            Logger.debug("WidgetStarter", "instantiateItem() (2)- position: "+ position
                    + "current position(item): " + viewPager.getCurrentItem()
                    + " didPageDisplay = " + currentPage);

            Logger.debug("WidgetStarter", "instantiateItem() (3) - position = "
                    + position + " set need refresh to: " + currentPage);

            // Clearing the flag after a rebuild lets the next instantiation reuse this layout.
            page.setNeedRefresh(false);
            if (position == 0)
            {
                Logger.debug("WidgetStarter", "instantiateItem() - calling onPageSelected(0)");
                // Page 0's layout was just cached, so this call mainly starts the host listening
                // if it is not already.
                onPageSelected(0);
            }
        }

        // A reused layout must have no parent here; removeView in destroyItem is what detaches it.
        viewPager.addView(containerView);
        return containerView;
    }

    public void setPages(List<WidgetPage> pages)
    {
        if (pages != null)
        {
            Logger.debug("WidgetStarter", "setWidgetsPages() - start..");
            // The caller's list is kept and changed: the add page is appended to it.
            this.pages = pages;
            WidgetPage addPage = createAddPage();
            this.pages.add(addPage);
            notifyDataSetChanged();
        }
    }

    public void clearPageLayouts()
    {
        for(WidgetPage page : pages)
        {
            // Drops every cached view, including the add page's, so each page is rebuilt on its
            // next instantiation.
            page.setLayout(null);
        }
    }

    public void stopListening()
    {
        // Only clears the flag, so the next onPageSelected calls startListening again.
        listening = false;
    }

    private WidgetPage createAddPage()
    {
        LinearLayout addPageLayout = createAddWidgetView();
        WidgetPage addPage = new WidgetPage();
        // -999 marks the add page; createPageView checks for it.
        addPage.setId(-999);
        addPage.setLayout(addPageLayout);
        addPage.setTitle(mContext.getString(R.string.add_new_plugin_slider_description_text));
        return addPage;
    }

    public void onPageSelected(int position)
    {
        Logger.debug("WidgetStarter", "onPageSelected() - position is: " + position);

        // Positions at or past the page count are ignored; with two widgets plus the add page,
        // only positions 0 to 2 are handled.
        if (pages.size() > position)
        {
            WidgetPage page = pages.get(position);
            if (page != null)
            {
                ViewGroup pageLayout = page.getLayout();
                if (shouldRebuildView(page, pageLayout))
                {
                    Logger.debug("WidgetStarter", "onPageSelected() - position: " + position + " view is NULL! Creating view!");
                    int pageIndex = pages.indexOf(page);
                    pageLayout = createPageView(page.getId(), page.getAppWidgetInfo());

                    page.setLayout((LinearLayout) pageLayout);
                    Logger.debug("WidgetStarter", "onPageSelected() - position is: " + position + " setNeedRefresh = true");
                    // Flags the page so that a later instantiateItem, reached through
                    // notifyDataSetChanged, builds it once more and then clears the flag.
                    page.setNeedRefresh(true);
                    pages.set(pageIndex, page);

                    notifyDataSetChanged();
                    finishUpdate(pageLayout);
                }

                if (!listening)
                {
                    Logger.debug("WidgetStarter", "onPageSelected() - AppWidgetHost start listening!");
                    // startListening lets the host receive widget updates; it runs only when the
                    // flag shows no call since the last stopListening.
                    getWidgetHostPlugin().getAppWidgetHost().startListening();
                    listening = true;
                }
            }
        }
    }

    public WidgetPage getPage(int position)
    {
        WidgetPage widget = null;
        if (position < pages.size() && position >= 0)
            widget = pages.get(position);
        return widget;

    }

    private LinearLayout createPageView(int id, AppWidgetProviderInfo appWidgetInfo)
    {
        LinearLayout containerView = null;
        if ((id == -999))
        {
            containerView = createAddWidgetView();
        } else {
            containerView = buildWidgetView(id, appWidgetInfo);
        }

        return containerView;
    }

    private LinearLayout createAddWidgetView()
    {
        LinearLayout addPageLayout = (LinearLayout) LayoutInflater.from(mContext).inflate(R.layout.add_widget_item, null);
        // Tapping anywhere on the add page starts widget selection in the plugin.
        addPageLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Logger.debug("WidgetStarter", "User touched the add widget layout.");
                getWidgetHostPlugin().selectWidget();
            }
        });

        final int addPageTitle = R.string.add_new_widget;
        TextView addPageTitleView = (TextView) addPageLayout.findViewById(R.id.default_screen_text);
        addPageTitleView.setText(addPageTitle);
        return addPageLayout;
    }

    private LinearLayout buildWidgetView(final int appWidgetId, final AppWidgetProviderInfo info)
    {
        Logger.debug("WidgetStarter", "buildWidgetView() - start.");
        final LinearLayout containerView = (LinearLayout) ((LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                .inflate(R.layout.system_widget_layout, null);

        final WidgetHostPlugin plugin = getWidgetHostPlugin();
        final Activity activity = plugin.safeGetActivity();
        // The host view is created and added on the UI thread. The empty container is returned
        // right away, and the widget appears in it when the runnable runs, which is immediately if
        // this is already the UI thread.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {

                Logger.i("WidgetStarter", "run() - start..");

                AppWidgetHostView widgetView = plugin.getAppWidgetHost().createView(activity, appWidgetId, info);
                widgetView.setAppWidget(appWidgetId, info);

                // The widget fills the whole container.
                containerView.addView(widgetView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                Logger.i("WidgetStarter",  "run() - calling invalidate!");
                containerView.invalidate();
                Logger.i("WidgetStarter", "run() - The widget size is: " + info.minWidth + "*" + info.minHeight);

            }
        });

        Logger.debug("WidgetStarter", "buildWidgetView() - ends.");
        return containerView;
    }

    private WidgetHostPlugin getWidgetHostPlugin()
    {
        // Returns null once the plugin has been collected.
        return pluginRef.get();
    }

    public static class WidgetPage
    {
        private int mId;
        private String mTitle;
        private String mDescription;
        private LinearLayout layout;
        private AppWidgetProviderInfo appWidgetInfo;
        /**
         * Set by onPageSelected after it rebuilds a page, and cleared by instantiateItem after its
         * own rebuild.
         */
        private boolean needRefresh;

        public int getId()
        {
            return mId;
        }

        public void setId(final int id)
        {
            this.mId = id;
        }

        public AppWidgetProviderInfo getAppWidgetInfo()
        {
            return appWidgetInfo;
        }

        public void setAppWidgetInfo(final AppWidgetProviderInfo appWidgetInfo)
        {
            this.appWidgetInfo = appWidgetInfo;
        }

        public boolean isNeedRefresh()
        {
            return needRefresh;
        }

        public void setNeedRefresh(final boolean needRefresh)
        {
            this.needRefresh = needRefresh;
        }

        public String getTitle()
        {
            return mTitle;
        }

        public void setTitle(final String title)
        {
            this.mTitle = title;
        }

        public void setDescription(final String description)
        {
            this.mDescription = description;
        }

        public LinearLayout getLayout()
        {
            return layout;
        }

        public void setLayout(final LinearLayout layout)
        {
            this.layout = layout;
        }

        @Override
        public String toString()
        {
            StringBuffer sb = new StringBuffer();
            sb.append("Page[" + mId + "]: ")
                    .append("appWidgetInfo = " + appWidgetInfo)
                    .append(" layout is: " + layout);
            return sb.toString();
        }
    }
}
