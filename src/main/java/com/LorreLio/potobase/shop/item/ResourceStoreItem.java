/*
 * Models one downloadable store resource by linking a Realm-cached ResourceItem row to a status
 * code that drives the item's action button, icon and text. The constructor opens a Realm, starts
 * an async query for the row and asks the server for fresh data. The server copy is written to
 * Realm with its local file path resolved. That write fires the query listener, which caches the
 * row, recomputes the status and replays any download asked for before the row arrived.
 * startDownload hands the binary to DownloadManager and tracks its key. refreshStatus works out
 * the status from market activation, running tasks, the file path and the unlock state, then posts
 * a change event; release() drops the listeners, the request and the Realm.
 */
package com.LorreLio.potobase.shop.item;

import android.support.annotation.Nullable;
import android.util.AndroidException;

import com.LorreLio.potobase.R;
import com.LorreLio.potobase.base.PotoApplication;
import com.LorreLio.potobase.postcard2.model.ImageItem;
import com.LorreLio.potobase.shop.model.MaterialApiService;
import com.LorreLio.potobase.shop.model.ResourceItem;
import com.LorreLio.potobase.utils.StringUtils;
import com.LorreLio.potobase.utils.PrefsUtils;
import com.LorreLio.potobase.utils.apimanager.RESTfulFactory;
import com.LorreLio.potobase.utils.billing.BillingManager;
import com.LorreLio.potobase.utils.download.DownloadManager;
import com.LorreLio.potobase.event.EventBus;
import com.LorreLio.potobase.utils.cache.PhotoFileManager;
import com.LorreLio.potobase.utils.source_thirdparty.ManagerLauncher;

import io.realm.Realm;
import io.realm.RealmChangeListener;
import io.realm.RealmResults;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;

/**
 * ResourceStoreItem represents a certain item that can be purchased and downloaded from the store
 */
public class ResourceStoreItem
{
    // 0 locked, 1 ready to download, 2 downloading, 3 installed
    protected int status;
    /**
     * Null until the async query delivers a matching row. While it is null, the getters fall back
     * to empty, null, -1, 0 or false.
     */
    @Nullable
    private ResourceItem resourceItem;
    /**
     * Opened for each instance in the constructor and closed in release(). Subclasses use it for
     * their own queries and writes.
     */
    protected Realm realm;
    private int resourceId;
    /**
     * Non-null only while this item owns a download it started. The wrapped listener checks it, so
     * clearing it silences later callbacks.
     */
    private String downloadKey;
    private boolean applyMode = false;
    /**
     * A listener from a startDownload call made before the row had binaryData. Only the latest one
     * is kept, and it is replayed once by the query listener.
     */
    private DownloadManager.DownloadListener pendingListener;
    private RealmResults<ResourceItem> resourceQuery;
    /**
     * Set through the unlock observable. It lets refreshStatus pick 1 instead of 0 without a
     * membership.
     */
    private boolean unlockRequested;
    /**
     * The network request for the row, unsubscribed in release().
     */
    private Subscription resourceRequest;

    public ResourceStoreItem(int resourceId)
    {
        this.resourceId = resourceId;
        // The Realm must be open before loadResource, which builds its query on this instance.
        realm = Realm.getDefaultInstance();
        loadResource(resourceId);
    }


    /**
     * Set whether the action button still exists when resource is downloaded
     *
     * @param applyMode false if only "installed" is shown after download otherwise "apply" button is shown
     */
    public void setApplyMode(boolean applyMode)
    {
        this.applyMode = applyMode;
    }


    public boolean needsBlackFilter()
    {
        return resourceItem == null ? false : resourceItem.needBlackFilter();
    }


    public int getResourceId()
    {
        return resourceId;
    }

    public int getStatus()
    {
        return status;
    }

    public int getTypeCode()
    {
        // Maps sticker to 0, filter to 1 and label to 2. Any other type, or no row yet, gives -1.
        int kind = -1;
        if (resourceItem != null)
        {
            switch (resourceItem.realmGet$type())
            {
                case "sticker":
                    kind = 0;
                    break;
                case "filter":
                    kind = 1;
                    break;
                case "label":
                    kind = 2;
                    break;
            }
        }
        return kind;
    }

    /**
     * Detaches the download rather than cancelling it. It then removes the query listeners and
     * unsubscribes the request before closing the Realm. onNext also checks isClosed, for a
     * response that was already on its way.
     */
    public void release()
    {
        if (downloadKey != null)
        {
            DownloadManager.getInstance().detach(downloadKey);
            // Clearing the key makes the wrapped listener ignore any later progress or completion.
            downloadKey = null;
        }
        if (resourceQuery != null)
        {
            resourceQuery.removeAllChangeListeners();
        }
        if (resourceRequest != null)
        {
            resourceRequest.unsubscribe();
        }
        if (!realm.isClosed())
        {
            realm.close();
        }
    }

