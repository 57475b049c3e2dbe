/*
 * Provides the attachment handling shared by chat message lists: binding attachment views into a
 * MessageAdapter.Holder, downloading audio, media and files, playing audio and previewing images
 * or video. Each download follows the states listed below. State 8 with an http URL moves to 5 and
 * is saved before the transfer starts. Success moves it to 7 with the local path stored as the
 * server URL, and failure moves it back to 8. Every change is persisted with
 * MessageDao.saveMessage so rebinding shows the current state. The preview and media-download
 * methods read views from the shared dialog field, which must be assigned first. Audio playback
 * shares the single audioTimer across all rows.
 */
package com.velvivik.sayhi.adapter;

import android.app.Dialog;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.CountDownTimer;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.VideoView;

import com.velvivik.sayhi.util.AppUtil;
import com.velvivik.sayhi.util.FileUtil;
import com.velvivik.sayhi.util.Logger;
import com.velvivik.sayhi.util.MediaHelper;
import com.velvivik.sayhi.util.MediaPlayerManager;
import com.velvivik.sayhi.zdb.dao.MessageDao;
import com.velvivik.sayhi.zdb.model.Attachment;
import com.velvivik.sayhi.zdb.model.ChatMessage;
import com.velvivik.sayhi.R;

import java.io.File;

// Attachment types: 1 audio, 4 image, 8 video, 9 contact, 10 location, 11 file.
// Download states: 5 downloading, 7 stored locally, 8 remote only.
public class BaseMessageAdapter extends CursorAdapter {



    /**
     * Used for toasts, resources, file creation and downloads by every helper here.
     */
    public Context context;

    private static final String logTag = BaseMessageAdapter.class.getSimpleName();

