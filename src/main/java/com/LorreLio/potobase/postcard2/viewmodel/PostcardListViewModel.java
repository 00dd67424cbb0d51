/*
 * Backs a postcard template list with two Realm databases, the default one and
 * "localPoster.realm", plus an in-memory list of FuckPostCardInfoEntity copies that the list
 * screens index into. initPostCardSources opens the realms, copies up to 50 stored rows into that
 * list, posts an OperationResult on EventBus, then requests a page from the server. Responses are
 * checked against the poster cache directory on an io thread, then merged into the list on the
 * main thread and written to Realm asynchronously. Per-tag id lists come from PostTagUtils, and
 * the "Downloaded" tag resolves against the local realm. downloadTemplate fetches a template,
 * flags it in both realms and posts events, while clear() cancels downloads and closes both realms
 * until initPostCardSources reopens them.
 */
package com.LorreLio.potobase.postcard2.viewmodel;

import android.util.AndroidException;

import com.LorreLio.potobase.base.PotoApplication;
import com.LorreLio.potobase.entity.poster.PosterBundle;
import com.LorreLio.potobase.event.EventBus;
import com.LorreLio.potobase.postcard2.model.FuckPostCardInfoEntity;
import com.LorreLio.potobase.postcard2.model.PostCardInfoEntity;
import com.LorreLio.potobase.postcard2.model.PostCardInfoListEntity;
import com.LorreLio.potobase.postcard2.model.PostTagUtils;
import com.LorreLio.potobase.postcard2.view.tabui.OperationResult;
import com.LorreLio.potobase.utils.apimanager.RESTfulFactory;
import com.LorreLio.potobase.utils.download.DownloadManager;
import com.LorreLio.potobase.utils.cache.PhotoFileManager;
import com.LorreLio.potobase.utils.JsonFileReader;
import com.LorreLio.potobase.utils.PrefsUtils;
import com.LorreLio.potobase.utils.migration.SchemaMigration;
import com.LorreLio.potobase.utils.network.NetworkEvent;

import io.realm.Realm;
import io.realm.RealmChangeListener;
import io.realm.RealmConfiguration;
import io.realm.RealmResults;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.Subscriber;
import rx.schedulers.Schedulers;

public class PostcardListViewModel {

    private final String TAG = "PostcardListViewModel";

    public static PostcardListViewModel newInstance() {
        return new PostcardListViewModel();
    }

    /**
     * Tag whose ids resolve against mLocalPosterRealm; initPostCardSources and
     * getPostCardLoadMoreByTag never send a server request for it.
     */
    private final String TAG_DOWNLOAD = "Downloaded";

    /**
     * Id (not a list index) of the selected template, set by setCurentId; -1 means none, and
     * getEntity(-1) writes no placeholder row.
     */
    private int mCurrentId = -1;


    /**
     * Page of the unfiltered list; initPostCardSources resets it to 1, and load-more raises it.
     * Page 1 replaces the stored table, while later pages append.
     */
    private int mPage = 1;

    /**
     * Page per tag; getPage stores 1 for a tag on first use, and initPostCardSources removes the
     * tag's entry so it restarts at 1.
     */
    private HashMap<String, Integer> mPageMap = new HashMap<>();


    private List<String> mTags = new ArrayList<>();

    /**
     * Used as the request page size and as the cap on rows copied by initAllPostList.
     */
    private static final int PAGESIZE = 50;

    private List<FuckPostCardInfoEntity> mAllDownloadList;

    private Realm mRealm;

    /**
     * Live query over every PostCardInfoEntity in mRealm, created once by initPostCardSources;
     * page-1 responses hang one-shot change listeners on it.
     */
    private RealmResults<PostCardInfoEntity> mAllPostInfoSources;

    private Realm mLocalPosterRealm;

    /**
     * Keys of downloads still running; onComplete removes each key, and cancelDownload cancels
     * whatever is left.
     */
    private Set<String> mDownloadTasks;

    /**
     * Detached copies in the order they were added; mSetIndex holds their ids so no id is added
     * twice.
     */
    private List<FuckPostCardInfoEntity> mAllDataList;

    private Set<Integer> mSetIndex;


    /**
     * Downloaded templates live in a separate file, localPoster.realm, opened with
     * SchemaMigration.
     */
    private static Realm openLocalPosterRealm() {
        return Realm.getInstance(new RealmConfiguration.Builder().schemaVersion(7L).migration(new SchemaMigration()).name("localPoster.realm").build());
    }

