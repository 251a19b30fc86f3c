/*
 * Takes a title and a type for a video file already copied to local storage, uploads the file to
 * cloud storage through the Tencent upload SDK, then registers the returned URL with the app
 * server. Pressing the add button checks both fields and opens a progress dialog. It then either
 * uploads at once or, when the application has no cloud sign yet, asks it to initialise and lets
 * CloudCallbackHandler start the upload later. The upload listener drives the dialog's percentage
 * and on success sends the server request, while the dialog's cancel button stops the task. On a
 * server errorCode of 0 the screen closes with RESULT_OK.
 */
package com.selririx.old.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.selririx.R;
import com.selririx.android.lapp.app.SelririxApplication;
import com.selririx.android.lapp.model.entity.UserEntity;
import com.selririx.android.lib.utils.ToastUtils;
import com.selririx.android.lib.utils.Validate;
import com.selririx.old.http.Api;
import com.selririx.old.util.CustomMultipartEntity;
import com.selririx.old.util.Pop;
import com.tencent.upload.UploadManager;
import com.tencent.upload.task.ITask;
import com.tencent.upload.task.IUploadTaskListener;
import com.tencent.upload.task.UploadTask;
import com.tencent.upload.task.data.FileInfo;
import com.tencent.upload.task.impl.VideoUploadTask;

import java.io.File;
import java.nio.charset.Charset;
import java.util.UUID;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HTTP;
import org.apache.http.protocol.HttpContext;
import org.apache.http.util.EntityUtils;

/**
 * 上传、添加视频
 */
public class HomeVideoAdd extends BaseActivity implements View.OnClickListener{
	private Button videoAdd;
	private EditText videoTitle;
	private TextView videoType;
	private Bundle bundle;
	/**
	 * The running cloud upload, set in uploadVideo and read by the cancel button for its task id.
	 */
	private UploadTask task;
	private String teacherId,videoPath;
	/**
	 * Path of the JPEG thumbnail from the previous screen, or null when none was saved.
	 */
	private String thumb;
	private UserEntity user;
	private UploadManager uploadManager;
	/**
	 * Same object as this, kept so the anonymous listeners can pass the activity as a context.
	 */
	private HomeVideoAdd instance;
	
