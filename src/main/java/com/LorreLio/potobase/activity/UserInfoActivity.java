/*
 * Collects sex and skin preferences. The sex cards store 2 or 1 under key_user_sex and swap the
 * visible line; the light and dark cards store 2 or 1 under key_user_skin and close the screen.
 * Skip first swaps the line and closes the screen only on a later press. finish marks user info as
 * set if any card was tapped, otherwise it adds one to the skip counter.
 */
package com.LorreLio.potobase.activity;

import android.view.View;

import com.LorreLio.potobase.R;
import com.LorreLio.potobase.base.BaseActivity;
import com.LorreLio.potobase.base.ResourceUtils;
import com.LorreLio.potobase.state.AppState;

public class UserInfoActivity extends BaseActivity {

	private View skipView;
	private View lightCard;
	private View darkCard;
	private View maleCard;
	private View femaleCard;
	private View line1;
	private View line2;

	/**
	 * Set once line2 is shown; after that, skip closes the screen instead of swapping the lines
	 * again.
	 */
	private boolean lineShown;

	private boolean hasSetInfo;

	@Override
	protected void initViews() {
		setContentView(R.layout.activity_userinfo);
	}

	@Override
	protected void initData() {
		skipView = findViewByRes(R.id.tv_skip);
		lightCard = findViewByRes(R.id.cardView_light);
		darkCard = findViewByRes(R.id.cardView_dark);
		maleCard = findViewByRes(R.id.cardView_male);
		femaleCard = findViewByRes(R.id.cardView_female);
		line1 = findViewByRes(R.id.line1);
		line2 = findViewByRes(R.id.line2);
		setOnClickListeners(skipView, lightCard, darkCard, maleCard, femaleCard);
	}

	@Override
	protected void initListeners() {
		AppState.userInfoShown = true;
	}


	/**
	 * Shows line2 and hides line1. Calling it again leaves the same state.
	 */
	private void onTemplateShown() {
		lineShown = true;
		line2.setVisibility(View.VISIBLE);
		line1.setVisibility(View.INVISIBLE);
	}

	@Override
	public void finish() {
		if (hasSetInfo) {
			ResourceUtils.getPreferences("setting").edit().putBoolean("key_has_set_user_info", true).apply();
		}else {
			ResourceUtils.getPreferences("setting").edit().putInt("key_skip_user_info_count", ResourceUtils.getPreferences("setting").getInt("key_skip_user_info_count", 0)+1).apply();
		}
		super.finish();
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.tv_skip:
			if (lineShown) {
				finish();
			}else {
				onTemplateShown();
			}

			break;

		case R.id.cardView_light:
			hasSetInfo = true;
			ResourceUtils.getPreferences("setting").edit().putInt("key_user_skin", 2).apply();
			finish();
			break;
		case R.id.cardView_dark:
			hasSetInfo = true;
			ResourceUtils.getPreferences("setting").edit().putInt("key_user_skin", 1).apply();
			finish();
			break;
		case R.id.cardView_female:
			hasSetInfo = true;
			ResourceUtils.getPreferences("setting").edit().putInt("key_user_sex", 2).apply();
			onTemplateShown();
			break;
		case R.id.cardView_male:
			hasSetInfo = true;
			ResourceUtils.getPreferences("setting").edit().putInt("key_user_sex", 1).apply();
			onTemplateShown();
			break;
		}
	}

	/**
	 * Empty override, so the back button never closes this screen. Within this class only skip and
	 * the skin cards call finish.
	 */
	@Override
	public void onBackPressed() {

	}
}
