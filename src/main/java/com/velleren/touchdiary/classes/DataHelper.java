/*
 * Keeps one writable SQLite database for the diary app and wraps every read and write on it. The
 * constructor opens the file through the nested OpenHelper. On first creation, OpenHelper builds
 * three tables and seeds default items: a single settings row, the rating items, and diary rows
 * that each hold one item's rating and comment for one date. The constructor then compiles two
 * insert statements that insertDiary and insertItem reuse. Saving a value goes through
 * InsertUpdateDiaryItemValue, which asks diaryItemExist before inserting or updating, while the
 * delete-all methods and the two ForRestore methods write rows with their own ids and pass errors
 * on. The range reports rebuild a zero-padded year-month-day string from the stored year,
 * zero-based month and day, and after CloseDatabase the other methods act on a closed database.
 */
package com.velleren.touchdiary.classes;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;

import com.velleren.touchdiary.util.AppShared;

import java.util.ArrayList;

public class DataHelper
{
	// database name and version number.
	public static final String DATABASE_NAME = "touchdiary.db";
	/**
	 * Raising this number makes SQLiteOpenHelper call onUpgrade instead of onCreate on existing
	 * installs, and onUpgrade as written changes no table or row.
	 */
	public static final int DATABASE_VERSION = 1;
	
	// table names
	public static final String TABLE_NAME_DIARY = "diary";
	public static final String TABLE_NAME_ITEMS = "items";
	public static final String TABLE_NAME_APP = "app";

	/**
	 * Used only to build the OpenHelper in the constructor.
	 */
	private Context context = null;

	/**
	 * Creates the schema the first time the database file is opened; the constructor uses it only
	 * to get the writable database.
	 */
	private static class OpenHelper extends SQLiteOpenHelper
	{
		OpenHelper(Context context)
		{
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
		}

		/**
		 * Runs only when the database file does not exist yet, so changes to these tables, the
		 * index or the seed rows reach new installs only. The single app row inserted here has
		 * appmode 'free', which is the row the password and settings methods select and update.
		 */
		@Override
		public void onCreate(SQLiteDatabase db)
		{
			/***** create table **********************************************************/
			// app
			db.execSQL("CREATE TABLE " + TABLE_NAME_APP + "(" +
						"appmode TEXT, " +
						"appversion TEXT DEFAULT '1.0.1', " +
						"password TEXT DEFAULT '')");
			
			// items
			db.execSQL("CREATE TABLE " + TABLE_NAME_ITEMS + "(" + 
			            "itemid INTEGER PRIMARY KEY, " +
						"itemname TEXT, " + 
						"imagepath TEXT DEFAULT '', " + 
						"rateicon INTEGER DEFAULT 1, " +
						"enabled INTEGER DEFAULT 1)");
			
			// diary
			db.execSQL("CREATE TABLE " + TABLE_NAME_DIARY + "(" +
			            "diarydate INTEGER, " +
						"dyear INTEGER, " +
			            "dmonth INTEGER, " +
						"dday INTEGER, " +
			            "itemid INTEGER, " +
						"itemrate INTEGER, " +
			            "itemcomment TEXT)");
			
			/***** create index **********************************************************/
			db.execSQL("CREATE INDEX idx_diarydate ON " + TABLE_NAME_DIARY + "(diarydate, dyear, dmonth, dday, itemid)");
			
			/***** init data *************************************************************/
			// app mode
			db.execSQL("INSERT INTO " + TABLE_NAME_APP + "(appmode, appversion, password) values('free','1.0.1','')");
			
			// default items
			db.execSQL("INSERT INTO " + TABLE_NAME_ITEMS + "(itemname, imagepath, rateicon, enabled) values('Me', '', 1, 1)");
			// itemid is INTEGER PRIMARY KEY, so SQLite assigns it from the rowid in insert order:
			// 'Me' gets 1, this row 2 and 'Work' 5, each with a rateicon equal to its id.
			db.execSQL("INSERT INTO " + TABLE_NAME_ITEMS + "(itemname, imagepath, rateicon, enabled) values('Weather', '', 2, 1)");
			db.execSQL("INSERT INTO " + TABLE_NAME_ITEMS + "(itemname, imagepath, rateicon, enabled) values('Family', '', 3, 1)");
			db.execSQL("INSERT INTO " + TABLE_NAME_ITEMS + "(itemname, imagepath, rateicon, enabled) values('Health', '', 4, 1)");
			db.execSQL("INSERT INTO " + TABLE_NAME_ITEMS + "(itemname, imagepath, rateicon, enabled) values('Work', '', 5, 1)");
		}

