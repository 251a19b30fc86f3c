/*
 * Asks the server for the latest app version and offers to download and install it. check stores
 * the notip flag and sends a GET request; onSuccess routes the reply to
 * getServerAppVersion_result. That method compares the local version string with the server's
 * versionNo and, if they differ, posts UPDATA_CLIENT to the handler, which shows a confirmation
 * dialog. Confirming starts a background thread that downloads the package with a progress dialog
 * and then opens the system installer. The version field carries the parsed reply from the check
 * through the dialog to the download thread.
 */
package com.selririx.android.lapp.control.me;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.lidroid.xutils.exception.HttpException;
import com.selririx.R;
import com.selririx.android.lapp.app.Api;
import com.selririx.android.lapp.app.RequestTag;
import com.selririx.android.lapp.model.entity.Version;
import com.selririx.android.lib.http.Http;
import com.selririx.android.lib.http.OnRequestListener;
import com.selririx.android.lib.http.Token;
import com.selririx.android.lib.utils.ToastUtils;
import com.selririx.old.util.VersionUtil;

import java.io.File;

/**
 * Android客户端版本更新帮助类
 */
public class VersionUpdateService implements OnRequestListener{
	/** 客户端更新 */
	private final int UPDATA_CLIENT = 1;
	/** 获取网络服务器版本异常 */
	private final int GET_UNDATAINFO_ERROR = 2;
	/** 下载更新版本异常 */
	private final int DOWN_ERROR = 3;

	/**
	 * Set only by getServerAppVersion_result and read later by the dialog and the download thread,
	 * so it must be non-null before showUpdataDialog runs.
	 */
	Version version;
	/** 上下文context */
	private Context context;
	/** 为true时不提示已是最新版本 */
	private boolean notip = false;

	public VersionUpdateService(Context context) {
		this.context = context;
	}

	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// 客户端更新
			case UPDATA_CLIENT:
				showUpdataDialog();
				break;
			// 获取网络服务器版本异常
			case GET_UNDATAINFO_ERROR:
				Toast.makeText(context, "获取服务器更新信息失败", Toast.LENGTH_LONG)
						.show();
				break;
			// 下载更新版本异常
			case DOWN_ERROR:
				Toast.makeText(context, "下载新版本失败", Toast.LENGTH_LONG).show();
				break;
			default:
				break;
			}
		}

	};

	/**
	 * 检查客户端版本更新
	 * @param notip 为true时不提示已是最新版本
	 */
	public void check(boolean notip) {
		this.notip = notip;
		getServerAppVersion();
	}

	/**
	 * 请求服务器版本信息
	 */
	public void getServerAppVersion() {
		Http.get(new Token(RequestTag.R_APP_VERSION_T),Api.checkVersion(), this);
	}

	/**
	 * 处理服务器返回的版本信息
	 */
	public void getServerAppVersion_result(String result) {
		// A null reply or one with an errorCode key shows a toast and stops, leaving any earlier
		// version value in place.
		JSONObject rsjson=result==null ? null : JSON.parseObject(result);
		
		if(rsjson==null || rsjson.containsKey("errorCode")){
			ToastUtils.makeTextShort(context, R.string.version_get_error);
			return;
		}
		
		version = JSON.toJavaObject(rsjson.getJSONObject("version"), Version.class);
		if (version != null) {
			String versionCode = context.getResources().getString(
					R.string.version);
			// 版本号相等的情况下不提示
			if (versionCode.equals(version.getVersionNo())) {
				if (!notip) {
					Toast.makeText(context, "当前已是最新版本，无需升级！",
							Toast.LENGTH_LONG).show();
				}
			} else {
				// The dialog is shown through the handler rather than called directly, so it
				// always runs on the handler's thread.
				Message msg = new Message();
				msg.what = UPDATA_CLIENT;
				handler.sendMessage(msg);
			}
		} else {
			if (!notip) {
				Toast.makeText(context, "当前已是最新版本，无需升级！",
						Toast.LENGTH_LONG).show();
			}
		}
	}

	/**
	 * 更新提示
	 */
	public void showUpdataDialog() {
		AlertDialog.Builder builer = new AlertDialog.Builder(context);
		builer.setTitle("新版本特征");
		builer.setMessage(version.getSummary());
		// 当点确定按钮时从服务器上下载 新的apk 然后安装
		builer.setPositiveButton("马上升级", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				downLoadApk();
			}
		});
		// 当点取消按钮时不做任何举动
		builer.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {

			}

		});
		AlertDialog dialog = builer.create();
		// Taps outside do not close the dialog; the user must choose a button, and "取消" only
		// dismisses it.
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
	}

	/**
	 * 下载apk
	 */
	protected void downLoadApk() {
		final ProgressDialog pd; // 进度条对话框
		pd = new ProgressDialog(context);
		pd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		pd.setMessage("正在下载更新");
		// The progress dialog cannot be dismissed with the back key, so it stays until the thread
		// dismisses it.
		pd.setCancelable(false);
		pd.show();

		new Thread() {
			@Override
			public void run() {
				try {
					// The download runs off the calling thread; pd is handed over so the download
					// can report its progress.
					File file = VersionUtil.getFileFromServer(
							version.getFilePath(), pd);
					// After the download finishes, the thread waits three seconds before launching
					// the installer.
					sleep(3000);
					installApk(file);
					pd.dismiss(); // 结束掉进度条对话框
				} catch (Exception e) {
					pd.dismiss();
					Message msg = new Message();
					msg.what = DOWN_ERROR;
					handler.sendMessage(msg);
					e.printStackTrace();
				}
			}
		}.start();
	}

	/**
	 * 安装 APK文件
	 */
	protected void installApk(File file) {
		Intent intent = new Intent();
		// 执行动作
		intent.setAction(Intent.ACTION_VIEW);
		// 执行地址数据
		intent.setDataAndType(Uri.fromFile(file),
				"application/vnd.android.package-archive");
		context.startActivity(intent);
	}

	@Override
	public void onStart(Token token) {
	}

	@Override
	public void onLoading(Token token, long total, long current, boolean isUploading) {
		
	}

	@Override
	public void onSuccess(Token token, String result) {
		if(RequestTag.R_APP_VERSION_T==token.requestCode){
			getServerAppVersion_result(result);
		}
	}

	/**
	 * A failed version request produces no message and no callback, whatever notip is.
	 */
	@Override
	public void onFailure(Token token, HttpException exp) {
		
	}

	@Override
	public void onAuthError(Token token) {
		
	}

}
