/*
 * Shows withdrawal accounts from WithdrawCashAccountEntity records in item_account rows. An
 * account with an empty Alipay account is shown as a bank card, with card number, account name and
 * a visible bank name. Otherwise the Alipay account and its name are shown and the bank name is
 * hidden. Rows are recycled with a ViewHolder stored in each view's tag.
 */
package com.selririx.android.lapp.model.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.selririx.R;
import com.selririx.android.lapp.model.entity.WithdrawCashAccountEntity;

import java.util.List;

public class WithdrawAccountAdapter extends BaseAdapter {
    private LayoutInflater mInflater; // 定义LayoutInflater
    private List<WithdrawCashAccountEntity> list; // 数据源

    /**
     * Keeps only the inflater and the caller's list reference; the context itself is not retained.
     */
    public WithdrawAccountAdapter(Context context, List<WithdrawCashAccountEntity> list) {
        this.mInflater = LayoutInflater.from(context); // 绑定LayoutInflater
        this.list = list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the position, so it changes when the list is reordered.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // 优化绘制ListView的过程，避免多次使用findVewById查找对象造成的资源浪费
        ViewHolder viewHolder = null;

        // Inflates and caches the child views only when no recycled row is passed in; otherwise
        // the ViewHolder comes back from the tag.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.item_account, null); // 初始化对象

            viewHolder.accountType = (ImageView) convertView.findViewById(R.id.account_item_type);
            viewHolder.account = (TextView) convertView.findViewById(R.id.account_item_account);
            viewHolder.accountName = (TextView) convertView.findViewById(R.id.account_item_accountname);
            viewHolder.bankName = (TextView) convertView.findViewById(R.id.account_item_bankname);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        if (list.size() > 0) {
            WithdrawCashAccountEntity accountInfo = list.get(position);
            // 没有支付宝账号时为银行卡账号
            if (TextUtils.isEmpty(accountInfo.getZhiAccount())) {
                viewHolder.accountType.setImageResource(R.drawable.bank_card);
                viewHolder.account.setText(accountInfo.getCardNo());
                viewHolder.accountName.setText(accountInfo.getAccountName());
                viewHolder.bankName.setVisibility(View.VISIBLE);
                viewHolder.bankName.setText(accountInfo.getBankName());
            } else {
                viewHolder.bankName.setVisibility(View.GONE);
                viewHolder.accountType.setImageResource(R.drawable.zhifubao);
                viewHolder.account.setText(accountInfo.getZhiAccount());
                viewHolder.accountName.setText(accountInfo.getZhiAccountName());
            }
        }

        return convertView;
    }

    /**
     * Holds the icon and three text views of one row so they are looked up once per inflation.
     */
    private static class ViewHolder {
        ImageView accountType;
        TextView account;
        TextView accountName;
        TextView bankName;
    }
}
