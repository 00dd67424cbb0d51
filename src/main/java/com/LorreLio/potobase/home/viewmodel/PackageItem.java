package com.LorreLio.potobase.home.viewmodel;

/**
 * The "argument" of a "package" banner, read by Gson. Only type 11 (the Plus subscription) is
 * shown.
 */
public class PackageItem implements HomeAction {
    public int type;
}
