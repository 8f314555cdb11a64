/*
 * Proxy selector that sends http and socket URIs direct and hands every other scheme, https
 * included, to the wrapped selector.
 */
package app.ui;

import java.io.IOException;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;

public class WrappingProxySelector extends ProxySelector {
    /**
     * Must be non-null whenever a URI with another scheme is selected.
     */
    public ProxySelector delegate = null;

    public WrappingProxySelector(ProxySelector delegate) {
        this.delegate = delegate;
    }

    // http and socket connections go direct, everything else uses the wrapped selector
    @Override
    public List<Proxy> select(URI uri) {
        if ("http".equalsIgnoreCase(uri.getScheme()) || "socket".equalsIgnoreCase(uri.getScheme())) {
            List<Proxy> result = new ArrayList<Proxy>();
            result.add(Proxy.NO_PROXY);
            return result;
        }
        return this.delegate.select(uri);
    }

    /**
     * Failures are ignored and not passed on to the delegate.
     */
    @Override
    public void connectFailed(URI uri, SocketAddress sa, IOException ioe) {
    }
}
