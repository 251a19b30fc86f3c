/*
 * Manages one teacher's photo gallery. It fetches the photo list from the server into both a JSON
 * array and a string list that the grid adapter shows, and reloads that list after every
 * successful delete or upload. Tapping a photo opens a full-screen viewer over all photo URLs, and
 * a long press offers removal by the photo's server id. New photos come from the camera or the
 * gallery and are first written to a fresh file under the app's SD directory. A background task
 * then posts that file, shows upload progress and deletes the local file when it is done.
 */
package com.selririx.old.activity;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.selririx.R;
import com.selririx.android.lapp.model.entity.UserEntity;
import com.selririx.old.Constant;
import com.selririx.old.adapter.PhotoAdapter;
import com.selririx.old.http.Api;
import com.selririx.old.http.Http;
import com.selririx.old.util.CustomMultipartEntity;
import com.selririx.old.util.ExJSONObject;
import com.selririx.old.util.Pop;
import com.selririx.old.util.StoreUtil;
import com.selririx.old.util.Window;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.UUID;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;

/**
 * 我的照片：照片列表，拍照或从相册添加，长按删除，点击全屏查看
 */
public class HomePhotoActivity extends BaseActivity {
	/**
	 * MIME type for the gallery pick intent; it matches any image format.
	 */
	public static final String IMAGE_UNSPECIFIED = "image/*";
	/**
	 * Request codes that onActivityResult uses to tell a camera result (0) from a gallery pick
	 * (1).
	 */
	private static final int cameraCode = 0;
	private static final int localCode = 1;

