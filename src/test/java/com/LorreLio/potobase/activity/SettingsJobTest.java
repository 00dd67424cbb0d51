/*
 * Drives SettingActivity, opened from its settings deep link, and HomeActivity's onboarding
 * question, checking where rows lead and what gets stored in the "setting" preferences. Rows are
 * found by their visible title, so each check follows whatever row carries that string. The gender
 * flow pauses the settings screen while SettingSexActivity is on top and resumes it afterwards,
 * which is what makes the row show the new value. The onboarding test loads its config from the
 * server's home.json and sets the launch count to the value that config names.
 */
package com.LorreLio.potobase.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.LorreLio.potobase.R;
import com.LorreLio.potobase.ServerStandIn;
import com.LorreLio.potobase.config.AppStateHolder;
import com.LorreLio.potobase.home.view.activity.HomeActivity;
import com.LorreLio.potobase.home.viewmodel.HomeConfigEntity;
import com.LorreLio.potobase.base.ResourceUtils;
import com.LorreLio.potobase.utils.DeepLinkRouter;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import com.google.gson.Gson;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;

/**
 * Job 10: the settings screen from its photable://setting link; its rows run their clicks, the
 * notification switch persists, and the gender row's sub-screen changes what the row shows.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsJobTest {

    /**
     * Scans only the direct children of setting_list, skips any without a title view, and returns
     * the first whose title text matches; when none match it fails with the title in the message.
     */
    private static View row(Activity settings, String title) {
        ViewGroup list = (ViewGroup) settings.findViewById(R.id.setting_list);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView text = (TextView) list.getChildAt(i).findViewById(R.id.setting_item_title);
            if (text != null && title.equals(text.getText().toString())) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no row " + title);
    }

    /**
     * Clicks the row and returns the class of the activity it started; this is meant for rows that
     * start an activity.
     */
    private static String clickAndFollow(Activity settings, String title) {
        row(settings, title).performClick();
        return shadowOf(settings).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void rowsRunTheirClicksAndTheSwitchAndGenderPersist() {
        Activity home = Robolectric.buildActivity(Activity.class).setup().get();
        DeepLinkRouter.route(home, Uri.parse(DeepLinkRouter.getSettingUrl()), null);
        ActivityController<SettingActivity> controller =
                Robolectric.buildActivity(SettingActivity.class, shadowOf(home).getNextStartedActivity()).setup();
        SettingActivity settings = controller.get();

        assertEquals(RestoreActivity.class.getName(), clickAndFollow(settings, settings.getString(R.string.setting_restore)));
        assertEquals(PlusDetailActivity.class.getName(), clickAndFollow(settings, settings.getString(R.string.plus_manager)));

        // the notification switch starts on and keeps what the user sets
        String notifications = settings.getString(R.string.setting_notification);
        SwitchCompat toggle = (SwitchCompat) row(settings, notifications).findViewById(R.id.setting_item_switch);
        assertTrue(toggle.isChecked());
        // Clicking the row flips the switch; the pause and resume that follow make the screen
        // rebuild, so the off state must come from storage.
        row(settings, notifications).performClick();
        controller.pause().resume();
        assertFalse(((SwitchCompat) row(settings, notifications).findViewById(R.id.setting_item_switch)).isChecked());
        SharedPreferences prefs = ResourceUtils.getPreferences("setting");
        // The preference key is the notification row's title string itself, with true as the
        // default.
        assertFalse(prefs.getBoolean(notifications, true));

        // gender: the row shows "male" until the user picks another on its screen
        String gender = settings.getString(R.string.setting_sex);
        assertEquals(settings.getString(R.string.user_info_male),
                ((TextView) row(settings, gender).findViewById(R.id.setting_item_value)).getText().toString());
        row(settings, gender).performClick();
        Intent toSex = shadowOf(settings).getNextStartedActivity();
        // Extra "sex" carries the current value 1, the same value the onboarding test stores for
        // male.
        assertEquals(1, toSex.getIntExtra("sex", -1));
        // Pausing settings while the sex screen is on top mirrors a real activity stack, so the
        // later resume triggers the refresh.
        controller.pause();
        SettingSexActivity sex = Robolectric.buildActivity(SettingSexActivity.class, toSex).setup().get();
        assertTrue(sex.findViewById(R.id.setting_sex_male_select).isSelected());
        sex.findViewById(R.id.setting_sex_female_parent).performClick();
        assertTrue(sex.findViewById(R.id.setting_sex_female_select).isSelected());
        assertFalse(sex.findViewById(R.id.setting_sex_male_select).isSelected());
        // After finish, key_user_sex is 2 for female and key_has_set_user_info is set.
        sex.finish();
        assertEquals(2, prefs.getInt("key_user_sex", 0));
        assertTrue(prefs.getBoolean("key_has_set_user_info", false));
        controller.resume();
        ShadowLooper.idleMainLooper();
        assertEquals(settings.getString(R.string.user_info_female),
                ((TextView) row(settings, gender).findViewById(R.id.setting_item_value)).getText().toString());
    }

    @After
    public void tearDown() {
        AppStateHolder.homeConfigs = null;
    }

    @Test
    public void homeAsksTheOnboardingQuestionAtTheLaunchTheServerConfigNames() throws Exception {
        ServerStandIn.ensureRunning();
        // the config of the server's home feed, as LogoActivity keeps it (set_userInfo_x is 3)
        String home = new String(Files.readAllBytes(new File("stubs/server/material/home.json").toPath()), "UTF-8");
        AppStateHolder.homeConfigs = new Gson().fromJson(new JsonParser().parse(home).getAsJsonObject().get("config"),
                new TypeToken<ArrayList<HomeConfigEntity>>() { }.getType());
        SharedPreferences prefs = ResourceUtils.getPreferences("setting");
        // A start count of 3 matches the launch the server config names, so this HomeActivity asks
        // the question.
        prefs.edit().putInt("key_start_app_count", 3).apply();

        HomeActivity homeScreen = Robolectric.buildActivity(HomeActivity.class).setup().get();
        Intent ask = shadowOf(homeScreen).getNextStartedActivity();
        assertEquals(UserInfo2Activity.class.getName(), ask.getComponent().getClassName());

        UserInfo2Activity question = Robolectric.buildActivity(UserInfo2Activity.class, ask).setup().get();
        // Continue does nothing until an answer is picked; after male is picked, key_user_sex
        // becomes 1 and the screen finishes.
        question.findViewById(R.id.tv_continue).performClick();
        assertFalse("continue waits for an answer", question.isFinishing());
        question.findViewById(R.id.line_male).performClick();
        question.findViewById(R.id.tv_continue).performClick();
        assertTrue(question.isFinishing());
        assertEquals(1, prefs.getInt("key_user_sex", 0));
        assertTrue(prefs.getBoolean("key_has_set_user_info", false));

        // answered: the next home doesn't ask again
        HomeActivity again = Robolectric.buildActivity(HomeActivity.class).setup().get();
        Intent next = shadowOf(again).getNextStartedActivity();
        // The second home may start nothing or some other screen, and either passes as long as it
        // is not the question.
        assertTrue(next == null || !UserInfo2Activity.class.getName().equals(next.getComponent().getClassName()));
    }
}
