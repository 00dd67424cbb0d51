/*
 * Tests when the rate prompt appears, using real saves routed through ShareActivity, the rate
 * guide screens, the second-style RateDialog2, and the FeedbackPrompts rules directly. Prompt
 * timing depends on counters and timestamps held in the "setting" preferences and on server config
 * entries in the static AppStateHolder.homeConfigs. Each save in one test advances the same save
 * count, so the order of the saves decides which one prompts. setUp writes a real JPEG and makes
 * the store's market link resolvable, and tearDown clears the static config so entries added by
 * one test don't reach the next.
 */
package com.LorreLio.potobase.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.widget.RatingBar;
import android.widget.TextView;

import com.LorreLio.potobase.R;
import com.LorreLio.potobase.ServerStandIn;
import com.LorreLio.potobase.StartTest;
import com.LorreLio.potobase.activity.dialog.RateDialog;
import com.LorreLio.potobase.base.ResourceUtils;
import com.LorreLio.potobase.config.AppStateHolder;
import com.LorreLio.potobase.home.viewmodel.HomeConfigEntity;
import com.LorreLio.potobase.utils.DeepLinkRouter;
import com.LorreLio.potobase.utils.FeedbackPrompts;
import com.LorreLio.potobase.utils.PrefsUtils;
import com.LorreLio.potobase.widget.RateDialog2;
import com.LorreLio.potobase.widget.rate.RateGuide2Fragment;
import com.LorreLio.potobase.widget.rate.RateGuideActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

/**
 * Job 11: the rate prompt after saves (ShareActivity) and the rate guide, and the rules of
 * FeedbackPrompts that decide them.
 */
@RunWith(RobolectricTestRunner.class)
public class RatePromptJobTest {

    /**
     * One day in milliseconds, 24 × 60 × 60 × 1000 = 86,400,000; prompt timestamps are shifted
     * back in multiples of it.
     */
    private static final long DAY = 86400000L;
    private Activity editor;
    private File saved;
    private SharedPreferences prefs;

