/*
 * Runs a save-result screen that shows a preview of the saved image sized to its own aspect ratio,
 * back and home buttons, and a native ad in a container. On start it may show a rating prompt,
 * chosen from the intent extras, when the FeedbackPrompts checks allow it. The ad is shown at once
 * if the placement already has one. Otherwise the activity registers itself as the placement's
 * listener and starts a load, and onAdFinished later detaches it and shows the ad. Save callbacks
 * from the base class enable or disable the back key and set the failure flag that the preview
 * click reads.
 */
package com.LorreLio.potobase.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.LorreLio.potobase.NativeAdPlacements;
import com.LorreLio.potobase.R;
import com.LorreLio.potobase.activity.dialog.RateDialog;
import com.LorreLio.potobase.activity.scer.ImageScerActivity;
import com.LorreLio.potobase.base.ResourceUtils;
import com.LorreLio.potobase.home.view.activity.HomeActivity;
import com.LorreLio.potobase.postcard2.viewmodel.PosterExporter;
import com.LorreLio.potobase.service.CollageExporter;
import com.LorreLio.potobase.service.EditorSaveParser;
import com.LorreLio.potobase.service.PinImageExporter;
import com.LorreLio.potobase.service.StickerOverlayExporter;
import com.LorreLio.potobase.utils.FeedbackPrompts;
import com.LorreLio.potobase.utils.PrefsUtils;
import com.LorreLio.potobase.utils.ad.AdUtil;
import com.LorreLio.potobase.utils.ad.NativeAdManager;
import com.LorreLio.potobase.utils.click.SafeClickListener;
import com.LorreLio.potobase.widget.RateDialog2;
import com.LorreLio.potobase.widget.RatioLayout;
import com.LorreLio.potobase.widget.rate.RateGuideActivity;

@Deprecated
public class AdBSaverActivity extends BaseAdSaverActivity implements AdUtil.AdListener2 {
	private RatioLayout ratioLayout;
	private View backButton;
	private View homeButton;
	private RelativeLayout adContainer;
	private ImageView previewImage;
	private TextView tipsText;
	/**
	 * Set only by onSaveError. The preview click uses it to choose between the failed and
	 * still-saving toasts.
	 */
	private boolean adFailed=false;
	private ViewGroup contentLayout;



	@Override
	protected void initContentView() {
		setContentView(R.layout.activity_newad);
	}

	/**
	 * Every ad call in this class fetches the placement through this method, asking
	 * NativeAdPlacements each time rather than caching it in a field.
	 */
	protected NativeAdManager onTemplateShown() {
		return NativeAdPlacements.getNewSaveAd();
	}

	@Override
	protected void initViews() {
		ratioLayout = (RatioLayout) findViewByRes(R.id.news_ratio);
		backButton = findViewByRes(R.id.news_back);
		homeButton = findViewByRes(R.id.news_home);
		previewImage = (ImageView) findViewByRes(R.id.news_perview);
		adContainer = (RelativeLayout) findViewByRes(R.id.news_layout);
		tipsText = (TextView) findViewByRes(R.id.news_tips);
		contentLayout=(ViewGroup) findViewByRes(R.id.layout_content);
	}