    public BaseMessageAdapter(Context context, Cursor c, boolean autoRequery) {
        super(context, c, autoRequery);
        this.context = context;
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        return null;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {

    }

    /**
     * Must be set, for example from createFullscreenDialog, before showAttachmentPreview or
     * downloadMedia run, because both call findViewById on it.
     */
    public Dialog dialog;

    /**
     * Builds a new full-screen dialog without a title bar, using the layout that holds iv_preview
     * and vv_preview. The argument is not used, and the result is not stored in the dialog field,
     * so the caller has to assign it.
     */
    public Dialog createFullscreenDialog(Dialog dialog) {
        Dialog d = new Dialog(context, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        d.setContentView(R.layout.dialog_image_preview);
        return d;
    }


    /**
     * One timer for the whole adapter: starting playback finishes any timer still running, which
     * resets whatever attachment that timer belonged to.
     */
    public CountDownTimer audioTimer;

    public void downloadAudio(final MessageAdapter.Holder holder, final Attachment attachment, final ChatMessage msg, final String url) {
        try {
            if (url.startsWith("http://") && attachment.getDownloadStatus() == 8) {
                AppUtil.showToast(context, "Downloading");
                // Saving state 5 before the transfer lets a rebind show progress and makes a
                // repeated tap fall into the do-nothing branch.
                attachment.setDownloadStatus(5);
                MessageDao.saveMessage(msg);
                File file = FileUtil.getInstance().createAudioFile(msg.getSenderId(), context);
                MediaHelper.downloadMediaOnUiThread(context, url, file, new MediaHelper.OnMediaDownloadListener() {
                    @Override
                    public void onDownloaded(String url) {
                        AppUtil.showToast(context, "Downloaded");
                        // Here url is the downloaded local path. It is stored, its duration is
                        // measured for the playback timer, and playback starts right away before
                        // the message is saved.
                        attachment.setDownloadStatus(7);
                        attachment.setServerUrl(url);
                        attachment.setAudioDuration(MediaPlayerManager.getDurationSeconds(url));
                        playAudio(holder, attachment, url, msg);
                        MessageDao.saveMessage(msg);
                    }

                    @Override
                    public void onDownloadError(String exceptionMessage) {
                        // A toast on failure; the attachment goes back to state 8, so a later call
                        // can retry.
                        AppUtil.showToast(context, "Downloading error : " + exceptionMessage);
                        attachment.setDownloadStatus(8);
                        MessageDao.saveMessage(msg);
                    }
                });
            } else if (attachment.getDownloadStatus() != 5) {
                if (attachment.getDownloadStatus() == 7) {
                    if (new File(url).exists()) {
                        playAudio(holder, attachment, attachment.getServerUrl(), msg);
                    }
                } else {
                    AppUtil.showToast(context, context.getString(R.string.text_something_went_wrong));
                }
            }
        } catch (Exception e) {
            // Any failure, such as a null url or attachment, is only logged, so the caller gets no
            // signal.
            Logger.log(logTag, e.getMessage());
        }
    }

    /**
     * The same togglePlayback call is used to start and to stop. The stored isPlaying flag decides
     * which icon and state follow, so the flag must match the player's real state.
     */
    public void playAudio(final MessageAdapter.Holder holder, final Attachment attachment, final String url, final ChatMessage msg) {
        if (attachment.getIsPlaying()) {
            holder.iv_attachment_1.setImageResource(android.R.drawable.ic_media_play);
            MediaPlayerManager.togglePlayback(context, url);
            attachment.setIsPlaying(false);
            MessageDao.saveMessage(msg);
            if (audioTimer != null) {
                // Calling onFinish directly runs the reset at once: isPlaying goes false, the icon
                // becomes ic_action_play (replacing the icon just set), and the timer is cancelled
                // and cleared.
                audioTimer.onFinish();
            }
        } else {
            holder.iv_attachment_1.setImageResource(R.drawable.ic_action_playback);
            MediaPlayerManager.togglePlayback(context, url);
            attachment.setIsPlaying(true);
            MessageDao.saveMessage(msg);
        }

        // This reads the flag just flipped above, so the timer is started only when this call
        // began playback.
        if (attachment.getIsPlaying()) {

            if (audioTimer != null) {
                // Ends a previous clip's timer first. That resets the earlier attachment's flag
                // and icon but does not call togglePlayback.
                audioTimer.onFinish();
            }
            // The duration is whole seconds as a string. A null or non-numeric value makes
            // Long.parseLong throw, and nothing in this method catches it.
            long total = Long.parseLong(attachment.getAudioDuration());

            // resets the play state once the clip's duration has elapsed
            audioTimer = new CountDownTimer((total + 1) * 1000, 1000) {
                public void onTick(long millisUntilFinished) {
                }

                public void onFinish() {
                    attachment.setIsPlaying(false);
                    holder.iv_attachment_1.setImageResource(R.drawable.ic_action_play);
                    audioTimer.cancel();
                    audioTimer = null;
                    MessageDao.saveMessage(msg);
                }
            }.start();
        }
    }

    /**
     * Chooses each attachment type's view state from the stored fields. Visibility changes happen
     * only for states 5 and 7, so other states leave the holder's views as they were.
     */
    public void bindAttachment(MessageAdapter.Holder holder, ChatMessage message) {
        if (message.getAttachment() != null) {
            if (message.getAttachment().getAttachmentType() == 9) {
                // Contacts are stored as "number:name", e.g. "123:Ann" gives number "123" and name
                // "Ann". Without a colon index 1 throws; a name containing a colon is kept whole.
                String[] numberName = message.getAttachment().getLocalUrl().split(":", 2);
                String number = numberName[0];
                String name = numberName[1];
                holder.tv_contact_name.setText(name);
                holder.tv_contact_number.setText(number);
            } else if (message.getAttachment().getAttachmentType() == 4) {
                // The sender's image is shown from its local URL. The receiver sees progress in
                // state 5, the stored file in state 7 when it exists, and otherwise the base64
                // blur preview.
                if (message.get_isSender()) {
                    holder.iv_attachment_1.setImageURI(Uri.parse(message.getAttachment().getLocalUrl()));
                } else {
                    // This check is separate from the next one, so state 5 shows the progress bar
                    // and also falls into the final else that shows the blur image.
                    if (message.getAttachment().getDownloadStatus() == 5) {
                        holder.iv_download.setVisibility(View.GONE);
                        holder.progress_download.setVisibility(View.VISIBLE);
                    }
                    if (message.getAttachment().getDownloadStatus() == 7) {
                        if (new File(message.getAttachment().getServerUrl()).exists()) {
                            holder.iv_attachment_1.setImageURI(Uri.parse(message.getAttachment().getServerUrl()));
                            holder.iv_download.setVisibility(View.GONE);
                            holder.progress_download.setVisibility(View.GONE);
                        } else {
                            holder.iv_attachment_1.setImageBitmap(AppUtil.decodeBase64Bitmap(message.getAttachment().getBlur_image()));
                            holder.iv_download.setVisibility(View.GONE);
                            holder.progress_download.setVisibility(View.GONE);
                        }
                    } else {
                        holder.iv_attachment_1.setImageBitmap(AppUtil.decodeBase64Bitmap(message.getAttachment().getBlur_image()));
                    }
                }
            } else if (message.getAttachment().getAttachmentType() == 8) {
                // The sender shows the video thumbnail. The receiver uses the local URL as the
                // image, with progress shown in state 5 and hidden in state 7.
                if (message.get_isSender()) {
                    holder.iv_attachment_1.setImageURI(Uri.parse(message.getAttachment().getThumbnail()));
                } else {
                    holder.iv_attachment_1.setImageURI(Uri.parse(message.getAttachment().getLocalUrl()));
                    if (message.getAttachment().getDownloadStatus() == 5) {
                        holder.iv_download.setVisibility(View.GONE);
                        holder.progress_download.setVisibility(View.VISIBLE);
                    } else if (message.getAttachment().getDownloadStatus() == 7) {
                        holder.iv_download.setVisibility(View.GONE);
                        holder.progress_download.setVisibility(View.GONE);
                    }
                }
            } else if (message.getAttachment().getAttachmentType() == 1) {
                // The icon follows the saved isPlaying flag, so a recycled row shows play or pause
                // to match the clip's state.
                if (message.getAttachment().getIsPlaying()) {
                    holder.iv_attachment_1.setImageResource(R.drawable.ic_action_playback);
                } else {
                    holder.iv_attachment_1.setImageResource(R.drawable.ic_action_play);
                }
                if (!message.get_isSender()) {
                    if (message.getAttachment().getDownloadStatus() == 5) {
                        holder.iv_download.setVisibility(View.GONE);
                        holder.tv_audio_text.setVisibility(View.VISIBLE);
                        holder.progress_download.setVisibility(View.VISIBLE);
                    } else if (message.getAttachment().getDownloadStatus() == 7) {
                        holder.iv_download.setVisibility(View.GONE);
                        holder.tv_audio_text.setVisibility(View.GONE);
                        holder.progress_download.setVisibility(View.GONE);
                    }
                }
            } else if (message.getAttachment().getAttachmentType() == 10) {
                // Location attachments show the image at the stored server URL.
                holder.iv_attachment_1.setImageURI(Uri.parse(message.getAttachment().getServerUrl()));
            } else if (message.getAttachment().getAttachmentType() == 11) {
                holder.iv_attachment_1.setImageResource(R.drawable.file);
                if (!message.get_isSender()) {
                    if (message.getAttachment().getDownloadStatus() == 5) {
                        holder.iv_download.setVisibility(View.GONE);
                        holder.progress_download.setVisibility(View.VISIBLE);
                    } else if (message.getAttachment().getDownloadStatus() == 7) {
                        holder.iv_download.setVisibility(View.GONE);
                        holder.progress_download.setVisibility(View.GONE);
                    }
                }
            }
        }
    }

    /**
     * Needs the dialog field set. It shows the local file for images (4) or plays it for videos
     * (8). A missing file gives an error toast, and any other type with an existing file changes
     * nothing.
     */
    public void showAttachmentPreview(Attachment attachment) {
        ImageView iv_preview = (ImageView) dialog.findViewById(R.id.iv_preview);
        VideoView vv_preview = (VideoView) dialog.findViewById(R.id.vv_preview);

        if (FileUtil.fileExists(attachment.getLocalUrl())) {
            if (attachment.getAttachmentType() == 4) {
                iv_preview.setImageURI(Uri.parse(attachment.getLocalUrl()));
                iv_preview.setVisibility(View.VISIBLE);
                vv_preview.setVisibility(View.GONE);
            } else if (attachment.getAttachmentType() == 8) {
                vv_preview.setVisibility(View.VISIBLE);
                iv_preview.setVisibility(View.GONE);
                vv_preview.setVideoPath(Uri.parse(attachment.getLocalUrl()).toString());
                vv_preview.start();
            }

        } else {
            AppUtil.showToast(context, context.getString(R.string.text_something_went_wrong));
        }
    }

    /**
     * Handles images (4) and videos (8) in the preview dialog. The network is checked before the
     * state changes, so being offline leaves it at 8 and only shows a toast.
     */
    public void downloadMedia(final Attachment attachment, final ChatMessage msg, final String url) {

        try {
            if (url.startsWith("http://") && attachment.getDownloadStatus() == 8) {

                if (AppUtil.isNetworkAvailable(context)) {
                    attachment.setDownloadStatus(5);
                    MessageDao.saveMessage(msg);
                    // Only types 4 and 8 get a target file; any other type passes null to the
                    // downloader.
                    File file = null;
                    if (attachment.getAttachmentType() == 4) {
                        file = FileUtil.getInstance().createImageFile(msg.getSenderId(), context);
                    } else if (attachment.getAttachmentType() == 8) {
                        file = FileUtil.getInstance().createVideoFile(msg.getSenderId(), context);
                    }


                    // A progress drawable fills the preview while the transfer runs.
                    final ImageView iv_preview = (ImageView) dialog.findViewById(R.id.iv_preview);
                    iv_preview.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_vector_progress_download));
                    iv_preview.setVisibility(View.VISIBLE);
                    MediaHelper.downloadMediaOnUiThread(context, url, file, new MediaHelper.OnMediaDownloadListener() {
                        @Override
                        public void onDownloaded(String url) {
                            final VideoView vv_preview = (VideoView) dialog.findViewById(R.id.vv_preview);
                            // State 7 is set for every type, but only the type 4 and 8 branches
                            // below save it.
                            attachment.setDownloadStatus(7);
                            if (attachment.getAttachmentType() == 4) {
                                iv_preview.setVisibility(View.VISIBLE);
                                vv_preview.setVisibility(View.GONE);
                                attachment.setServerUrl(url);
                                MessageDao.saveMessage(msg);
                                // Decodes the image scaled to the preview's current size instead
                                // of at full resolution.
                                iv_preview.setImageBitmap(AppUtil.decodeSampledBitmap(url, iv_preview.getWidth(), iv_preview.getHeight()));


                            } else if (attachment.getAttachmentType() == 8) {
                                iv_preview.setVisibility(View.GONE);
                                vv_preview.setVisibility(View.VISIBLE);
                                attachment.setServerUrl(url);
                                vv_preview.setVideoURI(Uri.fromFile(new File(url)));
                                vv_preview.start();
                                MessageDao.saveMessage(msg);
                            }
                        }

                        // Failure puts the state back to 8, so a later call can retry.
                        @Override
                        public void onDownloadError(String exceptionMessage) {
                            attachment.setDownloadStatus(8);
                            MessageDao.saveMessage(msg);
                        }
                    });
                } else {
                    AppUtil.showToast(context, context.getString(R.string.text_we_are_not_connected_with_internet));
                }
            } else if (attachment.getDownloadStatus() == 5) {

                // When a download is already running, the preview just shows the progress drawable
                // again.
                ImageView iv_preview = (ImageView) dialog.findViewById(R.id.iv_preview);
                iv_preview.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_vector_progress_download));
                iv_preview.setVisibility(View.VISIBLE);

            } else if (attachment.getDownloadStatus() == 7) {
                // In state 7 the url is the local path stored by onDownloaded.
                if (new File(url).exists()) {

                    ImageView iv_preview = (ImageView) dialog.findViewById(R.id.iv_preview);
                    VideoView vv_preview = (VideoView) dialog.findViewById(R.id.vv_preview);

                    if (attachment.getAttachmentType() == 4) {
                        iv_preview.setVisibility(View.VISIBLE);
                        vv_preview.setVisibility(View.GONE);
                        iv_preview.setImageURI(Uri.fromFile(new File(url)));
                    } else if (attachment.getAttachmentType() == 8) {
                        iv_preview.setVisibility(View.GONE);
                        vv_preview.setVisibility(View.VISIBLE);
                        vv_preview.setVideoURI(Uri.fromFile(new File(url)));
                        vv_preview.start();
                    }
                } else {
                    AppUtil.showToast(context, context.getString(R.string.text_something_went_wrong));
                }
            }
        } catch (Exception e) {
            Logger.log(logTag, e.getMessage());
        }
    }

    private static String downloadFileName(String url) {
        String segment = Uri.parse(url).getLastPathSegment();
        if (segment == null) {
            return null;
        }
        // getLastPathSegment decodes escapes, so a segment may still contain "/". getName keeps
        // only the part after the last one.
        String name = new File(segment).getName();
        // Empty, "." and ".." are not usable as file names and are rejected by throwing.
        if (name.length() == 0 || name.equals(".") || name.equals("..")) {
            throw new IllegalArgumentException("Invalid file name in url: " + url);
        }
        return name;
    }

    /**
     * Downloads type 11 files and opens them. Any URL starting with "http" qualifies here,
     * including https. On success the local path is stored and the file is opened; on failure the
     * state goes back to 8.
     */
    public void downloadFile(final Attachment attachment, final ChatMessage msg, final String url) {
        try {
            if (url.startsWith("http") && attachment.getDownloadStatus() == 8) {
                if (AppUtil.isNetworkAvailable(context)) {
                    File file = null;
                    if (attachment.getAttachmentType() == 11) {
                        // This runs before the state is set to 5, so a rejected name throws into
                        // the catch below and leaves the attachment at 8.
                        file = FileUtil.getInstance().getFile(msg.getSenderId(), context, downloadFileName(url));
                    }
                    attachment.setDownloadStatus(5);
                    MessageDao.saveMessage(msg);


                    MediaHelper.downloadMediaOnUiThread(context, url, file, new MediaHelper.OnMediaDownloadListener() {
                        @Override
                        public void onDownloaded(String url) {
                            attachment.setDownloadStatus(7);

                            if (attachment.getAttachmentType() == 11) {
                                attachment.setServerUrl(url);
                                MessageDao.saveMessage(msg);
                                AppUtil.openFile(context, url);
                            }
                        }

                        @Override
                        public void onDownloadError(String exceptionMessage) {
                            attachment.setDownloadStatus(8);
                            MessageDao.saveMessage(msg);
                        }
                    });
                } else {
                    AppUtil.showToast(context, context.getString(R.string.text_we_are_not_connected_with_internet));
                }
            } else if (attachment.getDownloadStatus() == 5) {
                // download already in progress, nothing to do

            } else if (attachment.getDownloadStatus() == 7) {
                if (new File(url).exists()) {


                    if (attachment.getAttachmentType() == 11) {
                        // In state 7 an existing file is opened again without downloading; a
                        // missing file shows an error toast instead.
                        AppUtil.openFile(context, url);
                    }
                } else {
                    AppUtil.showToast(context, context.getString(R.string.text_something_went_wrong));
                }
            }
        } catch (Exception e) {
            Logger.log(logTag, e.getMessage());
        }
    }

}
