/*
 * Hosts the collage image picker: a grid child fragment of images, a list child fragment of the
 * chosen images that is uncovered by pushing the grid down, a pop-up list of folders, a camera
 * button and a bar with the selected count. It gets its GalleryPresenter from a GalleryHost found
 * in onAttach, first the parent fragment and then the activity, and acts as that presenter's
 * GalleryView. The presenter calls showBuckets, updateSelectedCount and showLimitTips, and this
 * fragment passes refreshes on to the two child fragments. Two flags, bucketListExpanded and
 * selectionPanelOpen, record which panel is out, and onBackPressed closes whichever is set before
 * letting the caller handle back.
 */
package com.LorreLio.potobase.activity.mainpage.gallery;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.LorreLio.potobase.R;
import com.LorreLio.potobase.activity.mainpage.gallery.adapter.FolderAdapter;
import com.LorreLio.potobase.base.BaseActivity;
import com.LorreLio.potobase.base.BaseFragment;
import com.LorreLio.potobase.base.PotoApplication;
import com.LorreLio.potobase.base.ResourceUtils;
import com.LorreLio.potobase.entity.ImageBucket;
import com.LorreLio.potobase.entity.ImageEntity;
import com.LorreLio.potobase.newcollage.view.BraveCollageActivity;
import com.LorreLio.potobase.utils.click.SafeClickListener;
import com.LorreLio.potobase.utils.permission.PermissionCallback;
import com.LorreLio.potobase.widget.recyclerview.WrapContentLinearLayoutManager;

public class CollageGalleryFragment extends BaseFragment implements GalleryHost, GalleryView {

    /**
     * Container for the ImagePickerListFragment; it is filled in onViewCreated.
     */
    private FrameLayout selectedFrame;
    /**
     * Its top margin is animated between 0 and selectedHeight to uncover or cover the selection
     * frame; its layout params must be RelativeLayout.LayoutParams or the update listener in
     * animateSelectionPanel throws a ClassCastException.
     */
    private LinearLayout contentContainer;
    /**
     * Turned to 0 degrees when the selection panel opens and to 180 when it closes.
     */
    private ImageView selectArrow;
    /**
     * Grid of pickable images; null until onViewCreated, so callers check it before use.
     */
    private ImagePickerFragment content;
    /**
     * List of chosen images shown in selectedFrame; null until onViewCreated.
     */
    private ImagePickerListFragment selected;
    private View selectedButton;
    /**
     * True while the selection panel is out. toggleSelectionPanel, onBackPressed,
     * updateSelectedCount and onBucketPanelClosed flip or clear it, and they must keep it in step
     * with the margin animation.
     */
    private boolean selectionPanelOpen = false;

    private TextView selectedCountText;
    private ImageView cameraButton;

    /**
     * Path returned by the presenter when the camera is launched; null if the photo file could not
     * be made or no camera activity resolves.
     */
    private String cameraPhotoPath;

    /**
     * Pixel height of the selection panel, read once when the fragment object is built. The
     * content margin is this times the animator value, so with a height of 120 px a value of 0.5
     * gives a 60 px margin.
     */
    private final int selectedHeight = ResourceUtils.getDimensionPixelSize(R.dimen.collage_gallery_selected_height);
    private FolderAdapter bucketAdapter;
    private RecyclerView bucketList;
    /**
     * True from expandBuckets until collapseBuckets; onBackPressed and the folder button read it
     * to decide what to do.
     */
    private boolean bucketListExpanded = false;
    private ImageView bucketIcon;
    private LinearLayout bucketContainer;
    private TextView hintText;

    String galleryType = "collage";

    @Override
    public void onSelectionChanged(boolean add, View thumb, ImageEntity entity) {

    }

    /**
     * Set in onAttach and cleared in onDetach. getPresenter dereferences it, so presenter calls
     * need the fragment to be attached.
     */
    private GalleryHost host;

