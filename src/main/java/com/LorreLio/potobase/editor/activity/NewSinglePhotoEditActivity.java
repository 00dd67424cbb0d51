/*
 * Runs a single-photo editor that layers sticker views, mask painting and tool panels over one
 * shared render object. The static launcher packs the image, its position and resource ids into an
 * Intent. The bottom tab adapter opens tool panels, and the expand confirm and cancel buttons send
 * control to confirmEdit or cancelEdit depending on which fragment is current. Each added sticker
 * is a SlamStickerView overlay paired with a StickerEvent from render, and its bitmap arrives
 * later through Picasso before being cached as a texture. The static
 * StickerFocusHelper.focusedSticker and SlamStickerView.mode are shared across all sticker views
 * and are switched by the edit-panel callbacks and event-bus subscribers.
 */
package com.LorreLio.potobase.editor.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.beltevo.slamtexture.waaaaahhh.event.BaseMaskEvent;
import cn.beltevo.slamtexture.waaaaahhh.event.RCToken;
import cn.beltevo.slamtexture.waaaaahhh.event.StickerEvent;

import com.LorreLio.newphotable.TouchView;
import com.LorreLio.potobase.R;
import com.LorreLio.potobase.activity.scer.ImageScerManualActivity;
import com.LorreLio.potobase.base.PotoApplication;
import com.LorreLio.potobase.base.ResourceUtils;
import com.LorreLio.potobase.editor.fragment.CropFragment;
import com.LorreLio.potobase.editor.fragment.FocusFragment;
import com.LorreLio.potobase.editor.fragment.FilterFragment2;
import com.LorreLio.potobase.editor.fragment.MosaicBrushFragment;
import com.LorreLio.potobase.editor.fragment.RotateFragment;
import com.LorreLio.potobase.editor.fragment.SpacingFragment;
import com.LorreLio.potobase.editor.fragment.StickerEditFragment2;
import com.LorreLio.potobase.editor.fragment.StickerPickerFragment;
import com.LorreLio.potobase.editor.fragment.TextStickerEditFragment2;
import com.LorreLio.potobase.editor.fragment.TypefaceFragment;
import com.LorreLio.potobase.editor.event.SelectionEvent;
import com.LorreLio.potobase.event.EventBus;
import com.LorreLio.potobase.event.FilterItem;
import com.LorreLio.potobase.event.StickerChangedEvent;
import com.LorreLio.potobase.event.ValueHolder;
import com.LorreLio.potobase.entity.ImageEntity;
import com.LorreLio.potobase.entity.StickerBundle;
import com.LorreLio.potobase.entity.StickerEntity;
import com.LorreLio.potobase.utils.Position;
import com.LorreLio.potobase.utils.PrefsUtils;
import com.LorreLio.potobase.utils.click.DebouncedClickListener;
import com.LorreLio.potobase.utils.density.DensityUtils;
import com.LorreLio.potobase.utils.imagecache.PicassoProvider;
import com.LorreLio.potobase.utils.network.MaterialDataManager;
import com.LorreLio.potobase.widget.SlamStickerView;
import com.LorreLio.potobase.widget.cropview.CropView;
import com.LorreLio.potobase.widget.pieceview.StickerFocusHelper;
import com.LorreLio.potobase.widget.pieceview.StickerHandler;
import com.LorreLio.potobase.widget.stickertext.TextSticker_new;
import com.squareup.otto.Subscribe;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * Implements StickerEditFragment2.StickerEditListener, so the sticker edit panel reports opacity,
 * mode, delete, flip and colour choices back here, where they act on the focused sticker or on the
 * stickerView field.
 */
public class NewSinglePhotoEditActivity extends BaseNewSinglePhotoEditActivity implements StickerEditFragment2.StickerEditListener {

