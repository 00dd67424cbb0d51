package com.LorreLio.potobase.home.viewmodel;

/**
 * Posted when the remote home feed request ends; success is false when it failed.
 */
public class HomeLoadEvent {
    public final boolean success;

    public HomeLoadEvent(boolean success) {
        this.success = success;
    }
}