		/**
		 * Empty, so a version change keeps every existing table and row exactly as it was.
		 */
		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
		{
		}

	}

	/**
	 * Opened in the constructor and closed by CloseDatabase; being public, other code can also run
	 * statements on it directly.
	 */
	public SQLiteDatabase db;

	/**
	 * Placeholders are bound in column order: date, year, month, day, item id, rate, comment.
	 */
	private static final String INSERT_DIARY = "insert into " + TABLE_NAME_DIARY + "(diarydate, dyear, dmonth, dday, itemid, itemrate, itemcomment) values (?,?,?,?,?,?,?)";
	/**
	 * Compiled once in the constructor and reused by every insertDiary call; each call rebinds all
	 * seven placeholders, so no value from an earlier insert carries over.
	 */
	private SQLiteStatement insertDiaryStmt;

	private static final String INSERT_ITEMS = "insert into " + TABLE_NAME_ITEMS + "(itemname,imagepath,rateicon,enabled) values (?,?,?,?) ";
	/**
	 * Reused the same way by insertItem, which rebinds all four placeholders each time.
	 */
	private SQLiteStatement insertItemsStmt;

	/**
	 * getWritableDatabase must come before compileStatement: on a first run it triggers onCreate,
	 * and compiling the inserts needs the diary and items tables to exist.
	 */
	public DataHelper(Context context)
	{
		this.context = context;
		OpenHelper openHelper = new OpenHelper(this.context);
		this.db = openHelper.getWritableDatabase();
		this.insertDiaryStmt = this.db.compileStatement(INSERT_DIARY);
		this.insertItemsStmt = this.db.compileStatement(INSERT_ITEMS);
	}

    /**
     * The isOpen check keeps a second call from closing again, and any error is only printed
     * rather than passed on.
     */
    public void CloseDatabase()
    {
    	try
    	{
    		// close database
        	if (this.db.isOpen())
        	{
                this.db.close();
        	}
    	}
    	catch (Exception ex)
    	{
    		ex.printStackTrace();
    	}
    }
    
