/*
 * Lets the user withdraw wallet money to a bank card. The form shows the whole-unit balance passed
 * in the host intent and validates card number, bank name, account holder, amount and phone before
 * posting them to the withdraw endpoint. Previously used accounts are cached in shared preferences
 * as a JSON list; when that cache is empty, the list is fetched from the server once, and either
 * source makes the history button visible. Tapping that button opens AccountFragment, whose
 * returned index fills the form from accountList. A successful withdrawal merges the submitted
 * account into the list, rewrites the cache and finishes the activity.
 */
package com.selririx.android.lapp.control.wallet;

import android.app.Activity;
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

/**
 * 提现到银行卡
 */
public class BankFragment extends BaseFragment implements View.OnClickListener,
		OnRequestListener {

	private ExButton submitButton;
	private EditText accountEt;
	private EditText moneyEt;
	private EditText telEt;
	private EditText bankNameEt;
	private EditText accountNameEt;
	private String account;
	private String money;
	private String tel;
	private String accountname;
	private String bankName;
	private UserEntity user;
	/**
	 * Whole-unit part of the balance from the intent extra, e.g. "1234.56" becomes "1234"; both
	 * the max-amount tip and the amount check in checkForm use it.
	 */
	private String balance;
	private TextView maxMoneyTv;
	private LinearLayout his;

	private boolean firstOpenAccountPage = true;//是否第一次打开选择账号窗口
	private WaveDrawable waveDrawable;
	private Interpolator interpolator;

	/**
	 * Request code for the account picker, checked in onActivityResult together with RESULT_OK.
	 */
	private static final int REQUEST_CODE_WITHDRAW_ACCOUNT_bank = 0;

	/**
	 * Shared by the cache load, the server response, the picker result and saveAccount; null until
	 * one of them sets it, and picker indexes are read against it.
	 */
	private List<WithdrawCashAccountEntity> accountList;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater
				.inflate(R.layout.fragment_wallet_bank, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Any exception while binding views or starting the load, such as a missing balance extra
		// reaching split, is caught here and shown as a page init error.
		try {
			initView();
			initData();
		} catch (Exception e) {
			e.printStackTrace();
			ToastUtils.makeTextShort(getActivity(), R.string.page_init_error);
		}
	}

	private void initView() {
		user = app.getCurrentUser();

		submitButton = (ExButton) f(R.id.wallet_bank_fbutton_ok);
		submitButton.setOnClickListener(this);

		accountEt = fE(R.id.wallet_bank_account);
		moneyEt = fE(R.id.wallet_bank_money);
		telEt = fE(R.id.wallet_bank_tel);
		bankNameEt = fE(R.id.wallet_bank_bankname);
		accountNameEt = fE(R.id.wallet_bank_accountname);

		his = fL(R.id.wallet_bank_fat_id_his);
		// Defaults to true when the preference was never stored, so the wave highlight on the
		// history button runs until that flag is stored as false.
		firstOpenAccountPage = ShareUtils.getBoolean(activity, "l_withdraw_first_open_account", true);
		if (firstOpenAccountPage) {
			waveDrawable = new WaveDrawable(Color.parseColor("#ff4cae"), 55);
			interpolator = new OvershootInterpolator();

			his.setBackgroundDrawable(waveDrawable);
			waveDrawable.setWaveInterpolator(interpolator);
			waveDrawable.startAnimation();
		}
		his.setOnClickListener(this);

		balance = activity.getIntent().getStringExtra("balance");
		// The regex "[.]" matches a literal dot, so only the digits before the decimal point are
		// kept.
		balance = balance.split("[.]")[0];

		maxMoneyTv = fT(R.id.wallet_max_moeny);
		// Replaces each "0" in the tip text with the whole-unit balance.
		maxMoneyTv.setText(activity.getString(R.string.wallet_zhi_tv_text_tip_moeny).replace("0", balance));
	}

	private void initData() {
		loadBankAccount();
	}

	private void loadBankAccount() {
		JSONObject params = new JSONObject();
		params.put("teacherId", user.getTeacherId());
		app.setAuth(params);

		// Same preference key that saveAccount and the server response handler write.
		accountList = ShareUtils.getList(activity, "l_withdraw_bank_account", WithdrawCashAccountEntity.class);
		if (accountList == null || accountList.size() == 0) {
			// The server is asked only when the cache is missing or empty; the response handler
			// shows the history button if the returned list is non-empty.
			Http.get(new Token(RequestTag.R_WITHDRAW_BANK_ACCOUNT_T), Api.WITHDRAW_CASH_BANK, params, this);
		} else {
			his.setVisibility(View.VISIBLE);
		}

	}

	private void submitWithdrawCash() {
		// Disabled before validation to block double submits; validation failure, server error,
		// network failure and auth error each turn it back on, while success finishes the
		// activity.
		submitButton.setClickable(false);

		JSONObject params = new JSONObject();
		params.put("teacherId", user.getTeacherId());
		// These field values are read again by checkForm and by saveAccount after the server
		// accepts the withdrawal.
		account = accountEt.getText().toString();
		money = moneyEt.getText().toString();
		tel = telEt.getText().toString();
		accountname = accountNameEt.getText().toString();
		bankName = bankNameEt.getText().toString();
		if (!checkForm()) {
			submitButton.setClickable(true);
		} else {
			app.loading(activity);
			params.put("cardNo", account);
			params.put("money", money);
			params.put("tel", tel);
			params.put("accountName", accountname);
			params.put("bankName", bankName);
			app.setAuth(params);
			Http.post(new Token(RequestTag.R_WALLET_WITHDRAW_CASH_T), Api.NEW_WITHDRAW_CASH_BANK, params, this);
		}
	}

	/**
	 * Checks fields in a fixed order and stops at the first problem, focusing that field and
	 * showing a toast; returns true only when every check passes.
	 */
	private boolean checkForm() {
		boolean result = false;

		if (TextUtils.isEmpty(account)) {
			ViewUtils.editTextFocus(accountEt);
			ToastUtils.makeTextShort(activity,R.string.wallet_bank_et_hint_account);
		} else if (TextUtils.isEmpty(bankName)) {
			ViewUtils.editTextFocus(bankNameEt);
			ToastUtils.makeTextShort(activity,R.string.wallet_bank_et_hint_bankname);
		} else if (TextUtils.isEmpty(accountname)) {
			ViewUtils.editTextFocus(accountNameEt);
			ToastUtils.makeTextShort(activity, R.string.wallet_bank_et_hint_accountname);
		} else if (TextUtils.isEmpty(money)) {
			ViewUtils.editTextFocus(moneyEt);
			ToastUtils.makeTextShort(activity, R.string.wallet_trans_much);
		} else {
			try {
				// Amount must be a positive whole number no larger than the balance. With balance
				// "250", "300" is rejected as too much, while "12.5" or "abc" throws in parseInt
				// and lands in the catch below; a balance that fails to parse ends there too.
				int m = Integer.parseInt(money);
				if (m <= 0) {
					ViewUtils.editTextFocus(moneyEt);
					ToastUtils.makeTextShort(activity, R.string.wallet_zhi_money_error);
					return result;
				}

				if (m > Integer.parseInt(balance)) {
					ToastUtils.makeTextShort(activity, R.string.wallet_withdraw_money_less);
					return result;
				}
			} catch (Exception e) {
				ViewUtils.editTextFocus(moneyEt);
				ToastUtils.makeTextShort(activity,R.string.wallet_zhi_money_error);
				return result;
			}

			// Phone is checked only after the amount has passed.
			if (TextUtils.isEmpty(tel)) {
				ViewUtils.editTextFocus(telEt);
				ToastUtils.makeTextShort(activity, R.string.wallet_zhi_et_hint_tel);
			} else {
				result = true;
			}
		}

		return result;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.wallet_bank_fbutton_ok:
			submitWithdrawCash();
			break;
		case R.id.wallet_bank_fat_id_his:
			chooseHisAccount();
			break;
		default:
			break;
		}

	}

	/**
	 * 选择常用提现账号
	 */
	private void chooseHisAccount() {
		// Opens AccountFragment inside the generic host activity with account type "bank"; the
		// chosen index comes back through onActivityResult.
		Intent intent = new Intent(activity, MainFragmentActivity.class);
		intent.putExtra("fragment_classname", AccountFragment.class.getName());
		intent.putExtra("accountType", "bank");
		activity.startActivityForResult(intent,REQUEST_CODE_WITHDRAW_ACCOUNT_bank);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only RESULT_OK from the picker is handled; a missing index extra yields -1, which
		// fillAccountInfo ignores.
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			case REQUEST_CODE_WITHDRAW_ACCOUNT_bank:
				fillAccountInfo(data.getIntExtra("accountIndex", -1));
				break;
			}
		}
	}

	private void fillAccountInfo(int selectIndex) {
		if (-1 != selectIndex) {
			if (accountList == null) {
				accountList = new ArrayList<WithdrawCashAccountEntity>();
			}
			// selectIndex is read as a position in accountList, so it must line up with the list
			// the picker showed.
			WithdrawCashAccountEntity accountInfo = accountList.get(selectIndex);
			accountEt.setText(accountInfo.getCardNo());
			accountNameEt.setText(accountInfo.getAccountName());
			bankNameEt.setText(accountInfo.getBankName());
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
		// For the withdraw request, success means errorCode equals 0.
		if (token.requestCode == RequestTag.R_WALLET_WITHDRAW_CASH_T) {
			app.closeLoading();
			JSONObject rsjson = JSON.parseObject(result);
			if (rsjson.getInteger("errorCode") == 0) {
				// Saved before finishing so the next visit offers this account from the cache.
				saveAccount();
				ToastUtils.makeTextCenterLong(activity, R.string.wallet_zhi_withdraw_ok);
				activity.finish();
			} else {
				submitButton.setClickable(true);
				ViewUtils.editTextFocus(moneyEt);
				ToastUtils.makeTextCenterLong(activity, R.string.wallet_zhi_withdraw_fail);
			}
		}

		// The account list response counts as success when it has no errorCode key at all; an
		// empty list leaves the history button unchanged.
		if (token.requestCode == RequestTag.R_WITHDRAW_BANK_ACCOUNT_T) {
			JSONObject rsjson = JSON.parseObject(result);
			if (!rsjson.containsKey("errorCode")) {
				JSONArray ary = rsjson.getJSONArray("list");
				if (ary.size() != 0) {
					ShareUtils.save(activity, "l_withdraw_bank_account", ary.toJSONString());
					// Parsed from the same JSON just saved, so accountList and the cache hold the
					// same entries.
					accountList = JSON.parseArray(ary.toJSONString(), WithdrawCashAccountEntity.class);
					his.setVisibility(View.VISIBLE);
				}
			}
		}
	}

	/**
	 * 保存提现账号信息
	 */
	private void saveAccount() {
		// Null when neither the cache nor the server supplied any accounts.
		if (accountList == null) {
			accountList = new ArrayList<WithdrawCashAccountEntity>();
		}

		for (WithdrawCashAccountEntity w : accountList) {
			// Card numbers match case-insensitively. On a match, the holder and bank names are
			// overwritten with the submitted ones and the whole list is saved without adding a
			// duplicate.
			if (w.getCardNo().equalsIgnoreCase(account)) {
				if (!w.getAccountName().equalsIgnoreCase(accountname)) {
					w.setAccountName(accountname);
				}

				if (!w.getBankName().equalsIgnoreCase(bankName)) {
					w.setBankName(bankName);
				}
				ShareUtils.save(activity, "l_withdraw_bank_account", JSON.toJSONString(accountList));
				return; //账号已存在
			}
		}

		//账号不存在
		WithdrawCashAccountEntity wa = new WithdrawCashAccountEntity();
		wa.setCardNo(account);
		wa.setAccountName(accountname);
		wa.setBankName(bankName);
		// New accounts go to the front, e.g. submitting card X with cached [A, B] stores [X, A,
		// B].
		accountList.add(0, wa);
		ShareUtils.save(activity, "l_withdraw_bank_account", JSON.toJSONString(accountList));
	}

	@Override
	public void onFailure(Token token, HttpException exp) {
		if (token.requestCode == RequestTag.R_WALLET_WITHDRAW_CASH_T) {
			app.closeLoading();
			submitButton.setClickable(true);
			ToastUtils.makeTextCenterLong(activity, R.string.connect_failuer_toast);
		}

		if (token.requestCode == RequestTag.R_WITHDRAW_BANK_ACCOUNT_T) {
			// A failed account-list request is only logged, and the history button stays as it
			// was.
			System.out.println(exp.getMessage());
		}
	}

	@Override
	public void onAuthError(Token token) {
		// Loading and the button are reset only for the withdraw request; the toast is shown for
		// any request.
		if (token.requestCode == RequestTag.R_WALLET_WITHDRAW_CASH_T) {
			app.closeLoading();
			submitButton.setClickable(true);
		}
		ToastUtils.makeTextShort(activity, R.string.request_unsafe);
	}

}
