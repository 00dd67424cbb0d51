// Stand-in for Android-CommonRefreshLayout's (com.mylhyl.crlayout) LoadConfig: the look of the
// load-more bar shown under the list.
package com.mylhyl.crlayout.internal;

public interface LoadConfig {

    void setLoadText(String text);

    void setLoadTextColor(int color);

    void setLoadCompletedText(String text);
}
