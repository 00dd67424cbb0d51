package com.LorreLio.potobase.activity;

import com.LorreLio.potobase.R;
import com.LorreLio.potobase.base.BaseActivity;
import com.prilalio.TemplatePickerFragment;

/**
 * Shows TemplatePickerFragment inside R.id.root_view.
 */
public class TestActivity extends BaseActivity {
	@Override
	protected void initViews() {
		setContentView(R.layout.activity_test);
	}

	@Override
	protected void initData() {

	}

	@Override
	protected void initListeners() {
		// Adds a new fragment instance when the container holds none, with no tag or back-stack entry.
		if (getSupportFragmentManager().findFragmentById(R.id.root_view) == null) {
			getSupportFragmentManager().beginTransaction().add(R.id.root_view,new TemplatePickerFragment()).commit();
		}
	}
}
