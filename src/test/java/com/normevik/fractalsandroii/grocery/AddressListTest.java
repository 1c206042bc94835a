/*
 * Drives the address screens through Robolectric and checks both the screens and what TestShop's
 * server holds. The main test walks from AddressList to AddAddressAct and back through an add with
 * a geocoded current location, an edit and a delete. The other tests cover a retry after losing
 * the network and rotating, and a tap that arrives while the list reloads after a delete. They
 * also cover the address handed on after deleting the chosen row, and an update that fails while
 * offline. Each test logs in its own phone number.
 */
package com.normevik.fractalsandroii.grocery;

import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Address;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;
import android.widget.ListView;

import com.normevik.fractalsandroii.grocery.support.JSONParser;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import static android.Manifest.permission.ACCESS_FINE_LOCATION;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The address list; add (with the current location), edit and delete an address. */
@RunWith(RobolectricTestRunner.class)
public class AddressListTest {

    /**
     * Builds the next screen from the intent the given activity last started, then lets
     * TestShop.settle run pending work before returning it.
     */
    private static <T extends Activity> T next(Activity from, Class<T> screen) {
        T activity = Robolectric.buildActivity(screen, shadowOf(from).getNextStartedActivity()).setup().get();
        TestShop.settle();
        return activity;
    }

    private static String field(Activity form, int id) {
        return ((EditText) form.findViewById(id)).getText().toString();
    }

    @Test
    public void addEditAndDeleteAddresses() throws Exception {
        TestShop.start();
        String userId = TestShop.login("9000000017");
        Application app = RuntimeEnvironment.getApplication();
        // MyTrolley_Dash opens the list this way after sending the trolley.
        AddressList list = Robolectric.buildActivity(AddressList.class, new Intent(app, AddressList.class)).setup().get();
        TestShop.settle();
        // The list must start with no rows for this newly logged-in user.
        assertEquals(0, ((ListView) list.findViewById(R.id.lvAddCustomerAddress_CusCurAdd)).getAdapter().getCount());

        list.findViewById(R.id.btnAddCustomerAddress_CusCurAdd).performClick();
        AddAddressAct form = next(list, AddAddressAct.class);
        // The permission and a simulated GPS fix are set before the tap, so the location read
        // inside the form finds 18.52, 73.85.
        shadowOf(app).grantPermissions(ACCESS_FINE_LOCATION);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(18.52);
        here.setLongitude(73.85);
        shadowOf(app.getSystemService(LocationManager.class)).simulateLocation(here);
        Address found = new Address(Locale.getDefault());
        found.setAddressLine(0, "12 Main Road");
        found.setLocality("Pune");
        found.setAdminArea("Maharashtra");
        found.setCountryName("India");
        found.setPostalCode("411001");
        // The form's own geocoder is told to answer with this one address, whose parts the tap
        // copies into five fields.
        shadowOf(form.geocoder).setFromLocation(List.of(found));
        form.findViewById(R.id.llCurrentLocationCustomerAddressModify).performClick();
        assertEquals("12 Main Road Pune Maharashtra India 411001", String.join(" ",
                field(form, R.id.etAddress_CustomerAddressModify), field(form, R.id.etCity_CustomerAddressModify),
                field(form, R.id.etState_CustomerAddressModify), field(form, R.id.etCountry_CustomerAddressModify),
                field(form, R.id.etPincode_CustomerAddressModify)));

        // Saving without a name must set the error on the name field and send nothing, as the
        // server's count of 0 shows.
        form.findViewById(R.id.btnSave_CustomerAddressModify).performClick();
        TestShop.settle();
        assertEquals("Input CusName", ((EditText) form.findViewById(R.id.etName_CustomerAddressModify)).getError().toString());
        assertEquals(0, TestShop.server.addressesOf(userId).length());

        ((EditText) form.findViewById(R.id.etName_CustomerAddressModify)).setText("Asha");
        ((EditText) form.findViewById(R.id.etLandmark_CustomerAddressModify)).setText("Near Park");
        // The typed fields (name, landmark) and the geocoded ones end up in the same saved record.
        form.findViewById(R.id.btnSave_CustomerAddressModify).performClick();
        TestShop.settle();
        JSONObject saved = TestShop.server.addressesOf(userId).getJSONObject(0);
        assertEquals("Asha 12 Main Road Near Park Pune", saved.getString("name") + " " + saved.getString("address")
                + " " + saved.getString("landmark") + " " + saved.getString("city"));
        // A successful save starts AddressList again, and its rows show the saved parts.
        list = next(form, AddressList.class);
        assertTrue(TestShop.texts(list).containsAll(List.of("12 Main Road", "Near Park", "Pune", "411001")));

        ListView rows = list.findViewById(R.id.lvAddCustomerAddress_CusCurAdd);
        // The edit icon on the first row opens the form filled from that address; only the city is
        // changed.
        rows.getChildAt(0).findViewById(R.id.ivEditAddress).performClick();
        form = next(list, AddAddressAct.class);
        assertEquals("Asha", field(form, R.id.etName_CustomerAddressModify));
        ((EditText) form.findViewById(R.id.etCity_CustomerAddressModify)).setText("Mumbai");
        form.findViewById(R.id.btnSave_CustomerAddressModify).performClick();
        TestShop.settle();
        // The update must change record 0 on the server.
        assertEquals("Mumbai", TestShop.server.addressesOf(userId).getJSONObject(0).getString("city"));
        list = next(form, AddressList.class);
        assertTrue(TestShop.texts(list).contains("Mumbai"));

        rows = list.findViewById(R.id.lvAddCustomerAddress_CusCurAdd);
        // Delete asks for confirmation; the positive button removes the address from both the
        // server and the list.
        rows.getChildAt(0).findViewById(R.id.ivDeleteAddress).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestShop.settle();
        assertEquals(0, TestShop.server.addressesOf(userId).length());
        assertEquals(0, rows.getCount());
        assertFalse(TestShop.texts(list).contains("Mumbai"));
    }

