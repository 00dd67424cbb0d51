package com.LorreLio.potobase.event;

import java.util.Set;

/**
 * Posted when the picker's set of selected image URLs changed.
 */
public class SelectionChangedEvent {
    public final Set<String> selectedUrls;

    public SelectionChangedEvent(Set<String> selectedUrls) {
        this.selectedUrls = selectedUrls;
    }
}
