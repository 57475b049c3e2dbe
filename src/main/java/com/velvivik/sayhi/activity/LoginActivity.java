/*
 * Collects a country and a phone number, checks them, and asks AppUtil to send a one-time code to
 * the joined number, moving to OTPVerifyActivity once it is sent. The country picker sets the
 * shown name, the '+' code and the countrySelected flag that sendOtp requires. The Go button and
 * the keyboard's Go key both lead to the same network check and sendOtp. On each resume it may ask
 * for contact access, and granting that leads to a request for SMS access.
 */
package com.velvivik.sayhi.activity;

import android.Manifest;
import android.app.Dialog;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.transition.Slide;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.velvivik.sayhi.R;
import com.velvivik.sayhi.util.AppUtil;
import com.velvivik.sayhi.zDialog.CountryPickerDialog;
import com.velvivik.sayhi.zListener.CountryPickerCallbacks;
import com.velvivik.sayhi.zdb.model.Country;

import java.util.Locale;

public class  LoginActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = LoginActivity.class.getSimpleName();

    @Bind(R.id.btn_go)
    Button mBtnGo;

    @Bind(R.id.mRelativeLayout)
    LinearLayout mRelativeLayout;

    @Bind(R.id.mCountryCode)
    TextView mCountryCode;

    @Bind(R.id.tv_country)
    TextView tv_country;

    @Bind(R.id.mPhoneNumber)
    EditText mPhoneNumber;

    /**
     * Set only by the picker callback, so a number can't be sent until a country has been picked,
     * even though onCreate reads a default dialing code.
     */
    private boolean countrySelected;
    /**
     * Starts as the device's code stripped to digits in onCreate, so '+44' gives '44', and is
     * replaced by the picked country's code.
     */
    private String dialingCode;
    /**
     * Keeps onResume from asking for contacts more than once. It lasts only as long as this
     * instance, so a recreated screen may ask again.
     */
    private boolean contactsPermissionAsked;

    private void setupExitTransition() {
        Slide slide = new Slide();
        slide.setDuration(1000);
        getWindow().setExitTransition(slide);
    }

    /**
     * Needs the bound views, so onCreate calls it after ButterKnife.bind.
     */
    private void setupListeners() {
        mBtnGo.setOnClickListener(this);
        mCountryCode.setOnClickListener(this);
        tv_country.setOnClickListener(this);
        mPhoneNumber.setOnClickListener(this);

        // Gives the number field a Go key whose press runs the same check and send as the Go
        // button.
        mPhoneNumber.setImeOptions(EditorInfo.IME_ACTION_GO);
        mPhoneNumber.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_GO) {

                    // Check for a network connection before sending the OTP
                    if (AppUtil.isNetworkAvailable(LoginActivity.this)) {
                        sendOtp();
                    } else {
                        // display error
                        AppUtil.showSnackbar(mRelativeLayout, "No Internet connection.");
                    }
                }
                // Returning false leaves the action unconsumed, so the editor's default handling
                // still runs.
                return false;
            }
        });
    }

    /**
     * Checks stop at the first failure: a country picked, the number not empty, then a trimmed
     * length of 4 to 15. For example, '12345' passes and '123' fails.
     */
    private void sendOtp() {
        final String code = mCountryCode.getText().toString().trim();
        final String number = mPhoneNumber.getText().toString().trim();

        if (!countrySelected) {
            AppUtil.showSnackbar(mRelativeLayout, "Country not selected.");
            return;
        }

        if (TextUtils.isEmpty(number)) {
            AppUtil.showSnackbar(mRelativeLayout, "Phone number is empty.");
            return;
        }

        if (number.length() < 4 || number.length() > 15) {
            AppUtil.showSnackbar(mRelativeLayout, "Phone number not valid.");
            return;
        }

        // The dialog stays up until one of the two callbacks dismisses it.
        final Dialog progressDialog = AppUtil.createProgressDialog(this);
        // Joins the code text and the number, so '+44' and '7700900123' give '+447700900123'. Both
        // values are saved before the send, so they are kept even if it fails.
        final String primaryNumber = code + number;

        prefs.setCountryCode(code);
        prefs.setPhoneNumber(primaryNumber);

        AppUtil.sendOtp(primaryNumber, new AppUtil.OnCompletionListener() {
            @Override
            public void onSuccess() {
                progressDialog.dismiss();
                navigateTo(OTPVerifyActivity.class);
            }

            @Override
            public void onFailure(String error) {
                progressDialog.dismiss();
                AppUtil.showSnackbar(mRelativeLayout, error);
            }
        });
    }

    /**
     * Asks only on API 23 or later, and at most once per instance, since the flag is set before
     * asking.
     */
    private void checkContactsPermission() {
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !contactsPermissionAsked){
            contactsPermissionAsked = true;
            requestContactsPermission();
        }
    }

    /**
     * Skips the request if access is already granted. Code 1 routes the answer to the case in
     * onRequestPermissionsResult that goes on to ask for SMS.
     */
    private void requestContactsPermission(){
        String[] permission= {Manifest.permission.READ_CONTACTS};

        if( ContextCompat.checkSelfPermission(this, permission[0])!= PackageManager.PERMISSION_GRANTED){
            requestPermissions(permission,1);
        }
    }

    /**
     * Uses request code 2 and is called only after contacts access is granted.
     */
    private void requestSmsPermission(){
        String[] permission= {Manifest.permission.RECEIVE_SMS};

        if( ContextCompat.checkSelfPermission(this, permission[0])!= PackageManager.PERMISSION_GRANTED){
            requestPermissions(permission,2);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_country:
                CountryPickerDialog picker = new CountryPickerDialog(this, new CountryPickerCallbacks() {
                    @Override
                    public void onCountrySelected(Country country, int flagResId) {
                        countrySelected = true;
                        // getDisplayCountry names the picked ISO country for display in the
                        // device's default locale.
                        Locale locale = new Locale(
                                getResources().getConfiguration().locale.getLanguage(), country.getIsoCode());
                        tv_country.setText(locale.getDisplayCountry());
                        // The '+' added here is part of the code text that sendOtp puts before the
                        // number.
                        mCountryCode.setText("+" + country.getDialingCode());
                        mCountryCode.setError(null);
                        dialingCode = country.getDialingCode();
                    }
                });
                picker.show();
                break;
            case R.id.btn_go:
                // Check for a network connection before sending the OTP
                if (AppUtil.isNetworkAvailable(this)) {
                    sendOtp();
                } else {
                    // display error
                    AppUtil.showSnackbar(mRelativeLayout, "No Internet connection.");
                }
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        // Sets up the exit transition for this Activity
        setupExitTransition();

        // Butter Knife calls needs to be before using injected views
        ButterKnife.bind(this);

        this.dialingCode = AppUtil.getDialingCode(this).replaceAll("[^0-9]", "");
        setupListeners();
        countrySelected = false;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        switch(requestCode){
            case 1:
                // An empty grantResults means the request was cancelled, which is treated like a
                // denial.
                if (grantResults.length > 0 &&
                        grantResults[0] == PackageManager.PERMISSION_GRANTED){
                    //permission is granted
                    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
                        requestSmsPermission();
                    }
                }
                return;

            case 2:
                if (grantResults.length > 0 &&
                        grantResults[0] == PackageManager.PERMISSION_GRANTED){

                }
                return;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                return;
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume; contactsPermissionAsked limits it to one request.
        checkContactsPermission();
    }

}
