/*
 * Lets a teacher record a voice clip with MediaRecorder, play it back, and upload it, or delete
 * the clip already on the server. onCreate reads teacherId from the intent, and initPage asks the
 * server whether a clip exists to pick the first of four screen states, which setControl applies.
 * Clicks then drive the flow: start leads to complete or cancel, and a completed clip goes to
 * upload or giveUp. While recording, a Timer task posts progress-ring steps to the main-thread
 * Handler and posts complete after MAX_SECOND ticks. The recorder, timer, audioFile and recodeStop
 * fields are shared between these steps; cancel, complete and onDestroy stop the recorder and
 * cancel the timer.
 */
package com.selririx.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selririx.Constant;
import com.selririx.R;
import com.selririx.old.http.Api;
import com.selririx.http.Http;
import com.selririx.old.util.CustomMultipartEntity;
import com.selririx.util.DialogUtil;
import com.selririx.util.ExJSONObject;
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
 * 声得
 */
public class SdsActivity extends Activity implements View.OnClickListener {

	private ImageView sound_btn;
	private TextView sound_txt_btn;
	private LinearLayout sound_l_lzz, sound_l_js, sound_l_wc;
	private TextView sound_cancel_btn, sound_cm_btn;
	private TextView sound_gu_btn, sound_re_btn;
	private TextView sound_del_btn, sound_up_btn;
	private ImageView sound_play_btn;

	/**
	 * Screen states passed to setControl; each one shows a different mix of the record buttons,
	 * the three button bars, the play button and the progress ring.
	 */
	private static final int RECORD_NO_EXISTS = 1; // 没有录音文件
	private static final int RECORD_START = 2; // 正在录音
	private static final int RECORD_UPLOAD = 3; // 已有录音
	private static final int RECORD_COMPLETE = 4; // 录制完成还未上传

	/**
	 * Start and end of the current recording in milliseconds; complete compares them to refuse
	 * clips shorter than one second.
	 */
	private long sTime, eTime;
	/**
	 * Server-side path of the existing clip, taken from the first entry of the voice list;
	 * record_play puts Api.audio() in front of it when no local file exists.
	 */
	private String currentRecordUrl;

	MediaRecorder mediaRecorder = null;
	private String audioFileName;
	/**
	 * Local file of the latest recording; it stays null until recorder_start creates one, and
	 * record_play uses that to choose between local and remote playback.
	 */
	File audioFile;

	// 最多录3分钟

	public static final int MAX_SECOND = 180;// 圆形进度条最大值

