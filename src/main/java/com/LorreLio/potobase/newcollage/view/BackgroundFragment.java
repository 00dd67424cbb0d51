/*
 * Shows a horizontal strip of collage background choices: three fixed options for plain colour,
 * blur and gradient, followed by every texture from the background bundles. Picking an item sends
 * the change to the BackgroundCallback and opens the matching sub-panel through showFragment.
 * Textures and plain colour open the colour picker, a gradient opens the texture picker, and blur
 * opens no panel. The ColorChangeListener is told to reset or finish around these switches. The
 * highlighted item is worked out from the callback's state on every bind rather than stored here,
 * which is why each click ends by rebinding the whole list.
 */
package com.LorreLio.potobase.newcollage.view;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;

import com.LorreLio.potobase.R;
import com.LorreLio.potobase.base.BaseFragment;
import com.LorreLio.potobase.entity.NewBgBundle;
import com.LorreLio.potobase.entity.TextureEntity;
import com.LorreLio.potobase.newcollage.view.widget.TextureItemView;
import com.LorreLio.potobase.utils.BackgroundManager;
import com.LorreLio.potobase.utils.FilterIdCache;
import com.LorreLio.potobase.utils.imagecache.PicassoProvider;
import com.LorreLio.potobase.widget.recyclerview.WrapContentLinearLayoutManager;

import java.util.ArrayList;
import java.util.List;

/**
 * 背景Fragment
 */

public class BackgroundFragment extends BaseFragment implements SeekBar.OnSeekBarChangeListener
{
    private RecyclerView recyclerView;
    private TextureAdapter adapter;
    /**
     * Host holding the background state; onAttach takes it from the activity, or from the parent
     * fragment when that also implements the interface.
     */
    private BackgroundCallback listener;
    /**
     * Sub-panels are created lazily and set to null on attach and detach, so a new instance is
     * built after reattaching.
     */
    private FrameColorFragment texturePicker;
    private CustomColorFragment colorPicker;

    private ColorChangeListener editor;

    @Override
    public void onProgressChanged(SeekBar seekBar, int value, boolean fromUser)
    {
        // Seek position as a fraction of max, e.g. 40 of 100 gives 0.4. It is sent as the blur
        // amount only for user drags while the fragment is attached.
        float percentage = value / (float) seekBar.getMax();
        if (this.isAdded() && fromUser)
        {
            listener.setBlurAmount(percentage);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar)
    {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar)
    {

    }

    @Override
    public void onAttach(Context context)
    {
        super.onAttach(context);
        if (context instanceof BackgroundCallback)
        {
            this.listener = (BackgroundCallback) context;
        }

        if (context instanceof ColorChangeListener)
        {
            editor = (ColorChangeListener) context;
        }

        // The parent-fragment checks run after the context checks, so a parent that implements the
        // interface wins over the activity.
        if (this.getParentFragment() instanceof BackgroundCallback)
        {
            this.listener = (BackgroundCallback) this.getParentFragment();
        }

        if (this.getParentFragment() instanceof ColorChangeListener)
        {
            this.editor = (ColorChangeListener) this.getParentFragment();
        }
        this.texturePicker = null;
        this.colorPicker = null;
    }

    @Override
    public void onDetach()
    {
        super.onDetach();
        this.listener = null;
        this.texturePicker = null;
        this.colorPicker = null;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        View rootView = inflater.inflate(R.layout.fragment_braveframe, null);
        recyclerView = (RecyclerView) this.findViewIn(rootView, R.id.bc_bg_recycler);
        recyclerView.setLayoutManager(new WrapContentLinearLayoutManager(this.getContext(), LinearLayoutManager.HORIZONTAL, false));
        recyclerView.setAdapter(adapter = new TextureAdapter());
        adapter.setOnItemClickListener(new OnItemClickListener()
        {
            @Override
            public void onItemClick(View view, int position)
            {
                // Horizontal centre of the tapped item. Scrolling by its distance from the list's
                // centre brings the item to the middle, e.g. an item centred at 500 in a 720-wide
                // list scrolls by 140.
                final int center = (view.getLeft() + view.getRight()) / 2;
                final int rcCx = recyclerView.getWidth() / 2;
                // Both positions are captured at tap time, and the scroll runs 150 ms later on the
                // list's message queue.
                recyclerView.postDelayed(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        recyclerView.smoothScrollBy(center - rcCx, 0);
                    }
                }, 150);
            }
        });
        // The panel follows the current state: blurred shows none, unequal gradient ends open the
        // texture picker, and equal ends open the colour picker. listener is used without a null
        // check here, so onAttach must have found a BackgroundCallback.
        if (listener.isBlurred())
        {
            resetBackground();
        }
        else if (listener.getGradientColors()[0] != listener.getGradientColors()[1])
        {
            this.showTexturePicker();
        }
        else
        {
            this.showColorPicker();
        }

