/*
 * Lets the user replace their avatar with a camera shot or a gallery image, then uploads it. Both
 * sources go through the system crop activity, which returns a small square bitmap under "data".
 * That bitmap is written as a JPEG to a random file and sent as a multipart upload with progress.
 * On success the shared head ImageView and the cached user are updated. Request codes chain as
 * cameraCode or localCode, then resulCode. Any touch that no child view takes closes the activity.
 */
package com.selririx.old.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.selririx.R;
import com.selririx.android.lapp.model.entity.UserEntity;
import com.selririx.old.Constant;
import com.selririx.old.http.Api;
import com.selririx.old.util.CustomMultipartEntity;
import com.selririx.old.util.ExJSONObject;
import com.selririx.old.util.Pop;
import com.selririx.old.util.StoreUtil;
import com.selririx.old.util.UUIDGenerator;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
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

public class HomeDialogActivity extends BaseActivity implements
		View.OnClickListener {
	public static final String IMAGE_UNSPECIFIED = "image/*";
	private ProgressDialog myDialog;
	private RelativeLayout headPaiz, headXiangcxz;
	/**
	 * Target file for the camera shot, handed to the camera app as EXTRA_OUTPUT and checked for a
	 * non-zero length when the result arrives.
	 */
	private File file;
	private String teacherId = null;
	private Bitmap photo;
	private ImageView headImg;
	private static final int cameraCode = 0;
	private static final int localCode = 1;
	private static final int resulCode = 2;
	private String imageName;
	/**
	 * Regenerated on every click, so each capture writes to a fresh file name.
	 */
	private String imgname;
	SharedPreferences share = null;
	SharedPreferences.Editor e = null;

	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		@Override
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

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.home_head_img_dialog);
		try {
			initPage();
 		} catch (Exception e) {
			e.printStackTrace();
			Pop.popShort(this, "页面异常");
		}
	}

	// 初始化视图组件
	public void initPage() throws Exception {
		// Borrows the ImageView from HomePageSeting's static instance, so that screen must already
		// exist; otherwise this throws and onCreate only shows a toast.
		headImg = HomePageSeting.instance.headImg;
		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		teacherId = bundle.getString("teacherId");
		headPaiz = (RelativeLayout) findViewById(R.id.head_paiz);
		headXiangcxz = (RelativeLayout) findViewById(R.id.head_xiangcxz);
		headPaiz.setOnClickListener(this);
		headXiangcxz.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		// The name is set before dispatch, so takePictures can build its file name from it.
		imgname = UUIDGenerator.getUUID();
		switch (v.getId()) {
		case R.id.head_paiz:
			takePictures();
			break;
		case R.id.head_xiangcxz:
			getLocalImage();
			break;
		default:
			break;
		}
	}

	// 拍照
	private void takePictures() {
		destoryBitmap();
		// The camera path needs mounted external storage and a directory that StoreUtil accepts;
		// either failure shows a toast and no camera is started.
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			String saveDir = Environment.getExternalStorageDirectory()
					+ Constant.SD_ROOT_DIR;
			if (!StoreUtil.checkTmpFile(saveDir)) {
				Pop.popShort(HomeDialogActivity.this, "找不到SD卡");
			} else {
				file = new File(saveDir, imgname + ".jpg");
				// A leftover file with the same name is deleted and a missing one is created
				// empty; either way the camera writes the shot to that path.
				if (file.exists()) {
					file.delete();
				} else {
					try {
						file.createNewFile();
					} catch (IOException e) {
						e.printStackTrace();
						Pop.popShort(HomeDialogActivity.this, "无法创建文件");
						return;
					}
				}
				Intent openCameraIntent = new Intent(
						MediaStore.ACTION_IMAGE_CAPTURE);
				openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT,
						Uri.fromFile(file));
				startActivityForResult(openCameraIntent, cameraCode);
			}
		} else {
			Pop.popShort(HomeDialogActivity.this, "找不到SD卡");
		}
	}

	// 获取图库图片
	private void getLocalImage() {
		Intent intent = new Intent(Intent.ACTION_PICK, null);
		intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				IMAGE_UNSPECIFIED);
		startActivityForResult(intent, localCode);
	}

	// 销毁bitmap对象
	private void destoryBitmap() {
		if (photo != null && !photo.isRecycled()) {
			photo = null;
		}
	}

	// 获取返回结果
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The camera branch sits outside the data check, because a capture sent to EXTRA_OUTPUT
		// can return no data Intent. A shot written into the file drives the crop.
		if (requestCode == cameraCode && resultCode == RESULT_OK && file != null && file.length() > 0) {
			startPhotoZoom(Uri.fromFile(file));
		}
		if (data != null) {
			// Gallery and crop results both arrive in the data Intent: the picked image's Uri for
			// localCode, the cropped bitmap in extras for resulCode.
			if (requestCode == localCode) {
				startPhotoZoom(data.getData());
			}
			if (requestCode == resulCode) {
				Bundle extras = data.getExtras();
				if (extras != null) {
					Bitmap photo = extras.getParcelable("data");
					// The leading slash lets the name be appended straight onto the directory
					// constant.
					imageName = "/" + UUID.randomUUID().toString()+".jpg";
					String imageUrl = Constant.SMS_SD_ROOT_DIR
							+ imageName;
					File f = saveBitmapFile(photo, imageUrl);
					// A null file means the JPEG write failed; nothing is uploaded and the
					// activity stays open.
					if (f != null) {
						AvatarFileAsynUploadTask task = new AvatarFileAsynUploadTask();
						task.bitmap = photo;
						task.execute(f);
					}
				}
			}
		}
	}

	/**
	 * 根据图片和路径生成文件
	 * 
	 * @param bitmap
	 * @param filePath
	 */
	public File saveBitmapFile(Bitmap bitmap, String filePath) {
		File file = new File(filePath);
		try {
			BufferedOutputStream bos = new BufferedOutputStream(
					new FileOutputStream(file));
			// Writes at quality 100; only an IOException turns into a null return.
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);
			bos.flush();
			bos.close();
		} catch (IOException e) {
			e.printStackTrace();
			file = null;
		}
		return file;
	}

	/* 图片剪切 */
	private void startPhotoZoom(Uri uri) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		// Asks for a 1:1 crop scaled to 88 by 88 and returned inline as "data", which is where
		// onActivityResult reads it for resulCode.
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 88);
		intent.putExtra("outputY", 88);
		intent.putExtra("return-data", true);
		startActivityForResult(intent, resulCode);
	}

	// 修改头像方法
	public class AvatarFileAsynUploadTask extends AsyncTask<File, Integer, String> {
		private Activity context = HomeDialogActivity.this;
		ProgressDialog pd;
		public Bitmap bitmap;
		long totalSize;

		@Override
		protected void onPreExecute() {
			pd = new ProgressDialog(context);
			pd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			pd.setMessage("正在上传，请稍后...");
			// Not cancelable, so the user waits until onPostExecute dismisses it.
			pd.setCancelable(false);
			pd.show();
		}

		@Override
		protected String doInBackground(File... params) {
			HttpClient httpClient = new DefaultHttpClient();
			HttpContext httpContext = new BasicHttpContext();
			HttpPost httpPost = new HttpPost(Api.modifyAvatar());
			String result = null;
			try {
				CustomMultipartEntity multipartContent = new CustomMultipartEntity(
						new CustomMultipartEntity.ProgressListener() {
							@Override
							public void transferred(long num) {
								// Turns bytes sent into a percentage of totalSize: 5000 of 20000
								// bytes publishes 25.
								publishProgress((int) ((num / (float) totalSize) * 100));
							}
						});

				multipartContent.addPart("avatarFile", new FileBody(params[0]));
				multipartContent.addPart("teacherId", new StringBody(teacherId));
				// The current user's token and account go in as form parts next to the file and
				// teacherId.
				multipartContent.addPart("authToken", new StringBody(app.getCurrentUser().getToken()));
				multipartContent.addPart("authUserAccount", new StringBody(app.getCurrentUser().getAccount()));
				// totalSize is set before execute because the progress callback fires while the
				// body is being sent and divides by it.
				totalSize = multipartContent.getContentLength();
				httpPost.setEntity(multipartContent);
				HttpResponse response = httpClient.execute(httpPost, httpContext);
				result = EntityUtils.toString(response.getEntity());
				return result;
			} catch (Exception e) {
				System.out.println(e);
			}
			return null;
		}

		@Override
		protected void onProgressUpdate(Integer... progress) {
			pd.setProgress(progress[0]);
		}
		
		// 解析JSON数据
		@Override
		protected void onPostExecute(String result) {
			pd.dismiss();
			if (result != null) {
				try {
					ExJSONObject rsJson = new ExJSONObject(result);
					// Success needs an avatar key in the JSON reply; its value becomes the user's
					// stored avatar, and the local bitmap is shown right away.
					if (rsJson.containtKey("avatar")) {
						Pop.popLong(context, "上传成功");
						headImg.setBackgroundResource(0);
						headImg.setImageBitmap(bitmap);
						UserEntity u = app.getCurrentUser();
						u.setTeacherAvatar(rsJson.getString("avatar"));
						app.refreshCurrentUser(u); // 刷新当前用户缓存
					} else {
						Pop.popShort(context, "上传出错了");
					}
				} catch (Exception e) {
					e.printStackTrace();
					Pop.popShort(context, "上传出错了");
				}

			} else {
				Pop.popShort(context, "上传出错了");
			}
			// Runs on every outcome, so a failed upload also closes the dialog after its toast.
			finish();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Activity.onTouchEvent gets only touches that no view handled, such as taps outside the
		// two choices, and each one closes the dialog.
		finish();
		return true;
	}

}