    /**
     * Does nothing unless both image and its Uri are non-null. RESTYPE is copied from the caller's
     * RESTYPE extra and RESID from the caller's RID extra, each defaulting to -1 when absent.
     */
    public static void startEditor(Activity activity, Position pos, ImageView origin, ImageEntity image) {
        if (PotoApplication.isDebugMode() && image != null && image.getUri() != null) {
            Log.d("NewSinglePhoto", image.getUri().toString());
        }
        if (image != null && image.getUri() != null) {
            Intent intent = new Intent(activity, NewSinglePhotoEditActivity.class);
            intent.putExtra("extraImage", image);
            intent.putExtra("extraPosition", pos);
            intent.putExtra("RESTYPE", activity.getIntent().getIntExtra("RESTYPE", -1));
            intent.putExtra("RESID", activity.getIntent().getIntExtra("RID", -1));
            // pos is replaced only after it was put into the Intent, so in this case the
            // extraPosition extra stays null while the pending points sent below are (0,0) and
            // (0,0).
            if (pos == null) {
                pos = new Position(0, 0, 0, 0);
            }
            Bitmap bitmap = null;
            if (origin != null && origin.getDrawable() != null) {
                // The cast requires the origin's drawable to be a BitmapDrawable; any other
                // drawable type throws ClassCastException here.
                bitmap = ((BitmapDrawable) origin.getDrawable()).getBitmap();
            }
            ImageScerManualActivity.putPendingExtras(intent, new Point(pos.x1, pos.y1), new Point(pos.x2, pos.y2), bitmap);
            activity.startActivity(intent);
            // The caller's own RESTYPE and RID extras are reset to -1 after launching, so a later
            // launch from the same activity passes -1 unless they are set again.
            activity.getIntent().putExtra("RESTYPE", -1);
            activity.getIntent().putExtra("RID", -1);
            // Passing 0 for both animations suppresses the window transition, so the new editor
            // appears with no slide or fade.
            activity.overridePendingTransition(0, 0);
        }


    }

    /**
     * Receives finger strokes for mask painting; initMaskTouch makes it visible and the size and
     * reshape callbacks hide it again.
     */
    private TouchView touchView;

    /**
     * The sticker view the sticker panel acts on. stickerChanged assigns it when a SlamStickerView
     * gains focus, and showStickerEditor dereferences it, so it must be set before that method
     * runs.
     */
    protected SlamStickerView stickerView;

    /**
     * Replaced with a new instance each time showStickerEditor is reached while another fragment
     * is current, so any panel state from an earlier sticker is not carried over.
     */
    protected StickerEditFragment2 stickerFragment;
    private boolean stickerPanelActive;
    /**
     * Holds each Picasso Target until its load succeeds or fails, and each callback removes its
     * own entry.
     */
    private ArrayList<Target> pendingTargets;

    @Override
    protected void initData() {
        super.initData();
        // Runs after super.initData, so the base class has already set up whatever findViewByRes
        // relies on.
        touchView = (TouchView) findViewByRes(R.id.touchview);
    }

