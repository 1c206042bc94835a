/*
 * Drives the login screen through Robolectric the way a user would, then checks what the shop's
 * test server recorded and what SessionManager holds. Each test starts from the screen that
 * Settings opens for a guest, types into its fields and taps its buttons. The helpers submit and
 * askOtp pair each click with TestShop.settle and an advance of the main looper. That way every
 * assertion runs after the screen's background request and its delayed OTP fill have finished.
 * Each test uses its own phone number, and registers it first when it needs an existing account.
 */
package com.normevik.fractalsandroii.grocery;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.widget.EditText;

import com.normevik.fractalsandroii.grocery.support.Global;
import com.normevik.fractalsandroii.grocery.support.SessionManager;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.List;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Log in with phone and OTP, sign up, resend the OTP, the OTP read from an SMS. */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    private ActivityController<LoginActivity> loginScreen;
    private LoginActivity login;
    private SessionManager session;

    /** The guest taps "Login" in Settings; the login screen is built with the Intent Settings started. */
    @Before
    public void openLoginFromSettings() {
        TestShop.start();
        // Global.otp is static, so it is cleared before each test; otherwise a code left by an
        // earlier test in the same JVM would still be there.
        Global.otp = "";
        // Built on the same Application as the screen, so it reads the session that the login
        // screen writes; every login assertion goes through it.
        session = new SessionManager(RuntimeEnvironment.getApplication());
        Settings_Dash settings = Robolectric.buildActivity(Settings_Dash.class).setup().get();
        settings.findViewById(R.id.settings_logout).performClick();
        // The Intent captured from Settings is replayed, so the screen gets whatever extras
        // Settings put in it.
        loginScreen = Robolectric.buildActivity(LoginActivity.class, shadowOf(settings).getNextStartedActivity()).setup();
        login = loginScreen.get();
    }

    private EditText field(int id) {
        return login.findViewById(id);
    }

    /**
     * One button serves the phone, OTP and sign-up panels; settle runs after the click so the
     * request it starts has finished before the caller asserts.
     */
    private void submit() {
        login.findViewById(R.id.login_submit_button).performClick();
        TestShop.settle();
    }

    /** Types the phone, taps Get OTP and waits the 2 s after which the screen fills in the OTP. */
    private void askOtp(String phone) {
        field(R.id.login_phone_number_editText).setText(phone);
        submit();
        // idleFor moves the paused main looper's clock ahead by 3000 ms, past the 2 s delay, so
        // the delayed fill runs without real waiting.
        wait(3000);
    }

    /**
     * Static with an int parameter, so it is an overload beside Object.wait(long), not a call to
     * it.
     */
    private static void wait(int millis) {
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    @Test
    public void logInWithPhoneAndOtp() throws Exception {
        String phone = "9000000013";
        String id = TestShop.register(phone);
        EditText otpField = field(R.id.check_phone_num_otp_editText);

        // Nine digits are rejected before any request is sent, and the notice is shown on screen.
        field(R.id.login_phone_number_editText).setText("900000001");
        submit();
        assertTrue(TestShop.texts(login).contains("Input Valid Mobile No"));

        // no answer from the shop: the phone panel stays for another try
        TestShop.offline();
        askOtp(phone);
        // The shop is started again so that the next askOtp reaches the server.
        TestShop.start();
        assertEquals(View.GONE, login.findViewById(R.id.otp_linearLayout).getVisibility());

        askOtp(phone);
        // The code the test server issued; the screen is expected to have copied the same code
        // into the OTP field.
        String otp = TestShop.server.lastOtp(phone);
        assertEquals(View.VISIBLE, login.findViewById(R.id.otp_linearLayout).getVisibility());
        assertEquals(otp, otpField.getText().toString());

        // A wrong code leaves the user logged out and the screen open, while an empty code is
        // caught before any request.
        otpField.setText("000000");
        submit();
        assertFalse(session.isLoggedIn());
        assertFalse(login.isFinishing());

        otpField.setText("");
        submit();
        assertTrue(TestShop.texts(login).contains("Put OTP code plz."));

        otpField.setText(otp);
        submit();
        assertTrue(session.isLoggedIn());
        // Compared as two lists so one failure shows all four values: the server's user id, then
        // the name, email and phone of the account TestShop.register created.
        assertEquals(List.of(id, "Test", "t@shop.in", phone),
                List.of(session.getUserId(), session.getUserName(), session.getEmail(), session.getPhone()));
        assertTrue(login.isFinishing());
    }

    @Test
    public void signUpNewPhone() throws Exception {
        String phone = "9000000014";
        // The phone is not registered, so after the OTP fill, submit shows the sign-up panel
        // instead of logging in.
        askOtp(phone);
        submit();
        assertEquals(View.VISIBLE, login.findViewById(R.id.signup_linearLayout).getVisibility());

        field(R.id.etName_Signup).setText("Asha & Rao");
        // With no @ the address is rejected by a field error on the email box.
        field(R.id.etEmailid_Signup).setText("asha.shop.in");
        submit();
        assertEquals("Please Enter Valid Email id!", field(R.id.etEmailid_Signup).getError().toString());

        field(R.id.etEmailid_Signup).setText("asha@shop.in");
        submit();
        JSONObject user = TestShop.server.userOfPhone(phone);
        assertEquals("Asha & Rao asha@shop.in", user.getString("name") + " " + user.getString("email"));
        assertTrue(session.isLoggedIn());
        assertEquals(List.of(user.getString("id"), "Asha & Rao", "asha@shop.in", phone),
                List.of(session.getUserId(), session.getUserName(), session.getEmail(), session.getPhone()));
        assertTrue(login.isFinishing());
    }

    @Test
    public void resendOtp() throws Exception {
        String phone = "9000000015";
        TestShop.register(phone);
        askOtp(phone);
        // Kept to show that a resend makes the server issue a different code.
        String first = TestShop.server.lastOtp(phone);

        login.findViewById(R.id.tvResend_otp_editText).performClick();
        TestShop.settle();
        wait(3000);
        assertNotEquals(first, TestShop.server.lastOtp(phone));
        assertEquals(TestShop.server.lastOtp(phone), field(R.id.check_phone_num_otp_editText).getText().toString());

        // a resend that gets no answer leaves Submit checking the OTP
        TestShop.offline();
        login.findViewById(R.id.tvResend_otp_editText).performClick();
        TestShop.settle();
        TestShop.start();
        // The field still holds the code filled after the first resend, and Submit still logs in
        // with it.
        submit();
        assertTrue(session.isLoggedIn());
    }

    @Test
    public void otpReadFromSms() throws Exception {
        String phone = "9000000016";
        TestShop.register(phone);
        // the login screen opened first is closed; the code goes to the one opened after it
        loginScreen.pause().stop().destroy();
        // Built with no Intent, unlike the screen opened from Settings.
        login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        askOtp(phone);
        EditText otpField = field(R.id.check_phone_num_otp_editText);
        // Cleared so that the assertion below can pass only if the SMS path fills the field.
        otpField.setText("");

        String otp = TestShop.server.lastOtp(phone);
        Intent sms = new Intent("android.provider.Telephony.SMS_RECEIVED")
                .putExtra("pdus", new Object[]{smsDeliverPdu("Your shop OTP is " + otp)}).putExtra("format", "3gpp");
        // Android hands the broadcast to the receivers the manifest registers for it.
        Application app = RuntimeEnvironment.getApplication();
        // Each matching receiver class is created by reflection through its no-argument
        // constructor and given the Intent directly on this thread.
        for (ResolveInfo receiver : app.getPackageManager().queryBroadcastReceivers(sms, 0)) {
            ((BroadcastReceiver) Class.forName(receiver.activityInfo.name).newInstance()).onReceive(app, sms);
        }
        // 1100 ms lets main-looper posts delayed by up to that long run before the field is read.
        wait(1100);
        assertEquals(otp, otpField.getText().toString());

        submit();
        assertTrue(session.isLoggedIn());
    }

    /** A GSM SMS-DELIVER PDU from +9876543210 with the text in UCS-2. */
    private static byte[] smsDeliverPdu(String text) {
        // UTF-16BE gives two octets for each character of this ASCII text, so a 20-character text
        // makes 40 octets. One PDU carries at most 140 octets of user data, so the text must stay
        // within 70 characters.
        byte[] body = text.getBytes(StandardCharsets.UTF_16BE);
        ByteArrayOutputStream pdu = new ByteArrayOutputStream();
        // no SMSC; SMS-DELIVER; sender: 10 digits, international, swapped BCD; PID 0; DCS UCS-2;
        // time stamp 25-12-17 12:34:56; user data length in octets
        pdu.writeBytes(new byte[]{0x00, 0x04, 0x0A, (byte) 0x91, (byte) 0x89, 0x67, 0x45, 0x23, 0x01, 0x00, 0x08,
                0x52, 0x21, 0x71, 0x21, 0x43, 0x65, 0x00, (byte) body.length});
        // Only the body varies between calls; the header bytes above are fixed.
        pdu.writeBytes(body);
        return pdu.toByteArray();
    }
}
