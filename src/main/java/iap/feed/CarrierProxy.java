package iap.feed;

/** The mobile carrier's HTTP proxy (the system's proxy settings), used for requests over mobile data. */
public class CarrierProxy {
    public String getProxyHost() {
        return android.net.Proxy.getDefaultHost();
    }

    public int getProxyPort() {
        return android.net.Proxy.getDefaultPort();
    }

    public boolean hasProxy() {
        return getProxyHost() != null && getProxyHost().length() > 0 && getProxyPort() > 0;
    }
}
