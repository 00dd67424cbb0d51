package com.LorreLio.potobase.newcollage.view;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.LorreLio.potobase.R;
import com.LorreLio.potobase.base.BaseFragment;
import com.LorreLio.potobase.newcollage.view.widget.ColorCircleViewPlus;
import com.LorreLio.potobase.utils.FilterIdCache;
import com.LorreLio.potobase.widget.recyclerview.WrapContentLinearLayoutManager;

import java.util.ArrayList;
import java.util.List;

/**
 * A strip of solid colours: first an add cell that asks the host for the HSV picker, then the
 * colours the user saved from that picker, then the palette passed in. Tapping a colour hands it
 * to the host, a ColorCallback (parent fragment first, else the activity).
 */
public class CustomColorFragment extends BaseFragment {

    private static final String ARG_COLORS = "colors";
    private static final String ARG_FROM = "from";

    /**
     * Hears the colour strip.
     */
    public interface ColorCallback {
        /**
         * The add cell was tapped; the picker should open at the given colour.
         */
        void onAddColorRequested(int color);

        void onColorSelected(int color);

        /**
         * The colour to mark as selected when the strip syncs with its host; 0 marks none.
         */
        default int onTemplateShown() {
            return 0;
        }
    }

    private ColorCallback callback;
    private RecyclerView recyclerView;
    private final ColorAdapter adapter = new ColorAdapter();
    private final List<Integer> colors = new ArrayList<>();
    /**
     * Set through applyColor or setCurrentColor; 0 means no colour is selected.
     */
    private int currentColor = 0;

    public static CustomColorFragment newInstance(ArrayList<Integer> colors, String from) {
        CustomColorFragment fragment = new CustomColorFragment();
        fragment.setArguments(createArgs(colors, from));
        return fragment;
    }

    protected static Bundle createArgs(ArrayList<Integer> colors, String from) {
        Bundle args = new Bundle();
        args.putIntegerArrayList(ARG_COLORS, colors);
        args.putString(ARG_FROM, from);
        return args;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (getParentFragment() instanceof ColorCallback) {
            callback = (ColorCallback) getParentFragment();
        } else if (context instanceof ColorCallback) {
            callback = (ColorCallback) context;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        callback = null;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_color_list, container, false);
        recyclerView = findViewIn(view, R.id.color_list_recycler);
        recyclerView.setLayoutManager(new WrapContentLinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        recyclerView.setAdapter(adapter);
        loadColors();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Colours saved from the picker while this strip was away show up on return.
        loadColors();
    }

    private void loadColors() {
        colors.clear();
        // The saved list is null until the picker has stored a colour.
        ArrayList<Integer> saved = FilterIdCache.getInstance().getSavedIds();
        if (saved != null) {
            for (Integer color : saved) {
                if (color != null && !colors.contains(color)) {
                    colors.add(color);
                }
            }
        }
        ArrayList<Integer> palette = getArguments() == null ? null : getArguments().getIntegerArrayList(ARG_COLORS);
        if (palette != null) {
            for (Integer color : palette) {
                if (color != null && !colors.contains(color)) {
                    colors.add(color);
                }
            }
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * The colour to show as selected; it may be set before the view exists.
     */
    public void applyColor(int color) {
        currentColor = color;
        if (recyclerView != null) {
            adapter.notifyDataSetChanged();
        }
    }

    public void setCurrentColor(int color) {
        applyColor(color);
    }

    /**
     * Takes the selected colour from the host again.
     */
    public void syncColorFromCallback() {
        if (callback != null) {
            applyColor(callback.onTemplateShown());
        }
    }

    private class ColorAdapter extends RecyclerView.Adapter<SwatchHolder> {

        @Override
        public SwatchHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_color_swatch, parent, false);
            final SwatchHolder holder = new SwatchHolder(view);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int position = holder.getAdapterPosition();
                    if (position < 0 || callback == null) {
                        return;
                    }
                    if (position == 0) {
                        callback.onAddColorRequested(currentColor == 0 ? 0xFFFFFFFF : currentColor);
                    } else {
                        currentColor = colors.get(position - 1);
                        callback.onColorSelected(currentColor);
                        notifyDataSetChanged();
                    }
                }
            });
            return holder;
        }

        @Override
        public void onBindViewHolder(SwatchHolder holder, int position) {
            if (position == 0) {
                holder.swatch.setColor(0xFFFFFFFF);
                holder.swatch.setSelected(false);
                holder.addMark.setVisibility(View.VISIBLE);
            } else {
                int color = colors.get(position - 1);
                holder.swatch.setColor(color);
                holder.swatch.setSelected(currentColor != 0 && (color | 0xFF000000) == (currentColor | 0xFF000000));
                holder.addMark.setVisibility(View.GONE);
            }
        }

        @Override
        public int getItemCount() {
            return colors.size() + 1;
        }
    }

    static class SwatchHolder extends RecyclerView.ViewHolder {
        final ColorCircleViewPlus swatch;
        final View addMark;

        SwatchHolder(View itemView) {
            super(itemView);
            swatch = (ColorCircleViewPlus) itemView.findViewById(R.id.color_swatch);
            addMark = itemView.findViewById(R.id.color_swatch_add);
        }
    }
}
