/*
 * Stand-in for the shop's web API (the app's backend), used by the tests and by the start command.
 * A small working replacement on the JDK's own HTTP server, listening on 127.0.0.1 only. It keeps
 * users, carts, wish lists, addresses and orders in memory, one state for every host name the app
 * uses, reads the catalogue from the class-path resource /catalogue.json and serves every catalogue
 * image path as a plain solid-colour PNG. The app reaches it through the JVM's http.proxyHost and
 * http.proxyPort settings, so requests are routed by path only.
 */
package shopserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;

/**
 * The shop server stand-in. Start it with {@link #start(int)}; the read methods at the end let a
 * test check what the app changed in the server's state.
 */
public class ShopServer {

    private static final String[] PNGS = {"/images/green.png", "/images/orange.png", "/images/blue.png"};
    private static final String[][] SLOT_TIMES = {
            {"07:00 AM", "10:00 AM"}, {"10:00 AM", "01:00 PM"}, {"01:00 PM", "04:00 PM"}, {"04:00 PM", "07:00 PM"}};
    private static final int SLOT_DAYS = 3;

    /** Thrown by a handler to answer success 0 / error 1 with this message. */
    private static class Fail extends RuntimeException {
        Fail(String message) {
            super(message);
        }
    }

    private static class User {
        final String id, phone;
        String name = "", email = "", otp;

        User(String id, String phone) {
            this.id = id;
            this.phone = phone;
        }

        boolean complete() {
            return !name.isEmpty() && !email.isEmpty();
        }

        JSONObject toJson() throws JSONException {
            return new JSONObject().put("id", id).put("name", name).put("email", email).put("phone", phone);
        }
    }

    private final HttpServer server;
    private final Random random = new SecureRandom();
    private final byte[][] pngs = new byte[PNGS.length][];
    private final Set<String> imagePaths = new LinkedHashSet<>();
    private final JSONArray categories = new JSONArray();           // rows of /api/categorycount, count aside
    private final Map<String, JSONObject> products = new LinkedHashMap<>(); // product id -> Product with product_vary
    private final Map<String, JSONObject> varies = new HashMap<>();          // vary id -> Vary
    private final Map<String, User> users = new LinkedHashMap<>();           // user id -> user
    private final Map<String, Map<String, Integer>> carts = new HashMap<>(); // user id -> vary id -> units
    private final Map<String, Set<String>> wishLists = new HashMap<>();      // user id -> product ids
    private final Map<String, JSONObject> addresses = new LinkedHashMap<>(); // address id -> Address + user_id
    private final List<JSONObject> orders = new ArrayList<>();              // Orders with their lines
    private int nextUserId = 1, nextAddressId = 1, nextLineId = 1;

