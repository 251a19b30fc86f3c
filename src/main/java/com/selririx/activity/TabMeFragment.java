/*
 * Runs the account tab. Once the view exists, it reads userId, account and teacherId from the host
 * activity's intent and wires five rows to one click handler. The rows open personal settings with
 * teacherId, clear the stored user and reopen MainActivity, open password change with userId and
 * account, show a fixed version message, or open the about page.
 */
package com.selririx.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.selririx.Applications;
import com.selririx.R;
import com.selririx.old.util.Pop;
import com.selririx.old.activity.AboutUsActivity;

public class TabMeFragment extends Fragment implements View.OnClickListener {
    private View _this;
    private Button loginOut;
    private RelativeLayout modPass;
    private RelativeLayout heckUpdateContanier;
    private String userId;
    private RelativeLayout aboutUs;
	private String account;
	private RelativeLayout grzl;
    private String teacherId;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.main_tab_me, container, false);
    }

    /**
     * Any exception during setup becomes a toast. Rows after the failing step are left without a
     * click listener.
     */
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    	try {
			initPage();
			
		} catch (Exception e) {
			Pop.popShort(getActivity(), "页面异常");
			e.printStackTrace();
		}
    }
    
    /**
     * 初始化页面
     * @throws Exception
     */
	private void initPage() throws Exception{
    	// getView only returns the layout after onCreateView, which is why setup runs from
    	// onActivityCreated. Each extra read below is null when the intent lacks it, and it is
    	// passed on unchanged.
    	_this = getView();
    	userId = getActivity().getIntent().getStringExtra("userId");
    	account = getActivity().getIntent().getStringExtra("account");
		teacherId = getActivity().getIntent().getStringExtra("teacherId");
    	this.loginOut=(Button) _this.findViewById(R.id.login_out);
    	this.loginOut.setOnClickListener(this);
    	this.modPass=(RelativeLayout) _this.findViewById(R.id.comtainer_my_modify_password);
    	this.modPass.setOnClickListener(this);
    	this.heckUpdateContanier=(RelativeLayout) _this.findViewById(R.id.view_mine_checkUpdateContanier);
    	this.heckUpdateContanier.setOnClickListener(this);
    	this.aboutUs=(RelativeLayout) _this.findViewById(R.id.view_mine_aboutUsContainer);
    	this.aboutUs.setOnClickListener(this);
    	this.grzl = (RelativeLayout) _this.findViewById(R.id.wo_grzl);
    	this.grzl.setOnClickListener(this);
    }
    
    /**
     * 注销
     */
    public void loginOut(){
    	// The stored user is cleared before MainActivity starts, so the relaunch happens only
    	// after it is gone.
    	Applications.getInstance().clear("user");
    	Intent mainIntent=new Intent(getActivity(),MainActivity.class);
		startActivity(mainIntent);
    }
    
    /**
     * 修改密码
     */
    public void goModifyPassword(){
    	Intent modifyPasswordIntent=new Intent(getActivity(),ModifyPasswordActivity.class);
		// The password screen receives userId under the key "id", not "userId".
		modifyPasswordIntent.putExtra("id", userId);
		modifyPasswordIntent.putExtra("account", account);
		startActivity(modifyPasswordIntent);
    }

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.wo_grzl:// 个人中心
			Intent gIntent = new Intent(getActivity(), HomePageSeting.class);
			gIntent.putExtra("teacherId", teacherId);
			startActivity(gIntent);
			
			break;
		case R.id.login_out:// 注销
			loginOut();
			break;
		case R.id.comtainer_my_modify_password:// 修改密码
			goModifyPassword();
			break;
		case R.id.view_mine_checkUpdateContanier:// 版本更新
			Pop.popShort(getActivity(), "已是最新版本！");
			break;
		case R.id.view_mine_aboutUsContainer:// 关于我们
			Intent aIntent=new Intent(getActivity(),AboutUsActivity.class);
			startActivity(aIntent);
			break;
		default:
			break;
		}
		
	}
}
