/*
 * One process-wide manager keeps running tasks in a map keyed by type, id and version. download
 * adds a task and starts a thread for it; the thread saves the body to a zip beside the target
 * folder, unpacks it, and calls finish. finish acts only if the map still holds that same task
 * object: it removes the task, records the path in the store, emits an update event and posts the
 * listener call to the main thread. cancel and detach only remove the task or change its flags and
 * listener, and the running thread reads those at its next check.
 */
package com.LorreLio.potobase.utils.download;

import android.os.Handler;
import android.os.Looper;
import android.util.AndroidException;

import com.LorreLio.potobase.shop.model.ResourceItem;
import com.LorreLio.potobase.utils.cache.PhotoFileManager;

import io.realm.Realm;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import rx.Observable;
import rx.subjects.PublishSubject;
import rx.subjects.SerializedSubject;
import rx.subjects.Subject;

/**
 * Downloads material bundles (zip files) and unpacks them. A bundle of a type goes to
 * PhotoFileManager's named cache dir for that type, in the folder named by getIndexedFileName(url,
 * ver), the same place the loaders and the store look for it. Progress and completion reach the
 * task's listener on the main thread, and every task's progress also goes to observeProgress().
 */
public class DownloadManager {
    /**
     * Created when the class loads, so getInstance needs no lock.
     */
    private static final DownloadManager instance = new DownloadManager();

    /**
     * Serialized so that onNext calls from several download threads at once reach subscribers one
     * at a time; subscribers get only events emitted after they subscribe.
     */
    private static final Subject<DownloadProgress, DownloadProgress> progressSubject =
            new SerializedSubject<>(PublishSubject.<DownloadProgress>create());
    private static final Subject<ResourceUpdateEvent, ResourceUpdateEvent> updateSubject =
            new SerializedSubject<>(PublishSubject.<ResourceUpdateEvent>create());

    private final OkHttpClient client = new OkHttpClient();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Guarded by synchronizing on the map itself. Insertion order is kept, which decides which
     * task findTask returns.
     */
    private final Map<String, Task> tasks = new LinkedHashMap<>();

    private DownloadManager() {
    }

    public static DownloadManager getInstance() {
        return instance;
    }

    /**
     * Progress of every running task, emitted on the downloading thread.
     */
    public static Observable<DownloadProgress> observeProgress() {
        return progressSubject;
    }

    /**
     * One event per finished task, with its unpacked folder or its error.
     */
    public static Observable<ResourceUpdateEvent> observeUpdates() {
        return updateSubject;
    }

    /**
     * Starts fetching url and returns the task's key. A task already running for the same bundle
     * keeps running and takes the new listener.
     *
     * @param targetDir the folder to unpack into; null for the type's folder in PhotoFileManager
     */
    public String download(int id, String type, int ver, String url, String targetDir, DownloadListener listener) {
        // For example type "font", id 12, ver 3 gives "font_12_3", so a new version of the same
        // bundle is a separate task with its own folder.
        String key = type + "_" + id + "_" + ver;
        synchronized (tasks) {
            Task running = tasks.get(key);
            // The earlier listener is replaced and hears nothing more. targetDir is ignored here,
            // so the running task keeps its own folder.
            if (running != null) {
                running.listener = listener;
                return key;
            }
            String dir = targetDir;
            if (dir == null) {
                dir = PhotoFileManager.getInstance().getNamedCacheDir(type) + File.separator
                        + PhotoFileManager.getInstance().getIndexedFileName(url, ver);
            }
            Task task = new Task(key, id, type, url, dir, listener);
            tasks.put(key, task);
            // The task is in the map before its thread starts, so finish finds it there unless it
            // was cancelled in between.
            new Thread(task, "download-" + key).start();
        }
        return key;
    }

    /**
     * Stops the task; its listener hears nothing more.
     */
    public void cancel(String key) {
        Task task;
        synchronized (tasks) {
            // Once removed, a later finish from this task's thread does nothing, because finish
            // checks that the map still holds it.
            task = tasks.remove(key);
        }
        if (task != null) {
            // The flag stops the copy loop at its next chunk and keeps the catch block from
            // reporting. Cancelling the call makes a blocked execute or read throw, which then
            // ends in that silent catch.
            task.cancelled = true;
            task.listener = null;
            Call call = task.call;
            if (call != null) {
                call.cancel();
            }
        }
    }

    /**
     * Lets the task run on without telling its listener.
     */
    public void detach(String key) {
        synchronized (tasks) {
            Task task = tasks.get(key);
            if (task != null) {
                // The task stays in the map, so it still saves its path and emits its update
                // event; only the listener calls stop.
                task.listener = null;
            }
        }
    }

    /**
     * The running task of the bundle with this id, or null.
     */
    public Task findTask(int id) {
        synchronized (tasks) {
            for (Task task : tasks.values()) {
                // With two versions of one id running, the one started first is returned.
                if (task.id == id) {
                    return task;
                }
            }
        }
        return null;
    }

    /**
     * Progress so far of the bundle with this id, or null when none is downloading.
     */
    public DownloadProgress getProgress(int id) {
        Task task = findTask(id);
        // Copies the counters as they are now. total is 0 before the answer arrives and -1 while
        // the server has given no length.
        return task == null ? null : new DownloadProgress(id, task.downloaded, task.total);
    }

