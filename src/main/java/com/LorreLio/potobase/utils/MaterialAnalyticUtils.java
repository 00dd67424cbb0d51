/*
 * Counts how often each material is shown, clicked, downloaded and used, and uploads those counts.
 * Counts collect in two in-memory entities held in AppStateHolder, which the ensure methods create
 * on first use. recordCount fills selectedMaterial, and recordHomeCount fills pendingMaterial,
 * which is marked as from home. saveEntity queues an entity by appending it to a list stored in
 * shared preferences as Base64 of Java serialization. uploadPendingAnalytics then sends the queue
 * head by head, deleting each by analyticId once the server answers. The static synchronized
 * methods share the class lock, so their queue reads and writes do not interleave.
 */
package com.LorreLio.potobase.utils;

import android.util.Base64;
import android.util.Log;

import com.LorreLio.potobase.base.ResourceUtils;
import com.LorreLio.potobase.config.AppStateHolder;
import com.LorreLio.potobase.entity.MaterialAnalyticEntity;
import com.LorreLio.potobase.entity.MaterialAnalyticInnerEntity;
import com.LorreLio.potobase.shop.model.MaterialApiService;
import com.LorreLio.potobase.utils.apimanager.RESTfulFactory;
import com.google.gson.Gson;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONObject;

public class MaterialAnalyticUtils {

    private static String logTag = "MaterialAnalyticUtils";

    public enum CountType {
        SHOW(0), CLICK(1), DOWNLOAD(2), USE(3);

        final int nativeInt;

        CountType(int nativeInt) {
            this.nativeInt = nativeInt;
        }
    }

    /**
     * While true, a request is in flight, and further calls return at once so only one upload
     * chain runs. The success path clears it, and onError when its delayed retry starts.
     */
    private static boolean uploading = false;

