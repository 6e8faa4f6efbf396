/*
 * A tag search screen in which every user action posts a message to an internal Handler. That
 * handler either loads suggested labels when the search box is empty, or queries the label search
 * URL with the URL-encoded keyword and a paging cursor. Each response rewrites or extends the
 * shared `datas` list, which drops repeated label ids through `maps`, and then posts another
 * message that redraws the list. While a keyword is present, first-page results begin with a
 * reusable type-999 label holding the typed text. Tapping a row sends a copy of its label, with
 * the X and Y floats from the arguments, to the registered callback and goes back.
 */
package com.galranex.wawa.camera;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.galranex.wawa.R;
import com.galranex.wawa.model.Label;
import com.galranex.wawa.model.LabelSearchList;
import com.galranex.wawa.model.SuggestedLabelList;
import com.galranex.wawa.net.HttpSuccessDelegator;
import com.galranex.wawa.net.NetConstants;
import com.galranex.wawa.net.RequestClient;
import com.galranex.wawa.widget.CommonAdapter;
import com.galranex.wawa.widget.CommonViewHolder;
import com.umeng.analytics.MobclickAgent;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.lasque.tusdk.impl.activity.TuFragment;

/**
 * SearchTag
 */
public class FragmentSearchTag extends TuFragment {

	/** 布局ID */
	public static final int layoutId = R.layout.fragment_searchtag;
	public static final String TAG = "FragmentSearchTag";

	private Bundle arguments;

	private LinearLayout llCancel;
	private PtrClassicFrameLayout ptrFrame;
	private ImageView ivClear;
	private EditText editTextKeyword;

	private boolean isExisted;
	/**
	 * Paging cursor from the latest search response; 0 means there is no further page, and loading
	 * suggestions resets it to 0.
	 */
	private int nextID;
	/**
	 * Backing list shared with the adapter; it is mutated in place, so a redraw shows whatever the
	 * responses left in it.
	 */
	private List<Label> datas;
	/**
	 * Ids of labels already in `datas`, used to skip duplicates across pages; it is cleared
	 * together with `datas`.
	 */
	private Map<String,Integer> maps;
	private LabelSearchAdapter listViewAdapter;
	private ListView listViewTag;
	/**
	 * One instance reused for every keyword: its name is overwritten before each search request,
	 * so the first row always shows the newest text.
	 */
	private Label customResult;

	/**
	 * Receives the label built from a tapped row; while it is null, taps do nothing.
	 */
	private SearchTagCallback callback;

	/**
	 * Registers the layout resource with the base fragment class.
	 */
	public FragmentSearchTag() {
		this.setRootViewLayoutId(layoutId);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Analytics page timing; the start here is paired with the end in onPause.
		MobclickAgent.onPageStart(TAG);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(TAG);
	}

	public void setSearchTagCallback(SearchTagCallback callback) {
		this.callback = callback;
	}

	/**
	 * 处理消息的Handler
	 */
	private class SearchHandler extends Handler {

		/**
		 * MSG_GET_LABELLIST carries an Integer cursor in msg.obj, where 0 asks for the first page;
		 * the other two codes carry no payload.
		 */
		protected static final int MSG_UPDATE_UI   				 = 1;
		protected static final int MSG_GET_LABELLIST 			 = 2;
		protected static final int MSG_GET_SUGGEST_LABELLIST 	 = 3;

		private WeakReference<FragmentSearchTag> weakReference;

		protected SearchHandler(WeakReference<FragmentSearchTag> reference)
		{
			weakReference = reference;
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			FragmentSearchTag fragmentSearchTag = weakReference.get();
			// Messages are ignored once the weakly referenced fragment is gone.
			if (fragmentSearchTag != null) {
				switch (msg.what) {
					case MSG_UPDATE_UI:
						listViewAdapter.notifyDataSetChanged();
						break;
					case MSG_GET_LABELLIST:
						// The keyword is read when the message is handled, not when it was posted.
						getLabelList(editTextKeyword.getText().toString(), (Integer) msg.obj);
						break;
					case MSG_GET_SUGGEST_LABELLIST:
						getSuggestedList();
						break;
				}
			}
		}
	}

