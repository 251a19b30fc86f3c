/*
 * Lets a teacher upload one image for authorization type "4" and shows the status of that
 * submission. onCreate reads teacherId from the launching intent, and initPage asks the server for
 * an existing record. Based on that record's authReturnCode, initPage shows one of three status
 * views, and it shows the upload button only when there is no record or the code is "0". The
 * button opens a two-choice dialog that starts either the camera or the gallery picker.
 * onActivityResult turns either result into a file on external storage and hands it to
 * SFAsynUploadTask, which posts it with a progress dialog, deletes the file afterwards and calls
 * initPage again on success.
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
 * 专业技能
 */
public class AuthZyjnActivity extends Activity {

	/**
	 * Request codes that tell onActivityResult whether a result came from the camera or from the
	 * gallery picker.
	 */
	private static final int cameraCode = 0;
	private static final int localCode = 1;

	public static final String IMAGE_UNSPECIFIED = "image/*";

	private Bitmap photo;
	/**
	 * takePictures sets this before starting the camera, and onActivityResult reads it back to
	 * find the captured image.
	 */
	private File file;// 拍照文件
	private String imgname;

	private String teacherId;
	/**
	 * Latest server record for this teacher and type, or null when getTeacherAuth found none or
	 * failed.
	 */
	private ExJSONObject teacherAuth;

	// TextView
	private TextView authPass;
	private TextView authWait;
	private TextView authFail;

