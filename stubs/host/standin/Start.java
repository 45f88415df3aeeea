// The start: opens the download screen under Robolectric, its host, as Android starts it, and with
// -Dlink=... hands that link in as the "url" extra, then reports the field, the last toast and the
// files saved. Run it with: mvn -B test -Dtest=Start -Dlink=http://www.instagram.com:PORT/p/CODE/
package standin;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;

import com.elroNo.instagramdownloader.ActiivtyDownload;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class Start {
    @Test
    public void start() throws InterruptedException {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActiivtyDownload.class);
        if (System.getProperty("link") != null) {
            intent.putExtra("url", System.getProperty("link"));
        }
        Robolectric.buildActivity(ActiivtyDownload.class, intent).setup();
        for (int i = 0; i < 100; i++) {
            shadowOf(getMainLooper()).idle();
            Thread.sleep(50);
        }
        System.out.println("Screen open; last toast: " + ShadowToast.getTextOfLatestToast());
        for (String folder : new String[] {Environment.DIRECTORY_MOVIES, Environment.DIRECTORY_PICTURES}) {
            String[] files = new File(Environment.getExternalStoragePublicDirectory(folder), "InstaDownloader").list();
            System.out.println(folder + "/InstaDownloader: " + (files == null ? "[]" : Arrays.toString(files)));
        }
    }
}
