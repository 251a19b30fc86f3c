/*
 * Shows a teacher's community page in a WebView with JavaScript on and the app's version string
 * added to the user agent. ExWebViewClient keeps navigation inside the view and hides the loading
 * bar when a page finishes. ExWebChromeClient answers a page's file input by opening an image
 * picker, and onActivityResult hands the picked Uri back through the stored callback. The back key
 * steps back through the WebView history before it leaves the activity.
 */
package com.selririx.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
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
import android.widget.Button;
import android.widget.ProgressBar;

import com.selririx.R;
import com.selririx.old.http.Api;

/**
 * 社区浏览
 */
@SuppressLint("SetJavaScriptEnabled")
public class SheQvActivity extends Activity {
	
	private WebView sheqv_webview;
	private ProgressBar progressBar;
	private Button sheqvBtn;
	private String teacherId;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sheqv);
		
		Bundle bundle = getIntent().getExtras();		
		// A teacherId extra is required; it is the only input to the page URL.
		teacherId = bundle.getString("teacherId");
		
		progressBar = (ProgressBar) findViewById(R.id.sheqv_bar);
		sheqvBtn = (Button) findViewById(R.id.btn_sheqv_refresh);
		sheqvBtn.setOnClickListener(new RefreshPage());
		
		sheqv_webview = (WebView) findViewById(R.id.sheqv_webview);
		WebSettings webSettings = sheqv_webview.getSettings();// 得到settings对象
		webSettings.setJavaScriptEnabled(true); // 打开了JavaScript的支持

		// Appends the app's version string so that pages in this view can read it from the user
		// agent.
		webSettings.setUserAgentString(webSettings.getUserAgentString() + " " + this.getResources().getString(R.string.version));
		//点击链接继续在当前browser中响应，而不是新开Android的系统browser中响应该链接
		sheqv_webview.setWebViewClient(new ExWebViewClient());  
		
		sheqv_webview.setWebChromeClient(new ExWebChromeClient());
		//设置显示的网页
		sheqv_webview.loadUrl(Api.getSheQvUrl(teacherId));
	}

	/**
	 * Pending file-input callback from the page; openFileChooser sets it and it is cleared once a
	 * result is delivered, so each pick answers exactly one request.
	 */
	public ValueCallback<Uri> mUploadMessage;
	public final static int FILECHOOSER_RESULTCODE = 1;
	/**
	 * The three openFileChooser overloads differ only in their parameters, and all of them open
	 * the same image-only picker under FILECHOOSER_RESULTCODE.
	 */
	class ExWebChromeClient extends WebChromeClient {
		public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType) {
			mUploadMessage = uploadMsg;
			Intent i = new Intent(Intent.ACTION_GET_CONTENT);
			i.addCategory(Intent.CATEGORY_OPENABLE);
			i.setType("image/*");
			startActivityForResult(Intent.createChooser(i, "File Chooser"),
					FILECHOOSER_RESULTCODE);
		}

		public void openFileChooser(ValueCallback<Uri> uploadMsg) {
			mUploadMessage = uploadMsg;
			Intent i = new Intent(Intent.ACTION_GET_CONTENT);
			i.addCategory(Intent.CATEGORY_OPENABLE);
			i.setType("image/*");
			startActivityForResult(Intent.createChooser(i, "File Chooser"),
					SheQvActivity.FILECHOOSER_RESULTCODE);
		}

		public void openFileChooser(ValueCallback<Uri> uploadMsg,
				String acceptType, String capture) {
			mUploadMessage = uploadMsg;
			Intent i = new Intent(Intent.ACTION_GET_CONTENT);
			i.addCategory(Intent.CATEGORY_OPENABLE);
			i.setType("image/*");
			startActivityForResult(Intent.createChooser(i, "File Chooser"),
					SheQvActivity.FILECHOOSER_RESULTCODE);
		}
	}
	public void back(View view) {
		finish();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		if (requestCode == FILECHOOSER_RESULTCODE) {
			if (null == mUploadMessage)
				return;
			// A cancelled pick or a missing intent delivers null, which tells the page that no
			// file was chosen; the callback is then dropped.
			Uri result = intent == null || resultCode != RESULT_OK ? null : intent
					.getData();
			mUploadMessage.onReceiveValue(result);
			mUploadMessage = null;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is only consumed while the WebView has history; otherwise the default handler
		// finishes the activity.
		if ((keyCode == KeyEvent.KEYCODE_BACK)
				&& sheqv_webview.canGoBack()) { // 表示按返回键 时的操作
			sheqv_webview.goBack(); // 后退
			return true; // 已处理
		}
		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * 提供给 WebView 下 WebViewClient / WebChromeClient 监听内容变化
	 * 
	 */
	class ExWebViewClient extends WebViewClient{
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			//将新页面中的网页载入当前webView
			Uri parse = Uri.parse(url);
			// Links on Api.HOST return false so the WebView loads them itself; other hosts are
			// loaded explicitly and reported as handled, so both paths stay in this view.
			if (Api.HOST.equals(parse.getHost())) {
				return false;
			} else {
				sheqv_webview.loadUrl(url);
				return true;
			}
		}
		
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
		}

		@Override
		public void onPageFinished(WebView view, String url) {			
			super.onPageFinished(view, url);
			// The bar is only hidden and never shown again, so reloads run without it.
			progressBar.setVisibility(View.GONE);
		}
	}
	
	class RefreshPage implements View.OnClickListener{	
		@Override
		public void onClick(View v) {
			// Reloads the current page, which may be a different page from the one first loaded.
			sheqv_webview.reload();
		}
	}
}
