/*
 * Keyword parser that always searches for the one keyword fixed at construction. A null or empty
 * keyword makes every request non-contextual.
 */
package com.evririo.lockscreen.plugins.rss.engine.hubbl;

public class HubblFeedParserByConstantKeyword extends HubblKeywordFeedParser {

	private final String keyword;

	public HubblFeedParserByConstantKeyword(String baseUrl, int numOfItems, String keyword) {
		super(baseUrl, numOfItems);
		this.keyword = keyword;
	}

	@Override
	protected String getKeyword() {
		return keyword;
	}

	@Override
	public String toString() {
		return "HubblFeedParserByConstantKeyword [keyword=" + keyword + ", " + super.toString()
				+ "]";
	}

}
