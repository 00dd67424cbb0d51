/*
 * Photo-picking screen for the editor. It hosts an ImagePickerFragment, shows a drop-down list of
 * image buckets that swaps the fragment's images, and launches a camera activity whose result
 * opens the single-photo editor. Setup runs through initViews, then initData, then initListeners:
 * onTemplateShown finds the views and fills the fragment container, then onTemplateHidden builds
 * the bucket popup. The paused and resumed flags track the lifecycle so the bucket list is
 * reloaded only when the user comes back to an already-shown screen.
 */
package com.LorreLio.potobase.editor.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.LorreLio.potobase.R;
import com.LorreLio.potobase.base.BaseActivity;
import com.LorreLio.potobase.base.PotoApplication;
import com.LorreLio.potobase.entity.BucketManager2;
import com.LorreLio.potobase.entity.ImageBucket;
import com.LorreLio.potobase.entity.ImageEntity;
import com.LorreLio.potobase.folder.BucketAdapter;
import com.LorreLio.potobase.picker.ImagePickerFragment;
import com.LorreLio.potobase.service.MediaUpdateService;
import com.LorreLio.potobase.utils.MediaUtils;
import com.LorreLio.potobase.utils.click.DebouncedClickListener;
import com.LorreLio.potobase.utils.cache.ExifUtils;
import com.LorreLio.potobase.widget.CompatiblePopupWindow;
import com.LorreLio.potobase.widget.SquareLayout;
import com.LorreLio.potobase.widget.recyclerview.WrapContentLinearLayoutManager;
import com.prilalio.PotoCameraActivity;

import java.io.File;
import java.io.IOException;
import java.util.List;

public class BaseEditActivity extends BaseActivity {
    /**
     * Runtime class name, so a subclass such as EditActivity reports its own name.
     */
    private final String className = this.getClass().getName();
    private Context context;
    private LinearLayout bucketButton;
    private ImageView cameraButton;
    private RecyclerView bucketList;
    private FrameLayout pickerFrame;
    private CompatiblePopupWindow folderPopup;
    private LinearLayout spinnerPopView;
    private View shadowView;
    private ImageView arrowIcon;
    private ImageView bucketIcon;
    private String cameraPhotoPath;
    private BucketAdapter bucketAdapter;
    private ImagePickerFragment pickerFragment;
    private final int postDelayMs = 250;
    private boolean paused;
    private boolean resumed;
    private boolean firstLaunch = true;

    @Override
    protected void initViews() {
        setContentView(R.layout.activity_edit);
        context = this;
    }

    @Override
    protected void initData() {
        // Looks up views, so the content view set in initViews must already be in place.
        onTemplateShown();
        placeholder();
    }

    @Override
    protected void initListeners() {
        getTracker().logEvent("enterSelectPhoto", "Editor");
    }

    @Override
    protected void onResume() {
        super.onResume();
        List<ImageBucket> buckets = BucketManager2.getBuckets();
        // When no buckets are loaded yet, a media scan is requested so the picker has folders to
        // show.
        if (buckets == null || buckets.size() == 0)
            MediaUpdateService.startIfStale(this, true);
        getTracker().logEvent("Dis_Edi_Sel");
        paused = false;
        // resumed becomes true only after the first onPause, so the initial resume skips this
        // refresh and later returns reload buckets that may have changed meanwhile.
        if (resumed && bucketAdapter != null) {
            bucketAdapter.setBuckets(BucketManager2.getBuckets());
        }
    }


    @Override
    protected void onPause() {
        super.onPause();
        paused = true;
        if (!resumed) resumed = true;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returns true without adding items; the camera action is still handled below when the
        // item exists.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean ret = false;
        if (item.getItemId() == R.id.action_camera) {
            openCamera();
            ret = true;
        } else {
            ret = super.onOptionsItemSelected(item);
        }
        return ret;
    }

    @Override
    protected void navigateUp() {
        finish();
    }

