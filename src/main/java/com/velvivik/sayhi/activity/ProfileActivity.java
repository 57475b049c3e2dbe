/*
 * Collects the user's name, an optional status and an optional picture, and writes them to a
 * Firebase contacts node keyed by the saved phone number and to local prefs. Picking a picture
 * goes through runtime permission checks, the camera or the gallery, and then onActivityResult,
 * which compresses the image and keeps its path in prefs as the pending local picture. The Go
 * button or the keyboard's Go action opens a progress dialog and calls saveProfile. saveProfile
 * writes name and status, then either uploads the pending picture or finishes at once. At the end
 * the flow-complete flag is set and HomeActivity replaces this screen.
 */
package com.velvivik.sayhi.activity;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.velvivik.sayhi.R;
import com.velvivik.sayhi.prefs.Prefs;
import com.velvivik.sayhi.service.ContactsSyncService;
import com.velvivik.sayhi.util.AppUtil;
import com.velvivik.sayhi.util.ChatAttachmentUtil;
import com.velvivik.sayhi.zDialog.CustomDialog;
import com.velvivik.sayhi.zListener.IDialogItemClickCallBack;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;
import com.google.firebase.storage.UploadTask;

import java.io.File;

public class ProfileActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = ProfileActivity.class.getSimpleName();
    @Bind(R.id.imageView_profile)
    ImageView mProfileImage;
    @Bind(R.id.iv_capture_img)
    ImageButton iv_capture_img;
    @Bind(R.id.editText_name)
    EditText mUserName;
    @Bind(R.id.editText_status)
    EditText mUserStatus;
    @Bind(R.id.button_go)
    Button mButtonGo;
    @Bind(R.id.relativeLayout)
    RelativeLayout mRelativeLayout;

    /**
     * Output location returned by captureImage; the camera branch of onActivityResult reads it and
     * ignores the result while it is null.
     */
    private Uri imageUri;

    /**
     * Firebase node verified_contacts/<phone number> that receives name, status and image; it is
     * set in onCreate.
     */
    private DatabaseReference contactsRef;

    private FirebaseStorage storage;
    private StorageReference storageRef;

    /**
     * Shared by the Go button, the keyboard Go action, saveProfile and the upload listeners;
     * whichever path ends the save dismisses it.
     */
    private ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile);
        ButterKnife.bind(this);

        // Starts ContactsSyncService only when it isn't already running, so reopening this screen
        // sends no second start request.
        if (!AppUtil.isServiceRunning(this, ContactsSyncService.class)) {
            startService(new Intent(this, ContactsSyncService.class));
        }

        contactsRef = firebaseDatabase.getReference("verified_contacts/" + Prefs.getPhoneNumber());
        setupListeners();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onBackPressed() {
        // Back does not finish this activity; it only shows the alert, so the screen is left
        // through a completed save.
        CustomDialog.showCustomAlert(this, "Please complete profile first.");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_capture_img:
                // The first option (onItemClick) goes to the gallery and the second
                // (onItemClickWithText) to the camera; openImagePicker decides whether permissions
                // must be asked for first.
                CustomDialog.showSimpleDialog(this,
                        getString(R.string.profileactivity_msg_select_image),
                        getString(R.string.msg_take_photo),
                        getString(R.string.msg_select_photo),
                        new IDialogItemClickCallBack() {
                            @Override
                            public void onItemClick() {
                                openImagePicker(false);
                            }

                            @Override
                            public void onItemClickWithText(String str) {
                                openImagePicker(true);
                            }
                        });
                break;

            case R.id.button_go:
                // The dialog is created before the network check, so every branch must dismiss it.
                // On the picture path it stays up until the upload ends.
                progressDialog = AppUtil.createProgressDialog(this);
                if (AppUtil.isNetworkAvailable(this)) {
                    saveProfile();
                } else {
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                    }
                    AppUtil.showSnackbar(mRelativeLayout, "No Internet connection.");
                }
                break;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        // Results come from requestPermissions in the two check methods; the request code chooses
        // which action to resume, and grants are read by index in the order those methods list
        // their permissions.
        switch (requestCode) {
            // storage permissions for picking an image
            case 0:
                // Both grants are needed; a denial, or an empty result from a cancelled request,
                // ends here with no action.
                if (grantResults.length > 1 &&
                        grantResults[0] == PackageManager.PERMISSION_GRANTED &&
                        grantResults[1] == PackageManager.PERMISSION_GRANTED) {

                    ChatAttachmentUtil.getInstance().pickImage(this, false);
                }
                break;

            // camera and storage permissions for capturing an image
            case 2:
                // All three grants (camera, write, read) are needed before capturing; imageUri is
                // kept for the camera branch of onActivityResult.
                if (grantResults.length > 2 &&
                        grantResults[0] == PackageManager.PERMISSION_GRANTED &&
                        grantResults[1] == PackageManager.PERMISSION_GRANTED &&
                        grantResults[2] == PackageManager.PERMISSION_GRANTED) {

                    imageUri = ChatAttachmentUtil.getInstance().captureImage(ProfileActivity.this, false);
                }
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode,
                                    int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only RESULT_OK is handled, so a cancelled photo or pick leaves any earlier pending
        // picture in prefs unchanged.
        if (resultCode == RESULT_OK) {
            String imagePath;
            switch (requestCode) {
                // image captured with the camera
                case 41:
                    if (imageUri != null) {
                        // compressImage gets the capture Uri and a name of "user_" plus the
                        // current milliseconds, e.g. user_12345; only a non-null returned path is
                        // saved as the pending picture and shown.
                        imagePath = ChatAttachmentUtil.getInstance().compressImage(
                                this,
                                data,
                                imageUri,
                                "user_" + System.currentTimeMillis());
                        if (imagePath != null) {
                            prefs.setProfilePicLocal(imagePath);
                            Glide.with(this)
                                    .load(imagePath)
                                    .asBitmap()
                                    .dontAnimate()
                                    .centerCrop()
                                    .placeholder(R.drawable.ic_person_white)
                                    .error(R.drawable.ic_person_white)
                                    .into(mProfileImage);
                        }
                    }
                    break;

                // image picked from the gallery
                case 9234:
                    // The gallery branch passes no Uri, leaving data as the only source of the
                    // picked image; otherwise it matches the camera branch.
                    imagePath = ChatAttachmentUtil.getInstance().compressImage(
                            this,
                            data,
                            null,
                            "user_" + System.currentTimeMillis());
                    if (imagePath != null) {
                        prefs.setProfilePicLocal(imagePath);
                        Glide.with(this)
                                .load(imagePath)
                                .asBitmap()
                                .dontAnimate()
                                .placeholder(R.drawable.ic_person_white)
                                .error(R.drawable.ic_person_white)
                                .centerCrop()
                                .into(mProfileImage);
                    }
                    break;
            }
        }
    }

    private void openImagePicker(boolean isCamera) {
        // From API 23 permissions are granted at run time, so those versions go through the check
        // methods; older versions hold them from install and act directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (isCamera) {
                checkCameraPermissions();
            } else {
                checkStoragePermissions();
            }
        } else {
            if (isCamera) {
                imageUri = ChatAttachmentUtil.getInstance().captureImage(this, false);
            } else {
                ChatAttachmentUtil.getInstance().pickImage(this, false);
            }
        }
    }

    private void uploadProfileImage(String converted_image) {
        // The upload target is user_images/<last path segment of the local file>; e.g. a local
        // path ending in user_12345.jpg becomes user_images/user_12345.jpg.
        storage = FirebaseStorage.getInstance();
        storageRef = storage.getReference().child("user_images");
        UploadTask uploadTask = storageRef
                .child(Uri.parse(converted_image).getLastPathSegment())
                .putFile(Uri.fromFile(new File(converted_image)));
        // The listeners are scoped to this activity, so they are dropped when the activity stops.
        uploadTask.addOnSuccessListener(this, new OnSuccessListener<UploadTask.TaskSnapshot>() {
            @Override
            public void onSuccess(UploadTask.TaskSnapshot taskSnapshot) {
                // The download URL becomes the image value on the contacts node and the server
                // picture in prefs; clearing the local path afterwards stops a later save from
                // uploading the same file again.
                Uri downloadUri = taskSnapshot.getDownloadUrl();
                contactsRef.child("image").setValue(downloadUri.toString());
                prefs.setProfilePicServer(downloadUri.toString());
                prefs.setFlowComplete(true);
                prefs.setProfilePicLocal(null);
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
                openActivity(HomeActivity.class);
                finish();
            }
        });
        // Name and status are already saved; Go tries the picture again.
        uploadTask.addOnFailureListener(this, new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
                AppUtil.showSnackbar(mRelativeLayout, "Picture upload failed.");
            }
        });
    }


    private void setupListeners() {
        // All three views send clicks to onClick, which dispatches on the view id.
        mProfileImage.setOnClickListener(this);
        iv_capture_img.setOnClickListener(this);
        mButtonGo.setOnClickListener(this);

        // The status field's keyboard action runs the same save path as the Go button.
        mUserStatus.setImeOptions(EditorInfo.IME_ACTION_GO);
        mUserStatus.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                switch (actionId) {
                    case EditorInfo.IME_ACTION_GO:
                        // Mirrors the button_go branch in onClick: the dialog opens first and is
                        // dismissed here only when there is no network.
                        progressDialog = AppUtil.createProgressDialog(ProfileActivity.this);
                        if (AppUtil.isNetworkAvailable(ProfileActivity.this)) {
                            saveProfile();
                        } else {
                            AppUtil.showSnackbar(mRelativeLayout, "No Internet connection.");
                            if (progressDialog != null) {
                                progressDialog.dismiss();
                            }
                        }
                        break;

                    default:
                        break;
                }
                // Returning false leaves the action unconsumed, so the system's default handling
                // for it still runs.
                return false;
            }
        });

    }

    private void saveProfile() {
        // The name is required after trimming, so input of only spaces counts as empty; in that
        // case the dialog is closed and nothing is written.
        if (TextUtils.isEmpty(mUserName.getText().toString().trim())) {
            AppUtil.showSnackbar(mRelativeLayout, "Enter your name.");
            if (progressDialog != null) {
                progressDialog.dismiss();
            }

        } else {
            // The Firebase writes are started without waiting for their results; the flow goes on
            // at once.
            contactsRef.child("name").setValue(mUserName.getText().toString().trim());
            prefs.setUserName(mUserName.getText().toString().trim());
            // Status is optional: an empty status writes nothing, so a status stored earlier on
            // the node or in prefs stays as it was.
            if (!TextUtils.isEmpty(mUserStatus.getText().toString().trim())) {
                contactsRef.child("status").setValue(mUserStatus.getText().toString().trim());
                prefs.setUserStatus(mUserStatus.getText().toString().trim());
            }
            // With a pending local picture, the upload listeners finish the flow and the dialog
            // stays open; without one, the flow is marked complete here and Home opens at once.
            if (!TextUtils.isEmpty(prefs.getProfilePicLocal())) {
                uploadProfileImage(prefs.getProfilePicLocal());
            } else {
                prefs.setFlowComplete(true);
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
                openActivity(HomeActivity.class);
                finish();
            }
        }
    }


    //Check for Permissions
    @TargetApi(23)
    private void checkCameraPermissions() {
        // The order of this array is the order in which onRequestPermissionsResult reads
        // grantResults for request code 2.
        String[] PERMISSIONS = {
                Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE
        };

        // Capture starts only when all three are already granted; otherwise the request goes out
        // and case 2 of onRequestPermissionsResult resumes it.
        if (ContextCompat.checkSelfPermission(this, PERMISSIONS[0]) == PackageManager.PERMISSION_GRANTED &&
                ContextCompat.checkSelfPermission(this, PERMISSIONS[1]) == PackageManager.PERMISSION_GRANTED &&
                ContextCompat.checkSelfPermission(this, PERMISSIONS[2]) == PackageManager.PERMISSION_GRANTED) {

            imageUri = ChatAttachmentUtil.getInstance().captureImage(this, false);
        } else {
            requestPermissions(PERMISSIONS, 2);
        }
    }

    @TargetApi(23)
    private void checkStoragePermissions() {
        // Same pattern with two storage permissions and request code 0; a full grant leads to
        // pickImage, either here or in case 0 of onRequestPermissionsResult.
        String[] PERMISSIONS = {
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE
        };

        if (ContextCompat.checkSelfPermission(this, PERMISSIONS[0]) == PackageManager.PERMISSION_GRANTED &&
                ContextCompat.checkSelfPermission(this, PERMISSIONS[1]) == PackageManager.PERMISSION_GRANTED) {

            ChatAttachmentUtil.getInstance().pickImage(this, false);
        } else {
            requestPermissions(PERMISSIONS, 0);
        }
    }


}
