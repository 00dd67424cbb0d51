/*
 * Concrete editor entry screen; both overrides only call through to BaseEditActivity.
 */
package com.LorreLio.potobase.editor.activity;

public class EditActivity extends BaseEditActivity {

    @Override
    protected void initListeners() {
        super.initListeners();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
    }
}
