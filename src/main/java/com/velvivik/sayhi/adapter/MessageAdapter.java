/*
 * Turns chat message rows from a cursor into list rows. getViewType sorts each row into one of 15
 * view types using its msgType and _isSender columns. newView inflates the matching layout and
 * tags it with a Holder or DateHolder, and bindView reads that tag back to fill the views for the
 * same type. Binding an unread received row also marks it read in storage, refreshes the room's
 * unread count and sends a status message. Taps on attachments and the invite button open
 * previews, maps, audio, files or an add-contact action, and received media downloads store their
 * state through MessageDao as 5 while running, 7 on success and 8 on failure.
 */
package com.velvivik.sayhi.adapter;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.velvivik.sayhi.R;
import com.velvivik.sayhi.activity.ChatMessageActivity;
import com.velvivik.sayhi.util.AppUtil;
import com.velvivik.sayhi.util.DBUtil;
import com.velvivik.sayhi.util.FileUtil;
import com.velvivik.sayhi.util.Logger;
import com.velvivik.sayhi.util.MediaHelper;
import com.velvivik.sayhi.util.MediaPlayerManager;
import com.velvivik.sayhi.zdb.dao.MessageDao;
import com.velvivik.sayhi.zdb.dao.RoomDao;
import com.velvivik.sayhi.zdb.model.Attachment;
import com.velvivik.sayhi.zdb.model.ChatMessage;
import com.velvivik.sayhi.zzchat.FirebaseWrapper;

import java.io.File;

public class MessageAdapter extends BaseMessageAdapter implements ChatMessageActivity.AudioStopListner {
    private static final String TAG = MessageAdapter.class.getSimpleName();
    /**
     * Built once in the constructor from the given context and used by newView for every
     * inflation.
     */
    private final LayoutInflater inflater;

    public MessageAdapter(Context context) {
        super(context, null, true);
        inflater = LayoutInflater.from(context);
    }

    // View types: 1 and 3-8 show messages sent by the user, 2 and 9-14 received ones, 15 a date row.
    private int getViewType(Cursor cursor) {
        // _isSender is read as text: null or "0" counts as received, and any other value, such as
        // "1", counts as sent.
        String isSenderValue = cursor.getString(cursor.getColumnIndex("_isSender"));
        int msgtype = cursor.getInt(cursor.getColumnIndex("msgType"));

        boolean isSender = false;
        if (isSenderValue != null) {
            isSender = !isSenderValue.equals("0");
        }
        // Starts at 1, so a msgType that matches no branch, such as 5, is shown as a sent text row
        // whichever way the sender flag points. For example, msgType 4 gives 3 when sent and 9
        // when received; the pairs for 0, 8, 1, 11, 9 and 10 follow the same pattern below.
        int viewtype = 1;
        if (msgtype == 0 && isSender) {
            viewtype = 1;
        } else if (msgtype == 0 && !isSender) {
            viewtype = 2;
        } else if (msgtype == 3) {
            viewtype = 15;
        } else if (msgtype == 4 && isSender) {
            viewtype = 3;
        } else if (msgtype == 4 && !isSender) {
            viewtype = 9;
        } else if (msgtype == 8 && isSender) {
            viewtype = 4;
        } else if (msgtype == 8 && !isSender) {
            viewtype = 10;
        } else if (msgtype == 1 && isSender) {
            viewtype = 5;
        } else if (msgtype == 1 && !isSender) {
            viewtype = 11;
        } else if (msgtype == 11 && isSender) {
            viewtype = 6;
        } else if (msgtype == 11 && !isSender) {
            viewtype = 12;
        } else if (msgtype == 9 && isSender) {
            viewtype = 7;
        } else if (msgtype == 9 && !isSender) {
            viewtype = 13;
        } else if (msgtype == 10 && isSender) {
            viewtype = 8;
        } else if (msgtype == 10 && !isSender) {
            viewtype = 14;
        }


        return viewtype;
    }

