/*
 * Shows material preview images in a grid and logs one "material_completed" event once the images
 * that fill the first screen have loaded. newInstance packs the paths, a type string and a column
 * count into the arguments. onCreateView reads them back with defaults and builds an inline
 * adapter. Each bind either sets a packaged drawable, which reports completion at once, or loads a
 * file or web image through Picasso. The layout listener supplies the list height and the first
 * successful load supplies an item height. Only when both are known does updateVisibleCount fix
 * how many leading positions must load before checkLoadComplete reports.
 */
package com.LorreLio.potobase.shop.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.LorreLio.potobase.R;
import com.LorreLio.potobase.base.BaseFragment;
import com.LorreLio.potobase.base.PotoApplication;
import com.LorreLio.potobase.utils.EventTracker;
import com.LorreLio.potobase.utils.click.DebouncedClickListener;
import com.LorreLio.potobase.utils.density.DensityUtils;
import com.LorreLio.potobase.widget.recyclerview.WrapContentGridLayoutManager;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

/**
 * 素材的详细界面
 */
public class MaterialDetailFragment extends BaseFragment {


    private RecyclerView recyclerView;
    private List<String> imagePaths;

    private WrapContentGridLayoutManager layoutManager;

    /**
     * Screen density, read from the application context when the fragment is built; it turns the
     * 44dp top padding of label images into pixels.
     */
    private final float density = PotoApplication.getAppContext().getResources().getDisplayMetrics().density;

    private ItemClickListener itemClickListener;
    private String materialType;

    /**
     * List height in pixels from the first layout pass; it stays zero until then.
     */
    private int viewHeight;
    /**
     * Measured height of a loaded image, used as the row height when counting visible rows; it
     * stays zero until a load succeeds.
     */
    private int itemHeight;

    /**
     * How many leading positions must load before completion is reported. It stays zero until both
     * heights are known and is then fixed.
     */
    private int visibleItemCount;

    private int spanCount = 1;
    /**
     * Gap in pixels between grid columns and at both edges; it applies only when there is more
     * than one column.
     */
    private final int spacing = DensityUtils.dpToPx(20);

    /**
     * Adapter positions whose images Picasso has delivered. Rebinds can add the same position
     * again, and the contains check in checkLoadComplete tolerates that.
     */
    private List<Integer> loadedPositions = new ArrayList<>();

