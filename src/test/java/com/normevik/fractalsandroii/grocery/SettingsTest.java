/*
 * Runs Settings_Dash under Robolectric twice. As a guest, My Account sends the user to login. As a
 * logged-in user, it checks the account, address and rate-the-app screens opened from Settings and
 * the logout flow.
 */
package com.normevik.fractalsandroii.grocery;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.view.View;

import com.normevik.fractalsandroii.grocery.support.Database;
import com.normevik.fractalsandroii.grocery.support.SessionManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The Settings screen, as a guest and logged in. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    @Test
    public void guestMyAccountOpensLogin() {
        Settings_Dash settings = Robolectric.buildActivity(Settings_Dash.class).setup().get();
        settings.findViewById(R.id.settings_myaccount).performClick();
        // A guest gets a toast and is sent to LoginActivity.
        assertEquals("Please Do Login First!", ShadowToast.getTextOfLatestToast());
        Intent login = shadowOf(settings).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        // The "HomeLogin" extra tells LoginActivity where the login came from.
        assertEquals("HomeLogin", login.getStringExtra("LoginType"));
    }

    @Test
    public void accountAddressesRateAndLogoutOfALoggedInUser() throws Exception {
        CheckoutSetup.user("9100000026");
        Settings_Dash settings = Robolectric.buildActivity(Settings_Dash.class).setup().get();
        settings.findViewById(R.id.settings_myaccount).performClick();
        MyAccountActivity account = Robolectric.buildActivity(MyAccountActivity.class,
                shadowOf(settings).getNextStartedActivity()).setup().get();
        // The account screen must show the name, e-mail and phone saved for this user.
        assertTrue(TestShop.texts(account).containsAll(List.of("Test", "t@shop.in", "9100000026")));

        settings.findViewById(R.id.settings_AddressModification).performClick();
        AddressList addresses = Robolectric.buildActivity(AddressList.class, shadowOf(settings).getNextStartedActivity()).setup().get();
        TestShop.settle();
        assertTrue(TestShop.texts(addresses).contains("12 Lake Road"));
        // Opened from Settings, the address list hides its save bar.
        assertEquals(View.GONE, addresses.findViewById(R.id.tvSave_CustomerAddress_layout).getVisibility());

        settings.findViewById(R.id.settings_ratetheapp).performClick();
        Intent store = shadowOf(settings).getNextStartedActivity();
        // Rate the app starts a VIEW Intent whose data is the store page of the app's package.
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("https://play.google.com/store/apps/details?id=com.normevik.fractalsandroii.mysupermarket", store.getDataString());

        settings.findViewById(R.id.settings_logout).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestShop.settle();
        SessionManager session = new SessionManager(RuntimeEnvironment.getApplication());
        assertFalse(session.isLoggedIn());
        // After logout the session holds user id "0" and the local trolley table is empty.
        assertEquals("0", session.getUserId());
        assertEquals(0, new Database(RuntimeEnvironment.getApplication()).GetTableCount("QTY_MASTER"));
        // Logging out also closes the Settings screen.
        assertTrue(settings.isFinishing());
    }
}
