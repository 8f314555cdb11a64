/*
 * Loads the CRM store feed, decides whether to use the live feed, drop it, or fall back to stored
 * store info, and then turns it into shop items. The constructor sets up the SAX reader with its
 * content handler (skipped when IAPLib.IsUseWPIAP() is true) and the JSON feed parser. loadCrmFeed
 * runs in one fixed order: fetch, validate, fall back, parse, first-time profile setup, price
 * overrides, then indexing by type and id. State is shared through the CRMStoreConfig singleton
 * flags, IAPLib's shop profile and RMS slot 37, which holds the SIM operator saved at first setup.
 */
package iap.feed;

import com.solsatra.android.GloftDPMF.R;
import com.solsatra.android2d.iap.IAPLib;
import com.solsatra.android2d.iap.Links;
import com.solsatra.android2d.iap.offlinefeed.CRMStoreConfig;
import com.solsatra.android2d.iap.offlinefeed.CRMStoreInfo;
import com.solsatra.android2d.iap.utils.Device;
import com.solsatra.android2d.iap.utils.RMS;
import com.solsatra.android2d.iap.utils.SUtils;
import com.solsatra.android2d.iap.utils.XPlayer;

import java.util.Enumeration;
import java.util.Hashtable;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

public class CrmFeedLoader {
    public SAXParserFactory saxFactory;
    public SAXParser        saxParser;
    public XMLReader        xmlReader;
    public CrmXmlHandler    contentHandler;
    public Device      device;
    public CrmFeedParser jsonParser;

   public InputSource xmlInput = null;

    /**
     * Holds jsonParser.profile after the last successful parse and stays null until then.
     */
    public ShopProfile profile = null;


	/**
	 * Any exception is swallowed, so the fields after the failing step stay null. A null
	 * jsonParser then makes loadCrmFeed return false through the catch around its parse call.
	 */
	public CrmFeedLoader() {
		try {
			if (!IAPLib.IsUseWPIAP()) {
				saxFactory = SAXParserFactory.newInstance();
				saxParser = saxFactory.newSAXParser();
				xmlReader = saxParser.getXMLReader();
            }
			contentHandler = new CrmXmlHandler();
			jsonParser = new CrmFeedParser();

           	if(!IAPLib.IsUseWPIAP())
            	xmlReader.setContentHandler(contentHandler);
    	
            device = new Device();
            // The XPlayer instance is not kept; only its construction runs here.
            new XPlayer(device, true, SUtils.getStringRS(R.string.k_GZipType));

		} catch (Exception e) {
		}
	}

