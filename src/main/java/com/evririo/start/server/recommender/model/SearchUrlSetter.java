/*
 * UrlSetter of type SEARCH carrying a hint text and an inner icon value.
 */
package com.evririo.start.server.recommender.model;

public class SearchUrlSetter extends UrlSetter {
	protected String searchInnerIcon;

	protected String hint;

	{
		// An instance initializer runs for every constructor, so each instance gets type SEARCH
		// however it is created.
		type = SetterType.SEARCH;
	}

	public String getHint() {
		return hint;
	}

	public void setHint(String hint) {
		this.hint = hint;
	}

	public String getSearchInnerIcon() {
		return searchInnerIcon;
	}

	public void setSearchInnerIcon(String searchInnerIcon) {
		this.searchInnerIcon = searchInnerIcon;
	}

	@Override
	public String toString() {
		return "SearchUrlSetter{" +
				"searchInnerIcon='" + searchInnerIcon + '\'' +
				", hint='" + hint + '\'' +
				"} " + super.toString();
	}
}
