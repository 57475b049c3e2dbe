/*
 * Static helpers that build and show the app's dialogs: a hold-to-record audio dialog, a playback
 * dialog that follows it, two-button and multi-option choice dialogs, and a one-button alert. The
 * record and playback dialogs hand off to each other through the static recordedTime and
 * outputPath fields. A recording longer than two seconds opens playback with its length, and
 * playback can reopen recording on the same path. Audio work is delegated to the
 * ChatAttachmentUtil singleton from view callbacks.
 */
package com.velvivik.sayhi.zDialog;

import android.app.Dialog;
import android.content.Context;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.velvivik.sayhi.R;
import com.velvivik.sayhi.activity.ChatMessageActivity;
import com.velvivik.sayhi.util.ChatAttachmentUtil;
import com.velvivik.sayhi.zListener.IDialogItemClickCallBack;
import com.velvivik.sayhi.zListener.IaudioTimerData;
import com.velvivik.sayhi.zListener.IsetOutputInterface;

public class CustomDialog {

  /**
   * The listeners inside showPlaybackDialog read this field when clicked, so they act on whichever
   * playback dialog was shown last.
   */
  private static Dialog playbackDialog;

  /**
   * Length of the last accepted recording as hh:mm:ss; showRecordDialog sets it and
   * showPlaybackDialog displays it.
   */
  private static String recordedTime;
  /**
   * Kept so the playback dialog's save image can reopen the record dialog on the same output path.
   */
  private static String outputPath;
  private static final String TAG = CustomDialog.class.getSimpleName();

