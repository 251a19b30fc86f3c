/*
 * Lets the user pick one saved withdrawal account and returns its list position to the caller. The
 * "accountType" extra chooses which stored list is shown: "zhi" reads l_withdraw_zhi_account, and
 * any other value, including none, reads l_withdraw_bank_account and shows the bank title. Opening
 * the page also clears the stored first-open flag. Tapping a row returns its position as
 * "accountIndex" with RESULT_OK and finishes the activity.
 */
package com.selririx.android.lapp.control.wallet;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.selririx.R;
import com.selririx.android.lapp.control.BaseFragment;
import com.selririx.android.lapp.model.adapter.WithdrawAccountAdapter;
import com.selririx.android.lapp.model.entity.WithdrawCashAccountEntity;
import com.selririx.android.lib.utils.ShareUtils;
import com.selririx.android.lib.utils.ToastUtils;

import java.util.List;

/**
 * 选择提现账户页面
 */
public class AccountFragment extends BaseFragment {
	private List<WithdrawCashAccountEntity> dataList;
	private ListView accountList;
	private WithdrawAccountAdapter adapter;
	/**
	 * True only on the first ever open, because the flag defaults to true and initView saves false
	 * immediately after reading it.
	 */
	private boolean firstOpenAccountPage;
	private String accountType;
	
	private TextView accountTypeTitle;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_withdraw_account, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		try {
			initView();
		} catch (Exception e) {
			e.printStackTrace();
			ToastUtils.makeTextShort(getActivity(), R.string.page_init_error);
		}
	}

	private void initView() {
		// The default of true applies when the key has never been saved, which is the first open.
		firstOpenAccountPage = ShareUtils.getBoolean(activity,"l_withdraw_first_open_account", true);
		
		if(firstOpenAccountPage){  //第一次进入fragment
			ShareUtils.saveBoolean(activity, "l_withdraw_first_open_account", false);
		}
		
		accountTypeTitle = fT(R.id.walle_withdraw_account_type);
		accountType = activity.getIntent().getStringExtra("accountType");
		
		String shareKey = null;
		// Calling equals on the literal keeps a null accountType from throwing and sends it to the
		// bank branch.
		if("zhi".equals(accountType)){
			shareKey = "l_withdraw_zhi_account";
			accountTypeTitle.setText(R.string.wallet_withdraw_choose_account_zhi);
		}else{
			shareKey = "l_withdraw_bank_account";
			accountTypeTitle.setText(R.string.wallet_withdraw_choose_account_bank);
		}
		dataList = ShareUtils.getList(activity, shareKey, WithdrawCashAccountEntity.class);
		accountList = fList(R.id.account_list);
		adapter = new WithdrawAccountAdapter(activity, dataList);
		accountList.setAdapter(adapter);
		accountList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
				// No header views are added to this list, so pos indexes dataList directly.
				selectAccount(pos);
			}
		});
	}
	
	/**
	 * 选择一个提现账户
	 */
	private void selectAccount(int pos)
	{
		Intent intent = new Intent();
		// Only the index is returned, so the caller must read the same stored list under the same
		// key to get the account.
		intent.putExtra("accountIndex", pos);
		activity.setResult(Activity.RESULT_OK, intent);
		activity.finish();
	}
}
