/*
 * Runs the crop tool panel, which pairs a horizontal list of crop ratios from CropRatioAdapter
 * with four rotate and flip buttons. Each button click posts a RotateEvent or FlipEvent on the
 * app's EventBus, then updates the rotation and flip state kept in this fragment. The crop mode
 * can be set before the view exists. It is held in a field and handed to the adapter once
 * onCreateView has built it.
 */
package com.LorreLio.potobase.editor.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.LorreLio.potobase.R;
import com.LorreLio.potobase.base.BaseFragment;
import com.LorreLio.potobase.editor.crop.CropRatioAdapter;
import com.LorreLio.potobase.editor.event.FlipEvent;
import com.LorreLio.potobase.editor.event.RotateEvent;
import com.LorreLio.potobase.widget.cropview.CropView;
import com.LorreLio.potobase.widget.recyclerview.WrapContentLinearLayoutManager;

public class CropFragment extends BaseFragment {
    private LinearLayout toolsLine;
    /**
     * Net rotation in degrees. Java's % keeps the sign, so left turns go negative: 0 becomes -90,
     * and four left turns give -360 % 360 = 0, keeping the value within -270..270.
     */
    private int rotation;
    private boolean flippedHorizontal;
    private boolean flippedVertical;
    private RecyclerView resizeRecycler;
    private CropRatioAdapter adapter;
    /**
     * Starts as FREE and holds the mode until an adapter exists to receive it.
     */
    private CropView.CropMode cropMode = CropView.CropMode.FREE;
    String tag = "cropf";

    /**
     * The index goes into the arguments Bundle under "index", so it is restored when the system
     * recreates the fragment.
     */
    public static CropFragment newInstance(int index) {
        Bundle bundle = new Bundle();
        bundle.putInt("index", index);
        CropFragment fragment = new CropFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Android recreates fragments through this no-argument constructor, which is why it must stay
     * public and empty.
     */
    public CropFragment() {
        // Required empty public constructor
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onStart() {
        super.onStart();

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_edit_crop, container, false);
        bindViews(rootView);
        resizeRecycler = (RecyclerView) rootView.findViewById(R.id.resize_recycler);
        resizeRecycler.setLayoutManager(new WrapContentLinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
        adapter = new CropRatioAdapter(getActivity());
        resizeRecycler.setAdapter(adapter);
        // Pushes any mode stored by setCropMode before the view was built.
        adapter.setCropMode(cropMode);
        return rootView;
    }

    private void bindViews(View rootView) {
        toolsLine = (LinearLayout) findViewIn(rootView, R.id.line_tools);
        // The tools row starts GONE when the view is bound.
        toolsLine.setVisibility(View.GONE);
        // Registers this fragment as the click listener, so these four ids reach onClick.
        findViewIn(rootView, R.id.frame_rotate_left).setOnClickListener(this);
        findViewIn(rootView, R.id.frame_rotate_right).setOnClickListener(this);
        findViewIn(rootView, R.id.frame_rotate_reversed_vertical).setOnClickListener(this);
        findViewIn(rootView, R.id.frame_rotate_reversed_horizontal).setOnClickListener(this);
    }

    /**
     * Always stores the mode, but forwards it only once the fragment is added and the adapter
     * exists; otherwise onCreateView applies it later.
     */
    public void setCropMode(CropView.CropMode cropMode) {
        this.cropMode = cropMode;
        if (isAdded() && adapter != null) {
            adapter.setCropMode(cropMode);
        }
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        int id = view.getId();
        switch (id) {
            case R.id.frame_rotate_left: {
                // The event is posted before the local state changes: RotateEvent(1) for left and
                // RotateEvent(2) for right, FlipEvent(1) for horizontal and FlipEvent(2) for
                // vertical.
                com.LorreLio.potobase.event.EventBus.getInstance().post(new RotateEvent(1));
                rotation = (rotation - 90) % 360;
                break;
            }
            case R.id.frame_rotate_reversed_horizontal: {
                com.LorreLio.potobase.event.EventBus.getInstance().post(new FlipEvent(1));
                // Each click toggles the flag, so two horizontal flips return it to false.
                flippedHorizontal = !flippedHorizontal;
                break;
            }
            case R.id.frame_rotate_reversed_vertical: {
                com.LorreLio.potobase.event.EventBus.getInstance().post(new FlipEvent(2));
                flippedVertical = !flippedVertical;
                break;
            }
            case R.id.frame_rotate_right: {
                com.LorreLio.potobase.event.EventBus.getInstance().post(new RotateEvent(2));
                // For example, 270 + 90 = 360, and 360 % 360 = 0; from -90 a right turn gives 0.
                rotation = (rotation + 90) % 360;

                break;
            }
        }
    }
}
