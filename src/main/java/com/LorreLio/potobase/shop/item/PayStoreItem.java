/*
 * Describes a store entry whose data is a PayItem row instead of a downloadable resource, with its
 * state set only by the premium membership. The base is built with id -1, so the base never
 * queries a ResourceItem. This class runs its own async Realm query for the PayItem and sends a
 * network request, and the response is upserted into Realm. That upsert fires the query listener,
 * which caches the row and posts an ErrorEvent with no error so observers redraw. The button, icon
 * and text all switch on isMemberUnlocked(), which asks BillingManager on each call.
 */
package com.LorreLio.potobase.shop.item;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AndroidException;

import com.LorreLio.potobase.R;
import com.LorreLio.potobase.base.PotoApplication;
import com.LorreLio.potobase.shop.model.MaterialApiService;
import com.LorreLio.potobase.shop.model.PayItem;
import com.LorreLio.potobase.utils.apimanager.RESTfulFactory;
import com.LorreLio.potobase.utils.billing.BillingManager;
import com.LorreLio.potobase.utils.download.DownloadManager;
import com.LorreLio.potobase.event.EventBus;

import io.realm.Realm;
import io.realm.RealmChangeListener;
import io.realm.RealmResults;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.Subscriber;

/**
 * Store item backed by a PayItem, unlocked by the premium membership
 */
public class PayStoreItem extends ResourceStoreItem
{
    private PayItem payItem;
    private RealmResults<PayItem> payItemQuery;
    /**
     * The id that was passed in, kept here because the base holds -1 as its resource id.
     */
    private int payId;
    private Context context;
    /**
     * The pay id for which getDetailImageUrls returns no picture.
     */
    public final int fixedId = 11;

    /**
     * Needs an open Realm: the base constructor opens it before loadResource below reads the
     * inherited realm field.
     */
    public PayStoreItem(int id)
    {
        super(-1);
        this.payId = id;
        loadResource(id);
    }

    public PayStoreItem(Context context, int id)
    {
        this(id);
        this.context = context;
    }

    @Nullable
    public String getDisplayName()
    {
        // Returns an empty string, not null, until the PayItem query has delivered a row.
        return payItem != null ? payItem.realmGet$name() : "";
    }

    public boolean isPayItem()
    {
        return true;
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
        // Gives an empty list for the fixed id or before the row loads. Otherwise it holds the
        // single pic value, which may itself be null.
        if (payId != fixedId && payItem != null)
        {
            urls.add(payItem.realmGet$pic());
        }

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
        // Visible only until the member is unlocked; after that the item shows a done state and no
        // button.
        return !isMemberUnlocked();
    }

    @Override
    public int getActionIcon()
    {
        // Icon 0 while premium is off, and the done drawable once it is on.
        return !isMemberUnlocked() ? 0 : R.drawable.store_done;
    }

    @Override
    public String getActionText()
    {
        int id = !isMemberUnlocked() ? R.string.unlock_try_free : R.string.purchased;
        return PotoApplication.getAppContext().getResources().getString(id);
    }

    @Override
    public boolean isLocked()
    {
        return true;
    }

    @Override
    public boolean isMemberUnlocked()
    {
        // Asks BillingManager on every call, so each action getter reads the premium state again.
        return BillingManager.getInstance().updatePremiumState();
    }

    @Override
    public String startDownload(DownloadManager.DownloadListener listener)
    {
        return super.startDownload(listener);
    }


    private void loadResource(int resourceId)
    {
        // Negative ids skip both the query and the request, which leaves payItem null.
        if (resourceId >= 0)
        {
            if (payItemQuery == null)
            {
                RealmResults<PayItem> query =
                        realm.where(PayItem.class)
                                .equalTo("id", resourceId)
                                .findAllAsync();
                // Fires when the async query first completes, and again each time a matching row
                // changes, including after the upsert in onPayItemReceived.
                query.addChangeListener(new RealmChangeListener<RealmResults<PayItem>>()
                {
                    @Override
                    public void onChange(RealmResults<PayItem> element)
                    {
                        if (element.size() > 0)
                        {
                            // loaded
                            payItem = element.first();
                            // A null error signals a plain change. The event carries no id, so
                            // observers cannot tell which item changed.
                            EventBus.getInstance().post(new ErrorEvent(null));
                        }
                    }
                });
                // Holds the results so the null check above builds the query only once.
                payItemQuery = query;

                // request info
                RESTfulFactory.handleRequest(RESTfulFactory.getInstance().create(MaterialApiService.class)
                        .getPayItem(resourceId, PotoApplication.getInstance().getVersionCode()))
                        .subscribe(new Subscriber()
                        {
                            @Override
                            public void onCompleted()
                            {

                            }

                            @Override
                            public void onError(Throwable e)
                            {
                                // Failures are printed and, like the base class, posted as an ErrorEvent.
                                e.printStackTrace();
                                EventBus.getInstance().post(new ErrorEvent(new AndroidException("PayItem", e)));
                            }

                            @Override
                            public void onNext(Object arg0)
                            {
                                // Responses go straight into Realm; payItem is set later by the
                                // query listener, not here.
                                onPayItemReceived((PayItem) arg0);
                            }

                            public void onPayItemReceived(final PayItem payMeta)
                            {
                                realm.executeTransaction(new Realm.Transaction()
                                {
                                    @Override
                                    public void execute(Realm realm)
                                    {
                                        if (payMeta != null)
                                        {
                                            // Upserts by primary key. A null response writes
                                            // nothing, so the listener is not triggered by it.
                                            realm.copyToRealmOrUpdate(payMeta);
                                        }
                                    }
                                });

                            }
                        });

            }
        }
    }

    @Override
    public Observable<Boolean> createUnlockObservable()
    {
        return null;
    }
}
