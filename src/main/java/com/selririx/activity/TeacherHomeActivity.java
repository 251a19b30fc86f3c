/*
 * Shows one teacher's public profile page. onCreate reads teacherId from the intent and fetches
 * the profile on the calling thread before any section is drawn. The profile JSON is kept in
 * teacherJson, and each fill method reads one part of it: info, keshi, vedio, photo, career and
 * share. Sections are filled in that fixed order inside one try, so an exception in one section
 * leaves the later sections unfilled and shows an error. Click handling reads the same teacherJson
 * and the videoJson set by fillVideo to open the video, the full timetable or the photo list.
 */
package com.selririx.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.selririx.R;
import com.selririx.adapter.CareerAdapter;
import com.selririx.adapter.KeshiAdapter;
import com.selririx.adapter.ShareAdapter;
import com.selririx.old.http.Api;
import com.selririx.http.Http;
import com.selririx.util.DateUtil;
import com.selririx.util.ExJSONObject;
import com.selririx.old.util.ExRoundAngleImageView;
import com.selririx.android.lapp.utils.ImageUtils;
import com.selririx.old.util.Pop;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TeacherHomeActivity extends Activity implements View.OnClickListener {
	/**
	 * Profile response; getTeacher replaces it with an empty object on an errorCode reply or any
	 * exception.
	 */
	private ExJSONObject teacherJson;
	private ExRoundAngleImageView avatar;
	private TextView name;
	private TextView sex_age;
	private TextView subject_status;
	private TextView intro;
	private TextView area;
	private TextView location;
	private TextView trait;
	/**
	 * First video entry, assigned only by fillVideo; the video container is made visible only when
	 * it is set, which the click handler relies on.
	 */
	private JSONObject videoJson;
	private ImageView video;
	private FrameLayout videoContainer;
	private GridView keshiList;
	private TextView keshiDateWeek;
	private LinearLayout moreKeshi;
	private ListView careerList;
	private ListView shareList;

	private String teacherId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_teacher_home);
		teacherId = getIntent().getExtras().getString("teacherId");
		// Fetches before the views are looked up, so every fill method below sees the final
		// teacherJson.
		getTeacher(teacherId);
		avatar = (ExRoundAngleImageView) findViewById(R.id.home_teacher_avatar);
		name = (TextView) findViewById(R.id.home_teacher_name);
		sex_age = (TextView) findViewById(R.id.home_teacher_sex_age);
		subject_status = (TextView) findViewById(R.id.home_teacher_subject_status);
		intro = (TextView) findViewById(R.id.home_teacher_intro);
		area = (TextView) findViewById(R.id.home_teacheringArea);
		location = (TextView) findViewById(R.id.home_teacheingLocation);
		trait = (TextView) findViewById(R.id.home_teacherTrait);
		videoContainer = (FrameLayout) findViewById(R.id.container_home_image_vedio);
		videoContainer.setOnClickListener(this);
		moreKeshi = (LinearLayout) findViewById(R.id.container_keshi_list_more);
		moreKeshi.setOnClickListener(this);
		try {
			// fillTeacherInfo runs first; if it throws, none of the other sections are filled.
			fillTeacherInfo();
			fillKeshi();
			fillVideo();
			fillPhoto();
			fillCareer();
			fillShare();
		} catch (Exception e) {
			e.printStackTrace();
			Pop.popError(this);
		}
	}

	/**
	 * 首页视频
	 * 
	 * @throws JSONException
	 */
	private void fillVideo() throws JSONException {
		video = (ImageView) findViewById(R.id.home_image_vedio);
		JSONArray ary = teacherJson.getJSONArray("vedio");
		// The thumbnail name is the part of vedioUrl before its first dot plus ".jpg"; e.g.
		// "abc.mp4" becomes Api.videoThumb() + "abc.jpg".
		if (ary != null && ary.length() != 0) {
			videoJson = ary.getJSONObject(0);
			if (videoJson != null) {
				String thumb = videoJson.getString("vedioUrl");
				thumb = thumb.split("[.]")[0] + ".jpg";
				if (!TextUtils.isEmpty(thumb)) {
					thumb = Api.videoThumb() + thumb;
					video.setImageBitmap(ImageUtils.getImageAsyn(thumb, true));
				}
				// Only shown when a first video entry exists, keeping the click path away from an
				// unset videoJson.
				videoContainer.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * 显示本周课时
	 * 
	 * @throws JSONException
	 */
	private void fillKeshi() throws JSONException {
		keshiList = (GridView) findViewById(R.id.listview_keshi);
		keshiDateWeek = (TextView) findViewById(R.id.txt_keshi_date_week);
		JSONArray keshiJson = teacherJson.getJSONArray("keshi");
		// 21 labels forming three rows of seven days, one row per part of the day.
		String[] ks = { "上", "上", "上", "上", "上", "上", "上", "下", "下", "下", "下", "下",
				"下", "下", "晚", "晚", "晚", "晚", "晚", "晚", "晚" };
		// 获取这一周的日期
		List<Date> dateList = DateUtil.getCurrentWeekDate();
		String sDate = DateUtil.dateToString(dateList.get(0), "MM月dd日");
		String eDate = DateUtil.dateToString(dateList.get(6), "MM月dd日");
		// The header shows the first and last of the current week's dates.
		keshiDateWeek.setText("本周" + sDate + "~" + eDate);
		ArrayList<String> aList = new ArrayList<String>();
		for (int i = 0; i < ks.length; i++) {
			aList.add(ks[i]);
		}

		// The adapter receives the labels, the raw keshi array and the week's dates.
		KeshiAdapter adapter = new KeshiAdapter(aList, this, keshiJson,
				dateList);
		keshiList.setAdapter(adapter);
	}

	private void fillCareer() throws JSONException {
		careerList = (ListView) findViewById(R.id.listview_career);
		LinearLayout careerLine = (LinearLayout) findViewById(R.id.home_info_line_career);
		LinearLayout careerTitle = (LinearLayout) findViewById(R.id.container_title_career);
		View careerView = findViewById(R.id.home_info_line_base_career);
		JSONArray careerJson = teacherJson.getJSONArray("career");
		// The career section's views are revealed only when there is at least one entry; the
		// adapter is still set on an empty list.
		if (careerJson.length() > 0) {
			careerList.setVisibility(View.VISIBLE);
			careerLine.setVisibility(View.VISIBLE);
			careerTitle.setVisibility(View.VISIBLE);
			careerView.setVisibility(View.VISIBLE);
		}
		ArrayList<String> aList = new ArrayList<String>();
		for (int i = 0; i < careerJson.length(); i++) {
			// Each career entry is passed to the adapter as its JSON text.
			aList.add(careerJson.getJSONObject(i).toString());
		}
		CareerAdapter adapter = new CareerAdapter(aList, this);
		careerList.setAdapter(adapter);
	}

	private void fillShare() throws JSONException {
		shareList = (ListView) findViewById(R.id.listview_share);
		LinearLayout shareLine = (LinearLayout) findViewById(R.id.home_info_line_share);
		LinearLayout shareTitle = (LinearLayout) findViewById(R.id.container_title_share);
		View shareView = findViewById(R.id.home_info_line_base_share);
		JSONArray shareJson = teacherJson.getJSONArray("share");
		// The share section's views are revealed only when there is at least one entry; the
		// adapter is still set on an empty list.
		if (shareJson.length() > 0) {
			shareList.setVisibility(View.VISIBLE);
			shareLine.setVisibility(View.VISIBLE);
			shareTitle.setVisibility(View.VISIBLE);
			shareView.setVisibility(View.VISIBLE);
		}
		ArrayList<String> aList = new ArrayList<String>();
		for (int i = 0; i < shareJson.length(); i++) {
			aList.add(shareJson.getJSONObject(i).toString());
		}
		ShareAdapter adapter = new ShareAdapter(aList, this);
		shareList.setAdapter(adapter);
	}

	/**
	 * Shows up to four thumbnails, with slot i filled only when more than i photos exist; with 2
	 * photos only p1 and p2 are set. The full list opens through openPhoto.
	 */
	private void fillPhoto() throws JSONException {
		JSONArray photoJson = teacherJson.getJSONArray("photo");
		int total = photoJson.length();
		LinearLayout containerBase = (LinearLayout) findViewById(R.id.container_photo_base);
		View line_base_photo = findViewById(R.id.home_info_line_base_photo);

		LinearLayout container = (LinearLayout) findViewById(R.id.container_photo_list);
		LinearLayout all = (LinearLayout) findViewById(R.id.container_photo_list_more);
		// Both containers open the photo list, and their listeners are set even when there are no
		// photos.
		container.setOnClickListener(this);
		all.setOnClickListener(this);

		ImageView p1 = (ImageView) findViewById(R.id.photo_home_1);
		ImageView p2 = (ImageView) findViewById(R.id.photo_home_2);
		ImageView p3 = (ImageView) findViewById(R.id.photo_home_3);
		ImageView p4 = (ImageView) findViewById(R.id.photo_home_4);
		String photo = Api.photo();
		if (total > 0) {
			container.setVisibility(View.VISIBLE);
			all.setVisibility(View.VISIBLE);
			containerBase.setVisibility(View.VISIBLE);
			line_base_photo.setVisibility(View.VISIBLE);
		}
		if (total > 0) {
			JSONObject pJson = photoJson.getJSONObject(0);
			p1.setImageBitmap(ImageUtils.getImageAsyn(photo
					+ pJson.getString("photoUrl"), true));

		}
		if (1 < total) {
			JSONObject pJson = photoJson.getJSONObject(1);
			p2.setImageBitmap(ImageUtils.getImageAsyn(photo
					+ pJson.getString("photoUrl"), true));
		}
		if (2 < total) {
			JSONObject pJson = photoJson.getJSONObject(2);
			p3.setImageBitmap(ImageUtils.getImageAsyn(photo
					+ pJson.getString("photoUrl"), true));
		}
		if (3 < total) {
			JSONObject pJson = photoJson.getJSONObject(3);
			p4.setImageBitmap(ImageUtils.getImageAsyn(photo
					+ pJson.getString("photoUrl"), true));
		}
	}

	@Override
	public void onClick(View v) {
		try {
			switch (v.getId()) {
			case R.id.container_home_image_vedio:
				Intent videoIntent = new Intent(Intent.ACTION_VIEW);
				// The player is given the full video URL from Api.vedio() and the raw vedioUrl,
				// not the thumbnail path.
				Uri u = Uri.parse(Api.vedio() + videoJson.getString("vedioUrl"));
				videoIntent.setDataAndType(u, "video/mp4");
				startActivity(videoIntent);
				break;
			case R.id.container_keshi_list_more:
				Intent keshiIntent = new Intent(this, KeshiGridActivity.class);
				// The whole keshi array is passed as JSON text for the full timetable screen.
				keshiIntent.putExtra("keshi", teacherJson
						.getJSONArray("keshi").toString());
				startActivity(keshiIntent);
				break;
			case R.id.container_photo_list:
				openPhoto();
				break;
			case R.id.container_photo_list_more:
				openPhoto();
				break;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Every photo object is serialized to its JSON text and sent as a CharSequence list extra
	 * named "photo".
	 */
	private void openPhoto() throws JSONException {
		Intent photoIntent = new Intent(this, PhtotoListActivity.class);
		ArrayList<CharSequence> array = new ArrayList<CharSequence>();
		JSONArray photos = teacherJson.getJSONArray("photo");
		for (int i = 0; i < photos.length(); i++) {
			JSONObject pj = photos.getJSONObject(i);
			array.add(pj.toString());
		}
		photoIntent.putCharSequenceArrayListExtra("photo", array);
		startActivity(photoIntent);
	}

	/**
	 * 填充老师基本信息
	 * 
	 * @throws Exception
	 */

	private void fillTeacherInfo() throws Exception {
		// Sex, age, subject and status are written by replacing placeholders in the text already
		// in the layout; e.g. "#sex/#age" with sex "F" and teachingAge "5" becomes "F/5". A second
		// call would find no placeholders.
		JSONObject teacher = teacherJson.getJSONObject("info");
		// 显示头像
		String avatarUrl = teacher.getString("avatar");
		// The avatar is requested only when a non-empty path is present.
		if (!TextUtils.isEmpty(avatarUrl)) {
			avatar.setImageBitmap(ImageUtils.getImageAsyn(Api.avatar()
					+ avatarUrl, true));
		}
		// 显示名字
		name.setText(teacher.getString("name"));
		// 显示性别年龄
		sex_age.setText(sex_age
				.getText()
				.toString()
				.replace("#sex", teacher.getString("sex"))
				.replace("#age", teacher.getString("teachingAge")));
		// 科目和状态
		subject_status.setText(subject_status
				.getText()
				.toString()
				.replace("#subject", teacher.getString("subjectName"))
				.replace("#status", teacher.getString("status")));
		// 简介
		intro.setText(teacher.getString("intro"));
		// 授课区域
		area.setText(teacher.getString("teachingArea"));
		// 授课地址
		location.setText(teacher.getString("teachingLocation"));
		// 个性特长
		trait.setText(teacher.getString("trait"));
	}

	/**
	 * Network call made on the calling thread. A null response makes containtKey throw, which the
	 * catch turns into an empty profile.
	 */
	private void getTeacher(String teacherId) {
		ExJSONObject param = new ExJSONObject();
		param.putValue("teacherId", teacherId);
		Http http = Http.getInstance();
		try {
			teacherJson = http.GetJson(Api.teacherPersonalHome(),
					param.toString());
			if (teacherJson.containtKey("errorCode")) {
				teacherJson = new ExJSONObject();
			}
		} catch (Exception e) {
			e.printStackTrace();
			teacherJson = new ExJSONObject();
		}

	}

	public void back(View v) {
		finish();
	}
}