    /**
     * Sends only the first stored entity per request. On success that entity is deleted and the
     * method calls itself, so the queue drains one entity per round trip. On error nothing is
     * deleted, and the same first entity is sent again a minute later.
     */
    public static synchronized void uploadPendingAnalytics() {
        if (uploading) {
            return;
        }
        List<MaterialAnalyticEntity> list = loadEntityList();
        // An empty queue, a missing key and unreadable stored data all return here with uploading
        // still false, so a later call can start afresh.
        if (list == null || list.size() <= 0) {
            return;
        }
        //先把现有的记录提交完后，再进行下一步统计
        uploading = true;
        final MaterialAnalyticEntity entity = list.get(0);

        Gson gson = new Gson();
        // Only the per-material list becomes the JSON body; the entity's analyticId and origin are
        // not in it. The origin travels as the first argument of analyticMaterial instead.
        String jsonStr = gson.toJson(entity.getInnerEntityList());
        // The JSON text is sent as the request body under the media type multipart/form-data.
        RequestBody body = RequestBody.create(MediaType.parse("multipart/form-data"), jsonStr);
        // From.home maps to "home", and any other origin, null included, maps to "all". The class
        // lock is released once the request is subscribed, so during the round trip only the
        // uploading flag keeps other calls from starting a second chain.
        RESTfulFactory.getInstance().createJson(MaterialApiService.class)
                .analyticMaterial(entity.getFrom() == MaterialAnalyticEntity.From.home ? "home" : "all", body)
                .subscribeOn(rx.schedulers.Schedulers.io())
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new rx.Subscriber() {
                    @Override
                    public void onCompleted() {
                        Log.i(logTag, "---onCompleted>");
                    }

                    @Override
                    public void onError(Throwable e) {
                        Log.i(logTag, "---onError>");
                        // The retry waits a minute, so an offline phone or a failing server is not
                        // sent the same entity again at once. Clear the flag before recursing,
                        // otherwise the recursive call would see it set and return without
                        // retrying.
                        rx.Observable.timer(1, TimeUnit.MINUTES, rx.android.schedulers.AndroidSchedulers.mainThread())
                                .subscribe(new rx.functions.Action1<Long>() {
                                    @Override
                                    public void call(Long tick) {
                                        uploading = false;
                                        uploadPendingAnalytics();
                                    }
                                });
                    }

                    @Override
                    public void onNext(Object o) {
                        // Callbacks are observed on the main thread, so deleting the entity,
                        // clearing the flag and starting the next upload all happen there.
                        handleResponse((JSONObject) o);
                    }

                    public void handleResponse(JSONObject response) {
                        Log.i(logTag, "---onNext>" + response);
                        // Removes every stored entity whose analyticId equals this one's, so
                        // duplicates of it in the queue are dropped together.
                        deleteEntity(entity);

                        // As in onError, the flag is cleared first. The call then sends the next
                        // head, or returns on an empty queue, which ends the chain.
                        uploading = false;
                        uploadPendingAnalytics();
                    }
                });
    }

    /**
     * Adds one to the chosen counter of the material's record in selectedMaterial, creating the
     * entity and the record on first use. The list is searched linearly by materialId, and only
     * the first match changes. Example: recordCount(CLICK, 42) twice leaves one record for 42 with
     * a click count of 2. The first call creates it with 1, and the second adds 1.
     */
    public static void recordCount(CountType countType, int materialId) {
        MaterialAnalyticUtils.ensureCurrentEntity();

        boolean found = false;
        for (int i = 0; i < AppStateHolder.selectedMaterial.getInnerEntityList().size(); i++) {
            if (AppStateHolder.selectedMaterial.getInnerEntityList().get(i).getMaterialId() == materialId) {
                switch (countType) {
                    case SHOW:
                        AppStateHolder.selectedMaterial.getInnerEntityList().get(i).setShowCount(AppStateHolder.selectedMaterial.getInnerEntityList().get(i).getShowCount() + 1);
                        break;
                    case CLICK:
                        AppStateHolder.selectedMaterial.getInnerEntityList().get(i).setClickCount(AppStateHolder.selectedMaterial.getInnerEntityList().get(i).getClickCount() + 1);
                        break;
                    case DOWNLOAD:
                        AppStateHolder.selectedMaterial.getInnerEntityList().get(i).setDownloadCount(AppStateHolder.selectedMaterial.getInnerEntityList().get(i).getDownloadCount() + 1);
                        break;
                    case USE:
                        AppStateHolder.selectedMaterial.getInnerEntityList().get(i).setUseCount(AppStateHolder.selectedMaterial.getInnerEntityList().get(i).getUseCount() + 1);
                        break;
                }
                found = true;
                break;
            }
        }
        // For a new record only this event's counter is set to 1; the other counters keep the
        // values MaterialAnalyticInnerEntity starts them with.
        if (!found) {
            MaterialAnalyticInnerEntity innerEntity = new MaterialAnalyticInnerEntity();
            innerEntity.setMaterialId(materialId);
            switch (countType) {
                case SHOW:
                    innerEntity.setShowCount(1);
                    break;
                case CLICK:
                    innerEntity.setClickCount(1);
                    break;
                case DOWNLOAD:
                    innerEntity.setDownloadCount(1);
                    break;
                case USE:
                    innerEntity.setUseCount(1);
                    break;
            }
            AppStateHolder.selectedMaterial.getInnerEntityList().add(innerEntity);
        }
    }

    /**
     * Same counting as recordCount, applied to pendingMaterial, whose home origin makes its upload
     * go out as "home".
     */
    public static void recordHomeCount(CountType countType, int materialId) {
        MaterialAnalyticUtils.ensureHomeEntity();

        boolean found = false;
        for (int i = 0; i < AppStateHolder.pendingMaterial.getInnerEntityList().size(); i++) {
            if (AppStateHolder.pendingMaterial.getInnerEntityList().get(i).getMaterialId() == materialId) {
                switch (countType) {
                    case SHOW:
                        AppStateHolder.pendingMaterial.getInnerEntityList().get(i).setShowCount(AppStateHolder.pendingMaterial.getInnerEntityList().get(i).getShowCount() + 1);
                        break;
                    case CLICK:
                        AppStateHolder.pendingMaterial.getInnerEntityList().get(i).setClickCount(AppStateHolder.pendingMaterial.getInnerEntityList().get(i).getClickCount() + 1);
                        break;
                    case DOWNLOAD:
                        AppStateHolder.pendingMaterial.getInnerEntityList().get(i).setDownloadCount(AppStateHolder.pendingMaterial.getInnerEntityList().get(i).getDownloadCount() + 1);
                        break;
                    case USE:
                        AppStateHolder.pendingMaterial.getInnerEntityList().get(i).setUseCount(AppStateHolder.pendingMaterial.getInnerEntityList().get(i).getUseCount() + 1);
                        break;
                }
                found = true;
                break;
            }
        }
        if (!found) {
            MaterialAnalyticInnerEntity innerEntity = new MaterialAnalyticInnerEntity();
            innerEntity.setMaterialId(materialId);
            switch (countType) {
                case SHOW:
                    innerEntity.setShowCount(1);
                    break;
                case CLICK:
                    innerEntity.setClickCount(1);
                    break;
                case DOWNLOAD:
                    innerEntity.setDownloadCount(1);
                    break;
                case USE:
                    innerEntity.setUseCount(1);
                    break;
            }
            AppStateHolder.pendingMaterial.getInnerEntityList().add(innerEntity);
        }
    }

    /**
     * Creates selectedMaterial on first use; its origin is not set here. Its id is the current
     * time in milliseconds modulo 1,000,000,000, which always fits in an int. For example,
     * 5,000,000,123 ms gives 123.
     */
    public static void ensureCurrentEntity() {
        if (AppStateHolder.selectedMaterial == null) {
            AppStateHolder.selectedMaterial = new MaterialAnalyticEntity();
            AppStateHolder.selectedMaterial.setAnalyticId((int) (System.currentTimeMillis() % 1000000000));
            AppStateHolder.selectedMaterial.setInnerEntityList(new ArrayList<MaterialAnalyticInnerEntity>());
        }
        // An entity that exists but has no list gets an empty one, so the record methods can call
        // size() and add() on it.
        if (AppStateHolder.selectedMaterial.getInnerEntityList() == null) {
            AppStateHolder.selectedMaterial.setInnerEntityList(new ArrayList<MaterialAnalyticInnerEntity>());
        }
    }


    /**
     * Like ensureCurrentEntity, but marks the entity From.home and adds 10 ms before the modulo.
     * Two entities created in the same millisecond thus get ids 10 apart. Since deleteEntity
     * matches by id, equal ids would make deleting one queued entity remove the other as well.
     */
    public static void ensureHomeEntity() {
        if (AppStateHolder.pendingMaterial == null) {
            AppStateHolder.pendingMaterial = new MaterialAnalyticEntity();
            AppStateHolder.pendingMaterial.setAnalyticId((int) ((System.currentTimeMillis() + 10) % 1000000000));
            AppStateHolder.pendingMaterial.setInnerEntityList(new ArrayList<MaterialAnalyticInnerEntity>());
            AppStateHolder.pendingMaterial.setFrom(MaterialAnalyticEntity.From.home);
        }
        if (AppStateHolder.pendingMaterial.getInnerEntityList() == null) {
            AppStateHolder.pendingMaterial.setInnerEntityList(new ArrayList<MaterialAnalyticInnerEntity>());
        }
    }

    /**
     * Returns null, not an empty list, when nothing is stored or the text cannot be decoded or
     * deserialized; the exception is only printed. The cast is unchecked, so a wrong element type
     * shows up only when an element is used as MaterialAnalyticEntity.
     */
    public synchronized static List<MaterialAnalyticEntity> loadEntityList() {
        List<MaterialAnalyticEntity> list = null;
        String entryStr = ResourceUtils.getPreferences("filename_source_package").getString("key_material_analytic", null);
        if (entryStr != null) {
            try {
                byte[] src = Base64.decode(entryStr, Base64.DEFAULT);
                ByteArrayInputStream bais = new ByteArrayInputStream(src);
                ObjectInputStream ois = new ObjectInputStream(bais);
                list = (List<MaterialAnalyticEntity>) ois.readObject();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return list;
    }


    /**
     * Reads, appends to and rewrites the whole list; a null entity is ignored. When stored data is
     * missing or unreadable the list starts empty, so unreadable data is replaced by a one-element
     * list.
     */
    public synchronized static void saveEntity(MaterialAnalyticEntity entity) {
        if (entity == null) {
            return;
        }
        List<MaterialAnalyticEntity> list = loadEntityList();
        if (list == null) {
            list = new ArrayList<>();
        }
        list.add(entity);
        saveEntityList(list);
    }

    /**
     * Removes every entry with an equal analyticId and writes the list back even if nothing
     * matched. Missing or unreadable data ends up replaced by an empty list.
     */
    public synchronized static void deleteEntity(MaterialAnalyticEntity entity) {
        if (entity == null) {
            return;
        }

        List<MaterialAnalyticEntity> list = loadEntityList();
        if (list == null) {
            list = new ArrayList<>();
        }
        Iterator listIterator = list.listIterator();
        while (listIterator.hasNext()) {
            MaterialAnalyticEntity next = (MaterialAnalyticEntity) listIterator.next();
            if (next.getAnalyticId() == entity.getAnalyticId()) {
                listIterator.remove();
            }
        }
        saveEntityList(list);
    }


    /**
     * A null list is stored as an empty one. Every element must be serializable. Otherwise
     * writeObject throws NotSerializableException, which is an IOException, and nothing is saved.
     * apply() updates the in-memory preferences at once and writes to disk in the background, so
     * loadEntityList sees the change immediately.
     */
    public synchronized static void saveEntityList(List<MaterialAnalyticEntity> list) {
        try {
            if (list == null) {
                list = new ArrayList<>();
            }
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            ObjectOutputStream oos = new ObjectOutputStream(baos);
            oos.writeObject(list);
            String entryStr = Base64.encodeToString(baos.toByteArray(), Base64.DEFAULT);
            ResourceUtils.getPreferences("filename_source_package").edit().putString("key_material_analytic", entryStr).apply();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

}
