/*
 * Two-option picker: tapping the female or male row highlights that side, swaps both icons,
 * reveals the continue image and stores 2 or 1 under key_user_sex. Continue closes the screen only
 * after a choice, while skip always closes it. finish records either that user info was set or one
 * more skip. Opening the screen sets AppState.userInfoShown, and a "sex" intent extra preselects a
 * side.
 */
package com.LorreLio.potobase.activity;

import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.LorreLio.potobase.R;
import com.LorreLio.potobase.base.BaseActivity;
import com.LorreLio.potobase.base.ResourceUtils;
import com.LorreLio.potobase.state.AppState;

public class UserInfo2Activity extends BaseActivity {

	private View skipView;
	private View continueView;
	private View continueGrayView;
	private ImageView continueImage;
	private ImageView maleImage;
	private ImageView femaleImage;
	private TextView maleText;
	private TextView femaleText;
	private View femaleLine;
	private View maleLine;

	/**
	 * Set by a preselect or a row tap and never cleared. It gates the continue button and decides
	 * what finish records.
	 */
	private boolean sexSelected;

	@Override
	protected void initViews() {
		setContentView(R.layout.activity_userinfo2);
	}

	@Override
	protected void initData() {
		skipView = findViewByRes(R.id.tv_skip);
		continueView = findViewByRes(R.id.tv_continue);
		continueGrayView = findViewByRes(R.id.tv_continue_gray);
		maleLine = findViewByRes(R.id.line_male);
		femaleLine = findViewByRes(R.id.line_female);
		continueImage = (ImageView)findViewByRes(R.id.img_continue);
		maleImage =(ImageView) findViewByRes(R.id.img_male);
		femaleImage = (ImageView)findViewByRes(R.id.img_female);
		maleText = (TextView)findViewByRes(R.id.tv_male);
		femaleText = (TextView)findViewByRes(R.id.tv_female);
		setOnClickListeners(skipView, femaleLine, maleLine, continueView);
	}

	@Override
	protected void initListeners() {
		AppState.userInfoShown = true;
		int sex=getIntent().getIntExtra("sex", -1);
		// Any extra other than -1 preselects: 2 picks female, and every other value, including 0,
		// picks male.
		if (sex!=-1) {

			if (sex==2) {
				// Mirrors the view changes and stored value of the female case in onClick.
				continueGrayView.setVisibility(View.INVISIBLE);
				continueImage.setVisibility(View.VISIBLE);
				maleText.setTextColor(Color.parseColor("#b6b6b6"));
				femaleText.setTextColor(Color.parseColor("#ff0075"));
				maleImage.setImageDrawable(ResourceUtils.getDrawable2(R.drawable.icons_gender_male_off));
				femaleImage.setImageDrawable(ResourceUtils.getDrawable2(R.drawable.icons_gender_female_on));
				sexSelected=true;
				ResourceUtils.getPreferences("setting").edit().putInt("key_user_sex", 2).apply();
			} else {
				continueGrayView.setVisibility(View.INVISIBLE);
				continueImage.setVisibility(View.VISIBLE);
				maleText.setTextColor(Color.parseColor("#6c00ff"));
				femaleText.setTextColor(Color.parseColor("#b6b6b6"));
				maleImage.setImageDrawable(ResourceUtils.getDrawable2(R.drawable.icons_gender_male_on));
				femaleImage.setImageDrawable(ResourceUtils.getDrawable2(R.drawable.icons_gender_female_off));
				sexSelected=true;
				ResourceUtils.getPreferences("setting").edit().putInt("key_user_sex", 1).apply();
			}

		}
	}

	@Override
	public void finish() {
		if (sexSelected) {
			ResourceUtils.getPreferences("setting").edit().putBoolean("key_has_set_user_info", true).apply();
		}else {
			// Counts one more skip when finishing without a choice: a stored 4 becomes 5, and a
			// missing key starts at 0.
			ResourceUtils.getPreferences("setting").edit().putInt("key_skip_user_info_count", ResourceUtils.getPreferences("setting").getInt("key_skip_user_info_count", 0)+1).apply();
		}
		super.finish();
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.tv_continue:
			// Ignored until a side is chosen, so continue cannot close the screen with nothing
			// stored.
			if (sexSelected) {
				finish();
			}
			break;
		case R.id.line_female:
			continueGrayView.setVisibility(View.INVISIBLE);
			continueImage.setVisibility(View.VISIBLE);
			maleText.setTextColor(Color.parseColor("#b6b6b6"));
			femaleText.setTextColor(Color.parseColor("#ff0075"));
			maleImage.setImageDrawable(ResourceUtils.getDrawable2(R.drawable.icons_gender_male_off));
			femaleImage.setImageDrawable(ResourceUtils.getDrawable2(R.drawable.icons_gender_female_on));
			sexSelected=true;
			ResourceUtils.getPreferences("setting").edit().putInt("key_user_sex", 2).apply();
			break;
		case R.id.line_male:
			continueGrayView.setVisibility(View.INVISIBLE);
			continueImage.setVisibility(View.VISIBLE);
			maleText.setTextColor(Color.parseColor("#6c00ff"));
			femaleText.setTextColor(Color.parseColor("#b6b6b6"));
			maleImage.setImageDrawable(ResourceUtils.getDrawable2(R.drawable.icons_gender_male_on));
			femaleImage.setImageDrawable(ResourceUtils.getDrawable2(R.drawable.icons_gender_female_off));
			sexSelected=true;
			ResourceUtils.getPreferences("setting").edit().putInt("key_user_sex", 1).apply();
			break;
		case R.id.tv_skip:
			// Closes without requiring a choice; finish then counts a skip unless a side was
			// already picked.
			finish();
			break;
		}
	}

	@Override
	public void onBackPressed() {
		// Back closes the screen only when the caller passed canBack true. If the extra is absent,
		// the default false means the press is ignored.
		if (getIntent().getBooleanExtra("canBack", false)) {
			super.onBackPressed();
		}

	}
}
