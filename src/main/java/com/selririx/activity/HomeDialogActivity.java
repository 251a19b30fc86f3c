/*
 * Dialog-style screen that replaces a teacher's avatar, taken either from the camera or from the
 * gallery. Both sources go through the system crop intent for an 88×88 square that comes back
 * inline as a Bitmap. That bitmap is written to a JPEG and uploaded as multipart form data
 * together with teacherId, while a horizontal progress bar shows how much has been sent. On
 * success, the new bitmap is drawn into the ImageView held by HomePageSeting.instance, so that
 * screen's static instance must already exist. The activity finishes after every upload result and
 * on any touch that reaches it.
 */
package com.selririx.activity;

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

import com.selririx.Constant;
import com.selririx.R;
import com.selririx.old.http.Api;
import com.selririx.old.util.CustomMultipartEntity;
import com.selririx.util.ExJSONObject;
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

public class HomeDialogActivity extends Activity implements View.OnClickListener {
	private RelativeLayout headPaiz; // 拍照
	private RelativeLayout headXiangcxz; //从相册选择
	/**
	 * The three request codes route onActivityResult: camera and gallery results lead to
	 * startPhotoZoom, whose crop result (resulCode) leads to saving and uploading.
	 */
	private static final int cameraCode = 0x0;// 拍照
	private static final int localCode = 0x1; //调用相册
	private static final int resulCode = 0x2; //裁切
	public static final String IMAGE_UNSPECIFIED = "image/*";
	/**
	 * Target file for the camera's full-size output; onActivityResult crops it only if it is
	 * non-empty.
	 */
	private File file;
	private String imgname;
	private Bitmap photo;
	private ProgressDialog myDialog;
	private ImageView headImg;
	private String teacherId = null;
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
			// Any failure in setup, such as missing extras, is shown as a toast and leaves the
			// activity open without click listeners.
			initPage();
		} catch (Exception e) {
			e.printStackTrace();
			Pop.popShort(this, "页面异常");
		}

	}

	public void initPage() throws Exception {
		// The uploaded avatar is later drawn into this ImageView owned by another screen.
		headImg = HomePageSeting.instance.headImg;
		teacherId = getIntent().getExtras().getString("teacherId");
		headPaiz = (RelativeLayout) findViewById(R.id.head_paiz);
		headXiangcxz = (RelativeLayout) findViewById(R.id.head_xiangcxz);
		headPaiz.setOnClickListener(this);
		headXiangcxz.setOnClickListener(this);
	}

	SharedPreferences share = null;
	SharedPreferences.Editor e = null;

	@Override
	public void onClick(View v) {
		// A new name on every click gives each capture its own file.
		imgname = UUIDGenerator.getUUID();
		switch (v.getId()) {
		case R.id.head_paiz: // 拍照
			takePictures();
			break;
		case R.id.head_xiangcxz: // 从相册选择
			getLocalImage();
			break;
		}
	}

	/**
	 * 相机拍照
	 */
	private void takePictures() {
		destoryBitmap();
		final String status = Environment.getExternalStorageState();
		if (status.equals(Environment.MEDIA_MOUNTED)) {
			// 判断文件夹是否存在
			String saveDir = Environment.getExternalStorageDirectory()
					+ Constant.SD_ROOT_DIR;
			// A false result from the directory check is reported to the user as a missing SD
			// card.
			boolean exist = StoreUtil.checkTmpFile(saveDir);
			if (!exist) {
				Pop.popShort(this, "找不到SD卡");
				return;
			}

			file = new File(saveDir, new StringBuilder().append(imgname)
					.append(".jpg").toString());
			if (file.exists()) {
				file.delete();
			} else {
				try {
					file.createNewFile();
				} catch (IOException e) {
					e.printStackTrace();
					Pop.popShort(this, "无法创建文件");
					return;
				}
			}

			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			// EXTRA_OUTPUT makes the camera write the image to this file instead of returning it
			// in the result Intent, which is why the camera branch below reads the file.
			intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
			startActivityForResult(intent, cameraCode);
		} else {
			Pop.popShort(this, "找不到SD卡");
		}
	}

	/**
	 * 调用本地图片
	 */
	private void getLocalImage() {
		Intent intent = new Intent(Intent.ACTION_PICK);
		intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				IMAGE_UNSPECIFIED);
		startActivityForResult(intent, localCode);
	}

	/**
	 * 释放bitmap的内存
	 */
	private void destoryBitmap() {
		if (photo != null && !photo.isRecycled()) {
			photo = null;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// 拍照
		if (requestCode == cameraCode && resultCode == RESULT_OK && file != null && file.length() > 0) {
			this.startPhotoZoom(Uri.fromFile(file));
		}
		// Gallery and crop results carry their payload in data; the camera result is handled above
		// from the file.
		if (data != null) {
			if (requestCode == localCode) {
				startPhotoZoom(data.getData());
			}
			if (requestCode == resulCode) { // 裁切后保存
				Bundle extras = data.getExtras();
				if (extras != null) {
					// This local shadows the photo field; the cropped bitmap is kept only by the
					// upload task.
					Bitmap photo = extras.getParcelable("data");
					String imageUrl = Constant.SMS_SD_ROOT_DIR + "/" +
							UUID.randomUUID().toString() +
							".jpg";
					// A null file means the JPEG could not be written, so no upload starts and the
					// dialog stays open.
					File f = saveBitmapFile(photo, imageUrl);
					if (null != f) {
						AvatarFileAsynUploadTask afas = new AvatarFileAsynUploadTask();
						afas.bitmap = photo;
						afas.execute(f);
					}
				}
			}
		}
	}
	/**
	 * 将Bitmap对象保存为File到指定路径
	 * @param bitmap 图片的Bitmap对象
	 * @param filePath 图片存放路径
	 * @return 成功保存则返回保存后的File对象，否则返回null
	 */
	public File saveBitmapFile(Bitmap bitmap, String filePath) {
		File file = new File(filePath);
		try {
			BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(file));
			// JPEG at quality 100. An IOException from opening or writing turns the result into
			// null.
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos); 
			bos.flush(); 
			bos.close(); 			
		} catch (IOException e) {
			e.printStackTrace();
			file = null;
		} 
		return file;
	}

	/**
	 * 系统裁切图片
	 * 
	 * @param uri
	 */
	private void startPhotoZoom(Uri uri) {
		// aspectX/aspectY 1:1 with outputX/outputY 88 request a square 88×88 crop; return-data
		// true puts the Bitmap in the result extras under "data", which onActivityResult reads.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		// 设置裁生成图片的属性
		intent.putExtra("crop", "true");
		// aspectX aspectY 是宽高的比例
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		// outputX outputY 是裁剪图片的宽高
		intent.putExtra("outputX", 88);
		intent.putExtra("outputY", 88);
		intent.putExtra("return-data", true);
		startActivityForResult(intent, resulCode);
	}
	

	// 点击外层屏幕关闭
	public boolean onTouchEvent(MotionEvent event) {
		finish();
		return true;
	}
	/**
	 * 上传头像
	 *
	 */
	public class AvatarFileAsynUploadTask extends AsyncTask<File, Integer, String> {
		private Activity context = HomeDialogActivity.this;
		public Bitmap bitmap;
		/**
		 * Set from getContentLength before the request runs, so progress callbacks divide by the
		 * real size: 22,000 of 44,000 bytes sent gives 50.
		 */
		long totalSize;
		ProgressDialog pd;

		@Override
		protected void onPreExecute() {
			pd = new ProgressDialog(context);
			pd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			pd.setMessage("正在上传，请稍后...");
			pd.setCancelable(false);
			pd.show();
		}

		@Override
		protected String doInBackground(File... params) {
			// Any exception leaves this null, which onPostExecute reports as an upload error.
			String serverResponse = null;
			HttpClient httpClient = new DefaultHttpClient();
			HttpContext httpContext = new BasicHttpContext();
			HttpPost httPpost = new HttpPost(Api.modifyAvatar());
			try {
				CustomMultipartEntity multipartContent = new CustomMultipartEntity(
						new CustomMultipartEntity.ProgressListener() {
							@Override
							public void transferred(long num) {
								publishProgress((int) ((num / (float) totalSize) * 100));
							}
						});

				multipartContent.addPart("avatarFile", new FileBody(params[0]));
				multipartContent.addPart("teacherId", new StringBody(
						teacherId));
				totalSize = multipartContent.getContentLength();
				httPpost.setEntity(multipartContent);
				HttpResponse response = httpClient.execute(httPpost,
						httpContext);
				serverResponse = EntityUtils.toString(response.getEntity());
			} catch (Exception e) {
				System.out.println(e);
			}
			return serverResponse;
		}

		@Override
		protected void onProgressUpdate(Integer... progress) {
			pd.setProgress(progress[0]);
		}

		@Override
		protected void onPostExecute(String result) {
			pd.dismiss();
			if (null != result) {
				try {
					ExJSONObject json = new ExJSONObject(result);
					// Only an errorCode of "0" counts as success; a missing code or an unparseable
					// body falls to the error toast.
					if ("0".equals(json.getValue("errorCode"))) {// 上传成功
						Pop.popLong(context, "上传成功");
						// Clearing the background resource keeps the old placeholder from showing
						// behind the new bitmap.
						headImg.setBackgroundResource(0);
						headImg.setImageBitmap(bitmap);
					
					} else {// 上传失败
						Pop.popShort(context, "上传出错了");
					}
				} catch (Exception e) {
					e.printStackTrace();
					Pop.popShort(context, "上传出错了");
				}
			} else {
				Pop.popShort(context, "上传出错了");
			}
			// Closes the dialog whatever the outcome of the upload.
			finish();
		}
	}

}