    /** Adds an address for the user at the stand-in, as AddAddressAct sends it. */
    private static void addAddress(String userId, String name, String city) {
        // Empty params make JSONParser send a GET, and escapeUrl leaves the %20 escapes already in
        // the query as they are.
        new JSONParser(RuntimeEnvironment.getApplication()).getJSONObject("http://www.grocery-shop.example/api/add_address?user_id="
                + userId + "&name=" + name + "&address=12%20Main%20Road&landmark=Park&city=" + city + "&state=MH&country=India&pincode=411001", List.of());
    }

    @Test
    public void retryAfterRotatingWithNoInternetLoadsTheList() throws Exception {
        TestShop.start();
        Application app = RuntimeEnvironment.getApplication();
        addAddress(TestShop.login("9000000117"), "Asha", "Pune");
        ConnectivityManager connectivity = app.getSystemService(ConnectivityManager.class);
        NetworkInfo online = connectivity.getActiveNetworkInfo();
        // Null network info makes the app see no connection when the screen starts.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        ActivityController<AddressList> screen = Robolectric.buildActivity(AddressList.class, new Intent(app, AddressList.class)).setup();
        // Recreating the activity acts as a rotation; the retry dialog shown after it must still
        // work.
        screen.recreate();
        // The network comes back before the retry, so pressing the dialog's positive button loads
        // the list.
        shadowOf(connectivity).setActiveNetworkInfo(online);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestShop.settle();
        assertTrue(TestShop.texts(screen.get()).contains("Pune"));
    }

