/*
 * Horizontal list of crop aspect ratios, each drawn as an icon plus a label. ratios,
 * selectedIconIds and iconIds are parallel lists, so initRatios must add entries in matching
 * order. Tapping an item records its mode, redraws every row and posts the CropView.CropMode on
 * the app EventBus. setCropMode lets outside code sync the highlight without posting an event.
 */
package com.LorreLio.potobase.editor.crop;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.LorreLio.potobase.R;
import com.LorreLio.potobase.utils.click.DebouncedClickListener;
import com.LorreLio.potobase.widget.cropview.CropView;

import de.morrox.fontinator.FontTextView;

import java.util.LinkedList;
import java.util.List;

public class CropRatioAdapter extends RecyclerView.Adapter {
    private LayoutInflater inflater;
    private Context context;

    private int selectedIndex;

    /**
     * Selection is matched by mode, not by ratio, so FREE and SQUARE, both 1:1, still highlight
     * separately.
     */
    private CropView.CropMode selectedMode = CropView.CropMode.FREE;

    private final List<CropRatio> ratios;
    private final List<Integer> selectedIconIds;
    private final List<Integer> iconIds;

    public CropRatioAdapter(Context context) {
        this.context = context;
        this.inflater = LayoutInflater.from(this.context);
        ratios = new LinkedList<>();
        selectedIconIds = new LinkedList<>();
        iconIds = new LinkedList<>();
        initRatios();
    }

    private void initRatios() {
        // FREE needs some positive ratio to pass CropRatio.of, so it is given 1:1.
        ratios.add(CropRatio.of(CropView.CropMode.FREE, 1, 1));
        ratios.add(CropRatio.of(CropView.CropMode.SQUARE, 1, 1));
        ratios.add(CropRatio.of(CropView.CropMode.RATIO_4_5, 4, 5));
        ratios.add(CropRatio.of(CropView.CropMode.RATIO_4_3, 4, 3));
        ratios.add(CropRatio.of(CropView.CropMode.RATIO_2_1, 2, 1));
        ratios.add(CropRatio.of(CropView.CropMode.RATIO_2_3, 2, 3));
        ratios.add(CropRatio.of(CropView.CropMode.RATIO_9_16, 9, 16));
        ratios.add(CropRatio.of(CropView.CropMode.RATIO_16_9, 16, 9));
        ratios.add(CropRatio.of(CropView.CropMode.RATIO_3_4, 3, 4));


        // Icons are added in the same order as the ratios above; index 0 is FREE, 1 is SQUARE, and
        // so on.
        selectedIconIds.add(R.drawable.n_edit_originalblue);
        iconIds.add(R.drawable.n_edit_original);

        selectedIconIds.add(R.drawable.n_edit_bili_11_blue);
        iconIds.add(R.drawable.n_edit_bili_11);


        selectedIconIds.add(R.drawable.n_edit_bili_45_blue);
        iconIds.add(R.drawable.n_edit_bili_45);

        selectedIconIds.add(R.drawable.n_edit_bili_43_blue);
        iconIds.add(R.drawable.n_edit_bili_43);


        selectedIconIds.add(R.drawable.n_edit_bili_21_blue);
        iconIds.add(R.drawable.n_edit_bili_21);


        selectedIconIds.add(R.drawable.n_edit_bili_23_blue);
        iconIds.add(R.drawable.n_edit_bili_23);


        selectedIconIds.add(R.drawable.n_edit_bili_916_blue);
        iconIds.add(R.drawable.n_edit_bili_916);


        selectedIconIds.add(R.drawable.n_edit_bili_169_blue);
        iconIds.add(R.drawable.n_edit_bili_169);

        selectedIconIds.add(R.drawable.n_edit_bili_34_blue);
        iconIds.add(R.drawable.n_edit_bili_34);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItemViewHolder((CropViewHolder) holder, position);
    }

