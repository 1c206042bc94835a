package com.normevik.fractalsandroii.grocery;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;

import com.normevik.fractalsandroii.grocery.support.Database;
import com.normevik.fractalsandroii.grocery.support.Global;
import com.normevik.fractalsandroii.grocery.support.JSONParser;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;

/**
 * Test helper for the checkout, order and settings tests: a user made at the shop server stand-in
 * over the app's URLs, logged in as LoginActivity leaves the session, with one address, a local
 * trolley written as Product_DashBoard's Add writes it (Basmati Rice 5 kg x 1 = 580, Assam Tea
 * 250 g x 2 = 240: 820 in all) and sent as the trolley's Checkout sends it.
 */
final class CheckoutSetup {

    static String userId, addressId;

    static JSONObject get(String url) {
        return new JSONParser(RuntimeEnvironment.getApplication()).getJSONObject(url, null);
    }

    /** Makes the user for this phone, with its address, session, local trolley and server cart. */
    static void user(String phone) throws Exception {
        TestShop.start();
        Context app = RuntimeEnvironment.getApplication();
        userId = TestShop.login(phone);
        addressId = get("http://www.grocery-shop.example/api/add_address?user_id=" + userId + "&name=Asha"
                + "&address=12 Lake Road&landmark=Near Park&city=Pune&state=MH&country=India&pincode=411001").getString("id");
        Database db = new Database(app);
        db.CreateDB();
        line(db, "101", "Basmati Rice", "Green Valley", "1002", "5 kg", "700", "580", 1, "Rice");
        line(db, "108", "Assam Tea", "Morning Leaf", "1012", "250 g", "140", "120", 2, "Tea");
        get("http://grocery-store.example/api/bulkcarttocart?user_id=" + userId + "&dict=101/1002/1,108/1012/2");
    }

    private static void line(Database db, String productId, String name, String brand, String varyId, String pack,
                             String price, String offerPrice, int count, String category) {
        ContentValues row = new ContentValues();
        row.put("product_id", productId);
        row.put("product_name", name);
        row.put("brand_name", brand);
        row.put("product_vary_id", varyId);
        row.put("quanity", pack);
        row.put("price", price);
        row.put("offer_price", offerPrice);
        row.put("totprice", "" + Integer.parseInt(offerPrice) * count);
        row.put("prodefault_image", "http://shop.example/uploads/products/" + varyId + ".png");
        row.put("count", "" + count);
        row.put("pro_category", category);
        db.getWritableDatabase().insert("QTY_MASTER", null, row);
    }

    /**
     * The Intent with which DeliveryOption opens PaymentActivity after the user chose the address
     * (AddressList) and the first free slot, with the Global values those screens set.
     */
    static Intent toPayment() throws Exception {
        JSONArray days = get("http://grocery-shop.example/api/slots").getJSONArray("slot");
        JSONArray slots = days.getJSONObject(0).getJSONArray("slots");
        int free = 0;
        while (slots.getJSONObject(free).getInt("status") != 1) {
            free++;
        }
        JSONObject slot = slots.getJSONObject(free);
        Global.Id = addressId;
        Global.sel_slot_date = days.getJSONObject(0).getString("date");
        Global.slottime = slot.getString("starttime") + " - " + slot.getString("endtime");
        Global.delivery_id = slot.getString("id");
        return new Intent(RuntimeEnvironment.getApplication(), PaymentActivity.class)
                .putExtra("timings", Global.sel_slot_date + "  " + Global.slottime)
                .putExtra("Address", "Mr. Asha,\n12 Lake Road,\nNear Park,\nPune,\nMH,\nIndia,\n411001.");
    }

    /** Places the trolley as a cash-on-delivery order at the stand-in, with PaymentActivity's URL; returns the order. */
    static JSONObject order() throws Exception {
        toPayment();
        return get("http://grocery-shop.example/api/placeorders?user_id=" + userId + "&delivery_address=" + Global.Id
                + "&delivery_slot=" + Global.delivery_id + "&payment_option=COD&date=" + Global.sel_slot_date)
                .getJSONObject("data").getJSONArray("orderedlist").getJSONObject(0);
    }
}
