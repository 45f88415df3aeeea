/*
 * Runs ActiivtyDownload under Robolectric against a local InstagramServer, which starts once for
 * the class on a free port and stops after the last test. Each test builds a fresh activity, puts
 * a link in its field and clicks download. It then polls the main looper until a file, toast or
 * dialog appears, because those arrive after the click has returned. Saved files sit in
 * InstaDownloader under the public Movies or Pictures folder and are compared byte for byte with
 * the served media. Requests go through the DownloadManager shadow set up for the tests, or
 * through SlowDownloads where a test needs them held open.
 */
package com.elroNo.instagramdownloader;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DownloadManager;
import android.app.ProgressDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.elroNo.instagramdownloader.Customs.Multi_Select_Dialog;
import com.elroNo.instagramdownloader.Preferences.AppPreferences;
import com.elroNo.instagramdownloader.Preferences.AuthenticationDialog;
import com.unity3d.services.banners.BannerView;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowDownloadManager.ShadowRequest;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import standin.InstagramServer;

@RunWith(RobolectricTestRunner.class)
public class ActiivtyDownloadTest {
    /**
     * Holds p/, private/ and media/. The server answers from this folder, and assertSaved reads
     * the expected bytes from its media/ part.
     */
    private static final File POSTS = new File("src/test/resources/instagram");
    private static InstagramServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        // Port 0 lets the system choose a free port, which link reads back through port().
        server = new InstagramServer(POSTS, 0);
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    private static String link(String host, String code) {
        return "http://" + host + ":" + server.port() + "/p/" + code + "/?igshid=abc";
    }

    private static ActiivtyDownload start(Intent intent) {
        // setup() runs create, start and resume, so onCreate has handled the intent and the views
        // are ready on return.
        return Robolectric.buildActivity(ActiivtyDownload.class, intent).setup().get();
    }

    private static ActiivtyDownload start() {
        return start(new Intent(RuntimeEnvironment.getApplication(), ActiivtyDownload.class));
    }

    private static void download(ActiivtyDownload activity, String link) {
        // Writes into the same EditText the activity reads, then clicks download as a user would.
        activity.url.editText.setText(link);
        activity.download.performClick();
    }

