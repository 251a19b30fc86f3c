/*
 * Moves an EditText's cursor to the end of its text, then gives it focus.
 */
package com.selririx.android.lapp.utils;

import android.text.Editable;
import android.text.Selection;
import android.widget.EditText;

public class ViewUtils {

	public static void editTextFocus(EditText et){
		Editable etext = et.getText();
		Selection.setSelection(etext, etext.length());
		et.requestFocus();
	}
}
