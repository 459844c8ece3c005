/*
 * Background service that runs the app's upgrade flow on request. A REGISTER command starts
 * registration with SoftUpgradeManager, and an UPGRADE command downloads an APK. A DESTORY command
 * posts message 1 to the handler after 200 ms, but only when no upgrade is running. Results come
 * back through UpgradeRegisterListener and UpgradeDownloadListener, which use this service's
 * package-visible fields. A partial wake lock is held from a started request until its listener
 * releases it, and download progress is shown as notification 100.
 */
package com.garverix.baidu.utils;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.PowerManager;

import com.garverix.baidu.App;
import com.garverix.baidu.R;
import com.garverix.baidu.SplashActivity;

public class UpgradeService extends Service {
	
	private ConnectivityReceiver connectivityReceiver;
	/**
	 * Both receivers are ConnectivityReceiver instances: one for network changes and one for
	 * storage media events.
	 */
	private ConnectivityReceiver mediaReceiver;
	App app;
	private StorageManager dataManager;
	
	private PowerManager.WakeLock wakeLock = null;
	Handler handler = new UpgradeServiceHandler(this);
	NotificationManager notificationManager;
	SoftUpgradeManager upgradeController;
	
	private UpgradeListener registerCallback = new UpgradeRegisterListener(this);
	private DownloadListener downloadListener = new UpgradeDownloadListener(this);
	
    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means the service cannot be bound; it is only started.
        return null;
    }
    
    @Override
    public void onCreate() {
    	super.onCreate();
    	logMessage("onCreate");
    	
    	app = (App)getApplication();
    	dataManager = app.getStorageManager();
    	
    	/* Initialize Upgrade object at first. */
    	upgradeController = new SoftUpgradeManager(this);
    	
    	notificationManager = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
        
    	//registor network receiver
        connectivityReceiver = new ConnectivityReceiver(this);
        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        registerReceiver(connectivityReceiver, filter);
        //registor media receiver
        IntentFilter mediaFilter = new IntentFilter(Intent.ACTION_MEDIA_MOUNTED);
        mediaFilter.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
        mediaFilter.addAction(Intent.ACTION_MEDIA_SCANNER_STARTED);
        mediaFilter.addAction(Intent.ACTION_MEDIA_SCANNER_FINISHED);
        mediaFilter.addAction(Intent.ACTION_MEDIA_EJECT);
        // Media intents carry a file: data URI, and a filter with no data scheme would not match
        // them.
        mediaFilter.addDataScheme("file");
        mediaReceiver = new ConnectivityReceiver(this);
        registerReceiver(mediaReceiver, mediaFilter);
    }
    
    @Override
    public void onDestroy() {
    	logMessage("onDestroy!");
    	
    	this.registerCallback = null;
    	this.downloadListener = null;
    	
    	if (upgradeController != null) {
    		upgradeController.closeUpgrade();
    		upgradeController = null;
    	}
    	
    	releaseWakeLock();
    	unregisterReceiver(connectivityReceiver);
    	unregisterReceiver(mediaReceiver);
    	
    	super.onDestroy();
    	
    	// The whole process exits when the app is neither running nor tracking, after the
    	// receivers are unregistered and super.onDestroy has run.
    	if (!app.isRunning() && !app.isTrackReady()) {
    		System.exit(0);
    	}
    }
    
    final void releaseResources() {
    	upgradeController.closeUpgrade();
    	releaseWakeLock();
    }
    
    final void acquireWakeLock() {
    	// At most one lock is held: repeat calls while it is held do nothing, and releaseWakeLock
    	// nulls the field so the next call takes a new one.
    	if (wakeLock == null) {
    		PowerManager pm = (PowerManager)getSystemService(Context.POWER_SERVICE);
    		wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "AcmeService");
    		wakeLock.acquire();
    		logMessage("Wake locked!");
    	}
    }
    
    final void releaseWakeLock() {
    	if (wakeLock != null) {
    		wakeLock.release();
    		wakeLock = null;
    		logMessage("Wakelock released!");
    	}
    }
    
    final void updateNotification(int progress) {
    	String text;
    	// The text follows the controller's status; any status other than the three below shows no
    	// notification.
    	switch (upgradeController.getUpgradeStatus()) {
    	case REQUESTING:
    		text = getResources().getString(R.string.upgrade_requesting);
    		break;
    	case DOWNLOADING:
    		// For example, progress 25 appends "  25%" to the downloading text.
    		text = getResources().getString(R.string.upgrade_downloading) + "  " + String.valueOf(progress) + "%";
    		break;
    	case DOWNLOAD_SUSPEND:
    		text = getResources().getString(R.string.upgrade_download_suppend);
    		break;
    	default:
    		return;
    	}
    	
    	String title = getResources().getString(R.string.upgrade_title);
        Notification notification = new Notification(R.drawable.upgrade, title, System.currentTimeMillis());
        PendingIntent pi = PendingIntent.getActivity(this, 0, new Intent(this, SplashActivity.class), PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        notification.setLatestEventInfo(this, title, text, pi);
        // The fixed id 100 makes each call replace the previous notification, and it is the id the
        // download listener cancels.
        notificationManager.notify(100, notification);
    }
    
    final void downloadUpgrade(String newVer, String newApk) {
    	// Each version gets its own file under the external download folder, named with newVer and
    	// ending in .apk.
    	String saveFile = Environment.getExternalStorageDirectory().toString() + "/download/GarveRixBaidu" + newVer + ".apk";
    	logMessage("upgrade->saveFile:" + saveFile);
    	// The notification and wake lock start only when the controller accepts the download by
    	// returning 0.
    	if (upgradeController.upgrade(newVer, newApk, saveFile, downloadListener) == 0) {
			updateNotification(0);
			acquireWakeLock();
    	}
    }
    
    @Override 
    public int onStartCommand(Intent intent, int flags, int startId) {
		// The system can restart a started service with a null intent; that case is passed
		// straight to the superclass.
		if (intent == null) {
			return super.onStartCommand(intent, flags, startId);
		}
		
		String action = intent.getAction();
		logMessage("onStartCommand:" + action);
		if (action.equals("intent.extra.outdoortrakcer.baidu.REGISTER")) {
			// The wake lock is taken only if registration started; the register listener releases
			// it.
			if (upgradeController.register(registerCallback) == 0) {
				acquireWakeLock();
			}
		} else if (action.equals("intent.extra.outdoortrakcer.baidu.UPGRADE")) {
			downloadUpgrade(intent.getStringExtra("Version"), intent.getStringExtra("Uri"));
		} else if (action.equals("intent.extra.outdoortrakcer.baidu.DESTORY")) {
			// A running upgrade blocks the delayed message.
			if (!upgradeController.isUpgrading()) {
				handler.sendMessageDelayed(handler.obtainMessage(1), 200);
			}
		}
		return super.onStartCommand(intent, flags, startId);
    }
    
    static void logMessage(String msg) {
    	App.getInstance().getLogger().logDebug(LogTag.UpgradeService, msg);
    }
}
