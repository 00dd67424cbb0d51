/*
 * Shows the store's sections in a ListView and keeps that list in step with the StoreRepository.
 * initViews creates the repository, initData finds the list view, and initListeners builds the
 * adapter over the repository's section list, loads the cached index and subscribes to the
 * repository's error events. initListeners needs the repository and list view to exist already, so
 * it must run after the other two. The list is redrawn through onTemplateHidden on every onStart
 * and on each event whose error is null. onDestroy ends the subscription and closes the
 * repository.
 */
package com.LorreLio.potobase.shop.view;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.LorreLio.potobase.R;
import com.LorreLio.potobase.base.BaseActivity;
import com.LorreLio.potobase.shop.item.StoreRepository;

import java.util.HashMap;
import java.util.List;

import rx.Subscriber;
import rx.Subscription;

public class BaseStoreMainActivity extends BaseActivity {
    /**
     * Kept from initListeners until onDestroy, so the static event stream stops calling into this
     * activity once it is destroyed.
     */
    private Subscription subscription;
    private ListView listView;
    private StoreAdapter adapter;
    private StoreRepository repository;

    @Override
    protected void onDestroy() {
        if (subscription != null && !subscription.isUnsubscribed()) {
            subscription.unsubscribe();
        }

        // Null when initViews never ran.
        if (repository != null) {
            repository.close();
        }

        super.onDestroy();
    }

    @Override
    protected void initViews() {
        setContentView(R.layout.activity_shop_main);

        repository = new StoreRepository();
    }

    @Override
    protected void initData() {
        listView = (ListView) findViewByRes(R.id.list_content_view);
    }

    @Override
    protected void initListeners() {
        onTemplateShown();
        // Resource id 0 is never inflated, because getView builds every row itself. The adapter
        // holds the repository's own section list, so changes to that list appear after
        // notifyDataSetChanged.
        adapter = new StoreAdapter(this, 0, repository.getSections());
        listView.setAdapter(adapter);

        repository.loadCachedIndex();
        subscription = StoreRepository.observeStoreErrors().subscribe(new Subscriber() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onNext(Object o) {
                handleStoreUpdate((StoreRepository.StoreErrorEvent) o);
            }

            public void handleStoreUpdate(StoreRepository.StoreErrorEvent event) {
                // Only events without an error redraw the list. Error events are dropped.
                if (event.error == null) {
                    onTemplateHidden();
                }
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Relies on the adapter set in initListeners, because notifyDataSetChanged is called on
        // it.
        onTemplateHidden();
    }

    @Override
    protected void onResume() {
        super.onResume();
        getTracker().logEvent("Dis_Store");
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * The row content for each list position. getView casts it to StoreMainListItemView, so an
     * override must return that type.
     */
    public View createItemView(Context context) {
        return new StoreMainListItemView(context);
    }

    private void onTemplateShown() {

    }

    private void onTemplateHidden() {
        adapter.notifyDataSetChanged();
    }

    class StoreAdapter extends ArrayAdapter<StoreRepository.Section> {
        private List<StoreRepository.Section> items;
        /**
         * Holds one view per position for the adapter's lifetime. convertView is never reused, so
         * position 3 always gets the same FrameLayout back.
         */
        private HashMap<Integer, View> viewCache;

        private Context context;

        public StoreAdapter(Context context, int resourceId, List<StoreRepository.Section> objects) {
            super(context, resourceId, objects);
            this.context = context;
            this.items = objects;
            viewCache = new HashMap<>();
        }

        @NonNull
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = null;
            // While the activity is finishing, this returns a bare placeholder View, or null when
            // there is no parent, and binds nothing.
            if (isFinishing()) {
                if (parent != null) {
                    view = new View(parent.getContext());
                }
            } else {
                if (!viewCache.containsKey(position)) {
                    FrameLayout layout = new FrameLayout(context);
                    view = layout;
                    layout.addView(createItemView(context));
                    viewCache.put(position, view);
                } else {
                    view = viewCache.get(position);
                }

                // Content is rebound on every call, for new and cached rows alike, so a section
                // that has changed since the last call shows its current data.
                StoreMainListItemView itemView = (StoreMainListItemView) ((ViewGroup) view).getChildAt(0);
                itemView.setContent(items.get(position));
            }
            return view;
        }
    }
}
