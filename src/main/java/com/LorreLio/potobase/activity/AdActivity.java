/*
 * Abstract activity type that declares nothing beyond what BaseActivity already provides.
 */
package com.LorreLio.potobase.activity;

import com.LorreLio.potobase.base.BaseActivity;

public abstract class AdActivity extends BaseActivity{
}
