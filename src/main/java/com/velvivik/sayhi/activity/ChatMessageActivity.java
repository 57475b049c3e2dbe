/*
 * Runs one chat room screen: it lists the room's stored messages from a loader cursor, lets the
 * user type text with an emoji popup, and stages and sends attachments. Attachment actions go
 * through picker dialogs and runtime permission checks to startActivityForResult. onActivityResult
 * then fills pendingAttachment and sets hasPendingAttachment. sendTextMessage turns that shared
 * state, or plain text, into a ChatMessage, hands it to FirebaseWrapper, sendMessageAsync or
 * sendCompressedVideo, and clears the state. onCreate must run first: it reads the Room from the
 * intent, loads the friend's profile, registers the broadcast listeners that onDestroy removes,
 * starts the loader and resends forwarded messages.
 */
package com.velvivik.sayhi.activity;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.TargetApi;
import android.app.LoaderManager;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.Loader;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.support.design.widget.AppBarLayout;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.CardView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.velvivik.sayhi.R;
import com.velvivik.sayhi.adapter.MessageAdapter;
import com.velvivik.sayhi.asynctask.VideoCompressionAsyncTask;
import com.velvivik.sayhi.notification.NotificationBuilder;
import com.velvivik.sayhi.util.AppUtil;
import com.velvivik.sayhi.util.ChatAttachmentUtil;
import com.velvivik.sayhi.util.DBUtil;
import com.velvivik.sayhi.util.FileUtil;
import com.velvivik.sayhi.util.Logger;
import com.velvivik.sayhi.util.MediaHelper;
import com.velvivik.sayhi.util.MediaPlayerManager;
import com.velvivik.sayhi.util.MediaUploading;
import com.velvivik.sayhi.util.ProfileUtil;
import com.velvivik.sayhi.zBroadcast.BroadCastManager;
import com.velvivik.sayhi.zBroadcast.ChatStatusBroadcastListener;
import com.velvivik.sayhi.zBroadcast.UpdatedFrndsPicBroadcastListener;
import com.velvivik.sayhi.zDialog.CustomDialog;
import com.velvivik.sayhi.zListener.IDialogItemClickCallBack;
import com.velvivik.sayhi.zdb.dao.MessageDao;
import com.velvivik.sayhi.zdb.dao.ProfileDao;
import com.velvivik.sayhi.zdb.dao.RoomDao;
import com.velvivik.sayhi.zdb.model.Attachment;
import com.velvivik.sayhi.zdb.model.ChatMessage;
import com.velvivik.sayhi.zdb.model.Profile;
import com.velvivik.sayhi.zdb.model.Room;
import com.velvivik.sayhi.zzchat.FirebaseWrapper;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.location.places.Place;
import com.google.android.gms.location.places.ui.PlacePicker;
import com.google.android.gms.maps.model.LatLng;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.vanniktech.emoji.EmojiEditText;
import com.vanniktech.emoji.EmojiImageView;
import com.vanniktech.emoji.EmojiPopup;
import com.vanniktech.emoji.emoji.Emoji;
import com.vanniktech.emoji.listeners.OnEmojiBackspaceClickListener;
import com.vanniktech.emoji.listeners.OnEmojiClickListener;
import com.vanniktech.emoji.listeners.OnEmojiPopupDismissListener;
import com.vanniktech.emoji.listeners.OnEmojiPopupShownListener;
import com.vanniktech.emoji.listeners.OnSoftKeyboardCloseListener;
import com.vanniktech.emoji.listeners.OnSoftKeyboardOpenListener;

import de.hdodenhof.circleimageview.CircleImageView;

import id.zelory.compressor.Compressor;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.HashMap;

/**
 * Serves as its own loader callback, as the click listener for the send button, toolbar, profile
 * row and the six attachment buttons, as the long-click handler for the message list, and as the
 * receiver of profile fetch results.
 */
public class ChatMessageActivity extends BaseActivity implements LoaderManager.LoaderCallbacks, View.OnClickListener, AdapterView.OnItemLongClickListener, ProfileUtil.OnProfileFetchListener {
    private static final String TAG = ChatMessageActivity.class.getSimpleName();
    /**
     * Static, so every instance shares one handler. The chat status listener uses it to schedule
     * posts under the "TYPING_STOP" token and to cancel earlier ones.
     */
    public static final Handler mainHandler = new Handler();
    // Variables
    final HashMap<Integer, ChatMessage> messageCache = new HashMap<>();
    /**
     * Largest cursor row count that onMessagesLoaded has seen. It only grows: loads of 30, 25 and
     * 31 rows leave it at 31.
     */
    int loadedCount;
    int firstVisibleOffset = 0;
    int lastVisibleOffset = 0;
    private ChatStatusBroadcastListener chatStatusListener;
    private int defaultPitch = 82;
    /**
     * Set to the message adapter in onCreate. onClickAudio, onClickCamera and onStop call
     * stopAudio on it, so it must be set before any of those can run.
     */
    private AudioStopListner audioStopListener;
    // File to attach
    private String filePath;
    /**
     * Read together with pendingAttachment in sendTextMessage to choose between a plain text
     * message and an attachment message. Each handler that stages an attachment sets it to true,
     * and it is reset to false once the message has been handed on.
     */
    private boolean hasPendingAttachment;
    /**
     * Comes from the local database, or is filled in later by onProfileFetched or onProfileError.
     * Its id names the folders for new media files, and its number becomes the receiver id of
     * outgoing messages.
     */
    private Profile friendProfile;
    private DatabaseReference verifiedContactsRef;
    /**
     * Kept up to date by the list's scroll listener; true when the last visible row is within five
     * rows of the end. When it is false, onMessagesLoaded scrolls the list by 40 pixels.
     */
    private boolean scrolledToBottom;
    /**
     * Data from the previous non-empty load. It is null until the first non-empty load, which is
     * how onMessagesLoaded tells that first load, which jumps to the end, apart from later ones.
     */
    private Cursor cursor;
    private Room room; // room
    private FirebaseWrapper firebaseWrapper;
    private EmojiPopup emojiPopup;
    private MessageAdapter messageAdapter;
    private UpdatedFrndsPicBroadcastListener friendPicLisneter;
    /**
     * Local path of the recorded or picked video, resolved in onActivityResult.
     */
    private String mediaPath;
    /**
     * Uri returned when the camera is launched. onActivityResult case 41 needs it to locate the
     * photo, and that case does nothing while it is null.
     */
    private Uri cameraImageUri;
    /**
     * This user's phone number from preferences. It is the sender id of every outgoing message and
     * part of each generated message id.
     */
    private String senderId;
    /**
     * The attachment currently staged for sending. onActivityResult, the handle methods and the
     * forward loop in onCreate set it, and sendTextMessage clears it after building the message.
     */
    private Attachment pendingAttachment;
    @Bind(R.id.abToolbar)
    AppBarLayout abToolbar;
    @Bind(R.id.toolbar)
    Toolbar toolbar;
    @Bind(R.id.lvChat)
    ListView lvChat;
    @Bind(R.id.main_activity_emoji)
    ImageButton main_activity_emoji;
    @Bind(R.id.etSend)
    EmojiEditText etSend;
    @Bind(R.id.cardViewMsg)
    CardView cardViewMsg;
    @Bind(R.id.btnSendMessage)
    Button btnSendMessage;
    @Bind(R.id.btn_scroll_down)
    ImageView btn_scroll_down;
    @Bind(R.id.card_view_down)
    CardView card_view_down;
    @Bind(R.id.tv_title)
    TextView tv_title;
    @Bind(R.id.tvLastSeen)
    TextView tvLastSeen;
    @Bind(R.id.iv_frnd_image)
    CircleImageView iv_frnd_image;
    @Bind(R.id.message_activity_rl_main)
    RelativeLayout message_activity_rl_main;
    @Bind(R.id.rl_friend_profile)
    RelativeLayout rl_friend_profile;
    /**
     * The attachment menu, its six buttons and the overlay are found by id in onCreate rather than
     * bound by ButterKnife.
     */
    private View revealView;
    private View cameraButton;
    private View videoButton;
    private View audioButton;
    private View locationButton;
    private View contactButton;
    private View fileButton;
    private View overlayView;
    /**
     * True between revealActionMenu and hideActionMenu. The attachment menu item and the back
     * button read it to decide whether to show or hide the menu.
     */
    private boolean isRevealing = false;