	private ProgressDialog myDialog;
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Message 0 dismisses myDialog and closes the screen; other message codes are ignored.
			switch (msg.what) {
			case 0:
				myDialog.dismiss();
				finish();
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.home_video_add);
		instance = this;
		// videoPath is the file to upload, while teacherId and thumb are only forwarded in the
		// server request after the cloud upload.
		bundle = getIntent().getExtras();
		teacherId = bundle.getString("teacherId");
		videoPath = bundle.getString("videoPath");
		thumb = bundle.getString("thumb");
		user = app.getCurrentUser();
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN); 
		videoTitle = (EditText)findViewById(R.id.video_title);
		videoType = (TextView)findViewById(R.id.video_type);
		videoAdd = (Button)findViewById(R.id.video_add);
		videoType.setOnClickListener(this);
		videoAdd.setOnClickListener(this);
		try {
			initPage();
		} catch (Exception e) {
			e.printStackTrace();
			ToastUtils.makeTextShort(this, R.string.page_init_error);
		}
		// pd is created after initPage and shared by onClick, the upload listener, the cancel
		// listener and CloudCallbackHandler.
		pd=new ProgressDialog(this);
		// The cancel button is the only way out of the dialog during an upload, since onClick
		// makes it not cancelable by back press.
		pd.setButton("取消", new CancelButtonListener()); 
	}
	private void initPage() {
		bundle = getIntent().getExtras();
		teacherId = bundle.getString("teacherId");
		videoPath = bundle.getString("videoPath");
		thumb = bundle.getString("thumb");
		
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN); 
		videoTitle = (EditText)findViewById(R.id.video_title);
		videoType = (TextView)findViewById(R.id.video_type);
		videoAdd = (Button)findViewById(R.id.video_add);
		videoType.setOnClickListener(this);
		videoAdd.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.video_add:
			try {
				// Both fields must be non-empty; a failed check shows a message and breaks out of
				// the switch before the dialog opens or a result is set.
				if(videoTitle.getText().toString().length()==0){
					Pop.popShort(this, "请填写标题");
					videoTitle.requestFocus();
					break;
				}
				
				if(videoType.getText().toString().length()==0){
					Pop.popShort(this, "请选择视频类型");
					break;
				}
				pd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
				pd.setMessage("正在上传，请稍后...");
				pd.setCancelable(false);
				pd.show();
				String title = videoTitle.getText().toString();
				String type = videoType.getText().toString();
				// An empty app.sign means cloud access is not ready yet: title and type wait in
				// the callback, and uploadVideo runs only when initCloud reports 0.
				if(Validate.isEmpty(app.sign)){
					CloudCallbackHandler c = new CloudCallbackHandler();
					c.title = title;
					c.type = type;
					app.initCloud(c);
				}else{
					uploadVideo(title,type);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Reached after both checks pass but before the upload ends, so the caller gets
			// RESULT_OK even if the upload later fails or is cancelled.
			setResult(RESULT_OK, getIntent());
			break;
		case R.id.video_type:
			Builder builder=new AlertDialog.Builder(HomeVideoAdd.this);
			builder.setItems(getResources().getStringArray(R.array.videoType), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// The four labels are set in code by index, not read from R.array.videoType,
					// so they match what the user tapped only while the array keeps this order.
					switch (which) {
					case 0:
						videoType.setText("自我介绍");
						break;
					case 1:
						videoType.setText("讲课短片");
						break;
					case 2:
						videoType.setText("才艺展示");
						break;
					case 3:
						videoType.setText("其他");
						break;
					}
					dialog.dismiss();
				}
			});
			AlertDialog dialog=builder.create();
			dialog.show();
			break;
		}
	}
	
	/**
	 * 上传视频
	 */
	@SuppressWarnings("deprecation")
	private void uploadVideo(final String title,final String type) {
		// A new UploadManager with a random id is made for each upload, and the cancel button uses
		// the latest one.
		uploadManager = new UploadManager(instance, UUID.randomUUID().toString());
		task = new VideoUploadTask(videoPath,title, type, 1L, new IUploadTaskListener() {

			@Override
			public void onUploadSucceed(FileInfo result) {
				// After the cloud upload succeeds, its URL is registered with the server in a
				// multipart POST, along with the auth fields and the optional thumbnail. This runs on
				// the SDK's thread; the screen is updated on the main thread.
				final HttpClient httpClient = new DefaultHttpClient();
				HttpContext httpContext = new BasicHttpContext();
				HttpPost httpPost = new HttpPost(Api.newTeacherVedio());
				CustomMultipartEntity multipartContent = new CustomMultipartEntity(
						new CustomMultipartEntity.ProgressListener() {
							@Override
							public void transferred(long num) {
								
							}
						});
				Charset utf8 = Charset.forName(HTTP.UTF_8);
				// The thumbnail part is added only when the previous screen supplied a thumbnail
				// path.
				if(thumb != null)
					multipartContent.addPart("thumbFile", new FileBody(new File(thumb)));
				String reply = null;
				try {
					multipartContent.addPart("videoUrl", new StringBody(result.url));
					multipartContent.addPart("authUserAccount", new StringBody(user.getAccount()));
					multipartContent.addPart("authToken", new StringBody(user.getToken()));
					multipartContent.addPart("teacherId", new StringBody(teacherId));
					// Title and type are encoded as UTF-8 so the Chinese labels reach the server
					// intact; the other parts use StringBody's default charset.
					multipartContent.addPart("title", new StringBody(videoTitle.getText().toString(),utf8));
					multipartContent.addPart("type", new StringBody(videoType.getText().toString(),utf8));
					httpPost.setEntity(multipartContent);
					HttpResponse response = httpClient.execute(httpPost,
							httpContext);
					reply = EntityUtils.toString(response
							.getEntity());
				} catch (Exception e) {
					e.printStackTrace();
				}
				// reply stays null when the request threw, and reading errorCode from it then ends
				// in the error toast.
				final String serverResponse = reply;
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						pd.setProgress(0);
						pd.dismiss();
						try {
							JSONObject jsonObject = JSON.parseObject(serverResponse);
							int errorCode = jsonObject.getIntValue("errorCode");
							if (errorCode == 0) {
								ToastUtils.makeTextShort(instance, "上传视频成功");
								Intent intent = new Intent();
								setResult(RESULT_OK,intent);
								instance.finish();
							} else {
								ToastUtils.makeTextShort(instance, "上传视频出错了");
							}
						} catch (Exception e) {
							e.printStackTrace();
							ToastUtils.makeTextShort(instance, "上传视频出错了");
						}
					}
				});
			}

			@Override
			public void onUploadStateChange(ITask.TaskState state) {
			}

			@Override
			public void onUploadProgress(long totalSize, long sendSize) {
				// Percent sent: with totalSize 200 and sendSize 25, 2500 / 200.0 = 12.5, truncated
				// to 12; the value goes through text and back to an int for setProgress.
				final long p = (long) (sendSize * 100 / (totalSize * 1.0f));
				pd.setProgress(Integer.parseInt(String.valueOf(p)));
			}

			@Override
			public void onUploadFailed(int errorCode, String errorMsg) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						pd.setProgress(0);
						pd.dismiss();
						ToastUtils.makeTextShort(HomeVideoAdd.this, "上传失败");
					}
				});
			}
		});

		uploadManager.upload(task);
	}
	
	@Override
	public void back(View view) {
		finish();
	}
	/**
	 * One dialog instance serves every upload attempt on this screen; whether it is showing is
	 * also how CloudCallbackHandler detects a cancel.
	 */
	ProgressDialog pd;
	private class CancelButtonListener implements
			 DialogInterface.OnClickListener {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			pd.setProgress(0);
			pd.dismiss();
			// This cancels the task built in uploadVideo; before it, the pending cloud sign starts none.
			if (uploadManager != null) {
				uploadManager.cancel(task.getTaskId());
			}
		}
	};
	
	/**
	 * Holds the title and type captured at click time until cloud initialisation reports back. If
	 * the dialog was cancelled meanwhile nothing happens; otherwise a result of 0 starts the upload
	 * and any other value closes the dialog and shows "上传失败".
	 */
	class CloudCallbackHandler implements SelririxApplication.CloudCallBack {
		public String title;
		public String type;
		
		@Override
		public void finish(int result) {
			if(!pd.isShowing()){// 已取消
				return;
			}
			if(result==0){
				uploadVideo(title,type);
			}else{
				pd.dismiss();
				ToastUtils.makeTextShort(HomeVideoAdd.this, "上传失败");
			}
		}
	}
}
