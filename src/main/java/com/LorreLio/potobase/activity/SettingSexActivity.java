/*
 * Lets the user pick one of three options, stored as an int under key_user_sex in the "setting"
 * preferences (1 male, 2 female, 0 default). An optional "sex" intent extra preselects and stores
 * a value when the screen opens, and later clicks replace it. On finish the screen either marks
 * user info as set or increments a skip counter, depending on whether a choice was made.
 */
package com.LorreLio.potobase.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.LorreLio.potobase.R;
import com.LorreLio.potobase.base.BaseActivity;
import com.LorreLio.potobase.base.ResourceUtils;

public class SettingSexActivity extends BaseActivity {

	private LinearLayout maleParent;
	private LinearLayout femaleParent;
	private LinearLayout defaultParent;

	private ImageView maleSelect;
	private ImageView femaleSelect;
	private ImageView defaultSelect;

	/**
	 * Becomes true once a value is stored, whether from the intent extra or a click. finish reads
	 * it to decide between marking info as set and counting a skip.
	 */
	private boolean sexChosen;

	@Override
	protected void initViews() {
		setContentView(R.layout.activity_setting_sex);
	}

	@Override
	protected void initData() {
		maleParent = (LinearLayout) findViewByRes(R.id.setting_sex_male_parent);
		femaleParent = (LinearLayout) findViewByRes(R.id.setting_sex_female_parent);
		defaultParent = (LinearLayout) findViewByRes(R.id.setting_sex_default_parent);
		maleSelect = (ImageView) findViewByRes(R.id.setting_sex_male_select);
		femaleSelect = (ImageView) findViewByRes(R.id.setting_sex_female_select);
		defaultSelect = (ImageView) findViewByRes(R.id.setting_sex_default_select);
	}

	@Override
	protected void initListeners() {
		setOnClickListeners(maleParent, femaleParent, defaultParent);
		int sex=getIntent().getIntExtra("sex", -1);
		// -1 is the default when no extra is given. Values other than 0, 1 and 2 select nothing
		// and leave sexChosen false.
		if (sex!=-1) {

			if (sex==1) {
				sexChosen=true;
				maleSelect.setSelected(true);
				ResourceUtils.getPreferences("setting").edit().putInt("key_user_sex", 1).apply();
			} else if (sex==2) {

				sexChosen=true;
				femaleSelect.setSelected(true);
				ResourceUtils.getPreferences("setting").edit().putInt("key_user_sex", 2).apply();
			} else if (sex==0) {
				sexChosen=true;
				defaultSelect.setSelected(true);
				ResourceUtils.getPreferences("setting").edit().putInt("key_user_sex", 0).apply();
			}

		}


	}

	@Override
	public void finish() {
		if (sexChosen) {
			ResourceUtils.getPreferences("setting").edit().putBoolean("key_has_set_user_info", true).apply();
		}else {
			// Reads, increments and writes the same key: a stored 2 becomes 3, and a missing key
			// counts as 0, so the first skip stores 1.
			ResourceUtils.getPreferences("setting").edit().putInt("key_skip_user_info_count", ResourceUtils.getPreferences("setting").getInt("key_skip_user_info_count", 0)+1).apply();
		}
		super.finish();
	}

	@Override
	public void onClick(View v) {
		// Clears all three indicators first, so only the clicked option stays selected.
		onTemplateShown();
		switch (v.getId()) {
		case R.id.setting_sex_male_parent:
			maleSelect.setSelected(true);
			ResourceUtils.getPreferences("setting").edit().putInt("key_user_sex", 1).apply();
			sexChosen=true;
			break;
		case R.id.setting_sex_female_parent:
			femaleSelect.setSelected(true);
			ResourceUtils.getPreferences("setting").edit().putInt("key_user_sex", 2).apply();
			sexChosen=true;
			break;
		case R.id.setting_sex_default_parent:
			defaultSelect.setSelected(true);
			ResourceUtils.getPreferences("setting").edit().putInt("key_user_sex", 0).apply();
			sexChosen=true;
			break;
		}
	}


	private void onTemplateShown() {
		maleSelect.setSelected(false);
		femaleSelect.setSelected(false);
		defaultSelect.setSelected(false);
	}
}