	/**
	 * The no-argument Handler binds to the Looper of the thread that constructs the fragment, so
	 * every request and redraw starts on that thread.
	 */
	private SearchHandler handler = new SearchHandler(new WeakReference<FragmentSearchTag>(this));

	/**
	 * 初始化视图
	 *
	 * @param groupView
	 *            根视图
	 */
	@Override
	protected void loadView(ViewGroup groupView) {
		ivClear=(ImageView)this.getViewById(R.id.ivClear);
		editTextKeyword=(EditText)this.getViewById(R.id.etSearch);
		llCancel=(LinearLayout)this.getViewById(R.id.llCancel);
		ptrFrame=(PtrClassicFrameLayout)this.getViewById(R.id.searchtag_ptrframe);
		listViewTag=(ListView)this.getViewById(R.id.tag_list);
	}

	@Override
	public boolean onBackPressed() {
		// The keyboard is hidden before the base class handles back.
		hideInputPannel();
		return super.onBackPressed();
	}

	public void  hideInputPannel() {
		InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(editTextKeyword.getWindowToken(), 0);
	}

	/**
	 * 视图加载完毕后，初始化其他。
	 *
	 * @param groupView
	 *            rootView
	 */
	@Override
	protected void viewDidLoad(ViewGroup groupView) {
		// The arguments are expected to hold floats "X" and "Y"; they are read only when a row is
		// tapped, and Bundle.getFloat yields 0 for a missing key.
		arguments=getArguments();
		datas=new ArrayList<>();
		maps=new HashMap<>();
		// Id "0" and type 999 make the adapter draw this label at position 0 as the "add tag" row.
		customResult=new Label();
		customResult.setId("0");
		customResult.setType(999);

		llCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				hideInputPannel();
				getActivity().onBackPressed();
			}
		});

		ivClear.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Clearing the text triggers the TextWatcher below, which hides this icon and
				// reloads the suggestions.
				editTextKeyword.setText("");
			}
		});

		editTextKeyword.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Because && binds tighter than ||, the null check guards only the Enter key test,
				// so IME_NULL and IME_ACTION_SEARCH match even when event is null.
				if (actionId == EditorInfo.IME_NULL ||
						actionId == EditorInfo.IME_ACTION_SEARCH ||
						event != null &&
								event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
					if(v.getText().length()==0){
						handler.sendMessage(handler.obtainMessage(SearchHandler.MSG_GET_SUGGEST_LABELLIST));
					}else{
						handler.sendMessage(handler.obtainMessage(SearchHandler.MSG_GET_LABELLIST,0));
					}
					// Returning true consumes the action, so the keyboard does not apply its
					// default handling.
					return true;
				}
				return false;
			}
		});

		editTextKeyword.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Each edit that leaves text requests a first page; responses for superseded text
                // are discarded in getLabelList by comparing keywords.
                if(s!=null && !"".equals(s) && s.length()!=0){
                    ivClear.setVisibility(View.VISIBLE);
					handler.sendMessage(handler.obtainMessage(SearchHandler.MSG_GET_LABELLIST,0));
                }else{
					ivClear.setVisibility(View.INVISIBLE);
					handler.sendMessage(handler.obtainMessage(SearchHandler.MSG_GET_SUGGEST_LABELLIST));
                }
            }
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		ptrFrame.setPtrHandler(new PtrHandler() {
			@Override
			public void onRefreshBegin(PtrFrameLayout ptrFrameLayout) {
				// Pull-to-refresh reloads whichever list matches the current text, and the
				// request's onFinish ends the refresh indicator.
				if(editTextKeyword.getText().length() ==0) {
					handler.sendMessage(handler.obtainMessage(SearchHandler.MSG_GET_SUGGEST_LABELLIST));
				}else{
					handler.sendMessage(handler.obtainMessage(SearchHandler.MSG_GET_LABELLIST,0));
				}
			}

			@Override
			public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
				// A refresh may start only when the list content cannot scroll further up.
				return PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
			}
		});

		// The adapter wraps the same `datas` instance, so it must never be replaced, only cleared
		// and refilled.
		listViewAdapter= new LabelSearchAdapter<Label>(getActivity(), datas, R.layout.label_search_item);
		listViewTag.setAdapter(listViewAdapter);
		listViewTag.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Fetches the next page when the last row is visible and a cursor remains; for
				// example, with 20 rows, the last visible position 19 and nextID 57, it requests
				// next_id=57.
				if (view.getLastVisiblePosition() == (view.getCount() - 1) && nextID != 0) {
					handler.sendMessage(handler.obtainMessage(SearchHandler.MSG_GET_LABELLIST, nextID));
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

			}
		});

		listViewTag.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if(callback!=null){
					CommonViewHolder holder = (CommonViewHolder) view.getTag();
					Label ret=datas.get(position);
					// A fresh Label is built so that the callback gets direction 0 and the tap
					// coordinates; tapping row 0 after typing "cat" gives id "0", type 999 and
					// name "cat".
					Label label=new Label();
					label.setId(ret.getId());
					label.setType(ret.getType());
					label.setName(ret.getName());
					label.setDirection(0);
					label.setLinkID(ret.getLinkID());
					label.setX(arguments.getFloat("X"));
					label.setY(arguments.getFloat("Y"));
					callback.onSearchResult(label);
					hideInputPannel();
					getActivity().onBackPressed();
				}
			}
		});

		// The suggested list is loaded as soon as the screen is set up.
		handler.sendMessage(handler.obtainMessage(SearchHandler.MSG_GET_SUGGEST_LABELLIST));
	}

	/**
	 * SearchTagCallback
	 */
	public interface SearchTagCallback {
		public void onSearchResult(Label label);
	}


	//获取推荐标签列表
	private void getSuggestedList() {
		// Suggestions use the base search URL with no query parameters.
		String url = NetConstants.URL_LABEL_SEARCH;
		RequestClient.getInstance().get(url,new HttpSuccessDelegator<SuggestedLabelList>(SuggestedLabelList.class,getActivity()) {
			@Override
			public void onFinish() {
				super.onFinish();
				// Ends the pull-to-refresh indicator when the request finishes.
				ptrFrame.refreshComplete();
			}

			@Override
			public void onSuccess(SuggestedLabelList result) {
				// Resetting the cursor stops scrolling to the end from requesting pages of an
				// earlier search.
				nextID = 0;
				// A null list leaves the current rows unchanged.
				if (result.getSuggestedLabelList() != null) {
					maps.clear();
					datas.clear();
					for (Label label : result.getSuggestedLabelList()) {
						// When ids repeat, the first occurrence is kept.
						if(!maps.containsKey(label.getId())){
							maps.put(label.getId(),label.getType());
							datas.add(label);
						}
					}
					handler.sendEmptyMessage(SearchHandler.MSG_UPDATE_UI);
				}
			}
		});
	}

	//获取标签列表
	@Nullable
	private void getLabelList(final String searchKey,int nextId) {
		// Builds the request URL; for example, the key "red shoe" with cursor 0 gives
		// "?q=red+shoe&next_id=0", because URLEncoder turns a space into '+'.
		String encodedKey;
		try {
			encodedKey = URLEncoder.encode(searchKey, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			// UTF-8 is a charset every Java platform must support, so this fallback to the raw key
			// is not expected to run.
			encodedKey = searchKey;
		}
		String url =String.format("%s?q=%s&next_id=%d",NetConstants.URL_LABEL_SEARCH,encodedKey,nextId);
		customResult.setName(searchKey);
		// A nonzero cursor appends to the current rows, while 0 replaces them with a fresh first
		// page.
		if(nextId!=0) {
			RequestClient.getInstance().get(url, new HttpSuccessDelegator<LabelSearchList>(LabelSearchList.class, getActivity()) {
				@Override
				public void onFinish() {
					super.onFinish();
					ptrFrame.refreshComplete();
				}

				@Override
				public void onSuccess(LabelSearchList result) {
					// A response for a keyword that no longer matches the box is dropped, so slow
					// replies cannot overwrite newer results.
					if (!searchKey.equals(editTextKeyword.getText().toString())) {
						return;
					}
					isExisted = result.isExisted();
					nextID = result.getNextID();
					// Keeps the placeholder first if nothing has been listed yet.
					if(datas.isEmpty()){
						datas.add(customResult);
					}
					// When the list is null, the cursor is still updated but no rows change.
					if (result.getLabelList() != null) {
						for (Label label : result.getLabelList()) {
							if(!maps.containsKey(label.getId())){
								maps.put(label.getId(),label.getType());
								datas.add(label);
							}
						}
						handler.sendEmptyMessage(SearchHandler.MSG_UPDATE_UI);
					}
				}
			});
		}else{
			RequestClient.getInstance().get(url, new HttpSuccessDelegator<LabelSearchList>(LabelSearchList.class, getActivity()) {
				@Override
				public void onFinish() {
					super.onFinish();
					ptrFrame.refreshComplete();
				}

				@Override
				public void onSuccess(LabelSearchList result) {
					if (!searchKey.equals(editTextKeyword.getText().toString())) {
						return;
					}
					isExisted = result.isExisted();
					nextID = result.getNextID();
					if (result.getLabelList() != null) {
						// `customResult` never enters `maps`, so a returned label with id "0" is
						// still listed after it.
						maps.clear();
						datas.clear();
						datas.add(customResult);
						for (Label label : result.getLabelList()) {
							if(!maps.containsKey(label.getId())){
								maps.put(label.getId(),label.getType());
								datas.add(label);
							}
						}
						handler.sendEmptyMessage(SearchHandler.MSG_UPDATE_UI);
					}
				}
			});
		}
	}

	/**
	 * The adapter is generic, but only Label items get their text and image set.
	 */
	public class LabelSearchAdapter<T> extends CommonAdapter<T> {

		public LabelSearchAdapter(Context context, List<T> mDatas, int itemLayoutID) {
			super(context, mDatas, itemLayoutID);
		}

		@Override
		public void convert(final CommonViewHolder helper, final T item) {
			Label label=null;
			if(item instanceof Label) {
				label = (Label) item;
			}
			// Reset on every bind because the position-0 type-999 branch hides the image.
			helper.setVisibility(R.id.tag_image, View.VISIBLE);
			if(label!=null){
				// Type 0 shows a local drawable and type 1 loads an image URL; any other type
				// except 999 leaves the name text unset.
				switch (label.getType()){
					case 0:
						helper.setImageResource(R.id.tag_image,R.drawable.events);
						helper.setText(R.id.tag_name,label.getName());
						break;
					case 1:
						helper.setImageByUrl(R.id.tag_image,label.getImgURL());
						helper.setText(R.id.tag_name,label.getName());
						break;
					case 999:
						// Only the placeholder at row 0 gets the "添加标签: " prefix and no icon, for
						// example "添加标签: cat"; type 999 elsewhere shows the tags icon.
						if(helper.getPosition()==0){
							helper.setVisibility(R.id.tag_image,View.INVISIBLE);
							helper.setText(R.id.tag_name,"添加标签: "+label.getName());
						}else{
							helper.setImageResource(R.id.tag_image,R.drawable.tags);
							helper.setText(R.id.tag_name,label.getName());
						}
						break;
				}
			}
		}

		@Override
		public void setListeners(final CommonViewHolder helper) {

		}
	}
}
