/*
 * Shows a teacher's identity verification status and lets them upload a verification photo. On
 * creation it reads teacherId from the intent and fetches the status for auth type AUTH_SF. It
 * then shows pass, waiting or failure text, and offers the upload button when no record exists or
 * the last check failed. The button leads to a camera or gallery choice. onActivityResult turns
 * the result into a local file and starts SFAsynUploadTask, which posts it as a multipart request
 * with a progress bar, deletes the file afterwards and reloads the status on success. The file
 * field carries the camera's target path from takePictures to onActivityResult.
 */
package com.selririx.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.selririx.Constant;
import com.selririx.R;
import com.selririx.old.http.Api;
import com.selririx.http.Http;
import com.selririx.old.util.CustomMultipartEntity;
import com.selririx.util.ExJSONObject;
import com.selririx.old.util.Pop;
import com.selririx.old.util.StoreUtil;
import com.selririx.old.util.Window;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.UUID;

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
 * 教师信息认证页面
 */
public class AuthActivity extends Activity {
	private ExJSONObject teacherAuth;
	private TextView authPass, authWait, authFail;
	private Button authUpload;
	private String teacherId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_auth);
		// Both the status query and the upload send this id; an intent without extras throws here.
		teacherId = getIntent().getExtras().getString("teacherId");
		initPage();
	}

	private void initPage() {
		authPass = (TextView) findViewById(R.id.txt_auth_pass);
		authWait = (TextView) findViewById(R.id.txt_auth_wait);
		authFail = (TextView) findViewById(R.id.txt_auth_fail);
		authUpload = (Button) findViewById(R.id.auth_upload_image);
		// All four views start hidden so that a second call, after a successful upload, shows only
		// the state just fetched.
		authPass.setVisibility(View.GONE);
		authWait.setVisibility(View.GONE);
		authFail.setVisibility(View.GONE);
		authUpload.setVisibility(View.GONE);
		// The request runs synchronously on the calling thread, which here is the main thread.
		teacherAuth = getTeacherAuth();
		// null covers three outcomes of getTeacherAuth: no record, a server error and an
		// exception. Each shows only the upload button.
		if(teacherAuth == null){
			// 未认证
			authUpload.setOnClickListener(new AuthUploadHandler());
			authUpload.setVisibility(View.VISIBLE);
		}else {
			// "1" shows passed and "2" shows waiting. "0" shows the rejection reason from
			// authReturnContent and offers a re-upload. Any other code leaves every view hidden.
			String authReturnCode = teacherAuth.getValue("authReturnCode");
			if (authReturnCode.equals("1")) {
				authPass.setVisibility(View.VISIBLE);
			} else if (authReturnCode.equals("2")) {
				authWait.setVisibility(View.VISIBLE);
			} else if (authReturnCode.equals("0")) {
				authFail.setText(teacherAuth.getValue("authReturnContent"));
				authFail.setVisibility(View.VISIBLE);
				authUpload.setOnClickListener(new AuthUploadHandler());
				authUpload.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * Sends teacherId and authType AUTH_SF as JSON. An "isNull" key means no record and returns
	 * null. A response without errorCode is returned whole. With errorCode, a toast is shown and
	 * null is returned.
	 */
	private ExJSONObject getTeacherAuth() {
		ExJSONObject param = new ExJSONObject();
		param.putValue("teacherId", teacherId);
		param.putValue("authType", Constant.AUTH_SF);
		Http http = Http.getInstance();
		try {
			ExJSONObject object = http.GetJson(Api.getTeacherAuth(),
					param.toString());
			// 显示验证结果
			if (object.containtKey("isNull")) {
				return null;
			}
			if (!object.containtKey(Constant.RESULT_CODE)) {
				return object;
			} else {
				Pop.popLong(this,
						"加载出错，页面将无法正常使用");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	class AuthUploadHandler implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// Index 0 of the chooseImage array starts the camera; any other index opens the
			// gallery.
			String[] data = getResources().getStringArray(R.array.chooseImage);
			Window.openSimpleChooseDialog(AuthActivity.this, data, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialogInterface, int pos) {
					if (pos == 0) {
						takePictures();
					} else {
						getLocalImage();
					}
				}
			});
		}
	}


	/**
	 * Request codes that onActivityResult uses to tell a camera result from a gallery pick.
	 */
	private static final int cameraCode = 0;
	private static final int localCode = 1;
	private String imgname;
	private File file;
	private Bitmap photo;

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		try {
			// The camera path needs RESULT_OK and a non-empty file at the path takePictures
			// prepared. The camera writes to that path through EXTRA_OUTPUT, so data is not read
			// here.
			if (requestCode == cameraCode && resultCode == RESULT_OK && file != null && file.length() > 0) {
				SFAsynUploadTask task = new SFAsynUploadTask();
				task.execute(file);
			}
			// The gallery path checks only data, not resultCode. The picked content URI is copied
			// into a new UUID-named .jpg under the SD root, so the upload gets a real File.
			if (data != null && requestCode == localCode) {
				String saveDir = Environment.getExternalStorageDirectory()
						+ Constant.SD_ROOT_DIR;
				if (StoreUtil.checkTmpFile(saveDir)) {
					Uri uri = data.getData();
					ContentResolver cr = this.getContentResolver();
					InputStream is = cr.openInputStream(uri);
					String fileName = UUID.randomUUID().toString() + ".jpg";
					File f = new File(saveDir + File.separator + fileName);
					OutputStream os = new FileOutputStream(f);
					// Copies in 8 KB chunks. On an IOException the partial file is deleted and the
					// error is rethrown to the outer catch, which shows an upload error toast. The
					// finally block still closes both streams.
					byte[] buffer = new byte[8 * 1024];
					int read;
					try {
						while ((read = is.read(buffer, 0, buffer.length)) != -1) {
							os.write(buffer, 0, read);
						}
					} catch (IOException e) {
						f.delete();
						throw e;
					} finally {
						os.close();
						is.close();
					}
					SFAsynUploadTask task = new SFAsynUploadTask();
					task.execute(f);
				} else {
					Pop.popShort(this, "找不到SD卡");
				}
			}
		} catch (Exception e) {
			Pop.popShort(this,"上传图片出错");
		}
	}

	/**
	 * Prepares an empty UUID-named .jpg under the SD root and asks the camera to fill it. It needs
	 * mounted external storage and otherwise only shows a toast.
	 */
	private void takePictures() {

		this.destoryBitmap();// 释放
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			String saveDir = Environment.getExternalStorageDirectory()
					+ Constant.SD_ROOT_DIR;
			File dir = new File(saveDir);
			if (!dir.exists()) {
				dir.mkdir();
			}

			imgname = UUID.randomUUID().toString();
			// onActivityResult reads this field back, so it must point to the new file before the
			// camera starts.
			file = new File(saveDir, imgname + ".jpg");
			if (!file.exists()) {
				// If the empty file cannot be created, a toast is shown and the camera is not
				// launched.
				try {
					file.createNewFile();
				} catch (IOException e) {
					e.printStackTrace();
					Toast.makeText(this.getApplicationContext(), "保存地址为空！",
							Toast.LENGTH_LONG).show();
					return;
				}
			}
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			// EXTRA_OUTPUT asks the camera app to write the full image into this file.
			intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));

			startActivityForResult(intent, cameraCode);
		} else {
			Toast.makeText(this.getApplicationContext(), "请插入SD卡",
					Toast.LENGTH_LONG).show();
		}
	}

	private void getLocalImage() {
		Intent intent = new Intent(Intent.ACTION_PICK);
		intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				IMAGE_UNSPECIFIED);
		startActivityForResult(intent, localCode);
	}

	// 必须要清理占用的内存
	private void destoryBitmap() {
		// Only the reference is cleared; recycle() is not called here.
		if (photo != null && !photo.isRecycled()) {
			photo = null;
		}
	}

	public static final String IMAGE_UNSPECIFIED = "image/*";

	/**
	 * Uploads the single file passed to execute. onPostExecute deletes that file whatever the
	 * outcome, so both the camera photo and the gallery copy are removed.
	 */
	public class SFAsynUploadTask extends AsyncTask<File, Integer, String> {
		ProgressDialog pd;
		long totalSize;
		private File f;
		private AuthActivity auth = AuthActivity.this;
		@Override
		protected void onPreExecute() {
			// A non-cancelable horizontal bar, so the page stays blocked until onPostExecute
			// dismisses it.
			pd = new ProgressDialog(auth);
			pd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			pd.setMessage("正在上传，请稍后...");
			pd.setCancelable(false);
			pd.show();
		}

		@Override
		protected String doInBackground(File... params) {
			f = params[0];
			HttpClient httpClient = new DefaultHttpClient();
			HttpContext httpContext = new BasicHttpContext();
			HttpPost httpPost = new HttpPost(Api.newTeacherAuth());
			String s = null;
			try {
				CustomMultipartEntity multipartContent = new CustomMultipartEntity(
						new CustomMultipartEntity.ProgressListener() {
							@Override
							public void transferred(long num) {
								// Turns num into a percentage of totalSize; e.g. 51200 of 204800
								// publishes 25. totalSize is set after all parts are added and
								// before execute, so it covers the whole body.
								publishProgress((int) ((num / (float) totalSize) * 100));
							}
						});
				// Part names the server reads: the image file, the teacher id and the auth type,
				// which matches the type used by the status query.
				multipartContent.addPart("authImage", new FileBody(f));
				multipartContent.addPart("teacherId", new StringBody(teacherId));
				multipartContent.addPart("authType", new StringBody(
						Constant.AUTH_SF));
				totalSize = multipartContent.getContentLength();
				httpPost.setEntity(multipartContent);
				HttpResponse response = httpClient.execute(httpPost, httpContext);
				s = EntityUtils.toString(response.getEntity());
			} catch (Exception e) {
				// Any failure, whether building the body or sending it, leaves s null, and
				// onPostExecute reports that as an upload error.
				System.out.println(e);
			}
			return s;
		}

		@Override
		protected void onProgressUpdate(Integer... progress) {
			pd.setProgress(progress[0]);
		}

		@Override
		protected void onPostExecute(String s) {
			pd.dismiss();
			if (s != null) {
				try {
					ExJSONObject json = new ExJSONObject(s);
					// Success only when errorCode equals RESULT_SUCC. initPage then fetches the
					// status again and redraws the views from it.
					if (Constant.RESULT_SUCC.equals(json.getValue("errorCode"))){
						Pop.popLong(auth, "上传成功");
						AuthActivity.this.initPage();
					}else{
						Pop.popLong(auth, "上传出错了");
					}
				} catch (Exception e) {
					e.printStackTrace();
					Pop.popLong(auth, "上传出错了");
				}
			}else{
				Pop.popShort(auth, "上传出错了");
			}
			// Deletes the uploaded file whether the upload succeeded or not.
			if (f != null) {
				f.delete();
			}
		}
	}

	/**
	 * Closes the page without a result.
	 */
	public void back(View v) {
		finish();
	}
}
