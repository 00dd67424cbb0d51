/*
 * Checks DeepLinkRouter by routing links from a bare activity built fresh for each test and
 * reading back the started intent through its shadow. The route helper requires exactly one
 * started screen per link, so a link that starts nothing or starts several fails. The tests cover
 * which screen each host opens, how path segments and query parameters become extras, and how
 * malformed links fall back without throwing.
 */
package com.LorreLio.potobase.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.LorreLio.potobase.activity.BaseAdSaverActivity;
import com.LorreLio.potobase.activity.MainCollageActivity;
import com.LorreLio.potobase.activity.PlusDetailActivity;
import com.LorreLio.potobase.activity.SettingActivity;
import com.LorreLio.potobase.activity.ShareActivity;
import com.LorreLio.potobase.editor.activity.EditActivity;
import com.LorreLio.potobase.newcollage.view.BraveCollageActivity;
import com.LorreLio.potobase.newcollage.view.addactivity.CollageAddActivity;
import com.LorreLio.potobase.pinboard.activity.PinBoardSelectPhotoActivity;
import com.LorreLio.potobase.postcard2.view.tabui.PosterSelectorActivity;
import com.LorreLio.potobase.shop.NewStoreActivity;
import com.LorreLio.potobase.shop.view.StoreMaterialDetailActivity;
import com.prilalio.PotoCameraActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Job 15: every photable:// host that DeepLinkRouter knows starts its screen.
 */
@RunWith(RobolectricTestRunner.class)
public class DeepLinkRouterJobTest {

    private Activity caller;

    @Before
    public void setUp() {
        caller = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /**
     * Routes the link and fails unless exactly one intent was started; peekNextStartedActivity
     * looks at the queue without removing anything.
     */
    private Intent route(String link, Bundle extras) {
        DeepLinkRouter.route(caller, Uri.parse(link), extras);
        Intent started = shadowOf(caller).getNextStartedActivity();
        assertTrue(link + " started nothing", started != null);
        assertNull(link + " started more than one screen", shadowOf(caller).peekNextStartedActivity());
        return started;
    }

    private void assertStarts(Class<?> screen, String link) {
        // The link itself is used as the assertion message, so a failure shows which host went
        // wrong.
        assertEquals(link, screen.getName(), route(link, null).getComponent().getClassName());
    }

    @Test
    public void eachHostStartsItsScreen() {
        assertStarts(MainCollageActivity.class, DeepLinkRouter.getCollageUrl());
        assertStarts(PosterSelectorActivity.class, DeepLinkRouter.getPosterUrl());
        assertStarts(EditActivity.class, DeepLinkRouter.getEnhanceUrl());
        assertStarts(PotoCameraActivity.class, DeepLinkRouter.getSelfieUrl());
        assertStarts(PinBoardSelectPhotoActivity.class, DeepLinkRouter.getPinUrl());
        assertStarts(NewStoreActivity.class, DeepLinkRouter.getStoreUrl());
        assertStarts(SettingActivity.class, DeepLinkRouter.getSettingUrl());
        assertStarts(PlusDetailActivity.class, DeepLinkRouter.getPlusUrl());
        // These two hosts come from each activity's LAUNCHER constant through buildUri, not from a
        // dedicated URL getter.
        assertStarts(CollageAddActivity.class, DeepLinkRouter.buildUri(CollageAddActivity.LAUNCHER).toString());
        assertStarts(BraveCollageActivity.class, DeepLinkRouter.buildUri(BraveCollageActivity.LAUNCHER).toString());

        Bundle saved = new Bundle();
        saved.putString("saver_action", "x");
        // The extras bundle passed to route must be copied onto the started intent, as the
        // saver_action check shows.
        Intent share = route(DeepLinkRouter.buildUri(BaseAdSaverActivity.saverHandler).toString(), saved);
        assertEquals(ShareActivity.class.getName(), share.getComponent().getClassName());
        assertEquals("x", share.getStringExtra("saver_action"));
        // The default here is true, so this passes only if the intent explicitly carries
        // noad=false.
        assertFalse(share.getBooleanExtra("noad", true));

        // an unknown host does nothing
        DeepLinkRouter.route(caller, Uri.parse("photable://nowhere"), null);
        // The unknown host must leave the queue empty.
        assertNull(shadowOf(caller).getNextStartedActivity());
    }

    @Test
    public void pathsAndQueriesPickTheTargetAndItsExtras() {
        // enhance/type/id hands both numbers to the editor; any other count opens it plain
        Intent typed = route(DeepLinkRouter.getEnhanceUrl() + "/2/15", null);
        assertEquals(2, typed.getIntExtra("RESTYPE", -1));
        assertEquals(15, typed.getIntExtra("RID", -1));
        // With a single number after enhance, the editor opens with no RESTYPE extra.
        assertFalse(route(DeepLinkRouter.getEnhanceUrl() + "/2", null).hasExtra("RESTYPE"));

        // store with type and id opens that material, with only one of them the store home
        Intent detail = route(DeepLinkRouter.getStoreDetailUrl("sticker", "7") + "&from=push", null);
        assertEquals(StoreMaterialDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("sticker", detail.getStringExtra("extra_type"));
        assertEquals(7, detail.getIntExtra("extra_id", 0));
        assertEquals("push", detail.getStringExtra("extra_from_position"));
        // The default is false, so utopia must be set to true explicitly; with cantry=1 it must be
        // set to false, because that read defaults to true.
        assertTrue(detail.getBooleanExtra("utopia", false));
        assertFalse(route(DeepLinkRouter.getStoreDetailUrl("sticker", "7") + "&cantry=1", null).getBooleanExtra("utopia", true));
        // With a type but no id, the link falls back to the store home.
        assertEquals(NewStoreActivity.class.getName(), route("photable://store?type=sticker", null).getComponent().getClassName());

        // saver/camera (the camera's save) opens the share screen without the save ad
        Intent camera = route(Uri.withAppendedPath(DeepLinkRouter.buildUri(BaseAdSaverActivity.saverHandler), "camera").toString(), new Bundle());
        // An empty extras bundle still yields noad=true, because the camera path segment alone
        // decides it.
        assertTrue(camera.getBooleanExtra("noad", false));
    }

    @Test
    public void aLinkWithoutHostOrNumbersFallsBackInsteadOfCrashing() {
        // Uri.parse gives an opaque URI with no host for this form, and the router must start
        // nothing rather than throw.
        DeepLinkRouter.route(caller, Uri.parse("photable:store"), null);
        assertNull(shadowOf(caller).getNextStartedActivity());
        // words where enhance wants numbers open the plain editor, a word for the store id the store home
        assertFalse(route(DeepLinkRouter.getEnhanceUrl() + "/sticker/cat", null).hasExtra("RESTYPE"));
        // An id that isn't a number can't pick a material, so the link opens the store home
        // instead.
        assertEquals(NewStoreActivity.class.getName(), route(DeepLinkRouter.getStoreDetailUrl("sticker", "cat"), null).getComponent().getClassName());
    }
}
