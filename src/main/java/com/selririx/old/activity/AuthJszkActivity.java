/*
 * Lets a teacher upload a teacher qualification certificate image (authType "2") and shows where
 * that submission stands. Creation reads the teacherId extra and runs initPage, which queries the
 * server and picks a status view from "authReturnCode". When no record exists or the last one was
 * rejected, the upload button is offered. Choosing camera or gallery ends in onActivityResult,
 * which passes one local file to SFAsynUploadTask. The task sends it as multipart data with the
 * user's account and token, reloads on success and deletes the file either way.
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

public class AuthJszkActivity extends BaseActivity {
    /**
     * Type handed to the gallery picker so it offers images of any format.
     */
    public static final String IMAGE_UNSPECIFIED = "image/*";//设置打开类型为图片类型

    /**
     * Request codes for the two image sources; onActivityResult tells the camera and gallery
     * results apart by these values.
     */
    private static final int cameraCode = 0;
    private static final int localCode = 1;
    /** 照相后的图片名字 */
    private String imgname;
    /**
     * Camera target created in takePictures and uploaded later from onActivityResult, which is why
     * it lives in a field.
     */
    private File file;
    private Bitmap photo;
    /**
     * Last record returned by getTeacherAuth, or null when none was usable.
     */
    private ExJSONObject teacherAuth;
    private String teacherId;
    private TextView authPass;
    private TextView authWait;
    private TextView authFail;
    private ExImageButton authUpload;
    private TextView authInfo;
    /**
     * User whose account and token authenticate each upload; fetched again on every initPage.
     */
    private UserEntity user;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_auth_jszk);

        // Without extras, getExtras() returns null and this line throws, so initPage is skipped
        // and only the error toast is shown.
        try {
            // 得到传过来的参数
            teacherId = getIntent().getExtras().getString("teacherId");

            initPage();
        } catch (Exception e) {
            e.printStackTrace();
            ToastUtils.makeTextShort(this, R.string.page_init_error);
        }
    }

    private void initPage() {
        // Also rerun after a successful upload, so the status is re-queried and the visible view
        // can change, for example to under review.
        user = app.getCurrentUser();

        authPass = fT(R.id.txt_auth_pass);
        authWait = fT(R.id.txt_auth_wait);
        authFail = fT(R.id.txt_auth_fail);
        authUpload = (ExImageButton) f(R.id.auth_upload_image);
        authInfo = fT(R.id.auth_info);

        // 默认先隐藏所有提示
        authPass.setVisibility(View.GONE);
        authWait.setVisibility(View.GONE);
        authFail.setVisibility(View.GONE);
        authUpload.setVisibility(View.GONE);
        authInfo.setVisibility(View.GONE);

        // Because all views start hidden, only the branch chosen below is visible. A null result,
        // whether from no record, an error reply or an exception, lands in the upload branch.
        teacherAuth = getTeacherAuth();
        if (teacherAuth == null) { // 还没上传认证资料
            authUpload.setOnClickListener(new AuthUploadHandler());
            authUpload.setVisibility(View.VISIBLE);
            authInfo.setVisibility(View.VISIBLE);
        }
        else {
            String authReturnCode = teacherAuth.getValue("authReturnCode");
            // "1" approved, "2" under review, "0" rejected with "authReturnContent" as the reason
            // plus a new upload offer; other codes show nothing.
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
     * Queries the certificate record for this teacher. The server object is returned only when it
     * has neither "isNull" nor "errorCode".
     */
    private ExJSONObject getTeacherAuth() {
        ExJSONObject param = new ExJSONObject();
        param.putValue("teacherId", teacherId);
        param.putValue("authType", "2"); //教师资格证

        Http http = Http.getInstance();
        try {
            // The request body is param serialized after app.setAuth(param) has been applied to
            // it.
            app.setAuth(param);
            ExJSONObject object = http.GetJson(Api.getTeacherAuth(), param.toString());
            if (object.containtKey("isNull")) {
                return null;
            }
            else if (object.containtKey("errorCode")) {
                // An error reply also warns the user, then falls through to return null just like
                // the isNull case.
                Pop.popLong(this, "加载出错，页面将无法正常使用");
            }
            else {
                return object;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Chooser built from R.array.chooseImage: position 0 opens the camera and every other position
     * the gallery, so the camera entry must remain first.
     */
    class AuthUploadHandler implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            String[] data = getResources().getStringArray(R.array.chooseImage);
            Window.openSimpleChooseDialog(AuthJszkActivity.this, data,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface arg0, int pos) {
                            if (pos == 0) {
                                takePictures();
                            }
                            else {
                                getLocalImage();
                            }
                        }
                    });
        }
    }

    /**
     * Uploads one image on a background thread while a blocking progress dialog is shown; the
     * response text, or null after a failure, comes back to onPostExecute on the UI thread.
     */
    public class SFAsynUploadTask extends AsyncTask<File, Integer, String> {
        ProgressDialog pd;
        long totalSize;
        private File f;
        /**
         * Enclosing activity, used as the Context for the dialog and the toasts.
         */
        private AuthJszkActivity auth = AuthJszkActivity.this;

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
            // Only the first argument is sent; storing it lets onPostExecute delete the same file
            // afterwards.
            this.f = params[0];
            HttpClient httpClient = new DefaultHttpClient();
            HttpContext httpContext = new BasicHttpContext();
            HttpPost httpPost = new HttpPost(
                Api.newTeacherAuth()
            );

            String s = null;
            try {
                CustomMultipartEntity multipartContent = new CustomMultipartEntity(
                    new CustomMultipartEntity.ProgressListener() {
                        @Override
                        public void transferred(long num) {
                            // Converts bytes sent to a percentage: 30000 of 120000 bytes is
                            // (int)(0.25f * 100) = 25.
                            publishProgress((int) ((num / (float) totalSize) * 100));
                        }
                    }
                );

                multipartContent.addPart("authImage", new FileBody(f));
                multipartContent.addPart("teacherId",
                        new StringBody(teacherId));
                // "2" matches the type getTeacherAuth asks for, so the reload after success looks
                // at the same kind of record.
                multipartContent.addPart("authType",
                        new StringBody("2"));
                multipartContent.addPart("authUserAccount",
                        new StringBody(user.getAccount()));
                multipartContent.addPart("authToken",
                        new StringBody(user.getToken()));

                // Read after all five parts are added and before the transfer starts, so the
                // progress callback divides by the complete size.
                totalSize = multipartContent.getContentLength();
                // Send it
                httpPost.setEntity(multipartContent);

                HttpResponse response = httpClient.execute(httpPost, httpContext);
                s = EntityUtils.toString(response.getEntity());
            } catch (Exception e) {
                // The failure is only printed; s remains null, which onPostExecute treats as an
                // upload error.
                System.out.println(e);
            }
            return s;
        }

        @Override
        protected void onProgressUpdate(Integer... progress) {
            // The dialog's default maximum is 100, the same scale as the percentages from
            // publishProgress.
            pd.setProgress(progress[0]);
        }

        @Override
        protected void onPostExecute(String s) {
            pd.dismiss();

            if (s != null) {
                try {
                    ExJSONObject o = new ExJSONObject(s);
                    // Success needs an "errorCode" of exactly "0"; anything else, or a body that
                    // fails to parse, shows the error toast.
                    if ("0".equals(o.getValue("errorCode"))) {
                        Pop.popLong(auth, "上传成功");
                        // 重新加载页面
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

            // Deleted regardless of the upload result, covering both the camera file and the
            // gallery copy.
            if (f != null) {
                // 删除文件
                f.delete();
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode,
            android.content.Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        try {
            // The camera wrote into the file from takePictures, so data is not needed here. The
            // upload runs once a shot was taken and written into that file.
            if (requestCode == cameraCode) {
                if (resultCode == RESULT_OK && file != null && file.length() > 0) {
                    SFAsynUploadTask task = new SFAsynUploadTask();
                    task.execute(file);
                }
            }

            // A picked image arrives as a content Uri. Its bytes are copied into a random .jpg in
            // the app's external folder, and that copy is uploaded.
            if (data != null && requestCode == localCode){
                //往SD卡写入文件的时候，需要申请手机的写SD卡的权限；
                String saveDir = Environment.getExternalStorageDirectory() + Constant.SD_ROOT_DIR;
                // If StoreUtil.checkTmpFile rejects saveDir, nothing is copied and the no-SD-card
                // toast appears.
                if(!StoreUtil.checkTmpFile(saveDir)){
                    Pop.popShort(this, "找不到SD卡");
                    return;
                }

                //照片的原始资源地址
                Uri uri = data.getData();
                ContentResolver cr = getContentResolver();
                InputStream is = cr.openInputStream(uri);
                //照片保存路径
                String fileName = UUID.randomUUID().toString() + ".jpg";
                File f = new File(saveDir + File.separator + fileName);
                OutputStream os = new FileOutputStream(f);
                // 把选中的图片复制到SD卡目录下再上传
                byte[] buffer = new byte[8192];
                int bytesRead;
                // Reads 8192-byte chunks until read signals end of stream with -1.
                while ((bytesRead = is.read(buffer, 0, 8192)) != -1) {
                    os.write(buffer, 0, bytesRead);
                }
                os.close();
                is.close();

                SFAsynUploadTask task = new SFAsynUploadTask();
                task.execute(f);
            }
        } catch (Exception e) {
            // Shown for any exception in either branch, for example an unreadable Uri or a failed
            // write.
            Pop.popShort(this, "上传图片出错");
        }
    }

    /**
     * 拍照获取图片
     */
    private void takePictures() {
        this.destoryBitmap();

        String state = Environment.getExternalStorageState(); //拿到sdcard是否可用的状态码
        if (state.equals(Environment.MEDIA_MOUNTED)) {   //如果可用
            String saveDir = Environment.getExternalStorageDirectory() + Constant.SD_ROOT_DIR;
            //往SD卡写入文件的时候，需要申请手机的写SD卡的权限；
            File dir = new File(saveDir);
            if (!dir.exists()) {
                // File.mkdir creates only the final path level, so this works only when the parent
                // of saveDir exists.
                dir.mkdir();
            }
            // Each shot gets a new UUID name so older files are not overwritten. The empty file is
            // made first and its Uri given as EXTRA_OUTPUT, which is why onActivityResult checks
            // its length.
            imgname = UUID.randomUUID().toString();
            file = new File(saveDir, imgname + ".jpg");
            if (!file.exists()) {
                try {
                    file.createNewFile();
                } catch (IOException e) {
                    e.printStackTrace();
                    Toast.makeText(getApplicationContext(), "保存地址为空！",
                            Toast.LENGTH_LONG).show();
                    return;
                }
            }

            Intent intent = new Intent(
                    MediaStore.ACTION_IMAGE_CAPTURE);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
            startActivityForResult(intent, cameraCode);
        } else {
            Toast.makeText(getApplicationContext(), "请插入SD卡",
                    Toast.LENGTH_LONG).show();
        }
    }

    /**
     * 获取本地图片
     */
    private void getLocalImage() {
        // The picked image's Uri comes back in data under localCode.
        Intent intent = new Intent(Intent.ACTION_PICK, null);
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, IMAGE_UNSPECIFIED);
        startActivityForResult(intent, localCode);
    }

    private void destoryBitmap() {
        // Nulls the photo field only when a bitmap is set and not recycled; it does not recycle
        // the bitmap.
        if (photo != null && !photo.isRecycled()) {
            photo = null;
        }
    }

    // 返回事件/处理成功事件点击方法
    @Override
    public void back(View v) {
        finish();
    }
}