    /**
     * Updates the read state in three places: the stored message, the room's unread count, and a
     * status message with code 6 sent through FirebaseWrapper. The read flag is saved before
     * countUnreadMessages runs, so a count taken from stored messages already leaves this message
     * out. bindView calls this for every received view type whenever the bound row is still
     * unread.
     */
    private void markAsRead(final ChatMessage message) {
        message.set_isRead(true);
        // Saved by id alone, so the room keeps its last message; only its unread count changes.
        ChatMessage read = new ChatMessage();
        read.set_id(message.get_id());
        read.set_isRead(true);
        MessageDao.saveMessage(read);
        RoomDao.updateUnreadCount(message.getRoomId(), MessageDao.countUnreadMessages(message.getRoomId()));
        FirebaseWrapper.getInstance(context).sendStatusMessage(message, 6);
    }

    /**
     * Sets the raw message text only when the message has a status; with a null status the text
     * view is left as it was. No trimming is done, unlike bindTrimmedText, and only the sent types
     * 1, 6 and 8 use this.
     */
    private void bindText(ChatMessage message, Holder holder) {
        if (message.getMsg_status() != null) {
            holder.tvTextMessage.setText(message.getMsg());
        }
    }

    /**
     * A null or empty message clears the view. Otherwise leading and trailing whitespace is
     * removed before display.
     */
    private void bindTrimmedText(ChatMessage message, Holder holder) {
        if (!TextUtils.isEmpty(message.getMsg()))
            holder.tvTextMessage.setText(message.getMsg().trim());
        else holder.tvTextMessage.setText("");
    }

    /**
     * Called only for sent view types. A null status changes nothing. Otherwise the status icon is
     * shown and the acknowledgement label is hidden and emptied before a status is chosen, so a
     * recycled row does not carry the previous row's label.
     */
    private void bindStatus(ChatMessage message, Holder holder) {
        if (message.getMsg_status() != null) {
            holder.ivMsgStatus.setVisibility(View.VISIBLE);
            holder.tv_msg_ack.setVisibility(View.GONE);
            holder.tv_msg_ack.setText("");
            // Statuses 0 and 4 share the pending icon. A status outside 0 to 4 and 9 leaves the
            // icon background as it was.
            if (message.getMsg_status() == 0 || message.getMsg_status() == 4) {
                holder.ivMsgStatus.setBackgroundResource(R.drawable.ic_msg_pending);
            } else if (message.getMsg_status() == 1) {
                holder.ivMsgStatus.setBackgroundResource(R.drawable.ic_msg_sent);

            } else if (message.getMsg_status() == 2) {
                // The label text is set for delivered and read, but the label stays hidden because
                // its visibility was set to GONE above.
                holder.tv_msg_ack.setText("Delivered ");
                holder.ivMsgStatus.setBackgroundResource(R.drawable.ic_msg_delivered);
            } else if (message.getMsg_status() == 3) {
                holder.tv_msg_ack.setText("Read ");
                holder.ivMsgStatus.setBackgroundResource(R.drawable.ic_msg_read);
            } else if (message.getMsg_status() == 9) {
                holder.ivMsgStatus.setBackgroundResource(R.drawable.ic_msg_failed);
            }
        }
    }

