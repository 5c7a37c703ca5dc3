/*
 * Keeps one process-wide list of RSS feeds in static fields shared by every FeedManager, and tells
 * registered listeners whenever that list is replaced. Each write (server feeds, an APK feed, a
 * deletion, enabling a feed) runs on one background thread. It updates the ServerRssCache store
 * and then queues a reload of the whole list from the store, so writes and reloads run one at a
 * time in queue order. The first manager created while the list is empty also queues a reload that
 * reconciles stored feeds with installed packages.
 */
package com.evririo.lockscreen.plugins.rss.serverRSS;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import com.evririo.lockscreen.Application;
import com.evririo.lockscreen.plugins.rss.feedAbstract.RssFeed;
import com.evririo.lockscreen.utils.Logger;
import com.google.common.util.concurrent.ThreadFactoryBuilder;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.TreeSet;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;

public class FeedManager {
	private static final String TAG=FeedManager.class.getSimpleName();

	private ServerRssCache store;
	/**
	 * Plugin id that getFeeds filters on; -1 returns the whole shared list unfiltered.
	 */
	private int feedType;

	/**
	 * Copy-on-write, so listeners can be added or removed from any thread while the executor
	 * thread iterates over them in notifyListeners.
	 */
	private static CopyOnWriteArrayList<ChangeListener> listeners = new CopyOnWriteArrayList<ChangeListener>();
	private static List<RssFeed> feeds = new ArrayList<RssFeed>();
	/**
	 * A single thread runs every store access and reload, so queued tasks never overlap and run in
	 * the order they were submitted.
	 */
	private static final ExecutorService executor = Executors.newSingleThreadExecutor(
	        new ThreadFactoryBuilder()
	              .setNameFormat("Rss-Executor-%1$d")
	              .setUncaughtExceptionHandler(Application.uncaughtExceptionHandler)
	              .build());
	private static AtomicBoolean firstLoad = new AtomicBoolean(true);
	public FeedManager(Context context, int type) {
		store = new ServerRssCache(context);
		this.feedType = type;
		// getAndSet lets the startup reload be queued at most once per process, even when several
		// managers are built at the same time.
		if (feeds.isEmpty() && firstLoad.getAndSet(false)) {
			executor.execute(new ReloadTask(context, store));
		}
	}

	public void addListener(ChangeListener listener) {
		listeners.add(listener);
	}

	public void removeListener(ChangeListener listener) {
		listeners.remove(listener);
	}

	public void addServerFeeds(final List<RssServerData> serverFeeds) {
		executor.execute(new Runnable() {
			@Override
			public void run() {
				boolean success;
				success = store.saveServerFeeds(serverFeeds);
				// The reload is queued only when the save succeeds, and it runs after this task
				// returns, on the same thread.
				if (success) {
					refreshFeeds();
				}
				Logger.d(TAG, 
		                String.format("addRssFeeds. success=%b feeds=%s", success, serverFeeds));			
			}
		});
	}

	/**
	 * With type -1 this returns the shared list itself, not a copy.
	 */
	public List<RssFeed> getFeeds() {
		if (feedType == -1) {
			return feeds;
		}

		return getFeedsByType();
	}

	/**
	 * Copies the current list, then keeps feeds whose plugin id equals feedType; for example, with
	 * feedType 3 and feeds with ids 3, 5 and 3, the two id-3 feeds are returned.
	 */
	private List<RssFeed> getFeedsByType() {
		List<RssFeed> feed = new ArrayList<RssFeed>();

		if (feeds != null) {
			feed.addAll(feeds);
		}
		
		List<RssFeed> typeFeed = new ArrayList<RssFeed>();
		for (RssFeed rssFeed : feed) {
			if (rssFeed.getPluginId().intValue() == feedType) {
				typeFeed.add(rssFeed);
			}
		}

		return typeFeed;
	}

	public void removeFeedByName(final String name) {
		executor.execute(new Runnable() {
			@Override
			public void run() {
				if (store.deleteFeed(name)) {
					refreshFeeds();
				}
			}
		});
	}