    /**
     * Downloads a static map image for the place's coordinates into a new thumbnail file in the
     * friend's folder. In the success callback it marks the attachment as type 10 and sends it
     * with the place's address as the message text. Because the downloaded path sits in serverUrl,
     * sendMessageAsync sends the message without an upload.
     */
    private void downloadLocationMap(final Context context, final Attachment attachment, final Place place) {
        // Coordinates are taken from the place itself
        LatLng latLong = place.getLatLng();
        MediaHelper.downloadMediaOnUiThread(context, AppUtil.buildStaticMapUrl("" + latLong.latitude, "" + latLong.longitude), FileUtil.getInstance().createThumbFile(friendProfile.get_id(), context), new MediaHelper.OnMediaDownloadListener() {
            @Override
            public void onDownloaded(String path) {
                // After this the attachment holds the map image path in serverUrl and, as set in
                // onActivityResult case 1928, the coordinates in localUrl.
                attachment.setServerUrl(path);
                attachment.setAttachmentType(10);
                hasPendingAttachment = true;
                sendTextMessage(place.getAddress().toString());

            }

            @Override
            public void onDownloadError(String err) {
                Logger.d(TAG, "onDownloadFail() called with: err = [" + err + "]");
                // Nothing is sent; the place is unstaged, so the next text goes out as text.
                pendingAttachment = null;
            }
        });
    }

    /**
     * Set the listener used to stop audio playback
     *
     * @param listener
     */
    private void setAudioStopListener(AudioStopListner listener) {
        this.audioStopListener = listener;
    }

