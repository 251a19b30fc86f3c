/*
 * Main wallet screen: it requests the teacher's wallet, keeps the parsed WalletEntity and shows
 * its balance. It offers three entries: two withdraw pages and the transaction record page. The
 * withdraw entries need a loaded wallet; they pass its money as a "balance" string extra to
 * ZhiFragment or BankFragment hosted in MainFragmentActivity. When either page returns, the wallet
 * is loaded again so the shown balance follows the withdrawal.
 */
package com.selririx.android.lapp.control.wallet;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.lidroid.xutils.exception.HttpException;
import com.selririx.R;
import com.selririx.android.lapp.app.Api;
import com.selririx.android.lapp.app.RequestTag;
import com.selririx.android.lapp.control.BaseFragment;
import com.selririx.android.lapp.control.MainFragmentActivity;
import com.selririx.android.lapp.model.entity.UserEntity;
import com.selririx.android.lapp.model.entity.WalletEntity;
import com.selririx.android.lib.http.Http;
import com.selririx.android.lib.http.OnRequestListener;
import com.selririx.android.lib.http.Token;
import com.selririx.android.lib.sizeadjustingtextview.SizeAdjustingTextView;
import com.selririx.android.lib.utils.ToastUtils;

import java.text.NumberFormat;
import java.util.Locale;

public class WalletFragment extends BaseFragment implements View.OnClickListener, OnRequestListener{
	private RelativeLayout wallet_rl_id_zhi, wallet_rl_id_trans, wallet_rl_id_bank;
	private SizeAdjustingTextView banlanceSatv;
	private UserEntity user;
	/**
	 * Null until the first successful load; both withdraw entries check it and show an error toast
	 * while it is missing.
	 */
	private WalletEntity wallet;
	
	/**
	 * Shared by both withdraw pages, so returning from either one triggers a reload.
	 */
	private static final int REQUEST_CODE_WALLET_WITHDRAW_CASH = 0;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_wallet, container, false);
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
		wallet_rl_id_zhi = this.fR(R.id.wallet_rl_id_zhi);
		wallet_rl_id_zhi.setOnClickListener(this);
		user = app.getCurrentUser();
		banlanceSatv = (SizeAdjustingTextView) fT(R.id.wallet_satv_id_balance);
		wallet_rl_id_bank = this.fR(R.id.wallet_rl_id_bank);
		wallet_rl_id_bank.setOnClickListener(this);
		
		wallet_rl_id_trans = this.fR(R.id.wallet_rl_id_trans);
		wallet_rl_id_trans.setOnClickListener(this);
	}

	private void initData(){
		//初始化钱包信息
		loadWallet();
	}
	
	
	private void loadWallet(){
		JSONObject params = new JSONObject();
		params.put("teacherId", user.getTeacherId());
		app.setAuth(params);
		Http.get(new Token(RequestTag.R_WALLET_WALET_INFO_T), Api.TEACHER_WALLET, params, this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.wallet_rl_id_zhi:
			zhiWithdrawCash();
			break;
		case R.id.wallet_rl_id_bank:
			bankWithdrawCash();
			break;
		case R.id.wallet_rl_id_trans:
			app.openFragment(activity, TransFragment.class.getName());
			break;
		default:
			break;
		}
	}
	
	private void zhiWithdrawCash(){
		if(wallet == null){
			ToastUtils.makeTextShort(activity, R.string.wallet_getdata_error);
		}else{
			Intent intent = new Intent(activity, MainFragmentActivity.class);
			intent.putExtra("fragment_classname", ZhiFragment.class.getName());
			// Money is passed as text from toEngineeringString; BankFragment keeps only the part
			// before the dot, so "1234.50" allows withdrawals up to 1234.
			intent.putExtra("balance", wallet.getMoney().toEngineeringString());
			activity.startActivityForResult(intent, REQUEST_CODE_WALLET_WITHDRAW_CASH);
		}
	}
	
	private void bankWithdrawCash(){
		if(wallet == null){
			ToastUtils.makeTextShort(activity, R.string.wallet_getdata_error);
		}else{
			Intent intent = new Intent(activity, MainFragmentActivity.class);
			intent.putExtra("fragment_classname", BankFragment.class.getName());
			intent.putExtra("balance", wallet.getMoney().toEngineeringString());
			activity.startActivityForResult(intent, REQUEST_CODE_WALLET_WITHDRAW_CASH);
		}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		//从提现页面返回后刷新钱包信息
		if(requestCode == REQUEST_CODE_WALLET_WITHDRAW_CASH){
			// Reloads for any result code, including a cancelled withdraw page.
			loadWallet();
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
		if(token.requestCode == RequestTag.R_WALLET_WALET_INFO_T){
			JSONObject rsjson = JSON.parseObject(result);
			// A response containing an errorCode key is a failure; the previously loaded wallet
			// and displayed text stay as they were.
			if(rsjson.containsKey("errorCode")){
				ToastUtils.makeTextLong(activity, R.string.wallet_getdata_error);
			}else{
				wallet = JSON.toJavaObject(rsjson, WalletEntity.class);
				// The Chinese-locale currency format groups thousands, shows two decimals and puts
				// the currency sign first; dropping the first character leaves e.g. "1,234.50" for
				// 1234.5.
				String famatMoney = NumberFormat.getCurrencyInstance(Locale.CHINA).format(wallet.getMoney());
				famatMoney = famatMoney.substring(1, famatMoney.length());
				banlanceSatv.setText(famatMoney);
			}
		}
	}


	@Override
	public void onFailure(Token token, HttpException exp) {
		// Only the wallet request's network failure is reported; wallet keeps its last value,
		// which may still be null.
		if(token.requestCode == RequestTag.R_WALLET_WALET_INFO_T)
			ToastUtils.makeTextCenterLong(activity, R.string.connect_failuer_toast);
	}
	
	@Override
	public void onAuthError(Token token) {
		// Shown for an auth error on any request.
		ToastUtils.makeTextShort(activity, R.string.request_unsafe);
	}

}
