/*
 * Binds a list of TransRecordEntity records to item_trans_record rows in a ListView. Each row is
 * either income (transType 1), shown with a circular student avatar loaded through
 * XUtilsImageLoader, or a withdrawal. A withdrawal shows a bank or Alipay icon, chosen by whether
 * its Alipay account is empty. getView reuses recycled rows through a ViewHolder kept in each
 * view's tag. The constructor stores the caller's list reference and reads it on every call, so
 * changes to that list appear on the next redraw.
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
import com.selririx.android.lapp.app.Api;
import com.selririx.android.lapp.model.entity.TransRecordEntity;
import com.selririx.android.lib.shapeimageview.CircleShapeImageView;
import com.selririx.android.lib.utils.XUtilsImageLoader;

import java.math.BigDecimal;
import java.text.NumberFormat;
import java.util.List;
import java.util.Locale;

public class TransAdapter extends BaseAdapter {
    private LayoutInflater mInflater; // 定义LayoutInflater
    private List<TransRecordEntity> list; // 数据源
    private Context context;
    // 声明工具类
    private XUtilsImageLoader bitmapUtils;

    /**
     * Builds the inflater and the image loader once from the given context, and keeps the context
     * for resolving color resources in getView.
     */
    public TransAdapter(Context context, List<TransRecordEntity> list) {
        this.context = context;
        this.mInflater = LayoutInflater.from(context); // 绑定LayoutInflater
        this.list = list;
        // 用传入的Context初始化图片加载工具类
        this.bitmapUtils = new XUtilsImageLoader(context);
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
        // The id is just the position, so an item's id changes if the list is reordered or items
        // are inserted before it.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // 优化绘制ListView的过程，避免多次使用findVewById查找对象造成的资源浪费
        ViewHolder viewHolder = null;

        // A null convertView means no recycled row is available, so a new row is inflated and its
        // child views are cached in a ViewHolder tag; otherwise the tag from that earlier
        // inflation is read back.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.item_trans_record, null); // 初始化对象

            viewHolder.transImgCircle = (CircleShapeImageView) convertView.findViewById(R.id.trans_img_circle);
            viewHolder.transImgNormal = (ImageView) convertView.findViewById(R.id.trans_img_normal);
            viewHolder.transName = (TextView) convertView.findViewById(R.id.trans_name);
            viewHolder.transAccount = (TextView) convertView.findViewById(R.id.trans_account);
            viewHolder.transInfo = (TextView) convertView.findViewById(R.id.trans_info);
            viewHolder.transMoney = (TextView) convertView.findViewById(R.id.trans_money);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        if (list.size() > 0) {
            TransRecordEntity transItem = list.get(position);

            // Formats the amount as Chinese currency, drops the first character (the currency
            // symbol), then drops everything from the decimal point on, so fractions are cut
            // rather than rounded; for example 1234.56 formats as ¥1,234.56, becomes 1,234.56,
            // then 1,234.
            String famatMoney = NumberFormat.getCurrencyInstance(Locale.CHINA).format(
                    new BigDecimal(transItem.getMoney()));
            famatMoney = famatMoney.substring(1, famatMoney.length());
            famatMoney = famatMoney.split("[.]")[0];
            // 1打赏类型, 其他为提现类型
            if (1 == transItem.getTransType()) {
                // Each branch sets the visibility of both image views, because a recycled row may
                // last have shown the other transaction type.
                viewHolder.transImgCircle.setVisibility(View.VISIBLE);
                viewHolder.transImgNormal.setVisibility(View.GONE);

                // 设置图片
                if (TextUtils.isEmpty(transItem.getStudentAvatar())) {
                    viewHolder.transImgCircle.setImageResource(R.drawable.avatar_default);
                } else {
                    String imgUrl = Api.AVATAR + transItem.getStudentAvatar();
                    bitmapUtils.display(viewHolder.transImgCircle, imgUrl);
                }
                // 打赏人名字
                viewHolder.transName.setText(transItem.getStudentName());
                // 班级信息
                // 1:1对1, 其他:小班
                String className = (1 == transItem.getClassType()) ? "1对1" : "小班";
                // Class type 1 gets the 1对1 label and any other value gets 小班, followed by a space
                // and the class name.
                viewHolder.transAccount.setText(className + " " + transItem.getClassName());

                // Income gets a plus sign and the bbutton_success color; withdrawals below get a
                // minus sign and bbutton_danger.
                viewHolder.transMoney.setText("+ " + famatMoney);
                viewHolder.transMoney.setTextColor(context.getResources().getColor(R.color.bbutton_success));

                viewHolder.transInfo.setText("收入");
            } else {
                viewHolder.transImgCircle.setVisibility(View.GONE);
                viewHolder.transImgNormal.setVisibility(View.VISIBLE);

                // 判断账号为支付宝还是银行卡
                boolean isBank = TextUtils.isEmpty(transItem.getZhiAccount());
                // An empty Alipay account, null included, marks a bank card withdrawal: the name
                // line reads account name with the bank in parentheses, as Name(Bank), and the
                // account line shows the card number.
                if (isBank) {
                    viewHolder.transImgNormal.setImageResource(R.drawable.bank);
                    viewHolder.transName.setText(transItem.getAccountName() + "(" + transItem.getBankName() + ")");
                    viewHolder.transAccount.setText(transItem.getCardNo());
                } else {
                    viewHolder.transImgNormal.setImageResource(R.drawable.zhifubao);
                    viewHolder.transName.setText(transItem.getZhiAccountName());
                    viewHolder.transAccount.setText(transItem.getZhiAccount());
                }
                viewHolder.transMoney.setTextColor(context.getResources().getColor(R.color.bbutton_danger));

                viewHolder.transMoney.setText("- " + famatMoney);
                viewHolder.transInfo.setText("提现");
            }
        }
        return convertView;
    }

    /**
     * Holds the row's child views so that findViewById runs only when a row is first inflated.
     */
    private static class ViewHolder {
        CircleShapeImageView transImgCircle;
        ImageView transImgNormal;
        TextView transName;
        TextView transAccount;
        TextView transInfo;
        TextView transMoney;
    }
}
