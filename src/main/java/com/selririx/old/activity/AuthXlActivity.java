/*
 * Shows a teacher the server's status for their education-certificate check (auth type "3") and,
 * when nothing is on file or the last attempt was rejected, lets them upload a photo of the
 * certificate. initPage fetches the record through getTeacherAuth and shows one status label, or
 * the upload button with its info text. The button opens a chooser that either starts the camera
 * into a fresh file or opens the gallery. onActivityResult turns either result into a local JPEG
 * and hands it to SFAsynUploadTask, which posts it as multipart form data behind a progress
 * dialog, reloads the page on success and then deletes the local file.
 */
package com.selririx.old.activity;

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
import android.widget.TextView;
import android.widget.Toast;

import com.selririx.R;
import com.selririx.android.lapp.model.entity.UserEntity;
import com.selririx.android.lib.common.ExImageButton;
import com.selririx.android.lib.utils.ToastUtils;
import com.selririx.old.Constant;
import com.selririx.old.http.Api;
import com.selririx.old.http.Http;
import com.selririx.old.util.CustomMultipartEntity;
import com.selririx.old.util.ExJSONObject;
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
 * 学历证书认证
 */
public class AuthXlActivity extends BaseActivity {

	/* 请求码 */
	private static final int cameraCode = 0;
	/**
	 * Request code for the gallery pick; onActivityResult uses it to tell this result apart from
	 * cameraCode (0).
	 */
	private static final int localCode = 1;

	/**
	 * Camera target created by takePictures and read back in onActivityResult, so it has to stay
	 * set between those two calls.
	 */
	private File file;
	private Bitmap photo;
	private String imgname;
	/**
	 * Read from the launching intent; sent both in the status query and in the upload form.
	 */
	private String teacherId;
	/**
	 * 上传图片类型
	 */
	public static final String IMAGE_UNSPECIFIED = "image/*";

