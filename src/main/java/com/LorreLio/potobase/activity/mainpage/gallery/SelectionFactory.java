/*
 * Builds the ImageSelection variants, each bound to a host for change callbacks: LimitedSelection
 * with 16, 9 or a given count, MultiImageSelection with a given limit, and SingleImageSelection.
 */
package com.LorreLio.potobase.activity.mainpage.gallery;

public class SelectionFactory {
    public static ImageSelection createDefault(GalleryHost host) {
        return new LimitedSelection(16, host);
    }

    public static ImageSelection createNine(GalleryHost host) {
        return new LimitedSelection(9, host);
    }

    public static ImageSelection createLimited(int limit, GalleryHost host) {
        return new MultiImageSelection(limit, host);
    }

    public static ImageSelection createUnlimited(GalleryHost host) {
        return new SingleImageSelection(host);
    }
    public static ImageSelection createWithLimit(GalleryHost host,int count){return new LimitedSelection(count,host);}
}
