/*
 * Lets a teacher see the review status of one credential and upload an image for it. On creation,
 * getTeacherAuth queries the status with authType "2" and blocks until it returns; initPage then
 * shows the pass text, the waiting text, the fail text or the upload button. The button opens a
 * chooser that starts either the camera or a gallery pick. onActivityResult turns the result into
 * a local file and gives it to SFAsynUploadTask. That task posts the file as multipart with a
 * progress dialog, deletes the file, and calls initPage again after a successful upload.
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

public class AuthJszkActivity extends Activity{
	
	/**
	 * MIME type sent with the gallery pick intent so that only images are offered.
	 */
	public static final String IMAGE_UNSPECIFIED = "image/*";
	@SuppressWarnings("unused")
	private Bitmap photo;
	/**
	 * Request codes that onActivityResult uses to tell a camera result (0) from a gallery result
	 * (1).
	 */
	private static final int cameraCode = 0;
    private static final int localCode = 1;
    /**
     * Capture target that takePictures creates before starting the camera; onActivityResult
     * uploads it when the camera returns RESULT_OK.
     */
    private File file;
    private String imgname;
    private String teacherId;
    private TextView authPass;
    private TextView authWait;
    private TextView authFail;
    private Button authUpload;
    private ExJSONObject teacherAuth;
    
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_auth_jszk);
		// getExtras() must be non-null and carry "teacherId", as AuthTypeActivity supplies; both
		// the status query and the upload send this id.
		teacherId = this.getIntent().getExtras().getString("teacherId");
		initPage();
	}
	
	/**
	 * Also runs after a successful upload, so it hides every status view first and rebuilds the
	 * page from a fresh query.
	 */
	private void initPage(){
		authPass = (TextView)findViewById(R.id.txt_auth_pass);
		authWait = (TextView)findViewById(R.id.txt_auth_wait);
		authFail = (TextView)findViewById(R.id.txt_auth_fail);
		authUpload = (Button)findViewById(R.id.auth_upload_image);
		authPass.setVisibility(View.GONE);
		authWait.setVisibility(View.GONE);
		authFail.setVisibility(View.GONE);
		authUpload.setVisibility(View.GONE);
		// null covers no record yet, a server error and an exception, and in each case the page
		// offers the upload button.
		teacherAuth = getTeacherAuth();
		if (teacherAuth == null) {
			authUpload.setOnClickListener(new AuthUploadHandler());
			authUpload.setVisibility(View.VISIBLE);
		} else {
			// For example, "2" shows only the waiting text, while "0" shows the server's reason
			// and the button so the user can resubmit; any other code leaves all four views
			// hidden.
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
	
	private ExJSONObject getTeacherAuth() {
		ExJSONObject param = new ExJSONObject();
		param.putValue("teacherId", teacherId);
		// SFAsynUploadTask sends the same authType value, so the status shown belongs to the kind
		// of image uploaded.
		param.putValue("authType", "2");
		Http http = Http.getInstance();
		try {
			ExJSONObject object = http.GetJson(Api.getTeacherAuth(), param.toString());
			// An "isNull" key means no record exists, which is handled like "not submitted yet".
			if (object.containtKey("isNull")) {
				return null;
			}
			if (!object.containtKey("errorCode")) {
				return object;
			} else {
				// An "errorCode" key marks a failed query; the user is warned and the method falls
				// through to return null.
				Pop.popLong(this, "加载出错，页面将无法正常使用");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		try {
			// The camera writes into the file given as EXTRA_OUTPUT, so the result intent is not
			// read here.
			if (requestCode == cameraCode && resultCode == RESULT_OK) {// 拍照
				if (file != null && file.exists()) {
					SFAsynUploadTask as = new SFAsynUploadTask();
					as.execute(file);
				}
			}
			
			// The gallery branch needs a returned intent, because the picked image arrives as
			// data.getData().
			if (data != null) {
				if (requestCode == localCode) {// 本地图片
					// The picked content is copied under a random .jpg name into the app folder,
					// so the upload task always gets a plain File it can delete afterwards.
					String saveDir = Environment.getExternalStorageDirectory() + Constant.SD_ROOT_DIR;
					if (StoreUtil.checkTmpFile(saveDir)) {
						Uri originalUri = data.getData();
						ContentResolver resolver = getContentResolver();
						InputStream input = resolver.openInputStream(originalUri);
						String imgName = UUID.randomUUID().toString() + ".jpg";// 上传文件名
						//复制文件
						File f = new File(saveDir + File.separator + imgName);
						OutputStream output = new FileOutputStream(f);
						byte[] buf = new byte[8192];
						int len = 0;
						try {
							while ((len = input.read(buf, 0, buf.length)) != -1) {
								output.write(buf, 0, len);
							}
						} catch (IOException e) {
							f.delete();
							throw e;
						} finally {
							output.close();
							input.close();
						}
						
						SFAsynUploadTask as = new SFAsynUploadTask();
						as.execute(f);
					} else {
						Pop.popShort(this, "找不到SD卡");
					}
				}
			}
		} catch (Exception e) {
			Pop.popShort(this, "上传图片出错");
		}
	}
	
	/**
	 * 拍照
	 */
	private void takePictures() {
		destoryBitmap();
		// The photo is stored on external storage, so the camera starts only when that storage is
		// mounted.
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			//存放照片的文件夹
			String saveDir = Environment.getExternalStorageDirectory() + Constant.SD_ROOT_DIR;
			File dir = new File(saveDir);
			if (!dir.exists()) {
				// mkdir creates only the last folder level, so the parent of saveDir must already
				// exist.
				dir.mkdir();
			}
			//照片的命名，目的是在同一個文件夾下讓文件名都不同
			imgname = UUID.randomUUID().toString();
			//这三句是啟動相機的关键
			file = new File(saveDir, imgname + ".jpg");
			
			// The empty file is made in advance; if that fails, the user is told and the camera is
			// not launched.
			if (!file.exists()) {
			    try {
			        file.createNewFile();
			    } catch (IOException e) {
			        e.printStackTrace();
			        Toast.makeText(this.getApplicationContext(), "保存地址为空！", Toast.LENGTH_LONG).show();
			        return;
			    }
			}
			
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
			startActivityForResult(intent, cameraCode);
		} else {
			Toast.makeText(this.getApplicationContext(), "请插入SD卡", Toast.LENGTH_LONG).show();
		}
	}
	
	/**
	 * 本地图
	 */
	private void getLocalImage() {
		Intent intent = new Intent(Intent.ACTION_PICK);                            
		intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,        
		    IMAGE_UNSPECIFIED);
		startActivityForResult(intent, localCode); 
		
	}
	
	/**
	 * 删除原有bitmap
	 */
	private void destoryBitmap() {
	    // Only clears the reference; the bitmap is not recycled here.
	    if (photo != null && !photo.isRecycled()) {
	        photo = null;
	    }
	}
	
	class AuthUploadHandler implements View.OnClickListener{

		@Override
		public void onClick(View view) {
			String[] data = getResources().getStringArray(R.array.chooseImage);
			Window.openSimpleChooseDialog(AuthJszkActivity.this,data,new DialogInterface.OnClickListener(){
				@Override
				public void onClick(DialogInterface dialog, int pos) {
					// Position 0 of the chooseImage array starts the camera; any other position
					// opens the gallery picker.
					if(pos == 0){
						takePictures();
					}else{
						getLocalImage();
					}
				}
				
			});
		}
		
	}
	
	public class SFAsynUploadTask extends AsyncTask<File, Integer, String> {
		
		ProgressDialog pd;
		AuthJszkActivity auth = AuthJszkActivity.this;
		private File f;
		/**
		 * Full multipart length in bytes. It is set before the request is sent, because
		 * transferred() divides by it.
		 */
		long totalSize;

		@Override
		protected void onPreExecute() {
			pd = new ProgressDialog(auth);      
			pd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			pd.setMessage("正在上传，请稍后...");
			// Not cancelable, so the user cannot dismiss the dialog while the upload runs.
			pd.setCancelable(false);  
			pd.show();
		}

		@Override
		protected String doInBackground(File... src) {
			f = src[0];
			HttpClient client = new DefaultHttpClient();
			HttpContext httpContext = new BasicHttpContext();
			HttpPost post = new HttpPost(Api.newTeacherAuth());
			String result = null;
			try {
				// Called as bytes are written. For example, 512 of 2048 bytes gives (512 / 2048.0)
				// * 100 = 25, which publishProgress hands to onProgressUpdate on the UI thread.
				CustomMultipartEntity multipartContent = new CustomMultipartEntity(new CustomMultipartEntity.ProgressListener(){
					@Override
					public void transferred(long num) {
						// 在主线程中更新軟件UI 
						publishProgress((int) ((num / (float) totalSize) * 100));
					}
				});
				multipartContent.addPart("authImage", new FileBody(f));
				multipartContent.addPart("teacherId", new StringBody(teacherId));
				multipartContent.addPart("authType", new StringBody("2"));
				// Must come after every addPart call so the length covers all three parts.
				totalSize = multipartContent.getContentLength();
				post.setEntity(multipartContent);
				HttpResponse response = client.execute(post, httpContext);
				result = EntityUtils.toString(response.getEntity());
			} catch (Exception e) {
				System.out.println(e);
				// Any failure becomes null, which onPostExecute reports as an upload error.
				result = null;
			}
			return result;
		}

		@Override
		protected void onProgressUpdate(Integer... progress){
			pd.setProgress(progress[0]);   
		}

		@Override
		protected void onPostExecute(String result) {
			pd.dismiss();
			if (result != null) {
				try {
					ExJSONObject jsonRtn = new ExJSONObject(result);
					// Only an errorCode of exactly "0" counts as success; any other value, a
					// missing key or bad JSON shows the error toast.
					if ("0".equals(jsonRtn.getValue("errorCode"))) {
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
			// The local image is deleted whatever the outcome, whether it came from the camera or
			// is a gallery copy; a retry makes a new file.
			if (f != null) f.delete();
		}
		
	}
	
	public void back(View v){
		this.finish();
	}
	
}
