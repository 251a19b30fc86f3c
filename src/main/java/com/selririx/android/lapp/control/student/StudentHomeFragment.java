/*
 * Shows a student's profile (avatar, name, sign, sex and address) built only from the host
 * activity's intent extras, with no network request. It uses the same layout as the
 * fetched-profile fragment. Any exception during setup, such as an intent with no extras, is
 * caught and shown as a page_init_error toast.
 */
package com.selririx.android.lapp.control.student;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.selririx.R;
import com.selririx.android.lapp.app.Api;
import com.selririx.android.lapp.control.BaseFragment;
import com.selririx.android.lib.shapeimageview.CircleShapeImageView;
import com.selririx.android.lib.utils.ToastUtils;
import com.selririx.android.lib.utils.XUtilsImageLoader;

public class StudentHomeFragment extends BaseFragment {
	
	private CircleShapeImageView avatarCsi;
	private TextView nameTv;
	private TextView signTv;
	private XUtilsImageLoader bitmapUtils;
	private Bundle bundle;
	private ImageView sexImg;
	private TextView addressTv;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_student_home, container, false);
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
		bundle = activity.getIntent().getExtras();
		
		// The keys differ from the fetched variant ("studentAvatar", "studentName");
		// Bundle.getString returns null for any key that is absent.
		String avatar = bundle.getString("studentAvatar");
		String name = bundle.getString("studentName");
		String sign = bundle.getString("sign");
		String sex = bundle.getString("sex");
		String address = bundle.getString("address");
		
		bitmapUtils = new XUtilsImageLoader(activity);
		avatarCsi = (CircleShapeImageView) f(R.id.student_home_csi_id_avatar);
		nameTv = fT(R.id.student_home_tv_id_name);
		signTv = fT(R.id.student_home_tv_id_sign);
		// A null or empty avatar shows the default drawable; otherwise the value is appended to
		// Api.AVATAR, so "a.jpg" loads Api.AVATAR + "a.jpg".
		if (TextUtils.isEmpty(avatar)) {
			avatarCsi.setImageResource(R.drawable.avatar_default);
		} else {
			bitmapUtils.display(avatarCsi, Api.AVATAR + avatar);
		}
		nameTv.setHint(name);
		// Unlike the fetched variant, the sign is set unconditionally, so a missing sign clears
		// the hint.
		signTv.setHint(sign);
		
		sexImg = fI(R.id.student_home_sex);
		addressTv = fT(R.id.student_home_area);
		// app.getUserSexImg maps the sex string to the drawable that is shown.
		sexImg.setImageResource(app.getUserSexImg(sex));
		addressTv.setHint(address);
	}
}
