/*
 * Shows a teacher's profile page: it reads a teacherId from the launching intent, fetches that
 * teacher's data as JSON in a background task, and fills the page's sections from the response.
 * initView binds every view before the fetch starts, because the task's main-thread callback
 * writes into those views. When GetTeacherInfoTask finishes, processResult stores the response in
 * teacherJson and fillPage runs the section fillers in a fixed order, making most sections visible
 * only when their data has entries. Click handlers read teacherJson or fields set during filling
 * to open other screens. The voice clip plays through a MediaPlayer while a Timer posts its
 * position back to the main thread once a second.
 */
package com.selririx.old.activity;

import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.lidroid.xutils.util.LogUtils;
import com.selririx.R;
import com.selririx.activity.PhtotoListActivity;
import com.selririx.android.lapp.control.BaseFragmentActivity;
import com.selririx.android.lapp.control.MainFragmentActivity;
import com.selririx.android.lapp.control.comment.CommentFragment;
import com.selririx.android.lapp.model.entity.CommentEntity;
import com.selririx.android.lib.utils.Validate;
import com.selririx.android.lib.utils.XUtilsImageLoader;
import com.selririx.old.adapter.CareerAdapter;
import com.selririx.old.adapter.KeshiAdapter;
import com.selririx.old.adapter.ShareAdapter;
import com.selririx.old.adapter.THomeCommentAdapter;
import com.selririx.old.domain.TeacherSubject;
import com.selririx.old.http.Api;
import com.selririx.old.http.Http;
import com.selririx.old.util.BeanUtil;
import com.selririx.old.util.CommonUtils;
import com.selririx.old.util.DateUtil;
import com.selririx.old.util.ExJSONObject;
import com.selririx.android.lapp.utils.ImageUtils;
import com.selririx.old.util.Pop;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 查看个人信息
 * 
 */
