/*
 * Base handler for HTTP responses that turns the raw body into text and hands it to the subclass,
 * then checks the same text for a server-side error. The text is passed to the abstract string
 * callback before the JSON is inspected, so subclasses see every decoded body, including error
 * bodies. When the body parses as an unsuccessful response with error code 401, a login dialog is
 * shown in the stored context.
 */
package com.galranex.wawa.net;

import android.content.Context;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.galranex.wawa.model.ErrorResponse;
import com.galranex.wawa.model.ServerResponse;
import com.galranex.wawa.view.LoginDialog;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.io.UnsupportedEncodingException;

import org.apache.http.Header;

public abstract class WowResponseHandler extends AsyncHttpResponseHandler {
	private static final String TAG = "WowResponseHandler";

	private Context ctx;

	public WowResponseHandler(Context ctx) {
		this(ctx, DEFAULT_CHARSET);
		this.ctx = ctx;
	}

	public WowResponseHandler(Context ctx, String encoding) {
		super();
		setCharset(encoding);
		this.ctx = ctx;
	}

	public abstract void onSuccess(int statusCode, Header[] headers,
			String responseString);

	@Override
	public void onSuccess(int statusCode, Header[] headers,
			byte[] responseBytes) {
		// Decodes with the charset set in the constructor; a null body stays null.
		String response = getResponseString(responseBytes, getCharset());
		onSuccess(statusCode, headers, response);
		// A body that is not valid JSON, or fields that come back null, throw here and are only
		// printed, so the subclass callback has already run.
		try {
			ServerResponse sr = JSON.parseObject(response, ServerResponse.class);
			if (!sr.isSuccess()) {
				ErrorResponse errorResponse = JSON.parseObject(response,
						ErrorResponse.class);
				// An expired or missing session is reported as error code 401
				if (errorResponse.getErrorResponse().getErrCode().equals("401")) {
					LoginDialog.showWithinContext(ctx);
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	public void onFailure(int statusCode, Header[] headers,
			byte[] responseBytes, Throwable throwable) {
	}

	/**
	 * Returns null for null bytes or an unknown charset; a leading U+FEFF is dropped so JSON
	 * parsing starts at the first real character.
	 */
	public static String getResponseString(byte[] stringBytes, String charset) {
		try {
			String toReturn = (stringBytes == null) ? null : new String(
					stringBytes, charset);
			// Strip a leading byte order mark
			if (toReturn != null && toReturn.startsWith("\uFEFF")) {
				return toReturn.substring(1);
			}
			return toReturn;
		} catch (UnsupportedEncodingException e) {
			Log.e("TextHttpResponseHandler",
					"Encoding response into string failed", e);
			return null;
		}
	}
}
