/*
 * Lets the user pick photos for a pin board in one of three modes chosen by the launching intent's
 * action: open the board, add up to a given count, or replace one image. A GalleryPresenter owns
 * the ImageSelection, and this activity hosts the picker and selected-list fragments and serves as
 * the presenter's view, so selection changes come back as callbacks that update the count, the
 * fragments and a bottom panel of selected images. A folder list slides in and out above the grid.
 * The done button reads the presenter's selection and either launches PinBoardActivity or returns
 * the images to the caller as a result.
 */
package com.LorreLio.potobase.pinboard.activity;

import android.Manifest;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.LorreLio.potobase.R;
import com.LorreLio.potobase.activity.mainpage.gallery.BucketManager;
import com.LorreLio.potobase.activity.mainpage.gallery.adapter.FolderAdapter;
import com.LorreLio.potobase.activity.mainpage.gallery.GalleryPresenter;
import com.LorreLio.potobase.activity.mainpage.gallery.GalleryHost;
import com.LorreLio.potobase.activity.mainpage.gallery.GalleryView;
import com.LorreLio.potobase.activity.mainpage.gallery.ImageSelection;
import com.LorreLio.potobase.activity.mainpage.gallery.SelectionFactory;
import com.LorreLio.potobase.activity.mainpage.gallery.ImagePickerFragment;
import com.LorreLio.potobase.activity.mainpage.gallery.ImagePickerListFragment;
import com.LorreLio.potobase.base.BaseActivity;
import com.LorreLio.potobase.base.ResourceUtils;
import com.LorreLio.potobase.entity.ImageBucket;
import com.LorreLio.potobase.entity.ImageEntity;
import com.LorreLio.potobase.pinboard.PinBoardActivity;
import com.LorreLio.potobase.utils.click.DebouncedClickListener;
import com.LorreLio.potobase.utils.click.SafeClickListener;
import com.LorreLio.potobase.utils.permission.PermissionCallback;
import com.LorreLio.potobase.widget.recyclerview.WrapContentLinearLayoutManager;

import java.io.Serializable;

public class PinBoardSelectPhotoActivity extends BaseActivity implements GalleryHost, GalleryView {
    /**
     * Upper bound for the add flow, read from the "pic_count" extra; it stays 0 when the extra is
     * absent.
     */
    private int picCount = 0;
    /**
     * Pixel height of the selected-images panel, and the full bottom margin that
     * setSelectedPanelVisible gives the content layout when the panel is open.
     */
    public static final int SELECTED_HEIGHT = ResourceUtils.getDimensionPixelSize(R.dimen.collage_gallery_selected_height);

    /**
     * Starts with no action and no result expected, so initData keeps the nine-image selection and
     * done opens PinBoardActivity.
     */
    public static void start3(Activity activity) {
        activity.startActivity(new Intent(activity,PinBoardSelectPhotoActivity.class));
    }
    /**
     * The "action_adddd" action makes initData limit the selection to cout images, and done
     * returns them under "result_list" for request code 3435.
     */
    public static void startForPicCount(Activity activity, int cout) {
        Intent intent = new Intent(activity, PinBoardSelectPhotoActivity.class);
        intent.setAction("action_adddd");
        intent.putExtra("pic_count", cout);
        activity.startActivityForResult(intent, 3435);
    }
    /**
     * Carries the image being replaced so that done can hand it back unchanged beside the chosen
     * image, for request code 324.
     */
    public static void startForReplace(Activity activity, ImageEntity data) {
        Intent intent = new Intent(activity, PinBoardSelectPhotoActivity.class);
        intent.setAction("action_replacc");
        intent.putExtra("ie_nativeid", data);
        activity.startActivityForResult(intent, 324);
    }


