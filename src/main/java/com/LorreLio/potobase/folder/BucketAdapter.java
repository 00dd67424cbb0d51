/*
 * Shows image buckets in a RecyclerView framed by one header row and one footer row, and copies
 * the chosen bucket's name into a TextView inside the container passed to the constructor. Adapter
 * position p maps to bucket index p - 1, so getItemCount, getItemViewType, getBucket and the click
 * handlers all rely on that one-row offset. selectedBucket and selectedPosition are the shared
 * state: the click handlers set them and report to the BucketSelectListener, and setBuckets reuses
 * selectedPosition to reselect after the list changes. makeView lets the adapter also serve as a
 * ViewSwitcher.ViewFactory.
 */
package com.LorreLio.potobase.folder;

import android.app.Activity;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.LorreLio.potobase.R;
import com.LorreLio.potobase.base.ResourceUtils;
import com.LorreLio.potobase.entity.ImageBucket;
import com.LorreLio.potobase.utils.density.DensityUtils;
import com.LorreLio.potobase.utils.imagecache.PicassoProvider;

import de.morrox.fontinator.FontTextView;
import de.morrox.fontinator.utilities.TypefaceLoader;

import java.util.ArrayList;
import java.util.List;

public class BucketAdapter extends RecyclerView.Adapter implements ViewSwitcher.ViewFactory {

    private LinearLayout container;

    private List<ImageBucket> buckets = new ArrayList<>();
    private ImageBucket selectedBucket;

    /**
     * Bucket index (adapter position minus one) of the last clicked row. It starts at 0, so
     * setBuckets reselects the first bucket until a row is clicked.
     */
    private int selectedPosition;

    private TextView currentBucketText;

    private BucketSelectListener listener;

    /**
     * View type ids. getItemViewType gives the header id to the first position, the footer id to
     * the last, and the item id to every other position.
     */
    private int headerType = 0;
    private int footerType = 1;
    private int itemType = 2;

    private Activity activity;
    private LayoutInflater inflater;

    public BucketAdapter(@NonNull Activity activity, @NonNull LinearLayout container, @NonNull List<ImageBucket> buckets, BucketSelectListener listener) {
        this.buckets = buckets;
        this.activity = activity;
        this.inflater = LayoutInflater.from(activity);
        this.listener = listener;
        this.container = container;
        // The container must hold a TextView with id text_current_bucket, because the cast and
        // every later setText call depend on it.
        currentBucketText = (TextView) container.findViewById(R.id.text_current_bucket);
        showFirstBucket();
    }


    /**
     * Hides the whole container when there are no buckets. Otherwise it selects index 0 but leaves
     * the container's visibility as it was.
     */
    private void showFirstBucket() {

        if (buckets == null || buckets.size() <= 0) {
            container.setVisibility(View.GONE);
            return;
        }
        selectedBucket = buckets.get(0);
        currentBucketText.setText(selectedBucket.getBucketName());
    }

    /**
     * Clamps a negative index to 0, hides the container when the index is past the end, and
     * otherwise makes the container visible and selects that bucket. For example, with two buckets
     * an index of 2 hides the container.
     */
    private void showBucket(int positon) {
        if (positon < 0) {
            positon = 0;
        }

        if (buckets == null || buckets.size() <= positon) {
            container.setVisibility(View.GONE);
            return;
        }
        container.setVisibility(View.VISIBLE);
        selectedBucket = buckets.get(positon);
        currentBucketText.setText(selectedBucket.getBucketName());
    }