    /**
     * Returns false when no usable feed remains or parsing fails. On first-time setup with image
     * items enabled, it returns the image download and load result instead. Otherwise it returns
     * true.
     */
    public boolean loadCrmFeed() {
        // The flags are reset first so that offline or promo state from an earlier call does not
        // carry over.
        IAPLib.crmPromoActive = false;
        CRMStoreConfig.getInstance().offline = false;
        CRMStoreConfig.getInstance().federationOffline = false;
        JSONObject feed = Links.IAP_GetCRMFeed();

        if(Links.IAP_IsFederationOffline()) {
            // Slot 37 is the same slot written during first-time setup further down, so this
            // compares against the operator seen back then.
            String rms_sim_operator_name = RMS.rms_LoadInfo(37);
            CRMStoreConfig.getInstance().offline = true;
            CRMStoreConfig.getInstance().federationOffline = true;

            /*drop the feed when the SIM operator is unknown or differs from the saved one*/
            if (feed!=null) {
                // The feed is dropped when the current SIM operator does not parse as a number. It
                // is also dropped when an operator was saved and differs from the current one.
                // With nothing saved, a numeric operator keeps the feed.
                if (SUtils.parseIntNumber(Device.getSimOperator1()) == -1 || (SUtils.parseIntNumber(Device.getSimOperator1()) != -1 && rms_sim_operator_name != null && !rms_sim_operator_name.equals(Device.getSimOperator1())))
                    feed = null;
            }
        }

        /*a feed without prices is treated as an error*/
        int feedError;
        try {
            // A null feed throws here and lands in the catch, so a feed dropped above is also
            // counted as an error.
            if (feed.getJSONArray("prices").length() > 0)
                feedError = 0;
            else
                feedError = 1;
        } catch (Exception ex) {
            feedError = 1;
        }

        if (feedError != 0)
           feed = null;

        // federationOffline is cleared on this path, so the promo check after parsing never
        // activates for stored data.
        if (feed ==  null && IAPLib.storeInfoFallback > 0){
            /*fall back to the stored store info*/
             String feedString = CRMStoreInfo.getInstance().storeInfo;
            CRMStoreConfig.getInstance().offline = true;
            CRMStoreConfig.getInstance().federationOffline = false;

            CRMStoreConfig.getInstance().load(feedString);

            // This can still be null, which ends the call with false through the final else.
            feed = CRMStoreConfig.getInstance().feed;

        }

        if (feed != null) {
            try {
                // A parse failure ends the load as failed.
                jsonParser.parse(feed);
                this.profile = jsonParser.profile;
            } catch (Exception ex) {
                return false;
            }

            if (IAPLib.promoIsEnabled() && CRMStoreConfig.getInstance().federationOffline)
                IAPLib.crmPromoActive =true;

            // The SIM operator is saved only with connectivity, giving the federation-offline
            // check a reference value for later loads.
            if(!IAPLib.getShopProfile().isInitialized()) {
                if(Device.hasConnectivity())
                    RMS.rms_SaveInfo(""+Device.getSimOperator1(), 37);
                IAPLib.getShopProfile().initialize();
                String resItemCash = SUtils.getStringRS(R.string.k_ItemCash).toLowerCase();
                String resItemCoin = SUtils.getStringRS(R.string.k_ItemCoin).toLowerCase();
                IAPLib.getShopProfile().setCurrencyNames(resItemCash, resItemCoin);
                if(IAPLib.imageItemsEnabled) {
                    // This returns early, skipping the override and indexing steps on this call.
                    // Because of &&, LoadImageData runs only when the download succeeds.
                    return ( SUtils.downloadImageItems()
                             && SUtils.LoadImageData());
                }
            }

            /*get prices info from the price overrides*/
            if (!IAPLib.getShopProfile().priceOverrides.isEmpty()) {

                /*change prices values on the fly*/
                Enumeration items_enum = IAPLib.getShopProfile().itemsById.keys();
                // Overrides reach only items already present in itemsById.
                while (items_enum.hasMoreElements()) {
                    ShopItem item = IAPLib.getShopProfile().itemsById.get(items_enum.nextElement());
                    String itemId = item.id;
                    String prices_data = null;
                    if (IAPLib.getShopProfile().priceOverrides.containsKey(itemId))
                        prices_data = IAPLib.getShopProfile().priceOverrides.get(itemId);

                    if (prices_data != null) {
                        /*store price info for current item*/
                        try {
                            // Every field read from the override (price, display_price, currency,
                            // currency_symbol) is fetched before putField. A missing key therefore
                            // throws JSONException before the item is changed, and the loop moves
                            // on to the next item.
                            JSONObject c_price_obj = new JSONObject(prices_data);

                            /*store current item info*/
                            JSONObject c_item_obj = new JSONObject(item.toJson());

                            /*store current item's billings array*/
                            JSONArray c_item_billings_array = c_item_obj.getJSONArray("billing_methods");
                            for (int b = 0; b < c_item_billings_array.length(); b++) {
                                JSONObject c_billing_obj = c_item_billings_array.getJSONObject(b);
                                /*Update prices info for current item billing*/
                                c_billing_obj.put("price", c_price_obj.get("price"));
                                c_billing_obj.put("display_price", c_price_obj.get("display_price"));
                                c_billing_obj.put("currency", c_price_obj.get("currency"));
                                c_billing_obj.put("currency_symbol", c_price_obj.get("currency_symbol"));
                            }

                            /*Update billing methods for current item*/
                            c_item_obj.put("billing_methods", c_item_billings_array);
                            // The locale is built from the language and the first two letters of
                            // the currency. For example, language "en" and currency "USD" give
                            // "en_US@currency=USD".
                            c_item_obj.put("locale", IAPLib.getLanguage()+"_"+c_price_obj.get("currency").toString().substring(0, 2)+"@currency="+c_price_obj.get("currency"));
                            IAPLib.getShopProfile().itemsById.get(itemId).putField("item_json", c_item_obj.toString());
                         
                           
                            // The price info is updated alongside item_json so that code reading
                            // either one sees the overridden values.
                            IAPLib.getShopProfile().itemsById.get(itemId).getPriceInfo().price=(c_price_obj.getString("price"));
                            IAPLib.getShopProfile().itemsById.get(itemId).getPriceInfo().displayPrice=(c_price_obj.getString("display_price"));
                            IAPLib.getShopProfile().itemsById.get(itemId).getPriceInfo().currency=(c_price_obj.getString("currency"));

                        } catch (JSONException e) {
                            continue;
                        }

                    }
                }
            }

            /*index every item by its type and by its id*/
            ShopProfile indexedProfile = IAPLib.getShopProfile();
            // An item that throws, such as one with a non-numeric index, is left unindexed.
            for (ShopItem item : indexedProfile.items) {
                try {
                    if (item != null) {
                        String type = item.type;
                        // An item whose type is null throws on the Hashtable lookup and is skipped
                        // by the catch.
                        String index = item.getPriceInfo().index;
                        if (indexedProfile.itemsByType.containsKey(type)) {
                            Hashtable<Integer, ShopItem> typeItems;
                            int typeIndex;
                            if (!"".equals(index)) {
                                // The key uses the type's item count before this item is added.
                                // For example, type "Cash" with two items already stored gives the
                                // key "cash_2". A non-numeric index throws before anything is
                                // stored.
                                indexedProfile.typeIndices.put(type.toLowerCase() + "_" + indexedProfile.itemsByType.get(type).size(), Integer.parseInt(index));
                                typeItems = indexedProfile.itemsByType.get(type);
                                typeIndex = Integer.parseInt(index);
                            } else {
                                /*no index given: use the next free position of this type*/
                                int size = indexedProfile.itemsByType.get(type).size();
                                // With no index, the count becomes the index and is written back
                                // to the item. For example, three existing items give index 3 and
                                // key "cash_3".
                                indexedProfile.typeIndices.put(type.toLowerCase() + "_" + size, size);
                                item.getPriceInfo().index = String.valueOf(size);
                                typeItems = indexedProfile.itemsByType.get(type);
                                typeIndex = size;
                            }
                            // An index that is already taken replaces the earlier item, so the
                            // type's count does not grow.
                            typeItems.put(typeIndex, item);
                        } else {
                            // The first item of a type always gets a key ending in "_0", whatever
                            // its own index is.
                            Hashtable<Integer, ShopItem> typeItems = new Hashtable<>();
                            if (!"".equals(index)) {
                                typeItems.put(Integer.parseInt(index), item);
                                indexedProfile.typeIndices.put(type.toLowerCase() + "_0", Integer.parseInt(index));
                            } else {
                                item.getPriceInfo().index = String.valueOf(0);
                                typeItems.put(0, item);
                                indexedProfile.typeIndices.put(type.toLowerCase() + "_0", 0);
                            }
                            indexedProfile.itemsByType.put(type, typeItems);
                        }
                        // Items are keyed by id here, so a later item with the same id replaces an
                        // earlier one.
                        indexedProfile.itemsById.put(item.id, item);
                    }
                } catch (Exception e) {}
            }
        }
        else
            return false;
        return true;
    }
}