    /**
     * Private; instances come from newInstance, and both realms are open from construction on.
     */
    private PostcardListViewModel() {
        mRealm = Realm.getDefaultInstance();
        mLocalPosterRealm = openLocalPosterRealm();
        mDownloadTasks = new HashSet<>();
        mAllDataList = new ArrayList<>();
        mSetIndex = new HashSet<>();
    }

    public List<FuckPostCardInfoEntity> getAllDataList() {
        return mAllDataList;
    }

    /**
     * Downloads are cancelled first, then listeners are dropped before mRealm closes. Afterwards
     * the entity getters return null until initPostCardSources reopens the realms.
     */
    public void clear() {
        cancelDownload();
        if (mRealm != null && !mRealm.isClosed()) {
            if (mAllPostInfoSources != null) {
                mAllPostInfoSources.removeAllChangeListeners();
                mAllPostInfoSources = null;
            }

            mRealm.close();
        }
        if (mLocalPosterRealm != null && !mLocalPosterRealm.isClosed()) {
            mLocalPosterRealm.close();
        }
    }


    /**
     * Counts mAllDataList, not any tag list.
     */
    public int posterCount() {
        return mAllDataList.size();
    }


    public int posterCount(String tag) {
        return PostTagUtils.get(tag).size();
    }

    /**
     * Maps a position through the tag's id list, for example ids [12, 40] and position 1 give id
     * 40. Both realms are queried, but only the local row is returned for "Downloaded" and only
     * the default row otherwise. Null for a negative or out-of-range position or a closed mRealm.
     */
    public PostCardInfoEntity getEntity(int position, String tag) {
        if (position < 0) return null;
        List<Integer> posters = PostTagUtils.get(tag);
        if (posters.size() <= position) return null;
        int id = posters.get(position);
        if (mRealm == null || mRealm.isClosed()) return null;
        PostCardInfoEntity default_result = mRealm.where(PostCardInfoEntity.class).equalTo("id", id).findFirst();
        PostCardInfoEntity local_result = mLocalPosterRealm.where(PostCardInfoEntity.class).equalTo("id", id).findFirst();
        if (tag.equals(TAG_DOWNLOAD)) return local_result;
        else return default_result;
    }

    /**
     * The main realm is tried first. The local realm is used when the main one has no row or the
     * row has no cover uri. If both miss, a new entity holding only the id is written to mRealm,
     * except for -1 (nothing selected), which gives null. So otherwise this returns null only
     * when mRealm is null or isClosed() reports true.
     */
    public PostCardInfoEntity getEntity(final int id) {
        if (mRealm != null && !mRealm.isClosed()) {
            PostCardInfoEntity entity = mRealm.where(PostCardInfoEntity.class).equalTo("id", id).findFirst();
            if (entity == null || entity.getCoverUri() == null) {
                PostCardInfoEntity localEntity = mLocalPosterRealm.where(PostCardInfoEntity.class).equalTo("id", id).findFirst();
                if (localEntity != null) entity = localEntity;
            }
            if (entity == null && id != -1) {
                entity = new PostCardInfoEntity();
                entity.realmSet$id(id);
                final PostCardInfoEntity newEntity = entity;
                // The write runs synchronously, but the copyToRealmOrUpdate result is discarded,
                // so the caller gets the unmanaged object holding only the id.
                mRealm.executeTransaction(new Realm.Transaction() {
                    @Override
                    public void execute(Realm realm) {
                        mRealm.copyToRealmOrUpdate(newEntity);
                    }
                });
            }
            return entity;
        }
        return null;
    }


    /**
     * -1 when the index is outside mAllDataList.
     */
    public int getIdInAll(int index) {
        FuckPostCardInfoEntity info = infoEntityAtIndex(index);
        return info == null ? -1 : info.id;
    }


    /**
     * 0 when no entity is found at that position.
     */
    public int getIsVip(int position, String tag) {
        PostCardInfoEntity entity = getEntity(position, tag);
        return entity == null ? 0 : entity.realmGet$isVip();
    }


    public int getIsNew(int position, String tag) {
        PostCardInfoEntity entity = getEntity(position, tag);
        return entity == null ? 0 : entity.realmGet$isNew();
    }


