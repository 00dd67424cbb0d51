package com.LorreLio.potobase.base;

import android.os.Bundle;
import android.support.annotation.IdRes;
import android.support.annotation.LayoutRes;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.LorreLio.potobase.event.EventBus;

/**
 * Base of the app's screens. onCreate registers the screen on the EventBus (its @Subscribe
 * methods receive events until onDestroy), then calls the set-up hooks in this order:
 * initContentView (set the layout), initViews (look up the views), initData, initListeners.
 * Views passed to setOnClickListeners report to onClick. The toolbar's up button calls
 * navigateUp.
 */
public abstract class BaseActivity extends MainBaseActivity implements View.OnClickListener {
    protected final BaseActivity self = this;
    /**
     * The screen's Toolbar, made its action bar, or null when the layout has none.
     */
    protected Toolbar toolbar;
    private boolean registered;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getInstance().register(this);
        registered = true;
        initContentView();
        initViews();
        if (toolbar == null) {
            setupToolbar((ViewGroup) findViewById(android.R.id.content));
        }
        initData();
        initListeners();
    }

    @Override
    protected void onDestroy() {
        if (registered) {
            EventBus.getInstance().unregister(this);
            registered = false;
        }
        super.onDestroy();
    }

    protected void initContentView() {
    }

    protected void initViews() {
    }

    protected void initData() {
    }

    protected void initListeners() {
    }

    /**
     * Where the screen's picture comes from; screens that take one override it.
     */
    public int getSourceType() {
        return 0;
    }

    /**
     * Called by the toolbar's up button; finishes the screen.
     */
    protected void navigateUp() {
        finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            navigateUp();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Takes the first Toolbar found in the given views as the screen's toolbar and action bar.
     */
    protected void setupToolbar(ViewGroup parent) {
        Toolbar found = findToolbar(parent);
        if (found != null) {
            toolbar = found;
            if (getSupportActionBar() == null) {
                setSupportActionBar(toolbar);
            }
        }
    }

    private static Toolbar findToolbar(View view) {
        if (view instanceof Toolbar) {
            return (Toolbar) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                Toolbar found = findToolbar(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @SuppressWarnings("unchecked")
    public <T extends View> T findViewByRes(@IdRes int id) {
        return (T) findViewById(id);
    }

    @SuppressWarnings("unchecked")
    public <T extends View> T findViewIn(View parent, @IdRes int id) {
        return (T) parent.findViewById(id);
    }

    /**
     * Inflates the layout with the parent's layout parameters, without adding it to the parent.
     */
    public View inflateLayout(@LayoutRes int layout, ViewGroup parent) {
        return getLayoutInflater().inflate(layout, parent, false);
    }

    public void setOnClickListeners(View... views) {
        for (View view : views) {
            if (view != null) {
                view.setOnClickListener(this);
            }
        }
    }

    @Override
    public void onClick(View v) {
    }
}
