/*
 * Checks the rules beneath the store screens without opening any of them. The first test covers
 * ResourceStoreItem's status steps, with their action texts: 0 for a locked VIP item, then 1
 * unlocked, 2 downloading and 3 installed. The second covers RESTfulFactory.handleJsonRequest,
 * which passes data through for envelope code 1 and raises ServerException carrying any other
 * code. The third covers DownloadManager's cleanup when a bundle zip is missing or holds an entry
 * whose path climbs out of its folder. The first two tests use the ServerStandIn server; the third
 * runs its own HttpServer on a free port.
 */
package com.LorreLio.potobase.shop;

import static com.LorreLio.potobase.Looping.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.util.AndroidException;

import com.LorreLio.potobase.Looping.Check;
import com.LorreLio.potobase.R;
import com.LorreLio.potobase.ServerStandIn;
import com.LorreLio.potobase.base.ResourceUtils;
import com.LorreLio.potobase.shop.item.ResourceStoreItem;
import com.LorreLio.potobase.shop.model.MaterialApiService;
import com.LorreLio.potobase.shop.model.ResourceItem;
import com.LorreLio.potobase.utils.apimanager.HttpResponse;
import com.LorreLio.potobase.utils.apimanager.RESTfulFactory;
import com.LorreLio.potobase.utils.cache.PhotoFileManager;
import com.LorreLio.potobase.utils.download.DownloadManager;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import io.realm.Realm;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import rx.Observable;

/**
 * Rules the store job rests on: the unlock states of a store item, the server envelope, and how a
 * download ends when the bundle can't be had or unpacked.
 */
@RunWith(RobolectricTestRunner.class)
public class StoreRulesTest {

