/*
 * Shows the user's own name, status and picture, and lets the user edit and save them. The screen
 * starts read-only; the first press of the options menu item enters edit mode, and the next press
 * validates the name and saves. Saving writes name and status under the phone-number child of
 * "verified_contacts" in Firebase Realtime Database and into Prefs, then uploads any locally
 * picked picture to Firebase Storage and stores its download URL. A new picture comes from the
 * camera (request 41) or the gallery (request 9234), after runtime permission checks on API 23 and
 * later. It is compressed and kept as a local path in prefs until it is uploaded or discarded.
 */
package com.velvivik.sayhi.fragment;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.velvivik.sayhi.R;
import com.velvivik.sayhi.prefs.Prefs;
import com.velvivik.sayhi.util.AppUtil;
import com.velvivik.sayhi.util.ChatAttachmentUtil;
import com.velvivik.sayhi.util.Logger;
import com.velvivik.sayhi.view.CustomEditText;
import com.velvivik.sayhi.view.CustomTextview;
import com.velvivik.sayhi.zDialog.CustomDialog;
import com.velvivik.sayhi.zListener.IDialogItemClickCallBack;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;
import com.google.firebase.storage.UploadTask;

import java.io.File;

public class MyProfileFragment extends BaseFragment implements View.OnClickListener {
    private static final String logTag = MyProfileFragment.class.getSimpleName();
    /**
     * Set and cleared together with editing; this flag decides whether the menu item saves and
     * whether the picture button opens the picker.
     */
    private boolean inEditMode;
    /**
     * Drives only the menu icon (done while true, edit while false), applied by calling
     * onPrepareOptionsMenu.
     */
    private boolean editing;
    /**
     * Kept from the last onPrepareOptionsMenu call so the icon can be swapped later by passing it
     * back in.
     */
    private Menu menu;
    /**
     * MediaStore uri the camera writes its photo into; it must survive until onActivityResult,
     * where the camera result is read through it.
     */
    private Uri imageUri;
    @Bind(R.id.iv_profile_img)
    ImageView ivProfileImg;
    @Bind(R.id.tv_user_name)
    CustomEditText tvUserName;
    @Bind(R.id.tv_discard)
    CustomTextview tv_discard;
    @Bind(R.id.edt_status)
    CustomEditText edtStatus;
    @Bind(R.id.iv_capture_img)
    ImageButton ivCaptureImg;
    @Bind(R.id.fragment_my_profile)
    RelativeLayout fragmentMyProfile;
    private StorageReference storageRef;
    private FirebaseStorage firebaseStorage;
    /**
     * Shared between saveProfileChanges and the upload callbacks; whichever path ends the save
     * dismisses it.
     */
    private ProgressDialog progressDialog;
    private DatabaseReference databaseRef;
    /**
     * Taken from Prefs.getInstance in onCreateView and used for saving, while loadProfile reads
     * through activity.prefs.
     */
    Prefs prefs;

    /**
     * The picture comes from the local file path when it is set and the file exists. Otherwise it
     * is the default drawable when no server URL is stored, or else the server URL. For example, a
     * local path whose file was deleted, with a server URL stored, falls through to the server
     * picture.
     */
    private void loadProfile() {
        ivCaptureImg.setOnClickListener(this);
        if (!TextUtils.isEmpty(activity.prefs.getUserName())) {
            tvUserName.setText(activity.prefs.getUserName());
            // Setting the selection at the text length leaves the cursor after the last character.
            tvUserName.setSelection(tvUserName.getText().length());
        }
        if (!TextUtils.isEmpty(activity.prefs.getUserStatus())) {
            edtStatus.setText(activity.prefs.getUserStatus());
            edtStatus.setSelection(edtStatus.getText().length());
        }
        if (!TextUtils.isEmpty(activity.prefs.getProfilePicLocal()) && (new File(activity.prefs.getProfilePicLocal())).exists()) {
            Glide.with(activity)
                    .load(activity.prefs.getProfilePicLocal())
                    .asBitmap()
                    .placeholder(R.drawable.default_image)
                    .error(R.drawable.default_image)
                    .dontAnimate()
                    .centerCrop()
                    .into(ivProfileImg);
        } else if (TextUtils.isEmpty(activity.prefs.getProfilePicServer())) {
            Glide.with(this).load(R.drawable.default_image).into(ivProfileImg);
        } else {
            Glide.with(activity)
                    .load(activity.prefs.getProfilePicServer())
                    .asBitmap()
                    .placeholder(R.drawable.default_image)
                    .error(R.drawable.default_image)
                    .dontAnimate()
                    .centerCrop()
                    .into(ivProfileImg);
        }
    }

