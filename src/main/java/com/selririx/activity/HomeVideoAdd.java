/*
 * Collects a title and a type for a video that has already been copied locally, then uploads the
 * file with its optional thumbnail as one multipart POST. The launching intent supplies the
 * teacher id and the paths. The upload runs in an AsyncTask that drives a horizontal progress
 * dialog from byte counts reported by the entity. On server errorCode "0" it sets RESULT_OK and
 * closes; any other outcome shows an error toast and keeps the screen open for another try.
 */
package com.selririx.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.selririx.R;
import com.selririx.old.http.Api;
import com.selririx.old.util.CustomMultipartEntity;
import com.selririx.util.ExJSONObject;
import com.selririx.old.util.Pop;

import java.io.File;
import java.nio.charset.Charset;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;
import org.apache.http.util.EntityUtils;

/**
 * 添加本地视频，上传视频及缩略图
 */
public class HomeVideoAdd extends Activity implements View.OnClickListener {

	/**
	 * These are read once from the launching extras; thumb may be null when no thumbnail could be
	 * made.
	 */
	private String teacherId, videoPath, thumb;
	private Bundle bundle;
	private Button videoAdd;
	private EditText videoTitle;
	private TextView videoType;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.home_video_add);
		// Expects the extras that HomeVideoActivity puts on its intent.
		bundle = getIntent().getExtras();
		teacherId = bundle.getString("teacherId");
		videoPath = bundle.getString("videoPath");
		thumb = bundle.getString("thumb");

		// 软键盘隐藏
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		videoTitle = (EditText) findViewById(R.id.video_title);
		videoType = (TextView) findViewById(R.id.video_type);
		videoAdd = (Button) findViewById(R.id.video_add);

		videoType.setOnClickListener(this);
		videoAdd.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.video_type:
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setItems(getResources().getStringArray(R.array.videoType),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// The shown label is set directly for indexes 0–3, whatever the array
							// holds. Other indexes leave the current text as it is.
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
							default:
								break;
							}
							dialog.dismiss();
						}
					});
			AlertDialog dialog = builder.create();
			dialog.show();
			break;
		case R.id.video_add:
			try {
				// A failed check breaks out of the switch, which also skips the setResult call
				// below.
				if (videoTitle.getText().toString().length() == 0) {
					Pop.popShort(this, "请填写标题");
					videoTitle.requestFocus();
					break;
				}
				if (videoType.getText().toString().length() == 0) {
					Pop.popShort(this, "请选择视频类型");
					break;
				}
				videoTask = new VideoFileAsynUploadTask();
				// Passing null as the second vararg gives params[1] == null, which tells
				// doInBackground to leave out the thumbFile part.
				if (thumb != null) {
					videoTask.execute(new File(videoPath), new File(thumb));
				} else {
					videoTask.execute(new File(videoPath), null);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			// RESULT_OK is set as soon as the task starts, before the server has answered.
			setResult(RESULT_OK, this.getIntent());
			break;
		default:
			break;
		}
	}

	VideoFileAsynUploadTask videoTask;

	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				myDialog.dismiss();
				finish();
				break;
			default:
				break;
			}
		}
	};
	private ProgressDialog myDialog;

	public class VideoFileAsynUploadTask extends AsyncTask<File, Integer, String> {
		ProgressDialog pd;
		long totalSize;

		@Override
		protected void onPreExecute() {
			pd = new ProgressDialog(HomeVideoAdd.this);
			pd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			pd.setMessage("正在上传，请稍后...");
			// The dialog cannot be dismissed by the user; it stays up until onPostExecute.
			pd.setCancelable(false);
			// 显示进度对话框
			pd.show();
		}

		protected String doInBackground(File... params) {
			String result = null;
			HttpClient httpClient = new DefaultHttpClient();
			HttpContext httpContext = new BasicHttpContext();
			HttpPost httpPost = new HttpPost(Api.newTeacherVedio());

			try {
				CustomMultipartEntity multipartContent = new CustomMultipartEntity(new CustomMultipartEntity.ProgressListener() {
					@Override
					public void transferred(long num) {
						// Converts bytes sent into a percentage of totalSize; for example,
						// 2,500,000 of 10,000,000 bytes gives 25.
						publishProgress((int) ((num / (float) totalSize) * 100));
					}
				});

				Charset chars = Charset.forName("utf-8");

				multipartContent.addPart("videoFile", new FileBody(params[0]));
				if (params[1] != null) {
					multipartContent.addPart("thumbFile", new FileBody(params[1]));
				}
				multipartContent.addPart("teacherId", new StringBody(teacherId));
				// Title and type are encoded as UTF-8, while teacherId uses StringBody's default
				// charset.
				multipartContent.addPart("title", new StringBody(videoTitle.getText().toString(), chars));
				multipartContent.addPart("type", new StringBody(videoType.getText().toString(), chars));

				// totalSize is set before the entity is written, so progress callbacks during
				// execute divide by the full length.
				totalSize = multipartContent.getContentLength();

				httpPost.setEntity(multipartContent);
				HttpResponse response = httpClient.execute(httpPost, httpContext);
				result = EntityUtils.toString(response.getEntity());

			} catch (Exception e) {
				// Any failure leaves result null, which onPostExecute reports as an upload error.
				System.out.println(e);
			}
			return result;

		}

		@Override
		protected void onProgressUpdate(Integer... progress) {
			pd.setProgress(progress[0]);
		}

		@Override
		protected void onPostExecute(String result) {
			pd.dismiss();
			if (result != null) {
				try {
					ExJSONObject json = new ExJSONObject(result);
					// Only errorCode "0" closes the screen. Other codes and unparsable replies
					// leave it open.
					if ("0".equals(json.getValue("errorCode"))) {
						Pop.popLong(HomeVideoAdd.this, "上传成功");
						Intent intent = new Intent();
						HomeVideoAdd.this.setResult(RESULT_OK, intent);
						HomeVideoAdd.this.finish();
					} else {
						Pop.popLong(HomeVideoAdd.this, "上传出错了");
					}
				} catch (Exception e) {
					e.printStackTrace();
					Pop.popLong(HomeVideoAdd.this, "上传出错了");
				}
			} else {
				Pop.popShort(HomeVideoAdd.this, "上传出错了");
			}
		}
	}

	public void back(View view) {
		finish();
	}

}
