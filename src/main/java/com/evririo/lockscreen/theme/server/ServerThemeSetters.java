package com.evririo.lockscreen.theme.server;

import com.evririo.lockscreen.utils.KeepClass;
import com.evririo.start.server.recommender.model.ThemeSetter;

import java.util.Collections;
import java.util.List;

/**
 * This class is used to wrap the values of set of {@link ThemeSetter}.
 */
class ServerThemeSetters implements KeepClass {
    private List<ThemeSetter> members = Collections.emptyList();

    public List<ThemeSetter> getMembers() {
        return members;
    }

    /**
     * Null becomes the shared immutable empty list, so getMembers never returns null, but that
     * default list cannot be added to.
     */
    public void setMembers(List<ThemeSetter> members) {
        this.members = members != null ? members : Collections.<ThemeSetter> emptyList();
    }

}
