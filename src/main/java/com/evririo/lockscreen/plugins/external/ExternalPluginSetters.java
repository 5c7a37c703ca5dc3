package com.evririo.lockscreen.plugins.external;

import com.evririo.start.server.recommender.model.ExternalPluginSetter;

import java.util.ArrayList;
import java.util.List;

/**
 * The stored external plugin setters, as one JSON object for Gson.
 */
public class ExternalPluginSetters {

    private List<ExternalPluginSetter> members = new ArrayList<>();

    public List<ExternalPluginSetter> getMembers() {
        return members;
    }

    public void setMembers(List<ExternalPluginSetter> members) {
        this.members = members;
    }
}
