package com.evririo.lockscreen.theme.server;

import com.evririo.lockscreen.utils.KeepClass;

import java.util.Collections;
import java.util.List;

/**
 * This class is used to wrap the values of set of {@link ThemeSetterWithTime}.
 */
class ServerThemeSettersWithTime implements KeepClass {

    private List<ThemeSetterWithTime> members = Collections.emptyList();

    public List<ThemeSetterWithTime> getMembers() {
        return members;
    }

    /**
     * Null becomes the shared immutable empty list, so getMembers never returns null, but that
     * default list cannot be added to.
     */
    public void setMembers(List<ThemeSetterWithTime> members) {
        this.members = members != null ? members : Collections.<ThemeSetterWithTime> emptyList();
    }

}
