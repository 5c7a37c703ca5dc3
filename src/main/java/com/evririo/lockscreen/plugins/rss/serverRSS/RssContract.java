/*
 * Holds the column names of the RSS table, nested by table and then by columns; projection lists
 * every column in one fixed order.
 */
package com.evririo.lockscreen.plugins.rss.serverRSS;

class RssContract {
	    //for debugging tag
		private static final String TAG = RssContract.class.getSimpleName();

		static class Tables {

			static class RssTable {
		        static class Columns {

		        	static final String[] projection = {
		        		"name","desc","url"
		        		,"icon_url","created_date"
		        		,"title","plugin_id"
		        	    ,"is_feed_enabled", "is_feed_enabled_in_settings","is_feed_visible_in_settings"
		        	    ,"additional_url_params"
		        	    ,"is_feed_external"
		        	    ,"is_display_date"
		        	    ,"is_report_impressions"
		        	    ,"more_info_url"
		        	    ,"promotionUrl", "promotionPackage"
		        	};

		        	}
			}
		}
}
