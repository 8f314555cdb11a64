package engine;

import com.solsatra.android2d.iap.Links;
import org.json.JSONObject;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * The engine's side of the IAP Links natives: the values the engine hands to Java. Each call is
 * recorded by {@link Engine} and answers from {@link Engine#values}, keyed by the method's name
 * (the CRM feed as JSON text or a JSONObject; the federation state as a Boolean; the rest as text),
 * which the run sets; unset values give null, or false.
 */
@Implements(Links.class)
public class ShadowLinks {
    @Implementation
    protected static JSONObject IAP_GetCRMFeed() {
        Engine.record("IAP_GetCRMFeed");
        Object feed = Engine.value("IAP_GetCRMFeed", null);
        try {
            return feed instanceof String ? new JSONObject((String) feed) : (JSONObject) feed;
        } catch (Exception e) {
            return null;
        }
    }

    @Implementation
    protected static boolean IAP_IsFederationOffline() {
        Engine.record("IAP_IsFederationOffline");
        return Engine.value("IAP_IsFederationOffline", Boolean.FALSE);
    }

    @Implementation
    protected static String IAP_GetUserCredential() {
        return text("IAP_GetUserCredential");
    }

    @Implementation
    protected static String IAP_GetAnonymousCredential() {
        return text("IAP_GetAnonymousCredential");
    }

    @Implementation
    protected static String IAP_GetClientId() {
        return text("IAP_GetClientId");
    }

    @Implementation
    protected static String IAP_GetDatacenter() {
        return text("IAP_GetDatacenter");
    }

    private static String text(String name) {
        Engine.record(name);
        return Engine.value(name, (String) null);
    }
}
