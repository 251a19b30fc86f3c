/*
 * Shows the signed-in teacher's profile summary (name, avatar, sex icon), a badge with the number
 * of unread comments, and a menu of entries that open other screens or run app actions.
 * onActivityCreated runs initView, which binds views and click listeners and fills the profile,
 * then initData, which requests the unread count with this fragment as the HTTP listener;
 * onSuccess then updates the badge. The profile is filled again whenever the fragment is shown
 * after being hidden. The unread count is reloaded whenever the comment screen returns with
 * request code REQUEST_CODE_COMMENT.
 */
package com.selririx.android.lapp.control.me;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.util.LogUtils;
import com.selririx.R;
import com.selririx.android.lapp.app.Api;
import com.selririx.android.lapp.app.RequestTag;
import com.selririx.android.lapp.control.BaseFragment;
import com.selririx.android.lapp.control.comment.CommentFragment;
import com.selririx.android.lapp.control.wallet.WalletFragment;
import com.selririx.android.lapp.model.entity.UserEntity;
import com.selririx.android.lib.flatbutton.FButton;
import com.selririx.android.lib.http.Http;
import com.selririx.android.lib.http.OnRequestListener;
import com.selririx.android.lib.http.Token;
import com.selririx.android.lib.shapeimageview.CircleShapeImageView;
import com.selririx.android.lib.utils.ToastUtils;
import com.selririx.android.lib.utils.XUtilsImageLoader;
import com.selririx.old.activity.AboutUsActivity;
import com.selririx.old.activity.HomePageSeting;
import com.selririx.old.activity.ModifyPasswordActivity;