	// insert a new record in the table_diary
	public long insertDiary(Integer diarydate, Integer dyear, Integer dmonth, Integer dday, Integer itemid, Long itemrate, String itemcomment)
	{
		// Returns the new rowid, or -1 if executeInsert reports failure or anything throws. A
		// null argument throws here, either on unboxing or because bindString rejects null.
		long retValue = -1;

		try
		{
			this.insertDiaryStmt.bindLong(1, diarydate);
			this.insertDiaryStmt.bindLong(2, dyear);
			this.insertDiaryStmt.bindLong(3, dmonth);
			this.insertDiaryStmt.bindLong(4, dday);
			this.insertDiaryStmt.bindLong(5, itemid);
			this.insertDiaryStmt.bindLong(6, itemrate);
			this.insertDiaryStmt.bindString(7, itemcomment);

			// The diary table declares no key, so the value returned is SQLite's hidden rowid for
			// the new row.
			retValue = this.insertDiaryStmt.executeInsert();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		return retValue;
	}

	// insert a new record in the table_diary for restore
	public void insertDiaryForRestore(DiaryItemValue diaryItem)
	{
		// A failing row is printed and the error passed on, so the restore stops and reports it.
		try
		{
			// Null or empty comments, like the text "null", end up stored as an empty string.
			String itemComment = "";
			
			// skip comments stored as the text "null"
			if (diaryItem.ItemComment != null && diaryItem.ItemComment.length() > 0)
			{
				// Compared after lowercasing, so "Null" and "NULL" are dropped as well.
				if (!diaryItem.ItemComment.toLowerCase().equals("null"))
				{
					itemComment = diaryItem.ItemComment;
				}
			}
			
			// Values are written into the SQL text rather than bound, and numbers appear as Java
			// prints them. A rate of 3.0 is written as 3.0 and the column's integer affinity
			// stores it as 3, while 2.5 would stay a real value. Single quotes in the comment are
			// doubled, turning O'Neil into 'O''Neil'.
			this.db.execSQL("insert into " + TABLE_NAME_DIARY + "(diarydate, dyear, dmonth, dday, itemid, itemrate, itemcomment) values " +
				"(" +
				diaryItem.DiaryDate + "," +
				diaryItem.Year + "," +
				diaryItem.Month + "," +
				diaryItem.Day + "," +
				diaryItem.ItemID + "," +
				diaryItem.ItemRate + ",'" +
				itemComment.replace("'", "''") + "'" +
				")");
		}
		catch (Exception e)
		{
			e.printStackTrace();
			// Rethrowing a caught Exception compiles without a throws clause because the try body
			// can throw only unchecked exceptions.
			throw e;
		}
	}
	
	// insert a new value in the table_items
	public long insertItem(String itemName, String imagePath, Integer rateIcon, Integer enabled)
	{
		// Starts at 0 rather than -1 as in insertDiary, so a thrown error returns 0 while a failed
		// executeInsert returns -1; a caller has to treat both as failure.
		long retValue = 0;

		try
		{
			// bindString rejects a null name or path with an exception, which lands in the catch
			// below and yields 0.
			this.insertItemsStmt.bindString(1, itemName);
			this.insertItemsStmt.bindString(2, imagePath);
			this.insertItemsStmt.bindLong(3, rateIcon);
			this.insertItemsStmt.bindLong(4, enabled);

			// The returned rowid is the new itemid, normally one above the largest itemid present,
			// or 1 in an empty table, since the key has no AUTOINCREMENT.
			retValue = this.insertItemsStmt.executeInsert();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		return retValue;
	}	
	
	// insert a new value in table_items for restore
	public void insertItemForRestore(DiaryItem diaryItem)
	{
		// itemid is written explicitly so that restored diary rows still point at their items. A
		// row whose itemid is already present fails the primary key, as does a row with a null
		// ItemName, and the error is passed on.
		try
		{
			// Numbers and the enabled flag go in as Java prints them, a null ImagePath becomes '',
			// and quotes in name and path are doubled as in insertDiaryForRestore.
			this.db.execSQL("INSERT INTO " + TABLE_NAME_ITEMS +"(itemid, itemname, imagepath, rateicon, enabled) " +
				"values(" + diaryItem.ItemID + ",'" +
				diaryItem.ItemName.replace("'", "''") + "','" +
				(diaryItem.ImagePath == null ? "" : diaryItem.ImagePath.replace("'", "''")) + "'," +
				diaryItem.RateIcon + "," +
				diaryItem.Enabled + ")");
		}
		catch (Exception e)
		{
			e.printStackTrace();
			throw e;
		}
	}
	
	// delete all values table 
	public void deleteAllItems()
	{
		// Any error is passed on to the caller.
		this.db.delete(TABLE_NAME_ITEMS, null, null);
	}
	
	 // delete all values table 
	public void deleteAllItemValues()
	{
		// Removes every diary row; errors are passed on to the caller.
		this.db.delete(TABLE_NAME_DIARY, null, null);
	}
	
	// delete one value from table with a given id
	public boolean deleteItem(Integer itemid)
	{
       // The id is written into the WHERE text; a null id gives itemid=null, which matches no row
       // and returns false. Diary rows of the item stay in place; deleteDiaryItems removes those.
       return this.db.delete(TABLE_NAME_ITEMS, "itemid=" + itemid, null) > 0;
	}
	
	// delete one value from table with a given itemname
	public boolean deleteItem(String itemname)
	{
       // Bound as an argument, and removes every item with that exact name, since the schema does
       // not make itemname unique.
       return this.db.delete(TABLE_NAME_ITEMS, "itemname=?", new String[] { itemname }) > 0;
	}
	
	// delete all items values from table_diary with a given id
	public boolean deleteDiaryItems(Integer itemid)
	{		
		// Returns false both when nothing could be deleted and when the item simply had no diary
		// rows.
		return this.db.delete(TABLE_NAME_DIARY, "itemid=" + itemid, null) > 0;
	}	
	
	// update password value
	public boolean updateAppPassword(String password)
    {
        ContentValues args = new ContentValues();
        args.put("password", password);
        // Only the row with appmode 'free' is changed; if no such row exists nothing is updated
        // and the result is false.
        return this.db.update(TABLE_NAME_APP, args, "appmode='free'", null) > 0;
    }

	// update one value from table
	public boolean updateItem(Integer itemid, String itemname, String imagePath, Integer rateicon, Integer enabled)
    {
        // All four columns are overwritten; a null name or path is stored as SQL NULL rather than
        // skipped.
        ContentValues args = new ContentValues();
        args.put("itemname", itemname);
        args.put("imagepath", imagePath);
        args.put("rateicon", rateicon);
        args.put("enabled", enabled);
        
        // Bound as text; SQLite converts it to a number for the comparison with the integer itemid
        // column, so "7" matches 7.
        String[] params = { String.valueOf(itemid) };
        
        return this.db.update(TABLE_NAME_ITEMS, args, "itemid=?", params) > 0;
    }
	
	// check wether this Name exists when add
	public boolean itemNameExist(String itemname)
	{
		// The match is exact and case-sensitive under SQLite's default comparison, so "work" does
		// not count as a duplicate of "Work".
		String[] selectionArgs = { itemname };

		boolean retValue = true;
		int iCount = 0;

		// SELECT count(*) FROM table_items where itemname = ?
		Cursor cursor = db.rawQuery("select count(*) from " + TABLE_NAME_ITEMS + " where itemname=?", selectionArgs);
		cursor.moveToFirst();
		// count(*) always yields exactly one row, so moveToFirst succeeds even when no item
		// matches and the count is 0.
		iCount = cursor.getInt(0);
		
		if (cursor != null && !cursor.isClosed())
		{
			// close it
			cursor.close();
		}
		
		if (iCount <= 0)
		{
			retValue = false;			
		}

		return retValue;
	}
	
	// update rate icon for one value from table
	public boolean updateItemRateIcon(Integer itemid, Integer rateicon)
    {
        ContentValues args = new ContentValues();
        args.put("rateicon", rateicon);
        
        // Same pattern as deleteItem(Integer): the id is put into the WHERE text, and a null id
        // updates nothing and returns false.
        return this.db.update(TABLE_NAME_ITEMS, args, "itemid=" + itemid, null) > 0;
    }

    // update itemname for one value from table
	public boolean updateItemName(Integer itemid, String itemname)
    {
        ContentValues args = new ContentValues();
        args.put("itemname", itemname);
        
        return this.db.update(TABLE_NAME_ITEMS, args, "itemid=" + itemid, null) > 0;
    }

    // update imagepath for one value from table
	public boolean updateItemImgepath(Integer itemid, String imagepath)
    {
        ContentValues args = new ContentValues();
        args.put("imagepath", imagepath);
        
        return this.db.update(TABLE_NAME_ITEMS, args, "itemid=" + itemid, null) > 0;
    }
	
	// add new diary item value to db, or update the existing one
	public boolean InsertUpdateDiaryItemValue(Integer diarydate, Integer dyear, Integer dmonth, Integer dday, Integer itemid, Long itemrate, String itemcomment)
	{
		// The diary table has no unique key, so this check-then-write is what keeps one row per
		// diarydate and itemid; calling insertDiary directly skips it. Example: the first save of
		// item 2 on a date inserts a row, and the second save on that date updates it.
		boolean retValue = false;

		// check whether the value already exists
		if (!diaryItemExist(diarydate, itemid))
		{						
			// insert it
			if (this.insertDiary(diarydate, dyear, dmonth, dday, itemid, itemrate, itemcomment) != -1)
			{
				// insertDiary signals failure with -1, so any other id counts as success.
				retValue = true;
			}
		}
		else
		{
			// update it
			ContentValues args = new ContentValues();
			// Only rate and comment change on update; dyear, dmonth and dday keep the values from
			// the first insert even if different ones are passed in.
			args.put("itemrate", itemrate);
			args.put("itemcomment", itemcomment);
			
			// Both keys are bound as text and compared with integer columns, where SQLite converts
			// them to numbers before comparing.
			String[] params = { String.valueOf(diarydate), String.valueOf(itemid) };
			
			if (this.db.update(TABLE_NAME_DIARY, args, "diarydate=? and itemid=?", params) > 0)
			{
				retValue = true;
			}
			else
			{
				retValue = false;
			}
		}

		return retValue;
	}
	
	// check wether this item value exists when add
	public boolean diaryItemExist(Integer diarydate, Integer itemid)
	{
		// Same text-to-number comparison as in InsertUpdateDiaryItemValue; count(*) always returns
		// one row, so the cursor is never empty.
		String[] selectionArgs = { String.valueOf(diarydate), String.valueOf(itemid) };

		boolean retValue = true;
		int iCount = 0;

		// SELECT count(*) FROM table_diary where diarydate = ? and itemid = ?
		Cursor cursor = db.rawQuery("select count(*) from " + TABLE_NAME_DIARY + " where diarydate=? and itemid=?", selectionArgs);
		cursor.moveToFirst();
		iCount = cursor.getInt(0);
		
		if (cursor != null && !cursor.isClosed())
		{
			// close it
			cursor.close();
		}
		
		if (iCount <= 0)
		{
			retValue = false;			
		}

		return retValue;
	}
	
	// get all values from table_items
	public ArrayList<DiaryItem> selectAllItems()
	{
		ArrayList<DiaryItem> list = new ArrayList<DiaryItem>();
		// No filter on enabled, so disabled items come back too, in ascending itemid order.
		Cursor cursor = this.db.query(TABLE_NAME_ITEMS,	new String[] { "itemid", "itemname", "imagepath", "rateicon", "enabled" }, null, null, null, null, "itemid asc");

		if (cursor.moveToFirst())
		{
			do
			{
				DiaryItem diaryItem = new DiaryItem();
				diaryItem.ItemID = cursor.getInt(0);
				diaryItem.ItemName = cursor.getString(1);
				diaryItem.ImagePath = cursor.getString(2);
				diaryItem.RateIcon = cursor.getInt(3);
				// ImagePath can be null for a row whose path was set to NULL through updateItem.
				diaryItem.Enabled = cursor.getInt(4);
				list.add(diaryItem);
			}
			while (cursor.moveToNext());
		}
		
		if (cursor != null && !cursor.isClosed())
		{
			// close it
			cursor.close();
		}
		
		return list;
	}
	
	// get all values from table_diary
	public ArrayList<DiaryItemValue> selectAllDiaryItems()
	{
		ArrayList<DiaryItemValue> list = new ArrayList<DiaryItemValue>();
		// Sorted by diarydate only, so rows sharing a date come in no defined item order.
		Cursor cursor = this.db.query(TABLE_NAME_DIARY,	new String[] { "diarydate", "dyear", "dmonth", "dday", "itemid", "itemrate", "itemcomment" }, null, null, null, null, "diarydate asc");

		if (cursor.moveToFirst())
		{
			do
			{
				DiaryItemValue diaryItemValue = new DiaryItemValue();
				diaryItemValue.DiaryDate = cursor.getInt(0);
				diaryItemValue.Year = cursor.getInt(1);
				diaryItemValue.Month = cursor.getInt(2);
				diaryItemValue.Day = cursor.getInt(3);
				diaryItemValue.ItemID = cursor.getInt(4);
				// Read with getInt, so a stored real rate such as 2.5 comes back as 2.0.
				diaryItemValue.ItemRate = (float) cursor.getInt(5);
				diaryItemValue.ItemComment = cursor.getString(6);
				list.add(diaryItemValue);
			}
			while (cursor.moveToNext());
		}
		
		if (cursor != null && !cursor.isClosed())
		{
			// close it
			cursor.close();
		}
		
		return list;
	}

	// get values from table_diary with a date
	public ArrayList<DiaryItemValue> selectDiaryItems(Integer diarydate)
	{
		ArrayList<DiaryItemValue> list = new ArrayList<DiaryItemValue>();
		// diarydate is written into the WHERE text; rows come back ordered by itemid, one per item
		// when saved through InsertUpdateDiaryItemValue.
		Cursor cursor = this.db.query(TABLE_NAME_DIARY,	new String[] { "diarydate", "dyear", "dmonth", "dday", "itemid", "itemrate", "itemcomment" }, "diarydate=" + diarydate, null, null, null, "itemid asc");

		if (cursor.moveToFirst())
		{
			do
			{
				DiaryItemValue diaryItemValue = new DiaryItemValue();
				diaryItemValue.DiaryDate = cursor.getInt(0);
				diaryItemValue.Year = cursor.getInt(1);
				diaryItemValue.Month = cursor.getInt(2);
				diaryItemValue.Day = cursor.getInt(3);
				diaryItemValue.ItemID = cursor.getInt(4);
				diaryItemValue.ItemRate = (float) cursor.getInt(5);
				diaryItemValue.ItemComment = cursor.getString(6);
				list.add(diaryItemValue);
			}
			while (cursor.moveToNext());
		}
		
		if (cursor != null && !cursor.isClosed())
		{
			// close it
			cursor.close();
		}
		
		return list;
	}
	
	// get average rates per item from table_diary for a given month or year
	public ArrayList<DiaryItemValue> selectDiaryReport(Integer year, Integer month, int datemode, String itemIdString)
	{
		// itemIdString is placed directly inside IN (...) and must be a comma-separated list of
		// ids such as "1,3,5".
		String sql = "";
		String[] selectionArgs;
		
		ArrayList<DiaryItemValue> list = new ArrayList<DiaryItemValue>();
		
		// Any datemode other than AppShared.MonthMode runs the whole-year query.
		if (datemode == AppShared.MonthMode)
		{
			// MonthMode
			sql = "select itemid, avg(itemrate) as itemrate from " + TABLE_NAME_DIARY + " " +
				"where dyear=? and dmonth=? and itemid in (" + itemIdString + ") " + 
					"group by itemid " +
						"order by itemid asc";

			// month is compared directly with the stored dmonth, so it has to use the same
			// numbering, which the date-range queries treat as zero-based.
			selectionArgs = new String[] { String.valueOf(year), String.valueOf(month) };
		}
		else
		{
			// YearMode
			sql = "select itemid, avg(itemrate) as itemrate from " + TABLE_NAME_DIARY + " " +
				"where dyear=? and itemid in (" + itemIdString + ") " + 
					"group by itemid " +
						"order by itemid asc";

			selectionArgs = new String[] { String.valueOf(year) };
		}
		
		// select data
		Cursor cursor = this.db.rawQuery(sql, selectionArgs);
		cursor.moveToFirst();
		
		// Items with no diary row in the period are absent from the result, so the list can be
		// shorter than the id list or empty.
		if (cursor.moveToFirst())
		{
			do
			{
				DiaryItemValue diaryItemValue = new DiaryItemValue();
				diaryItemValue.ItemID = cursor.getInt(0);
				// avg returns a real, so rates 3 and 4 for one item give 3.5; only ItemID and
				// ItemRate are set on these objects.
				diaryItemValue.ItemRate = cursor.getFloat(1);
				list.add(diaryItemValue);
			}
			while (cursor.moveToNext());
		}
		
		if (cursor != null && !cursor.isClosed())
		{
			// close it
			cursor.close();
		}
		
		return list;
	}
	
	// get average rates per item from table_diary within a given date range
	public ArrayList<DiaryItemValue> selectDiaryReportForItems(Integer yearFrom, Integer monthFrom, Integer dayFrom, Integer yearTo, Integer monthTo, Integer dayTo, String itemIdString)
	{
		String sql = "";
		
		ArrayList<DiaryItemValue> list = new ArrayList<DiaryItemValue>();

		// Each row's date is rebuilt as zero-padded text with the month shifted up from
		// zero-based: dmonth 8 and dday 7 give the month-day part -09-07. With fixed widths, text
		// order equals date order, and BETWEEN includes both ends.
		sql = "select itemid, avg(itemrate) as itemrate from " + TABLE_NAME_DIARY + " " +
			"where strftime('%Y-%m-%d', cast(dyear as text) || '-' || case when (dmonth+1)>=10 then cast(dmonth+1 as text) else '0' || cast(dmonth+1 as text) end || '-' || case when (dday)>=10 then cast(dday as text) else '0' || cast(dday as text) end) " +
			"between strftime('%Y-%m-%d', ?) and strftime('%Y-%m-%d', ?) " +	
				"and itemid in (" + itemIdString + ") " + 
					"group by itemid " +
						"order by itemid asc";
		
		// The bounds are padded the same way in Java, so monthFrom 0 with dayFrom 1 becomes -01-01
		// after the year, and monthTo 11 with dayTo 31 becomes -12-31.
		String fromDate = yearFrom + "-";
		if((monthFrom + 1) >= 10)
		{
			fromDate += String.valueOf(monthFrom + 1) + "-";
		}
		else
		{
			fromDate += "0" + String.valueOf(monthFrom + 1) + "-";
		}
		if(dayFrom >= 10)
		{
			fromDate += dayFrom;
		}
		else
		{
			fromDate += "0" + dayFrom;
		}
		
		String toDate = yearTo + "-";
		if((monthTo + 1) >= 10)
		{
			toDate += String.valueOf(monthTo + 1) + "-";
		}
		else
		{
			toDate += "0" + String.valueOf(monthTo + 1) + "-";
		}
		if(dayTo >= 10)
		{
			toDate += dayTo;
		}
		else
		{
			toDate += "0" + dayTo;
		}
		
		// Passed as arguments and run through strftime on the SQL side, matching the format built
		// for each row.
		String[] selectionArgs = { fromDate, toDate };

		// select data
		Cursor cursor = this.db.rawQuery(sql, selectionArgs);
		cursor.moveToFirst();

		// Items without rows in the range are left out, as in selectDiaryReport.
		if (cursor.moveToFirst())
		{
			do
			{
				DiaryItemValue diaryItemValue = new DiaryItemValue();
				diaryItemValue.ItemID = cursor.getInt(0);
				diaryItemValue.ItemRate = cursor.getFloat(1);
				list.add(diaryItemValue);
			}
			while (cursor.moveToNext());
		}

		if (cursor != null && !cursor.isClosed())
		{
			// close it
			cursor.close();
		}
		
		return list;
	}
	
	// get values from table_diary within a given date range
	public ArrayList<DiaryItemValue> selectDiaryForReport(Integer yearFrom, Integer monthFrom, Integer dayFrom, Integer yearTo, Integer monthTo, Integer dayTo)
	{
		String sql = "";
		
		ArrayList<DiaryItemValue> list = new ArrayList<DiaryItemValue>();

		// Unlike selectDiaryReportForItems there is no item filter and no averaging: one object
		// per diary row in the range, ordered by itemid only.
		sql = "select itemid, itemrate, dyear, dmonth, dday from " + TABLE_NAME_DIARY + " " +
			"where strftime('%Y-%m-%d', cast(dyear as text) || '-' || case when (dmonth+1)>=10 then cast(dmonth+1 as text) else '0' || cast(dmonth+1 as text) end || '-' || case when (dday)>=10 then cast(dday as text) else '0' || cast(dday as text) end) " +
			"between strftime('%Y-%m-%d', ?) and strftime('%Y-%m-%d', ?) " +	
				"order by itemid asc";
		
		// Bounds are built exactly as in selectDiaryReportForItems.
		String fromDate = yearFrom + "-";
		if((monthFrom + 1) >= 10)
		{
			fromDate += String.valueOf(monthFrom + 1) + "-";
		}
		else
		{
			fromDate += "0" + String.valueOf(monthFrom + 1) + "-";
		}
		if(dayFrom >= 10)
		{
			fromDate += dayFrom;
		}
		else
		{
			fromDate += "0" + dayFrom;
		}
		
		String toDate = yearTo + "-";
		if((monthTo + 1) >= 10)
		{
			toDate += String.valueOf(monthTo + 1) + "-";
		}
		else
		{
			toDate += "0" + String.valueOf(monthTo + 1) + "-";
		}
		if(dayTo >= 10)
		{
			toDate += dayTo;
		}
		else
		{
			toDate += "0" + dayTo;
		}
		
		String[] selectionArgs = { fromDate, toDate };

		// select data
		Cursor cursor = this.db.rawQuery(sql, selectionArgs);
		cursor.moveToFirst();

		if (cursor.moveToFirst())
		{
			do
			{
				DiaryItemValue diaryItemValue = new DiaryItemValue();
				diaryItemValue.ItemID = cursor.getInt(0);
				// Rate is read with getInt, dropping any fractional part; DiaryDate is left unset
				// on these objects.
				diaryItemValue.ItemRate = (float) cursor.getInt(1);
				
				diaryItemValue.Year = cursor.getInt(2);
				diaryItemValue.Month = cursor.getInt(3);
				diaryItemValue.Day = cursor.getInt(4);
				
				list.add(diaryItemValue);
			}
			while (cursor.moveToNext());
		}

		if (cursor != null && !cursor.isClosed())
		{
			// close it
			cursor.close();
		}
		
		return list;
	}
	
	// get values from table_diary within a given diarydate range
	public ArrayList<DiaryItemValue> selectDiaryDataForReport(String diaryDateFrom, String diaryDateTo)
	{
		String sql = "";
		
		ArrayList<DiaryItemValue> list = new ArrayList<DiaryItemValue>();

		// diarydate is compared with two text arguments, which SQLite converts to numbers for the
		// integer column when they look numeric; both ends are included.
		sql = "select diarydate, itemid, itemrate, dyear, dmonth, dday from " + TABLE_NAME_DIARY + " " +
			"where diarydate >= ? and diarydate <= ? " +	
				"order by diarydate asc";
		
		String[] selectionArgs = { diaryDateFrom, diaryDateTo };

		// select data
		Cursor cursor = this.db.rawQuery(sql, selectionArgs);
		cursor.moveToFirst();

		if (cursor.moveToFirst())
		{
			do
			{
				DiaryItemValue diaryItemValue = new DiaryItemValue();
				
				diaryItemValue.DiaryDate = cursor.getInt(0);
				diaryItemValue.ItemID = cursor.getInt(1);
				diaryItemValue.ItemRate = (float) cursor.getInt(2);
				
				diaryItemValue.Year = cursor.getInt(3);
				diaryItemValue.Month = cursor.getInt(4);
				diaryItemValue.Day = cursor.getInt(5);
				
				list.add(diaryItemValue);
			}
			while (cursor.moveToNext());
		}

		if (cursor != null && !cursor.isClosed())
		{
			// close it
			cursor.close();
		}
		
		return list;
	}
	
	// get app settings from table_app
	public DiaryApp selectDiaryApp()
	{
		DiaryApp diaryApp = new DiaryApp();	
		// If several 'free' rows existed, the loop leaves the last one's values; with none, all
		// three fields stay null.
		Cursor cursor = this.db.query(TABLE_NAME_APP, new String[] { "appmode", "appversion", "password" }, "appmode='free'", null, null, null, null);

		if (cursor.moveToFirst())
		{
			do
			{
				diaryApp.AppMode = cursor.getString(0);		// app mode
				diaryApp.AppVersion = cursor.getString(1);	// app version
				diaryApp.Password = cursor.getString(2);	// password
			}
			while (cursor.moveToNext());
		}
		
		if (cursor != null && !cursor.isClosed())
		{
			// close it
			cursor.close();
		}
		
		return diaryApp;
	}
	
	// get password from table_app
	public String selectPassword()
	{
		// Only the password column is read; null comes back when there is no 'free' row or when
		// the stored password is NULL.
		Cursor cursor = this.db.query(TABLE_NAME_APP, new String[] { "appmode", "appversion", "password" }, "appmode='free'", null, null, null, null);
		String retValue = null;
		if (cursor.moveToFirst())
		{
			retValue = cursor.getString(2);
		}
		
		if (cursor != null && !cursor.isClosed())
		{
			// close it
			cursor.close();
		}
		
		return retValue;
	}
}
