/*
 * Decides when feedback and rating prompts may show, using counters and timestamps in the
 * "setting" preferences, read through PrefsUtils, plus remote values in
 * AppStateHolder.homeConfigs. isFeedbackSuppressed and shouldShowCommentPrompt test the same
 * windows from opposite sides. "commentZ" sets the cooldown in days once the user has chosen "not
 * now" more than once, and "commentX" sets the save-count step. rollIntervalIfExpired runs a
 * separate three-day timer.
 */
package com.LorreLio.potobase.utils;

import com.LorreLio.potobase.base.PotoApplication;
import com.LorreLio.potobase.base.ResourceUtils;
import com.LorreLio.potobase.config.AppStateHolder;
import com.LorreLio.potobase.home.viewmodel.HomeConfigEntity;
import com.LorreLio.potobase.utils.cache.ViewValueParser;

import java.util.Random;

/**
 * Decision helpers for feedback-related prompts (rating, comment, interval).
 */
public class FeedbackPrompts {

    /**
     * Returns true in any of these cases: within 1 day (86400000 ms) of the last prompt, after
     * feedback was given once, within 7 days (604800000 ms) after a single "not now", or within
     * commentZ days after two or more.
     */
    public static boolean isFeedbackSuppressed() {
        if (System.currentTimeMillis() - PrefsUtils.getFeedbackShowTime() < 86400000) {
            return true;
        }
        if (ResourceUtils.getPreferences("setting").getBoolean("key_has_feedback_once", false)) {
            return true;
        }
        if (ResourceUtils.getPreferences("setting").getInt("key_feedback_count_notnow", 0) == 1) {
            if (System.currentTimeMillis() - PrefsUtils.getFeedbackShowTime() < 604800000) {
                return true;
            }
        }
        // The first "commentZ" entry wins. A parse failure or a value of 0 falls back to 30 days.
        // For example, "10" gives 10 * 86400000L = 864000000 ms.
        int intervalDays = 30;
        if (AppStateHolder.homeConfigs != null) {
            for (HomeConfigEntity item : AppStateHolder.homeConfigs) {
                if (item != null && "commentZ".equals(item.key)) {
                    try {
                        intervalDays = ViewValueParser.toInteger(item.value);
                    } catch (Exception e) {
                        if (PotoApplication.isDebugMode()) e.printStackTrace();
                        intervalDays = 30;
                    }
                    break;
                }
            }
        }
        if (intervalDays == 0) intervalDays = 30;
        if (ResourceUtils.getPreferences("setting").getInt("key_feedback_count_notnow", 0) > 1) {
            // The long literal keeps the product from overflowing: 30 * 86400000 = 2,592,000,000,
            // which is above the int maximum of 2,147,483,647.
            if (System.currentTimeMillis() - PrefsUtils.getFeedbackShowTime() < intervalDays * 86400000L) {
                return true;
            }
        }
        return false;
    }

    /**
     * "showRateGuide" is a percentage and defaults to 0, which never shows the guide. With 20,
     * nextInt(100) yields 0..99 and is below 20 about one time in five. The guide is also limited
     * to fewer than 2 previous showings.
     */
    public static boolean shouldShowRateGuide() {
        int showRate = 0;
        if (AppStateHolder.homeConfigs != null) {
            for (HomeConfigEntity item : AppStateHolder.homeConfigs) {
                if (item != null && "showRateGuide".equals(item.key)) {
                    try {
                        showRate = ViewValueParser.toInteger(item.value);
                    } catch (Exception e) {
                        if (PotoApplication.isDebugMode()) e.printStackTrace();
                        showRate = 0;
                    }
                    break;
                }
            }
        }
        return new Random().nextInt(100) < showRate
                && ResourceUtils.getPreferences("setting").getInt("key_has_feedback_guide_count", 0) < 2;
    }

    /**
     * Returns true once a cooldown from isFeedbackSuppressed has passed. Otherwise it falls
     * through to the save-count step, which applies even while a cooldown runs.
     */
    public static boolean shouldShowCommentPrompt() {
        if (ResourceUtils.getPreferences("setting").getInt("key_feedback_count_notnow", 0) == 1) {
            if (System.currentTimeMillis() - PrefsUtils.getFeedbackShowTime() > 604800000) {
                return true;
            }
        }

        int intervalDays = 30;
        if (AppStateHolder.homeConfigs != null) {
            for (HomeConfigEntity item : AppStateHolder.homeConfigs) {
                if (item != null && "commentZ".equals(item.key)) {
                    try {
                        intervalDays = ViewValueParser.toInteger(item.value);
                    } catch (Exception e) {
                        if (PotoApplication.isDebugMode()) e.printStackTrace();
                        intervalDays = 30;
                    }
                    break;
                }
            }
        }
        if (intervalDays == 0) intervalDays = 30;

        if (ResourceUtils.getPreferences("setting").getInt("key_feedback_count_notnow", 0) > 1) {
            if (System.currentTimeMillis() - PrefsUtils.getFeedbackShowTime() > intervalDays * 86400000L) {
                return true;
            }
        }

        // "commentX" is read the same way and defaults to 5 when missing, unparsable or 0. Save
        // counts 0, 5, 10 and so on then give true.
        int triggerAt = 5;
        if (AppStateHolder.homeConfigs != null) {
            for (HomeConfigEntity item : AppStateHolder.homeConfigs) {
                if (item != null && "commentX".equals(item.key)) {
                    try {
                        triggerAt = ViewValueParser.toInteger(item.value);
                    } catch (Exception e) {
                        if (PotoApplication.isDebugMode()) e.printStackTrace();
                        triggerAt = 5;
                    }
                    break;
                }
            }
        }
        if (triggerAt == 0) triggerAt = 5;
        return PrefsUtils.getSaveCount() % triggerAt == 0;
    }

    /**
     * The first call only stores the current time and returns false. After that it returns true
     * when more than 3 days (259200000 ms) have passed, and resets the timer at the same time.
     */
    public static boolean rollIntervalIfExpired() {
        if (PrefsUtils.getFeedbackIntervalTime() == 0) {
            PrefsUtils.setFeedbackIntervalTime(System.currentTimeMillis());
        } else if (System.currentTimeMillis() - PrefsUtils.getFeedbackIntervalTime() > 259200000L) {
            PrefsUtils.setFeedbackIntervalTime(System.currentTimeMillis());
            return true;
        }
        return false;
    }
}
