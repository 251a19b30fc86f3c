/*
 * Turns system messages into list rows. getConvertView picks a title and a content template from
 * the message type and writes them into the shared static OrderMsg fields. fillOrderMsg then reads
 * those fields, so they must be set first. The message body is parsed from JSON into an
 * OrderMessageEntity, and the student and class names are put into the template.
 */
package com.selririx.android.lapp.model.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.selririx.R;
import com.selririx.android.lapp.app.Api;
import com.selririx.android.lapp.app.MessageType;
import com.selririx.android.lapp.model.entity.OrderMessageEntity;
import com.selririx.android.lapp.model.entity.SysMessageEntity;
import com.selririx.android.lib.shapeimageview.CircleShapeImageView;
import com.selririx.android.lib.utils.XUtilsImageLoader;

import java.util.List;
import java.util.Objects;

/**
 * Order rows are recycled through convertView; a message of another type shows as an empty row.
 */
public class SysmsgAdapter extends BaseAdapter {

	
	private List<SysMessageEntity> list;
	private LayoutInflater mInflater;
	 private XUtilsImageLoader bitmapUtils;
	public SysmsgAdapter(Context context, List<SysMessageEntity> list) {
		mInflater = LayoutInflater.from(context);
		this.list = list;
		bitmapUtils = new XUtilsImageLoader(context);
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
		SysMessageEntity msg = list.get(position);
		return getConvertView(msg, convertView);
	}

	private View getConvertView(SysMessageEntity msg, View convertView){
		View view = null;
		// Only message types 1 and 2 produce an order row; any other type an empty one.
		if(msg.getMessageType() == MessageType.MESSAGE_TYPE_COMPLETE_ORDER){
			// Set just before the fill that reads it; OrderMsg is shared static state.
			OrderMsg.title = "出师啦~~" ;
		    OrderMsg.content ="#student已确认学完了您的《#className》~~" ;
		    
		    view = fillOrderMsg(msg, convertView);
		}else if(msg.getMessageType() == MessageType.MESSAGE_TYPE_NEW_ORDER){
		    OrderMsg.title = "有新订单啦~~" ;
		    OrderMsg.content ="#student购买了您的《#className》~~" ;
		    
		    view = fillOrderMsg(msg, convertView);
		}
		// The empty fallback View has no tag, so it is never picked up again as an order row.
		return view != null ? view : new View(mInflater.getContext());
	}
	
	private View fillOrderMsg(SysMessageEntity msg, View convertView){
		// The instanceof test also rejects a null tag and a fallback View, so those cases inflate
		// a fresh row.
		if (convertView != null && convertView.getTag() instanceof OrderMsgHolder) {
			return fillOrderMsg(msg, convertView, (OrderMsgHolder) convertView.getTag());
		}
		OrderMsgHolder holder = new OrderMsgHolder();
		convertView = mInflater.inflate(R.layout.item_msg_order,null);
		holder.title = (TextView) convertView.findViewById(R.id.sysmsg_item_title);
		holder.content = (TextView) convertView.findViewById(R.id.sysmsg_item_content);
		holder.avatar = (CircleShapeImageView) convertView.findViewById(R.id.sysmsg_item_avatar);
		holder.order_id = (TextView) convertView.findViewById(R.id.order_id);
		holder.student_id = (TextView) convertView.findViewById(R.id.student_id);
		
		convertView.setTag(holder);
		return fillOrderMsg(msg, convertView, holder);
	}

	private View fillOrderMsg(SysMessageEntity msg, View convertView, OrderMsgHolder holder){
		holder.title.setText(OrderMsg.title);
		// The body is parsed again on every bind; it must be a JSON object with the
		// OrderMessageEntity fields.
		OrderMessageEntity orderMsg = JSON.toJavaObject(JSON.parseObject(msg.getMessageBody()), OrderMessageEntity.class);
		// Ids are turned into strings so setText does not treat them as resource ids.
		holder.order_id.setText(orderMsg.getOrderId()+"");
		holder.student_id.setText(orderMsg.getStudentId()+"");
		
		// A missing student name or class name leaves its place empty.
		holder.content.setText(OrderMsg.content.replace("#student", Objects.toString(orderMsg.getStudentName(), "")).replace("#className", Objects.toString(orderMsg.getClassName(), "")));
		// A null or empty student avatar shows the default; otherwise the path is appended to
		// Api.AVATAR and loaded.
		if(TextUtils.isEmpty(orderMsg.getStudentAvatar())){
			holder.avatar.setImageResource(R.drawable.avatar_default);
		}else{
			bitmapUtils.display(holder.avatar, Api.AVATAR+orderMsg.getStudentAvatar());
		}
		return convertView;
	}
	
	private static class OrderMsg{
		public static String title;
		public static String content;
	}
	private static class OrderMsgHolder{
		TextView title;
		TextView content;
		CircleShapeImageView avatar;
		TextView order_id;
		TextView student_id;
	}
}