    public String getType()
    {
        return resourceItem != null ? resourceItem.realmGet$type() : "";
    }

    public boolean isPayItem()
    {
        return false;
    }


    @Nullable
    public String getDisplayName()
    {
        return resourceItem != null ? resourceItem.realmGet$displayName() : null;
    }

    @Nullable
    public String getCoverUrl()
    {
        return resourceItem != null && resourceItem.realmGet$longMainCover() != null ?
                resourceItem.realmGet$longMainCover().realmGet$url() : null;
    }

    @Nullable
    public String getDetailDescription()
    {
        return resourceItem != null ? resourceItem.realmGet$detailDescription() : null;
    }

    public boolean isNew()
    {
        // Only the server flag value 1 counts as new.
        return resourceItem != null && resourceItem.realmGet$isNew() == 1;
    }

    /**
     * @return the item kind: 3 for stickers, 1 otherwise.
     */
    public int getItemKind()
    {
        return resourceItem != null && resourceItem.realmGet$type().equals("sticker") ? 3 :
                1;
    }

    public List<String> getDetailImageUrls()
    {
        List<String> urls = new ArrayList<>();
        // Returns an empty list until the row loads. Entries with a null url are skipped, so the
        // list may be shorter than the image list.
        if (resourceItem != null && resourceItem.realmGet$detailmages() != null &&
                resourceItem.realmGet$detailmages().size() > 0)
        {

            for (ImageItem imageItem : resourceItem.realmGet$detailmages())
            {
                if (imageItem.realmGet$url() != null)
                {
                    urls.add(imageItem.realmGet$url());
                }
            }
        }
        return urls;
    }

    /**
     * @return unlock type of the item. -1 to indicate market unlock; 0 if not loaded yet
     */
    public int getUnlockType()
    {
        int vipType = 0;
        // The else belongs to the isMarketItem check. So an item that is not loaded keeps 0, and a
        // loaded one gets -1 or its stored unlockType.
        if (resourceItem != null)
            if (isMarketItem())
            {
                vipType = -1;
            } else
            {
                vipType = resourceItem.realmGet$unlockType();
            }
        return vipType;
    }


    public Observable<Boolean> createUnlockObservable()
    {
        // Each subscription marks the unlock as requested, recomputes the status and emits true
        // once.
        return new UnlockObservable(this);
    }

    public boolean isLocked()
    {
        // Locked only for a VIP row that has not been marked free locally. setUnlockRequested sets
        // that mark, so a requested unlock turns this false.
        return resourceItem != null && resourceItem.getIsVip() > 0 && !resourceItem
                .isLocIsFree();
    }

    /**
     * @return true if the item is unlocked by the current member, false otherwise including when
     * the item doesn't need unlocking
     */
    public boolean isMemberUnlocked()
    {
        return resourceItem != null && resourceItem.getIsVip() > 0
                && BillingManager.getInstance().updatePremiumState();
    }

    public boolean isUnavailable()
    {
        return resourceItem == null ? false :
                false;
    }

    public boolean showsActionButton()
    {
        // Apply mode hides the button only while downloading (status 2). Without it, the button is
        // also hidden once installed (3). For example, status 3 shows the button only in apply
        // mode.
        return applyMode ? status != 2 : status != 3 && status != 2;
    }

    public int getActionIcon()
    {
        switch (status)
        {
            case 2:
                return 1;
            case 3:
                // In apply mode an installed item shows only text, with no done icon.
                return applyMode ? 0 : R.drawable.store_done;
            default:
                return 0;
        }
    }

    public String getActionText()
    {
        // Every case below overwrites this default.
        int id = R.string.installed;
        switch (status)
        {
            // Status 0 splits four ways: a market item, a free item, a member download, or a
            // purchase.
            case 0:
                if (isMarketItem())
                {
                    if (resourceItem.realmGet$marketUrl() != null)
                    {
                        if (ManagerLauncher.isInstalled(resourceItem.realmGet$marketUrl()))
                        {
                            if (PrefsUtils.isSourceAppActivated(resourceItem.realmGet$marketUrl()))
                            {
                                // Changes the status as a side effect while the id stays at
                                // installed, so the text reads installed.
                                status = 3;
                            } else
                            {
                                id = R.string.unlock_activate;
                            }
                        } else
                        {
                            id = R.string.unlock_market;
                        }
                    } else
                    {
                        // An id of 0 makes the method return an empty string.
                        id = 0;
                    }
                } else if (!isLocked())
                {
                    switch (getUnlockType())
                    {
                    }
                    // Not locked here means either not VIP or already marked free locally.
                    id = R.string.unlock_free;
                } else if (isMemberUnlocked())
                {
                    // The item is a locked VIP one, but the member has premium, so it can be
                    // downloaded directly.
                    id = R.string.click_download;
                } else
                {
                    id = R.string.get_it;
                }
                break;
            case 3:
                id = applyMode ? R.string.apply : R.string.installed;
                break;
            case 2:
                id = R.string.store_downloading;
                break;
            case 1:
                id = R.string.click_download;
                break;
            default:
                id = 0;
                break;
        }
        // Id 0 maps to an empty string instead of a resource lookup.
        return id != 0 ? PotoApplication.getAppContext().getResources().getString(id) : "";
    }

