/*
 * Tests DeliveryOption, the slot-picking screen between the address list and payment, under
 * Robolectric with TestShop serving. The first test adds an address through the app's JSONParser,
 * picks it on AddressList and follows the started Intents. Along the way Continue without a slot
 * is refused, a struck-through slot is refused with a toast, a free slot fills the timings text
 * and closes the chooser, and Continue passes address and timings on to PaymentActivity. Another
 * test checks that the No Internet dialog outlives recreation. The last serves its own slot list
 * from a local HttpServer to check which rows show their date.
 */
package com.normevik.fractalsandroii.grocery;

import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.normevik.fractalsandroii.grocery.support.JSONParser;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.InetSocketAddress;
import java.time.LocalDate;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The delivery slots by date, picking one, and Continue to payment. */
@RunWith(RobolectricTestRunner.class)
public class DeliveryOptionTest {

    @Test
    public void pickDeliverySlotAndContinueToPayment() throws Exception {
        TestShop.start();
        Application app = RuntimeEnvironment.getApplication();
        String userId = TestShop.login("9000000018");
        // Spaces in the address are percent-encoded in the URL; the screen later shows them
        // decoded.
        new JSONParser(app).getJSONObject("http://www.grocery-shop.example/api/add_address?user_id=" + userId
                + "&name=Asha&address=12%20Main%20Road&landmark=Park&city=Pune&state=MH&country=India&pincode=411001", List.of());
        AddressList addresses = Robolectric.buildActivity(AddressList.class, new Intent(app, AddressList.class)).setup().get();
        TestShop.settle();
        ((ListView) addresses.findViewById(R.id.lvAddCustomerAddress_CusCurAdd)).getChildAt(0)
                .findViewById(R.id.llCustomerAddress).performClick();
        addresses.findViewById(R.id.tvSave_CustomerAddress).performClick();
        // The Intent is only read, not built, so the test can check the Address extra: each field
        // on its own line, ending with a full stop.
        Intent toSlots = shadowOf(addresses).getNextStartedActivity();
        String address = "Mr. Asha,\n12 Main Road,\nPark,\nPune,\nMH,\nIndia,\n411001.";
        assertEquals(address, toSlots.getStringExtra("Address"));

        DeliveryOption slots = Robolectric.buildActivity(DeliveryOption.class, toSlots).setup().get();
        TestShop.settle();
        TextView timings = slots.findViewById(R.id.tvDeliveryTimings);
        // Until a slot is picked, the timings text shows the prompt.
        assertEquals("Choose Delivery Slot", timings.getText().toString());
        slots.findViewById(R.id.llContinue_DeliveryOption).performClick();
        TestShop.settle();
        // Without a slot, Continue shows the message and starts no screen.
        assertTrue(TestShop.texts(slots).contains("Please Select Delivery Time!"));
        assertNull(shadowOf(slots).getNextStartedActivity());

        slots.findViewById(R.id.rlShowSlotTimings).performClick();
        TestShop.settle();
        Dialog chooser = ShadowDialog.getLatestDialog();
        ListView list = chooser.findViewById(R.id.delivery_selpacksize_list);
        // Twelve slot rows come from the server's list. Row 4 holds the next day's date, so the
        // first day has four slots.
        assertEquals(12, list.getAdapter().getCount());
        String firstDate = text(list, 0, R.id.select_slotdate);
        assertEquals(LocalDate.parse(firstDate).plusDays(1).toString(), text(list, 4, R.id.select_slotdate));
        // Finds the first row struck through, which is how the chooser marks a full slot; the loop
        // counts on the list having one.
        int full = 0;
        while ((((TextView) row(list, full).findViewById(R.id.tvName_SpinnerList)).getPaintFlags() & Paint.STRIKE_THRU_TEXT_FLAG) == 0) {
            full++;
        }
        // Picking a full slot shows a toast, leaves the timings text alone and keeps the chooser
        // open.
        list.performItemClick(row(list, full), full, 0);
        assertEquals("Please Select Valid Timing!", ShadowToast.getTextOfLatestToast());
        assertEquals("Choose Delivery Slot", timings.getText().toString());
        assertTrue(chooser.isShowing());

        // full is the first struck row, so if it is not row 0 then row 0 is free, and otherwise
        // row 1 is taken to be free.
        int free = full == 0 ? 1 : 0;
        String slot = text(list, free, R.id.tvName_SpinnerList);
        list.performItemClick(row(list, free), free, 0);
        // The timings text is the date, two spaces, then the slot text, and the chooser closes.
        assertEquals(firstDate + "  " + slot, timings.getText().toString());
        assertFalse(chooser.isShowing());

        slots.findViewById(R.id.llContinue_DeliveryOption).performClick();
        Intent toPayment = shadowOf(slots).getNextStartedActivity();
        assertEquals(PaymentActivity.class.getName(), toPayment.getComponent().getClassName());
        assertEquals(address, toPayment.getStringExtra("Address"));
        assertEquals(timings.getText().toString(), toPayment.getStringExtra("timings"));
    }

