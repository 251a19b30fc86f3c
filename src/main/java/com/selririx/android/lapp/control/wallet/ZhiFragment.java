/*
 * Lets the user withdraw an integer amount from their wallet balance to an account they type in or
 * pick from a saved list. onActivityCreated runs initView, which reads the balance from the
 * launching intent and shows it, and then initData, which fills accountList from the ShareUtils
 * cache or, if that is empty, from the server. Submitting validates the form and posts the
 * withdrawal. onSuccess tells the two requests apart by token.requestCode. A successful withdrawal
 * stores the account at the front of the cache and finishes the activity. The history panel opens
 * an account picker, and the index it returns fills the account fields.
 */
package com.selririx.android.lapp.control.wallet;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Interpolator;
import android.view.animation.OvershootInterpolator;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.lidroid.xutils.exception.HttpException;
import com.selririx.R;
import com.selririx.android.lapp.app.Api;
import com.selririx.android.lapp.app.RequestTag;
import com.selririx.android.lapp.control.BaseFragment;
import com.selririx.android.lapp.control.MainFragmentActivity;
import com.selririx.android.lapp.model.entity.UserEntity;
import com.selririx.android.lapp.model.entity.WithdrawCashAccountEntity;
import com.selririx.android.lapp.utils.ViewUtils;
import com.selririx.android.lib.common.ExButton;
import com.selririx.android.lib.http.Http;
import com.selririx.android.lib.http.OnRequestListener;
import com.selririx.android.lib.http.Token;
import com.selririx.android.lib.utils.ShareUtils;
import com.selririx.android.lib.utils.ToastUtils;
import com.selririx.android.lib.wavedrawable.WaveDrawable;

import java.util.ArrayList;
import java.util.List;

