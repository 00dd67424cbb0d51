/*
 * Lets the user choose the collage background from a horizontal strip whose first three cells are
 * None, Blur and Gradient, followed by the textures of all background bundles loaded through
 * BackgroundManager. The host activity, taken as a BackgroundCallback in onAttach, holds the real
 * background state. Clicks call its apply methods, and binding asks it which cell is current so it
 * can draw the selection mark. After each choice the panel under the strip switches to one of
 * three modes: a blur-amount seek bar, the gradient color panel or the solid color panel. The same
 * rule picks the mode on creation and after every click.
 */
package com.LorreLio.potobase.pinboard;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.SeekBar;

import com.LorreLio.potobase.R;
import com.LorreLio.potobase.base.BaseFragment;
import com.LorreLio.potobase.entity.NewBgBundle;
import com.LorreLio.potobase.entity.TextureEntity;
import com.LorreLio.potobase.newcollage.view.BackgroundFragment.BackgroundCallback;
import com.LorreLio.potobase.newcollage.view.CustomColorFragment;
import com.LorreLio.potobase.newcollage.view.FrameColorFragment;
import com.LorreLio.potobase.newcollage.view.OnItemClickListener;
import com.LorreLio.potobase.newcollage.view.widget.TextureItemView;
import com.LorreLio.potobase.utils.BackgroundManager;
import com.LorreLio.potobase.utils.FilterIdCache;
import com.LorreLio.potobase.utils.imagecache.PicassoProvider;
import com.LorreLio.potobase.widget.PopSeekbar;
import com.LorreLio.potobase.widget.recyclerview.WrapContentLinearLayoutManager;

import java.util.ArrayList;
import java.util.List;

/**
 * 类功能：创建独立的背景选择fragment
 * 关键方法：背景点击时处理在外部处理
 */

public class PinBackgroundFragment extends BaseFragment implements SeekBar.OnSeekBarChangeListener {
    /**
     * Both child panels are built lazily by their getters and cleared in onAttach and onDetach, so
     * a reattached fragment starts with fresh instances.
     */
    private CustomColorFragment collageFragment;
    private FrameColorFragment pinFragment;

    private FrameLayout container;
    private RecyclerView bgRecycler;
    private BgAdapter adapter;

    /**
     * Set in onAttach only when the context implements BackgroundCallback and cleared in onDetach,
     * so the methods that call it need the fragment attached.
     */
    private BackgroundCallback listener;
    // seek bar
    private PopSeekbar seekBar;


    public void hideSeekBar() {
        if (seekBar != null) {
            // INVISIBLE rather than GONE keeps the bar's space reserved in the layout.
            seekBar.setVisibility(View.INVISIBLE);
        }
    }

    /* 显示特定fragment */
    public void showFragment(Fragment f, int defaultColor) {
        // Any fragment shown here takes the bar's place; with a null fragment the call only hides
        // the bar.
        hideSeekBar();
        if (f != null) {
            if (f instanceof CustomColorFragment) {
                CustomColorFragment cf = (CustomColorFragment) f;
                // The color panel receives the caller's color before it is placed in the
                // container.
                cf.applyColor(defaultColor);
            }
            FragmentManager fragmentManager = getChildFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            // Replace drops whatever child was in bc_bg_container. Allowing state loss avoids an
            // exception when this is called after state was saved, but the change can then be lost
            // on restore.
            fragmentTransaction.replace(R.id.bc_bg_container, f).commitAllowingStateLoss();
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Scales progress to the range 0 to 1 against the bar's max; for example, progress 80 with
        // a max of 100 gives 0.8.
        float amount = (float) progress / (float) seekBar.getMax();
        // Only drags by the user are forwarded. The setProgress(80) made on a Blur click reports
        // fromUser as false, so it moves the thumb without sending an amount.
        if (isAdded() && fromUser) {
            listener.setBlurAmount(amount);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof BackgroundCallback) {
            this.listener = (BackgroundCallback) context;
        }

        collageFragment = null;
        pinFragment = null;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;

        collageFragment = null;
        pinFragment = null;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_pin_background, null);
        // 初始化bg recycler
        bgRecycler = findViewIn(rootView, R.id.bc_bg_recycler);
        RecyclerView.LayoutManager bgLayoutManager = new WrapContentLinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false);
        bgRecycler.setLayoutManager(bgLayoutManager);
        adapter = new BgAdapter();
        bgRecycler.setAdapter(adapter);

