/*
 * Shows a list of banners as image rows. setItems reorders and stores the banners, and bindImage
 * picks a URL for each row and has Picasso load it into an ImageHolder, which is also the load
 * callback. Subclasses supply the row-click handling and the reaction to a changed list; that
 * reaction is always posted to the main thread.
 */
package com.LorreLio.potobase.activity;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.LorreLio.potobase.R;
import com.LorreLio.potobase.base.PotoApplication;
import com.LorreLio.potobase.home.viewmodel.HomeBanner;
import com.LorreLio.potobase.shop.model.ResourceItem;
import com.LorreLio.potobase.utils.cache.PhotoFileManager;
import com.LorreLio.potobase.utils.click.SafeClickListener;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public abstract class ImageOnlyAdapter extends RecyclerView.Adapter {
	private List<HomeBanner> items;

	public ImageOnlyAdapter() {
		super();
		items = new ArrayList<HomeBanner>();
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		ImageHolder imageviewholder = (ImageHolder) holder;
		bindImage(imageviewholder, position);
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int i) {
		return inflateHolder(parent, i);
	}

	/**
	 * Returns null when the holder has a negative adapter position, such as after its row was
	 * removed; otherwise returns the banner at that position.
	 */
	protected HomeBanner getItemForHolder(ImageHolder holder) {
		return holder.getAdapterPosition() < 0 ? null : items.get(holder.getAdapterPosition());
	}

	/**
	 * The view type is ignored, so every row uses the same layout. A click passes the holder to
	 * onItemClick so the subclass can look up its banner.
	 */
	public ImageHolder inflateHolder(ViewGroup parent, int i) {
		int layout = R.layout.item_heymyviewpager_imageonly;

		View inflatedView = LayoutInflater.from(parent.getContext()).inflate(layout, parent, false);
		final ImageHolder holder = new ImageHolder(inflatedView);
		inflatedView.setOnClickListener(new SafeClickListener() {
			@Override
			public void onSafeClick(View v) {
				onItemClick(v.getContext(), holder);
			}
		});
		return holder;
	}

	public abstract void onItemClick(Context context, ImageHolder holder);

	public void bindImage(ImageHolder imageholder, int i) {
		HomeBanner banner = items.get(i);

		String imageUrl;
		if (banner.getType().equals("package")) {
			imageUrl = banner.getImage();
		} else {
			imageUrl = PhotoFileManager.resolveCachedPath(banner.getImage());
			if (TextUtils.isEmpty(imageUrl) || TextUtils.isEmpty(imageUrl)) {
				imageUrl = null;
			} else {
				if (!imageUrl.startsWith("http")) {
					imageUrl = "file://" + imageUrl;
				}
			}

		}
		// An empty URL is replaced with a fixed non-empty string, so Picasso never gets an empty
		// path and the holder's startsWith check never sees null.
		if (TextUtils.isEmpty(imageUrl)) {
			imageUrl = "noUrl";
		}
		imageholder.setImageUrl(imageUrl);
		// RGB_565 drops alpha and uses two bytes per pixel. Passing the holder as the callback
		// lets it cache the bitmap on success.
		Picasso.with(PotoApplication.getAppContext()).
				load(imageUrl).
				placeholder(R.drawable.placeholder).
				config(Bitmap.Config.RGB_565).noFade().
				into(imageholder.imageView, imageholder);

	}

	@Override
	public int getItemCount() {
		return items.size();
	}

	public void setItems(List<HomeBanner> bannerList) {
		items.clear();
		List<HomeBanner> itemsWithoutCachedImages = new ArrayList<>();
		if (bannerList != null) {
			List<HomeBanner> copy = new ArrayList<>();
			copy.addAll(bannerList);

			// banners whose resource has a local path are moved to the end
			for (HomeBanner banner : copy) {
				// Each banner's action must be a ResourceItem. The split is stable, so order
				// within each group is kept: [A(path), B, C(path)] becomes [B, A, C].
				ResourceItem item = (ResourceItem) banner.getAction();


				if (item.realmGet$absolutePath() == null || "".equals(item.realmGet$absolutePath())) {
					items.add(banner);
				} else {
					itemsWithoutCachedImages.add(banner);
				}
			}

			items.addAll(itemsWithoutCachedImages);
		}
		// The list is changed on the calling thread, and a null input leaves it empty. Only the
		// onItemsChanged notification is posted to the main looper, so it runs on the UI thread
		// whichever thread called setItems.
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				ImageOnlyAdapter.this.onItemsChanged();
			}
		});

	}

	public abstract void onItemsChanged();

}
