package com.evririo.start.server.recommender.model;

import com.j256.ormlite.field.DatabaseField;

/**
 * Setter whose data is a JSON string, read according to its data type. Stored through ORMLite
 * (with its name as the id) as the originator of a drawer.
 */
public class GeneralSetter extends OnOffApp {

    @DatabaseField
    private String dataType;

    @DatabaseField
    private String data;

    public GeneralSetter() {
        type = SetterType.GENERAL;
    }

    public String getDataType() {
        return dataType;
    }

    public void setDataType(String dataType) {
        this.dataType = dataType;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    @Override
    public String toString() {
        return "GeneralSetter{" +
                "dataType='" + dataType + '\'' +
                ", data='" + data + '\'' +
                "} " + super.toString();
    }
}