    /**
     * Used by the sent view types to put a tap action on iv_attachment_1. The message goes into
     * the view's tag and is read back on tap, then dispatched on attachment type. Types 8 or 4
     * open the fullscreen preview, 10 opens a map, 1 plays the local audio file and 11 opens the
     * local file; a null attachment or any other type does nothing. Layouts without
     * iv_attachment_1 get no listener.
     */
    private void bindAttachmentClick(ChatMessage message, final Holder holder) {
        if (holder.iv_attachment_1 != null) {
            holder.iv_attachment_1.setTag(message);
            holder.iv_attachment_1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    ChatMessage chatMessage = (ChatMessage) v.getTag();


                    if (chatMessage.getAttachment() != null) {
                        if (chatMessage.getAttachment().getAttachmentType() == 8 ||
                                chatMessage.getAttachment().getAttachmentType() == 4) {

                            // The shared dialog field is passed in and replaced by the result. The
                            // preview is filled and shown only if that dialog is not already on
                            // screen, so a second tap while it is open does nothing.
                            dialog = createFullscreenDialog(dialog);

                            if (!dialog.isShowing()) {
                                Attachment attachment = chatMessage.getAttachment();
                                showAttachmentPreview(attachment);
                                dialog.show();
                            }
                        } else if (chatMessage.getAttachment().getAttachmentType() == 10) {

                            // For type 10 the local URL holds latitude and longitude joined by a
                            // comma. For example, "-33.9,18.4" gives "-33.9" and "18.4".
                            String[] latlong = chatMessage.getAttachment().getLocalUrl().split(",");

                            AppUtil.openInMaps(context, latlong[0], latlong[1], chatMessage.getMsg());

                        } else if (chatMessage.getAttachment().getAttachmentType() == 1) {
                            Attachment attachment = chatMessage.getAttachment();
                            // The local path is made absolute before it is passed to playAudio,
                            // together with the holder captured from this bind.
                            String media_url = new File(attachment.getLocalUrl()).getAbsolutePath();
                            playAudio(holder, attachment, media_url, chatMessage);
                        } else if (chatMessage.getAttachment().getAttachmentType() == 11) {

                            String local_url = chatMessage.getAttachment().getLocalUrl();
                            AppUtil.openFile(context, local_url);
                        }
                    }
                }
            });
        }
    }

    /**
     * The attachment is always bound, but the tap action is installed only when the download
     * status is 7, and removed otherwise. Status 7 is the value the download callbacks below write
     * on success.
     */
    private void bindDownloadClick(final ChatMessage message, Holder holder) {
        // bindAttachment runs first, even for layouts without iv_attachment_1.
        bindAttachment(holder, message);
        if (holder.iv_attachment_1 != null) {
            holder.iv_attachment_1.setTag(message);
            if (message.getAttachment().getDownloadStatus() == 7) {
                holder.iv_attachment_1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Unlike bindAttachmentClick, the dialog is prepared on every tap, before
                        // the attachment type is known.
                        dialog = createFullscreenDialog(dialog);
                        ChatMessage chatMessage = (ChatMessage) view.getTag();
                        if (chatMessage.getAttachment() != null) {


                            if (chatMessage.getAttachment().getAttachmentType() == 8) {

                                Attachment attachment = chatMessage.getAttachment();
                                String url = attachment.getServerUrl();

                                // For types 8 and 4, the stored server URL goes to downloadMedia,
                                // and then the dialog is shown if it is not open yet. The download
                                // callbacks in bindView overwrite that URL with the one they are
                                // given.
                                downloadMedia(attachment, chatMessage, url);

                                if (!dialog.isShowing()) {
                                    dialog.show();
                                }

                            } else if (chatMessage.getAttachment().getAttachmentType() == 4) {
                                Attachment attachment = chatMessage.getAttachment();
                                String url = attachment.getServerUrl();

                                downloadMedia(attachment, chatMessage, url);

                                if (!dialog.isShowing()) {
                                    dialog.show();
                                }

                            } else if (chatMessage.getAttachment().getAttachmentType() == 10) {

                                // Same "lat,long" format as in bindAttachmentClick. For example,
                                // "-33.9,18.4" splits into two parts.
                                String[] latlong = chatMessage.getAttachment().getLocalUrl().split(",");
                                AppUtil.openInMaps(context, latlong[0], latlong[1], chatMessage.getMsg());
                            } else if (chatMessage.getAttachment().getAttachmentType() == 1) {

                                Attachment attachment = chatMessage.getAttachment();
                                String url = attachment.getServerUrl();

                                // Audio goes to downloadAudio together with the holder and does
                                // not use the dialog prepared above.
                                downloadAudio(holder, attachment, chatMessage, url);
                            } else if (chatMessage.getAttachment().getAttachmentType() == 11) {
                                Attachment attachment = chatMessage.getAttachment();
                                String url = attachment.getServerUrl();


                                downloadFile(attachment, chatMessage, url);
                            }
                        }
                    }
                });
            } else {
                // Removing the listener matters because rows are recycled. Without it, a row whose
                // download status is not 7 would keep the tap action installed for an earlier row.
                holder.iv_attachment_1.setOnClickListener(null);
            }

        }
    }

    /**
     * Called through ChatMessageActivity.AudioStopListner. Playback is stopped first; then, if an
     * audio timer exists, its onFinish is called directly so its finishing step runs now.
     */
    @Override
    public void stopAudio() {
        MediaPlayerManager.stopPlayback();
        if (audioTimer != null) {
            audioTimer.onFinish();
        }
    }


    /**
     * Works out the view type again from the same row that newView classified, so the holder cast
     * matches: 15 expects a DateHolder tag and every other type a Holder. The list reuses a view
     * only for rows with the same getItemViewType, which keeps that cast valid for recycled rows.
     */
    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        int viewType = getViewType(cursor);
        // A message object is built from the row on each bind; the listeners created below capture
        // this object or store it in view tags.
        ChatMessage message = DBUtil.cursorToObject(cursor, ChatMessage.class);

        switch (viewType) {
            case 15: {
                DateHolder dateHolder = (DateHolder) view.getTag();
                dateHolder.tvDate.setText(AppUtil.formatDayLabel(message.getTime()));
            }
            break;
            case 2:
            case 9:
            case 10:
            case 11:
            case 12:
            case 13:
            case 14:
            case 1:
            case 3:
            case 4:
            case 6:
            case 5:
            case 7:
            case 8: {
                Holder holder = (Holder) view.getTag();

                // Every message row, sent or received, shows its time before the type-specific
                // binding.
                holder.tvTime.setText(AppUtil.formatTime(message.getTime()));

                switch (viewType) {
                    case 1:

                        bindText(message, holder);
                        bindStatus(message, holder);
                        break;
                    case 2:

                        bindTrimmedText(message, holder);
                        // Showing an unread received row is what marks it read: storage, the room
                        // count and the status message are all updated during binding.
                        if (!message.get_isRead()) {
                            markAsRead(message);
                        }
                        break;


                    // Sent contact row: no text, but status, attachment and tap action.
                    case 7: {

                        bindStatus(message, holder);
                        bindAttachment(holder, message);
                        bindAttachmentClick(message, holder);
                        break;
                    }

                    case 3: {


                        // The upload bar is shown first and hidden only when upload_progress is
                        // exactly 100; a null value or, for example, 40 leaves it visible. Cases
                        // 4, 6 and 5 repeat this rule.
                        holder.progress_upload.setVisibility(View.VISIBLE);

                        Attachment attachment = message.getAttachment();
                        if (attachment.getUpload_progress() != null) {
                            if (attachment.getUpload_progress() == 100) {
                                holder.progress_upload.setVisibility(View.GONE);
                            }

                        }

                        bindStatus(message, holder);
                        bindAttachment(holder, message);
                        bindAttachmentClick(message, holder);

                        break;
                    }
                    case 4: {

                        holder.progress_upload.setVisibility(View.VISIBLE);

                        Attachment attachment = message.getAttachment();
                        if (attachment.getUpload_progress() != null) {
                            if (attachment.getUpload_progress() == 100) {
                                holder.progress_upload.setVisibility(View.GONE);
                            }

                        }

                        bindStatus(message, holder);
                        bindAttachment(holder, message);
                        bindAttachmentClick(message, holder);
                        break;
                    }
                    case 6: {

                        holder.progress_upload.setVisibility(View.VISIBLE);

                        Attachment attachment = message.getAttachment();
                        if (attachment.getUpload_progress() != null) {
                            if (attachment.getUpload_progress() == 100) {
                                holder.progress_upload.setVisibility(View.GONE);
                            }

                        }

                        // The file row also binds the message text, subject to bindText's status
                        // check.
                        bindText(message, holder);
                        bindStatus(message, holder);

                        bindAttachment(holder, message);
                        bindAttachmentClick(message, holder);
                        break;

                    }
                    case 10: {

                        // Received video: the download icon and progress bar are made visible on
                        // every bind, whatever the stored download status. Taps on the attachment
                        // act only once that status is 7.
                        holder.iv_download.setVisibility(View.VISIBLE);
                        holder.progress_download.setVisibility(View.VISIBLE);
                        bindDownloadClick(message, holder);
                        if (!message.get_isRead()) {
                            markAsRead(message);
                        }
                        holder.iv_download.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Status 5 is set on the message and saved before the request
                                // starts, so it is stored before either callback can run.
                                message.getAttachment().setDownloadStatus(5);


                                MessageDao.updateMessage(message);


                                String url = message.getAttachment().getServerUrl();
                                // The target file is created per sender as a video file; cases 9,
                                // 11 and 12 differ mainly in which FileUtil method they call.
                                File file = FileUtil.getInstance().createVideoFile(message.getSenderId(), MessageAdapter.this.context);
                                MediaHelper.downloadMedia(MessageAdapter.this.context, url, file, new MediaHelper.OnMediaDownloadListener() {
                                    @Override
                                    public void onDownloaded(String url) {
                                        message.getAttachment().setDownloadStatus(7);
                                        // The URL given to the callback replaces the server URL.
                                        // This stored value is what bindDownloadClick later reads
                                        // for taps once the status is 7.
                                        message.getAttachment().setServerUrl(url);
                                        MessageDao.updateMessage(message);
                                    }

                                    @Override
                                    public void onDownloadError(String errorResp) {
                                        // A failure stores status 8, so bindDownloadClick removes
                                        // the attachment's tap action the next time this row is
                                        // bound.
                                        message.getAttachment().setDownloadStatus(8);
                                        MessageDao.updateMessage(message);
                                        Logger.error(TAG, "onDownloadFail() called with: err = [" + errorResp + "]");
                                    }
                                });

                            }
                        });
                        break;
                    }

                    case 13: {

                        // Received contact: this case marks the row read before bindDownloadClick,
                        // while the other received media cases bind first.
                        if (!message.get_isRead()) {
                            markAsRead(message);
                        }
                        bindDownloadClick(message, holder);
                        // btn_invite is an optional binding, so a layout without it simply gets no
                        // invite action.
                        if (holder.btn_invite != null) {
                            holder.btn_invite.setTag(message);

                            holder.btn_invite.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // The message comes from the button's tag, set on each bind,
                                    // so the action follows the row's current message.
                                    ChatMessage msg = (ChatMessage) v.getTag();
                                    // The local URL holds "number:name". For example,
                                    // "5550100:Sam" gives number "5550100" and name "Sam"; a name
                                    // containing a colon is kept whole.
                                    String[] numberName = msg.getAttachment().getLocalUrl().split(":", 2);
                                    String name = numberName[1];
                                    String number = numberName[0];

                                    AppUtil.addContact(MessageAdapter.this.context, number, name);

                                }
                            });
                        }

                        break;
                    }
                    case 9: {

                        holder.iv_download.setVisibility(View.VISIBLE);
                        holder.progress_download.setVisibility(View.VISIBLE);
                        bindDownloadClick(message, holder);
                        if (!message.get_isRead()) {
                            markAsRead(message);
                        }
                        holder.iv_download.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                message.getAttachment().setDownloadStatus(5);


                                MessageDao.updateMessage(message);


                                String url = message.getAttachment().getServerUrl();
                                // Received image: same download flow as video, with the target
                                // file from createImageFile.
                                File file = FileUtil.getInstance().createImageFile(message.getSenderId(), MessageAdapter.this.context);
                                MediaHelper.downloadMedia(MessageAdapter.this.context, url, file, new MediaHelper.OnMediaDownloadListener() {
                                    @Override
                                    public void onDownloaded(String url) {
                                        message.getAttachment().setDownloadStatus(7);
                                        message.getAttachment().setServerUrl(url);
                                        MessageDao.updateMessage(message);
                                    }

                                    @Override
                                    public void onDownloadError(String errorResp) {
                                        message.getAttachment().setDownloadStatus(8);
                                        MessageDao.updateMessage(message);
                                        Logger.error(TAG, "onDownloadFail() called with: err = [" + errorResp + "]");
                                    }
                                });

                            }
                        });
                        break;
                    }
                    case 5:

                        holder.progress_upload.setVisibility(View.VISIBLE);

                        // Declared without a block, this variable is in scope for the rest of the
                        // switch, so a later case declaring its own attachment needs braces.
                        Attachment attachment = message.getAttachment();
                        if (attachment.getUpload_progress() != null) {
                            if (attachment.getUpload_progress() == 100) {
                                holder.progress_upload.setVisibility(View.GONE);
                            }

                        }

                        bindStatus(message, holder);
                        bindAttachment(holder, message);
                        bindAttachmentClick(message, holder);
                        break;
                    case 11: {

                        holder.iv_download.setVisibility(View.VISIBLE);
                        holder.progress_download.setVisibility(View.VISIBLE);
                        // Received audio also shows tv_audio_text, in addition to the download
                        // icon and bar.
                        holder.tv_audio_text.setVisibility(View.VISIBLE);
                        bindDownloadClick(message, holder);
                        if (!message.get_isRead()) {
                            markAsRead(message);
                        }
                        holder.iv_download.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                message.getAttachment().setDownloadStatus(5);


                                MessageDao.updateMessage(message);


                                String url = message.getAttachment().getServerUrl();
                                File file = FileUtil.getInstance().createAudioFile(message.getSenderId(), MessageAdapter.this.context);

                                MediaHelper.downloadMedia(MessageAdapter.this.context, url, file, new MediaHelper.OnMediaDownloadListener() {
                                    @Override
                                    public void onDownloaded(String url) {

                                        message.getAttachment().setDownloadStatus(7);
                                        message.getAttachment().setServerUrl(url);
                                        MessageDao.updateMessage(message);
                                    }

                                    @Override
                                    public void onDownloadError(String errorResp) {
                                        message.getAttachment().setDownloadStatus(8);
                                        MessageDao.updateMessage(message);
                                        Logger.error(TAG, "onDownloadFail() called with: err = [" + errorResp + "]");
                                    }
                                });

                            }
                        });
                    }

                    break;

                    case 12:
                        holder.iv_download.setVisibility(View.VISIBLE);
                        holder.progress_download.setVisibility(View.VISIBLE);
                        // Received file rows show trimmed text and, like the other received media,
                        // the download icon and progress bar.
                        bindTrimmedText(message, holder);
                        bindDownloadClick(message, holder);
                        if (!message.get_isRead()) {
                            markAsRead(message);
                        }
                        holder.iv_download.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                message.getAttachment().setDownloadStatus(5);


                                MessageDao.updateMessage(message);


                                String url = message.getAttachment().getServerUrl();
                                // The message text is passed to getFile together with the sender
                                // id when the download target is made.
                                File file = FileUtil.getInstance().getFile(message.getSenderId(), MessageAdapter.this.context, message.getMsg());
                                MediaHelper.downloadMedia(MessageAdapter.this.context, url, file, new MediaHelper.OnMediaDownloadListener() {
                                    @Override
                                    public void onDownloaded(String url) {
                                        message.getAttachment().setDownloadStatus(7);
                                        message.getAttachment().setServerUrl(url);
                                        MessageDao.updateMessage(message);
                                    }

                                    @Override
                                    public void onDownloadError(String errorResp) {
                                        message.getAttachment().setDownloadStatus(8);
                                        MessageDao.updateMessage(message);
                                        Logger.error(TAG, "onDownloadFail() called with: err = [" + errorResp + "]");
                                    }
                                });

                            }
                        });
                        break;

                    // Sent location: text and status, then the attachment, whose tap (type 10)
                    // opens the map.
                    case 8: {
                        bindText(message, holder);
                        bindStatus(message, holder);
                        bindAttachment(holder, message);
                        bindAttachmentClick(message, holder);
                    }
                    break;

                    case 14: {
                        // Received location has no download icon; its tap action depends on
                        // bindDownloadClick seeing download status 7.
                        bindTrimmedText(message, holder);
                        bindDownloadClick(message, holder);
                        if (!message.get_isRead()) {
                            markAsRead(message);
                        }
                    }
                    break;

                }
            }
        }
    }

    /**
     * Uses the same classification as newView and bindView, so the list keeps recycled views
     * within rows of one type and the holder casts in bindView hold.
     */
    @Override
    public int getItemViewType(int position) {
        Cursor cursor = (Cursor) getItem(position);
        return getViewType(cursor);
    }

    /**
     * Type values run from 1 to 15 and 0 is never produced, so 16 keeps every value below the
     * count, as the list requires of getItemViewType.
     */
    @Override
    public int getViewTypeCount() {
        return 16;
    }

    /**
     * Inflates the layout for the row's type without a parent and tags the view with a holder that
     * looks up its views once, so bindView only reads fields. getViewType returns only 1 to 15 and
     * each has a case here, so the null start value is not what gets returned.
     */
    @Override
    public View newView(Context context, Cursor cursor, ViewGroup viewGroup) {
        View v = null;
        int viewType = getViewType(cursor);
        switch (viewType) {
            case 1: {
                v = inflater.inflate(R.layout.itm_msg_text_sent, null, false);
                v.setTag(new Holder(v));
            }
            break;
            case 2: {
                v = inflater.inflate(R.layout.itm_msg_text_received, null, false);
                v.setTag(new Holder(v));
            }
            break;
            case 7: {
                v = inflater.inflate(R.layout.itm_msg_contact_sent, null, false);
                v.setTag(new Holder(v));
            }
            break;
            case 3: {
                v = inflater.inflate(R.layout.itm_msg_image_sent, null, false);
                v.setTag(new Holder(v));
            }
            break;
            case 4: {
                v = inflater.inflate(R.layout.itm_msg_video_sent, null, false);
                v.setTag(new Holder(v));
            }
            break;
            case 6: {
                v = inflater.inflate(R.layout.itm_msg_file_sent, null, false);
                v.setTag(new Holder(v));
            }
            break;
            case 5: {
                v = inflater.inflate(R.layout.itm_msg_audio_sent, null, false);
                v.setTag(new Holder(v));

            }
            break;

            case 8: {
                v = inflater.inflate(R.layout.itm_msg_location_sent, null, false);
                v.setTag(new Holder(v));
            }
            break;


            case 13: {
                v = inflater.inflate(R.layout.itm_msg_contact_received, null, false);
                v.setTag(new Holder(v));
            }
            break;

            case 11: {
                v = inflater.inflate(R.layout.itm_msg_audio_received, null, false);
                v.setTag(new Holder(v));

            }
            break;


            case 9: {
                v = inflater.inflate(R.layout.itm_msg_image_received, null, false);
                v.setTag(new Holder(v));
            }
            break;
            case 10: {
                v = inflater.inflate(R.layout.itm_msg_video_received, null, false);
                v.setTag(new Holder(v));
            }
            break;

            case 12: {
                v = inflater.inflate(R.layout.itm_msg_file_received, null, false);
                v.setTag(new Holder(v));
            }
            break;

            case 14: {
                v = inflater.inflate(R.layout.itm_msg_location_received, null, false);
                v.setTag(new Holder(v));
            }
            break;

            case 15: {
                v = inflater.inflate(R.layout.itm_msg_date, null, false);
                v.setTag(new DateHolder(v));
            }
            break;

        }
        return v;
    }

    /**
     * One holder class serves all fourteen message layouts. Its views are looked up as optional,
     * so any view a layout lacks leaves its field null. Fields used without null checks must exist
     * in every layout of the view types that use them.
     */
    public class Holder {

        @Bind(R.id.message_text)
        TextView tvTextMessage;
        @Bind(R.id.message_time)
        TextView tvTime;

        /**
         * Shown for sent media until the attachment's upload_progress reaches 100.
         */
        @Bind(R.id.progress_upload)
        ProgressBar progress_upload;

        /**
         * On received media, tapping it starts the download and the stored status updates.
         */
        @Bind(R.id.iv_download)
        ImageView iv_download;

        @Bind(R.id.tv_audio_text)
        TextView tv_audio_text;

        @Bind(R.id.progress_download)
        ProgressBar progress_download;

        @Bind(R.id.iv_msg_status)
        ImageView ivMsgStatus;

        @Bind(R.id.tv_contact_name)
        TextView tv_contact_name;
        @Bind(R.id.tv_contact_number)
        TextView tv_contact_number;

        @Bind(R.id.btn_contact_invite)
        Button btn_invite;
        /**
         * Receives Delivered or Read text in bindStatus, which keeps it hidden.
         */
        @Bind(R.id.tv_msg_ack)
        TextView tv_msg_ack;

        /**
         * Main attachment view; its tag holds the bound message for the tap handlers.
         */
        @Bind(R.id.iv_attachment_1)
        ImageView iv_attachment_1;
        @Bind(R.id.iv_attachment_2)
        ImageView iv_attachment_2;

        /**
         * Binds the fields once per inflated view; recycled rows reuse them.
         */
        Holder(View view) {
            ButterKnife.bind(this, view);
        }
    }

    /**
     * Holder for date rows (type 15). Its one view is required, so a date layout lacking it fails
     * when it is bound.
     */
    public class DateHolder {

        @Bind(R.id.tv_chat_days_label)
        TextView tvDate;


        DateHolder(View view) {
            ButterKnife.bind(this, view);
        }
    }
}
