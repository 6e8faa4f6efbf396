/*
 * Shows the comment thread for one event and lets the user post, reply to and delete comments,
 * with an optional emoticon attached. Taps, pull-to-refresh, scrolling and network callbacks send
 * messages to CommentsHandler, which loads a page, posts, removes a row or redraws the
 * RecyclerView from the shared commentsList. Paging follows the server's nextCommentsID: a request
 * with 0 replaces the list from the start, and a non-zero cursor appends the next page. An
 * emoticon panel, sized to the measured soft-keyboard height, takes the keyboard's place. A
 * disable pane over the list closes the input state when tapped. The isPosting and isLoadingMore
 * flags keep a second request from starting while one is pending.
 */
package com.galranex.wawa.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.galranex.wawa.R;
import com.galranex.wawa.model.Comment;
import com.galranex.wawa.model.Emoticons;
import com.galranex.wawa.model.PostComment;
import com.galranex.wawa.model.event.CommentsList;
import com.galranex.wawa.net.HttpSuccessDelegator;
import com.galranex.wawa.net.NetConstants;
import com.galranex.wawa.net.RequestClient;
import com.galranex.wawa.util.AppInfoUtil;
import com.galranex.wawa.util.DateUtil;
import com.galranex.wawa.util.EmoticonsUtil;
import com.galranex.wawa.util.ImageLoaderHelper;
import com.galranex.wawa.util.LogUtil;
import com.galranex.wawa.view.CircleImageView;
import com.galranex.wawa.view.CommonBottomDialog;
import com.galranex.wawa.widget.FullyLinearLayoutManager;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.entity.StringEntity;

/**
 * Only ivLeft and ivCommentEmoji use this activity as their click listener. Every other view gets
 * its own anonymous listener in initView or in the view holder.
 */
public class CommentsActivity extends Activity implements OnClickListener {

	/**
	 * Intent extra keys, written by toCommentsActivity and read back in initView.
	 */
	private static final String INTENT_EVENT_ID = "intent_event_id";

	private static final String INTENT_EVENT_TITLE = "intent_event_title";

	public static final String TAG = "CommentsActivity";
	/**
	 * Visible while the user is composing. Tapping it or pressing back closes the keyboard and the
	 * emoticon panel.
	 */
	private View disablePane;
	private EditText etComment;
	private PtrClassicFrameLayout ptrframe;
	private NormalRecyclerViewAdapter mRecyclerAdapter;
	private RecyclerView mRecyclerView;
	private ImageView ivCommentEmoji;

	/**
	 * Image name of the emoticon picked in the grid, or empty when none is picked. It is sent as
	 * content_emoji with the next post.
	 */
	private String curEmoji = "";
	private List<Comment> commentsList;
	/**
	 * Defaults to 0 when the extra is missing, and getComments makes no request for event 0.
	 */
	private int eventId;
	private FullyLinearLayoutManager mLinearLayoutManager;
	/**
	 * Refreshed on every scroll callback and compared with the item count to detect that the end
	 * of the list is showing.
	 */
	private int lastVisibleItem;

	/**
	 * Set by postComment and cleared by resetComment, which runs in the post request's onFinish,
	 * so a second send is ignored until the first one finishes.
	 */
	private boolean isPosting = false;

	/**
	 * Set when the scroll listener asks for the next page, and cleared in onFinish only for paged
	 * (non-zero cursor) loads.
	 */
	private boolean isLoadingMore = false;

	/**
	 * Paging cursor from the last response. 0 means there are no more pages, which turns off
	 * load-more.
	 */
	private int nextCommentsID = 0;

	/**
	 * Built during construction on the main thread, so every message is handled on the main
	 * looper, alongside the views it touches.
	 */
	private CommentsHandler handler = new CommentsHandler(
			new WeakReference<CommentsActivity>(this));

	/**
	 * Runs every list and network step on the main thread. arg1 carries a cursor or a comment ID,
	 * depending on what.
	 */
	private class CommentsHandler extends Handler {
		protected static final int MSG_UPDATE_COMMENTS_DATA = 21;
		protected static final int MSG_UPDATE_COMMENTS_LAYOUT = 22;
		protected static final int MSG_POST_COMMENT = 23;
		protected static final int MSG_DELETE_COMMENT = 24;
		private WeakReference<CommentsActivity> weakReference;

