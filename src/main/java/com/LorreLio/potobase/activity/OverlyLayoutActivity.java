/*
 * Screen showing a single OverlyLayout with an empty header view. It closes with a slide animation
 * when the layout reports a push-to-load-more or when back is pressed.
 */
package com.LorreLio.potobase.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.KeyEvent;
import android.view.View;

import com.LorreLio.potobase.R;
import com.LorreLio.potobase.base.BaseActivity;
import com.LorreLio.potobase.widget.OverlyLayout;

public class OverlyLayoutActivity extends BaseActivity {
    
    private final String className = getClass().getName();

    private OverlyLayout layout;

    private Context context;

    @Override
    protected void initViews() {
        setContentView(R.layout.activity_overlylayout);
    }

    @Override
    protected void initData() {
        onTemplateShown();
    }

    @Override
    protected void initListeners() {

    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // Assigned before super.onCreate, so setup that runs from the base class can already use
        // it.
        context = this;
        
        super.onCreate(savedInstanceState);
    }

    private void onTemplateShown() {
        layout = (OverlyLayout) findViewById(R.id.overlyLayout);

        layout.setOnPushLoadMoreListener(new OverlyLayout.OnPushLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // Pushing past the end of the layout closes the screen.
                onTemplateHidden();
            }
            

			@Override
			public void onDirectionChanged(boolean isGoDown) {
				
			}

			@Override
			public void onIndexChanged(int currentIndex) {
				
			}

		});

        View header = new View(context);
        // The header is a plain, empty View.
        layout.setHeaderView(header);
    }


    private void onTemplateHidden() {
        finish();
        // Must follow finish() to replace the default exit animation with the slide.
        overridePendingTransition(R.anim.slide_in_bottom, R.anim.slide_out_top);
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK)
            onTemplateHidden();
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        int id = v.getId();
        switch (id) {
            default:
                break;
        }
    }
}
