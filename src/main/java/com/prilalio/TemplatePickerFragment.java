/*
 * Lets the user browse pose templates listed in pose/config.json. The templates appear in a
 * horizontal scaling pager, with a category label list below it. onCreate reads the templates and
 * gives each one its category index, its position inside the category and the category size.
 * onCreateView then wires the pager, the dot indicator and the category list together: when the
 * pager settles, its category is highlighted and centred, and tapping a category scrolls the pager
 * to that category's first template. Tapping a thumbnail or the apply view decodes that template's
 * pose image and passes it to the BitmapListener set through setListener.
 */
package com.prilalio;

import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PointF;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.LinearSmoothScroller;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.RelativeLayout;

import com.LorreLio.potobase.base.BaseFragment;
import com.LorreLio.potobase.utils.AssetUtils;
import com.LorreLio.potobase.utils.JsonFileReader;
import com.LorreLio.potobase.utils.ScreenUtil;
import com.LorreLio.potobase.utils.click.DebouncedClickListener;
import com.LorreLio.potobase.utils.density.DensityUtils;
import com.LorreLio.potobase.widget.IndicatorView;
import com.LorreLio.potobase.widget.roundedimageview.RoundedImageView;
import com.alphatech.photable.R;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;
import com.yarolegovich.discretescrollview.DiscreteScrollView;

