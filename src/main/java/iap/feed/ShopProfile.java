package iap.feed;

import java.util.ArrayList;
import java.util.Hashtable;

/** The shop as the CRM feed sets it out: its items, indexed by id and by type, and the feed's price overrides. */
public class ShopProfile {
    public ArrayList<ShopItem> items = new ArrayList<>();
    public Hashtable<String, ShopItem> itemsById = new Hashtable<>();
    /** Items of each type by their place in that type. */
    public Hashtable<String, Hashtable<Integer, ShopItem>> itemsByType = new Hashtable<>();
    /** "type_n" (lower case) to the place of the type's n-th item. */
    public Hashtable<String, Integer> typeIndices = new Hashtable<>();
    /** Item id to its price entry (JSON text: price, display_price, currency, currency_symbol). */
    public Hashtable<String, String> priceOverrides = new Hashtable<>();
    public boolean initialized = false;
    public String cashName;
    public String coinName;

    public boolean isInitialized() {
        return initialized;
    }

    public void initialize() {
        initialized = true;
    }

    /** The names (lower case) of the game's two currencies, the cash and the coin item types. */
    public void setCurrencyNames(String cash, String coin) {
        cashName = cash;
        coinName = coin;
    }

    /** Empties the items and price overrides, before a feed is read again. */
    public void clear() {
        items.clear();
        itemsById.clear();
        itemsByType.clear();
        typeIndices.clear();
        priceOverrides.clear();
    }
}
