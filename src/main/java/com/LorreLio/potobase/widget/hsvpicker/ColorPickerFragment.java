/*
 * Lets the user edit a color with an HSVPicker beside a horizontal strip of saved colors, and
 * reports live changes and the final choice to an HSVPickerListener. The starting color comes from
 * the arguments. The saved list is read from PrefsUtils on a worker thread and passed back through
 * a Handler, which puts the current color first and builds the adapter. Picker changes update the
 * selected strip entry, and selecting, adding or deleting an entry first writes the edited color
 * back into the list. Confirm saves the list, reports the color and posts a ColorConfirmEvent;
 * cancel reports the initial color without saving.
 */
package com.LorreLio.potobase.widget.hsvpicker;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.LorreLio.potobase.R;
import com.LorreLio.potobase.base.BaseFragment;
import com.LorreLio.potobase.base.ResourceUtils;
import com.LorreLio.potobase.event.ColorConfirmEvent;
import com.LorreLio.potobase.event.EventBus;
import com.LorreLio.potobase.utils.click.DebouncedClickListener;
import com.LorreLio.potobase.utils.PrefsUtils;
import com.LorreLio.potobase.widget.recyclerview.WrapContentLinearLayoutManager;
import com.LorreLio.potobase.widget.roundedimageview.RoundedImageView;

import java.util.ArrayList;
import java.util.List;

public class ColorPickerFragment extends BaseFragment implements HSVPickerListener {

    private static String ARG_INITIAL_COLOR = "initial_color";

    private final String simpleName = getClass().getSimpleName();

    private HSVPicker picker;

    /**
     * Color to go back to on cancel; it is set from the arguments and again by selectColor.
     */
    private int initialColor;
    /**
     * Color currently shown in the picker; it stays transparent white unless the arguments supply
     * a color. Alpha is forced to opaque wherever this value is reported or drawn.
     */
    private int selectedColor = 0x00ffffff;
    /**
     * Adapter position of the highlighted entry, not a list index: position 0 is the add tile, so
     * the color lives at colors[selectedIndex - 1].
     */
    private int selectedIndex = 1;

    private RecyclerView recyclerView;
    private ColorAdapter adapter;

    private HSVPickerListener listener;

    public static ColorPickerFragment newInstance(int initialColor) {
        Bundle args = new Bundle();

        args.putInt(ARG_INITIAL_COLOR, initialColor);

        ColorPickerFragment fragment = new ColorPickerFragment();
        fragment.setArguments(args);

        return fragment;
    }