		protected CommentsHandler(WeakReference<CommentsActivity> wk) {
			this.weakReference = wk;
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Messages that arrive after the weak reference is cleared are dropped.
			CommentsActivity ac = weakReference.get();
			if (ac != null) {
				switch (msg.what) {
				case MSG_UPDATE_COMMENTS_DATA:
					// arg1 is the paging cursor: 0 reloads from the start, anything else fetches
					// the following page.
					getComments(msg.arg1);
					break;
				case MSG_UPDATE_COMMENTS_LAYOUT:
					// The adapter already holds this same list instance, so this mainly forces a
					// redraw.
					mRecyclerAdapter.notifyDataSetChanged(commentsList);
					break;
				case MSG_POST_COMMENT:
					// The text, reply target and emoticon are read when the message runs, not when
					// send was tapped.
					postComment(curReplyId, etComment.getText().toString(),
							curEmoji);
					break;
				case MSG_DELETE_COMMENT:
					// The deleted comment is found by its ID, since the list may have changed.
					for (int i = 0; i < commentsList.size(); i++) {
						if (commentsList.get(i).getCommentID() == msg.arg1) {
							commentsList.remove(i);
							break;
						}
					}
					mRecyclerAdapter.notifyDataSetChanged(commentsList);
					break;
				default:
					break;
				}
			}
		}

	}

	/**
	 * True while the emoticon panel is hidden. The emoji button flips it, and focusOnComment sets
	 * it back to true.
	 */
	private boolean hideEmotion = true;

	private LayoutInflater mInflater;

