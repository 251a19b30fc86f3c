/*
 * Shows a teacher's video library as at most one video: it fetches the teacher's list from the
 * server and shows the first entry, or an upload panel when there is none. Picking a video copies
 * it from the content provider to the app's external storage folder, checks its size, saves a
 * thumbnail and hands both paths to HomeVideoAdd. Returning from that screen reloads the list. The
 * video field is the shared state: loadData sets it, the tap and long-press handlers read it, and
 * a successful delete clears it.
 */
package com.selririx.old.activity;

import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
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

import com.alibaba.fastjson.JSONObject;
import com.selririx.R;
import com.selririx.old.Constant;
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

/**
 * 老师视频库
 */
public class HomeVideoActivity extends BaseActivity implements View.OnClickListener{
	private String teacherId;  //老师Id
	private ImageView thumbView;
	private RelativeLayout videoLayout;
	private FrameLayout videoUploadLayout;
	private Button btnVideo;
	private TextView videoName,videoType,videoTime;
	/**
	 * The one video on display; null until loadData finds one and again after a successful delete,
	 * and null means the upload panel is the one meant to be visible.
	 */
	private TeacherVedio video = null;
	
	//相册
	String VIDEO_UNSPECIFIED = "video/*";
	//视频的resultCode
	private int RESULT_CODE_VIDEO = 1;
	/**
	 * Limits in bytes: 50 × 1024 × 1024 = 52,428,800 and 1 × 1024 × 1024 = 1,048,576; a copied
	 * file outside this range is deleted.
	 */
	private int MAX_FILE_SIZE = 50*1024*1024;    //视频文件大小50M
	private int MIN_FILE_SIZE = 1*1024*1024;   //视频文件大小1M
	/**
	 * Request code for HomeVideoAdd; any return with it reloads the list, whatever the result
	 * code.
	 */
	private int RESULT_CODE_ADD = 2;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.home_video_gallery);
		try {
			initPage();
		} catch (Exception e) {
			Pop.popShort(this, "页面异常");
			e.printStackTrace();
		}
		
		loadData();
	}

	private void loadData(){
		// 获取所有视频
		List<TeacherVedio> videoList = teacherVideoList();
		if(videoList!=null && videoList.size()>0){
			video = videoList.get(0);
			videoName.setText(video.getTitle());
			videoType.setText(video.getType());
			// Shows only the first 16 characters of the creation time, so the string must be at
			// least that long or substring throws.
			videoTime.setText(video.getCreateTime().substring(0, 16));
			
			// The thumbnail address is the Api.videoThumb() base followed by the stored thumbnail
			// name.
			thumbView.setImageBitmap(ImageUtils.getImageAsyn(Api.videoThumb()+video.getThumbnail(), true));
		}
		
		// This only switches to the video panel; the reverse switch happens in the delete handler,
		// so an empty list leaves the layout as it is.
		if(video != null){
			videoLayout.setVisibility(View.VISIBLE);
			videoUploadLayout.setVisibility(View.GONE);
		}
	}
	private void initPage() throws Exception {
		teacherId = getIntent().getStringExtra("teacherId");
		
		thumbView = (ImageView)findViewById(R.id.video_file);
		videoLayout = (RelativeLayout)findViewById(R.id.video_layout);
		videoUploadLayout = (FrameLayout)findViewById(R.id.video_upload_layout);
		btnVideo = (Button)findViewById(R.id.video_upload);
		btnVideo.setOnClickListener(this);
		videoName = (TextView)findViewById(R.id.video_name);
		videoType = (TextView)findViewById(R.id.video_type);
		videoTime = (TextView)findViewById(R.id.video_time);
		
		videoLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent videoIntent = new Intent(Intent.ACTION_VIEW); 
				// Hands the video's URL to any installed player through ACTION_VIEW, declaring it
				// as MP4.
				Uri u=Uri.parse(video.getVedioUrl());
				videoIntent.setDataAndType(u, "video/mp4");  
				startActivity(videoIntent);
			}
		});
		
		videoLayout.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View view) {
				Builder builder=new AlertDialog.Builder(HomeVideoActivity.this);
				builder.setItems(getResources().getStringArray(R.array.remove), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Index 0 of R.array.remove is the delete action; any other index only
						// dismisses the dialog.
						switch (which) {
						case 0:
							// removeVideo reports a failed request, and then the video stays shown.
							if (!removeVideo(video.getId()+"")) {
								Toast.makeText(getApplicationContext(), "删除失败", Toast.LENGTH_SHORT).show();
								break;
							}
							Toast.makeText(getApplicationContext(), "删除成功", Toast.LENGTH_SHORT).show();
							video = null;
							videoLayout.setVisibility(View.GONE);
							videoUploadLayout.setVisibility(View.VISIBLE);
							break;
						}
						dialog.dismiss();
					}
				});
				AlertDialog dialog=builder.create();
				dialog.show();
				// Returning true consumes the long press, so the tap handler does not also start
				// playback.
				return true;
			}});
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.video_upload:
			Intent innerIntent = new Intent(Intent.ACTION_GET_CONTENT); 
			innerIntent.setType(VIDEO_UNSPECIFIED);
			Intent wrapperIntent = Intent.createChooser(innerIntent, null);
			// The chooser lets the user pick any app that returns video content; its answer
			// arrives in onActivityResult with request code 1.
			startActivityForResult(wrapperIntent, RESULT_CODE_VIDEO);
			break;
		}
	}
	
	/**
	 * 获取老师制作视频的列表
	 */
	public List<TeacherVedio> teacherVideoList(){
		// Stays an empty list if building or sending the request throws; otherwise it is whatever
		// the HTTP helper returns, which loadData still null-checks.
		List<TeacherVedio> videoList = new ArrayList<TeacherVedio>();
		JSONObject json = new JSONObject();
		try {
			json.put("teacherId", teacherId);
			app.setAuth(json);
			videoList = new SelririxHttp().teacherVedioList(json.toString());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return videoList;
	}
	
	/**
	 * 删除老师制作的视频
	 */
	public boolean removeVideo(String videoId){
		JSONObject json = new JSONObject();
		try {
			json.put("vedioId", videoId);
			app.setAuth(json);
			ExJSONObject rs = new SelririxHttp().deleteTeacherVedio(json.toString());
			// Success means a non-null reply whose errorCode is the string "0"; any other code, a
			// null reply or an exception gives false.
			return rs != null && "0".equals(rs.getValue("errorCode"));
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(RESULT_CODE_VIDEO == requestCode){
			try {
				//查看是否有SD卡
				String saveDir = Environment.getExternalStorageDirectory() + Constant.SD_ROOT_DIR;
				// A false result from StoreUtil.checkTmpFile stops before anything is read from
				// the picked content.
				if(!StoreUtil.checkTmpFile(saveDir)){
					Pop.popShort(this, "找不到SD卡");
					return;
				}
				Uri uri = data.getData();
				ContentResolver cr = getContentResolver();
				InputStream is = cr.openInputStream(uri);
				System.out.println(is.available());
				// A random UUID name keeps successive picks from overwriting each other; the .mp4
				// extension is fixed whatever the source format.
				String fileName = UUID.randomUUID().toString()+".mp4";
				File saved = new File(saveDir+File.separator+fileName);
				OutputStream os = new FileOutputStream(saved);
				// Copies in 8 KB chunks until read returns -1, writing only the len bytes each
				// read delivered.
				byte bs[] = new byte[8*1024];
				while(true){
					int len = is.read(bs, 0, bs.length);
					if(-1 == len)
						break;
					os.write(bs, 0, len);
				}
				os.close();
				is.close();
				// The size limits are checked against the copied file, as available() is not the size.
				if(saved.length()>MAX_FILE_SIZE){
					saved.delete();
					Pop.popShort(this, "上传视频不能超过50M");
					return;
				}
				
				// For example, a 600 KB clip is rejected here, while a 30 MB clip passes both
				// checks.
				if(saved.length()<MIN_FILE_SIZE){
					saved.delete();
					Pop.popShort(this, "上传视频不能小于1M");
					return;
				}
				Intent intent = new Intent(this,HomeVideoAdd.class);
				intent.putExtra("teacherId",teacherId);
				intent.putExtra("videoPath",saved.getAbsolutePath());
				// getThumb may return null, in which case the extra is null and HomeVideoAdd sends
				// no thumbnail part.
				intent.putExtra("thumb",getThumb(uri));
				startActivityForResult(intent, RESULT_CODE_ADD);
			} catch (Exception e) {
				// Any exception during the copy, including one from a missing data intent, is only
				// printed, and no screen is opened.
				e.printStackTrace();
			}
		}
		
		if(RESULT_CODE_ADD == requestCode){
			loadData();
		}
	}
	/**
	 * 获取缩略图
	 */
	private String getThumb(Uri uri) {
		Bitmap thumbBmp = null;
		ContentResolver cr  = getContentResolver();
		// The picked URI itself is queried; each row overwrites thumbBmp, so the last row's
		// thumbnail is the one kept.
		Cursor cursor = cr.query(uri, null, null, null, null);
		if(cursor!=null){
			cursor.moveToFirst();
		    while (!cursor.isAfterLast()) {
		        long thumbNailsId = cursor.getLong(cursor.getColumnIndex("_ID"));
		        // MICRO_KIND asks the media store for its smallest thumbnail size.
		        thumbBmp = MediaStore.Video.Thumbnails.getThumbnail(cr, thumbNailsId, MediaStore.Images.Thumbnails.MICRO_KIND, null);
		        cursor.moveToNext();
		    }
		}else{
			return null;
		}
		
	    if(thumbBmp==null){
	    	return null;
	    }
		String saveDir = Environment.getExternalStorageDirectory() + Constant.SD_ROOT_DIR;
		Bitmap.CompressFormat format = Bitmap.CompressFormat.JPEG;   
		int quality = 100;
		// Saved as JPEG at quality 100 under a random name in the same folder as the copied video;
		// the path is returned only if compress reports success.
		String fileName = saveDir+ "/"+UUID.randomUUID().toString()+".jpg";
	    OutputStream stream = null;   
	    try {   
	        stream = new FileOutputStream(fileName);   
	        if (thumbBmp.compress(format, quality, stream)){
	        	return fileName;
	        }
	        return null;
	    } catch (Exception e) {   
	        e.printStackTrace();   
	        return null; 
	    } finally {
	    	// The stream is flushed and closed on every path, including the early return after
	    	// compress.
	    	if (stream != null) {
	    		try {
	    			stream.flush();
	    			stream.close();
	    		} catch (IOException e) {
	    			e.printStackTrace();
	    		}
	    	}
	    }
	}

	@Override
	public void back(View view) {
		finish();
	}
}
