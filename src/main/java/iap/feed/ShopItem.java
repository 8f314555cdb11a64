package iap.feed;

import java.util.Hashtable;

import org.json.JSONArray;
import org.json.JSONObject;

/** One item of the shop: its id, type, price info (from its first billing method) and fields, among them its feed entry ("item_json"). */
public class ShopItem {
    public static class PriceInfo {
        public String price = "";
        public String displayPrice = "";
        public String currency = "";
        /** The item's place among the items of its type; "" when the feed gives none. */
        public String index = "";
    }

    public String id;
    public String type;
    public PriceInfo priceInfo = new PriceInfo();
    public Hashtable<String, String> fields = new Hashtable<>();

    public ShopItem(JSONObject item) {
        id = item.optString("id");
        type = item.optString("type");
        JSONArray billings = item.optJSONArray("billing_methods");
        JSONObject billing = billings == null ? null : billings.optJSONObject(0);
        if (billing != null) {
            priceInfo.price = billing.optString("price");
            priceInfo.displayPrice = billing.optString("display_price");
            priceInfo.currency = billing.optString("currency");
            priceInfo.index = billing.optString("index");
        }
        putField("item_json", item.toString());
    }

    public PriceInfo getPriceInfo() {
        return priceInfo;
    }

    public void putField(String name, String value) {
        fields.put(name, value);
    }

    /** The item's feed entry, as JSON text. */
    public String toJson() {
        return fields.get("item_json");
    }
}
