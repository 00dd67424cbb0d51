/*
 * Supplies BaseSettingActivity with its sections. The general section holds restore, plus screen,
 * sex and notification items. The about section holds the feedback email, three social links and
 * the policy page. Each clickable item carries its own listener that starts another activity or
 * calls openUrl, and the sex label is chosen from the stored preference when the list is built.
 */
package com.LorreLio.potobase.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.view.View;

import com.LorreLio.potobase.R;
import com.LorreLio.potobase.activity.setting.BaseSettingActivity;
import com.LorreLio.potobase.activity.setting.SettingEvent;
import com.LorreLio.potobase.activity.setting.SettingItem;
import com.LorreLio.potobase.activity.setting.SettingSection;
import com.LorreLio.potobase.base.MainBaseActivity;
import com.LorreLio.potobase.base.ResourceUtils;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.List;

public class SettingActivity extends BaseSettingActivity {

    @Override
    @Subscribe public void event(SettingEvent event) {
        super.event(event);
    }

    @Override protected List<SettingSection> onTemplateShown() {
        List<SettingSection> list = new ArrayList<>();
        List<SettingItem> itemList = new ArrayList<>();
        itemList.add(new SettingItem(R.drawable.setting_restore, ResourceUtils.getString2(R.string.setting_restore),
                false, true, null, new View.OnClickListener() {
            @Override public void onClick(View v) {
                overridePendingTransition(0, 0);
                Intent intent = new Intent(self, RestoreActivity.class);
                // SINGLE_TOP reuses RestoreActivity if it is already on top of the task instead of
                // stacking another instance.
                intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(intent);
            }
        }));
        itemList.add(new SettingItem(R.drawable.setting_plus, ResourceUtils.getString2(R.string.plus_manager),
                false, true, null, new View.OnClickListener() {
            @Override public void onClick(View v) {
                // Setting is passed as both position and element, so both are logged when a
                // purchase is tapped there.
                PlusDetailActivity.start(self, "Setting", "Setting");
            }
        }));
        // 1 = male, 2 = female, anything else = not set
        int sex = ResourceUtils.getPreferences("setting").getInt("key_user_sex", 1);
        // A missing preference reads as 1, so an unset value is labelled male. The same value is
        // passed on to SettingSexActivity as the sex extra.
        itemList.add(new SettingItem(R.drawable.setting_sex, ResourceUtils.getString2(R.string.setting_sex),
                false, true, sex == 1 ? ResourceUtils.getString2(R.string.user_info_male)
                : sex == 2 ? ResourceUtils.getString2(R.string.user_info_female)
                : ResourceUtils.getString2(R.string.user_info_default), new View.OnClickListener() {
            @Override public void onClick(View v) {
                Intent intent = new Intent(self, SettingSexActivity.class);
                intent.putExtra("sex", sex);
                startActivity(intent);
            }
        }));
        // This item uses the constructor with a second string and a flag in place of a click
        // listener.
        itemList.add(new SettingItem(R.drawable.setting_notification, ResourceUtils.getString2(R.string.setting_notification),
                false, false, null, ResourceUtils.getString2(R.string.setting_notification), true));
        list.add(new SettingSection(ResourceUtils.getString2(R.string.setting_ceneral), itemList));

        itemList = new ArrayList<>();
        itemList.add(new SettingItem(R.drawable.setting_email, ResourceUtils.getString2(R.string.emailus),
                false, true, null, new View.OnClickListener() {
            @Override public void onClick(View v) {
                // If the package lookup fails, the version fields fall back to 0 and an empty
                // name, so the email is still composed.
                int versionCode = 0;
                String versionName = "";
                try {
                    final String packageName = getPackageName();
                    versionName = getPackageManager().getPackageInfo(packageName, 0).versionName;
                    versionCode = getPackageManager().getPackageInfo(packageName, 0).versionCode;
                } catch (Exception e) {
                }
                // SENDTO with a mailto URI limits handlers to email apps. The body carries the
                // Android release, board and model, version name and build code.
                Intent email = new Intent(Intent.ACTION_SENDTO);
                email.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                email.setData(Uri.parse("mailto:feedback@vendor.example"));
                email.putExtra(Intent.EXTRA_SUBJECT, "suggest");
                email.putExtra(Intent.EXTRA_TEXT, "Hi Example Dev-Team,\n\n\n" + "\n" + "Android version:"
                        + Build.VERSION.RELEASE + "\n" + "Device:" + Build.BOARD + " " + Build.MODEL + "\n" + "Version:" + versionName
                        + "\n" + "Build:" + versionCode + "\n");
                // The intent is started only when MainBaseActivity.isIntentResolvable returns true
                // for it; otherwise the tap does nothing.
                if (MainBaseActivity.isIntentResolvable(self, email)) {
                    startActivity(email);
                }
            }
        }));
        // The title is the followusphoto format filled with the instagram string.
        itemList.add(new SettingItem(R.drawable.setting_ins, String.format(ResourceUtils.getString2(
                R.string.followusphoto), ResourceUtils.getString2(R.string.instagram)), false, false, null,
                new View.OnClickListener() {
                    @Override public void onClick(View v) {
                        openUrl("https://www.instagram.com/exampleapp");
                    }
                }));
        itemList.add(new SettingItem(R.drawable.setting_facebook, ResourceUtils.getString2(R.string.followusfacebook),
                false, false, null, new View.OnClickListener() {
            @Override public void onClick(View v) {
                openUrl("https://www.facebook.com/exampleapp");
            }
        }));
        itemList.add(new SettingItem(R.drawable.setting_twitter, ResourceUtils.getString2(R.string.followustwitter),
                false, false, null, new View.OnClickListener() {
            @Override public void onClick(View v) {
                openUrl("https://twitter.com/exampleapp");
            }
        }));
        itemList.add(new SettingItem(R.drawable.setting_policy, ResourceUtils.getString2(R.string.policyandtermsofuse),
                false, true, null, new View.OnClickListener() {
            @Override public void onClick(View v) {
                openUrl("http://vendor.example/privacy.html");
            }
        }));
        // Sections are returned in display order: general first, then about.
        list.add(new SettingSection(ResourceUtils.getString2(R.string.about_us), itemList));
        return list;
    }

}
