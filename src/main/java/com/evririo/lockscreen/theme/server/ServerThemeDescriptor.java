/*
 * Builds a theme descriptor from a setter's name and its theme version rendered as a string.
 */
package com.evririo.lockscreen.theme.server;

import com.evririo.lockscreen.theme.ThemeDescriptor;
import com.evririo.start.server.recommender.model.ThemeSetter;

public class ServerThemeDescriptor extends ThemeDescriptor {
    public ServerThemeDescriptor(ThemeSetter themeSetter) {
        super(themeSetter.getName(), String.valueOf(themeSetter.getThemeVersion()));
    }
}
