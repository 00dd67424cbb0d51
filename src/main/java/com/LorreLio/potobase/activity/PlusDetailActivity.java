/*
 * Shows the paid-tier feature list with two purchase buttons and sends taps into BillingManager
 * flows. initData finds the views and may append a discount from AppStateHolder.homeConfigs to the
 * subscribe button. initListeners then fills three parallel resource arrays, attaches
 * PlusItemsAdapter and calls check to set button visibility from the current subscription. The try
 * button may detour through a rating prompt first, but closing the rating dialog, or the guide
 * returning result 111, still ends in the purchase flow under request code 2353. Otto events
 * refresh the buttons on a config change and close the screen once a purchase arrives.
 */
package com.LorreLio.potobase.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.LorreLio.potobase.R;
import com.LorreLio.potobase.base.BaseActivity;
import com.LorreLio.potobase.config.AppStateHolder;
import com.LorreLio.potobase.home.viewmodel.HomeConfigEntity;
import com.LorreLio.potobase.utils.EventTracker;
import com.LorreLio.potobase.utils.FeedbackPrompts;
import com.LorreLio.potobase.utils.PrefsUtils;
import com.LorreLio.potobase.utils.billing.BillingManager;
import com.LorreLio.potobase.utils.billing.ConfigUpdatedEvent;
import com.LorreLio.potobase.utils.billing.PurchaseEvent;
import com.LorreLio.potobase.utils.density.DensityUtils;
import com.LorreLio.potobase.widget.RateDialog2;
import com.LorreLio.potobase.widget.rate.RateGuideActivity;
import com.LorreLio.potobase.widget.recyclerview.SpaceItemDecoration;
import com.LorreLio.potobase.widget.recyclerview.WrapContentLinearLayoutManager;
import com.squareup.otto.Subscribe;

public class PlusDetailActivity extends BaseActivity {

    /**
     * Kept so the inner adapter can inflate its rows with this activity as the context.
     */
    private Context activityContext;
    private RecyclerView recyclerView;
    private Button subscribeButton;
    private Button tryButton;
    private ImageView backImage;

    /**
     * Parallel arrays filled in onTemplateShown: one index gives a row's image, title and
     * description. The length of itemImageIds sets the row count, so all three arrays must stay
     * the same length.
     */
    private int[] itemImageIds;
    private int[] itemTitleIds;
    private int[] itemIntroduceIds;
    /**
     * Launch source read from the intent extras in onTemplateShown and logged by trackFromSource
     * on each purchase tap; null when the screen was started without the extras.
     */
    private String fromPosition;
    private String fromElement;
    private View subscribeLayout;


    /**
     * A null context returns without starting anything. The two arguments travel as extras and end
     * up in fromPosition and fromElement.
     */
    public static void start(Context context,String position, String element) {
        if (context == null) {
            return;
        }
        Intent intent = new Intent(context, PlusDetailActivity.class);
        intent.putExtra("key_from_position", position);
        intent.putExtra("key_from_element", element);
        context.startActivity(intent);
    }

    @Override protected void onDestroy() {
        super.onDestroy();
    }

    @Override protected void initViews() {
        activityContext = this;
        setContentView(R.layout.activity_plus_detail);
    }

    @Override protected void initData() {
        recyclerView = (RecyclerView) findViewByRes(R.id.recyclerView);
        subscribeButton = (Button) findViewByRes(R.id.btn_subscribe);
        subscribeLayout = findViewByRes(R.id.layout_subscribe);
        tryButton = (Button) findViewByRes(R.id.btn_try);
        backImage = (ImageView) findViewByRes(R.id.img_back);
        String revenuePrice = null;
        // Null configs or null entries are skipped and leave the layout text. Only the first entry
        // whose key is plus_annually_discount and whose value is non-empty is used, and the break
        // stops a second match from appending again. With a value of 30% the button reads its
        // layout text, a space, the save string, a space, then 30%.
        if (AppStateHolder.homeConfigs != null) {
            for (HomeConfigEntity entity : AppStateHolder.homeConfigs) {
                if (entity != null && "plus_annually_discount".equals(entity.key) && !TextUtils.isEmpty(entity.value)) {
                    revenuePrice = entity.value;
                    subscribeButton.setText(subscribeButton.getText() + " " + getString(R.string.plus_subscribe_save) + " " + revenuePrice);
                    break;
                }
            }
        }
        // The back image and the subscribe layout share onClick with the two buttons.
        setOnClickListeners(new View[]{tryButton,subscribeButton,subscribeLayout, backImage});
    }

