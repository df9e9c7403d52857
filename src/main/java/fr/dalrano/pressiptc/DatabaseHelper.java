package fr.dalrano.pressiptc;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Opens the application database, which holds the Shooting, FtpServer and IptcSetTemplate tables.
 * Shooting row 1 is the default settings: it is created with the tables, so that it comes before
 * any other shooting. Two helpers opening a new database at once both run onCreate: the second
 * finds the tables there, and its insert of row 1 fails quietly.
 */
public class DatabaseHelper extends SQLiteOpenHelper {

	private static final String DATABASE_NAME = "pressiptc.db";
	private static final int DATABASE_VERSION = 1;

	public DatabaseHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE IF NOT EXISTS Shooting (id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT, img_path TEXT, img_name TEXT, "
				+ "templateId INTEGER DEFAULT -1, ftpServerId INTEGER DEFAULT -1, data TEXT, count INTEGER DEFAULT 1, "
				+ "write_iptc INTEGER DEFAULT 0, delete_transferred INTEGER DEFAULT 0, keep_thumbnail INTEGER DEFAULT 0, "
				+ "send_to_ftp INTEGER DEFAULT 0, check_ap INTEGER DEFAULT 0, add_gps INTEGER DEFAULT 0, wait_gps INTEGER DEFAULT 1, "
				+ "gps_updates INTEGER DEFAULT -1, gps_interval INTEGER DEFAULT -1, time INTEGER);");
		db.execSQL("CREATE TABLE IF NOT EXISTS FtpServer (id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT, data TEXT, time INTEGER);");
		db.execSQL("CREATE TABLE IF NOT EXISTS IptcSetTemplate (id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT, data TEXT, time INTEGER);");

		// The default settings, row id 1
		ContentValues values = new ContentValues();
		values.put("id", 1);
		values.put("name", "");
		values.put("time", System.currentTimeMillis());
		db.insert("Shooting", null, values);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