    /**
     * Delegates to the host, so this fragment and its child fragments all work on one presenter
     * and its selection.
     */
    @Override
    public GalleryPresenter getPresenter() {
        // use parent's presenter
        return host.getPresenter();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // look for a presenter provider
        if (getParentFragment() != null && getParentFragment() instanceof GalleryHost) {
            host = (GalleryHost) getParentFragment();
        } else if (context instanceof GalleryHost) {
            host = (GalleryHost) context;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        host = null;
    }

    @Nullable
    @Override
    public View onCreateView(final LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        final View contentView = inflater.inflate(R.layout.fragment_collagegallery2, container, false);
        selectArrow = (ImageView) findViewIn(contentView, R.id.img_select_arrow);
        bucketIcon = (ImageView) findViewIn(contentView, R.id.bucketview_icon);
        bucketList = (RecyclerView) findViewIn(contentView, R.id.gallery_bucket_page);
        contentContainer = (LinearLayout) findViewIn(contentView, R.id.linear_content);
        selectedFrame = (FrameLayout) findViewIn(contentView, R.id.frame_selected);

        bucketContainer = (LinearLayout) findViewIn(contentView, R.id.gallery_bucket);
        selectedCountText = (TextView) findViewIn(contentView, R.id.gallery_selectednum);
        selectedButton = findViewIn(contentView, R.id.gallery_selectedbtn);
        cameraButton = (ImageView) findViewIn(contentView, R.id.gallery_camerabtn);
        hintText = (TextView) findViewIn(contentView, R.id.tv_hint);

        filterViewColor(contentView);

        // Shows the starting count. With a SingleImageSelection the selected button is hidden, and
        // inside BraveCollageActivity a done button is shown that hides that activity's panels.
        if (getPresenter() != null && getPresenter().getSelection() != null) {
            selectedCountText.setText("" + getPresenter().getSelection().getImages().size());
            if (getPresenter().getSelection() instanceof SingleImageSelection) {
                selectedButton.setVisibility(View.GONE);
                if (getActivity() instanceof BraveCollageActivity) {
                    View done = findViewIn(contentView, R.id.donebtn);
                    done.setVisibility(View.VISIBLE);
                    done.setOnClickListener(new SafeClickListener() {
                        @Override
                        public void onSafeClick(View v) {
                            // The click can arrive after the fragment has been removed, so the
                            // activity cast happens only while the fragment is added.
                            if (isAdded()) {
                                ((BraveCollageActivity) getActivity()).hidePanels(true);
                            }
                        }
                    });
                }
            }
        }

        return contentView;
    }

    /**
     * Clears the flag at once and hides the icon. The list itself stays visible until the leave
     * animation ends and sets it GONE.
     */
    private void collapseBuckets() {
        bucketListExpanded = false;
        bucketIcon.setVisibility(View.INVISIBLE);
        animateBucketOut();
    }

    /**
     * Stops any scrolling in both child lists, then asks the presenter to refresh the folders. The
     * presenter calls back into showBuckets, which fills the list and animates it in.
     */
    private void expandBuckets() {
        bucketListExpanded = true;
        bucketIcon.setVisibility(View.VISIBLE);

        if (content != null) {
            content.stopScrolling();
        }

        if (selected != null) {
            selected.stopScrolling();
        }

        getPresenter().refreshBuckets();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The folder list is a vertical, non-reversed linear list.
        bucketList.setLayoutManager(new WrapContentLinearLayoutManager(getContext(),
                WrapContentLinearLayoutManager.VERTICAL, false));

        // Each click expands or collapses the folder list, depending on the current flag.
        bucketContainer.setOnClickListener(
                new com.LorreLio.potobase.utils.click.DebouncedClickListener() {
                    @Override public void onDebouncedClick(View v) {
                        if (bucketListExpanded) collapseBuckets();
                        else expandBuckets();
                    }
                }
        );

        // When the activity is a BaseActivity, camera permission is asked for first and the
        // capture runs only once it is granted; other activities launch the capture directly.
        // Either way the returned path is stored in cameraPhotoPath.
        cameraButton.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                if (isAdded()) {
                    if (getActivity() instanceof BaseActivity) {
                        ((BaseActivity) getActivity()).getPermissionManager().request(new PermissionCallback("android.permission.CAMERA") {
                            @Override
                            protected void onGranted() {
                                // The permission result can arrive after the fragment has
                                // detached, so isAdded is checked again before the presenter is
                                // used.
                                if (isAdded()) {
                                    cameraPhotoPath = getPresenter().capturePhotoFromFragment(CollageGalleryFragment.this);
                                }
                            }

                            @Override
                            protected void onDenied() {
                                showToast(getString(R.string.no_permission));
                            }
                        });
                    } else {
                        cameraPhotoPath = getPresenter().capturePhotoFromFragment(CollageGalleryFragment.this);
                    }
                }
            }
        });

        selectedButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                toggleSelectionPanel(getPresenter().getSelection());
            }
        });

        // The child fragments are created here and their references kept, so content and selected
        // are set from this point on. The second commit uses commitAllowingStateLoss, so it does
        // not throw when state has already been saved.
        getChildFragmentManager().beginTransaction()
                .replace(R.id.gallery_content_pager, content = new ImagePickerFragment()).commit();

        getChildFragmentManager().beginTransaction()
                .replace(R.id.frame_selected, selected = new ImagePickerListFragment()).commitAllowingStateLoss();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Tells the host that the selection may have changed, with no item given, before the count
        // is read.
        host.onSelectionChanged(false, null, null);

        int imgSize = 0;
        // If reading the selection fails for any reason, such as a missing host, presenter or
        // selection, the count stays 0. That hides the selected button and shows the hint.
        try {
            imgSize = getPresenter().getSelection().getImages().size();
        } catch (Exception e) {
            if (PotoApplication.isDebugMode()) {
                e.printStackTrace();
            }
        }
        updateSelectedCount(imgSize);
    }

    @Override
    public void showBuckets(BucketManager bucketManager) {
        // The adapter is built once and reused; later calls attach it again and reload its
        // folders. onFolderSelected posts a delayed grid refresh and then collapses the list,
        // while onFolderReselected only collapses it. Either way the list is animated in at the
        // end.
        if (!isAdded()) return;
        if (bucketAdapter == null) {
            bucketAdapter = new FolderAdapter(this, new FolderAdapter.FolderListener() {
                @Override
                public void onFolderSelected(ImageBucket bucket) {
                    scheduleScroll(bucket.getBucketName());
                    collapseBuckets();
                }

                @Override
                public void onFolderReselected() {
                    collapseBuckets();
                }
            }, new FolderAdapter.FolderViewFactory() {
                @Override
                public View createItemView(ViewGroup parent) {
                    // Folder rows are inflated from item_image_picker_bucket, and the three find
                    // methods locate the title, count and thumbnail inside them.
                    return ResourceUtils.inflateLayoutCompat(R.layout.item_image_picker_bucket, parent, false);
                }

                @Override
                public TextView findTitle(View item) {
                    return (TextView) findViewIn(item, R.id.text_bucket_title);
                }

                @Override
                public TextView findCount(View item) {
                    return (TextView) findViewIn(item, R.id.text_bucket_total_num);
                }

                @Override
                public ImageView findThumbnail(View item) {
                    return (ImageView) findViewIn(item, R.id.image_bucket_top);
                }
            });

            bucketList.setAdapter(bucketAdapter);
        } else {
            bucketList.setAdapter(bucketAdapter);
            bucketAdapter.reloadFolders();
        }

        animateBucketIn();
    }

    /**
     * Sets the list visible before the pop animation starts and again when it starts, so the list
     * is drawn while it animates in.
     */
    public void animateBucketIn() {
        if (!isAdded()) return;
        bucketList.setVisibility(View.VISIBLE);

        Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.popup_blow);
        animation.setAnimationListener(new Animation.AnimationListener() {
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
        bucketList.startAnimation(animation);
    }

    /**
     * The list is set GONE only when the leave animation ends, so it stays visible while it
     * animates out.
     */
    public void animateBucketOut() {
        if (!isAdded()) return;
        Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.popup_hellleave);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                bucketList.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        bucketList.startAnimation(animation);
    }


    /**
     * Returns true when it used the back press. An expanded folder list is closed first, otherwise
     * an open selection panel is closed. It returns false when nothing is open or the fragment is
     * not added.
     */
    public boolean onBackPressed() {
        if (!isAdded()) return false;
        if (bucketListExpanded) {
            collapseBuckets();
            return true;
        } else if (selected != null && selected.isAdded() && selectionPanelOpen) {
            selectionPanelOpen = false;
            animateSelectionPanel(false);
            return true;
        }

        return false;
    }

    /**
     * Opening hides the folder button and camera and turns the arrow to 0; closing shows them and
     * turns it to 180. Over 150 ms the value runs from 0 to 1 or from 1 to 0 and sets the
     * content's top margin to value times selectedHeight. This method does not touch
     * selectionPanelOpen, so callers set the flag.
     */
    private void animateSelectionPanel(boolean visible) {
        ValueAnimator animator;
        if (visible) {
            bucketContainer.setVisibility(View.INVISIBLE);
            cameraButton.setVisibility(View.INVISIBLE);
            selectArrow.animate().setDuration(150).rotation(0).start();
            animator = ValueAnimator.ofFloat(0, 1);
        } else {
            bucketContainer.setVisibility(View.VISIBLE);
            cameraButton.setVisibility(View.VISIBLE);
            selectArrow.animate().setDuration(150).rotation(180).start();
            animator = ValueAnimator.ofFloat(1, 0);
        }

        animator.addUpdateListener(
                new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator valueAnimator) {
                        final float value = (float) valueAnimator.getAnimatedValue();
                        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) contentContainer.getLayoutParams();
                        lp.topMargin = (int) (value * selectedHeight);
                        contentContainer.setLayoutParams(lp);
                    }
                });

        animator.setInterpolator(new AccelerateDecelerateInterpolator());
        animator.setDuration(150).start();
    }

    /**
     * Flips selectionPanelOpen and animates to the new state; it does nothing while the fragment
     * is not added.
     */
    public void toggleSelectionPanel(ImageSelection selection) {
        if (isAdded()) {
            if (selectionPanelOpen) {
                selectionPanelOpen = false;
                animateSelectionPanel(false);
            } else {
                selectionPanelOpen = true;
                animateSelectionPanel(true);
            }
        }
    }

    /**
     * Acts only while the selection panel is open. It clears the flag, pops the child back stack,
     * refreshes the grid and shows the folder button, without running the margin animation.
     */
    @Override
    public void onBucketPanelClosed() {
        if (selectionPanelOpen && isAdded()) {
            selectionPanelOpen = false;
            getChildFragmentManager().popBackStack();
            content.refreshEmptyState();
            bucketContainer.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The child refreshes run even when detached, and the grid's refreshEmptyState returns early
     * by itself in that case. The bar changes only while added. A count of 0 hides the button,
     * shows the hint and closes an open panel. A SingleImageSelection hides the button and leaves
     * the hint as it is. Any other count shows the button and hides the hint. For example, going
     * from 3 images to 0 closes the panel and shows the hint.
     */
    @Override
    public void updateSelectedCount(int selectionSize) {
        if (content != null) {
            content.refreshEmptyState();
        }
        if (selected != null) {
            selected.reloadAdapter();
        }

        if (!isAdded()) return;

        selectedCountText.setText("" + selectionSize);
        if (selectionSize == 0) {
            selectedButton.setVisibility(View.GONE);
            hintText.setVisibility(View.VISIBLE);
            if (selectionPanelOpen) {
                selectionPanelOpen = false;
                animateSelectionPanel(false);
            }
        } else if (getPresenter().getSelection() instanceof SingleImageSelection) {
            selectedButton.setVisibility(View.GONE);
        } else {
            selectedButton.setVisibility(View.VISIBLE);
            hintText.setVisibility(View.INVISIBLE);
        }
    }


    /**
     * Posts a grid refresh 300 ms later through BaseActivity.postDelayedOnUi; the cast requires
     * the activity to be a BaseActivity. The runnable checks only that content exists, and relies
     * on refreshEmptyState's own isAdded check.
     */
    public void scheduleScroll(final String folderName) {
        if (!isAdded()) return;
        BaseActivity base = (BaseActivity) getActivity();
        base.postDelayedOnUi(new Runnable() {
            @Override
            public void run() {
                if (content != null) {
                    content.refreshEmptyState();
                }
            }
        }, 300);
    }

    @Override
    public void showLimitTips(int maxLimit) {
        // The limit is formatted into the tip string, for example 9 for a selection built with a
        // limit of 9.
        Toast.makeText(getActivity(), ResourceUtils.getFormattedString(R.string.formated_limit_tips, maxLimit), Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only results that carry an Intent are passed on, with the path taken from its
        // result_path extra. The presenter itself checks for request code 10 and RESULT_OK.
        if (data != null) {
            getPresenter().onCameraResult(requestCode, resultCode, data, data.getStringExtra("result_path"));
        }
    }

    // filter color view for CCF style
    private void filterViewColor(View contentView) {
        // A ccftype of 0 gives a white bar with black count text, count background tint and label;
        // 1 gives the reverse. A missing key reads as 0, and any other value keeps the layout's
        // colours.
        Bundle bundle = getArguments();
        if (bundle != null) {
            int ccfType = bundle.getInt("ccftype");
            switch (ccfType) {
                case 0:
                    findViewIn(contentView, R.id.ccf_barbg).setBackgroundColor(0xFFFFFFFF);
                    selectedCountText.setTextColor(0xFF000000);
                    Drawable bkg = selectedCountText.getBackground();
                    if (bkg != null)
                        bkg.setColorFilter(0xFF000000, PorterDuff.Mode.SRC_ATOP);
                    ((TextView) findViewIn(contentView, R.id.ccf_selected_text)).setTextColor(0xFF000000);
                    break;
                case 1:
                    findViewIn(contentView, R.id.ccf_barbg).setBackgroundColor(0xFF000000);
                    selectedCountText.setTextColor(0xFFFFFFFF);
                    Drawable bkg1 = selectedCountText.getBackground();
                    if (bkg1 != null)
                        bkg1.setColorFilter(0xFFFFFFFF, PorterDuff.Mode.SRC_ATOP);
                    ((TextView) findViewIn(contentView, R.id.ccf_selected_text)).setTextColor(0xFFFFFFFF);
                    break;
                default:
                    break;
            }
        }
    }

}
