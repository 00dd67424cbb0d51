/*
 * Lists saved collage drafts from a CollageManager in a two-column staggered grid and lets the
 * user copy, share or delete them. A single pick made through selectDraft, or a multi-selection
 * reported by the adapter's count listener, drives a bottom menu whose copy and share buttons are
 * enabled only when one draft is chosen. selectedDraft holds the single pick; while it is null,
 * the actions use the adapter's selected items instead. Sharing parses the draft's JSON off the
 * main thread and passes its layout, background and stickers to DraftShareActivity in a Bundle.
 * The Realm is opened in initData and onStart and asked to close in onStop.
 */
package com.LorreLio.potobase.activity.draft;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.LorreLio.potobase.R;
import com.LorreLio.potobase.base.BaseActivity;
import com.LorreLio.potobase.base.PotoApplication;
import com.LorreLio.potobase.entity.DraftEntityRealm;
import com.LorreLio.potobase.entity.StickerEntity;
import com.LorreLio.potobase.entity.TextStickerEntity;
import com.LorreLio.potobase.newcollage.CollageManager;
import com.LorreLio.potobase.newcollage.CollageUpdatedEvent;
import com.LorreLio.potobase.newcollage.view.BraveCollageActivity;
import com.LorreLio.potobase.service.CollageExporter;
import com.LorreLio.potobase.utils.click.DebouncedClickListener;
import com.LorreLio.potobase.widget.CompatiblePopupWindow;
import com.google.gson.Gson;
import com.squareup.otto.Subscribe;

import io.realm.RealmResults;

import java.util.ArrayList;
import java.util.List;

import rx.android.schedulers.AndroidSchedulers;
import rx.Observable;
import rx.functions.Func1;
import rx.Subscriber;
import rx.schedulers.Schedulers;

/**
 * 草稿
 *
 * @see DraftAdapter 适配器
 */

public class DraftActivity extends BaseActivity{

    @Override
    protected void initContentView() {
        setContentView(R.layout.activity_draft);
    }

    @Override
    protected void initViews() {
        recyclerView    = (RecyclerView) findViewByRes(R.id.draft_recycler);
        noDataView      = findViewByRes(R.id.draft_no_data);
        menuLayout      = (LinearLayout) findViewByRes(R.id.draft_menu_layout);
        shadowView      = findViewByRes(R.id.shadow);
        // Copy and share are LinearLayouts because the enable and disable methods reach into their
        // first two children.
        copyButton      = (LinearLayout) findViewByRes(R.id.draft_copy);
        shareButton     = (LinearLayout) findViewByRes(R.id.draft_share);
        deleteButton    = (LinearLayout) findViewByRes(R.id.draft_delete);
        noDataButton    = findViewByRes(R.id.draft_no_data_button);

        // Taps on these three arrive in onClick below.
        setOnClickListeners(copyButton,shareButton,deleteButton);
    }

