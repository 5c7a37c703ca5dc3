/*
 * Reader controller that fetches no data: it keeps the source given by its caller and returns it
 * from getSource, and requestData returns at once.
 */
package com.evririo.lockscreen.notifications;

import android.app.Activity;

public class GenericReader extends BaseReaderController {

    private NotificationDAO.Source mSource;

    public GenericReader(Activity launcher,
            ReaderCallback parent,
            String pluginID,
            NotificationDAO.Source source) {
        super(launcher, parent, pluginID);
        mSource = source;
    }

    @Override
    public void requestData(int currentItemIndex) {
        return;
    }

    @Override
    public NotificationDAO.Source getSource() {
        return mSource;
    }
}
