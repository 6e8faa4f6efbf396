/*
 * Shows a one-to-one message thread with the user whose id and name arrive in the launch intent,
 * loads history from the server, and sends text, emoticon and image messages. Fetch and send go
 * through RequestClient with HttpSuccessDelegator callbacks. Each successful response merges its
 * messages into the shared datas list, drops repeats by creation time (tracked separately for own
 * and other messages), sorts by time and then posts a code to DirectMessageHandler, which
 * refreshes DirectAdapter and scrolls the list. A non-focusable PopupWindow, sized to the measured
 * soft-keyboard height, holds either an emoticon pager or a gallery/camera pane, and currentState
 * records which one is active. A global layout listener tracks the keyboard's height and closes
 * the popup when the keyboard shrinks.
 */
package com.galranex.wawa.activity;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.EditorInfo;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.common.util.FileUtils;
import com.common.util.ImageUtils;
import com.galranex.wawa.R;
import com.galranex.wawa.WawaApplication;
import com.galranex.wawa.abs.AuthorizableActivity;
import com.galranex.wawa.model.DirectMessageList;
import com.galranex.wawa.model.DirectMessageList.DirectMessage;
import com.galranex.wawa.model.Emoticons;
import com.galranex.wawa.net.HttpSuccessDelegator;
import com.galranex.wawa.net.NetConstants;
import com.galranex.wawa.net.RequestClient;
import com.galranex.wawa.util.AppInfoUtil;
import com.galranex.wawa.util.DateUtil;
import com.galranex.wawa.util.EmoticonsUtil;
import com.galranex.wawa.util.ImageLoaderHelper;
import com.galranex.wawa.view.CircleImageView;
import com.loopj.android.http.RequestParams;
import com.privania.app.camera.ui.AlbumActivity;
import com.privania.app.model.PhotoItem;
import com.privania.base.util.DialogHelper;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.entity.StringEntity;

import pl.droidsonroids.gif.GifImageView;

public class DirectMessageActivity extends AuthorizableActivity implements OnClickListener {
    /**
     * Extra key under which the album screen returns the chosen PhotoItem; sendIamge reads it for
     * gallery results.
     */
    public static final String INTENT_PHOTO_ITEM = "intent photo item";
    /**
     * Key for the partner id written by toDirectMessageActivity and read in initView.
     */
    private static final String INTENT_USER_ID = "intent_user_id";
    /**
     * Key for the partner name, shown in the title and inserted into the send-image confirmation
     * text.
     */
    private static final String INTENT_USER_NAME = "intent_user_name";
    /**
     * Boolean extra set to true when AlbumActivity is started from the gallery pane.
     */
    public static final String INTENT_DIRECT_MESSAGE = "intent direct message";
    private Emoticons emoticons;

    /**
     * Popup and cover height in pixels. It starts from the keyboard_height dimension, and
     * changeKeyboardHeight replaces it only with values above 100.
     */
    private int keyboardHeight;

    private View popUpView;

    private View emotionPane;

    private View galleryPane;

    private ImageView ivCommentEmoji;

    private ImageView ivCommentImage;

    private ImageView ivCommentGallery;

    /**
     * One of the STATE_ constants. onClick uses it to decide whether an icon tap toggles the popup
     * or only switches the visible pane.
     */
    private int currentState;

    private static final int STATE_NONE = 0;

    private static final int STATE_EMOTION = 1;

    private static final int STATE_GALLERY = 2;

    /**
     * FROM_GALLERY and FROM_CAMERA tell sendIamge whether to read the image from the returned
     * PhotoItem or from temPhoto.
     */
    private static final int FROM_GALLERY = 1;

    private static final int FROM_CAMERA = 2;

    private TextView tvTitle;

    private PopupWindow popupWindow;

    private LayoutInflater mInflater;

    private LinearLayout parentLayout;

    /**
     * Layout view that gets the keyboard height. operatePopupView shows it only when the popup
     * opens with the keyboard hidden, and the popup's dismiss listener hides it again.
     */
    private LinearLayout emoticonsCover;

    private PtrClassicFrameLayout ptrframe;

    private EditText etComment;

    private ListView lv;

    /**
     * nextId is the paging cursor from the last history response, sent as next_id on the next
     * pull. curPosition is the last row index saved when a pull starts, used to set the scroll
     * position afterwards.
     */
    private int nextId, curPosition;

    /**
     * Holds the most recent history response; only getDirMessage writes it.
     */
    private DirectMessageList directMessageList;

    /**
     * The single message list shared by all three response callbacks and DirectAdapter; it is
     * re-sorted ascending by creation time after every merge.
     */
    private List<DirectMessageList.DirectMessage> datas;

    /**
     * The handler holds the activity only weakly, and handleMessage does nothing once the referent
     * has been cleared.
     */
    private DirectMessageHandler handler = new DirectMessageHandler(new WeakReference<DirectMessageActivity>(this));