	/**
	 * Queues the load rather than running it, so when called from another executor task it runs
	 * after that task finishes.
	 */
	private void refreshFeeds() {
		executor.execute(new Runnable() {
			@Override
			public void run() {
				setFeeds(store.loadFeeds());
			}
		});
	}

	private static void notifyListeners() {
		for (ChangeListener listener: listeners) {
			listener.onChange();
		} 
	}

	/**
	 * Swaps the shared list reference and then calls listeners on the calling thread.
	 */
	public static void setFeeds(List<RssFeed> feeds) {
		FeedManager.feeds = feeds;
		notifyListeners();
	}

	public void setFeedEnabled(final RssFeed feed) {
		executor.execute(new Runnable() {
			@Override
			public void run() {
				store.setFeedEnabled(feed);
				refreshFeeds();	
			}
		});
	}

	/**
	 * Builds an RssFeed for each package with an activity for the lookup action and keeps those
	 * that load; a package whose RssFeed constructor throws is skipped. TreeSet relies on RssFeed
	 * ordering, so feeds that compare equal are kept once.
	 */
	private static Collection<RssFeed> scanInstalledFeeds(Context context) {
		Collection<RssFeed> installedFeeds = new TreeSet<RssFeed>();
		Intent i = new Intent("com.evririo.lockscreen.plugins.rss.LOOKUP", null);
		List<ResolveInfo> results = context.getPackageManager().queryIntentActivities(i, 65536);
		for (ResolveInfo ri: results) {
			try {
				RssFeed feed = new RssFeed(context, ri.activityInfo.packageName);
				if (feed.isLoaded()) {
					installedFeeds.add(feed);
				}
			} catch (Exception e) {
			}
		}

		return installedFeeds;

	}

	public void addApkFeed(final RssFeed feed) {
		executor.execute(new Runnable() {
			@Override
			public void run() {
				List<RssFeed> feeds = new ArrayList<RssFeed>();
				feeds.add(feed);
				if (store.saveApkFeeds(feeds)) {
					refreshFeeds();
				}
			}
		});
	}

	/**
	 * Loads stored feeds, drops stale ones, adds newly installed ones, then publishes the result.
	 */
	private static class ReloadTask implements Runnable {
		private ServerRssCache store; 
		private Context context;

		ReloadTask(Context context, ServerRssCache store) {
			this.context = context;
			this.store = store;
		}

		@Override
		public void run() {
		
			List<RssFeed> feeds = store.loadFeeds();
			Collection<RssFeed> installedFeeds = scanInstalledFeeds(context);

			feeds = removeStaleFeeds(feeds, installedFeeds);
			feeds = addMissingFeeds(feeds, installedFeeds);

			setFeeds(feeds);
		}


		private List<RssFeed> addMissingFeeds(List<RssFeed> feeds,
				Collection<RssFeed> installedFeeds) {
			//find missing feeds and add them to the list
			List<RssFeed> missingFeeds = new ArrayList<RssFeed>();
			for (RssFeed f: installedFeeds) {
				if (!feeds.contains(f)) {
					missingFeeds.add(f);
				}
			}

			// Missing feeds are saved to the store as well as appended to the returned list.
			if (!missingFeeds.isEmpty()) {
				store.saveApkFeeds(missingFeeds);
				feeds.addAll(missingFeeds);
			}
			return feeds;
		}

		private List<RssFeed> removeStaleFeeds(List<RssFeed> feeds,
				Collection<RssFeed> installedFeeds) {

			//find out-of-date feeds and remove them from the storage
			Collection<RssFeed> outdatedFeeds = new TreeSet<RssFeed>();
			for (RssFeed f: feeds) {
				// Only feeds with available data that no installed package provides are removed;
				// feeds without data stay even when their package is gone.
				if (f.isDataAvailable() && !installedFeeds.contains(f)) {
					outdatedFeeds.add(f);
				}
			}
			store.deleteFeeds(outdatedFeeds);
			feeds.removeAll(outdatedFeeds);
			return feeds;
		}	
	}

	public interface ChangeListener {
		void onChange();
	}
}