    /**
     * A parent fragment that implements HSVPickerListener wins over the hosting activity; with
     * neither, callbacks are dropped.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        if (getParentFragment() instanceof HSVPickerListener) {
            listener = (HSVPickerListener) getParentFragment();
        } else if (context instanceof HSVPickerListener) {
            listener = (HSVPickerListener) context;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Runs before onCreateView, so the picker there starts on the argument color.
        restoreArguments();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_hsvpicker, container, false);
        picker = (HSVPicker) findViewIn(view, R.id.hsvPicker);
        recyclerView = (RecyclerView) findViewIn(view, R.id.recycler_hsv);

        picker.setInitialColor(selectedColor);
        picker.setOnHSVChangeListener(this);

        setupRecycler();

        setOnClickListeners(new View[]{findViewIn(view, R.id.expandPanel_cancel),
                findViewIn(view, R.id.expandPanel_confirm)});

        return view;
    }

    private void restoreArguments() {
        if (getArguments() != null) {
            selectedColor = initialColor = getArguments().getInt(ARG_INITIAL_COLOR);
        }
    }

    private void setupRecycler() {
        recyclerView.setLayoutManager(new WrapContentLinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
        loadColors();
    }

    /**
     * Reads the saved list off the calling thread; the result reaches the views only through
     * handler message 1.
     */
    private void loadColors() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                Message msg = Message.obtain();
                msg.what = 1;
                msg.obj = PrefsUtils.getHsvList();
                handler.sendMessage(msg);
            }
        }).start();
    }

    /**
     * Builds a fresh adapter on every load, so unsaved edits in the previous adapter's list are
     * dropped. The current color is inserted at index 0 and selected; for example, saved [A, B]
     * with current C gives [C, A, B] with C at position 1.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                ArrayList<Integer> colors;
                if (msg.obj != null) {
                    colors = (ArrayList<Integer>) msg.obj;
                    colors.add(0, selectedColor);
                } else {
                    colors = new ArrayList<>();
                    colors.add(selectedColor);
                }
                selectedIndex = 1;
                adapter = new ColorAdapter(colors);
                recyclerView.setAdapter(adapter);
            }
        }
    };

    /**
     * The picker calls this as the color changes. It updates selectedColor and forwards the opaque
     * color. It then refreshes only the selected tile, passing the color as a payload so the rest
     * of the strip is not rebound. selectedColor still changes while the fragment isn't added, but
     * nothing is forwarded or redrawn.
     */
    @Override
    public void onColorChanged(int color, boolean showTV) {
        selectedColor = color;

        if (isAdded()) {
            if (listener != null)
                listener.onColorChanged(0xff000000 | color, showTV);
            if (null != adapter)
                adapter.notifyItemChanged(selectedIndex, color);
        }
    }

    @Override
    public void onColorPicked(boolean changed, int selectedColor) {

    }

    /**
     * Resets to a new starting color, which becomes both the cancel target and the selection. The
     * strip is then reloaded from preferences with this color first.
     */
    public void selectColor(int selectedColor) {
        if (isAdded()) {
            this.selectedColor = selectedColor;
            this.initialColor = selectedColor;
            this.selectedIndex = 1;
            picker.setSelectedColor(selectedColor);
            loadColors();
        }
    }

    /**
     * Shows an add tile at position 0 followed by one tile per color; adapter position p shows
     * colors[p - 1].
     */
    private class ColorAdapter extends RecyclerView.Adapter<ItemViewHolder> {

        private final int addViewType = 0;
        private final int normalViewType = 1;

        private ArrayList<Integer> colors;

        public ColorAdapter(ArrayList<Integer> list) {
            colors = list;
        }

        @Override
        public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            ItemViewHolder viewHolder;
            if (viewType == addViewType)
                viewHolder = new AddViewHolder(ResourceUtils.inflateLayout(getActivity(), R.layout.item_hsv_add, parent, false));
            else {
                viewHolder = new ItemViewHolder(ResourceUtils.inflateLayout(getActivity(), R.layout.item_hsv_normal, parent, false));
            }
            return viewHolder;
        }

        @Override
        public void onBindViewHolder(final ItemViewHolder holder, final int position) {
            if (colors == null || colors.size() == 0) return;
            if (holder instanceof AddViewHolder) {
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Writes the edited color into the old selected slot first, then pushes a
                        // copy of it to the front and selects that copy. The old entry keeps its
                        // value and moves right by one.
                        saveEditingColor();
                        colors.add(0, selectedColor);
                        selectedIndex = 1;
                        notifyDataSetChanged();
                    }
                });
            } else {
                // Subtract one to skip the add tile at position 0.
                int color = colors.get(position - 1);
                // The selected tile is highlighted and hides its delete button, so the selected
                // entry can't be removed from the strip.
                if (position == selectedIndex) {
                    holder.hexText.setTextColor(Color.parseColor("#0089ff"));
                    holder.deleteButton.setVisibility(View.GONE);
                    holder.chosenMark.setVisibility(View.VISIBLE);
                } else {
                    holder.hexText.setTextColor(Color.parseColor("#888888"));
                    holder.deleteButton.setVisibility(View.VISIBLE);
                    holder.chosenMark.setVisibility(View.GONE);
                }
                holder.colorSwatch.setBackgroundColor(0xff000000 | color);

                // OR-ing in 0xff000000 keeps the string at eight digits, so dropping the first two
                // always strips just the alpha; for example, 0x00123456 becomes ff123456 and shows
                // 123456.
                String hex = Integer.toHexString(0xff000000 | color);
                if (hex != null) {
                    if (hex.length() == 8)
                        hex = hex.substring(2);
                    hex = hex.toUpperCase();
                }
                holder.hexText.setText(hex);

                // position is captured at bind time; each handler below ends with
                // notifyDataSetChanged, which rebinds every tile and refreshes these captured
                // positions.
                holder.deleteButton.setOnClickListener(new DebouncedClickListener() {
                    @Override
                    public void onDebouncedClick(View v) {
                        // Guards the colors[position - 1] access. An earlier entry's removal moves
                        // the selection down so it keeps pointing at the same color; for example,
                        // selected 3 and delete 1 gives selected 2.
                        if (colors.size() >= position) {
                            saveEditingColor();
                            if (position < selectedIndex)
                                selectedIndex--;
                            colors.remove(position - 1);
                            notifyDataSetChanged();
                        }
                    }
                });
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Saves the edits to the old entry before the picker is loaded with the
                        // tapped color, which is made opaque on the way.
                        if (selectedIndex == position) return;

                        saveEditingColor();

                        if (colors.size() >= position) {
                            selectedColor = colors.get(position - 1);
                            selectedColor |= 0xff000000;
                            picker.setSelectedColor(selectedColor);
                        }
                        selectedIndex = position;
                        notifyDataSetChanged();
                    }
                });
            }

        }

        /**
         * Partial rebind used by onColorChanged: the payload is the Integer color, parsed back
         * from its decimal string, and only the swatch and hex label are updated.
         */
        @Override
        public void onBindViewHolder(ItemViewHolder holder, int position, final List<Object> payloads) {
            if (payloads != null && payloads.size() > 0) {
                int color = Integer.valueOf(payloads.get(0).toString());
                holder.colorSwatch.setBackgroundColor(0xff000000 | color);

                String hex = Integer.toHexString(0xff000000 | color);
                if (hex != null) {
                    if (hex.length() == 8)
                        hex = hex.substring(2);
                    hex = hex.toUpperCase();
                }
                holder.hexText.setText(hex);
            } else {
                super.onBindViewHolder(holder, position, payloads);
            }
        }

        @Override
        public int getItemViewType(int position) {
            if (position == 0) return addViewType;
            return normalViewType;
        }

        @Override
        public int getItemCount() {
            // One extra item for the add tile; with no list, only the add tile shows.
            return colors == null ? 1 : colors.size() + 1;
        }

        /**
         * Copies the picker's working color into the selected slot, and does nothing when
         * selectedIndex lies past the end of the list.
         */
        public void saveEditingColor() {
            if (selectedIndex <= colors.size())
                colors.set(selectedIndex - 1, selectedColor);
        }

        public ArrayList<Integer> getColors() {
            return colors;
        }
    }

    private class ItemViewHolder extends RecyclerView.ViewHolder {

        public TextView hexText;
        public RoundedImageView colorSwatch;
        public RoundedImageView chosenMark;
        public ImageButton deleteButton;

        public ItemViewHolder(View itemView) {
            super(itemView);

            hexText = (TextView) itemView.findViewById(R.id.filter_title);
            colorSwatch = (RoundedImageView) itemView.findViewById(R.id.filter_img_gallery);
            chosenMark = (RoundedImageView) itemView.findViewById(R.id.filter_img_chosen);
            deleteButton = (ImageButton) itemView.findViewById(R.id.img_delete);
        }
    }

    private class AddViewHolder extends ItemViewHolder {

        public AddViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Reports the color the fragment started with, without saving the strip, so the listener can
     * revert.
     */
    private void notifyCancel() {
        if (listener != null)
            listener.onColorPicked(false, 0xff000000 | initialColor);
    }


    /**
     * Stores the list, including the edited selected entry, before reporting. With no adapter yet,
     * the stored list is left as it was.
     */
    private void notifyConfirm() {
        if (null != adapter) {
            adapter.saveEditingColor();
            PrefsUtils.setHsvList(adapter.getColors());
        }

        if (listener != null)
            listener.onColorPicked(true, 0xff000000 | selectedColor);
        EventBus.getInstance().post(new ColorConfirmEvent());
    }

    /**
     * Sends the cancel and confirm panel buttons to their handlers by view id, after the base
     * class has handled the click.
     */
    @Override
    public void onClick(View v) {
        super.onClick(v);

        switch (v.getId()) {
            case R.id.expandPanel_cancel:
                notifyCancel();
                break;

            case R.id.expandPanel_confirm:
                notifyConfirm();
                break;
        }
    }

}
