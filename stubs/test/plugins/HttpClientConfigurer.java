package plugins;

import org.robolectric.config.AndroidConfigurer;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;
import org.robolectric.internal.bytecode.Interceptors;
import org.robolectric.internal.bytecode.ShadowProviders;

/**
 * Not a stand-in: a Robolectric plugin (named in src/test/resources/META-INF/services/
 * org.robolectric.config.AndroidConfigurer). android-all carries a few old org.apache.http classes
 * (SSLSocketFactory among them) that hide those of the served httpclient 4.5.14 in the sandbox, so
 * DefaultHttpClient fails over HTTPS; org.apache.http is left to the class path, where httpclient
 * must come before android-all (the pom's dependency order).
 */
public class HttpClientConfigurer extends AndroidConfigurer {
    public HttpClientConfigurer(ShadowProviders shadowProviders) {
        super(shadowProviders);
    }

    @Override
    public void configure(InstrumentationConfiguration.Builder builder, Interceptors interceptors) {
        super.configure(builder, interceptors);
        builder.doNotAcquirePackage("org.apache.http.");
    }
}
