/*
 * Describes the watermark-removal store entry, which has no resource row and no download. The
 * negative default id makes the base skip its Realm query and request. So the status comes only
 * from the overridden refreshStatus: 3 when ShopPolicy reports the watermark removed, otherwise 0.
 * The button, icon and text all key off that status, and startDownload just refreshes and reports
 * completion at once.
 */
package com.LorreLio.potobase.shop.item;

import android.support.annotation.Nullable;

import com.LorreLio.potobase.R;
import com.LorreLio.potobase.base.PotoApplication;
import com.LorreLio.potobase.base.ResourceUtils;
import com.LorreLio.potobase.utils.download.DownloadManager;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;

/**
 * Store item for removing the watermark, unlocked by watching a video
 */
public class WatermarkStoreItem extends ResourceStoreItem
{


    public WatermarkStoreItem()
    {
        this(-10086);
    }

    public WatermarkStoreItem(int resourceId)
    {
        super(resourceId);
        // Needed because the base calls refreshStatus only from its query listener, which never
        // runs for a negative id.
        refreshStatus();
    }

    @Nullable
    public String getDisplayName()
    {
        return ResourceUtils.getString2(R.string.water_mark_removal);
    }


    @Nullable
    public String getDetailDescription()
    {
        return null;
    }

    public boolean isNew()
    {
        return false;
    }

    public List<String> getDetailImageUrls()
    {
        List<String> urls = new ArrayList<>();
        return urls;
    }


    @Override
    public int getItemKind()
    {
        return 1;
    }

    @Override
    public boolean showsActionButton()
    {
        // Shown only while the status is 0, that is, before the watermark is removed.
        return status == 0;
    }

    @Override
    public int getActionIcon()
    {
        return status == 0 ? R.drawable.store_play_vedio : R.drawable.store_done;
    }

    @Override
    public String getActionText()
    {
        int id = status == 0 ? R.string.unlock_watch_video : R.string.purchased;
        return PotoApplication.getAppContext().getResources().getString(id);
    }

    @Override
    public boolean isLocked()
    {
        return false;
    }

    @Override
    public boolean isMemberUnlocked()
    {
        return false;
    }


    @Override
    public Observable<Boolean> createUnlockObservable()
    {
        // The same unlock observable as the base. It re-reads ShopPolicy through the refreshStatus
        // override and emits true, without changing the policy itself.
        return new UnlockObservable(this);
    }

    @Override
    public void refreshStatus()
    {
        // Only 0 or 3 are produced, and unlike the base, no change event is posted.
        status = 0;
        if (ShopPolicy.isWatermarkRemoved()){
            status = 3;
        }
    }

    @Override
    public String startDownload(DownloadManager.DownloadListener listener)
    {
        refreshStatus();
        if(listener!=null){
            // Completes at once with a null key, error and path, and the caller gets null as the
            // key.
            listener.onComplete(null,null,null);
        }
        return null;
    }

}
