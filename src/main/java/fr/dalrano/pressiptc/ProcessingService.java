/*
 * Runs as a started Android service that works through photos, either from a watched image folder
 * or from an explicit list of files to import, for a Shooting whose flags ask for IPTC writing,
 * GPS tagging, renaming and FTP upload. onCreate loads the on-disk logs and starts a background
 * HandlerThread. onStartCommand reads the Shooting, URI list and FTP server extras, turns URIs
 * into file paths and, when GPS is wanted, binds to LocationService. It then hands the start id to
 * ProcessingServiceHandler. Per-file progress lives in line-based flag logs in the app files
 * directory, mirrored in logEntries and skipEntries and queried through isFileProcessed and
 * isFileSkipped. Start and stop are broadcast, written as banners to two user logs and shown as
 * notifications.
 */
package fr.dalrano.pressiptc;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Process;
import android.provider.MediaStore;
import android.support.v4.content.CursorLoader;
import android.util.Log;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class ProcessingService extends Service {
	
	/**
	 * Flag log: each line is an absolute file path followed by "###[" and comma-separated flag
	 * names and "]". loadLogs reads it, and updateLog and removeLinesStartingWith rewrite it.
	 */
	private static final String LOG_FILE_NAME = "log.txt";
	/**
	 * Uses the same line format as the flag log, but isFileSkipped only looks at the path part.
	 */
	private static final String SKIP_FILE_NAME = "fileToSkip.txt";
	/**
	 * Both user logs get HTML-coloured start and stop banners. All four log files sit in
	 * getFilesDir().
	 */
	private static final String USER_LOG_FILE_NAME = "userLog.txt";
	private static final String USER_LOG_DETAILED_FILE_NAME = "detailedUserLog.txt";
	
	private static final String SERVICE_CLASS_NAME = "fr.dalrano.pressiptc.ProcessingService";
	
	/**
	 * Start-intent extra keys: SHOOTING and FTP_SERVER hold parcelables, and URI_LIST holds a
	 * parcelable list of Uri.
	 */
	protected static final String SHOOTING = SERVICE_CLASS_NAME+".SHOOTING";
	protected static final String URI_LIST = SERVICE_CLASS_NAME+".URI_LIST";
	protected static final String FTP_SERVER = SERVICE_CLASS_NAME+".FTP_SERVER";
	
	/**
	 * Extra key on the start and stop broadcasts, whose action is the class name itself. Its value
	 * is STARTED or STOPPED.
	 */
	public static final String EXTRA_STATE = SERVICE_CLASS_NAME+".EXTRA_STATE";
	public static final String STARTED = SERVICE_CLASS_NAME+".STARTED";
	public static final String STOPPED = SERVICE_CLASS_NAME+".STOPPED";
	
	/**
	 * Every start command resets state to STATE_OBSERVING. It becomes STATE_IMPORTING only when
	 * the intent carries URI_LIST.
	 */
	private static final int STATE_OBSERVING = 1;
	static final int STATE_IMPORTING = 2;
	
	/**
	 * Notification ids: the started and stopped notices share NOTIFICATION_STATE, so each one
	 * replaces the other.
	 */
	private static final int NOTIFICATION_STATE = 0;
	private static final int NOTIFICATION_PROGRESS = 1;
	private static final int NOTIFICATION_FTP_UPLOAD_ERROR = 3;
	
	/**
	 * Action codes for showNotification's switch. Any other value posts nothing.
	 */
	private static final int NOTIFICATION_ACTION_STARTED = 0;
	static final int NOTIFICATION_ACTION_PROGRESS = 1;
	private static final int NOTIFICATION_ACTION_STOPPED = 2;
	static final int NOTIFICATION_ACTION_FTP_UPLOAD_ERROR = 3;
	
	/**
	 * Cap on the small-icon level, which otherwise follows pendingCount.
	 */
	private static final int NOTIFICATION_MAX_ICONS = 5;
	
	private Looper looper;
	
	ProcessingServiceHandler handler;
	
	FTPServer ftpServer;
	Shooting shooting;
	ArrayList<File> fileList;
	
	/**
	 * Same object as this. It is kept as a field so code that receives the service can reach a
	 * Context.
	 */
	Context context = this;
	int state = STATE_OBSERVING;
	
	int renamedCount = 0;
	int pendingCount = 0;
	private int ftpErrorCount = 0;
	int failedCount = 0;
	
	/**
	 * Reset to zero by every start command.
	 */
	int gpsAttemptCount = 0;

	LocationService locationService;
	private ServiceConnection locationConnection;
	
	/**
	 * Keyed by absolute path. The inner map holds each flag name found on that log line, mapped to
	 * true.
	 */
	HashMap<String, HashMap<String, Boolean>> logEntries;
	HashMap skipEntries;
	
	String lastFileName;
	long lastFileLength = -1;
	
	/**
	 * Set from the shooting's image path at start, and set back to null when that path is not a
	 * directory.
	 */
	File imageDirectory;
	File currentFile;
	
	/**
	 * True while locationConnection is bound. It is checked before unbinding so an unbound
	 * connection is never released.
	 */
	boolean bound = false;
	boolean waitingForGps = false;
	
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	
	/**
	 * Compares each running service's class name with SERVICE_CLASS_NAME. Integer.MAX_VALUE asks
	 * the system for every running entry.
	 */
	public static boolean isServiceRunning(Context context) {
	    ActivityManager manager = (ActivityManager) context.getSystemService(ACTIVITY_SERVICE);
	    for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
	        if (SERVICE_CLASS_NAME.equals(service.service.getClassName())) {
	            return true;
	        }
	    }
	    return false;
	}
	
	/**
	 * False when there is no active network. Otherwise it reflects whether that network is
	 * connected or still connecting.
	 */
	public static boolean isNetworkAvailable(Context context) {
	    ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
	    NetworkInfo activeNetworkInfo = cm.getActiveNetworkInfo();
	    return activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting();
	}
	
	/**
	 * Builds a list of localized warning strings for a planned run, and returns an empty list when
	 * nothing is wrong. The FTP part only runs when sending is requested, and it tests the server
	 * through FTPUploader.
	 */
	public static List collectWarnings(Context context, Shooting shooting, FTPServer ftpServer, boolean checkImgPath){
		List warnings = new ArrayList();
		if(!isNetworkAvailable(context)){
			warnings.add(context.getResources().getString(R.string.internet_connection_not_available));
		}
		// The image path is checked only when checkImgPath is true.
		if(checkImgPath){
			// A null or empty path gives the set_image_path warning. A set but unwritable path
			// gives image_path_not_ok, plus an external-sdcard warning on API 19 and above.
			if(shooting.getImgPath()!=null && shooting.getImgPath().length()!=0){
				if(!shooting.isImgPathWritable()){
					warnings.add(context.getResources().getString(R.string.image_path_not_ok));
					if(Build.VERSION.SDK_INT>=19) warnings.add(context.getResources().getString(R.string.cant_use_external_sdcard));
				}
			} else {
				warnings.add(context.getResources().getString(R.string.set_image_path));
			}
		}
		// When at least one task is requested, the checks below warn about each requested task
		// that cannot run.
		if(!shooting.isWriteIptc() && !shooting.isSendToFtp() && !shooting.isAddGps()){
			//Rien à faire : ni écriture IPTC, ni envoi FTP, ni ajout GPS
			warnings.add(context.getResources().getString(R.string.no_iptc_writing_or_ftp_sending_or_gps_adding_to_do));
		} else {
			//Il y a quelque chose à faire, pour le moins
			if(shooting.isWriteIptc() && (shooting.getIptcSet()==null || shooting.getIptcSet().getDatums()==null || shooting.getIptcSet().getDatums().size()==0)){
				//Il n'y a pas de métadonnées à inscrire
				warnings.add(context.getResources().getString(R.string.iptc_set_empty));
			}
			// Only checked when GPS tagging is requested. It looks at the GPS provider alone, not
			// network location.
			if(shooting.isAddGps() && !((LocationManager) context.getSystemService(Context.LOCATION_SERVICE)).isProviderEnabled(LocationManager.GPS_PROVIDER)){
				//Le GPS est désactivé
				warnings.add(context.getResources().getString(R.string.gps_inactive));
			}
			if(shooting.isSendToFtp()){
				//Vérifie que le serveur ftp est correctement défini.
				if(ftpServer==null){
					warnings.add(context.getResources().getString(R.string.no_ftp_server_selected));
				} else {
					// A config warning does not stop the live test below, so an invalid config can
					// yield several FTP warnings.
					if(!FTPUploader.isValidConfig(ftpServer, ftpServer.isAnonymous())){
						warnings.add(context.getResources().getString(R.string.ftp_server_is_not_correctly_set));
					}
					// The test result is read by its length. Three entries mean connection, login
					// and path; two mean connection and path. An array shorter than two adds no
					// warning.
					boolean[] result;
					if(!ftpServer.isAnonymous()){
						result = FTPUploader.testFtpServer(ftpServer);
					} else {
						result = FTPUploader.testAnonymousServer(ftpServer);
					}
					if(result.length>=2){
						if(!result[0]){
							warnings.add(context.getResources().getString(R.string.ftp_connection_failed));
						}
						if(result.length==3){
							if(!result[1]){
								warnings.add(context.getResources().getString(R.string.ftp_login_failed));
							}
							if(!result[2]){
								warnings.add(context.getResources().getString(R.string.ftp_path_failed));
							}
						} else if(result.length==2){
							if(!result[1]){
								warnings.add(context.getResources().getString(R.string.ftp_path_failed));
							}
						}
					}
				}
			}
		}
		return warnings;
	}
	
	@Override
	public void onCreate(){
		// loadLogs runs before the worker thread exists, so logEntries and skipEntries are filled
		// before any start command arrives.
		super.onCreate();
		
		Log.d("ProcessingService", "onCreate");
		
		loadLogs();
		
		// Background-priority thread whose looper backs the handler. onDestroy ends it through
		// handler.getLooper().
		HandlerThread thread = new HandlerThread(SERVICE_CLASS_NAME, Process.THREAD_PRIORITY_BACKGROUND);
		thread.start();
		
		looper = thread.getLooper();
		handler = new ProcessingServiceHandler(this, looper);
	}
	
	@Override
	public void onDestroy() {	
		Log.d("ProcessingService", "onDestroy");
		
		// unbindService throws for a connection that is not registered, hence the bound check.
		if (bound) {
			unbindService(locationConnection);
	    }
		
		// Ends the worker looper; messages still queued on it are dropped.
		handler.getLooper().quit();
		
		// Tells listeners the service stopped. The action is the class name and EXTRA_STATE is
		// STOPPED.
		Intent broadcastIntent = new Intent();
		broadcastIntent.setAction(SERVICE_CLASS_NAME);
		broadcastIntent.putExtra(EXTRA_STATE, STOPPED);
		sendBroadcast(broadcastIntent);
		
		//Log complet
		java.text.DateFormat dateFormat = java.text.DateFormat.getDateTimeInstance(java.text.DateFormat.MEDIUM,
	            java.text.DateFormat.MEDIUM, getResources().getConfiguration().locale);
			 Date now =  new Date();
		// Red banner with the localized stop text in upper case and the current date and time. It
		// is written to both user logs.
		String start = "<font color='#ff4444'>------------------------------------------------\n          "+getResources().getString(R.string.service_stopped).toUpperCase()+" "+dateFormat.format(now)+"\n------------------------------------------------</font>";
		
		appendToLog(USER_LOG_FILE_NAME,start);
		appendToLog(USER_LOG_DETAILED_FILE_NAME,start);
		// The stopped action also reposts the progress notice with the pending count. That notice
		// is cancelled only when nothing is pending, so a non-zero count stays visible.
		showNotification(NOTIFICATION_ACTION_STOPPED, -1, null);
		if(pendingCount==0) ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).cancel(NOTIFICATION_PROGRESS);
		super.onDestroy();
	}
	
	@Override
	public int onStartCommand (Intent intent, int flags, int startId){
		// Every start, including a redelivered one, recomputes state and restarts processing from
		// the intent extras.
		super.onStartCommand(intent, flags, startId);
		Log.d("ProcessingService", "onStartCommand");
		state = STATE_OBSERVING;
		
		// The shooting is only replaced when the extra is present. Otherwise the one from an
		// earlier start is kept.
		if(intent.hasExtra(SHOOTING)) shooting = intent.getParcelableExtra(SHOOTING);
		
		if(intent.hasExtra(URI_LIST)){
			//Fichiers à importer : leurs entrées éventuelles sont retirées des logs
			ArrayList uriList = intent.getParcelableArrayListExtra(URI_LIST);
			 
			boolean fileToAddLogWasEdited = false;
			boolean fileToSkipLogWasEdited = false;
			
			fileList = new ArrayList();
			
			int uriCount = uriList.size();
			// Null URIs, URIs without a scheme and schemes other than content or file are skipped,
			// so fileList can be shorter than the URI list.
			for(int i=0;i<uriCount;i++){
				Uri photoUri = (Uri) uriList.get(i);
				if(photoUri!=null){
					String scheme = photoUri.getScheme();
					if(scheme!=null){
						String filePath = null;
						// content URIs are resolved through the MediaStore DATA column, and a
						// failed lookup gives null, which drops the file.
						if(scheme.equals("content")){
							filePath = getFilePathFromUri(photoUri);
						} else if(scheme.equals("file")){
							filePath = photoUri.getPath();
						}
						if(filePath!=null && filePath.length()>0){
							// removeLinesStartingWith sits on the left of || so it runs for every
							// file, even after an earlier file already changed a log. Removing the
							// lines means isFileProcessed and isFileSkipped no longer match these
							// paths after the reload.
							fileToAddLogWasEdited = removeLinesStartingWith(LOG_FILE_NAME,filePath) || fileToAddLogWasEdited;
							fileToSkipLogWasEdited = removeLinesStartingWith(SKIP_FILE_NAME,filePath) || fileToSkipLogWasEdited;
							fileList.add(new File(filePath));
						}
					}
				}
			}
			
			// Set even when no URI resolved. In that case fileList is empty but not null.
			state = STATE_IMPORTING;
			// The maps are reloaded only when a log file actually lost lines.
			if(fileToAddLogWasEdited || fileToSkipLogWasEdited) loadLogs();
		}
		
		if(intent.hasExtra(FTP_SERVER)) ftpServer = intent.getParcelableExtra(FTP_SERVER);
		
		// Reset at each start, so GPS attempts are counted per run.
		gpsAttemptCount=0;
		
		// Announces the start to listeners with EXTRA_STATE set to STARTED.
		Intent broadcastIntent = new Intent();
		broadcastIntent.setAction(SERVICE_CLASS_NAME);
		broadcastIntent.putExtra(EXTRA_STATE, STARTED);
		sendBroadcast(broadcastIntent);
		
		//Log complet
		java.text.DateFormat dateFormat = java.text.DateFormat.getDateTimeInstance(java.text.DateFormat.MEDIUM,
	            java.text.DateFormat.MEDIUM, getResources().getConfiguration().locale);
			 Date now =  new Date();
		String start = "<font color='#a8d324' style='font-variant:small-caps;'>------------------------------------------------\n          "+getResources().getString(R.string.service_started).toUpperCase()+" "+dateFormat.format(now)+"\n------------------------------------------------</font>";
		
		appendToLog(USER_LOG_FILE_NAME,start);
		appendToLog(USER_LOG_DETAILED_FILE_NAME,start);
		
		// Nothing runs when there is no shooting, or when neither an observed folder nor an import
		// list is present. For example, observing with an empty image path skips everything.
		// Importing with a list runs even without a folder.
		if(shooting==null || (!(state==STATE_OBSERVING && shooting.getImgPath()!=null && shooting.getImgPath().length()>0) && !(state==STATE_IMPORTING && fileList!=null))){
			//Ni dossier à observer, ni fichiers à importer : rien à faire
		} else if((ftpServer==null || !FTPUploader.isValidConfig(ftpServer, ftpServer.isAnonymous())) && shooting.isSendToFtp()){
			//Envoi FTP demandé mais serveur absent ou mal configuré : rien à faire
		} else {
			
			// An empty image path leaves imageDirectory as it was.
			if(shooting.getImgPath()!=null && shooting.getImgPath().length()>0){
				imageDirectory = new File(shooting.getImgPath());
				if(!imageDirectory.isDirectory()) imageDirectory = null;
			}	
			
			if(shooting.isAddGps()){
				// A connection left from an earlier start is released before the new one.
				if(bound) { unbindService(locationConnection); bound = false; }
				locationConnection = new ProcessingServiceConnection(this);
				Intent locationIntent = new Intent(this, LocationService.class);
				// The update distance is always 0. The interval is multiplied by 1000, so a
				// setting of 10 becomes 10000. A negative interval or update count leaves that
				// extra out.
				locationIntent.putExtra("fr.dalrano.pressiptc.LocationService.EXTRA_UPDATE_DISTANCE", 0f);
				if(shooting.getGpsInterval()>=0) locationIntent.putExtra("fr.dalrano.pressiptc.LocationService.EXTRA_UPDATE_INTERVAL", shooting.getGpsInterval()*1000);
				if(shooting.getGpsUpdates()>=0) locationIntent.putExtra("fr.dalrano.pressiptc.LocationService.EXTRA_UPDATE_TO_WAIT", shooting.getGpsUpdates());
				bindService(locationIntent, locationConnection, BIND_AUTO_CREATE);
			}
			
			// The start id travels in arg1. handleMessage is called directly, so it runs on the
			// calling thread instead of being queued on the worker looper.
			Message msg = handler.obtainMessage();
			msg.arg1 = startId;
			handler.handleMessage(msg);
		}
		
		// Posted on every start command, including ones that found nothing to do.
		showNotification(NOTIFICATION_ACTION_STARTED, -1, null);
		// If the process is killed, the system restarts the service with the last intent,
		// restoring the shooting, file list and server.
		return START_REDELIVER_INTENT;
	}
	
	/**
	 * Returns the file path stored in the MediaStore DATA column for the URI, or null when no
	 * cursor comes back or the column cannot be read.
	 */
	private String getFilePathFromUri(Uri uri){
		String filePath = null;
		String[] proj = { MediaStore.Images.Media.DATA };
		// loadInBackground is called directly, so the query runs synchronously on the caller's
		// thread.
		Cursor cursor = new CursorLoader(getApplicationContext(),uri, proj, null, null, null).loadInBackground();
		if(cursor!=null){
            // On an empty cursor, moveToFirst fails and getString throws. That exception is caught
            // below and the method returns null.
            cursor.moveToFirst();
            try{
                   filePath = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
            } catch (Exception e ){
                   e.printStackTrace();
            }
            cursor.close();
		}
		return filePath;
	}
	
	/**
	 * Total GPS wait in milliseconds: the interval times 1000, times the update count when that
	 * count is not negative. For example, an interval of 5 and 3 updates give 15000; with updates
	 * at -1 the result is 5000; with no shooting it is 0.
	 */
	final long getWaitInterval(){
		long result = 0;
		if(shooting!=null){
			result = shooting.getGpsInterval()*1000;
			if(shooting.getGpsUpdates()>=0){
				result = result * shooting.getGpsUpdates();
			}
		}
		return result;
	}
	
	/*appendToLog : ajoute une ligne à la fin du fichier de log donné, en le créant si besoin*/
	final void appendToLog(String logName, String message){
		// The message is written as one line followed by the platform line separator. I/O failures
		// are printed and otherwise ignored.
		String logPath = getFilesDir().getAbsolutePath();
		
		File logFile = new File(logPath, logName);
		if(!logFile.exists()){
			try {
				logFile.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		if(logFile.exists()){
			BufferedWriter bw;
			try {
				bw = new BufferedWriter(new FileWriter(logFile,true));
				bw.append(message);
				bw.newLine();
				bw.flush();
				bw.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	
	/*Écrit dans le log donné la ligne du fichier avec ses marqueurs de traitement,
	 *en remplaçant la ligne existante ou en l'ajoutant à la fin*/
	void updateLog(String logName, String uri, HashMap entries){
		String logPath = getFilesDir().getAbsolutePath();
		
		File logFile = new File(logPath, logName);
		File newLogFile = new File(logPath, "new_"+logName);
		if(!logFile.exists()){
			try {
				logFile.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		if(!newLogFile.exists()){
			try {
				newLogFile.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		if(logFile.exists() && newLogFile.exists()){
			// Builds the flag suffix in a fixed order. For example, IPTC and FTP both true give
			// "###[IPTC,FTP]", so the written line is the path followed by that suffix.
			String flags = "###[";
			if(entries.containsKey("IPTC") && (Boolean) entries.get("IPTC")) flags+="IPTC";
			if(entries.containsKey("GPS") && (Boolean) entries.get("GPS")) {
				if(flags.length()>0) flags+=",";
				flags+="GPS";
			}
			if(entries.containsKey("RENAMED") && (Boolean) entries.get("RENAMED")) {
				if(flags.length()>0) flags+=",";
				flags+="RENAMED";
			}
			if(entries.containsKey("FTP") && (Boolean) entries.get("FTP")) {
				if(flags.length()>0) flags+=",";
				flags+="FTP";
			}
			if(entries.containsKey("THUMBNAIL") && (Boolean) entries.get("THUMBNAIL")) {
				if(flags.length()>0) flags+=",";
				flags+="THUMBNAIL";
			}
			if(entries.containsKey("DELETED") && (Boolean) entries.get("DELETED")) {
				if(flags.length()>0) flags+=",";
				flags+="DELETED";
			}
			flags+="]";
			
			try {
				BufferedReader br = new BufferedReader(new FileReader(logFile));
				// The new file is filled first, then it replaces the old log, so a partial write
				// never overwrites the original.
				BufferedWriter bw = new BufferedWriter(new FileWriter(newLogFile,true));
				
				// An empty log is not ready, so only the new entry is written.
				if(br.ready()){
					boolean logEntryAlreadyAdded = false;
					String line;
					while((line = br.readLine()) != null){
						// Every line starting with the path is replaced by the fresh entry. If no
						// line matches, the entry is appended once at the end.
						if(line.startsWith(uri)){
							bw.append(uri+flags);
							bw.newLine();
							logEntryAlreadyAdded = true;
						} else {
							bw.append(line);
							bw.newLine();
						}
					}
					if(!logEntryAlreadyAdded){
						bw.append(uri+flags);
						bw.newLine();
					}
				} else {
					bw.append(uri+flags);
					bw.newLine();
				}
				
				bw.flush();
				bw.close();
				br.close();
				
				// The old log is swapped out by deleting it and renaming the temporary file to the
				// original name.
				logFile.delete();
				newLogFile.renameTo(new File(logPath, logName));
			} catch (IOException e1) {
				e1.printStackTrace();
			}
		}
	}
	
	void showNotification(int action, int progress, String extra){
		// The extra text, when present, is put before the pending count in the progress text.
		String logMessage = "";
		if(extra!=null) logMessage+=extra+"\n";
		int count = 0;
		// Clamps the icon level into 0..NOTIFICATION_MAX_ICONS. For example, pendingCount 8 gives
		// 5 and -1 gives 0, while the text still shows the raw count.
		if(pendingCount>=0) count = pendingCount;
		if(count>=NOTIFICATION_MAX_ICONS) count=NOTIFICATION_MAX_ICONS;
		
		Notification.Builder mBuilder = new Notification.Builder(this);
		mBuilder.setLargeIcon(BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher));
		
		NotificationManager mNotificationManager =(NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		
		switch(action){
			case NOTIFICATION_ACTION_STARTED:
				mBuilder.setSmallIcon(R.drawable.ic_notif_start)
				.setContentTitle(getResources().getString(R.string.title_notification_service_started))
				.setContentText(getResources().getString(R.string.title_notification_service_started));
				mNotificationManager.notify(NOTIFICATION_STATE, mBuilder.build());
			break;
			case NOTIFICATION_ACTION_PROGRESS:
				mBuilder.setSmallIcon(R.drawable.ic_notif_pending_files, count)
				.setContentTitle(getResources().getString(R.string.title_notification_service_progress))
				.setContentText(logMessage+getResources().getString(R.string.processing_service_pending_files)+" : "+pendingCount);
				// A progress of 0..100 shows a determinate bar. A negative value shows an
				// indeterminate bar only while files are pending.
				if(progress>=0){
					mBuilder.setProgress(100, progress, false);
				} else {//Pas d'avancement
					mBuilder.setProgress(0,0,(pendingCount>0));
				}
				mNotificationManager.notify(NOTIFICATION_PROGRESS, mBuilder.build());
			break;
			case NOTIFICATION_ACTION_STOPPED:
				mBuilder.setSmallIcon(R.drawable.ic_notif_stop)
				.setContentTitle(getResources().getString(R.string.title_notification_service_stopped))
				.setContentText(getResources().getString(R.string.title_notification_service_stopped));
				mNotificationManager.notify(NOTIFICATION_STATE, mBuilder.build());
				// The same builder is reused, so the progress notice reposted here carries the
				// pending count with no bar.
				mBuilder.setSmallIcon(R.drawable.ic_notif_pending_files, count)
				.setContentTitle(getResources().getString(R.string.title_notification_service_progress))
				.setContentText(logMessage+getResources().getString(R.string.processing_service_pending_files)+" : "+pendingCount);
				mBuilder.setProgress(0,0,false);
				mNotificationManager.notify(NOTIFICATION_PROGRESS, mBuilder.build());
			break;
			case NOTIFICATION_ACTION_FTP_UPLOAD_ERROR:
				// Each call raises the running error count, which feeds both the badge number and
				// the text. For example, on the third call "##count##" in the message becomes "3".
				ftpErrorCount++;
				String content = getResources().getString(R.string.ftp_transfer_error_count_msg);
				content = content.replaceAll("\\#\\#count\\#\\#", ""+ftpErrorCount);
				mBuilder.setSmallIcon(R.drawable.ic_notif_warning)
				.setContentTitle(getResources().getString(R.string.title_notification_service_ftp_upload_error))
				.setContentText(content)
				.setNumber(ftpErrorCount)
				.setVibrate(new long[]{200,200,200,200,200,200});
				mNotificationManager.notify(NOTIFICATION_FTP_UPLOAD_ERROR, mBuilder.build());
			break;
		}
	}
	
	/*Supprime du log donné les lignes commençant par le motif.
	 *Renvoie true si au moins une ligne a été supprimée*/
	private boolean removeLinesStartingWith(String logName, String pattern){
		// Returns true only when at least one line starting with the pattern was dropped. The log
		// is rewritten through the temporary file in any case.
		boolean result = false;
		
		String logPath = getFilesDir().getAbsolutePath();
		File logFile = new File(logPath, logName);
		File newLogFile = new File(logPath, "new_"+logName);
		if(!logFile.exists()){
			try {
				logFile.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		if(!newLogFile.exists()){
			try {
				newLogFile.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		if(logFile.exists() && newLogFile.exists()){
			try {
				BufferedReader br = new BufferedReader(new FileReader(logFile));
				BufferedWriter bw = new BufferedWriter(new FileWriter(newLogFile,true));
				
				// An empty log is not ready, so the result stays false but the empty log is still
				// swapped.
				if(br.ready()){
					String line;
					boolean lineRemoved = false;
					while((line = br.readLine()) != null){
						if(line.startsWith(pattern)){
							lineRemoved = true;
						} else {
							bw.append(line);
							bw.newLine();
						}
					}
					result = lineRemoved;
				} else {
					result = false;
				}
				bw.flush();
				bw.close();
				br.close();
				
				logFile.delete();
				newLogFile.renameTo(new File(logPath, logName));
			} catch (IOException e1) {
				e1.printStackTrace();
			}
		}
		
		return result;
	}
	
	/*loadLogs() charge en mémoire les fichiers de log des fichiers traités et des fichiers à ignorer.*/
	private void loadLogs(){
		logEntries = new HashMap();
		skipEntries = new HashMap();
		
		String logPath = getFilesDir().getAbsolutePath();
		File logFile = new File(logPath,LOG_FILE_NAME);
		// renamedCount is recomputed from the log on every load, one per line carrying RENAMED.
		renamedCount = 0;
		if(logFile.exists()) {
			BufferedReader reader;
			try {
				reader = new BufferedReader(new FileReader(logFile));
				while(reader.ready()){
					String line = reader.readLine();
					// For example, "/sdcard/a.jpg###[IPTC,RENAMED]" splits into the path and
					// "[IPTC,RENAMED]". Stripping the brackets leaves IPTC and RENAMED, both set
					// to true.
					String[] tokens = line.split("\\#\\#\\#");
					if(tokens[0]!=null && tokens[0].length()>0){
						HashMap flags = new HashMap();
						if(tokens[1].length()>0){
							// The first and last characters, the brackets, are cut off before
							// splitting on commas. Unknown or empty names are ignored.
							String[] infos = tokens[1].substring(1,tokens[1].length()-1).split(",");
							for(String info: infos){
								if(info.equals("IPTC")) flags.put("IPTC", true);
								else if(info.equals("GPS")) flags.put("GPS", true);
								else if(info.equals("RENAMED")) {
									flags.put("RENAMED", true);
									renamedCount=renamedCount+1;
								} else if(info.equals("FTP")) flags.put("FTP", true);
								else if(info.equals("THUMBNAIL")) flags.put("THUMBNAIL", true);
								else if(info.equals("DELETED")) flags.put("DELETED", true);
							}
						}
						// A repeated path keeps the flags of its last line.
						logEntries.put(tokens[0], flags);
					}
				}
				reader.close();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		File skipFile = new File(logPath,SKIP_FILE_NAME);
		if(skipFile.exists()){
			BufferedReader reader;
			try {
				reader = new BufferedReader(new FileReader(skipFile));
				// The skip file is parsed the same way, but RENAMED lines here do not count toward
				// renamedCount.
				while(reader.ready()){
					String line = reader.readLine();
					String[] tokens = line.split("\\#\\#\\#");
					if(tokens[0]!=null && tokens[0].length()>0){
						HashMap flags = new HashMap();
						if(tokens[1].length()>0){
							String[] infos = tokens[1].substring(1,tokens[1].length()-1).split(",");
							for(String info: infos){
								if(info.equals("IPTC")) flags.put("IPTC", true);
								else if(info.equals("GPS")) flags.put("GPS", true);
								else if(info.equals("RENAMED")) flags.put("RENAMED", true);
								else if(info.equals("FTP")) flags.put("FTP", true);
								else if(info.equals("THUMBNAIL")) flags.put("THUMBNAIL", true);
								else if(info.equals("DELETED")) flags.put("DELETED", true);
							}
						}
						skipEntries.put(tokens[0], flags);
					}
				}
				reader.close();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	
	/*isFileProcessed() Vérifie que le fichier a déjà été traité par le service 
	 *au moins dans les limites fixées par la demande en cours.
	 *La méthode renvoie false s'il ne l'a jamais été
	 *et true s'il l'a été au moins avec les instructions demandées*/
	boolean isFileProcessed(File file){
		boolean result = false;
		// A path absent from the flag log is never processed. A logged path counts as processed
		// when there is no shooting.
		if(logEntries!=null && logEntries.containsKey(file.getAbsolutePath())){
			HashMap tags = logEntries.get(file.getAbsolutePath());
			result = true;
			if(shooting!=null){
				// The checks form an else-if chain, so only the first requested task found missing
				// decides. For example, a shooting that writes IPTC against a line flagged only
				// GPS returns false.
				if(shooting.isWriteIptc() && shooting.getIptcSet()!=null && shooting.getIptcSet().getDatums()!=null && (!tags.containsKey("IPTC") || !(Boolean) tags.get("IPTC"))) {
					result = false;
				} else if(shooting.isAddGps() && shooting.isWaitGps() && (!tags.containsKey("GPS") || !(Boolean) tags.get("GPS"))) {
					result = false;
				} else if(shooting.isSendToFtp()){
						if(!tags.containsKey("FTP") || !(Boolean) tags.get("FTP")){
							result = false;
						} else if(shooting.getImgName()!=null && shooting.getImgName().length()>0 && (!tags.containsKey("RENAMED") || !(Boolean) tags.get("RENAMED"))){
							result = false;
						} else if(shooting.isKeepThumbnail() && (!tags.containsKey("THUMBNAIL") || !(Boolean) tags.get("THUMBNAIL"))){
							result = false;
						} else if(shooting.isDeleteTransferred() && (!tags.containsKey("DELETED") || !(Boolean) tags.get("DELETED"))){
							result = false;
					}
				}
			}
			
		}
		return result;
	}
	
	/*isFileSkipped renvoie true si le fichier a été demandé pour être ignoré*/
	boolean isFileSkipped(File file){
		// Only the presence of the path counts; the flags stored for it are ignored.
		return (skipEntries!=null && skipEntries.containsKey(file.getAbsolutePath()));
	}
	
	/*enableWifiAp() active le point d'accès Wifi s'il ne l'est pas déjà,
	 *via les méthodes cachées de WifiManager appelées par réflexion*/
	final void enableWifiAp(){
		
		WifiManager wifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
		
		Method[] methods = wifiManager.getClass().getDeclaredMethods();
		
		Method isWifiApEnabledmethod = null;
		Method setWifiApEnabledmethod = null;
		
		// Methods are matched by name only. When several share a name, the last one listed is
		// kept.
		for (Method method : methods) {
			if (method.getName().equals("isWifiApEnabled")){
				isWifiApEnabledmethod = method;
			}
			if (method.getName().equals("setWifiApEnabled")){
				setWifiApEnabledmethod = method;
			}
		}
		
		if(isWifiApEnabledmethod!=null && setWifiApEnabledmethod!=null){
			boolean wifiApOn = false;
			try {
				// If this call fails, wifiApOn stays false and enabling is attempted anyway.
				wifiApOn = (Boolean) isWifiApEnabledmethod.invoke(wifiManager, new Object[0]);
			} catch (Exception e) {
				e.printStackTrace();
			}
			if(!wifiApOn){
				try {
					// The first argument is passed as null and the second as true.
					setWifiApEnabledmethod.invoke(wifiManager, null, true);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}	
		}
	}
}