	// Button
	private Button authUpload;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_auth_zyjn);
		// Requires the launching intent to carry extras; without them getExtras returns null and
		// this line throws.
		teacherId = this.getIntent().getExtras().getString("teacherId");
		initPage();
	}

	private void initPage() {
		authPass = (TextView) findViewById(R.id.txt_auth_pass);
		authWait = (TextView) findViewById(R.id.txt_auth_wait);
		authFail = (TextView) findViewById(R.id.txt_auth_fail);

		authUpload = (Button) findViewById(R.id.auth_upload_image);

		// Everything starts hidden so that calling initPage again after an upload does not leave a
		// stale status view or button visible.
		authPass.setVisibility(View.GONE);
		authWait.setVisibility(View.GONE);
		authFail.setVisibility(View.GONE);
		authUpload.setVisibility(View.GONE);

		teacherAuth = getTeacherAuth();
		if (teacherAuth == null) {
			authUpload.setOnClickListener(new AuthUploadHandler());
			authUpload.setVisibility(View.VISIBLE);
		} else {
			String authReturnCode = teacherAuth.getValue("authReturnCode");
			// Any code other than "1", "2" or "0" leaves all four views hidden, including the
			// upload button.
			if (authReturnCode.equals("1")) {
				authPass.setVisibility(View.VISIBLE);
			} else if (authReturnCode.equals("2")) {
				authWait.setVisibility(View.VISIBLE);
			} else if (authReturnCode.equals("0")) {
				authFail.setText(teacherAuth.getValue("authReturnContent"));
				authFail.setVisibility(View.VISIBLE);
				// On "0" the server's reason is shown and the upload is offered again.
				authUpload.setOnClickListener(new AuthUploadHandler());
				authUpload.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * Returns null both when the server reports isNull and on an errorCode or exception, so
	 * initPage shows the upload button in all three cases; only the errorCode case adds a popup.
	 */
	private ExJSONObject getTeacherAuth() {
		ExJSONObject param = new ExJSONObject();
		param.putValue("teacherId", teacherId);
		param.putValue("authType", "4");

		Http http = Http.getInstance();
		try {
			// The result is returned directly, so initPage waits for this call before it sets any
			// visibility.
			ExJSONObject result = http.GetJson(Api.getTeacherAuth(), param.toString());
			if (result.containtKey("isNull")) {
				return null;
			} else if (result.containtKey("errorCode")) {
				Pop.popLong(this, "加载出错，页面将无法正常使用");
			} else {
				return result;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		try {
			// 拍照返回
			if (requestCode == cameraCode && resultCode == RESULT_OK && file != null && file.length() > 0) {
				SFAsynUploadTask task = new SFAsynUploadTask();
				task.execute(file);
			}
			// 图库返回
			if (data != null && requestCode == localCode) {
				String dataPath = Environment.getExternalStorageDirectory() + Constant.SD_ROOT_DIR;
				if (StoreUtil.checkTmpFile(dataPath)) {
					Uri uri = data.getData();
					ContentResolver cr = this.getContentResolver();
					InputStream is = cr.openInputStream(uri);
					// The picked image is copied under a random name so that the upload task can
					// delete its copy without touching the gallery original.
					String filename = UUID.randomUUID().toString() + ".jpg";
					File localFile = new File(dataPath + File.separator + filename);
					OutputStream out = new FileOutputStream(localFile);
					byte buffer[] = new byte[1024 * 8];

					int count = 0;
					// If a read or write fails, the partial copy is deleted and the exception is
					// rethrown to the outer catch, which shows the error popup; finally closes
					// both streams either way.
					try {
						while ((count = is.read(buffer, 0, buffer.length)) != -1) {
							out.write(buffer, 0, count);
						}
					} catch (IOException e) {
						localFile.delete();
						throw e;
					} finally {
						out.close();
						is.close();
					}

					SFAsynUploadTask task = new SFAsynUploadTask();
					task.execute(localFile);
				} else {
					Pop.popShort(this, "找不到SD卡");
				}
			}
		} catch (Exception e) {
			Pop.popShort(this, "上传图片出错");
		}
	}

	/**
	 * Dialog position 0 starts the camera and any other position opens the gallery, so the order
	 * of R.array.chooseImage must match.
	 */
	class AuthUploadHandler implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			String[] data = getResources().getStringArray(R.array.chooseImage);
			Window.openSimpleChooseDialog(AuthZyjnActivity.this, data, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int pos) {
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
	 * 拍照
	 */
	private void takePictures() {
		destoryBitmap();
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			String dataPath = Environment.getExternalStorageDirectory() + Constant.SD_ROOT_DIR;
			File f = new File(dataPath);
			if (!f.exists()) {
				f.mkdir();
			}
			// A fresh UUID per capture gives each photo its own file under the storage root.
			imgname = UUID.randomUUID().toString();
			file = new File(dataPath, imgname + ".jpg");
			if (!file.exists()) {
				try {
					file.createNewFile();
				} catch (IOException e) {
					e.printStackTrace();
					Toast.makeText(getApplicationContext(), "保存地址为空！", Toast.LENGTH_LONG).show();
					return;
				}
			}
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			// EXTRA_OUTPUT makes the camera write into file instead of returning image data, which
			// is why the camera branch of onActivityResult checks file length rather than the
			// intent.
			intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
			startActivityForResult(intent, cameraCode);
		} else {
			Toast.makeText(getApplicationContext(), "请插入SD卡", Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * 获取本地图片
	 */
	private void getLocalImage() {
		Intent intent = new Intent(Intent.ACTION_PICK);
		intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, IMAGE_UNSPECIFIED);
		startActivityForResult(intent, localCode);
	}

	public void back(View v) {
		this.finish();
	}

	/**
	 * 销毁bitmap
	 */
	private void destoryBitmap() {
		if (photo != null && !photo.isRecycled()) {
			photo = null;
		}
	}

	/**
	 * Takes one file, reports progress as whole percentages and returns the raw response body, or
	 * null if the request failed.
	 */
	public class SFAsynUploadTask extends AsyncTask<File, Integer, String> {

		ProgressDialog pd;
		private AuthZyjnActivity auth = AuthZyjnActivity.this;

		/**
		 * Set in doInBackground from the assembled entity before it is sent, so that the progress
		 * callback divides by the real body length.
		 */
		long totalSize;

		private File uploadFile;

		@Override
		protected void onPreExecute() {
			pd = new ProgressDialog(auth);
			pd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			pd.setMessage("正在上传，请稍后...");
			// The dialog cannot be cancelled by the user; onPostExecute is what dismisses it.
			pd.setCancelable(false);
			pd.show();
		}

		@Override
		protected String doInBackground(File... params) {
			uploadFile = params[0];

			String msg = null;
			HttpClient httpClient = new DefaultHttpClient();
			HttpContext httpContext = new BasicHttpContext();
			HttpPost httpPost = new HttpPost(Api.newTeacherAuth());
			try {
				CustomMultipartEntity multipartContent = new CustomMultipartEntity(new CustomMultipartEntity.ProgressListener() {
					@Override
					public void transferred(long num) {
						// Bytes sent so far as a share of the body; for example, 50,000 of 200,000
						// bytes gives 0.25 × 100 = 25.
						publishProgress((int) ((num / (float) totalSize) * 100));
					}
				});

				multipartContent.addPart("authImage", new FileBody(uploadFile));
				multipartContent.addPart("teacherId", new StringBody(teacherId));
				// Same authType as the query in getTeacherAuth, so the refresh after success reads
				// back this submission.
				multipartContent.addPart("authType", new StringBody("4"));
				totalSize = multipartContent.getContentLength();// 设定图片上传的大小
				httpPost.setEntity(multipartContent);

				HttpResponse response = httpClient.execute(httpPost, httpContext);
				msg = EntityUtils.toString(response.getEntity());

			} catch (Exception e) {
				// Any failure leaves msg null, which onPostExecute reports as an upload error.
				System.out.println(e);
			}
			return msg;
		}

		@Override
		protected void onProgressUpdate(Integer... prog) {
			pd.setProgress(prog[0]);
		}

		@Override
		protected void onPostExecute(String result) {
			pd.dismiss();
			if (result != null) {
				try {
					ExJSONObject json = new ExJSONObject(result);
					// Only errorCode "0" counts as success; initPage then asks the server again
					// and redraws the status views.
					if ("0".equals(json.getValue("errorCode"))) {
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

			// The file is deleted whatever the outcome; both the camera file and the gallery copy
			// are files this activity created.
			if (uploadFile != null) {
				uploadFile.delete();
			}
		}
	}
}
