/*
 * Manages a SQLite file that is copied from the app's assets into the databases directory and then
 * opened. The constructor derives the path, rewrites the file from the asset, and opens it only if
 * that copy succeeded. Detection rows pair a type string with a binary blob: insertData loads a
 * blob from an asset, and getDetectData writes matching blobs out as numbered files. The query and
 * update methods all use s_db, so they act only after open() has succeeded; failures are logged
 * and turned into default results.
 */
package com.uc.sqlite;

import android.content.ContentValues;
import android.content.Context;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.util.Log;

import com.uc.prjcmn.PRJFUNC;
import com.evvinor.baby.engine.SoundEngine;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class SqlUtilities
{
	private final String TAG = "SqlUtilities";
	public String DB_PATH="";
	public String DB_NAME="detect.ta";
	public final int DB_VERSION = 5;
    /**
     * Chunk size for the asset copy loop.
     */
    private final int MAX_BUF = 2048;
    
	private Context context;
	private SQLDBHelper helper;
	private SQLiteDatabase s_db;
	
    private static final String TABLE_NAME = "t_detect";
    public static class Column
    {
		public static final String F_alarm_type = "f_type";
    	public static final String F_data = "f_data";
    }
    public SqlUtilities(Context _context)
    {   
    	DB_NAME = "detect.ta";
        this.context = _context;
        // For example, a files directory ending in /files gains a slash, then /files/ becomes
        // /databases/, giving the databases folder with a trailing slash.
        DB_PATH = _context.getFilesDir().getPath();
        DB_PATH += "/";
        DB_PATH = DB_PATH.replace("/files/", "/databases/");
        if(create())
        {
        	open();
        }
    }
    // アセットのDBファイルをデータベースディレクトリへコピーする
    private boolean create()
    {
		int len=0;
        byte[] buffer = new byte[MAX_BUF];
        InputStream is = null;
        try
        {
        	// open file
        	AssetManager assetMng = context.getResources().getAssets();
			is = assetMng.open(DB_NAME, AssetManager.ACCESS_BUFFER);
			// An empty asset skips the copy entirely, yet create() still returns true.
			if(is.available()>0)
			{
		        File dir = new File(DB_PATH);
		        File outfile = new File(DB_PATH+DB_NAME);
				if(!dir.exists())
				{
					dir.mkdirs();
				}
				if(outfile.exists())
				{
					outfile.deleteOnExit();
				}
				outfile.createNewFile();
				
				// input to output
				FileOutputStream fo =new FileOutputStream(outfile);
				// FileOutputStream truncates an existing file, so the loop replaces its content;
				// read returns -1 at end of stream, which ends the loop.
				while ((len = is.read(buffer)) > 0)
				{
					fo.write(buffer, 0, len);
				}
				fo.close();
			}
        }
        catch ( IOException e)
        {
        	Log.e(TAG, "create():IOException:"+e.getMessage());
        	// Any failure returns false, so the constructor skips open().
        	return false;
        }
        catch ( SecurityException e)
        {
        	Log.e(TAG, "create():SecurityException:"+e.getMessage());
        	return false;
        }
        catch ( Exception e)
        {
        	Log.e(TAG, "create():Exception:"+e.getMessage());
        	return false;
        }
        finally
        {
			if(is != null)
			{
				try
				{
					is.close();
				}
		        catch ( IOException e)
		        {
		        	Log.e(TAG, "create():finally:IOException:"+e.getMessage());
		        }
		        catch ( Exception e)
		        {
		        	Log.e(TAG, "create():finally:Exception:"+e.getMessage());
		        }
				is = null;
			}
        }
		
        return true;
    }
    
    /*
     * DBファイルが既にあるかを確認
     */
    private boolean isExist()
    {
        boolean result = false;
        SQLiteDatabase hasDB = null;
        // Marks a handle that was opened but not yet closed, so the finally block closes it only
        // when the normal close step was not reached.
        boolean bExistDB = false;
        try
        {
        	// DBファイルが無ければ、SQLiteDatabase.openDatabase()は例外発生
    		hasDB = SQLiteDatabase.openDatabase(DB_PATH + DB_NAME, null, SQLiteDatabase.OPEN_READWRITE);
    		bExistDB = true;
    		if(hasDB != null)
    		{
    			result = true;
    			hasDB.close();
    			bExistDB = false;
    		}
        }
        catch (SQLiteException e)
        {
        	Log.d(TAG, "isExist():SQLiteException"+e.getMessage());
        }
        catch ( Exception e)
        {
        	Log.d(TAG, "isExist():Exception"+e.getMessage());
        }
        finally
        {
        	if(bExistDB)
        	{
        		hasDB.close();
        	}
        }
        return result;
    }
    
    /*
     * DBを開く
     */
    public boolean open() throws SQLException
    {
        boolean result = false;
        // An already open handle reports success without reopening.
        if( !isOpen() )
        {
	        // isExist short-circuits; only a missing or unopenable file triggers another copy from
	        // assets.
	        if( isExist() || create() )
	        {
	            helper = new SQLDBHelper(context, DB_NAME, null, DB_VERSION);
				try {
					s_db = helper.getWritableDatabase();
				}
				catch (SQLException e)
		        {
		        	// If a writable handle cannot be obtained, a read-only one is used instead.
		        	s_db = helper.getReadableDatabase();
		        }
		        catch ( Exception e)
		        {
		        	Log.e(TAG, "open():"+e.getMessage());
		        	return result;
		        }
				// Reports the real handle state rather than assuming the helper returned an open
				// database.
				result = isOpen();
	        }
        }
        else
        {
        	result = true;
        }
        return result;
    }
    
    /*
     * DBのオープンチェック
     */
    public boolean isOpen()
    {
    	if(s_db == null)
    		return false;
    	return s_db.isOpen();
    }
    
    /*
     * DBを閉じる
     */
    public void close()
    {
    	// Each part is closed only if it was created, so calling this before open() does nothing.
    	if(s_db != null)
            s_db.close();
    	
    	if(helper != null)
            helper.close();
    }
   
    /*
     * DBポインタを取得
     */
    public SQLiteDatabase getSQLDBPointer()
    {
    	return s_db;
    }
    
    /*
     * クエリを実行
     */
    public boolean execSQL(String query)
    {
    	boolean isExecute = false;
        try
        {
            // A null handle throws here and is caught, returning false.
            s_db.execSQL(query);
            isExecute = true;
        }
        catch (Exception e)
        {
        	Log.e(TAG, "sql query failed = "+query+"\n"+e.getMessage());
        }
        return isExecute;
    }
    
    
    /*
     * テーブルを空にして初期化
     */
    public void initTable()
    {
    	String query = "DELETE FROM "+TABLE_NAME+";";
    	if(execSQL(query))
    	{
    		// The sequence reset runs only when the delete succeeded.
    		initPrimaryKey(TABLE_NAME);
    	}
    }
    
    private void initPrimaryKey(String p_table)
    {
    	// SQLite keeps AUTOINCREMENT counters in SQLITE_SEQUENCE; removing the row makes new ids
    	// restart from 1.
    	String query = "DELETE FROM SQLITE_SEQUENCE WHERE name = '"+p_table+"';";
    	execSQL(query);
    }
    /*
     * レコード数取得
     * 
     */
    public int getCount(String tbname )
    {
        int count = 0;
        String sql = "SELECT COUNT(*) FROM "+tbname;
        Cursor cursor = null;
        try
        {
			// COUNT(*) always returns one row; on any error count stays 0.
			cursor = s_db.rawQuery(sql, null);
	        cursor.moveToFirst();
	        count = cursor.getInt(0);
        }
        catch (Exception e)
        {
        	Log.e(TAG, e.getMessage());
        }
		finally
		{
			if(cursor != null)
			{
				cursor.close();
				cursor = null;
			}
		}
    	return count;
    }

    public long insertData(String strAlarmType, String strFilePath) {
    	long newID = -1;
		byte[] buffer;
    	
		try
		{
        	// open file
			InputStream is = context.getAssets().open(strFilePath);
			// The buffer is sized from available(), and a single read fills it.
			int size = is.available();
			buffer = new byte[size];
			is.read(buffer);
			is.close();
		}
        catch ( Exception e)
        {
        	// An unreadable asset returns -1 without touching the database.
        	return newID;
        }
		try
		{
			ContentValues values = new ContentValues();
			values.put(Column.F_alarm_type, strAlarmType);
			values.put(Column.F_data, buffer);
			// insert returns the new row id, or -1 on failure.
			newID = s_db.insert(TABLE_NAME, null, values);
		}
        catch ( Exception e)
        {
        	Log.e(TAG, e.getMessage());
        }
		
		return newID;
    }

    public void getDetectData(PRJFUNC.Signal p_type) {
    	int nSignal = PRJFUNC.ConvSignalToInt(p_type);
		// Signals with no entry in SIGNAL_NAMES are ignored.
		if(nSignal < 0 || nSignal >= PRJFUNC.SIGNAL_NAMES.length)
			return;

		String strKey = PRJFUNC.SIGNAL_NAMES[nSignal];
		String tbname = TABLE_NAME;
		String[] columns = new String[]{Column.F_alarm_type, Column.F_data};
		int limit_count = 50;
		Cursor cursor = null;
		// With no wildcards, LIKE matches the whole stored type, ignoring ASCII case.
		String query = String.format("%s LIKE '%s';", Column.F_alarm_type, strKey);
		int index = 0;
		String strDir = SoundEngine.RECORD_DIR+"/"+PRJFUNC.DETECT_TEMP_PATH+"/"+strKey;
		try {
			cursor = s_db.query(tbname, columns, query, null, null, null, null, null);
			cursor.moveToFirst();
			int fileCount = 0;
			while(!cursor.isAfterLast())
			{
				String dataType = cursor.getString(0);
				byte[] data = cursor.getBlob(1);
				// The directory is created only when at least one row exists.
				if(index == 0)
				{
					File dir = new File(strDir);
					dir.mkdirs();
				}
				
				// Files are named Detect0.dat, Detect1.dat and so on, overwriting earlier files of
				// the same name.
				File f = new File(strDir+"/Detect"+index+".dat");
				FileOutputStream fos = new FileOutputStream(f);
				fos.write(data);
				fos.close();
			
				index++;
				fileCount++;
				// The check follows the write, so after Detect50.dat fileCount reaches 51 and the
				// loop stops, giving at most 51 files.
				if( fileCount > limit_count ) break;
				cursor.moveToNext();
			}
		} catch(Exception e) {
			// Logging is skipped when the exception carries no message text.
			if(e != null && e.getMessage() != null) {
				Log.e(TAG, e.getMessage());
			}
		} finally {
			if(cursor != null)
			{
				cursor.close();
				cursor = null;
			}
		}
    }
}
