// Stand-in for the push client's OnlineService (com.selririx.ddpush), written for activity/LoginActivity's
// startService call. There is no push server here, so the service holds no connection.
package com.selririx.ddpush.udp.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class OnlineService extends Service {

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
