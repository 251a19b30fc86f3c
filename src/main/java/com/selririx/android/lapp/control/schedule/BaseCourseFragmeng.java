/*
 * Hosts the system-course and self-course pages in two containers of its own layout and switches
 * between them with two tab labels. Both pages are added once and then only shown or hidden, so
 * switching tabs never recreates them.
 */
package com.selririx.android.lapp.control.schedule;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.selririx.R;
import com.selririx.android.lapp.control.BaseFragment;

/**
 * 选择课程：系统课程 / 自定义课程 两个页签。The two pages set the "value" result and finish the
 * activity themselves; this page only hosts them and switches between them.
 */
public class BaseCourseFragmeng extends BaseFragment implements View.OnClickListener {

	private TextView systemTab;
	private TextView selfTab;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_schedule_course, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		systemTab = fT(R.id.course_tab_system);
		selfTab = fT(R.id.course_tab_self);
		systemTab.setOnClickListener(this);
		selfTab.setOnClickListener(this);

		// support-v4 r7 has no child fragment manager: the pages go into the activity's one, into
		// containers of this layout (their views look themselves up through the activity).
		FragmentManager fm = getFragmentManager();
		// When this fragment is rebuilt, the manager already holds the pages, so this check stops
		// them being added twice; both go in one commit, so one tag stands for the pair.
		if (fm.findFragmentByTag("course_system") == null) {
			Fragment system = new SystemCourseFragment();
			Fragment self = new SelfCourseFragment();
			fm.beginTransaction().add(R.id.course_container_system, system, "course_system")
					.add(R.id.course_container_self, self, "course_self").commit();
		}
		showTab(true);
	}

	@Override
	public void onClick(View v) {
		// Any click other than on the system label shows the self page.
		showTab(v.getId() == R.id.course_tab_system);
	}

	/**
	 * Hidden containers are GONE, not removed, so each page keeps its views and input while the
	 * other shows; the chosen label gets a green background and white text, the other the reverse.
	 */
	private void showTab(boolean system) {
		f(R.id.course_container_system).setVisibility(system ? View.VISIBLE : View.GONE);
		f(R.id.course_container_self).setVisibility(system ? View.GONE : View.VISIBLE);
		int green = getResources().getColor(R.color.main_color);
		int white = getResources().getColor(R.color.white);
		systemTab.setBackgroundColor(system ? green : white);
		systemTab.setTextColor(system ? white : green);
		selfTab.setBackgroundColor(system ? white : green);
		selfTab.setTextColor(system ? green : white);
	}
}
