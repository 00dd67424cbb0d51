/*
 * Supplies texture bitmaps by integer id to an ImageSource consumer. Bitmaps are held in an
 * in-memory cache under the key "texture_" + id. Each texture stored through cacheTexture is also
 * saved to a temporary file and recorded as a TextureBmpEntity with that file's Uri. getBitmap
 * checks memory first, then reloads from the recorded Uri and caches the result again.
 */
package com.LorreLio.potobase.editor.utils;

import android.graphics.Bitmap;
import android.net.Uri;

import cn.beltevo.slamtexture.frames.ImageSource;

import com.LorreLio.potobase.base.ResourceUtils;
import com.LorreLio.potobase.editor.entity.TextureBmpEntity;
import com.LorreLio.potobase.utils.cache.PhotoFileManager;
import com.LorreLio.potobase.utils.imagecache.ImageMemoryCache;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class TextureBitmapCache implements ImageSource {

    private final ArrayList<TextureBmpEntity> entities = new ArrayList<>();
    private final ImageMemoryCache bitmapCache;
    private final String keyPrefix = "texture_";
    /**
     * Ids handed out by findIndex; each call takes the current value and then increments it.
     */
    private int nextTextureId = 1000000;

    public TextureBitmapCache() {
        bitmapCache = new ImageMemoryCache(ResourceUtils.getAppContext());
    }
    /**
     * Restored entities are not loaded into memory here; getBitmap loads each one lazily from its
     * Uri on first request.
     */
    public TextureBitmapCache(List<TextureBmpEntity> entitiesToSet) {
        entities.addAll(entitiesToSet);
        bitmapCache = new ImageMemoryCache(ResourceUtils.getAppContext());
    }

    /**
     * Returns a new, empty entity instead of null when no id matches, so callers can call getUri
     * directly. If ids repeat, the first match wins.
     */
    private TextureBmpEntity findEntity(int id) {
        int index = -1;
        for (int i = 0; i < entities.size(); i++) {
            if (entities.get(i).getId() == id) {
                index = i;
                break;
            }
        }
        TextureBmpEntity entitie = new TextureBmpEntity();
        if (index != -1) entitie = entities.get(index);
        return entitie;
    }

    @Override
    public Bitmap getBitmap(int tid) {
        if (bitmapCache != null && bitmapCache.get(keyPrefix + tid) != null) {
            return bitmapCache.get(keyPrefix + tid);
        }
        if (findEntity(tid).getUri() != null) {
            Bitmap  bbb= PhotoFileManager.getInstance().loadBitmap(findEntity(tid).getUri());
            bitmapCache.set(keyPrefix + tid, bbb);
            return bbb;
        }
        return null;


    }

    public void cacheTexture(int id, Bitmap texture, String packageName, String path) {
        if (texture != null) {
            bitmapCache.set(keyPrefix + id, texture);

            TextureBmpEntity entity = new TextureBmpEntity();
            entity.setId(id);
            entity.setPackageName(packageName);
            entity.setPath(path);
            // The temporary copy is what lets getBitmap rebuild the texture after the memory cache
            // drops it.
            entity.setUri(PhotoFileManager.getInstance().saveTempBitmap2(keyPrefix + id, texture));
            entities.add(entity);

        }
    }

    // Caches the file's bitmap under a newly assigned texture id.
    @Override
    public int findIndex(File file) {
        // No entity is recorded for these ids, so the bitmap lives only in the memory cache.
        int tid = nextTextureId++;
        Bitmap bbb= PhotoFileManager.getInstance().loadBitmap(Uri.fromFile(file));
        bitmapCache.set(keyPrefix + tid, bbb);
        return tid;
    }

    public void clear() {
        entities.clear();
        bitmapCache.clear();
    }

    /**
     * Returns the live internal list, not a copy; changes made by the caller affect lookups.
     */
    public ArrayList<TextureBmpEntity> getEntities() {
        return entities;
    }


}
