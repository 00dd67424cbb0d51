/*
 * Builds two horizontal pickers, one of watermark templates and one of colours, and posts a
 * WatermarkEvent on the EventBus each time the user changes either selection. The two adapters
 * share the fragment's selectedTemplate, selectedColorIndex and colorValues fields. Each click
 * updates one index, rebinds its list and posts both current values together, so every event
 * carries the full state. Template position 0 is a fixed drawable open only to Plus members, and
 * later positions map to the template resource array shifted by one. Other code subscribes through
 * observeWatermarkChange, which delivers events on the main thread.
 */
package com.LorreLio.potobase.postcard2.view;

import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.LorreLio.potobase.R;
import com.LorreLio.potobase.WatermarkResources;
import com.LorreLio.potobase.activity.PlusDetailActivity;
import com.LorreLio.potobase.base.BaseFragment;
import com.LorreLio.potobase.shop.item.ShopPolicy;
import com.LorreLio.potobase.event.EventBus;
import com.LorreLio.potobase.utils.FilterIdCache;
import com.LorreLio.potobase.widget.recyclerview.WrapContentLinearLayoutManager;

import java.util.List;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class PosterWatermarkFragment extends BaseFragment {

    /**
     * Colour ints copied from the cache list in onCreateView, indexed by colour adapter position;
     * both click handlers read colorValues[selectedColorIndex], so a template click needs at least
     * one entry here.
     */
    private int[] colorValues;

    private RecyclerView.Adapter templateAdapter;
    /**
     * Adapter position of the chosen template; it starts at 0, so the fixed first template shows
     * the chosen icon before any click.
     */
    private int selectedTemplate;

    private RecyclerView.Adapter colorAdapter;
    /**
     * Starts at 0, so events posted before any colour click carry colorValues[0].
     */
    private int selectedColorIndex;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework attaches the returned view itself;
        // container only supplies layout parameters.
        View view = inflater.inflate(R.layout.fragment_poster_watermark_pick, container, false);

        ////////////////////////////////////////////////////////////////////////////////////////////
        // Template Picker
        ////////////////////////////////////////////////////////////////////////////////////////////
        final RecyclerView recyclerViewTemplatePicker = (RecyclerView) findViewIn(view, R.id.templete_picker);
        recyclerViewTemplatePicker.setLayoutManager(
                new WrapContentLinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
        templateAdapter = new TemplatePickerAdapter();
        recyclerViewTemplatePicker.setAdapter(templateAdapter);


        ////////////////////////////////////////////////////////////////////////////////////////////
        // Color Picker
        ////////////////////////////////////////////////////////////////////////////////////////////
        // The colours are the app's palette, which its other colour pickers list too.
        List<Integer> palette = FilterIdCache.getInstance().getBundleIds();
        // Copying into an int[] unboxes each Integer, so a null entry in the list would throw
        // NullPointerException here; an empty list gives a colour picker with no items.
        colorValues = new int[palette.size()];
        for (int i = 0; i < colorValues.length; i++) {
            colorValues[i] = palette.get(i);
        }
        final RecyclerView recyclerViewColorPicker = (RecyclerView) findViewIn(view, R.id.color_picker);
        recyclerViewColorPicker.setLayoutManager(
                new WrapContentLinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
        colorAdapter = new ColorPickerAdapter();
        recyclerViewColorPicker.setAdapter(colorAdapter);

        return view;
    }

    /**
     * Event payload: templateIndex is the template adapter position (0 is the fixed template),
     * while colorValue is the colour int itself, not its index.
     */
    public static class WatermarkEvent {
        public int templateIndex;
        public int colorValue;

        WatermarkEvent(int templateIndex, int colorValue) {
            this.templateIndex = templateIndex;
            this.colorValue = colorValue;
        }
    }

    /**
     * Events are delivered on the Android main thread via observeOn, so subscribers can update
     * views directly.
     */
    public static Observable<WatermarkEvent> observeWatermarkChange() {
        return EventBus.getInstance().toObservable(WatermarkEvent.class).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Lists one more item than templateResIds, because position 0 is the fixed poster_watermark_0
     * drawable.
     */
    private class TemplatePickerAdapter extends RecyclerView.Adapter {

        private int[] templateResIds;

        public TemplatePickerAdapter() {
            templateResIds = WatermarkResources.getTemplateResIds();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_poster_watermark_template_picker, parent, false);
            final TemplateViewHolder holder = new TemplateViewHolder(view);

            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The isAdded check guards getActivity() and the fragment's fields;
                    // NO_POSITION means the holder has been removed or its position is not yet
                    // known, so the click is ignored.
                    if (isAdded() && holder.getAdapterPosition() != RecyclerView.NO_POSITION) {
                        int adapterPosition = holder.getAdapterPosition();
                        if (adapterPosition == 0) {
                            // Non-members are sent to PlusDetailActivity and neither the selection
                            // nor any event changes; members select it like any other template.
                            if (!ShopPolicy.isPlusMember()) {
                                PlusDetailActivity.start(getActivity(), "Poster", "Watermark");
                            } else {
                                selectedTemplate = 0;
                                // notifyDataSetChanged rebinds every item, which hides the old
                                // chosen icon and shows the new one.
                                templateAdapter.notifyDataSetChanged();

                                EventBus.getInstance().post( new WatermarkEvent(selectedTemplate, colorValues[selectedColorIndex]) );
                            }

                        } else {
                            // Positions from 1 upward need no membership check.
                            selectedTemplate = adapterPosition;
                            templateAdapter.notifyDataSetChanged();

                            EventBus.getInstance().post( new WatermarkEvent(selectedTemplate, colorValues[selectedColorIndex]) );
                        }
                    }
                }
            });

            // Child views are looked up once per holder and cached, so binding does no view
            // searches.
            holder.templateImage = (ImageView) findViewIn(view, R.id.img_template);
            holder.chosenIcon = (ImageView) findViewIn(view, R.id.img_chosen);
            return holder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            if (position >= 0) {
                if( position == 0 ) {
                    ((TemplateViewHolder) holder).templateImage.setImageResource( R.drawable.poster_watermark_0 );
                } else {
                    // Offset by one for the fixed first item: position 3 shows templateResIds[2].
                    int resId = templateResIds[position - 1];
                    ((TemplateViewHolder) holder).templateImage.setImageResource(resId);
                }

                // Only the item equal to selectedTemplate shows the chosen icon; every other item
                // hides it with GONE.
                if( position == selectedTemplate ) {
                    ((TemplateViewHolder) holder).chosenIcon.setVisibility(View.VISIBLE);
                } else {
                    ((TemplateViewHolder) holder).chosenIcon.setVisibility(View.GONE);
                }
            }
        }

        @Override
        public int getItemCount() {
            // For example, 5 template ids give 6 items.
            return templateResIds.length + 1;
        }
    }

    private class TemplateViewHolder extends RecyclerView.ViewHolder {

        ImageView templateImage;
        ImageView chosenIcon;

        TemplateViewHolder(View itemView) {
            super(itemView);
        }
    }

    private class ColorPickerAdapter extends RecyclerView.Adapter {

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_poster_watermark_color_picker, parent, false);
            final ColorViewHolder holder = new ColorViewHolder(view);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // NO_POSITION is -1 and fails the >= 0 test, and the upper bound keeps
                    // selectedColorIndex a valid index into colorValues.
                    if( holder.getAdapterPosition() >= 0 && holder.getAdapterPosition() < getItemCount() ) {
                        selectedColorIndex = holder.getAdapterPosition();

                        colorAdapter.notifyDataSetChanged();

                        // The event also carries the current selectedTemplate, so a colour change
                        // keeps the chosen template.
                        EventBus.getInstance().post( new WatermarkEvent(selectedTemplate, colorValues[selectedColorIndex]) );
                    }
                }
            });
            holder.colorView = findViewIn(view, R.id.color);
            holder.chosenView = findViewIn(view, R.id.chosen);
            return holder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // The item's background must be a GradientDrawable, or this cast throws. It is
            // mutated first, so its colour is not shared with every other use of the drawable.
            GradientDrawable shape = (GradientDrawable) ((ColorViewHolder) holder).colorView.getBackground().mutate();
            // Position indexes colorValues directly, since this list has no fixed leading item.
            shape.setColor(colorValues[position]);

            if (position == selectedColorIndex) {
                ((ColorViewHolder) holder).chosenView.setVisibility(View.VISIBLE);
            } else {
                ((ColorViewHolder) holder).chosenView.setVisibility(View.GONE);
            }
        }

        @Override
        public int getItemCount() {
            return colorValues.length;
        }
    }

    private class ColorViewHolder extends RecyclerView.ViewHolder {

        View colorView;
        View chosenView;

        ColorViewHolder(View itemView) {
            super(itemView);
        }
    }

}
