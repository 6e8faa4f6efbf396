/*
 * Shows a page in a WebView with a toolbar whose buttons depend on the page type. showEvent()
 * stores the page in a static field and starts the activity, and onCreate() takes the page from
 * saved state or from that field. showWebViewContent() then sets up the WebView, builds the
 * toolbar and loads the page's destination link. Every click listener reads the shared page field
 * and casts it to Event or Subject by type. The favourite toggle posts to the server and flips the
 * local flag and icon only when the call succeeds.
 */
package com.galranex.wawa.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.galranex.wawa.R;
import com.galranex.wawa.abs.AuthorizableActivity;
import com.galranex.wawa.model.Page;
import com.galranex.wawa.model.ServerResponse;
import com.galranex.wawa.model.event.Event;
import com.galranex.wawa.model.event.Subject;
import com.galranex.wawa.net.HttpSuccessDelegator;
import com.galranex.wawa.net.NetConstants;
import com.galranex.wawa.net.RequestClient;
import com.galranex.wawa.view.ShareDialog;

/**
 * Shows the page handed over in eventData in a WebView, with a toolbar whose buttons depend on
 * the page type.
 */
public class WebSharableActivity extends AuthorizableActivity {
	private static String TAG = "WebView";
	/**
	 * Static handoff set by showEvent() before the activity starts, and read in onCreate() unless
	 * a saved state brings the page back. Launching this activity any other way leaves it null.
	 * Each showEvent() call replaces it.
	 */
	private static Page eventData;
	/**
	 * Page shown by this instance and read by every toolbar listener; it is saved in
	 * onSaveInstanceState so a recreated activity keeps it.
	 */
	private Page page;
	private WebView webView;
	
	/**
	 * Touch-down position in dp on an image, compared with the touch-up position to tell a tap
	 * from a drag.
	 */
	private float clickX;
	private float clickY;
	