    public String getMarketUrl()
    {
        return resourceItem != null ? resourceItem.realmGet$marketUrl() : null;
    }

    /**
     * Returns the download key, or null when the row or its binaryData is not there yet. In that
     * case the listener is parked and started by the query listener when a row arrives.
     */
    public String startDownload(final DownloadManager.DownloadListener listener)
    {
        // A local copy returned to the caller; the callbacks check the field with the same name.
        String downloadKey = null;
        if (resourceItem != null && resourceItem.realmGet$binaryData() != null)
        {
            this.downloadKey = DownloadManager.getInstance().download(resourceItem.realmGet$id(), resourceItem.realmGet$type(), resourceItem
                    .realmGet$ver(), resourceItem.realmGet$binaryData(), null, new DownloadManager.DownloadListener()
            {
                @Override
                public void onProgress(String key, long read, long contentLength)
                {
                    // Events for a download that this item has cancelled or released are dropped,
                    // because the key is then null.
                    if (ResourceStoreItem.this.downloadKey != null && listener != null)
                    {
                        listener.onProgress(key, read, contentLength);
                    }
                }

                @Override
                public void onComplete(String key, AndroidException e, String absolutePath)
                {
                    if (ResourceStoreItem.this.downloadKey != null)
                    {
                        if (listener != null)
                        {
                            listener.onComplete(key, e, absolutePath);
                        }
                        // Cleared before refreshStatus, so the new status no longer counts this
                        // item's key as downloading.
                        ResourceStoreItem.this.downloadKey = null;
                        refreshStatus();
                    }
                }
            });
            // Runs after the key is stored, so the status becomes 2 even if DownloadManager has no
            // findable task yet.
            refreshStatus();
            downloadKey = this.downloadKey;
        } else
        {
            pendingListener = listener;
        }
        return downloadKey;
    }

    public void cancelDownload()
    {
        if (downloadKey != null)
        {
            // Acts only when a download is being tracked. The key is cleared and the status is
            // recomputed.
            DownloadManager.getInstance().cancel(downloadKey);
            downloadKey = null;
            refreshStatus();
        }
    }

    protected static class UnlockObservable extends Observable<Boolean>
    {
        UnlockObservable(final ResourceStoreItem item)
        {
            super(new OnSubscribe<Boolean>()
            {
                @Override
                public void call(Subscriber<? super Boolean> subscriber)
                {
                    // With a null item the observable still emits true and completes.
                    if (item != null)
                    {
                        item.setUnlockRequested(true);
                        item.refreshStatus();
                    }
                    subscriber.onNext(true);
                    subscriber.onCompleted();
                }
            });
        }

    }

    public void setUnlockRequested(boolean unlockRequested)
    {
        // Saves locIsFree=true on the row inside a transaction, whatever the argument. Without a
        // loaded row, only the field is set.
        if(resourceItem!=null){
            realm.executeTransaction(new Realm.Transaction()
            {
                @Override
                public void execute(Realm realm)
                {
                    resourceItem.setLocIsFree(true);
                    realm.copyToRealmOrUpdate(resourceItem);
                }
            });
        }
        this.unlockRequested = unlockRequested;
    }

    public void setSku(String sku)
    {
        // Stores the SKU on the row. It does nothing while no row is loaded.
        if(resourceItem!=null){
            realm.executeTransaction(new Realm.Transaction()
            {
                @Override
                public void execute(Realm realm)
                {
                    resourceItem.setLocUnlockSku(sku);
                    realm.copyToRealmOrUpdate(resourceItem);
                }
            });
        }
    }

