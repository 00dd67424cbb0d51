/*
 * Manages the app's image and data files on disk. It finds and creates the cache, temp, restore,
 * label, filter, sticker and public album directories, writes bitmaps into them, copies files and
 * deletes directory trees. A singleton built on first use stores the cache root and, if external
 * storage is mounted at that moment, the external root in static fields that the instance methods
 * read. getRestoreDir runs the legacy temp.png migration on every call, and getTempFile builds on
 * it. The nested Observable subclasses do their work when a subscriber subscribes: saving a stream
 * with an optional MD5 check, extracting a zip through unzip, and reading or writing JSON in the
 * jsoncache directory.
 */
package com.LorreLio.potobase.utils.cache;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.WorkerThread;
import android.text.TextUtils;
import android.util.Log;

import com.LorreLio.potobase.R;
import com.LorreLio.potobase.base.PotoApplication;
import com.LorreLio.potobase.base.ResourceUtils;
import com.LorreLio.potobase.utils.Md5Utils;
import com.LorreLio.potobase.utils.StorageUtils;
import com.LorreLio.potobase.utils.StringUtils;
import com.LorreLio.potobase.utils.billing.BillingManager;
import com.LorreLio.potobase.utils.network.MaterialDataManager;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.json.JSONObject;

import rx.Observable;
import rx.Subscriber;

public class PhotoFileManager {
    /**
     * Set only if external storage was mounted when the singleton was constructed; otherwise it
     * stays null.
     */
    private static String externalRoot = null;
    private static String cacheRoot = null;
    /**
     * Assigned by getInstance on its first call and reused afterwards.
     */
    private static PhotoFileManager instance;
    private String logTag = "FileUtils";
    /**
     * Once mkdirs succeeds this becomes true, and getTempImagesDir no longer checks for or creates
     * the directory. If the directory already existed, it stays false and the check runs on every
     * call.
     */
    private Boolean tempDirCreated = false;

