/*
 * Shows the community web page for the teacher named in the launching intent inside a WebView,
 * with JavaScript enabled and the app version appended to the user agent. A loading indicator
 * opens whenever loading or reloading starts and closes when a page finishes or a 404 error
 * arrives. File inputs in the page open an image picker, whose result returns through
 * onActivityResult to the stored callback. The back key steps through the WebView history before
 * leaving the activity.
 */
package com.selririx.old.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.selririx.R;
import com.selririx.android.lib.common.ExButton;
import com.selririx.android.lib.utils.ToastUtils;
import com.selririx.old.http.Api;

/**
 * 社区
 */
@SuppressLint("SetJavaScriptEnabled")
public class SheQvActivity extends BaseActivity {

	private WebView sheqv_webview;
	
	private ExButton sheqvBtn;
	
	private String teacherId;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sheqv);
		
		try {
			initPage();
		} catch (Exception e) {
			e.printStackTrace();
			ToastUtils.makeTextShort(this, R.string.page_init_error);
		}
		
	}
	
	private void initPage(){
		// Requires a "teacherId" extra; this page's URL is built from it.
		teacherId = this.getIntent().getExtras().getString("teacherId");
		
		sheqvBtn = (ExButton) findViewById(R.id.btn_sheqv_refresh);
		sheqvBtn.setOnClickListener(new RefreshPage());
		
		sheqv_webview = (WebView) findViewById(R.id.sheqv_webview);
		WebSettings settings = sheqv_webview.getSettings();
		settings.setJavaScriptEnabled(true);
		// The version string is joined to the platform's default user agent with a space.
		settings.setUserAgentString(settings.getUserAgentString() + " " + getResources().getString(R.string.version));
		sheqv_webview.setWebViewClient(new ExWebViewClient());
		sheqv_webview.setWebChromeClient(new ExWebChromeClient());
		sheqv_webview.loadUrl(Api.getSheQvUrl(teacherId));
		// The loading indicator stays open until ExWebViewClient closes it.
		app.loading(this);
	}
	
	@Override
	public void back(View v) {
		finish();
	}
	
	class RefreshPage implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			app.loading(SheQvActivity.this);
			sheqv_webview.reload();
		}
		
	}
	
	class ExWebViewClient extends WebViewClient {

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			String host = Uri.parse(url).getHost();
			if (Uri.parse(Api.HOST).getHost().equals(host)) {
				return false;
			}
			sheqv_webview.loadUrl(url);
			return true;
		}
		
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
		}
		
		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			app.closeLoading();
		}
		
		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			// Only a 404 closes the indicator here; for other errors it stays open until
			// onPageFinished runs.
			if (errorCode == 404) {
				app.closeLoading();
			}
		}
		
	}
	
	/**
	 * Request code that ties the picker result in onActivityResult to the stored callback.
	 */
	public final static int FILECHOOSER_RESULTCODE = 1;
	/**
	 * Holds the page's pending file request between the picker opening and its result; null when
	 * none is pending.
	 */
	public  ValueCallback<Uri> mUploadMessage;
	
	class ExWebChromeClient extends WebChromeClient {

		/**
		 * The three overloads behave the same: each keeps the callback and opens a chooser limited
		 * to images.
		 */
		public void openFileChooser(ValueCallback<Uri> uploadMsg,
				String acceptType, String capture) {
			mUploadMessage = uploadMsg;
			Intent i = new Intent(Intent.ACTION_GET_CONTENT);
			i.addCategory(Intent.CATEGORY_OPENABLE);
			i.setType("image/*");
			SheQvActivity.this.startActivityForResult(Intent.createChooser(i,
					"File Chooser"), FILECHOOSER_RESULTCODE);
		}

		public void openFileChooser(ValueCallback<Uri> uploadMsg,
				String acceptType) {
			mUploadMessage = uploadMsg;
			Intent i = new Intent(Intent.ACTION_GET_CONTENT);
			i.addCategory(Intent.CATEGORY_OPENABLE);
			i.setType("image/*");
			SheQvActivity.this.startActivityForResult(Intent.createChooser(i,
					"File Chooser"), FILECHOOSER_RESULTCODE);
		}

		public void openFileChooser(ValueCallback<Uri> uploadMsg) {
			mUploadMessage = uploadMsg;
			Intent i = new Intent(Intent.ACTION_GET_CONTENT);
			i.addCategory(Intent.CATEGORY_OPENABLE);
			i.setType("image/*");
			SheQvActivity.this.startActivityForResult(Intent.createChooser(i,
					"File Chooser"), FILECHOOSER_RESULTCODE);
		}

	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		if (requestCode == FILECHOOSER_RESULTCODE) {
			// A result that arrives with no pending request is ignored.
			if (null == mUploadMessage)
				return;
			// A cancelled picker or missing data answers the callback with null. Clearing the
			// field afterwards keeps a later result from reaching a request that has already been
			// answered.
			Uri result = intent == null || resultCode != RESULT_OK ? null
					: intent.getData();
			mUploadMessage.onReceiveValue(result);
			mUploadMessage = null;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back walks the WebView history first; only when no earlier page exists does the normal
		// key handling close the activity.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && sheqv_webview.canGoBack()) {
			sheqv_webview.goBack();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}
	
}
