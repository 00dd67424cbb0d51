package com.LorreLio.potobase.home.viewmodel;

/**
 * What a banner pager shows of one home banner. HomeBanner implements it.
 */
public interface BannerViewModel {
    String getType();

    String getImage();

    HomeAction getAction();
}