    private CompatiblePopupWindow popupWindow; //更多的菜单
    @Override
    protected void initData() {
        collageManager = CollageManager.create();
        collageManager.openRealm();
        RealmResults collages = collageManager.getCollages();
        recyclerView.setLayoutManager(new StaggeredGridLayoutManager(2,StaggeredGridLayoutManager.VERTICAL));
        adapter = new DraftAdapter(collages,true,this,collageManager);
        // More than one selected dims copy and share, since they act on one draft. Exactly 1
        // enables them with no single pick, so the actions read the adapter selection. 0 resets
        // the menu. E.g. selecting a second draft moves from selectDraft(null) to
        // onTemplateHidden.
        adapter.setCountListener(new DraftAdapter.SelectionCountListener() {
            @Override
            public void onSelectionCountChanged(int count) {
                if (count > 1){
                    onTemplateHidden();
                }else if (count > 0) {//正好 =1
                    selectDraft(null);
                }else {
                    onTemplateShown();
                }
            }
        });
        recyclerView.setAdapter(adapter);
        // Empty-state toggle; onTemplateShown repeats it after actions that can change the count.
        if (adapter.getItemCount() == 0){
            recyclerView.setVisibility(View.INVISIBLE);
            noDataView.setVisibility(View.VISIBLE);
        }else {
            recyclerView.setVisibility(View.VISIBLE);
            noDataView.setVisibility(View.INVISIBLE);
        }

        initPopupMenu();

        // A tap on the dimming overlay drops the current pick and hides the menu.
        shadowView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               onTemplateShown();
            }
        });

        // The empty-state button only closes this screen.
        noDataButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });


    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.my_draft, menu);
        moreMenuItem = menu.findItem(R.id.action_more);
        return true;
    }
    private MenuItem moreMenuItem;

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean isok;
        switch (item.getItemId()){
            // Returning true marks the more item as handled, so the base class does not act on it.
            case R.id.action_more:
                showMoreMenu();
                isok = true;
                break;
            default:
                isok = super.onOptionsItemSelected(item);
                break;
        }
        return isok;
    }

    @Subscribe
    public void dataChanged(CollageUpdatedEvent e){
        if (!isFinishing()){
            if (recyclerView != null && recyclerView.getAdapter() != null){
                postDelayedOnUi(new Runnable() {
                    @Override
                    public void run() {
                        recyclerView.smoothScrollToPosition(0);
                    }
                },100);
            }
        }
    }



    private void initPopupMenu(){
        // Built once in initData; showMoreMenu relies on it already existing.
        popupWindow = new CompatiblePopupWindow(self);
        popupWindow.setFocusable(true);
        View v = LayoutInflater.from(self).inflate(R.layout.popup_draft_select,null);

        View view = findViewIn(v,R.id.tv_select_to);
        // Both entries dismiss the popup first and then switch the adapter into selection mode;
        // only the select-all entry passes true as the second argument.
        view.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                popupWindow.dismiss();
                if (adapter != null){
                    adapter.setSelectionMode(true,false);
                }
            }
        });
        view = findViewIn(v,R.id.tv_select_all);
        view.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                popupWindow.dismiss();
                if (adapter != null){
                    adapter.setSelectionMode(true,true);
                }
            }
        });
        popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setContentView(v);
        // Alpha-0 background, so only the inflated layout is visible.
        popupWindow.setBackgroundDrawable(new ColorDrawable(0x00ffffff));
        popupWindow.setOutsideTouchable(true);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {

            }
        });

    }
    private void showMoreMenu(){
        // Anchors the popup under the action bar view that carries the more item's id.
        popupWindow.showAsDropDown(findViewById(R.id.action_more));
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()){
            // With no single pick, the adapter selection is used only when it holds exactly one
            // item; otherwise selectedDraft stays null.
            case R.id.draft_copy:
                if (selectedDraft == null){
                    ArrayList<DraftEntityRealm> data = adapter.getSelectedItems();
                    if (data.size() == 1){
                        selectedDraft = data.get(0);
                    }
                }
                collageManager.copyDraft(selectedDraft);
                // Hides the menu and clears selectedDraft once the action has been issued.
                onTemplateShown();
                break;
            case R.id.draft_delete:
                // Deletion itself happens in confirmDelete; however the dialog is dismissed, its
                // listener resets the menu.
                showDeleteDialog();
                break;
            case R.id.draft_share:
                if (selectedDraft == null){
                    ArrayList<DraftEntityRealm> data = adapter.getSelectedItems();
                    if (data.size() == 1){
                        selectedDraft = data.get(0);
                    }
                }
                shareDraft(selectedDraft);
                onTemplateShown();
                break;
        }
    }

    private void showDeleteDialog() {
        deleteDialog = DraftDeleteDialog.create(this);
        deleteDialog.show();
        deleteDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                onTemplateShown();
            }
        });
    }
    private DraftDeleteDialog deleteDialog;

    /**
     * A null or no-longer-valid Realm object is ignored, except in debug mode, where it throws.
     */
    void shareDraft(DraftEntityRealm selectedDraft){
        if (selectedDraft != null && selectedDraft.isValid()){
            // getContent is read here on the calling thread because just() takes its value
            // eagerly; only the Gson parse moves to the io scheduler, and the result returns on
            // the main thread.
            Observable.just(selectedDraft.getContent())
                .subscribeOn(Schedulers.io())
                .map(new Func1<String, BraveCollageActivity.CollageEntity>() {
                    @Override
                    public BraveCollageActivity.CollageEntity call(String json) {
                        Gson gson = new Gson();
                        return gson.fromJson(json,BraveCollageActivity.CollageEntity.class);
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<BraveCollageActivity.CollageEntity>() {
                    @Override
                    public void onCompleted() {
                    }
                    @Override
                    public void onError(Throwable e) {
                        Log.e("draft", "share draft failed", e);
                        Toast.makeText(DraftActivity.this, "Unable to share this draft", Toast.LENGTH_SHORT).show();
                    }
                    @Override
                    public void onNext(BraveCollageActivity.CollageEntity entity) {
                        prepareShare(entity);
                    }
                    public void prepareShare(BraveCollageActivity.CollageEntity collageEntity){
                        Bundle data = new Bundle();
                        data.putSerializable("c_layout",collageEntity.getPrinceEntities());
                        // A blurred background stores the flag and the blur progress. Otherwise
                        // the texture is added only when colours exist, and the colour array is
                        // stored in either case, possibly null.
                        if (collageEntity.isBlur()){
                            data.putBoolean("c_isblur",true);
                            data.putFloat("c_blurprogress",collageEntity.getBgBlurProgress());
                        }else {
                            if (collageEntity.getBgColor() != null){
                                data.putSerializable("c_texture",collageEntity.getTextureEntity());
                            }
                            data.putIntArray("c_bgcolors",collageEntity.getBgColor());
                        }

                        data.putFloat("c_innerp",collageEntity.getInnerPaddingSpace());
                        data.putFloat("c_outerp",collageEntity.getOuterPaddingSpace());
                        data.putFloat("c_ratio",collageEntity.getRatio());

                        // This is the same action string that DraftShareActivity registers its
                        // SaverReceiver for.
                        data.putString("saver_action", CollageExporter.saveCollageDir);
                        List<StickerEntity> stickers = collageEntity.getStickerEntities();
                        List<TextStickerEntity> textStickerEntities = collageEntity.getTextStickerEntities();
                        // Untyped list so stickers and text stickers travel as one serializable
                        // value; has_sticker is set only when it is non-empty, e.g. 2 stickers and
                        // 0 text stickers give size 2 and true.
                        ArrayList stickerList = new ArrayList<>();
                        stickerList.addAll(stickers);
                        stickerList.addAll(textStickerEntities);
                        data.putSerializable("c_stickers",stickerList);
                        if (stickerList.size() > 0){
                            data.putBoolean("has_sticker",true);
                        }
                        Intent intent = new Intent(DraftActivity.this, DraftShareActivity.class);
                        intent.putExtras(data);
                        startActivity(intent);
                    }
                });
        }else if (PotoApplication.isDebugMode()){
            throw new RuntimeException("invaild entity realm close too early");
        }
    }



    private View noDataView; //没有草稿时的视图
    /**
     * Used for multi-selection: copy and share drop to 20% opacity and are disabled along with
     * their first two children, while delete stays usable.
     */
    public void onTemplateHidden(){

        copyButton.setAlpha(0.2f);
        copyButton.setEnabled(false);
        copyButton.getChildAt(0).setEnabled(false);
        copyButton.getChildAt(1).setEnabled(false);
        shareButton.setAlpha(0.2f);
        shareButton.setEnabled(false);
        shareButton.getChildAt(0).setEnabled(false);
        shareButton.getChildAt(1).setEnabled(false);
        menuLayout.setVisibility(View.VISIBLE);
    }


    @Override
    protected void onStart() {
        super.onStart();
        // On first launch this follows the openRealm call in initData, and it pairs with
        // requestClose in onStop. The adapter then lists the drafts of the reopened Realm.
        collageManager.openRealm();
        adapter.updateData(collageManager.getCollages());
    }

    @Override
    protected void onStop() {
        super.onStop();
        collageManager.requestClose();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

    }

    /**
     * Restores copy and share to full opacity, hides the overlay and menu, clears the single pick
     * and checks the empty state again.
     */
    public void onTemplateShown(){
        copyButton.setAlpha(1f);
        copyButton.setEnabled(true);
        copyButton.getChildAt(0).setEnabled(true);
        copyButton.getChildAt(1).setEnabled(true);
        shareButton.setAlpha(1f);
        shareButton.setEnabled(true);
        shareButton.getChildAt(0).setEnabled(true);
        shareButton.getChildAt(1).setEnabled(true);
        menuLayout.setVisibility(View.VISIBLE);

        shadowView.setVisibility(View.GONE);
        menuLayout.setVisibility(View.GONE);
        selectedDraft = null;
        if (adapter.getItemCount() == 0){
            recyclerView.setVisibility(View.INVISIBLE);
            noDataView.setVisibility(View.VISIBLE);
        }else {
            recyclerView.setVisibility(View.VISIBLE);
            noDataView.setVisibility(View.INVISIBLE);
        }
    }


    private RecyclerView recyclerView;

    private DraftAdapter adapter;

    private CollageManager collageManager;

    private LinearLayout copyButton;

    private LinearLayout shareButton;

    private LinearLayout deleteButton;

    private LinearLayout menuLayout;

    private DraftEntityRealm selectedDraft;

    private View shadowView;

    private View noDataButton;

    /**
     * A non-null item is a single pick and shows the dimming overlay; null, as the count listener
     * passes, only enables copy and share and shows the menu.
     */
    public void selectDraft(DraftEntityRealm item){
        copyButton.setAlpha(1f);
        copyButton.setEnabled(true);
        copyButton.getChildAt(0).setEnabled(true);
        copyButton.getChildAt(1).setEnabled(true);
        shareButton.setAlpha(1f);
        shareButton.setEnabled(true);
        shareButton.getChildAt(0).setEnabled(true);
        shareButton.getChildAt(1).setEnabled(true);
        selectedDraft = item;
        if (selectedDraft != null){
            shadowView.setVisibility(View.VISIBLE);
        }
        menuLayout.setVisibility(View.VISIBLE);
    }


    /**
     * Needs showDeleteDialog to have run first, since it dismisses deleteDialog, and that
     * dismissal triggers onTemplateShown. A single pick deletes only that id; otherwise every
     * adapter-selected id is deleted and selection mode ends.
     */
    public void confirmDelete(){
        if (selectedDraft != null){//来自长按的单选
            ArrayList<String> ids = new ArrayList<>();
            ids.add(selectedDraft.getIdentity());
            collageManager.deleteDrafts(ids);
        }else {
            ArrayList<DraftEntityRealm> items = adapter.getSelectedItems();
            ArrayList<String> ids = new ArrayList<>();
            for (DraftEntityRealm ar : items){
                ids.add(ar.getIdentity());
            }
            collageManager.deleteDrafts(ids);
            adapter.setSelectionMode(false,false);
        }
        deleteDialog.dismiss();
    }



    @Override
    public void onBackPressed() {
        // In selection mode, back logs the selected ids and leaves selection mode instead of
        // closing the screen.
        if (adapter != null && adapter.isSelectionMode()){
            Log.i("draft", "---getSelectedData size>" + adapter.getSelectedItems().size());
            for (DraftEntityRealm ad:adapter.getSelectedItems()){
                Log.i("draft","--- getId>"+ad.getIdentity());
            }

            adapter.setSelectionMode(false,false);

        }else {
            super.onBackPressed();
        }
    }
}
