/*
 * Shows the fonts of one FontBundle in a four-column grid and passes a tapped font to a listener.
 * If the bundle carries its own FontDir items, a text adapter previews each font in its own
 * typeface. That adapter highlights the row whose file name matches the focused text sticker's
 * font. If the bundle has no items, a server request fetches TextInfoItems that are shown as
 * preview images, and tapping one opens the store detail screen for the bundle. setBundle must be
 * called before the view is created, because setupList reads the bundle only once, in
 * onCreateView.
 */
package com.LorreLio.potobase.editor.fragment;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.AndroidException;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.LorreLio.potobase.R;
import com.LorreLio.potobase.base.BaseFragment;
import com.LorreLio.potobase.base.PotoApplication;
import com.LorreLio.potobase.editor.listener.FontSelectListener;
import com.LorreLio.potobase.entity.FontBundle;
import com.LorreLio.potobase.entity.FontDir;
import com.LorreLio.potobase.newcollage.view.OnItemClickListener;
import com.LorreLio.potobase.postcard2.model.TextInfoItem;
import com.LorreLio.potobase.shop.model.MaterialApiService;
import com.LorreLio.potobase.shop.view.StoreMaterialDetailActivity;
import com.LorreLio.potobase.utils.FontLoader;
import com.LorreLio.potobase.utils.apimanager.RESTfulFactory;
import com.LorreLio.potobase.utils.font.FileNameParser;
import com.LorreLio.potobase.utils.font.FontEntry;
import com.LorreLio.potobase.widget.pieceview.StickerFocusHelper;
import com.LorreLio.potobase.widget.recyclerview.WrapContentGridLayoutManager;
import com.LorreLio.potobase.widget.stickertext.TextSticker_new;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

import rx.Subscriber;

public class TypefaceDetailFragment extends BaseFragment{

    /**
     * Set by the parent pager before the view exists; if it is still null then, no adapter is
     * installed and the grid stays empty.
     */
    private FontBundle bundle;
    /**
     * Filled only by the server response in setupList and read by the image adapter; the whole
     * list is replaced rather than appended to.
     */
    private List<TextInfoItem> items = new ArrayList<>();
    /**
     * File name of the font shown as selected. Rows compare against it when they are bound, so a
     * later assignment still affects the next bind.
     */
    private String selectedFileName;
    private RecyclerView recyclerView;
    /**
     * Stays null when neither the host activity nor the parent fragment implements
     * FontSelectListener; taps then only update the highlight.
     */
    private FontSelectListener fontSelectListener;

    public void setBundle(FontBundle bundle) {
        this.bundle = bundle;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The activity is checked first, so if both the activity and the parent fragment implement
        // the listener, the activity wins.
        if(context instanceof FontSelectListener){
            fontSelectListener = (FontSelectListener) context;
        }
        else if(getParentFragment() instanceof FontSelectListener){
            fontSelectListener = (FontSelectListener)getParentFragment();
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle
            savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_typeface_detail, container, false);
        recyclerView = (RecyclerView)v.findViewById(R.id.typeface_detail_recycler);
        setupList();

        // Only a focused TextSticker_new seeds the selection, and a sticker without a FontDir
        // gives an empty name. Otherwise the field keeps its previous value, which is null on
        // first creation.
        if(StickerFocusHelper.focusedSticker instanceof TextSticker_new){
            selectedFileName = ((TextSticker_new) StickerFocusHelper.focusedSticker).getFontDir()==null ?
                    "":((TextSticker_new) StickerFocusHelper.focusedSticker).getFontDir().getFileName();
        }

        return v;
    }

