/*
 * Declares two methods that take the same nine arguments: category, event name, four string values
 * and three flags. Within these classes, banner events go through registerEvent, while
 * notification and network diagnostic events go through reportEvent.
 */
package com.evririo.lockscreen.statistics;

/**
 * Receiver of analytics events
 */
public interface EventSink {

    void registerEvent(String category,
           String eventName,
           String packageName,
           String val4,
           String val5,
           String val7,
           boolean isFlurry,
           boolean isForBi,
           boolean addConnectionDate);

    void reportEvent(
            String category,
            String eventName,
            String packageName,
            String val4,
            String val5,
            String val7,
            boolean isFlurry,
            boolean isForBi,
            boolean addConnectionDate);
}