	/**
	 * Loads every followed link inside this same WebView; returning true marks the URL as handled
	 * so no other app is asked to open it.
	 */
	WebViewClient webViewClient = new WebViewClient() {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			view.loadUrl(url);
			return true;
		}
	};



	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_webview);
		webView = (WebView)findViewById(R.id.webView);
		// Saved state wins over the static handoff because a later showEvent() may have replaced
		// eventData while this activity was in the background.
		page = savedInstanceState != null ? (Page) savedInstanceState.getSerializable("page") : eventData;
		showWebViewContent();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putSerializable("page", page);
	}
	
	/**
	 * Settings and the client are applied before loadUrl so the first request already carries the
	 * extended user agent and follows links in place.
	 */
	private void showWebViewContent() {
		configureWebViewClient();
		configureWebViewToolbar();
		String url = page.getDestinationLink();
		webView.loadUrl(url);
		webView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// The hit test describes the element under the most recent touch; only image hits
				// lead to a preview.
				WebView.HitTestResult hr = ((WebView)v).getHitTestResult();
				if(hr.getType() == WebView.HitTestResult.IMAGE_TYPE){
					float density = getResources().getDisplayMetrics().density;
					float touchX = event.getX() / density;
					float touchY = event.getY() / density;
					if(event.getAction() == MotionEvent.ACTION_DOWN){
						clickX = touchX;
						clickY = touchY;
					}
					if(event.getAction() == MotionEvent.ACTION_UP){
						// Both the distances and the limit are divided by density, so the tap
						// limit is 10 physical pixels on any screen: at density 2, a 5 dp limit
						// times 2 gives 10 px.
						float dx = Math.abs(touchX - clickX);
						float dy = Math.abs(touchY - clickY);
						// A tap (not a drag) on an image opens the image preview
						if(dx <  10.0/density && dy <  10.0/density){
							Intent intent = new Intent(WebSharableActivity.this, PreviewActivity.class);
							// For an image hit the extra holds the image's source URL, passed
							// under this exact key.
							intent.putExtra("intent remote image", hr.getExtra());
							startActivity(intent);
						}
					}
				}
				// Returning false lets the WebView still scroll, zoom and follow links on the same
				// touches.
				return false;
			}
		});
	}
	
	private void configureWebViewClient() {
		// The app's WawaBrowser/1.0 token is appended to the default user agent, not put in its
		// place.
		WebSettings settings = webView.getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setUseWideViewPort(true);
		settings.setSupportZoom(true);
		String userAgent = settings.getUserAgentString();
		String wawaUserAgent = userAgent + " WawaBrowser/1.0";
		settings.setUserAgentString(wawaUserAgent);
		webView.setInitialScale(1);
		webView.setWebViewClient(webViewClient);

	}
	
	private void configureWebViewToolbar() {
		ImageView toolbarBack = (ImageView)findViewById(R.id.toolbar_back);
		ImageView toolbarDiscuss = (ImageView)findViewById(R.id.toolbar_discuss);
		ImageView toolbarAdd = (ImageView)findViewById(R.id.toolbar_add);
		ImageView toolbarTransmit = (ImageView)findViewById(R.id.toolbar_transmit);
		
		// These listeners are set for every page type, even where the discuss button is hidden
		// later.
		configureCommonButtonListeners(toolbarBack, toolbarDiscuss, toolbarTransmit);
		
		// The type decides the cast: 2 needs the page to be a Subject, and 1 needs an Event. Any
		// other type keeps the layout's default buttons.
		int type = page.getType();
		
		switch (type) {
		case 2:
			configureFanshionAddToolbar(toolbarDiscuss, toolbarAdd);
			break;
		case 1:
			configureExpertAddToolbar(toolbarDiscuss, toolbarAdd);
			break;
		// Type 0 leaves only back and share visible.
		case 0:
			configurePageAddToolbar(toolbarDiscuss, toolbarAdd);
			break;
		}
	}

	private void configurePageAddToolbar(ImageView toolbarDiscuss, ImageView toolbarAdd) {
		toolbarDiscuss.setVisibility(View.GONE);
		toolbarAdd.setVisibility(View.GONE);
	}

	private void configureCommonButtonListeners(ImageView toolbarBack, ImageView toolbarDiscuss,
			ImageView toolbarTransmit) {
		
		// The listener goes on the back icon's container, so a tap anywhere in that area closes
		// the activity.
		findViewById(R.id.toolbar_back_container).setOnClickListener(closeWebView);
		toolbarDiscuss.setOnClickListener(startCommentActivity);
		toolbarTransmit.setOnClickListener(showSharingOptionsView);
	}

	private void configureFanshionAddToolbar(ImageView toolbarDiscuss, ImageView toolbarAdd) {
		// The icon shows the current favourite state; toggleSubjectFavorite swaps it after a
		// successful request.
		if (((Subject)page).isFavorited()) {
			toolbarAdd.setImageResource(R.drawable.icon_toolbar_collected);
		} else {
			toolbarAdd.setImageResource(R.drawable.icon_toolbar_collect);
		}
		toolbarAdd.setOnClickListener(toggleSubjectFavorite);
	}
	
	private void configureExpertAddToolbar(ImageView toolbarDiscuss, ImageView toolbarAdd) {
		// A user ID of zero or less means there is no user to open, so the add button is hidden;
		// otherwise it opens that user's home.
		boolean shouldHideAddButton = ((Event) page).getUserID() <= 0;
		if (!shouldHideAddButton) {
			toolbarAdd.setOnClickListener(gotoHomeView);
		} else {
			hideAddButtonAndAdjustView(toolbarDiscuss, toolbarAdd);
		}
	}

	private void hideAddButtonAndAdjustView(ImageView toolbarDiscuss, ImageView toolbarAdd) {
		toolbarAdd.setVisibility(View.GONE);
		// The cast needs a RelativeLayout parent; this runs from onCreate before the first layout,
		// so editing the params in place takes effect.
		RelativeLayout.LayoutParams layout = (RelativeLayout.LayoutParams) toolbarDiscuss.getLayoutParams();
		layout.setMargins(0, 0, 0, 0);
		layout.addRule(RelativeLayout.CENTER_IN_PARENT);
	}

	View.OnClickListener closeWebView = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			finish();
		}
	};
	
	View.OnClickListener startCommentActivity = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Comments are keyed by event ID for type 1 and by subject ID for type 2, titled with
			// the WebView's current title; other types do nothing.
			switch (page.getType()) {
			case 1:
				CommentsActivity.toCommentsActivity(WebSharableActivity.this, 
						webView.getTitle(), 
						((Event)page).getEventID());
				break;
			case 2:
				CommentsActivity.toCommentsActivity(WebSharableActivity.this, webView.getTitle(), ((Subject)page).getSubjectID());
				break;
			default:
				break;
			}
			
		}
	};
	
	View.OnClickListener showSharingOptionsView = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			ShareDialog.showShareDialog(WebSharableActivity.this, page.getShareInfo());
		}
	};
	
	View.OnClickListener gotoHomeView = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			OtherHomeActivity.toOtherHomeActivity(WebSharableActivity.this, ((Event)page).getUserID());
		}
	};
	
	View.OnClickListener toggleSubjectFavorite = new View.OnClickListener() {
		@Override
		public void onClick(final View v) {
			final Subject subject = (Subject) page;
			// When the subject is already favourited, the remove endpoint is used, otherwise the
			// add endpoint, each followed by the subject ID.
			String url = (subject.isFavorited() ? NetConstants.REM_FAV_GIFT : NetConstants.ADD_FAV_GIFT) 
					+ subject.getSubjectID();
			
			Log.d(TAG, "Requesting -- " + url);
			RequestClient.getInstance().postFormParams(url, new HttpSuccessDelegator<ServerResponse>(ServerResponse.class, WebSharableActivity.this) {
				@Override
				public void onSuccess(ServerResponse serverResponse) {
					// The flag and the icon of the clicked view change only inside onSuccess, so
					// they stay as they were unless the request succeeds.
					subject.setIsFavorited(!subject.isFavorited());
					if (subject.isFavorited()) {
						((ImageView)v).setImageResource(R.drawable.icon_toolbar_collected);
					} else {
						((ImageView)v).setImageResource(R.drawable.icon_toolbar_collect);
					}
				}
			});
		}
	};
	
	public static void showEvent(Activity from, Page eventData) {
        Intent intent = new Intent(from, WebSharableActivity.class);
        WebSharableActivity.eventData = eventData;
        from.startActivity(intent);
	}

	@Override
	public void onLoginSuccess() {
	}
}