    /**
     * True from the start of a pull-to-refresh until the next MSG_UPDATE_GET_UI. That message then
     * uses curPosition instead of jumping to the newest row.
     */
    private boolean isPtr = false;

    /**
     * Map used as a set of creation-time strings of own messages. A fetched own message is added
     * to datas only if its time is not already present, so re-fetched pages do not duplicate rows.
     */
    private Map<String, String> mapMe;

    /**
     * Same role as mapMe for the partner's messages. An own message and a partner message with
     * equal times are both kept, but two partner messages with equal times keep only the first.
     */
    private Map<String, String> mapOther;

    private DirectAdapter adapter;

    /**
     * Partner id appended to every request URL; it is 0 when the intent carries no id.
     */
    private int userId;

    /**
     * Order matters here. emoticonsCover must be found before changeKeyboardHeight sets its
     * layout. The popup must exist before checkKeyboardHeight registers its listener, because that
     * listener and onClick both call popupWindow.
     */
    private void initView() {
        userId = getIntent().getIntExtra(INTENT_USER_ID, 0);
        emoticons = EmoticonsUtil.getInstance().getEmoticons();
        mInflater = LayoutInflater.from(this);
        String userName = getIntent().getStringExtra(INTENT_USER_NAME);
        ImageView ivLeft = (ImageView)findViewById(R.id.ivLeft);
        ivCommentImage = (ImageView)findViewById(R.id.ivCommentImage);
        ivCommentEmoji = (ImageView)findViewById(R.id.ivCommentEmoji);
        ivCommentGallery = (ImageView)findViewById(R.id.ivCommentGallery);
        // Sends the field text as type 1 and clears the field. postNewDirMessage omits blank
        // content but still sends the request with its type.
        findViewById(R.id.send).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                postNewDirMessage(1, etComment.getText().toString(), null);
                etComment.setText("");
            }
        });
        ivLeft.setImageResource(R.drawable.icon_back);
        ivLeft.setOnClickListener(this);
        ivCommentEmoji.setOnClickListener(this);
        ivCommentGallery.setOnClickListener(this);
        ivCommentImage.setOnClickListener(this);
        tvTitle = (TextView)findViewById(R.id.tvTitle);
        tvTitle.setText(userName);
        etComment = (EditText)findViewById(R.id.etComment);
        etComment.setOnClickListener(this);

        // Send message from keyboard
        etComment.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                // Accepts the keyboard's send action, IME_NULL, or an Enter key-down event, so a
                // hardware Enter sends on the down stroke.
                if (actionId == EditorInfo.IME_ACTION_SEND || actionId == EditorInfo.IME_NULL
                        || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER
                                && event.getAction() == KeyEvent.ACTION_DOWN)) {
                    postNewDirMessage(1, etComment.getText().toString(), null);
                    etComment.setText("");
                    handled = true;
                }
                return handled;

            }
        });

        findViewById(R.id.titlebar_button_left).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Pull-to-refresh container around the message list; it loads older history.
        ptrframe = (PtrClassicFrameLayout)findViewById(R.id.comment_ptrframe);
        // Horizontal drags do not start a pull.
        ptrframe.disableWhenHorizontalMove(true);
        ptrframe.setPtrHandler(new PtrHandler() {

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                // Saves the last index before older messages are merged in, for the scroll
                // calculation in MSG_UPDATE_GET_UI.
                curPosition = datas.size() - 1;
                isPtr = true;
                // Routes the fetch through the handler with nextId as arg1, which becomes next_id
                // in getDirMessage.
                handler.sendMessage(handler.obtainMessage(DirectMessageHandler.MSG_GET_DIR_MESSAGE, nextId, 0));
            }

            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // A pull is allowed only when the list content is scrolled to its top.
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
            }
        });

        lv = (ListView)findViewById(R.id.comment_list);
        mapOther = new HashMap<String, String>();
        mapMe = new HashMap<String, String>();
        datas = new ArrayList<DirectMessageList.DirectMessage>();
        adapter = new DirectAdapter(this, datas);
        lv.setAdapter(adapter);
        // The first load requests next_id 0, and its result scrolls to the newest row because
        // isPtr is still false.
        handler.sendMessage(handler.obtainMessage(DirectMessageHandler.MSG_GET_DIR_MESSAGE, 0, 0));

        parentLayout = (LinearLayout)findViewById(R.id.list_parent);
        emoticonsCover = (LinearLayout)findViewById(R.id.llEmoticons);

        popUpView = getLayoutInflater().inflate(R.layout.emoticons_pop_view, null);
        emotionPane = popUpView.findViewById(R.id.emotion_panel);
        galleryPane = popUpView.findViewById(R.id.gallery_panel);
        galleryPane.findViewById(R.id.galley).setOnClickListener(this);
        galleryPane.findViewById(R.id.camera).setOnClickListener(this);
        // getDimension returns pixels. This seeds the popup height before the keyboard has ever
        // been measured.
        float popUpheight = getResources().getDimension(R.dimen.keyboard_height);
        changeKeyboardHeight((int)popUpheight);
        // Builds the emoticon pager and the popup window itself.
        initPopView();

        // Registers the layout listener that measures the keyboard and updates keyboardHeight.
        checkKeyboardHeight(parentLayout);
    }

    /**
     * Entry point for opening a conversation. Both extras are required for a meaningful title and
     * for the request URLs.
     */
    public static void toDirectMessageActivity(Context ctx, int userId, String name) {
        Intent i = new Intent(ctx, DirectMessageActivity.class);
        i.putExtra(INTENT_USER_ID, userId);
        i.putExtra(INTENT_USER_NAME, name);
        ctx.startActivity(i);
    }

    /**
     * Orders messages by the time DateUtil parses from each created string, giving oldest first,
     * newest last. The sorts run after each merge, because older pages are appended at the end of
     * datas.
     */
    private Comparator timelineComparator = new Comparator<DirectMessage>() {
        @Override
        public int compare(DirectMessage lhs, DirectMessage rhs) {
            Date date1 = DateUtil.stringToDate(lhs.getCreated());
            Date date2 = DateUtil.stringToDate(rhs.getCreated());
            // Later dates sort after earlier ones. Equal dates give 0.
            return date1.compareTo(date2);
        }
    };

    /**
     * Builds a URL such as URL_NEW_DIRECT_MESSAGE + "42?next_id=0" for partner 42, then merges the
     * returned page into datas.
     */
    private void getDirMessage(int next_id) {
        String url = NetConstants.URL_NEW_DIRECT_MESSAGE + userId + "?next_id=" + next_id;
        RequestClient.getInstance().get(
                url,
                new HttpSuccessDelegator<DirectMessageList>(DirectMessageList.class, this) {

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        // Ends the pull-to-refresh indicator when the request finishes.
                        ptrframe.refreshComplete();
                    }

                    @Override
                    public void onSuccess(DirectMessageList msgs) {
                        directMessageList = msgs;

                        // Each message goes through the own or other map depending on isOwner, so
                        // one exchange re-fetched on a later pull is not listed twice.
                        for (DirectMessage tl : msgs.getMessageList()) {
                            if (tl.isOwner()) {
                                if (!mapMe.containsKey(tl.getCreated())) {
                                    mapMe.put(tl.getCreated(), tl.getCreated());
                                    datas.add(tl);
                                }
                            } else {
                                if (!mapOther.containsKey(tl.getCreated())) {
                                    mapOther.put(tl.getCreated(), tl.getCreated());
                                    datas.add(tl);
                                }
                            }

                        }
                        directMessageList = msgs;
                        Collections.sort(datas, timelineComparator);
                        // Saves the server's cursor; the next pull passes it back to fetch the
                        // following page.
                        nextId = msgs.getNextID();
                        // The UI update goes through the handler as MSG_UPDATE_GET_UI, which
                        // applies the pull-or-initial scroll rule.
                        handler.sendEmptyMessage(DirectMessageHandler.MSG_UPDATE_GET_UI);
                    }
                });
    }

    /**
     * Posts a JSON body of the form {"content": text} and merges the response like getDirMessage.
     * It ends with MSG_UPDATE_POST_UI, so the list jumps to the newest row. The handler calls it
     * for MSG_POST_DIR_MESSAGE.
     */
    private void postDirMessage(String content) {
        try {
            Map<String, String> params = new HashMap<String, String>();
            params.put("content", content);
            String s = JSON.toJSONString(params);
            // Encodes the JSON body as UTF-8 so non-ASCII text is sent intact.
            StringEntity entity = new StringEntity(s, "utf-8");
            String url = NetConstants.URL_POST_DIRECT_MESSAGE + userId;
            RequestClient.getInstance().postJson(
                    url,
                    entity,
                    new HttpSuccessDelegator<DirectMessageList>(DirectMessageList.class, this) {

                        @Override
                        public void onFinish() {
                            super.onFinish();
                            ptrframe.refreshComplete();
                        }

                        @Override
                        public void onSuccess(DirectMessageList msgs) {
                            for (DirectMessage tl : msgs.getMessageList()) {
                                if (tl.isOwner()) {
                                    if (!mapMe.containsKey(tl.getCreated())) {
                                        mapMe.put(tl.getCreated(), tl.getCreated());
                                        datas.add(tl);
                                    }
                                } else {
                                    if (!mapOther.containsKey(tl.getCreated())) {
                                        mapOther.put(tl.getCreated(), tl.getCreated());
                                        datas.add(tl);
                                    }
                                }
                            }
                            Collections.sort(datas, timelineComparator);
                            handler.sendEmptyMessage(DirectMessageHandler.MSG_UPDATE_POST_UI);
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends one message as a form post whose type is 1 for text, 2 for an emoticon name or 3 for
     * an image file. The response is merged into datas like the history fetch and scrolled to the
     * end.
     */
    private void postNewDirMessage(int type, String content, final File img) {

        RequestParams params = new RequestParams();
        // Content is trimmed before sending: "  hi " is sent as "hi", while "   " or an empty
        // string leaves the content field out altogether.
        if (!TextUtils.isEmpty(content) && !TextUtils.isEmpty(content.trim())) {
            params.put("content", content.trim());
        }
        if (img != null) {
            try {
                // If the file cannot be opened the exception is only printed, and the request goes
                // out without the image.
                params.put("img", img);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
        }
        // Type is always included, so even an empty text send reaches the server.
        params.put("type", type);
        String url = NetConstants.URL_POST_NEW_DIRECT_MESSAGE + userId;

        RequestClient.getInstance().postFormParams(
                url,
                params,
                new HttpSuccessDelegator<DirectMessageList>(DirectMessageList.class, this) {

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        ptrframe.refreshComplete();
                        if (img != null) {
                            // The compressed copy made by sendIamge is deleted once the request
                            // finishes, so temp files do not pile up.
                            FileUtils.getInst().delete(img);
                        }
                    }

                    @Override
                    public void onSuccess(DirectMessageList msgs) {
                        for (DirectMessage tl : msgs.getMessageList()) {
                            if (tl.isOwner()) {
                                if (!mapMe.containsKey(tl.getCreated())) {
                                    mapMe.put(tl.getCreated(), tl.getCreated());
                                    datas.add(tl);
                                }
                            } else {
                                if (!mapOther.containsKey(tl.getCreated())) {
                                    mapOther.put(tl.getCreated(), tl.getCreated());
                                    datas.add(tl);
                                }
                            }
                        }
                        // Sent messages are sorted in with the rest, so a reply received in the
                        // same response lands in time order.
                        Collections.sort(datas, timelineComparator);
                        handler.sendEmptyMessage(DirectMessageHandler.MSG_UPDATE_POST_UI);
                    }
                });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_direct_message);
        initView();
    }

    @Override
    public void onLoginSuccess() {

    }

    /**
     * Handles clicks on the title bar, the input field and the emoticon and image panels.
     */
    public void onClick(View v) {
        // For the two icons: with nothing open, or the same pane open, the tap toggles the popup.
        // If the other pane is showing, the popup stays open and only the pane and icon images
        // change.
        switch (v.getId()) {
            case R.id.ivCommentEmoji:
                if (currentState == STATE_NONE || currentState == STATE_EMOTION) {
                    operatePopupView(ivCommentEmoji, R.drawable.icon_face, R.drawable.icon_face_pre, STATE_EMOTION);
                } else {
                    setState(STATE_EMOTION);
                }
                break;

            case R.id.ivCommentGallery:
                if (currentState == STATE_NONE || currentState == STATE_GALLERY) {
                    operatePopupView(ivCommentGallery, R.drawable.icon_picture, R.drawable.icon_picture_selected, STATE_GALLERY);
                } else {
                    setState(STATE_GALLERY);
                }
                break;

            case R.id.etComment:
                // Tapping the text field closes the popup and resets the icons, so the keyboard
                // can take that space.
                if (popupWindow.isShowing()) {
                    setState(STATE_NONE);
                    popupWindow.dismiss();
                }
                break;

            case R.id.galley:
                // Opens the app's album picker; its result returns through REQUEST_IMAGE with the
                // PhotoItem extra.
                Intent intent = new Intent(this, AlbumActivity.class);
                intent.putExtra(INTENT_DIRECT_MESSAGE, true);
                startActivityForResult(intent, REQUEST_IMAGE);
                break;
            case R.id.camera:
                // Asks a camera app to write the photo to a new temp file. temPhoto is kept in a
                // field because onActivityResult later reads the image from that path, not from
                // the result intent.
                intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                try {
                    temPhoto = createTemporaryFile();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                Uri mImageUri = Uri.fromFile(temPhoto);
                intent.putExtra(MediaStore.EXTRA_OUTPUT, mImageUri);
                startActivityForResult(intent, CAMERA_WITH_DATA);

                break;

            case R.id.ivLeft:
                finish();
                break;
            default:
                break;
        }
    }

    /**
     * File the camera was told to write to; sendIamge decodes it and then deletes it.
     */
    private File temPhoto;
    private static final int PHOTO_PICKED_WITH_DATA = 101;
    /**
     * Request codes passed to startActivityForResult and matched in onActivityResult.
     */
    private static final int CAMERA_WITH_DATA = 102;
    private static final int REQUEST_IMAGE = 100;

    /**
     * Returns a .jpg path named by the current time to the second, inside the photo temp
     * directory. mkdir creates only the last directory level, and two captures in the same second
     * get the same name.
     */
    private File createTemporaryFile() throws Exception {
        String tempPath = FileUtils.getInst().getPhotoTempPath();
        File tempDir = new File(tempPath);
        if (!tempDir.exists()) {
            tempDir.mkdir();
        }

        Date date = new Date();
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss");
        String filename = format.format(date) + ".jpg";
        return new File(tempDir, filename);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The gallery branch needs data because the PhotoItem comes from it. The camera branch
        // reads temPhoto instead, so it accepts a null data intent.
        if (requestCode == REQUEST_IMAGE && resultCode == Activity.RESULT_OK && data != null) {
            showSentDialog(data, FROM_GALLERY);
        } else if (requestCode == CAMERA_WITH_DATA && resultCode == Activity.RESULT_OK) {
            showSentDialog(data, FROM_CAMERA);

        }
    }

    /**
     * Asks for confirmation with a message naming the partner. On OK, the send is posted to the
     * handler so it runs on the main thread after the dialog callback returns; cancel only
     * dismisses.
     */
    private void showSentDialog(final Intent data, final int from) {
        new DialogHelper(this).alertInCustomTheme(getString(R.string.message_direct_image,
                getIntent().getStringExtra(INTENT_USER_NAME)),
                R.string.ok, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        handler.post(new Runnable() {

                            @Override
                            public void run() {
                                sendIamge(data, from);
                            }
                        });
                    }
                }, R.string.cancel, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }, false);
    }

    @SuppressWarnings("deprecation")
    private void sendIamge(Intent data, int from) {
        Bitmap bitmap;
        if (from == FROM_GALLERY) {
            PhotoItem photoItem = data.getParcelableExtra(INTENT_PHOTO_ITEM);
            BitmapFactory.Options options = ImageUtils.getImageSize(photoItem.getImageUri());
            bitmap = ImageUtils.decodeBitmapWithOrientation(photoItem.getImageUri(), options.outWidth, options.outHeight);
            bitmap = ImageUtils.compress(bitmap, 300);
        } else {
            BitmapFactory.Options options = ImageUtils.getImageSize(temPhoto.getAbsolutePath());
            bitmap = ImageUtils.decodeBitmapWithOrientation(temPhoto.getAbsolutePath(), options.outWidth, options.outHeight);
            bitmap = ImageUtils.compress(bitmap, 300);
            // The camera original is deleted as soon as it is decoded, since only the compressed
            // copy is sent.
            FileUtils.getInst().delete(temPhoto);
        }
        try {
            File file = new File(ImageUtils.saveToFile(FileUtils.getInst().getPhotoTempPath(), true, bitmap));
            postNewDirMessage(3, null, file);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Toggles the popup for one icon. Opening sets the selected image, takes the latest
     * keyboardHeight, switches the pane through setState and shows the popup at the bottom of
     * parentLayout. Closing restores the default image and resets the state to none.
     */
    private void operatePopupView(ImageView imageView, int imageDefaultId, int imageSelectedId, int state) {
        if (!popupWindow.isShowing()) {

            imageView.setImageResource(imageSelectedId);

            // Match the popup height to the soft keyboard
            popupWindow.setHeight(keyboardHeight);
            setState(state);
            if (isKeyBoardVisible == true) {
                // The cover is shown only when the keyboard is not visible.
                emoticonsCover.setVisibility(LinearLayout.GONE);
            } else {
                emoticonsCover.setVisibility(LinearLayout.VISIBLE);
            }

            popupWindow.showAtLocation(parentLayout, Gravity.BOTTOM, 0, 0);

        } else {
            imageView.setImageResource(imageDefaultId);
            popupWindow.dismiss();
            setState(STATE_NONE);
        }
    }

    /**
     * Stores the state and updates both icons. STATE_NONE leaves pane visibility alone, while the
     * other two states show one pane and hide the other.
     */
    private void setState(int state) {
        currentState = state;
        switch (state) {
            case STATE_NONE:
                ivCommentEmoji.setImageResource(R.drawable.icon_face);
                ivCommentGallery.setImageResource(R.drawable.icon_picture);
                break;
            case STATE_EMOTION:
                ivCommentEmoji.setImageResource(R.drawable.icon_face_pre);
                ivCommentGallery.setImageResource(R.drawable.icon_picture);

                emotionPane.setVisibility(View.VISIBLE);
                galleryPane.setVisibility(View.GONE);
                break;
            case STATE_GALLERY:
                ivCommentEmoji.setImageResource(R.drawable.icon_face);
                ivCommentGallery.setImageResource(R.drawable.icon_picture_selected);

                emotionPane.setVisibility(View.GONE);
                galleryPane.setVisibility(View.VISIBLE);
                break;
        }
    }

    /**
     * Fills the emoticon pager with pages of names, creates the popup and adds one radio dot per
     * page. The false argument makes the popup non-focusable, so the text field keeps input focus
     * while it is shown.
     */
    private void initPopView() {

        ViewPager pager = (ViewPager)popUpView.findViewById(R.id.emoticonsViewPager);
        // Keeps up to three pages on each side of the current one built, so swiping does not
        // rebuild grids.
        pager.setOffscreenPageLimit(3);

        ArrayList<String> paths = new ArrayList<String>();

        for (short i = 0; i < emoticons.getImgName().size(); i++) {
            paths.add(emoticons.getImgName().get(i));
        }

        final EmoticonsPagerAdapter adapter = new EmoticonsPagerAdapter(this, paths);

        pager.setAdapter(adapter);

        // The height given here is keyboardHeight at this moment; operatePopupView sets it again
        // before each show.
        popupWindow = new PopupWindow(popUpView, LinearLayout.LayoutParams.MATCH_PARENT, keyboardHeight, false);

        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // Every dismissal hides the cover, whichever path closed the popup.
                emoticonsCover.setVisibility(View.GONE);
            }
        });

        final RadioGroup group = (RadioGroup)popUpView.findViewById(R.id.emoticonsRadiogroup);
        // One dot per page. For example, 20 emoticons give ceil(20/8) = 3 pages and 3 dots, with
        // the first one checked.
        for (int i = 0; i < adapter.getCount(); i++) {
            RadioButton radioButton = (RadioButton)mInflater.inflate(R.layout.radiobutton_banner, group, false);
            radioButton.setFocusable(false);
            group.addView(radioButton);
            if (i == 0) {
                radioButton.setChecked(true);
            }
        }

        pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // Runs on every scroll callback and checks the dot for the page reported as
                // position. The modulo keeps the index within the dot count.
                int index = position % adapter.getCount();
                RadioButton radioButton = (RadioButton)group.getChildAt(index);
                radioButton.setChecked(true);
            }

            @Override
            public void onPageSelected(int position) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

    }

    private boolean isKeyBoardVisible;

    /**
     * On each layout pass, measures how much of the root view lies below the visible window frame.
     * For example, a root height of 1920 with a visible bottom of 1100 gives 820, which is taken
     * as the keyboard height.
     */
    private void checkKeyboardHeight(final View parentLayout) {

        parentLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {

                Rect r = new Rect();
                parentLayout.getWindowVisibleDisplayFrame(r);

                int screenHeight = parentLayout.getRootView().getHeight();
                int heightDifference = screenHeight - (r.bottom);

                // A drop of more than 50 pixels since the last pass, such as 820 to 0 when the
                // keyboard hides, closes the popup and resets the icons.
                if (previousHeightDiffrence - heightDifference > 50) {
                    popupWindow.dismiss();
                    setState(STATE_NONE);
                }

                previousHeightDiffrence = heightDifference;
                // A difference above 100 pixels counts as the keyboard being visible and updates
                // the stored height; anything smaller counts as hidden.
                if (heightDifference > 100) {

                    isKeyBoardVisible = true;
                    changeKeyboardHeight(heightDifference);

                } else {

                    isKeyBoardVisible = false;

                }

            }
        });

    }

    /**
     * Difference measured on the previous layout pass; it starts at 0 so the first pass cannot
     * trigger the close rule.
     */
    int previousHeightDiffrence = 0;

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (popupWindow.isShowing()) {
            ivCommentEmoji.setImageResource(R.drawable.icon_face);
            ivCommentGallery.setImageResource(R.drawable.icon_picture);
            popupWindow.dismiss();
            setState(STATE_NONE);
            return false;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * Values of 100 or less are ignored, so a hidden keyboard never shrinks the stored height. For
     * example, 820 resizes the cover to a full-width view 820 pixels tall.
     */
    private void changeKeyboardHeight(int height) {
        if (height > 100) {
            keyboardHeight = height;
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, keyboardHeight);
            emoticonsCover.setLayoutParams(params);
        }
    }

    /**
     * The <code>EmoticonsPagerAdapter</code> class is the <code>PagerAdapter</code> used by View Pager in the keyboard for displaying emoticons
     */
    public class EmoticonsPagerAdapter extends PagerAdapter {

        /**
         * Inside this class, emoticons is this list of image names, not the activity's Emoticons
         * object.
         */
        ArrayList<String> emoticons;

        Context ctx;

        /**
         * EmoticonsGridAdapter also hard-codes 8 when mapping a grid cell back to the global
         * index, so both must change together.
         */
        private static final int NO_OF_EMOTICONS_PER_PAGE = 8;

        public EmoticonsPagerAdapter(Context ctx, ArrayList<String> emoticons) {
            this.emoticons = emoticons;
            this.ctx = ctx;
        }

        @Override
        public int getCount() {
            // Rounds up so a partial last page still counts. For example, 20 names give 3 pages,
            // and an empty list gives 0.
            return (int)Math.ceil((double)emoticons.size() / NO_OF_EMOTICONS_PER_PAGE);
        }

        @Override
        public Object instantiateItem(View collection, int position) {

            LayoutInflater inflater = (LayoutInflater)ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View layout = inflater.inflate(R.layout.emoticons_grid, null);

            // Page p covers indices p*8 up to, but not including, min(p*8+8, size); page 2 of 20
            // names covers 16 to 19.
            int initialPosition = position * NO_OF_EMOTICONS_PER_PAGE;

            ArrayList<String> emoticonsInAPage = new ArrayList<String>();

            for (int i = initialPosition; i < initialPosition + NO_OF_EMOTICONS_PER_PAGE && i < emoticons.size(); i++) {
                emoticonsInAPage.add(emoticons.get(i));
            }

            GridView grid = (GridView)layout.findViewById(R.id.emoticons_grid);
            // The page index goes to the grid adapter so that it can turn a cell position back
            // into an index across all emoticons.
            EmoticonsGridAdapter adapter = new EmoticonsGridAdapter(DirectMessageActivity.this, emoticonsInAPage, position);
            grid.setAdapter(adapter);

            ((ViewPager)collection).addView(layout);

            return layout;
        }

        @Override
        public void destroyItem(View collection, int position, Object view) {
            ((ViewPager)collection).removeView((View)view);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }

    /**
     * The <code>EmoticonsGridAdapter</code> class is the adapter of the <code>GridView</code> that displays the emoticons in each page of <code>EmoticonsPagerAdapter</code>
     */
    public class EmoticonsGridAdapter extends BaseAdapter {

        Context mContext;
        private ArrayList<String> paths;
        private int pageNumber;

        public EmoticonsGridAdapter(Context context, ArrayList<String> paths, int pageno) {
            mContext = context;
            this.paths = paths;
            this.pageNumber = pageno;
        }

        /**
         * Maps cell position to the global index pageNumber*8 + position and reads the label, icon
         * and background from the activity's parallel Emoticons lists. A tap sends that emoticon's
         * image name as a type 2 message.
         */
        public View getView(final int position, View convertView, ViewGroup parent) {

            View v = convertView;
            if (v == null) {
                LayoutInflater li = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                v = li.inflate(R.layout.emoticons_item, null);
            }
            TextView tv = (TextView)v.findViewById(R.id.tv);
            // For example, page 2 cell 3 reads index 19 from each list.
            tv.setText(emoticons.getTxtName().get((pageNumber * 8) + position));
            ImageView image = (ImageView)v.findViewById(R.id.item);
            image.setImageResource(emoticons.getPngId().get((pageNumber * 8) + position));
            image.setBackgroundResource(emoticons.getBackgroundId().get((pageNumber * 8) + position));
            image.setOnClickListener(new OnClickListener() {
                public void onClick(View v) {
                    // The content sent is the image name. DirectAdapter later matches that name
                    // against getImgName to pick the animated image.
                    postNewDirMessage(2, emoticons.getImgName().get(position + (pageNumber * 8)), null);
                }
            });
            return v;
        }

        @Override
        public int getCount() {
            return paths.size();
        }

        @Override
        public String getItem(int position) {
            return paths.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        public int getPageNumber() {
            return pageNumber;
        }

    }

    /**
     * Renders datas as chat rows, using the right-hand layout for own messages and the left-hand
     * layout for the partner's, with text, emoticon or image content chosen by type.
     */
    public class DirectAdapter extends BaseAdapter {

        private Context context;

        private List<DirectMessageList.DirectMessage> msgs;

        private LayoutInflater inflater;

        public DirectAdapter(Context context, List<DirectMessageList.DirectMessage> msgs) {
            this.msgs = msgs;
            this.context = context;
            inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        /**
         * The handler always passes the same datas instance, so this mainly triggers a redraw.
         */
        public void notifyDataSetChanged(List<DirectMessageList.DirectMessage> msgs) {
            this.msgs = msgs;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            // Counts are read from the activity's datas field, the same list getView reads through
            // msgs.
            return datas == null ? 0 : datas.size();
        }

        @Override
        public Object getItem(int position) {
            return datas == null || datas.size() == 0 ? null : datas.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A row hides its time when DateUtil.isInOneMinute holds for it and the previous row.
            // The first row has no predecessor, so it always shows its time.
            final DirectMessage msg = msgs.get(position);
            boolean isInOneMinute = false;
            if ((position - 1) >= 0) {
                DirectMessage msgPre = msgs.get(position - 1);
                isInOneMinute = DateUtil.isInOneMinute(msgPre.getCreated(), msg.getCreated());
            }
            final ViewHolder holder;
            // convertView is not reused; a new row is inflated every time, so each row always has
            // the layout for its own side.
            if (msg.isOwner()) {
                convertView = inflater.inflate(R.layout.listview_comment_right_item, null);
            } else {
                convertView = inflater.inflate(R.layout.listview_comment_left_item, null);
            }
            // A fresh holder is filled per call, since the row view is new each time.
            holder = new ViewHolder();
            holder.ivHeader = (CircleImageView)convertView.findViewById(R.id.ivHeader);
            holder.ivRetry = (ImageView)convertView.findViewById(R.id.ivRetry);
            holder.ivLevel = (ImageView)convertView.findViewById(R.id.ivLevel);
            holder.ivImage = (GifImageView)convertView.findViewById(R.id.ivImage);
            holder.tvContent = (TextView)convertView.findViewById(R.id.tvContent);
            holder.ivCustomImage = (ImageView)convertView.findViewById(R.id.ivCustomImage);
            holder.tvTime = (TextView)convertView.findViewById(R.id.tvTime);

            ImageLoaderHelper.displayImage(R.drawable.icon_default_header, holder.ivHeader, msg.getProfileImgURL());
            AppInfoUtil.setUserLevelImage(holder.ivLevel, msg.getUserLevel(), msg.isOfficial());

            if (isInOneMinute) {
                holder.tvTime.setVisibility(View.GONE);
            } else {
                holder.tvTime.setVisibility(View.VISIBLE);
                holder.tvTime.setText(DateUtil.readableMessageTimeString(msg.getCreated()));
            }
            // Type 1 shows text. Type 2 shows the animated image whose name equals the content.
            // Type 3 loads a remote thumbnail, and tapping it opens PreviewActivity with the full
            // image URL.
            if (msg.getType() == 1) {
                holder.tvContent.setVisibility(View.VISIBLE);
                holder.ivImage.setVisibility(View.GONE);
                holder.ivCustomImage.setVisibility(View.GONE);
                holder.tvContent.setText(msg.getContent());
            } else if (msg.getType() == 2) {
                holder.tvContent.setVisibility(View.GONE);
                holder.ivImage.setVisibility(View.VISIBLE);
                holder.ivCustomImage.setVisibility(View.GONE);
                // Linear search over the emoticon names; if no name matches, the image view keeps
                // whatever the row layout defines.
                for (int i = 0; i < emoticons.getImgName().size(); i++) {
                    if (emoticons.getImgName().get(i).equals(msg.getContent())) {

                        holder.ivImage.setImageResource(emoticons.getGifId().get(i));
                    }
                }

            } else if (msg.getType() == 3) {
                holder.tvContent.setVisibility(View.GONE);
                holder.ivImage.setVisibility(View.GONE);
                holder.ivCustomImage.setVisibility(View.VISIBLE);
                ImageLoaderHelper.displayImage(holder.ivCustomImage, msg.getDmThumbnail().getImgURL(), WawaApplication.displayImageOptions);
                holder.ivCustomImage.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(DirectMessageActivity.this, PreviewActivity.class);
                        intent.putExtra("intent remote image", msg.getDmImg().getImgURL());
                        startActivity(intent);
                    }
                });
            }
            return convertView;
        }
    }

    /**
     * Plain field bundle for one row's views; DirectAdapter creates a new one for each getView
     * call.
     */
    public static class ViewHolder {
        private GifImageView ivImage;

        private ImageView ivRetry;

        private CircleImageView ivHeader;

        private ImageView ivLevel;

        private TextView tvContent;

        private ImageView ivCustomImage;

        private TextView tvTime;
    }

    /**
     * Built during activity construction, so it uses the main thread's looper. Network requests
     * start here and UI refreshes run here.
     */
    private class DirectMessageHandler extends Handler {

        /**
         * Codes 1 and 2 refresh the list after a fetch or a send, 3 starts a history fetch with
         * arg1 as next_id, and 4 posts the field text as JSON.
         */
        protected static final int MSG_UPDATE_GET_UI = 1;

        protected static final int MSG_UPDATE_POST_UI = 2;

        protected static final int MSG_GET_DIR_MESSAGE = 3;

        protected static final int MSG_POST_DIR_MESSAGE = 4;

        private WeakReference<DirectMessageActivity> weakReference;

        protected DirectMessageHandler(WeakReference<DirectMessageActivity> wk) {
            this.weakReference = wk;
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            DirectMessageActivity activity = weakReference.get();
            if (activity != null) {
                switch (msg.what) {
                    case MSG_UPDATE_GET_UI:
                        // After a pull, the selection is datas.size() - curPosition. For example,
                        // 10 rows before the pull give curPosition 9, and 30 rows after the merge
                        // select row 21.
                        adapter.notifyDataSetChanged(datas);
                        if (isPtr) {
                            lv.setSelection(datas.size() - curPosition);
                        } else {
                            // Without a pull, which is the first load, the list jumps to the
                            // newest row at the end.
                            lv.setSelection(datas.size() - 1);
                        }
                        // Cleared so the next fetch result uses the default scroll unless another
                        // pull sets it again.
                        isPtr = false;
                        break;
                    case MSG_UPDATE_POST_UI:
                        adapter.notifyDataSetChanged(datas);
                        // After a send, the list always jumps to the newest row.
                        lv.setSelection(datas.size() - 1);
                        break;
                    case MSG_GET_DIR_MESSAGE:
                        getDirMessage(msg.arg1);
                        break;
                    case MSG_POST_DIR_MESSAGE:
                        // Posts whatever text the field holds when the message is handled.
                        postDirMessage(etComment.getText().toString());
                        break;
                }
            }
        }
    }
}