  public static void showRecordDialog(Context context, String output) {
    outputPath = output;
    // A one-element array so the touch listener below can change it; it marks that recording has
    // already started for the current press.
    final boolean[] isHoldingButton = {false};
    final Dialog dialog = new Dialog(context);
    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
    // Back presses and outside touches do not close it; the cancel image does.
    dialog.setCancelable(false);
    dialog.setContentView(R.layout.dialog_record);
    Window window = dialog.getWindow();
    window.setGravity(Gravity.BOTTOM);
    window.setLayout(WindowManager.LayoutParams.MATCH_PARENT,
        WindowManager.LayoutParams.WRAP_CONTENT);
    // Both buttons come from dialog_record, which showPlaybackDialog also inflates, giving the
    // buttons other roles there.
    final Button recordButton = (Button) dialog.findViewById(R.id.btn_record);
    final Button doneButton = (Button) dialog.findViewById(R.id.btn_done);
    final TextView statusTextView = (TextView) dialog.findViewById(R.id.txt_status);
    final TextView descriptionTextView = (TextView) dialog.findViewById(R.id.txt_description);

    ImageView cancelImg = (ImageView) dialog.findViewById(R.id.img_cancel);
    ImageView micImg = (ImageView) dialog.findViewById(R.id.img_mic);
    ImageView saveImg = (ImageView) dialog.findViewById(R.id.img_save);

    descriptionTextView.setText("Tap and hold to record.");
    saveImg.setVisibility(View.INVISIBLE);
    micImg.setVisibility(View.INVISIBLE);
    doneButton.setVisibility(View.INVISIBLE);

    recordButton.setOnTouchListener(new View.OnTouchListener() {
      @Override
      public boolean onTouch(View v, MotionEvent event) {
        // DOWN and MOVE share one branch. The first of them in a press starts recording, and later
        // ones only update the look based on where the finger is.
        switch (event.getAction()) {
          case MotionEvent.ACTION_DOWN:
          case MotionEvent.ACTION_MOVE:
            if (!isHoldingButton[0]) {
              isHoldingButton[0] = true;
              // The callback passed here writes whatever text it receives into the status view.
              ChatAttachmentUtil.getInstance().startRecording(context, output,
                  new IsetOutputInterface() {
                    @Override
                    public void setOutputText(String text) {
                      statusTextView.setText(text);
                    }
                  });
            }

            cancelImg.setVisibility(View.GONE);

            // True when the finger has slid off the button's bounds, for example x = -5 or x equal
            // to the width. The button then shows its pressed-down style and warns that releasing
            // will cancel.
            if (event.getX() < 0 || event.getX() >= recordButton.getWidth()
                || event.getY() < 0 || event.getY() >= recordButton.getHeight()) {
              recordButton.setBackground(context.getResources().getDrawable(R.drawable.record_btn_down));
              descriptionTextView.setVisibility(View.VISIBLE);
              descriptionTextView.setText("Release to cancel recording.");
            } else {
              recordButton.setBackground(context.getResources().getDrawable(R.drawable.record_btn));
              descriptionTextView.setVisibility(View.INVISIBLE);
            }
            break;
          case MotionEvent.ACTION_UP:
            // Cleared on release so the next press starts a new recording.
            isHoldingButton[0] = false;
            recordButton.setBackground(context.getResources().getDrawable(R.drawable.record_btn));
            descriptionTextView.setVisibility(View.VISIBLE);
            descriptionTextView.setText("Tap and hold to record.");

            // Releasing over the button keeps the recording; releasing outside it is treated as a
            // cancel and stops everything.
            if (event.getX() >= 0 && event.getX() < recordButton.getWidth()
                && event.getY() >= 0 && event.getY() < recordButton.getHeight()) {
              int recordDuration =
                  ChatAttachmentUtil.getInstance().stopRecording(context, false);
              // Recordings of 2 seconds or less are discarded. The value is split as seconds, so
              // 3725 gives 1 h, 2 min and 5 s, shown as 01:02:05.
              if (recordDuration > 2) {
                int hours = recordDuration / 3600;
                int minutes = (recordDuration % 3600) / 60;
                int seconds = recordDuration % 60;

                recordedTime = String.format("%02d:%02d:%02d", hours, minutes, seconds);
                // Playback opens before this dialog is dismissed, and it reads the recordedTime
                // set just above.
                showPlaybackDialog(context, false);
                dialog.dismiss();
              } else {
                // The button is disabled while the recorder is released, then enabled again once
                // the status is reset.
                recordButton.setEnabled(false);
                ChatAttachmentUtil.getInstance().releaseRecorder(context, false);
                statusTextView.setText("00:00:00");
                recordButton.setEnabled(true);
              }
            } else {
              ChatAttachmentUtil.getInstance().stopAll(context, false);
              // The shown time is reset to zero after stopping.
              statusTextView.setText("00:00:00");
            }
            cancelImg.setVisibility(View.VISIBLE);
            break;
          default:
            break;
        }
        // Returning false leaves the event unconsumed, so the button's own touch handling still
        // runs.
        return false;
      }
    });

    dialog.show();

    // Closing through the cancel image also stops any recording or playback.
    cancelImg.setOnClickListener(
        new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            dialog.dismiss();
            ChatAttachmentUtil.getInstance().stopAll(context, false);
          }
        });
  }

  /**
   * Two-button dialog. The first button calls onItemClickWithText(null) and the second calls
   * onItemClick, each before the dialog is dismissed.
   */
  public static void showSimpleDialog(
      final Context context,
      String message,
      String yesString,
      String noString,
      final IDialogItemClickCallBack callback) {
    final Dialog dialog = new Dialog(context);
    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
    dialog.setContentView(R.layout.dialog_base);

    // txt_fitst and txt_second are the first and second buttons; the options dialog reuses the
    // same ids.
    TextView yesTextView = (TextView) dialog.findViewById(R.id.txt_fitst);
    TextView noTextView = (TextView) dialog.findViewById(R.id.txt_second);

    yesTextView.setText(yesString);
    noTextView.setText(noString);

    dialog.show();

    dialog
        .findViewById(R.id.txt_fitst)
        .setOnClickListener(
            new View.OnClickListener() {
              @Override
              public void onClick(View v) {
                callback.onItemClickWithText(null);
                dialog.dismiss();
              }
            });

    dialog
        .findViewById(R.id.txt_second)
        .setOnClickListener(
            new View.OnClickListener() {
              @Override
              public void onClick(View v) {
                callback.onItemClick();
                dialog.dismiss();
              }
            });
  }

  // Same dialog as showSimpleDialog, with the callbacks the other way round: the first button
  // calls onItemClick and the second onItemClickWithText(null).
  public static void showPickerDialog(
      Context context,
      String title,
      String firstString,
      String secondString,
      final IDialogItemClickCallBack callback) {
    showSimpleDialog(
        context,
        title,
        firstString,
        secondString,
        new IDialogItemClickCallBack() {
          @Override
          public void onItemClick() {
            callback.onItemClickWithText(null);
          }

          @Override
          public void onItemClickWithText(String msg) {
            callback.onItemClick();
          }
        });
  }

  /**
   * Dialog with several text options. Each of the first three calls the matching method of
   * IOptionsDialogCallBack and then dismisses the dialog.
   */
  public static void showOptionsDialog(
      final Context context,
      String message,
      String firstString,
      String secondString,
      String thirdString,
      String fourthString,
      final IOptionsDialogCallBack callback) {
    final Dialog dialog = new Dialog(context);
    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
    dialog.setContentView(R.layout.dialog_base_multi);

    TextView firstOptionTextView = (TextView) dialog.findViewById(R.id.txt_fitst);
    TextView secondOptionTextView = (TextView) dialog.findViewById(R.id.txt_second);
    TextView thirdOptionTextView = (TextView) dialog.findViewById(R.id.txt_third);
    TextView fourthOptionTextView = (TextView) dialog.findViewById(R.id.txt_fourth);
    View dialogLinearLayout = dialog.findViewById(R.id.linear_layout);

    // When the first label is Forward, that option and the linear_layout view are hidden, though
    // the label text is still set below.
    if (firstString.equals("Forward")) {
      firstOptionTextView.setVisibility(View.GONE);
      dialogLinearLayout.setVisibility(View.GONE);
    }
    firstOptionTextView.setText(firstString);

    secondOptionTextView.setText(secondString);
    thirdOptionTextView.setText(thirdString);
    fourthOptionTextView.setText(fourthString);

    dialog.show();

    dialog
        .findViewById(R.id.txt_fitst)
        .setOnClickListener(
            new View.OnClickListener() {
              @Override
              public void onClick(View v) {
                // The first option always passes null as its result.
                callback.onFirstItemClick(null);
                dialog.dismiss();
              }
            });

    dialog
        .findViewById(R.id.txt_second)
        .setOnClickListener(
            new View.OnClickListener() {
              @Override
              public void onClick(View v) {
                callback.onSecondItemClick();
                dialog.dismiss();
              }
            });

    dialog
        .findViewById(R.id.txt_third)
        .setOnClickListener(
            new View.OnClickListener() {
              @Override
              public void onClick(View v) {
                callback.onThirdItemClick();
                dialog.dismiss();
              }
            });
  }

  /**
   * Reuses the record layout. btn_record becomes Play, and btn_done stops playback.
   */
  public static void showPlaybackDialog(final Context context, boolean isRecording) {
    playbackDialog = new Dialog(context);
    playbackDialog.setCancelable(false);
    playbackDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
    playbackDialog.setContentView(R.layout.dialog_record);

    Window window = playbackDialog.getWindow();
    window.setGravity(Gravity.BOTTOM);
    window.setLayout(WindowManager.LayoutParams.MATCH_PARENT,
        WindowManager.LayoutParams.WRAP_CONTENT);


    final Button playButton = (Button) playbackDialog.findViewById(R.id.btn_record);
    final Button pauseButton = (Button) playbackDialog.findViewById(R.id.btn_done);
    playButton.setText("Play");

    final TextView descTextView = (TextView) playbackDialog.findViewById(R.id.txt_description);

    descTextView.setVisibility(View.INVISIBLE);

    // These images are hidden in the record dialog and shown here.
    playbackDialog.findViewById(R.id.img_save).setVisibility(View.VISIBLE);
    playbackDialog.findViewById(R.id.img_mic).setVisibility(View.VISIBLE);

    final TextView timerTextView = (TextView) playbackDialog.findViewById(R.id.txt_status);
    // Starts from the length of the recording just accepted in showRecordDialog.
    timerTextView.setText(recordedTime);

    timerTextView.setVisibility(View.VISIBLE);
    playbackDialog.show();

    playButton.setOnClickListener(
        new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            // Plays the path held by ChatAttachmentUtil, not the outputPath field of this class.
            ChatAttachmentUtil.getInstance()
                .playAudio(context, ChatAttachmentUtil.getInstance().getOutputPath(), true);
            playButton.setVisibility(View.GONE);
            pauseButton.setVisibility(View.VISIBLE);
            descTextView.setVisibility(View.GONE);
          }
        });

    pauseButton.setOnClickListener(
        new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            playButton.setVisibility(View.VISIBLE);
            pauseButton.setVisibility(View.GONE);
            descTextView.setVisibility(View.VISIBLE);
            ChatAttachmentUtil.getInstance().stopAll(context, false);
          }
        });

    descTextView.setOnClickListener(
        new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            String descText = descTextView.getText().toString();

            // Only dismisses when the hint shows the recording_done string; any other hint text is
            // ignored.
            if (descText.equals(context.getString(R.string.recording_done))) {
              playbackDialog.dismiss();
            }
          }
        });

    // Registers a timer listener bound to this dialog's views. Each tick updates the shown time,
    // and the end of the timer brings back the Play button and the hint.
    ChatAttachmentUtil.getInstance().setAudioTimerData(new IaudioTimerData() {
      @Override
      public void setOutputText(String time) {
        Log.d("reverse", time);
        timerTextView.setText(time);
      }

      @Override
      public void onTimerStateChanged(boolean isEnd) {
        // Only the end of the timer changes the buttons; other state changes are ignored.
        if (isEnd) {
          playButton.setVisibility(View.VISIBLE);
          pauseButton.setVisibility(View.GONE);
          descTextView.setVisibility(View.VISIBLE);
        }
      }
    });

    playbackDialog
        .findViewById(R.id.img_cancel)
        .setOnClickListener(
            new View.OnClickListener() {
              @Override
              public void onClick(View v) {
                // Audio is stopped first, then the dialog closes.
                ChatAttachmentUtil.getInstance().stopAll(context, false);
                playbackDialog.dismiss();
              }
            });

    playbackDialog
        .findViewById(R.id.img_save)
        .setOnClickListener(
            new View.OnClickListener() {
              @Override
              public void onClick(View v) {
                ChatAttachmentUtil.getInstance().stopAll(context, false);
                // Reopens the record dialog on the same outputPath, then closes this one, so the
                // user records again.
                showRecordDialog(context, outputPath);
                playbackDialog.dismiss();
              }
            });

    playbackDialog
        .findViewById(R.id.img_mic)
        .setOnClickListener(
            new View.OnClickListener() {
              @Override
              public void onClick(View v) {
                ChatAttachmentUtil.getInstance().stopAll(context, false);

                // The recording is handed on only when the dialog was opened from
                // ChatMessageActivity; from any other context this image just stops audio and
                // closes.
                if (context instanceof ChatMessageActivity) {
                  ((ChatMessageActivity) context).handleRecordedAudio(6);
                }
                playbackDialog.dismiss();
              }
            });
  }

  /**
   * One-message alert with an OK text that dismisses it; Builder.show creates and shows the dialog
   * in one call.
   */
  public static void showCustomAlert(Context context, String alertText) {
    View dialogView = LayoutInflater.from(context).inflate(R.layout.dialog_custom_alert, null);

    AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context);

    final TextView dialogTextview = (TextView) dialogView.findViewById(R.id.txt_alert);
    TextView okayTextview = (TextView) dialogView.findViewById(R.id.txt_ok);

    dialogTextview.setText(alertText);

    dialogBuilder.setView(dialogView);
    final AlertDialog alertDialog = dialogBuilder.show();

    okayTextview.setOnClickListener(
        new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            alertDialog.dismiss();
          }
        });
  }

  /**
   * Callbacks for the first three options of showOptionsDialog, which always passes null to
   * onFirstItemClick.
   */
  public interface IOptionsDialogCallBack {

    void onFirstItemClick(String result);

    void onSecondItemClick();

    void onThirdItemClick();
  }
}