	private LinearLayout parentLayout, emoticonsCover;
	private int keyboardHeight;
	/**
	 * Holds the state seen by the last layout pass, so the layout listener reacts only when the
	 * keyboard opens or closes.
	 */
	private boolean isKeyBoardVisible;
	private Emoticons emoticons;
	/**
	 * ID of the comment being replied to, or 0 for a top-level comment. Set by tapping a row and
	 * cleared by resetComment.
	 */
	private int curReplyId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_comments);
		initView();
	}

	/**
	 * Starts the screen for one event. The title goes to the title bar, and the ID selects which
	 * comments to load.
	 */
	public static void toCommentsActivity(Context ctx, String title, int eventId) {
		Intent i = new Intent(ctx, CommentsActivity.class);
		i.putExtra(INTENT_EVENT_ID, eventId);
		i.putExtra(INTENT_EVENT_TITLE, title);
		ctx.startActivity(i);
	}

	private void initView() {
		// The first load requested below is a queued handler message, so it runs after initView
		// returns, by which point commentsList and the adapter exist.
		eventId = getIntent().getIntExtra(INTENT_EVENT_ID, 0);
		emoticons = EmoticonsUtil.getInstance().getEmoticons();
		mInflater = LayoutInflater.from(this);
		String title = getIntent().getStringExtra(INTENT_EVENT_TITLE);
		ImageView ivLeft = (ImageView) findViewById(R.id.ivLeft);
		ivCommentEmoji = (ImageView) findViewById(R.id.ivCommentEmoji);
		ivLeft.setImageResource(R.drawable.icon_back);
		ivLeft.setOnClickListener(this);
		ivCommentEmoji.setOnClickListener(this);
		findViewById(R.id.send).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				handler.sendEmptyMessage(CommentsHandler.MSG_POST_COMMENT);
			}
		});
		TextView tvTitle = (TextView) findViewById(R.id.tvTitle);
		tvTitle.setText(title);
		disablePane = findViewById(R.id.diablePane);
		disablePane.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				resetComment();
				focusOnComment(false);
			}
		});
		etComment = (EditText) findViewById(R.id.etComment);
		etComment
				.setOnEditorActionListener(new TextView.OnEditorActionListener() {
					@Override
					public boolean onEditorAction(TextView v, int actionId,
							KeyEvent event) {
						boolean handled = false;
						// Sends on the IME's send action, on IME_NULL, or on a hardware Enter key
						// event.
						if (actionId == EditorInfo.IME_NULL
								|| actionId == EditorInfo.IME_ACTION_SEND
								|| (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
							// Closes the keyboard and the emoticon panel before queuing the post.
							focusOnComment(false);
							handler.sendEmptyMessage(CommentsHandler.MSG_POST_COMMENT);
							handled = true;
						}
						return handled;
					}
				});
		findViewById(R.id.titlebar_button_left).setOnClickListener(

		new OnClickListener() {

			public void onClick(View v) {
				finish();
			}
		});

		ptrframe = (PtrClassicFrameLayout) findViewById(com.galranex.wawa.R.id.comments_ptrframe);
		// Horizontal drags do not start a pull-to-refresh.
		ptrframe.disableWhenHorizontalMove(true);
		ptrframe.setPtrHandler(new PtrHandler() {
			@Override
			public void onRefreshBegin(PtrFrameLayout frame) {
				// A pull-to-refresh always reloads from the first page (arg1 0), replacing the
				// list.
				handler.sendMessage(handler.obtainMessage(
						CommentsHandler.MSG_UPDATE_COMMENTS_DATA, 0, 0));
			}

			@Override
			public boolean checkCanDoRefresh(PtrFrameLayout frame,
					View content, View header) {
				return PtrDefaultHandler.checkContentCanBePulledDown(frame,
						content, header);
			}
		});

		handler.sendMessage(handler.obtainMessage(
				CommentsHandler.MSG_UPDATE_COMMENTS_DATA, 0, 0));

		mRecyclerView = (RecyclerView) findViewById(R.id.recycler_view);
		commentsList = new ArrayList<Comment>();
		mLinearLayoutManager = new FullyLinearLayoutManager(this,
				LinearLayoutManager.VERTICAL, false);
		mRecyclerView.setLayoutManager(mLinearLayoutManager);
		mRecyclerAdapter = new NormalRecyclerViewAdapter(this, commentsList);
		mRecyclerView.setAdapter(mRecyclerAdapter);
		mRecyclerView.setItemAnimator(new DefaultItemAnimator());

		mRecyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(RecyclerView recyclerView,
					int newState) {
				super.onScrollStateChanged(recyclerView, newState);
				// Loads more only when all of these hold: scrolling has stopped, the last item is
				// visible, the server gave a cursor, and no page is already loading. For example,
				// with 20 rows and the last visible index at 19, 19 + 1 == 20 fires one request.
				if (newState == RecyclerView.SCROLL_STATE_IDLE
						&& lastVisibleItem + 1 == mRecyclerAdapter
								.getItemCount() && nextCommentsID != 0
						&& !isLoadingMore) {
					isLoadingMore = true;
					handler.sendMessage(handler.obtainMessage(
							CommentsHandler.MSG_UPDATE_COMMENTS_DATA,
							nextCommentsID, 0));
				}
			}

			@Override
			public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
				super.onScrolled(recyclerView, dx, dy);

				lastVisibleItem = mLinearLayoutManager
						.findLastVisibleItemPosition();
			}
		});
		parentLayout = (LinearLayout) findViewById(R.id.list_parent);
		emoticonsCover = (LinearLayout) findViewById(R.id.llEmoticons);
		// Resource default for the panel height, used until a real keyboard height is measured in
		// checkKeyboardHeight.
		float popUpheight = getResources().getDimension(
				R.dimen.keyboard_height);

		changeKeyboardHeight((int) popUpheight);
		initPopView();
		checkKeyboardHeight(parentLayout);
	}

	/**
	 * true opens composing: if the emoticon panel is showing, it switches back to the keyboard.
	 * false closes the panel, the pane and the keyboard, and restores resize mode.
	 */
	private void focusOnComment(boolean focus) {
		if (focus) {
			if (!hideEmotion) {
				// The face icon is reset only when no emoticon is picked, so a chosen emoticon's
				// preview stays on the button.
				if (TextUtils.isEmpty(curEmoji)) {
					EmoticonsUtil.getInstance().changeImageEmojiSize(this,
							ivCommentEmoji, R.drawable.icon_face, false);
				}
				hideEmotion = true;
				etComment.requestFocus();
				showKeyBoard();
			}
			disablePane.setVisibility(View.VISIBLE);
		} else {
			// Undoes the ADJUST_PAN that showEmotionView sets, so the window resizes for the
			// keyboard again.
			getWindow().setSoftInputMode(
					WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
			if (TextUtils.isEmpty(curEmoji)) {
				EmoticonsUtil.getInstance().changeImageEmojiSize(this,
						ivCommentEmoji, R.drawable.icon_face, false);
			}
			emoticonsCover.setVisibility(View.GONE);
			disablePane.setVisibility(View.GONE);
			hideEmotion = true;
			etComment.clearFocus();
			hideKeyBoard();
		}
	}

	private void hideKeyBoard() {
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(etComment.getWindowToken(), 0);

	}

	private void showKeyBoard() {
		InputMethodManager imm = (InputMethodManager) getSystemService(CommentsActivity.INPUT_METHOD_SERVICE);
		// SHOW_FORCED opens the keyboard even when the framework would not open it on its own.
		imm.showSoftInput(etComment, InputMethodManager.SHOW_FORCED);

	}

	/**
	 * The first button is a non-clickable tip line. Only the second button acts, sending the
	 * delete request for commentid.
	 */
	private void showDeleteCommentDialog(final int commentid) {
		final CommonBottomDialog dialog = new CommonBottomDialog(this);
		dialog.setFirstButton(R.string.share_delete_comment_tips,
				R.color.me_text_color, null);
		dialog.setFirstButtonClickable(false);
		dialog.setSecondButton(R.string.share_delete, R.color.red_delete,
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						dialog.dismiss();
						postDeleteComments(commentid);
					}
				});

	}

	/**
	 * Builds the list URL from the event and an optional cursor. For example, eventId 5 and nextID
	 * 42 give URL_COMMENTS + "?event_id=5&next_id=42", while nextID 0 omits next_id. On success
	 * the cursor is stored, the list is cleared if this was a reload, and the new rows are
	 * appended.
	 */
	public void getComments(final int nextID) {
		if (eventId != 0) {
			try {
				String url = NetConstants.URL_COMMENTS + "?event_id=" + eventId;
				if (nextID != 0) {
					url += "&next_id=" + nextID;
				}
				RequestClient.getInstance().get(
						url,
						new HttpSuccessDelegator<CommentsList>(
								CommentsList.class, this) {
							@Override
							public void onSuccess(CommentsList result) {
								// Stored before the list changes. A response cursor of 0 stops
								// further load-more requests.
								nextCommentsID = result.getNextID();
								List<Comment> list = result.getCommentsList();
								boolean isReset = nextID == 0;
								if (isReset) {
									commentsList.clear();
								}
								// A null or empty page still triggers the redraw, so a reload that
								// returns nothing shows an empty list.
								if (list != null && !list.isEmpty()) {
									commentsList.addAll(list);
								}
								handler.sendEmptyMessage(CommentsHandler.MSG_UPDATE_COMMENTS_LAYOUT);
							}

							@Override
							public void onFinish() {
								super.onFinish();
								// Ends the pull-to-refresh indicator for both reloads and paged
								// loads.
								ptrframe.refreshComplete();
								if (nextID != 0) {
									isLoadingMore = false;
								}
							}
						});
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Sends the comment as a JSON object of strings. reply_id is added only when non-zero and
	 * content_emoji only when non-blank. For example, text "hi" on event 5 with no reply and no
	 * emoticon sends content "hi" and event_id "5" only.
	 */
	private void postComment(int reply_id, String content, String content_emoji) {
		if (isPosting) {
			return;
		}
		isPosting = true;
		try {
			Map<String, String> params = new HashMap<String, String>();
			params.put("content", content);
			params.put("event_id", String.valueOf(eventId));
			if (!content.trim().equals("")) {
				params.put("content", content);
			}
			if (reply_id != 0) {
				params.put("reply_id", String.valueOf(reply_id));
			}
			if (!content_emoji.trim().equals("")) {
				params.put("content_emoji", content_emoji);
			}

			String json = JSON.toJSONString(params);
			StringEntity entity = new StringEntity(json, "utf-8");
			String url = NetConstants.URL_POST_COMMENTS;
			RequestClient.getInstance().postJson(
					url,
					entity,
					new HttpSuccessDelegator<PostComment>(PostComment.class,
							this) {

						@Override
						public void onSuccess(PostComment comment) {
							// The returned comment goes in at index 0 of the shared list, and the
							// view scrolls to it.
							commentsList.add(0, comment.getComments());
							// Posted so the scroll runs after the RecyclerView has processed
							// pending layout.
							mRecyclerView.post(new Runnable() {
								public void run() {
									mRecyclerView.scrollToPosition(0);
								}
							});
							handler.sendEmptyMessage(CommentsHandler.MSG_UPDATE_COMMENTS_LAYOUT);
						}

						@Override
						public void onFinish() {
							super.onFinish();
							// Clears isPosting along with the input, reply target and emoticon, so
							// the next send can go out.
							resetComment();

						}
					});
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Puts the input back to a blank top-level comment and shows the plain face icon.
	 */
	private void resetComment() {
		isPosting = false;
		etComment.setText("");
		etComment.setHint(getString(R.string.add_comment));
		curReplyId = 0;
		curEmoji = "";
		EmoticonsUtil.getInstance().changeImageEmojiSize(this, ivCommentEmoji,
				R.drawable.icon_face, false);
	}

	private void postDeleteComments(int commentId) {
		// The comment ID is appended straight onto the delete URL, and the request has no body.
		String url = NetConstants.URL_DELETE_COMMENTS + commentId;
		RequestClient.getInstance().postJson(
				url,
				null,
				new HttpSuccessDelegator<PostComment>(PostComment.class, this) {

					@Override
					public void onSuccess(PostComment comment) {
						// The row is removed on the handler thread.
						handler.sendMessage(handler.obtainMessage(CommentsHandler.MSG_DELETE_COMMENT, commentId, 0));
					}

				});
	}

	/**
	 * Fills the emoticon pager with one grid page per eight names and adds one radio button per
	 * page to act as a page indicator.
	 */
	private void initPopView() {
		ViewPager pager = (ViewPager) emoticonsCover
				.findViewById(R.id.emoticonsViewPager);
		pager.setOffscreenPageLimit(3);
		ArrayList<String> paths = new ArrayList<String>();
		for (short i = 0; i < emoticons.getImgName().size(); i++) {
			String filePath = emoticons.getImgName().get(i);
			paths.add(filePath);
		}
		final EmoticonsPagerAdapter adapter = new EmoticonsPagerAdapter(this,
				paths);
		pager.setAdapter(adapter);
		final RadioGroup group = (RadioGroup) emoticonsCover
				.findViewById(R.id.emoticonsRadiogroup);
		// One indicator per page, with the first one checked to match the pager's first page.
		for (int i = 0; i < adapter.getCount(); i++) {
			RadioButton radioButton = (RadioButton) mInflater.inflate(
					R.layout.radiobutton_banner, group, false);
			radioButton.setFocusable(false);
			group.addView(radioButton);
			if (i == 0) {
				radioButton.setChecked(true);
			}
		}
		pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrollStateChanged(int state) {

			}

			@Override
			public void onPageScrolled(int position, float positionOffset,
					int positionOffsetPixels) {
				// Checks the indicator of the page currently being scrolled through.
				int index = position % adapter.getCount();
				((RadioButton) group.getChildAt(index)).setChecked(true);
			}

			@Override
			public void onPageSelected(int position) {

			}
		});
	}

	int previousHeightDiffrence = 0;

	/**
	 * Treats a gap of more than 100 pixels between the root view's height and the bottom of the
	 * visible frame as an open keyboard. For example, a root of 1920 with a visible bottom of 1100
	 * gives 820: the panel is resized to 820 and composing opens. When the gap falls back while
	 * the panel is hidden, composing closes. When the panel is showing, the keyboard hid only to
	 * make room for it, so composing stays open.
	 */
	private void checkKeyboardHeight(final View parentLayout) {

		parentLayout.getViewTreeObserver().addOnGlobalLayoutListener(
				new ViewTreeObserver.OnGlobalLayoutListener() {

					@Override
					public void onGlobalLayout() {
						Rect r = new Rect();
						parentLayout.getWindowVisibleDisplayFrame(r);

						int screenHeight = parentLayout.getRootView()
								.getHeight();
						int heightDifference = screenHeight - r.bottom;
						previousHeightDiffrence = heightDifference;
						if (heightDifference > 100) {
							if (!isKeyBoardVisible) {
								isKeyBoardVisible = true;
								changeKeyboardHeight(heightDifference);
								focusOnComment(true);
							}

						} else {
							if (isKeyBoardVisible) {
								isKeyBoardVisible = false;
								if (hideEmotion) {
									focusOnComment(false);
								}
							}
						}

					}
				});
	}

	/**
	 * change height of emoticons keyboard according to height of actual
	 * keyboard
	 * 
	 * @param height
	 *            new height, ignored unless it is above 100
	 */
	private void changeKeyboardHeight(int height) {
		if (height > 100) {
			keyboardHeight = height;
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, keyboardHeight);
			// Replaces the panel's layout params, so its height matches the keyboard area it
			// stands in for.
			emoticonsCover.setLayoutParams(params);

		}
	}

	@Override
	public void onBackPressed() // 覆盖此方法
	{
		// While composing, back closes the input state instead of leaving the screen.
		if (disablePane.getVisibility() == View.VISIBLE) {
			focusOnComment(false);
		} else {
			super.onBackPressed();
		}
	}

	/**
	 * Grid adapter for one pager page. Cell position becomes a global emoticon index as pageNumber
	 * * 8 + position, so page 2, cell 3 maps to index 19.
	 */
	public class EmoticonsGridAdapter extends BaseAdapter {

		Context mContext;

		private ArrayList<String> paths;
		private int pageNumber;

		public EmoticonsGridAdapter(Context context, ArrayList<String> paths,
				int pageNumber) {
			mContext = context;
			this.paths = paths;
			this.pageNumber = pageNumber;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			View v = convertView;

			if (v == null) {
				LayoutInflater layoutInflater = (LayoutInflater) mContext
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				v = layoutInflater.inflate(R.layout.emoticons_item, null);
			}
			TextView tv = (TextView) v.findViewById(R.id.tv);
			// The label, image and background come from the activity's emoticons lists by global
			// index, not from the paths list.
			tv.setText(emoticons.getTxtName().get(pageNumber * 8 + position));
			final ImageView image = (ImageView) v.findViewById(R.id.item);
			image.setImageResource(emoticons.getPngId().get(pageNumber * 8
					+ position));
			image.setBackgroundResource(emoticons.getBackgroundId().get(
					pageNumber * 8 + position));
			image.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// Picking a cell stores its image name for the next post and shows that
					// emoticon on the emoji button.
					curEmoji = emoticons.getImgName().get(
							position + pageNumber * 8);
					EmoticonsUtil.getInstance().changeImageEmojiSize(CommentsActivity.this, ivCommentEmoji,
							emoticons.getPngId().get(position + pageNumber * 8), true);
				}
			});
			return v;
		}

		@Override
		public int getCount() {
			// This is the number of names on this page, which can be fewer than eight on the last
			// page.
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

	public class EmoticonsPagerAdapter extends PagerAdapter {

		// Number of emoticons per page
		private static final int NO_OF_EMOTICONS_PER_PAGE = 8;
		ArrayList<String> emoticons;
		Context ctx;

		public EmoticonsPagerAdapter(Context ctx, ArrayList<String> emoticons) {
			this.emoticons = emoticons;
			this.ctx = ctx;
		}

		/**
		 * For example, 20 emoticons give 3 pages holding 8, 8 and 4.
		 */
		@Override
		public int getCount() {
			// ceil to display the remaining emoticons if they are less
			// than NO_OF_EMOTICONS_PER_PAGE
			return (int) Math.ceil(emoticons.size()
					/ (double) NO_OF_EMOTICONS_PER_PAGE);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return (view == object);
		}

		// This method will be invoked when a page is requested to create
		@Override
		public Object instantiateItem(View collection, int position) {
			View layout;
			LayoutInflater inflater = (LayoutInflater) ctx
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			layout = inflater.inflate(R.layout.emoticons_grid, null);

			// Page p covers indices p * 8 through p * 8 + 7, cut off at the end of the list.
			int initialPosition = position * NO_OF_EMOTICONS_PER_PAGE;
			ArrayList<String> emoticonsInAPage = new ArrayList<String>();
			for (int i = initialPosition; (i < initialPosition
					+ NO_OF_EMOTICONS_PER_PAGE && i < emoticons.size()); i++) {
				emoticonsInAPage.add(emoticons.get(i));
			}
			GridView grid = (GridView) layout.findViewById(R.id.emoticons_grid);
			EmoticonsGridAdapter adapter = new EmoticonsGridAdapter(
					CommentsActivity.this, emoticonsInAPage, position);

			grid.setAdapter(adapter);

			((ViewPager) collection).addView(layout);
			return layout;
		}

		@Override
		public void destroyItem(View collection, int position, Object view) {
			((ViewPager) collection).removeView((View) view);

		}
	}

	/**
	 * Hides the keyboard when the screen leaves the foreground.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		hideKeyBoard();
	}

	public class NormalRecyclerViewAdapter extends
			RecyclerView.Adapter<NormalRecyclerViewAdapter.NormalTextViewHolder> {


		private final Context mContext;

		private final LayoutInflater mLayoutInflater;
		private List<Comment> commentList;

		public NormalRecyclerViewAdapter(Context context,
				List<Comment> commentList) {
			this.mContext = context;
			mLayoutInflater = LayoutInflater.from(context);
			this.commentList = commentList;
		}

		/**
		 * Points the adapter at the given list and redraws every row.
		 */
		public void notifyDataSetChanged(List<Comment> commentList) {
			this.commentList = commentList;
			this.notifyDataSetChanged();
		}

		@Override
		public NormalTextViewHolder onCreateViewHolder(ViewGroup parent,
				int viewType) {
			NormalTextViewHolder holder = new NormalTextViewHolder(
					mLayoutInflater.inflate(R.layout.timeline_comments_item,
							parent, false));
			return holder;
		}

		@Override
		public void onBindViewHolder(NormalTextViewHolder holder,
				int position) {
			// The content text and the emoticon image are hidden first because rows are recycled,
			// then shown again only when this comment has them.
			Comment comment = commentList.get(position);
			if (comment != null) {
				holder.userName.setText(comment.getUserName());
				holder.commentTime.setText(DateUtil.readableTimeString(comment
						.getCreated()));
				holder.gifImage.setVisibility(View.GONE);
				holder.commentContent.setVisibility(View.GONE);
				ImageLoaderHelper.displayImage(
						R.drawable.icon_default_header, holder.userImage,
						comment.getProfileImgURL());
				AppInfoUtil.setUserLevelImage(holder.ivLevel,
						comment.getUserLevel());
				String replyUserName = comment.getReplyUserName();
				if (comment.getContent() != null
						&& !comment.getContent().equals("")) {
					holder.commentContent.setVisibility(View.VISIBLE);
					// A blank reply name, or the literal string "null", is treated as no reply.
					if (null == replyUserName || replyUserName.trim().equals("")
							|| replyUserName.trim().equals("null")) {
						holder.commentContent.setText(comment.getContent());
					} else {
						// Shows a reply as a three-character prefix, then the replied-to name, a
						// full-width colon and the text. The color span covers just the name, from
						// index 3 to 3 + the name's length. For example, the name "Ann" gets
						// indices 3 to 6.
						String txt = "回复 " + comment.getReplyUserName()
								+ "：" + comment.getContent();
						SpannableString sp = new SpannableString(
								txt);
						sp.setSpan(
								new ForegroundColorSpan(getResources().getColor(
										R.color.dialog_login_title)), 3, comment
										.getReplyUserName().length() + 3,
								Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
						holder.commentContent.setText(sp);
					}

				}
				String content_emoji = comment.getContent_emoji();
				if (content_emoji != null
						&& !content_emoji.trim().equals("")
						&& !content_emoji.trim().equals("null")) {
					// Looks up the stored emoticon name in the image-name list and shows the
					// matching image.
					for (int i = 0; i < emoticons.getImgName().size(); i++) {
						if (emoticons.getImgName().get(i)
								.equals(comment.getContent_emoji())) {
							holder.gifImage.setVisibility(View.VISIBLE);
							holder.gifImage.setImageResource(emoticons
									.getPngId().get(i));
						}
					}
				}
			}
		}

		@Override
		public int getItemCount() {
			// Reports zero rows when no list is set.
			return commentList == null ? 0 : commentList.size();
		}

		public class NormalTextViewHolder extends RecyclerView.ViewHolder {

			CircleImageView userImage;
			ImageView ivLevel;
			ImageView gifImage;
			TextView userName;
			TextView commentContent;
			TextView commentTime;
			RelativeLayout comment_info_layout;

			NormalTextViewHolder(View view) {
				super(view);
				userImage = (CircleImageView) view
						.findViewById(R.id.ivHeader);

				ivLevel = (ImageView) view
						.findViewById(R.id.ivLevel);
				userName = (TextView) view.findViewById(R.id.user_name);
				commentContent = (TextView) view
						.findViewById(R.id.comment_content);
				commentTime = (TextView) view.findViewById(R.id.comment_time);
				gifImage = (ImageView) view.findViewById(R.id.gifImage);
				comment_info_layout = (RelativeLayout) view
						.findViewById(R.id.comment_info_layout);
				// Tapping a row makes its comment the reply target, shows "@" plus its author as
				// the hint and opens composing.
				view.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						LogUtil.d(TAG,
								"onClick--> position = " + getPosition());
						// getPosition reads the row's adapter position at the moment of the click,
						// so recycled holders use the current comment.
						curReplyId = commentList.get(getPosition())
								.getCommentID();
						etComment.setHint("@"
								+ commentList.get(getPosition())
										.getUserName());
						focusOnComment(true);
					}
				});
				// Tapping the avatar opens that author's home screen.
				userImage.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						int id = commentList.get(getPosition())
								.getUserID();
						OtherHomeActivity.toOtherHomeActivity(CommentsActivity.this, id);
					}
				});
				// A long press offers to delete the comment and consumes the event, so no tap
				// follows it.
				view.setOnLongClickListener(new OnLongClickListener() {

					@Override
					public boolean onLongClick(View v) {
						showDeleteCommentDialog(commentList.get(getPosition())
								.getCommentID());
						return true;
					}
				});
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ivLeft:
			finish();
			break;
		case R.id.ivCommentEmoji:
			// The pane is made visible whether the panel is being opened or closed, since
			// composing continues either way.
			disablePane.setVisibility(View.VISIBLE);
			if (hideEmotion) {
				showEmotionView();
			} else {
				hideEmotionView();
			}
			// The flag is flipped only after the branch above has run, so each branch sees the old
			// value.
			hideEmotion = !hideEmotion;
			break;
		}
	}

	/**
	 * Swaps the panel back for the keyboard and drops any picked emoticon.
	 */
	private void hideEmotionView() {
		EmoticonsUtil.getInstance().changeImageEmojiSize(this,
				ivCommentEmoji, R.drawable.icon_face, false);
		curEmoji = "";
		etComment.requestFocus();
		showKeyBoard();
	}

	/**
	 * Pan mode keeps the window from resizing when the keyboard hides to make room for the panel.
	 */
	private void showEmotionView() {
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
		emoticonsCover.setVisibility(LinearLayout.VISIBLE);
		EmoticonsUtil.getInstance().changeImageEmojiSize(this,
				ivCommentEmoji, R.drawable.icon_face_pre, false);
		curEmoji = "";
		etComment.clearFocus();
		hideKeyBoard();
	}

}