    private void setupList(){
        WrapContentGridLayoutManager layoutManager = new WrapContentGridLayoutManager(getActivity(), 4, LinearLayoutManager.VERTICAL,
                false);
        recyclerView.setLayoutManager(layoutManager);

        // A null bundle leaves the RecyclerView without an adapter.
        if(bundle!=null){

            // Any non-null item list, even an empty one, selects the text adapter; an empty list
            // simply yields zero rows.
            if(bundle.getItems() != null){
                TextFontAdapter adapter = new TextFontAdapter();
                recyclerView.setAdapter(adapter);
            }
            else{
                // Bundles without local items are fetched from the server and shown as preview images
                MaterialApiService service = RESTfulFactory.getInstance().create(MaterialApiService.class);

                // The response arrives in onNext, which installs the image adapter. A failure is
                // only logged, so the grid keeps no adapter and stays blank.
                RESTfulFactory.handleRequest(service.getResourceItem(bundle.getId())).subscribe(new Subscriber<List<TextInfoItem>>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        AndroidException exception = new AndroidException("ResourceItem", e);
                        Log.e("msc", "ResourceItem request failed", exception);
                    }

                    @Override
                    public void onNext(List<TextInfoItem> itemList) {
                        setItems(itemList);
                    }


                    // Each onNext replaces the list and installs a fresh adapter, so rows from an
                    // earlier response are discarded. A null list gives zero rows through
                    // getItemCount.
                    public void setItems(List<TextInfoItem> list){
                        items = list;
                        ImageFontAdapter adapter = new ImageFontAdapter();
                        recyclerView.setAdapter(adapter);
                    }
                });
            }

        }
    }
    

    private class FontImageViewHolder extends RecyclerView.ViewHolder{

        ImageView image;
        TextView name;
        public FontImageViewHolder(View itemView) {
            super(itemView);
            image = (ImageView)itemView.findViewById(R.id.font_image);
            name = (TextView) itemView.findViewById(R.id.font_name);
        }
    }
    
    private class ImageFontAdapter extends RecyclerView.Adapter{

        private int spacing = 22;
        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindImageViewHolder((FontImageViewHolder)holder, position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createImageViewHolder(parent, viewType);
        }


        public FontImageViewHolder createImageViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(getActivity()).inflate(R.layout.item_font_item_image, parent, false);
            FontImageViewHolder holder = new FontImageViewHolder(itemView);
            return holder;
        }


        public void bindImageViewHolder(final FontImageViewHolder holder, int position){

            String url = items.get(position).url;
            Log.e("msc", "url = " + url);
            ImageView imageView = holder.image;

            if(url.startsWith("resId://")){
                imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                imageView.setImageResource(Integer.valueOf(url.substring(url.lastIndexOf("/")+1)));
            } else {
                if (!url.startsWith("http")) {
                    url = "file://"+url;
                }
                // RGB_565 stores two bytes per pixel instead of four, dropping alpha to save
                // memory for the previews.
                Picasso.with(PotoApplication.getAppContext()).load(url).config(Bitmap.Config
                        .RGB_565).noFade().into(imageView, new Callback() {
                    @Override
                    public void onSuccess() {
                    }

                    @Override
                    public void onError() {
                    }
                });
            }

            holder.name.setText(items.get(position).name);
            // Every row opens the same store detail for the whole bundle id with request code 100;
            // the tapped position is not passed.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    StoreMaterialDetailActivity.startForResult(getContext(), TypefaceDetailFragment.this,
                            bundle.getId(), 100, "Editor", "EditorSticker");
                }
            });
        }

        @Override
        public int getItemCount() {
            // Guards against the list being null before or after a response.
            return items!=null? items.size():0;
        }
    }

    private class TextFontAdapter extends RecyclerView.Adapter {

        private OnItemClickListener itemClickListener;
        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindTextViewHolder((FontViewHolder)holder, position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createTextViewHolder(parent, viewType);
        }


        public FontViewHolder createTextViewHolder(ViewGroup parent, int viewType){
            View view = LayoutInflater.from(getActivity()).inflate(R.layout.item_font_item_new, parent, false);
            FontViewHolder holder = new FontViewHolder(view);
            holder.previewText = (TextView)view.findViewById(R.id.font_text);
            holder.nameText = (TextView)view.findViewById(R.id.font_name);
            holder.selectIcon = (ImageView)view.findViewById(R.id.font_select);
            return holder;
        }

        /**
         * Recycled holders still carry the previous row's typeface, colours, check mark and click
         * listener, so everything is reset before the early returns below.
         */
        public void bindTextViewHolder(final FontViewHolder holder, int position){
            FontDir fontDir = getFontDirAt(position);
            // A row whose FontDir or font file cannot be resolved is cleared and left without a
            // name, highlight or click listener.
            holder.nameText.setText("");
            holder.previewText.setTypeface(null);
            holder.previewText.setTextColor(Color.BLACK);
            holder.nameText.setTextColor(Color.BLACK);
            holder.selectIcon.setVisibility(View.INVISIBLE);
            holder.itemView.setOnClickListener(null);
            if(fontDir==null)
                return;
            FontEntry typeface = FontLoader.getFontFile(fontDir);
            if(typeface==null)
                return;

            // When the font entry has no name, the name is parsed from the file name. A
            // NullPointerException there is swallowed, so the label can end up empty.
            String name = typeface.getName();
            if(TextUtils.isEmpty(name)){
                try {
                    name = FileNameParser.parseName(fontDir.getFileName()).trim();
                }
                catch (NullPointerException  e){
                    e.printStackTrace();
                }
            }

            holder.nameText.setText(name);
            holder.previewText.setTypeface(typeface.getTypeface());

            // The preview text size comes per font from FontLoader, so rows for different fonts
            // can differ in size.
            holder.previewText.setTextSize(FontLoader.getFontSize(fontDir));
            if(fontDir.getFileName().equals(selectedFileName)){
                holder.previewText.setTextColor(getActivity().getResources().getColor(R.color
                        .maincollage_text_selected));
                holder.nameText.setTextColor(getActivity().getResources().getColor(R.color.maincollage_text_selected));
                holder.selectIcon.setVisibility(View.VISIBLE);
            }
            else{
                holder.previewText.setTextColor(Color.BLACK);
                holder.nameText.setTextColor(Color.BLACK);
                holder.selectIcon.setVisibility(View.INVISIBLE);
            }

            // The position is re-read at click time because the bound position may be stale.
            // getAdapterPosition returns -1 while the holder is being removed, which the first
            // check rejects.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(holder.getAdapterPosition()<0 || holder.getAdapterPosition() >= getItemCount())
                        return;
                    FontDir fontDir = getFontDirAt(holder.getAdapterPosition());
                    if(fontDir==null)
                        return;

                    // selectedFileName is updated before notifying so that the rebind highlights
                    // the tapped row.
                    selectedFileName = fontDir.getFileName();

                    if(fontSelectListener!=null){
                        fontSelectListener.onFontSelected(FontLoader.createTypeface(fontDir), fontDir);
                    }

                    if(itemClickListener!=null){
                        itemClickListener.onItemClick(holder.itemView, holder.getAdapterPosition());
                    }

                    notifyItemChanged(holder.getAdapterPosition());
                    // The full refresh rebinds every row, which clears the previously highlighted
                    // one. notifyItemChanged alone would only repaint the tapped row and leave the
                    // old highlight.
                    notifyDataSetChanged();
                }
            });
        }

        @Override
        public int getItemCount() {
                // The count is zero when the bundle, its item list or both are missing, or when
                // the list is empty.
                return bundle != null&& bundle.getItems() != null && bundle.getItems().size() > 0 ? bundle.getItems().size
                        () : 0;
        }

        /**
         * Returns null for any position outside the item list, so with three items position 5
         * gives null and the row is left blank. The bundle must be non-null; this adapter is only
         * created when bundle.getItems() was non-null.
         */
        private FontDir getFontDirAt(int position){
            FontDir dir = null;


            List<FontDir> dirs = bundle.getItems();
            if(position < dirs.size() && position >= 0){
                dir = dirs.get(position);
            }
            else if (position >=0 ){
                dir = null;
            }
            return dir;
        }

        /**
         * Its views are assigned by createTextViewHolder right after construction, not in the
         * constructor.
         */
        class FontViewHolder extends RecyclerView.ViewHolder{

            public TextView nameText;
            public TextView previewText;
            public ImageView selectIcon;

            public FontViewHolder(View itemView) {
                super(itemView);
            }

        }
    }

}
