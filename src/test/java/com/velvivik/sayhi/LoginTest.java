/*
 * Drives sign-in under Robolectric: SplashActivity routing, permission handling, the country
 * picker, number validation, sending the code by SMS, reading it from an incoming SMS and
 * submitting it. Helpers read what the user sees: snackbar finds Snackbar text not reported
 * before, nextActivity pops the next started activity, and otpBoxes joins the four code fields.
 * receiveSms broadcasts a hand-built SMS-DELIVER PDU, so the app's receiver decodes a real
 * message. Verify tests call openVerify first, which stores the number and expected code in Prefs
 * before the activity is built.
 */
package com.velvivik.sayhi;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.velvivik.sayhi.activity.BaseActivity;
import com.velvivik.sayhi.activity.LoginActivity;
import com.velvivik.sayhi.activity.OTPVerifyActivity;
import com.velvivik.sayhi.activity.ProfileActivity;
import com.velvivik.sayhi.activity.SplashActivity;
import com.velvivik.sayhi.prefs.Prefs;
import com.velvivik.sayhi.zdb.model.Country;
import com.velvivik.sayhi.zdb.model.Profile;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSmsManager;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.Locale;
import java.util.Scanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Login: launch routing, the country picker, requesting a code, reading it from the SMS, verifying.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    /**
     * Country code +91 followed by the typed "9876543210".
     */
    private static final String NUMBER = "+919876543210";

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Each Snackbar text view is reported once; the set lasts for the whole test, so a repeated
     * message is found only when a new Snackbar view appears.
     */
    private final java.util.Set<View> seenSnackbars = new java.util.HashSet<>();

    /** Text of the Snackbar shown since the last call, or null. */
    private String snackbar(Activity activity) {
        idle();
        return newSnackbarText(activity.getWindow().getDecorView(), null);
    }

    /**
     * Depth-first walk in which a later new match overwrites an earlier one, so the last unseen
     * Snackbar in view order wins.
     */
    private String newSnackbarText(View view, String found) {
        if (view.getId() == android.support.design.R.id.snackbar_text && seenSnackbars.add(view))
            found = ((TextView) view).getText().toString();
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                found = newSnackbarText(((ViewGroup) view).getChildAt(i), found);
        return found;
    }

    private static String nextActivity(Activity activity) {
        Intent next = shadowOf(activity).getNextStartedActivity();
        return next == null ? null : next.getComponent().getClassName();
    }

    /** Login as the user sees it once contacts and SMS may be read. */
    private static LoginActivity startLogin() {
        // Both permissions are granted up front, unlike
        // deniedContactsPermissionIsNotAskedAgainOnResume, so setup does not stop at a permission
        // request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_CONTACTS, Manifest.permission.RECEIVE_SMS);
        return Robolectric.buildActivity(LoginActivity.class).setup().get();
    }

    private static LoginActivity pickIndia() {
        LoginActivity login = startLogin();
        login.findViewById(R.id.tv_country).performClick();
        // Chooses India by ISO code rather than by position, so the list order does not matter.
        ListView list = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.country_picker_list);
        for (int i = 0; i < list.getCount(); i++) {
            if ("in".equals(((Country) list.getItemAtPosition(i)).getIsoCode()))
                list.performItemClick(null, i, 0);
        }
        return login;
    }

    /** An SMS-DELIVER PDU (GSM 7-bit) as the radio hands it to the system. */
    private static byte[] deliverPdu(String from, String body) {
        ByteArrayOutputStream pdu = new ByteArrayOutputStream();
        pdu.write(0x00);                 // no SMSC
        pdu.write(0x04);                 // SMS-DELIVER
        // The address length counts digits, not bytes.
        pdu.write(from.length());
        pdu.write(0x81);
        // Digits are packed two per byte with the earlier digit in the low nibble, and 0xF fills
        // an odd last nibble: "5551234" becomes 0x55, 0x15, 0x32, 0xF4.
        for (int i = 0; i < from.length(); i += 2) {
            int high = i + 1 < from.length() ? from.charAt(i + 1) - '0' : 0xF;
            pdu.write(high << 4 | (from.charAt(i) - '0'));
        }
        pdu.write(0x00);                 // PID
        pdu.write(0x00);                 // DCS: GSM 7-bit
        byte[] time = {0x42, 0x10, 0x51, 0x21, 0x43, 0x65, 0x00};
        pdu.write(time, 0, time.length);
        // The user data length counts characters, not packed bytes.
        pdu.write(body.length());
        // Packs 7-bit characters into a bit stream, lowest bits first, flushing each full byte:
        // "ab" (0x61, 0x62) writes 0x61, and the 6 leftover bits are written as 0x31 below.
        int acc = 0, bits = 0;
        for (char c : body.toCharArray()) {
            acc |= (c & 0x7F) << bits;
            bits += 7;
            while (bits >= 8) {
                pdu.write(acc & 0xFF);
                acc >>>= 8;
                bits -= 8;
            }
        }
        if (bits > 0) pdu.write(acc & 0xFF);
        return pdu.toByteArray();
    }

    private static void receiveSms(String body) {
        Intent intent = new Intent("android.provider.Telephony.SMS_RECEIVED");
        // One PDU in the "pdus" extra, with "format" naming the 3GPP encoding it uses.
        intent.putExtra("pdus", new Object[]{deliverPdu("5551234", body)});
        intent.putExtra("format", "3gpp");
        RuntimeEnvironment.getApplication().sendBroadcast(intent);
        // Idling delivers the broadcast to registered receivers before the caller inspects the
        // boxes.
        idle();
    }

    private static String otpBoxes(OTPVerifyActivity a) {
        StringBuilder s = new StringBuilder();
        for (int id : new int[]{R.id.edt_otp_1, R.id.edt_otp_2, R.id.edt_otp_3, R.id.edt_otp_4})
            s.append(((EditText) a.findViewById(id)).getText());
        return s.toString();
    }

    private static OTPVerifyActivity openVerify(String otp) {
        // Set before the activity is built; the typed or received code is compared against this
        // stored code.
        Prefs.getInstance().setPhoneNumber(NUMBER);
        Prefs.getInstance().setOtp(otp);
        return Robolectric.buildActivity(OTPVerifyActivity.class).setup().get();
    }

    @Test
    public void verifiedUserWithoutProfileLaunchesProfile() {
        // With verification recorded and no profile stored, Splash routes to ProfileActivity and
        // finishes itself.
        Prefs.init(RuntimeEnvironment.getApplication()).setVerificationStatus(true);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertEquals(ProfileActivity.class.getName(), nextActivity(splash));
        assertTrue(splash.isFinishing());
    }

    @Test
    public void deniedContactsPermissionIsNotAskedAgainOnResume() {
        // Nothing is granted here, so setup requests READ_CONTACTS.
        ActivityController<LoginActivity> login = Robolectric.buildActivity(LoginActivity.class).setup();
        PermissionsRequest asked = shadowOf(login.get()).getLastRequestedPermission();
        assertEquals(Manifest.permission.READ_CONTACTS, asked.requestedPermissions[0]);
        // Denying while paused, then resuming, covers the resume path; assertSame below proves no
        // new request object was made.
        login.pause();
        login.get().onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED});
        login.resume();
        assertSame(asked, shadowOf(login.get()).getLastRequestedPermission());
    }

    @Test
    public void countryPickerListsEveryCountryAndShowsThePick() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        InputStream in = app.getResources().openRawResource(R.raw.countries);
        // The \A delimiter reads the whole resource as one token; its keys are ISO codes and its
        // values dialling codes, and the list needs one row per key.
        JSONObject data = new JSONObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next());

        LoginActivity login = startLogin();
        login.findViewById(R.id.tv_country).performClick();
        idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        ListView list = (ListView) dialog.findViewById(R.id.country_picker_list);
        assertEquals(data.length(), list.getCount());
        // Each label is the display name of the ISO code in the current language plus the dialling
        // code in brackets.
        String lang = app.getResources().getConfiguration().locale.getLanguage();
        int gb = -1;
        for (int i = 0; i < list.getCount(); i++) {
            String iso = ((Country) list.getItemAtPosition(i)).getIsoCode();
            if (iso.equals("gb")) gb = i;
            View row = list.getAdapter().getView(i, null, list);
            assertEquals(new Locale(lang, iso).getDisplayCountry() + " (+" + data.getString(iso) + ")",
                    ((TextView) row.findViewById(2131820898)).getText().toString());
            // Every ISO code needs a drawable named "<iso>_flag", and the row icon must be created
            // from it.
            int flag = app.getResources().getIdentifier(iso + "_flag", "drawable", app.getPackageName());
            assertNotEquals(0, flag);
            ImageView icon = (ImageView) row.findViewById(R.id.icon);
            assertEquals(flag, shadowOf(icon.getDrawable()).getCreatedFromResId());
        }
        assertEquals("United Kingdom (+44)", ((TextView) list.getAdapter().getView(gb, null, list)
                .findViewById(2131820898)).getText().toString());

        list.performItemClick(null, gb, 0);
        idle();
        assertFalse(dialog.isShowing());
        assertEquals("United Kingdom", ((TextView) login.findViewById(R.id.tv_country)).getText().toString());
        assertEquals("+44", ((TextView) login.findViewById(R.id.mCountryCode)).getText().toString());
    }

    @Test
    public void goRejectsMissingCountryBadNumbersAndNoNetwork() {
        LoginActivity login = startLogin();
        EditText number = (EditText) login.findViewById(R.id.mPhoneNumber);
        View go = login.findViewById(R.id.btn_go);
        number.setText("9876543210");
        go.performClick();
        // The country check comes first: a number without a selected country fails on the country.
        assertEquals("Country not selected.", snackbar(login));

        login = pickIndia();
        number = (EditText) login.findViewById(R.id.mPhoneNumber);
        go = login.findViewById(R.id.btn_go);
        go.performClick();
        assertEquals("Phone number is empty.", snackbar(login));
        // A 3-digit and a 16-digit number are both rejected, and the IME Go action runs the same
        // checks as the button.
        number.setText("987");
        number.onEditorAction(EditorInfo.IME_ACTION_GO);
        assertEquals("Phone number not valid.", snackbar(login));
        number.setText("9876543210987654");
        go.performClick();
        assertEquals("Phone number not valid.", snackbar(login));

        ConnectivityManager cm = (ConnectivityManager) login.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network the connectivity check fails once the number passes.
        shadowOf(cm).setActiveNetworkInfo(null);
        number.setText("9876543210");
        go.performClick();
        assertEquals("No Internet connection.", snackbar(login));
        number.onEditorAction(EditorInfo.IME_ACTION_GO);
        assertEquals("No Internet connection.", snackbar(login));

        // None of these failures may send an SMS, open another screen or save the number.
        ShadowSmsManager sms = shadowOf(android.telephony.SmsManager.getDefault());
        assertNull(sms.getLastSentTextMessageParams());
        assertNull(nextActivity(login));
        assertNull(Prefs.getPhoneNumber());
    }

    @Test
    public void validNumberSendsCodeBySmsAndOpensVerify() {
        LoginActivity login = pickIndia();
        ((EditText) login.findViewById(R.id.mPhoneNumber)).setText("9876543210");
        login.findViewById(R.id.btn_go).performClick();
        idle();

        assertEquals("+91", Prefs.getCountryCode());
        assertEquals(NUMBER, Prefs.getPhoneNumber());
        String otp = Prefs.getOtp();
        // The four-digit code is saved in Prefs and the same code appears in the sent SMS.
        assertTrue(otp.matches("\\d{4}"));
        ShadowSmsManager.TextSmsParams sent = shadowOf(android.telephony.SmsManager.getDefault())
                .getLastSentTextMessageParams();
        assertEquals(NUMBER, sent.getDestinationAddress());
        assertTrue(sent.getText().contains("SayHiApp"));
        assertTrue(sent.getText().contains("OTP : " + otp));
        assertEquals(OTPVerifyActivity.class.getName(), nextActivity(login));
        assertTrue(login.isFinishing());
    }

    @Test
    public void smsWithTheCodeFillsBoxesAndSignsIn() {
        String password = BaseActivity.sha256Hex(NUMBER);
        // Creates the account that the verify screen signs into, using a password derived from the
        // number by sha256Hex.
        FirebaseAuth.getInstance().createUserWithEmailAndPassword(NUMBER + "@mail.example", password);
        OTPVerifyActivity verify = openVerify("4821");

        // The right code without "SayHiApp" is ignored: the boxes stay empty and nothing starts.
        receiveSms("Your bank code. OTP : 4821");
        assertEquals("", otpBoxes(verify));
        assertNull(nextActivity(verify));

        // With the app name present the code fills all four boxes and verification continues with
        // no submit click.
        receiveSms("SayHiApp verification code. OTP : 4821");
        assertEquals("4821", otpBoxes(verify));
        assertEquals(ProfileActivity.class.getName(), nextActivity(verify));
        assertTrue(Prefs.isVerificationStatus());
        assertTrue(verify.isFinishing());
    }

    @Test
    public void verifyRejectsEmptyAndWrongCodeAndBackStays() {
        OTPVerifyActivity verify = openVerify("4821");
        EditText[] boxes = new EditText[4];
        int[] ids = {R.id.edt_otp_1, R.id.edt_otp_2, R.id.edt_otp_3, R.id.edt_otp_4};
        for (int i = 0; i < 4; i++) boxes[i] = (EditText) verify.findViewById(ids[i]);
        boxes[0].setText("4");
        boxes[1].setText("8");
        // The third box stays empty, so the Go action reports an empty code.
        boxes[3].setText("1");
        boxes[3].onEditorAction(EditorInfo.IME_ACTION_GO);
        assertEquals("OTP can't be empty.", snackbar(verify));
        // The input is now 4891 against the stored 4821.
        boxes[2].setText("9");
        verify.findViewById(R.id.btn_submit).performClick();
        assertEquals("OTP does not match.", snackbar(verify));
        assertNull(nextActivity(verify));
        assertFalse(Prefs.isVerificationStatus());

        // Back during verification shows an alert and the activity stays open.
        verify.onBackPressed();
        idle();
        Dialog alert = ShadowDialog.getLatestDialog();
        assertTrue(alert.isShowing());
        assertEquals("Verification in progress",
                ((TextView) alert.findViewById(R.id.txt_alert)).getText().toString());
        assertFalse(verify.isFinishing());
    }

    @Test
    public void rightCodeCreatesAccountWritesProfileAndOpensProfile() {
        OTPVerifyActivity verify = openVerify("4821");
        int[] ids = {R.id.edt_otp_1, R.id.edt_otp_2, R.id.edt_otp_3, R.id.edt_otp_4};
        for (int i = 0; i < 4; i++)
            ((EditText) verify.findViewById(ids[i])).setText("4821".substring(i, i + 1));
        verify.findViewById(R.id.btn_submit).performClick();
        idle();

        assertEquals(ProfileActivity.class.getName(), nextActivity(verify));
        assertTrue(Prefs.isVerificationStatus());
        assertTrue(verify.isFinishing());
        // Verification must create the account: the email is the number plus "@mail.example" and
        // the password is sha256Hex of the number.
        assertTrue(FirebaseAuth.getInstance().signInWithEmailAndPassword(
                NUMBER + "@mail.example", BaseActivity.sha256Hex(NUMBER)).isSuccessful());
        final DataSnapshot[] profile = new DataSnapshot[1];
        FirebaseDatabase.getInstance().getReference("verified_contacts/" + NUMBER)
                .addValueEventListener(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot snapshot) {
                        profile[0] = snapshot;
                    }

                    @Override
                    public void onCancelled(DatabaseError error) {
                    }
                });
        idle();
        // profile[0] is set only once onDataChange has run during idle(); the stored profile uses
        // the number as id, number and name.
        Profile stored = profile[0].getValue(Profile.class);
        assertEquals(NUMBER, stored.get_id());
        assertEquals(NUMBER, stored.getNumber());
        assertEquals(NUMBER, stored.getName());
    }
}
