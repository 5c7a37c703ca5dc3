/*
 * Serves articles to a reader view one page at a time, starting after the article the user opened.
 * The reader calls requestData with a page index. That index is mapped onto the shared article
 * list and bound to mReaderLayout as a YahooReaderItem, or reported as an error when it falls past
 * the end of the list.
 */
package com.evririo.lockscreen.plugins.rss.engine.yahoo;

import android.app.Activity;
import android.content.Context;

import com.evririo.lockscreen.notifications.BaseNotification;
import com.evririo.lockscreen.notifications.BaseReaderController;
import com.evririo.lockscreen.notifications.NotificationDAO;
import com.evririo.lockscreen.plugins.rss.engine.yahoo.model.Article;

import java.util.List;
import java.util.Stack;

public class YahooReader extends BaseReaderController {

    private Context mContext;
    private List<Article> mDataSource;
    private int mCurrentItem;
    /**
     * Holds the requested index just long enough to hand it to bindArticle.
     */
    private Stack<Integer> mPositions = new Stack<Integer>();

    public YahooReader(Activity context, BaseReaderController.ReaderCallback callback, String pluginId, List<Article> items, int currentItem) {
        super(context, callback, pluginId);
        this.mCurrentItem = currentItem;
        this.mContext = context.getApplicationContext();
        this.mDataSource = items;
        setNavigationEnabled(true);
    }

    @Override
    public void requestData(int index) {
        // Index 0 is the article after the opened one; with currentItem 3, index 0 reads item 4
        // and index 2 reads item 6.
        int position = (mCurrentItem + 1) + index;
        mPositions.push(index);
        if (position < mDataSource.size()) {
            Article article = mDataSource.get(position);
            YahooReaderItem readerItem = new YahooReaderItem(article);
            mReaderLayout.bindArticle(readerItem, mPositions.pop().intValue());
        } else {
            mReaderLayout.error();
        }
    }

    @Override
    public NotificationDAO.Source getSource() {
        return NotificationDAO.Source.YAHOO;
    }

    @Override
    public BaseReaderController.ReaderCallback getParent() {
        return mParent;
    }

    /**
     * Adapts an Article to the notification form the reader binds, with the summary as description
     * and the link as source id.
     */
    public class YahooReaderItem extends BaseNotification {

        private Article article;

        public YahooReaderItem(Article article) {
            super();
            this.article = article;
        }

        @Override
        public String getIconUrl() {
            return article.iconUrl;
        }

        @Override
        public String getTitle() {
            return article.title;
        }

        @Override
        public String getDescription() {
            return article.summary;
        }

        @Override
        public String getSourceId() {
            return article.link;
        }

        @Override
        public String getTrackingPrefix() {
            return NotificationDAO.Source.YAHOO.getValue();
        }

    }

}
