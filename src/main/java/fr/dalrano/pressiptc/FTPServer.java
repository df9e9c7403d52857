/*
 * Model of one FTP server row in the FtpServer table: an id, a display name, a creation time and a
 * JSON object of string settings stored in the data column. save() chooses insert or update from
 * the id, and loadById and listServers fill objects back from rows. Database access goes through a
 * DatabaseHelper created lazily from the context and closed after each operation. The object can
 * also be passed in a Parcel as a long array [id, timestamp] followed by a string array [name,
 * json].
 */
package fr.dalrano.pressiptc;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class FTPServer implements Parcelable {

	public static final Creator CREATOR = new FTPServerCreator();

	/**
	 * -1 means the server has no row yet; save() inserts in that case and updates otherwise.
	 */
	private long id = -1;
	private String name = ""; // an user friendly name for the FTP server
	/**
	 * Stays -1 until insert stamps the current time in milliseconds or a row supplies it.
	 */
	private long timestamp = -1;
	/**
	 * Per-key settings, written by setData and read by getData; may be null when nothing was set
	 * or the stored JSON failed to parse.
	 */
	private JSONObject jsonData;

	/**
	 * Created by ensureDb only when a context exists.
	 */
	private DatabaseHelper dbHelper;
	private Context context;

	public FTPServer(Context context) {
		super();
		this.context = context;
	}

	public FTPServer(Context context, long id, String name) {
		super();
		this.context = context;
		this.id = id;
		this.name = name;
	}

	/**
	 * Reads in exactly the order writeToParcel writes, and both arrays must have length 2 to
	 * match. No context is set, so ensureDb fails and save and loadById report failure (-1 or
	 * false) for an object built here.
	 */
	public FTPServer(Parcel source) {
		long[] idTimestamp = new long[2];
		source.readLongArray(idTimestamp);
		this.id = idTimestamp[0];
		this.timestamp = idTimestamp[1];

		String[] nameJsonData = new String[2];
		source.readStringArray(nameJsonData);
		this.name = nameJsonData[0];
		String jsonDataString = nameJsonData[1];

		try {
			jsonData = new JSONObject(jsonDataString);

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}	

	/**
	 * Returns the number of deleted rows, 0 when no row has that id; it uses its own helper, not
	 * an instance's.
	 */
	public static int deleteServer(Context ctxt, long id) {
		DatabaseHelper helper = new DatabaseHelper(ctxt);
		SQLiteDatabase db = helper.getWritableDatabase();

		int rowsCount = 0;

		rowsCount = db.delete("FtpServer", "id = ?", new String[] { id+"" });
		helper.close();

		return rowsCount;
	}

	public static List listServers(Context ctxt, String orderBy, String order) {
		List<FTPServer> servers = new ArrayList<FTPServer>();

		// Only the literals "time"/"name" and "ASC"/"DESC" are let into the formatted SQL;
		// anything else becomes "time" and "DESC", because column names and sort direction cannot
		// be bound as parameters.
		if ( ! (orderBy == "time" || orderBy == "name") ) {
			orderBy = "time";
		}
		if( !( order == "ASC" || order == "DESC" ) ) {
			order = "DESC";
		}
		String query = String.format("SELECT * FROM FtpServer ORDER BY %s %s;", orderBy, order);

		DatabaseHelper helper = new DatabaseHelper(ctxt);
		SQLiteDatabase db = helper.getReadableDatabase();

		Cursor cursor = db.rawQuery(query, null);
		// Rows without a positive id, a name or a positive time are skipped; bad JSON still keeps
		// the server, with null data.
		if ( cursor.getCount() > 0 ) {
			while ( cursor.moveToNext() ) {
				long lId = -1;
				String name = null;
				String jsonData = null;
				long timestamp = -1;

				if ( cursor.getColumnIndex("id") != -1 ) {
					lId = cursor.getLong(cursor.getColumnIndex("id"));
				}

				if ( cursor.getColumnIndex("name") != -1 ) {
					name = cursor.getString(cursor.getColumnIndex("name"));
				}

				if ( cursor.getColumnIndex("data") != -1 ) {
					jsonData = cursor.getString(cursor.getColumnIndex("data"));
				}

				if ( cursor.getColumnIndex("time") != -1 ) {
					timestamp = cursor.getLong(cursor.getColumnIndex("time"));
				}

				// lid cannot be 0
				if ( lId > 0 && name != null && timestamp > 0 ) {
					FTPServer server = new FTPServer(ctxt, lId, name);

					if ( jsonData != null ) {
						try {
							server.jsonData = new JSONObject(jsonData);

						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					server.timestamp = timestamp;

					servers.add(server);
				}
			}
		}

		cursor.close();
		helper.close();
		return servers;
	}

	/**
	 * Returns the new row id, 0 when the database reports -1 for a failed insert, or -1 when no
	 * helper could be made. For example, a new row 7 sets id to 7 and returns 7, so a later save()
	 * updates that row.
	 */
	private int insert() {
		int newId = -1;

		if ( this.ensureDb() ) {
			if ( this.timestamp == -1 ) {
				this.timestamp = System.currentTimeMillis();
			}

			SQLiteDatabase db = this.dbHelper.getWritableDatabase();

			ContentValues values = new ContentValues();
			values.put("name", this.name);

			String data = null;
			if ( this.jsonData != null ) {
				data = this.jsonData.toString();
			}
			values.put("data", data);

			values.put("time", this.timestamp);

			long rowId = db.insert("FtpServer", null, values);
			// The helper is closed but kept, so the next getWritableDatabase on it opens the
			// database again.
			this.closeDb();

			if ( rowId == -1 ) {
				// 0 is not an id
				// -1 is an error
				newId = 0;

			} else {
				this.id = rowId;
				newId = (int) this.id;
			}

		} else {
			newId = -1;
		}

		return newId;
	}

	/**
	 * Returns the number of rows matched by id, which is 0 when the row no longer exists, or -1
	 * when no helper could be made.
	 */
	private int update() {
		int rowsCount = 0;

		if ( this.ensureDb() ) {
			SQLiteDatabase db = this.dbHelper.getWritableDatabase();

			ContentValues values = new ContentValues();
			values.put("name", this.name);

			String data = null;
			if ( this.jsonData != null ) {
				data = this.jsonData.toString();
			}
			values.put("data", data);

			values.put("time", this.timestamp);

			rowsCount = db.update("FtpServer", values, "id = ?", new String[] { this.id+"" });
			this.closeDb();

		} else {
			rowsCount = -1;
		}

		return rowsCount;
	}

	/**
	 * True only when a helper exists after this call, so any object without a context and without
	 * a helper gets false.
	 */
	private boolean ensureDb() {
		if ( this.dbHelper == null && this.context != null ) {
			this.dbHelper = new DatabaseHelper(this.context);
		}

		return this.dbHelper != null;
	}

	private void closeDb() {
		if ( this.dbHelper != null ) {
			this.dbHelper.close();
		}
	}
	
	public long getId() {
		return id;
	}
	
	public void setName(String name) {
		this.name = name;
	}

	/**
	 * A null data value removes the key, since org.json's put with null drops the mapping; getData
	 * then returns null for it.
	 */
	public void setData(String key, String data) {
		if ( this.jsonData == null ) {
			this.jsonData = new JSONObject();
		}

		if ( this.jsonData.has(key) ) {
			this.jsonData.remove(key);
		}

		try {
			this.jsonData.put(key, data);

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * True only when a row with that id is found and has an id column. Columns that are absent
	 * leave the current fields unchanged. A null data column keeps the current jsonData, while
	 * unparseable data sets it to null.
	 */
	public boolean loadById(long id) {
		boolean result = false;

		if (this.ensureDb()) {

			SQLiteDatabase db = this.dbHelper.getReadableDatabase();
			String query = "SELECT * FROM FtpServer WHERE id = ?;";

			Cursor cursor = db.rawQuery(query, new String[] { id + "" });
			if (cursor.moveToFirst()) {
				if (cursor.getColumnIndex("id") != -1) {
					this.id = cursor.getLong(cursor.getColumnIndex("id"));

					if ( cursor.getColumnIndex("name") != -1 ) {
						this.name = cursor.getString(cursor.getColumnIndex("name"));
					}
					
					if (cursor.getColumnIndex("data") != -1 && cursor.getString(cursor.getColumnIndex("data")) != null) {
						JSONObject jsonData = null;
						try {
							jsonData = new JSONObject(cursor.getString(cursor.getColumnIndex("data")));

						} catch (JSONException e) {
							e.printStackTrace();
						}

						this.jsonData = jsonData;
					}
					
					if ( cursor.getColumnIndex("time") != -1 ) {
						this.timestamp = cursor.getLong(cursor.getColumnIndex("time"));
					}

					result = true;
				}
			}

			cursor.close();
			this.closeDb();
		}

		return result;
	}	

	public String getName() {
		return this.name;
	}

	/**
	 * Null when there is no data or the key is absent; otherwise getString returns the stored
	 * value as a string.
	 */
	public String getData(String key) {
		String value = null;

		if ( this.jsonData != null ) {
			if ( this.jsonData.has(key) ) {
				try {
					value = this.jsonData.getString(key);

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}

		return value;
	}

	public long getTimestamp() {
		return this.timestamp;
	}
	
	/**
	 * True only when both user and password are absent; either one being set makes the server
	 * non-anonymous.
	 */
	public boolean isAnonymous() {
		boolean result = false;

		if ( this.getData("user") == null && this.getData("password") == null ) {
			result = true;
		}

		return result;
	}

	public int describeContents() {
		return 0;
	}

	/**
	 * Positive means success (the new row id or the rows updated), 0 means nothing was written,
	 * and -1 means no database was available.
	 */
	public int save() {
		int result = -1;
		
		if ( this.id == -1 ) {
			result = this.insert();

		} else {
			result = this.update();
		}

		return result;
	}

	/**
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString() {
		String result = "";

		result += this.id+"\n";
		result += "name : "+this.name+"\n";
		result += "jsonData : "+(this.jsonData != null ? this.jsonData.toString() : "null")+"\n";
		result += "timestamp : "+this.timestamp+"\n";

		return result;
	}

	public void writeToParcel(Parcel dest, int flags) {
		long[] idTimestamp = new long[2];
		idTimestamp[0] = this.id;
		idTimestamp[1] = timestamp;
		dest.writeLongArray(idTimestamp);

		// Creates an empty object as a side effect so the parcel always carries a JSON string that
		// the Parcel constructor can parse.
		if ( this.jsonData == null ) {
			this.jsonData = new JSONObject();
		}

		String[] nameJsonData = new String[2];
		nameJsonData[0] = this.name;
		nameJsonData[1] = this.jsonData.toString();
		dest.writeStringArray(nameJsonData);
	}

}
