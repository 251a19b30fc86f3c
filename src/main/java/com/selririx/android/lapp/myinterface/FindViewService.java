/*
 * Declares view lookups that each take an int id and return one Android widget type, from a plain
 * View through TextView, EditText and list, layout and radio widgets up to ViewPager, ViewFlipper
 * and AutoCompleteTextView. An implementing class decides how an id is resolved, and callers get
 * the typed widget back without casting.
 */
package com.selririx.android.lapp.myinterface;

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

public interface FindViewService {
	TextView fT(int id);
	ImageView fI(int id);
	EditText fE(int id);
	Button fB(int id);
	View f(int id);
	ListView fList(int id);
	CheckBox fC(int id);
	Spinner fS(int id);
	LinearLayout fL(int id);
	RelativeLayout fR(int id);
	RadioGroup fRadioGroup(int id);
	RadioButton fRadio(int id);
	ViewPager fV(int id);
	ViewFlipper fViewFlipper(int id);
	AutoCompleteTextView fA(int id);
}