	@Override
	protected void initData() {
		super.initData();

		// The rating prompt is shown only when shouldShowAd allows it, and this check runs before
		// the click listeners and the ad are set up.
		if(shouldShowAd())
			showRateDialog(this,getIntent().getExtras());


		backButton.setOnClickListener(new SafeClickListener() {
			@Override
			public void onSafeClick(View v) {
				finishActivity();
			}
		});
		homeButton.setOnClickListener(new SafeClickListener() {
			@Override
			public void onSafeClick(View v) {
				Intent intent = new Intent(self, HomeActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
			}
		});
		previewImage.setOnClickListener(new SafeClickListener() {
			@Override
			public void onSafeClick(View v) {
				// A tap closes the screen only once getExtraFile() returns a file. Until then it
				// only shows a toast, which reads failed after onSaveError and saving otherwise.
				if(getExtraFile()!=null){
					finish();
				}else if(adFailed)
					Toast.makeText(self, ResourceUtils.getString2(R.string.ffailed), Toast.LENGTH_SHORT).show();
				else
					Toast.makeText(self, ResourceUtils.getString2(R.string.saving), Toast.LENGTH_SHORT).show();
			}
		});

		// If the ad is ready it is shown now. If not, this activity becomes the listener and
		// onAdFinished shows the ad once loading completes.
		if (onTemplateShown().isAdAvailable()) {
			onTemplateShown().showAd(this, adContainer);
		} else {
			onTemplateShown().setAdListener(self, this);
			onTemplateShown().loadAds(this);
		}

		String picId = getIntent().getStringExtra("scer_picid");
		Bitmap bitmap = null;
		// With no picture id, the bitmap comes from the intent as a Parcelable. Any exception is
		// printed and leaves the bitmap null.
		if (TextUtils.isEmpty(picId)) {//id为空时从intent中拿bitmap
			try {
				bitmap = getIntent().getParcelableExtra("scer_pic");
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			// The bitmap is taken from the shared cache and its entry is then overwritten with
			// null, so the cache stops referencing it.
			bitmap = ImageScerActivity.bitmapCache.get(picId);
			ImageScerActivity.bitmapCache.put(picId,null);
		}
		// The ratio is width over height, so a 1080×1920 bitmap gives 0.5625. With a null bitmap
		// the ratio is left unchanged and the preview is cleared.
		if (bitmap != null) {
			ratioLayout.setRatio((float) bitmap.getWidth() / bitmap.getHeight());
		}
		previewImage.setImageBitmap(bitmap);
	}
	/**
	 * Suppression takes priority over everything. Otherwise the prompt is allowed when the comment
	 * prompt is due or when rollIntervalIfExpired returns true, which is checked last.
	 */
	private boolean shouldShowAd() {
		if(FeedbackPrompts.isFeedbackSuppressed())
			return false;
		if(FeedbackPrompts.shouldShowCommentPrompt())
			return true;
		if(FeedbackPrompts.rollIntervalIfExpired())
			return true;
		return false;
	}

	/**
	 * The rate type is chosen from the extras by the first match in this order: sticker flag,
	 * filter flag, then the saver_action string compared against each exporter's constant. Both
	 * the enhance save and the text-overlay save map to FROM_EDIT. With null extras the type stays
	 * INVALID.
	 */
	private void showRateDialog(Activity activity, Bundle extra) {
		//启动rate
		RateDialog2.RateType rateType = RateDialog2.RateType.INVALID;

		if (extra != null) {
			String action = extra.getString("saver_action");

			if (extra.getBoolean("has_sticker", false)) {
				rateType = RateDialog2.RateType.HAS_STICKER;
			} else if (extra.getBoolean("has_filter", false)) {
				rateType = RateDialog2.RateType.HAS_FILTER;
			} else if (EditorSaveParser.saveEnhanceTag.equals(action)) {
				rateType = RateDialog2.RateType.FROM_EDIT;
			} else if (PinImageExporter.savePinPath.equals(action)) {
				rateType = RateDialog2.RateType.FROM_PIN;
			} else if (CollageExporter.saveCollageDir.equals(action)) {
				rateType = RateDialog2.RateType.FROM_COLLAGE;
			} else if (PosterExporter.savePosterAuthority.equals(action)) {
				rateType = RateDialog2.RateType.FROM_POSTER;
			} else if (StickerOverlayExporter.SAVE_TEXT_OVERLAY_ACTION.equals(action)) {
				rateType =RateDialog2.RateType.FROM_EDIT;
			}

		}

		// The show time is recorded before either prompt opens. The activity then shows either the
		// rate guide screen, started for a result, or the rate dialog.
		PrefsUtils.setFeedbackShowTime(System.currentTimeMillis());
		if(FeedbackPrompts.shouldShowRateGuide())
			startActivityForResult(new Intent(this,RateGuideActivity.class), 0x65);
		else
		RateDialog.create(activity).show();

	}

	@Override
	public void onTemplateHidden() {

	}

	@Override
	public void onAdFinished() {
		// The listener is cleared before showing, so a later load on the same placement does not
		// call back into this screen.
		onTemplateShown().setAdListener((Context) self,null);
		onTemplateShown().showAd(this,adContainer);
	}

	@Override
	public void onAdDismissed() {



	}

	@Override
	protected void onSaveError() {
		adFailed=true;
		// After a failure the user can leave with the back key, and the tips text switches to the
		// failure message.
		setBackKeyEnabled(true);
		tipsText.setText(ResourceUtils.getString2(R.string.ffailed));
	}

	@Override
	protected void onPermissionGranted() {
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The listener is removed only if it is still this activity, so a listener installed later
		// by another screen is kept.
		if(onTemplateShown().getAdListener()!=null&&onTemplateShown().getAdListener().equals(this))
			onTemplateShown().setAdListener(self,null);
	}

	@Override
	protected void updateProgress(float progress) {
		// The back key stays disabled while saving runs. For example, 0.5 disables it and 1 or
		// more enables it.
		if(progress>=1){
			setBackKeyEnabled(true);
		}else
			setBackKeyEnabled(false);
	}

	@Override
	protected void onSaveReady() {
		// A finished save is treated as full progress, which turns the back key back on.
		updateProgress(1);
	}
}
