/*
 * Lets the user record a voice clip from the microphone, play it back and upload it for the
 * teacher whose id arrives in the launching intent's extras. On creation the page asks the server
 * for that teacher's voice list and shows either the record controls or the playback and re-record
 * controls. setControl switches the visible views among five states, and isUpload remembers which
 * finished state playback should return to. Recording runs through recorder_start, a
 * once-per-second timer task that advances the round bar up to MAX_SECOND, and then complete or
 * cancel. Uploading goes through an AsyncTask that posts the file as multipart form data, and
 * timer callbacks reach the views only by posting to the Handler.
 */
package com.selririx.old.activity;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selririx.R;
import com.selririx.android.lapp.model.entity.UserEntity;
import com.selririx.android.lib.utils.ToastUtils;
import com.selririx.old.Constant;
import com.selririx.old.http.Api;
import com.selririx.old.http.Http;
import com.selririx.old.util.CustomMultipartEntity;
import com.selririx.old.util.DialogUtil;
import com.selririx.old.util.ExJSONObject;
import com.selririx.old.util.Pop;
import com.selririx.old.util.StoreUtil;
import com.selririx.widget.RoundProgressBar;

import java.io.File;
import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;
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
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 教师语音录制、播放与上传
 */
public class SdsActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * 最大录音时长
	 */
	public static final int MAX_SECOND = 180;
	
	/**
	 * 按钮状态
	 */
	/**没有录音*/
	public static final int RECORD_NO_EXISTS = 1;
	/**正在录音*/
	public static final int RECORD_START = 2;
	/**已上传*/
	public static final int RECORD_UPLOAD = 3;
	/**录音已完成*/
	public static final int RECORD_COMPLETE = 4;
	/**正在播放*/
	public static final int RECORD_PLAY = 5;
	
	
	/**
	 * Exists only between recorder_start and record_stop; null means no recording is in progress,
	 * and record_stop checks for that before stopping.
	 */
	MediaRecorder mediaRecorder = null;
	/**
	 * Most recent local recording; while it is null, record_play streams the server copy instead.
	 */
	File audioFile;
	private String audioFileName;
	
	/**
	 * Wall-clock start time in milliseconds, compared with eTime in complete to reject clips
	 * shorter than one second.
	 */
	private long sTime;
	private long eTime;
	/**
	 * True whenever no recording runs; the timeout task reads it on every tick and cancels its
	 * timer once it is true.
	 */
	private boolean recodeStop = true;
	private Timer timer;
	
	/**
	 * 录音时长，秒为单位
	 */
	private int barTime = 1;
	
	private UserEntity user;
	
	private LinearLayout sound_l_lzz;
	private LinearLayout sound_l_js;
	private LinearLayout sound_l_wc;
	
	private ImageView sound_btn;
	private ImageView sound_play_btn;
	private RoundProgressBar roundBar;
	
	private TextView sound_txt_btn;
	private TextView sound_cancel_btn;
	private TextView sound_cm_btn;
	private TextView sound_gu_btn;
	private TextView sound_re_btn;
	private TextView sound_del_btn;
	private TextView sound_up_btn;
	private TextView play_txt;
	
	/**
	 * Read from the "teacherId" intent extra and sent with every list, delete and upload request.
	 */
	private String teacherId;
	
	/**
	 * Relative path from the server's voice list, appended to Api.audio() when playback has no
	 * local file.
	 */
	private String currentRecordUrl;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sds);
		try {
			initView();
			initPage();
		} catch (Exception e) {
			e.printStackTrace();
			ToastUtils.makeTextShort(this, R.string.page_init_error);
		}
		
	}
	
	/**
	 * Binds every button to this activity's onClick and caps the round bar at MAX_SECOND, so one
	 * progress step is one second of recording. The Handler created here is used by the timer
	 * tasks, so this must run before any recording starts.
	 */
	private void initView(){
		user = app.getCurrentUser();
		
		Bundle bundle = this.getIntent().getExtras();
		teacherId = bundle.getString("teacherId");
		
		sound_btn = (ImageView) findViewById(R.id.sound_btn);
		sound_btn.setOnClickListener(this);
		
		sound_txt_btn = (TextView) findViewById(R.id.sound_txt_btn);
		sound_txt_btn.setOnClickListener(this);
		
		sound_cancel_btn = (TextView) findViewById(R.id.sound_cancel_btn);
		sound_cancel_btn.setOnClickListener(this);
		
		sound_cm_btn = (TextView) findViewById(R.id.sound_cm_btn);
		sound_cm_btn.setOnClickListener(this);
		
		sound_gu_btn = (TextView) findViewById(R.id.sound_gu_btn);
		sound_gu_btn.setOnClickListener(this);
		
		sound_re_btn = (TextView) findViewById(R.id.sound_re_btn);
		sound_re_btn.setOnClickListener(this);
		
		sound_del_btn = (TextView) findViewById(R.id.sound_del_btn);
		sound_del_btn.setOnClickListener(this);
		
		sound_up_btn = (TextView) findViewById(R.id.sound_up_btn);
		sound_up_btn.setOnClickListener(this);
		
		sound_l_lzz = (LinearLayout) findViewById(R.id.sound_l_lzz);
		sound_l_js = (LinearLayout) findViewById(R.id.sound_l_js);
		sound_l_wc = (LinearLayout) findViewById(R.id.sound_l_wc);
		
		sound_play_btn = (ImageView) findViewById(R.id.sound_play_btn);
		sound_play_btn.setOnClickListener(this);
		
		roundBar = (RoundProgressBar) findViewById(R.id.round_sds);
		play_txt = (TextView) findViewById(R.id.play_txt);
		
		roundBar.setMax(MAX_SECOND);
		
		handle = new Handler();
	}

	/**
	 * Waits for the teacher's voice list. An empty array means nothing is recorded; otherwise the
	 * first entry's voiceUrl is kept for streaming and the page enters the uploaded state. Any
	 * failure, including an unparseable response, leaves the layout as inflated and shows a
	 * warning.
	 */
	private void initPage(){
		ExJSONObject param = new ExJSONObject();
		param.putValue("teacherId", teacherId);
		
		Http http = Http.getInstance();
		
		try {
			// Adds the authentication fields to the parameters before they are serialised into the
			// request.
			app.setAuth(param);
			String rs = http.GetString(Api.teacherVoiceList(), param.toString());
			
			JSONArray ary = new JSONArray(rs);
			if (ary.length() == 0){
				//无录音信息,可以录音
				setControl(RECORD_NO_EXISTS);
			} else {
				//有录音信息,可以播放或者重新录制
				JSONObject obj = ary.getJSONObject(0);
				currentRecordUrl = obj.getString("voiceUrl");
				
				setControl(RECORD_UPLOAD);
			}
			
		} catch (Exception e) {
			e.printStackTrace();
			Pop.popLong(this, "加载出错，可能会导致页面无法正常使用");
		}
	}
	
	@Override
	public void onClick(View v) {
		// The microphone image and its text label both start a recording.
		switch (v.getId()) {
		case R.id.sound_txt_btn:
			start();
			break;
		case R.id.sound_cancel_btn:
			cancel();
			break;
		case R.id.sound_cm_btn:
			complete();
			break;
		case R.id.sound_gu_btn:
			giveUp();
			break;
		case R.id.sound_up_btn:
			upload();
			break;
		case R.id.sound_del_btn:
			deleteRecord();
			break;
		case R.id.sound_re_btn:
			reRecord();
			break;
		case R.id.sound_btn:
			start();
			break;
		case R.id.sound_play_btn:
			record_play();
			break;
		}
	}

	/**
	 * 重新录音
	 */
	private void reRecord(){
		// On confirmation the server copy is deleted first and a new recording then starts.
		DialogUtil.openDialog(this, "重新", "重录将覆盖原录音，确定要重录么？", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface arg0, int arg1) {
				deleteRecord();
				start();
			}
		}, null);
	}
	
	/**
	 * 删除录音
	 */
	private void deleteRecord(){
		// Only an errorCode of "0" resets the page to the no-recording state. Any other code or an
		// exception keeps the current state and shows a failure message; the local file is not
		// touched.
		ExJSONObject param = new ExJSONObject();
		param.putValue("teacherId", teacherId);
		Http http = Http.getInstance();
		try {
			app.setAuth(param);
			JSONObject rs = http.PostJson(Api.deleteTeacherVoice(), param.toString());
			if ("0".equals(rs.getString("errorCode"))){
				setControl(RECORD_NO_EXISTS);
			} else {
				Pop.popLong(this, "删除失败");
			}
		} catch (Exception e) {
			e.printStackTrace();
			Pop.popLong(this, "删除失败");
		}
	}
	
	/**
	 * Shows the views of one state and hides the rest. RECORD_NO_EXISTS shows the record button,
	 * RECORD_START sound_l_lzz and the round bar, RECORD_UPLOAD sound_l_wc and the play button,
	 * RECORD_COMPLETE sound_l_js and the play button, and RECORD_PLAY only the elapsed-time text.
	 * Any other value changes nothing.
	 */
	private void setControl(int type){
		switch (type) {
		case RECORD_NO_EXISTS://没有录音
			sound_btn.setVisibility(View.VISIBLE);
			sound_txt_btn.setVisibility(View.VISIBLE);
			
			sound_l_lzz.setVisibility(View.GONE);
			sound_l_js.setVisibility(View.GONE);
			sound_l_wc.setVisibility(View.GONE);
			
			sound_play_btn.setVisibility(View.GONE);
			roundBar.setVisibility(View.GONE);
			play_txt.setVisibility(View.GONE);
			break;
		case RECORD_START://录音中
			sound_l_lzz.setVisibility(View.VISIBLE);
			
			sound_txt_btn.setVisibility(View.GONE);
			sound_btn.setVisibility(View.GONE);
			sound_l_js.setVisibility(View.GONE);
			sound_l_wc.setVisibility(View.GONE);
			
			sound_play_btn.setVisibility(View.GONE);
			roundBar.setVisibility(View.VISIBLE);
			play_txt.setVisibility(View.GONE);
			break;
		case RECORD_UPLOAD://完成(已经上传完成)
			sound_btn.setVisibility(View.GONE);
			sound_txt_btn.setVisibility(View.GONE);
			sound_l_lzz.setVisibility(View.GONE);
			sound_l_js.setVisibility(View.GONE);
			sound_l_wc.setVisibility(View.VISIBLE);
			sound_play_btn.setVisibility(View.VISIBLE);
			roundBar.setVisibility(View.GONE);
			play_txt.setVisibility(View.GONE);
			// Only the two finished states set isUpload. RECORD_PLAY leaves it as it is, so
			// playback completion can return to whichever state came before.
			isUpload = true;
			break;
		case RECORD_COMPLETE://录音完成，未上传
			sound_btn.setVisibility(View.GONE);
			sound_txt_btn.setVisibility(View.GONE);
			sound_l_lzz.setVisibility(View.GONE);
			sound_l_js.setVisibility(View.VISIBLE);
			sound_l_wc.setVisibility(View.GONE);
			sound_play_btn.setVisibility(View.VISIBLE);
			isUpload = false;
			roundBar.setVisibility(View.GONE);
			play_txt.setVisibility(View.GONE);
			break;
		case RECORD_PLAY://正在播放
			sound_btn.setVisibility(View.GONE);
			sound_txt_btn.setVisibility(View.GONE);
			sound_l_lzz.setVisibility(View.GONE);
			sound_l_js.setVisibility(View.GONE);
			sound_l_wc.setVisibility(View.GONE);
			sound_play_btn.setVisibility(View.GONE);
			roundBar.setVisibility(View.GONE);
			play_txt.setVisibility(View.VISIBLE);
			break;
		}
	}
	
	/**
	 * Switches to the recording layout first; recorder_start itself reverts to RECORD_NO_EXISTS
	 * when the storage directory is unavailable.
	 */
	private void start(){
		setControl(RECORD_START);
		try {
			recorder_start();
		} catch (IOException e) {
			e.printStackTrace();
			Pop.popShort(this, "录音异常");
		}
	}
	
	/**
	 * 取消录音
	 */
	private void cancel(){
		// Discards the clip in progress. The file is deleted, the recorder released and the flag
		// and round bar reset. The timer is then cancelled and dropped, so the next recorder_start
		// makes a fresh one.
		setControl(RECORD_NO_EXISTS);
		if (audioFile.exists()){
			audioFile.delete();
		}
		record_stop();
		recodeStop = true;
		rebackProgress();
		timer.cancel();
		timer = null;
	}
	
	/**
	 * 不完成录音
	 */
	private void giveUp(){
		// Used from the completed-but-unsent state, where the recorder has already been released,
		// so only the local file and the view are reset.
		setControl(RECORD_NO_EXISTS);
		rebackProgress();
		if (audioFile.exists()) {
			audioFile.delete();
		}
	}
	
	/**
	 * 上传录音
	 */
	private void upload(){
		// The task uploads the audioFile field directly rather than its execute argument.
		new LYAsynUploadTask().execute(audioFile);
	}
	
	private boolean isUpload = false;
	/**
	 * Plays the local file when one exists, otherwise streams currentRecordUrl from the audio base
	 * URL. The play button stays unclickable until playback completes or fails, which keeps a
	 * second playback timer from starting.
	 */
	private void record_play(){
		sound_play_btn.setClickable(false);
		
		setControl(RECORD_PLAY);
		
		String url = "";
		if (audioFile == null){
			url = Api.audio() + currentRecordUrl;
		}
		
		try {
			play_txt.setText("0秒");
			player.reset();
			if (audioFile == null){
				player.setDataSource(url);
			} else {
				player.setDataSource(audioFile.getAbsolutePath());
			}
			player.prepare();
			player.start();
			// 已取消的Timer不能再次调度，每次播放使用新的Timer
			playTimer.cancel();
			playTimer = new Timer();
			playTimer.schedule(new PlayProgressTask(), 100, 1000);
			player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				
				@Override
				public void onCompletion(MediaPlayer arg0) {
					// Stops the elapsed-time updates, then restores the panel chosen by isUpload
					// before the play button is enabled again.
					playTimer.cancel();
					if (!isUpload){
						setControl(RECORD_COMPLETE);
					} else {
						setControl(RECORD_UPLOAD);
					}
					sound_play_btn.setClickable(true);
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
			sound_play_btn.setClickable(true);
		}
	}
	
	/**
	 * 完成录音
	 */
	private void complete(){
		// Clips under 1000 ms are rejected: stopping 800 ms after sTime only shows a message, and
		// recording goes on. Otherwise the recorder is released and the timer cancelled. The
		// timeout task also calls this once MAX_SECOND is reached.
		eTime = System.currentTimeMillis();
		if ((eTime - sTime) < 1000 ){
			Pop.popShort(this, "您录的时间太短了");
		} else {
			setControl(RECORD_COMPLETE);
			record_stop();
			recodeStop = true;
			if (timer != null){
				timer.cancel();
				timer = null;
			}
		}
	}
	
	private MediaPlayer player = new MediaPlayer();
	/**
	 * Does nothing when no recorder exists, so back and onDestroy can call it in any state. stop
	 * comes before release, and clearing the field marks recording as over.
	 */
	private void record_stop(){
		if (mediaRecorder != null){
			mediaRecorder.stop();
			mediaRecorder.release();
			mediaRecorder = null;
		}
	}
	
	public void recorder_start() throws IOException{
		// The audio source, output format and encoder are set before the output file and prepare,
		// and prepare runs before start, as MediaRecorder requires. A random UUID name gives each
		// recording a new .amr file in Constant.SMS_SD_ROOT_DIR.
		mediaRecorder = new MediaRecorder();
        mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.DEFAULT);
        mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.DEFAULT);
        audioFileName = UUID.randomUUID().toString() + ".amr";
        
        String soumdRootDir = Constant.SMS_SD_ROOT_DIR;
        // When StoreUtil reports the directory unusable, the recorder is released without starting
        // and the page returns to the no-recording state.
        if (!StoreUtil.checkTmpFile(soumdRootDir)) {
        	Pop.popShort(this, "找不到SD卡");
        	mediaRecorder.release();
        	mediaRecorder = null;
        	setControl(RECORD_NO_EXISTS);
		} else {
			audioFile = new File(soumdRootDir + File.separator + audioFileName);
			if (audioFile.exists()) {
				audioFile.delete();
			}
			audioFile.createNewFile();
			mediaRecorder.setOutputFile(audioFile.getAbsolutePath());
			mediaRecorder.prepare();
			mediaRecorder.start();
			// sTime is taken only after start succeeds, so the one-second minimum in complete
			// measures actual recording.
			sTime = System.currentTimeMillis();// 获取开始时间 
			recodeStop = false;
			barTime = 1;
			// The first tick comes after 100 ms, then one every second; each tick moves the round
			// bar forward by one step.
			timer = new Timer();
			timer.schedule(new CheckRecodeTimeoutTask(), 100, 1000);	
		}
	}
	
	/**
	 * 回复圈圈进度
	 */
	private void rebackProgress(){
		// Posts through the Handler because the timer threads call this too, and views may only be
		// changed on the UI thread.
		handle.post(new Runnable() {
			
			@Override
			public void run() {
				roundBar.setProgress(0);
			}
		});
	}
	
	private Handler handle;
	
	/**
	 * Runs on the Timer thread once a second. While recording it posts one progress step, and
	 * barTime is incremented inside that posted runnable. Starting at 1, barTime reaches
	 * MAX_SECOND (180) after 179 steps, and the next tick posts complete. Once recodeStop is true
	 * the task cancels its own timer and resets the round bar.
	 */
	class CheckRecodeTimeoutTask extends TimerTask{

		@Override
		public void run() {
			if (barTime >= MAX_SECOND){
				rebackProgress();
				handle.post(new Runnable() {
					
					@Override
					public void run() {
						complete();
					}
				});
			} 
			if (recodeStop == false ){
				handle.post(new Runnable() {
					
					@Override
					public void run() {
						roundBar.setProgress(barTime);
						barTime ++;
					}
				});
			} else {
				timer.cancel();
				timer = null;
				recodeStop = true;
				rebackProgress();
			}
		}
		
	}
	
	/**
	 * Each second posts the player position in whole seconds; for example, 2500 ms shows as 2.
	 */
	class PlayProgressTask extends TimerTask {

		@Override
		public void run() {
			handle.post(new Runnable() {
				
				@Override
				public void run() {
					play_txt.setText(player.getCurrentPosition()/1000 + "秒");
				}
			});
		}
		
	}
	
	private Timer playTimer = new Timer();
	
	/**
	 * Shows a horizontal progress dialog that cannot be cancelled. It then posts the audio file,
	 * teacherId and the user's account and token as multipart parts to Api.newTeacherVoice.
	 * Progress is reported as the percentage of bytes written, and a null result means the request
	 * failed.
	 */
	public class LYAsynUploadTask extends AsyncTask<File, Integer, String> {
 
		private SdsActivity sds = SdsActivity.this;
		ProgressDialog pd;
		long totalSize;
 
		@Override
		protected void onPreExecute() {
			pd = new ProgressDialog(sds);
			pd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			pd.setMessage("正在上传，请稍后...");
			pd.setCancelable(false);
			pd.show();
		}
 
		@Override
		protected String doInBackground(File... params) {
			HttpClient httpClient = new DefaultHttpClient();
			HttpContext httpContext = new BasicHttpContext();
			HttpPost httpPost = new HttpPost(Api.newTeacherVoice());
			HttpResponse httpResponse = null;
			
			String result = null;
			try {
				CustomMultipartEntity multipartContent = new CustomMultipartEntity(
						new CustomMultipartEntity.ProgressListener() {
 
						@Override
						public void transferred(long num) {
							// For example, 51200 of 204800 bytes gives 25. totalSize is set after
							// all parts are added and before execute, so it is known once transfer
							// callbacks begin.
							publishProgress((int) ((num / (float) totalSize) * 100));
						}
					});
				multipartContent.addPart("audioFile", new FileBody(audioFile));
				multipartContent.addPart("teacherId", new StringBody(teacherId));
				multipartContent.addPart("authUserAccount", new StringBody(user.getAccount()));
				multipartContent.addPart("authToken", new StringBody(user.getToken()));
				
				totalSize = multipartContent.getContentLength();
				httpPost.setEntity(multipartContent);
				httpResponse = httpClient.execute(httpPost, httpContext);
				result = EntityUtils.toString(httpResponse.getEntity());
			} catch (Exception e) {
				// Any failure leaves result null, which onPostExecute reports as an upload error.
				System.out.println(e);
			}
			return result;
		}
 
		@Override
		protected void onProgressUpdate(Integer... progress) {
			pd.setProgress(progress[0]);
		}
 
		@Override
		protected void onPostExecute(String result) {
			pd.dismiss();
			if (result != null) {
				try {
					ExJSONObject obj = new ExJSONObject(result);
					// Only errorCode "0" counts as success; RECORD_UPLOAD also sets isUpload, so
					// later playback returns to the uploaded panel.
					if ("0".equals(obj.getValue("errorCode"))){
						Pop.popLong(sds, "上传成功");
						setControl(RECORD_UPLOAD);
					} else {
						Pop.popLong(sds, "上传出错了");
					}
				} catch (Exception e) {
					e.printStackTrace();
					Pop.popLong(sds, "上传出错了");
				}
			} else {
				Pop.popShort(sds, "上传出错了");
			}
		}
 
	}
	
	@Override
	public void back(View v) {
		// Releases the recorder before closing, so a recording in progress does not keep holding
		// the microphone.
		record_stop();
		finish();
	}

	@Override
	protected void onDestroy() {
		// Stops any active recording and its timeout timer, so no tick posts to the destroyed
		// activity's views.
		record_stop();
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
		super.onDestroy();
	}
	
}