public class MeFragment extends BaseFragment implements View.OnClickListener,OnRequestListener{
	private RelativeLayout aboutUs;
	private RelativeLayout modPass;
	private RelativeLayout heckUpdateContanier;
	private RelativeLayout memoney;
	private RelativeLayout grzl;
	private String userId;
	private String teacherId;
	private String account;
	private UserEntity user;
	private CircleShapeImageView avatarCsi;
	private FButton loginOut;
	private XUtilsImageLoader bitmapUtils;
	private RelativeLayout me_rl_id_update;
	private RelativeLayout me_rl_id_comment;
	private TextView nameTv;
	private View _this;
	private RelativeLayout container_my_baseInfo;
	private RelativeLayout walletRl;
	private TextView tvCommentUnread;
	/**
	 * Passed when opening the comment screen; onActivityResult matches only this code to refresh
	 * the badge.
	 */
	private static final int REQUEST_CODE_COMMENT=50;
	private ImageView teacher_sex;
	private RelativeLayout rl_about_us;
	private RelativeLayout rl_mod_pass;
	private RelativeLayout rl_sug;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_me, container,false);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		// initView must run before initData because loadCommentUnread reads the user field set in
		// initView; any exception from either is caught and shown as a toast instead of crashing
		// the screen.
		try{
			initView();
			initData();
		}catch(Exception e){
			e.printStackTrace();
			ToastUtils.makeTextShort(getActivity(), R.string.page_init_error);
		}
	}

	private void initView() {
		// Cached here for onClick and loadCommentUnread, which both read user ids from it.
		user=app.getCurrentUser();
		
		bitmapUtils=new XUtilsImageLoader(activity);
		
		me_rl_id_update=fR(R.id.me_rl_id_update);
		me_rl_id_update.setOnClickListener(this);
		
		me_rl_id_comment=fR(R.id.me_rl_id_comment);
		me_rl_id_comment.setOnClickListener(this);
		
		loginOut=(FButton)f(R.id.me_bb_id_login_out);
		loginOut.setOnClickListener(this);
		
		tvCommentUnread=fT(R.id.me_tv_id_comment_unread);

		nameTv=fT(R.id.me_tv_id_name);
		
		avatarCsi=(CircleShapeImageView)f(R.id.me_csi_id_avatar);
		avatarCsi.setOnClickListener(this);
		
		walletRl=fR(R.id.me_rl_id_wallet);
		walletRl.setOnClickListener(this);
		
		rl_about_us = fR(R.id.rl_about_us);
		rl_about_us.setOnClickListener(this);
		
		rl_mod_pass = fR(R.id.rl_mod_pass);
		rl_mod_pass.setOnClickListener(this);
		
		teacher_sex = fI(R.id.teacher_sex);
		
		rl_sug = fR(R.id.rl_sug);
		rl_sug.setOnClickListener(this);
		
		container_my_baseInfo = fR(R.id.container_my_baseInfo);
		container_my_baseInfo.setOnClickListener(this);
		
		// Runs last because it writes into teacher_sex, nameTv and avatarCsi and uses bitmapUtils,
		// all assigned above.
		setUserBaseInfo();
	}

	SharedPreferences login=null;

	/**
	 * Re-reads the current user on every call so the displayed name and avatar match what the app
	 * holds now, not what it held at creation.
	 */
	private void setUserBaseInfo() {
		user=app.getCurrentUser();
		
		teacher_sex.setImageResource(app.getUserSexImg());
		
		nameTv.setText(user.getTeacherInfo().getDisplayName());//用户名称
		// An empty or null avatar path falls back to the bundled default; otherwise the image URL
		// is Api.AVATAR with the stored path appended.
		if(TextUtils.isEmpty(user.getTeacherAvatar())){//用户头像
			avatarCsi.setImageResource(R.drawable.avatar_default);
		}else{
			bitmapUtils.display(avatarCsi, Api.AVATAR+user.getTeacherAvatar());
		}
	
	}
	
	
	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		// Called on show and hide transactions; only the transition to visible refreshes the
		// profile.
		if(!hidden){
			setUserBaseInfo();
		}
	}

	private void initData() {
		loadCommentUnread();
	}
	
	/**
	 * 加载未读评论数量
	 */
	private void loadCommentUnread(){
		
		JSONObject params = new JSONObject();
		// The request carries teacherId plus whatever app.setAuth adds; the reply comes back to
		// onSuccess tagged R_COMMENT_UNREAD_T.
		params.put("teacherId", user.getTeacherId());
		app.setAuth(params);
		Http.get(new Token(RequestTag.R_COMMENT_UNREAD_T),
				Api.TEACHER_COMMENT_UNREAD, params, this);
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()){
			case R.id.me_csi_id_avatar:
				Intent hintent = new Intent(activity,HomePageSeting.class);
				// Appending "" turns the id into a String, so the receiving screen must read it as
				// a string extra.
				hintent.putExtra("teacherId",user.getTeacherId()+"");
				startActivity(hintent);
				break;
			case R.id.rl_mod_pass:
				Intent mintent = new Intent(activity,ModifyPasswordActivity.class);
				mintent.putExtra("id",user.getId()+"");
				mintent.putExtra("account",user.getAccount());
				startActivity(mintent);
				break;
			case R.id.me_rl_id_wallet:
				app.openFragment(activity, WalletFragment.class.getName());
					break;
			case R.id.me_rl_id_comment:
				// Opened with a request code so that returning from comments triggers
				// onActivityResult and a badge reload.
				app.openFragment(activity, CommentFragment.class.getName(),REQUEST_CODE_COMMENT);
				break;
			case R.id.me_rl_id_update:
				checkAppVersion();
				break;
			case R.id.rl_sug:
				app.openFragment(activity, SugFragment.class.getName());
				break;	
			case R.id.rl_about_us:
				Intent aintent = new Intent(activity,AboutUsActivity.class);
				startActivity(aintent);
		        break;
			case R.id.me_bb_id_login_out:
				loginOut();
				break;
			// Tapping anywhere on the base-info block opens the same profile screen as tapping the
			// avatar.
			case R.id.container_my_baseInfo:
				LogUtils.e("hhhhhhhhhh...........");
				Intent intent = new Intent(activity,HomePageSeting.class);
				intent.putExtra("teacherId",user.getTeacherId()+"");
				startActivity(intent);
				break;
		}
	}

	

	private void loginOut() {
		app.loginOut(activity);
	}
	
	/**
	 * 更新检测
	 */
	public void checkAppVersion(){
		app.checkVersion(false, activity);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// resultCode and data are ignored, so any return from the comment screen reloads the
		// count, even a cancel.
		if(requestCode==REQUEST_CODE_COMMENT){
			loadCommentUnread();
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
		// A body containing an errorCode key, whatever its value, is treated as failure and leaves
		// the badge unchanged.
		JSONObject rsjson=JSON.parseObject(result);
		if(RequestTag.R_COMMENT_UNREAD_T==token.requestCode){//未读消息数量
			if(!rsjson.containsKey("errorCode")){
				// getIntValue yields 0 when "unread" is absent. For example, 3 shows the badge
				// with text "3", while 0 hides it; the text is still set to "0" in that case.
				int unread=rsjson.getIntValue("unread");
				
				if(unread!=0){
					tvCommentUnread.setVisibility(View.VISIBLE);
				}else{
					tvCommentUnread.setVisibility(View.GONE);
				}
				tvCommentUnread.setText(unread+"");
			}
		}
	}

	@Override
	public void onFailure(Token token, HttpException exp) {
		
	}

	@Override
	public void onAuthError(Token token) {
		
		// Only a toast is shown; the badge keeps its previous state, as it also does on failure.
		ToastUtils.makeTextShort(activity, R.string.request_unsafe);
	}
	
}
