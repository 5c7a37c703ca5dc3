/*
 * Holds a package name and an event type, fixed at construction with no setters. getEventType
 * returns the type, and toString is the only member that reads the package.
 */
package com.evririo.lockscreen.controller;

public class MissedEvent {
	
	private IMissedEventsIndicator.EventType eventType ;
	private String packageName;

	public MissedEvent(String packageName , IMissedEventsIndicator.EventType type) {
		this.packageName = packageName ;
		this.eventType = type ;
	}
	
	/**
	 * The no-argument form builds a placeholder with an empty package and EventType.None.
	 */
	public MissedEvent() {
		this.packageName = "";
		this.eventType = IMissedEventsIndicator.EventType.None ;
	}
	
	public IMissedEventsIndicator.EventType getEventType() {
		return eventType;
	}
	
	@Override
	public String toString() {
		return MissedEvent.class.getSimpleName() + " app: [ " + packageName + " ] event: [ " + eventType +" ]" ;
	}

}
