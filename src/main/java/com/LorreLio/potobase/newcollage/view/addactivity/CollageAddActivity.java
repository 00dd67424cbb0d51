/*
 * Hosts the screen for picking photos for a new collage. It is opened through the deep-link router
 * and keeps one CollageGalleryFragment in its container, passing the launch extras on to it. It
 * asks for storage read permission when listeners are set up, and it listens for template
 * show/hide callbacks from the fragment to turn the "clear" menu item on and off.
 */
package com.LorreLio.potobase.newcollage.view.addactivity;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import com.LorreLio.potobase.R;
import com.LorreLio.potobase.activity.mainpage.MainCollageFragment;
import com.LorreLio.potobase.base.BaseActivity;
import com.LorreLio.potobase.entity.ImageEntity;
import com.LorreLio.potobase.service.MediaUpdateService;
import com.LorreLio.potobase.utils.permission.PermissionCallback;
import com.LorreLio.potobase.utils.DeepLinkRouter;

import java.util.ArrayList;

public class CollageAddActivity extends BaseActivity implements MainCollageFragment.CollageVisibilityListener {
    private CollageGalleryFragment galleryFragment;
    private MenuItem clearItem;

    /**
     * Router entry for the "collageaddgallery" host; the given bundle becomes the new activity's
     * extras, which CollageGalleryFragment later reads as its arguments.
     */
    public static final DeepLinkRouter.UriTarget LAUNCHER = new DeepLinkRouter.UriTarget() {
        @Override
        public void handle(Activity activity, Uri uri, Bundle bundle) {
            Intent intent = new Intent(activity, CollageAddActivity.class);
            if (bundle != null)
                intent.putExtras(bundle);
            activity.startActivity(intent);
            activity.overridePendingTransition(R.anim.slide_in_right, 0);
        }

        @Override
        public String getHost() {
            return "collageaddgallery";
        }
    };


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returning true keeps the options menu displayed, though nothing is added to it here.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = true;
        switch (item.getItemId()) {
            case R.id.action_clear:
                // The clear action works only when the item is enabled and the fragment is
                // attached; otherwise handled stays false and the event falls through to other
                // handlers.
                if (clearItem.isEnabled() && galleryFragment != null && galleryFragment.isAdded()) {
                    // Replacing the selection with an empty list empties it, so the emptiness
                    // check below normally disables the item.
                    galleryFragment.getPresenter().getSelection().replaceAll(new ArrayList<ImageEntity>());
                    if (galleryFragment.getPresenter().getSelection().getImages().isEmpty()) {
                        clearItem.setEnabled(false);
                    } else {
                        clearItem.setEnabled(true);
                    }
                    // onSelectionChanged does not use the view or image arguments, so nulls are
                    // accepted; it only reloads the layouts and updates the open state from the
                    // selection size.
                    galleryFragment.onSelectionChanged(false, null, null);
                    // Keeps the gallery's count display in step with the now-empty selection.
                    galleryFragment.getPresenter().getListener().updateSelectedCount(galleryFragment.getPresenter().getSelection().getImages().size());
                    // Forwards to the inner gallery's onBackPressed when that gallery is attached.
                    galleryFragment.isGalleryOpen();
                } else {
                    handled = false;
                }
                break;
            default:
                handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }

    @Override
    public void onTemplateShown() {
        // clearItem can still be null if the fragment calls back before any menu item was stored,
        // hence the guard.
        if (clearItem != null) {
            clearItem.setEnabled(false);
        }
    }

    @Override
    public void onTemplateHidden() {
        if (clearItem != null) {
            clearItem.setEnabled(true);
        }
    }


    @Override
    protected void navigateUp() {
        finish();
    }

    @Override
    protected void initViews() {
        setContentView(R.layout.activity_collage_add);
    }

    @Override
    protected void initData() {
    }

    @Override
    protected void initListeners() {
        if (Build.VERSION.SDK_INT >= 16) {
        }
        // On grant the media index is refreshed if it is stale; on denial only a toast is shown,
        // and the gallery is still shown either way.
        permissionManager.request(new PermissionCallback(Manifest.permission.READ_EXTERNAL_STORAGE) {
            @Override
            protected void onGranted() {
                MediaUpdateService.startIfStale(self, true);
            }

            @Override
            protected void onDenied() {
                showToast(getString(R.string.no_permission));
            }
        });
        showGalleryFragment();
    }


    private void showGalleryFragment() {
        // The fragment is built once and reused, so the intent extras are read only on the first
        // call.
        if (galleryFragment == null) {
            galleryFragment = CollageGalleryFragment.newInstance(getIntent().getExtras());
        }
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.mainv2_container,
                        galleryFragment)
                .commit();
    }
}