	private TextView authPass;
	private TextView authWait;
	private TextView authFail;
	private TextView authInfo;
	private ExImageButton authUpload;
	/**
	 * Latest status record from the server, or null when none exists or loading failed.
	 */
	private ExJSONObject teacherAuth;
	/**
	 * Supplies the account and token fields of the upload form.
	 */
	private UserEntity user;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_auth_xl);
		try {
			// getExtras() gives null when the intent has no extras; the exception then lands in
			// the catch below and the page is left with only the error toast.
			teacherId = getIntent().getExtras().getString("teacherId");
			initPage();
		} catch (Exception e) {
			e.printStackTrace();
			ToastUtils.makeTextShort(this, R.string.page_init_error);
		}

	}

	/**
	 * Hides all five views first so that a repeat call after a successful upload starts from a
	 * blank state. Code "1" shows pass, "2" shows waiting, and "0" shows the server's reason plus
	 * a new upload button. A null record shows only the upload button and info. Any other code
	 * leaves everything hidden.
	 */
	private void initPage() {

		user = app.getCurrentUser();

		authPass = fT(R.id.txt_auth_pass);
		authWait = fT(R.id.txt_auth_wait);
		authFail = fT(R.id.txt_auth_fail);
		authUpload = (ExImageButton) f(R.id.auth_upload_image);
		authInfo = fT(R.id.auth_info);
		authPass.setVisibility(View.GONE);
		authWait.setVisibility(View.GONE);
		authFail.setVisibility(View.GONE);
		authUpload.setVisibility(View.GONE);
		authInfo.setVisibility(View.GONE);
		teacherAuth = getTeacherAuth();
		if (teacherAuth == null) {
			authUpload.setOnClickListener(new AuthUploadHandler());
			authUpload.setVisibility(View.VISIBLE);
			authInfo.setVisibility(View.VISIBLE);
		} else {
			String authReturnCode = teacherAuth.getValue("authReturnCode");
			// Expects authReturnCode to be present in every non-null record; an exception here
			// propagates to onCreate's catch.
			if (authReturnCode.equals("1")) {
				authPass.setVisibility(View.VISIBLE);
			} else if (authReturnCode.equals("2")) {
				authWait.setVisibility(View.VISIBLE);
			} else if (authReturnCode.equals("0")) {
				authFail.setText(teacherAuth.getValue("authReturnContent"));
				authFail.setVisibility(View.VISIBLE);
				authUpload.setOnClickListener(new AuthUploadHandler());
				authUpload.setVisibility(View.VISIBLE);
				authInfo.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * Posts {teacherId, authType "3"}, after passing it through app.setAuth, to
	 * Api.getTeacherAuth(). An "isNull" key means no record and gives null. An "errorCode" key
	 * shows a long popup and also gives null, as does any thrown exception, so callers cannot tell
	 * these cases apart. Otherwise the whole reply is the record.
	 */
	private ExJSONObject getTeacherAuth() {
		ExJSONObject json = new ExJSONObject();
		json.putValue("teacherId", teacherId);
		// Same authType as the upload form in SFAsynUploadTask, so the status read here refers to
		// the kind of certificate uploaded there.
		json.putValue("authType", "3");
		Http http = Http.getInstance();
		try {
			app.setAuth(json);
			ExJSONObject http_back = http.GetJson(Api.getTeacherAuth(),
					json.toString());
			if (http_back.containtKey("isNull")) {
				return null;
			} else if (http_back.containtKey("errorCode")) {
				Pop.popLong(this, "加载出错，页面将无法正常使用");
			} else {
				return http_back;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		try {
			if (requestCode == cameraCode) {
				// The camera writes into the file prepared by takePictures; a cancelled camera
				// leaves it empty.
				if (resultCode == RESULT_OK && file != null && file.length() > 0) {
					SFAsynUploadTask asTask = new SFAsynUploadTask();
					asTask.execute(file);
				}
			}
			// Results that carry no intent are skipped. The picked content URI is copied through
			// the ContentResolver into a new UUID-named .jpg in the app folder, so the uploader
			// always gets a plain File that it can delete afterwards.
			if (intent != null && requestCode == localCode) {
				String imageFile = Environment.getExternalStorageDirectory()
						+ Constant.SD_ROOT_DIR;
				// Copies only when StoreUtil.checkTmpFile accepts the folder; otherwise the user
				// is told no SD card was found.
				if (StoreUtil.checkTmpFile(imageFile)) {
					Uri uri = intent.getData();
					ContentResolver cr = getContentResolver();
					InputStream in = cr.openInputStream(uri);
					String fileName = UUID.randomUUID().toString() + ".jpg";
					File upload_file = new File(new StringBuilder(imageFile)
							.append(File.separator).append(fileName).toString());
					OutputStream out = new FileOutputStream(upload_file);
					byte[] buffer = new byte[8192];
					int len = 0;
					// Reads at most 8192 bytes per call until read returns -1. A 20000-byte image
					// could arrive as 8192, 8192 and 3616 bytes.
					while ((len = in.read(buffer, 0, 8192)) != -1) {
						out.write(buffer, 0, len);
					}
					out.close();
					in.close();
					// Upload starts only after both streams are closed, so the file on disk is
					// complete.
					SFAsynUploadTask asTask = new SFAsynUploadTask();
					asTask.execute(upload_file);
				} else {
					Pop.popShort(this, "找不到SD卡");
				}
			}
		} catch (Exception e) {
			Pop.popShort(this, "上传图片出错");
		}
	}

	/**
	 * 拍照，照片保存到临时目录中
	 */
	private void takePictures() {
		destoryBitmap();
		// 判断是否有SD卡
		String sdcardState = Environment.getExternalStorageState();
		// The camera is launched only when external storage reports MEDIA_MOUNTED; otherwise a
		// toast asks for an SD card.
		if (sdcardState.equals(Environment.MEDIA_MOUNTED)) {
			String imageFile = Environment.getExternalStorageDirectory()
					+ Constant.SD_ROOT_DIR;
			File pathDir = new File(imageFile);
			if (!pathDir.exists()) {
				// mkdir creates only the last directory level, so the parent path must already
				// exist.
				pathDir.mkdir();
			}
			imgname = UUID.randomUUID().toString();
			// A random UUID name keeps each capture from overwriting an earlier one.
			file = new File(imageFile, imgname + ".jpg");
			if (!file.exists()) {
				try {
					// If creating the empty target fails, the method returns before the camera is
					// started.
					file.createNewFile();
				} catch (IOException e) {
					e.printStackTrace();
					Toast.makeText(getApplicationContext(), "保存地址为空！",
							Toast.LENGTH_LONG).show();
					return;
				}
			}
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			// EXTRA_OUTPUT makes the camera write the full image into this file instead of
			// returning a thumbnail in the intent.
			intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
			startActivityForResult(intent, cameraCode);
		} else {
			Toast.makeText(getApplicationContext(), "请插入SD卡", Toast.LENGTH_LONG)
					.show();
		}
	}

	/**
	 * 打开SD卡选择图片
	 */
	private void getLocalImage() {
		Intent intent = new Intent(Intent.ACTION_PICK);
		intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				IMAGE_UNSPECIFIED);
		startActivityForResult(intent, localCode);
	}

	/**
	 * 释放资源
	 */
	private void destoryBitmap() {
		if (photo != null && !photo.isRecycled()) {
			photo = null;
		}
	}

	@Override
	public void back(View v) {
		finish();
	}

	/**
	 * Item 0 of the chooseImage array starts the camera; any other index opens the gallery.
	 */
	class AuthUploadHandler implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			String[] items = getResources().getStringArray(R.array.chooseImage);
			Window.openSimpleChooseDialog(AuthXlActivity.this, items,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							if (which == 0) {
								takePictures();
							} else {
								getLocalImage();
							}
						}
					});
		}
	}

	/**
	 * 上传图片
	 * 
	 */
	public class SFAsynUploadTask extends AsyncTask<File, Integer, String> {

		private AuthXlActivity auth;
		public SFAsynUploadTask() {
			auth = AuthXlActivity.this;
		}

		/**
		 * Full multipart length, set in doInBackground before the request is sent; the progress
		 * listener divides by it.
		 */
		long totalSize;
		/**
		 * Remembered so onPostExecute can delete the uploaded file.
		 */
		private File f;
		ProgressDialog pd;

		@Override
		protected void onPreExecute() {
			pd = new ProgressDialog(auth);
			pd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			pd.setMessage("正在上传，请稍后...");
			pd.setCancelable(false);
			pd.show();
		}

		@Override
		protected String doInBackground(File... params) {
			this.f = params[0];
			String serverResponse = null;
			HttpClient httpClient = new DefaultHttpClient();
			HttpContext httpContext = new BasicHttpContext();
			HttpPost httpPost = new HttpPost(Api.newTeacherAuth());
			try {
				CustomMultipartEntity multipartContent = new CustomMultipartEntity(
						new CustomMultipartEntity.ProgressListener() {
							@Override
							public void transferred(long num) {
								// Turns bytes sent into a whole percentage. With totalSize 200000
								// and num 50000, 0.25 × 100 gives 25. The cast truncates, so 99.9
								// shows as 99.
								publishProgress((int) ((num / (float) totalSize) * 100));
							}
						});
				multipartContent.addPart("authImage", new FileBody(f));
				multipartContent.addPart("teacherId", new StringBody(teacherId));
				multipartContent.addPart("authType", new StringBody("3"));
				multipartContent.addPart("authUserAccount", new StringBody(user
						.getAccount()));
				multipartContent.addPart("authToken", new StringBody(user
						.getToken()));

				// Has to be read before execute, because the listener starts reporting while the
				// body is being written.
				totalSize = multipartContent.getContentLength();
				httpPost.setEntity(multipartContent);
				HttpResponse response = httpClient.execute(httpPost, httpContext);
				serverResponse = EntityUtils.toString(response.getEntity());

			} catch (Exception e) {
				System.out.println(e);
			}
			return serverResponse;
		}

		@SuppressWarnings("deprecation")
		@Override
		protected void onProgressUpdate(Integer... progress) {
			pd.setProgress(progress[0]);
		}

		@Override
		protected void onPostExecute(String result) {
			// Counts as success only when the reply parses and its errorCode is "0". In that case
			// initPage fetches the status again, so the screen moves on from the upload button. A
			// null, unparsable or other reply gives the same error popup.
			pd.dismiss();
			if (result != null) {
				try {
					ExJSONObject http_back = new ExJSONObject(result);
					if ("0".equals(http_back.getValue("errorCode"))) {
						Pop.popLong(auth, "上传成功");
						initPage();
					} else {
						Pop.popLong(auth, "上传出错了");
					}
				} catch (Exception e) {
					e.printStackTrace();
					Pop.popLong(auth, "上传出错了");
				}
			} else {
				Pop.popShort(auth, "上传出错了");
			}
			// Deletes the local copy whatever the result, so a failed upload needs a new photo or
			// pick.
			if (f != null) {
				f.delete();
			}
		}
	}

}
