/*
 * Deprecated screen that shows a formatted title and an off label, and opens ManagerLauncher when
 * the manager layout is tapped.
 */
package com.LorreLio.potobase.activity;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.LorreLio.potobase.R;
import com.LorreLio.potobase.base.BaseActivity;
import com.LorreLio.potobase.base.ResourceUtils;
import com.LorreLio.potobase.utils.source_thirdparty.ManagerLauncher;

@Deprecated
public class PlusManagerActivity extends BaseActivity {

    private Context activityContext;
    private View subscribeLayout;
    private View managerLayout;
    private TextView offText;
    private TextView titleText;

    @Override protected void initViews() {
        activityContext = this;
        setContentView(R.layout.activity_plus_manager);
    }

    @Override protected void initData() {
        subscribeLayout = findViewByRes(R.id.layout_subscribe);
        managerLayout = findViewByRes(R.id.layout_manager);
        offText = (TextView) findViewByRes(R.id.tv_off);
        // The label is hidden here and made visible with its prefix once initListeners calls
        // onTemplateShown.
        offText.setVisibility(View.INVISIBLE);
        titleText = (TextView) findViewByRes(R.id.tv_title);
        // The title format string receives the plus_manager string as its argument.
        titleText.setText(String.format(ResourceUtils.getString2(R.string.plus_manager_title), ResourceUtils.getString2(R.string.plus_manager)));
        setOnClickListeners(managerLayout, subscribeLayout);
    }

    @Override protected void initListeners() {
        onTemplateShown();
    }

    /**
     * Prepends 60% and a space to the label's current text, so each further call would add another
     * prefix.
     */
    private void onTemplateShown() {
        offText.setVisibility(View.VISIBLE);
        String app = "60% ";
        offText.setText(app + offText.getText().toString());
    }

    @Override public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.layout_manager:
                ManagerLauncher.launch(activityContext);
                break;
        }
    }
}
