/*
 * Hosts the HTTP service's bindable interfaces. onBind returns a local binder for the
 * NativeService action, a remote stub (after initializing presenters) for the RemoteService
 * action, and null for anything else. onCreate sets up storage, preferences, login and
 * phone-signal listening, then registers a receiver for the authentication-success broadcast.
 * Requests are queued with their callbacks in two parallel lists, which dispatchPendingRequests
 * sends in order and then empties.
 */
package com.obletec.bplusc.httpservice.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.IBinder;

import com.obletec.bplusc.preferences.ReaderPreferences;
import com.obletec.bplusc.httpservice.download.HttpStorageUtils;
import com.obletec.bplusc.httpservice.download.RequestManager;
import com.obletec.bplusc.httpservice.network.NetworkManager;
import com.obletec.bplusc.httpservice.network.PhoneStateManager;
import com.obletec.bplusc.login.LoginModel;
import com.obletec.bplusc.presenter.AbsPresenter;
import com.obletec.bplusc.presenter.nativerequest.NativeRequest;
import com.obletec.bplusc.logging.AppLogger;
import com.beldetix.client.httpservice.aidl.ICallBack;
import com.beldetix.client.httpservice.aidl.NativeService;
import com.beldetix.client.httpservice.aidl.RemoteService;

import java.util.ArrayList;
import java.util.List;

/**
 * Main Service for HttpService AIDL 
 * 
 */
public class MainService extends Service {

	/**
	 * Kept index-aligned with pendingCallbacks: the request at i is sent with the callback at i,
	 * so both lists must grow together.
	 */
	List<NativeRequest> pendingRequests = new ArrayList<NativeRequest>();
	List<ICallBack> pendingCallbacks = new ArrayList<ICallBack>();
	
	/**
	 * 验证成功广播的接收器
	 */
	private BroadcastReceiver authReceiver = new MainServiceReceiver(this);
	
	 Handler mainHandler = new MainServiceHandler(this);
	
	@Override
	public IBinder onBind(Intent intent) {
		AppLogger.info("MainService", "MainService onBind: " + intent.getAction());
		if (NativeService.class.getName().equals(intent.getAction())) {
			return new MainServiceBinder(this);
		} else if (RemoteService.class.getName().equals(intent.getAction())) {

			// initial for presenter
			AbsPresenter.init(getApplicationContext());

			return new MainServiceStub(this);
		} else {
			return null;
		}
	}

	@Override
	public void onCreate() {
		HttpStorageUtils.init(this);
		AppLogger.info("MainService", "MainService onCreate");
		
		ReaderPreferences.load(this);
		LoginModel.init(getApplicationContext());
		PhoneStateManager.getInstance(this).startSignalListener();
		PhoneStateManager.getInstance(this).isSimReady();

        IntentFilter filter = new IntentFilter("AUTHENTICATE_SUCCESScom.beldetix.client");
        registerReceiver(authReceiver, filter);
	}

	@Override
	public void onDestroy() {
		AppLogger.info("MainService", "MainService onDestroy");
		// Signals the service's own process, first with 3 and then with 9 (SIGKILL), which ends
		// the process.
		android.os.Process.sendSignal(android.os.Process.myPid(), 3);
		android.os.Process.sendSignal(android.os.Process.myPid(), 9);
		
		NetworkManager.getInstance(this).release();
		
		unregisterReceiver(authReceiver);
	}

	final void dispatchPendingRequests() {
		// Sends each queued request with the callback at the same index before clearing both
		// lists. If pendingCallbacks is shorter, get(i) throws before either list is cleared.
		for (int i=0; i<pendingRequests.size(); i++) {
			RequestManager.getInstance().sendRequest(pendingRequests.get(i), pendingCallbacks.get(i));
		}
		pendingRequests.clear();
		pendingCallbacks.clear();
	}
}
