/*
 * Holds one full-width image row and serves as the Picasso callback for its own load. The adapter
 * sets the URL with setImageUrl before starting the load. When the load succeeds for a remote
 * image, the bitmap is saved to the local photo cache on the io scheduler, named after the last
 * path segment of that URL.
 */
package com.LorreLio.potobase.activity;

import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.LorreLio.potobase.R;
import com.LorreLio.potobase.utils.StringUtils;
import com.LorreLio.potobase.utils.cache.PhotoFileManager;
import com.LorreLio.potobase.utils.density.DensityUtils;
import com.squareup.picasso.Callback;

import rx.Observable;
import rx.schedulers.Schedulers;

public class ImageHolder extends RecyclerView.ViewHolder implements Callback {
	public ImageView imageView;
	private String imageUrl;

	public void setImageUrl(String url) {
		this.imageUrl = url;
	}

	/**
	 * Sets the image width to the screen width in dp converted to pixels, so the row spans the
	 * screen.
	 */
	public ImageHolder(View v) {
		super(v);
		imageView = (ImageView) v.findViewById(R.id.heyimage);
		ViewGroup.LayoutParams lp = imageView.getLayoutParams();
		Configuration configuration = v.getContext().getResources().getConfiguration();
		lp.width = DensityUtils.dpToPx(configuration.screenWidthDp);
		imageView.setLayoutParams(lp);
	}

	@Override
	public void onSuccess() {
		// remote images are saved to the local cache once loaded
		if (!imageUrl.startsWith("file")) {
			// Copied into a final local so the save uses this load's URL, even if the holder is
			// rebound and imageUrl changes meanwhile.
			final String loadedUrl = imageUrl;
			Observable.just(((BitmapDrawable) imageView.getDrawable()).getBitmap()).observeOn(Schedulers.io()).subscribe(new rx.functions.Action1() {
				@Override
				public void call(Object o) {
					saveBitmap((Bitmap) o);
				}

				public void saveBitmap(Bitmap bitmap) {
					int position = loadedUrl.lastIndexOf("/");
					if (position != -1) {
						String cachedName = loadedUrl.substring(position);
						if (!StringUtils.isBlank(cachedName)) {
							PhotoFileManager.saveBitmapSafely(bitmap, cachedName, false);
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
