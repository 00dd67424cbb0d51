/*
 * Adapts a home banner to a shop item: the image comes from the banner's image and the subtitle
 * from its URL.
 */
package com.LorreLio.potobase.shop.view;

import com.LorreLio.potobase.home.viewmodel.HomeBanner;
import com.LorreLio.potobase.shop.model.ResourceItem;

public class HomeResourceViewModel extends ResourceShopItem {
    private HomeBanner viewModel;

    public HomeResourceViewModel(HomeBanner viewModel) {
        // A banner action that isn't a ResourceItem passes null to the superclass.
        super(viewModel.getAction() instanceof ResourceItem ? (ResourceItem) viewModel.getAction() : null);
        this.viewModel = viewModel;
    }

    @Override
    public String getImageUrl() {
        return viewModel.getImage();
    }

    public String getSubtitle() {
        return viewModel.getUrl();
    }
}
