package iap.feed;

import com.solsatra.android2d.iap.IAPLib;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads a CRM feed into the game's shop profile: every entry of "items" (id, type,
 * billing_methods with price, display_price, currency and index) becomes a ShopItem, and every
 * entry of "prices" (item, price, display_price, currency, currency_symbol) a price override.
 */
public class CrmFeedParser {
    public ShopProfile profile;

    public void parse(JSONObject feed) throws JSONException {
        profile = IAPLib.getShopProfile();
        profile.clear();
        JSONArray items = feed.optJSONArray("items");
        for (int i = 0; items != null && i < items.length(); i++) {
            ShopItem item = new ShopItem(items.getJSONObject(i));
            profile.items.add(item);
            profile.itemsById.put(item.id, item);
        }
        JSONArray prices = feed.getJSONArray("prices");
        for (int i = 0; i < prices.length(); i++) {
            JSONObject price = prices.getJSONObject(i);
            profile.priceOverrides.put(price.getString("item"), price.toString());
        }
    }
}
