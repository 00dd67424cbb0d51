/*
 * Hosts the two-step rate guide. It counts and timestamps each showing, puts
 * RateGuideFirstFragment in fragment_container, and swaps in a RateGuide2Fragment when the first
 * page reports a choice.
 */
package com.LorreLio.potobase.widget.rate;

import android.os.Bundle;
import android.support.annotation.Nullable;

import com.LorreLio.potobase.R;
import com.LorreLio.potobase.base.BaseActivity;
import com.LorreLio.potobase.base.ResourceUtils;
import com.LorreLio.potobase.utils.PrefsUtils;

public class RateGuideActivity extends BaseActivity {

    @Override
    protected void initContentView() {
        setContentView(R.layout.activity_rate_guide);
    }

    @Override
    protected void initViews() {

    }

    @Override
    protected void initData() {
        PrefsUtils.setFeedbackShowTime(System.currentTimeMillis());
        // Adds one to the show counter in the "setting" preferences, for example 2 becomes 3; a
        // missing key counts from 0.
        ResourceUtils.getPreferences("setting").edit().putInt("key_has_feedback_guide_count", ResourceUtils.getPreferences("setting").getInt("key_has_feedback_guide_count", 0) + 1).apply();

        final RateGuideFirstFragment firstFragment = new RateGuideFirstFragment();
        // The listener is attached before the commit, so it is in place before the fragment's
        // views can call it.
        firstFragment.setListener(new RateGuideFirstFragment.RateGuideChoiceListener() {
            @Override
            public void onChoice(int choice) {
                // Choice 1 leads to the rate page; any other value, such as the 2 the first page
                // sends, leads to the contact page.
                RateGuide2Fragment curFragment = choice == 1 ? RateGuide2Fragment.newInstance(RateGuide2Fragment.RateGuideType.RATE)
                        : RateGuide2Fragment.newInstance(RateGuide2Fragment.RateGuideType.CONTACT);

                getSupportFragmentManager().beginTransaction()
                        .replace(R.id.fragment_container, curFragment).commit();
            }
        });
        getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, firstFragment).commit();
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void finish() {
        // Every finish, whether from either fragment or the back image, reports result code 111 to
        // the caller.
        setResult(111);
        super.finish();
    }
}
