/*
 * Lists the image buckets of the host's bucket manager, with the item layout and its title, count
 * and thumbnail views supplied by a FolderViewFactory. Tapping a row goes through selectFolder,
 * which either reports a reselection or makes that bucket current. In both cases it reloads the
 * list, so the highlighted title follows the current folder. The folders list changes only inside
 * runnables posted to a main-thread Handler, so list contents and notifications stay together on
 * the UI thread.
 */
package com.LorreLio.potobase.activity.mainpage.gallery.adapter;

import android.os.Handler;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.LorreLio.potobase.activity.mainpage.gallery.GalleryHost;
import com.LorreLio.potobase.base.ResourceUtils;
import com.LorreLio.potobase.entity.ImageBucket;
import com.LorreLio.potobase.entity.ImageEntity;
import com.LorreLio.potobase.utils.density.DensityUtils;
import com.LorreLio.potobase.utils.imagecache.PicassoProvider;
import com.squareup.picasso.RequestCreator;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class FolderAdapter extends RecyclerView.Adapter {

    private final List<ImageBucket> folders = new ArrayList<>();
    private FolderListener listener;
    private FolderViewFactory viewFactory;
    private GalleryHost host;
    private Handler handler;

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createFolderViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindFolder((FolderViewHolder) holder, position);
    }

    public FolderAdapter(GalleryHost host, FolderListener folderListener, FolderViewFactory viewFactory) {
        listener = folderListener;
        this.host = host;
        this.viewFactory = viewFactory;

        // The Handler uses the main looper, so posted work runs on the UI thread in posting order,
        // whatever thread builds the adapter.
        handler = new Handler(Looper.getMainLooper());
        try {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    notifyDataSetChanged();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Fills the list on the main thread; it is posted after the notification above.
        reloadFolders();
    }

    public ImageBucket getCurrentFolder2(){
        // Returns null when there is no host or when any call in the chain to the bucket manager
        // throws, so callers treat both cases as no current folder.
        if(host != null){
            try {
                return host.getPresenter().getBucketManager().getCurrentFolder();
            }catch (Exception e){
                // no current folder available
            }
        }
        return null;
    }

    public void selectFolder(int position, ImageBucket folder, FolderListener folderListener) {
        if(host != null){
            ImageBucket theCurrentFolder = getCurrentFolder2();
            Integer theCurrentFolderId = theCurrentFolder == null ? null : theCurrentFolder.getBucketId();
            // A null current id never equals a bucket id, so when there is no current folder every
            // tap takes the select branch.
            if(folder.getBucketId().equals(theCurrentFolderId)){
                reloadFolders();
                if(folderListener != null){
                    folderListener.onFolderReselected();
                }
            }else{
                host.getPresenter().getBucketManager().setCurrentFolder(folder);
                reloadFolders();
                if(folderListener != null){
                    // Reports the folder the manager holds after the change, read back from the
                    // manager rather than taken from the argument.
                    folderListener.onFolderSelected(host.getPresenter().getBucketManager().getCurrentFolder());
                }
            }
        }
    }

    public FolderViewHolder createFolderViewHolder(ViewGroup parent, int viewType) {
        final FolderViewHolder holder = new FolderViewHolder(viewFactory.createItemView(parent));
        holder.titleView = viewFactory.findTitle(holder.itemView);
        holder.countView = viewFactory.findCount(holder.itemView);
        holder.thumbnail = viewFactory.findThumbnail(holder.itemView);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // getAdapterPosition is -1 while the row is being laid out or removed, so taps in
                // that state are dropped.
                if (holder.getAdapterPosition() >= 0 && holder.getAdapterPosition() < getItemCount()) {
                    int position = holder.getAdapterPosition();
                    ImageBucket bucket = getFolder(position);
                    selectFolder(position, bucket, listener);
                }
            }
        });
        return holder;
    }

    public void bindFolder(FolderViewHolder holder, final int position) {
        final ImageBucket folder = getFolder(position);
        holder.titleView.setText(folder.getBucketName());
        // Locale.US keeps the count in ASCII digits whatever the device locale.
        holder.countView.setText(String.format(Locale.US, "%d", folder.getImageCount()));
        try {
            // An empty folder throws here and is caught below; the thumbnail is then cleared.
            ImageEntity firstImage = folder.getImages().get(0);
            RequestCreator creator = PicassoProvider.getInstance(ResourceUtils.getAppContext()).load(firstImage.getFile());
            if (firstImage.getHeight() != 0 && firstImage.getWidth() != 0) {
                // Portrait images are sized by width, and landscape or square ones by height; a 0
                // for the other side lets Picasso keep the aspect ratio. An unmeasured view falls
                // back to 80dp. If either stored dimension is 0, no resize is set.
                if (firstImage.getHeight() > firstImage.getWidth()) {
                    int width = holder.thumbnail.getWidth();
                    if (width <= 0)
                        width = DensityUtils.dpToPx(80.0f);
                    creator.resize(width, 0);
                } else {
                    int height = holder.thumbnail.getHeight();
                    if (height <= 0)
                        height = DensityUtils.dpToPx(80.0f);
                    creator.resize(0, height);
                }
            }
            // onlyScaleDown keeps images smaller than the target from being enlarged.
            creator.onlyScaleDown().into(holder.thumbnail);
        } catch (Exception e) {
            e.printStackTrace();
            // Cancelling stops a pending load from a recycled holder's previous folder from
            // landing after the thumbnail was cleared.
            PicassoProvider.getInstance(ResourceUtils.getAppContext()).cancelRequest(holder.thumbnail);
            holder.thumbnail.setImageDrawable(null);
        }
        ImageBucket theCurrentFolder = getCurrentFolder2();
        Integer theCurrentFolderId = theCurrentFolder == null ? null : theCurrentFolder.getBucketId();
        // Both branches set the state because recycled holders keep whatever selected state they
        // had before.
        if(folder.getBucketId().equals(theCurrentFolderId)){
            holder.titleView.setSelected(true);
        }else{
            holder.titleView.setSelected(false);
        }
    }

    /**
     * The list is replaced and observers are told together when the posted runnable runs on
     * the main thread.
     */
    public synchronized void reloadFolders() {
        // host must be non-null here. The buckets are copied now, on the calling thread, so the
        // posted runnable shows them as they were at this call even if the manager's list changes
        // first.
        final List<ImageBucket> buckets = new ArrayList<>(host.getPresenter().getBucketManager().getBuckets());
        try {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    folders.clear();
                    folders.addAll(buckets);
                    notifyDataSetChanged();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        return folders.size();
    }

    public ImageBucket getFolder(int position) {
        if (position < 0 || position >= getItemCount())
            return null;
        return folders.get(position);
    }

    /**
     * These are the callbacks from selectFolder. onFolderSelected receives the new current folder,
     * and onFolderReselected fires when the current folder is tapped again.
     */
    public interface FolderListener {

        void onFolderSelected(ImageBucket folder);

        void onFolderReselected();
    }

    protected static class FolderViewHolder extends RecyclerView.ViewHolder {

        TextView titleView;
        TextView countView;
        ImageView thumbnail;

        public FolderViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Lets the owner choose the item layout. createFolderViewHolder calls createItemView once per
     * holder and stores the three looked-up views in it.
     */
    public interface FolderViewFactory {

        View createItemView(ViewGroup parent);

        TextView findTitle(View view);

        TextView findCount(View view);

        ImageView findThumbnail(View view);

    }
}