    private ImagePickerFragment galleryFragment;
    private GalleryPresenter picker;
    private ImagePickerListFragment selectedFragment;
    private boolean selectedPanelShown;
    private View bucketButton;
    private View bucketIcon;
    private FolderAdapter bucketAdapter;
    private TextView selectedCountText;
    private View selectedButton;
    private View cameraButton;
    private RecyclerView bucketList;
    /**
     * Tracks whether the folder list is showing, so the folder button knows whether to open or
     * close it.
     */
    private boolean bucketListOpen;

    private LinearLayout contentLayout;
    private View arrowView;
    /**
     * Path returned by the presenter when a camera capture starts.
     */
    private String cameraPhotoPath;
    private View backView;
    private View doneView;

    @Override
    protected void initViews() {
        // The views looked up in initData come from this layout, so initViews has to run before
        // initData.
        setContentView(R.layout.activity_pin_board);

    }
    @Override
    protected void initData() {

        // Reading the extra before the action check means the add flow gets its limit, while the
        // other flows read 0 and ignore it.
        picCount = getIntent().getIntExtra("pic_count",0);
        // The nine-image selection is the default for a missing or unknown action; only the two
        // known actions replace it.
        ImageSelection selection = SelectionFactory.createNine(this);
        if (getIntent().getAction() != null) {
            if (getIntent().getAction().equals("action_adddd")) {
                selection = SelectionFactory.createWithLimit(this,picCount);
            }else if (getIntent().getAction().equals("action_replacc")) {
                selection = SelectionFactory.createUnlimited(this);
            }
        }
        picker = new GalleryPresenter(this, this, selection);
        galleryFragment = new ImagePickerFragment();
        // The grid fragment is committed normally, and the selected-list fragment below tolerates
        // state loss when it is committed.
        getSupportFragmentManager().beginTransaction().replace(R.id.gallery_content_pager, galleryFragment).commit();
        getSupportFragmentManager().beginTransaction().replace(
                R.id.frame_selected, selectedFragment = new ImagePickerListFragment()).commitAllowingStateLoss();
        bucketButton = findViewByRes(R.id.gallery_bucket);
        selectedCountText = (TextView) findViewByRes(R.id.gallery_selectednum);
        selectedButton = findViewByRes(R.id.gallery_selectedbtn);
        cameraButton = findViewByRes(R.id.gallery_camerabtn);
        bucketList = (RecyclerView) findViewByRes(R.id.gallery_bucket_page);
        bucketIcon = findViewByRes(R.id.bucketview_icon);
        contentLayout = (LinearLayout) findViewByRes(R.id.linear_content);
        arrowView = findViewByRes(R.id.img_select_arrow);
        backView = findViewByRes(R.id.img_back);
        doneView = findViewByRes(R.id.tv_done);
    }