    /**
     * Resolves a string resource through the application, so expected labels follow the app's
     * resources.
     */
    private static String text(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    @Test
    public void unlockRulesFollowVipUnlockAndDownload() throws Exception {
        ServerStandIn.ensureRunning();
        // Item 202 is the VIP filter and item 201 the free one; both load asynchronously, hence
        // the wait for their type to read "filter".
        final ResourceStoreItem vip = new ResourceStoreItem(202);
        final ResourceStoreItem free = new ResourceStoreItem(201);
        waitFor(new Check() {
            public boolean ok() {
                return "filter".equals(vip.getType()) && "filter".equals(free.getType());
            }
        });
        // VIP without Plus: locked, offered for purchase
        assertTrue(vip.isLocked());
        assertFalse(vip.isMemberUnlocked());
        assertEquals(0, vip.getStatus());
        assertEquals(text(R.string.get_it), vip.getActionText());
        // free: unlocks at once, then downloads
        assertFalse(free.isLocked());
        assertEquals(text(R.string.unlock_free), free.getActionText());
        final boolean[] unlocked = new boolean[1];
        // unlocked is asserted right after subscribe with no wait, so the unlock observable must
        // emit synchronously.
        free.createUnlockObservable().subscribe(new rx.functions.Action1<Boolean>() {
            public void call(Boolean b) {
                unlocked[0] = b;
            }
        });
        assertTrue(unlocked[0]);
        assertEquals(1, free.getStatus());
        assertEquals(text(R.string.click_download), free.getActionText());
        final String[] done = new String[1];
        // startDownload must return a non-null result and switch the status to 2 at once, which
        // hides the action button.
        assertNotNull(free.startDownload(new DownloadManager.DownloadListener() {
            public void onProgress(String key, long downloaded, long total) {
            }

            public void onComplete(String key, AndroidException error, String path) {
                // On failure, the error text is stored in place of a path, so it shows up in the
                // assertion message.
                done[0] = error == null ? path : "error " + error;
            }
        }));
        assertEquals(2, free.getStatus());
        assertFalse(free.showsActionButton());
        waitFor(new Check() {
            public boolean ok() {
                return done[0] != null;
            }
        });
        // The free filter must be installed under the filter cache directory as warm_1, and its
        // path is what the listener receives.
        assertEquals(new File(PhotoFileManager.getInstance().getNamedCacheDir("filter"), "warm_1").getAbsolutePath(), done[0]);
        assertEquals(3, free.getStatus());
        assertEquals(text(R.string.installed), free.getActionText());
        assertFalse(free.showsActionButton());
        // Apply mode turns the installed label into apply and shows the button again.
        free.setApplyMode(true);
        assertEquals(text(R.string.apply), free.getActionText());
        assertTrue(free.showsActionButton());
        // a new item of the same bundle finds it installed on disk
        final ResourceStoreItem again = new ResourceStoreItem(201);
        waitFor(new Check() {
            public boolean ok() {
                return again.getStatus() == 3;
            }
        });
        vip.release();
        free.release();
        again.release();
    }

    @Test
    public void envelopeCodeOtherThanOneEndsWithTheServersCode() throws Exception {
        ServerStandIn.ensureRunning();
        HttpResponse<String> ok = new HttpResponse<>();
        ok.code = 1;
        ok.data = "x";
        // With code 1, the envelope's data is returned unchanged.
        assertEquals("x", RESTfulFactory.handleJsonRequest(Observable.just(ok)).toBlocking().single());
        HttpResponse<String> failed = new HttpResponse<>();
        failed.code = 3;
        failed.msg = "expired";
        try {
            RESTfulFactory.handleJsonRequest(Observable.just(failed)).toBlocking().single();
            throw new AssertionError("no error");
        } catch (RESTfulFactory.ServerException e) {
            assertEquals(3, e.code);
            assertTrue(e.getMessage().contains("expired"));
        }
        // a server_url without the trailing slash still reaches the server, whose unknown id is code 0
        ResourceUtils.getPreferences("setting").edit().putString(RESTfulFactory.SERVER_URL_KEY, "http://127.0.0.1:" + ServerStandIn.PORT).commit();
        try {
            MaterialApiService api = RESTfulFactory.getInstance().create(MaterialApiService.class);
            assertEquals(101, RESTfulFactory.handleJsonRequest(api.getResourceItem(101, 1)).toBlocking().single().realmGet$id());
            try {
                // Id 9999 is unknown to the server, which answers with envelope code 0, and that
                // code must reach the exception.
                RESTfulFactory.handleJsonRequest(api.getResourceItem(9999, 1)).toBlocking().single();
                throw new AssertionError("no error");
            } catch (RESTfulFactory.ServerException e) {
                assertEquals(0, e.code);
            }
        } finally {
            ResourceUtils.getPreferences("setting").edit().remove(RESTfulFactory.SERVER_URL_KEY).commit();
        }
    }

    @Test
    public void downloadThatCannotBeFetchedOrUnpackedLeavesNothingBehind() throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // The zip holds a normal config.json and an entry named ../escaped.txt, whose path points
        // one level above the folder it is unpacked into.
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            zip.putNextEntry(new ZipEntry("config.json"));
            zip.write("{}".getBytes("UTF-8"));
            zip.closeEntry();
            zip.putNextEntry(new ZipEntry("../escaped.txt"));
            zip.write("x".getBytes("UTF-8"));
            zip.closeEntry();
        }
        final byte[] escaping = bytes.toByteArray();
        // Port 0 lets the system pick a free port; only /escaping.zip is served, and any other
        // path, including missing.zip, gets a 404.
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/", new HttpHandler() {
            public void handle(HttpExchange ex) throws IOException {
                boolean found = ex.getRequestURI().getPath().equals("/escaping.zip");
                // A length of -1 tells HttpServer that the response has no body.
                ex.sendResponseHeaders(found ? 200 : 404, found ? escaping.length : -1);
                try (OutputStream out = ex.getResponseBody()) {
                    if (found) {
                        out.write(escaping);
                    }
                }
            }
        });
        http.start();
        try {
            // Row 7001 is stored before the downloads, so the test can check that a failed
            // download leaves its absolutePath null.
            final ResourceItem row = new ResourceItem();
            row.realmSet$id(7001);
            row.realmSet$type("sticker");
            Realm realm = Realm.getDefaultInstance();
            realm.executeTransaction(new Realm.Transaction() {
                public void execute(Realm r) {
                    r.copyToRealmOrUpdate(row);
                }
            });
            String base = "http://127.0.0.1:" + http.getAddress().getPort() + "/";
            File stickers = new File(PhotoFileManager.getInstance().getNamedCacheDir("sticker"));
            // Both downloads must end with an error: missing.zip because of the 404, and
            // escaping.zip because of its climbing entry.
            for (String name : new String[]{"missing.zip", "escaping.zip"}) {
                final AndroidException[] error = new AndroidException[1];
                final boolean[] ended = new boolean[1];
                DownloadManager.getInstance().download(7001, "sticker", 1, base + name, null, new DownloadManager.DownloadListener() {
                    public void onProgress(String key, long downloaded, long total) {
                    }

                    public void onComplete(String key, AndroidException e, String path) {
                        error[0] = e;
                        ended[0] = true;
                    }
                });
                waitFor(new Check() {
                    public boolean ok() {
                        return ended[0];
                    }
                });
                assertNotNull(name, error[0]);
                // For example, escaping.zip maps to the folder escaping_1; neither that folder nor
                // escaping_1.zip may remain afterwards.
                String folder = name.replace(".zip", "_1");
                assertFalse(name, new File(stickers, folder).exists());
                assertFalse(name, new File(stickers, folder + ".zip").exists());
                assertNull(name, DownloadManager.getInstance().findTask(7001));
                assertNull(name, realm.where(ResourceItem.class).equalTo("id", 7001).findFirst().realmGet$absolutePath());
            }
            // From escaping_1, ../escaped.txt would land directly in the sticker directory, so its
            // absence shows that the entry was never written.
            assertFalse(new File(stickers, "escaped.txt").exists());
        } finally {
            // A delay of 0 stops the server at once, even if a test assertion failed.
            http.stop(0);
        }
    }
}
