/*
 * Base fragment with the same finder and resource shortcuts as the base activities, except that
 * views are looked up in the host activity.
 */
package com.selririx.android.lapp.control;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.selririx.android.lapp.app.SelririxApplication;
import com.selririx.android.lapp.myinterface.FindViewService;
import com.selririx.android.lapp.myinterface.ResourceService;

public class BaseFragment extends Fragment implements FindViewService,
		ResourceService {
	/**
	 * Cached from getActivity in onCreate; it is null before then, so the finders can't be used
	 * earlier.
	 */
	public Activity activity;
	public SelririxApplication app;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activity = getActivity();
		// Registers the host activity as the page context.
		app = SelririxApplication.getInstance(activity);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public View f(int id) {
		// Searches the host activity's whole view hierarchy, not only this fragment's view, so the
		// first view with that id wins and null comes back while it isn't attached. Typed finders
		// throw ClassCastException on a different view type.
		return activity.findViewById(id);
	}

	@Override
	public ImageView fI(int id) {
		return (ImageView) f(id);
	}

	@Override
	public TextView fT(int id) {
		return (TextView) f(id);
	}

	@Override
	public LinearLayout fL(int id) {
		return (LinearLayout) f(id);
	}

	@Override
	public RelativeLayout fR(int id) {
		return (RelativeLayout) f(id);
	}

	@Override
	public ViewPager fV(int id) {
		return (ViewPager) f(id);
	}

	@Override
	public EditText fE(int id) {
		return (EditText) f(id);
	}

	@Override
	public AutoCompleteTextView fA(int id) {
		return (AutoCompleteTextView) f(id);
	}

	@Override
	public Spinner fS(int id) {
		return (Spinner) f(id);
	}
	
	@Override
	public ListView fList(int id) {
		return (ListView) f(id);
	}

	@Override
	public Button fB(int id) {
		return (Button) f(id);
	}

	@Override
	public CheckBox fC(int id) {
		return (CheckBox) f(id);
	}

	@Override
	public RadioButton fRadio(int id) {
		return (RadioButton) f(id);
	}

	@Override
	public RadioGroup fRadioGroup(int id) {
		return (RadioGroup) f(id);
	}

	@Override
	public String String(int id) {
		// Uses Fragment.getString, which needs the fragment to be attached.
		return this.getString(id);
	}
	
	@Override
	public String[] getStringArray(int id) {
		return this.getResources().getStringArray(id);
	}

	@Override
	public ViewFlipper fViewFlipper(int id) {
		return (ViewFlipper) f(id);
	}

}
