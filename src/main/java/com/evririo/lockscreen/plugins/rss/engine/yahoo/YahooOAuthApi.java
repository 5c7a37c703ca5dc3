/*
 * Gives scribe's Yahoo OAuth API a local class, which YahooArticleLoadTask passes to
 * ServiceBuilder as its provider.
 */
package com.evririo.lockscreen.plugins.rss.engine.yahoo;

public class YahooOAuthApi extends org.scribe.builder.api.YahooApi {
}