public class ZhiFragment extends BaseFragment implements View.OnClickListener,
		OnRequestListener {

	// wave animation

	private WaveDrawable waveDrawable;

	private Interpolator interpolator;

	/**
	 * Read from ShareUtils with a default of true; when true, the history panel gets an animated
	 * wave background.
	 */
	private boolean firstOpenAccountPage = true;

	/**
	 * 获取输入的数据
	 */
	private EditText accountEt, moneyEt, telEt, accountNameEt;

	/**
	 * 用户输入的数据
	 */
	private String account, money, tel, accountname;

	/**
	 * 用户可以使用的最大的钱数
	 */
	private String balance;

	/**
	 * 用户信息实体
	 */
	private UserEntity user;

	/**
	 * 用于显示最大可提现数
	 */
	private TextView maxMoneyTv;

	/**
	 * 提现按钮
	 */
	private ExButton submitButton;

	/**
	 * history
	 */
	private LinearLayout his;

	/**
	 * Matched against requestCode in onActivityResult to recognise the account picker's result.
	 */
	private static final int REQUEST_CODE_WITHDRAW_ACCOUNT_ZHI = 0;

	/**
	 * 缓存的支付宝账号信息
	 */
	private List<WithdrawCashAccountEntity> accountList;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_wallet_zhi, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Any exception here skips the rest of setup and only shows a toast; for example, a
		// missing "balance" extra makes split throw on null.
		try {
			initView();
			initData();
		} catch (Exception e) {
			e.printStackTrace();
			ToastUtils.makeTextShort(getActivity(),
					R.string.page_init_error);
		}
	}

	/**
	 * 界面构造
	 */
	private void initView() {

		user = app.getCurrentUser();
		submitButton = (ExButton) f(R.id.wallet_zhi_fbutton_ok);
		submitButton.setOnClickListener(this);
		accountEt = fE(R.id.wallet_zhi_account);
		moneyEt = fE(R.id.wallet_zhi_money);
		telEt = fE(R.id.wallet_zhi_tel);
		accountNameEt = fE(R.id.wallet_zhi_accountname);
		his = fL(R.id.wallet_zhi_fat_id_his);
		firstOpenAccountPage = ShareUtils.getBoolean(activity,
				"l_withdraw_first_open_account", true);
		if (firstOpenAccountPage) {
			waveDrawable = new WaveDrawable(Color.parseColor("#ff4cae"), 55);
			interpolator = new OvershootInterpolator();
			his.setBackgroundDrawable(waveDrawable);
			waveDrawable.setWaveInterpolator(interpolator);
			waveDrawable.startAnimation();
		}
		his.setOnClickListener(this);

		// 用户所拥有的余额（取整数部分）
		balance = activity.getIntent().getStringExtra("balance");
		// Splitting on a literal dot keeps the integer part, so "123.45" becomes "123"; checkForm
		// later parses this value as an int.
		balance = balance.split("[.]")[0];
		maxMoneyTv = fT(R.id.wallet_max_moeny);
		// Every "0" character in the tip text is replaced by the balance, so a tip written as "0"
		// with balance "123" shows "123".
		maxMoneyTv.setText(activity.getString(
				R.string.wallet_zhi_tv_text_tip_moeny).replace("0", balance));
	}

	/**
	 * 数据加载
	 */
	private void initData() {
		// 加载用户之前使用过的支付宝账户
		loadZhiAccount();
	}

	/**
	 * 加载用户之前使用过的支付宝账户
	 */
	private void loadZhiAccount() {
		// Built before the cache check but only sent when the cache has no accounts.
		JSONObject params = new JSONObject();
		params.put("teacherId", user.getTeacherId());
		app.setAuth(params);
		accountList = ShareUtils.getList(
				activity, "l_withdraw_zhi_account",
				WithdrawCashAccountEntity.class);
		// Cache first: the server is asked only when nothing is stored under
		// "l_withdraw_zhi_account"; onSuccess then fills the cache and shows the panel.
		if (accountList == null || accountList.size() == 0) {
			Http.get(new Token(RequestTag.R_WITHDRAW_ZHI_ACCOUNT_T), Api.WITHDRAW_CASH_ZHI, params, this);
		} else {
			his.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 提交提现请求
	 */
	private void submitWithdrawCash() {

		// Disabled to block repeat submits; it is re-enabled when validation fails, or on a
		// failed, rejected or unauthorised withdrawal response.
		submitButton.setClickable(false);
		JSONObject params = new JSONObject();
		params.put("teacherId", user.getTeacherId());
		account = accountEt.getText().toString();
		money = moneyEt.getText().toString();
		tel = telEt.getText().toString();
		accountname = accountNameEt.getText().toString();

		// checkForm reads the four fields just copied, so they must be read first.
		if (!checkForm()) {
			submitButton.setClickable(true);
			return;
		} else {
			// Closed again in onSuccess, onFailure and onAuthError for the withdrawal tag.
			app.loading(activity);

			params.put("zhiAccount", account);

			params.put("money", money);

			params.put("tel", tel);

			params.put("zhiAccountName", accountname);

			app.setAuth(params);

			Http.post(new Token(RequestTag.R_WALLET_WITHDRAW_CASH_T), Api.NEW_WITHDRAW_CASH_ZHI, params, this);
		}
	}

	/**
	 * 表格检查
	 */
	private boolean checkForm() {
		// Checks run in a fixed order (account, account name, money, phone), and only the first
		// failing field gets focus and a toast.
		boolean result = false;
		if (TextUtils.isEmpty(account)) {
			ViewUtils.editTextFocus(accountEt);
			ToastUtils.makeTextShort(activity, R.string.wallet_zhi_et_hint_account);
		} else if (TextUtils.isEmpty(accountname)) {
			ViewUtils.editTextFocus(accountNameEt);
			ToastUtils.makeTextShort(activity,
					R.string.wallet_zhi_et_hint_accountname);
		} else if (TextUtils.isEmpty(money)) {
			ViewUtils.editTextFocus(moneyEt);
			ToastUtils.makeTextShort(activity, R.string.wallet_trans_much);
		} else {
			try {
				// Only whole positive numbers pass; "12.5" or "abc" throws and reaches the catch
				// below, which shows the money error.
				int m = Integer.parseInt(money);
				if (m <= 0) {
					ViewUtils.editTextFocus(moneyEt);
					ToastUtils.makeTextShort(activity,
							R.string.wallet_zhi_money_error);
					return result;
				} else {
					// With balance "100", entering 150 shows the "less" toast and entering 100
					// passes; a balance that is not an int also lands in the catch.
					if (m > Integer.parseInt(balance)) {
						ToastUtils.makeTextShort(activity,
								R.string.wallet_withdraw_money_less);
						return result;
					}
				}
			} catch (Exception e) {
				ViewUtils.editTextFocus(moneyEt);
				ToastUtils.makeTextShort(activity,
						R.string.wallet_zhi_money_error);
				return result;
			}
			// The phone check runs only after the amount is valid.
			if (TextUtils.isEmpty(tel)) {
				ViewUtils.editTextFocus(telEt);
				ToastUtils.makeTextShort(activity,
						R.string.wallet_zhi_et_hint_tel);
			} else {
				result = true;
			}
		}
		return result;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.wallet_zhi_fbutton_ok:
			submitWithdrawCash();
			break;
		case R.id.wallet_zhi_fat_id_his:
			chooseHisAccount();
			break;
		}
	}

	/**
	 * 选择历史账号
	 */
	private void chooseHisAccount() {
		// The picker is hosted by MainFragmentActivity, which is given the fragment class name and
		// the account type as extras.
		Intent intent = new Intent(activity, MainFragmentActivity.class);
		intent.putExtra("fragment_classname", AccountFragment.class.getName());
		intent.putExtra("accountType", "zhi");
		activity.startActivityForResult(intent,
				REQUEST_CODE_WITHDRAW_ACCOUNT_ZHI);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 选择了要提现的账号
		if (resultCode == activity.RESULT_OK
				&& requestCode == REQUEST_CODE_WITHDRAW_ACCOUNT_ZHI) {

			// Defaults to -1 when no index comes back, which fillAccountInfo treats as "nothing
			// chosen".
			int selectIndex = data.getIntExtra("accountIndex", -1);
			fillAccountInfo(selectIndex);
		}
	}

	/**
	 * 填充账号信息
	 */
	private void fillAccountInfo(int selectIndex) {
		if (-1 != selectIndex) {
			// The returned index is used against accountList as loaded here, so the picker must
			// list accounts in the same order.
			WithdrawCashAccountEntity accountInfo = accountList
					.get(selectIndex);
			accountEt.setText(accountInfo.getZhiAccount());
			accountNameEt.setText(accountInfo.getZhiAccountName());
			// Focus moves to the name field, which the user may still need to edit.
			ViewUtils.editTextFocus(accountNameEt);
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
		if (token.requestCode == RequestTag.R_WALLET_WITHDRAW_CASH_T) {
			app.closeLoading();
			JSONObject jsonObj = JSON.parseObject(result);
			// Zero means the withdrawal was accepted; the account is saved before the activity
			// closes.
			if (jsonObj.getInteger("errorCode") == 0) {
				saveAccount();
				ToastUtils.makeTextCenterLong(activity,
						R.string.wallet_zhi_withdraw_ok);
				activity.finish();
			} else { // 设置为可点击
				submitButton.setClickable(true);
				ViewUtils.editTextFocus(moneyEt);
				ToastUtils.makeTextCenterLong(activity,
						R.string.wallet_zhi_withdraw_fail);
			}
		}

		// 加载用户之前使用过的支付宝账户
		if (token.requestCode == RequestTag.R_WITHDRAW_ZHI_ACCOUNT_T) {
			JSONObject rsjson = JSON.parseObject(result);
			// The account-list response counts as a success only when it has no errorCode key at
			// all.
			if (!rsjson.containsKey("errorCode")) {
				JSONArray ary = rsjson.getJSONArray("list");
				// An empty list leaves the cache, accountList and the panel's visibility
				// unchanged.
				if (ary.size() != 0) {
					// Stored under the same key that loadZhiAccount reads, so later opens skip the
					// request.
					ShareUtils
							.save(activity,
									"l_withdraw_zhi_account",
									ary.toJSONString());
					accountList = JSON.parseArray(ary.toJSONString(),
							WithdrawCashAccountEntity.class);
					his.setVisibility(View.VISIBLE);
				}
			}
		}
	}

	/**
	 * 保存账号
	 */
	private void saveAccount() {
		// accountList is null when the cache was empty and the account-list request returned
		// nothing before this withdrawal.
		if (accountList == null) {
			accountList = new ArrayList<WithdrawCashAccountEntity>();
		}

		for (WithdrawCashAccountEntity w : accountList) {
			// Accounts match case-insensitively; a match only updates a changed name and keeps the
			// entry's position, so no duplicate is added.
			if (w.getZhiAccount().equalsIgnoreCase(account)) {
				if (!w.getZhiAccountName().equalsIgnoreCase(accountname)) {
					w.setZhiAccountName(accountname);
					ShareUtils.save(activity,
							"l_withdraw_zhi_account",
							JSON.toJSONString(accountList));
				}
				return;
			}
		}

		WithdrawCashAccountEntity wa = new WithdrawCashAccountEntity();
		wa.setZhiAccount(account);
		wa.setZhiAccountName(accountname);
		// Put at index 0 so the most recently used new account comes first in the saved list.
		accountList.add(0, wa);
		ShareUtils.save(activity,
				"l_withdraw_zhi_account",
				JSON.toJSONString(accountList));
	}

	@Override
	public void onFailure(Token token, HttpException exp) {
		// Failures of the account-list request are ignored; only the withdrawal restores the
		// button and reports the error.
		if (token.requestCode == RequestTag.R_WALLET_WITHDRAW_CASH_T) {
			app.closeLoading();
			submitButton.setClickable(true);
			ToastUtils.makeTextCenterLong(activity,
					R.string.connect_failuer_toast);
		}
	}

	@Override
	public void onAuthError(Token token) {
		if (token.requestCode == RequestTag.R_WALLET_WITHDRAW_CASH_T) {
			app.closeLoading();
			submitButton.setClickable(true);
		}
		// The toast is shown for either request, but only the withdrawal tag resets the loading
		// state and the button.
		ToastUtils.makeTextShort(activity, R.string.request_unsafe);
	}
}