    private PhotoFileManager() {
        // This static field is written by the instance constructor, so static helpers that need it
        // call getInstance first.
        cacheRoot = PotoApplication.getAppContext().getCacheDir().getPath();
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            externalRoot = Environment.getExternalStorageDirectory().getPath();
        }
    }

    /**
     * Builds the instance on the first call. There is no locking around the null check.
     */
    public static PhotoFileManager getInstance() {
        if (instance == null) {
            instance = new PhotoFileManager();
        }
        return instance;
    }

    /**
     * Uses mkdir, which creates only the last path level, and ignores its result, so the path is
     * returned even if creation failed.
     */
    public String getImgCacheDir() {
        String path = cacheRoot + "/ImgCache";
        File file = new File(path);
        if (!file.exists()) {
            file.mkdir();
        }
        return path;
    }

    /**
     * The path is nested two levels below cacheRoot, so mkdirs is needed here rather than mkdir.
     */
    public String getTempImagesDir() {
        String path = cacheRoot + "/photable/TemImages";
        if (!tempDirCreated) {
            File file = new File(path);
            if (!file.exists()) {
                tempDirCreated = file.mkdirs();
            }
        }
        return path;
    }

    /**
     * Goes through getRestoreDir, so a legacy temp.png is migrated into the restore directory
     * before this File is returned.
     */
    public synchronized File getTempFile() {
        return new File(getRestoreDir(), "temp.png");
    }

    /**
     * Creates Pictures and Album_Photable if they are missing, but not the file itself. The caller
     * gets a File to write to.
     */
    public File getAlbumFile(String fileName) {
        File root = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        if (!root.exists() || !root.isDirectory()) {
            root.mkdirs();
        }
        File album = new File(root, "Album_Photable");
        if (!album.exists() || !album.isDirectory()) {
            album.mkdirs();
        }
        File file = new File(album, fileName);
        return file;
    }

    public void migrateRestoreImages() {
        // Move temp.png from the PotoRestoreImages folder (external or cache) to the internal restore dir
        File targetDir = PotoApplication.getAppContext().getDir("restore", Context.MODE_PRIVATE);
        if (!targetDir.exists()) {
            targetDir.mkdirs();
        }
        // The legacy folder is chosen by the mount state at call time, not at construction.
        // Mounted storage means the external root is used; otherwise the cache root is used.
        String oldPath = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED) ? externalRoot + "/photable/PotoRestoreImages" : cacheRoot + "/photable/PotoRestoreImages";
        File dir = new File(oldPath);
        if (dir.exists()) {
            File file = new File(dir, "temp.png");
            if (file.exists()) {
                File newFile = new File(targetDir, "temp.png");
                // The legacy copy is deleted right after the copy call, so the file is not
                // migrated a second time on later calls.
                StorageUtils.copyFile(file, newFile);
                file.delete();
            }
            // The legacy folder is removed only when nothing else is left in it.
            if (dir.list() != null && dir.list().length == 0) {
                dir.delete();
            }
        }
    }

    /**
     * Runs the migration on every call. This is how callers such as getTempFile see a migrated
     * temp.png.
     */
    public synchronized String getRestoreDir() {
        File dir = PotoApplication.getAppContext().getDir("restore", Context.MODE_PRIVATE);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        migrateRestoreImages();
        return dir.getAbsolutePath();
    }

    /**
     * Saves the image at path into Pictures/Album_Photable under a timestamped name and returns
     * its file Uri. It returns null if path is null or if the copy fails. Premium users get an
     * unchanged copy; everyone else gets the watermark drawn in the bottom-right corner.
     */
    @WorkerThread
    public Uri saveWatermarkedImage(String path) {
        Uri uri = null;
        if(path != null){
            File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Album_Photable");
            if(!dir.exists()){
                dir.mkdirs();
            }

            File file = new File(dir, System.currentTimeMillis() + "picture.png");
            if (BillingManager.getInstance().updatePremiumState()) {
                if (copyFile(path, file.getPath())) {
                    uri = Uri.fromFile(file);
                }
            } else {
                BitmapFactory.Options opt = new BitmapFactory.Options();
                // Canvas can only draw on a mutable bitmap, so the decode must ask for one.
                opt.inMutable = true;
                Bitmap bitmap = BitmapFactory.decodeFile(path, opt);
                Canvas canvas = new Canvas(bitmap);
                Bitmap miniBmp = ResourceUtils.getBitmap2(R.drawable.edit_watermark);
                int bmpWidth = bitmap.getWidth();
                int bmpHeight = bitmap.getHeight();
                int smallLen = Math.min(bmpWidth, bmpHeight);
                // Sizes use units of the shorter side divided by 344: the mark is 40 by 20 units
                // with an 8-unit margin. For a 1376x1032 image, a unit is 3 px, so the rectangle
                // is left 1232, top 948, right 1352, bottom 1008.
                float k = 1.0f / 344;
                float _8pix = smallLen * k * 8;
                canvas.drawBitmap(miniBmp, null,new RectF(bmpWidth - smallLen * k * 40 - _8pix, bmpHeight - smallLen * k * 20 - _8pix,
                        bmpWidth - _8pix, bmpHeight - _8pix), new Paint());
                FileOutputStream outputStream;
                try {
                    outputStream = new FileOutputStream(file);
                    // The watermarked bitmap is encoded as JPEG at quality 100, and then its
                    // memory is released with recycle.
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
                    bitmap.recycle();
                    uri = Uri.fromFile(file);
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                    // If the output file cannot be opened, this falls back to a plain copy without
                    // the watermark.
                    if (copyFile(path, file.getPath())) {
                        uri = Uri.fromFile(file);
                    }
                }
            }
        }
        return uri;
    }




    /**
     * Returns false if the source does not exist or an IOException occurs. Any existing
     * destination is overwritten. The copy uses a 1 KB buffer.
     */
    public boolean copyFile(String old, String newPath) {
        File file = new File(old);
        if (!file.exists())
            return false;
        try {
            FileInputStream inputStream = new FileInputStream(new File(old));
            int len;
            byte[] buffer = new byte[1024];
            FileOutputStream outputStream = new FileOutputStream(new File(newPath));
            while ((len = inputStream.read(buffer)) != -1) {
                outputStream.write(buffer, 0, len);
            }
            inputStream.close();
            outputStream.close();
            return true;
        } catch (IOException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Returns null for a null or empty name. Otherwise Context.getDir creates the private
     * directory if needed and returns it.
     */
    public String getNamedCacheDir(String name) {
        if (name == null || name.length() <= 0) {
            return null;
        }

        File dir = PotoApplication.getAppContext().getDir(name, Context.MODE_PRIVATE);
        return dir.getAbsolutePath();
    }

    /**
     * Like the filter and sticker getters below, this relies on getDir to create the private
     * directory.
     */
    public String getLabelDir() {
        File dir = PotoApplication.getAppContext().getDir("label", Context.MODE_PRIVATE);
        return dir.getAbsolutePath();
    }

    public String getFilterDir() {
        File dir = PotoApplication.getAppContext().getDir("filter", Context.MODE_PRIVATE);
        return dir.getAbsolutePath();
    }

    public String getStickerDir() {
        File dir = PotoApplication.getAppContext().getDir("sticker", Context.MODE_PRIVATE);
        return dir.getAbsolutePath();
    }

    /**
     * Points into the same jsoncache directory that JsonReadTask and JsonWriteTask use.
     */
    public static String getServerJsonPath() {
        File dir = PotoApplication.getAppContext().getDir("jsoncache", Context.MODE_PRIVATE);
        return dir.getAbsolutePath() + File.separator + "file_server_json_preall.json";
    }

    /**
     * Keeps the part of the last path segment before its first dot and appends the index. For
     * example, "/a/b/photo.edit.png" with index 2 gives "photo_2". An empty name gives null.
     */
    public String getIndexedFileName(String filename, int index) {
        String newName = null;
        if (!TextUtils.isEmpty(filename)) {
            String baseName = getFileName(filename);
            if (baseName != null) {
                String[] nameParts = baseName.split("\\.");
                newName = nameParts[0] + "_" + index;
            }
        }
        return newName;
    }

    public Uri saveTempBitmap2(String filename, Bitmap share) {
        // Drops every non-word character, so "my-pic.1" becomes "mypic1". The PNG extension is
        // added below.
        filename = filename.replaceAll("[^\\w]", "");
        FileOutputStream fos;
        Uri uri = null;
        // A null bitmap returns null without touching the disk. Any existing file with the same
        // name is deleted first, and a failed write also returns null.
        if (share != null) {
            String path = getTempImagesDir();
            File dir = new File(path);
            // This checks the directory itself because getTempImagesDir may skip creating it after
            // clearTempImages removed it.
            if (!dir.exists()) {
                dir.mkdirs();
            }
            File tmpFile = new File(path + File.separator + filename + ".png");
            if (tmpFile.exists()) {
                tmpFile.delete();
            }
            try {
                tmpFile.createNewFile();
                fos = new FileOutputStream(tmpFile);
                share.compress(Bitmap.CompressFormat.PNG, 100, fos);
                fos.flush();
                fos.close();
                uri = Uri.fromFile(tmpFile);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                Log.i(logTag, "saveTempBitmap() has FileNotFoundException !");
            } catch (IOException e) {
                e.printStackTrace();
                Log.i(logTag, "saveTempBitmap() has IOException !");
            }
        }
        return uri;
    }

    public Bitmap loadBitmap(Uri uri) {
        return uri == null ? null : BitmapFactory.decodeFile(getPathFromUri(uri));
    }

    /**
     * Deletes depth-first so that each directory is empty before its own delete. A null listFiles
     * result is treated like an empty directory, and delete results are ignored.
     */
    public void deleteRecursively(File file) {
        if (file != null && file.exists()) {
            if (file.isFile()) {
                file.delete();
            } else if (file.isDirectory()) {
                File[] children = file.listFiles();
                if (children == null || children.length == 0) {
                    file.delete();
                } else {
                    for (File child : children) {
                        deleteRecursively(child);
                    }
                    file.delete();
                }
            }
        }
    }

    /**
     * Removes the temp directory itself, not just its contents.
     */
    public void clearTempImages() {
        String path = getTempImagesDir();
        File file = new File(path);
        deleteRecursively(file);
    }

    /**
     * Uris with no scheme or with the file scheme use their path directly. Content Uris are looked
     * up through the MediaStore DATA column. Any other scheme, a missing row or column, or a query
     * exception gives null.
     */
    public String getPathFromUri(Uri uri) {
        String path = null;
        if (uri != null) {
            String scheme = uri.getScheme();
            if (scheme == null) {
                path = uri.getPath();
            } else if (ContentResolver.SCHEME_FILE.equals(scheme)) {
                path = uri.getPath();
            } else if (ContentResolver.SCHEME_CONTENT.equals(scheme)) {
                Cursor cursor = null;
                try {
                    cursor = PotoApplication.getAppContext().getContentResolver().query(uri, new String[]{MediaStore.Images.ImageColumns.DATA}, null, null, null);
                    if (cursor != null && cursor.moveToFirst()) {
                        int columnIndex = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
                        if (columnIndex > -1) {
                            path = cursor.getString(columnIndex);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }
            }
        }
        return path;
    }

    /**
     * Same directory as getAlbumFile, but this version does not create it.
     */
    public static File getAlbumDir() {
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        dir = new File(dir, "Album_Photable");
        return dir;
    }

    /**
     * 解压统一处理
     *
     * @param zipPath     zip待解压的zip包
     * @param descDirPath 解压路径
     * @throws IOException
     */
    public static void unzip(String zipPath, String descDirPath) throws IOException {

        String temp;

        File targetFile, parentFile;

        ZipInputStream zipInputStream;
        BufferedOutputStream bufferedOutputStream;

        ZipEntry zipEntry;

        byte buffer[] = new byte[2048];
        int len;

        // The trailing slash lets entry names be appended directly to form child paths.
        if (!descDirPath.endsWith("/")) {
            descDirPath += "/";
        }
        File descDir = new File(descDirPath);
        if (!descDir.isDirectory()) {
            descDir.mkdirs();
        }
        // Entries must stay inside the target directory
        String canonicalDescDir = descDir.getCanonicalPath() + File.separator;
        zipInputStream = new ZipInputStream(new BufferedInputStream(new FileInputStream(zipPath), 2048));
        try {
            while ((zipEntry = zipInputStream.getNextEntry()) != null) {
                temp = descDirPath + zipEntry.getName();
                targetFile = new File(temp);
                // Appending the separator to both sides stops a sibling such as /d/outX from
                // matching /d/out/, and still lets the directory itself match. An entry "../x"
                // under /d/out resolves to /d/x/ and is rejected.
                String canonicalTarget = targetFile.getCanonicalPath() + File.separator;
                if (!canonicalTarget.startsWith(canonicalDescDir)) {
                    throw new IOException("Zip entry outside target directory: " + zipEntry.getName());
                }
                if (zipEntry.isDirectory()) {
                    if (!targetFile.isDirectory()) {
                        targetFile.mkdirs();
                    }
                } else {
                    parentFile = targetFile.getParentFile();
                    if (parentFile != null && !parentFile.isDirectory()) {
                        parentFile.mkdirs();
                    }
                    // Each file entry gets its own output stream, closed in finally even if the
                    // copy fails. The shared read loop ends at the end of the current entry.
                    bufferedOutputStream = new BufferedOutputStream(new FileOutputStream(targetFile), 2048);
                    try {
                        while ((len = zipInputStream.read(buffer, 0, 2048)) != -1) {
                            bufferedOutputStream.write(buffer, 0, len);
                        }
                        zipInputStream.closeEntry();
                    } finally {
                        bufferedOutputStream.flush();
                        bufferedOutputStream.close();
                    }
                }
            }
        } finally {
            zipInputStream.close();
        }
    }

    /**
     * Returns the last segment after "/". Trailing empty parts are dropped by split, so "a/b/"
     * gives "b", "/" gives null, and an empty input gives null.
     */
    public static String getFileName(String filePath) {
        String fileName = null;
        if (!TextUtils.isEmpty(filePath)) {
            String[] pathSplits = filePath.split("/");
            if (pathSplits.length > 0) {
                fileName = pathSplits[pathSplits.length - 1];
            }
        }
        return fileName;
    }

    /**
     * Writes to a temp name first and renames it to the real name, so the real name never points
     * at a half-written PNG. The temp suffix is the current millisecond count mod 1000; for
     * example, "foo.png" becomes "foo.pngtemp567". Static synchronization serializes all callers.
     */
    public synchronized static void saveBitmapSafely(Bitmap img, String filename, boolean overwrite) {
        if (StringUtils.isBlank(filename) || img == null) {
            return;
        }

        String path = PhotoFileManager.getInstance().getImgCacheDir();
        File dir = new File(path);
        if (!dir.exists()) {
            dir.mkdirs();
        }

        File fileTemp = new File(path + File.separator + filename + "temp" + System.currentTimeMillis() % 1000);
        File fileReal = new File(path + File.separator + filename);
        // With overwrite false, an existing cached file is kept and nothing is written.
        if (!fileReal.exists() || overwrite) {
            BufferedOutputStream bos = null;
            Log.d("skia", "save " + fileTemp.toString());
            try {
                bos = new BufferedOutputStream(new FileOutputStream(fileTemp));

                img.compress(Bitmap.CompressFormat.PNG, 100, bos);
                bos.flush();
            } catch (FileNotFoundException e1) {
                e1.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if(null != bos){
                    try {
                        bos.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                // The temp file takes the real name unless one exists and overwrite is false.
                if (!fileReal.exists() || overwrite)
                    fileTemp.renameTo(fileReal);
            }
        }
    }

    public static String resolveCachedPath(String path) {
        if (!StringUtils.isBlank(path)) {
            int start = path.lastIndexOf("/");
            if (start > 0) {
                String dir = PhotoFileManager.getInstance().getImgCacheDir();
                File cacheDir = new File(dir);
                if (!cacheDir.exists()) {
                    cacheDir.mkdirs();
                }
                String filename = path.substring(start);
                String cachePath = dir + File.separator + filename;
                if (new File(cachePath).exists()) {
                    path = cachePath;
                }
            }
        }
        return path;
    }

    /**
     * Returns the text from the last dot, including the dot, so "a/photo.png" gives ".png". A dot
     * at index 0, as in ".hidden", or no dot at all gives an empty string.
     */
    public static String getFileExtension(String path) {
        if (!StringUtils.isBlank(path)) {
            int start = path.lastIndexOf(".");
            if (start > 0) {
                return path.substring(start);
            }
        }
        return "";
    }

    /**
     * Unlike deleteRecursively, this has no null check on the argument or on the listFiles result.
     */
    public static void deleteFileTree(File fileTree) {
        if (!fileTree.exists()) {
            return;
        }
        if (fileTree.isFile()) {
            fileTree.delete();
        } else {
            File[] files = fileTree.listFiles();
            for (int i = 0; i < files.length; i++) {
                deleteFileTree(files[i]);
            }
            fileTree.delete();
        }
    }

    /**
     * Copies inputStream into storageDir/filename, replacing any existing file, and emits the
     * saved path once.
     */
    public static class StreamSaveTask extends Observable<String> {
        public StreamSaveTask(final InputStream inputStream, final String storageDir, final String filename, final String sign) {
            super(new OnSubscribe() {
                @Override
                public void call(Object o) {
                    // Receives a raw Subscriber and passes it on to the typed subscribe below.
                    subscribe((Subscriber) o);
                }

                public void subscribe(Subscriber<? super String> subscriber) {
                    // A blank sign skips verification. A mismatch or a hashing failure ends in
                    // onError before any file is touched. Hashing reads the whole stream, so it
                    // is buffered and read again from the start for the copy.
                    final BufferedInputStream in = new BufferedInputStream(inputStream);
                    if (!StringUtils.isBlank(sign)) {
                        try {
                            // A limit of Integer.MAX_VALUE lets the buffer hold the whole stream
                            // so that reset works after hashing. Memory grows with the stream
                            // size.
                            in.mark(Integer.MAX_VALUE);
                            String signature = Md5Utils.computeMd5(in);
                            if (!sign.equals(signature)) {
                                throw new Exception("MD5 error");
                            }
                            in.reset();
                        } catch (Exception e) {
                            e.printStackTrace();
                            subscriber.onError(e);
                            return;
                        }
                    }
                    byte[] buffer = new byte[2048];
                    try {
                        File dir = new File(storageDir);
                        if (!dir.exists())
                            dir.mkdirs();
                        File file = new File(dir, filename);
                        if (file.exists()) {
                            file.delete();
                        }
                        FileOutputStream out = new FileOutputStream(file);
                        int count;
                        while ((count = in.read(buffer)) != -1) {
                            out.write(buffer, 0, count);
                        }
                        out.flush();
                        // The emitted path joins the directory and name with "/" rather than
                        // File.separator.
                        subscriber.onNext(storageDir + "/" + filename);   // 返回最终保存的文件路径
                        subscriber.onCompleted();
                    } catch (Exception e) {
                        subscriber.onError(e);
                    }
                }
            });
        }
    }

    /**
     * Runs unzip on subscribe and emits extractPath on success. An IOException, including a
     * rejected entry path, goes to onError.
     */
    public static class ZipExtractTask extends Observable<String> {
        public ZipExtractTask(final String zipPath, final String extractPath) {
            super(new OnSubscribe() {
                @Override
                public void call(Object o) {
                    subscribe((Subscriber) o);
                }

                public void subscribe(Subscriber<? super String> subscriber) {
                    try {
                        // If the subscriber has already unsubscribed, nothing is extracted and
                        // nothing is emitted.
                        if (!subscriber.isUnsubscribed()) {
                            unzip(zipPath, extractPath);
                            subscriber.onNext(extractPath);
                            subscriber.onCompleted();
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                        subscriber.onError(e);
                    }
                }
            });
        }
    }

    public static class JsonReadTask extends Observable<JSONObject> {
        /**
         * Constructs an Observable in an unsafe manner, i.e., you are responsible for
         * Observable's state machine (the order and number of onNext, onError or onCompleted).
         * Use create() instead for a state-machine-safe construction.
         */
        public JsonReadTask(final String filename) {
            super(new OnSubscribe() {
                @Override
                public void call(Object o) {
                    subscribe((Subscriber) o);

                }

                public void subscribe(Subscriber<? super JSONObject> subscriber) {
                    // Reads from the same jsoncache directory that getServerJsonPath and
                    // JsonWriteTask use.
                    File dir = PotoApplication.getAppContext().getDir("jsoncache", Context.MODE_PRIVATE);
                    if (!dir.exists()) {
                        dir.mkdir();
                    }
                    try {
                        FileReader fr = new FileReader(new File(dir, filename));
                        BufferedReader br = new BufferedReader(fr);
                        String line = null;
                        StringBuffer sb = new StringBuffer();
                        // Lines are joined without newlines. JSON does not need them between
                        // tokens. A missing file or invalid JSON reaches onError.
                        while ((line = br.readLine()) != null) {
                            sb.append(line);
                        }
                        br.close();
                        JSONObject json = new JSONObject(String.valueOf(sb));
                        subscriber.onNext(json);
                        subscriber.onCompleted();
                    }catch (Exception e) {
                        e.printStackTrace();
                        subscriber.onError(e);
                    }
                }
            });
        }
    }

    public static class JsonWriteTask extends Observable<String> {
        /**
         * Constructs an Observable in an unsafe manner, i.e., you are responsible for
         * Observable's state machine (the order and number of onNext, onError or onCompleted).
         * Use   Observable#create(OnSubscribe)   instead for a state-machine-safe construction.
         */
        public JsonWriteTask(final JSONObject json, final String filename) {
            super(new OnSubscribe() {
                @Override
                public void call(Object o) {
                    subscribe((Subscriber) o);

                }

                public void subscribe(Subscriber<? super String> subscriber) {
                    // Writes to the jsoncache directory, truncating any existing file with the
                    // same name, and emits the full path.
                    String path = PotoApplication.getAppContext().getDir("jsoncache", Context.MODE_PRIVATE).getAbsolutePath();
                    String fullPath = path + File.separator + filename;
                    File file = new File(path + File.separator + filename);
                    // Locking on MaterialDataManager.class serializes this write with any other
                    // code that synchronizes on that class.
                    synchronized (MaterialDataManager.class) {
                        try {
                            FileOutputStream fos = new FileOutputStream(file);
                            byte[] bytes = json.toString().getBytes();
                            fos.write(bytes, 0, bytes.length);
                            fos.flush();
                            fos.close();
                            subscriber.onNext(fullPath);
                            subscriber.onCompleted();
                        } catch (IOException e) {
                            e.printStackTrace();
                            subscriber.onError(e);
                        }
                    }
                }
            });
        }
    }
}