    private void finish(final Task task, final AndroidException error, final String path) {
        synchronized (tasks) {
            // A task that was cancelled, or cancelled and then started again under the same key,
            // finds another object or none here, so its result is dropped.
            if (tasks.get(task.key) != task) {
                return;
            }
            tasks.remove(task.key);
        }
        if (error == null) {
            // Done on the download thread before the listener is posted, so the store row already
            // holds the path when onComplete runs.
            saveResourcePath(task.id, task.type, path);
        }
        // Emitted on the download thread, also for detached tasks.
        updateSubject.onNext(new ResourceUpdateEvent(task.id, path, error));
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                DownloadListener listener = task.listener;
                if (listener != null) {
                    listener.onComplete(task.key, error, path);
                }
            }
        });
    }

    /**
     * Store rows of this bundle learn where it was unpacked.
     */
    private void saveResourcePath(final int id, final String type, final String path) {
        Realm realm = Realm.getDefaultInstance();
        try {
            realm.executeTransaction(new Realm.Transaction() {
                @Override
                public void execute(Realm realm) {
                    ResourceItem item = realm.where(ResourceItem.class).equalTo("id", id).findFirst();
                    // A row with this id but another type is left alone; with no row, nothing
                    // changes.
                    if (item != null && type.equals(item.realmGet$type())) {
                        item.realmSet$absolutePath(path);
                    }
                }
            });
        } finally {
            realm.close();
        }
    }

    public class Task implements Runnable {
        final String key;
        final int id;
        final String type;
        final String url;
        final String dir;
        volatile DownloadListener listener;
        volatile Call call;
        volatile boolean cancelled;
        volatile long downloaded;
        volatile long total;

        Task(String key, int id, String type, String url, String dir, DownloadListener listener) {
            this.key = key;
            this.id = id;
            this.type = type;
            this.url = url;
            this.dir = dir;
            this.listener = listener;
        }

        @Override
        public void run() {
            // A dir of ".../font/abc" downloads to ".../font/abc.zip". The finally block deletes
            // it whatever the outcome.
            File zip = new File(dir + ".zip");
            try {
                // Stored before execute so that cancel from another thread can abort the request.
                call = client.newCall(new Request.Builder().url(url).build());
                Response response = call.execute();
                try {
                    if (!response.isSuccessful()) {
                        throw new IOException("HTTP " + response.code() + " for " + url);
                    }
                    ResponseBody body = response.body();
                    // -1 when the answer carries no length.
                    total = body.contentLength();
                    InputStream in = body.byteStream();
                    OutputStream out = new FileOutputStream(zip);
                    try {
                        byte[] buffer = new byte[8192];
                        int len;
                        while ((len = in.read(buffer)) != -1) {
                            // Checked after each read, so a cancel takes effect within one 8 KB
                            // chunk. Returning still runs the finally blocks, which close the
                            // streams and delete the zip, but finish is skipped.
                            if (cancelled) {
                                return;
                            }
                            out.write(buffer, 0, len);
                            downloaded += len;
                            reportProgress();
                        }
                    } finally {
                        out.close();
                    }
                } finally {
                    response.close();
                }
                // When the length was unknown or zero, the final size is reported once, so
                // listeners see downloaded equal to total.
                if (total <= 0) {
                    total = downloaded;
                    reportProgress();
                }
                File target = new File(dir);
                // Clears any earlier unpacked copy first, so no files from a former unpack stay
                // beside the new ones.
                PhotoFileManager.deleteFileTree(target);
                PhotoFileManager.unzip(zip.getAbsolutePath(), dir);
                finish(this, null, target.getAbsolutePath());
            } catch (Exception e) {
                // A cancelled task stays silent. Otherwise the partly unpacked folder is removed
                // and the error is reported with the url as its message.
                if (!cancelled) {
                    PhotoFileManager.deleteFileTree(new File(dir));
                    finish(this, new AndroidException(url, e), null);
                }
            } finally {
                zip.delete();
            }
        }

        private void reportProgress() {
            // Snapshot, so the posted runnable reports the values from this moment and not later
            // ones.
            final long current = downloaded;
            final long length = total;
            progressSubject.onNext(new DownloadProgress(id, current, length));
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    DownloadListener l = listener;
                    // Read on the main thread when the runnable runs, so progress queued before a
                    // cancel or detach is dropped.
                    if (l != null && !cancelled) {
                        l.onProgress(key, current, length);
                    }
                }
            });
        }
    }

    public interface DownloadListener {
        void onProgress(String key, long downloaded, long total);

        /**
         * error is null on success, and path is then the unpacked folder.
         */
        void onComplete(String key, AndroidException error, String path);
    }

    public static class DownloadProgress {
        public final int id;
        public final long downloaded;
        public final long total;

        /**
         * total is -1 when the server sent no length, so a fraction computed from it must check
         * that first.
         */
        public DownloadProgress(int id, long downloaded, long total) {
            this.id = id;
            this.downloaded = downloaded;
            this.total = total;
        }
    }

    public static class ResourceUpdateEvent {
        public final int id;
        public final String path;
        public final AndroidException error;

        /**
         * error is null on success, and path is then the unpacked folder; on failure path is null.
         */
        public ResourceUpdateEvent(int id, String path, AndroidException error) {
            this.id = id;
            this.path = path;
            this.error = error;
        }
    }
}