    /**
     * imagePaths must not be null. An ArrayList goes into the bundle directly and any other list
     * is copied first, since Bundle stores only string ArrayLists.
     */
    public static MaterialDetailFragment newInstance(List<String> imagePaths, String materialType, int spanCount) {
        Bundle args = new Bundle();
        ArrayList finalList;
        if (imagePaths instanceof ArrayList) {
            finalList = (ArrayList) imagePaths;
        } else {
            finalList = new ArrayList<>();
            finalList.addAll(imagePaths);
        }
        args.putStringArrayList("datadcv", finalList);
        args.putString("aaaa", materialType);
        args.putInt("span_count", spanCount);
        MaterialDetailFragment fragment = new MaterialDetailFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Acts only while the fragment is attached. Any exception, such as a null recyclerView before
     * onCreateView has run, is printed and ignored.
     */
    public void refreshAdapter() {
        if (isAdded()) {
            try {
                recyclerView.getAdapter().notifyDataSetChanged();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        Bundle bundle = getArguments();
        if (bundle != null) {
            imagePaths = bundle.getStringArrayList("datadcv");
            materialType = bundle.getString("aaaa", "notype");
            spanCount = bundle.getInt("span_count", 1);
        }
        // Missing arguments fall back to an empty list, the type "notype" and one column, so the
        // adapter never sees null paths or a column count below 1.
        if (imagePaths == null) {
            imagePaths = new ArrayList<>();
        }
        if (TextUtils.isEmpty(materialType)) {
            materialType = "notype";
        }
        if (spanCount <= 0) {
            spanCount = 1;
        }

        View view = inflater.inflate(R.layout.fragment_shop_material_detail, container, false);
        recyclerView = (RecyclerView) findViewIn(view, R.id.recycle_view);

        if (spanCount < 1) spanCount = 1;
        layoutManager = new WrapContentGridLayoutManager(getActivity(), spanCount);

        recyclerView.setLayoutManager(layoutManager);
        RecyclerView.Adapter adapter = new RecyclerView.Adapter() {
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                // Each new cell is a bare ImageView. When the host activity is a VipChecker whose
                // onTemplateShown returns true, a black color filter paints the drawn image solid
                // black.
                ImageView imageView = new ImageView(getActivity());
                if (getActivity() instanceof VipChecker && ((VipChecker) getActivity()).onTemplateShown()) {
                    imageView.setColorFilter(Color.BLACK);
                } else {
                    imageView.setColorFilter(null);
                }
                // Clicks are debounced and passed to the listener without a position; with no
                // listener set they do nothing.
                imageView.setOnClickListener(new DebouncedClickListener() {
                    @Override
                    public void onDebouncedClick(View v) {
                        if (itemClickListener != null) {
                            itemClickListener.onItemClick();
                        }
                    }
                });
                return new ImageViewHolder(imageView);
            }

            @Override
            public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
                String imagePath = imagePaths.get(position);
                ImageView itemView = (ImageView) holder.itemView;
                // The filter is set again on every bind because a recycled cell keeps the filter
                // it was last given.
                if (getActivity() instanceof VipChecker && ((VipChecker) getActivity()).onTemplateShown()) {
                    itemView.setColorFilter(Color.BLACK);
                } else {
                    itemView.setColorFilter(null);
                }
                final ImageView imageView = ((ImageViewHolder) holder).imageView;
                // screenWidthDp converted to pixels gives the image width for a single column.
                int screenWidth = DensityUtils.dpToPx(getResources().getConfiguration().screenWidthDp);
                Log.e("msc", "width = " + screenWidth);
                if (spanCount > 1) {
                    imageView.setPadding(0, DensityUtils.dpToPx(10), 0, DensityUtils.dpToPx(10));
                    // With several columns the width shrinks to one column. For example, 1080 px,
                    // two columns and 60 px spacing give (1080 - 3 * 60) / 2 = 450.
                    screenWidth = (screenWidth - (spanCount + 1) * spacing) / spanCount;

                }
                if (imagePath.startsWith("resId://")) {
                    imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    imageView.setImageResource(Integer.valueOf(imagePath.substring(imagePath.lastIndexOf("/") + 1)));

                    imageView.setMinimumWidth(screenWidth);
                    // The drawable is sized to at least the column width and the list height minus
                    // bottom padding. Because it shows at once, completion is reported here
                    // without waiting for a count.
                    imageView.setMinimumHeight(recyclerView.getHeight() - recyclerView.getPaddingBottom());

                    reportCompleted(getActivity());
                } else {
                    if (!(imagePath.startsWith("http"))) {
                        imagePath = "file://" + imagePath;
                    }
                    // Label materials use 60 percent of the width, so 1080 becomes 648, and they
                    // get a 44dp top padding.
                    if (materialType != null && materialType.equals("label")) {
                        screenWidth = (int) (screenWidth * 0.6);
                        imageView.setPadding(0, (int) (44 * density), 0, 0);
                    }
                    // A resize height of 0 lets Picasso keep the aspect ratio; RGB_565 uses two
                    // bytes per pixel instead of four.
                    Picasso.with(PotoApplication.getAppContext())
                            .load(imagePath)
                            .config(Bitmap.Config.RGB_565)
                            .resize(screenWidth, 0)
                            .noFade()
                            .into(imageView, new Callback() {
                                @Override
                                public void onSuccess() {
                                    loadedPositions.add(holder.getAdapterPosition());
                                    //根据第一个item的高度计算最大可显示的数量
                                    if (visibleItemCount == 0) {
                                        // The first successful load measures its height to work
                                        // out how many items fit. Completion is then checked once
                                        // the count is known.
                                        imageView.measure(0, 0);
                                        itemHeight = imageView.getMeasuredHeight();
                                        updateVisibleCount();
                                    } else {
                                        // Once the count is fixed, each later success checks again
                                        // whether all leading positions have loaded.
                                        checkLoadComplete(getActivity());
                                    }
                                }

                                @Override
                                public void onError() {

                                }
                            });
                }
                Log.e("msc", imageView.getWidth() + "  " + imageView.getHeight());
            }

            @Override
            public int getItemCount() {
                return imagePaths != null ? imagePaths.size() : 0;
            }
        };

        recyclerView.setAdapter(adapter);
        recyclerView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                // Takes the list height once and removes the listener, so later size changes leave
                // viewHeight alone. If an image has already loaded, this call is the one that
                // fixes the count.
                viewHeight = v.getHeight();
                recyclerView.removeOnLayoutChangeListener(this);
                //结合默认大小判断是否可以完成加载
                updateVisibleCount();
            }
        });

        return view;
    }

    /**
     * Any leading position missing from loadedPositions returns without reporting.
     */
    private void checkLoadComplete(Context context) {
        for (int i = 0; i < visibleItemCount; i++) {
            if (!loadedPositions.contains(i)) {
                return;
            }
        }
        reportCompleted(context);
    }

    /**
     * 更新可视范围内item的数量
     */
    private void updateVisibleCount() {
        //结合默认大小判断是否可以完成加载
        if (!completed && visibleItemCount == 0 && viewHeight != 0 && itemHeight != 0) {
            // Rows that fit (at least one), times the column count, capped by the number of
            // images. For example, a 1800 px list with 500 px items and two columns gives 3 * 2 =
            // 6, capped to 4 when there are four images.
            visibleItemCount = Math.min(Math.max(1, viewHeight / itemHeight) * spanCount, imagePaths.size());
            checkLoadComplete(getActivity());
        }
    }

    /**
     * Set by the first reportCompleted call and never cleared, so the event fires at most once per
     * fragment instance.
     */
    private boolean completed;

    /**
     * Logs the "material_completed" event only once.
     */
    private synchronized void reportCompleted(Context context) {
        if (completed) return;
        completed = true;

        // With no context given, it falls back to the activity and then to the application's
        // current context. If all are null the event is dropped, but the flag stays set.
        if (context == null) {
            context = getActivity();
        }
        if (context == null) {
            context = PotoApplication.currentContext;
        }
        if (context != null) {
            EventTracker.create2(context).logEvent("material_completed");
        }
    }

    public void setItemClickListener(ItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public interface ItemClickListener {
        void onItemClick();
    }

    /**
     * itemView must be an ImageView, as onCreateViewHolder always makes it.
     */
    private class ImageViewHolder extends RecyclerView.ViewHolder {
        ImageView imageView;

        public ImageViewHolder(View itemView) {
            super(itemView);
            imageView = (ImageView) itemView;
        }
    }

    /**
     * Implemented by the host activity to decide whether images are blacked out; it is asked on
     * create and on every bind.
     */
    public interface VipChecker {
        boolean onTemplateShown();
    }
}
