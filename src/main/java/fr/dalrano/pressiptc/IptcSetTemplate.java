/*
 * Stores a named IptcSet as one row of the IptcSetTemplate SQLite table, with the set serialized
 * as JSON in the data column and a millisecond timestamp in the time column. An instance loads by
 * id. Saving inserts when id is -1 and updates otherwise, opening and closing a DatabaseHelper for
 * each operation. An insert stores the new row id, so a second save updates instead of inserting
 * again. The static helpers delete, copy and list rows.
 */
package fr.dalrano.pressiptc;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class IptcSetTemplate {
	
	/**
	 * -1 marks an unsaved template: save() inserts for it and updates for any other value.
	 */
	private long id = -1;
	private String name = "";
	/**
	 * Stays -1 until the first insert stamps the current time. Updates write back whatever value
	 * is held.
	 */
	private long timeStamp = -1;
	
	private IptcSet iptcSet;
	
	private DatabaseHelper dbHelper;
	private Context context = null;
	
	public IptcSetTemplate(Context context, long id, String name) {
		super();
		this.context = context;
		this.id = id;
		this.name = name;
	}
	
	public IptcSetTemplate(Context context, String name) {
		super();
		this.context = context;
		this.name = name;
	}
	
	public IptcSetTemplate(Context context) {
		super();
		this.context = context;
	}
	
	/**
	 * Returns the new row id cast to int on success, 0 if the insert fails, and -1 when no helper
	 * can be made because the context is null.
	 */
	private int insertRow() {
		int retVal;
		if (openDatabase()) {
			if (this.timeStamp == -1)
				this.timeStamp = System.currentTimeMillis();
	    	SQLiteDatabase writableDatabase = this.dbHelper.getWritableDatabase();
	    	ContentValues values = new ContentValues();
	    	values.put("name", this.name);
	    	values.put("data", this.dataAsJson().toString());
	    	values.put("time", new Long(this.timeStamp));
	    	long lastInsertId = writableDatabase.insert("IptcSetTemplate", null, values);
	    	closeDatabase();
	    	if (lastInsertId == -1) retVal = 0;
	    	else { retVal = (int) (this.id = lastInsertId); }
		} else { retVal = -1; }
    	return retVal;
	}
	
	private int updateRow() {
		int retVal;
		if (openDatabase()) {
	    	SQLiteDatabase writableDatabase = this.dbHelper.getWritableDatabase();
	    	ContentValues values = new ContentValues();
	    	values.put("name", this.name);
	    	values.put("data", this.dataAsJson().toString());
	    	values.put("time", new Long(this.timeStamp));
	    	// Returns the number of rows changed, so 0 means no row had this id. -1 means there is
	    	// no helper.
	    	retVal = writableDatabase.update("IptcSetTemplate", values, "id = ?", new String[] { this.id + "" });
	    	closeDatabase();
		} else { retVal = -1; }
    	return retVal;
	}
	
	/**
	 * The helper is created lazily and then reused. It stays null only when the context is null.
	 */
	private boolean openDatabase() {
		if (this.dbHelper == null && this.context != null)
			this.dbHelper = new DatabaseHelper(this.context);
		return (this.dbHelper != null);
	}
	
	private void closeDatabase() {
		if (this.dbHelper != null)
			this.dbHelper.close();
	}
	
	/**
	 * A template without a set is stored as an empty JSON object.
	 */
	private JSONObject dataAsJson() {
		return (this.iptcSet != null ? this.iptcSet.toJson() : new JSONObject());
	}
		
	/**
	 * Returns the number of deleted rows, which is 0 when no row had the id.
	 */
	public static int deleteById(Context context, long id) {
		DatabaseHelper dbHelper = new DatabaseHelper(context);
		SQLiteDatabase writableDatabase = dbHelper.getWritableDatabase();
		int retVal = writableDatabase.delete("IptcSetTemplate", "id = ?", new String[] { id + "" });
		dbHelper.close();
		return retVal;
	}
	
	/**
	 * Copies row sourceId into a new row. Clearing id and timeStamp makes save insert with a fresh
	 * time. Returns null if that insert fails. If the source row is missing, it returns an unsaved
	 * empty template rather than null.
	 */
	public static IptcSetTemplate createTemplate(Context context, long sourceId, String name) {
		IptcSetTemplate template = new IptcSetTemplate(context);
    	if (template.loadById(sourceId)) {
    		template.id = -1;
    		template.timeStamp = -1;
    		if (name != null)
    			template.name = name;
    		if (template.save() <= 0)
    			template = null;
    	}
    	return template;
	}
	
	public static List listTemplates(Context context, String column, String order) {
    	List iptcTemplates = new ArrayList();
    	// Only time or name is accepted as the column, and only ASC or DESC as the order, because
    	// both are concatenated into the SQL. Anything else falls back, so ("id", "up") sorts by
    	// time DESC.
    	String queryString = "SELECT * FROM IptcSetTemplate ORDER BY " + ("time".equals(column) || "name".equals(column) ? column : "time") + " " + ("ASC".equals(order) || "DESC".equals(order) ? order : "DESC") + ";";
    	DatabaseHelper dbHelper = new DatabaseHelper(context);
    	SQLiteDatabase readableDatabase = dbHelper.getReadableDatabase();
    	Cursor cursor = readableDatabase.rawQuery(queryString, null);
    	int count = cursor.getCount();
    	if (count > 0) {
    		
    		while(cursor.moveToNext()) {
    			
    			// Missing columns yield -1 or null. Rows lacking a positive id, a name or a
    			// positive time are skipped.
    			long id = (cursor.getColumnIndex("id") != -1 ? cursor.getLong(cursor.getColumnIndex("id")) : -1);
    			String name = (cursor.getColumnIndex("name") != -1 ? cursor.getString(cursor.getColumnIndex("name")) : null);
    			String data = (cursor.getColumnIndex("data") != -1 ? cursor.getString(cursor.getColumnIndex("data")) : null);
    			long timeStamp = (cursor.getColumnIndex("time") != -1 ? cursor.getLong(cursor.getColumnIndex("time")) : -1);
    			
    			if (id > 0 && name != null && timeStamp > 0) {
    				
    				IptcSetTemplate iptcTemplate = new IptcSetTemplate(context, id, name);
    				
    				if (data != null) {
    					IptcSet iptcSet = new IptcSet();
    					// Unparseable JSON leaves the template without a set, but it is still
    					// listed.
    					try {
    						iptcSet.fromJson(new JSONObject(data));
    						iptcTemplate.setIptcSet(iptcSet);
    					} catch (JSONException je) {
    						je.printStackTrace();
    					}
    				}
    				
    				iptcTemplate.timeStamp = timeStamp;
    				iptcTemplates.add(iptcTemplate);
    				
    			}
    			
    		}
    		
    	}
    	cursor.close();
    	dbHelper.close();
    	return iptcTemplates;
	}
	
	public long getId() { return this.id; }
	
	public void setIptcSet(IptcSet iptcSet) { this.iptcSet = iptcSet; }
	
	public void setName(String name) { this.name = name; }
	
	/**
	 * Fills this instance from the row with the given id and returns true if a row was found.
	 * Fields whose column is missing keep their current values. Null data keeps the previous set,
	 * while bad JSON leaves a fresh IptcSet that may be empty or only partly filled.
	 */
	public boolean loadById(long id) {
		boolean loaded = false;
		if (openDatabase()) {
			SQLiteDatabase readableDatabase = this.dbHelper.getReadableDatabase();
			String queryString = "SELECT * FROM IptcSetTemplate WHERE id = ?;";
			Cursor cursor = readableDatabase.rawQuery(queryString, new String[] { id + "" });
			if (cursor.moveToFirst() && cursor.getColumnIndex("id") != -1) {
				this.id = cursor.getLong(cursor.getColumnIndex("id"));
				if (cursor.getColumnIndex("name") != -1) this.name = cursor.getString(cursor.getColumnIndex("name"));
				if (cursor.getColumnIndex("data") != -1 && cursor.getString(cursor.getColumnIndex("data")) != null) {
					this.iptcSet = new IptcSet();
					try {
						iptcSet.fromJson(new JSONObject(cursor.getString(cursor.getColumnIndex("data"))));
					} catch (JSONException je) {
						je.printStackTrace();
					}
				}
				if (cursor.getColumnIndex("time") != -1) this.timeStamp = cursor.getLong(cursor.getColumnIndex("time"));
				loaded = true;
			}
			cursor.close();
			closeDatabase();
		}
		return loaded;
	}
	
	public String getName() { return this.name; }
	
	public IptcSet getIptcSet() { return this.iptcSet; }
	
	public long getTimeStamp() { return this.timeStamp; }
	
	/**
	 * Counts the set's datums, giving 0 when there is no set or no datum list.
	 */
	public int getSettingCount() { return (this.iptcSet != null && this.iptcSet.getDatums() != null ? this.iptcSet.getDatums().size() : 0); }
	
	/**
	 * Passes on the code from insertRow or updateRow. A positive value means the row was saved.
	 */
	public int save() { return (this.id == -1 ? insertRow() : updateRow()); }
}