    private ShopServer(int port) throws IOException, JSONException {
        loadCatalogue();
        for (int i = 0; i < PNGS.length; i++) {
            pngs[i] = resource(PNGS[i]);
        }
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /** Starts the stand-in on 127.0.0.1 at the given port; 0 picks a free port. */
    public static ShopServer start(int port) {
        try {
            return new ShopServer(port);
        } catch (IOException | JSONException e) {
            throw new IllegalStateException("Shop server stand-in could not start", e);
        }
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) {
        ShopServer shop = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("Shop server stand-in listening on 127.0.0.1:" + shop.port());
    }

    // ---- catalogue ----

    private static byte[] resource(String name) throws IOException {
        try (InputStream in = ShopServer.class.getResourceAsStream(name)) {
            if (in == null) {
                throw new IOException(name + " is not on the class path");
            }
            return in.readAllBytes();
        }
    }

    private static String str(JSONObject o, String key) throws JSONException {
        return o.get(key).toString();
    }

    private void loadCatalogue() throws IOException, JSONException {
        JSONObject data = new JSONObject(new String(resource("/catalogue.json"), StandardCharsets.UTF_8));
        Map<String, String> brands = new HashMap<>();
        JSONArray brandList = data.getJSONArray("brands");
        for (int i = 0; i < brandList.length(); i++) {
            brands.put(str(brandList.getJSONObject(i), "id"), brandList.getJSONObject(i).getString("name"));
        }
        Map<String, JSONObject[]> subcategories = new HashMap<>(); // subcategory id -> {category row, subcategory}
        JSONArray categoryList = data.getJSONArray("categories");
        for (int i = 0; i < categoryList.length(); i++) {
            JSONObject c = categoryList.getJSONObject(i);
            JSONArray subs = new JSONArray();
            JSONObject row = new JSONObject().put("id", str(c, "id")).put("name", c.getString("name"))
                    .put("image", c.getString("image")).put("subcategories", subs);
            imagePaths.add(c.getString("image"));
            JSONArray subList = c.getJSONArray("subcategories");
            for (int j = 0; j < subList.length(); j++) {
                JSONObject sub = new JSONObject().put("id", str(subList.getJSONObject(j), "id"))
                        .put("name", subList.getJSONObject(j).getString("name"));
                subs.put(sub);
                subcategories.put(sub.getString("id"), new JSONObject[]{row, sub});
            }
            categories.put(row);
        }
        JSONArray productList = data.getJSONArray("products");
        for (int i = 0; i < productList.length(); i++) {
            JSONObject p = productList.getJSONObject(i);
            String id = str(p, "id");
            JSONObject[] place = subcategories.get(str(p, "subcategory"));
            JSONObject product = new JSONObject().put("id", id).put("name", p.getString("name"))
                    .put("brand_id", str(p, "brand")).put("brand_name", brands.get(str(p, "brand")))
                    .put("category_id", place[0].getString("id")).put("category", place[0].getString("name"))
                    .put("subcategory_id", place[1].getString("id")).put("subcategory", place[1].getString("name"))
                    .put("subsubcategory_id", "0").put("subsubcategory", "").put("model", "").put("status", "1")
                    .put("wish_list", "0");
            JSONArray packs = p.getJSONArray("packs");
            JSONArray productVary = new JSONArray();
            for (int j = 0; j < packs.length(); j++) {
                JSONObject pack = packs.getJSONObject(j);
                JSONObject vary = new JSONObject().put("id", str(pack, "id")).put("product_id", id)
                        .put("quantity", pack.getString("label")).put("price", str(pack, "price"))
                        .put("offerprice", str(pack, "offerprice")).put("default", j == 0 ? "1" : "0")
                        .put("images", new JSONArray().put(new JSONObject().put("image", pack.getString("image"))));
                imagePaths.add(pack.getString("image"));
                productVary.put(vary);
                varies.put(vary.getString("id"), vary);
            }
            products.put(id, product.put("product_vary", productVary));
        }
    }

    /** The first pack's discount in whole percent, worked out as the app's product list does. */
    private static int discount(JSONObject product) throws JSONException {
        JSONObject vary = product.getJSONArray("product_vary").getJSONObject(0);
        float price = Float.parseFloat(vary.getString("price"));
        float offerPrice = Float.parseFloat(vary.getString("offerprice"));
        return (int) ((1 - (offerPrice / price)) * 100);
    }

    private static JSONArray copy(JSONArray array) throws JSONException {
        return new JSONArray(array.toString());
    }

    private static JSONObject copy(JSONObject object) throws JSONException {
        return new JSONObject(object.toString());
    }

    // ---- transport ----

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            if (path.startsWith("/api/")) {
                Map<String, String> params = params(exchange);
                String answer;
                synchronized (this) {
                    answer = answer(path.substring("/api/".length()), params);
                }
                send(exchange, 200, "application/json", answer.getBytes(StandardCharsets.UTF_8));
            } else if (imagePaths.contains(path)) {
                send(exchange, 200, "image/png", pngs[Math.floorMod(path.hashCode(), pngs.length)]);
            } else {
                send(exchange, 404, "text/plain", "Not found".getBytes(StandardCharsets.UTF_8));
            }
        } finally {
            exchange.close();
        }
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /** The query parameters, merged with a form-encoded POST body; "tag" is dropped. */
    private static Map<String, String> params(HttpExchange exchange) throws IOException {
        Map<String, String> params = new HashMap<>();
        addParams(params, exchange.getRequestURI().getRawQuery());
        if ("POST".equalsIgnoreCase(exchange.getRequestMethod())) {
            addParams(params, new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
        }
        params.remove("tag");
        return params;
    }

    private static void addParams(Map<String, String> params, String raw) {
        if (raw == null) {
            return;
        }
        for (String part : raw.split("&")) {
            if (part.isEmpty()) {
                continue;
            }
            int eq = part.indexOf('=');
            String key = decode(eq < 0 ? part : part.substring(0, eq)).trim();
            params.putIfAbsent(key, eq < 0 ? "" : decode(part.substring(eq + 1)));
        }
    }

    private static String decode(String text) {
        try {
            return URLDecoder.decode(text, StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return text;
        }
    }

    /** The JSON text answering one API request; a failure answers success 0 / error 1 with error_msg. */
    private String answer(String endpoint, Map<String, String> params) {
        try {
            return route(endpoint, params).toString();
        } catch (Fail | JSONException e) {
            // "Success" too, for the cart-quantity endpoint that reads only that key.
            return "{\"success\":0,\"Success\":0,\"error\":1,\"error_msg\":" + JSONObject.quote(e.getMessage()) + "}";
        }
    }

    private JSONObject route(String endpoint, Map<String, String> p) throws JSONException {
        switch (endpoint) {
            case "otpsignup": return otpSignup(p);
            case "Otplogin": return otpLogin(p);
            case "otpsignupstep2": return otpSignupStep2(p);
            case "showcategory": return showCategory(p);
            case "search": return search(p);
            case "categorycount": return categoryCount();
            case "percentage": return percentage();
            case "mywishlist": return myWishList(p);
            case "add_wishlist": return addWishList(p);
            case "removewishlist": return removeWishList(p);
            case "bulkcarttocart": return bulkCartToCart(p);
            case "remove_product": return removeProduct(p);
            case "addresslist": return addressList(p);
            case "add_address": return addAddress(p);
            case "edit_address": return editAddress(p);
            case "delete_address": return deleteAddress(p);
            case "slots": return slots();
            case "placeorders": return placeOrders(p);
            case "paynow": return payNow(p);
            case "orderedlist": return orderedList(p);
            case "trackorder": return trackOrder(p);
            default: throw new Fail("Unknown endpoint /api/" + endpoint);
        }
    }

    // ---- helpers for the handlers ----

    private static JSONObject ok(int success, String msg) throws JSONException {
        return new JSONObject().put("success", success).put("error", 0).put("msg", msg);
    }

    private static String required(Map<String, String> p, String key) {
        String value = p.getOrDefault(key, "").trim();
        if (value.isEmpty()) {
            throw new Fail("Missing " + key);
        }
        return value;
    }

    private User user(Map<String, String> p) {
        User user = users.get(required(p, "user_id"));
        if (user == null) {
            throw new Fail("Unknown user");
        }
        return user;
    }

    private User userByPhone(String phone) {
        for (User user : users.values()) {
            if (user.phone.equals(phone)) {
                return user;
            }
        }
        return null;
    }

    private JSONObject product(String id) {
        JSONObject product = products.get(id);
        if (product == null) {
            throw new Fail("Unknown product");
        }
        return product;
    }

    private JSONObject address(User user, Map<String, String> p, String key) throws JSONException {
        JSONObject address = addresses.get(required(p, key));
        if (address == null || !address.getString("user_id").equals(user.id)) {
            throw new Fail("Unknown address");
        }
        return address;
    }

    private JSONObject order(User user, Map<String, String> p) throws JSONException {
        String orderId = required(p, "order_id");
        for (JSONObject order : orders) {
            if (order.getString("order_id").equals(orderId) && order.getString("user_id").equals(user.id)) {
                return order;
            }
        }
        throw new Fail("Unknown order " + orderId);
    }

    private static String paymentOption(Map<String, String> p) {
        String option = required(p, "payment_option");
        if (!option.equals("COD") && !option.equals("OLP") && !option.equals("CreditDebitCard")) {
            throw new Fail("Unknown payment option " + option);
        }
        return option;
    }

    // ---- sign-in ----

    private JSONObject otpSignup(Map<String, String> p) throws JSONException {
        String phone = required(p, "phone");
        User user = userByPhone(phone);
        if (user == null) {
            user = new User(String.valueOf(nextUserId++), phone);
            users.put(user.id, user);
        }
        String otp;
        do {
            otp = String.valueOf(100000 + random.nextInt(900000));
        } while (otp.equals(user.otp));
        user.otp = otp;
        // 2 asks the app for the sign-up form (new user, or one who never gave name and e-mail).
        return ok(user.complete() ? 1 : 2, "OTP sent to " + phone).put("user_id", user.id).put("otp", otp);
    }

    private JSONObject otpLogin(Map<String, String> p) throws JSONException {
        User user = userByPhone(required(p, "phone"));
        if (user == null) {
            throw new Fail("Unknown phone number");
        }
        if (user.otp == null || !user.otp.equals(required(p, "otp"))) {
            throw new Fail("Wrong OTP");
        }
        if (!user.complete()) {
            return ok(2, "Please tell us your name and e-mail");
        }
        return ok(1, "Welcome " + user.name)
                .put("data", new JSONObject().put("userslist", new JSONArray().put(user.toJson())));
    }

    private JSONObject otpSignupStep2(Map<String, String> p) throws JSONException {
        User user = user(p);
        String name = required(p, "name");
        user.email = required(p, "email_id");
        user.name = name;
        return ok(1, "Welcome " + name);
    }

    // ---- catalogue answers ----

    private JSONObject showCategory(Map<String, String> p) throws JSONException {
        String categoryId = p.getOrDefault("category_id", "").trim();
        boolean known = false;
        for (JSONObject product : products.values()) {
            known |= product.getString("category_id").equals(categoryId);
        }
        JSONArray list = new JSONArray();
        for (JSONObject product : products.values()) {
            if (!known || product.getString("category_id").equals(categoryId)) {
                list.put(copy(product));
            }
        }
        return ok(1, "Products").put("products", list);
    }

    /** Products whose name and brand together hold every word of the text. */
    private JSONObject search(Map<String, String> p) throws JSONException {
        String text = p.getOrDefault("search", "").trim().toLowerCase(Locale.ROOT);
        JSONArray list = new JSONArray();
        for (JSONObject product : products.values()) {
            String haystack = (product.getString("name") + " " + product.getString("brand_name")).toLowerCase(Locale.ROOT);
            boolean match = !text.isEmpty();
            for (String word : text.split("\\s+")) {
                match &= haystack.contains(word);
            }
            if (match) {
                list.put(copy(product));
            }
        }
        return ok(list.length() > 0 ? 1 : 0, list.length() + " product(s) found").put("products", list);
    }

    private JSONObject categoryCount() throws JSONException {
        JSONArray rows = copy(categories);
        for (int i = 0; i < rows.length(); i++) {
            int count = 0;
            for (JSONObject product : products.values()) {
                count += product.getString("category_id").equals(rows.getJSONObject(i).getString("id")) ? 1 : 0;
            }
            rows.getJSONObject(i).put("count", String.valueOf(count));
        }
        return ok(1, "Categories").put("data", rows);
    }

    /** Product counts per discount band, with the bands of the app's filter: 0-5, 6-10, 11-15, 16-25, 26+. */
    private JSONObject percentage() throws JSONException {
        String[] keys = {"up5", "five_to_ten", "ten_to_fifteen", "fifteen_to_twenty_five", "above_twenty_five"};
        int[] upper = {5, 10, 15, 25, Integer.MAX_VALUE};
        int[] counts = new int[keys.length];
        for (JSONObject product : products.values()) {
            int band = 0;
            while (discount(product) > upper[band]) {
                band++;
            }
            counts[band]++;
        }
        JSONObject answer = ok(1, "Discounts");
        for (int i = 0; i < keys.length; i++) {
            answer.put(keys[i], String.valueOf(counts[i]));
        }
        return answer;
    }

    // ---- wish list and cart ----

    private JSONObject myWishList(Map<String, String> p) throws JSONException {
        User user = user(p);
        JSONArray data = new JSONArray();
        for (String productId : wishLists.getOrDefault(user.id, Set.of())) {
            JSONObject product = copy(products.get(productId));
            JSONArray productVary = (JSONArray) product.remove("product_vary");
            data.put(new JSONObject().put("products", product.put("wish_list", "1")).put("product_vary", productVary));
        }
        return ok(1, "Wish list").put("data", data);
    }

    private JSONObject addWishList(Map<String, String> p) throws JSONException {
        User user = user(p);
        JSONObject product = product(required(p, "product_id"));
        wishLists.computeIfAbsent(user.id, k -> new LinkedHashSet<>()).add(product.getString("id"));
        return ok(1, product.getString("name") + " added to your wish list");
    }

    private JSONObject removeWishList(Map<String, String> p) throws JSONException {
        User user = user(p);
        JSONObject product = product(required(p, "product_id"));
        if (!wishLists.getOrDefault(user.id, new LinkedHashSet<>()).remove(product.getString("id"))) {
            throw new Fail(product.getString("name") + " is not in your wish list");
        }
        return ok(1, product.getString("name") + " removed from your wish list");
    }

    /** Replaces the user's cart with dict = product_id/vary_id/units,...; malformed entries are skipped. */
    private JSONObject bulkCartToCart(Map<String, String> p) throws JSONException {
        User user = user(p);
        Map<String, Integer> cart = new LinkedHashMap<>();
        for (String entry : p.getOrDefault("dict", "").split(",")) {
            String[] parts = entry.trim().split("/");
            if (parts.length != 3 || !varies.containsKey(parts[1])
                    || !varies.get(parts[1]).getString("product_id").equals(parts[0]) || !parts[2].matches("\\d{1,6}")) {
                continue;
            }
            int units = Integer.parseInt(parts[2]);
            if (units > 0) {
                cart.merge(parts[1], units, Integer::sum);
            }
        }
        carts.put(user.id, cart);
        return ok(1, cart.size() + " item(s) saved in your trolley");
    }

    /** Drops one pack from the user's cart; answers 1 also when it was not there or nobody is logged in. */
    private JSONObject removeProduct(Map<String, String> p) throws JSONException {
        String varyId = required(p, "product_vary_id");
        Map<String, Integer> cart = carts.get(p.getOrDefault("user_id", "").trim());
        if (cart != null) {
            cart.remove(varyId);
        }
        return ok(1, "Product removed from your trolley").put("Success", 1);
    }

    // ---- addresses ----

    private JSONObject addressList(Map<String, String> p) throws JSONException {
        User user = user(p);
        return ok(1, "Address list").put("address", addressesOf(user.id));
    }

    private static JSONObject fillAddress(JSONObject address, Map<String, String> p) throws JSONException {
        for (String key : new String[]{"name", "address", "landmark", "city", "state", "country", "pincode"}) {
            address.put(key, required(p, key));
        }
        return address;
    }

    private JSONObject addAddress(Map<String, String> p) throws JSONException {
        User user = user(p);
        String id = String.valueOf(nextAddressId);
        JSONObject address = fillAddress(new JSONObject().put("id", id), p).put("user_id", user.id);
        nextAddressId++;
        addresses.put(id, address);
        return ok(1, "Address added").put("id", id);
    }

    private JSONObject editAddress(Map<String, String> p) throws JSONException {
        JSONObject address = address(user(p), p, "address_saveid");
        JSONObject changed = fillAddress(copy(address), p);
        addresses.put(address.getString("id"), changed);
        return ok(1, "Address updated");
    }

    private JSONObject deleteAddress(Map<String, String> p) throws JSONException {
        JSONObject address = address(user(p), p, "address_saveid");
        addresses.remove(address.getString("id"));
        return ok(1, "Address deleted");
    }

    // ---- slots and orders ----

    /**
     * Slots for the next SLOT_DAYS days after today, four a day; slot n of day d (1-based) is full
     * when (d + n) % 4 == 0, so each day has one full slot. A slot id is the day as yyyyMMdd
     * followed by n.
     */
    private JSONObject slots() throws JSONException {
        JSONArray days = new JSONArray();
        for (int d = 1; d <= SLOT_DAYS; d++) {
            LocalDate date = LocalDate.now().plusDays(d);
            JSONArray daySlots = new JSONArray();
            for (int n = 1; n <= SLOT_TIMES.length; n++) {
                daySlots.put(new JSONObject().put("id", date.format(DateTimeFormatter.BASIC_ISO_DATE) + n)
                        .put("slotno", String.valueOf(n)).put("starttime", SLOT_TIMES[n - 1][0])
                        .put("endtime", SLOT_TIMES[n - 1][1]).put("status", (d + n) % 4 == 0 ? 0 : 1));
            }
            days.put(new JSONObject().put("date", date.toString()).put("slots", daySlots));
        }
        return ok(1, "Slots").put("slot", days);
    }

    private JSONObject slot(String id) throws JSONException {
        JSONArray days = slots().getJSONArray("slot");
        for (int d = 0; d < days.length(); d++) {
            JSONArray daySlots = days.getJSONObject(d).getJSONArray("slots");
            for (int n = 0; n < daySlots.length(); n++) {
                JSONObject slot = daySlots.getJSONObject(n);
                if (slot.getString("id").equals(id)) {
                    if (slot.getInt("status") == 0) {
                        throw new Fail("This delivery slot is full");
                    }
                    return slot.put("date", days.getJSONObject(d).getString("date"));
                }
            }
        }
        throw new Fail("Unknown delivery slot");
    }

    /**
     * Turns the user's cart into an order for the given address and slot, then empties the cart.
     * COD answers success 1 with data.orderedlist, OLP and CreditDebitCard success 2 with
     * data.order_details; both lists hold the one new order.
     */
    private JSONObject placeOrders(Map<String, String> p) throws JSONException {
        User user = user(p);
        JSONObject address = address(user, p, "delivery_address");
        JSONObject slot = slot(required(p, "delivery_slot"));
        String option = paymentOption(p);
        Map<String, Integer> cart = carts.getOrDefault(user.id, Map.of());
        if (cart.isEmpty()) {
            throw new Fail("Your trolley is empty");
        }
        String id = String.valueOf(orders.size() + 1);
        String orderId = "ORD" + (1000 + orders.size() + 1);
        JSONArray lines = new JSONArray();
        int total = 0;
        for (Map.Entry<String, Integer> item : cart.entrySet()) {
            JSONObject vary = varies.get(item.getKey());
            JSONObject product = products.get(vary.getString("product_id"));
            int price = Integer.parseInt(vary.getString("offerprice"));
            total += price * item.getValue();
            lines.put(new JSONObject().put("id", String.valueOf(nextLineId++)).put("user_id", user.id)
                    .put("ordered_id", id).put("order_id", orderId).put("product_id", product.getString("id"))
                    .put("product_name", product.getString("name"))
                    .put("image", vary.getJSONArray("images").getJSONObject(0).getString("image"))
                    .put("product_varyid", vary.getString("id")).put("product_varyname", vary.getString("quantity"))
                    .put("brand_id", product.getString("brand_id")).put("brand_name", product.getString("brand_name"))
                    .put("quantity", String.valueOf(item.getValue())).put("price_perproduct", String.valueOf(price))
                    .put("total", String.valueOf(price * item.getValue())).put("remember_token", ""));
        }
        JSONObject order = new JSONObject().put("id", id).put("user_id", user.id).put("order_id", orderId)
                .put("name", address.getString("name")).put("order_date", LocalDate.now().toString())
                .put("delivery_date", slot.getString("date"))
                .put("start_time", slot.getString("starttime")).put("end_time", slot.getString("endtime"))
                .put("Address", address.getString("address") + ", " + address.getString("landmark"))
                .put("phone", user.phone).put("zip", address.getString("pincode")).put("city", address.getString("city"))
                .put("payment_status", "Pending").put("way_of_payment", option).put("total_amount", String.valueOf(total))
                .put("status", "Order Placed").put("transactionid", "").put("orderedlist", lines);
        orders.add(order);
        carts.remove(user.id);
        JSONArray placed = new JSONArray().put(copy(order));
        return ok(option.equals("COD") ? 1 : 2, "Order " + orderId + " placed")
                .put("data", new JSONObject().put("orderedlist", placed).put("order_details", placed));
    }

    /** Switches an order to online payment and issues a fresh transaction id for it. */
    private JSONObject payNow(Map<String, String> p) throws JSONException {
        JSONObject order = order(user(p), p);
        String transactionId = "TXN" + (100000000 + random.nextInt(900000000));
        order.put("way_of_payment", paymentOption(p)).put("transactionid", transactionId);
        return ok(1, "Proceed to pay for order " + order.getString("order_id")).put("data",
                new JSONObject().put("transactionid", transactionId).put("data", new JSONArray().put(copy(order))));
    }

    private JSONObject orderedList(Map<String, String> p) throws JSONException {
        return ok(1, "Your orders").put("data", new JSONObject().put("orderist", ordersOf(user(p).id)));
    }

    private JSONObject trackOrder(Map<String, String> p) throws JSONException {
        JSONObject order = order(user(p), p);
        return ok(1, "Order status").put("data", new JSONObject().put("trackorder", new JSONArray().put(
                new JSONObject().put("order_id", order.getString("order_id")).put("status", order.getString("status")))));
    }

    // ---- state, for tests ----

    /** The user registered for this phone, as {id, name, email, phone}, or null. */
    public synchronized JSONObject userOfPhone(String phone) throws JSONException {
        User user = userByPhone(phone);
        return user == null ? null : user.toJson();
    }

    /** The OTP last issued to this phone, or null. */
    public synchronized String lastOtp(String phone) {
        User user = userByPhone(phone);
        return user == null ? null : user.otp;
    }

    /** The user's cart: pack (vary) id to number of units, in the order it was sent. */
    public synchronized Map<String, Integer> cartOf(String userId) {
        return new LinkedHashMap<>(carts.getOrDefault(userId, Map.of()));
    }

    /** The product ids on the user's wish list. */
    public synchronized List<String> wishListOf(String userId) {
        return new ArrayList<>(wishLists.getOrDefault(userId, Set.of()));
    }

    /** The user's addresses, as /api/addresslist lists them. */
    public synchronized JSONArray addressesOf(String userId) throws JSONException {
        JSONArray list = new JSONArray();
        for (JSONObject address : addresses.values()) {
            if (address.getString("user_id").equals(userId)) {
                list.put(copy(address));
            }
        }
        return list;
    }

    /** The user's orders, oldest first, each with its lines under "orderedlist". */
    public synchronized JSONArray ordersOf(String userId) throws JSONException {
        JSONArray list = new JSONArray();
        for (JSONObject order : orders) {
            if (order.getString("user_id").equals(userId)) {
                list.put(copy(order));
            }
        }
        return list;
    }
}
