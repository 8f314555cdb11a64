package scratch;

import com.solsatra.android2d.igp.IGPDownloadFreemium;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class ScratchIgpTest {
    @Test
    public void probe() throws Exception {
        StubServer.start();
        try {
            IGPDownloadFreemium.downloadParams = "b=getfreedownloadlinkdigp|GloftPDHM|0|x&digp_origin=DPMF";
            java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL("https://iap.store.example/freemium/game/?" + IGPDownloadFreemium.downloadParams).openConnection();
            System.out.println("PROBE direct " + c.getResponseCode());
            boolean r = IGPDownloadFreemium.getDownloadLinkResult();
            System.out.println("PROBE " + r + " " + IGPDownloadFreemium.lastResponseCode + " [" + IGPDownloadFreemium.secondSeparatorIndex + "] " + IGPDownloadFreemium.downloadUrl);
        } catch (Throwable t) { t.printStackTrace(System.out); }
        finally { StubServer.stop(); }
    }
}
