/*
 * Hosts the gallery picker and wires its header, folder list, camera button and selected-images
 * page around a presenter that it takes from its own GalleryHost. The host is resolved in onAttach
 * and cleared in onDetach, so every presenter call depends on the fragment being attached. The
 * image picker child fills the content pager from onViewCreated. Expanding the folder header asks
 * the presenter to refresh folders, and showBuckets then slides the list up. Choosing or
 * reselecting a folder slides it down. Tapping the selected button sets selecting, pushes the
 * selected-images grid onto the child back stack, and onBucketPanelClosed pops it. Selection count
 * changes flow through updateSelectedCount, which refreshes both children and the count badge.
 */
package com.LorreLio.potobase.activity.mainpage.gallery;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.LorreLio.potobase.R;
import com.LorreLio.potobase.activity.mainpage.gallery.adapter.FolderAdapter;
import com.LorreLio.potobase.activity.mainpage.gallery.widget.BucketView;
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

import java.util.ArrayList;
import java.util.List;

/**
 * 图库Fragment
 */

public class GalleryFragment extends BaseFragment implements GalleryHost, GalleryView {


    private RecyclerView bucketPage;
    private FrameLayout contentPager;
    private BucketView bucketView;
    private ImageView cameraButton;
    private View selectedBackView;
    private TextView selectedNumText;
    private View selectedButton;

    /**
     * Receives the path returned by the presenter each time a camera capture is started.
     */
    private String cameraPath;

    private ImagePickerFragment contentFragment;
    private ImagePickerGridFragment selectedFragment;
    private FolderAdapter bucketAdapter;
    /**
     * Comes from the parent fragment or the activity in onAttach and is null after onDetach;
     * getPresenter dereferences it directly.
     */
    private GalleryHost host;
    /**
     * True while the selected-images grid is shown; it makes enterSelection and
     * onBucketPanelClosed run once per switch, so the back stack is popped only after an entry was
     * pushed.
     */
    private boolean selecting = false;