	/**
	 * Sent with every list, delete and upload request; it is read from the "teacherId" intent
	 * extra and is null if the caller did not pass one.
	 */
	private String teacherId;
	/** The server's photo objects {id, photoUrl, photoThumb}. */
	private JSONArray list = new JSONArray();
	/** The same objects as JSON text, the form PhotoAdapter takes. */
	private ArrayList<String> photos = new ArrayList<String>();
	/**
	 * Built once over this same photos instance, so loadData must clear and refill that list
	 * rather than replace it, and then notify the adapter.
	 */
	private PhotoAdapter adapter;
	/** Target file of the current camera shot. */
	private File file;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_home_photo);
		teacherId = getIntent().getStringExtra("teacherId");

		GridView grid = (GridView) findViewById(R.id.home_photo_grid);
		adapter = new PhotoAdapter(photos, this);
		grid.setAdapter(adapter);
		grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Built at tap time from list, so position indexes the order the grid shows,
				// because photos is filled from list in the same loop.
				ArrayList<String> names = new ArrayList<String>();
				for (int i = 0; i < list.length(); i++) {
					names.add(list.optJSONObject(i).optString("photoUrl"));
				}
				Intent intent = new Intent(HomePhotoActivity.this, ImageViewActivity.class);
				intent.putStringArrayListExtra("photos", names);
				// The viewer opens at the tapped photo; for example, tapping the third cell passes
				// 2.
				intent.putExtra("currentItem", position);
				startActivity(intent);
			}
		});
		grid.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
				Window.openSimpleChooseDialog(HomePhotoActivity.this, getResources().getStringArray(R.array.remove),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// Only the first option of the remove array deletes; any other
								// choice does nothing.
								if (which == 0) {
									// Uses the position captured at the long press and reads list
									// as it stands when the option is chosen.
									removePhoto(list.optJSONObject(position).optString("id"));
								}
							}
						});
				return true;
			}
		});
		findViewById(R.id.home_photo_add).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Window.openSimpleChooseDialog(HomePhotoActivity.this, getResources().getStringArray(R.array.chooseImage),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int pos) {
								// Option 0 is the camera; every other option opens the gallery
								// picker.
								if (pos == 0) {
									takePictures();
								} else {
									Intent intent = new Intent(Intent.ACTION_PICK, null);
									intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, IMAGE_UNSPECIFIED);
									startActivityForResult(intent, localCode);
								}
							}
						});
			}
		});
		loadData();
	}

	/** 获取照片列表 */
	private void loadData() {
		ExJSONObject param = new ExJSONObject();
		param.putValue("teacherId", teacherId);
		app.setAuth(param);
		// Reset first, so a failed fetch leaves an empty grid rather than stale photos.
		list = new JSONArray();
		photos.clear();
		try {
			// A failed request (null) or an errorCode reply (no "list") throws into the catch.
			list = Http.getInstance().GetJson(Api.teacherPhotoList(), param.toString()).getJSONArray("list");
			for (int i = 0; i < list.length(); i++) {
				photos.add(list.getJSONObject(i).toString());
			}
		} catch (Exception e) {
			e.printStackTrace();
			Pop.popShort(this, "加载照片出错");
		}
		// Runs on both success and failure, so the grid always matches photos after the reset.
		adapter.notifyDataSetChanged();
	}

	/** 删除照片 */
	private void removePhoto(String photoId) {
		ExJSONObject param = new ExJSONObject();
		param.putValue("photoId", photoId);
		param.putValue("teacherId", teacherId);
		app.setAuth(param);
		try {
			ExJSONObject rs = Http.getInstance().PostJson(Api.deleteTeacherPhoto(), param.toString());
			// Only errorCode "0" counts as success. Any other code, a null reply (which throws
			// here) or an exception falls through to the failure toast.
			if ("0".equals(rs.getValue("errorCode"))) {
				Pop.popShort(this, "删除成功");
				// Reloading the list is what removes the cell; nothing is dropped locally.
				loadData();
				return;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		Pop.popShort(this, "删除失败");
	}

	/** 拍照：相机把照片写进 file，结果在 cameraCode 下回来 */
	private void takePictures() {
		// Files go under the external storage root plus SD_ROOT_DIR, and checkTmpFile must pass
		// before any file is created there.
		String saveDir = Environment.getExternalStorageDirectory() + Constant.SD_ROOT_DIR;
		if (!StoreUtil.checkTmpFile(saveDir)) {
			Pop.popShort(this, "找不到SD卡");
			return;
		}
		// A random UUID name keeps each shot from overwriting an earlier one.
		file = new File(saveDir, UUID.randomUUID().toString() + ".jpg");
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// The camera writes the full image to this file, so the result intent is not read in the
		// camera case.
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
		startActivityForResult(intent, cameraCode);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		try {
			// The length check skips the upload when the camera reports OK but wrote nothing to
			// the file.
			if (requestCode == cameraCode && resultCode == RESULT_OK && file != null && file.length() > 0) {
				new PhotoUploadTask().execute(file);
			}
			// 把选中的图片复制到SD卡目录下再上传
			if (requestCode == localCode && data != null) {
				// A gallery content URI is copied to a local file because the upload task posts a
				// File.
				String saveDir = Environment.getExternalStorageDirectory() + Constant.SD_ROOT_DIR;
				if (!StoreUtil.checkTmpFile(saveDir)) {
					Pop.popShort(this, "找不到SD卡");
					return;
				}
				InputStream is = getContentResolver().openInputStream(data.getData());
				File f = new File(saveDir, UUID.randomUUID().toString() + ".jpg");
				OutputStream os = new FileOutputStream(f);
				// Copies in 8 KB chunks until read returns -1; a failure partway through jumps to
				// the catch and shows the upload error toast.
				byte[] buffer = new byte[8192];
				int len;
				while ((len = is.read(buffer)) != -1) {
					os.write(buffer, 0, len);
				}
				os.close();
				is.close();
				// The upload starts only after both streams are closed, so the file is complete.
				new PhotoUploadTask().execute(f);
			}
		} catch (Exception e) {
			e.printStackTrace();
			Pop.popShort(this, "上传图片出错");
		}
	}

	/**
	 * Posts the photo as multipart (photoFile, teacherId and, with a logged-in user, account and
	 * token) with percent progress; on success the list reloads. The local file is deleted after.
	 */
	class PhotoUploadTask extends AsyncTask<File, Integer, String> {
		/**
		 * The dialog, the body size and the file being sent are all set by this task's own
		 * callbacks, one instance per execute.
		 */
		ProgressDialog pd;
		long totalSize;
		File f;

		@Override
		protected void onPreExecute() {
			pd = new ProgressDialog(HomePhotoActivity.this);
			pd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			pd.setMessage("正在上传，请稍后...");
			pd.setCancelable(false);
			pd.show();
		}

		@Override
		protected String doInBackground(File... params) {
			f = params[0];
			try {
				CustomMultipartEntity multipartContent = new CustomMultipartEntity(
						new CustomMultipartEntity.ProgressListener() {
							@Override
							public void transferred(long num) {
								// Percent of bytes written: 512 of 2048 bytes gives
								// (512/2048f)*100 = 25. The float division stops the fraction from
								// truncating to 0 before the multiply.
								publishProgress((int) ((num / (float) totalSize) * 100));
							}
						});
				multipartContent.addPart("photoFile", new FileBody(f));
				multipartContent.addPart("teacherId", new StringBody(teacherId));
				UserEntity user = app.getCurrentUser();
				if (user != null) {
					multipartContent.addPart("authUserAccount", new StringBody(user.getAccount()));
					multipartContent.addPart("authToken", new StringBody(user.getToken()));
				}
				// Measured after all parts are added and before sending, because the listener
				// divides by it while the body is being written.
				totalSize = multipartContent.getContentLength();
				HttpPost httpPost = new HttpPost(Api.newTeacherPhoto());
				httpPost.setEntity(multipartContent);
				HttpResponse response = new DefaultHttpClient().execute(httpPost);
				// Returns the reply body whatever the HTTP status is; any exception gives null
				// instead.
				return EntityUtils.toString(response.getEntity());
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onProgressUpdate(Integer... progress) {
			pd.setProgress(progress[0]);
		}

		@Override
		protected void onPostExecute(String s) {
			pd.dismiss();
			// The local file is removed whether or not the upload worked, so a failed upload must
			// be redone from the camera or gallery.
			f.delete();
			try {
				// Success needs errorCode "0" in the reply; anything else, including a reply that
				// cannot be parsed, shows the failure toast.
				if ("0".equals(new ExJSONObject(s).getValue("errorCode"))) {
					Pop.popShort(HomePhotoActivity.this, "上传成功");
					loadData();
					return;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			Pop.popShort(HomePhotoActivity.this, "上传出错了");
		}
	}
}