    @Test
    public void rowTappedWhileTheListReloadsAfterADelete() throws Exception {
        TestShop.start();
        Application app = RuntimeEnvironment.getApplication();
        addAddress(TestShop.login("9000000217"), "Asha", "Pune");
        AddressList list = Robolectric.buildActivity(AddressList.class, new Intent(app, AddressList.class)).setup().get();
        TestShop.settle();
        ListView rows = list.findViewById(R.id.lvAddCustomerAddress_CusCurAdd);
        // Background work waits here until the test runs it, so the tap lands between the reload's fetch and its end.
        List<Runnable> background = new ArrayList<>();
        // From here on, background jobs only queue in this list, and each runs when the test
        // removes and runs it.
        ShadowPausedAsyncTask.overrideExecutor(background::add);
        rows.getChildAt(0).findViewById(R.id.ivDeleteAddress).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper after a background job delivers its result, which may queue the
        // next job.
        shadowOf(Looper.getMainLooper()).idle();
        background.remove(0).run();
        shadowOf(Looper.getMainLooper()).idle();
        background.remove(0).run();
        // This tap happens after the second job has run but before its result reaches the main
        // thread.
        rows.getChildAt(0).findViewById(R.id.llCustomerAddress).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Once the reload finishes, the deleted address must be gone from the list.
        assertEquals(0, rows.getCount());
    }

    @Test
    public void saveAfterDeletingTheChosenLastAddressSendsTheOneLeft() throws Exception {
        TestShop.start();
        Application app = RuntimeEnvironment.getApplication();
        String userId = TestShop.login("9000000317");
        addAddress(userId, "Asha", "Pune");
        addAddress(userId, "Ravi", "Mumbai");
        AddressList list = Robolectric.buildActivity(AddressList.class, new Intent(app, AddressList.class)).setup().get();
        TestShop.settle();
        ListView rows = list.findViewById(R.id.lvAddCustomerAddress_CusCurAdd);
        // Row 1 is chosen and then deleted, leaving only Asha's address.
        rows.getChildAt(1).findViewById(R.id.llCustomerAddress).performClick();
        rows.getChildAt(1).findViewById(R.id.ivDeleteAddress).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestShop.settle();
        // Save hands the remaining address on in the next intent's Address extra.
        list.findViewById(R.id.tvSave_CustomerAddress).performClick();
        // The expected format is Mr. and the name, then address, landmark, city, state, country
        // and pincode. Each part is followed by a comma and a newline, except the last, which ends
        // with a full stop.
        assertEquals("Mr. Asha,\n12 Main Road,\nPark,\nPune,\nMH,\nIndia,\n411001.",
                shadowOf(list).getNextStartedActivity().getStringExtra("Address"));
    }

    @Test
    public void failedUpdateStaysOnTheForm() throws Exception {
        TestShop.start();
        Application app = RuntimeEnvironment.getApplication();
        String userId = TestShop.login("9000000417");
        addAddress(userId, "Asha", "Pune");
        AddressList list = Robolectric.buildActivity(AddressList.class, new Intent(app, AddressList.class)).setup().get();
        TestShop.settle();
        ((ListView) list.findViewById(R.id.lvAddCustomerAddress_CusCurAdd)).getChildAt(0).findViewById(R.id.ivEditAddress).performClick();
        AddAddressAct form = next(list, AddAddressAct.class);
        ((EditText) form.findViewById(R.id.etCity_CustomerAddressModify)).setText("Mumbai");
        // The save runs while offline, so the update request fails.
        TestShop.offline();
        form.findViewById(R.id.btnSave_CustomerAddressModify).performClick();
        TestShop.settle();
        // Started again only so the server can be queried below; the form's outcome is already
        // settled.
        TestShop.start();
        // A failed update must show this toast, start no screen and keep the form open, with the
        // server's city unchanged.
        assertEquals("Customer Address Not Updated, Kindly try again", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(form).getNextStartedActivity());
        assertFalse(form.isFinishing());
        assertEquals("Pune", TestShop.server.addressesOf(userId).getJSONObject(0).getString("city"));
    }
}