    /** Runs the main looper until the condition holds, for at most ten seconds. */
    private static void await(BooleanSupplier condition) throws InterruptedException {
        // Each round runs the main looper's queued work, then sleeps so background threads and the
        // server can progress; 200 rounds of 50 ms make the limit.
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            shadowOf(getMainLooper()).idle();
            Thread.sleep(50);
        }
        // The condition is checked once more after the loop, so a timeout fails here with this
        // message.
        assertTrue("condition not met in time", condition.getAsBoolean());
    }

    private static File saved(String folder, String name) {
        // For example, saved(DIRECTORY_MOVIES, "clip.mp4") is InstaDownloader/clip.mp4 in the
        // public Movies folder.
        return new File(new File(Environment.getExternalStoragePublicDirectory(folder), "InstaDownloader"), name);
    }

    private static void assertSaved(File file, String media) throws Exception {
        assertArrayEquals(Files.readAllBytes(new File(POSTS, "media/" + media).toPath()), Files.readAllBytes(file.toPath()));
    }

    private static Dialog awaitDialog(Class<?> type) throws InterruptedException {
        // ProgressDialog is an AlertDialog too, so without this exclusion a progress dialog still
        // showing during a fetch would pass for the size list.
        await(() -> type.isInstance(ShadowDialog.getLatestDialog()) && !(ShadowDialog.getLatestDialog() instanceof ProgressDialog)
                && ShadowDialog.getLatestDialog().isShowing());
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void screenOpensWithBannerInAdContainer() {
        ActiivtyDownload activity = start();
        LinearLayout ad = activity.findViewById(R.id.ll_ad_main);
        assertTrue(ad.getChildAt(0) instanceof BannerView);
        // The first UnityAds log must be initialize, so the SDK is set up before any other ad
        // call.
        assertTrue(ShadowLog.getLogsForTag("UnityAds").get(0).msg.startsWith("initialize"));
    }

    @Test
    public void instagramButtonOpensTheAppElseTheSite() {
        ActiivtyDownload activity = start();
        // With checkActivities on, starting an intent that nothing resolves throws, so only the
        // intents registered below can open.
        shadowOf(activity.getApplication()).checkActivities(true);
        Intent site = new Intent(Intent.ACTION_VIEW, Uri.parse("http://instagram.com/xxx"));
        // Only the site resolves so far, so the click must fall back to a view intent with no
        // package.
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(site, new ResolveInfo());
        activity.instagram.performClick();
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(site.getData(), opened.getData());
        assertNull(opened.getPackage());

        Intent app = new Intent(Intent.ACTION_VIEW, Uri.parse("http://instagram.com/")).setPackage("com.instagram.android");
        // Once the Instagram app resolves too, the same click must target its package.
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(app, new ResolveInfo());
        activity.instagram.performClick();
        opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("com.instagram.android", opened.getPackage());
    }

    @Test
    public void pasteFillsTheFieldOrSaysThereIsNoClip() {
        ActiivtyDownload activity = start();
        activity.paste.performClick();
        assertEquals("No text found in your lipboard", ShadowToast.getTextOfLatestToast());

        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        // A plain-text clip is copied into the field unchanged.
        clipboard.setPrimaryClip(ClipData.newPlainText("link", "https://www.instagram.com/p/abc/"));
        activity.paste.performClick();
        assertEquals("https://www.instagram.com/p/abc/", activity.url.editText.getText().toString());
    }

    @Test
    public void crossFinishesTheScreen() {
        ActiivtyDownload activity = start();
        activity.cross.performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void downloadWithEmptyFieldAsksForTheUrl() {
        ActiivtyDownload activity = start();
        activity.download.performClick();
        assertEquals("Please enter the url", ShadowToast.getTextOfLatestToast());
        // No dialog appears at all, so the empty-field check comes before any progress dialog or
        // fetch.
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void videoPostIsSavedToMovies() throws Exception {
        ActiivtyDownload activity = start();
        download(activity, link("www.instagram.com", "video"));
        File file = saved(Environment.DIRECTORY_MOVIES, "clip.mp4");
        // Waits for the file first; the completion toast comes later through the main looper.
        await(file::exists);
        assertSaved(file, "o1/clip.mp4");
        await(() -> "Download Completed".equals(ShadowToast.getTextOfLatestToast()));
        // Shows that the app asked the ads SDK whether the "video" placement was ready. The stub
        // always answers false, so no ad shows.
        assertTrue(ShadowLog.getLogsForTag("UnityAds").stream().anyMatch(log -> log.msg.startsWith("isReady(video)")));
    }

    @Test
    public void linkHandedInIsShownAndFetched() throws Exception {
        String link = link("www.instagram.com", "video");
        // The url extra alone fills the field and starts the fetch, with no click.
        ActiivtyDownload activity = start(new Intent(RuntimeEnvironment.getApplication(), ActiivtyDownload.class).putExtra("url", link));
        assertEquals(link, activity.url.editText.getText().toString());
        File file = saved(Environment.DIRECTORY_MOVIES, "clip.mp4");
        await(file::exists);
        assertSaved(file, "o1/clip.mp4");
    }

    @Test
    public void imagePostListsSizesAndSavesTheChosenOne() throws Exception {
        ActiivtyDownload activity = start();
        download(activity, link("www.instagram.com", "image"));
        AlertDialog list = (AlertDialog) awaitDialog(AlertDialog.class);
        // close_iv closes the size list without saving anything.
        list.findViewById(R.id.close_iv).performClick();
        assertFalse(list.isShowing());

        // The post is fetched again to reopen the list, since the first list was closed.
        download(activity, link("www.instagram.com", "image"));
        RecyclerView rows = sizeRows();
        assertEquals(3, rows.getChildCount());
        // The rows keep the served order, with 640x800 first and 1080x1350 third.
        assertEquals("640x800", ((TextView) rows.getChildAt(0)).getText().toString());
        assertEquals("1080x1350", ((TextView) rows.getChildAt(2)).getText().toString());
        // Showing the list saves nothing by itself.
        assertFalse(saved(Environment.DIRECTORY_PICTURES, "photo_640.jpg").exists());

        // There is no await before the byte check: the download shadow copies inside enqueue, so
        // photo_750.jpg exists once the tap returns.
        rows.getChildAt(1).performClick();
        assertSaved(saved(Environment.DIRECTORY_PICTURES, "photo_750.jpg"), "img/photo_750.jpg");
        await(() -> "Download Completed".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void carouselSavesTheCheckedChildren() throws Exception {
        ActiivtyDownload activity = start();
        download(activity, link("www.instagram.com", "carousel"));
        Dialog dialog = awaitDialog(Multi_Select_Dialog.class);
        LinearLayout children = dialog.findViewById(R.id.children);
        assertEquals(3, children.getChildCount());

        View select = dialog.findViewById(R.id.select);
        // Select with nothing checked saves nothing and leaves the dialog open for a second try.
        select.performClick();
        assertFalse(saved(Environment.DIRECTORY_PICTURES, "a.jpg").exists());

        ((CheckBox) children.getChildAt(0)).setChecked(true);
        ((CheckBox) children.getChildAt(2)).setChecked(true);
        // Checking the first and third boxes saves a.jpg into Pictures and c.mp4 into Movies, by
        // type; the unchecked b.jpg is not saved.
        select.performClick();
        assertSaved(saved(Environment.DIRECTORY_PICTURES, "a.jpg"), "side/a.jpg");
        assertSaved(saved(Environment.DIRECTORY_MOVIES, "c.mp4"), "side/c.mp4");
        assertFalse(saved(Environment.DIRECTORY_PICTURES, "b.jpg").exists());
    }

    @Test
    public void privatePostAsksForLoginThenFetchesWithTheCookie() throws Exception {
        ActiivtyDownload activity = start();
        download(activity, link("www.instagram.com", "secret"));
        Dialog login = awaitDialog(AuthenticationDialog.class);
        // This toast is for a first private post; a refused saved session shows a different one
        // below.
        assertEquals("You have to login to download this private image", ShadowToast.getTextOfLatestToast());

        // Acts out a finished login: the cookie is set, then onPageFinished is called by hand, as
        // the WebView would call it after loading a page.
        CookieManager.getInstance().setCookie("https://www.instagram.com", "sessionid=abc123");
        WebView webView = login.findViewById(R.id.web_view);
        shadowOf(webView).getWebViewClient().onPageFinished(webView, "https://www.instagram.com/");
        // The dialog saved the cookie string, and its listener call makes the activity fetch the
        // post again with it.
        assertTrue(new AppPreferences(activity).getString().contains("sessionid=abc123"));
        File file = saved(Environment.DIRECTORY_MOVIES, "secret.mp4");
        await(file::exists);
        assertSaved(file, "o1/secret.mp4");
    }

    @Test
    public void savedSessionIsSentAtOnceAndARefusedOneOpensLogin() throws Exception {
        // A saved session goes out with the first request, so the private post downloads with no
        // login dialog.
        new AppPreferences(RuntimeEnvironment.getApplication()).putString("sessionid=abc123");
        download(start(), link("www.instagram.com", "secret"));
        File file = saved(Environment.DIRECTORY_MOVIES, "secret.mp4");
        await(file::exists);
        assertSaved(file, "o1/secret.mp4");
        assertFalse(ShadowDialog.getLatestDialog() instanceof AuthenticationDialog);

        // A saved cookie string without sessionid gets 403 from the server, which must send the
        // app to login with its own toast.
        new AppPreferences(RuntimeEnvironment.getApplication()).putString("csrftoken=x");
        download(start(), link("www.instagram.com", "secret"));
        awaitDialog(AuthenticationDialog.class);
        assertEquals("Please login to instagram to download private images", ShadowToast.getTextOfLatestToast());
    }

    /** Holds each download for five seconds unless the test ends it first, as a slow network would. */
    @Implements(DownloadManager.class)
    public static class SlowDownloads extends ShadowDownloadManager {
        @Implementation
        @Override
        protected long enqueue(DownloadManager.Request request) {
            // super only records the request with status 0, which the app reads as still running;
            // nothing is fetched.
            long id = super.enqueue(request);
            // After five seconds, a pool thread runs end for this id, unless the test has already
            // ended it.
            CompletableFuture.delayedExecutor(5, TimeUnit.SECONDS).execute(() -> end(this, id));
            return id;
        }

        static void end(ShadowDownloadManager downloads, long id) {
            // This is the same class lock that assertRunning and ShadowDownloadService take, so
            // the timer, test and fetch threads take turns on a request's status.
            synchronized (ShadowDownloadManager.class) {
                DownloadManager.Request request = downloads.getRequest(id);
                // A timer that outlives its test may find the downloads reset and its request gone.
                if (request == null) {
                    return;
                }
                ShadowRequest download = Shadow.extract(request);
                // Only a request still at 0 is marked done, so a status set earlier, such as by
                // the test's own call, is kept.
                if (download.getStatus() == 0) {
                    download.setStatus(DownloadManager.STATUS_SUCCESSFUL);
                }
            }
        }
    }

    @Test
    @Config(shadows = SlowDownloads.class)
    public void screenIsFreeWhileEachKindOfDownloadRuns() throws Exception {
        new AppPreferences(RuntimeEnvironment.getApplication()).putString("sessionid=abc123");
        ActiivtyDownload activity = start();
        // Shadow of the activity's own DownloadManager; its requests are counted and read by id,
        // starting from 0.
        ShadowDownloadManager downloads = shadowOf(activity.downloadManager);
        download(activity, link("www.instagram.com", "video"));
        // Waits for the video request, which comes only after the post arrives, then checks that
        // the screen is back while the download runs.
        await(() -> downloads.getRequestCount() == 1);
        assertRunning(downloads, 1);
        // Ends download 0 by hand, without the five-second wait, so its completion toast shows
        // before the next kinds start.
        SlowDownloads.end(downloads, 0);
        await(() -> "Download Completed".equals(ShadowToast.getTextOfLatestToast()));

        download(activity, link("www.instagram.com", "image"));
        // Image requests start on the row tap, so assertRunning can follow at once.
        sizeRows().getChildAt(0).performClick();
        assertRunning(downloads, 2);

        download(activity, link("www.instagram.com", "carousel"));
        Dialog picker = awaitDialog(Multi_Select_Dialog.class);
        ((CheckBox) ((LinearLayout) picker.findViewById(R.id.children)).getChildAt(0)).setChecked(true);
        picker.findViewById(R.id.select).performClick();
        assertRunning(downloads, 3);

        download(activity, link("www.instagram.com", "secret"));
        // The private post is fetched first with the saved session, so the test waits for the
        // fourth request to appear.
        await(() -> downloads.getRequestCount() == 4);
        assertRunning(downloads, 4);

        // photo is a second post that opens the size list.
        download(activity, link("www.instagram.com", "photo"));
        sizeRows().getChildAt(0).performClick();
        assertRunning(downloads, 5);
    }

    /** The rows of the size list, once it shows, laid out. */
    private static RecyclerView sizeRows() throws InterruptedException {
        RecyclerView rows = awaitDialog(AlertDialog.class).findViewById(R.id.qulaity);
        // Measure and layout make RecyclerView create its rows; without them, getChildCount would
        // be 0.
        rows.measure(0, 0);
        rows.layout(0, 0, 1000, 1000);
        return rows;
    }

    /** The screen's thread is back while the n-th download (id n - 1) still runs. */
    private static void assertRunning(ShadowDownloadManager downloads, int n) {
        assertEquals(n, downloads.getRequestCount());
        synchronized (ShadowDownloadManager.class) {
            // For example, n = 3 checks id 2, the carousel's request, which must still be at
            // status 0.
            assertEquals(0, ((ShadowRequest) Shadow.extract(downloads.getRequest(n - 1))).getStatus());
        }
    }

    @Test
    public void sessionCookieGoesToInstagramHostsOnly() throws Exception {
        new AppPreferences(RuntimeEnvironment.getApplication()).putString("sessionid=abc123");
        // localhost serves the same private post, but the saved session must not go there, so the
        // server refuses and login opens.
        download(start(), link("localhost", "secret"));
        awaitDialog(AuthenticationDialog.class);
        assertEquals("Please login to instagram to download private images", ShadowToast.getTextOfLatestToast());
    }
}
