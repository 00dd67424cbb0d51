package com.LorreLio.potobase.home.viewmodel;

import org.json.JSONArray;

import java.util.List;

/**
 * The "data" object of the home feed: the raw "top" and "bottom" banner arrays and the parsed
 * "config" entries. A section missing from the answer stays null.
 */
public class HomeData {
    private JSONArray top;
    private JSONArray bottom;
    private List<HomeConfigEntity> configs;

    public JSONArray getTop() {
        return top;
    }

    public void setTop(JSONArray top) {
        this.top = top;
    }

    public JSONArray getBottom() {
        return bottom;
    }

    public void setBottom(JSONArray bottom) {
        this.bottom = bottom;
    }

    public List<HomeConfigEntity> getConfigs() {
        return configs;
    }

    public void setConfigs(List<HomeConfigEntity> configs) {
        this.configs = configs;
    }
}
