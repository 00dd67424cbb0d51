/*
 * Abstract RecyclerView adapter for poster banners. It holds BannerViewModel items, sizes each
 * page to the screen width minus the side margins, and loads each poster with Picasso. setItems
 * reorders the banners and then posts onItemsChanged to the main thread instead of notifying the
 * RecyclerView itself, so a subclass must refresh the view there. onItemClick is the subclass hook
 * for taps. Each PosterViewHolder serves as the Picasso callback for its own load, and after a
 * non-file image loads it writes the bitmap through PhotoFileManager on an IO thread.
 */
package com.LorreLio.potobase.folder;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.LorreLio.potobase.R;
import com.LorreLio.potobase.base.PotoApplication;
import com.LorreLio.potobase.base.ResourceUtils;
import com.LorreLio.potobase.home.viewmodel.BannerViewModel;
import com.LorreLio.potobase.shop.model.ResourceItem;
import com.LorreLio.potobase.utils.StringUtils;
import com.LorreLio.potobase.utils.ScreenUtil;
import com.LorreLio.potobase.utils.TouchScaleHelper;
import com.LorreLio.potobase.utils.click.SafeClickListener;
import com.LorreLio.potobase.utils.cache.PhotoFileManager;
import com.LorreLio.potobase.utils.density.DensityUtils;
import com.LorreLio.potobase.widget.roundedimageview.RoundedDrawable;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public abstract class PosterAdapter extends RecyclerView.Adapter {

    private List<BannerViewModel> items = new ArrayList<>();
    /**
     * Created with the no-argument constructor, so it posts to the looper of the thread that
     * builds the adapter. The delayed click callbacks run on that looper.
     */
    private Handler handler = new Handler();


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindViewHolder((PosterViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    protected BannerViewModel getItem(PosterViewHolder holder) {
        // A negative adapter position means the holder is no longer bound, so null is returned
        // instead of reading the list.
        return holder.getAdapterPosition() < 0 ? null : items.get(holder.getAdapterPosition());
    }

    public PosterViewHolder createHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_heymyviewpager_home, parent, false);
        // Width is the screen width in pixels less twice the side margin. For example, 360dp at
        // density 3 gives 1080px, and a 48px margin leaves 984px.
        ViewGroup.LayoutParams params =  new ViewGroup.LayoutParams(DensityUtils.dpToPx(parent.getContext().getResources().getConfiguration().screenWidthDp) -
                ResourceUtils.getDimensionPixelSize(R.dimen.home_top_recycle_margin) * 2, ViewGroup.LayoutParams.MATCH_PARENT);
        view.setLayoutParams(params);

        final PosterViewHolder holder = new PosterViewHolder(view);
        final View clickedView = view;
        view.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                // onItemClick runs 100 ms after the tap rather than at once, so the holder's
                // position is read as it stands at that later moment.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        onItemClick(clickedView.getContext(), holder);
                    }
                }, 100);
            }
        });
        TouchScaleHelper.attach(view);

        return holder;
    }

    public void bindViewHolder(final PosterViewHolder holder, int position) {
        final BannerViewModel banner = items.get(position);

        if (banner.getAction() instanceof ResourceItem){
            holder.titleText.setText(((ResourceItem) banner.getAction()).realmGet$displayName());
            holder.typeText.setText(((ResourceItem) banner.getAction()).realmGet$type());
        }


        String path;
        // Banners of type package use their image string as given. Any other type is first passed
        // through PhotoFileManager.resolveCachedPath.
        if (banner.getType().equals("package")) {
            path = banner.getImage();
        } else {
            path = PhotoFileManager.resolveCachedPath(banner.getImage());
            if (TextUtils.isEmpty(path)||TextUtils.isEmpty(path)){
                path=null;
            }else {
                if (!path.startsWith("http")){
                    path="file://"+path;
                }
            }
        }
        // An empty path is replaced with a non-empty string because Picasso's load(String) rejects
        // an empty path. The load of that string then fails and onError is called.
        if (TextUtils.isEmpty(path)) {
            path = "noUrl";
        }
        // Stored before the load starts, so the holder's onSuccess knows which path produced the
        // image.
        holder.setPath(path);

        Picasso.with(PotoApplication.getAppContext())
                .load(path)
                .placeholder(R.drawable.poster_placeholder)
                .config(Bitmap.Config.RGB_565)
                .noFade()
                .into(holder.posterImage, holder);


    }

    @Override
    public int getItemCount() {
        return items.size();
    }


    public void setItems(List<BannerViewModel> banners) {
        // The old items are cleared even when banners is null, which leaves the adapter empty.
        items.clear();
        List<BannerViewModel> tempList=new ArrayList<>();
        if (banners != null) {
            List<BannerViewModel> subList= new ArrayList<>();
            subList.addAll(banners);
            // items whose resource already has a local path are moved to the end
            for (BannerViewModel banner:subList){
            // Every banner's action is cast to ResourceItem, so callers must pass only banners
            // whose action is one. The order within each group is kept, so [A, B (with path), C]
            // becomes [A, C, B].
            ResourceItem item= (ResourceItem) banner.getAction();
                if (item.realmGet$absolutePath()==null||"".equals(item.realmGet$absolutePath())){
                    items.add(banner);
                }else {
                    tempList.add(banner);
                }
            }
            items.addAll(tempList);
        }

        // Posted to the main looper, so onItemsChanged runs on the UI thread whichever thread
        // called setItems.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                onItemsChanged();
            }
        });
    }
    
    public abstract void onItemsChanged();

    public abstract void onItemClick(Context context, PosterViewHolder holder);

    public class PosterViewHolder extends RecyclerView.ViewHolder implements Callback {

        private TextView typeText,titleText;
        private ImageView posterImage;
        private String path;
        public void setPath(String path) {
            this.path=path;
        }
        public PosterViewHolder(View itemView) {
            super(itemView);

            typeText = (TextView) itemView.findViewById(R.id.tv_type);
            titleText = (TextView) itemView.findViewById(R.id.tv_title);
            posterImage = (ImageView) itemView.findViewById(R.id.heyimage);
            // The image view is set to the full screen width, which is wider than the page width
            // set in createHolder by the two margins.
            ViewGroup.LayoutParams params=posterImage.getLayoutParams();
            params.width=ScreenUtil.getScreenWidth();
            posterImage.setLayoutParams(params);
        }

        // Remote posters are written to the local cache once loaded.
        @Override
        public void onSuccess() {
            // Local file paths are skipped, so only images loaded from elsewhere are saved.
            if (!path.startsWith("file")){
                Drawable drawable = posterImage.getDrawable();
                // Takes the bitmap from a RoundedDrawable when the drawable is one, and otherwise
                // casts it to BitmapDrawable.
                Bitmap bitmap = drawable instanceof RoundedDrawable?((RoundedDrawable)drawable).getBitmap():((BitmapDrawable) drawable).getBitmap();
               // path is copied into a final local because the holder can be rebound to another
               // path before the IO work runs.
               final String loadedPath = path;
               Observable.just(bitmap)
                       .observeOn(Schedulers.io())
                       .subscribe(new Action1() {
                           @Override
                           public void call(Object object) {
                               saveBitmap((Bitmap) object);
                           }

                           public void saveBitmap(Bitmap bitmap){
                               // The file name keeps its leading slash, so a/b/poster.jpg gives
                               // /poster.jpg. A path with no slash is not saved.
                               int lastIndex1 =loadedPath.lastIndexOf("/");
                               if (lastIndex1!=-1) {
                                   String fileName = loadedPath.substring(lastIndex1);
                                   if (!StringUtils.isBlank(fileName)){
                                       PhotoFileManager.saveBitmapSafely(bitmap, fileName,false);
                                   }
                               }
                           }
                       });


            }
        }



        @Override
        public void onError() {

        }
    }

}