    /**
     * Entries under "Downloaded" count as present without a flag check; others go through
     * templateIsExists by id, which may write an id-only row.
     */
    public boolean isTemplateExist(int position, String tag) {
        PostCardInfoEntity entity = getEntity(position, tag);
        if (entity == null) return false;
        if (tag.equals(TAG_DOWNLOAD)) return true;
        return templateIsExists(entity.realmGet$id());
    }


    /**
     * "noUrl" is returned when no entity is found.
     */
    public String coverUriAtIndex(int position, String tag) {
        PostCardInfoEntity entity = getEntity(position, tag);
        return entity == null ? "noUrl" : entity.getCoverUri();
    }


    public String coverUriAtIndex(int position) {
        FuckPostCardInfoEntity entity = infoEntityAtIndex(position);
        return entity == null ? "noUrl" : entity.getCoverUri();
    }


    public String currentCoverUri() {
        PostCardInfoEntity entity = getEntity(mCurrentId);
        return entity == null ? coverUriAtIndex(mCurrentId) : entity.getCoverUri();
    }



    /**
     * Needs a stored absolutePath; getBundle then reads config.json from that directory.
     */
    public PosterBundle currentSelectedBundle() {
        PostCardInfoEntity entity = getEntity(mCurrentId);
        if (entity == null || entity.realmGet$absolutePath() == null) return null;
        return getBundle(entity.realmGet$absolutePath());
    }


    public String getCurrentPosterPath() {
        PostCardInfoEntity entity = getEntity(mCurrentId);
        if (entity == null) return null;
        return entity.realmGet$absolutePath();
    }

    private FuckPostCardInfoEntity infoEntityAtIndex(int index) {
        if (index < 0 || index >= mAllDataList.size()) return null;
        return mAllDataList.get(index);
    }


    public boolean currentTemplateIsExists() {
        return templateIsExists(mCurrentId);
    }


    /**
     * Present means hasDownload == 1. For an unknown id other than -1, the getEntity call also
     * inserts an id-only row into mRealm.
     */
    public boolean templateIsExists(int id) {
        PostCardInfoEntity entity = getEntity(id);
        if (entity == null) return false;
        boolean result = (entity.realmGet$hasDownload() == 1);
        return result;
    }


    public boolean getIsVipById(int id) {
        PostCardInfoEntity entity = getEntity(id);
        if (entity == null) return false;
        return (entity.realmGet$isVip() != 0);
    }


    public boolean getIsNewById(int id) {
        PostCardInfoEntity entity = getEntity(id);
        if (entity == null) return false;
        return (entity.realmGet$isNew() != 0);
    }


    /**
     * Downloads the template for mCurrentId and returns its task key.
     */
    public String downloadCurrentTemp(DownloadManager.DownloadListener listener) {
        return downloadTemplate(mCurrentId, listener);
    }


