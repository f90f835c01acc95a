/*
 * Creates a SQLite database with three tables when it is first opened, then adds and reads rows of
 * the sittings table. Callers pass the database handle to insertmeditation and
 * getmeditationdetail, so opening and closing it stays with them.
 */
package org.syvilor.common;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

//meditation db class
public class DbHelper extends SQLiteOpenHelper {
		public DbHelper(Context context) 
		{
			super(context, "fDBmeditation", null, 1); // (null==cursor factory )and (1 database version ) 
		}
		
		@Override
		public void onCreate(SQLiteDatabase db) 
		{

			db.execSQL("CREATE TABLE fAsittings(m_id INTEGER PRIMARY KEY AUTOINCREMENT, m_datetime VARCHAR(20), m_sittingtime VARCHAR(20))");
			// This table has no primary key, so identical favourite rows can be stored more than
			// once.
			db.execSQL("CREATE TABLE fAfavourite(m_fid INTEGER, m_favquote VARCHAR(150), m_favauthor VARCHAR(50))");
			db.execSQL("CREATE TABLE fAmyquote(n_id INTEGER PRIMARY KEY AUTOINCREMENT, m_myquote VARCHAR(150), m_myauthor VARCHAR(50))");
			
		}
		
		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) 
		{
			
		}
		
		public void insertmeditation(SQLiteDatabase sqdb, String date, String time) 
		{
			ContentValues values = new ContentValues();
			values.put("m_datetime", date);
			values.put("m_sittingtime", time); 
			sqdb.insert("fAsittings", null, values);

		}
		
		public Cursor getmeditationdetail(SQLiteDatabase sqdb) 
		{
			// Null selection, grouping and ordering return every row, in no set order.
			return sqdb.query("fAsittings", new String[]{"m_datetime", "m_sittingtime"}, null, null, null, null, null);
		}
}