        // 点击纹理时滚动到中央去的事件监听器
        adapter.setListener(new OnItemClickListener() {
            @Override
            public void onItemClick(final View view, int position) {
                // Centers the clicked cell. The cell's midpoint in recycler coordinates minus half
                // the recycler width is the scroll distance: left 500 and right 700 give 600,
                // width 800 gives 400, so the strip scrolls 200 px. Both values are read now,
                // before the click handler rebinds the list.
                final int shift = (view.getLeft() + view.getRight()) / 2;
                final int middle = bgRecycler.getWidth() / 2;
                // The scroll runs 150 ms later, after the click handler has applied the choice and
                // called notifyDataSetChanged.
                bgRecycler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        bgRecycler.smoothScrollBy(shift - middle, 0);
                    }
                }, 150);

            }
        });

        // 初始化seek bar
        seekBar = findViewIn(rootView, R.id.pin_seek_bar);
        this.container = findViewIn(rootView, R.id.bc_bg_container);
        seekBar.setOnSeekBarChangeListener(this);

        /* 依据当前选项，显示不同的fragment */
        if (listener.isBlurred()) {
            // Mode rule: blur wins. Otherwise two different gradient ends mean a gradient and open
            // the gradient panel, while equal ends, as set for a solid color or a texture, open
            // the solid color panel.
            showSeekBarMode();
        } else if (listener.getGradientColors()[0] != listener.getGradientColors()[1]) {
            showPinFragment();
        } else {
            showCollageFragment();

        }
        return rootView;
    }

    /**
     * Moves the selection mark to the background now in use.
     */
    public void refresh() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Readies a reused panel to be shown again: its list starts from the beginning.
     */
    public void reset() {
        if (bgRecycler != null) {
            bgRecycler.scrollToPosition(0);
        }
        refresh();
    }

    /**
     * Hides nothing itself; it only asks an already created collage panel to reload its color from
     * the host.
     */
    public void hideCollageFragment() {
        if (collageFragment != null) {
            collageFragment.syncColorFromCallback();
        }
    }

    private CustomColorFragment getCollageFragment() {
        if (collageFragment == null) {
            // Built with FilterIdCache's bundle ids on first use. Later calls return the same
            // instance until onAttach or onDetach clears it.
            collageFragment = CustomColorFragment.newInstance(FilterIdCache.getInstance().getBundleIds(), "Collage");
        }
        return collageFragment;
    }

    private FrameColorFragment getPinFragment() {
        if (pinFragment == null) {
            pinFragment = FrameColorFragment.newInstance(1);
        }
        return pinFragment;
    }

    public void showCollageFragment() {
        // Does nothing while detached, because container and listener are needed.
        if (isAdded()) {
            container.setVisibility(View.VISIBLE);
            hideSeekBar();
            // An already added panel is only resynced with the host's color. Otherwise the host is
            // asked to show it.
            if (getCollageFragment().isAdded()) {
                collageFragment.syncColorFromCallback();
            } else {
                listener.showFragment(getCollageFragment());
            }
        }
    }

    public void showPinFragment() {
        if (isAdded()) {
            container.setVisibility(View.VISIBLE);
            hideSeekBar();
            if (getPinFragment().isAdded()) {
                pinFragment.refreshColors();
            } else {
                listener.showFragment(getPinFragment());
            }
        }
    }

    private void showSeekBarMode() {
        if (isAdded()) {
            // The host is asked to show no panel. The color container is then hidden and the seek
            // bar shown in its place.
            listener.showFragment(null);
            applySeekBarVisibility();
        }
    }

    private void applySeekBarVisibility() {
        seekBar.setVisibility(View.VISIBLE);
        container.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Repeats onCreateView's mode choice once the activity exists, this time skipping it when
        // no callback was found.
        if (listener != null) {
            if (listener.isBlurred()) {
                showSeekBarMode();
            } else if (listener.getGradientColors()[0] != listener.getGradientColors()[1]) {
                showPinFragment();
            } else {
                showCollageFragment();
            }
        }
    }

    /* 背景item */
    private class BgItem {

    }

    /* 无背景 */
    private class NoneItem extends BgItem {

    }

    /* 模糊背景 */
    private class BlurItem extends BgItem {

    }

    /* 渐变背景 */
    private class GradientItem extends BgItem {

    }

    /**
     * Adapter positions 0, 1 and 2 are None, Blur and Gradient. Textures follow from position 3
     * on, in bundle order.
     */
    private class BgAdapter extends RecyclerView.Adapter<BgViewHolder> {
        private List<TextureEntity> textures;
        private List<BgItem> items;

        private OnItemClickListener itemClickListener;

        public void setListener(OnItemClickListener listener) {
            this.itemClickListener = listener;
        }

        public int getTextureCount() {
            return textures == null ? 0 : textures.size();
        }

        public int getSpecialCount() {
            return items == null ? 0 : items.size();
        }

        public BgAdapter() {
            // The bundles' textures are flattened into one list once, when the adapter is built.
            List<NewBgBundle> bundles = BackgroundManager.getColors().loadBackgroundBundles();
            textures = new ArrayList<>();
            for (NewBgBundle bundle : bundles) {
                textures.addAll(bundle.getTextures());
            }

            items = new ArrayList<>();
            items.add(new NoneItem());
            items.add(new BlurItem());
            items.add(new GradientItem());
        }

        // 查询特定位置
        private Object getItem(int position) {
            // Positions below getSpecialCount() return a special item; later positions are shifted
            // into textures, so position 5 gives textures[2]. A position out of range gives null.
            if (position >= 0 && position < this.getItemCount()) {
                Object obj = null;
                if (position >= getSpecialCount()) {
                    position -= getSpecialCount();
                    obj = textures.get(position);
                } else {
                    obj = items.get(position);
                }
                return obj;
            } else {
                return null;
            }
        }

        public BgViewHolder createHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_bc_bg_texture, parent, false);
            final BgViewHolder holder = new BgViewHolder(view);
            holder.setTextureView((TextureItemView) view.findViewById(R.id.item_bc_layout_layoutview));
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Skips clicks whose holder reports NO_POSITION (-1), such as a holder that is
                    // being removed.
                    if (holder.getAdapterPosition() >= 0 && holder.getAdapterPosition() < getItemCount()) {
                        Object item = getItem(holder.getAdapterPosition());
                        // 应用纹理
                        if (item instanceof TextureEntity) {
                            TextureEntity textureEntity = (TextureEntity) item;
                            // Two equal ends mark a solid color, which the mode rule reads as
                            // non-gradient, so the collage panel follows.
                            int[] colors = {textureEntity.getColor(), textureEntity.getColor()};
                            // 应用纹理
                            listener.applyTexture(textureEntity, colors);
                            // 显示颜色展示
                            showCollageFragment();

                        } else {
                            (holder).getTextureView().setNeedBg(false);

                            if (item instanceof NoneItem) {
                                // None resets the background to a white pair, which is also a
                                // solid color.
                                int[] colors = {Color.WHITE, Color.WHITE};

                                listener.applyGradient(colors);
                                showCollageFragment();
                            } else if (item instanceof GradientItem) {
                                // Gradient keeps the current gradient if one exists. From a solid
                                // color it starts with a fixed pair of two different colors, so
                                // the mode rule then picks the gradient panel.
                                if (listener.getGradientColors()[0] == listener.getGradientColors()[1]) {
                                    int[] color = {0xFFA7D459, 0xFFD4F2B3};
                                    listener.applyGradient(color);
                                } else {
                                    listener.applyGradient(listener.getGradientColors());
                                }

                                showPinFragment();
                            } else if (item instanceof BlurItem) {
                                // Resets the bar to 80 before blurring; as noted at
                                // onProgressChanged, this sends no amount.
                                seekBar.setProgress(80);
                                listener.applyBlur();
                                showSeekBarMode();
                            }
                        }

                        if (BgAdapter.this.itemClickListener != null) {
                            BgAdapter.this.itemClickListener.onItemClick(holder.itemView, holder.getAdapterPosition());
                        }
                        // Rebinding every cell moves the selection mark, because bindHolder reads
                        // the current choice back from the host.
                        BgAdapter.this.notifyDataSetChanged();
                    }
                }
            });


            return holder;
        }

        public void bindHolder(BgViewHolder holder, int position) {
            boolean selected = false;
            //确定当前选择的图层类型
            Object item = getItem(position);
            if (item instanceof TextureEntity) {
                TextureEntity texture = (TextureEntity) item;

                (holder).getTextureView().setNeedBg(true);
                holder.getTextureView().setColor(texture.getColor());
                PicassoProvider.getInstance(getContext()).load(texture.getPicassoThumbUri()).into(holder.getTextureView());

                // A texture is marked only when blur is off and the host's texture has the same
                // id.
                if (isAdded() && !listener.isBlurred() && listener.getTexture() != null && listener.getTexture().getTextureId().equals(texture.getTextureId())) {
                    selected = true;
                }
            } else {
                (holder).getTextureView().setNeedBg(false);

                if (item instanceof NoneItem) {
                    holder.getTextureView().setTexture(null);
                    // None needs blur off, no texture and equal ends, so a texture, though it also
                    // sets equal ends, never marks None as well.
                    if (isAdded() && !listener.isBlurred() && listener.getTexture() == null && (listener.getGradientColors()[0] == listener.getGradientColors()[1])) {
                        selected = true;
                    }

                } else if (item instanceof GradientItem) {
                    PicassoProvider.getInstance(getContext()).load(R.drawable.bg_gradientcolor).into(holder.getTextureView());
                    // Gradient is marked under the same conditions as None, except that the two
                    // ends must differ.
                    if (isAdded() && !listener.isBlurred() && listener.getTexture() == null && (listener.getGradientColors()[0] != listener.getGradientColors()[1])) {
                        selected = true;
                    }

                } else if (item instanceof BlurItem) {
                    PicassoProvider.getInstance(getContext()).load(R.drawable.bg_blur).into(holder.getTextureView());
                    // Blur needs only the host's blur flag, so it is marked whatever the colors or
                    // texture are.
                    if (isAdded() && listener.isBlurred()) {
                        selected = true;
                    }

                }
            }

            (holder).getTextureView().setSelected(selected);
        }

        @Override
        public BgViewHolder onCreateViewHolder(ViewGroup parent, int i) {
            return createHolder(parent, i);
        }

        @Override
        public void onBindViewHolder(BgViewHolder bgViewHolder, int i) {
            bindHolder(bgViewHolder, i);
        }

        @Override
        public int getItemCount() {
            return getTextureCount() + getSpecialCount();
        }
    }

    private static class BgViewHolder extends RecyclerView.ViewHolder {
        /**
         * Set once in createHolder from the item layout and reused on every bind.
         */
        private TextureItemView textureView;

        public TextureItemView getTextureView() {
            return textureView;
        }

        public void setTextureView(TextureItemView textureView) {
            this.textureView = textureView;
        }

        public BgViewHolder(View itemView) {
            super(itemView);
        }
    }
}