    public void refreshStatus()
    {
        // Without a row there is nothing to work out from, and no event is posted.
        if (resourceItem == null)
        {
            return;
        }

        // The checks run in order and the first match wins. A market item always ends at 3 or 0 by
        // activation. Next come an active DownloadManager task for this id (2), a cached file path
        // (3), this item's own key (2), and then the unlock state. Example: a VIP row with no path
        // and no task, with premium off but unlockRequested true, ends at 1.
        if (isMarketItem() && PrefsUtils.isSourceAppActivated(resourceItem.realmGet$marketUrl()))
        {
            status = 3;
        } else if (isMarketItem() && !PrefsUtils.isSourceAppActivated(resourceItem.realmGet$marketUrl()))
        {
            status = 0;
        } else if (DownloadManager.getInstance().findTask(resourceItem.realmGet$id()) != null)
        {
            status = 2;
        } else if (!StringUtils.isBlank(resourceItem.realmGet$absolutePath()))
        {
            // 文件已下载
            status = 3;
        } else if (downloadKey != null)
        {
            status = 2;
        } else
        {
            status = isMemberUnlocked() || unlockRequested ? 1 : 0;
        }
        // Posted with a null error after every recompute, as a refresh signal.
        EventBus.getInstance().post(new ErrorEvent(null));

    }

    /**
     * Carries a failure or, with a null error, a plain change notice. It holds no item id.
     */
    public static class ErrorEvent
    {
        public AndroidException error;

        ErrorEvent(AndroidException e)
        {
            this.error = e;
        }
    }

    public static Observable<ErrorEvent> observeErrors()
    {
        // Every ErrorEvent posted by these items goes through this bus. Since the events carry no
        // id, a subscriber cannot tell which item posted one.
        return EventBus.getInstance().toObservable(ErrorEvent.class);
    }

    private boolean isMarketItem()
    {
        return "toptech".equals("photable") && resourceItem != null && resourceItem
                .realmGet$marketType() == 1;
    }

    private void loadResource(final int resourceId)
    {
        // PayStoreItem and WatermarkStoreItem pass negative ids, which skip both the query and the
        // request here.
        if (resourceId >= 0)
        {
            if (resourceQuery == null)
            {
                // realm query
                RealmResults<ResourceItem> query =
                        realm.where(ResourceItem.class)
                                .equalTo("id", resourceId)
                                .findAllAsync();
                // Fires when the async query completes and on each later change to the matching
                // row, such as the upsert from onResourceLoaded. Each time, it reads the first row
                // again, recomputes the status and replays a parked download.
                query.addChangeListener(new RealmChangeListener<RealmResults<ResourceItem>>()
                {
                    @Override
                    public void onChange(RealmResults<ResourceItem> element)
                    {
                        if (element.size() > 0)
                        {
                            // loaded
                            resourceItem = element.first();
                            refreshStatus();
                            if (pendingListener != null)
                            {
                                DownloadManager.DownloadListener listener = pendingListener;
                                // Cleared before startDownload, which may park the listener again
                                // if binaryData is still missing.
                                pendingListener = null;
                                startDownload(listener);
                            }
                        }
                    }
                });
                resourceQuery = query;
            }

            // request info
            resourceRequest = RESTfulFactory.handleRequest(RESTfulFactory.getInstance().create(MaterialApiService.class)
                    .getResourceItem(resourceId, PotoApplication.getInstance().getVersionCode()))
                    .subscribe(new Subscriber()
                    {
                        @Override
                        public void onCompleted()
                        {

                        }

                        @Override
                        public void onError(Throwable e)
                        {
                            EventBus.getInstance().post(new ErrorEvent(new AndroidException("ResourceItem", e)));
                        }

                        @Override
                        public void onNext(Object arg0)
                        {
                            // A response that arrives after release() is dropped instead of
                            // writing through a closed Realm.
                            if (!realm.isClosed())
                            {
                                onResourceLoaded((ResourceItem) arg0);
                            }
                        }

                        public void onResourceLoaded(final ResourceItem pack)
                        {
                            // Resolved from the resource type, outside the transaction. A null
                            // directory leaves the server's absolutePath untouched.
                            final String cacheDir = PhotoFileManager.getInstance().getNamedCacheDir
                                    (pack
                                            .realmGet$type());
                            realm.executeTransaction(new Realm.Transaction()
                            {
                                @Override
                                public void execute(Realm realm)
                                {
                                    if (cacheDir != null)
                                    {

                                        String name = PhotoFileManager.getInstance()
                                                .getIndexedFileName(pack.realmGet$binaryData(),
                                                        pack.realmGet$ver());
                                        // The expected file is cacheDir, then a separator, then a
                                        // name made from binaryData and ver; for example, name n
                                        // under directory d gives d/n.
                                        String path = cacheDir + File.separator + name;
                                        File file = new File(path);
                                        // absolutePath is set only when that file already exists,
                                        // so refreshStatus reports installed only for a file
                                        // present on disk.
                                        if (file.exists())
                                        {
                                            pack.realmSet$absolutePath(path);

                                        } else
                                        {
                                            pack.realmSet$absolutePath(null);
                                        }
                                    }
                                    // Upserts by primary key; this write fires the query listener
                                    // above.
                                    realm.copyToRealmOrUpdate(pack);
                                }
                            });

                        }
                    });

        }
    }

}
