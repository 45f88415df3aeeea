// Stand-in for the system's download service under Robolectric, whose own DownloadManager shadow only
// records requests: their status stays 0, so an app polling for the end waits forever. This shadow
// fetches each request's URI into its destination file for real, then reports STATUS_SUCCESSFUL, or
// STATUS_FAILED when the fetch fails. robolectric.properties registers it for every test and the start.
package standin;

import android.app.DownloadManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDownloadManager;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

@Implements(DownloadManager.class)
public class ShadowDownloadService extends ShadowDownloadManager {
    @Implementation
    @Override
    protected long enqueue(DownloadManager.Request request) {
        long id = super.enqueue(request);
        ShadowRequest shadow = Shadow.extract(request);
        int status = DownloadManager.STATUS_SUCCESSFUL;
        // The copy runs inside enqueue, so the file is whole before the id returns; the real
        // DownloadManager fetches in the background.
        try (InputStream in = new URL(shadow.getUri().toString()).openStream()) {
            Files.copy(in, new File(shadow.getDestination().getPath()).toPath(), StandardCopyOption.REPLACE_EXISTING);
        } catch (IOException e) {
            status = DownloadManager.STATUS_FAILED;
        }
        synchronized (ShadowDownloadManager.class) {
            shadow.setStatus(status);
        }
        return id;
    }
}