    @Override protected void initListeners() {
        recyclerView.setLayoutManager(new WrapContentLinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        // Rows are separated by 1 dp converted to pixels.
        recyclerView.addItemDecoration(new SpaceItemDecoration(DensityUtils.dpToPx(1.f)));
        // onTemplateShown must run before check: it sets the adapter that check refreshes, and
        // check also relies on the button fields found in initData.
        onTemplateShown();
        check(null);
        BillingManager.getInstance().bindToActivity(this);
    }

    @Override protected void onResume() {
        super.onResume();
        // Repeats the bind from initListeners each time the activity comes back to the foreground.
        BillingManager.getInstance().bindToActivity(this);
    }

    /**
     * Logs the page entry, copies the launch extras into fields, builds the seven-row feature
     * arrays and attaches the adapter.
     */
    private void onTemplateShown() {
        getTracker().logEvent("plus_enterpage");
        if (getIntent() != null) {
            fromPosition = getIntent().getStringExtra("key_from_position");
            fromElement = getIntent().getStringExtra("key_from_element");
        }
        itemImageIds = new int[]{R.drawable.plus_all_design_templates, R.drawable.plus_elements_library,
                R.drawable.plus_font_packages,
                R.drawable.plus_professional_filters,
                R.drawable.plus_unlock_colour_wheel,
                R.drawable.plus_remove_watermark,
                R.drawable.plus_no_more_ads};
        itemTitleIds = new int[]{R.string.plus_All_Design_Templates, R.string.plus_Elements_Library,
                R.string.plus_Font_Packages, R.string.plus_Professional_Filters, R.string.plus_Unlock_Colour_wheel,
                R.string.plus_Remove_Watermark, R.string.plus_No_More_Ads};
        itemIntroduceIds = new int[]{R.string.plus_All_Design_Templates_introduce, R.string.plus_Elements_Library_introduce,
                R.string.plus_Font_Packages_introduce, R.string.plus_Professional_Filters_introduce, R.string.plus_Unlock_Colour_wheel_introduce,
                R.string.plus_Remove_Watermark_introduce, R.string.plus_No_More_Ads_introduce};
        PlusItemsAdapter adapter = new PlusItemsAdapter();
        recyclerView.setAdapter(adapter);
    }

    /**
     * Rating detour before the monthly purchase. It stamps the feedback time, then either opens
     * RateGuideActivity with request 101, which onActivityResult handles, or shows RateDialog2.
     */
    private void onTemplateHidden() {
        PrefsUtils.setFeedbackShowTime(System.currentTimeMillis());
        EventTracker.create2(self).logEvent("comment");
        if (FeedbackPrompts.shouldShowRateGuide()) {
            startActivityForResult(new Intent(this, RateGuideActivity.class), 101);
        } else {
            RateDialog2 rateDialog = RateDialog2.create(self);
            rateDialog.show();
            // The listener fires on any dismissal of the dialog, so every way of closing it
            // continues to the purchase flow.
            rateDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override public void onDismiss(DialogInterface dialogInterface) {
                    EventTracker.create2(self).logEvent("comment_close");
                    BillingManager.getInstance().launchPurchaseFlow(PlusDetailActivity.this, 2353, "");
                }
            });
        }
    }

    /**
     * True only when feedback is not suppressed and both the down and save counters are non-zero.
     * For example, a save count of 0 sends the try button straight to the purchase flow.
     */
    private boolean shouldShowRate() {
        return !FeedbackPrompts.isFeedbackSuppressed() && PrefsUtils.getDownCount() != 0 && PrefsUtils.getSaveCount() != 0;
    }


    @Override public void onClick(View view) {
        super.onClick(view);
        switch (view.getId()) {
            // Both the yearly button and the layout shown to existing plus subscribers start the
            // upgrade flow under request 2353.
            case R.id.btn_subscribe:
            case R.id.layout_subscribe:
                trackFromSource();
                EventTracker.create2(this).logEvent("IAP_YEAR");
                BillingManager.getInstance().launchUpgradeFlow(PlusDetailActivity.this, 2353, "");
                break;
            case R.id.btn_try:
                getTracker().logEvent("plus_tryforfree");
                trackFromSource();
                EventTracker.create2(this).logEvent("IAP_MONTH");
                if (shouldShowRate()) {
                    onTemplateHidden();
                } else {
                    BillingManager.getInstance().launchPurchaseFlow(PlusDetailActivity.this, 2353, "");
                }
                break;
            case R.id.img_back:
                finish();
                break;
        }
    }

    /**
     * Logs the launch position and element when they are non-empty. An element containing Filter,
     * Sticker or Font is logged a second time as that bare category, so FilterRetro logs
     * FilterRetro and then Filter. The checks run in that order and are case-sensitive, so an
     * element containing both Sticker and Font logs only Sticker.
     */
    private void trackFromSource() {
        if (!TextUtils.isEmpty(fromPosition)) {
            getTracker().logEvent("IAPFrom_position", fromPosition);
        }
        if (!TextUtils.isEmpty(fromElement)) {
            getTracker().logEvent("IAPFrom_element", fromElement);
            if (fromElement.contains("Filter")) {
                getTracker().logEvent("IAPFrom_element", "Filter");
            } else if (fromElement.contains("Sticker")) {
                getTracker().logEvent("IAPFrom_element", "Sticker");
            } else if (fromElement.contains("Font")) {
                getTracker().logEvent("IAPFrom_element", "Font");
            }
        }
    }
    /**
     * Request 2353 goes to BillingManager first and reaches super only if it is not handled there.
     * Request 101 with result 111 from the rate guide resumes the purchase flow. Request 101 with
     * any other result, and every other request code, goes to super.
     */
    @Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 2353) {
            if (!BillingManager.getInstance().handleActivityResult(resultCode, data, PlusDetailActivity.this)) {
                super.onActivityResult(requestCode, resultCode, data);
            }
        } else if (requestCode == 101 && resultCode == 111) {
            EventTracker.create2(self).logEvent("comment_close");
            BillingManager.getInstance().launchPurchaseFlow(PlusDetailActivity.this, 2353, "");
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Called with null from initListeners and by Otto with a ConfigUpdatedEvent; the event itself
     * is ignored and the state is read from BillingManager. Pro hides every purchase control. Plus
     * keeps only the subscribe layout, which starts the upgrade flow. No subscription shows both
     * buttons.
     */
    @Subscribe public void check(ConfigUpdatedEvent event) {
        if (BillingManager.getInstance().hasProSubscription()) {
            subscribeButton.setVisibility(View.GONE);
            tryButton.setVisibility(View.GONE);
            subscribeLayout.setVisibility(View.GONE);
        } else if (BillingManager.getInstance().hasPlusSubscription()) {
            tryButton.setVisibility(View.GONE);
            subscribeButton.setVisibility(View.GONE);
            subscribeLayout.setVisibility(View.VISIBLE);
        } else {
            tryButton.setVisibility(View.VISIBLE);
            subscribeButton.setVisibility(View.VISIBLE);
            subscribeLayout.setVisibility(View.GONE);
        }
        // The null checks let this run before the list has an adapter.
        if (recyclerView != null && recyclerView.getAdapter() != null) {
            recyclerView.getAdapter().notifyDataSetChanged();
        }
    }

    /**
     * Closes the screen only for events that carry a purchase; a null purchase leaves it open.
     */
    @Subscribe public void event(final PurchaseEvent event) {
        if (event.getPurchase() != null) {
            PlusDetailActivity.this.finish();
        }
    }


    /**
     * Row 0 is a header; rows 1 onward each show one feature from the parallel arrays.
     */
    private class PlusItemsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        @Override public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            RecyclerView.ViewHolder holder;
            if (viewType == 0) {
                View labelView = LayoutInflater.from(activityContext).inflate(R.layout.item_plus_first, parent, false);
                holder = new PlusTextHolder(labelView);
            } else {
                View itemView = LayoutInflater.from(activityContext).inflate(R.layout.item_plus, parent, false);
                holder = new ItemViewHolder(itemView);
            }
            return holder;
        }

        @Override public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            if (position == 0) {
                PlusTextHolder viewHolder = (PlusTextHolder) holder;
                viewHolder.updateLabel();
            } else {
                ItemViewHolder viewHolder = (ItemViewHolder) holder;
                // Shifts past the header, so row 3 reads index 2, the font packages entry.
                int realPosition = position - 1;
                viewHolder.imageView.setImageResource(itemImageIds[realPosition]);
                viewHolder.titleView.setText(itemTitleIds[realPosition]);
                viewHolder.introduceView.setText(itemIntroduceIds[realPosition]);
            }
        }

        @Override public int getItemCount() {
            // Shows only the header when the arrays are unset; otherwise seven features plus the
            // header give 8 rows.
            return itemImageIds == null ? 1 : itemImageIds.length + 1;
        }

        /**
         * Uses the same rule as onBindViewHolder, so the cast there matches the holder created in
         * onCreateViewHolder.
         */
        @Override public int getItemViewType(int position) {
            if (position == 0) {
                return 0;
            } else {
                return 1;
            }
        }
    }


    /**
     * Caches the image, title and description views of one feature row so that binding does no
     * lookups.
     */
    private class ItemViewHolder extends RecyclerView.ViewHolder {

        public ImageView imageView;
        public TextView titleView;
        public TextView introduceView;


        public ItemViewHolder(View itemView) {
            super(itemView);
            imageView = (ImageView) itemView.findViewById(R.id.image);
            titleView = (TextView) itemView.findViewById(R.id.tv_title);
            introduceView = (TextView) itemView.findViewById(R.id.tv_introduce);
        }
    }

    /**
     * Looks up text_tttt once in the constructor and exposes it to subclasses as textView.
     */
    public static abstract class BaseItemViewHolder extends RecyclerView.ViewHolder {
        protected TextView textView;

        public BaseItemViewHolder(View itemView) {
            super(itemView);
            textView = (TextView) itemView.findViewById(R.id.text_tttt);
        }
    }

}
