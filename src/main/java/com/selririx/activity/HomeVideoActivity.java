/*
 * Shows a teacher's uploaded video and lets the user play it, remove it or pick a new one to
 * upload. On creation it fetches the teacher's video list and shows the first entry; otherwise the
 * upload layout stays in place. A pick returns through onActivityResult, which copies the chosen
 * video to external storage, checks its size, makes a thumbnail with getThumb, and starts
 * HomeVideoAdd. When HomeVideoAdd returns, the list is loaded again. The video field is shared by
 * the play, remove and reload paths.
 */
package com.selririx.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.selririx.Constant;
import com.selririx.R;
import com.selririx.old.domain.TeacherVedio;
import com.selririx.old.http.Api;
import com.selririx.old.http.SelririxHttp;
import com.selririx.android.lapp.utils.ImageUtils;
import com.selririx.old.util.ExJSONObject;
import com.selririx.old.util.Pop;
import com.selririx.old.util.StoreUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.json.JSONObject;

public class HomeVideoActivity extends Activity implements View.OnClickListener {

	private Button btnVideo;
	private String teacherId;
	private TextView videoName, videoType, videoTime;
	private ImageView thumbView;
	private RelativeLayout videoLayout;
	private FrameLayout videoUploadLayout;
	/**
	 * The entry currently on screen, or null when none is shown; the play and remove handlers read
	 * its URL and id, so they rely on the video layout being visible only while this is set.
	 */
	private TeacherVedio video = null;
	String VIDEO_UNSPECIFIED = "video/*";
	/**
	 * Request code 1 marks a returning video pick and request code 2 a return from HomeVideoAdd.
	 * The size bounds are 50 × 1024 × 1024 = 52,428,800 bytes and 1,048,576 bytes.
	 */
	private int RESULT_CODE_VIDEO = 1, MAX_FILE_SIZE = 1024 * 1024 * 50,
			MIN_FILE_SIZE = 1024 * 1024;
	private int RESULT_CODE_ADD = 2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.home_video_gallery);
		// If view setup fails, a toast is shown and loadData still runs.
		try {
			initPage();
		} catch (Exception e) {
			Pop.popShort(this, "页面异常");
			e.printStackTrace();
		}
		loadData();
	}

	private void loadData() {
		// The result can be null or empty; both leave the screen unchanged.
		List<TeacherVedio> videoList = teacherVideoList();
		if (videoList != null && videoList.size() > 0) {
			// Only the first entry of the list is displayed.
			video = videoList.get(0);
			videoName.setText(video.getTitle());
			videoType.setText(video.getType());
			// Shows the first 16 characters of the creation time, so the server value must be at
			// least that long.
			videoTime.setText(video.getCreateTime().substring(0, 16));
			// The thumbnail path is the video path with its .mp4 extension swapped for .jpg,
			// fetched under Api.videoThumb().
			String thumbUrl = video.getVedioUrl().replaceAll(".mp4", ".jpg");
			thumbView.setImageBitmap(ImageUtils.getImageAsyn(Api.videoThumb()
					+ thumbUrl, true));
		}
		// This block only switches toward the video layout. An empty result never hides it, so
		// after a removal the upload layout stays visible.
		if (video != null) {
			videoLayout.setVisibility(View.VISIBLE);
			videoUploadLayout.setVisibility(View.GONE);
		}
	}

	@SuppressWarnings("deprecation")
	private void initPage() throws Exception {
		// The teacher id comes from the launching intent and is used both for the list request and
		// as an extra for HomeVideoAdd.
		teacherId = getIntent().getStringExtra("teacherId");
		thumbView = (ImageView) findViewById(R.id.video_file);
		videoLayout = (RelativeLayout) findViewById(R.id.video_layout);
		videoUploadLayout = (FrameLayout) findViewById(R.id.video_upload_layout);
		btnVideo = (Button) findViewById(R.id.video_upload);
		btnVideo.setOnClickListener(this);

		videoName = (TextView) findViewById(R.id.video_name);
		videoType = (TextView) findViewById(R.id.video_type);
		videoTime = (TextView) findViewById(R.id.video_time);

		videoLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent videoIntent = new Intent(Intent.ACTION_VIEW);
				// The stream URL is Api.vedio() joined with the entry's relative video path,
				// handed to any player that accepts video/mp4.
				Uri u = Uri.parse(Api.vedio() + video.getVedioUrl());
				videoIntent.setDataAndType(u, "video/mp4");
				startActivity(videoIntent);
			}
		});

		videoLayout.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View view) {
				AlertDialog.Builder builder = new AlertDialog.Builder(
						HomeVideoActivity.this);
				builder.setItems(getResources().getStringArray(R.array.remove),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								// Index 0 is the removal entry of R.array.remove. The toast and
								// layout switch follow only when the server confirms the removal.
								switch (which) {
								case 0:
									if (!removeVideo(video.getId() + "")) {
										Toast.makeText(getApplicationContext(),
												"删除失败", Toast.LENGTH_SHORT).show();
										break;
									}
									Toast.makeText(getApplicationContext(),
											"删除成功", Toast.LENGTH_SHORT).show();
									video = null;
									videoLayout.setVisibility(View.GONE);
									videoUploadLayout
											.setVisibility(View.VISIBLE);
									break;

								default:
									break;
								}
								dialog.dismiss();
							}
						});
				AlertDialog dialog = builder.create();
				dialog.show();
				return true;
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.video_upload:
			// Offers a chooser for any video type. The pick comes back to onActivityResult under
			// RESULT_CODE_VIDEO.
			Intent innerIntent = new Intent(Intent.ACTION_GET_CONTENT);
			innerIntent.setType(VIDEO_UNSPECIFIED);
			Intent wrapperIntent = Intent.createChooser(innerIntent, null);
			startActivityForResult(wrapperIntent, RESULT_CODE_VIDEO);
			break;
		default:
			break;
		}
	}

	/**
	 * 讲师视频列表
	 */
	public List<TeacherVedio> teacherVideoList() {
		List<TeacherVedio> videoList = new ArrayList<TeacherVedio>();
		JSONObject json = new JSONObject();
		try {
			json.put("teacherId", teacherId);
			// If building or sending the request throws, the empty list made above is returned
			// instead.
			videoList = new SelririxHttp().teacherVedioList(json.toString());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return videoList;
	}

	/**
	 * 删除视频
	 */
	public boolean removeVideo(String videoId) {
		JSONObject json = new JSONObject();
		try {
			json.put("vedioId", videoId);
			// Only errorCode "0" counts as removed; errors are logged and give false.
			ExJSONObject rs = new SelririxHttp().deleteTeacherVedio(json.toString());
			return rs != null && "0".equals(rs.getValue("errorCode"));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (RESULT_CODE_VIDEO == requestCode) {
			try {
				String saveDir = Environment.getExternalStorageDirectory()
						+ Constant.SD_ROOT_DIR;
				// Stops before reading the pick if the storage directory check fails.
				if (!StoreUtil.checkTmpFile(saveDir)) {
					Pop.popShort(this, "找不到SD卡");
					return;
				}
				Uri uri = data.getData();
				ContentResolver cr = this.getContentResolver();
				InputStream is = cr.openInputStream(uri);
				// 输入流转换
				String fileName = UUID.randomUUID().toString() + ".mp4";
				File f = new File(saveDir + File.separator + fileName);
				OutputStream os = new FileOutputStream(f);
				byte[] buffer = new byte[8192];
				int i;
				try {
					// Copies in 8 KB chunks. On an I/O error the partial file is deleted and the
					// error is rethrown to the outer catch, which only logs it.
					while ((i = is.read(buffer, 0, 8192)) != -1) {
						os.write(buffer, 0, i);
					}
				} catch (IOException e) {
					f.delete();
					throw e;
				} finally {
					os.close();
					is.close();
				}
				// 判断大小限制
				if (f.length() > MAX_FILE_SIZE) {
					f.delete();
					Pop.popShort(this, "上传视频不能超过50M");
					return;
				} else if (f.length() < MIN_FILE_SIZE) {
					f.delete();
					Pop.popShort(this, "上传视频不能小于1M");
					return;
				}
				Intent intent = new Intent(this, HomeVideoAdd.class);
				intent.putExtra("teacherId", teacherId);
				intent.putExtra("videoPath", f.getAbsolutePath());
				// The thumbnail path may be null; HomeVideoAdd then uploads the video without one.
				intent.putExtra("thumb", getThumb(uri));
				startActivityForResult(intent, RESULT_CODE_ADD);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		if (RESULT_CODE_ADD == requestCode) {
			// The list is reloaded whenever HomeVideoAdd returns, whatever result code it set.
			loadData();
		}
	}

	private String getThumb(Uri uri) {
		ContentResolver cr = this.getContentResolver();
		// Queries the picked URI itself and treats each row's _ID as a MediaStore video id for the
		// thumbnail lookup.
		Cursor cursor = cr.query(uri, null, null, null, null);
		if (cursor == null) {
			return null;
		}

		cursor.moveToFirst();
		Bitmap bitmap = null;
		// Every row is visited and each lookup overwrites the previous one, so the last row's
		// micro thumbnail is kept.
		while (!cursor.isAfterLast()) {
			long thumbNailsId = cursor.getLong(cursor
					.getColumnIndex("_ID"));
			bitmap = MediaStore.Video.Thumbnails.getThumbnail(cr, thumbNailsId,
					MediaStore.Video.Thumbnails.MICRO_KIND, null);
			cursor.moveToNext();
		}
		if (bitmap == null) {
			return null;
		}

		// Bitmap转文件
		String saveDir = Environment.getExternalStorageDirectory()
				+ Constant.SD_ROOT_DIR;
		Bitmap.CompressFormat format = Bitmap.CompressFormat.JPEG;
		int quality = 100;
		OutputStream stream = null;
		// The JPEG goes into the same storage directory as the video copy, under its own random
		// name.
		String filePath = saveDir + "/" + UUID.randomUUID().toString()
				+ ".jpg";
		try {
			stream = new FileOutputStream(filePath);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		boolean compressed;
		try {
			compressed = bitmap.compress(format, quality, stream);
		} catch (Exception e) {
			e.printStackTrace();
			compressed = false;
		}
		// Both branches close the stream, but only a successful compress returns the file path;
		// otherwise the caller gets null.
		if (compressed) {
			if (stream != null) {
				try {
					stream.flush();
					stream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			return filePath;
		} else {
			if (stream != null) {
				try {
					stream.flush();
					stream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			return null;
		}

	}

	public void back(View view) {
		finish();
	}

}