    public CropViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        View v = inflater.inflate(R.layout.item_editor_crop, parent, false);
        CropViewHolder holder = new CropViewHolder(v);
        holder.iconView = (ImageView) v.findViewById(R.id.img_photo);
        holder.labelView = (FontTextView) v.findViewById(R.id.text_size);

        return holder;
    }

    public void bindItemViewHolder(CropViewHolder holder, final int position) {
        if (context == null) return;
        // The ratio is fetched by adapter position while the icons use the bound position.
        final CropRatio ratio = ratios.get(holder.getAdapterPosition());


        // FREE and COVER show a word in 10sp with no letter spacing; any other mode shows its
        // numbers, such as "16:9", in 12sp with spacing 1.
        if (ratio.getMode() == CropView.CropMode.FREE) {
            holder.labelView.setTextSize(10);
            holder.labelView.setLetterSpace(0);
            holder.labelView.setText(R.string.custom);
        } else if (ratio.getMode() == CropView.CropMode.COVER) {
            holder.labelView.setTextSize(10);
            holder.labelView.setLetterSpace(0);
            holder.labelView.setText(R.string.cover);
        } else {
            holder.labelView.setTextSize(12);
            holder.labelView.setLetterSpace(1);
            holder.labelView.setText(ratio.ratioWidth + ":" + ratio.ratioHeight);
        }

        // The highlighted row gets the selected icon and blue text; all others get the plain icon
        // and grey text.
        if (selectedMode == ratio.getMode()) {
            holder.iconView.setImageResource(selectedIconIds.get(position));
            holder.labelView.setTextColor(Color.parseColor("#0089ff"));
        } else {
            holder.iconView.setImageResource(iconIds.get(position));
            holder.labelView.setTextColor(Color.parseColor("#888888"));
        }


        // position is captured at bind time; notifyDataSetChanged rebinds every row, so each
        // listener gets its position refreshed.
        holder.itemView.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                selectedIndex = position;
                selectedMode = ratio.getMode();
                notifyDataSetChanged();
                // Posts the mode object itself on the event bus; subscribers to CropMode receive
                // it.
                applyCropMode(ratio.getMode());
            }
        });
    }

    @Override
    public int getItemCount() {
        return ratios.size();
    }

    /**
     * Changes only the highlight and posts nothing, so setting a mode from outside does not echo
     * back as a new event.
     */
    public void setCropMode(CropView.CropMode mode) {
        this.selectedMode = mode;
        notifyDataSetChanged();
    }

    private void applyCropMode(CropView.CropMode mode) {
        com.LorreLio.potobase.event.EventBus.getInstance().post(mode);
    }

    public static class CropViewHolder extends RecyclerView.ViewHolder {
        ImageView iconView;
        FontTextView labelView;

        public CropViewHolder(View itemView) {
            super(itemView);

        }
    }

    /**
     * Aspect ratio paired with the crop mode that the adapter selects by.
     */
    public static class CropRatio {
        int ratioWidth;
        int ratioHeight;
        CropView.CropMode mode;

        private CropRatio(CropView.CropMode mode, int ratioWidth, int ratioHeight) {
            this.mode = mode;
            this.ratioWidth = ratioWidth;
            this.ratioHeight = ratioHeight;
        }

        /**
         * Rejects a zero or negative side with a RuntimeException.
         */
        public static CropRatio of(CropView.CropMode mode, int w, int h) {
            if (w <= 0 || h <= 0) {
                throw new RuntimeException("invalid size");
            }
            return new CropRatio(mode, w, h);
        }

        public CropView.CropMode getMode() {
            return mode;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            CropRatio cropRatio = (CropRatio) o;

            // Compares by cross-multiplying, so 2:1 equals 4:2 because 2*2 == 4*1; the mode is
            // ignored, so FREE 1:1 equals SQUARE 1:1.
            return ratioWidth * cropRatio.ratioHeight == cropRatio.ratioWidth * ratioHeight;
        }
	}
}
