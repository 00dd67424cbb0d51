/*
 * Lists postcard covers as a grid of cards, reading the count and cover URIs from the shared view
 * model held by PostcardListViewModelManager instead of keeping its own list. Each bind loads a
 * cover through Picasso at half the screen width, and a remote cover that loads is then written to
 * local storage on an io thread. A card tap records the tapped poster's id as current in the view
 * model and then passes the view and position to the registered ItemClickListener. When the
 * manager holds no view model, the count is zero and binding does nothing.
 */
package com.LorreLio.potobase.postcard2.view;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.LorreLio.potobase.R;
import com.LorreLio.potobase.base.PotoApplication;
import com.LorreLio.potobase.postcard2.viewmodel.PostcardListViewModel;
import com.LorreLio.potobase.postcard2.viewmodel.PostcardListViewModelManager;
import com.LorreLio.potobase.utils.ImageSizes;
import com.LorreLio.potobase.utils.StringUtils;
import com.LorreLio.potobase.utils.cache.PhotoFileManager;
import com.LorreLio.potobase.utils.click.DebouncedClickListener;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import rx.Observable;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

class PostcardListAdapter extends RecyclerView.Adapter {

    private ItemClickListener itemClickListener;

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int i) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.custom_card_item, parent, false);
        return new CoverViewHolder(v);// 用对应的ViewHolder
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int i) {
        final CoverViewHolder coverHolder = (CoverViewHolder) holder;
        // A bind can still be requested while the model is missing, so return early and leave the
        // holder showing whatever it showed before.
        if (PostcardListViewModelManager.getInstance().getViewModel() == null)
            return;


        String uri = PostcardListViewModelManager.getInstance().getViewModel().coverUriAtIndex(i);

        if (!uri.startsWith("http")) {
            uri = "file://" + uri;
        }

        coverHolder.coverImage.setScaleType(ImageView.ScaleType.CENTER);// 设置为CENTER，在图片下载成功后，再改回ScaleType.CENTER_CROP
        final String finalUri = uri;
        // RGB_565 uses two bytes per pixel instead of four; on a 1080-pixel-wide screen each cover
        // is resized to 540 by 540.
        Picasso.with(PotoApplication.getAppContext())
                .load(uri)
                .config(Bitmap.Config.RGB_565)
                .resize(ImageSizes.getScreenWidth() / 2, ImageSizes.getScreenWidth() / 2)
                .noFade()
                .placeholder(R.drawable.placeholder)
                .into(coverHolder.coverImage, new Callback() {

                    @Override
                    public void onSuccess() {
                        coverHolder.coverImage.setScaleType(ImageView.ScaleType.CENTER_CROP);

                        // remote covers are cached to local storage on an io thread
                        if (!finalUri.startsWith("file")) {
                            // just() reads the bitmap at once on the calling thread, from the
                            // drawable Picasso has just set, and observeOn moves only the save
                            // onto the io scheduler.
                            Observable.just(((BitmapDrawable) coverHolder.coverImage.getDrawable()).getBitmap())
                                    .observeOn(Schedulers.io())
                                    .subscribe(new Action1<Bitmap>() {
                                        @Override
                                        public void call(Bitmap o) {
                                            saveBitmap(o);
                                        }

                                        public void saveBitmap(Bitmap bitmap) {
                                            // The file name is the URI tail from the last slash,
                                            // slash included; a URI ending in /covers/a.jpg yields
                                            // "/a.jpg". A URI with no slash or a blank tail is not
                                            // saved.
                                            int index = finalUri.lastIndexOf("/");
                                            if (index != -1) {
                                                String name = finalUri.substring(index);
                                                if (!StringUtils.isBlank(name)) {
                                                    PhotoFileManager.saveBitmapSafely(bitmap, name, false);
                                                }
                                            }

                                        }
                                    });
                        }
                    }

                    @Override
                    public void onError() {
                    }

                });
        // The tag records the position at bind time; the click handler uses getAdapterPosition
        // instead, which stays current after items move.
        coverHolder.cardView.setTag(i);

    }

    @Override
    public int getItemCount() {
        PostcardListViewModel viewModel = PostcardListViewModelManager.getInstance().getViewModel();
        return viewModel == null ? 0 : viewModel.posterCount();
    }

    void setItemClickListener(ItemClickListener listener) {
        itemClickListener = listener;
    }

    private class CoverViewHolder extends RecyclerView.ViewHolder {
        public ImageView coverImage;
        CardView cardView;

        CoverViewHolder(View itemView) {
            super(itemView);

            coverImage = (ImageView) itemView.findViewById(R.id.imageView);
            cardView = (CardView) itemView.findViewById(R.id.cardview_bg);

            cardView.setOnClickListener(new DebouncedClickListener() {

                @Override
                public void onDebouncedClick(View v) {
                    int position = CoverViewHolder.this.getAdapterPosition();
                    // Taps are ignored when no listener is set or when the holder has no position.
                    // The current id is updated only if a view model exists, but the listener is
                    // called in both cases.
                    if (itemClickListener != null && position != RecyclerView.NO_POSITION) {
                        PostcardListViewModel viewModel = PostcardListViewModelManager.getInstance().getViewModel();
                        if (viewModel != null) {
                            viewModel.setCurentId(viewModel.getIdInAll(position));
                        }
                        itemClickListener.onItemClick(v, position);
                    }
                }
            });
        }
    }

    interface ItemClickListener {
        void onItemClick(View view, int position);
    }

}
