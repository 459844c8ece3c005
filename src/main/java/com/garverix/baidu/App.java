/*
 * Holds the objects the whole process shares: a file logger, the database, a GPS monitor, a track
 * controller, a storage manager and a PointCounter. It also holds the SysParam preferences, which
 * back the boolean flags and a stored trial-day counter. Static helpers give external-storage
 * paths and date patterns. The constructor publishes the instance for getInstance, but every
 * member is built in onCreate, so the getters return null until it has run. onCreate also makes
 * sure the tracks directory exists, and onTerminate releases the GPS monitor.
 */
package com.garverix.baidu;

import android.app.Application;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.util.Log;

import com.dortazo.PointCounter;
import com.garverix.baidu.utils.GpsMonitor;
import com.garverix.baidu.utils.FileLogger;
import com.garverix.baidu.utils.LogTag;
import com.garverix.baidu.utils.StorageManager;
import com.garverix.baidu.view.HelpDialog;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class App extends Application {
    private FileLogger logger;
    private SharedPreferences prefs;
    private static int initialTrialDays = 3;
    private int trialDays;
    /**
     * Set in the constructor, so getInstance returns null only before the Application object has
     * been built.
     */
    private static App instance;
    private GpsMonitor locationHelper;
    private AppDatabase database;
    private TrackController trackRecorder;
    private StorageManager storageManager;
    private boolean running;
    private HelpDialog helpDialog;
    private PointCounter helper;

    public App() {
        this.locationHelper = null;
        this.database = null;
        this.trackRecorder = null;
        this.storageManager = null;
        this.running = false;
        this.helpDialog = null;
        this.helper = null;
        this.trialDays = 0;
        // Published before onCreate runs, so code reaching the instance that early sees a null
        // logger, null prefs and null helpers.
        App.instance = this;
    }

    public static App getInstance() {
        return App.instance;
    }

    /**
     * Builds a new SimpleDateFormat with the default locale on every call and formats the current
     * wall-clock time, for example with a pattern from getDateTimePattern.
     */
    public static String formatNow(final String formatString) {
    	final long time = System.currentTimeMillis();
    	SimpleDateFormat sdf = new SimpleDateFormat(formatString);
        Date d = new Date(time);
        return sdf.format(d);
    }

    public static void logError(final String message) {
        Log.e("GarveRix",message);
    }

    private void logInfoToFile(final String message) {
        logger.info(LogTag.App, message);
    }

    private void logErrorToFile(final String message) {
        logger.error(LogTag.App, message);
    }

    /**
     * Returns true only when the storage state is MEDIA_MOUNTED and the storage root also reports
     * canWrite. A read-only or unmounted card returns false before the file check is made.
     */
    public static boolean isExternalWritable() {
        boolean result = true;
         String state = Environment.getExternalStorageState();
        
         if (state.equals(Environment.MEDIA_MOUNTED)) {
        	 // Can read and write the media
        	 result = true;
     	 } else {
     		result = false;
        }
       
        if (!result) {
        	return result;
        }
        
        result = new File(Environment.getExternalStorageDirectory().toString()).canWrite();
        return result;
    }

    /**
     * Both paths are built from the external storage root and end with a slash, so callers can
     * append file names directly. The tracks folder sits inside this folder.
     */
    public static String getAppDirectory() {
        return String.valueOf(Environment.getExternalStorageDirectory().toString()) + "/GarveRix/";
    }

    public static String getTracksDirectory() {
        return String.valueOf(Environment.getExternalStorageDirectory().toString()) + "/GarveRix/Tracks/";
    }

    /**
     * The country is compared in upper case. Only CN gets year-first order; every other country,
     * including an empty one, gets month-first. getDateTimePattern applies the same rule and adds
     * the time.
     */
    public static String getShortDatePattern() {
        final String country = Locale.getDefault().getCountry().toUpperCase();
        if (country.equals("CN")) {
            return "yyyy-MM-dd";
        }
        return "MM-dd-yyyy";
    }

    public static String getDateTimePattern() {
        final String country = Locale.getDefault().getCountry().toUpperCase();
        if (country.equals("CN")) {
            return "yyyy-MM-dd HH:mm:ss";
        }
        return "MM-dd-yyyy HH:mm:ss";
    }

    public final void setRunning(final boolean running) {
        this.running = running;
    }

    /**
     * A key that was never written reads as true, so a flag stays true until initBooleanFlag has
     * stored false for it.
     */
    public final boolean getBooleanFlag(final String key) {
        return this.prefs.getBoolean(key, true);
    }

    public final AppDatabase getDatabase() {
        return this.database;
    }

    /**
     * Stores false when the value is false or missing, and leaves a stored true alone. For a new
     * key, getBooleanFlag goes from true to false after this call; a key already true stays true.
     * Needs prefs, which onCreate sets.
     */
    public final void initBooleanFlag(final String key) {
        final boolean oldflag = this.prefs.getBoolean(key, false);
        if (oldflag) {
            return;
        }
        final SharedPreferences.Editor edit = this.prefs.edit();
        edit.putBoolean(key, false);
        edit.commit();
    }

    public final GpsMonitor getLocationHelper() {
        return this.locationHelper;
    }

    public final TrackController getTrackRecorder() {
        return this.trackRecorder;
    }
    
    public final StorageManager getStorageManager() {
        return this.storageManager;
    }

    /**
     * The package name is fixed here. If it is not found, the error goes to the file log and -1 is
     * returned; getVersionName does the same and returns an empty string.
     */
    public final int getVersionCode() {
        int versionCode = -1;
        try {
            versionCode = this.getPackageManager().getPackageInfo("com.garverix.baidu", 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            this.logErrorToFile("getVerCode:" + e.getMessage());
        }
        return versionCode;
    }

    public final String getVersionName() {
        String versionName = "";
        try {
            versionName = this.getPackageManager().getPackageInfo("com.garverix.baidu", 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            this.logErrorToFile("getVerName error:" + e.getMessage());
        }
        return versionName;
    }

    public final FileLogger getLogger() {
        return this.logger;
    }

    /**
     * Returns the controller's recording state; there is no separate readiness check.
     */
    public final boolean isTrackReady() {
        return this.trackRecorder.isRecording();
    }

    public final boolean isRunning() {
        return this.running;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The logger is built first because logInfoToFile and logErrorToFile use it, and they
        // would throw while it is null.
        this.logger = new FileLogger(this, Environment.getExternalStorageDirectory() + "/PorterApp.log");
        this.logInfoToFile("Porterapp create!");
        (this.database = new AppDatabase(this)).open();
        this.locationHelper = new GpsMonitor(this);
        this.trackRecorder = new TrackController(this);
        this.storageManager = new StorageManager(this);
        this.prefs = this.getSharedPreferences("SysParam", 0);
        this.helper = new PointCounter(this);
        // A missing key reads as 0, which makes isTrialActive return false.
        trialDays = prefs.getInt("TrialDays", 0);
        // mkdirs creates the intermediate GarveRix folder too. Its result is not checked.
        final File aFile = new File(getTracksDirectory());
        if (!aFile.exists()) {
        	aFile.mkdirs();
        }
    }

    @Override
    public void onTerminate() {
        this.logInfoToFile("onTerminate");
        // The helper is set to null after release, so getLocationHelper returns null from then on.
        if (this.locationHelper != null) {
            this.locationHelper.release();
            this.locationHelper = null;
        }
        super.onTerminate();
    }
    
    public final PointCounter getHelper() {
        return this.helper;
    }
    
    public final boolean isTrialActive() {
       return trialDays > 0;
    }

    /**
     * Decrements and commits only while the count is positive. For example, 3 becomes 2 and is
     * stored under TrialDays; at 0 only the log line is written and the stored value stays the
     * same.
     */
    public final void reduceTrialDays() {
        this.logInfoToFile("reduceTrialDays->mTrialDays:" + trialDays);
        if (trialDays > 0) {
            trialDays--;
            final SharedPreferences.Editor edit = prefs.edit();
            edit.putInt("TrialDays", trialDays);
            edit.commit();
        }
    }
}