    /**
     * ccfType picks the bar colours in onCreateView: 0 gives a white bar with black text, 1 a
     * black bar with white and accent text, and any other value keeps the layout's own colours.
     */
    public static GalleryFragment newInstance(int ccfType) {
        Bundle args = new Bundle();
        args.putInt("ccftype", ccfType);
        GalleryFragment fragment = new GalleryFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Copies the first limit positions of list, dropping nulls, into a serializable list; limit 0
     * or below means no cap and a null list gives an empty one. Example: five entries with a null
     * at index 1 and limit 3 scan indexes 0 to 2 and keep two entries, because nulls are skipped
     * after the cut rather than before.
     */
    public static Bundle createArgs(List<ImageEntity> list, int limit) {
        ArrayList<ImageEntity> resultList = new ArrayList<>();
        if (list == null) {
            list = new ArrayList<>();
        }
        int toIndex = list.size();
        if (limit > 0) {//有数量限制
            toIndex = Math.min(limit, list.size());
        }
        for (int i = 0; i < toIndex; i++) {
            ImageEntity entity = list.get(i);
            if (entity != null) {
                resultList.add(entity);
            }
        }
        Bundle bundle = new Bundle();
        bundle.putSerializable("collagegallery_list", resultList);
        return bundle;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A parent fragment that is a GalleryHost wins over the activity; if neither implements
        // it, host stays null.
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

    /**
     * Empty here; onResume sends its own reset to this fragment's host instead.
     */
    @Override
    public void onSelectionChanged(boolean allValid, View selectedImage, ImageEntity imageEntity) {
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_collagegallery, container, false);
        bucketPage = (RecyclerView) findViewIn(view, R.id.gallery_bucket_page);
        contentPager = (FrameLayout) findViewIn(view, R.id.gallery_content_pager);
        bucketView = (BucketView) findViewIn(view, R.id.gallery_bucket);
        selectedBackView = findViewIn(view, R.id.gallery_selected_back);
        selectedNumText = (TextView) findViewIn(view, R.id.gallery_selectednum);
        selectedButton = findViewIn(view, R.id.gallery_selectedbtn);
        cameraButton = (ImageView) findViewIn(view, R.id.gallery_camerabtn);

        if (getArguments() != null) {
            switch (getArguments().getInt("ccftype")) {
                case 0:
                    findViewIn(view, R.id.ccf_barbg).setBackgroundColor(Color.WHITE);
                    bucketView.getTitleView().setTextColor(Color.BLACK);
                    bucketView.setRotateIconColor(Color.BLACK);
                    selectedNumText.setTextColor(Color.BLACK);
                    selectedBackView.setBackgroundColor(Color.WHITE);
                    // Tints the count badge's background to match the text, skipped when the view
                    // has no background.
                    Drawable dd = selectedNumText.getBackground();
                    if (dd != null) {
                        dd.setColorFilter(Color.BLACK, PorterDuff.Mode.SRC_ATOP);
                    }
                    ((TextView) findViewIn(view, R.id.ccf_selected_text)).setTextColor(Color.BLACK);

                    break;
                case 1:

                    findViewIn(view, R.id.ccf_barbg).setBackgroundColor(Color.BLACK);
                    bucketView.getTitleView().setTextColor(ResourceUtils.getColor2(R.color.maincollage_text_selected));
                    bucketView.setRotateIconColor(ResourceUtils.getColor2(R.color.maincollage_text_selected));
                    selectedNumText.setTextColor(Color.WHITE);
                    selectedBackView.setBackgroundColor(Color.BLACK);
                    Drawable d = selectedNumText.getBackground();
                    if (d != null) {
                        d.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP);
                    }
                    ((TextView) findViewIn(view, R.id.ccf_selected_text)).setTextColor(Color.WHITE);
                    break;
            }
        }

        // The initial count is only set when a presenter and selection already exist; onResume
        // sets it again in any case.
        if (getPresenter() != null && getPresenter().getSelection() != null) {
            selectedNumText.setText(getPresenter().getSelection().getImages().size() + "");
            // Single-image mode never shows the selected-page button, and updateSelectedCount
            // keeps it hidden; only in BraveCollageActivity does a done button appear that
            // finishes picking.
            if (getPresenter().getSelection() instanceof SingleImageSelection) {//single 模式
                selectedButton.setVisibility(View.GONE);
                if (getActivity() instanceof BraveCollageActivity) {//只运用于braveCollageActivity里面
                    View doneButton = findViewIn(view, R.id.donebtn);
                    doneButton.setVisibility(View.VISIBLE);
                    doneButton.setOnClickListener(new SafeClickListener() {
                        @Override
                        public void onSafeClick(View v) {
                            // The click can arrive after the fragment is detached, when
                            // getActivity no longer returns the host activity.
                            if (isAdded()) {
                                ((BraveCollageActivity) getActivity()).completePicking(true);
                            }
                        }
                    });
                }

            }

        }

        return view;
    }


    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The folder list is laid out vertically with a wrap-content manager so it sizes to its
        // rows.
        bucketPage.setLayoutManager(new WrapContentLinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));

        bucketView.setOnBucketClickListener(new BucketView.OnBucketClickListener() {
            @Override
            public void onExpand() {
                // Any fling in the picker and selected grids is stopped before folders are
                // requested; the list itself becomes visible only through showBuckets.
                if (contentFragment != null) {
                    contentFragment.stopScrolling();
                }
                if (selectedFragment != null) {
                    selectedFragment.stopScrolling();
                }

                getPresenter().refreshBuckets();

            }

            @Override
            public void onCollapse() {
                // hideBucketPage also calls bucketView.collapse, so collapsing from the header and
                // closing from code end in the same state.
                hideBucketPage();
            }
        });


        cameraButton.setOnClickListener(new SafeClickListener() {
                                            @Override
                                            public void onSafeClick(View v) {
                                                if (isAdded()) {
                                                    // With a BaseActivity the camera permission is
                                                    // requested first and denial only shows a toast;
                                                    // with any other activity the capture starts without
                                                    // a request.
                                                    if (getActivity() instanceof BaseActivity) {
                                                        ((BaseActivity) getActivity()).getPermissionManager().request(new PermissionCallback("android.permission.CAMERA") {
                                                            @Override
                                                            protected void onGranted() {
                                                                // The grant callback may run after the fragment is
                                                                // detached, so attachment is checked again before
                                                                // using the presenter.
                                                                if (isAdded()) {
                                                                    cameraPath = getPresenter().capturePhotoFromFragment(GalleryFragment.this);
                                                                }

                                                            }

                                                            @Override
                                                            protected void onDenied() {
                                                                GalleryFragment.this.showToast(getString(R.string.no_permission));

                                                            }
                                                        });
                                                    } else {
                                                        cameraPath = getPresenter().capturePhotoFromFragment(GalleryFragment.this);
                                                    }
                                                }


                                            }
                                        }

        );


        // Tapping the back strip leaves selection mode; it is visible only while selecting.
        selectedBackView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBucketPanelClosed();
            }
        });

        selectedButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The selection passed here does not change what is shown; repeated taps do
                // nothing while already selecting.
                enterSelection(getPresenter().getSelection());
            }
        });

        // The field is assigned at once, but the child is attached only when the commit runs, so
        // early calls on contentFragment reach a fragment without its view.
        getChildFragmentManager().beginTransaction().replace(R.id.gallery_content_pager, contentFragment = new ImagePickerFragment()).commit();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Clears the host's selection state on every resume, then re-reads the count; any failure
        // in the presenter chain counts as zero and the stack trace is printed only in debug mode.
        host.onSelectionChanged(false, null, null);
        int selectedCount;
        try {
            selectedCount = getPresenter().getSelection().getImages().size();
        } catch (Exception e) {
            if (PotoApplication.isDebugMode()) {
                e.printStackTrace();
            }
            selectedCount = 0;
        }
        updateSelectedCount(selectedCount);
    }

    @Override
    public void showBuckets(BucketManager manager) {
        if (!isAdded()) {
            return;
        }
        // The adapter is built once and reused; later calls reattach it and reload the folders
        // before showing the list again.
        if (bucketAdapter == null) {
            bucketAdapter = new FolderAdapter(this, new FolderAdapter.FolderListener() {
                @Override
                public void onFolderSelected(ImageBucket bucket) {
                    // The folder name, not its path, is passed on and becomes the header title.
                    selectBucketPath(bucket.getBucketName());
                    hideBucketPage();
                }

                @Override
                public void onFolderReselected() {
                    hideBucketPage();
                }
            }, new FolderAdapter.FolderViewFactory() {
                @Override
                public View createItemView(ViewGroup parent) {
                    return ResourceUtils.inflateLayoutCompat(R.layout.item_image_picker_bucket, parent, false);
                }

                @Override
                public TextView findTitle(View inflate) {
                    return (TextView) findViewIn(inflate, R.id.text_bucket_title);
                }

                @Override
                public TextView findCount(View inflate) {
                    return (TextView) findViewIn(inflate, R.id.text_bucket_total_num);
                }

                @Override
                public ImageView findThumbnail(View inflate) {
                    return (ImageView) findViewIn(inflate, R.id.image_bucket_top);
                }
            });
            bucketPage.setAdapter(bucketAdapter);
        } else {
            bucketPage.setAdapter(bucketAdapter);
            bucketAdapter.reloadFolders();
        }
        showBucketPage();
    }

    public void showBucketPage() {
        if (!isAdded()) {
            return;
        }
        // Visibility is set before starting the animation as well as when it starts, so the first
        // frame is not drawn hidden.
        bucketPage.setVisibility(View.VISIBLE);
        Animation bottomUp = AnimationUtils.loadAnimation(getContext(), R.anim.popup_blow);
        bottomUp.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                bucketPage.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        bucketPage.startAnimation(bottomUp);
    }

    public void hideBucketPage() {
        if (!isAdded()) {
            return;
        }
        // The header is collapsed at once, but the list is hidden only when the slide-down ends so
        // the animation stays visible.
        bucketView.collapse();
        Animation bottomDown = AnimationUtils.loadAnimation(getContext(), R.anim.popup_hellleave);
        bottomDown.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                bucketPage.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        bucketPage.startAnimation(bottomDown);
    }

    /**
     * Closes the folder list or the selected-images page when one is open; true when it did.
     */
    public boolean onBackPressed() {
        // The folder list is checked before selection mode, so with both open, one back press
        // closes only the list.
        if (!isAdded()) {
            return false;
        }
        if (bucketView.isExpanded()) {
            hideBucketPage();
            return true;
        }
        if (selecting) {
            onBucketPanelClosed();
            return true;
        }
        return false;
    }

    public void showSelectedPage() {
        if (isAdded()) {
            // The grid replaces the picker under the "selected" back-stack entry that
            // onBucketPanelClosed pops; commitAllowingStateLoss avoids an exception when the state
            // is already saved.
            getChildFragmentManager().beginTransaction()
                    .addToBackStack("selected")
                    .setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left, R.anim.slide_in_left, R.anim.slide_out_right)
                    .replace(R.id.gallery_content_pager, selectedFragment = new ImagePickerGridFragment())
                    .commitAllowingStateLoss();
        }

    }

    /**
     * selecting is set before the page change so a second call returns early; the folder header is
     * hidden and an open folder list is slid away.
     */
    public void enterSelection(ImageSelection selection) {
        if (selecting || !isAdded()) {
            return;
        }
        this.selecting = true;
        selectedBackView.setVisibility(View.VISIBLE);
        bucketView.setVisibility(View.GONE);
        showSelectedPage();
        if (bucketView.isExpanded()) {
            hideBucketPage();
        }
    }

    @Override
    public void onBucketPanelClosed() {
        // Returns unless selection mode is on, so the pop below never removes an entry this
        // fragment did not push.
        if (!selecting || !isAdded()) {
            return;
        }
        selecting = false;
        // popBackStack is asynchronous; the picker's empty state is refreshed right away from the
        // current selection.
        getChildFragmentManager().popBackStack();
        contentFragment.refreshEmptyState();
        selectedBackView.setVisibility(View.GONE);
        bucketView.setVisibility(View.VISIBLE);
    }

    @Override
    public void updateSelectedCount(int len) {
        // Both children are refreshed when they exist, even if the fragment is no longer added;
        // only the badge and button wait for attachment.
        if (contentFragment != null) {
            contentFragment.refreshEmptyState();
        }
        if (selectedFragment != null) {
            selectedFragment.reloadAdapter();
        }
        if (isAdded()) {
            selectedNumText.setText("" + len);
            // Example: 0 hides the button, 3 shows it in multi-image mode, and single-image mode
            // keeps it hidden at any count.
            if (len == 0) {
                selectedButton.setVisibility(View.GONE);
            } else {
                if (getPresenter().getSelection() instanceof SingleImageSelection) {
                    selectedButton.setVisibility(View.GONE);
                } else {
                    selectedButton.setVisibility(View.VISIBLE);
                }
            }
        }

    }

    @Override
    public GalleryPresenter getPresenter() {
        // Goes through host, so it can be called only between onAttach and onDetach.
        return host.getPresenter();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results without an intent are ignored; otherwise the codes, intent and its "result_path"
        // extra go to the presenter.
        if (data != null) {

            getPresenter().onCameraResult(requestCode, resultCode, data, data.getStringExtra("result_path"));


        }
    }

    /**
     * The argument is a folder name used as the title.
     */
    public void selectBucketPath(String s) {
        if (isAdded()) {
            // The title changes at once; the list refresh waits 300 ms on the UI thread and needs
            // the activity to be a BaseActivity.
            bucketView.setTitle(s);
            // refresh the image list shortly after the title changes
            ((BaseActivity) getActivity()).postDelayedOnUi(new Runnable() {
                @Override
                public void run() {
                    // The delayed task may run after the picker child is gone, so the field is
                    // checked each time.
                    if (contentFragment != null) {
                        contentFragment.refreshEmptyState();
                    }
                }
            }, 300);
        }
    }

    @Override
    public void showLimitTips(int limit) {
        // Shows the limit in the formatted tip text as a short toast.
        Toast.makeText(getActivity(), ResourceUtils.getFormattedString(R.string.formated_limit_tips, limit), Toast.LENGTH_SHORT).show();
    }
}
