/*
 * Stores string values by key in one SQLite table, through static methods that open one shared
 * helper on first use. setContext must be called before the first put, get or deleteByPrefix,
 * because ensureOpen builds the instance from the static context. put treats a null or empty value
 * as a delete; otherwise it updates an existing row or inserts a new one. get returns the first
 * matching value, or null.
 */
package zaltenix.iasst.common;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class LocalDataStore extends SQLiteOpenHelper {    

	public static Context context;
	public static void setContext(Context context)
	{
		LocalDataStore.context = context;
	}
	
	public static void ensureOpen()
	{
		if (instance == null)
			instance = new LocalDataStore(context, dbName, null, version);		
	}
    
    public static void deleteByPrefix(String key)
    {
		LocalDataStore.ensureOpen();
		SQLiteDatabase db = instance.getWritableDatabase();
		
		// LIKE with key + "%" removes every key that starts with the prefix. A "%" or "_" inside
		// key also acts as a wildcard, so the prefix "a_" also removes "ab1".
		db.execSQL("delete from localdata where key like ?", new Object[]{key + "%"});
	}
	
	public static void put(String key, String value)
	{
		LocalDataStore.ensureOpen();
		SQLiteDatabase db = instance.getWritableDatabase();
		
		// This lookup decides between update and insert. The table has no unique constraint, so
		// this check is the only thing that keeps one row per key, and only for writes made
		// through put.
		Cursor cursor = db.rawQuery("select * from localdata where key=?", new String[]{key});
		
		//为空认为是删除
		if (value == null || value.isEmpty()){
			db.execSQL("delete from localdata where key=?", new Object[]{key});
			Log.d("local","set:"+key+"no value");
		}else{
			if (cursor.moveToFirst())
			{				 
				ContentValues cv = new ContentValues();
				cv.put("value", value);
				
				db.update("localdata", cv, "key=?", new String[]{key});
			}
			else{			
				ContentValues cv = new ContentValues();
				cv.put("value", value);
				cv.put("key", key);
				
				db.insert("localdata", null, cv);
			}			
			Log.i("local","set:"+key+" "+value);			
		}
		
	}
	
	public static String get(String key)
	{
		LocalDataStore.ensureOpen();
		SQLiteDatabase db = instance.getReadableDatabase();
		
		// If a key has several rows, only the first one returned is used.
		Cursor cursor = db.rawQuery("select * from localdata where key=?", new String[]{key});
		if (cursor.moveToFirst())
		{
			String value = cursor.getString(cursor.getColumnIndex("value"));
			Log.i("local","get:"+key+" "+value);
			return value;
		}		
		else{
			Log.d("local","get:"+key+" null");
			return null;
		}
	}
	
	public static LocalDataStore instance;
	public static String dbName = "LocalData.db";
	public static int version = 1;
    public LocalDataStore(Context context, String name, SQLiteDatabase.CursorFactory factory,
			int version) {
		super(context, name, factory, version);		
	}

	@Override
    public void onCreate(SQLiteDatabase db) {    	
    	// Neither column accepts null, which matches put never writing a null value; key has no
    	// index or uniqueness rule.
    	String sql = "create table localdata(key varchar(100) not null , value text not null );";
    	db.execSQL(sql);
    }

	/**
	 * onUpgrade does nothing, so raising version leaves the existing table and rows as they are.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		
	}
}