	private String teacherId;
	private Timer timer;
	private RoundProgressBar roundBar;
	private Handler handle;
	/**
	 * True whenever no recording is running; the timer task checks it on each tick and shuts
	 * itself down once it is true.
	 */
	private boolean recodeStop = true;
	/**
	 * Seconds shown on the progress ring; reset to 1 at each start and raised by one per tick on
	 * the main thread.
	 */
	private int barTime = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sds);

		// The launching intent must carry a teacherId extra, because getExtras returns null when
		// there are no extras and the next call would then throw.
		Bundle bundle = getIntent().getExtras();
		teacherId = bundle.getString("teacherId");

		sound_btn = (ImageView) this.findViewById(R.id.sound_btn);
		sound_btn.setOnClickListener(this);

		sound_txt_btn = (TextView) this.findViewById(R.id.sound_txt_btn);
		sound_txt_btn.setOnClickListener(this);

		sound_cancel_btn = (TextView) this.findViewById(R.id.sound_cancel_btn);
		sound_cancel_btn.setOnClickListener(this);

		sound_cm_btn = (TextView) this.findViewById(R.id.sound_cm_btn);
		sound_cm_btn.setOnClickListener(this);

		sound_gu_btn = (TextView) this.findViewById(R.id.sound_gu_btn);
		sound_gu_btn.setOnClickListener(this);

		sound_re_btn = (TextView) this.findViewById(R.id.sound_re_btn);
		sound_re_btn.setOnClickListener(this);

		sound_del_btn = (TextView) this.findViewById(R.id.sound_del_btn);
		sound_del_btn.setOnClickListener(this);

		sound_up_btn = (TextView) this.findViewById(R.id.sound_up_btn);
		sound_up_btn.setOnClickListener(this);

		sound_l_lzz = (LinearLayout) this.findViewById(R.id.sound_l_lzz);

		sound_l_js = (LinearLayout) this.findViewById(R.id.sound_l_js);

		sound_l_wc = (LinearLayout) this.findViewById(R.id.sound_l_wc);

		sound_play_btn = (ImageView) this.findViewById(R.id.sound_play_btn);
		sound_play_btn.setOnClickListener(this);

		roundBar = (RoundProgressBar) findViewById(R.id.round_sds);
		// The ring's maximum equals the 180-second cap, so one progress unit is one second of
		// recording.
		roundBar.setMax(MAX_SECOND);
		// Created on the main thread in onCreate, so work posted to it from the Timer thread can
		// touch the views.
		handle = new Handler();

		initPage();
	}

	private void initPage() {

		ExJSONObject send = new ExJSONObject();
		send.putValue("teacherId", teacherId);
		Http http = Http.getInstance();
		try {

			// The response is parsed as a JSON array of the teacher's clips; an empty array means
			// nothing is uploaded, otherwise only the first entry's voiceUrl is kept.
			String rs = http.GetString(Api.teacherVoiceList(), send.toString());
			JSONArray ary = new JSONArray(rs);
			if (ary.length() == 0) {// 尚录音频
				setControl(RECORD_NO_EXISTS);
			} else {// 已经有录音
				JSONObject object = ary.getJSONObject(0);
				currentRecordUrl = object.getString("voiceUrl");

				setControl(RECORD_UPLOAD);
			}
		} catch (Exception e) {
			e.printStackTrace();
			// On any network or parse failure setControl is never called, so the views keep their
			// layout defaults.
			Pop.popLong(SdsActivity.this, "加载出错，可能会导致页面无法正常使用");
		}

	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		// The text button and the round sound_btn both start a recording.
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
	 * After confirmation this deletes the server clip and then starts recording; start runs even
	 * if deleteRecord reported a failure.
	 */
	private void reRecord() {
		DialogUtil.openDialog(this, "重新", "重录将覆盖原录音，确定要重录么？",
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface arg0, int arg1) {
						deleteRecord();
						start();
					}
				}, null);
	}

	private void deleteRecord() {

		ExJSONObject send = new ExJSONObject();
		send.putValue("teacherId", teacherId);

		Http http = Http.getInstance();
		try {
			ExJSONObject result = http.PostJson(Api.deleteTeacherVoice(),
					send.toString());
			// An errorCode of "0" means success; any other code, or an exception, keeps the
			// current screen and only shows a message.
			if ("0".equals(result.getString("errorCode"))) {
				setControl(RECORD_NO_EXISTS);
			} else {
				Pop.popLong(this, "删除失败");
			}

		} catch (Exception e) {
			e.printStackTrace();
			Pop.popLong(this, "删除失败");
		}
	}

	// 设置界面
	private void setControl(int con) {
		// At most one of the three button bars is visible at a time: sound_l_lzz while recording,
		// sound_l_js before upload, and sound_l_wc after upload. Any other value changes nothing.
		switch (con) {
		case RECORD_NO_EXISTS:// 尚录音频

			sound_btn.setVisibility(View.VISIBLE);
			sound_txt_btn.setVisibility(View.VISIBLE);
			sound_l_lzz.setVisibility(View.GONE);
			sound_l_js.setVisibility(View.GONE);
			sound_l_wc.setVisibility(View.GONE);
			sound_play_btn.setVisibility(View.GONE);
			roundBar.setVisibility(View.GONE);

			break;

		case RECORD_START:// 正在录音

			sound_l_lzz.setVisibility(View.VISIBLE);
			sound_txt_btn.setVisibility(View.GONE);
			sound_btn.setVisibility(View.GONE);
			sound_l_js.setVisibility(View.GONE);
			sound_l_wc.setVisibility(View.GONE);
			sound_play_btn.setVisibility(View.GONE);
			roundBar.setVisibility(View.VISIBLE);

			break;

		case RECORD_UPLOAD:// 已有录音

			sound_btn.setVisibility(View.GONE);
			sound_txt_btn.setVisibility(View.GONE);
			sound_l_lzz.setVisibility(View.GONE);
			sound_l_js.setVisibility(View.GONE);
			sound_l_wc.setVisibility(View.VISIBLE);
			sound_play_btn.setVisibility(View.VISIBLE);
			roundBar.setVisibility(View.GONE);

			break;

		case RECORD_COMPLETE:// 录制完成还未上传
			sound_btn.setVisibility(View.GONE);
			sound_txt_btn.setVisibility(View.GONE);
			sound_l_lzz.setVisibility(View.GONE);
			sound_l_js.setVisibility(View.VISIBLE);
			sound_l_wc.setVisibility(View.GONE);
			sound_play_btn.setVisibility(View.VISIBLE);
			roundBar.setVisibility(View.GONE);
			break;
		}
	}

	private void start() {
		setControl(RECORD_START);
		try {
			recorder_start();
		} catch (IOException e) {
			e.printStackTrace();
			// An IOException from createNewFile or prepare lands here, and the screen stays in the
			// recording state set just above.
			Pop.popShort(this, "录音异常");
		}
	}

	// 录音取消
	private void cancel() {
		setControl(RECORD_NO_EXISTS);
		// Deletes the partial file before the recorder is stopped; the recodeStop flag and the
		// cleared timer make sure no further progress steps are posted.
		if (audioFile != null && audioFile.exists()) {
			audioFile.delete();
		}

		record_stop();
		recodeStop = true;
		rebackProgress();
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
	}

	// 录音放弃
	private void giveUp() {
		// Discards a finished clip that was never uploaded; complete has already stopped the
		// recorder and the timer.
		setControl(RECORD_NO_EXISTS);
		rebackProgress();
		if (audioFile != null && audioFile.exists()) {
			audioFile.delete();
		}
	}

	// 点击上传
	private void upload() {
		// Runs the multipart upload off the main thread; doInBackground reads the audioFile field
		// rather than the argument passed here.
		LYAsynUploadTask uploadTask = new LYAsynUploadTask();
		uploadTask.execute(audioFile);
	}

	// 播放录音
	private void record_play() {
		Intent it = new Intent();
		it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		it.setAction(android.content.Intent.ACTION_VIEW);
		String mime = "audio/*";
		// With no recording made in this screen, the server copy is played from Api.audio() joined
		// with the stored path.
		if (audioFile == null) {
			it.setDataAndType(Uri.parse(Api.audio() + currentRecordUrl), mime);
		} else {
			it.setDataAndType(Uri.fromFile(audioFile), mime);
		}
		startActivity(it);
	}

	// 完成录音
	private void complete() {
		eTime = System.currentTimeMillis();
		// For example, sTime 10 000 and eTime 10 800 give 800 ms, so the clip is refused and the
		// recording keeps running.
		if ((eTime - sTime) < 1000) {
			Pop.popShort(this, "您录的时间太短了");
		} else {
			setControl(RECORD_COMPLETE);
			record_stop();
			recodeStop = true;
			if (timer != null) {
				timer.cancel();
				timer = null;
			}
		}
	}

	// 停止录制
	private void record_stop() {
		// The null check lets this be called when nothing is recording, as back() does. stop()
		// throws when no audio has been captured yet, or when the recorder never started.
		if (mediaRecorder != null) {
			try {
				mediaRecorder.stop();
			} catch (RuntimeException e) {
				e.printStackTrace();
			}
			// release frees the native recorder even when stop threw, and nulling the field turns
			// later calls into no-ops.
			mediaRecorder.release();
			mediaRecorder = null;
		}
	}

	/**
	 * 录制amr文件到SD卡录音目录
	 */
	public void recorder_start() throws IOException {

		mediaRecorder = new MediaRecorder();
		mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
		mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.DEFAULT);
		mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.DEFAULT);
		// A random UUID name puts each recording in a new file, so earlier local files are not
		// overwritten.
		audioFileName = UUID.randomUUID().toString() + ".amr";
		// 判断文件是否存在
		String soumdRootDir = Constant.SMS_SD_ROOT_DIR;
		// If this check fails, the recorder is created but never prepared or started, and no timer
		// is scheduled.
		if (!StoreUtil.checkTmpFile(soumdRootDir)) {
			Pop.popShort(this, "找不到SD卡");
		} else {
			audioFile = new File(soumdRootDir + File.separator + audioFileName);
			if (audioFile.exists()) {
				audioFile.delete();
			}
			audioFile.createNewFile();
			mediaRecorder.setOutputFile(audioFile.getAbsolutePath());
			// MediaRecorder needs its source, format, encoder and output file set before prepare,
			// and prepare must come before start.
			mediaRecorder.prepare();
			mediaRecorder.start();

			sTime = System.currentTimeMillis();
			recodeStop = false;
			barTime = 1;
			timer = new Timer();
			// The first tick comes after 100 ms and then one per second; each tick posts one
			// progress step, so 180 ticks fill the ring.
			timer.schedule(new CheckRecodeTimeoutTask(), 100L, 1000L);// 0.1秒后定时任务启动，每隔一秒刷新粗进度
		}
	}

	/**
	 * Runs on the Timer thread about once a second. It posts a progress step while recording,
	 * posts complete once barTime reaches MAX_SECOND, and cancels its own timer when recodeStop is
	 * set.
	 */
	class CheckRecodeTimeoutTask extends TimerTask {

		@Override
		public void run() {

			// At the 180-second cap this posts complete, which stops the recorder, sets recodeStop
			// and cancels this timer.
			if (barTime >= MAX_SECOND) {// 进度完成
				rebackProgress();
				handle.post(new Runnable() {

					@Override
					public void run() {
						complete();
					}
				});
			}

			if (!recodeStop) {
				handle.post(new Runnable() {

					@Override
					public void run() {
						roundBar.setProgress(barTime);
						barTime++;
					}
				});
			} else {
				// Reached when a stop path has set recodeStop; it clears the timer and resets the
				// ring.
				timer.cancel();
				timer = null;
				recodeStop = true;
				rebackProgress();
			}
		}

	}

	// 恢复进度
	private void rebackProgress() {
		// Posted through the Handler because it is called from both the main thread and the Timer
		// thread.
		handle.post(new Runnable() {

			@Override
			public void run() {
				roundBar.setProgress(0);
			}
		});
	}

	public void back(View view) {
		// Stops any running recording before closing; the timer is cleaned up in onDestroy.
		record_stop();
		finish();
	}

	@Override
	protected void onDestroy() {
		// Releases the recorder and stops the timer so that neither outlives the activity.
		record_stop();
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
		super.onDestroy();
	}

	/**
	 * Sends the recorded file and teacherId as a multipart POST, with a horizontal progress dialog
	 * fed by the entity's transfer callbacks.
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
			// The dialog cannot be cancelled, so it stays on screen until onPostExecute dismisses
			// it.
			pd.setCancelable(false);
			pd.show();
		}

		@Override
		protected String doInBackground(File... params) {
			HttpClient httpClient = new DefaultHttpClient();
			HttpContext httpContext = new BasicHttpContext();
			HttpPost httpPost = new HttpPost(Api.newTeacherVoice());
			String responseString = null;

			try {
				CustomMultipartEntity multipartContent = new CustomMultipartEntity(
						new CustomMultipartEntity.ProgressListener() {
							@Override
							public void transferred(long num) {
								// Turns bytes sent into a percentage; for example, 500 of 2 000
								// bytes gives 25.
								publishProgress((int) ((num / (float) totalSize) * 100));
							}
						});

				multipartContent.addPart("audioFile", new FileBody(audioFile));
				multipartContent.addPart("teacherId", new StringBody(teacherId));

				// The listener divides by totalSize, so it is set here before execute starts
				// sending.
				totalSize = multipartContent.getContentLength();
				httpPost.setEntity(multipartContent);
				HttpResponse response = httpClient.execute(httpPost, httpContext);
				responseString = EntityUtils.toString(response.getEntity());
			} catch (Exception e) {
				// Any failure leaves responseString null, which onPostExecute reports as an upload
				// error.
				System.out.println(e);
			}

			return responseString;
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
					ExJSONObject json = new ExJSONObject(result);
					// An errorCode of "0" means success and moves the screen to the uploaded
					// state.
					if ("0".equals(json.getValue("errorCode"))) {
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
}
