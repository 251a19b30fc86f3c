/*
 * Loads a list of teachers once when the fragment is created and shows them through
 * TeacherAdapter, with a loading indicator up while the request is in flight. Tapping a row opens
 * TeacherHomeActivity for the teacher id shown in that row. Replies come back through the
 * OnRequestListener methods and are matched on R_SAME_TEACHER_T.
 */
package com.selririx.android.lapp.control.home;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.lidroid.xutils.exception.HttpException;
import com.selririx.R;
import com.selririx.android.lapp.app.Api;
import com.selririx.android.lapp.app.RequestTag;
import com.selririx.android.lapp.control.BaseFragment;
import com.selririx.android.lapp.model.adapter.TeacherAdapter;
import com.selririx.android.lapp.model.entity.UserEntity;
import com.selririx.android.lib.http.Http;
import com.selririx.android.lib.http.OnRequestListener;
import com.selririx.android.lib.http.Token;
import com.selririx.android.lib.utils.ToastUtils;
import com.selririx.old.activity.TeacherHomeActivity;
import com.selririx.old.entity.TeacherRecommendEntity;

import java.util.List;

public class SameFragment extends BaseFragment implements OnRequestListener {

	/**
	 * 同类老师列表
	 */
	private ListView same_list;

	private TeacherAdapter adapter;

	private UserEntity user;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_same, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		try {
			initView();
			initData();
		} catch (Exception e) {
			e.printStackTrace();
			ToastUtils
					.makeTextShort(getActivity(), R.string.page_init_error);
		}
	}

	private void initView() {
		same_list = fList(R.id.same_list);
		same_list.setOnItemClickListener(new ItemClick());
	}
	
	/**
	 * The loading indicator shown here is closed in onSuccess or onFailure when the request code
	 * matches.
	 */
	private void initData() {
		app.loading(activity);
		loadSameList();
	}

	private void loadSameList() {
		// This request sends no parameters and no auth fields.
		Http.get(new Token(RequestTag.R_SAME_TEACHER_T), Api.GOOD_TEACHERS, this);
	}
	

	class ItemClick implements AdapterView.OnItemClickListener{
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// Each row must contain a TextView with id teacherId. Its text becomes the teacherId
			// extra, as the String that TeacherHomeActivity reads.
			TextView t = (TextView)view.findViewById(R.id.teacherId);
			Intent homeIntent = new Intent(activity, TeacherHomeActivity.class);
			homeIntent.putExtra("teacherId", t.getText().toString());
			startActivity(homeIntent);
		}
	}
	
	@Override
	public void onStart(Token token) {
		
	}

	@Override
	public void onLoading(Token token, long total, long current,
			boolean isUploading) {
		
	}

	@Override
	public void onSuccess(Token token, String result) {
		if (token.requestCode == RequestTag.R_SAME_TEACHER_T) {
			app.closeLoading();
			JSONObject rsjson = JSON.parseObject(result);
			// An errorCode key means failure; the list keeps whatever adapter it had before.
			if (rsjson.containsKey("errorCode")) {
				ToastUtils.makeTextLong(activity,
						R.string.same_getdata_error);
			} else {
				List<TeacherRecommendEntity> list = JSON.parseArray(
						rsjson.getString("list"),
						TeacherRecommendEntity.class);
				// Each successful reply replaces the adapter with a new one.
				adapter = new TeacherAdapter(activity, list);
				same_list.setAdapter(adapter);
			}
		}
	}

	@Override
	public void onFailure(Token token, HttpException exp) {
		if (token.requestCode == RequestTag.R_SAME_TEACHER_T) {
			app.closeLoading();
			ToastUtils.makeTextCenterLong(activity,
					R.string.connect_failuer_toast);
		}
	}

	/**
	 * Shows a toast for any request code and does not close the loading indicator.
	 */
	@Override
	public void onAuthError(Token token) {
		ToastUtils.makeTextShort(activity, R.string.request_unsafe);
	}

}
