/*
 * Shows the teacher's transaction records in a list. On start it shows the loading indicator and
 * requests the records once; the success handler appends the parsed entries to dataList and binds
 * or refreshes the TransAdapter. A response with an errorCode key, a network failure or an auth
 * error each closes the loading indicator and shows a toast.
 */
package com.selririx.android.lapp.control.wallet;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.lidroid.xutils.exception.HttpException;
import com.selririx.R;
import com.selririx.android.lapp.app.Api;
import com.selririx.android.lapp.app.RequestTag;
import com.selririx.android.lapp.control.BaseFragment;
import com.selririx.android.lapp.model.adapter.TransAdapter;
import com.selririx.android.lapp.model.entity.TransRecordEntity;
import com.selririx.android.lapp.model.entity.UserEntity;
import com.selririx.android.lib.http.Http;
import com.selririx.android.lib.http.OnRequestListener;
import com.selririx.android.lib.http.Token;
import com.selririx.android.lib.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

public class TransFragment extends BaseFragment implements OnRequestListener{
	private ListView transList;
	private TransAdapter adapter;
	private UserEntity user;
	/**
	 * Backing list handed to TransAdapter; results are appended rather than replacing it, so the
	 * adapter keeps the same reference.
	 */
	private List<TransRecordEntity> dataList = new ArrayList<TransRecordEntity>();
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_trans_record, container, false);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		try {
			initView();
			initData();
		} catch (Exception e) {
			e.printStackTrace();
			ToastUtils.makeTextShort(getActivity(), R.string.page_init_error);
		}
	}
	
	private void initView(){
		transList = this.fList(R.id.trans_list);
		user = app.getCurrentUser();
	}
	
	private void initData(){
		// The loading indicator shown here is closed by whichever response callback arrives.
		app.loading(activity);
		loadTrans();
	}
	
	private void loadTrans(){
		JSONObject params = new JSONObject();
		params.put("teacherId", user.getTeacherId());
		app.setAuth(params);
		Http.get(new Token(RequestTag.R_TRANS_RECORD_T), Api.TRANS_RECORD, params, this);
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
		if(token.requestCode == RequestTag.R_TRANS_RECORD_T){
			app.closeLoading();
			JSONObject rsjson = JSON.parseObject(result);
			if(rsjson.containsKey("errorCode"))
				ToastUtils.makeTextLong(activity, R.string.wallet_gettrans_error);
			else{
				// A response without an errorCode key is treated as success, and its list field is
				// parsed into records.
				dataList.addAll(JSON.parseArray(rsjson.getString("list"), TransRecordEntity.class));
				// The adapter is created on the first result; later results only notify it of the
				// appended data.
				if(adapter == null){
					adapter = new TransAdapter(activity, dataList);
					transList.setAdapter(adapter);
				}else{
					adapter.notifyDataSetChanged();
				}
			}
		}
	}

	@Override
	public void onFailure(Token token, HttpException exp) {
		if(token.requestCode == RequestTag.R_TRANS_RECORD_T){
			app.closeLoading();
			ToastUtils.makeTextCenterLong(activity, R.string.connect_failuer_toast);
		}
	}
	
	@Override
	public void onAuthError(Token token) {
		// Closes loading whichever request failed authentication.
		app.closeLoading();
		ToastUtils.makeTextShort(activity, R.string.request_unsafe);
	}

}
