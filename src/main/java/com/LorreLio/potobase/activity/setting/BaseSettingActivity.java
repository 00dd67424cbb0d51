/*
 * Builds the settings list by hand in a LinearLayout rather than through an adapter: showSections
 * clears it, then inflates one header per SettingSection followed by one row per SettingItem from
 * createRow. BaseActivity runs initViews before initData, so the layout is set before the list
 * container is looked up, and onResume finds the container ready. Switch rows read and write a
 * boolean in the "setting" preferences, and the other rows use the item's own click listener.
 */
package com.LorreLio.potobase.activity.setting;

import android.support.v7.widget.SwitchCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.LorreLio.potobase.R;
import com.LorreLio.potobase.base.BaseActivity;
import com.LorreLio.potobase.base.ResourceUtils;
import com.squareup.otto.Subscribe;

import java.util.List;

/**
 * Settings screen: draws the sections that onTemplateShown returns, one header and one row per
 * item. Rows run their item's click; a switch row stores its state in the "setting" preferences.
 * The rows are drawn again on every resume (a sub-screen may have changed a value) and on a
 * SettingEvent.
 */
public abstract class BaseSettingActivity extends BaseActivity {
    private LinearLayout listLayout;

    /**
     * Called on every redraw, so it can return fresh values each time; sections and items are
     * drawn in list order.
     */
    protected abstract List<SettingSection> onTemplateShown();

    @Override
    protected void initViews() {
        setContentView(R.layout.activity_setting);
    }

    @Override
    protected void initData() {
        listLayout = (LinearLayout) findViewById(R.id.setting_list);
    }

    @Override
    protected void initListeners() {
        findViewById(R.id.setting_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Redraws on each return to the screen, so rows pick up values changed elsewhere.
        showSections();
    }

    @Subscribe
    public void event(SettingEvent event) {
        // Posting to the UI thread lets a SettingEvent posted from any thread touch the views.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showSections();
            }
        });
    }

    private void showSections() {
        // Clearing first keeps repeated calls from stacking duplicate rows; the old rows and their
        // listeners are dropped.
        listLayout.removeAllViews();
        LayoutInflater inflater = LayoutInflater.from(this);
        for (SettingSection section : onTemplateShown()) {
            // Inflated with attachToRoot false so the list's layout params apply, then added
            // explicitly in order.
            TextView header = (TextView) inflater.inflate(R.layout.item_setting_section, listLayout, false);
            header.setText(section.title);
            listLayout.addView(header);
            for (SettingItem item : section.items) {
                listLayout.addView(createRow(inflater, item));
            }
        }
    }

    private View createRow(LayoutInflater inflater, final SettingItem item) {
        View row = inflater.inflate(R.layout.item_setting, listLayout, false);
        ((ImageView) row.findViewById(R.id.setting_item_icon)).setImageResource(item.iconRes);
        ((TextView) row.findViewById(R.id.setting_item_title)).setText(item.title);
        TextView valueText = (TextView) row.findViewById(R.id.setting_item_value);
        valueText.setText(item.value);
        // Only a null value hides the text and frees its space; an empty string leaves an empty
        // but visible view.
        valueText.setVisibility(item.value == null ? View.GONE : View.VISIBLE);
        row.findViewById(R.id.setting_item_dot).setVisibility(item.showDot ? View.VISIBLE : View.GONE);
        row.findViewById(R.id.setting_item_arrow).setVisibility(item.showArrow ? View.VISIBLE : View.GONE);

        final SwitchCompat switchView = (SwitchCompat) row.findViewById(R.id.setting_item_switch);
        if (item.switchKey != null) {
            switchView.setVisibility(View.VISIBLE);
            // setChecked runs before the listener is attached, so showing the stored value writes
            // nothing back; switchDefault applies only while the key has never been written.
            switchView.setChecked(ResourceUtils.getPreferences("setting").getBoolean(item.switchKey, item.switchDefault));
            switchView.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // apply writes to disk later, but the in-memory preferences already hold the
                    // new value for the next redraw.
                    ResourceUtils.getPreferences("setting").edit().putBoolean(item.switchKey, isChecked).apply();
                }
            });
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A tap anywhere on the row toggles the switch, which fires the change
                    // listener above and saves the value.
                    switchView.toggle();
                }
            });
        } else {
            switchView.setVisibility(View.GONE);
            // A null clickListener leaves the row with no click handler.
            row.setOnClickListener(item.clickListener);
        }
        return row;
    }
}