    @Before
    public void setUp() throws Exception {
        ServerStandIn.ensureRunning();
        editor = Robolectric.buildActivity(Activity.class).setup().get();
        // A real 8×8 JPEG in the cache dir gives ShareActivity an actual saved file to show on
        // every save.
        saved = new File(RuntimeEnvironment.getApplication().getCacheDir(), "saved.jpg");
        try (FileOutputStream out = new FileOutputStream(saved)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        prefs = ResourceUtils.getPreferences("setting");
        // the Play Store is installed
        ResolveInfo store = new ResolveInfo();
        store.activityInfo = new ActivityInfo();
        store.activityInfo.packageName = "com.android.vending";
        store.activityInfo.name = "Store";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + RuntimeEnvironment.getApplication().getPackageName())), store);
    }

    @After
    public void tearDown() {
        // homeConfigs is static and outlives a single test, so entries added through config() must
        // be dropped here.
        AppStateHolder.homeConfigs = null;
    }

    /** One save as an editor ends it: the saver link, then the share screen it opens. */
    private ShareActivity save() {
        Bundle bundle = new Bundle();
        bundle.putSerializable("extra_file", saved);
        // The saver handler link is routed from the editor with the file in the bundle, just as an
        // editor ending a save would do it.
        DeepLinkRouter.route(editor, DeepLinkRouter.buildUri(BaseAdSaverActivity.saverHandler), bundle);
        // Each call takes exactly the one intent its route just started, so successive saves never
        // read a stale intent.
        ShareActivity share = Robolectric.buildActivity(ShareActivity.class, shadowOf(editor).getNextStartedActivity()).setup().get();
        // Idling lets any prompt that ShareActivity posts get shown before the caller inspects the
        // dialogs.
        ShadowLooper.idleMainLooper();
        return share;
    }

    private static void config(String key, String value) {
        HomeConfigEntity entity = new HomeConfigEntity();
        entity.key = key;
        entity.value = value;
        // The list is created on first use; entries are only appended, never replaced, so a key
        // set twice appears twice unless the list is cleared first.
        if (AppStateHolder.homeConfigs == null) {
            AppStateHolder.homeConfigs = new ArrayList<>();
        }
        AppStateHolder.homeConfigs.add(entity);
    }

    @Test
    public void theRatePromptShowsAtTheFifthSaveWaitsAWeekAfterNotNowAndStopsAfterRating() {
        for (int i = 1; i <= 4; i++) {
            save();
        }
        assertTrue(ShadowDialog.getShownDialogs().isEmpty());
        // The fifth save is the first multiple of the default interval of 5, so this one raises
        // the RateDialog.
        save();
        Dialog prompt = ShadowDialog.getLatestDialog();
        assertTrue(prompt instanceof RateDialog && prompt.isShowing());
        prompt.findViewById(R.id.not_now).performClick();
        assertFalse(prompt.isShowing());

        // "not now": the next saves of the week don't ask again
        for (int i = 6; i <= 9; i++) {
            save();
        }
        assertEquals(1, ShadowDialog.getShownDialogs().size());

        // a week later the next save asks again; this time the user rates
        PrefsUtils.setFeedbackShowTime(System.currentTimeMillis() - 8 * DAY);
        ShareActivity later = save();
        prompt = ShadowDialog.getLatestDialog();
        assertEquals(2, ShadowDialog.getShownDialogs().size());
        // Choosing to rate opens the store package, and the shown-dialog count stays at 2 for the
        // rest of the test.
        prompt.findViewById(R.id.go_to_rate).performClick();
        assertEquals("com.android.vending", shadowOf(later).getNextStartedActivity().getPackage());

        // rated: never again, however long after
        PrefsUtils.setFeedbackShowTime(System.currentTimeMillis() - 400 * DAY);
        for (int i = 11; i <= 15; i++) {
            save();
        }
        // All 15 saves were counted even though saves 11 to 15, one of them a fifth, raised
        // nothing after the rating.
        assertEquals(15, PrefsUtils.getSaveCount());
        assertEquals(2, ShadowDialog.getShownDialogs().size());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Config(qualifiers = "w360dp-h640dp")
    public void theRateGuideLeadsAHappyUserToTheStoreAndCountsItself() throws Exception {
        // as ShareActivity starts it (for result 101) when the guide is due
        RateGuideActivity guide = Robolectric.buildActivity(RateGuideActivity.class,
                new Intent(editor, RateGuideActivity.class)).setup().get();
        // Just creating the guide raises key_has_feedback_guide_count from 0 to 1, so the guide
        // counts its own showings.
        assertEquals(1, prefs.getInt("key_has_feedback_guide_count", 0));
        // the first step reads as plain text, no format placeholders
        assertFalse(((TextView) guide.findViewById(R.id.rate_guide_title)).getText().toString().contains("%"));
        assertFalse(((TextView) guide.findViewById(R.id.rate_guide_body)).getText().toString().contains("%"));
        // Native graphics and the fixed 360×640 dp qualifier make this screenshot render at a
        // steady size.
        StartTest.shoot(guide, new File("target/jobs/rate_guide.png"));
        guide.findViewById(R.id.rate_guide_start_now).performClick();
        ((RatingBar) guide.findViewById(R.id.rate_guide_rating_bar)).setRating(5);
        guide.findViewById(R.id.rate_guide_like).performClick();
        guide.findViewById(R.id.rate_guide_more_stickers).performClick();
        ShadowLooper.idleMainLooper();
        Fragment step = guide.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        assertTrue(step instanceof RateGuide2Fragment);
        guide.findViewById(R.id.btn_ok).performClick();
        assertEquals("com.android.vending", shadowOf(guide).getNextStartedActivity().getPackage());
        assertTrue(guide.isFinishing());
        // The guide ends with result code 111, records key_has_feedback_once, and opens the store.
        assertEquals(111, shadowOf(guide).getResultCode());
        assertTrue(prefs.getBoolean("key_has_feedback_once", false));
        // the guide was just shown: no prompt for a day
        assertTrue(FeedbackPrompts.isFeedbackSuppressed());
    }

    @Test
    public void notNowOnTheSecondPromptHoldsPromptsOffForAWeek() {
        // as its callers (Plus, posters) show it: the show time first
        PrefsUtils.setFeedbackShowTime(System.currentTimeMillis() - 2 * DAY);
        RateDialog2 prompt = RateDialog2.create(editor);
        prompt.show();
        ShadowLooper.idleMainLooper();
        prompt.findViewById(R.id.btn_close).performClick();
        assertFalse(prompt.isShowing());
        // Closing adds one to key_feedback_count_notnow, which is what starts the one-week hold.
        assertEquals(1, prefs.getInt("key_feedback_count_notnow", 0));
        assertTrue(FeedbackPrompts.isFeedbackSuppressed());
        // At 8 days the week has passed, and with a single not now the prompts come back.
        PrefsUtils.setFeedbackShowTime(System.currentTimeMillis() - 8 * DAY);
        assertFalse(FeedbackPrompts.isFeedbackSuppressed());
    }

    @Test
    public void feedbackRulesCountSavesAndHoldOffAfterNotNow() {
        long now = System.currentTimeMillis();
        // every commentX-th save prompts (5 when missing or 0)
        PrefsUtils.setSaveCount(3);
        // With commentX unset the interval is 5, and 3 is not a multiple of 5; with commentX 3,
        // save 3 prompts and save 4 does not.
        assertFalse(FeedbackPrompts.shouldShowCommentPrompt());
        config("commentX", "3");
        assertTrue(FeedbackPrompts.shouldShowCommentPrompt());
        PrefsUtils.setSaveCount(4);
        assertFalse(FeedbackPrompts.shouldShowCommentPrompt());
        // The list is cleared first so the old commentX "3" can't match before the new "0"; zero
        // falls back to 5, and 10 is a multiple of 5.
        AppStateHolder.homeConfigs.clear();
        config("commentX", "0");
        PrefsUtils.setSaveCount(10);
        assertTrue(FeedbackPrompts.shouldShowCommentPrompt());

        // one "not now" holds prompts off for a week, more of them for commentZ days (30 when missing)
        assertFalse(FeedbackPrompts.isFeedbackSuppressed());
        prefs.edit().putInt("key_feedback_count_notnow", 1).commit();
        // One not now holds for 7 days: 6 days back is still held and 8 days back is free.
        PrefsUtils.setFeedbackShowTime(now - 6 * DAY);
        assertTrue(FeedbackPrompts.isFeedbackSuppressed());
        PrefsUtils.setFeedbackShowTime(now - 8 * DAY);
        assertFalse(FeedbackPrompts.isFeedbackSuppressed());
        // Two not nows switch to the 30-day default, so 8 days back is held again; 31 is past 30,
        // but a commentZ of 40 stretches the hold past 31.
        prefs.edit().putInt("key_feedback_count_notnow", 2).commit();
        assertTrue(FeedbackPrompts.isFeedbackSuppressed());
        PrefsUtils.setFeedbackShowTime(now - 31 * DAY);
        assertFalse(FeedbackPrompts.isFeedbackSuppressed());
        config("commentZ", "40");
        assertTrue(FeedbackPrompts.isFeedbackSuppressed());
        // once rated, never again
        PrefsUtils.setFeedbackShowTime(now - 400 * DAY);
        // Once rated, the flag keeps prompts off even 400 days on.
        prefs.edit().putBoolean("key_has_feedback_once", true).commit();
        assertTrue(FeedbackPrompts.isFeedbackSuppressed());

        // the three-day interval: the first call starts it, a later one past three days restarts it
        assertFalse(FeedbackPrompts.rollIntervalIfExpired());
        assertFalse(FeedbackPrompts.rollIntervalIfExpired());
        PrefsUtils.setFeedbackIntervalTime(now - 4 * DAY);
        assertTrue(FeedbackPrompts.rollIntervalIfExpired());
        assertFalse(FeedbackPrompts.rollIntervalIfExpired());

        // the guide shows as often as showRateGuide says, at most twice
        assertFalse(FeedbackPrompts.shouldShowRateGuide());
        config("showRateGuide", "100");
        assertTrue(FeedbackPrompts.shouldShowRateGuide());
        prefs.edit().putInt("key_has_feedback_guide_count", 2).commit();
        assertFalse(FeedbackPrompts.shouldShowRateGuide());
    }
}
