/*
 * Shortcut that can carry a missed-events badge. It wraps its icon in a BadgedDrawable and keeps
 * its own copy of the event types, with a count of 0 for each. It indexes the triggering shortcuts
 * by package name and, when triggered, asks a MissedEventsCallback whether the badge may show. The
 * default callback always allows it and does nothing when blocked; the constructor that takes a
 * callback replaces the default.
 */
package com.evririo.lockscreen.controller;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;

import com.evririo.lockscreen.settings.LeafShortcut;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

public class IndicatorShortcut extends ShortcutItem implements IMissedEventsIndicator {
	private BadgedDrawable badgeDrawable;
	private EventType[] eventTypes;

	private ConcurrentHashMap<String, LeafShortcut> shortcutsByPackage = new ConcurrentHashMap<String, LeafShortcut>();
	private HashMap<EventType, Integer> eventCounts = new HashMap<EventType, Integer>();
	private MissedEventsCallback callback = null;

	public IndicatorShortcut(Intent pIntent, Drawable drawable, int pPosition, LeafShortcut.Category cat, String hintText, Context context, 
		EventType[] eventsType, List<LeafShortcut> triggeringShortcuts) 
	{
		super(pIntent, drawable, pPosition, cat, hintText);
		
		if (eventsType != null) {
			eventTypes = new EventType[eventsType.length];
			// Copied so that later changes to the caller's array cannot alter this shortcut's
			// event types; null becomes an empty array.
			System.arraycopy(eventsType, 0, eventTypes, 0, eventsType.length);
		} else {
			eventTypes = new EventType[0];
		}
		for (EventType aType : eventTypes) {
			eventCounts.put(aType, 0);
		}
		if (drawable != null) {
			badgeDrawable = new BadgedDrawable(drawable, context.getResources());
		}
		
		List<LeafShortcut> matches = new ArrayList<LeafShortcut>();
		if (triggeringShortcuts != null)
			matches.addAll(triggeringShortcuts);
		
		for (LeafShortcut anItem : matches) {
			// Keyed by package name, so a later shortcut with the same package replaces an earlier
			// one.
			shortcutsByPackage.put(anItem.getPackageName(), anItem);
		}
		callback = createDefaultCallback();
	}
	
	public IndicatorShortcut(Intent pIntent, Drawable drawable, int pPosition, LeafShortcut.Category cat, String hintText, Context context, 
		EventType[] eventsType, List<LeafShortcut> triggeringShortcuts, MissedEventsCallback callback) 
	{
		this(pIntent, drawable, pPosition, cat, hintText, context, eventsType, triggeringShortcuts);
		this.callback = callback;
	}

	@Override
	public Drawable getIcon() {
		// With no drawable there is no badge wrapper, and the plain icon is returned.
		return (badgeDrawable != null) ? badgeDrawable : super.getIcon();
	}
	
	@Override
	public boolean onTriggered(boolean provideCallback) {
		boolean canShow = callback.canShowBadge();
		// onBadgeBlocked runs only when the badge is refused and the caller asked to be told.
		if (!canShow && provideCallback)
			callback.onBadgeBlocked();
		return canShow;
	}
	
	private MissedEventsCallback createDefaultCallback() {
		return new MissedEventsCallback() {
						
			@Override
			public boolean canShowBadge() {
				return true;
			}
			
			@Override
			public void onBadgeBlocked() {
				//no-op
			}
		};
	}
}
