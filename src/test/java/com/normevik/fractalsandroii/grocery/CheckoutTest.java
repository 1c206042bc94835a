/*
 * Drives the checkout screens under Robolectric against TestShop. Each test makes a fresh user
 * through CheckoutSetup, which gives one address, a two-line local trolley totalling 820 and the
 * matching server cart. It builds PaymentActivity from the Intent the slot screen would send, taps
 * Place Order, and calls TestShop.settle so background and main-thread work finish before
 * asserting. The helper next turns the Intent one screen started into the next built screen, so a
 * test can walk PaymentActivity, PayUInfoActivity and the thank-you screen in order. Results are
 * read back from TestShop.server's orders and from the local QTY_MASTER row count.
 */
package com.normevik.fractalsandroii.grocery;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.app.AlertDialog;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.normevik.fractalsandroii.grocery.support.Database;
import com.normevik.fractalsandroii.grocery.support.Global;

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

import java.util.List;
import java.util.concurrent.CountDownLatch;

import payu.PayUGateway;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Placing the order on PaymentActivity, paying through PayUInfoActivity, the thank-you screen. */
@RunWith(RobolectricTestRunner.class)
public class CheckoutTest {

    /** Builds the screen the given one started, as the app would, and lets its work finish. */
    private static Activity next(Activity from) throws Exception {
        // getNextStartedActivity hands back the earliest Intent the screen started and returns
        // null if none was started; the next line then throws, so a failure here means the tap led
        // nowhere.
        Intent intent = shadowOf(from).getNextStartedActivity();
        // The class is looked up from the Intent's component name, so whichever screen the app
        // asked for gets built. setup runs it through create, start and resume with the app's own
        // Intent, so the extras reach onCreate.
        Activity screen = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
                .asSubclass(Activity.class), intent).setup().get();
        // Lets the loads the new screen starts on creation finish before the caller reads its
        // views.
        TestShop.settle();
        return screen;
    }

    /**
     * CheckoutSetup.user writes two rows here, so 2 means checkout kept the trolley and 0 means it
     * emptied it.
     */
    private static int trolleyLines() {
        return new Database(RuntimeEnvironment.getApplication()).GetTableCount("QTY_MASTER");
    }

    @Test
    public void cashOnDeliveryPlacesTheOrderAndThanks() throws Exception {
        CheckoutSetup.user("9100000019");
        // toPayment fills Global's address id, slot date, slot time and slot id before the screen
        // is built, as the address and slot screens would; the Intent carries the timings and
        // Address extras.
        Intent intent = CheckoutSetup.toPayment();
        PaymentActivity payment = Robolectric.buildActivity(PaymentActivity.class, intent).setup().get();
        // No payment option is tapped first, so this checks the screen's default choice, which the
        // assertion below expects to be cash on delivery.
        payment.findViewById(R.id.llPlaceHolder_Payment).performClick();
        TestShop.settle();

        JSONArray orders = TestShop.server.ordersOf(CheckoutSetup.userId);
        JSONObject order = orders.getJSONObject(0);
        assertEquals(1, orders.length());
        assertEquals("COD", order.getString("way_of_payment"));
        // 820 = Basmati Rice 580 x 1 + Assam Tea 120 x 2; the two ordered lines are the two
        // trolley lines.
        assertEquals("820", order.getString("total_amount"));
        assertEquals(2, order.getJSONArray("orderedlist").length());
        // The thank-you screen must show the order id, the same timings string the Intent carried,
        // and the total written as a decimal ("820.0").
        List<String> texts = TestShop.texts(next(payment));
        assertTrue(texts.toString(), texts.containsAll(List.of(order.getString("order_id"),
                intent.getStringExtra("timings"), "Amount:\n820.0")));
        assertEquals(0, trolleyLines());
    }

    /** Places the order with the given payment option, pays on PayUInfoActivity; returns the thank-you texts. */
    private static List<String> payThroughPayU(int option) throws Exception {
        // Global fields are static and outlive a test, so from_myorder is set to 0 here whatever
        // an earlier test left in it.
        Global.from_myorder = 0;
        PaymentActivity payment = Robolectric.buildActivity(PaymentActivity.class, CheckoutSetup.toPayment()).setup().get();
        // option is a radio-button id. Clicking it before Place Order picks the payment way, and
        // the server order records that way.
        payment.findViewById(option).performClick();
        payment.findViewById(R.id.llPlaceHolder_Payment).performClick();
        TestShop.settle();
        // For the online options, Place Order leads to PayUInfoActivity instead of straight to the
        // thank-you screen.
        Activity payu = next(payment);
        // startsWith lets any decimal part after the rupee sign and 820 pass.
        assertTrue(((TextView) payu.findViewById(R.id.payuinfo_amount)).getText().toString().startsWith("\u20B9 820"));
        payu.findViewById(R.id.payuinfo_pay).performClick();
        TestShop.settle();
        // Pay finishes PayUInfoActivity, and the thank-you screen is the one it started.
        assertTrue(payu.isFinishing());
        return TestShop.texts(next(payu));
    }

    private static String paymentFailed() {
        return RuntimeEnvironment.getApplication().getString(R.string.payment_failed_status);
    }

    @Test
    public void payOnlineCreatesAnOnlineOrderAndShowsPaymentFailed() throws Exception {
        CheckoutSetup.user("9100000020");
        // PayUGateway.paid is false here, so the gateway reports a failed payment, yet the order
        // is still made with way "OLP".
        List<String> texts = payThroughPayU(R.id.rbtnPayumoney);
        JSONObject order = TestShop.server.ordersOf(CheckoutSetup.userId).getJSONObject(0);
        assertEquals("OLP", order.getString("way_of_payment"));
        assertTrue(texts.toString(), texts.containsAll(List.of(paymentFailed(), order.getString("order_id"))));
        // The trolley is emptied even though the payment failed.
        assertEquals(0, trolleyLines());
    }

    @Test
    public void payOnlinePaidKeepsTheThankYouText() throws Exception {
        CheckoutSetup.user("9100001020");
        // paid is static. Setting it true makes the gateway report success, and the finally block
        // puts it back so later tests see a failure again.
        PayUGateway.paid = true;
        try {
            List<String> texts = payThroughPayU(R.id.rbtnPayumoney);
            assertTrue(texts.toString(), texts.contains("Thank you! Your order has been placed successfully."));
        } finally {
            PayUGateway.paid = false;
        }
    }

    @Test
    public void payByCardPlacesACardOrderAndShowsPaymentFailed() throws Exception {
        CheckoutSetup.user("9100000021");
        // The card option records "CreditDebitCard", unlike the "OLP" that the PayUmoney and
        // net-banking options record.
        List<String> texts = payThroughPayU(R.id.rbtnCreditDebitCard_Payment);
        JSONObject order = TestShop.server.ordersOf(CheckoutSetup.userId).getJSONObject(0);
        assertEquals("CreditDebitCard", order.getString("way_of_payment"));
        assertEquals("820", order.getString("total_amount"));
        assertEquals(2, order.getJSONArray("orderedlist").length());
        assertTrue(texts.toString(), texts.containsAll(List.of(paymentFailed(), order.getString("order_id"), "Amount:\n820.0")));
    }

    @Test
    public void continueShoppingAfterCheckoutOpensANewHome() throws Exception {
        // Clears the static screen references Global keeps, so none left by earlier tests are
        // present before this walk through every screen.
        Global.Home_DashBoard = Global.Product_DashBoard = Global.AddressList = Global.DeliveryOption = Global.PaymentActivity = null;
        CheckoutSetup.user("9100000022");
        Activity home = Robolectric.buildActivity(Home_DashBoard.class).setup().get();
        TestShop.settle();
        home.findViewById(R.id.home_search).performClick();
        Activity search = next(home);
        ((TextView) search.findViewById(R.id.search_listofitems)).setText("rice");
        search.findViewById(R.id.search_btn_icon).performClick();
        TestShop.settle();
        ((ListView) search.findViewById(R.id.searchitem_lv)).getChildAt(1).findViewById(R.id.product_addtv).performClick();
        search.findViewById(R.id.imgbasket_ordercountadded432).performClick();
        Activity trolley = next(search);
        trolley.findViewById(R.id.mytrolley_checkout_linearLayout).performClick();
        TestShop.settle();
        Activity addresses = next(trolley);
        ((ListView) addresses.findViewById(R.id.lvAddCustomerAddress_CusCurAdd)).getChildAt(0)
                .findViewById(R.id.llCustomerAddress).performClick();
        addresses.findViewById(R.id.tvSave_CustomerAddress).performClick();
        Activity slots = next(addresses);
        slots.findViewById(R.id.rlShowSlotTimings).performClick();
        TestShop.settle();
        // The slot chooser is a dialog; its first row is picked.
        ListView slotList = ShadowDialog.getLatestDialog().findViewById(R.id.delivery_selpacksize_list);
        slotList.performItemClick(slotList.getChildAt(0), 0, 0);
        slots.findViewById(R.id.llContinue_DeliveryOption).performClick();
        Activity payment = next(slots);
        payment.findViewById(R.id.llPlaceHolder_Payment).performClick();
        TestShop.settle();
        Activity thanks = next(payment);

        // Continue Shopping must start a fresh Home and finish each checkout screen and the first
        // Home; the search and trolley screens are not checked.
        thanks.findViewById(R.id.mysupermarket_thank_conshopping).performClick();
        assertEquals(Home_DashBoard.class.getName(), shadowOf(thanks).getNextStartedActivity().getComponent().getClassName());
        assertTrue(thanks.isFinishing() && payment.isFinishing() && slots.isFinishing() && addresses.isFinishing()
                && home.isFinishing());
    }

    /** Places the trolley with the given option after the server has already placed its cart; returns the screen. */
    private static PaymentActivity placeRefused(String phone, int option) throws Exception {
        // order() places the server cart as a cash order before the screen exists, so the Place
        // Order below finds nothing left to order on the server.
        CheckoutSetup.user(phone);
        CheckoutSetup.order();
        PaymentActivity payment = Robolectric.buildActivity(PaymentActivity.class, CheckoutSetup.toPayment()).setup().get();
        payment.findViewById(option).performClick();
        payment.findViewById(R.id.llPlaceHolder_Payment).performClick();
        TestShop.settle();
        return payment;
    }

    @Test
    public void refusedOnlineOrderKeepsTheTrolleyAndSaysWhy() throws Exception {
        placeRefused("9100002020", R.id.rbtnPayumoney);
        // The refusal shows up as a toast, and the local trolley keeps both lines.
        assertEquals("Your trolley is empty", ShadowToast.getTextOfLatestToast());
        assertEquals(2, trolleyLines());
    }

    @Test
    public void refusedCashOrderSaysWhy() throws Exception {
        PaymentActivity payment = placeRefused("9100002019", R.id.rbtnCashOnDelivery);
        assertEquals("Your trolley is empty", ShadowToast.getTextOfLatestToast());
        // A refused cash order starts no thank-you screen.
        assertNull(shadowOf(payment).getNextStartedActivity());
        assertEquals(2, trolleyLines());
    }

    @Test
    public void netBankingPlacesAnOnlineOrderAndPaysAtTheGateway() throws Exception {
        CheckoutSetup.user("9100002021");
        List<String> texts = payThroughPayU(R.id.rbtnNetBanking_Payment);
        assertEquals("OLP", TestShop.server.ordersOf(CheckoutSetup.userId).getJSONObject(0).getString("way_of_payment"));
        assertTrue(texts.toString(), texts.contains(paymentFailed()));
    }

    /** Sets the device's active network (null: none); returns the one it had. */
    static NetworkInfo network(NetworkInfo info) {
        // Passing null leaves no active network. The old value is returned so the caller can put
        // it back.
        ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo had = manager.getActiveNetworkInfo();
        shadowOf(manager).setActiveNetworkInfo(info);
        return had;
    }

    /** Taps Retry on the "No Internet Connection" dialog last shown. */
    static void retry() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Lets the work started by Retry finish.
        TestShop.settle();
    }

    @Test
    public void offlinePlaceOrderSurvivesRotationAndRetryPlacesIt() throws Exception {
        CheckoutSetup.user("9100002022");
        // With no network, Place Order shows the No Internet dialog. recreate rotates the screen,
        // the network comes back, and Retry taps the dialog on the new screen; one order and an
        // empty trolley show the tap survived rotation.
        NetworkInfo network = network(null);
        ActivityController<PaymentActivity> payment = Robolectric.buildActivity(PaymentActivity.class,
                CheckoutSetup.toPayment()).setup();
        payment.get().findViewById(R.id.llPlaceHolder_Payment).performClick();
        payment.recreate();
        network(network);
        retry();
        assertEquals(1, TestShop.server.ordersOf(CheckoutSetup.userId).length());
        assertEquals(0, trolleyLines());
    }

    /** Holds back the app's AsyncTask work until the returned latch is counted down. */
    static CountDownLatch holdBackgroundWork() {
        CountDownLatch hold = new CountDownLatch(1);
        // The serial executor starts each task only after the one before it has ended. This
        // blocking task goes in first, so the app's later AsyncTask work on it waits until
        // countDown.
        AsyncTask.SERIAL_EXECUTOR.execute(() -> {
            try {
                hold.await();
            } catch (InterruptedException e) {
                // Runnable cannot throw a checked exception, so an interrupt is rethrown
                // unchecked.
                throw new RuntimeException(e);
            }
        });
        return hold;
    }

    /** A finger tap on the view, as the touch screen delivers it, and what the main thread does with it. */
    static void tap(View view) {
        long now = SystemClock.uptimeMillis();
        // Both events use the same down time and the point (1,1). Going through dispatchTouchEvent
        // makes the view's own touch handling decide on the click.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 1, 1, 0));
        // A click that comes from touch events is posted to the main thread, not run at once, so
        // idle runs it here.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void placeOrderTappedTwiceSendsOneOrder() throws Exception {
        CheckoutSetup.user("9100002028");
        PaymentActivity payment = Robolectric.buildActivity(PaymentActivity.class, CheckoutSetup.toPayment()).setup().get();
        CountDownLatch hold = holdBackgroundWork();
        // Both taps land while the order's background work is held, so the second comes before the
        // first request has gone out.
        tap(payment.findViewById(R.id.llPlaceHolder_Payment));
        tap(payment.findViewById(R.id.llPlaceHolder_Payment));
        hold.countDown();
        TestShop.settle();
        assertEquals(1, TestShop.server.ordersOf(CheckoutSetup.userId).length());
        // Besides a single order, no toast must have been shown.
        assertNull(ShadowToast.getTextOfLatestToast());
    }
}
