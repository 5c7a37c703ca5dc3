/*
 * Keyword parser whose keyword is the label of a recently used app, picked again at random on
 * every request.
 */
package com.evririo.lockscreen.plugins.rss.engine.hubbl;

import android.content.Context;
import android.content.pm.ApplicationInfo;

import com.evririo.lockscreen.settings.AppListHelper;

import java.util.List;
import java.util.Random;

public class HubblFeedParserByInstalledApps extends HubblKeywordFeedParser {
	
	final private Context context;
	
	public HubblFeedParserByInstalledApps(String baseUrl, Context context, int numOfItems) {
		super(baseUrl, numOfItems);
		this.context = context;
	}

	@Override
	protected String getKeyword() {
		// An empty list or a null label leaves the keyword null, and the base class then sends
		// Contextual=N.
		List<ApplicationInfo> apps = AppListHelper.getRecentApps(context);
		String keyword = null;
		if(apps.size()>0)
		{
			// The pick is limited to the first five recent apps. With 8 apps the index is 0 to 4,
			// and with 2 apps it is 0 or 1.
			ApplicationInfo appInfo = apps.get(new Random().nextInt(Math.min(5, apps.size())));
			CharSequence label =  context.getPackageManager().getApplicationLabel(appInfo);
			
			if(label!=null)
				keyword = label.toString();
		}
		return keyword;
	}
	
	@Override
	public String toString() {
		return getClass().getSimpleName() + "[, "  + super.toString() + "]";
	}

}