    @Override
    public View makeView() {
        FontTextView txt = new FontTextView(activity, null);
        txt.setTextColor(Color.WHITE);
        txt.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 11);
        txt.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
        txt.setMaxWidth(DensityUtils.dpToPx(120f));
        txt.setFont(ResourceUtils.getString2(R.string.font_Roboto_Regular));
        txt.setLetterSpace(1.15f);
        txt.setUpperCase(TypefaceLoader.TRANSFORM.UPPERCASE);
        txt.setTextColor(Color.BLACK);
        txt.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.MATCH_PARENT));
        return txt;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindViewHolder((BaseViewHolder) holder, position);
    }

    public BaseViewHolder createHolder(ViewGroup parent, int viewType) {
        BaseViewHolder holder;
        if (viewType == headerType) {
            holder = new BaseViewHolder(inflater.inflate(R.layout.item_header_image_picker_bucket, parent, false));
        } else if (viewType == footerType) {
            holder = new BaseViewHolder(inflater.inflate(R.layout.item_footer_image_picker_bucket, parent, false));
        } else {
            View view = inflater.inflate(R.layout.item_image_picker_bucket, parent, false);
            holder = new BucketViewHolder(view);
        }
        return holder;
    }

    /**
     * Header and footer holders are left unbound. Only item rows get a title, count, cover and
     * click listener.
     */
    public void bindViewHolder(final BaseViewHolder holder, final int position) {
        if (holder.getItemViewType() == itemType && holder instanceof BucketViewHolder) {
            BucketViewHolder bucketViewHolder = (BucketViewHolder) holder;
            // position is an adapter position, so getBucket subtracts one. The item view type
            // means position lies between 1 and the bucket count.
            final ImageBucket bucket = getBucket(position);
            bucketViewHolder.titleView.setText(bucket.getBucketName());
            bucketViewHolder.countView.setText(Integer.toString(bucket.getImageCount()));
            // The cover is the bucket's first image. When the bucket has no images, no load is
            // started for this holder.
            if (bucket.getImages().size() > 0) {
                PicassoProvider.getInstance(activity).load(bucket.getImages().get(0).getFile()).fit().centerCrop().into(bucketViewHolder.coverView, null);
            }
            // Buckets are matched by id, not by reference, so a reloaded list made of new objects
            // still highlights the selected bucket.
            if (selectedBucket != null && bucket.getBucketId().equals(selectedBucket.getBucketId())) {
                bucketViewHolder.titleView.setSelected(true);
                bucketViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Clicking the bucket that is already selected only records its index and
                        // reports null to the listener. No rebind follows, since the highlight
                        // does not change.
                        selectedPosition = position - 1;
                        if (listener != null) {
                            listener.onBucketSelected(null);
                        }
                    }
                });
            } else {
                bucketViewHolder.titleView.setSelected(false);
                bucketViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // position was captured at bind time. Position 3 stores index 2, the same
                        // index getBucket reads for that row.
                        selectedPosition = position - 1;
                        selectedBucket = bucket;
                        currentBucketText.setText(selectedBucket.getBucketName());
                        if (listener != null) {
                            listener.onBucketSelected(bucket);
                        }

                        // Rebinds every row, so the old bucket's title loses its selected state
                        // and the new one gains it.
                        notifyDataSetChanged();
                    }
                });
            }
        }
    }


    @Override
    public int getItemViewType(int position) {
        if (position == 0) {
            return headerType;
        } else if (position == getItemCount() - 1) {
            return footerType;
        }
        return itemType;
    }

    @Override
    public int getItemCount() {
        return buckets == null ? 0 : (buckets.size() + 2);
    }

    /**
     * Returns null when the list is null or the position is past the last bucket, as the footer
     * position is.
     */
    public ImageBucket getBucket(int position) {
        int index = position - 1;
        if (buckets == null || index >= buckets.size()) {
            return null;
        }
        return buckets.get(index);
    }

    /**
     * Keeps the old selectedPosition, so the bucket at the same index is shown and reported to the
     * listener. If the new list is too short for that index, the container is hidden and the
     * listener is not called.
     */
    public void setBuckets(List<ImageBucket> buckets) {
        this.buckets = buckets;
        showBucket(selectedPosition);
        if (listener != null) {
            if (buckets != null && buckets.size() > selectedPosition) {
                listener.onBucketSelected(buckets.get(selectedPosition));
            }
        }

        notifyDataSetChanged();
    }

    protected static class BaseViewHolder extends RecyclerView.ViewHolder {
        public BaseViewHolder(View itemView) {
            super(itemView);
        }
    }

    protected static class BucketViewHolder extends BaseViewHolder {
        TextView titleView;
        TextView countView;
        ImageView coverView;

        public BucketViewHolder(View itemView) {
            super(itemView);
            titleView = (TextView) itemView.findViewById(R.id.text_bucket_title);
            countView = (TextView) itemView.findViewById(R.id.text_bucket_total_num);
            coverView = (ImageView) itemView.findViewById(R.id.image_bucket_top);

            // Fails when the holder is created if the item layout lacks any of the three views,
            // rather than failing later during a bind.
            if (titleView == null || countView == null || coverView == null) {
                throw new RuntimeException("null your mfker");
            }
        }
    }

    public interface BucketSelectListener {
        void onBucketSelected(ImageBucket bucket);
    }

}
