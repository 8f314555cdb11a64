/*
 * Feeds JSON through the Engine's IAP_GetCRMFeed value into CrmFeedLoader, then checks the
 * ShopProfile it builds, the SIM operator it stores and the CRM store flags. setUp resets the
 * static fields on IAPLib and CRMStoreInfo that the loader reads, and sets the SIM operator to
 * 20801. Without that reset, one test's leftovers would change the next test's result.
 */
package iap.feed;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.telephony.TelephonyManager;
import com.solsatra.android2d.iap.IAPLib;
import com.solsatra.android2d.iap.offlinefeed.CRMStoreConfig;
import com.solsatra.android2d.iap.offlinefeed.CRMStoreInfo;
import com.solsatra.android2d.iap.utils.RMS;
import engine.Engine;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The engine's CRM feed loaded into the shop profile. */
@RunWith(RobolectricTestRunner.class)
public class CrmFeedLoaderTest {
    /**
     * Three items written in lenient JSON with unquoted keys and single quotes, which org.json
     * accepts; coin2 has no index of its own.
     */
    static final String ITEMS = "\"items\":[{id:'cash1',type:'Cash',billing_methods:[{price:'0.99',display_price:'$0.99',currency:'USD',index:'0'}]},"
            + "{id:'coin1',type:'Coin',billing_methods:[{price:'1.99',display_price:'$1.99',currency:'USD',index:'3'}]},"
            + "{id:'coin2',type:'Coin',billing_methods:[{price:'2.99',display_price:'$2.99',currency:'USD'}]}]";
    /**
     * The prices array replaces cash1's USD billing with a EUR price, and leaves the two coins as
     * listed in the items.
     */
    static final String FEED = "{" + ITEMS + ",prices:[{item:'cash1',price:'0.89',display_price:'0,89 E',currency:'EUR',currency_symbol:'E'}]}";

    @Before
    public void setUp() {
        Engine.reset();
        IAPLib.shopProfile = new ShopProfile();
        IAPLib.storeInfoFallback = 0;
        IAPLib.promoEnabled = false;
        CRMStoreInfo.getInstance().storeInfo = null;
        sim("20801");
    }

    /**
     * Sets the operator through the TelephonyManager shadow; HttpTaskTest also calls this to fill
     * the sim-operator header.
     */
    static void sim(String operator) {
        Context c = RuntimeEnvironment.getApplication();
        shadowOf((TelephonyManager) c.getSystemService(Context.TELEPHONY_SERVICE)).setSimOperator(operator);
    }

    /**
     * A null feed removes the value entirely, so the loader sees no feed at all rather than an
     * empty one.
     */
    static boolean load(String feed) {
        if (feed != null) Engine.values.put("IAP_GetCRMFeed", feed);
        else Engine.values.remove("IAP_GetCRMFeed");
        return new CrmFeedLoader().loadCrmFeed();
    }

    @Test
    public void feedLoadsIntoShopProfile() throws Exception {
        assertTrue(load(FEED));
        ShopProfile p = IAPLib.getShopProfile();
        assertEquals(3, p.itemsById.size());
        // coin1's index 3 places it at slot 3 of the Coin list; coin2 without an index lands at
        // slot 1, and that "1" is written back into its price info.
        assertSame(p.itemsById.get("coin1"), p.itemsByType.get("Coin").get(3));
        assertSame(p.itemsById.get("coin2"), p.itemsByType.get("Coin").get(1));
        assertEquals("1", p.itemsById.get("coin2").getPriceInfo().index);
        // Keys are the lower-cased type plus the item's order within that type, so coin_0 maps to
        // coin1's slot 3 and coin_1 to coin2's slot 1.
        assertEquals(Integer.valueOf(3), p.typeIndices.get("coin_0"));
        assertEquals(Integer.valueOf(1), p.typeIndices.get("coin_1"));
        assertEquals(Integer.valueOf(0), p.typeIndices.get("cash_0"));
        ShopItem cash = p.itemsById.get("cash1");
        assertEquals("0.89|0,89 E|EUR", cash.getPriceInfo().price + "|" + cash.getPriceInfo().displayPrice + "|" + cash.getPriceInfo().currency);
        JSONObject json = new JSONObject(cash.toJson());
        assertEquals("en_EU@currency=EUR", json.getString("locale"));
        assertEquals("0.89", json.getJSONArray("billing_methods").getJSONObject(0).getString("price"));
        assertEquals("1.99", p.itemsById.get("coin1").getPriceInfo().price);
        // The SIM operator read during the load is saved in RMS slot 37.
        assertEquals("20801", RMS.rms_LoadInfo(37));
        assertEquals("cash|coin", p.cashName + "|" + p.coinName);
    }

    @Test
    public void feedWithoutPricesNeedsStoredStoreInfo() {
        // A feed with empty or missing prices, or no feed, fails while no stored store info
        // exists. Stored info alone is still not enough while storeInfoFallback is 0.
        assertFalse(load("{" + ITEMS + ",prices:[]}"));
        assertFalse(load("{" + ITEMS + "}"));
        assertFalse(load(null));
        CRMStoreInfo.getInstance().storeInfo = FEED;
        assertFalse(load("{" + ITEMS + ",prices:[]}"));
        // With the fallback set, prices come from the stored feed and the config is marked
        // offline; stored text that is not JSON makes the load fail.
        IAPLib.storeInfoFallback = 1;
        assertTrue(load("{" + ITEMS + ",prices:[]}"));
        assertTrue(CRMStoreConfig.getInstance().offline);
        assertFalse(CRMStoreConfig.getInstance().federationOffline);
        assertEquals("0.89", IAPLib.getShopProfile().itemsById.get("cash1").getPriceInfo().price);
        CRMStoreInfo.getInstance().storeInfo = "not json";
        assertFalse(load(null));
    }

    @Test
    public void federationOfflineChecksSavedSimOperator() {
        // With federation offline and promo enabled, the first load succeeds and sets both flags.
        // Another operator, 20810 or none, then fails and clears the promo flag, while the saved
        // 20801 loads again.
        Engine.values.put("IAP_IsFederationOffline", true);
        IAPLib.promoEnabled = true;
        assertTrue(load(FEED));
        assertTrue(IAPLib.crmPromoActive && CRMStoreConfig.getInstance().federationOffline);
        sim("20810");
        assertFalse(load(FEED));
        assertFalse(IAPLib.crmPromoActive);
        sim("none");
        assertFalse(load(FEED));
        sim("20801");
        assertTrue(load(FEED));
        // With federation online, a different operator loads and both flags stay off, and RMS
        // still holds 20801.
        Engine.values.put("IAP_IsFederationOffline", false);
        sim("20810");
        assertTrue(load(FEED));
        assertFalse(IAPLib.crmPromoActive || CRMStoreConfig.getInstance().federationOffline);
        assertEquals("20801", RMS.rms_LoadInfo(37));
    }
}
