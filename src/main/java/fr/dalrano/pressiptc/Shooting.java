/*
 * Holds the settings of one shooting (image folder and name, template and FTP server ids, an
 * IptcSet, transfer and GPS options, a creation time) and stores them as a row of the SQLite table
 * Shooting through a DatabaseHelper. An id of -1 marks an object not yet stored: save() then
 * inserts it and adopts the new row id, and later saves update that row. loadByName and loadById
 * fill the fields from one row, and the object can also be passed between components as a
 * Parcelable. The Context is not parcelled, so an unparcelled instance needs setContext before its
 * first database call, or that call reports failure.
 */
package fr.dalrano.pressiptc;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.os.Parcel;
import android.os.Parcelable;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class Shooting implements Parcelable {

	/**
	 * Used only to build the DatabaseHelper; if it is null and no helper exists yet, every save
	 * and load fails without touching the database.
	 */
	private Context context;
	/**
	 * Stays -1 until a row is inserted or loaded; save() reads it to choose between insert and
	 * update.
	 */
	private long id = -1;
	private String name = "";
	private String imgPath = "";
	private String imgName = "";
	private long templateId = -1;
	private long ftpServerId = -1;
	private IptcSet iptcSet;
	private long count = -1;
	private boolean writeIptc = false;
	private boolean deleteTransferred = false;
	private boolean keepThumbnail = false;
	private boolean sendToFtp = false;

	private boolean checkAccessPoint = false;
	private boolean addGps = false;
	private boolean waitGps = true;
	/**
	 * These defaults, 2 and 15, are also what the loaders substitute when the stored column holds
	 * -1.
	 */
	private int gpsUpdates = 2;
	private int gpsInterval = 15;

	/**
	 * Milliseconds since the epoch, stamped by insert only while still -1, then kept through
	 * updates and loads.
	 */
	private long timestamp = -1;
	/**
	 * Created lazily by openDatabase and kept after closeDatabase, so later calls reuse the same
	 * helper, which reopens its database on demand.
	 */
	private DatabaseHelper dbHelper;

	public Shooting(Context context) {
		this.context = context;
	}

	public Shooting(Context context, String name) {
		this.context = context;
		this.name = name;
	}

	/**
	 * Reads back what writeToParcel wrote, by position: 5 longs, 2 ints, 3 strings, 7 booleans,
	 * then the IptcSet, in that order and with the same element order inside each array. context
	 * and dbHelper stay null.
	 */
	public Shooting(Parcel parcel) {
		long[] longData = new long[5];
		parcel.readLongArray(longData);
		id = longData[0];
		templateId = longData[1];
		ftpServerId = longData[2];
		count = longData[3];
		timestamp = longData[4];
		int[] intData = new int[2];
		parcel.readIntArray(intData);
		gpsUpdates = intData[0];
		gpsInterval = intData[1];
		String[] stringData = new String[3];
		parcel.readStringArray(stringData);
		name = stringData[0];
		imgPath = stringData[1];
		imgName = stringData[2];
		boolean[] boolData = new boolean[7];
		parcel.readBooleanArray(boolData);
		writeIptc = boolData[0];
		deleteTransferred = boolData[1];
		keepThumbnail = boolData[2];
		sendToFtp = boolData[3];
		checkAccessPoint = boolData[4];
		addGps = boolData[5];
		waitGps = boolData[6];
		iptcSet = parcel.readParcelable(IptcSet.class.getClassLoader());
	}

	public Context getContext() {
		return context;
	}

	public void setContext(Context context) {
		this.context = context;
	}

	public long getId() {
		return id;
	}

	public void setName(String name) {
		this.name = name;
	}
	
	public void setImgPath(String imgPath) {
		this.imgPath = imgPath;
	}
	
	public String getImgPath() {
		return imgPath;
	}
	
	public void setImgName(String imgName) {
		this.imgName = imgName;
	}
	
	public String getImgName() {
		return imgName;
	}

	public void setTemplateId(long templateId) {
		this.templateId = templateId;
	}

	public long getTemplateId() {
		return templateId;
	}

	public void setFtpServerId(long ftpServerId) {
		this.ftpServerId = ftpServerId;
	}

	public long getFtpServerId() {
		return ftpServerId;
	}

	public void setIptcSet(IptcSet iptcSet) {
		this.iptcSet = iptcSet;
	}

	public IptcSet getIptcSet() {
		return iptcSet;
	}

	public void setCount(long count) {
		this.count = count;
	}

	public long getCount() {
		return count;
	}

	public void setWriteIptc(boolean writeIptc) {
		this.writeIptc = writeIptc;
	}

	public boolean isWriteIptc() {
		return writeIptc;
	}

	public void setDeleteTransferred(boolean deleteTransferred) {
		this.deleteTransferred = deleteTransferred;
	}

	public boolean isDeleteTransferred() {
		return deleteTransferred;
	}

	public void setKeepThumbnail(boolean keepThumbnail) {
		this.keepThumbnail = keepThumbnail;
	}

	public boolean isKeepThumbnail() {
		return keepThumbnail;
	}

	public void setCheckAccessPoint(boolean checkAccessPoint) {
		this.checkAccessPoint = checkAccessPoint;
	}

	public boolean isCheckAccessPoint() {
		return checkAccessPoint;
	}

	public void setAddGps(boolean addGps) {
		this.addGps = addGps;
	}

	public boolean isAddGps() {
		return addGps;
	}

	public void setWaitGps(boolean waitGps) {
		this.waitGps = waitGps;
	}

	public boolean isWaitGps() {
		return waitGps;
	}

	public void setGpsUpdates(int gpsUpdates) {
		this.gpsUpdates = gpsUpdates;
	}

	public int getGpsUpdates() {
		return gpsUpdates;
	}

	public void setGpsInterval(int gpsInterval) {
		this.gpsInterval = gpsInterval;
	}

	public int getGpsInterval() {
		return gpsInterval;
	}

	public void setSendToFtp(boolean sendToFtp) {
		this.sendToFtp = sendToFtp;
	}

	public boolean isSendToFtp() {
		return sendToFtp;
	}

	/**
	 * Builds the helper from context on first use; returns false only when there is neither a
	 * helper nor a context.
	 */
	private boolean openDatabase() {
		if(dbHelper == null && context != null) {
			dbHelper = new DatabaseHelper(context);
		}
		return (dbHelper != null);
	}
	
	/**
	 * Closes the helper's database but keeps the reference, so openDatabase does not create a new
	 * helper.
	 */
	private void closeDatabase() {
		if(dbHelper != null) dbHelper.close();
	}
	
	/**
	 * True only for an existing, readable and writable directory; a null or empty imgPath gives
	 * false. From API level 19, a path under any SECONDARY_STORAGE entry also gives false,
	 * whatever its permissions.
	 */
	public boolean isImgPathWritable() {
		boolean isExternal = false;
		String sPaths = null;
		if(imgPath != null && imgPath.length() > 0) {
			// Below API level 19 the secondary-storage test is skipped entirely.
			if(Build.VERSION.SDK_INT < 19) {
				File f = new File(imgPath);
				if(f.exists() && f.isDirectory() && f.canRead() && f.canWrite()) {
					return true;
				} else {
					return false;
				}
			}
			// Paths on secondary storage are not considered writable
			sPaths = System.getenv("SECONDARY_STORAGE");
			// The variable lists mount points joined by File.pathSeparator, and each is checked as
			// a plain string prefix. Example: with "/storage/sdcard1:/storage/usbotg" and imgPath
			// "/storage/sdcard1/DCIM", the first entry matches and the result is false.
			if(sPaths != null && sPaths.length() > 0) {
				String[] paths = sPaths.split(File.pathSeparator);
				for(String path:paths) {
					if(imgPath.startsWith(path)) {
						isExternal = true;
						break;
					}
				}
			}
			if(!isExternal) {
				File f = new File(imgPath);
				if(f.exists() && f.isDirectory() && f.canRead() && f.canWrite()) {
					return true;
				} else {
					return false;
				}
			} else {
				return false;
			}
		} else {
			return false;
		}
	}

	/**
	 * Save a shooting in the database: inserts it when it has no id yet, updates it otherwise.
	 * 
	 * @return For an insert, the id of the shooting in database, or 0 if it could not be inserted.
	 * 			For an update, the number of updated rows.
	 * 			-1 if the database could not be opened.
	 */
	public int save() {
		// A failed insert leaves id at -1, so calling save again retries the insert rather than
		// updating.
		return ((id == -1) ? insert() : update());
	}

	/**
	 * Writes every field as a new row. On success it stores the row id in id and returns it cast
	 * to int; it returns 0 when SQLite rejects the row and -1 when no helper could be opened.
	 */
	private int insert() {
		int result = -1;
		if(openDatabase()) {
			// A timestamp already set, for example one carried in a parcel, is kept as it is.
			if(timestamp == -1) {
				timestamp = System.currentTimeMillis();
			}
			SQLiteDatabase db = dbHelper.getWritableDatabase();
			ContentValues data = new ContentValues();
			data.put("name", name);
			data.put("img_path", imgPath);
			data.put("img_name", imgName);
			data.put("templateId", templateId);
			data.put("ftpServerId", ftpServerId);
			JSONObject jData = buildIptcJson();
			// With no IptcSet the column is stored as NULL, which the loaders skip.
			data.put("data", ((jData != null)?jData.toString():null));
			data.put("count", count);
			// Booleans are stored as 1 or 0, the value the loaders compare against.
			data.put("write_iptc", writeIptc);
			data.put("delete_transferred", deleteTransferred);
			data.put("keep_thumbnail", keepThumbnail);
			data.put("send_to_ftp", sendToFtp);
			data.put("check_ap", checkAccessPoint);
			data.put("add_gps", addGps);
			data.put("wait_gps", waitGps);
			data.put("gps_updates", gpsUpdates);
			data.put("gps_interval", gpsInterval);
			data.put("time", timestamp);
			long res = db.insert("Shooting", null, data);
			closeDatabase();
			// SQLiteDatabase.insert reports failure with -1, which is mapped to 0, keeping -1 for
			// the case of no helper.
			if(res == -1) {
				result = 0;
			} else {
				id = res;
				// Example: new row id 42 sets id to 42 and returns 42.
				result = (int)id;
			}
		}
		return result;
	}

	/**
	 * Rewrites every column of the row whose id equals this.id, including time with the unchanged
	 * timestamp. Returns the number of rows changed, 0 if no row has that id, or -1 if no helper
	 * could be opened.
	 */
	private int update() {
		int result = -1;
		if(openDatabase()) {
			SQLiteDatabase db = dbHelper.getWritableDatabase();
			ContentValues data = new ContentValues();
			data.put("name", name);
			data.put("img_path", imgPath);
			data.put("img_name", imgName);
			data.put("templateId", templateId);
			data.put("ftpServerId", ftpServerId);
			JSONObject jsonData = buildIptcJson();
			data.put("data", ((jsonData != null)?jsonData.toString():null));
			data.put("count", count);
			data.put("write_iptc", writeIptc);
			data.put("delete_transferred", deleteTransferred);
			data.put("keep_thumbnail", keepThumbnail);
			data.put("send_to_ftp", sendToFtp);
			data.put("check_ap", checkAccessPoint);
			data.put("add_gps", addGps);
			data.put("wait_gps", waitGps);
			data.put("gps_updates", gpsUpdates);
			data.put("gps_interval", gpsInterval);
			data.put("time", timestamp);
			result = db.update("Shooting", data, "id = ?", new String[]{id+""});
			closeDatabase();
		}
		return result;
	}

	/**
	 * Returns null when no IptcSet is attached.
	 */
	private JSONObject buildIptcJson() {
		JSONObject jsonData = null;
		if(iptcSet != null) {
			jsonData = iptcSet.toJson();
		}
		return jsonData;
	}

	/**
	 * Copies the first row whose name equals shootingName into the fields and returns true. It
	 * returns false, changing nothing, for a null or empty name, when no helper opens, or when no
	 * row matches. A column absent from the result leaves its field unchanged.
	 */
	public boolean loadByName(String shootingName) {
		boolean result = false;
		if(shootingName != null && shootingName.length() > 0 && openDatabase()) {
			Cursor cursor = dbHelper.getReadableDatabase().rawQuery("SELECT * FROM Shooting WHERE name = ?;", new String[]{shootingName});
			if(cursor.moveToFirst()) {
				// A row without an id column is rejected: nothing is copied and false is returned.
				if(cursor.getColumnIndex("id") != -1) {
					id = cursor.getLong(cursor.getColumnIndex("id"));
	
					if(cursor.getColumnIndex("name") != -1) {
						name = cursor.getString(cursor.getColumnIndex("name"));
					}
					if(cursor.getColumnIndex("img_path") != -1) {
						imgPath = cursor.getString(cursor.getColumnIndex("img_path"));
					}
					if(cursor.getColumnIndex("img_name") != -1) {
						imgName = cursor.getString(cursor.getColumnIndex("img_name"));
					}
					if(cursor.getColumnIndex("templateId") != -1) {
						templateId = cursor.getLong(cursor.getColumnIndex("templateId"));
					}
					if(cursor.getColumnIndex("ftpServerId") != -1) {
						ftpServerId = cursor.getLong(cursor.getColumnIndex("ftpServerId"));
					}
					// A NULL data column keeps the current iptcSet; otherwise it is replaced by a
					// new set filled from the stored JSON.
					if(cursor.getColumnIndex("data") != -1 && cursor.getString(cursor.getColumnIndex("data")) != null) {
						iptcSet = new IptcSet();
						try {
							JSONObject jObj = new JSONObject(cursor.getString(cursor.getColumnIndex("data")));
							iptcSet.fromJson(jObj);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					if(cursor.getColumnIndex("count") != -1) {
						// Read as int, then widened to long.
						count = (long)(cursor.getInt(cursor.getColumnIndex("count")));
					}
					if(cursor.getColumnIndex("write_iptc") != -1) {
						// Any stored value other than 1 reads as false; the same holds for the
						// flags below.
						writeIptc = cursor.getInt(cursor.getColumnIndex("write_iptc")) == 1;
					}
					if(cursor.getColumnIndex("delete_transferred") != -1) {
						deleteTransferred = cursor.getInt(cursor.getColumnIndex("delete_transferred")) == 1;
					}
					if(cursor.getColumnIndex("keep_thumbnail") != -1) {
						keepThumbnail = cursor.getInt(cursor.getColumnIndex("keep_thumbnail")) == 1;
					}
					if(cursor.getColumnIndex("send_to_ftp") != -1) {
						sendToFtp = cursor.getInt(cursor.getColumnIndex("send_to_ftp")) == 1;
					}
					if(cursor.getColumnIndex("check_ap") != -1) {
						checkAccessPoint = cursor.getInt(cursor.getColumnIndex("check_ap")) == 1;
					}
					if(cursor.getColumnIndex("add_gps") != -1) {
						addGps = cursor.getInt(cursor.getColumnIndex("add_gps")) == 1;
					}
					if(cursor.getColumnIndex("wait_gps") != -1) {
						waitGps = (cursor.getInt(cursor.getColumnIndex("wait_gps")) == 1);
					}
					if(cursor.getColumnIndex("gps_updates") != -1) {
						this.gpsUpdates = cursor.getInt(cursor.getColumnIndex("gps_updates"));
						// A stored -1 maps back to the default of 2, as -1 maps to 15 for the
						// interval below.
						if(this.gpsUpdates == -1) this.gpsUpdates = 2;
					}
					if(cursor.getColumnIndex("gps_interval") != -1) {
						this.gpsInterval = cursor.getInt(cursor.getColumnIndex("gps_interval"));
						if(this.gpsInterval == -1) this.gpsInterval = 15;
					}
					if(cursor.getColumnIndex("time") != -1) {
						timestamp = cursor.getLong(cursor.getColumnIndex("time"));
					}
					result = true;
				}
			}
			// Closed after both the found and not-found cases.
			cursor.close();
			closeDatabase();
		}
		return result;
	}

	/**
	 * Same column mapping as loadByName, but the row is chosen by id. Ids of 0 or below, including
	 * the unsaved -1, return false without opening the database.
	 */
	public boolean loadById(long shootingId) {
		boolean result = false;
		if(shootingId > 0 && openDatabase()) {
			Cursor cursor = dbHelper.getReadableDatabase().rawQuery("SELECT * FROM Shooting WHERE id = ?;", new String[]{shootingId+""});
			if(cursor.moveToFirst()) {
				if(cursor.getColumnIndex("id") != -1) {
					id = cursor.getLong(cursor.getColumnIndex("id"));
	
					if(cursor.getColumnIndex("name") != -1) {
						name = cursor.getString(cursor.getColumnIndex("name"));
					}
					if(cursor.getColumnIndex("img_path") != -1) {
						imgPath = cursor.getString(cursor.getColumnIndex("img_path"));
					}
					if(cursor.getColumnIndex("img_name") != -1) {
						imgName = cursor.getString(cursor.getColumnIndex("img_name"));
					}
					if(cursor.getColumnIndex("templateId") != -1) {
						templateId = cursor.getLong(cursor.getColumnIndex("templateId"));
					}
					if(cursor.getColumnIndex("ftpServerId") != -1) {
						ftpServerId = cursor.getLong(cursor.getColumnIndex("ftpServerId"));
					}
					if(cursor.getColumnIndex("data") != -1 && cursor.getString(cursor.getColumnIndex("data")) != null) {
						iptcSet = new IptcSet();
						try {
							JSONObject jObj = new JSONObject(cursor.getString(cursor.getColumnIndex("data")));
							iptcSet.fromJson(jObj);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					if(cursor.getColumnIndex("count") != -1) {
						count = (long)(cursor.getInt(cursor.getColumnIndex("count")));
					}
					if(cursor.getColumnIndex("write_iptc") != -1) {
						writeIptc = cursor.getInt(cursor.getColumnIndex("write_iptc")) == 1;
					}
					if(cursor.getColumnIndex("delete_transferred") != -1) {
						deleteTransferred = cursor.getInt(cursor.getColumnIndex("delete_transferred")) == 1;
					}
					if(cursor.getColumnIndex("keep_thumbnail") != -1) {
						keepThumbnail = cursor.getInt(cursor.getColumnIndex("keep_thumbnail")) == 1;
					}
					if(cursor.getColumnIndex("send_to_ftp") != -1) {
						sendToFtp = cursor.getInt(cursor.getColumnIndex("send_to_ftp")) == 1;
					}
					if(cursor.getColumnIndex("check_ap") != -1) {
						checkAccessPoint = cursor.getInt(cursor.getColumnIndex("check_ap")) == 1;
					}
					if(cursor.getColumnIndex("add_gps") != -1) {
						addGps = cursor.getInt(cursor.getColumnIndex("add_gps")) == 1;
					}
					if(cursor.getColumnIndex("wait_gps") != -1) {
						this.waitGps = (cursor.getInt(cursor.getColumnIndex("wait_gps")) == 1);
					}
					if(cursor.getColumnIndex("gps_updates") != -1) {
						this.gpsUpdates = cursor.getInt(cursor.getColumnIndex("gps_updates"));
						if(this.gpsUpdates == -1) this.gpsUpdates = 2;
					}
					if(cursor.getColumnIndex("gps_interval") != -1) {
						this.gpsInterval = cursor.getInt(cursor.getColumnIndex("gps_interval"));
						if(this.gpsInterval == -1) this.gpsInterval = 15;
					}
					if(cursor.getColumnIndex("time") != -1) {
						this.timestamp = cursor.getLong(cursor.getColumnIndex("time"));
					}
					result = true;
				}
			}
			cursor.close();
			closeDatabase();
		}
		return result;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		long[] longData = {id, templateId, ftpServerId, count, timestamp};
		dest.writeLongArray(longData);
		int[] intData = {gpsUpdates, gpsInterval};
		dest.writeIntArray(intData);
		String[] stringData = {name, imgPath, imgName};
		dest.writeStringArray(stringData);
		boolean[] boolData = {writeIptc, deleteTransferred, keepThumbnail, sendToFtp, checkAccessPoint, addGps, waitGps};
		dest.writeBooleanArray(boolData);
		dest.writeParcelable(iptcSet, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
	}

	/**
	 * Used by Parcel readers to rebuild instances through the Parcel constructor.
	 */
	public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {  
		@Override
		public Shooting createFromParcel(Parcel source) {  
			return new Shooting(source);  
		}

		@Override
		public Shooting[] newArray(int size) {
			return new Shooting[size];
		}
	};

	@Override
	public String toString() {
		// Multi-line dump, one "name : value" per line, of every field except context and
		// dbHelper.
		return "id : " + id + "\n"
				+ "name : " + name + "\n"
				+ "imgPath : " + imgPath + "\n"
				+ "imgName : " + imgName + "\n"
				+ "count : " + count + "\n"
				+ "templateId : " + templateId + "\n"
				+ "ftpServerId : " + ftpServerId + "\n"
				+ "iptcSet : " + ((iptcSet != null)?iptcSet.toString():"null") + "\n"
				+ "writeIptc : " + writeIptc + "\n"
				+ "deleteTransferred : " + deleteTransferred + "\n"
				+ "keepThumbnail : " + keepThumbnail + "\n"
				+ "sendToFTP : " + sendToFtp + "\n"
				+ "checkAccessPoint : " + checkAccessPoint + "\n"
				+ "addGPSLocation : " + addGps + "\n"
				+ "waitGPSLocation : " + waitGps + "\n"
				+ "gpsUpdatesToWait : " + gpsUpdates + "\n"
				+ "gpsUpdatesInterval : " + gpsInterval + "\n"
				+ "timestamp : " + timestamp + "\n"
				;
	}
}
