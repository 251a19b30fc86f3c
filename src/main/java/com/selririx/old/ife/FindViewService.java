/*
 * Declares lookups that each take an int resource id and return a view typed as a particular
 * widget class. The return types cover plain views, buttons, text and auto-complete fields,
 * images, relative and linear layouts, lists, spinners, radio controls, check boxes and a pager,
 * so callers get a typed widget without casting.
 */
package com.selririx.old.ife;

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

// 服务类1
public interface FindViewService {

	public View f(int id);

	public Button fB(int id);

	public TextView fT(int id);

	public EditText fE(int id);

	public ImageView fI(int id);
	
	public RelativeLayout fR(int id);
	
	public LinearLayout fL(int id);

	public ListView fList(int id);
	
	public Spinner fS(int id);
	
	public RadioButton fRadio(int id);
	
	public RadioGroup fRadioGroup(int id);
	
	public AutoCompleteTextView fA(int id);
	
	public CheckBox fC(int id);
	
	/**
	 * The pager type comes from the support library, not from the platform widget package.
	 */
	public ViewPager fV(int id);

	public View fView(int id);
	
}