    private void saveProfile() {
        // The name must be at least three characters after trimming; e.g. "  ab " trims to "ab",
        // length 2, so the error shows and edit mode stays on.
        if (tvUserName.getText().toString().trim().length()>=3) {
            // editing is cleared before onPrepareOptionsMenu so the icon switches back to edit,
            // and the fields are locked before the save starts.
            editing = false;
            onPrepareOptionsMenu(menu);
            tv_discard.setVisibility(View.GONE);
            inEditMode = false;
            disableEditing();
            saveProfileChanges();
        } else {
            tvUserName.setError("Username is too short.");
            tvUserName.requestFocus();
        }
    }

    /**
     * On API 23 and later the permission helpers either open the source at once or request
     * permissions and continue in onRequestPermissionsResult; older versions open it directly.
     */
    private void requestImage(boolean isCamera) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (isCamera) {
                requestCameraAndStoragePermission();
            } else {
                requestStoragePermission();
            }
        } else {
            if (isCamera) {
                imageUri = openCamera(activity, false);
            } else {
                openGallery(activity, false);
            }
        }
    }

    /**
     * Name has already passed the length check in saveProfile; a status of only spaces has length
     * above zero and is written as an empty string after trimming.
     */
    private void saveProfileChanges() {
        progressDialog = AppUtil.showProgressDialog(activity);
        if (tvUserName.getText().toString().length() > 0) {
            databaseRef.child(Prefs.getPhoneNumber()).child("name").setValue(tvUserName.getText().toString().trim());
            prefs.setUserName(tvUserName.getText().toString().trim());
        }
        if (edtStatus.getText().toString().length() > 0) {
            databaseRef.child(Prefs.getPhoneNumber()).child("status").setValue(edtStatus.getText().toString().trim());
            prefs.setUserStatus(edtStatus.getText().toString().trim());
        }
        // Only a non-null local path starts an upload, whose callbacks dismiss the dialog; with no
        // upload nothing async remains, so the dialog is dismissed here.
        if (prefs.getProfilePicLocal() != null) {
            uploadProfileImage();
        } else if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    /**
     * The stored object is named by the local path's last segment; e.g. a path ending in
     * /pics/user_42.jpg becomes user_images/user_42.jpg.
     */
    private void uploadProfileImage() {
        firebaseStorage = FirebaseStorage.getInstance();
        storageRef = firebaseStorage.getReference().child("user_images");
        storageRef.child(Uri.parse(prefs.getProfilePicLocal()).getLastPathSegment())
                .putFile(Uri.fromFile(new File(prefs.getProfilePicLocal())))
                .addOnSuccessListener(activity, new OnSuccessListener<UploadTask.TaskSnapshot>() {
                    @Override
                    public void onSuccess(UploadTask.TaskSnapshot taskSnapshot) {
                        // The download URL goes to the database "image" child and to prefs, and
                        // the local path is cleared so a later save does not upload again and
                        // loadProfile falls back to the server URL.
                        Uri downloadUrl = taskSnapshot.getDownloadUrl();
                        databaseRef.child(Prefs.getPhoneNumber()).child("image").setValue(downloadUrl.toString());
                        prefs.setProfilePicServer(downloadUrl.toString());
                        prefs.setProfilePicLocal(null);
                        if (progressDialog != null) {
                            progressDialog.dismiss();
                        }
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {
                        // A failed upload leaves the local path in prefs, so the next save tries
                        // the same file again.
                        Log.d(logTag, "onFailure() called with: e = [" + e.getMessage() + "]");
                        if (progressDialog != null) {
                            progressDialog.dismiss();
                        }
                    }
                });
    }

    private void disableEditing() {
        tvUserName.setEnabled(false);
        edtStatus.setEnabled(false);
        ivCaptureImg.setVisibility(View.GONE);
        tv_discard.setVisibility(View.GONE);
    }

    /**
     * The discard link stays hidden here; it only appears once a picture is picked in
     * onActivityResult.
     */
    private void enableEditing() {
        tvUserName.setEnabled(true);
        tvUserName.setSelection(tvUserName.getText().length());
        edtStatus.setEnabled(true);
        edtStatus.setSelection(edtStatus.getText().length());
        ivCaptureImg.setVisibility(View.VISIBLE);
    }

    @TargetApi(23)
    private void requestCameraAndStoragePermission() {
        String requiredPermissions[] = new String[]{
                Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE};
        if (ContextCompat.checkSelfPermission(activity, requiredPermissions[0]) == PackageManager.PERMISSION_GRANTED) {
            if (ContextCompat.checkSelfPermission(activity, requiredPermissions[1]) == PackageManager.PERMISSION_GRANTED) {
                if (ContextCompat.checkSelfPermission(activity, requiredPermissions[2]) == PackageManager.PERMISSION_GRANTED) {
                    imageUri = openCamera(activity, false);
                } else requestPermissions(requiredPermissions, 2);
            } else requestPermissions(requiredPermissions, 2);
        } else requestPermissions(requiredPermissions, 2);
    }

    @TargetApi(23)
    private void requestStoragePermission() {
        String requiredPermissions[] = new String[]{
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE};
        if (ContextCompat.checkSelfPermission(activity, requiredPermissions[0]) == PackageManager.PERMISSION_GRANTED) {
            if (ContextCompat.checkSelfPermission(activity, requiredPermissions[1]) == PackageManager.PERMISSION_GRANTED) {
                openGallery(activity, false);
            } else requestPermissions(requiredPermissions, 0);
        } else requestPermissions(requiredPermissions, 0);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Views must be bound before listeners or text are set on them; disableEditing runs before
        // loadProfile so the screen starts read-only with the stored values shown.
        View view = inflater.inflate(R.layout.fragment_my_profile, container, false);
        ButterKnife.bind(this, view);
        setHasOptionsMenu(true);
        databaseRef = activity.firebaseDatabase.getReference("verified_contacts");
        prefs = Prefs.getInstance();
        ivCaptureImg.setOnClickListener(this);
        tv_discard.setOnClickListener(this);
        disableEditing();
        loadProfile();
        return view;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK is handled; a cancelled pick or capture leaves the picture and prefs
        // unchanged.
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 9234:
                    // The gallery result is compressed from the picked data, with no uri and a
                    // name of "user_" plus the current milliseconds. A null result changes
                    // nothing; otherwise the path becomes the local picture and is shown, waiting
                    // for the next save to upload it.
                    String galleryImgPath = ChatAttachmentUtil.getInstance().compressImage(activity, data, null, "user_" + System.currentTimeMillis());
                    if (galleryImgPath != null) {
                        prefs.setProfilePicLocal(galleryImgPath);
                        tv_discard.setVisibility(View.VISIBLE);
                        Glide.with(this)
                                .load(galleryImgPath)
                                .asBitmap()
                                .dontAnimate()
                                .placeholder(R.drawable.default_image)
                                .error(R.drawable.default_image)
                                .centerCrop()
                                .into(ivProfileImg);
                    }
                    break;
                case 41:
                    if (imageUri != null) {
                        // The camera result is read through the imageUri saved when the camera was
                        // opened, since the camera wrote to that uri; with no uri nothing is done.
                        String newImgPath = ChatAttachmentUtil.getInstance().compressImage(activity, data, imageUri, "user_" + System.currentTimeMillis());
                        if (newImgPath != null) {
                            prefs.setProfilePicLocal(newImgPath);
                            tv_discard.setVisibility(View.VISIBLE);
                            Glide.with(this)
                                    .load(newImgPath)
                                    .asBitmap()
                                    .dontAnimate()
                                    .centerCrop()
                                    .placeholder(R.drawable.default_image)
                                    .error(R.drawable.default_image)
                                    .into(ivProfileImg);
                        }

                    }
                    break;
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        // Codes match the permission helpers. An interrupted request gives empty arrays, which the
        // length checks reject; code 0 needs both storage grants and code 2 needs all three before
        // the source opens.
        switch (requestCode) {
            case 0:
                if ((grantResults.length > 1)
                        &&
                        (grantResults[0] == PackageManager.PERMISSION_GRANTED
                                && grantResults[1] == PackageManager.PERMISSION_GRANTED)) {
                    openGallery(activity, false);
                }
                break;

            case 2:
                if ((grantResults.length > 2)
                        &&
                        (grantResults[0] == PackageManager.PERMISSION_GRANTED
                                && grantResults[1] == PackageManager.PERMISSION_GRANTED
                                && grantResults[2] == PackageManager.PERMISSION_GRANTED)) {
                    imageUri = openCamera(activity, false);
                }
                break;
        }
    }


    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // Also called directly from saveProfile and onOptionsItemSelected to refresh the icon,
        // using the menu kept here.
        this.menu = menu;
        if (editing) {
            menu.findItem(R.id.menu_edit_profile).setIcon(R.drawable.ic_done);
        } else {
            menu.findItem(R.id.menu_edit_profile).setIcon(R.drawable.ic_edit_profile);
        }
        super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.fragment_profile, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // In edit mode, a press saves only when the network is available; otherwise a message
        // shows and edit mode stays on. Every item is reported as handled.
        switch (item.getItemId()) {
            case R.id.menu_edit_profile:
                if (inEditMode) {
                    if (AppUtil.isNetworkAvailable(activity)) {
                        saveProfile();
                    } else {
                        AppUtil.showMessage(activity, "No Internet connection.");
                    }
                } else {
                    editing = true;
                    onPrepareOptionsMenu(menu);
                    inEditMode = true;
                    enableEditing();
                }
                break;
        }
        return true;
    }

    /**
     * Inserts a MediaStore image row to get a uri, then asks the camera app to write there with
     * request code 41. If no camera app is found, the error is logged and the already inserted uri
     * is still returned.
     */
    public Uri openCamera(Activity activity, boolean sectionKey) {
        Uri imageUri = null;
        try {
            ContentValues values = new ContentValues();
            values.put(MediaStore.Images.Media.TITLE, activity.getPackageName());
            imageUri = activity.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            cameraIntent.putExtra("android.intent.extra.screenOrientation", 1);
            cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
            startActivityForResult(cameraIntent, 41);
        } catch (ActivityNotFoundException e) {
            Logger.error(logTag, e.getMessage());
        }
        return imageUri;
    }

    /**
     * Opens the picker with request code 9234 only when external storage is mounted; otherwise
     * nothing happens and no result comes back.
     */
    public void openGallery(Activity activity, boolean sectionKey) {
        String state = Environment.getExternalStorageState();
        if (state.equals(Environment.MEDIA_MOUNTED)) {
            Intent intent = new Intent(
                    Intent.ACTION_PICK,
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            intent.setType("image/*");
            intent.putExtra(Intent.EXTRA_LOCAL_ONLY, true);
            startActivityForResult(intent, 9234);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // After unbind the bound view fields are null, so nothing may touch them once the view is
        // gone.
        ButterKnife.unbind(this);
    }

    @Override
    public void onClick(View view) {
        // The capture button opens the source dialog only in edit mode while it is visible; the
        // dialog's plain item click picks from the gallery and its text item click uses the
        // camera.
        switch (view.getId()) {
            case R.id.iv_capture_img:
                if (inEditMode) {
                    if (ivCaptureImg.getVisibility() == View.VISIBLE) {
                        CustomDialog.showPickerDialog(activity, getString(R.string.warning), getString(R.string.select_image_source), getString(R.string.camera), new IDialogItemClickCallBack() {
                            @Override
                            public void onItemClick() {
                                requestImage(false);
                            }

                            @Override
                            public void onItemClickWithText(String text) {
                                requestImage(true);
                            }
                        });
                    }
                }
                break;
            case R.id.tv_discard:
                // Discard drops the unsaved local picture and reloads, which shows the server
                // picture or the default one.
                prefs.setProfilePicLocal(null);
                loadProfile();
                tv_discard.setVisibility(View.GONE);
                break;
        }
    }
}
