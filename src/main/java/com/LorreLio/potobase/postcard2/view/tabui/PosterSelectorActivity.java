package com.LorreLio.potobase.postcard2.view.tabui;

/**
 * The poster browser (photable://poster): one tab of templates per server tag, as
 * BasePosterSelectorActivity builds them.
 */
public class PosterSelectorActivity extends BasePosterSelectorActivity {
}
