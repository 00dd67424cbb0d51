/*
 * Sets the row label from the premium state: a formatted "now using" line naming the plus manager
 * when updatePremiumState returns true, otherwise the introduction text.
 */
package com.LorreLio.potobase.activity;

import android.view.View;

import com.LorreLio.potobase.R;
import com.LorreLio.potobase.base.ResourceUtils;
import com.LorreLio.potobase.utils.billing.BillingManager;

public class PlusTextHolder extends PlusDetailActivity.BaseItemViewHolder {

	public PlusTextHolder(View v) {
		super(v);
	}

	public void updateLabel(){
		if(BillingManager.getInstance().updatePremiumState()){
			textView.setText(String.format(ResourceUtils.getString2(R.string.you_are_now_using),
							ResourceUtils.getString2(R.string.plus_manager)));
		}else {
			textView.setText(ResourceUtils.getString2(R.string.pro_introduce));
		}
	}

}