public class TeacherHomeActivity extends BaseFragmentActivity implements
		View.OnClickListener {

	/* 老师基本资料 */
	private LinearLayout baseInfo;
	private ImageView avatar;
	private TextView name;
	private ImageView teacher_sex;
	private TextView teacher_trait;
	private TextView area;
	private TextView location;
	private TextView teacher_age;
	private TextView teacher_status;
	private TextView teacher_subject;
	private RatingBar teacher_style_score;
	private TextView teacher_style_score_tv;
	private RatingBar teacher_effect_score;
	private TextView teacher_effect_score_tv;
	private TextView view_count;
	private TextView intro;
	private TextView sex_age;
	private TextView subject_status;

	/** 音频浏览 */
	private LinearLayout content_voice;
	/**
	 * Full clip address, built by fillVoice from the Api.audio() prefix plus the server's relative
	 * path; stays null when the response has no voice entry.
	 */
	private String voiceUrl = null;
	/**
	 * Built in initView and replaced by fillVoice when the clip can be prepared; back and
	 * onBackPressed stop whichever instance it holds at that moment.
	 */
	private MediaPlayer voicePlayer;
	private TextView sound_jindu;

	/** 课程信息 **/
	private LinearLayout kechengInfo;
	private GridView keshiList;
	private TextView keshiDateWeek;
	private LinearLayout moreKeshi;
	private LinearLayout content_video;
	private ImageView video_thumb;
	private TextView video_title;
	private TextView tv_intro;// 简介

	/** 详情信息 */
	private LinearLayout content_auth;
	private ImageView rz_sfz;
	private ImageView rz_jsz;
	private ImageView rz_xl;
	private ImageView rz_zyzz;

	/** 教学经历 */
	private LinearLayout content_career;
	private ListView careerList;

	/** 成果展示 */
	private LinearLayout content_share;
	private ListView shareList;

	/** 评论 */
	private LinearLayout content_comment;
	private ListView list_comment;
	private LinearLayout more_comment;

	/** 切换按扭 */
	private RelativeLayout tabBaseInfo;
	private LinearLayout tabKechengInfo;

	/** 不用变的 */
	private XUtilsImageLoader bitmapUtils;
	/**
	 * Server response for this teacher, set only by processResult; it is null until a fetch
	 * succeeds, so the photo and keshi handlers that read it end in their catch blocks if clicked
	 * earlier.
	 */
	private ExJSONObject teacherJson;
	private ScrollView scroll_home;
	private String teacherId;
	private TextView videoType;
	/**
	 * Address of the first video in the response, set by fillVideo and handed to the system viewer
	 * by playVideo.
	 */
	private String videoUrl;

	/**
	 * Created while the activity is constructed on the main thread, so runnables posted from the
	 * timer thread run where views may be changed.
	 */
	private Handler handler = new Handler();
	/**
	 * Replaced with a fresh Timer on every playVoice call, because a cancelled Timer can never
	 * schedule again.
	 */
	private Timer timer = new Timer();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_teacher_home);
		try {
			// Must run before initTeacherData: the fetch's callback fills views that only exist
			// once initView has bound them.
			initView();
			initTeacherData();
		} catch (Exception e) {
			Pop.popShort(this, "页面异常");
			e.printStackTrace();
			LogUtils.e(e.toString());
		}
	}

	/** 初始化view对象 */
	private void initView() {
		bitmapUtils = new XUtilsImageLoader(this);
		// getExtras() returns null when the intent carries no extras; the exception then reaches
		// onCreate's catch and the fetch never starts.
		teacherId = getIntent().getExtras().getString("teacherId");
		/* 基础信息部分 */
		baseInfo = (LinearLayout) findViewById(R.id.base_info);

		avatar = (ImageView) findViewById(R.id.home_teacher_avatar);
		name = (TextView) findViewById(R.id.home_teacher_name);

		/** 音频浏览部分 */
		content_voice = (LinearLayout) findViewById(R.id.content_voice);
		// Fallback player, used only when fillVoice cannot create one for the clip.
		voicePlayer = new MediaPlayer();
		voicePlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
		sound_jindu = (TextView) findViewById(R.id.sound_jindu);
		// The duration label doubles as the play button for the voice clip.
		sound_jindu.setOnClickListener(this);
		/** 资质认证部分 */
		rz_sfz = (ImageView) findViewById(R.id.rz_sfz);
		rz_jsz = (ImageView) findViewById(R.id.rz_jsz);
		rz_xl = (ImageView) findViewById(R.id.rz_xl);
		rz_zyzz = (ImageView) findViewById(R.id.rz_zyzz);
		content_auth = (LinearLayout) findViewById(R.id.content_auth);

		/** 课程信息部分 **/
		keshiList = (GridView) findViewById(R.id.listview_keshi);
		keshiDateWeek = (TextView) findViewById(R.id.txt_keshi_date_week);
		scroll_home = (ScrollView) findViewById(R.id.scroll_home);
		moreKeshi = (LinearLayout) findViewById(R.id.container_keshi_list_more);
		// Registered here, before any data exists, so a click before the fetch completes reaches
		// openMoreKeshi with teacherJson still null.
		moreKeshi.setOnClickListener(this);
		content_video = (LinearLayout) findViewById(R.id.content_video);
		content_video.setOnClickListener(this);
		video_thumb = (ImageView) findViewById(R.id.video_thumb);
		content_career = (LinearLayout) findViewById(R.id.content_career);
		careerList = (ListView) findViewById(R.id.listview_career);
		content_share = (LinearLayout) findViewById(R.id.content_share);
		shareList = (ListView) findViewById(R.id.listview_share);

		videoType = (TextView) findViewById(R.id.video_type);
		video_title = (TextView) findViewById(R.id.video_title);
		tv_intro = fT(R.id.tv_intro);
		teacher_sex = fI(R.id.teacher_sex);
		teacher_trait = fT(R.id.teacher_trait);
		area = (TextView) findViewById(R.id.home_teacheringArea);
		location = (TextView) findViewById(R.id.home_teacheingLocation);
		teacher_age = fT(R.id.teacher_age);
		teacher_status = fT(R.id.teacher_status);

		teacher_subject = fT(R.id.teacher_subject);
		// The earlier version's "#sex"/"#subject" templates of the shared layout: this page shows
		// the same facts in its own views.
		f(R.id.home_teacher_sex_age).setVisibility(View.GONE);
		f(R.id.home_teacher_subject_status).setVisibility(View.GONE);
		teacher_style_score = (RatingBar) f(R.id.teacher_style_score);
		teacher_style_score_tv = (TextView) f(R.id.teacher_style_score_tv);
		teacher_effect_score = (RatingBar) f(R.id.teacher_effect_score);
		teacher_effect_score_tv = (TextView) f(R.id.teacher_effect_score_tv);

		view_count = fT(R.id.view_count);

		list_comment = fList(R.id.listview_comment);
		content_comment = fL(R.id.content_comment);

		more_comment = fL(R.id.more_comment);
		more_comment.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// The two photo cases fire only after fillPhoto has registered this listener on those
		// containers; the other ids are registered in initView.
		switch (v.getId()) {
		case R.id.container_photo_list:
			openPhoto();
			break;
		case R.id.container_photo_list_more:
			openPhoto();
			break;
		case R.id.more_comment:
			// gotoTeacherComment ignores its view argument, so null is enough here.
			gotoTeacherComment(null);
			break;
		case R.id.container_keshi_list_more:
			openMoreKeshi();
			break;
		case R.id.content_video:
			playVideo();
			break;
		case R.id.sound_jindu:
			playVoice();
			break;
		default:
			break;
		}
	}

	@SuppressWarnings("rawtypes")
	public void gotoTeacherComment(View v) {
		// Opens the fragment host activity, passing the comment fragment's class name and this
		// teacher's id as extras.
		Intent intent = new Intent(TeacherHomeActivity.this,
				MainFragmentActivity.class);
		intent.putExtra("fragment_classname", CommentFragment.class.getName());
		intent.putExtra("teacherId", teacherId);
		startActivity(intent);
	}

	/** 查看更多图片 */
	private void openPhoto() {
		Intent photoIntent;
		try {
			photoIntent = new Intent(this, PhtotoListActivity.class);
			ArrayList<CharSequence> array = new ArrayList<CharSequence>();
			// Each photo object is passed as its JSON text, in server order; an empty array still
			// opens the list, just with no entries.
			JSONArray photos = teacherJson.getJSONArray("photo");
			for (int i = 0; i < photos.length(); i++) {
				JSONObject pj = photos.getJSONObject(i);
				array.add(pj.toString());
			}
			photoIntent.putCharSequenceArrayListExtra("photo", array);
			startActivity(photoIntent);
		} catch (Exception e) {
			Pop.popShort(this, "查看更多图片出错");
			e.printStackTrace();
		}
	}

	/** 播放视频 */
	private void playVideo() {
		try {
			Intent videoIntent = new Intent(Intent.ACTION_VIEW);
			// Any failure here, such as no installed app accepting video/mp4 for this address,
			// ends in the catch and its message.
			Uri u = Uri.parse(videoUrl);
			videoIntent.setDataAndType(u, "video/mp4");
			startActivity(videoIntent);
		} catch (Exception e) {
			Pop.popShort(this, "您的系统无法播放该视频");
			e.printStackTrace();
		}
	}

	/** 查看更多课时 */
	private void openMoreKeshi() {
		try {
			Intent keshiIntent = new Intent(this, KeshiGridActivity.class);
			// Sends the whole keshi array as one JSON string, unlike openPhoto, which splits the
			// photos into separate strings.
			keshiIntent.putExtra("keshi", teacherJson.getJSONArray("keshi")
					.toString());
			startActivity(keshiIntent);
		} catch (Exception e) {
			Pop.popShort(this, "无法查看更多课时");
			e.printStackTrace();
		}
	}

	/** 切换基础信息和课程信息页面 */
	private void showPanel(int index) {
		AnimationSet aSet = new AnimationSet(true);
		// The panel starts offset downward by half its own height and slides up to its resting
		// place; X stays fixed.
		TranslateAnimation trans = new TranslateAnimation(
				TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
				TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
				TranslateAnimation.RELATIVE_TO_SELF, 0.5f,
				TranslateAnimation.RELATIVE_TO_SELF, 0.0f);
		trans.setDuration(500);
		// Keeps the panel at the animation's end position once the 500 ms run finishes.
		trans.setFillAfter(true);
		aSet.addAnimation(trans);
		// Index 1 shows the base-info panel; any other value shows the keshi panel.
		if (index == 1) {
			kechengInfo.setVisibility(View.GONE);
			baseInfo.setVisibility(View.VISIBLE);
			baseInfo.startAnimation(aSet);
			scroll_home.smoothScrollBy(0, 0);
		} else {
			kechengInfo.setVisibility(View.VISIBLE);
			baseInfo.setVisibility(View.GONE);
			kechengInfo.startAnimation(aSet);
			scroll_home.smoothScrollBy(0, 0);
		}
	}

	/** 在界面上填充老师数据 */
	private void fillPage() {
		try {
			// The fillers run in sequence, so an exception in any of them skips all later ones,
			// including the view count, and shows the error message instead.
			fillTeacherInfo();
			fillVoice();
			fillAuthInfo();
			fillIntro();
			fillKeshi();
			fillVideo();
			fillPhoto();
			fillCareer();
			fillShare();
			fillComment();
			view_count.setText("人气：" + teacherJson.getString("views"));
		} catch (Exception e) {
			e.printStackTrace();
			Pop.popShort(this, "页面异常");
			LogUtils.e(e.getMessage());
		}
	}

	@SuppressWarnings("unused")
	private ArrayList<TeacherSubject> jsonAryToList(JSONArray json)
			throws Exception {
		ArrayList<TeacherSubject> list = new ArrayList<TeacherSubject>();
		// Entries for which BeanUtil returns null are dropped, so the list can be shorter than the
		// array; an empty array yields an empty list.
		if (json.length() != 0) {
			for (int i = 0; i < json.length(); i++) {
				JSONObject jObj = json.getJSONObject(i);
				TeacherSubject subject = BeanUtil
						.getSubjectFromJSON(jObj);
				if (subject != null) {
					list.add(subject);
				}
			}
		}
		return list;
	}

	private void fillCareer() throws Exception {
		JSONArray careerJson = teacherJson.getJSONArray("career");
		// The adapter is installed even for an empty array; only the section's visibility depends
		// on the count.
		if (careerJson.length() > 0) {
			content_career.setVisibility(View.VISIBLE);
		}
		ArrayList<String> aList = new ArrayList<String>();
		for (int i = 0; i < careerJson.length(); i++) {
			// Each career entry goes to the adapter as its JSON text rather than as a parsed
			// object.
			aList.add(careerJson.getJSONObject(i).toString());
		}
		CareerAdapter adapter = new CareerAdapter(aList, this);
		careerList.setAdapter(adapter);

	}

	private void fillComment() throws Exception {
		// Parses the comment field straight into entities; the section is shown only when the
		// result is neither null nor empty.
		List<CommentEntity> clist = JSON.parseArray(
				teacherJson.getString("comment"), CommentEntity.class);
		if (clist != null && clist.size() != 0) {
			content_comment.setVisibility(View.VISIBLE);
		}
		THomeCommentAdapter adapter = new THomeCommentAdapter(clist, this);
		list_comment.setAdapter(adapter);
	}

	/** 成果展示 */
	private void fillShare() throws Exception {
		JSONArray shareJson = teacherJson.getJSONArray("share");
		if (shareJson.length() > 0) {
			content_share.setVisibility(View.VISIBLE);
		}
		ArrayList<String> aList = new ArrayList<String>();
		for (int i = 0; i < shareJson.length(); i++) {
			aList.add(shareJson.getJSONObject(i).toString());
		}
		ShareAdapter adapter = new ShareAdapter(aList, this);
		shareList.setAdapter(adapter);
	}

	private void fillPhoto() throws Exception {
		JSONArray photoJson = teacherJson.getJSONArray("photo");
		// Only the first four photos get thumbnails: with total = 2, p1 and p2 load and p3 and p4
		// are left unchanged; with total = 6, entries 4 and 5 never appear here.
		int total = photoJson.length();
		LinearLayout containerBase = (LinearLayout) findViewById(R.id.content_photo);
		LinearLayout container = (LinearLayout) findViewById(R.id.container_photo_list);
		LinearLayout all = (LinearLayout) findViewById(R.id.container_photo_list_more);
		// These listeners are the only ones routing photo clicks to openPhoto, so the photo area
		// stays inert until this method runs.
		container.setOnClickListener(this);
		all.setOnClickListener(this);
		ImageView p1 = (ImageView) findViewById(R.id.photo_home_1);
		ImageView p2 = (ImageView) findViewById(R.id.photo_home_2);
		ImageView p3 = (ImageView) findViewById(R.id.photo_home_3);
		ImageView p4 = (ImageView) findViewById(R.id.photo_home_4);
		String photo = Api.photo();
		if (total > 0) {
			containerBase.setVisibility(View.VISIBLE);
		}
		if (total > 0) {
			JSONObject pJson = photoJson.getJSONObject(0);
			bitmapUtils.display(p1, photo + pJson.getString("photoThumb"));
		}
		if (1 < total) {
			JSONObject pJson = photoJson.getJSONObject(1);
			bitmapUtils.display(p2, photo + pJson.getString("photoThumb"));
		}
		if (2 < total) {
			JSONObject pJson = photoJson.getJSONObject(2);
			bitmapUtils.display(p3, photo + pJson.getString("photoThumb"));
		}
		if (3 < total) {
			JSONObject pJson = photoJson.getJSONObject(3);
			bitmapUtils.display(p4, photo + pJson.getString("photoThumb"));
		}
	}

	/** 填充视频 */
	private void fillVideo() throws JSONException {
		JSONArray videos = teacherJson.getJSONArray("video");
		// Only the first video is used; an empty array leaves the video section untouched and
		// videoUrl unset.
		if (videos == null || videos.length() == 0) {
			return;
		}
		JSONObject video = videos.getJSONObject(0);
		videoUrl = video.getString("videoUrl");
		videoType.setHint("老师视频（" + video.getString("type") + "）");
		video_title.setText(video.getString("title"));
		String thumb = video.getString("thumbnail");
		if (!TextUtils.isEmpty(thumb)) {
			// Thumbnails come as relative paths, so they are joined to the Api.videoThumb() prefix
			// before loading.
			thumb = Api.videoThumb() + thumb;
			video_thumb.setImageBitmap(ImageUtils.getImageAsyn(thumb, true));
		}
		content_video.setVisibility(View.VISIBLE);
	}

	private void fillKeshi() throws Exception {
		JSONArray keshiJson = teacherJson.getJSONArray("keshi");
		// One label per slot: 21 entries, seven each of the three labels, in that order, so index
		// 8 is the second "下" entry.
		String[] ks = { "上", "上", "上", "上", "上", "上", "上", "下", "下", "下", "下", "下",
				"下", "下", "晚", "晚", "晚", "晚", "晚", "晚", "晚" };

		// The header reads the first and seventh dates, so this relies on getCurrentWeekDate
		// returning at least seven of them.
		List<Date> dateList = DateUtil.getCurrentWeekDate();
		String sDate = DateUtil.dateToString(dateList.get(0), "MM月dd日");
		String eDate = DateUtil.dateToString(dateList.get(6), "MM月dd日");
		keshiDateWeek.setText("本周" + sDate + "~" + eDate);

		// 周1~周日 上午 下午 晚上 的课时情况
		ArrayList<String> aList = new ArrayList<String>();
		for (int i = 0; i < ks.length; i++) {
			aList.add(ks[i]);
		}
		// The adapter receives both the raw keshi array and the week's dates alongside the slot
		// labels.
		KeshiAdapter adapter = new KeshiAdapter(aList, this, keshiJson,
				dateList);
		keshiList.setAdapter(adapter);
	}

	/** 填充老师简介 */
	private void fillIntro() throws Exception {
		JSONObject tInfo = teacherJson.getJSONObject("info");
		// Reads the same "info" object that fillTeacherInfo uses.
		tv_intro.setHint(tInfo.getString("intro"));
	}

	/** 填充资质认证相关的东西 */
	private void fillAuthInfo() throws Exception {
		JSONArray auths = teacherJson.getJSONArray("auth");
		if (auths.length() == 0) {
			return;
		}
		content_auth.setVisibility(View.VISIBLE);
		// Codes 1 to 4 each switch on one certificate icon; other codes are skipped, and a
		// repeated code just sets the same icon again.
		for (int i = 0; i < auths.length(); i++) {
			int typeCode = auths.getJSONObject(i).getInt("authType");
			switch (typeCode) {
			case 1:
				// 身份认证
				rz_sfz.setImageResource(R.drawable.r_sf);
				break;
			case 2:
				// 教师证
				rz_jsz.setImageResource(R.drawable.r_js);
				break;
			case 3:
				// 学历证书
				rz_xl.setImageResource(R.drawable.r_xl);
				break;
			case 4:
				// 职业资格证
				rz_zyzz.setImageResource(R.drawable.r_zy);
				break;
			default:
				break;
			}
		}
	}

	/** 填充老师个人信息 */
	private void fillTeacherInfo() throws Exception {
		JSONObject teacher = teacherJson.getJSONObject("info");
		String avatarUrl = teacher.getString("avatar");
		if (!TextUtils.isEmpty(avatarUrl)) {
			// Avatars come as relative paths, so the Api.avatar() prefix is added; an empty path
			// leaves the avatar view as it was.
			avatar.setImageBitmap(ImageUtils.getImageAsyn(Api.avatar()
					+ avatarUrl, true));
		}
		name.setHint(teacher.getString("name"));
		teacher_sex.setImageResource(app.getUserSexImg(teacher.getString("sex")));
		teacher_trait.setHint(teacher.getString("trait"));
		area.setHint(teacher.getString("teachingArea"));
		location.setHint(teacher.getString("teachingLocation"));
		teacher_age.setHint("教龄：" + teacher.getString("teachingAge") + "年");
		teacher_status.setHint("老师身份：" + teacher.getString("status"));
		teacher_subject.setText(teacher.getString("subjectName"));

		String styleScore = teacher.getString("styleScore");
		// An empty score becomes "0", giving a zero rating and the label "0分"; a non-numeric score
		// makes parseFloat throw, which stops fillPage.
		if (Validate.isEmpty(styleScore)) {
			styleScore = "0";
		}
		teacher_style_score.setRating(Float.parseFloat(styleScore));

		String effectScore = teacher.getString("effectScore");
		if (Validate.isEmpty(effectScore)) {
			effectScore = "0";
		}
		teacher_effect_score.setRating(Float.parseFloat(effectScore));
		teacher_style_score_tv.setHint(styleScore + "分");
		teacher_effect_score_tv.setHint(effectScore + "分");
	}

	/** 填充音频数据 **/
	private void fillVoice() throws Exception {
		JSONArray voice = teacherJson.getJSONArray("voice");
		if (voice.length() != 0) {
			content_voice.setVisibility(View.VISIBLE);
			voiceUrl = Api.audio()
					+ voice.getJSONObject(0).getString("voiceUrl");
			// This replaces the player built in initView, so later playback and stopping act on
			// this instance; create gives null when the clip can't be prepared, and the player
			// from initView is kept then.
			MediaPlayer created = MediaPlayer.create(this, Uri.parse(voiceUrl));
			if (created != null) {
				voicePlayer = created;
				// Integer division drops the fraction: a 65432 ms clip shows "65秒".
				sound_jindu.setText(voicePlayer.getDuration() / 1000 + "秒");
			}
		}
	}

	/** 播放音频 **/
	private void playVoice() {
		try {
			// reset returns the player to its idle state, the only state in which setDataSource is
			// allowed, so replaying the same clip works.
			voicePlayer.reset();
			voicePlayer.setDataSource(voiceUrl);
			voicePlayer.prepare();
			voicePlayer.start();
			timer = new Timer();
			// The first update fires immediately, then every 1000 ms, until the completion
			// listener cancels the timer.
			timer.schedule(new UpdateVoicePositonTask(), 0, 1000);
			voicePlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer arg0) {
					timer.cancel();
					sound_jindu.setClickable(true);
				}
			});

		} catch (Exception e) {
			// Any failure to load or start the clip leaves the label clickable so the user can try
			// again.
			sound_jindu.setClickable(true);
			e.printStackTrace();
		}
	}

	private void initTeacherData() {
		// With no connection only a message is shown; the page keeps its unfilled views and
		// teacherJson stays null.
		if (!CommonUtils.isNetWorkConnected(this)) {
			Pop.popShort(this, "网络不可用");
		} else {
			new GetTeacherInfoTask().execute();
		}
	}

	/** 获取老师个人主页数据 **/
	private ExJSONObject getTeacherInfo() {
		ExJSONObject param = new ExJSONObject();
		param.putValue("teacherId", teacherId);
		Http http = Http.getInstance();
		try {
			// app.setAuth receives the request object before it is sent.
			app.setAuth(param);
			ExJSONObject object = http
					.GetJson(Api.teacherPersonalHome(), param.toString());
			// A response carrying an errorCode key is treated the same as no response.
			if (null != object && !object.containtKey("errorCode")) {
				return object;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Null covers every failure: an exception, a missing response or an error reply, and
		// processResult shows one message for all of them.
		return null;
	}

	private void processResult(ExJSONObject result) {
		if (result == null) {
			Pop.popShort(this, "服务器感冒了,请稍后重试");
		} else {
			// The response must be stored before fillPage runs, since every filler reads it from
			// this field.
			teacherJson = result;
			fillPage();
		}
	}

	/**
	 * 获取老师个人主页数据
	 * 
	 */
	class GetTeacherInfoTask extends AsyncTask<Void, Void, ExJSONObject> {

		@Override
		protected void onPreExecute() {
			// Runs on the main thread before doInBackground starts, so the loading indicator
			// appears before the request is sent.
			app.loading(TeacherHomeActivity.this);
			super.onPreExecute();
		}

		@Override
		protected ExJSONObject doInBackground(Void... params) {
			return getTeacherInfo();
		}

		@Override
		protected void onPostExecute(ExJSONObject result) {
			// Runs on the main thread, so the views can be filled directly from here.
			processResult(result);
			app.closeLoading();
			// Returns the scroll view to the top once the new content is laid out.
			scroll_home.smoothScrollTo(0, 0);
			super.onPostExecute(result);
		}
	}

	/** 返回 **/
	public void back(View v) {
		// Stopping only while playing is enough: after a normal finish, the completion listener
		// has already cancelled the timer.
		if (voicePlayer != null && voicePlayer.isPlaying()) {
			voicePlayer.stop();
			timer.cancel();
		}
		finish();
	}

	@Override
	public void onBackPressed() {
		// Same cleanup as back(), so audio and position updates do not continue after the system
		// back key closes the page.
		if (voicePlayer != null && voicePlayer.isPlaying()) {
			voicePlayer.stop();
			timer.cancel();
		}
		super.onBackPressed();
	}

	/** 更新音频播放时间 **/
	class UpdateVoicePositonTask extends TimerTask {

		@Override
		public void run() {
			// run() executes on the Timer's own thread, so the label update is posted to the
			// main-thread handler.
			handler.post(new Runnable() {

				@Override
				public void run() {
					// Shows whole elapsed seconds: a position of 12500 ms reads "12秒".
					sound_jindu.setText(voicePlayer.getCurrentPosition() / 1000
							+ "秒");
				}
			});
		}

	}
}
