/*
 * Fills item_contact rows of a chat contact list from UserContactEntity records. For each row
 * getView writes the master and friend values, a display name, the message time formatted by
 * DateUtils, and the message text with emoji spans from SmileUtils. It also writes the avatar text
 * and mobile, then chooses the avatar image and an unread badge. The entity with id -1 is shown as
 * the system conversation whatever its name or avatar. Rows are recycled through a ViewHolder
 * stored in the view tag.
 */
package com.selririx.android.lapp.model.adapter;

import android.content.Context;
import android.text.Spannable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.selririx.R;
import com.selririx.android.lapp.app.Api;
import com.selririx.android.lapp.hx.SmileUtils;
import com.selririx.android.lapp.model.entity.UserContactEntity;
import com.selririx.android.lib.utils.DateUtils;
import com.selririx.android.lib.utils.StringUtils;
import com.selririx.android.lib.utils.XUtilsImageLoader;

import java.util.List;

public class UserContactAdapter extends BaseAdapter {
    private LayoutInflater mInflater; // 定义LayoutInflater
    private List<UserContactEntity> list; // 数据源
    private Context context;
    private XUtilsImageLoader bitmapUtils;

    /**
     * Keeps the context for building SmileUtils spans, and creates one image loader that every row
     * shares.
     */
    public UserContactAdapter(Context context, List<UserContactEntity> list) {
        this.mInflater = LayoutInflater.from(context); // 绑定LayoutInflater
        this.list = list;
        this.context = context;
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
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // 优化绘制ListView的过程，避免多次使用findVewById查找对象造成的资源浪费
        ViewHolder viewHolder = null;

        // Inflates and caches the child views only when no recycled row is given; a recycled row
        // gets its views back from its tag.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.item_contact, null); // 初始化对象

            viewHolder.concatMaster = (TextView) convertView.findViewById(R.id.concat_master);
            viewHolder.concatFriend = (TextView) convertView.findViewById(R.id.concat_friend);
            viewHolder.concatName = (TextView) convertView.findViewById(R.id.concat_name);
            viewHolder.concatTime = (TextView) convertView.findViewById(R.id.concat_time);
            viewHolder.concatMsg = (TextView) convertView.findViewById(R.id.concat_msg);
            viewHolder.concatAvatar = (ImageView) convertView.findViewById(R.id.concat_avatar);
            viewHolder.concatAvatar1 = (TextView) convertView.findViewById(R.id.concat_avatar1);
            viewHolder.concatMobile = (TextView) convertView.findViewById(R.id.concat_mobile);
            viewHolder.concat_unread = (TextView) convertView.findViewById(R.id.concat_unread);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        if (list.size() > 0) {
            UserContactEntity concat = list.get(position);

            // Appending an empty string turns the value into text, so setText shows it instead of
            // treating a number as a string resource id.
            viewHolder.concatMaster.setText(concat.getMaster() + "");
            viewHolder.concatFriend.setText(concat.getFriend() + "");
            String name = concat.getName();
            // A name starting with acc_ is replaced by StringUtils.secretDisplay applied only to
            // the second underscore-separated segment; for acc_abc_x that segment is abc.
            if (name.startsWith("acc_")) {
                String[] names = name.split("_");
                name = StringUtils.secretDisplay(names[1]);
            }
            viewHolder.concatName.setText(name);
            // A null create time clears the text, so a recycled row does not keep the previous
            // row's time.
            if (concat.getCreateTime() == null) {
                viewHolder.concatTime.setText("");
            } else {
                viewHolder.concatTime.setText(DateUtils.getMsgDate(concat.getCreateTime()));
            }
            Spannable span = SmileUtils.getSmiledText(context, concat.getMessage());
            // 设置内容
            viewHolder.concatMsg.setText(span, TextView.BufferType.SPANNABLE);
            viewHolder.concatAvatar1.setText(concat.getAvatar());
            viewHolder.concatMobile.setText(concat.getMobile());
            // Id -1 marks the system conversation: it gets the system avatar, and the
            // system_message string replaces the name set above. Otherwise a non-empty avatar path
            // is appended to Api.avatar() and loaded, and an empty one falls back to the default
            // avatar.
            if (concat.getId() == -1) {
                viewHolder.concatAvatar.setImageResource(R.drawable.avatar_system);
                viewHolder.concatName.setText(R.string.system_message);
            } else if (!TextUtils.isEmpty(concat.getAvatar())) {
                bitmapUtils.display(viewHolder.concatAvatar, Api.avatar() + concat.getAvatar());
            } else {
                viewHolder.concatAvatar.setImageResource(R.drawable.avatar_default);
            }
            int unread = concat.getUnreadCount();
            // A count above 99 shows as 99+, so 150 gives 99+ and 7 gives 7. Zero clears the badge
            // and hides it with INVISIBLE, which keeps its layout space, unlike GONE.
            if (unread != 0) {
                viewHolder.concat_unread.setText(unread > 99 ? "99+" : unread + "");
                viewHolder.concat_unread.setVisibility(View.VISIBLE);
            } else {
                viewHolder.concat_unread.setText("");
                viewHolder.concat_unread.setVisibility(View.INVISIBLE);
            }
        }

        return convertView;
    }

    /**
     * Holds one row's child views between getView calls for that recycled row.
     */
    private static class ViewHolder {
        TextView concatMaster;
        TextView concatFriend;
        TextView concatName;
        TextView concatTime;
        TextView concatMsg;
        ImageView concatAvatar;
        TextView concatAvatar1;
        TextView concatMobile;
        TextView concat_unread;
    }
}
