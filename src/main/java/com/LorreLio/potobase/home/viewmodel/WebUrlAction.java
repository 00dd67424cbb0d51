package com.LorreLio.potobase.home.viewmodel;

/**
 * A "webUrl" banner: the page address from its "argument".
 */
public class WebUrlAction implements HomeAction {
    public final String url;

    public WebUrlAction(String url) {
        this.url = url;
    }
}