    @Override
    protected void initListeners() {
        // Needs the views found in initData, so initListeners runs after it.
        bucketList.setLayoutManager(new WrapContentLinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        bucketButton.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                if (bucketListOpen) {
                    hideBucketList();
                } else {
                    showBucketList();
                }
            }
        });
        cameraButton.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                // The capture only starts after the camera permission is granted; a denial shows a
                // toast and leaves cameraPhotoPath unchanged.
                getPermissionManager().request(new PermissionCallback(Manifest.permission.CAMERA) {
                    @Override
                    protected void onGranted() {
                        cameraPhotoPath = getPresenter().capturePhotoFromActivity((Activity) PinBoardSelectPhotoActivity.this);
                    }
                    @Override
                    protected void onDenied() {
                        showToast(getString(R.string.no_permission));
                    }
                });
            }
        });
        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        doneView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With nothing selected only the "add" flow is closed; the others stay open
                if (getPresenter().getSelection().getImages() == null || getPresenter().getSelection().getImages().size() == 0) {
                    if (getIntent().getAction() == null || !getIntent().getAction().equals("action_adddd")) {
                        return;
                    }
                    finish();
                }
                // A null action is the plain start3 flow, which hands the whole selection to
                // PinBoardActivity and leaves this screen open.
                if (getIntent().getAction() == null) {
                    PinBoardActivity.start(PinBoardSelectPhotoActivity.this, getPresenter().getSelection().getImages());
                }else if (getIntent().getAction().equals("action_adddd")){
                    Intent intent = new Intent();
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("result_list", (Serializable) getPresenter().getSelection().getImages());
                    intent.putExtras(bundle);
                    setResult(RESULT_OK,intent);
                    finish();
                }else if (getIntent().getAction().equals("action_replacc")) {
                    Intent intent = new Intent();
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("ie_nativeid",getIntent().getSerializableExtra("ie_nativeid"));
                    // Replace sends back only the first selected image, together with the original
                    // "ie_nativeid" entity so the caller knows which one to swap.
                    bundle.putSerializable("result_entity", (Serializable) getPresenter().getSelection().getImages().get(0));
                    intent.putExtras(bundle);
                    setResult(RESULT_OK,intent);
                    finish();
                }
            }
        });
    }

    @Override
    public void onSelectionChanged(boolean isAdd, View start, ImageEntity imageItem) {
        Log.e("msc", "updateSelected");

        // Every add or remove re-checks whether the selected panel should be opened or closed.
        switchToSelected(getPresenter().getSelection());
    }

    @Override
    public GalleryPresenter getPresenter() {
        return picker;
    }

    @Override
    public void showBuckets(BucketManager manager) {
        Log.e("msc", "showBucketPicker");
        // The adapter is built once with its item-view factory; later calls reattach it and reload
        // the folders instead of creating a new one.
        if (bucketAdapter == null) {
            bucketAdapter = new FolderAdapter(this, new FolderAdapter.FolderListener() {
                @Override
                public void onFolderSelected(ImageBucket folder) {
                    // Picking a folder refreshes the grid's empty state after a delay and closes
                    // the list; picking the current folder again only closes it.
                    updateBucket(folder.getBucketName());
                    hideBucketList();
                }

                @Override
                public void onFolderReselected() {
                    hideBucketList();
                }
            }, new FolderAdapter.FolderViewFactory() {
                @Override
                public View createItemView(ViewGroup parent) {
                    return ResourceUtils.inflateLayoutCompat(R.layout.item_image_picker_bucket, parent, false);
                }

                @Override
                public TextView findTitle(View itemView) {
                    return (TextView) findViewIn(itemView, R.id.text_bucket_title);
                }

                @Override
                public TextView findCount(View itemView) {
                    return (TextView) findViewIn(itemView, R.id.text_bucket_total_num);
                }

                @Override
                public ImageView findThumbnail(View itemView) {
                    return (ImageView) findViewIn(itemView, R.id.image_bucket_top);
                }
            });
            bucketList.setAdapter(bucketAdapter);
        } else {
            bucketList.setAdapter(bucketAdapter);
            bucketAdapter.reloadFolders();
        }
        // Each time the buckets are supplied, the list is made visible and its enter animation
        // plays.
        onTemplateShown();
    }

    public void switchToSelected(ImageSelection selection) {
        Log.e("msc", "switchToSelected " + selection.getImages().size());
        // An empty selection always runs the close animation, even if the panel is already closed,
        // while a non-empty one opens the panel only when it is not open yet. That keeps the open
        // animation from replaying on each added image.
        if (selection.getImages().size() == 0) {
            selectedPanelShown = false;

            setSelectedPanelVisible(false);
        } else if (!selectedPanelShown) {
            selectedPanelShown = true;
            setSelectedPanelVisible(true);

        }
    }

    private void setSelectedPanelVisible(boolean on) {
        ValueAnimator animator;
        if (on) {
            // Opening turns the arrow to 0 degrees and animates the ratio from 0 to 1, and closing
            // turns it to 180 and runs the ratio back from 1 to 0.
            arrowView.animate().setDuration(150).rotation(0).start();
            animator = ValueAnimator.ofFloat(0, 1);

        }else {
            // Closing the panel shows the folder and camera buttons again.
            bucketButton.setVisibility(View.VISIBLE);
            cameraButton.setVisibility(View.VISIBLE);
            arrowView.animate().setDuration(150).rotation(180).start();
            animator = ValueAnimator.ofFloat(1, 0);
        }
        // Slides the content up by the height of the selected-images panel
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // The margin follows the ratio, so halfway through with SELECTED_HEIGHT at 200 px
                // it is (int)(0.5 * 200) = 100 px. The cast below needs contentLayout to sit
                // inside a RelativeLayout.
                float ratio = (Float) animation.getAnimatedValue();
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) contentLayout.getLayoutParams();
                layoutParams.bottomMargin = (int) (ratio * SELECTED_HEIGHT);
                contentLayout.setLayoutParams(layoutParams);
            }
        });
        animator.setInterpolator(new AccelerateDecelerateInterpolator());
        // Matches the 150 ms arrow rotation, so both finish together.
        animator.setDuration(150).start();
    }

    @Override
    public void onBucketPanelClosed() {
        Log.e("msc", "switchToPicker");
    }

    @Override
    public void updateSelectedCount(int count) {
        Log.e("msc", "updateSelected");
        // The fragments are null-checked because this callback may arrive before initData has
        // created them.
        if (galleryFragment != null) {
            galleryFragment.refreshEmptyState();
        }
        if (selectedFragment != null) {
            selectedFragment.reloadAdapter();
        }

        // The count is made into a String, because setText with an int would look it up as a
        // string resource id.
        selectedCountText.setText("" + count);
        // Unlike switchToSelected, this only closes the panel when it is recorded as open, so a
        // count of 0 does not replay the close animation.
        if (count == 0 && selectedPanelShown) {
            selectedPanelShown = false;
            setSelectedPanelVisible(false);

        }
    }

    public void updateBucket(String bucket) {
        Log.e("msc", "updateBucket");
        // The grid's empty-state refresh waits 300 ms rather than running right away.
        postDelayedOnUi(new Runnable() {
            @Override
            public void run() {
                if (galleryFragment != null) {
                    galleryFragment.refreshEmptyState();
                }
            }
        }, 300);
    }

    @Override
    public void showLimitTips(int limit) {
        Log.e("msc", "notifyFullTips");
        // Called when an add would go past the selection limit, and reports that limit in a toast.
        showToast("already " + limit + " pictures");
    }


    private void hideBucketList() {
        bucketListOpen = false;
        // The icon shows only while the list is open.
        bucketIcon.setVisibility(View.INVISIBLE);
        // Clearing the flag first means the next folder-button click opens the list again even
        // while the leave animation is still running.
        onTemplateHidden();
    }

    private void showBucketList() {
        bucketListOpen = true;
        bucketIcon.setVisibility(View.VISIBLE);
        // Only asks the presenter for fresh buckets, and the list appears in showBuckets.
        getPresenter().refreshBuckets();
    }


    public void onTemplateHidden() {
        // Leave animation for the folder list.
        Animation bottomIn = AnimationUtils.loadAnimation(this, R.anim.popup_hellleave);
        bottomIn.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The list is set to GONE only after the leave animation ends; hiding it earlier
                // would cut the animation off.
                bucketList.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        bucketList.startAnimation(bottomIn);
    }

    public void onTemplateShown() {
        // Made visible before the animation starts, since a GONE view would not draw its enter
        // animation.
        bucketList.setVisibility(View.VISIBLE);

        Animation bottomOut = AnimationUtils.loadAnimation(this, R.anim.popup_blow);
        bottomOut.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                bucketList.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        bucketList.startAnimation(bottomOut);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // All results with data go to the presenter together with any "result_path" extra; a
        // result without data is ignored.
        if (data != null) {
            getPresenter().onCameraResult(requestCode, resultCode, data, data.getStringExtra("result_path"));
        }
    }


}
