/*
 * Base activity for the app's screens. It drops the title bar and fetches the application
 * singleton through getInstance(this), which makes this screen the page context. It offers short
 * finders that cast findViewById results to widget types, and it posts chat message notifications
 * that open MainActivity.
 */
package com.selririx.android.lapp.control;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.Window;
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

import com.easemob.chat.EMMessage;
import com.easemob.chat.NotificationCompat;
import com.easemob.util.EasyUtils;
import com.selririx.R;
import com.selririx.android.lapp.app.SelririxApplication;
import com.selririx.old.util.CommonUtils;
import com.selririx.android.lapp.myinterface.FindViewService;
import com.selririx.android.lapp.myinterface.ResourceService;

/**
 * 
 * Activity 父类
 */
public class BaseActivity extends Activity implements FindViewService,
		ResourceService {
	/**
	 * Set in onCreate, so subclasses can use it only after calling super.onCreate.
	 */
	public SelririxApplication app = null;
	protected NotificationManager notificationManager;
	/**
	 * Differs from the application's id 1, so chat notifications and system notifications don't
	 * replace each other.
	 */
	private static final int notifiId = 11;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// 去除标题栏
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// The title-bar request above has to come before any content view is set.
		super.onCreate(savedInstanceState);
		// Registers this activity as the page context used by ifLogin.
		app = SelririxApplication.getInstance(this);
		notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
	}

	public void back(View view) {
		this.finish();
	}

	@Override
	public View f(int id) {
		return this.findViewById(id);
	}

	@Override
	public ImageView fI(int id) {
		return (ImageView) f(id) ;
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
	public ViewFlipper fViewFlipper(int id) {
		return (ViewFlipper) f(id);
	}

	@Override
	public String String(int id) {
		return this.getString(id);
	}
	
	@Override
	public String[] getStringArray(int id) {
		return this.getResources().getStringArray(id);
	}
	
	/**
	 * 环信消息提示
	 * 
	 * @param message
	 */
	protected void notifyNewMessage(EMMessage message) {
		// Runs only while the app is in the foreground.
		if (EasyUtils.isAppRunningForeground(this)) {
			NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(
					this)
					.setSmallIcon(this.getApplicationInfo().icon)
					.setWhen(System.currentTimeMillis()).setAutoCancel(true);

			String ticker = CommonUtils.getMessageDigest(message, this);
			String st = getResources()
					.getString(R.string.expression);
			if (message.getType() == EMMessage.Type.TXT) {
				// In text messages, bracketed tokens of two or three characters become the
				// expression string, so "hi [ab]" turns into "hi " followed by that string.
				ticker = ticker.replaceAll("\\[.{2,3}\\]", st);
			}
			// The ticker reads "sender: digest".
			mBuilder.setTicker(message.getFrom() + ": " + ticker);

			// Creates an Intent for the Activity
			Intent notifyIntent = new Intent(this, MainActivity.class);
			// Sets the Activity to start in a new, empty task
			notifyIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			// FLAG_ONE_SHOT lets the tap open MainActivity in a new task only once.
			PendingIntent pendingIntent = PendingIntent.getActivity(this,
					notifiId, notifyIntent, PendingIntent.FLAG_ONE_SHOT);
			mBuilder.setContentIntent(pendingIntent);
			Notification notif = mBuilder.build();
			notificationManager.notify(notifiId, notif);
			notificationManager.cancel(notifiId);
		}
	}
}
