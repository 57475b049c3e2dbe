/*
 * Shared base for the app's activities. It loads preferences and the Firebase database handle in
 * onCreate and finishes the screen on the up arrow. It also offers helpers that build intents to
 * open other activities, open or forward into a chat room, hide the soft keyboard and hash a
 * string with SHA-256. The chat helpers resolve the room through FirebaseWrapper and pass it as a
 * serializable "room" extra to ChatMessageActivity with request code 23.
 */
package com.velvivik.sayhi.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.MenuItem;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.velvivik.sayhi.prefs.Prefs;
import com.velvivik.sayhi.zdb.model.ChatMessage;
import com.velvivik.sayhi.zdb.model.Room;
import com.velvivik.sayhi.zzchat.FirebaseWrapper;
import com.velvivik.sayhi.R;
import com.google.firebase.database.FirebaseDatabase;

import java.security.MessageDigest;
import java.util.HashMap;

public class BaseActivity extends AppCompatActivity {

    //region variables
    public Prefs prefs;
    public static boolean isForeground = false;
    public boolean isLoading = false;
    private static final String TAG = BaseActivity.class.getSimpleName();
    public FirebaseDatabase firebaseDatabase;
    private boolean focusPending = false;
    private boolean hasWindowFocus = false;
    private CountDownTimer idleTimer;

    //endregion

    //region override methods

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Subclasses must call super.onCreate before using prefs or firebaseDatabase, since both
        // are set only here.
        prefs = Prefs.init(this);
        firebaseDatabase = FirebaseDatabase.getInstance();

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // After finish the event still reaches the superclass, whose result is returned.
            case android.R.id.home:
                finish();
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStart() {
        if (idleTimer != null) idleTimer.cancel();

        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
        Log.d(TAG, "onStop ");
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {

        hasWindowFocus = hasFocus;

        if (focusPending && !hasFocus) {
            focusPending = false;
            hasWindowFocus = true;
        }

        super.onWindowFocusChanged(hasFocus);
    }

    //endregion

    //region public methods
    public void hideKeyboard() {
        // getCurrentFocus is null when no view has focus; then there is no window token to hide
        // the keyboard from and nothing is done.
        if (getCurrentFocus() != null) {
            InputMethodManager imm =
                    (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(
                    getCurrentFocus().getWindowToken(), 0);
        }
    }

    public void openChatRoom(String roomId) {
        Room room = FirebaseWrapper.getInstance(this).getOrCreateRoom(roomId);
        Bundle extras = new Bundle();
        extras.putSerializable("room", room);
        openActivityForResultWithExtras(ChatMessageActivity.class, extras, 23);
    }

    public void setTitleText(String title) {
        TextView tvMainTitle = (TextView) findViewById(R.id.title);
        if (tvMainTitle != null) tvMainTitle.setText(title);
    }

    public void openActivity(Class<? extends BaseActivity> cls) {
        Intent intent = new Intent(BaseActivity.this, cls);
        startActivity(intent);
    }

    /** Opens the screen and finishes this one, so Back does not return here. */
    public void navigateTo(Class<? extends BaseActivity> cls) {
        openActivity(cls);
        finish();
    }

    /**
     * Opens the chat for roomID with the selected messages under the "forward" extra, then
     * finishes this screen so Back from the chat skips it.
     */
    public void forwardMessage(String roomID, HashMap<Integer, ChatMessage> forward) {
        Room room = FirebaseWrapper.getInstance(this).getOrCreateRoom(roomID);
        Bundle extras = new Bundle();
        extras.putSerializable("room", room);
        extras.putSerializable("forward", forward);
        openActivityForResultWithExtras(ChatMessageActivity.class, extras, 23);
        finish();
    }

    public void openActivityForResultWithExtras(Class<? extends BaseActivity> cls, Bundle extras, int request) {
        Intent intent = new Intent(BaseActivity.this, cls);
        // Null extras are allowed and simply leave the intent without extras.
        if (extras != null) {
            intent.putExtras(extras);
        }
        startActivityForResult(intent, request);
    }

    public void openActivityWithExtras(Class<? extends BaseActivity> cls, Bundle extras) {
        Intent intent = new Intent(BaseActivity.this, cls);
        if (extras != null) {
            intent.putExtras(extras);
        }
        startActivity(intent);
    }

    public void openActivityClearTask(Class<? extends BaseActivity> cls) {
        Intent intent = new Intent(BaseActivity.this, cls);
        // CLEAR_TASK together with NEW_TASK removes every activity in the current task, so the
        // target becomes the only screen and Back leaves the app.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
    }
    //endregion

    //region utility methods
    public static String sha256Hex(String s) {
        // Returns the SHA-256 digest of the UTF-8 bytes of s as 64 lowercase hex characters; any
        // failure, including a null s, is rethrown as a RuntimeException.
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            byte[] hash = digest.digest(s.getBytes("UTF-8"));
            StringBuffer hexString = new StringBuffer();

            for (int i = 0; i < hash.length; i++) {
                // Masking with 0xff turns a negative byte into 0 to 255, so -1 becomes "ff"; a
                // byte such as 0x0a gives "a", which the next step pads to "0a" to keep two
                // characters per byte.
                String hex = Integer.toHexString(0xff & hash[i]);
                if (hex.length() == 1) hexString.append('0');
                hexString.append(hex);
            }

            return hexString.toString();
        } catch (Exception ex) {
            throw new RuntimeException(ex);
        }
    }
    //endregion

}
