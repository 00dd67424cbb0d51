/*
 * Manages collage drafts kept in Realm, each with a JPEG preview in the cache directory named by
 * its draft id. Instance methods share one Realm opened by openRealm. getCollages and deleteDrafts
 * need that Realm open: they throw in debug mode and otherwise return nothing. requestClose defers
 * the close while the saving flag is set, and restoreCollage's completion calls closeIfIdle to
 * carry it out. saveCollage and copyDraft do their work on IO threads with their own short-lived
 * Realm instances. They post CollageUpdatedEvent on the main thread whether they succeed or fail.
 */
package com.LorreLio.potobase.newcollage;

import android.app.Activity;
import android.graphics.Bitmap;
import android.support.annotation.NonNull;
import android.view.View;

import cn.beltevo.gpuimageplus.util.CacheDirectory;

import com.LorreLio.potobase.base.PotoApplication;
import com.LorreLio.potobase.entity.CollageDraft;
import com.LorreLio.potobase.event.EventBus;
import com.LorreLio.potobase.newcollage.view.BraveCollageActivity;
import com.LorreLio.potobase.newcollage.view.BraveCollageActivity.CollageEntity;
import com.LorreLio.potobase.utils.DeepLinkRouter;
import com.LorreLio.potobase.utils.FileUtils;
import com.LorreLio.potobase.widget.mosaic.MosaicUtils;
import com.google.gson.Gson;

import io.realm.Realm;
import io.realm.Sort;
import io.realm.RealmResults;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

import rx.android.schedulers.AndroidSchedulers;
import rx.Observable;
import rx.functions.Func1;
import rx.Subscriber;
import rx.schedulers.Schedulers;

public class CollageManager {
    /**
     * Shared Realm for the instance query and delete methods. It is guarded by the class lock in
     * openRealm, closeRealm, getCollages, copyDraft and deleteDrafts.
     */
    private Realm realm;
    private boolean closeRequested = false;
    /**
     * True while restoreCollage is parsing a draft. It holds back any requested close.
     */
    private boolean saving = false;

    public static CollageManager create() {
        return new CollageManager();
    }

    /**
     * Keeps the current instance unless it is null or realm.isClosed() is true. Any pending close request
     * is cancelled.
     */
    public void openRealm() {
        synchronized (CollageManager.class) {
            if (realm == null || realm.isClosed()) {
                realm = Realm.getDefaultInstance();
            }
            closeRequested = false;
        }
    }

    /**
     * Records the request first, so a close deferred by a running restore still happens once that
     * restore ends.
     */
    public void requestClose() {
        closeRequested = true;
        closeIfIdle();
    }

    /**
     * Closes the Realm only if a close was requested and no restore is running.
     */
    public void closeIfIdle() {
        if (saving || !closeRequested)
            return;
        closeRealm();
    }

    /**
     * Clears the request and nulls the field, so the next openRealm creates a fresh instance.
     */
    private void closeRealm() {
        synchronized (CollageManager.class) {
            if (realm != null && !realm.isClosed()) {
                realm.close();
            }
            closeRequested = false;
            realm = null;
        }
    }


    public boolean isRealmOpen() {
        return (realm != null && !realm.isClosed());
    }

    /**
     * Returns drafts newest first by createTime. The results belong to this manager's Realm and
     * cannot be used once it is closed.
     */
    public RealmResults<CollageDraft> getCollages() {
        synchronized (CollageManager.class) {
            if (!isRealmOpen()) {
                if (PotoApplication.isDebugMode()) {
                    throw new RuntimeException("must called after start() method");
                } else {
                    return null;
                }
            }
            return realm.where(CollageDraft.class).findAll().sort("createTime", Sort.DESCENDING);
        }
    }

