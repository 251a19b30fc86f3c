/*
 * Hosts a single fragment, chosen by class name at start. It keeps a reference to that fragment so
 * it can forward results and click handlers from the layout, and it closes with the keyboard
 * hidden.
 */
package com.selririx.android.lapp.control;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.selririx.R;
import com.selririx.android.lapp.control.comment.CommentFragment;
import com.selririx.android.lapp.control.finduser.FindTeacherFragment;

/**
 * Shows the fragment named by the extra "fragment_classname". The extras stay on the intent,
 * where the fragments read them.
 */
public class MainFragmentActivity extends BaseFragmentActivity {
	private Fragment fragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main_fragment);
		// After a recreate the fragment manager restores the fragment on its own. Adding it again
		// would stack a second copy, so only the reference is looked up.
		if (savedInstanceState == null) {
			String cn = getIntent().getStringExtra("fragment_classname");
			// The intent's extras are also passed as the fragment's arguments.
			fragment = Fragment.instantiate(this, cn, getIntent().getExtras());
			getSupportFragmentManager().beginTransaction()
					.add(R.id.main_fl_id_fragment, fragment).commit();
		} else {
			fragment = getSupportFragmentManager().findFragmentById(R.id.main_fl_id_fragment);
		}
	}

	/**
	 * The fragment starts pages through the activity, so their results arrive here only.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Requests with a fragment index in the upper 16 bits were already routed to their
		// fragment by super, so only activity-level ones are passed on.
		if ((requestCode >> 16) == 0 && fragment != null) {
			fragment.onActivityResult(requestCode, resultCode, data);
		}
	}

	public void back(View v) {
		finish();
		// The focused view is read after finish, which does not tear the window down at once, so
		// its token can still hide the soft keyboard.
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		View focus = getCurrentFocus();
		if (focus != null) {
			imm.hideSoftInputFromWindow(focus.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	/** android:onClick of the post rows of FindTeacherFragment. */
	public void selfIntroduce(View v) {
		// With any other fragment showing, the click does nothing.
		if (fragment instanceof FindTeacherFragment) {
			((FindTeacherFragment) fragment).selfIntroduce(v);
		}
	}

	/** android:onClick of the avatars in the rows of CommentFragment and FindTeacherFragment. */
	public void openStudentHome(View v) {
		if (fragment instanceof CommentFragment) {
			((CommentFragment) fragment).openStudentHome(v);
		} else if (fragment instanceof FindTeacherFragment) {
			((FindTeacherFragment) fragment).openStudentHome(v);
		}
	}
}
