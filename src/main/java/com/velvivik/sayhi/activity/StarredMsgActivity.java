/*
 * Lists starred chat messages from a cursor loader and lets a long press copy, forward or delete
 * one. The starred loader from MessageDao feeds onLoadFinished, which passes the cursor to
 * onMessagesLoaded. That method swaps the cursor into MessageAdapter and chooses how to scroll
 * using isNearBottom, which the scroll listener keeps current. A long press turns the row's cursor
 * into a ChatMessage and acts on it through a two-option dialog.
 */
package com.velvivik.sayhi.activity;

import android.annotation.TargetApi;
import android.app.LoaderManager;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.Loader;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.velvivik.sayhi.R;
import com.velvivik.sayhi.adapter.MessageAdapter;
import com.velvivik.sayhi.util.DBUtil;
import com.velvivik.sayhi.util.FileUtil;
import com.velvivik.sayhi.zDialog.CustomDialog;
import com.velvivik.sayhi.zListener.IDialogItemClickCallBack;
import com.velvivik.sayhi.zdb.dao.MessageDao;
import com.velvivik.sayhi.zdb.model.Attachment;
import com.velvivik.sayhi.zdb.model.ChatMessage;

import java.util.HashMap;

public class StarredMsgActivity extends BaseActivity implements LoaderManager.LoaderCallbacks,
        AdapterView.OnItemLongClickListener {

    @Bind(R.id.toolbar)
    Toolbar toolbar;
    @Bind(R.id.tvEmpty)
    TextView tvEmpty;
    @Bind(R.id.lvChat)
    ListView lvChat;

    private MessageAdapter adapter;
    private int maxCount;
    /**
     * The last non-empty cursor; while it is null, the next non-empty load counts as the first and
     * jumps to the end.
     */
    private Cursor cursor;
    /**
     * Set by the scroll listener; true while the last visible row is within five rows of the end.
     */
    private boolean isNearBottom;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_starred_msg);
        ButterKnife.bind(this);

        setSupportActionBar(toolbar);
        setTitle("Starred Message");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        lvChat.setOnItemLongClickListener(this);
        adapter = new MessageAdapter(this);
        lvChat.setAdapter(adapter);
        lvChat.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {

                // Example: 50 rows, first visible 40 and 6 visible gives 46 > 45, so near the
                // bottom; first visible 38 gives 44, which is not.
                if (firstVisibleItem + visibleItemCount > totalItemCount - 5) {
                    isNearBottom = true;
                } else {
                    isNearBottom = false;
                }
            }
        });
        // Loader id 0 with no arguments; the LoaderManager calls onCreateLoader and then delivers
        // results to onLoadFinished.
        getLoaderManager().initLoader(0, null, this);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int i, Bundle bundle) {
        return MessageDao.createStarredLoader();
    }

    @Override
    public void onLoadFinished(Loader loader, Object o) {
        // The raw LoaderCallbacks types force the cast of the result to Cursor here.
        onMessagesLoaded(loader, (Cursor) o);
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    private void scrollList(int offset) {
        // An offset of 0 selects position getCount(), one past the last row index; any other
        // offset scrolls the list by that many pixels and refreshes the adapter.
        if (offset == 0) {
            lvChat.setSelection(adapter.getCount());
        } else {
            lvChat.scrollListBy(offset);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * A null or empty result empties the adapter and sets the empty view. The first
     * load jumps to the end, and later loads scroll 40 px unless the user is near the bottom.
     * maxCount only ever grows.
     */
    public void onMessagesLoaded(Loader<Cursor> loader, Cursor newCursor) {
        if (newCursor != null && newCursor.getCount() > 0) {
            adapter.swapCursor(newCursor);

            if (maxCount < newCursor.getCount()) {
                maxCount = newCursor.getCount();
            }

            if (cursor == null) {
                scrollList(0);
            } else {
                if (!isNearBottom) {
                    scrollList(40);
                }
            }
            cursor = newCursor;
        }else {
            adapter.swapCursor(newCursor);
            lvChat.setEmptyView(tvEmpty);
        }
    }

    @Override
    public void onLoaderReset(Loader loader) {
        // The loader's cursor is taken out of the adapter here, as the LoaderManager expects once
        // that data is no longer valid.
        adapter.swapCursor(null);
    }


    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int pos, long id) {
        // The row item is the cursor positioned at pos, converted to a ChatMessage; it is final so
        // the dialog callbacks can use it.
        final ChatMessage message =
                DBUtil.cursorToObject((Cursor) parent.getItemAtPosition(pos), ChatMessage.class);
        // onItemClick deletes the attachment file and the message row. onItemClickWithText copies
        // the text for msgType 0 and forwards any other message.
        CustomDialog.showSimpleDialog(this, "", message.getMsgType() == 0 ? "Copy" : "Forward", "Delete", new IDialogItemClickCallBack() {
            @Override
            public void onItemClick() {
                if (message != null) {
                    if (message.getAttachment() != null) {
                        Attachment att = message.getAttachment();
                        // The attachment file is removed before the row, with the sender flag
                        // passed to deleteAttachment.
                        FileUtil.getInstance().deleteAttachment(att, message.get_isSender());
                    }
                    MessageDao.deleteMessage(message.get_id(), message.getRoomId());
                }
            }

            @Override
            public void onItemClickWithText(String str) {
                //Copy Message
                if (message != null && message.getMsgType() == 0){
                    ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                    // Only the message text goes to the clipboard, as plain text with the label
                    // "label".
                    ClipData clip = ClipData.newPlainText("label", message.getMsg());
                    clipboard.setPrimaryClip(clip);
                } else if (message != null) {
                    // The message goes to ForwardMessageActivity as a one-entry map keyed 0 inside
                    // a Serializable extra, so ChatMessage must be serializable too.
                    HashMap<Integer, ChatMessage> forward = new HashMap<>();
                    forward.put(0, message);
                    startActivity(new Intent(StarredMsgActivity.this, ForwardMessageActivity.class).putExtra("forward", forward));
                }
            }
        });
        // Returning true consumes the long press, so no ordinary item click follows it.
        return true;
    }
}
