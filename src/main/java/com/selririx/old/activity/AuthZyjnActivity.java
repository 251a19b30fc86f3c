/*
 * Shows a teacher the server's status for their professional-skill certificate check (auth type
 * "4") and, when nothing is on file or the last attempt was rejected, lets them upload a photo of
 * it. initPage loads the record through getTeacherAuth and reveals one status label, or the upload
 * button and info text. The button offers the camera, which writes into a file prepared in
 * advance, or the gallery. onActivityResult turns either result into a local JPEG for
 * SFAsynUploadTask, which posts it as multipart data with a progress dialog, refreshes the page on
 * success and then removes the file.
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
 * 专业技能认证
 */
public class AuthZyjnActivity extends BaseActivity {

	/* 请求码 */
	private static final int cameraCode = 0;
	/**
	 * Gallery request code, compared against cameraCode (0) in onActivityResult.
	 */
	private static final int localCode = 1;

	/**
	 * Set by takePictures before the camera starts and read once the camera returns; both steps
	 * rely on it.
	 */
	private File file;
	private Bitmap photo;
	private String imgname;
	/**
	 * Taken from the launching intent; used in the status query and in the upload form.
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
	 * Current status record, or null if there is none or the query failed.
	 */
	private ExJSONObject teacherAuth;
	/**
	 * Provides the account and token sent with the upload.
	 */
	private UserEntity user;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_auth_zyjn);
		try {
			// Without extras getExtras() returns null; the exception is caught below and only a
			// toast is shown.
			teacherId = getIntent().getExtras().getString("teacherId");
			initPage();
		} catch (Exception e) {
			e.printStackTrace();
			ToastUtils.makeTextShort(this, R.string.page_init_error);
		}
	}

	/**
	 * Resets all five views to GONE so a second call, made after an upload succeeds, does not keep
	 * stale state. Code "1" means passed, "2" means waiting, and "0" means rejected, which shows
	 * the reason and allows a new upload. A null record offers the upload only. Unknown codes show
	 * nothing.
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
			// Assumes every non-null record carries authReturnCode; if this throws, onCreate's
			// catch handles it.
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
	 * Sends {teacherId, authType "4"}, after app.setAuth sees it, to Api.getTeacherAuth(). Null
	 * comes back for an "isNull" reply (no record), for an "errorCode" reply (after a popup) and
	 * for any exception, so callers cannot tell these apart. Any other reply is returned as the
	 * record.
	 */
	private ExJSONObject getTeacherAuth() {
		ExJSONObject json = new ExJSONObject();
		json.putValue("teacherId", teacherId);
		// Matches the authType posted by SFAsynUploadTask, so the status and the upload concern
		// the same certificate.
		json.putValue("authType", "4");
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
				// The camera writes into the file made by takePictures; a cancelled camera leaves
				// it empty.
				if (resultCode == RESULT_OK && file != null && file.length() > 0) {
					SFAsynUploadTask asTask = new SFAsynUploadTask();
					asTask.execute(file);
				}
			}
			// Only results with an intent are handled. The picked URI is streamed into a new
			// UUID-named .jpg in the app folder, giving the uploader a real File it can delete.
			if (intent != null && requestCode == localCode) {
				String imageFile = Environment.getExternalStorageDirectory()
						+ Constant.SD_ROOT_DIR;
				// The copy happens only if StoreUtil.checkTmpFile accepts the folder; otherwise a
				// no-SD-card popup appears.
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
					// Each read returns up to 8192 bytes and -1 at the end. A 10000-byte image
					// might come as 8192 then 1808 bytes.
					while ((len = in.read(buffer, 0, 8192)) != -1) {
						out.write(buffer, 0, len);
					}
					out.close();
					in.close();
					// Started only after both streams are closed, so the full image is on disk.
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
		// Launches the camera only when external storage reports MEDIA_MOUNTED; otherwise a toast
		// asks for an SD card.
		if (sdcardState.equals(Environment.MEDIA_MOUNTED)) {
			String imageFile = Environment.getExternalStorageDirectory()
					+ Constant.SD_ROOT_DIR;
			File pathDir = new File(imageFile);
			if (!pathDir.exists()) {
				// mkdir makes just the last directory level, so the parent path must already
				// exist.
				pathDir.mkdir();
			}
			imgname = UUID.randomUUID().toString();
			// The UUID name keeps separate captures from overwriting each other.
			file = new File(imageFile, imgname + ".jpg");
			if (!file.exists()) {
				try {
					// On failure the method returns before the camera is started.
					file.createNewFile();
				} catch (IOException e) {
					e.printStackTrace();
					Toast.makeText(getApplicationContext(), "保存地址为空！",
							Toast.LENGTH_LONG).show();
					return;
				}
			}
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			// EXTRA_OUTPUT makes the camera save the full image into this file rather than return
			// a thumbnail.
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
	 * Chooser item 0 takes a photo; any other index opens the gallery.
	 */
	class AuthUploadHandler implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			String[] items = getResources().getStringArray(R.array.chooseImage);
			Window.openSimpleChooseDialog(AuthZyjnActivity.this, items,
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

		private AuthZyjnActivity auth;
		public SFAsynUploadTask() {
			auth = AuthZyjnActivity.this;
		}

		/**
		 * Full multipart length, set before the request is sent; the progress listener divides by
		 * it.
		 */
		long totalSize;
		/**
		 * Kept so onPostExecute can delete the uploaded file.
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
								// Percentage of bytes written, truncated to an int. With totalSize
								// 400000 and num 100000, the result is 25.
								publishProgress((int) ((num / (float) totalSize) * 100));
							}
						});
				multipartContent.addPart("authImage", new FileBody(f));
				multipartContent.addPart("teacherId", new StringBody(teacherId));
				multipartContent.addPart("authType", new StringBody("4"));
				multipartContent.addPart("authUserAccount", new StringBody(user
						.getAccount()));
				multipartContent.addPart("authToken", new StringBody(user
						.getToken()));

				// Read before execute, because progress callbacks begin while the body is being
				// sent.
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
			// Success requires a parsable reply whose errorCode is "0". initPage then reloads the
			// status so the screen reflects the new submission. Null, unparsable or other replies
			// show the same error popup.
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
			// Removes the local file whatever the outcome, so a failed upload needs a new photo or
			// pick.
			if (f != null) {
				f.delete();
			}
		}
	}

}