    /**
     * Send a message in separate thread
     *
     * @param message - ChatMessage object
     */
    private void sendMessageAsync(final ChatMessage message) {
        // Runs on a new background thread. It gives the message a fresh id unless it is a video
        // (type 8, which sendCompressedVideo has already given an id). It then saves the message,
        // and either resends it directly or uploads its media first.
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (message.getAttachment().getAttachmentType() != 8) {
                    // Ids are "Hi" followed by the sender number and the current time in
                    // milliseconds. Sender 12345 at time 999 gives "Hi12345999", so two sends from
                    // the same sender in the same millisecond would get equal ids.
                    String id = "Hi" + senderId + System.currentTimeMillis();
                    message.set_id(id);
                }
                // The message is saved locally before any sending or uploading begins.
                MessageDao.updateMessage(message);
                // Contacts and locations have nothing to upload
                if (message.getAttachment().getAttachmentType() == 9 || message.getAttachment().getAttachmentType() == 10) {
                    firebaseWrapper.resendMessage(message);
                } else {
                    // For every other type the media is uploaded first. Only on success is the
                    // returned server url stored in the attachment and the message resent, so a
                    // failed upload leaves the message saved locally but not sent.
                    MediaUploading.uploadAttachment(message, new MediaUploading.OnAttachmentUploadedListener() {
                        @Override
                        public void onUploadFailed() {
                            // Upload failed, notify the user
                            AppUtil.showToast(ChatMessageActivity.this, "Media sending failed");
                        }

                        @Override
                        public void onUploadSucceeded(String serverUrl) {
                            Attachment attachment = message.getAttachment();
                            attachment.setServerUrl(serverUrl);
                            message.setAttachment(attachment);
                            firebaseWrapper.resendMessage(message);
                        }
                    });
                }
            }
        }).start();

    }

    /**
     * Trigger to open image picker based on fromCamera
     *
     * @param fromCamera - source Camera or gallery
     */
    private void openImagePicker(boolean fromCamera) {
        // On API 23 and above the permission helpers check, and request if needed, the required
        // permissions, and launch the camera or gallery themselves when everything is already
        // granted. Below API 23 permissions are granted at install time, so the picker opens at
        // once.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (fromCamera) {
                requestCameraPermission();
            } else {
                requestStoragePermission();
            }
        } else {
            if (fromCamera) {
                // The returned uri is kept because onActivityResult case 41 needs it to find the
                // captured photo.
                cameraImageUri = ChatAttachmentUtil.getInstance().captureImage(this, false);
            } else {
                ChatAttachmentUtil.getInstance().pickImage(this, false);
            }
        }
    }

    /**
     * Handles picked contact activity result
     *
     * @param data - Intent result data
     */
    private void handleContactPicked(Intent data) {
        // Reads the number and display name from the picked phone entry. It stages them as a type
        // 9 attachment whose localUrl is "number:name", such as "5550100:Ann", and sends it with
        // no text. Any exception, for example from a missing result intent or a column that is not
        // present, is printed and nothing is sent.
        try {
            Uri uri = data.getData();
            Cursor cursor = getContentResolver().query(uri, null, null, null, null);
            cursor.moveToFirst();

            int phoneIndex = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);
            int nameIndex = cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME);

            String number = cursor.getString(phoneIndex);
            String name = cursor.getString(nameIndex);
            cursor.close();

            // An empty or missing name becomes "friend", giving for example "5550100:friend".
            if (TextUtils.isEmpty(name)) {
                name = "friend";
            }

            pendingAttachment = new Attachment();
            pendingAttachment.setLocalUrl(number + ":" + name);
            pendingAttachment.setAttachmentType(9);
            hasPendingAttachment = true;
            sendTextMessage(null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Offset 0 selects the position equal to the row count, which moves the list to its end. Any
     * other offset scrolls the list by that many pixels and refreshes the adapter. scrollListBy
     * needs API 19, hence the target annotation.
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    private void scrollMessageList(int offset) {
        if (offset == 0) {
            lvChat.setSelection(messageAdapter.getCount());
        } else {
            lvChat.scrollListBy(offset);
            messageAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Assigning click listener to Emoji button
     */
    private void setupEmojiButton() {
        // The same button both opens and closes the emoji popup.
        main_activity_emoji.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                emojiPopup.toggle();
            }
        });
    }

    /**
     * Setting up EmojiPopup
     */
    private void setupEmojiPopup() {

        // The popup is attached to the root layout and inserts emoji into etSend. Its listeners
        // switch the emoji button icon to a keyboard while the popup shows and back to a smiley
        // when it is dismissed. Closing the soft keyboard also dismisses the popup. The backspace,
        // emoji-click and keyboard-open listeners only log.
        emojiPopup = EmojiPopup.Builder
                .fromRootView(message_activity_rl_main)
                .setOnEmojiBackspaceClickListener(new OnEmojiBackspaceClickListener() {
                    @Override
                    public void onEmojiBackspaceClick(View v) {
                        Log.d(TAG, "Clicked on Backspace");
                    }
                }).setOnEmojiClickListener(new OnEmojiClickListener() {
                    @Override
                    public void onEmojiClick(EmojiImageView imageView, Emoji emoji) {
                        Log.d(TAG, "Clicked on emoji");
                    }
                }).setOnEmojiPopupShownListener(new OnEmojiPopupShownListener() {
                    @Override
                    public void onEmojiPopupShown() {
                        main_activity_emoji.setImageResource(R.drawable.ic_action_keyboard);
                    }
                }).setOnSoftKeyboardOpenListener(new OnSoftKeyboardOpenListener() {
                    @Override
                    public void onKeyboardOpen(int i) {
                        Log.d(TAG, "Opened soft keyboard");
                    }
                }).setOnEmojiPopupDismissListener(new OnEmojiPopupDismissListener() {
                    @Override
                    public void onEmojiPopupDismiss() {
                        main_activity_emoji.setImageResource(R.drawable.ic_happy_emoji);
                    }
                }).setOnSoftKeyboardCloseListener(new OnSoftKeyboardCloseListener() {
                    @Override
                    public void onKeyboardClose() {
                        emojiPopup.dismiss();
                    }

                }).build(etSend);

    }

    /**
     * Click listeners
     */
    private void setupClickListeners() {
        // The six attachment menu buttons get this same listener in onCreate instead.
        toolbar.setOnClickListener(this);
        abToolbar.setOnClickListener(this);
        btnSendMessage.setOnClickListener(this);
        rl_friend_profile.setOnClickListener(this);
    }

    /**
     * Request storage permission for marshmallow and above devices
     */
    @TargetApi(23)
    private void requestStoragePermission() {
        // Both storage permissions must be granted before the gallery opens.
        String[] permissions = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
        // Verify that all the permissions has been granted..
        if ((ContextCompat.checkSelfPermission(this, permissions[0]) != PackageManager.PERMISSION_GRANTED) || (ContextCompat.checkSelfPermission(this, permissions[1]) != PackageManager.PERMISSION_GRANTED)) {
            // Request code 0 routes the user's answer to the matching case in
            // onRequestPermissionsResult, which opens the gallery only if both permissions were
            // granted.
            requestPermissions(permissions, 0);
        } else {
            ChatAttachmentUtil.getInstance().pickImage(this, false);
        }
    }

    /**
     * Request camera permission for marshmallow and above devices
     */
    @TargetApi(23)
    private void requestCameraPermission() {
        String[] permissions = {Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};

        // Check if we have camera and storage permissions
        if ((ContextCompat.checkSelfPermission(this, permissions[0]) != PackageManager.PERMISSION_GRANTED) || (ContextCompat.checkSelfPermission(this, permissions[1]) != PackageManager.PERMISSION_GRANTED) || (ContextCompat.checkSelfPermission(this, permissions[2]) != PackageManager.PERMISSION_GRANTED)) {
            // Code 2 leads to onRequestPermissionsResult, which starts the camera only when all
            // three permissions were granted.
            requestPermissions(permissions, 2);
        } else {
            cameraImageUri = ChatAttachmentUtil.getInstance().captureImage(this, false);
        }
    }

    /**
     * Request audio recording permission for marshmallow and above devices
     */
    @TargetApi(23)
    private void requestAudioPermission() {
        // Once the permissions are granted, or always below API 23, it opens the record dialog
        // with a new audio file path in the friend's folder. Otherwise it asks with code 3, whose
        // grant handler opens the same dialog.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            String[] permissions = {Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
            if ((ContextCompat.checkSelfPermission(this, permissions[0]) != PackageManager.PERMISSION_GRANTED) || (ContextCompat.checkSelfPermission(this, permissions[1]) != PackageManager.PERMISSION_GRANTED) || (ContextCompat.checkSelfPermission(this, permissions[2]) != PackageManager.PERMISSION_GRANTED)) {
                requestPermissions(permissions, 3);
            } else {
                CustomDialog.showRecordDialog(this, FileUtil.getInstance().createAudioFile(friendProfile.get_id(), this).getAbsolutePath());
            }
        } else {
            CustomDialog.showRecordDialog(this, FileUtil.getInstance().createAudioFile(friendProfile.get_id(), this).getAbsolutePath());
        }
    }

    /**
     * Request audio content from user
     */
    @TargetApi(23)
    private void openAudioPicker() {
        // The chosen audio returns as request code 891 and is staged by handleAudioPicked. Missing
        // permissions are requested with code 8, whose grant handler starts the same picker.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            String[] permissions = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
            if ((ContextCompat.checkSelfPermission(this, permissions[0]) != PackageManager.PERMISSION_GRANTED) || (ContextCompat.checkSelfPermission(this, permissions[1]) != PackageManager.PERMISSION_GRANTED)) {
                requestPermissions(permissions, 8);
            } else {
                Intent audioPicker = new Intent();
                audioPicker.setType("audio/*");
                audioPicker.setAction(Intent.ACTION_GET_CONTENT);
                audioPicker.putExtra(Intent.EXTRA_LOCAL_ONLY, true);
                startActivityForResult(audioPicker, 891);
            }
        } else {
            Intent audioPicker = new Intent();
            audioPicker.setType("audio/*");
            audioPicker.setAction(Intent.ACTION_GET_CONTENT);
            audioPicker.putExtra(Intent.EXTRA_LOCAL_ONLY, true);
            startActivityForResult(audioPicker, 891);
        }
    }

    /**
     * Capture video from camera
     */
    @TargetApi(23)
    private void startVideoCapture() {
        // On API 23 and above, camera, microphone and both storage permissions are needed;
        // otherwise they are requested with code 4. The recording returns as code 23, where the
        // video is staged and sent.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            String[] permissions = {Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
            if ((ContextCompat.checkSelfPermission(this, permissions[0]) != PackageManager.PERMISSION_GRANTED) || (ContextCompat.checkSelfPermission(this, permissions[1]) != PackageManager.PERMISSION_GRANTED) || (ContextCompat.checkSelfPermission(this, permissions[2]) != PackageManager.PERMISSION_GRANTED) || (ContextCompat.checkSelfPermission(this, permissions[3]) != PackageManager.PERMISSION_GRANTED)) {
                requestPermissions(permissions, 4);
            } else {
                Intent videoCapture = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
                startActivityForResult(videoCapture, 23);
            }
        } else {
            Intent videoCapture = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
            startActivityForResult(videoCapture, 23);
        }
    }

    /**
     * Request video content from user
     */
    @TargetApi(23)
    private void openVideoPicker() {
        // The picker is shown through a chooser titled "Select Video", and its result returns as
        // code 139. Missing permissions are requested with code 7.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            String[] permissions = {Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
            if ((ContextCompat.checkSelfPermission(this, permissions[0]) != PackageManager.PERMISSION_GRANTED) || (ContextCompat.checkSelfPermission(this, permissions[1]) != PackageManager.PERMISSION_GRANTED) || (ContextCompat.checkSelfPermission(this, permissions[2]) != PackageManager.PERMISSION_GRANTED)) {
                requestPermissions(permissions, 7);
            } else {
                Intent videoPicker = new Intent();
                videoPicker.setType("video/*");
                videoPicker.setAction(Intent.ACTION_GET_CONTENT);
                videoPicker.putExtra(Intent.EXTRA_LOCAL_ONLY, true);
                startActivityForResult(Intent.createChooser(videoPicker, "Select Video"), 139);
            }
        } else {
            Intent videoPicker = new Intent();
            videoPicker.setType("video/*");
            videoPicker.setAction(Intent.ACTION_GET_CONTENT);
            videoPicker.putExtra(Intent.EXTRA_LOCAL_ONLY, true);
            startActivityForResult(Intent.createChooser(videoPicker, "Select Video"), 139);
        }

    }

    /**
     * Request file content from user
     */
    @TargetApi(23)
    private void openFilePicker() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            String[] permissions = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
            if ((ContextCompat.checkSelfPermission(this, permissions[0]) != PackageManager.PERMISSION_GRANTED) || (ContextCompat.checkSelfPermission(this, permissions[1]) != PackageManager.PERMISSION_GRANTED)) {
                requestPermissions(permissions, 9);
            } else {
                Intent filePicker = new Intent(Intent.ACTION_GET_CONTENT);
                filePicker.setType("*/*");
                filePicker.putExtra(Intent.EXTRA_MIME_TYPES, new String[]{"application/*", "text/*"});
                filePicker.putExtra(Intent.EXTRA_LOCAL_ONLY, true);
                startActivityForResult(filePicker, 9828);
            }

        } else {
            Intent filePicker = new Intent(Intent.ACTION_GET_CONTENT);
            filePicker.setType("*/*");
            filePicker.putExtra(Intent.EXTRA_MIME_TYPES, new String[]{"application/*", "text/*"});
            filePicker.putExtra(Intent.EXTRA_LOCAL_ONLY, true);
            startActivityForResult(filePicker, 9828);
        }

    }

    /**
     * Callback for chat loader.
     * Swap it into custom adapter and scroll to position according to situation.
     *
     * @param loader  - Loader
     * @param newData - cursor with the room's messages
     */
    public void onMessagesLoaded(Loader<Cursor> loader, Cursor newData) {

        // A null or empty result empties the adapter; the loader closes the previous cursor.
        if (newData != null && newData.getCount() > 0) {
            // Only non-empty results reach this branch. The first one, while cursor is still null,
            // jumps to the last row. Later loads scroll by 40 pixels only when the user is away
            // from the bottom; near the bottom this method does not scroll, and sendTextMessage
            // moves to the end itself.
            messageAdapter.swapCursor(newData);
            if (loadedCount < newData.getCount()) {
                loadedCount = newData.getCount();
            }
            if (cursor == null) {
                scrollMessageList(0);
            } else if (!scrolledToBottom) {
                scrollMessageList(40);

            }
            // Stored only for non-empty results. After an empty load, cursor keeps its previous
            // value, so the next non-empty load is not treated as the first one.
            cursor = newData;
        } else {
            messageAdapter.swapCursor(newData);
        }
    }

    /**
     * Resolves the picked uri to a file path. A null path stages nothing. Otherwise it stages a
     * type 1 attachment with the duration read from the file, loudness 1 and pitch 1, and sends it
     * with no text.
     */
    public void handleAudioPicked(Uri data) {

        filePath = ChatAttachmentUtil.getInstance().getPathFromUri(this, data);
        if (filePath != null) {
            pendingAttachment = new Attachment();
            pendingAttachment.setLocalUrl(filePath);
            pendingAttachment.setAudioDuration(MediaPlayerManager.getDurationSeconds(pendingAttachment.getLocalUrl()));
            pendingAttachment.setLoudness(1f);
            pendingAttachment.setIsPlaying(false);
            // Picked audio gets pitch 1, while handleRecordedAudio uses the pitch passed in from
            // the result intent.
            pendingAttachment.setPitch(1);
            pendingAttachment.setAttachmentType(1);
            hasPendingAttachment = true;
            sendTextMessage(null);
        }

    }

    /**
     * initiate attachment compression
     *
     * @param message
     * @param compressionListener
     */
    public void sendCompressedVideo(final ChatMessage message, Context context, final VideoCompressionAsyncTask.MediaCompressInterface compressionListener) {
        // On a new thread, assigns the message id and saves the message. It then starts
        // compression from the original file in localUrl into the target file in serverUrl; the
        // target was created in onActivityResult or in the forward loop.
        Thread sendingThread = new Thread(new Runnable() {
            @Override
            public void run() {
                String id = "Hi" + senderId + System.currentTimeMillis();
                message.set_id(id);
                MessageDao.updateMessage(message);

                new VideoCompressionAsyncTask(new VideoCompressionAsyncTask.OnVideoCompressedListner() {
                    @Override
                    public void onVideoCompressed() {
                        try {

                            Attachment attachment = message.getAttachment();
                            // From here on localUrl names the compressed output, and the updated
                            // message is saved again before the listener passes it on.
                            attachment.setLocalUrl(attachment.getServerUrl());
                            message.setAttachment(attachment);
                            MessageDao.updateMessage(message);
                            compressionListener.onMessageCompressed(message);
                        } catch (Exception e) {
                            // If an exception occurs, it is only logged; the message stays saved
                            // and is not passed on.
                            Logger.e(TAG, e.getMessage());
                        }

                    }

                }).execute(message.getAttachment().getLocalUrl(), message.getAttachment().getServerUrl());
            }
        });
        sendingThread.start();
    }

    /**
     * Callback for profile fetch successful
     *
     * @param profile - fetched profile
     */
    @Override
    public void onProfileFetched(Profile profile) {
        // Replaces whatever profile was there and shows the fetched name as the title.
        friendProfile = profile;

        setTitleText(profile.getName());
    }

    /**
     * Stages audio in the same way as handleAudioPicked, but the path comes from
     * ChatAttachmentUtil's last output path and the pitch comes from the caller.
     */
    public void handleRecordedAudio(int pitch) {
        filePath = ChatAttachmentUtil.getInstance().getOutputPath();
        if (filePath != null) {
            pendingAttachment = new Attachment();
            pendingAttachment.setLocalUrl(filePath);
            pendingAttachment.setAudioDuration(MediaPlayerManager.getDurationSeconds(pendingAttachment.getLocalUrl()));
            pendingAttachment.setLoudness(1f);
            pendingAttachment.setIsPlaying(false);
            pendingAttachment.setPitch(pitch);
            pendingAttachment.setAttachmentType(1);
            hasPendingAttachment = true;

            sendTextMessage(null);
        }
    }

    public void sendTextMessage(String message_text) {
        // An attachment counts as staged if either the flag is set or pendingAttachment is
        // non-null. The forward loop in onCreate, for example, sets only pendingAttachment.
        if (!hasPendingAttachment && pendingAttachment == null) {

            // Empty text sends nothing, but the list still scrolls to its end below.
            if (message_text.length() > 0) {


                ChatMessage chatMessage = new ChatMessage();
                chatMessage.setMsg_status(0);
                // Type 0 marks plain text; onItemLongClick checks for this value to offer Copy.
                chatMessage.setMsgType(0);
                chatMessage.set_isSender(true);
                chatMessage.setMsg(message_text);
                chatMessage.setRoomId(room.get_id());
                chatMessage.setReceiverId(friendProfile.getNumber());
                chatMessage.setSenderId(senderId);
                chatMessage.setTime(AppUtil.getServerTime());
                chatMessage.set_isRead(false);
                firebaseWrapper.sendMessage(chatMessage);
                etSend.setText("");
            }
        } else {

            ChatMessage message = new ChatMessage();
            message.setMsg_status(0);
            // The message type copies the attachment type, for example 4 for a compressed image or
            // 11 for a file.
            message.setMsgType(pendingAttachment.getAttachmentType());
            message.set_isSender(true);
            message.setMsg(message_text);
            message.setRoomId(room.get_id());
            message.setReceiverId(friendProfile.getNumber());
            message.setSenderId(senderId);
            message.setTime(AppUtil.getServerTime());
            message.set_isRead(false);

            message.setAttachment(pendingAttachment);

            // Every type clears the staged state as soon as the message is handed on; video is sent
            // from the compression callback, and a text typed meanwhile goes out as text.
            if (message.getAttachment().getAttachmentType() == 8) {
                // A video is compressed first. The callback then hands the compressed message to
                // sendMessageAsync, which keeps its id because the type is 8.
                sendCompressedVideo(message, ChatMessageActivity.this,
                        new VideoCompressionAsyncTask.MediaCompressInterface() {
                            @Override
                            public void onMessageCompressed(final ChatMessage compressedVideoMessage) {
                                sendMessageAsync(compressedVideoMessage);
                                etSend.setText("");
                            }
                        });
                hasPendingAttachment = false;
                pendingAttachment = null;
            } else {
                sendMessageAsync(message);
                etSend.setText("");
                hasPendingAttachment = false;
                pendingAttachment = null;
            }

        }
        // On new message, we should scroll to bottom anyway.
        scrollMessageList(0);
    }

    /**
     * Callback for profile fetch fail
     *
     * @param errorMsg - Error message
     */
    @Override
    public void onProfileError(String errorMsg) {
        // Falls back to a bare profile whose id is the room id and shows the room id as the title.
        // Later reads of friendProfile.get_id(), such as in media file paths and when clearing the
        // chat, therefore get the room id.
        Logger.e(TAG, "Profile fetch fail");

        friendProfile = new Profile();
        friendProfile.set_id(room.get_id());
        setTitleText(room.get_id());
    }

    //For Revealing action menu
    public void revealActionMenu() {
        // The circle is centred 200 px left of the menu's right edge, at its top, and grows from 0
        // to the larger of the menu's width and height over 600 ms. A 1080 by 400 menu, for
        // example, grows to radius 1080. The overlay is shown along with the menu.
        isRevealing = true;
        revealView.setVisibility(View.INVISIBLE);
        int cx = revealView.getRight() - 200;
        int cy = revealView.getTop();
        int radius = Math.max(revealView.getWidth(), revealView.getHeight());
        Animator reveal_start = ViewAnimationUtils.createCircularReveal(revealView, cx, cy, 0, radius);
        reveal_start.setDuration(600);
        revealView.setVisibility(View.VISIBLE);
        overlayView.setVisibility(View.VISIBLE);
        reveal_start.start();

        final Animation cameraAnimation = AnimationUtils.loadAnimation(ChatMessageActivity.this, R.anim.popenter);
        final Animation videoAnimation = AnimationUtils.loadAnimation(ChatMessageActivity.this, R.anim.popenter);
        final Animation audioAnimation = AnimationUtils.loadAnimation(ChatMessageActivity.this, R.anim.popenter);
        final Animation locationAnimation = AnimationUtils.loadAnimation(ChatMessageActivity.this, R.anim.popenter);
        final Animation contactAnimation = AnimationUtils.loadAnimation(ChatMessageActivity.this, R.anim.popenter);
        final Animation fileAnimation = AnimationUtils.loadAnimation(ChatMessageActivity.this, R.anim.popenter);

        // The buttons pop in one after another at 50 ms steps: camera at 50 ms, then video, audio,
        // location and contact, and file last at 300 ms.
        cameraAnimation.setStartOffset(50);
        videoAnimation.setStartOffset(100);
        audioAnimation.setStartOffset(150);
        locationAnimation.setStartOffset(200);
        contactAnimation.setStartOffset(250);
        fileAnimation.setStartOffset(300);

        cameraButton.startAnimation(cameraAnimation);
        videoButton.startAnimation(videoAnimation);
        audioButton.startAnimation(audioAnimation);
        locationButton.startAnimation(locationAnimation);
        contactButton.startAnimation(contactAnimation);
        fileButton.startAnimation(fileAnimation);
    }

    /**
     * Shrinks the circle from the menu's width to 0 about the same centre. The menu and overlay
     * are hidden only when the animation ends, while isRevealing becomes false at once. Sending a
     * message, opening the profile and every attachment action also call this, whether or not the
     * menu is showing.
     */
    public void hideActionMenu() {
        isRevealing = false;
        int cx = revealView.getRight() - 200;
        int cy = revealView.getTop();
        // The starting radius is the width alone. A 1080 wide menu, for example, starts shrinking
        // from radius 1080.
        int initialRadius = revealView.getWidth();
        Animator reveal_hide = ViewAnimationUtils.createCircularReveal(revealView, cx, cy, initialRadius, 0);
        reveal_hide.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                revealView.setVisibility(View.GONE);
                overlayView.setVisibility(View.GONE);
            }
        });
        reveal_hide.start();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK results are handled. Each case matches the request code its picker was
        // started with: 891 picked audio, 23 recorded video, 139 picked video, 9828 file, 1561
        // recorded audio, 1928 place and 1918 contact. Cases 41 and 9234 both stage a compressed
        // image.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 891:
                    if (data != null) {

                        handleAudioPicked(data.getData());

                    }
                    break;
                case 23:
                    // The recorded video's path becomes localUrl. serverUrl is a new video file in
                    // the friend's folder, which compression later writes into. A MINI_KIND frame
                    // saved to a thumb file provides both the thumbnail path and the base64 blur
                    // preview.
                    mediaPath = AppUtil.getPathFromUri(this, data.getData());
                    pendingAttachment = new Attachment();
                    pendingAttachment.setLocalUrl(mediaPath);

                    String serverUrl = FileUtil.getInstance().createVideoFile(friendProfile.get_id(), this).getAbsolutePath();
                    File thumbFile = FileUtil.getInstance().createThumbFile(friendProfile.get_id(), this);

                    Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(mediaPath, MediaStore.Images.Thumbnails.MINI_KIND);
                    AppUtil.saveBitmapToFile(bitmap, thumbFile);

                    pendingAttachment.setThumbnail(thumbFile.getAbsolutePath());
                    pendingAttachment.setServerUrl(serverUrl);
                    pendingAttachment.setBlur_image(AppUtil.getBase64Thumbnail(thumbFile.getAbsolutePath()));
                    pendingAttachment.setAttachmentType(8);
                    hasPendingAttachment = true;

                    sendTextMessage(null);
                    break;
                case 139:
                    // Stages a video picked from storage in the same way as case 23.
                    mediaPath = AppUtil.getPathFromUri(this, data.getData());
                    pendingAttachment = new Attachment();
                    pendingAttachment.setLocalUrl(mediaPath);

                    String url = FileUtil.getInstance().createVideoFile(friendProfile.get_id(), this).getAbsolutePath();
                    File thumbnail_file = FileUtil.getInstance().createThumbFile(friendProfile.get_id(), this);

                    Bitmap thumbBitmap = ThumbnailUtils.createVideoThumbnail(mediaPath, MediaStore.Images.Thumbnails.MINI_KIND);
                    AppUtil.saveBitmapToFile(thumbBitmap, thumbnail_file);

                    pendingAttachment.setThumbnail(thumbnail_file.getAbsolutePath());
                    pendingAttachment.setServerUrl(url);
                    pendingAttachment.setBlur_image(AppUtil.getBase64Thumbnail(thumbnail_file.getAbsolutePath()));
                    pendingAttachment.setAttachmentType(8);
                    hasPendingAttachment = true;

                    sendTextMessage(null);
                    break;
                case 41:
                    if (cameraImageUri != null) {
                        // The photo's path is resolved from the result and the saved camera uri.
                        // The photo is compressed to JPEG at quality 85 into the images folder,
                        // while the blur preview is made from the uncompressed original.
                        String realPath = ChatAttachmentUtil.getInstance().getRealPath(this, data, cameraImageUri, friendProfile.get_id());
                        if (realPath != null) {
                            File compressedImageFile;
                            try {
                                compressedImageFile = new Compressor(this).setQuality(85).setCompressFormat(Bitmap.CompressFormat.JPEG).setDestinationDirectoryPath(Uri.fromFile(FileUtil.getInstance().getImagesDir(this)).getPath()).compressToFile(new File(realPath));
                            } catch (IOException e) {
                                Logger.e(TAG, e.getMessage());
                                // This break leaves the switch, so a failed compression stages and
                                // sends nothing.
                                break;
                            }
                            pendingAttachment = new Attachment();
                            pendingAttachment.setLocalUrl(Uri.fromFile(compressedImageFile).getPath());
                            pendingAttachment.setBlur_image(AppUtil.getBase64Thumbnail(realPath));
                            pendingAttachment.setAttachmentType(4);
                            hasPendingAttachment = true;

                            sendTextMessage(null);
                        }
                    }
                    break;
                case 9828:
                    Uri fileUri = data.getData();
                    String actualFilePath = ChatAttachmentUtil.getInstance().getPathFromUri(this, fileUri);
                    if (actualFilePath != null) {
                        pendingAttachment = new Attachment();
                        pendingAttachment.setLocalUrl(actualFilePath);
                        pendingAttachment.setAttachmentType(11);
                        hasPendingAttachment = true;
                        // Type 11 is a file, and its file name becomes the message text:
                        // "/sdcard/Download/a #1.pdf" gives "a #1.pdf".
                        sendTextMessage(new File(actualFilePath).getName());
                    }
                    break;
                case 9234:
                    // Same steps as case 41, but with no camera uri to fall back on.
                    String path = ChatAttachmentUtil.getInstance().getRealPath(this, data, null, friendProfile.get_id());
                    if (path != null) {
                        File compressedFile;
                        try {
                            compressedFile = new Compressor(this).setQuality(85).setCompressFormat(Bitmap.CompressFormat.JPEG).setDestinationDirectoryPath(Uri.fromFile(FileUtil.getInstance().getImagesDir(this)).getPath()).compressToFile(new File(path));
                        } catch (IOException e) {
                            Logger.e(TAG, e.getMessage());
                            break;
                        }
                        pendingAttachment = new Attachment();
                        pendingAttachment.setLocalUrl(Uri.fromFile(compressedFile).getPath());
                        pendingAttachment.setBlur_image(AppUtil.getBase64Thumbnail(path));
                        pendingAttachment.setAttachmentType(4);
                        hasPendingAttachment = true;
                        sendTextMessage(null);
                    }
                    break;
                case 1561:
                    if (data != null) {
                        // The pitch defaults to 6 when the result carries none.
                        handleRecordedAudio(data.getIntExtra("pitch", 6));
                    }
                    break;
                case 1928:
                    Place place = PlacePicker.getPlace(data, this);
                    LatLng coordinates = place.getLatLng();

                    pendingAttachment = new Attachment();
                    // Stored as latitude, ",", longitude: 12.5 and 77.25 give "12.5,77.25", and
                    // -33.9 with 18.4 gives "-33.9,18.4". Nothing is sent until the map image
                    // download finishes.
                    pendingAttachment.setLocalUrl(coordinates.latitude + "," + coordinates.longitude);
                    downloadLocationMap(this, pendingAttachment, place);
                    break;
                case 1918:
                    // A missing result intent fails inside handleContactPicked's try block and is
                    // only printed.
                    handleContactPicked(data);
                    break;
                default:
                    break;
            }
        }
    }

    // Managing event of pressing back button
    @Override
    public void onBackPressed() {
        if (isRevealing) {
            // Back only hides the revealed menu; the chat stays open.
            hideActionMenu();
            return;
        } else {
            finishAfterTransition();
        }
        if (emojiPopup != null && emojiPopup.isShowing()) {
            emojiPopup.dismiss();
        }
        hideKeyboard();
        super.onBackPressed();
    }

    // Clicking on view
    @Override
    public void onClick(View v) {
        // Send passes trimmed text, so "  hi  " goes out as "hi" and input that is all spaces
        // sends nothing unless an attachment is staged.
        switch (v.getId()) {
            case R.id.btnSendMessage:
                hideActionMenu();
                sendTextMessage(etSend.getText().toString().trim());
                break;
            case R.id.rl_friend_profile:
                hideActionMenu();
                // The friend's profile is stored in preferences, and the extras ask
                // UsersProfileActivity for fragment 2.
                prefs.setFriendProfile(friendProfile);
                Bundle bundle = new Bundle();
                bundle.putInt("fragment", 2);
                openActivityWithExtras(UsersProfileActivity.class, bundle);
                break;
            case R.id.action_camera:
                onClickCamera(null);
                break;
            case R.id.action_video:
                onClickVideo(null);
                break;
            case R.id.action_audio:
                onClickAudio(null);
                break;
            case R.id.action_location:
                onClickLocation(null);
                break;
            case R.id.action_contact:
                onClickContact(null);
                break;
            case R.id.action_file:
                onClickFile(null);
                break;
        }
    }

    /**
     * Stops any playing audio and shows the picker dialog. onItemClick opens the storage picker,
     * and onItemClickWithText goes through the permission check to the record dialog.
     */
    public void onClickAudio(View view) {
        hideActionMenu();
        audioStopListener.stopAudio();
        CustomDialog.showPickerDialog(this, getString(R.string.attachment_title), getString(R.string.pick_from_storage), getString(R.string.record_new), new IDialogItemClickCallBack() {
            @Override
            public void onItemClick() {
                openAudioPicker();
            }

            @Override
            public void onItemClickWithText(String resultString) {
                requestAudioPermission();
            }
        });
    }

    /**
     * Stops playing audio like onClickAudio. onItemClick opens the gallery path, and
     * onItemClickWithText opens the camera path.
     */
    public void onClickCamera(View view) {
        hideActionMenu();
        audioStopListener.stopAudio();
        CustomDialog.showPickerDialog(this, getString(R.string.attachment_title), getString(R.string.pick_from_storage), getString(R.string.record_new), new IDialogItemClickCallBack() {
            @Override
            public void onItemClick() {
                openImagePicker(false);
            }

            @Override
            public void onItemClickWithText(String resultString) {
                openImagePicker(true);
            }
        });
    }

    public void onClickContact(View view) {
        hideActionMenu();
        // Picking from phone entries means the result row has the NUMBER column that
        // handleContactPicked reads.
        Intent pickContactIntent = new Intent(Intent.ACTION_PICK, ContactsContract.CommonDataKinds.Phone.CONTENT_URI);
        startActivityForResult(pickContactIntent, 1918);
    }

    public void onClickFile(View view) {
        hideActionMenu();
        openFilePicker();
    }

    public void onClickLocation(View view) {
        hideActionMenu();
        // If Play Services is missing or needs repair, no picker opens and a toast says why.
        try {
            PlacePicker.IntentBuilder intentBuilder = new PlacePicker.IntentBuilder();
            Intent intent = intentBuilder.build(ChatMessageActivity.this);
            startActivityForResult(intent, 1928);
        } catch (GooglePlayServicesRepairableException e) {
            AppUtil.showToast(this, "Google Play services needs an update");
        } catch (GooglePlayServicesNotAvailableException e) {
            AppUtil.showToast(this, "Google Play services is not available");
        }
    }

    // Lets the user pick a video or record a new one
    public void onClickVideo(View view) {
        // Unlike the audio and camera actions, this one does not stop audio playback before
        // showing the dialog.
        hideActionMenu();

        CustomDialog.showPickerDialog(this, getString(R.string.attachment_title), getString(R.string.pick_from_storage), getString(R.string.record_new), new IDialogItemClickCallBack() {
            @Override
            public void onItemClick() {
                openVideoPicker();
            }

            @Override
            public void onItemClickWithText(String resultString) {
                startVideoCapture();
            }
        });

    }

    // Work after creating ChatMessage activity
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Order matters here: views must be bound before any @Bind field is used, and the intent
        // extras must carry a Room under "room", because everything after uses room.get_id().
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat_message);
        ButterKnife.bind(this);
        firebaseDatabase = FirebaseDatabase.getInstance();
        verifiedContactsRef = firebaseDatabase.getReference("verified_contacts");

        // Calling reveal views and click listeners on it
        revealView = findViewById(R.id.reveal_items);
        cameraButton = this.findViewById(R.id.action_camera);
        videoButton = this.findViewById(R.id.action_video);
        audioButton = this.findViewById(R.id.action_audio);
        locationButton = this.findViewById(R.id.action_location);
        contactButton = this.findViewById(R.id.action_contact);
        fileButton = this.findViewById(R.id.action_file);
        overlayView = this.findViewById(R.id.overlay_view);
        cameraButton.setOnClickListener(this);
        videoButton.setOnClickListener(this);
        audioButton.setOnClickListener(this);
        locationButton.setOnClickListener(this);
        contactButton.setOnClickListener(this);
        fileButton.setOnClickListener(this);
        // Own phone number from shared preferences
        senderId = prefs.getPhoneNumber();
        //Attachment instance to manage if it'll have attachment or not
        hasPendingAttachment = false;

        //Toolbar to add action menu inside screen
        setSupportActionBar(toolbar);
        setTitle("");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setupClickListeners();
        // Set at creation, so the caller receives RESULT_OK however this screen is closed, unless
        // something later replaces the result.
        setResult(RESULT_OK);


        // getting room/chat  data when user clicked on chat item
        Bundle bundle = getIntent().getExtras();
        room = (Room) bundle.getSerializable("room");

        // The friend's profile is looked up by the room id. When it is absent, it is fetched
        // remotely and a default picture is shown until onProfileFetched or onProfileError runs.
        friendProfile = ProfileDao.findProfile(room.get_id());
        iv_frnd_image.setVisibility(View.VISIBLE);
        if (friendProfile != null) {
            // With no name, the number is shown as the title.
            if (TextUtils.isEmpty(friendProfile.getName())) {
                tv_title.setText(friendProfile.getNumber());

            } else {
                tv_title.setText(friendProfile.getName());
            }
            if (TextUtils.isEmpty(friendProfile.getImage())) {


                // With no image url, the bundled small profile picture is loaded, using the same
                // placeholder and error image and the same 200 by 200 size as a real picture.
                Glide.with(this)
                        .load(R.drawable.profile_picture_image_small)
                        .asBitmap()
                        .placeholder(R.drawable.img_user)
                        .error(R.drawable.img_user)
                        .override(200, 200)
                        .fitCenter()
                        .into(iv_frnd_image);

            } else {


                Glide.with(this)
                        .load(friendProfile.getImage())
                        .asBitmap()
                        .placeholder(R.drawable.img_user)
                        .error(R.drawable.img_user)
                        .override(200, 200)
                        .fitCenter()
                        .into(iv_frnd_image);
            }
        } else {
            ProfileUtil.fetchProfile(this, room.get_id(), verifiedContactsRef, this);
            iv_frnd_image.setImageDrawable(getResources().getDrawable(R.drawable.img_user));


        }
        friendPicLisneter = new UpdatedFrndsPicBroadcastListener() {
            @Override
            public void onFrndsDpUpdated(String number, String imageUrl) {
                // Only updates whose number equals the friend's profile id change the picture; the
                // new image is cached on disk and cross-faded in.
                if (number.equals(friendProfile.get_id())) {

                    Glide.with(ChatMessageActivity.this)
                            .load(imageUrl)
                            .thumbnail(0.5f)
                            .crossFade()
                            .diskCacheStrategy(DiskCacheStrategy.ALL)
                            .into(iv_frnd_image);
                }
            }
        };

        chatStatusListener = new ChatStatusBroadcastListener() {
            @Override
            public void onStatusChanged(String status) {
                // "active" shows "online" and "inactive" shows "offline". "composing" shows
                // "typing..", removes any earlier "TYPING_STOP" post and schedules a new one 3000
                // ms ahead. Any other status leaves the label unchanged.
                switch (status) {
                    case "active":
                        tvLastSeen.setVisibility(View.VISIBLE);
                        tvLastSeen.setText("online");
                        break;
                    case "inactive":
                        tvLastSeen.setVisibility(View.VISIBLE);
                        tvLastSeen.setText("offline");
                        break;
                    case "composing":
                        tvLastSeen.setVisibility(View.VISIBLE);
                        tvLastSeen.setText("typing..");
                        mainHandler.removeCallbacksAndMessages("TYPING_STOP");
                        Runnable myRunnable = new Runnable() {
                            @Override
                            public void run() {
                            }
                        };
                        mainHandler.postAtTime(myRunnable, "TYPING_STOP", SystemClock.uptimeMillis() + 3000);
                        break;

                }
            }
        };
        // These two registrations are undone in onDestroy, and the pairs must stay matched.
        BroadCastManager.getInstance().registerUpdatedFrndsPicListener(friendPicLisneter);
        BroadCastManager.getInstance().registerChatStatusListener(chatStatusListener);
        messageAdapter = new MessageAdapter(this);

        // The adapter stops audio playback when asked
        setAudioStopListener(messageAdapter);
        lvChat.setAdapter(messageAdapter);
        lvChat.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {


            }

            @Override
            public void onScroll(AbsListView listView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Near-bottom test with 100 rows: first visible row 88 with 8 rows visible gives
                // 96, which is more than 95, so the scroll-down button hides. First visible row 85
                // gives 93, so the button shows.
                if (firstVisibleItem + visibleItemCount > totalItemCount - 5) {

                    scrolledToBottom = true;
                    btn_scroll_down.setVisibility(View.GONE);
                    card_view_down.setVisibility(View.GONE);
                } else {
                    btn_scroll_down.setVisibility(View.VISIBLE);
                    card_view_down.setVisibility(View.VISIBLE);
                    scrolledToBottom = false;
                }
            }
        });
        lvChat.setOnItemLongClickListener(this);
        btn_scroll_down.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                scrollMessageList(0);
                btn_scroll_down.setVisibility(View.GONE);
                card_view_down.setVisibility(View.GONE);
            }
        });
        // Loader 0 is given the intent extras, but onCreateLoader ignores them and queries by room
        // id.
        getLoaderManager().initLoader(0, bundle, this);
        // firebaseWrapper must be set before the forward loop below, because sendTextMessage uses
        // it for text messages.
        firebaseWrapper = FirebaseWrapper.getInstance(this);
        // Messages forwarded from ForwardMessageActivity go out as new messages of this user, once:
        // a re-created screen has saved state and the same Intent. A received image, video, audio
        // or file has its file at serverUrl (a contact card or place keeps its data in localUrl);
        // a video is compressed into a new file.
        HashMap<Integer, ChatMessage> forward = (HashMap<Integer, ChatMessage>) bundle.getSerializable("forward");
        // Each pass stages one message, and sendTextMessage clears the staged state, so the next
        // pass starts clean. A forwarded text has a null attachment and goes out as plain text.
        // HashMap values come in no guaranteed order, so forwarded messages may go out in a
        // different order from the one they were chosen in.
        if (forward != null && savedInstanceState == null) for (ChatMessage m : forward.values()) {
            pendingAttachment = m.getAttachment();
            if (pendingAttachment != null && !m.get_isSender() && Arrays.asList(1, 4, 8, 11).contains(pendingAttachment.getAttachmentType())) pendingAttachment.setLocalUrl(pendingAttachment.getServerUrl());
            if (pendingAttachment != null && pendingAttachment.getAttachmentType() == 8) pendingAttachment.setServerUrl(FileUtil.getInstance().createVideoFile(room.get_id(), this).getAbsolutePath());
            sendTextMessage(m.getMsg());
        }

        // The popup is built last, so emojiPopup is null until here; onBackPressed checks for
        // that.
        setupEmojiButton();
        setupEmojiPopup();

    }

    // Called when a new Loader needs to be created
    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // Ignores the id and the args, and returns the loader for this room's messages.
        return MessageDao.createRoomMessagesLoader(room.get_id());
    }

    //Initialize contents of the Activity's standard options menu
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_chat_room, menu);
        return super.onCreateOptionsMenu(menu);
    }

    //Perform any final cleanup before an activity is destroyed.
    @Override
    protected void onDestroy() {
        BroadCastManager.getInstance().unregisterUpdatedFrndsPicListener(friendPicLisneter);
        BroadCastManager.getInstance().unregisterChatStatusListener(chatStatusListener);
        super.onDestroy();
    }

    //Long press details of MessageAdapter
    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {

        // The row is turned into a ChatMessage from the cursor at that position. Text messages
        // (type 0) offer Copy first and other messages offer Forward; Delete and Starred follow,
        // and the fourth option is empty.
        final ChatMessage message = DBUtil.cursorToObject((Cursor) parent.getItemAtPosition(position), ChatMessage.class);

        String[] options = {
                message.getMsgType() == 0 ? "Copy" : "Forward",
                "Delete", "Starred",
                ""};
        CustomDialog.showOptionsDialog(this, " ", options[0], options[1], options[2], options[3], new CustomDialog.IOptionsDialogCallBack() {

            @Override
            public void onFirstItemClick(String resultString) {
                if (message != null) {
                    if (message.getMsgType() == 0) {
                        ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                        ClipData clip = ClipData.newPlainText("label", message.getMsg());
                        clipboard.setPrimaryClip(clip);
                    }
                }

            }

            @Override
            public void onSecondItemClick() {
                if (message != null) {
                    if (message.getAttachment() != null) {
                        Attachment attachment = message.getAttachment();

                        // The attachment's files are removed first, passing whether this user sent
                        // the message; then the message row is removed by id and room.
                        FileUtil.getInstance().deleteAttachment(attachment, message.get_isSender());
                    }
                    MessageDao.deleteMessage(message.get_id(), message.getRoomId());
                }

            }

            @Override
            public void onThirdItemClick() {
                if (message != null) {
                    // Saved by id alone, so the room keeps its last message.
                    ChatMessage starred = new ChatMessage();
                    starred.set_id(message.get_id());
                    starred.set_isStarred(true);
                    MessageDao.saveMessage(starred);
                }

            }
        });

        // Returning true consumes the long press, so no ordinary item click follows it.
        return true;
    }

    @Override
    public void onLoadFinished(Loader loader, Object data) {
        // The raw loader callback is narrowed to the cursor that onCreateLoader's loader delivers.
        onMessagesLoaded(loader, (Cursor) data);
    }

    // Called when a previously created loader is being reset, and thus making its data unavailable.
    @Override
    public void onLoaderReset(Loader loader) {
        // Drops the adapter's cursor when the loader's data is no longer available.
        messageAdapter.swapCursor(null);
    }

    //This hook is called whenever an item in options menu is selected.
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
            case R.id.action_clear:
                // Uses the friend's profile id as the room id, the same key that onCreate passed
                // to ProfileDao.findProfile.
                MessageDao.deleteMessagesInRoom(friendProfile.get_id());
                RoomDao.resetRoomMessage(friendProfile.get_id());
                break;
            case R.id.action_attachment:
                if (!isRevealing) {
                    revealActionMenu();
                } else {
                    hideActionMenu();
                }
                break;
        }
        // Returns true for every item, including ones not handled above.
        return true;
    }

    // No chat is active while the activity is paused
    @Override
    protected void onPause() {
        super.onPause();
        // While this screen is paused no chat counts as active; onResume sets the room id again.
        FirebaseWrapper.activeChatId = null;

    }

    //Callback for the result from requesting permissions. This method is invoked for every call on requestPermissions(java.lang.String[], int).
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Each code repeats the action that requested it, and only when every permission in that
        // request was granted. A denial, a code not listed, or a shorter result array does
        // nothing.
        switch (requestCode) {
            case 0:
                if (grantResults.length > 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                    ChatAttachmentUtil.getInstance().pickImage(this, false);
                }
                break;
            case 2:
                if (grantResults.length > 2 && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED && grantResults[2] == PackageManager.PERMISSION_GRANTED) {
                    cameraImageUri = ChatAttachmentUtil.getInstance().captureImage(this, false);
                }
                break;
            case 3:
                if (grantResults.length > 2 && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED && grantResults[2] == PackageManager.PERMISSION_GRANTED) {
                    CustomDialog.showRecordDialog(this, FileUtil.getInstance().createAudioFile(friendProfile.get_id(), this).getAbsolutePath());
                }
                break;

            case 8:
                if (grantResults.length > 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                    Intent audioPicker = new Intent();
                    audioPicker.setType("audio/*");
                    audioPicker.setAction(Intent.ACTION_GET_CONTENT);
                    audioPicker.putExtra(Intent.EXTRA_LOCAL_ONLY, true);
                    startActivityForResult(audioPicker, 891);
                }
                break;
            case 4:
                if (grantResults.length > 3 && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED && grantResults[2] == PackageManager.PERMISSION_GRANTED && grantResults[3] == PackageManager.PERMISSION_GRANTED) {
                    Intent videoCapture = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
                    startActivityForResult(videoCapture, 23);
                }
                break;
            case 7:
                if (grantResults.length > 2 && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED && grantResults[2] == PackageManager.PERMISSION_GRANTED) {
                    Intent videoPicker = new Intent();
                    videoPicker.setType("video/*");
                    videoPicker.setAction(Intent.ACTION_GET_CONTENT);
                    videoPicker.putExtra(Intent.EXTRA_LOCAL_ONLY, true);
                    startActivityForResult(Intent.createChooser(videoPicker, "Select Video"), 139);
                }
                break;
            case 9:
                if (grantResults.length > 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                    Intent filePicker = new Intent(Intent.ACTION_GET_CONTENT);
                    filePicker.setType("*/*");
                    filePicker.putExtra(Intent.EXTRA_MIME_TYPES, new String[]{"application/*", "text/*"});
                    filePicker.putExtra(Intent.EXTRA_LOCAL_ONLY, true);
                    startActivityForResult(filePicker, 9828);
                }
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Marks this room as the open chat and clears the app's notifications.
        FirebaseWrapper.activeChatId = room.get_id();
        NotificationBuilder.cancelNotifications(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Stops audio playback through the adapter whenever the screen stops being visible.
        audioStopListener.stopAudio();
        Logger.d(TAG, "onStop");
    }

    /**
     * Closes the attachment menu; it takes a View so it can serve as a click handler.
     */
    public void overlayClick(View view) {
        hideActionMenu();
    }

    /**
     * Implemented by MessageAdapter, which onCreate installs as the listener.
     */
    public interface AudioStopListner {
        void stopAudio();
    }
}