    /**
     *  相册文件浏览
     */
    private void onTemplateShown() {
        bucketButton = (LinearLayout) findViewByRes(R.id.gallery_bucket);

        cameraButton = (ImageView) findViewByRes(R.id.gallery_camerabtn);

        bucketIcon = (ImageView) findViewByRes(R.id.bucketview_icon);

        pickerFrame = (FrameLayout) findViewById(R.id.image_picker_frame);
        shadowView = findViewByRes(R.id.view_shadow);

        // popup list
        spinnerPopView = (LinearLayout) findViewById(R.id.spinner_pop);
        arrowIcon = (ImageView) findViewById(R.id.icon_arrow);

        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();

        // The argument 1 is passed through to the fragment factory unchanged.
        pickerFragment = ImagePickerFragment.newInstance(1);

        ft.replace(R.id.image_picker_frame, pickerFragment);
        // commit is asynchronous, so the fragment may not be attached yet when the rest of this
        // method runs.
        ft.commit();


        // The spinner area and the bucket button both toggle the same popup.
        spinnerPopView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleFolderPopup();
            }
        });

        bucketButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleFolderPopup();
            }
        });

        // Debounced so rapid taps do not start the camera more than once.
        cameraButton.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                openCamera();

            }
        });

        // Must run after spinnerPopView, arrowIcon and bucketIcon are assigned, since the popup's
        // adapter and dismiss listener use them.
        onTemplateHidden();
    }

    /**
     * 事件分发到相册Fragment,键盘监听
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        Window window = getWindow();
        View focus = window.getDecorView().findFocus();
        Log.e("msc", String.valueOf(focus));
        // Passes mode 1 to the fragment when focus is on a RecyclerView or SquareLayout, otherwise
        // 0; the key event is still handed to the superclass either way.
        if (focus instanceof RecyclerView || focus instanceof SquareLayout) {
            pickerFragment.handleKeyEvent(keyCode, event, 1);
        } else {
            pickerFragment.handleKeyEvent(keyCode, event, 0);
        }

        return super.onKeyDown(keyCode, event);
    }

    private void onTemplateHidden() {
        // popup bucket list
        folderPopup = new CompatiblePopupWindow(context);
        // A focusable popup receives key input, so Back dismisses it before reaching the activity.
        folderPopup.setFocusable(true);
        View content = LayoutInflater.from(context).inflate(R.layout.popup_image_picker_bucket, null);

        bucketList = (RecyclerView) content.findViewById(R.id.recyclerView);
        bucketList.setHasFixedSize(false);
        bucketList.setLayoutManager(new WrapContentLinearLayoutManager(context));

        bucketAdapter = new BucketAdapter(BaseEditActivity.this, this.spinnerPopView, BucketManager2.getBuckets(), new BucketAdapter.BucketSelectListener() {
            @Override
            public void onBucketSelected(ImageBucket bucket) {
                // The popup is closed first, then the chosen bucket's images are loaded into the
                // picker fragment.
                hideFolderPopup();
                {
                    pickerFragment.replaceImages(bucket);
                }
            }
        });
        bucketList.setAdapter(bucketAdapter);

        int popHeight = WindowManager.LayoutParams.WRAP_CONTENT;
        int popWidth = WindowManager.LayoutParams.MATCH_PARENT;
        folderPopup.setHeight(popHeight);
        folderPopup.setWidth(popWidth);
        folderPopup.setContentView(content);
        // The colour int has a zero alpha byte, so the popup background draws transparent.
        folderPopup.setBackgroundDrawable(new ColorDrawable(0xffffff));
        folderPopup.setOutsideTouchable(true);

        folderPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                if (arrowIcon != null)
                    arrowIcon.setRotation(0);
                if (bucketIcon != null) {
                    bucketIcon.setVisibility(View.INVISIBLE);
                }
            }
        });
    }

    /**
     * Relies on onTemplateHidden having built folderPopup.
     */
    private void toggleFolderPopup() {
        if (folderPopup.isShowing())
            hideFolderPopup();
        else
            showFolderPopup();
    }

    private void showFolderPopup() {
        if (arrowIcon != null)
            arrowIcon.setRotation(180);

        int[] location = new int[2];
        shadowView.getLocationOnScreen(location);

        int[] framel = new int[2];
        pickerFrame.getLocationOnScreen(framel);

        // Anchored below the bar view, so the list drops down under it at full width.
        folderPopup.showAsDropDown(findViewById(R.id.ccf_barbg));

        bucketIcon.setVisibility(View.VISIBLE);
    }

    /**
     * Null-checked because it can run from a bucket selection or other paths without knowing
     * whether the popup exists or is open.
     */
    private void hideFolderPopup() {
        if (folderPopup != null && folderPopup.isShowing())
            folderPopup.dismiss();
    }

    private void placeholder() {
    }

    private void openCamera() {
        Intent intent = new Intent(BaseEditActivity.this, PotoCameraActivity.class);
        // Only proceeds when some activity resolves the intent; otherwise a "no camera apps" toast
        // is shown.
        if (intent.resolveActivity(getPackageManager()) != null) {

            File imageFile = null;
            try {
                // On IOException the file stays null and the else branch shows an I/O error toast.
                imageFile = MediaUtils.createPictureFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
            if (imageFile != null) {
                cameraPhotoPath = MediaUtils.getFilePath(imageFile);
                Uri fileuri = Uri.fromFile(imageFile);
                // The target file URI goes in as EXTRA_OUTPUT, and request code 10 ties the result
                // to the case in onActivityResult.
                intent.putExtra(MediaStore.EXTRA_OUTPUT, fileuri);
                startActivityForResult(intent, 10);
            } else {
                showToast(getString(R.string.io_error));
            }
        } else {
            showToast(getString(R.string.no_camera_apps));
        }
    }

    /**
     * After 500 ms on the activity's handler, a new background thread asks MediaUpdateService to
     * rescan; failures are printed only in debug mode.
     */
    private void scheduleMediaRescan() {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            MediaUpdateService.startIfStale(context, true);
                        } catch (Exception e) {
                            if (PotoApplication.isDebugMode()) {
                                e.printStackTrace();
                            }
                        }
                    }
                }).start();
            }
        }, 500);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 10:

                String resultPath = null;
                if (data != null) {
                    // The photo path is read from the "result_path" extra, not from the file
                    // passed as EXTRA_OUTPUT.
                    resultPath = data.getStringExtra("result_path");
                }
                if (resultPath != null && resultCode == RESULT_OK) {
                    scheduleMediaRescan();
                    File imageFile = new File(resultPath);
                    MediaUtils.scanMediaFile(this, imageFile);
                    long ctime = System.currentTimeMillis();

                    int width = 0;
                    int height = 0;

                    BitmapFactory.Options options = new BitmapFactory.Options();
                    // Decodes only the image header, giving width and height without loading pixel
                    // data.
                    options.inJustDecodeBounds = true;
                    BitmapFactory.decodeFile(resultPath, options);

                    width = options.outWidth;
                    height = options.outHeight;

                    int rotation = ExifUtils.getRotationDegree(imageFile.getPath());

                    // For a 90 or 270 degree EXIF rotation the stored size is swapped: a 4000x3000
                    // file with rotation 90 becomes 3000x4000 to match how it is displayed.
                    if (rotation % 180 != 0) {
                        int t = width;
                        width = height;
                        height = t;
                    }
                    // Creation and modification times both use the capture time, and the parent
                    // directory serves as the bucket path.
                    final ImageEntity photo = new ImageEntity(null, imageFile.getPath(), "photo_camera.jpg",
                            ctime, ctime, "", 0, width, height, imageFile.getParent());
                    NewSinglePhotoEditActivity.startEditor(this, null, null, photo);
                }
                break;
            default:
                break;
        }
    }

    public static void startEditor(Activity fromActivity) {
        Intent intent = new Intent(fromActivity, EditActivity.class);
        fromActivity.startActivity(intent);
    }

    /**
     * Opens EditActivity with a resource type and resource id under the "RESTYPE" and "RID"
     * extras.
     */
    public static void startEditorWithType(Activity fromActivity, int mtype, int rid) {
        Intent intent = new Intent(fromActivity, EditActivity.class);
        intent.putExtra("RESTYPE", mtype);
        intent.putExtra("RID", rid);
        fromActivity.startActivity(intent);
    }
}