    public void restoreCollage(final Activity activity, final View sharedView, final CollageDraft draft) {
        // The draft must still belong to an open Realm. Otherwise its fields cannot be read.
        if (!draft.isValid()) {
            if (PotoApplication.isDebugMode()) {
                throw new RuntimeException("invaild entity realm close too early");
            } else {
                return;
            }
        }
        // Set before the async work starts, so a requestClose during the restore is deferred.
        saving = true;
        // The id and JSON are read here on the calling thread, because Realm objects cannot be
        // read from the IO thread.
        final String draftId = draft.getDraftId();

        Observable.just(draft.getCollageJson())
                .subscribeOn(Schedulers.io())
                .map(new Func1() {
                    @Override
                    public Object call(Object o) {
                        return toCollage((String) o);
                    }

                    public CollageEntity toCollage(String entity) {
                        return new Gson().fromJson(entity, CollageEntity.class);
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber() {
                    @Override
                    public void onNext(Object o) {
                        showCollage((CollageEntity) o);
                    }

                    @Override
                    public void onCompleted() {
                        // Clears the flag first so that closeIfIdle can carry out a close
                        // requested during the restore.
                        saving = false;
                        closeIfIdle();
                    }

                    @Override
                    public void onError(Throwable e) {
                        //启动编辑页面失败
                        saving = false;
                        closeIfIdle();
                    }

                    public void showCollage(CollageEntity entity) {
                        // No launch happens once the activity is finishing.
                        if (!activity.isFinishing()) {
                            DeepLinkRouter.route(activity, DeepLinkRouter.buildUri(BraveCollageActivity.LAUNCHER),
                                    BraveCollageActivity.buildLaunchArgs(draftId, entity, sharedView));
                        }
                    }
                });
    }

    /**
     * 将当前拼图页保存到草稿箱
     *
     * @param id          草稿id，可为{@link CollageDraft#getDraftId()}
     * @param sharedView  用于生成预览图的视图
     * @param collageData 要保存的拼图文件
     */
    public static void saveCollage(@NonNull final String id, View sharedView, CollageEntity collageData) {
        // Captures the view synchronously, before the IO switch, so the preview matches the view
        // at call time.
        final Bitmap bitmap = MosaicUtils.captureViewBitmap(sharedView);


        Observable.just(collageData)
                .subscribeOn(Schedulers.io())
                .map(new Func1() {
                    @Override
                    public Object call(Object o) {
                        return writeDraft((CollageEntity) o);
                    }

                    public CollageDraft writeDraft(CollageEntity collageEntity) {
                        // The file name is the draft id, so saving the same id again overwrites
                        // its preview.
                        File previewFile = getDraftFile(id);

                        FileOutputStream out = null;
                        try {
                            out = new FileOutputStream(previewFile);
                            bitmap.compress(android.graphics.Bitmap.CompressFormat.JPEG, 100, out);
                        } catch (FileNotFoundException e) {
                            e.printStackTrace();
                        } finally {
                            if (out != null) {
                                try {
                                    out.close();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            }
                        }

                        final CollageDraft draft = CollageDraft.createFromCollage(id, collageEntity, previewFile);

                        // Uses its own instance because this runs on an IO thread. It is closed
                        // right after the write.
                        Realm db = Realm.getDefaultInstance();

                        db.executeTransaction(new Realm.Transaction() {
                            @Override
                            public void execute(Realm realm) {
                                // An upsert, so reusing an existing id replaces that draft's row.
                                realm.copyToRealmOrUpdate(draft);
                            }
                        });

                        db.close();
                        return draft;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber() {
                    @Override
                    public void onNext(Object o) {
                        onSaved((CollageDraft) o);
                    }

                    @Override
                    public void onCompleted() {
                        EventBus.getInstance().post(new CollageUpdatedEvent());
                    }

                    @Override
                    public void onError(Throwable e) {
                        EventBus.getInstance().post(new CollageUpdatedEvent());
                    }

                    public void onSaved(CollageDraft draft) {
                    }
                });
    }


    /**
     * Joins the current milliseconds divided by 137 with a random number from 0 to 999. At 1370000
     * ms with a random draw of 42, it gives "10000_42". Ids made in the same 137 ms window differ
     * only in that random part.
     */
    public static String generateDraftId() {
        return (System.currentTimeMillis() / 137 + ("_" + ((int) (1000 * Math.random()))));
    }

    /**
     * Every draft's preview lives directly in the cache directory under its id.
     */
    public static File getDraftFile(String draftId) {
        File draftDir = CacheDirectory.getDir(PotoApplication.getAppContext());
        File draftFile = new File(draftDir, draftId);
        return draftFile;
    }

    /**
     * Makes a new draft with a fresh id. It copies the preview file and reuses the collage JSON.
     */
    public void copyDraft(final CollageDraft draft) {
        synchronized (CollageManager.class) {
            if (!draft.isValid()) {
                if (PotoApplication.isDebugMode()) {
                    throw new RuntimeException("invaild entity realm close too early");
                } else {
                    return;
                }
            }

            // The preview path and JSON are read under the lock on the calling thread, while the
            // draft is still valid.
            Observable.just(new String[]{draft.getPreviewPath(), draft.getCollageJson()})
                    .subscribeOn(Schedulers.io())
                    .map(new Func1() {
                        @Override
                        public Object call(Object o) {
                            return copyDraftFiles((String[]) o);
                        }

                        public CollageDraft copyDraftFiles(String[] args) {
                            String draftId = generateDraftId();
                            File previewFile = new File(args[0]);
                            File previewTargetFile = getDraftFile(draftId);

                            FileUtils.copyFile(previewFile, previewTargetFile, true);

                            // The new draft points at the copied preview, not the source file.
                            final CollageDraft draft = CollageDraft.createFromFile(draftId, args[1], previewTargetFile);

                            Realm db = Realm.getDefaultInstance();
                            db.executeTransaction(new Realm.Transaction() {
                                @Override
                                public void execute(Realm realm) {
                                    realm.copyToRealmOrUpdate(draft);
                                }
                            });
                            db.close();

                            return draft;
                        }
                    })
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Subscriber() {
                        @Override
                        public void onNext(Object o) {
                            onSaved((CollageDraft) o);
                        }

                        @Override
                        public void onCompleted() {
                            EventBus.getInstance().post(new CollageUpdatedEvent());
                        }

                        @Override
                        public void onError(Throwable e) {
                            EventBus.getInstance().post(new CollageUpdatedEvent());
                        }

                        public void onSaved(CollageDraft draft) {
                        }
                    });

        }
    }

    /**
     * Deletes the preview files first, then the matching rows in one transaction. The event is
     * posted right away on the calling thread.
     */
    public void deleteDrafts(List<String> draftIds) {
        synchronized (CollageManager.class) {
            if (!isRealmOpen()) {
                if (PotoApplication.isDebugMode()) {
                    throw new RuntimeException("must called after start() method");
                } else {
                    return;
                }
            }

            String[] ids = draftIds.toArray(new String[draftIds.size()]);
            for (String id : ids) {
                getDraftFile(id).delete();
            }
            final RealmResults drafts = realm.where(CollageDraft.class)
                    .in("draftId", ids).findAll();
            realm.executeTransaction(new Realm.Transaction() {
                @Override
                public void execute(Realm realm) {
                    drafts.deleteAllFromRealm();
                }
            });
            EventBus.getInstance().post(new CollageUpdatedEvent());
        }
    }


}
