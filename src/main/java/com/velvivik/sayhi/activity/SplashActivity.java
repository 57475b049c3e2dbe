/*
 * Start screen that routes by saved onboarding state. A completed flow goes to HomeActivity, and a
 * verified number goes to ProfileActivity. Any other state plays a text animation before opening
 * LoginActivity. The animation is a chain of Handler steps 1200 ms apart, each choosing an effect
 * and showing the next message. onStop removes the pending step and onRestart posts it again.
 */
package com.velvivik.sayhi.activity;

import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.view.Window;
import android.view.WindowManager;

import com.velvivik.sayhi.R;
import com.velvivik.sayhi.prefs.Prefs;
import com.hanks.htextview.HTextView;
import com.hanks.htextview.HTextViewType;

public class SplashActivity extends BaseActivity {

    private static final String TAG = SplashActivity.class.getSimpleName();
    /**
     * Nine entries; the last is empty, so the final step clears the text just before Login opens.
     */
    String[] messages = {"SayHi", "SayHi friend", "SayHi baby",
            "SayHi Mom", "SayHi boss", "SayHi bro", "SayHi Kid", "Hello sunshine!", ""};
    private Typeface typeface;
    private boolean isAnimating;
    int animIndex;
    /**
     * Starts at 9, past the last index 8, so the first nextMessage wraps it to 0 and shows
     * "SayHi".
     */
    private int messageIndex = 9;
    private HTextView textView;
    private Handler handler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must run before any content is set, which is why it comes before
        // the routing and setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        if (Prefs.isFlowComplete()) {
            openActivity(HomeActivity.class);
            finish();
        } else if (Prefs.isVerificationStatus()) {
            openActivity(ProfileActivity.class);
            finish();
        } else {
            typeface = Typeface.createFromAsset(getAssets(), "font/RobotoB.ttf");
            setContentView(R.layout.activity_splash);
            textView = (HTextView) findViewById(R.id.text2);
            isAnimating = true;
            scheduleAnimation();
        }
    }

    private void applyAnimateType(int index) {
        // The index mod 3 chooses the effect: 0 scale, 1 evaporate, 2 typer; indexes 0 to 8 are
        // covered, matching the nine steps.
        switch (index) {
            case 0:
            case 3:
            case 6:
                textView.setTextColor(getResources().getColor(R.color.colorPrimary));
                textView.setTypeface(typeface);
                textView.setAnimateType(HTextViewType.SCALE);
                break;
            case 1:
            case 4:
            case 7:
                textView.setTextColor(getResources().getColor(R.color.colorPrimary));
                textView.setTypeface(typeface);
                textView.setAnimateType(HTextViewType.EVAPORATE);
                break;
            case 2:
            case 5:
            case 8:
                textView.setTextColor(getResources().getColor(R.color.colorPrimary));
                textView.setTypeface(typeface);
                textView.setAnimateType(HTextViewType.TYPER);
                break;
        }
    }

    private void scheduleAnimation() {
        // Only one step is pending at a time, on the newest Handler, and that is the one onStop
        // clears.
        handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Example: animIndex runs 0 to 8, and each step shows messages[0] to messages[8]
                // with its effect; after the ninth step animIndex is 9, so Login opens about 9 x
                // 1200 = 10800 ms after the start.
                applyAnimateType(animIndex);
                animIndex++;
                nextMessage();

                if (animIndex < 9) {
                    scheduleAnimation();
                } else {
                    openActivity(LoginActivity.class);
                    finish();
                }
            }
        }, 1200);
    }

    public void nextMessage() {
        messageIndex = messageIndex >= messages.length - 1 ? 0 : messageIndex + 1;
        textView.animateText(messages[messageIndex]);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }


    @Override
    protected void onRestart() {
        super.onRestart();
        // Picks the animation up again where onStop held it.
        if (isAnimating) scheduleAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Holds the pending step, so a screen that was left or closed does not open Login.
        if (handler != null) handler.removeCallbacksAndMessages(null);
    }
}
