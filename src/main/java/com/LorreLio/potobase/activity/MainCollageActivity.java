/*
 * Collage photo-selection screen that hosts MainCollageFragment and a button to open drafts.
 * Selections arriving as a CollageRequestEvent over the Otto bus replace the fragment's selection
 * and update its count. The screen then answers with selection and done events. On resume it
 * starts a media scan when no image buckets are loaded, and it refreshes the fragment if it was
 * paused.
 */
package com.LorreLio.potobase.activity;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;

import com.LorreLio.potobase.R;
import com.LorreLio.potobase.activity.draft.DraftActivity;
import com.LorreLio.potobase.activity.mainpage.MainCollageFragment;
import com.LorreLio.potobase.base.BaseActivity;
import com.LorreLio.potobase.entity.BucketManager2;
import com.LorreLio.potobase.entity.ImageBucket;
import com.LorreLio.potobase.event.EventBus;
import com.LorreLio.potobase.newcollage.thumb.CollageDoneEvent;
import com.LorreLio.potobase.newcollage.thumb.CollageRequestEvent;
import com.LorreLio.potobase.newcollage.thumb.CollageSelectionEvent;
import com.LorreLio.potobase.service.MediaUpdateService;
import com.squareup.otto.Subscribe;

import java.util.List;

public final class MainCollageActivity extends BaseActivity implements MainCollageFragment.CollageVisibilityListener {

	private MainCollageFragment fragment;
	/**
	 * Set in onPause; a later onResume then refreshes the fragment's selection. updateGallery
	 * clears it once it has already refreshed.
	 */
	private boolean wasPaused = false;
	private View draftButton;

	@Override
	public void onTemplateShown() {
		
	}
	

	@Override
	public void onTemplateHidden() {
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed (returns true) while the fragment shows its gallery, so the activity is
		// not closed.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (fragment != null && fragment.isAdded() && fragment.isGalleryShowing()) {
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Receives selections through the Otto bus. CollageDoneEvent(1) is posted even when no
	 * fragment exists yet.
	 */
	@Subscribe
	public void updateGallery(CollageRequestEvent event) {
		if (fragment != null) {
			fragment.getPresenter().getSelection().replaceAll(event.getImages());
			if (fragment.getPresenter().getSelection().getImages().isEmpty()) {
			}
			fragment.onSelectionChanged(false, null, null);
			// Already refreshed here, so the next onResume skips the extra refresh.
			wasPaused = false;
			fragment.getPresenter().getListener().updateSelectedCount(fragment.getPresenter().getSelection().getImages().size());
			EventBus.getInstance().post(new CollageSelectionEvent());
		}
		EventBus.getInstance().post(new CollageDoneEvent(1));
	}

	@Override
	protected void onPause() {
		super.onPause();
		draftButton.setVisibility(View.INVISIBLE);
		wasPaused = true;
		
	}

	@Override
	protected void onResume() {
		super.onResume();
		draftButton.setVisibility(View.VISIBLE);
		List<ImageBucket> list = BucketManager2.getBuckets();
		// A null or empty bucket list starts the media service to fill it.
		if (list == null || list.size() == 0) {
			MediaUpdateService.startIfStale(this, true);
		}
		getTracker().logEvent("Dis_Col_Sel");
		// isAdded guards against calling the fragment before it is attached.
		if (wasPaused && fragment != null && fragment.isAdded()) {
			fragment.onSelectionChanged(false, null, null);
		}
	}

	@Override
	protected void initViews() {
		setContentView(R.layout.activity_main_vtwo);
	}

	@Override
	protected void initData() {
		draftButton = findViewByRes(R.id.tv_draft);
		draftButton.setOnClickListener(this);
		findViewByRes(R.id.img_back).setOnClickListener(this);
	}

	@Override
	protected void initListeners() {
		initFragment();
		getTracker().logEvent("enterSelectPhoto", "Collage");
	}

	private void initFragment() {
		// Reuses the same fragment instance; replace swaps out whatever the container held.
		if (fragment == null) {
			fragment = new MainCollageFragment();
		}
		getSupportFragmentManager().beginTransaction().replace(R.id.mainv2_container, fragment).commit();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		int id = v.getId();
		switch (id) {
		case R.id.img_back:
			finish();
			break;
		case R.id.tv_draft:
			getTracker().logEvent("enter_draft_activity");
			startActivity(new Intent(self, DraftActivity.class));
			break;

		default:
			break;
		}
	}

	public static void start2(Activity activity) {
		Intent intent = new Intent(activity, MainCollageActivity.class);
		// CLEAR_TOP returns to an existing instance and drops the screens above it, instead of
		// stacking a new one.
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		activity.startActivity(intent);
	}
}
