/*
 * Checks a four-digit code against the OTP kept in prefs; the digits are typed into four boxes or
 * filled in from an incoming SMS. On a match it tries to create a Firebase account from the phone
 * number, signs in instead if the account already exists, and writes a Profile under
 * verified_contacts when creation succeeds. After either success it marks the user verified and
 * moves to ProfileActivity, with one progress dialog shared across the calls. The SMS listener is
 * static, so it is set in onCreate and cleared in onDestroy.
 */
package com.velvivik.sayhi.activity;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.transition.Fade;
import android.util.Log;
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
import com.velvivik.sayhi.prefs.Prefs;
import com.velvivik.sayhi.receiver.SmsReceiver;
import com.velvivik.sayhi.util.AppUtil;
import com.velvivik.sayhi.zDialog.CustomDialog;
import com.velvivik.sayhi.zdb.model.Profile;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseAuthUserCollisionException;
import com.google.firebase.database.DatabaseReference;

public class OTPVerifyActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = OTPVerifyActivity.class.getSimpleName();

    @Bind(R.id.otp_layout)
    LinearLayout mRelativeLayout;

    @Bind(R.id.edt_otp_1)
    EditText edt_otp_1;

    @Bind(R.id.edt_otp_2)
    EditText edt_otp_2;

    @Bind(R.id.edt_otp_3)
    EditText edt_otp_3;

    @Bind(R.id.edt_otp_4)
    EditText edt_otp_4;

    @Bind(R.id.btn_submit)
    Button btn_submit;

    //Firebase instance variables
    private FirebaseAuth firebaseAuth;
    private FirebaseAuth.AuthStateListener authStateListener;
    private Prefs prefs;
    /**
     * Shared by registerUser and signInUser. registerUser creates it, and after an account
     * collision it stays showing until signInUser's callback dismisses it.
     */
    private ProgressDialog progressDialog;

    //firebase database
    private DatabaseReference databaseReference;

    /**
     * Method to perform Otp verification
     *
     * @param otp
     *          One time password
     * */
    private void verifyOtp(String otp) {
        // Checks the boxes rather than the otp argument. Every caller passes the four boxes
        // joined, so a blank box stops the check.
        if (TextUtils.isEmpty(edt_otp_1.getText().toString().trim()) || TextUtils.isEmpty(edt_otp_2.getText().toString().trim()) ||
                TextUtils.isEmpty(edt_otp_3.getText().toString().trim()) || TextUtils.isEmpty(edt_otp_4.getText().toString().trim())) {
            AppUtil.showSnackbar(mRelativeLayout, "OTP can't be empty.");
            return;
        }

        // The joined digits must equal the stored OTP as a string; for example, '1', '2', '3', '4'
        // give '1234', and a leading zero counts.
        if (otp.equals(prefs.getOtp())) {
            String email = prefs.getPhoneNumber()+"@mail.example";
            registerUser(email, sha256Hex(prefs.getPhoneNumber()));

        } else {
            AppUtil.showSnackbar(mRelativeLayout, "OTP does not match.");
        }
    }

    /**
     * Dismisses any dialog left from an earlier attempt before making a new one, so repeated
     * submits don't stack dialogs.
     */
    private void registerUser(final String email, final String password) {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        progressDialog = AppUtil.createProgressDialog(this);

        // Passing this activity ties the listener to its lifecycle, so the callback is dropped if
        // the activity stops first.
        firebaseAuth.createUserWithEmailAndPassword(email, password).addOnCompleteListener(
                this, new OnCompleteListener<AuthResult>() {
                    @Override
                    public void onComplete(Task<AuthResult> task) {
                        Log.d(TAG, "createUserWithEmail:onComplete:" + task.isSuccessful());

                        if (!task.isSuccessful()) {
                            // Already registered: sign in with the same credentials instead
                            if(task.getException() instanceof FirebaseAuthUserCollisionException) {
                                signInUser(email, password);
                            } else {
                                if (progressDialog != null) {
                                    progressDialog.dismiss();
                                }
                                AppUtil.showSnackbar(mRelativeLayout, task.getException().getMessage());
                            }
                        }else{
                            // Id, number and name all start as the phone number, and the profile
                            // is stored under that number as its key. The write isn't waited on,
                            // so navigation goes ahead whatever its result.
                            Profile profile = new Profile();
                            profile.set_id(prefs.getPhoneNumber());
                            profile.setNumber(prefs.getPhoneNumber());
                            profile.setName(prefs.getPhoneNumber());

                            databaseReference.child(prefs.getPhoneNumber()).setValue(profile);

                            // The verified flag is set only once an account exists, here or in
                            // signInUser.
                            prefs.setVerificationStatus(true);

                            if (progressDialog != null) {
                                progressDialog.dismiss();
                            }
                            navigateTo(ProfileActivity.class);
                        }
                    }
                }
        );
    }

    /**
     * Called only after a collision in registerUser, with the dialog still showing. On success it
     * sets the flag and navigates but writes no profile.
     */
    private void signInUser(String email, String password) {
        firebaseAuth.signInWithEmailAndPassword(email, password)
                .addOnCompleteListener(this, new OnCompleteListener<AuthResult>() {
                    @Override
                    public void onComplete(Task<AuthResult> task) {
                        Log.d(TAG, "createUserWithEmail:onComplete:" + task.isSuccessful());
                        if (!task.isSuccessful()) {
                            if (progressDialog != null) {
                                progressDialog.dismiss();
                            }
                            AppUtil.showSnackbar(mRelativeLayout, task.getException().getMessage());
                        }else{
                            if (progressDialog != null) {
                                progressDialog.dismiss();
                            }

                            prefs.setVerificationStatus(true);
                            navigateTo(ProfileActivity.class);
                        }
                    }
                });
    }

    /**
     * The screen fades in over 1000 ms.
     */
    private void setupEnterTransition() {
        Fade fade = new Fade();
        fade.setDuration(1000);
        getWindow().setEnterTransition(fade);
    }

    @Override
    public void onBackPressed() {
        // Super is not called, so Back does not leave this screen; it only shows the alert.
        CustomDialog.showCustomAlert(this, "Verification in progress");
    }

    @Override
    public void onClick(View view) {
        // Only the submit button is registered with this listener.
        switch (view.getId()){
            case R.id.btn_submit:
                if (AppUtil.isNetworkAvailable(this)) {
                    // The four boxes are joined in order into the code to check.
                    verifyOtp(edt_otp_1.getText().toString().trim() + edt_otp_2.getText().toString().trim() +
                            edt_otp_3.getText().toString().trim() + edt_otp_4.getText().toString().trim());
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
        setContentView(R.layout.activity_otp_verify);

        // Sets up the enter transition for this Activity
        setupEnterTransition();

        // Butter Knife calls needs to be before using injected views
        ButterKnife.bind(this);

        // Initialize Firebase Database
        databaseReference = firebaseDatabase.getReference("verified_contacts");
        // Must be set before any verifyOtp call, and the editor action and SMS listener below can
        // both make that call.
        prefs = Prefs.getInstance();

        btn_submit.setOnClickListener(this);

        // Go on the last box submits like the button, network check included.
        edt_otp_4.setImeOptions(EditorInfo.IME_ACTION_GO);
        edt_otp_4.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_GO) {

                    // Check for a network connection before verifying the OTP
                    if (AppUtil.isNetworkAvailable(OTPVerifyActivity.this)) {
                        verifyOtp(edt_otp_1.getText().toString().trim() + edt_otp_2.getText().toString().trim() +
                                edt_otp_3.getText().toString().trim() + edt_otp_4.getText().toString().trim());
                    } else {
                        // display error
                        AppUtil.showSnackbar(mRelativeLayout, "No Internet connection.");
                    }
                }
                // Returning false leaves the action to the editor's default handling.
                return false;
            }
        });

        // Whenever sms is received verify otp with received one
        SmsReceiver.setSmsListener(new SmsReceiver.SmsListener() {
            @Override
            public void onOtpReceived(String otp) {
                // Expects at least three characters: the first three go one to a box and the rest
                // into the fourth, so '1234' fills '1', '2', '3', '4'.
                if (!TextUtils.isEmpty(otp)) {
                    String first = otp.substring(0, 1);
                    String second = otp.substring(1, 2);
                    String third = otp.substring(2, 3);
                    String fourth = otp.substring(3);

                    edt_otp_1.setText(first.trim());
                    edt_otp_2.setText(second.trim());
                    edt_otp_3.setText(third.trim());
                    edt_otp_4.setText(fourth.trim());

                    int fourthLength = edt_otp_4.getText().length();
                    // Puts the cursor after the last digit, then verifies at once; this path makes
                    // no network check.
                    edt_otp_4.setSelection(fourthLength);
                    verifyOtp(edt_otp_1.getText().toString().trim() + edt_otp_2.getText().toString().trim() +
                            edt_otp_3.getText().toString().trim() + edt_otp_4.getText().toString().trim());
                }
            }
        });

        //Initialise Firebase auth object
        firebaseAuth = FirebaseAuth.getInstance();

    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The listener is static: drop it, so it does not keep this screen alive.
        SmsReceiver.setSmsListener(null);
    }
}
