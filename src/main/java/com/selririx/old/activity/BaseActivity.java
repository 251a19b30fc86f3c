/*
 * Base screen for the app's activities. onCreate hides the title bar, keeps the notification
 * manager and application object, and shows a toast when there is no network. Subclasses get typed
 * view lookups that all go through f, string resource helpers, a back handler that closes the
 * screen and hides the keyboard, and openLogin, which starts the login screen for a result.
 * notifyNewMessage turns a chat message into a status-bar ticker only while the app is in the
 * foreground.
 */
package com.selririx.old.activity;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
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

import com.easemob.chat.EMMessage;
import com.easemob.chat.NotificationCompat;
import com.easemob.util.EasyUtils;
import com.selririx.R;
import com.selririx.android.lapp.app.SelririxApplication;
import com.selririx.android.lapp.control.LoginActivity;
import com.selririx.android.lapp.control.MainActivity;
import com.selririx.old.ife.FindViewService;
import com.selririx.old.ife.ResourceService;
import com.selririx.old.util.CommonUtils;
import com.selririx.old.util.Pop;

public class BaseActivity extends FragmentActivity implements FindViewService , ResourceService {

	/**
	 * Request code sent with the login screen, so a subclass's onActivityResult can tell that a
	 * result came from login.
	 */
	public static final int REQUEST_LOGIN_CODE =1;
	public SelririxApplication app;
	protected NotificationManager notificationManager;
	/**
	 * Serves as both the notification id and the PendingIntent request code, so every call
	 * replaces the same entry.
	 */
	private final static int notifiId = 11;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Must run before super.onCreate and before any subclass calls setContentView, because
		// window features cannot be requested once content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		app = SelririxApplication.getInstance(this);
		if(!CommonUtils.isNetWorkConnected(this)){
			Pop.popShort(this,"网络不可用");
		}
	}



	/**
	 * 当应用在前台时，在状态栏以提示文字提示新消息
	 */
	protected void notifyNewMessage(EMMessage message) {
		//判断app是否在前台
		if (EasyUtils.isAppRunningForeground(this)) {
			NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this)
			.setSmallIcon(getApplicationInfo().icon).setWhen(System.currentTimeMillis()).setAutoCancel(true);

			// Starts from the message digest. For text messages, any bracketed token of two or
			// three characters is replaced by the expression string, so "hi [:)]" becomes "hi "
			// followed by that string.
			String ticker = CommonUtils.getMessageDigest(message, this);
			String expression = getResources().getString(
					R.string.expression);

			if(message.getType() == EMMessage.Type.TXT)
				ticker = ticker.replaceAll("\\[.{2,3}\\]", expression);
			mBuilder.setTicker(message.getFrom() + ": " + ticker);

			Intent intent = new Intent(this, MainActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

			// FLAG_ONE_SHOT lets the tap intent, which opens MainActivity in a new task, fire only
			// once.
			PendingIntent pendingIntent = PendingIntent.getActivity(this, notifiId, intent,
					PendingIntent.FLAG_ONE_SHOT);
			mBuilder.setContentIntent(pendingIntent);

			Notification notification = mBuilder.build();
			notificationManager.notify(notifiId, notification);
			// The notification is cancelled under the same id right after it is posted, so no
			// entry stays in the status bar.
			notificationManager.cancel(notifiId);
		}
	}

	@Override
	public View f(int rid) {
		// Every typed finder below casts this result. An id that belongs to a different view type
		// throws ClassCastException, and an id that is not found gives null.
		return (View) findViewById(rid);
	}

	@Override
	public ImageView fI(int rid) {
		return (ImageView) f(rid);
	}

	@Override
	public TextView fT(int rid) {
		return (TextView) f(rid);
	}

	@Override
	public LinearLayout fL(int rid) {
		return (LinearLayout) f(rid);
	}

	@Override
	public RelativeLayout fR(int rid) {
		return (RelativeLayout) f(rid);
	}

	@Override
	public ViewPager fV(int rid) {
		return (ViewPager) f(rid);
	}

	@Override
	public EditText fE(int rid) {
		return (EditText) f(rid);
	}

	@Override
	public AutoCompleteTextView fA(int rid) {
		return (AutoCompleteTextView) f(rid);
	}

	@Override
	public Spinner fS(int rid) {
		return (Spinner) f(rid);
	}

	@Override
	public ListView fList(int rid) {
		return (ListView) f(rid);
	}

	@Override
	public Button fB(int rid) {
		return (Button) f(rid);
	}

	@Override
	public CheckBox fC(int rid) {
		return (CheckBox) f(rid);
	}

	@Override
	public RadioButton fRadio(int rid) {
		return (RadioButton) f(rid);
	}

	@Override
	public RadioGroup fRadioGroup(int rid) {
		return (RadioGroup) f(rid);
	}

	@Override
	public String String(int rid) {
		return getString(rid);
	}

	@Override
	public String[] getStringArray(int rid) {
		return getResources().getStringArray(rid);
	}

	public void back(View v){
		// finish runs first, and then the keyboard is hidden only if some view holds focus,
		// because without one there is no window token to pass.
		finish();
		InputMethodManager  imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
		View focus = getCurrentFocus();
		if (focus != null) {
			imm.hideSoftInputFromWindow(focus.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	public void openLogin(){
        Intent intent = new Intent(this, LoginActivity.class);
        startActivityForResult(intent, REQUEST_LOGIN_CODE);
	}

	@Override
	public View fView(int rid) {
		return f(rid);
	}



}