import de.morrox.fontinator.FontTextView;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class TemplatePickerFragment extends BaseFragment {

    /**
     * The bitmap passed on may be null when the asset cannot be opened or decoded.
     */
    public interface  BitmapListener{void onBitmapReady(Bitmap bitmap);}

    /**
     * Supplied only through setListener, not taken from the host in onAttach. While it is null,
     * selections are decoded and then dropped.
     */
    private  BitmapListener listener;

    public static TemplatePickerFragment newInstance() {
        TemplatePickerFragment templeteFragment = new TemplatePickerFragment();
        return templeteFragment;
    }

    private final String logTag = "TempleteFragment";

    /**
     * Root asset folder for both the JSON config and every image name it lists.
     */
    private final String assetFolder = "pose";

    private AssetManager assets;
    /**
     * One entry per pager page, in config order. The adapter position equals the index in this
     * list.
     */
    private List<Template> templates;
    /**
     * Categories in order of first appearance, so the index of a category here equals
     * Template.categoryIndex.
     */
    private List<CategoryInfo> categories;

    private View backgroundView;
    private View applyView;
    private IndicatorView indicator;
    private DiscreteScrollView poseScroller;
    private RecyclerView thumbnailList;

    /**
     * Set only in the first global layout callback and 0 before it, which is why the pager adapter
     * is attached there.
     */
    private int thumbWidth, thumbHeight;


    private CategoryAdapter categoryAdapter;

    /**
     * Updated when the pager comes to rest. It stays null until the first scroll settles, and the
     * apply handler falls back to the first template in that case.
     */
    private Template selectedTemplate;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs in onCreate because onCreateView reads categories.get(0). It uses getActivity(), so
        // the fragment must already be attached.
        loadCategories();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.d2, container, false);
        backgroundView = findViewIn(root, R.id.mz);
        // Setting a listener makes the background clickable, so taps on it are consumed instead of
        // reaching views behind it.
        backgroundView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        applyView = findViewIn(root, R.id.a0x);

        indicator = (IndicatorView) findViewIn(root, R.id.lv);
        poseScroller = (DiscreteScrollView) findViewIn(root, R.id.sf);
        thumbnailList = (RecyclerView) findViewIn(root, R.id.sg);
        poseScroller.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // The listener removes itself so that only the first layout pass sizes the
                // thumbnails. Otherwise every later layout would install a fresh adapter.
                poseScroller.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                thumbHeight = poseScroller.getHeight();
                // Thumbnail width is the screen width minus 80dp (30 + 50). Height matches the
                // pager.
                thumbWidth = ScreenUtil.getScreenWidth() - DensityUtils.dpToPx(30 + 50);
                poseScroller.setAdapter(new TemplateAdapter());
            }
        });
        ((SimpleItemAnimator)poseScroller.getItemAnimator()).setSupportsChangeAnimations(false);

        poseScroller.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                // Acting only on idle skips the positions passed through during a fling and reacts
                // once, to the page the pager settles on.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    int position = poseScroller.getCurrentItem();
                    // getCurrentItem indexes templates directly, because the pager shows one page
                    // per template.
                    selectedTemplate = templates.get(position);
                    indicator.setIndicatorCount(selectedTemplate.categorySize);
                    indicator.setSelectedNum(selectedTemplate.indexInCategory);
                    categoryAdapter.selectedCategory = selectedTemplate.categoryIndex;
                    categoryAdapter.notifyDataSetChanged();
                    // Scrolls the category list so that the settled template's category moves to
                    // the centre.
                    thumbnailList.getLayoutManager().startSmoothScroll(categoryAdapter.scrollerFor(selectedTemplate.categoryIndex));
                }
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

            }
        });
        poseScroller.setItemTransitionTimeMillis(50);
        // Pages away from the centre shrink toward 0.8333333 of their size.
        poseScroller.setItemTransformer(
                new com.yarolegovich.discretescrollview.transform.ScaleTransformer.Builder()
                        .setMinScale(0.8333333f)
                        .build());

        // Requires at least one category. An unreadable or empty config leaves categories empty,
        // and get(0) then throws.
        indicator.setIndicatorCount(categories.get(0).count);

        thumbnailList.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
        // The adapter is built after thumbnailList is assigned, because its scroller field reads
        // thumbnailList.getContext() during construction.
        categoryAdapter = new CategoryAdapter();
        thumbnailList.setAdapter(categoryAdapter);


        applyView.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                // If the pager has never settled, apply uses the first template. With an empty
                // list the value stays null and nothing is sent.
                if (selectedTemplate == null && templates.size()>0) {
                    selectedTemplate = templates.get(0);
                }
                notifyTemplateSelected(selectedTemplate);
            }
        });

        return root;
    }

    private void notifyTemplateSelected(Template template) {
        if (template!=null){
            // The pose image is decoded synchronously on the calling thread before the listener is
            // told.
            Bitmap bitmap = loadBitmap(template.poseName);
            if (listener!=null)listener.onBitmapReady(bitmap);
        }
    }

    /**
     * Walks the templates once, opening a new category whenever categoryName differs from the
     * previous template's name. For example, names A, A, B give categories A (count 2) and B
     * (count 1), and the templates get categoryIndex/indexInCategory/categorySize of 0/0/2, 0/1/2
     * and 1/0/1. Templates of one category are expected to be contiguous, because a name that
     * reappears later opens a second category entry.
     */
    private void loadCategories() {
        assets = getActivity().getAssets();
        templates = readTemplates();
        categories = new ArrayList<>();

        // A seed that the first name normally differs from, so the first template opens a
        // category. categoryIndex starts at -1 so that first increment gives 0.
        String currentCategory = "0.0";
        CategoryInfo info;
        int currentCategorySize = 0;
        int categoryIndex = -1;
        int indexInCategory = 0;
        for (int i = 0; i < templates.size(); i++) {

            if (!currentCategory.equals(templates.get(i).categoryName)) {
                currentCategory = templates.get(i).categoryName;

                currentCategorySize = 0;
                // The size counts every template from i to the end that has this name.
                for (int j = i; j < templates.size(); j++) {
                    if (currentCategory.equals(templates.get(j).categoryName)) {
                        currentCategorySize++;
                    }
                }
                info = new CategoryInfo();
                info.name = templates.get(i).categoryName;
                info.count = currentCategorySize;
                categories.add(info);
                categoryIndex++;
                indexInCategory = 0;

                // The first template of a category is at index 0. The following templates of the
                // same category take the else branch and increment that index.
                templates.get(i).categoryIndex = categoryIndex;
                templates.get(i).indexInCategory = indexInCategory;
                templates.get(i).categorySize = currentCategorySize;

            } else {
                indexInCategory++;
                templates.get(i).categoryIndex = categoryIndex;
                templates.get(i).indexInCategory = indexInCategory;
                templates.get(i).categorySize = currentCategorySize;
            }
        }
    }

    /**
     * The config asset is copied to a temporary file because JsonFileReader reads from a File, and
     * the copy is deleted after parsing. On an IOException the empty list is returned, and the
     * fragment then shows no templates.
     */
    private List<Template> readTemplates() {
        List<Template> result = new ArrayList<>();
        try {
            // The anonymous TypeToken subclass keeps the generic element type, so Gson builds
            // Template objects and not maps.
            Type listType = new TypeToken<ArrayList<Template>>() {
            }.getType();
            File configFile = AssetUtils.copyAssetToTempFile(getActivity(), assetFolder +
                    "/" + "config" + ".json");
            result = JsonFileReader.readJson(configFile, listType);
            configFile.delete();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Returns null when the asset cannot be opened or BitmapFactory cannot decode it. The stream
     * is closed in finally whether or not decoding succeeds.
     */
    private Bitmap loadBitmap(String filename) {
        String path = assetFolder + "/" + filename;
        Bitmap bmp = null;
        InputStream in = null;
        try {
            in = assets.open(path);
            bmp = BitmapFactory.decodeStream(in);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return bmp;
    }

    /**
     * Shows one label per category and highlights selectedCategory. It owns the single smooth
     * scroller that both the pager callback and label taps use to centre a category.
     */
    private class CategoryAdapter extends RecyclerView.Adapter {
        public int selectedCategory;

        private final int itemWidth = DensityUtils.dpToPx(180);

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindCategoryHolder((CategoryViewHolder) holder, position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createCategoryHolder(parent, viewType);
        }

        /**
         * One scroller instance is reused, and its target is reset on each request through
         * scrollerFor.
         */
        LinearSmoothScroller scroller = new LinearSmoothScroller(thumbnailList.getContext()) {
            @Override
            protected float calculateSpeedPerPixel(DisplayMetrics displayMetrics) {
                // The speed is given in milliseconds per pixel, so 150 / dpi means 150 ms per
                // inch. At 480 dpi that is 0.3125 ms per pixel.
                return 150f / displayMetrics.densityDpi;
            }

            @Override
            public PointF computeScrollVectorForPosition(int i) {
                // Direction toward the target is taken from the list's LinearLayoutManager.
                return ((LinearLayoutManager) thumbnailList.getLayoutManager()).computeScrollVectorForPosition(i);
            }

            @Override
            public int calculateDxToMakeVisible(View view, int snapPreference) {
                final RecyclerView.LayoutManager layoutManager = getLayoutManager();
                if (layoutManager == null || !layoutManager.canScrollHorizontally()) {
                    return 0;
                }
                final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams)
                        view.getLayoutParams();
                // Margins are included so that the whole item, not just its content, is centred.
                final int left = layoutManager.getDecoratedLeft(view) - params.leftMargin;
                final int right = layoutManager.getDecoratedRight(view) + params.rightMargin;
                // offset that brings the item to the horizontal center of the list
                int width = thumbnailList.getWidth() / 2 - view.getWidth() / 2;
                // Both edges are widened by half the list width minus half the item width. For a
                // 1000px list with no padding and a 200px item at left 100, width is 400 and the
                // span is -300..700, which fills the box, so dx is 300 and the item moves to
                // 400..600.
                final int dx = calculateDtToFit(left - width, right + width,
                        layoutManager.getPaddingLeft(),
                        layoutManager.getWidth() - layoutManager.getPaddingRight(),
                        snapPreference);
                return dx;
            }
        };

        public LinearSmoothScroller scrollerFor(int pos) {
            // Position 0 and any index outside the list both target the first category.
            if (pos > 0 && pos < getItemCount()) {
                scroller.setTargetPosition(pos);
            } else {
                scroller.setTargetPosition(0);
            }
            return scroller;
        }

        @Override
        public int getItemCount() {
            return categories.size();
        }

        public CategoryViewHolder createCategoryHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.d3, parent, false);
            final CategoryViewHolder holder = new CategoryViewHolder(view);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int categoryIndex = holder.getAdapterPosition();
                    int position = 0;
                    // Finds the first template whose category name matches the tapped label. The
                    // position stays 0 if none matches.
                    for (int i = 0; i < templates.size(); i++) {
                        if (templates.get(i).categoryName.equals(categories.get(categoryIndex).name)) {
                            position = i;
                            break;
                        }
                    }
                    // The pager's idle callback runs after this scroll and sets selectedTemplate
                    // and the indicator. The label highlight is updated here at once.
                    poseScroller.smoothScrollToPosition(position);
                    selectedCategory = categoryIndex;
                    thumbnailList.getLayoutManager().startSmoothScroll(categoryAdapter.scrollerFor(selectedCategory));
                    notifyDataSetChanged();
                }
            });
            return holder;
        }

        public void bindCategoryHolder(CategoryViewHolder holder, int position) {
            holder.label.setText(categories.get(position).name);
            // The selected category label gets one colour and all other labels get a grey.
            if (position == selectedCategory) {
                holder.label.setTextColor(Color.parseColor("#6c00ff"));
            } else {
                holder.label.setTextColor(Color.parseColor("#8d8d8d"));
            }
        }
    }

    /**
     * Shows one page per template. It is created only after the first layout, so thumbWidth and
     * thumbHeight are already known.
     */
    private class TemplateAdapter extends RecyclerView.Adapter {
        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindThumbnailHolder((ThumbnailViewHolder) holder, position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createThumbnailHolder(parent, viewType);
        }

        @Override
        public int getItemCount() {
            return templates.size();
        }

        public ThumbnailViewHolder createThumbnailHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.d4, parent, false);
            final ThumbnailViewHolder holder = new ThumbnailViewHolder(view);
            // Every page is thumbWidth wide and fills the pager's height.
            ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(thumbWidth, ViewGroup.LayoutParams.MATCH_PARENT);
            holder.itemView.setLayoutParams(layoutParams);
            holder.itemView.setOnClickListener(new DebouncedClickListener() {
                @Override
                public void onDebouncedClick(View v) {
                    // Tapping a page applies that template directly, without changing
                    // selectedTemplate.
                    notifyTemplateSelected(templates.get(holder.getAdapterPosition()));
                }
            });
            return holder;
        }

        public void bindThumbnailHolder(ThumbnailViewHolder holder, int position) {
            // The thumbnail is decoded from assets again on every bind, with no cache.
            Bitmap bmp = loadBitmap(templates.get(position).thumbName);
            int imgW = bmp.getWidth();
            int imgH = bmp.getHeight();
            int newWidth;
            int newHeight;

            // fit the image into the item while keeping its aspect ratio
            if (imgW / (float) imgH > thumbWidth / (float) thumbHeight) {
                // The image is wider than the slot, so width is the limit. A 600x400 image in a
                // 300x400 slot becomes 300x200.
                newWidth = thumbWidth;
                newHeight = (int) (thumbWidth * (imgH / (float) imgW));
            } else {
                newHeight = thumbHeight;
                // The image is taller than or equal to the slot, so height is the limit. A 200x400
                // image in a 300x400 slot becomes 200x400.
                newWidth = (int) (thumbHeight * (imgW / (float) imgH));
            }

            // The cast requires the image view's parent in the item layout to be a RelativeLayout.
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) holder.thumbnail.getLayoutParams();
            layoutParams.width = newWidth;
            layoutParams.height = newHeight;
            holder.thumbnail.setLayoutParams(layoutParams);
            holder.thumbnail.setImageBitmap(bmp);
        }
    }

    private class CategoryViewHolder extends RecyclerView.ViewHolder {
        FontTextView label;

        public CategoryViewHolder(View itemView) {
            super(itemView);
            label = (FontTextView) itemView.findViewById(R.id.text);
        }
    }

    private class ThumbnailViewHolder extends RecyclerView.ViewHolder {
        RoundedImageView thumbnail;

        public ThumbnailViewHolder(View itemView) {
            super(itemView);
            thumbnail = (RoundedImageView) itemView.findViewById(R.id.image);
        }
    }

    private class CategoryInfo {
        /**
         * Total number of templates with this category name.
         */
        public int count;
        public String name;
    }

    private class Template {
        /**
         * The three int fields are filled by loadCategories and are not read from JSON.
         */
        public int categoryIndex;
        public int indexInCategory;
        public int categorySize;
        /**
         * The three string fields are filled by Gson from the one-letter keys. poseName is the
         * image handed to the listener, thumbName is drawn in the pager, and categoryName groups
         * templates.
         */
        @SerializedName("d")
        public String poseName;
        @SerializedName("e")
        public String thumbName;
        @SerializedName("f")
        public String categoryName;
    }

    /**
     * Replaces any earlier listener. null stops delivery.
     */
    public void setListener(BitmapListener listener)
    {
        this.listener = listener;
    }

}