    @Override
    protected void initListeners() {
        super.initListeners();
        // The list is created here, so addSticker must not run before initListeners; otherwise
        // pendingTargets.add would meet a null list.
        pendingTargets = new ArrayList<>();

        expandCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // In the sticker panel, cancel first backs out of an open seek bar or colour panel
                // by restoring the colour and alpha saved by savePreColor and savePreAlpha. Only
                // when neither is shown does it cancel the whole edit. When stickerFragment is
                // null, nothing happens.
                if (currentFragment instanceof StickerEditFragment2) {
                    if (stickerFragment != null) {
                        if (stickerFragment.isSeekBarShown() || stickerFragment.isPanelVisible()) {
                            stickerView.setStickerColor(stickerView.getPreColor());
                            stickerView.setStickerAlpha(stickerView.getPreAlpha());
                            showStickerEditor();
                        } else {
                            cancelEdit();
                        }
                    }
                } else if (currentFragment instanceof SpacingFragment) {
                    // The saved spacing values are written back through setHue and setSaturation
                    // before returning to the text editor, undoing any spacing change made in this
                    // panel.
                    setHue(savedWordSpacing);
                    setSaturation(savedLineSpacing);
                    showTextEditor();
                }
                else if (currentFragment instanceof TypefaceFragment) {

                    // Restores the focused text sticker's font from fontDir; when the focus is not
                    // a TextSticker_new, only the panel switches back.
                    if (StickerFocusHelper.focusedSticker instanceof TextSticker_new) {
                        ((TextSticker_new) StickerFocusHelper.focusedSticker).setFontDir(fontDir);
                    }
                    showTextEditor();
                } else {
                    cancelEdit();
                }
            }
        });
        expandConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Confirming inside the sticker colour or opacity sub-panel stores the current
                // colour and alpha as the new pre values. A later cancel then reverts to these,
                // and the sticker editor stays open instead of being confirmed.
                if (stickerFragment != null && currentFragment == stickerFragment) {
                    if (stickerFragment.isPanelVisible() || stickerFragment.isSeekBarShown()) {
                        stickerView.savePreColor();
                        stickerView.savePreAlpha();
                        showStickerEditor();
                    } else {
                        confirmEdit();
                    }
                }
                else if (currentFragment instanceof TypefaceFragment) {
                    // Confirming a typeface keeps the font already applied to the sticker and only
                    // refreshes textFragment so it shows that font.
                    if (StickerFocusHelper.focusedSticker instanceof TextSticker_new) {
                        textFragment.refresh();
                    }
                    showTextEditor();
                } else {
                    confirmEdit();
                }
            }
        });
        recyclerView.setAdapter(new TabAdapter());
    }
	/**
	 * Scans the sticker bundles in order and returns the material type of the first bundle whose
	 * identity, or whose numeric id written as a string, equals identity. For example identity
	 * "12" matches a bundle with id 12. It returns 0 when identity is null, the list is null, or
	 * nothing matches.
	 */
	private int getMaterialType2(String identity) {
        int rs = 0;
        if (identity != null) {
            List<StickerBundle> stickerList = MaterialDataManager.getInstance().getStickerBundles();
            if (stickerList != null) {
                for (int i = 0; i < stickerList.size(); i++) {
                    if(identity.equals(stickerList.get(i).getIdentity())||identity.equals(String.valueOf(stickerList.get(i).getId()))) {
                        rs = stickerList.get(i).getMaterialType();

                        break;

                    }

                }
            }
        }
        return rs;
    }

    @Override
    protected void addSticker(final StickerEntity stickerEntity, final boolean needAnim, final boolean needBlack) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // mode is static, so this puts every sticker view, not only the new one, back into
                // size mode.
                SlamStickerView.mode = SlamStickerView.Mode.SIZE;
                // random id that links the sticker bitmap to its GL event
                final int id = new Random().nextInt((int) Math.pow(10, 8));

                final SlamStickerView view = new SlamStickerView(self);


                // The event is created from the view's point array before any bitmap exists; the
                // bitmap is bound to it later through the same id in the texture cache.
                final StickerEvent event = render.addSticker(view.getPointArray(), getMaterialType2(stickerEntity.getIdentity()), id);


                view.setStickerEvent(event);
                // Forwards each point change with the view's content size to the event, keeping
                // the rendered quad in step with the on-screen handles.
                view.setStickerCallback(new SlamStickerView.StickerCallback() {
                    @Override
                    public void onPointsChanged(float[] pts) {
                        if (event != null)
                            event.update(pts, view.getContentWidth(), view.getContentHeight());
                    }
                });
				 // When a sticker gains focus, its event is moved to the top of render's order so
				 // it draws above the other stickers.
				 view.setOnPieceFocuseListener(new SlamStickerView.OnPieceFocusListener() {
                    @Override
                    public void onPieceFocus(StickerEvent se) {
                        if( se!=null)
                            render.moveStickerToTop(se);
                    }

                });
                view.setNeedAct(false);
                view.setNeedBlack(needBlack);
                // -1 is MATCH_PARENT for both sides, so the overlay covers the whole content
                // layout and can take touches anywhere on it.
                view.setLayoutParams(new RelativeLayout.LayoutParams(-1, -1));
                if (needAnim) {
                    view.playEnterAnimation();
                }
                // The view is added before its bitmap loads; its points are laid out only when
                // onBitmapLoaded runs.
                contentLayout.addView(view);
                Target target = new Target() {
                    @Override
                    public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                        // The texture is cached under the same id passed to render.addSticker,
                        // which ties this bitmap to the event.
                        bitmapCache.cacheTexture(id, bitmap, stickerEntity.getImgPathPackageName(), stickerEntity.getImgPath());
                        pendingTargets.remove(this);
                        view.setContentFrame(contentLayout.getContentFrame());
                        // Lays out the sticker's points from the bitmap's pixel size and the
                        // current layout size, after setContentFrame has given it the visible
                        // image frame.
                        view.layoutPoints(bitmap.getWidth(), bitmap.getHeight(), contentLayout.getWidth(), contentLayout.getHeight());
                        view.invalidate();
                        // glRelease is posted to render, so it runs in render's own queue after
                        // the texture has been cached.
                        render.post(new Runnable() {
                            @Override
                            public void run() {
                                event.glRelease();
                            }
                        });
                    }

                    @Override
                    public void onBitmapFailed(Drawable errorDrawable) {
                        pendingTargets.remove(this);
                    }

                    @Override
                    public void onPrepareLoad(Drawable placeHolderDrawable) {

                    }
                };
                // keep a strong reference so the target is not collected before loading finishes
                pendingTargets.add(target);
                // imgPath is parsed as a Uri, so it must be a form Picasso can load; a failure
                // only drops the target from pendingTargets.
                PicassoProvider.getInstance(self).load(Uri.parse(stickerEntity.getImgPath())).into(target);
            }
        });
    }


    /**
     * Shows touchView and sets its stroke spacing to a thirtieth of its width (0.1 / 3); for a 900
     * px wide view that is 30. If the view has not been laid out yet, its width is 0 and so is the
     * spacing.
     */
    private void initMaskTouch() {
        touchView.setVisibility(View.VISIBLE);
        touchView.setContentFrameRatio(contentLayout.getContentFrameRatio());
        touchView.setDistance(touchView.getWidth() * .1f / 3f);
        touchView.setMoveCallback(new TouchView.MoveCallback() {
            // Kept per callback: null means the next point starts a new path rather than extending
            // the last one.
            private PointF lastPt = null;

            @Override
            public void onMove(PointF point) {
                // Points are applied only while render holds a BaseMaskEvent; without one, strokes
                // are ignored and lastPt is not updated.
                BaseMaskEvent me = render.peekEvent(BaseMaskEvent.class);
                if (null != me) {
                    // A null point marks the end of a stroke, so the next real point begins a new
                    // path.
                    if (null == point) {
                        lastPt = null;

                    } else {
                        if (null == lastPt) {
                            List<PointF> pts = new ArrayList<>();
                            pts.add(point);
                            // Starts a path with the value 1.0 in ERASER mode and 0.0 otherwise.
                            // The mode is read when each stroke starts, not when the callback is
                            // installed. The extra point is offset on x by 0.03 divided by the
                            // parent scale, so at scale 2 the offset is 0.015.
                            me.newPath(2, SlamStickerView.mode == SlamStickerView.Mode.ERASER ? 1.0F : 0.0F, new PointF(point.x + .03f / touchView.getParentScale(), point.y), pts);
                        } else {
                            // Later points are sent as segments from the previous point, so the
                            // stroke is a chain of short lines.
                            me.addPoint(lastPt, point);
                        }
                        lastPt = point;


                    }
                }
            }
        });

    }


    @Override
    protected void confirmEdit() {
        for (int i = 0; i < contentLayout.getChildCount(); i++) {
            if (contentLayout.getChildAt(i) instanceof SlamStickerView) {
                contentLayout.removeViewAt(i);
                i--;
            }
        }
        if (currentFragment != null) {
            String tag = "";
            // A confirmed crop stores the crop mode and flipped ratio rect, writes the rect and
            // currentDegree into the RCToken, and commits. The new aspect ratio is |width / height
            // × baseAspectRatio|; a rect 0.5 wide and 1 high with a base of 1.5 gives 0.75.
            if (currentFragment instanceof CropFragment) {
                if (cropView != null && render != null) {
                    cropMode = cropView.getCropMode();
                    cropRect = cropView.getCroppedRatioRectWithFlip();
                    RCToken token = render.peekEvent(RCToken.class);
                    // An RCToken must already be registered with render, since the result of
                    // findEvent is used without a null check.
                    token.setAfterRect(new float[]{cropRect.left, cropRect.top, cropRect.right, cropRect.bottom});
                    token.setAfterDegree(currentDegree);
                    render.commitBlur();
                    aspectRatio = Math.abs(cropRect.width() / cropRect.height() * baseAspectRatio);
                    setContentRatio(aspectRatio);
                }
                clearCrop();
                hideCurrentPanel();
                tag = "Crop";
            } else if (currentFragment instanceof RotateFragment) {
                // Rotation reuses the crop rect already stored and only updates the degree,
                // applying the same aspect ratio formula as the crop branch.
                if (cropRect != null && render != null) {
                    RCToken token = render.peekEvent(RCToken.class);
                    token.setAfterRect(new float[]{cropRect.left, cropRect.top, cropRect.right, cropRect.bottom});
                    token.setAfterDegree(currentDegree);
                    render.commitBlur();
                    aspectRatio = Math.abs(cropRect.width() / cropRect.height() * baseAspectRatio);
                    setContentRatio(aspectRatio);
                }
                clearCrop();
                hideCurrentPanel();
                tag = "Rotate";
            } else if (currentFragment instanceof FocusFragment) {
                render.commitBlur();
                removeFocusView();
                hideCurrentPanel();
                tag = "Focus";
            } else if (currentFragment instanceof MosaicBrushFragment) {
                render.commitBlur();
                removeMosaicView();
                hideCurrentPanel();
                tag = "Brush";
            } else if (currentFragment instanceof AdjustFragment) {
                // Copies the current adjust values into the backup, so a later cancel restores to
                // this confirmed state rather than to an older one.
                System.arraycopy(adjustValues, 0, adjustBackup, 0, adjustBackup.length);
                render.commitBlur();
                adjustFragment.clearSelection();
                hideCurrentPanel();
                adjustIndex = -1;
                clickCover.setVisibility(View.INVISIBLE);
                tag = "Adjust";
            } else if (currentFragment instanceof FilterFragment2) {
                render.commitBlur();
                hideCurrentPanel();
                tag = "Filter";
            } else if (currentFragment instanceof StickerEditFragment2) {
                render.commitBlur();
                hideCurrentPanel();
                tag = "Sticker";
            }
            else if (currentFragment instanceof TextStickerEditFragment2) {
                // Saves the focused text sticker's state; cancelEdit calls restoreState on the
                // same kind of sticker.
                StickerHandler handler = (StickerFocusHelper.focusedSticker);
                if (handler instanceof TextSticker_new)
                    ((TextSticker_new) handler).saveState();
                hideCurrentPanel();
                tag = "Text";
            } else
                hideCurrentPanel();
            // tag stays empty when the fragment matched none of the branches, so the event is
            // still logged but with an empty tag.
            getTracker().logEvent("editorSaveItem", tag);
        }

        // Runs even when no fragment was current, so sticker state is reset on every confirm.
        resetStickerState();
    }

    @Override
    public void hideCurrentPanel() {

        // Leaving the picker either returns to the sticker editor, when stickerOpen is set,
        // or grows the panel to the full height between the bars.
        if (currentFragment != null && currentFragment instanceof StickerPickerFragment) {
            if (stickerOpen) {
                currentFragment = stickerFragment;
                fragmentContainerNoAnim.setVisibility(View.GONE);
                clickCover.setVisibility(View.INVISIBLE);
            } else {
                // The panel is animated out by the default panel height minus the close button and
                // bottom buttons; with 600, 48 and 120 px that is 432 px.
                animateToolsOut(defaultPanel.height - closeButton.getHeight() - bottomButtons.getHeight());
                currentFragment = null;
            }
        } else {
            // With no currentPanel this returns early, so currentFragment and stickerOpen
            // keep their values.
            if (currentPanel == null) return;
            animatePanelOut(panelOffset);
            if (currentFragment instanceof AdjustFragment) {
                adjustFragment.hideSeekBar();
            }
            currentFragment = null;
        }
        // On every path that gets this far, the tab list becomes visible and the no-animation
        // container is hidden.
        recyclerView.setVisibility(View.VISIBLE);
        fragmentContainerNoAnim.setVisibility(View.GONE);
        // Sticker state is kept only when returning to the sticker editor. stickerOpen is then
        // cleared so the next call takes the normal path.
        if (!stickerOpen)
            resetStickerState();
        stickerOpen = false;
    }

    @Override
    protected void cancelEdit() {
        for (int i = 0; i < contentLayout.getChildCount(); i++) {
            if (contentLayout.getChildAt(i) instanceof SlamStickerView) {
                contentLayout.removeViewAt(i);
                i--;
            }
        }
        if (currentFragment != null) {
            if (currentFragment instanceof CropFragment) {
                if (render != null)
                    render.commitPreview();
                // Cancelling a crop goes back to the image's own aspect ratio, not to the last
                // committed aspectRatio.
                setContentRatio(render.getClipState().getAspectRatio());
                clearCrop();
                hideCurrentPanel();
            } else if (currentFragment instanceof RotateFragment) {
                // The degree goes back to lastDegree, the value held before this rotation session.
                currentDegree = lastDegree;
                if (cropRect != null && render != null) {
                    render.commitPreview();
                    // aspectRatio is recomputed from the stored crop rect, but the displayed ratio
                    // comes from render's clip state.
                    aspectRatio = cropRect.width() / cropRect.height() * baseAspectRatio;
                    setContentRatio(render.getClipState().getAspectRatio());
                }
                clearCrop();
                hideCurrentPanel();
            } else if (currentFragment instanceof FocusFragment) {
                render.commitPreview();
                removeFocusView();
                hideCurrentPanel();
            } else if (currentFragment instanceof MosaicBrushFragment) {
                render.commitPreview();
                removeMosaicView();
                hideCurrentPanel();
            } else if (currentFragment instanceof AdjustFragment) {
                render.commitPreview();
                // Restores the adjust values from the backup written at the last confirm, undoing
                // every slider change made since then.
                System.arraycopy(adjustBackup, 0, adjustValues, 0, adjustValues.length);
                adjustIndex = -1;
                adjustFragment.clearSelection();
                hideCurrentPanel();
            } else if (currentFragment instanceof FilterFragment2) {
                render.commitPreview();
                hideCurrentPanel();
            } else if (currentFragment instanceof TextStickerEditFragment2) {
                StickerHandler handler = (StickerFocusHelper.focusedSticker);
                if (handler instanceof TextSticker_new)
                    ((TextSticker_new) handler).restoreState();
                hideCurrentPanel();
            } else {
                // Every other fragment, including the sticker editor, only discards the preview
                // and closes its panel.
                render.commitPreview();
                hideCurrentPanel();
            }

        }

        resetStickerState();
    }


    @Override
    protected void showStickerEditor() {
        titleText.setText(ResourceUtils.getString2(R.string.bc_sticker));
        if (currentFragment != stickerFragment) {
            setBarsVisible(false, true);
            showPanel(stickerPanel, true, true, true, true);
            stickerFragment = new StickerEditFragment2();
            stickerFragment.setNeedBlack(stickerView.getNeedBlack());
            stickerFragment.setColor(stickerView.getFilterColor());
        } else if (stickerFragment != null) {
            stickerFragment.setNeedBlack(stickerView.getNeedBlack());
            stickerFragment.setColor(stickerView.getFilterColor());
            stickerFragment.setSeekProgress(stickerView.getStickerAlpha());
            stickerFragment.refreshMode();
        }
        currentFragment = stickerFragment;
        // Set to true each time the sticker editor is shown.
        stickerPanelActive = true;
        showFragment(currentFragment);
    }

    @Override
    public void onOpacityChanged(int opacity) {
        // The opacity is divided by 100, so 75 gives an alpha of 0.75.
        if (stickerView != null)
            stickerView.setStickerAlpha(opacity / 100.f);
    }

    @Override
    public void onSizeSelected() {
        if (StickerFocusHelper.focusedSticker != null && StickerFocusHelper.focusedSticker instanceof SlamStickerView) {
            final SlamStickerView stickerView = (SlamStickerView) (StickerFocusHelper.focusedSticker);
            touchView.setVisibility(View.INVISIBLE);
            SlamStickerView.mode = SlamStickerView.Mode.SIZE;
            stickerView.invalidate();
        }
    }

    @Override
    public void onReshapeSelected() {
        if (StickerFocusHelper.focusedSticker != null && StickerFocusHelper.focusedSticker instanceof SlamStickerView) {
            final SlamStickerView stickerView = (SlamStickerView) (StickerFocusHelper.focusedSticker);
            touchView.setVisibility(View.INVISIBLE);
            SlamStickerView.mode = SlamStickerView.Mode.SHAPE;
            stickerView.invalidate();
        }
    }

    @Override
    public void onEraserDeleteSelected() {
        if (StickerFocusHelper.focusedSticker != null && StickerFocusHelper.focusedSticker instanceof SlamStickerView) {
            final SlamStickerView stickerView = (SlamStickerView) (StickerFocusHelper.focusedSticker);
            touchView.setVisibility(View.INVISIBLE);
            SlamStickerView.mode = SlamStickerView.Mode.ERASER;
            initMaskTouch();
            render.addClearMask();
            stickerView.invalidate();
        }
    }

    @Override
    public void onEraserAddSelected() {
        if (StickerFocusHelper.focusedSticker != null && StickerFocusHelper.focusedSticker instanceof SlamStickerView) {
            final SlamStickerView stickerView = (SlamStickerView) (StickerFocusHelper.focusedSticker);
            touchView.setVisibility(View.INVISIBLE);
            initMaskTouch();
            SlamStickerView.mode = SlamStickerView.Mode.REERASER;
            stickerView.invalidate();
        }
    }

    @Override
    public void onDeleteSelected() {
        if (StickerFocusHelper.focusedSticker != null && StickerFocusHelper.focusedSticker instanceof SlamStickerView) {
            SlamStickerView _stickerView = (SlamStickerView) (StickerFocusHelper.focusedSticker);
            render.removeSticker(_stickerView.getStickerEvent());
            contentLayout.removeView((SlamStickerView) StickerFocusHelper.focusedSticker);
            EventBus.getInstance().post(new ValueHolder(2));
        }
    }

    @Override
    public void onReset() {
        if (StickerFocusHelper.focusedSticker != null && StickerFocusHelper.focusedSticker instanceof SlamStickerView) {
            SlamStickerView _stickerView = (SlamStickerView) (StickerFocusHelper.focusedSticker);
            _stickerView.getStickerEvent().flip();
            render.notifyListener();
        }
    }

    @Override
    public void onColorSelected(int color) {
        // The text branch applies only when the focused text sticker has a component view;
        // otherwise the colour goes to stickerView, if one is set.
        if (StickerFocusHelper.focusedSticker instanceof TextSticker_new && ((TextSticker_new) StickerFocusHelper.focusedSticker).getComponentView() != null) {
            ((TextSticker_new) StickerFocusHelper.focusedSticker).setTextColor(color);
            // Only this path updates textFragment. onColorChanged sets the text color without
            // it.
            textFragment.setColour(color);
        } else if (stickerView != null) {
            stickerView.setStickerColor(color);
        }
    }

    @Override
    public void onColorChanged(int color, boolean fromUser) {
        Log.e("msc", "onHSVChanged");
        if (StickerFocusHelper.focusedSticker instanceof TextSticker_new && ((TextSticker_new) StickerFocusHelper.focusedSticker).getComponentView() != null) {
            ((TextSticker_new) StickerFocusHelper.focusedSticker).setTextColor(color);
        } else if (stickerView != null) {
            stickerView.setStickerColor(color);
        }
    }

    @Override
    @Subscribe
    public void stickerChanged(StickerChangedEvent keyboardEvent) {
        if (StickerFocusHelper.focusedSticker != null) {
            if (StickerFocusHelper.focusedSticker instanceof TextSticker_new) {
                menuOpenPending = true;
                editText = ((TextSticker_new) StickerFocusHelper.focusedSticker).getComponentView();
                textColor = editText.getTextColors().getDefaultColor();
                showTextEditor();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (textFragment != null) {
                            textFragment.refresh();
                        }
                    }
                });
            } else if (StickerFocusHelper.focusedSticker.getStickerView() instanceof SlamStickerView) {
                stickerView = (SlamStickerView) ((StickerFocusHelper.focusedSticker).getStickerView());
                showStickerEditor();
            }
        } else {
            recyclerView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    @Subscribe
    public void stickerClosed(ValueHolder ret) {
        if (null != contentLayout) {
            for (int i = 0; i < contentLayout.getChildCount(); i++) {
                if (contentLayout.getChildAt(i) instanceof SlamStickerView) {
                    SlamStickerView.mode = SlamStickerView.Mode.SIZE;
                    ((SlamStickerView) contentLayout.getChildAt(i)).getStickeFocusHelper().clearFocus();
                    return;
                }
            }
        }
        StickerFocusHelper.clearFocus();
        render.commitPreview();
        hideCurrentPanel();
        hideColorPicker();
        hsvContainer.setVisibility(View.GONE);
    }

    @Subscribe
    @Override
    public void filterChanged(FilterItem f) {
        super.filterChanged(f);
    }

    @Subscribe
    @Override
    public void cropMoceChanged(CropView.CropMode cropMode) {
        super.cropMoceChanged(cropMode);
    }

    @Subscribe
    @Override
    public void focusViewChanged(SelectionEvent f) {
        super.focusViewChanged(f);
    }

    /**
     * Builds its ten tool tabs once in the constructor, and their order there is the order shown.
     * Clicks are handled in createTabHolder by looking the item up at the holder's adapter
     * position.
     */
    private class TabAdapter extends RecyclerView.Adapter {
        private final List<ToolItem> tabItems = new ArrayList<>();

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindTab((ToolHolder) holder, position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createTabHolder(parent, viewType);
        }

        public TabAdapter() {
            // This and the next tab, and the element tab below, differ only in icon, title and the
            // second argument to onStateChanged (1, 2 and 0).
            tabItems.add(new ToolItem(R.drawable.chest_off, ResourceUtils.getString2(R.string.bc_chest), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getTracker().logEvent("Dis_Edi_Sti");
                    getTracker().logEvent("editorClickItem", "Sticker");
                    setBarsVisible(false, false);
                    onStateChanged(false, 1);
                }
            }, "key_sign_collage_editor_function_sticker", "Sticker", "Dis_Col_Sti"));
            tabItems.add(new ToolItem(R.drawable.accessories_off, ResourceUtils.getString2(R.string.bc_accessories), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getTracker().logEvent("Dis_Edi_Sti");
                    getTracker().logEvent("editorClickItem", "Sticker");
                    setBarsVisible(false, false);
                    onStateChanged(false, 2);
                }
            }, "key_sign_collage_editor_function_sticker", "Sticker", "Dis_Col_Sti"));
            // Filter and adjust open their editors and panels with the four-flag showPanel; crop
            // uses the one-flag form, and focus and brush use two flags.
            tabItems.add(new ToolItem(R.drawable.main_filter, ResourceUtils.getString2(R.string.bc_filter), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getTracker().logEvent("Dis_Edi_Fil");
                    getTracker().logEvent("editorClickItem", "Filter");
                    showFilterEditor();
                    setBarsVisible(false, true);
                    showPanel(filterPanel, true, true, true, true);
                }
            }, "key_sign_collage_editor_function_filter", "Filter", "Dis_Col_Fit"));
            tabItems.add(new ToolItem(R.drawable.main_adjust, ResourceUtils.getString2(R.string.bc_adjust), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getTracker().logEvent("Dis_Edi_Adj");
                    getTracker().logEvent("editorClickItem", "Adjust");
                    setBarsVisible(false, true);
                    showAdjustEditor();
                    showPanel(adjustPanel, true, true, true, true);
                }
            }, "key_sign_collage_editor_function_border", "Adjust", "Dis_Col_Adj"));

            tabItems.add(new ToolItem(R.drawable.main_text, ResourceUtils.getString2(R.string.collage_title_text_sticker), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getTracker().logEvent("Dis_Edi_Tex");
                    getTracker().logEvent("editorClickItem", "Text");
                    // The text tab hides no bars and shows no panel itself; everything goes
                    // through openTextEditor with no sticker passed.
                    openTextEditor(null);
                }
            }, "key_sign_collage_editor_function_text", "Text", "Dis_Col_Tex"));

            tabItems.add(new ToolItem(R.drawable.main_element, ResourceUtils.getString2(R.string.bc_sticker), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getTracker().logEvent("Dis_Edi_Sti");
                    getTracker().logEvent("editorClickItem", "Sticker");
                    setBarsVisible(false, false);
                    onStateChanged(false, 0);
                }
            }, "key_sign_collage_editor_function_sticker", "Sticker", "Dis_Col_Sti"));
            tabItems.add(new ToolItem(R.drawable.main_crop, ResourceUtils.getString2(R.string.nrav_crop), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getTracker().logEvent("Dis_Edi_Cro");
                    getTracker().logEvent("editorClickItem", "Crop");
                    setBarsVisible(false, true);
                    showCropEditor();
                    showPanel(cropPanel, true);
                }
            }, "key_sign_collage_editor_function_text", "Text", "Dis_Col_Tex"));

            tabItems.add(new ToolItem(R.drawable.main_rotate, ResourceUtils.getString2(R.string.crown_rotate), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getTracker().logEvent("editorClickItem", "Rotate");
                    setBarsVisible(false, true);
                    showRotateEditor();
                    showPanel(rotatePanel, true, true, true, true);
                }
            }, "key_sign_collage_editor_function_text", "Text", "Dis_Col_Tex"));

            tabItems.add(new ToolItem(R.drawable.main_focus, ResourceUtils.getString2(R.string.nrav_focus), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getTracker().logEvent("editorClickItem", "Focus");
                    setBarsVisible(false, true);
                    showFocusEditor();
                    showPanel(focusPanel, true, true);
                }
            }, "key_sign_collage_editor_function_text", "Text", "Dis_Col_Tex"));

            tabItems.add(new ToolItem(R.drawable.main_brush, ResourceUtils.getString2(R.string.nrav_brush), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getTracker().logEvent("editorClickItem", "Brush");
                    setBarsVisible(false, true);
                    showBrushEditor();
                    showPanel(brushPanel, true, true);
                }
            }, "key_sign_collage_editor_function_text", "Text", "Dis_Col_Tex"));
        }

        public ToolHolder createTabHolder(ViewGroup parent, int viewType) {
            final View view = ResourceUtils.inflateLayout(self, R.layout.item_bottom_panel_tab_collage, parent, false);
            ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
            // about four and a half tabs fit on screen at once
            layoutParams.width = Math.round((DensityUtils.dpToPx(getResources().getConfiguration().screenWidthDp) - ResourceUtils.getDimension2(R.dimen.bp_padding)) / 4.5F);
            view.setLayoutParams(layoutParams);
            final ToolHolder holder = new ToolHolder(view);
            view.setOnClickListener(new DebouncedClickListener() {
                @Override
                public void onDebouncedClick(View v) {
                    // getAdapterPosition is -1 while the holder is not bound to a position, so
                    // such clicks are ignored instead of indexing the list.
                    if (holder.getAdapterPosition() >= 0 && holder.getAdapterPosition() < getItemCount()) {
                        final ToolItem item = tabItems.get(holder.getAdapterPosition());
                        item.onClick.onClick(v);
                        // After the tool opens, its preference key is set to true and both
                        // tracking events are logged. notifyDataSetChanged then rebinds every tab.
                        PrefsUtils.setCollageEditorSign(item.prefKey, true);
                        getTracker().logEvent("collageClickItem", item.collageEvent);
                        getTracker().logEvent(item.trackEvent);
                        notifyDataSetChanged();
                    }
                }
            });
            holder.icon = (ImageView) findViewIn(view, R.id.bp_icon);
            holder.label = (TextView) findViewIn(view, R.id.bp_text);
            return holder;
        }

        public void bindTab(ToolHolder holder, int position) {
            // Binding only sets the icon and title; the click behaviour stays with the holder made
            // in createTabHolder.
            final ToolItem tab = tabItems.get(position);
            holder.icon.setImageResource(tab.iconRes);
            holder.label.setText(tab.title);
        }

        @Override
        public int getItemCount() {
            // Always ten, since tabItems is filled once in the constructor and never changed
            // afterwards.
            return tabItems.size();
        }
    }

}
