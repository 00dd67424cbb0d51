package com.LorreLio.potobase.home.viewmodel;

/**
 * One entry of the "config" array of the home feed, read by Gson: {"key": "...", "value": "..."}.
 */
public class HomeConfigEntity {
    public String key;
    public String value;
}
