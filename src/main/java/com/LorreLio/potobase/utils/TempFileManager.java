package com.LorreLio.potobase.utils;

/**
 * Temporary and album files come from the app's one file manager
 * ({@link com.LorreLio.potobase.utils.cache.PhotoFileManager}), reachable here as
 * TempFileManager.PhotoFileManager.
 */
public class TempFileManager {
    public static class PhotoFileManager {
        public static com.LorreLio.potobase.utils.cache.PhotoFileManager getInstance() {
            return com.LorreLio.potobase.utils.cache.PhotoFileManager.getInstance();
        }
    }
}