    /** A row of the slot chooser, as its adapter makes it for the screen. */
    private static View row(ListView list, int position) {
        // Passing no recycled view makes the adapter build a fresh row, so rows can be read
        // whether or not the ListView has laid them out.
        return list.getAdapter().getView(position, null, list);
    }

    private static String text(ListView list, int position, int id) {
        return ((TextView) row(list, position).findViewById(id)).getText().toString();
    }

    @Test
    public void retryAfterRotatingWithNoInternetLoadsTheSlots() {
        TestShop.start();
        Application app = RuntimeEnvironment.getApplication();
        ConnectivityManager connectivity = app.getSystemService(ConnectivityManager.class);
        NetworkInfo online = connectivity.getActiveNetworkInfo();
        // With no network while the screen is created, it shows the No Internet dialog instead of
        // loading slots.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        ActivityController<DeliveryOption> screen = Robolectric.buildActivity(DeliveryOption.class,
                new Intent(app, DeliveryOption.class).putExtra("Address", "Mr. Asha")).setup();
        // The network comes back only after rotation, so it is the recreated screen's dialog whose
        // Retry is tapped.
        screen.recreate();
        shadowOf(connectivity).setActiveNetworkInfo(online);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestShop.settle();
        screen.get().findViewById(R.id.rlShowSlotTimings).performClick();
        // Retry loaded the slots, so the chooser lists all twelve.
        assertEquals(12, ((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.delivery_selpacksize_list)).getAdapter().getCount());
    }

    @Test
    public void eachDateHeadsItsFirstSlotWhateverItsSlotCount() throws Exception {
        JSONArray days = new JSONArray();
        // d=1 gets 4-1=3 slots and d=2 gets 2, with ids "11".."13" and "21","22", all status 1.
        for (int d = 1; d <= 2; d++) { // three slots on the first date, two on the second
            JSONArray slots = new JSONArray();
            for (int n = 1; n <= 4 - d; n++) {
                slots.put(new JSONObject().put("id", d + "" + n).put("slotno", "" + n)
                        .put("starttime", n + ":00").put("endtime", n + 1 + ":00").put("status", 1));
            }
            days.put(new JSONObject().put("date", "2030-01-0" + d).put("slots", slots));
        }
        // The reply keeps the shape the screen reads: success, error and the slot array.
        byte[] answer = new JSONObject().put("success", 1).put("error", 0).put("slot", days).toString().getBytes("UTF-8");
        // Port 0 picks any free port, bound to the loopback address.
        HttpServer slotServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        slotServer.createContext("/", exchange -> {
            exchange.sendResponseHeaders(200, answer.length);
            exchange.getResponseBody().write(answer);
            exchange.close();
        });
        slotServer.start();
        TestShop.start();
        // Set after TestShop.start, so this port, not any port start set, is the one in effect
        // while the screen loads.
        System.setProperty("http.proxyPort", String.valueOf(slotServer.getAddress().getPort()));
        Application app = RuntimeEnvironment.getApplication();
        DeliveryOption screen = Robolectric.buildActivity(DeliveryOption.class,
                new Intent(app, DeliveryOption.class).putExtra("Address", "Mr. Asha")).setup().get();
        TestShop.settle();
        // The screen has its slots by now. Stopping this server and calling start again puts
        // requests back on TestShop for the rest of the run.
        slotServer.stop(0);
        TestShop.start();
        screen.findViewById(R.id.rlShowSlotTimings).performClick();
        ListView list = ShadowDialog.getLatestDialog().findViewById(R.id.delivery_selpacksize_list);
        // Row 3 is the second date's first slot (the first date has three), so it shows the date;
        // row 4 is that date's second slot, so its date is hidden.
        assertEquals("2030-01-02", text(list, 3, R.id.select_slotdate));
        assertEquals(View.GONE, row(list, 4).findViewById(R.id.select_slotdate).getVisibility());
    }
}
