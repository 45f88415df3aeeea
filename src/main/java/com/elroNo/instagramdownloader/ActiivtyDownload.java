/*
 * Takes a post link from the text field, the clipboard or the launching intent, strips its query
 * and appends "?__a=1", fetches the result as JSON and, by the media type under
 * graphql.shortcode_media, enqueues a video, offers a multi-select picker for a carousel, or
 * offers a resolution list for an image. When the Volley fetch fails, a session string read from
 * AppPreferences is sent as a cookie through NetworkConnect; with no session, or when that fetch
 * fails, an AuthenticationDialog opens and its onTokenReceived callback starts NetworkConnect with
 * the token. NetworkConnect hands its JSON to parseData, which branches the same way as the Volley
 * response handler. Every enqueued download gets its own thread that polls DownloadManager until
 * the download succeeds or fails. The fields direct and refid are shared by all download paths and
 * are overwritten by each one.
 */
package com.elroNo.instagramdownloader;

import android.app.AlertDialog;
import android.app.DownloadManager;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.annotation.RequiresApi;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.elroNo.instagramdownloader.Adapter.QualityAdatper;
import com.elroNo.instagramdownloader.Customs.Multi_Select_Dialog;
import com.elroNo.instagramdownloader.Model.My_Model;
import com.elroNo.instagramdownloader.Model.SideCarList;
import com.elroNo.instagramdownloader.Preferences.AppPreferences;
import com.elroNo.instagramdownloader.Preferences.AuthenticationDialog;
import com.elroNo.instagramdownloader.Preferences.AuthenticationListener;
import com.unity3d.ads.IUnityAdsListener;
import com.unity3d.ads.UnityAds;
import com.unity3d.services.banners.BannerErrorInfo;
import com.unity3d.services.banners.BannerView;
import com.unity3d.services.banners.UnityBannerSize;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActiivtyDownload extends AppCompatActivity implements AuthenticationListener {
    /**
     * Destination folder of the download being set up, either Movies/InstaDownloader or
     * Pictures/InstaDownloader on public external storage; each download path reassigns it before
     * use, so it holds whichever folder was chosen last.
     */
    File direct;
    DownloadManager downloadManager;
    /**
     * Id returned by the latest DownloadManager.enqueue; each poll thread copies it into a final
     * local first, so a later enqueue does not change which download an earlier thread watches.
     */
    private long refid;
    /**
     * Link input; its editText is read by the download button and written by the paste button and
     * by the "url" intent extra.
     */
    EditTextButton url;
    ImageView cross;
    Button download;
    Button instagram;
    Button paste;
    RequestQueue queue;
    /**
     * Volley request built by the latest fetching call; replaced on every call.
     */
    JsonObjectRequest request;
    LinearLayout ll_ad;
    /**
     * Game id and testMode are both passed to UnityAds.initialize in onCreate.
     */
    String unityGameID = "YOUR_UNITY_GAME_ID";
    Boolean testMode = true;
    BannerView topBanner;
    Boolean enableLoad= testMode;
    /**
     * Placement name for the top banner; placementId below is the one showads checks and shows.
     */
    String bannerPlacement = "banner";
    String placementId = "video";
    UnityBannerListener bannerListener =new UnityBannerListener();

    /**
     * Created in onCreate; its stored string becomes session.
     */
    private AppPreferences appPreferences = null;
    /**
     * Built on demand each time a login is needed; the activity is passed as the
     * AuthenticationListener, so a token comes back through onTokenReceived.
     */
    private AuthenticationDialog authenticationDialog = null;
    /**
     * Read once in onCreate; null means no saved login, and any other value is sent as the Cookie
     * header when the Volley fetch fails.
     */
    private String session = null;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Binds views, loads the session, starts ads, wires the four buttons and, when launched
        // with a "url" extra, fetches that link at once.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_actiivty_download);
        url=findViewById(R.id.link);
        appPreferences = new AppPreferences(this);
        session = appPreferences.getString();
        ll_ad = findViewById(R.id.ll_ad_main);
        downloadManager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
        // The listener is added before initialize, so readiness and error callbacks from
        // initialization already reach the log.
        UnityAds.addListener(new UnityAdsListener());
        UnityAds.initialize(this, unityGameID, testMode);

        // A 320x50 banner is created, loaded and placed inside ll_ad_main; only load failures are
        // reported, by UnityBannerListener.
        topBanner = new BannerView(this, bannerPlacement, new UnityBannerSize(320, 50));
        topBanner.setListener(bannerListener);
        topBanner.load();
        ll_ad.addView(topBanner);


        // The button with id tiktok opens the feed in the installed app by restricting the intent
        // to its package; without that app, startActivity throws ActivityNotFoundException and the
        // catch opens the web address in any browser instead.
        instagram=findViewById(R.id.tiktok);
        instagram.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Uri uri = Uri.parse("http://instagram.com/");
                Intent instIntent = new Intent(Intent.ACTION_VIEW, uri);
                instIntent.setPackage("com.instagram.android");
                try {
                    startActivity(instIntent);
                } catch (ActivityNotFoundException e) {
                    startActivity(new Intent(Intent.ACTION_VIEW,Uri.parse("http://instagram.com/xxx")));
                }
            }
        });
        paste=findViewById(R.id.paste);
        paste.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the first clip item is used; getText returns null for a clip without text,
                // and null or empty text leaves the field unchanged with no message.
                ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                if(clipboard.hasPrimaryClip()){
                    CharSequence clipText = clipboard.getPrimaryClip().getItemAt(0).getText();
                    String pasteData = clipText != null ? clipText.toString() : null;
                    if (pasteData!=null && !pasteData.equals(""))
                    url.editText.setText(pasteData);
                } else {
                    // Shown only when the clipboard has no primary clip at all.
                    Toast.makeText(ActiivtyDownload.this, "No text found in your lipboard", Toast.LENGTH_SHORT).show();
                }
            }
        });
        cross=findViewById(R.id.cross);
        cross.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes this screen; ads and any running poll threads are not stopped here.
                finish();
            }
        });
        download=findViewById(R.id.download);
        download.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty field shows a toast and fetches nothing.
                if (url.editText.getText().toString().equals("")){
                    Toast.makeText(ActiivtyDownload.this, "Please enter the url", Toast.LENGTH_SHORT).show();
                }else {
                    String inputLink = url.editText.getText().toString();
                    // split takes a regex, so the question mark is escaped; everything from the
                    // first "?" on is dropped. Example: ".../p/ABC/?igsh=1" splits to
                    // [".../p/ABC/", "igsh=1"], and finalLink becomes ".../p/ABC/?__a=1". A link
                    // without "?" is kept whole.
                    String[] link = inputLink.split("\\?");
                    for (int ii = 0; ii < link.length; ii++) {
                        Log.e("link", link[ii]);
                    }
                    String finalLink = link[0] + "?__a=1";
                     fetching(finalLink);
                }

            }
        });


        // Same query rewrite as the download button, but without the empty-field check, so any
        // non-null extra is fetched immediately.
        if (getIntent().getStringExtra("url") != null ) {
            String inputLink= getIntent().getStringExtra("url");
            url.editText.setText(inputLink);
            String[] link = inputLink.split("\\?");
            String finallink= link[0] + "?__a=1";
            fetching(finallink);

        }
    }
    @Override
    public void onTokenReceived(String auth_token,String final_url) {
        // A null token means no login happened, so nothing is fetched.
        if (auth_token == null)
            return;
        Log.e("Token", "token received - "+final_url);
        // The token is used as the cookie for a fresh fetch of final_url; its JSON then goes
        // through parseData.
        new NetworkConnect(final_url, auth_token).execute();
    }


    /**
     * Shows a progress dialog, issues a JSON GET for url on the shared queue and dismisses the
     * dialog in both the response and error listeners. A response is handed to the media branches
     * below; an error leads to the login or cookie retry path.
     */
    public void fetching(String url){

        final ProgressDialog progressDialog=new ProgressDialog(this);
        progressDialog.setMessage("Loading...");
         progressDialog.show();
        // One request queue, made at the first fetch, serves every fetch of this screen.
        if (queue == null)
            queue = Volley.newRequestQueue(this);
        // Volley delivers both listeners on the main thread, so the dialogs and toasts below can
        // be shown directly.
        request = new JsonObjectRequest(Request.Method.GET, url, null,
                new Response.Listener<JSONObject>() {
                    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
                    @Override
                    public void onResponse(JSONObject response) {
                        progressDialog.dismiss();
                        try {

                            // getJSONObject throws when "graphql" is missing; the exception
                            // reaches the outer catch, so such a response ends with no download
                            // and no message.
                            JSONObject graphql = response.getJSONObject("graphql");
                            Log.e("res",""+response.getJSONObject("graphql"));


                            // An empty graphql object skips all branches and nothing happens.
                            if (graphql.length() > 0) {
                                JSONObject shortcode_media = graphql.getJSONObject("shortcode_media");
                                // "__typename" picks the branch: GraphVideo downloads at once,
                                // GraphSidecar opens the carousel picker, and any other type is
                                // handled as a single image with several resolutions.
                                if (shortcode_media.getString("__typename").equals("GraphVideo")) {
                                    direct = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES), "InstaDownloader");
                                    if (!direct.exists()) {
                                        direct.mkdirs();
                                    }
                                    String videoUrl = shortcode_media.getString("video_url");
                                    // The file name comes from the path segment holding ".mp4".
                                    // Example: a video_url whose last segment is
                                    // "clip.mp4?efg=xyz" gives link[0] = "clip.mp4". With no such
                                    // segment, nothing is enqueued and no message appears; with
                                    // several, each one enqueues the same URL.
                                    String urls[] = videoUrl.split("/");
                                    for (int j = 0; j < urls.length; j++) {
                                        if (urls[j].contains(".mp4")) {
                                            Log.e("url", urls[j]);
                                            String link[] = urls[j].split("\\?");
                                            // The full video_url, query included, is downloaded;
                                            // only the file name drops the query.
                                            DownloadManager.Request request = new DownloadManager.Request(Uri.parse(shortcode_media.getString("video_url")));
                                            // Wi-Fi or mobile data may be used, but not while
                                            // roaming.
                                            request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI | DownloadManager.Request.NETWORK_MOBILE);
                                            request.setAllowedOverRoaming(false);
                                            request.setTitle(link[0]);
                                            request.setVisibleInDownloadsUi(true);
                                            // The file lands in Movies/InstaDownloader under the
                                            // stripped segment name.
                                            request.setDestinationUri(Uri.fromFile(new File(direct, link[0])));
                                            // The ad is requested before the enqueue; it is shown
                                            // only when ready, and the download does not wait for
                                            // it.
                                            showads();
                                            refid = downloadManager.enqueue(request);

                                            // Poll the download until it succeeds or fails
                                            final long id = refid;
                                            new Thread(() -> {
                                            boolean downloading = true;
                                            // The loop ends only when the download reaches
                                            // SUCCESSFUL or FAILED. PENDING, PAUSED and an empty
                                            // cursor all keep it polling, on a thread of its own
                                            // so that the screen is not held meanwhile.
                                            while (downloading) {

                                                DownloadManager.Query q = new DownloadManager.Query();
                                                q.setFilterById(id);

                                                Cursor cursor = downloadManager.query(q);
                                                if (cursor.moveToFirst()) {
                                                    int status = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS));
                                                    switch (status) {
                                                        case DownloadManager.STATUS_RUNNING:
                                                            // A running download computes a percentage only when
                                                            // the total size is positive, which keeps the
                                                            // division away from zero or an unknown size.
                                                            // Example: 512 bytes of 2048 gives 512*100/2048 =
                                                            // 25.
                                                            long bytes_total = cursor.getLong(cursor.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES));
                                                            if (bytes_total > 0) {
                                                                long dl_progress = cursor.getLong(cursor
                                                                        .getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR)) * 100L / bytes_total;
                                                            }
                                                            break;
                                                        case DownloadManager.STATUS_SUCCESSFUL:
                                                            // This loop runs off the main thread, so the toast
                                                            // is posted to the UI thread.
                                                            runOnUiThread(() -> Toast.makeText(ActiivtyDownload.this, "Download Completed", Toast.LENGTH_SHORT).show());
                                                            downloading = false;
                                                            break;
                                                        case DownloadManager.STATUS_FAILED:
                                                            // A failed download ends polling without any
                                                            // message.
                                                            downloading = false;
                                                            break;
                                                    }


                                                }
                                                // The cursor is closed on every pass, including
                                                // passes where it held no row.
                                                cursor.close();
                                            }
                                            }).start();
                                        }
                                    }


                                } else if (shortcode_media.getString("__typename").equals("GraphSidecar")) {
                                    // Each edge's "node" becomes one SideCarList entry in the
                                    // order the carousel lists them.
                                    JSONObject sidecarChildren = shortcode_media.getJSONObject("edge_sidecar_to_children");
                                    JSONArray jsonArray = sidecarChildren.getJSONArray("edges");
                                    ArrayList<SideCarList> arrayList = new ArrayList<>();


                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        JSONObject node = jsonArray.getJSONObject(i).getJSONObject("node");
                                        // GraphImage children take display_resources[1], the
                                        // second listed size; an array with fewer than two
                                        // entries, or a missing "src", throws JSONException, which
                                        // the inner catch swallows, so that child is left out of
                                        // the picker.
                                        if (node.getString("__typename").equals("GraphImage")) {
                                            SideCarList sideCarList = new SideCarList();
                                            try {
                                                JSONArray display_resources = node.getJSONArray("display_resources");

                                                JSONObject src = display_resources.getJSONObject(1);
                                                sideCarList.setUrl(src.getString("src"));
                                                sideCarList.setType("image");

                                                arrayList.add(sideCarList);

                                            } catch (JSONException e) {


                                            }

                                        } else {
                                            // Any non-image child is treated as a video; a missing
                                            // "video_url" or "display_url" throws past the inner
                                            // try and aborts the whole carousel through the outer
                                            // catch.
                                            SideCarList sideCarList = new SideCarList();
                                            sideCarList.setUrl(node.getString("video_url"));
                                            sideCarList.setType("video");
                                            sideCarList.setDisplay(node.getString("display_url"));

                                            arrayList.add(sideCarList);

                                        }
                                    }

                                    // The picker receives every collected entry; its window
                                    // background is set to transparent before it is shown.
                                    Multi_Select_Dialog dialog = new Multi_Select_Dialog(ActiivtyDownload.this, arrayList);
                                    dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                                    dialog.setCancelable(true);

                                    dialog.show();

                                    // The result listener is attached after show(); the picker is
                                    // not dismissed here before the downloads start.
                                    dialog.setDialogResult(new Multi_Select_Dialog.OnMyDialogResult() {
                                        @Override
                                        public void onClickitems(ArrayList<String> urls) {
                                            // Each selected URL is enqueued in turn; download()
                                            // returns without waiting for its file.
                                            for (int k = 0; k < urls.size(); k++) {
                                                download(urls.get(k));
                                            }

                                        }
                                    });


                                } else {

                                    // Each entry of display_resources becomes one row, with "src"
                                    // as its URL and a "widthxheight" label. Example: config_width
                                    // 640 and config_height 800 give the label "640x800".
                                    try {
                                        JSONArray display_resources = shortcode_media.getJSONArray("display_resources");

                                        ArrayList<My_Model> list = new ArrayList<>();
                                        for (int i = 0; i < display_resources.length(); i++) {
                                            JSONObject jsonObject = display_resources.getJSONObject(i);
                                            My_Model model = new My_Model();
                                            model.setUrl(jsonObject.getString("src"));
                                            model.setQuality(jsonObject.getString("config_width") + "x" + jsonObject.getString("config_height"));
                                            list.add(model);
                                        }

                                        AlertDialog.Builder builder = new AlertDialog.Builder(ActiivtyDownload.this);
                                        LayoutInflater layoutInflater = LayoutInflater.from(ActiivtyDownload.this);
                                        View layout = layoutInflater.inflate(R.layout.qualitylist, null);
                                        RecyclerView rc = layout.findViewById(R.id.qulaity);
                                        // The list dialog shows the rows through QualityAdatper,
                                        // which is given the mode string "movie".
                                        QualityAdatper adapter=new QualityAdatper(ActiivtyDownload.this, list, "movie");
                                        rc.setLayoutManager(new LinearLayoutManager(ActiivtyDownload.this));
                                        rc.setHasFixedSize(true);
                                        rc.setAdapter(adapter);
                                        ImageView close = layout.findViewById(R.id.close_iv);

                                        builder.setView(layout);
                                        AlertDialog dialog=builder.create();
                                        dialog.show();
                                        // The close icon only dismisses the dialog; nothing is
                                        // downloaded.
                                        close.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                dialog.dismiss();
                                            }
                                        });

                                        adapter.setOnItemClickListener(new QualityAdatper.OnItemClickListener() {
                                            @Override
                                            public void onItemClick(View view, My_Model obj, int position,QualityAdatper.OriginalViewHolder holder) {
                                                // Choosing a row dismisses the list, then downloads
                                                // that row's URL into Pictures/InstaDownloader.
                                                dialog.dismiss();

                                                  String urls[]=obj.getUrl().split("/");
                                                    direct = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "InstaDownloader");

                                                    if (!direct.exists()) {
                                                        direct.mkdirs();
                                                    }
                                                    for (int j = 0; j < urls.length; j++) {
                                                        // Only a path segment holding ".jpg" gives the file
                                                        // name; a URL with no such segment downloads nothing
                                                        // and shows no message.
                                                        if (urls[j].contains(".jpg")){
                                                            String link[]=urls[j].split("\\?");

                                                            // As with video, the full URL including its query is
                                                            // fetched, while the saved name has the query
                                                            // removed.
                                                            DownloadManager.Request request = new DownloadManager.Request(Uri.parse(obj.getUrl()));
                                                            request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI | DownloadManager.Request.NETWORK_MOBILE);
                                                            request.setAllowedOverRoaming(false);
                                                            request.setTitle(link[0]);
                                                            request.setVisibleInDownloadsUi(true);
                                                            request.setDestinationUri(Uri.fromFile(new File(direct,link[0])));
                                                          showads();
                                                            refid = downloadManager.enqueue(request);

                                                            // Poll the download until it succeeds or fails
                                                            final long id = refid;
                                                            // Same polling as the video branch: it ends only on
                                                            // SUCCESSFUL or FAILED, and a toast is shown only on
                                                            // success.
                                                            new Thread(() -> {
                                                            boolean downloading = true;
                                                            while (downloading) {

                                                                DownloadManager.Query q = new DownloadManager.Query();
                                                                q.setFilterById(id);

                                                                Cursor cursor = downloadManager.query(q);
                                                                if (cursor.moveToFirst()) {
                                                                    int status = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS));
                                                                    switch (status) {
                                                                        case DownloadManager.STATUS_RUNNING:
                                                                            long bytes_total = cursor.getLong(cursor.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES));
                                                                            if (bytes_total > 0) {
                                                                                long dl_progress = cursor.getLong(cursor
                                                                                        .getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR)) * 100L / bytes_total;
                                                                            }
                                                                            break;
                                                                        case DownloadManager.STATUS_SUCCESSFUL:
                                                                            runOnUiThread(() -> Toast.makeText(ActiivtyDownload.this, "Download Completed", Toast.LENGTH_SHORT).show());
                                                                            downloading = false;
                                                                            break;
                                                                        case DownloadManager.STATUS_FAILED:
                                                                            downloading = false;
                                                                            break;

                                                                    }
                                                                }
                                                                cursor.close();
                                                            }
                                                            }).start();
                                                        }

                                                    }
                                            }

                                            // The adapter's other two callbacks are not needed
                                            // here and do nothing.
                                            @Override
                                            public void hideDescriptionLayout() {

                                            }

                                            @Override
                                            public void getFirstUrl(String str) {

                                            }
                                        });

                                    } catch (JSONException ee) {
                                    }


                                }
                            }
                        }catch (Exception e){
                            // Any exception while reading the response lands here; the dialog was
                            // already dismissed at the top, so the user sees no message and
                            // nothing is downloaded.
                            progressDialog.dismiss();
                        }

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Every Volley error is treated the same way, whether it came from the network, an
                // HTTP status or a body that is not JSON.
                progressDialog.dismiss();
                // With no saved session, the login dialog opens for this url; after login,
                // onTokenReceived refetches it.
                if (session==null) {
                    Toast.makeText(ActiivtyDownload.this, "You have to login to download this private image", Toast.LENGTH_SHORT).show();
                    authenticationDialog = new AuthenticationDialog(ActiivtyDownload.this, ActiivtyDownload.this, url);
                    authenticationDialog.setCancelable(true);
                    authenticationDialog.show();
                } else {
                    // With a saved session, the same url is retried through NetworkConnect with
                    // the session as its cookie.
                    new NetworkConnect(url, session).execute();
                }

            }
        });
        // Adding the request to the queue starts it; fetching returns at once, and the listeners
        // run later.
        queue.add(request);
    }

    /**
     * Picks the folder by extension in the URL path. A ".jpg" segment saves to
     * Pictures/InstaDownloader and a ".mp4" segment saves to Movies/InstaDownloader. A URL with
     * neither extension downloads nothing. Each matching segment starts its own download.
     */
    public void download(String mediaUrl) {
        // Each "/"-separated segment is tested in turn, and a segment matching an extension gives
        // the file name.
        String urls[]=mediaUrl.split("/");
        for(int j=0;j<urls.length;j++){
            // Pictures/InstaDownloader is created on every pass, before the extension test, even
            // when the URL turns out to be a video.
            direct = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "InstaDownloader");

            if (!direct.exists()) {
                direct.mkdirs();
            }
            // ".jpg" is tested first, so a segment holding both extensions is saved as a picture.
            if (urls[j].contains(".jpg")) {

                // The query is cut from the segment for the file name. Example: "photo.jpg?se=7"
                // gives "photo.jpg". The full mediaUrl is still what gets downloaded.
                String link[] = urls[j].split("\\?");

                downloadStart(mediaUrl, link[0], direct);

            }else if (urls[j].contains(".mp4")) {
                direct = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES), "InstaDownloader");
                if (!direct.exists()) {
                    direct.mkdirs();
                }
                String link[] = urls[j].split("\\?");
                downloadStart(mediaUrl, link[0], direct);



            }

        }
    }

    /**
     * Enqueues one file and, on a thread of its own, waits until DownloadManager reports it finished
     * or failed. The file is saved under the name given in fileName, inside folder. refid is
     * overwritten, so it always holds the most recent download.
     */
    public void downloadStart(String mediaUrl, String fileName, File folder){

        // Uses the same network rules as the other paths: Wi-Fi or mobile data, no roaming,
        // visible in the Downloads UI. Unlike the other paths, it does not call showads.
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(mediaUrl));
        request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI | DownloadManager.Request.NETWORK_MOBILE);
        request.setAllowedOverRoaming(false);
        request.setTitle(fileName);
        request.setVisibleInDownloadsUi(true);
        request.setDestinationUri(Uri.fromFile(new File(folder, fileName)));
        // enqueue returns an id at once; the transfer itself runs inside DownloadManager.
        refid = downloadManager.enqueue(request);

        // Poll the download until it succeeds or fails
        final long id = refid;
        // The poll runs on a thread of its own, because the loop only ends at SUCCESSFUL or
        // FAILED; the loop checks no other exit condition.
        new Thread(() -> {
        boolean downloading = true;
        while (downloading) {

            DownloadManager.Query q = new DownloadManager.Query();
            q.setFilterById(id);

            Cursor cursor = downloadManager.query(q);
            if (cursor.moveToFirst()) {
                int status = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS));
                switch (status) {
                    case DownloadManager.STATUS_RUNNING:
                        long bytes_total = cursor.getLong(cursor.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES));
                        if (bytes_total > 0) {
                            long dl_progress = cursor.getLong(cursor
                                    .getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR)) * 100L / bytes_total;
                        }
                        break;
                    case DownloadManager.STATUS_SUCCESSFUL:
                        runOnUiThread(() -> Toast.makeText(ActiivtyDownload.this, "Download Completed", Toast.LENGTH_SHORT).show());
                        downloading = false;
                        break;
                    case DownloadManager.STATUS_FAILED:
                        downloading = false;
                        break;

                }
            }
            cursor.close();

        }
        }).start();

    }

    /**
     * Background GET that sends cookies as the Cookie header and parses the body as JSON.
     * onPostExecute passes a parsed object to parseData, or opens the login dialog when the result
     * is null.
     */
    class NetworkConnect extends AsyncTask<Void, Void, JSONObject> {

        String url;
        String cookies;
        HttpURLConnection conn;
        String charset = "UTF-8";
        ProgressDialog progressDialog;
        URL urlObj;
        StringBuilder result;

        /**
         * The progress dialog is built with the activity as its context, so this task has to be
         * created while the activity is alive; AsyncTask itself is meant to be created and
         * executed from the UI thread.
         */
        NetworkConnect(String url,String cookies) {
            this.url = url;
            this.cookies=cookies;
            progressDialog = new ProgressDialog(ActiivtyDownload.this);
        }

        @Override
        protected void onPreExecute()
        {
            // onPreExecute runs on the UI thread before doInBackground, so the dialog is visible
            // for the whole request.
            progressDialog.setMessage("Loading...");
            progressDialog.show();
        }

        @Override
        protected JSONObject doInBackground(Void... unused)
        {
            try
            {
                urlObj = new URL(url);
                conn = (HttpURLConnection) urlObj.openConnection();
                conn.setDoOutput(false);
                conn.setRequestMethod("GET");
                conn.setRequestProperty("Accept-Charset", charset);
                // The Cookie header is attached only when the target host is instagram.com or one
                // of its subdomains; any other host is requested without it.
                if (isInstagramHost(urlObj)) {
                    conn.setRequestProperty("Cookie",cookies);
                }
                // Only a connect timeout of 15 seconds is set; no read timeout is set.
                conn.setConnectTimeout(15000);
                conn.connect();
                // HttpURLConnection.getInputStream throws IOException for an HTTP error status, so
                // a refused request ends in the IOException catch and returns null.
                BufferedInputStream bis = new BufferedInputStream(conn.getInputStream());
                BufferedReader br = new BufferedReader(new InputStreamReader(bis));
                String line = null;
                result = new StringBuilder();
                // Lines are joined without line breaks; JSON strings cannot contain raw line
                // breaks, so the parsed value stays the same.
                while ((line = br.readLine()) != null)
                {
                    result.append(line);
                }
                // A body that is not JSON, such as a login page, throws JSONException and also
                // ends with null.
                return new JSONObject(result.toString());
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }
            catch (JSONException e)
            {
                e.printStackTrace();
            }
            finally
            {
                // Disconnecting also closes the response stream that the reader reads.
                if (conn != null)
                    conn.disconnect();
            }
            // null is the single failure signal; onPostExecute does not distinguish network errors
            // from parse errors.
            return null;
        }

        @Override
        protected void onPostExecute(JSONObject parsedJsonObject)
        {
            // The dialog is dismissed only when it is still showing.
            if (progressDialog.isShowing())
                progressDialog.dismiss();

            if (parsedJsonObject != null)
            {
                Log.e("Response", parsedJsonObject.toString());
                // parseData runs the same media branching as fetching's response listener.
                parseData(parsedJsonObject);

            }
            else
            {
                // Any null result opens the login dialog for the same url, and a successful login
                // starts a new NetworkConnect through onTokenReceived, so a login that keeps
                // failing can repeat this cycle.
                Toast.makeText(ActiivtyDownload.this, "Please login to instagram to download private images", Toast.LENGTH_SHORT).show();
                authenticationDialog = new AuthenticationDialog(ActiivtyDownload.this, ActiivtyDownload.this, url);
                authenticationDialog.setCancelable(true);
                authenticationDialog.show();
            }
        }
    }
    /**
     * Does the same GraphVideo, GraphSidecar and image-resolution branching as the Volley response
     * listener, for JSON that arrives through NetworkConnect. Here the carousel picker is
     * dismissed before its downloads start, the image path calls showads after its enqueue, and an
     * outer exception is logged rather than silently dropped.
     */
    public void parseData(JSONObject parsedJsonObject){
        try {
            // A missing "graphql" throws and is logged by the catch at the end; nothing is
            // downloaded.
            JSONObject graphql = parsedJsonObject.getJSONObject("graphql");
            Log.e("res",""+parsedJsonObject.getJSONObject("graphql"));


            if (graphql.length() > 0) {
                JSONObject shortcode_media = graphql.getJSONObject("shortcode_media");
                if (shortcode_media.getString("__typename").equals("GraphVideo")) {
                    direct = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES), "InstaDownloader");
                    if (!direct.exists()) {
                        direct.mkdirs();
                    }
                    String videoUrl = shortcode_media.getString("video_url");
                    // The file name is taken from the ".mp4" segment with its query cut, while the
                    // full video_url is enqueued, as in fetching.
                    String urls[] = videoUrl.split("/");
                    for (int j = 0; j < urls.length; j++) {
                        if (urls[j].contains(".mp4")) {
                            Log.e("url", urls[j]);
                            String link[] = urls[j].split("\\?");
                            DownloadManager.Request request = new DownloadManager.Request(Uri.parse(shortcode_media.getString("video_url")));
                            request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI | DownloadManager.Request.NETWORK_MOBILE);
                            request.setAllowedOverRoaming(false);
                            request.setTitle(link[0]);
                            request.setVisibleInDownloadsUi(true);
                            request.setDestinationUri(Uri.fromFile(new File(direct, link[0])));
                 showads();
                            refid = downloadManager.enqueue(request);

                            // Poll the download until it succeeds or fails
                            final long id = refid;
                            // Polls until SUCCESSFUL or FAILED, copying refid into id first so
                            // later enqueues cannot change which download this thread watches.
                            new Thread(() -> {
                            boolean downloading = true;
                            while (downloading) {

                                DownloadManager.Query q = new DownloadManager.Query();
                                q.setFilterById(id);

                                Cursor cursor = downloadManager.query(q);
                                if (cursor.moveToFirst()) {
                                    int status = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS));
                                    switch (status) {
                                        case DownloadManager.STATUS_RUNNING:
                                            long bytes_total = cursor.getLong(cursor.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES));
                                            if (bytes_total > 0) {
                                                long dl_progress = cursor.getLong(cursor
                                                        .getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR)) * 100L / bytes_total;
                                            }
                                            break;
                                        case DownloadManager.STATUS_SUCCESSFUL:
                                            runOnUiThread(() -> Toast.makeText(ActiivtyDownload.this, "Download Completed", Toast.LENGTH_SHORT).show());
                                            downloading = false;
                                            break;
                                        case DownloadManager.STATUS_FAILED:
                                            downloading = false;
                                            break;
                                    }


                                }
                                cursor.close();
                            }
                            }).start();
                        }
                    }


                } else if (shortcode_media.getString("__typename").equals("GraphSidecar")) {
                    JSONObject sidecarChildren = shortcode_media.getJSONObject("edge_sidecar_to_children");
                    JSONArray jsonArray = sidecarChildren.getJSONArray("edges");
                    ArrayList<SideCarList> arrayList = new ArrayList<>();


                    for (int i = 0; i < jsonArray.length(); i++) {
                        // Children become SideCarList entries in edge order; an image child
                        // lacking a second display resource is skipped by the inner catch.
                        JSONObject node = jsonArray.getJSONObject(i).getJSONObject("node");
                        if (node.getString("__typename").equals("GraphImage")) {
                            SideCarList sideCarList = new SideCarList();
                            try {
                                JSONArray display_resources = node.getJSONArray("display_resources");

                                JSONObject src = display_resources.getJSONObject(1);
                                sideCarList.setUrl(src.getString("src"));
                                sideCarList.setType("image");

                                arrayList.add(sideCarList);

                            } catch (JSONException e) {


                            }

                        } else {
                            // A non-image child missing "video_url" or "display_url" aborts the
                            // whole carousel through the outer catch.
                            SideCarList sideCarList = new SideCarList();
                            sideCarList.setUrl(node.getString("video_url"));
                            sideCarList.setType("video");
                            sideCarList.setDisplay(node.getString("display_url"));

                            arrayList.add(sideCarList);

                        }
                    }

                    // The picker gets a transparent window background and can be cancelled with
                    // back or an outside touch.
                    Multi_Select_Dialog dialog = new Multi_Select_Dialog(ActiivtyDownload.this, arrayList);
                    dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    dialog.setCancelable(true);

                    dialog.show();

                    dialog.setDialogResult(new Multi_Select_Dialog.OnMyDialogResult() {
                        @Override
                        public void onClickitems(ArrayList<String> urls) {
                            // The picker is closed before the downloads start.
                            if (dialog.isShowing()) {
                                dialog.dismiss();
                            }

                            // Each selected URL goes through download(), which picks the folder by
                            // ".jpg" or ".mp4" and ignores URLs with neither.
                            for (int k = 0; k < urls.size(); k++) {
                                download(urls.get(k));
                            }

                        }
                    });


                } else {

                    try {
                        // Builds one row per display resource, labelled "widthxheight", for
                        // example "1080x1350" from config_width 1080 and config_height 1350.
                        JSONArray display_resources = shortcode_media.getJSONArray("display_resources");

                        ArrayList<My_Model> list = new ArrayList<>();
                        for (int i = 0; i < display_resources.length(); i++) {
                            JSONObject jsonObject = display_resources.getJSONObject(i);
                            My_Model model = new My_Model();
                            model.setUrl(jsonObject.getString("src"));
                            model.setQuality(jsonObject.getString("config_width") + "x" + jsonObject.getString("config_height"));
                            list.add(model);
                        }

                        AlertDialog.Builder builder = new AlertDialog.Builder(ActiivtyDownload.this);
                        LayoutInflater layoutInflater = LayoutInflater.from(ActiivtyDownload.this);
                        View layout = layoutInflater.inflate(R.layout.qualitylist, null);
                        RecyclerView rc = layout.findViewById(R.id.qulaity);
                        // Rows are shown through QualityAdatper with the mode string "movie", the
                        // same as in fetching.
                        QualityAdatper adapter=new QualityAdatper(ActiivtyDownload.this, list, "movie");
                        rc.setLayoutManager(new LinearLayoutManager(ActiivtyDownload.this));
                        rc.setHasFixedSize(true);
                        rc.setAdapter(adapter);
                        ImageView close = layout.findViewById(R.id.close_iv);

                        builder.setView(layout);
                        AlertDialog dialog=builder.create();
                        dialog.show();
                        close.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                            }
                        });

                        adapter.setOnItemClickListener(new QualityAdatper.OnItemClickListener() {
                            @Override
                            public void onItemClick(View view, My_Model obj, int position,QualityAdatper.OriginalViewHolder holder) {
                                // A tap dismisses the list, then saves the chosen URL under the
                                // name of its ".jpg" segment in Pictures/InstaDownloader.
                                dialog.dismiss();

                                String urls[]=obj.getUrl().split("/");
                                direct = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "InstaDownloader");

                                if (!direct.exists()) {
                                    direct.mkdirs();
                                }
                                for (int j = 0; j < urls.length; j++) {
                                    if (urls[j].contains(".jpg")){
                                        String link[]=urls[j].split("\\?");

                                        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(obj.getUrl()));
                                        request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI | DownloadManager.Request.NETWORK_MOBILE);
                                        request.setAllowedOverRoaming(false);
                                        request.setTitle(link[0]);
                                        request.setVisibleInDownloadsUi(true);
                                        request.setDestinationUri(Uri.fromFile(new File(direct,link[0])));
                                        // Here the enqueue happens first and the ad is requested
                                        // afterwards; the download is already queued whether or
                                        // not an ad shows.
                                        refid = downloadManager.enqueue(request);
                                        showads();

                                        // Poll the download until it succeeds or fails
                                        final long id = refid;
                                        // Same poll as the other paths; it ends only on SUCCESSFUL
                                        // or FAILED.
                                        new Thread(() -> {
                                        boolean downloading = true;
                                        while (downloading) {

                                            DownloadManager.Query q = new DownloadManager.Query();
                                            q.setFilterById(id);

                                            Cursor cursor = downloadManager.query(q);
                                            if (cursor.moveToFirst()) {
                                                int status = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS));
                                                switch (status) {
                                                    case DownloadManager.STATUS_RUNNING:
                                                        long bytes_total = cursor.getLong(cursor.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES));
                                                        if (bytes_total > 0) {
                                                            long dl_progress = cursor.getLong(cursor
                                                                    .getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR)) * 100L / bytes_total;
                                                        }
                                                        break;
                                                    case DownloadManager.STATUS_SUCCESSFUL:
                                                        runOnUiThread(() -> Toast.makeText(ActiivtyDownload.this, "Download Completed", Toast.LENGTH_SHORT).show());
                                                        downloading = false;
                                                        break;
                                                    case DownloadManager.STATUS_FAILED:
                                                        downloading = false;
                                                        break;

                                                }
                                            }
                                            cursor.close();
                                        }
                                        }).start();
                                    }

                                }
                            }

                            // These two adapter callbacks do nothing on this screen.
                            @Override
                            public void hideDescriptionLayout() {

                            }

                            @Override
                            public void getFirstUrl(String str) {

                            }
                        });

                    } catch (JSONException ee) {
                    }


                }
            }
        } catch (Exception e) {

            // Logs the exception's message under "Error"; the user sees no message.
            Log.e("Error",e.getMessage());
        }
    }

    /**
     * Banner callbacks: only a load failure is acted on, by logging its error message under
     * "SupportTest"; load, click and leaving the app are ignored.
     */
    private class UnityBannerListener implements BannerView.IListener {
        @Override
        public void onBannerLoaded(BannerView bannerAdView) {
        }

        @Override
        public void onBannerClick(BannerView bannerAdView) {
        }

        @Override
        public void onBannerFailedToLoad(BannerView bannerAdView, BannerErrorInfo errorInfo) {
            Log.d("SupportTest", "Banner Error" + errorInfo.errorMessage);
        }

        @Override
        public void onBannerLeftApplication(BannerView bannerAdView) {

        }
    }
    private static boolean isInstagramHost(URL target) {
        String host = target.getHost();
        // A URL with no host gives false, so no cookie is attached.
        if (host == null) {
            return false;
        }
        // Lowercases with Locale.ROOT, so "Instagram.COM" matches and the result does not depend
        // on the device's language rules for case.
        host = host.toLowerCase(Locale.ROOT);
        return host.equals("instagram.com") || host.endsWith(".instagram.com");
    }

    /**
     * Shows the "video" placement only when UnityAds reports it ready; otherwise nothing happens,
     * and the caller's download goes ahead either way.
     */
    public  void showads() {
        if (UnityAds.isReady(placementId)) {
            UnityAds.show(ActiivtyDownload.this, placementId);
        }
    }

    /**
     * Readiness and errors are both logged under "adserror"; start and finish are ignored, so no
     * download waits for an ad to end.
     */
    private class UnityAdsListener implements IUnityAdsListener {
        @Override
        public void onUnityAdsReady(String s) {

            Log.e("adserror",s);
        }

        @Override
        public void onUnityAdsStart(String s) {

        }

        @Override
        public void onUnityAdsFinish(String s, UnityAds.FinishState finishState) {

        }

        @Override
        public void onUnityAdsError(UnityAds.UnityAdsError unityAdsError, String s) {
            Log.e("adserror",s);
        }
    }
}
