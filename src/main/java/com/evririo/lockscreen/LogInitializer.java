package com.evririo.lockscreen;

import android.content.Context;

import com.evririo.lockscreen.utils.LogTags;
import com.evririo.lockscreen.utils.Logger;

/**
 * Class for initialisation loggers for application
 */
public class LogInitializer {

    /**
     * Initializes logging for reporting errors and for developing.
     */
    public static void initLogging(Context context) {
        // Hands AppRight's callback to Logger for the DEFAULT tags; context is not used here.
        Logger.setLoggers(LogTags.DEFAULT, AppRightManager.loggerCallback);
    }
}
