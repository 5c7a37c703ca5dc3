package com.evririo.lockscreen.ui.sliderPlugin.scroller;

import android.database.DataSetObserver;
import android.view.View;
import android.widget.Adapter;

import com.evririo.angrybirdsstart.R;
import com.evririo.lockscreen.surface.SurfaceView;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;

/**
 * Handles managing the ListAdapter functions and keeps the relevant Views needed
 */
class RecyclingPager extends DataSetObserver {

	/**
	 * Holds the views of one screen.
	 */
	class PageBuffer {
		RecyclingPager pager = RecyclingPager.this;

		private int bufferedIndex;
		private List<View> views = new ArrayList<View>();

		public synchronized void fillBuffer(int index) {
			// re-fill the necessary buffers
			for (int i = 0; i < pager.visibleCount; i++) {
				// The new view is obtained before the old one is pooled, so the pool cannot hand
				// back the view still in this slot. A null from past the adapter's end can be
				// stored here.
				if (views.size() > i) {
					// need to recycle the view
					View recycle = views.get(i);
					views.set(i, pager.obtainView(i + index));
					pager.recycleView(recycle, i + index);
				} else {
					// Past the adapter's end nothing is added, so the list can be shorter than
					// visibleCount.
					View view = pager.obtainView(i+index);
					if (view != null) {
						views.add(view);
					}
				}
			}
			bufferedIndex = -1;
		}
	}

	// the number of elements visible in 1 screen
	private int visibleCount;

	// the current screen
	private int mCurrentScreen;
	
	// the total number of elements referenced by the ListAdapter
	private int count;

	private int itemHeight;
	
	// the current view representing the current screen
	private PageBuffer currentBuffer = new PageBuffer();
	
	// the next view representing a screen other than current
	private PageBuffer nextBuffer = new PageBuffer();
	
	// the screen pending a view rebuffering, -1 if none
	private int pendingScreen = -1;
	
	// the adapter from which we reuse views from
	Adapter adapter;

	// the view width
	int mWidth;
	//the view height
	int mHeight;

	// We keep a list containing queues of recycled Views, one for each possible View type returned by getItemViewType
	private List<BlockingQueue<View>> recyclePools;

	/* overriding DataSetObserver events */
	@Override
	public void onChanged() {
		// Only the current screen is refilled. The first item is screen times visibleCount; screen
		// 2 with 5 per screen gives 10.
		currentBuffer.fillBuffer(mCurrentScreen*visibleCount);
		SurfaceView.getInstance().invalidateView();
	}

	/**
	 * @return The number of items being scrolled through.
	 */
	public int getCount() {
		return adapter != null ? adapter.getCount() : count;
	}

	/**
	 * Sets the current page
	 * @param currentPage Index of the page to set
	 */
	public void setCurrentPage(int currentPage) {
		// A page already prefilled as the target is swapped in instead of rebuilt, and the old
		// current buffer becomes the next one.
		if (currentPage == pendingScreen) {
			PageBuffer tmp = currentBuffer;
			currentBuffer = nextBuffer;
			nextBuffer = tmp;
			pendingScreen = -1;
		} else {
			currentBuffer.fillBuffer(currentPage*visibleCount);
		}
		mCurrentScreen = currentPage;
	}

	/** Update the offset screen. */
	public void setTargetPage(int target) {
		// -1 clears the target without filling anything.
		pendingScreen = target;
		if (pendingScreen != -1) {
			nextBuffer.fillBuffer(target*visibleCount);
		}
	}

	/**
	 * Obtains a view for the specified position in the list
	 * @param position Position in the list
	 * @return The view at the specified position
	 */
	public View obtainView(int position) {
		View v = null;
		// Positions at or past the adapter count yield null.
		if (position < adapter.getCount()) {
			int viewType = adapter.getItemViewType(position);
			View recycledView = null;
			if (viewType != Adapter.IGNORE_ITEM_VIEW_TYPE) {
				// Pools are indexed by view type. An empty pool gives null, so the adapter creates
				// a new view.
				recycledView = recyclePools.get(viewType).poll();
			}
			v = adapter.getView(position, recycledView, null);
			// The type tag tells recycleView which pool the view goes back to.
			v.setTag(R.id.view_reuse_tag, Integer.valueOf(viewType));
			v.measure(android.view.View.MeasureSpec.makeMeasureSpec(mWidth,
							android.view.View.MeasureSpec.EXACTLY),
					android.view.View.MeasureSpec.makeMeasureSpec(itemHeight,
							android.view.View.MeasureSpec.EXACTLY));
			v.layout(0, 0, mWidth, v.getMeasuredHeight());
		}
		return v;
	}

	/**
	 * Recycles a view at the specified position in the list
	 * @param view The view to recycle
	 * @param position The position in the list from which to recycle the view
	 */
	void recycleView(View view, int position) {
		if (view != null) {
			// See if we can reuse/recycle the child
			if (view.getTag(R.id.view_reuse_tag) instanceof Integer) {
				Integer recoveredType = (Integer) view.getTag(R.id.view_reuse_tag);
				// Views of the ignored type are never pooled.
				if (recoveredType != Adapter.IGNORE_ITEM_VIEW_TYPE) {
					recyclePools.get(recoveredType.intValue()).offer(view);
				}
			}
		}
	}

}
