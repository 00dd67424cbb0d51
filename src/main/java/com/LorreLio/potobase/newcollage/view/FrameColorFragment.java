/*
 * Shows the gradients from BackgroundManager as a horizontal row of swatches and passes a tapped
 * gradient to the host as a new two-colour array. The gradient list is not copied: it is fetched
 * again on every count, bind and click. The host is looked up in onAttach and dropped in onDetach,
 * so taps and the selection mark do nothing while the strip is detached. The mark is worked out at
 * bind time from the host's current background. When the host changes its background some other
 * way, refreshColors must be called for the mark to move.
 */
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
import com.LorreLio.potobase.utils.BackgroundManager;
import com.LorreLio.potobase.widget.recyclerview.WrapContentLinearLayoutManager;

import java.util.List;

/**
 * A strip of two-colour gradients for the background. The host (parent fragment first, else the
 * activity) is the BackgroundFragment.BackgroundCallback that applies a gradient and tells which
 * one is in use.
 */
public class FrameColorFragment extends BaseFragment {

    /**
     * Key under which newInstance stores the editor type in the arguments.
     */
    private static final String ARG_TYPE = "type";

    /**
     * Null before onAttach, after onDetach, and when neither the parent fragment nor the activity
     * implements the interface; every use checks for null.
     */
    private BackgroundFragment.BackgroundCallback callback;
    private RecyclerView recyclerView;
    private final GradientAdapter adapter = new GradientAdapter();

    /**
     * type tells which editor the strip serves; it is kept in the arguments.
     */
    public static FrameColorFragment newInstance(int type) {
        Bundle args = new Bundle();
        args.putInt(ARG_TYPE, type);
        FrameColorFragment fragment = new FrameColorFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The parent fragment is checked first, so a strip nested inside a panel reports to that
        // panel rather than to the activity.
        if (getParentFragment() instanceof BackgroundFragment.BackgroundCallback) {
            callback = (BackgroundFragment.BackgroundCallback) getParentFragment();
        } else if (context instanceof BackgroundFragment.BackgroundCallback) {
            callback = (BackgroundFragment.BackgroundCallback) context;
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
        // The adapter exists from construction and reads BackgroundManager directly, so nothing
        // needs to be loaded here.
        recyclerView.setAdapter(adapter);
        return view;
    }

    /**
     * Moves the selection mark to the gradient the host uses now.
     */
    public void refreshColors() {
        // Before onCreateView there is no list to refresh; the first bind shows the current
        // selection anyway.
        if (recyclerView != null) {
            adapter.notifyDataSetChanged();
        }
    }

    private List<BackgroundManager.GradientColor> getGradients() {
        return BackgroundManager.getColors().getPairGradients();
    }

    private class GradientAdapter extends RecyclerView.Adapter<CustomColorFragment.SwatchHolder> {

        @Override
        public CustomColorFragment.SwatchHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_color_swatch, parent, false);
            final CustomColorFragment.SwatchHolder holder = new CustomColorFragment.SwatchHolder(view);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int position = holder.getAdapterPosition();
                    // The position is -1 while the item is being removed or the data is changing.
                    // The upper bound covers a gradient list that has shrunk since the last bind.
                    if (position < 0 || position >= getItemCount() || callback == null) {
                        return;
                    }
                    // Expects every gradient to have at least two colours; only the first two are
                    // passed on.
                    int[] colors = getGradients().get(position).getColors();
                    callback.applyGradient(new int[]{colors[0], colors[1]});
                    // Rebinds every swatch so the mark is recomputed from the host's state after
                    // it applied the gradient.
                    notifyDataSetChanged();
                }
            });
            return holder;
        }

        @Override
        public void onBindViewHolder(CustomColorFragment.SwatchHolder holder, int position) {
            int[] colors = getGradients().get(position).getColors();
            holder.swatch.setGradientColors(colors[0], colors[1]);
            holder.addMark.setVisibility(View.GONE);
            boolean selected = false;
            // A swatch is marked only when the background is neither blurred nor textured and the
            // host's first two colours match the swatch in order. For example, host colours {A, B}
            // mark the swatch {A, B} but not {B, A}.
            if (callback != null && !callback.isBlurred() && callback.getTexture() == null) {
                int[] current = callback.getGradientColors();
                selected = current != null && current.length > 1
                        && current[0] == colors[0] && current[1] == colors[1];
            }
            holder.swatch.setSelected(selected);
        }

        @Override
        public int getItemCount() {
            List<BackgroundManager.GradientColor> gradients = getGradients();
            // A null list from BackgroundManager gives an empty strip rather than an exception.
            return gradients == null ? 0 : gradients.size();
        }
    }
}
