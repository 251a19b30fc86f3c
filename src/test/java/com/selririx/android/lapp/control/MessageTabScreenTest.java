package com.selririx.android.lapp.control;

import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import com.selririx.R;
import com.selririx.TestSupport;
import com.selririx.android.lapp.model.entity.UserContactEntity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.robolectric.Shadows.shadowOf;

/** The message tab, opened from MainActivity: the system row, the contacts, the system list. */
@RunWith(RobolectricTestRunner.class)
public class MessageTabScreenTest {

	@Test
	public void messageTabShowsTheSystemRowAndTheContacts() {
		assertTrue(TestSupport.login("13800000001", "123456").isFinishing());
		MainActivity m = Robolectric.buildActivity(MainActivity.class).setup().get();
		m.findViewById(R.id.main_ll_id_message).performClick();
		TestSupport.waitFor(() -> m.findViewById(R.id.message_lv_contact) != null);
		ListView contacts = (ListView) m.findViewById(R.id.message_lv_contact);
		TestSupport.waitFor(() -> contacts.getAdapter().getCount() >= 2
				&& ((UserContactEntity) contacts.getAdapter().getItem(0)).getId() == -1);
		boolean seeded = false;
		for (int i = 1; i < contacts.getAdapter().getCount(); i++) {
			seeded |= "刘洋".equals(((UserContactEntity) contacts.getAdapter().getItem(i)).getName());
		}
		assertTrue(seeded);

		shadowOf(contacts).performItemClick(0);
		ListView sysmsgs = (ListView) m.findViewById(R.id.message_lv_sysmsg);
		TestSupport.waitFor(() -> sysmsgs.getAdapter().getCount() >= 4
				&& ((UserContactEntity) contacts.getAdapter().getItem(0)).getUnreadCount() == 0);
	}
}