        return rootView;
    }

    /**
     * Hides nothing itself; it only resyncs an existing colour picker with the callback's colours.
     */
    public void hideColorPicker()
    {
        if (this.colorPicker != null)
        {
            colorPicker.syncColorFromCallback();
        }
    }

    private CustomColorFragment getColorPicker()
    {
        if (this.colorPicker == null)
        {
            colorPicker = CustomColorFragment.newInstance(FilterIdCache.getInstance().getBundleIds(), "Collage");
        }
        return colorPicker;
    }

    private FrameColorFragment getTexturePicker()
    {
        if (this.texturePicker == null)
        {
            texturePicker = FrameColorFragment.newInstance(1);
        }
        return texturePicker;
    }

    /**
     * Does nothing unless attached. Otherwise it resets the editor and either refreshes a picker
     * already added or asks the host to show it.
     */
    public void showColorPicker()
    {
        if (this.isAdded())
        {
            editor.onReset();
            if (getColorPicker().isAdded())
            {
                getColorPicker().syncColorFromCallback();
            }
            else
            {
                this.listener.showFragment(this.getColorPicker());
            }
        }
    }

    /**
     * Same flow as showColorPicker, for the texture picker.
     */
    public void showTexturePicker()
    {
        if (this.isAdded())
        {
            editor.onReset();
            if (this.getTexturePicker().isAdded())
            {
                this.getTexturePicker().refreshColors();
            }
            else
            {
                this.listener.showFragment(this.getTexturePicker());
            }
        }
    }

    private void resetBackground()
    {
        if (this.isAdded())
        {
            // Showing a null fragment asks the host to clear the sub-panel area before the editor
            // is told to finish.
            listener.showFragment((Fragment) null);
            editor.onFinish();
        }
    }

    @Override
    public void onResume()
    {
        super.onResume();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        // Repeats the panel choice made in onCreateView, here guarded against a null listener.
        if (listener != null)
        {
            if (listener.isBlurred())
            {
                this.resetBackground();
            }
            else if (listener.getGradientColors()[0] != listener.getGradientColors()[1])
            {
                this.showTexturePicker();
            }
            else
            {
                this.showColorPicker();
            }
        }
    }

    /**
     * Positions 0 to 2 hold the fixed options in the order colour, blur, gradient, and textures
     * follow, e.g. position 5 maps to textures.get(2).
     */
    private class TextureAdapter extends RecyclerView.Adapter
    {
        private List<TextureEntity> textures;
        private List<BackgroundOption> specialItems;
        private OnItemClickListener itemClickListener;

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder pViewHolder, int pI)
        {
            // The cast holds because the adapter has a single view type, and createTextureHolder
            // always builds a TextureViewHolder.
            this.bindTexture((TextureViewHolder) pViewHolder, pI);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup pViewGroup, int pI)
        {
            return this.createTextureHolder(pViewGroup, pI);
        }

        public void setOnItemClickListener(OnItemClickListener pItemClickListener)
        {
            this.itemClickListener = pItemClickListener;
        }

        public TextureAdapter()
        {
            // All bundles' textures are flattened into one list in bundle order, once per adapter.
            List<NewBgBundle> bgBundles = BackgroundManager.getColors().loadBackgroundBundles();
            textures = new ArrayList<>();
            for (NewBgBundle bundle : bgBundles)
            {
                textures.addAll(bundle.getTextures());
            }
            specialItems = new ArrayList<>();
            specialItems.add(new ColorOption());
            specialItems.add(new BlurOption());
            specialItems.add(new GradientOption());
        }

        public TextureViewHolder createTextureHolder(ViewGroup group, int pI)
        {
            View view = LayoutInflater.from(group.getContext()).inflate(R.layout.item_bc_bg_texture, group, false);
            final TextureViewHolder holder = new TextureViewHolder(view);
            holder.setTextureView((TextureItemView) view.findViewById(R.id.item_bc_layout_layoutview));
            view.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View pV)
                {
                    // getAdapterPosition() is -1 while the holder is not bound to a position, so
                    // the range check drops such clicks.
                    if (holder.getAdapterPosition() >= 0 && holder.getAdapterPosition() < TextureAdapter.this.getItemCount())
                    {
                        Object item = TextureAdapter.this.getItem(holder.getAdapterPosition());
                        if (item instanceof TextureEntity)
                        {
                            TextureEntity texture = (TextureEntity) item;
                            int[] colors;
                            // A texture is applied with both ends set to its own colour, which
                            // reads as a non-gradient state, so the colour picker opens.
                            listener.applyTexture(texture, colors = new int[]{texture.getColor(), texture.getColor()});
                            showColorPicker();
                        }
                        else
                        {
                            holder.getTextureView().setNeedBg(false);
                            int[] colors;
                            if (item instanceof ColorOption)
                            {
                                // Plain colour starts as white at both ends, the equal-ends state
                                // that marks a solid colour.
                                listener.applyGradient(colors = new int[]{Color.WHITE, Color.WHITE});
                                showColorPicker();
                            }
                            else if (item instanceof GradientOption)
                            {
                                // Equal ends mean no gradient is set yet, so a fixed two-colour
                                // default is applied; otherwise the current gradient is applied
                                // again unchanged.
                                if (listener.getGradientColors()[0] == listener.getGradientColors()[1])
                                {
                                    listener.applyGradient(new int[]{0xFFA7D459, 0xFFD4F2B3});
                                }
                                else
                                {
                                    listener.applyGradient(listener.getGradientColors());
                                }
                                showTexturePicker();
                            }
                            else if (item instanceof BlurOption)
                            {
                                // The editor value is set to 0.8 before blur is applied and the
                                // sub-panel is cleared.
                                editor.onValueChanged(0.8f);
                                listener.applyBlur();
                                resetBackground();
                            }
                        }
                        if (itemClickListener != null)
                        {
                            itemClickListener.onItemClick(holder.itemView, holder.getAdapterPosition());
                        }
                        // Rebinding every item recomputes the highlight from the new state.
                        TextureAdapter.this.notifyDataSetChanged();
                    }
                }
            });

            return holder;
        }

        private Object getItem(int position)
        {
            if (position >= 0 && position < this.getItemCount())
            {
                if (position >= this.getSpecialCount())
                {
                    int index = position - this.getSpecialCount();
                    return textures.get(index);
                }
                else
                {
                    return specialItems.get(position);
                }
            }
            return null;
        }

        public void bindTexture(TextureViewHolder pViewHolder, int pI)
        {
            // Selection is only worked out while the fragment is attached. A blurred state
            // highlights only the blur option.
            boolean selected = false;
            Object item = this.getItem(pI);
            if (item instanceof TextureEntity)
            {
                TextureEntity texture = (TextureEntity) item;
                pViewHolder.getTextureView().setNeedBg(true);
                pViewHolder.getTextureView().setColor(texture.getColor());
                PicassoProvider.getInstance(getContext()).load(texture.getPicassoThumbUri()).into(pViewHolder.getTextureView());
                if (BackgroundFragment.this.isAdded())
                {
                    if (!listener.isBlurred())
                    {
                        if (listener.getTexture() != null && listener.getTexture().getTextureId().equals(texture.getTextureId()))
                        {
                            selected = true;
                        }
                    }
                }
            }
            else
            {
                pViewHolder.getTextureView().setNeedBg(false);
                if (item instanceof ColorOption)
                {
                    pViewHolder.getTextureView().setTexture(null);
                    if (BackgroundFragment.this.isAdded())
                    {
                        if (!listener.isBlurred())
                        {
                            // The colour option is highlighted when no texture is set and both
                            // ends are equal; the gradient option below needs no texture and
                            // unequal ends.
                            if (listener.getTexture() == null && listener.getGradientColors()[0] == listener.getGradientColors()[1])
                            {
                                selected = true;
                            }
                        }
                    }
                }
                else if (item instanceof GradientOption)
                {
                    PicassoProvider.getInstance(getContext()).load(R.drawable.bg_gradientcolor).into(pViewHolder.getTextureView());
                    if (BackgroundFragment.this.isAdded())
                    {
                        if (!listener.isBlurred())
                        {
                            if (listener.getTexture() == null && listener.getGradientColors()[0] != listener.getGradientColors()[1])
                            {
                                selected = true;
                            }
                        }
                    }
                }
                else if (item instanceof BlurOption)
                {
                    PicassoProvider.getInstance(getContext()).load(R.drawable.bg_blur).into(pViewHolder.getTextureView());
                    if (BackgroundFragment.this.isAdded())
                    {
                        if (listener.isBlurred())
                        {
                            selected = true;
                        }
                    }
                }
            }
            pViewHolder.getTextureView().setSelected(selected);
        }

        public int getTextureCount()
        {
            return this.textures == null ? 0 : textures.size();
        }

        public int getSpecialCount()
        {
            return this.specialItems == null ? 0 : specialItems.size();
        }

        @Override
        public int getItemCount()
        {
            return getTextureCount() + getSpecialCount();
        }
    }

    /**
     * Marker types; only their class is checked, to tell the fixed strip items apart.
     */
    private class BackgroundOption
    {
    }

    private class ColorOption extends BackgroundOption
    {
    }

    private class GradientOption extends BackgroundOption
    {
    }

    private class BlurOption extends BackgroundOption
    {
    }

    /**
     * Gradient colours are read as a two-element array, and equal ends mean a solid colour rather
     * than a gradient.
     */
    public interface BackgroundCallback
    {
        boolean isBlurred();

        TextureEntity getTexture();

        int[] getGradientColors();

        void applyBlur();

        void showFragment(Fragment pFragment);

        void applyTexture(TextureEntity pTexture, int[] pArgs);

        void applyGradient(int[] pArgs);

        void setBlurAmount(float pArg);
    }

    private static class TextureViewHolder extends RecyclerView.ViewHolder
    {
        /**
         * Set right after construction by createTextureHolder; null until then.
         */
        private TextureItemView textureView;

        public TextureViewHolder(View itemView)
        {
            super(itemView);
        }

        public TextureItemView getTextureView()
        {
            return textureView;
        }

        public void setTextureView(TextureItemView pTextureView)
        {
            this.textureView = pTextureView;
        }
    }
}