    /**
     * Returns null when there is no entity, or when binaryData is empty and no cached params
     * exist. Otherwise it starts a DownloadManager task keyed by id, "poster", ver and binaryData,
     * and wraps the caller's listener. On success the wrapper flags both realms, adds the id to
     * "Downloaded", sets a preference and posts a NetworkEvent. When config.json is missing or
     * empty, it deletes the directory and reports failure with a null path.
     */
    public String downloadTemplate(int id, final DownloadManager.DownloadListener listener) {
        String taskKey = null;
        final PostCardInfoEntity entity = getEntity(id);
        if (entity != null && entity.isValid()) {
            if (entity.realmGet$binaryData() == null || entity.realmGet$binaryData().equals("")) {
                // Empty binaryData is filled from PotoApplication.cachedParams, but only when
                // appFlags is positive and has an entry.
                int j = PotoApplication.appFlags;
                if (j > 0 && PotoApplication.cachedParams.containsKey(j)) {
                    mRealm.executeTransaction(new Realm.Transaction() {
                        @Override
                        public void execute(Realm realm) {
                            HashMap<String, String> params = PotoApplication.cachedParams.get(PotoApplication.appFlags);
                            Set<String> keys = params.keySet();
                            for (String key : keys) {
                                String value = params.get(key);
                                if (key.equals("ver")) {
                                    // A non-numeric "ver" makes parseInt throw; the exception
                                    // passes out of executeTransaction and out of this method.
                                    entity.realmSet$ver(Integer.parseInt(value));
                                } else if (key.equals("binaryData")) {
                                    entity.realmSet$binaryData(value);
                                }
                            }
                        }
                    });
                } else {
                    return taskKey;
                }
            }
            taskKey = DownloadManager.getInstance().download(entity.realmGet$id(), "poster", entity.realmGet$ver(),
                    entity.realmGet$binaryData(), null, new DownloadManager.DownloadListener() {

                        @Override
                        public void onProgress(String taskKey, long progress, long count) {
                            if (listener != null) listener.onProgress(taskKey, progress, count);
                        }

                        @Override
                        public void onComplete(String taskKey, AndroidException exception, String path) {
                            // Removed first so a later cancelDownload never targets a finished
                            // task.
                            mDownloadTasks.remove(taskKey);
                            if (exception == null) {
                                String configFileName = path + "/config.json";
                                File configFile = new File(configFileName);
                                // An absent or zero-length config.json counts as a failed download
                                // even when the download itself raised no exception.
                                if (configFile.exists() && configFile.length() > 0L) {
                                    // When mRealm is null or isClosed() reports true, this returns before
                                    // the caller's listener is called.
                                    if (mRealm == null || mRealm.isClosed()) return;
                                    final String absolutePath = path;
                                    mRealm.executeTransaction(new Realm.Transaction() {
                                        @Override
                                        public void execute(Realm realm) {
                                            entity.realmSet$hasDownload(1);
                                            entity.realmSet$absolutePath(absolutePath);
                                        }
                                    });
                                    // Runs after the flags are set, so the local copy carries
                                    // hasDownload 1 and the path; rows in the local realm survive
                                    // the table wipe done for page 1 of the unfiltered list.
                                    mLocalPosterRealm.executeTransaction(new Realm.Transaction() {
                                        @Override
                                        public void execute(Realm realm) {
                                            mLocalPosterRealm.copyToRealmOrUpdate(entity);
                                        }
                                    });
                                    List<Integer> ids = new ArrayList<>();
                                    ids.add(entity.realmGet$id());
                                    // Appends this id to the "Downloaded" tag list kept by
                                    // PostTagUtils.
                                    PostTagUtils.merge(TAG_DOWNLOAD, ids);

                                    PrefsUtils.openPrefs("downloadSign").edit().putBoolean("hasNewDownloadPoster", true).apply();

                                    EventBus.getInstance().post(new NetworkEvent());
                                } else {
                                    // Cleanup of a download with no usable config.json; a delete
                                    // error is only printed.
                                    File f = new File(path);
                                    if (f.exists()) {
                                        try {
                                            PhotoFileManager.deleteFileTree(f);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                    // The caller sees this exception with a null path, not a
                                    // success.
                                    exception = new AndroidException(getClass().getSimpleName(), new Throwable("Download Failed!"));
                                    path = null;
                                }
                            }
                            if (listener != null) {
                                listener.onComplete(taskKey, exception, path);
                            }
                        }
                    });
            // Tracked so cancelDownload and clear can cancel it.
            if (!mDownloadTasks.contains(taskKey)) mDownloadTasks.add(taskKey);
            return taskKey;
        }
        return null;
    }


    public void cancelDownload() {
        for (String taskKey : mDownloadTasks) {
            DownloadManager.getInstance().cancel(taskKey);
        }
        mDownloadTasks.clear();
    }


    public void initPostCardSources() {
        initPostCardSources(null);
    }


    /**
     * Reopens any closed realm and creates the live query only once. The page for the given tag
     * restarts at 1, and the cached list is rebuilt only when it is empty. The result posted right
     * away reflects local data. A null tag fetches the unfiltered list, another tag fetches that
     * tag, and "Downloaded" fetches nothing.
     */
    public synchronized void initPostCardSources(String tag) {
        if (mRealm == null || mRealm.isClosed()) mRealm = Realm.getDefaultInstance();
        if (mLocalPosterRealm == null || mLocalPosterRealm.isClosed()) {
            mLocalPosterRealm = openLocalPosterRealm();
        }
        if (mAllPostInfoSources == null) {
            mAllPostInfoSources = mRealm.where(PostCardInfoEntity.class).findAll();
        }
        mPage = 1;
        mPageMap.remove(tag);
        if (tag != null) {
            // With reset=false this leaves a non-empty mAllDataList as it is.
            initAllPostList(false);
            EventBus.getInstance().post(new OperationResult(null, tag, true));
        } else {
            initAllPostList(false);
            EventBus.getInstance().post(new OperationResult(null, false));
        }
        if (tag == null)
            doGetDataFromServer();
        else if (!tag.equals(TAG_DOWNLOAD))
            doGetDateFromServer(mAllPostInfoSources, tag);
    }

    /**
     * Appends response rows whose id is not yet listed, in response order, and merges downloaded
     * ids into "Downloaded". Example: mSetIndex {3,5} and response ids [5,7,8], with 8 downloaded,
     * appends 7 and 8 and merges [8].
     */
    private void mergeAllPostList(PostCardInfoListEntity postCardInfoListEntity) {
        List<PostCardInfoEntity> list = postCardInfoListEntity.list;
        List<Integer> downded = new ArrayList<>();
        for (PostCardInfoEntity entity : list) {
            if (!mSetIndex.contains(entity.realmGet$id())) {
                FuckPostCardInfoEntity infoEntity = new FuckPostCardInfoEntity();
                infoEntity.id = entity.realmGet$id();
                infoEntity.height = entity.realmGet$height();
                infoEntity.width = entity.realmGet$width();
                infoEntity.imageUrl = entity.realmGet$imageUrl();
                infoEntity.isNew = entity.realmGet$isNew();
                infoEntity.mainCoverValue = entity.realmGet$mainCoverValue();
                infoEntity.name = entity.realmGet$name();
                infoEntity.ver = entity.realmGet$ver();
                infoEntity.absolutePath = entity.realmGet$absolutePath();
                infoEntity.hasDownload = entity.realmGet$hasDownload();
                infoEntity.binaryData = entity.realmGet$binaryData();
                infoEntity.isVip = entity.realmGet$isVip();

                mAllDataList.add(infoEntity);
                mSetIndex.add(infoEntity.id);
                if (entity.realmGet$hasDownload() == 1) {
                    downded.add(infoEntity.id);
                }
            }
        }
        if (downded.size() > 0) {
            PostTagUtils.merge(TAG_DOWNLOAD, downded);
        }
    }

    /**
     * With reset=false a non-empty list is kept. Otherwise the list and id set are cleared and up
     * to PAGESIZE distinct rows are copied from the live query. For 120 stored rows, the counter
     * reaches 51 on the 51st new id and stops, leaving 50. An absent or empty query leaves the
     * list empty.
     */
    private void initAllPostList(boolean reset) {
        if (!reset && mAllDataList.size() > 0) {
            return;
        }
        mAllDataList.clear();
        mSetIndex.clear();
        List<Integer> downded = new ArrayList<>();
        if (mAllPostInfoSources == null || mAllPostInfoSources.size() <= 0) {
            return;
        }
        int index = 0;
        for (PostCardInfoEntity entity : mAllPostInfoSources) {
            if (!mSetIndex.contains(entity.realmGet$id())) {
                index++;
                if (index > PAGESIZE) break;
                FuckPostCardInfoEntity infoEntity = new FuckPostCardInfoEntity();
                infoEntity.id = entity.realmGet$id();
                infoEntity.height = entity.realmGet$height();
                infoEntity.width = entity.realmGet$width();
                infoEntity.imageUrl = entity.realmGet$imageUrl();
                infoEntity.isNew = entity.realmGet$isNew();
                infoEntity.mainCoverValue = entity.realmGet$mainCoverValue();
                infoEntity.name = entity.realmGet$name();
                infoEntity.ver = entity.realmGet$ver();
                infoEntity.absolutePath = entity.realmGet$absolutePath();
                infoEntity.hasDownload = entity.realmGet$hasDownload();
                infoEntity.binaryData = entity.realmGet$binaryData();
                infoEntity.isVip = entity.realmGet$isVip();

                mAllDataList.add(infoEntity);
                mSetIndex.add(infoEntity.id);
                if (entity.realmGet$hasDownload() == 1) downded.add(infoEntity.id);
            }

        }
    }


    /**
     * The page is raised before the request, so the response takes the append path.
     */
    public void getPostCardInfoListLoadMore() {
        ++mPage;
        doGetDataFromServer();
    }


    /**
     * "Downloaded" needs no request; it re-posts a result, and initAllPostList(false) changes
     * nothing when the list already has rows.
     */
    public void getPostCardLoadMoreByTag(String tag) {
        if (!tag.equals(TAG_DOWNLOAD)) {
            int page = getPage(tag);
            ++page;
            mPageMap.put(tag, page);
            doGetDateFromServer(mAllPostInfoSources, tag);
        } else {
            initAllPostList(false);
            EventBus.getInstance().post(new OperationResult(null, tag, true));
        }
    }

    private int getPage(String tag) {
        Integer page = mPageMap.get(tag);
        if (page == null) {
            page = 1;
            mPageMap.put(tag, page);
        }
        return page;
    }

    /**
     * Requests the tag's current page. The io step sets absolutePath and hasDownload from whether
     * the cached directory exists, overriding the server values. On the main thread the rows are
     * merged into mAllDataList. Page 1 replaces the tag's id list and posts once the async write
     * changes sources, while later pages merge ids and post at once with false. An error posts the
     * exception with this tag.
     */
    private void doGetDateFromServer(final RealmResults<PostCardInfoEntity> sources, final String tag) {
        final PostCardApi api = RESTfulFactory.getInstance().create(PostCardApi.class);
        RESTfulFactory.handleRequest(api.getPostCardListByTag(getPage(tag), PAGESIZE, PotoApplication.getInstance().getVersionCode(), tag))
                .observeOn(Schedulers.io()).map(new Func1<PostCardInfoListEntity, PostCardInfoListEntity>() {
            @Override
            public PostCardInfoListEntity call(PostCardInfoListEntity entity) {
                for (PostCardInfoEntity info : entity.list) {
                    // Cache path is the "poster" cache dir plus a file name derived from
                    // binaryData and ver, so a new ver points at a different directory.
                    String path = PhotoFileManager.getInstance().getNamedCacheDir("poster")
                            + File.separator
                            + PhotoFileManager.getInstance().getIndexedFileName(info.realmGet$binaryData(), info.realmGet$ver());
                    File f = new File(path);
                    if (f.exists() && f.isDirectory()) {
                        info.realmSet$absolutePath(path);
                        info.realmSet$hasDownload(1);
                    } else {
                        info.realmSet$absolutePath(null);
                        info.realmSet$hasDownload(0);
                    }
                }
                return entity;
            }
        }).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<PostCardInfoListEntity>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                AndroidException exception = new AndroidException("download failed!", e);
                OperationResult result = new OperationResult(exception, tag, false);
                EventBus.getInstance().post(result);
            }

            @Override
            public void onNext(PostCardInfoListEntity postCardInfoListEntity) {
                handleResponse(postCardInfoListEntity);
            }

            public void handleResponse(final PostCardInfoListEntity entity) {
                if (mRealm == null || mRealm.isClosed()) return;
                mergeAllPostList(entity);
                if (getPage(tag) == 1) {
                    // Registered before the async write so that write's change is seen; it removes
                    // itself, so it posts once.
                    sources.addChangeListener(new RealmChangeListener<RealmResults<PostCardInfoEntity>>() {
                        @Override
                        public void onChange(RealmResults<PostCardInfoEntity> postCardInfoEntities) {
                            sources.removeChangeListener(this);
                            OperationResult result = new OperationResult(null, tag, true);
                            EventBus.getInstance().post(result);
                        }
                    });
                    List<Integer> ids = PostTagUtils.getIds(entity);
                    PostTagUtils.update(tag, ids);
                    mRealm.executeTransactionAsync(new Realm.Transaction() {
                        @Override
                        public void execute(Realm realm) {
                            realm.copyToRealmOrUpdate(entity.list);
                        }
                    });
                } else {
                    mRealm.executeTransactionAsync(new Realm.Transaction() {
                        @Override
                        public void execute(Realm realm) {
                            realm.copyToRealmOrUpdate(entity.list);
                        }
                    });
                    List<Integer> ids = PostTagUtils.getIds(entity);
                    PostTagUtils.merge(tag, ids);
                    EventBus.getInstance().post(new OperationResult(null, tag, false));
                }

            }
        });
    }


    /**
     * Same flow as doGetDateFromServer for the unfiltered list, keyed by mPage. Error results
     * carry no tag.
     */
    private void doGetDataFromServer() {
        final PostCardApi api = RESTfulFactory.getInstance().create(PostCardApi.class);
        RESTfulFactory.handleRequest(api.getPostCardList(mPage, PAGESIZE, PotoApplication.getInstance().getVersionCode()))
                .observeOn(Schedulers.io()).map(new Func1<PostCardInfoListEntity, PostCardInfoListEntity>() {
            @Override
            public PostCardInfoListEntity call(PostCardInfoListEntity entity) {
                for (PostCardInfoEntity info : entity.list) {
                    String path = PhotoFileManager.getInstance().getNamedCacheDir("poster")
                            + File.separator
                            + PhotoFileManager.getInstance().getIndexedFileName(info.realmGet$binaryData(), info.realmGet$ver());
                    File f = new File(path);
                    if (f.exists() && f.isDirectory()) {
                        info.realmSet$absolutePath(path);
                        info.realmSet$hasDownload(1);
                    } else {
                        info.realmSet$absolutePath(null);
                        info.realmSet$hasDownload(0);
                    }
                }
                return entity;
            }
        }).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<PostCardInfoListEntity>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                AndroidException exception = new AndroidException("download failed!", e);
                OperationResult result = new OperationResult(exception, false);
                EventBus.getInstance().post(result);
            }

            @Override
            public void onNext(PostCardInfoListEntity postCardInfoListEntity) {
                handleResponse(postCardInfoListEntity);
            }

            public void handleResponse(final PostCardInfoListEntity entity) {

                // Only page 1 of the unfiltered list takes this path. The refresh event is not
                // posted here. It is posted from this RealmChangeListener once the transaction
                // below changes the results. The listener then hands itself to removeChangeListener, rebuilds
                // mAllDataList with reset=true and posts the result.
                if (mPage == 1) {
                    // Needs mAllPostInfoSources, which only initPostCardSources creates.
                    mAllPostInfoSources.addChangeListener(new RealmChangeListener<RealmResults<PostCardInfoEntity>>() {
                        @Override
                        public void onChange(RealmResults<PostCardInfoEntity> postCardInfoEntities) {
                            mAllPostInfoSources.removeChangeListener(this);
                            initAllPostList(true);
                            OperationResult result = new OperationResult(null, true);
                            EventBus.getInstance().post(result);
                        }
                    });
                    // When mRealm is null or isClosed() reports true, nothing is written and no page-1
                    // result is posted.
                    if (mRealm == null || mRealm.isClosed()) return;
                    mRealm.executeTransactionAsync(new Realm.Transaction() {
                        @Override
                        public void execute(Realm realm) {
                            // Page 1 wipes every PostCardInfoEntity in mRealm, including rows
                            // stored by tag fetches or downloads. Downloaded templates are still
                            // found through the local realm fallback in getEntity(id).
                            realm.delete(PostCardInfoEntity.class);
                            realm.copyToRealmOrUpdate(entity.list);
                        }
                    });
                } else {
                    if (mRealm == null || mRealm.isClosed()) return;
                    mRealm.executeTransactionAsync(new Realm.Transaction() {
                        @Override
                        public void execute(Realm realm) {
                            realm.copyToRealmOrUpdate(entity.list);
                        }
                    });
                    // Later pages append to the cached list and post false right away.
                    mergeAllPostList(entity);
                    EventBus.getInstance().post(new OperationResult(null, false));
                }
            }
        });
    }

    public void setCurentId(int mCurrentId) {
        this.mCurrentId = mCurrentId;
    }

    /**
     * Returns the stored id, the same value setCurentId took.
     */
    public int getCurentIndex() {
        return mCurrentId;
    }

    /**
     * 0 when no entity exists, as with -1.
     */
    public int getCurrentResourceId() {
        PostCardInfoEntity entity = getEntity(mCurrentId);
        return (entity != null) ? entity.realmGet$id() : 0;
    }


    /**
     * Null when the directory is missing or readJson gives null; otherwise the bundle's path is
     * set to the directory's absolute path.
     */
    public static PosterBundle getBundle(String path) {
        File bundlerDir = new File(path);

        if (!bundlerDir.exists()) return null;
        PosterBundle sd = JsonFileReader.readJson(new File(bundlerDir, "config.json"), PosterBundle.class);
        if (sd != null) {
            sd.setPath(bundlerDir.getAbsolutePath());
            return sd;
        }
        return null;
    }


    public boolean isCurrentTemplateNeedVip() {
        PostCardInfoEntity entity = getEntity(mCurrentId);
        return entity != null && entity.realmGet$isVip() != 0;
    }


    /**
     * True only when the live query exists and holds at least one row; false before
     * initPostCardSources runs.
     */
    public boolean isNoLocalData() {
        return mAllPostInfoSources == null ? false : mAllPostInfoSources.size() > 0 ? true : false;
    }

}
