package com.LorreLio.potobase.utils;

/**
 * Click helpers. SafeClickListener is the app's one listener of that name
 * ({@link com.LorreLio.potobase.utils.click.SafeClickListener}), reachable here as
 * ClickUtils.SafeClickListener.
 */
public class ClickUtils {
    public abstract static class SafeClickListener extends com.LorreLio.potobase.utils.click.SafeClickListener {
    }
}
