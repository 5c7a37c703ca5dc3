/*
 * Reader controller that loads one recommended article for a requested item position from a data
 * source built with a widget URL and resource-defined widget id and index. requestData records the
 * position and asks for the first page. The listener callbacks then bind the first recommendation
 * to a recorded position or show an error. The positions stack is the only state shared between a
 * request and its later callback.
 */
package com.evririo.lockscreen.plugins.rss.engine.outbrain;

import android.app.Activity;

import com.evririo.angrybirdsstart.R;
import com.evririo.lockscreen.notifications.BaseReaderController;
import com.evririo.lockscreen.notifications.NotificationDAO;
import com.fentario.OBSDK.Entities.OBRecommendation;
import com.fentario.OBSDK.Entities.OBRecommendationsResponse;
import com.fentario.OBSDK.FetchRecommendations.RecommendationsListener;

import java.util.HashMap;
import java.util.List;
import java.util.Stack;

public class OutbrainReader extends BaseReaderController implements RecommendationsListener {

	private OutbrainDataSource mDataSource;
	/**
	 * The stack is last-in, first-out. If two requests are pending, the newest position is bound
	 * by the first callback that arrives.
	 */
	private Stack<Integer> mPositions = new Stack<>();

	public OutbrainReader(Activity activity, ReaderCallback parent, String widgetUrl, String pluginName) {
		super(activity, parent, pluginName);
		// The application context is passed rather than the activity.
		mDataSource = new OutbrainDataSource(activity.getApplicationContext(),
                widgetUrl,
                activity.getString(R.string.outbrain_reader_widget_id),
                activity.getResources().getInteger(R.integer.outbrain_reader_widget_index));
        // The data source reports back to this object through the two listener methods below.
        mDataSource.setRequestCallback(this);
        setNavigationEnabled(true);
	}

	@Override
	public void requestData(int currentItemIndex) {
		// The position is pushed before the request starts, so it is already there when the
		// callback pops it.
		mPositions.push(currentItemIndex);
		mDataSource.requestFirstPage();
	}

	@Override
	public NotificationDAO.Source getSource() {
		return NotificationDAO.Source.OUTBRAIN;
	}

	@Override
	public void onOutbrainRecommendationsSuccess(OBRecommendationsResponse obRecommendationsResponse) {
        List<OBRecommendation> recommendations = obRecommendationsResponse.getAll();
        // Only the first recommendation is used. A position is popped only when a recommendation
        // exists and a position is pending, so an empty result leaves its position on the stack.
        if (recommendations != null && recommendations.size() > 0 && mPositions.size() > 0) {
            OutbrainNotificationItem item = new OutbrainNotificationItem(recommendations.get(0));
            mReaderLayout.bindArticle(item, mPositions.pop());
        } else {
            mReaderLayout.error();
        }
	}

	@Override
	public void onOutbrainRecommendationsFailure(Exception e) {
		 mReaderLayout.error();
		 // The size check avoids popping an empty stack, which would throw EmptyStackException.
		 if(mPositions.size()>0)
		 mPositions.pop();
	}

	/**
	 * Passes the given url to the data source as its url parameter
	 * @param nextUrl url to request content for
	 */
	public void updateDatasource(String nextUrl) {
		// The given URL is sent under the key url_param. Later requestData calls then fetch
		// recommendations for it.
		HashMap<String, String> queryParams = new HashMap<>();
        queryParams.put("url_param", nextUrl);
		mDataSource.updateUrlFromParams(queryParams);
	}

	@Override
	public ReaderCallback getParent() {
		// mParent is not set in this class, so it comes from BaseReaderController.
		return mParent;
	}

}
