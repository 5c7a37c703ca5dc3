package com.evririo.lockscreen.controller;

/** A shortcut that shows a badge for missed events of the given types. */
public interface IMissedEventsIndicator {

    enum EventType {
        None, Notification, Email, Sms, Call
    }
}
