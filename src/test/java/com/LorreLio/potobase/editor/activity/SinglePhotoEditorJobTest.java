package com.LorreLio.potobase.editor.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.RectF;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.RecyclerView;
import android.text.Selection;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.LorreLio.newphotable.TouchView;
import com.LorreLio.potobase.R;
import com.LorreLio.potobase.ServerStandIn;
import com.LorreLio.potobase.StartTest;
import com.LorreLio.potobase.activity.AdDownLoadActivity;
import com.LorreLio.potobase.editor.fragment.CropFragment;
import com.LorreLio.potobase.editor.fragment.FilterFragment2;
import com.LorreLio.potobase.editor.fragment.FocusFragment;
import com.LorreLio.potobase.editor.fragment.MosaicBrushFragment;
import com.LorreLio.potobase.editor.fragment.RotateFragment;
import com.LorreLio.potobase.editor.fragment.StickerPickerFragment;
import com.LorreLio.potobase.entity.ImageEntity;
import com.LorreLio.potobase.home.view.activity.HomeActivity;
import com.LorreLio.potobase.service.MediaUpdateService;
import com.LorreLio.potobase.shop.item.ResourceStoreItem;
import com.LorreLio.potobase.shop.model.ResourceItem;
import com.LorreLio.potobase.utils.density.DensityUtils;
import com.LorreLio.potobase.utils.download.DownloadManager;
import com.LorreLio.potobase.utils.network.MaterialDataManager;
import com.LorreLio.potobase.widget.PopSeekbar;
import com.LorreLio.potobase.widget.cropview.CropView;
import com.LorreLio.potobase.widget.stickertext.TextSticker_new;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import cn.beltevo.slamtexture.waaaaahhh.event.BgSetEvent;
import cn.beltevo.slamtexture.waaaaahhh.event.GlQueneEvent;
import cn.beltevo.slamtexture.waaaaahhh.event.SaveEvent;
import cn.beltevo.slamtexture.waaaaahhh.event.model.UndoStack;
import io.realm.Realm;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class SinglePhotoEditorJobTest {

    /** The gallery as MediaUpdateService reads it: one photo. */
    public static class OnePhotoGallery extends ContentProvider {
        static File photo;

        public boolean onCreate() {
            return true;
        }

        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(projection);
            Object[] row = new Object[projection.length];
            for (int i = 0; i < projection.length; i++) {
                String column = projection[i];
                if (column.equals(MediaStore.Images.Media.DATA)) row[i] = photo.getPath();
                else if (column.equals(MediaStore.Images.Media.DISPLAY_NAME)) row[i] = photo.getName();
                else if (column.equals(MediaStore.Images.Media.BUCKET_DISPLAY_NAME)) row[i] = "Camera";
                else if (column.equals(MediaStore.Images.Media.WIDTH)) row[i] = 400;
                else if (column.equals(MediaStore.Images.Media.HEIGHT)) row[i] = 300;
                else row[i] = 1;
            }
            cursor.addRow(row);
            return cursor;
        }

        public String getType(Uri uri) {
            return null;
        }

        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    private static File photo(Application app) throws Exception {
        File file = new File(app.getFilesDir(), "holiday.jpg");
        Bitmap bitmap = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.rgb(200, 120, 40));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // the user has let the app read the gallery
        shadowOf(app).grantPermissions("android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE");
        return file;
    }

    private static void idle(int rounds) throws InterruptedException {
        for (int i = 0; i < rounds; i++) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            Thread.sleep(10);
        }
    }

    /** Waits until the editor has decoded the photo on its loader thread and handed it to the render. */
    /** The editor opened straight on a 400x300 photo, once the photo shows. */
    private static NewSinglePhotoEditActivity openOnPhoto() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File file = photo(app);
        Intent intent = new Intent(app, NewSinglePhotoEditActivity.class)
                .putExtra("extraImage", new ImageEntity(null, file.getPath(), file.getName(), 1, 1, "Camera", 1, 400, 300));
        NewSinglePhotoEditActivity editor = Robolectric.buildActivity(NewSinglePhotoEditActivity.class, intent).setup().get();
        awaitPhoto(editor);
        return editor;
    }

    private static void awaitPhoto(NewSinglePhotoEditActivity editor) throws InterruptedException {
        for (int i = 0; i < 200 && editor.render.getEventStack().isEmpty(); i++) {
            idle(1);
        }
    }

    /** Lays the tool row out wide enough for every tab and taps the one with the label. */
    private static void tapTool(NewSinglePhotoEditActivity editor, String label) throws InterruptedException {
        idle(6);
        RecyclerView tools = editor.recyclerView;
        tools.measure(View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
        tools.layout(0, 0, 4000, 200);
        for (int i = 0; i < tools.getChildCount(); i++) {
            View tab = tools.getChildAt(i);
            if (label.contentEquals(((TextView) tab.findViewById(R.id.bp_text)).getText())) {
                tab.performClick();
                idle(6);
                return;
            }
        }
        throw new AssertionError("no tool " + label);
    }

    /** Draws the window to target/editor/NAME.png, to be looked at. */
    private static void shoot(Activity screen, String name) throws Exception {
        idle(6);
        StartTest.shoot(screen, new File("target/editor/" + name + ".png"));
    }

    @Test
    public void editorTileOpensThePickerTwiceAndEveryEditorTool() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        OnePhotoGallery.photo = photo(app);
        Robolectric.setupContentProvider(OnePhotoGallery.class, MediaStore.AUTHORITY);

        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        EditActivity picker = null;
        // the second visit finds the gallery scan of the first cached
        for (int visit = 1; visit <= 2; visit++) {
            idle(10);
            home.findViewById(R.id.myh_editor).performClick();
            // the tile asks for a gallery scan, which fills the picker's albums and grid
            for (Intent scan; (scan = shadowOf(app).getNextStartedService()) != null; ) {
                assertEquals(MediaUpdateService.class.getName(), scan.getComponent().getClassName());
                Robolectric.buildIntentService(MediaUpdateService.class, scan).create().handleIntent();
            }
            Intent toPicker = shadowOf(home).getNextStartedActivity();
            assertEquals(EditActivity.class.getName(), toPicker.getComponent().getClassName());
            picker = Robolectric.buildActivity(EditActivity.class, toPicker).setup().get();
            idle(20);
            assertEquals("ALL PHOTOS", ((TextView) picker.findViewById(R.id.text_current_bucket)).getText().toString());
            shoot(picker, "picker" + visit);
        }
        RecyclerView grid = (RecyclerView) picker.findViewById(R.id.image_picker_recycler);
        assertEquals(1, grid.getAdapter().getItemCount());
        grid.getChildAt(0).performClick();

        Intent toEditor = shadowOf(picker).getNextStartedActivity();
        assertEquals(NewSinglePhotoEditActivity.class.getName(), toEditor.getComponent().getClassName());
        assertEquals(OnePhotoGallery.photo.getPath(), ((ImageEntity) toEditor.getSerializableExtra("extraImage")).getUrl());
        NewSinglePhotoEditActivity editor = Robolectric.buildActivity(NewSinglePhotoEditActivity.class, toEditor).setup().get();
        awaitPhoto(editor);
        assertEquals(4f / 3f, editor.aspectRatio, 0.001f);
        assertTrue(editor.render.getEventStack().get(0) instanceof BgSetEvent);

        Object[][] tools = {
                {"Sticker", StickerPickerFragment.class}, {"Filter", FilterFragment2.class}, {"Adjust", AdjustFragment.class},
                {"Focus", FocusFragment.class}, {"Brush", MosaicBrushFragment.class}, {"Crop", CropFragment.class}, {"Rotate", RotateFragment.class}};
        for (Object[] tool : tools) {
            tapTool(editor, (String) tool[0]);
            Fragment open = editor.currentFragment;
            assertTrue(tool[0] + " opened " + open, ((Class<?>) tool[1]).isInstance(open) && open.isAdded());
            if (open instanceof AdjustFragment) {
                // choosing Contrast shows its slider; moving it to 150 of 200 stores 0.75 for contrast
                editor.findViewById(R.id.adjust_contrast).performClick();
                PopSeekbar slider = (PopSeekbar) editor.findViewById(R.id.seek_bar_adjust);
                assertEquals(View.VISIBLE, slider.getVisibility());
                slider.setProgress(150);
                assertEquals(0.75f, editor.adjustValues[1], 0.001f);
            }
            shoot(editor, (String) tool[0]);
            editor.findViewById(R.id.expandPanel_cancel).performClick();
            idle(6);
        }
        tapTool(editor, "Text");
        Intent toText = shadowOf(editor).getNextStartedActivity();
        assertEquals(NewTextStickerActivity.class.getName(), toText.getComponent().getClassName());
        NewTextStickerActivity typing = Robolectric.buildActivity(NewTextStickerActivity.class, toText).setup().get();
        ((TextView) typing.findViewById(R.id.new_text_edit_edit_text)).setText("Hello");
        typing.findViewById(R.id.new_text_edit_done).performClick();
        shadowOf(editor).receiveResult(toText, shadowOf(typing).getResultCode(), shadowOf(typing).getResultIntent());
        shoot(editor, "Text");
        // the typed text stands in the middle of the photo area
        TextView typed = ((TextSticker_new) editor.stickerParent.getChildAt(0)).getComponentView();
        int[] at = new int[2];
        typed.getLocationInWindow(at);
        assertEquals("Hello", typed.getText().toString());
        assertEquals(editor.stickerParent.getWidth() / 2f, at[0] + typed.getWidth() / 2f, 2f);

        // The GL thread never gets a surface here, so the render has drawn no frame and made no
        // save: OK starts no saver.
        assertNull(editor.render.getSaveEvent());
        editor.okButton.performClick();
        idle(6);
        assertNull(shadowOf(editor).getNextStartedActivity());
    }

    /** The Sticker tool's page of the first server pack (Shapes, free), once it shows the pack's previews. */
    private static Fragment firstStickerPackPage(NewSinglePhotoEditActivity editor) throws Exception {
        FragmentManager pages = ((StickerPickerFragment) editor.currentFragment).getChildFragmentManager();
        Fragment page = null;
        RecyclerView grid = null;
        for (int i = 0; i < 100 && (grid == null || grid.getAdapter().getItemCount() == 0); i++) {
            idle(1);
            if (!pages.getFragments().isEmpty()) {
                page = pages.getFragments().get(0);
                grid = (RecyclerView) page.getView().findViewById(R.id.sticker_recycler_view);
            }
        }
        return page;
    }

    /** Opens the editor's Sticker tool once the app's start has fetched the store material. */
    private static NewSinglePhotoEditActivity openStickers() throws Exception {
        ServerStandIn.ensureRunning();
        // the app's start fetches the list of store material
        MaterialDataManager.getInstance().fetchMaterialAll();
        for (int i = 0; i < 100 && MaterialDataManager.getInstance().parseStickerBundles().isEmpty(); i++) {
            idle(1);
        }
        NewSinglePhotoEditActivity editor = openOnPhoto();
        tapTool(editor, "Sticker");
        return editor;
    }

    @Test
    public void aStickerPackNotYetDownloadedShowsItsPreviewsAgainWhenItsPageIsRebuilt() throws Exception {
        NewSinglePhotoEditActivity editor = openStickers();
        // the first pack's page shows the previews of its pictures
        Fragment page = firstStickerPackPage(editor);
        FragmentManager pages = page.getFragmentManager();
        RecyclerView grid = (RecyclerView) page.getView().findViewById(R.id.sticker_recycler_view);
        shoot(editor, "StickerPack");
        RecyclerView.Adapter previews = grid.getAdapter();
        assertTrue(previews.getItemCount() > 0);

        // the page's view is destroyed while the fragment stays, as on a return from the back
        // stack; meanwhile a store item reports
        pages.beginTransaction().detach(page).commitNow();
        ResourceStoreItem item = new ResourceStoreItem(MaterialDataManager.getInstance().parseStickerBundles().get(0).getId());
        idle(10);
        item.release();
        assertSame("a page without a view no longer listens to the store", previews, grid.getAdapter());
        // built again, it shows the pack's previews again
        pages.beginTransaction().attach(page).commitNow();
        RecyclerView rebuilt = (RecyclerView) page.getView().findViewById(R.id.sticker_recycler_view);
        for (int i = 0; i < 100 && rebuilt.getAdapter().getItemCount() == 0; i++) {
            idle(1);
        }
        assertEquals(previews.getItemCount(), rebuilt.getAdapter().getItemCount());
    }

    @Test
    public void aStickerDownloadThatFailsAfterItsPageIsGoneDoesNotCrash() throws Exception {
        NewSinglePhotoEditActivity editor = openStickers();
        Fragment page = firstStickerPackPage(editor);
        RecyclerView grid = (RecyclerView) page.getView().findViewById(R.id.sticker_recycler_view);
        // the server no longer has the pack's file
        Realm realm = Realm.getDefaultInstance();
        realm.beginTransaction();
        ResourceItem pack = realm.where(ResourceItem.class).equalTo("id", 101).findFirst();
        pack.realmSet$binaryData(pack.realmGet$binaryData().replace("shapes.zip", "gone.zip"));
        realm.commitTransaction();
        realm.close();

        // a tap on a preview starts the download; the user leaves the pack's page before it fails
        grid.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 1080, 1920);
        grid.getChildAt(0).performClick();
        assertEquals(AdDownLoadActivity.class.getName(), shadowOf(editor).getNextStartedActivity().getComponent().getClassName());
        page.getFragmentManager().beginTransaction().remove(page).commitNow();
        for (int i = 0; i < 100 && DownloadManager.getInstance().findTask(101) != null; i++) {
            Thread.sleep(20);
        }
        shoot(editor, "StickerDownloadFailedAfterLeaving");
        assertNull(DownloadManager.getInstance().findTask(101));
    }

    @Test
    public void undoAndRedoButtonsStepThroughTheSavedEdits() throws Exception {
        NewSinglePhotoEditActivity editor = openOnPhoto();

        // What the GL thread's save step pushes: the photo as first loaded, then an edit turned 90°.
        @SuppressWarnings("unchecked")
        UndoStack<SaveEvent> saves = (UndoStack<SaveEvent>) editor.render.getSaveEvents();
        SaveEvent base = new SaveEvent(new ArrayList<GlQueneEvent>(), null, new File(editor.getCacheDir(), "0.jpg"), new float[9], 0f, new float[]{0, 0, 1, 1});
        SaveEvent turned = new SaveEvent(new ArrayList<GlQueneEvent>(), null, new File(editor.getCacheDir(), "1.jpg"), new float[9], 90f, new float[]{0, 0, 1, 1});
        base.setFreedomRender(editor.render);
        turned.setFreedomRender(editor.render);
        saves.push(base);
        idle(2);
        assertFalse(editor.undoButton.isClickable());
        saves.push(turned);
        idle(2);
        assertTrue(editor.undoButton.isClickable());
        assertFalse(editor.redoButton.isClickable());

        editor.undoButton.performClick();
        idle(2);
        assertSame(base, editor.render.getSaveEvent());
        assertEquals(0f, editor.render.getClipState().getRotation(), 0f);
        assertFalse(editor.undoButton.isClickable());
        assertTrue(editor.redoButton.isClickable());

        editor.redoButton.performClick();
        idle(2);
        assertSame(turned, editor.render.getSaveEvent());
        assertEquals(90f, editor.render.getClipState().getRotation(), 0f);
        assertTrue(editor.undoButton.isClickable());
        assertFalse(editor.redoButton.isClickable());
    }

    @Test
    public void aSecondPhotoPickedAfterAStoreLinkOpensWithoutTheStoreBundle() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File file = photo(app);
        ImageEntity image = new ImageEntity(null, file.getPath(), file.getName(), 1, 1, "Camera", 1, 400, 300);
        // the store opens the picker for its sticker bundle 101 (a bare activity stands in for it)
        Intent fromStore = new Intent().putExtra("RESTYPE", 0).putExtra("RID", 101);
        Activity picker = Robolectric.buildActivity(Activity.class, fromStore).setup().get();
        NewSinglePhotoEditActivity.startEditor(picker, null, null, image);
        Intent first = shadowOf(picker).getNextStartedActivity();
        assertEquals(0, first.getIntExtra("RESTYPE", -1));
        assertEquals(101, first.getIntExtra("RESID", -1));
        // back in the picker, the next photo opens a plain editor
        NewSinglePhotoEditActivity.startEditor(picker, null, null, image);
        Intent second = shadowOf(picker).getNextStartedActivity();
        assertEquals(-1, second.getIntExtra("RESTYPE", -1));
        assertEquals(-1, second.getIntExtra("RESID", -1));
    }

    @Test
    public void textPastedOverASelectionIsCheckedWhole() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NewTextStickerActivity.class).putExtra("message", "Hello world");
        NewTextStickerActivity typing = Robolectric.buildActivity(NewTextStickerActivity.class, intent).setup().get();
        EditText edit = (EditText) typing.findViewById(R.id.new_text_edit_edit_text);
        // "Hello" selected and a line from a word processor pasted over it: its manual line break
        // (a vertical tab) is no XML character, so the paste is undone and the cursor stays put
        Selection.setSelection(edit.getText(), 0, 5);
        edit.getText().replace(0, 5, "\u000BHi there");
        assertEquals("Hello world", edit.getText().toString());
        assertEquals(5, edit.getSelectionEnd());
    }

    @Test
    public void cropFrameKeepsTheChosenRatioAndHandsOutMirroredRects() {
        CropView crop = new CropView(RuntimeEnvironment.getApplication());
        crop.measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY));
        crop.layout(0, 0, 800, 600);
        RectF free = crop.getCroppedRatioRectWithFlip();
        assertEquals(new RectF(0, 0, 1, 1), free);

        // 16:9 on an 800x600 view: the full width, 450 high, centred
        crop.setCropMode(CropView.CropMode.RATIO_16_9);
        RectF wide = crop.getCroppedRatioRectWithFlip();
        assertEquals(16f / 9f, wide.width() * 800 / (wide.height() * 600), 0.001f);
        assertEquals(75f / 600, wide.top, 0.001f);
        // a square is as high as the view, centred across
        crop.setCropMode(CropView.CropMode.SQUARE);
        RectF square = crop.getCroppedRatioRectWithFlip();
        assertEquals(square.width() * 800, square.height() * 600, 0.01f);
        assertEquals(1f, square.height(), 0.001f);
        assertEquals(100f / 800, square.left, 0.001f);

        // a mirrored picture's rect (left > right) comes back mirrored, with the ratio kept
        crop.setCropMode(CropView.CropMode.FREE);
        crop.setLastCropRect(new RectF(0.9f, 0.1f, 0.4f, 0.6f));
        RectF mirrored = crop.getCroppedRatioRectWithFlip();
        assertEquals(0.9f, mirrored.left, 0.001f);
        assertEquals(0.4f, mirrored.right, 0.001f);
        assertEquals(0.1f, mirrored.top, 0.001f);
    }

    @Test
    public void maskStrokeIsReportedAsFractionsOfTheViewAfterItIsResized() {
        TouchView touch = new TouchView(RuntimeEnvironment.getApplication());
        touch.setContentFrameRatio(4f / 3f);
        touch.layout(0, 0, 800, 600);
        // the view shrinks to 400x300, with the photo still filling it
        touch.layout(0, 0, 400, 300);
        final List<PointF> moves = new ArrayList<>();
        touch.setMoveCallback(new TouchView.MoveCallback() {
            public void onMove(PointF weight) {
                moves.add(weight);
            }
        });
        touch.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 100, 0));
        touch.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 300, 200, 0));
        // 300 of 400 across; 200 of 300 down is a third up from the bottom
        assertEquals(0.75f, moves.get(0).x, 0.001f);
        assertEquals(1f / 3f, moves.get(0).y, 0.001f);
    }

    @Test
    public void theRotateWheelTurnsThePhotoOnAPersianPhone() throws Exception {
        Locale before = Locale.getDefault();
        // Persian number formats write their own digits and minus sign
        Locale.setDefault(new Locale("fa"));
        try {
            NewSinglePhotoEditActivity editor = openOnPhoto();
            tapTool(editor, "Rotate");
            // a drag of 25 stripes to the left turns the photo by 12.5 degrees
            View wheel = editor.findViewById(R.id.rotateWheelView);
            float pitch = DensityUtils.dpToPx(2f) + DensityUtils.dpToPx(10f);
            long now = SystemClock.uptimeMillis();
            wheel.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 30 * pitch, 10, 0));
            wheel.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_MOVE, 5 * pitch, 10, 0));
            assertEquals("12.5", ((TextView) editor.findViewById(R.id.tv_rotate)).getText().toString());
        } finally {
            Locale.setDefault(before);
        }
    }
}
