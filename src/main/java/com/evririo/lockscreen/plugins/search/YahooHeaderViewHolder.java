/*
 * Supplies the Yahoo search SDK with the views of the custom header layout, finding the search
 * box, voice button and clear button by their ids among this layout's children. When the search
 * box is a YahooSearchEditText, each lookup also switches on its search-key reporting. The
 * controller the SDK hands in is kept for later retrieval, and the other SDK callbacks do nothing
 * and report no height offset.
 */
package com.evririo.lockscreen.plugins.search;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.evririo.angrybirdsstart.R;
import com.yahoo.mobile.client.share.search.interfaces.ISearchController;
import com.yahoo.mobile.client.share.search.interfaces.ISearchViewHolder;

public class YahooHeaderViewHolder extends LinearLayout implements
		ISearchViewHolder {
	private ISearchController searchController;

	public YahooHeaderViewHolder(Context context) {
		super(context);
	}

	public YahooHeaderViewHolder(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public YahooHeaderViewHolder(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public void setSearchController(ISearchController searchController) {
		this.searchController = searchController;
	}

	@Override
	public EditText getSearchEditText() {
		EditText search = (EditText) findViewById(R.id.search_edit_text);
		if (search instanceof YahooSearchEditText) {
            // report search key presses from this edit text
            ((YahooSearchEditText) search).setEnableOnSearchKeyPressReporting(true);
		}
		return search;
	}

	@Override
	public View getVoiceSearchButton() {
		return findViewById(R.id.voice_search_btn);
	}

	@Override
	public View getClearTextButton() {
		return findViewById(R.id.clear_text_btn);
	}

	@Override
	public void onVoiceSearchAvailabilityChanged(boolean isAvailable) {
	}

	@Override
	public void onFocusChanged(EditText et, boolean hasFocus) {
	}

	@Override
	public int getSearchViewHeightOffset() {
		return 0;
	}

	@Override
	public void onTabChanged(int selectedTabPosition) {
	}

	public ISearchController getSearchController() {
		return searchController;
	}
}
