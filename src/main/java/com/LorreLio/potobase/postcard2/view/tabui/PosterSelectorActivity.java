package com.LorreLio.potobase.postcard2.view.tabui;

import com.LorreLio.potobase.utils.network.MaterialChangedEvent;
import com.LorreLio.potobase.utils.network.NetworkEvent;
import com.squareup.otto.Subscribe;

/**
 * The poster browser (photable://poster): one tab of templates per server tag, as
 * BasePosterSelectorActivity builds them. Otto finds @Subscribe methods on the registered class
 * only, so the handlers are declared here.
 */
public class PosterSelectorActivity extends BasePosterSelectorActivity {

    @Subscribe
    @Override
    public void refresh(MaterialChangedEvent event) {
        super.refresh(event);
    }

    @Subscribe
    @Override
    public void refreshDownload(NetworkEvent event) {
        super.refreshDownload(event);
    }
}
