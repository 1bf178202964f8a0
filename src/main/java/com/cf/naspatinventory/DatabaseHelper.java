package com.cf.naspatinventory;

import android.content.ContentValues;
import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Gives access to naspat.db. The schema is not built in onCreate: the tables come from the file
 * that copyDataBase copies out of the assets.
 */
public class DatabaseHelper extends SQLiteOpenHelper {
	
private static final int DATABASE_VERSION = 1;
    
    // Database Name
    private static final String DATABASE_NAME = "naspat.db";
    /**
     * One shared instance is created by getInstance. The constructor stays public, so other
     * instances can also exist.
     */
    private static DatabaseHelper mInstance = null;
	private static String DB_PATH = "/data/data/com.cf.naspatinventory/databases/";
	/**
	 * Static field that each constructor call overwrites. copyDataBase reads its assets through
	 * whichever context was set last.
	 */
	private static Context myContext =null;
    
    public DatabaseHelper(Context ctx) {
		
		super(ctx,DATABASE_NAME,null,DATABASE_VERSION);
		myContext = ctx;
		
	}
	/**
	 * The first call fixes the context. Later calls return the same instance and ignore their ctx
	 * argument.
	 */
	public static DatabaseHelper getInstance(Context ctx) {
		 
        // Use the application context, which will ensure that you 
        // don't accidentally leak an Activity's context.
        if (mInstance == null) {
          mInstance = new DatabaseHelper(ctx.getApplicationContext());
        }
        return mInstance;
	}
	/**
	 * Left empty because the schema ships in the asset database. A file created here without that
	 * copy has no tables.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
	}
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
	/**
	 * Creates a empty database on the system and rewrites it with your own database.
	 **/
	public void createDataBase() throws IOException{
		// Existence is tested by opening the fixed path read-only. Any SQLiteException counts as
		// "missing" and triggers the copy.
		boolean dbExist = checkDataBase();
		if(dbExist){
			//do nothing - database already exist	
		}else{
			//By calling this method and empty database will be created into the default system path
	        //of your application so we are gonna be able to overwrite that database with our database.
	        //Its connection is closed first, so no handle stays on the file the copy replaces.
	    	this.getReadableDatabase();
	    	this.close();
	    	try {
	    		copyDataBase();
	    	} catch (IOException e) {
	        	// Converts a failed copy into an unchecked Error, so callers cannot catch it as an
	        	// IOException.
	        	throw new Error("Error copying database");
	    	}
		}
	}
	/**
	 * Check if the database already exist to avoid re-copying the file each time you open the application.
	 * @return true if it exists, false if it doesn't
	 */
	public boolean checkDataBase(){
		SQLiteDatabase checkDB = null;
		try{
			String myPath = DB_PATH + DATABASE_NAME;
			checkDB = SQLiteDatabase.openDatabase(myPath, null, SQLiteDatabase.OPEN_READONLY);
		}catch( SQLiteException e ){
		}
		if(checkDB != null){
			checkDB.close();
		}
		return checkDB != null ? true : false;
	}
	 /*
	 * Open the database read-only and hand the handle to the caller, who closes it
	 */
	public SQLiteDatabase openDataBase() throws SQLException{
	    	//Open the database
	        String myPath = DB_PATH + DATABASE_NAME;
	    	return SQLiteDatabase.openDatabase(myPath, null, SQLiteDatabase.OPEN_READONLY);
	}
	/**
	 * Returns the helper's writable connection. Every CRUD method below calls this and leaves the
	 * connection open.
	 */
	public SQLiteDatabase OpenDB()throws SQLException{
		return getWritableDatabase();
	}
	/**
	 * Copies your database from your local assets-folder to the just created empty database in the
	 * system folder, from where it can be accessed and handled.
	 * This is done by transferring bytestream.
	 * */
	public void copyDataBase() throws IOException{
    	//Open your local db as the input stream
    	
    	InputStream myInput =myContext.getAssets().open(DATABASE_NAME);
    	// Path to the just created empty db
    	String outFileName = DB_PATH + DATABASE_NAME;
    	//Open the empty db as the output stream
    	OutputStream myOutput = new FileOutputStream(outFileName);
    	//transfer bytes from the inputfile to the outputfile
    	byte[] buffer = new byte[1024];
    	int length;
    	// read returns -1 at end of stream. Each chunk of up to 1024 bytes is written with its
    	// actual length, so the last partial chunk adds no padding. For example, a 2500-byte file
    	// is written as 1024 + 1024 + 452 bytes.
    	while ((length = myInput.read(buffer))>0){
    		myOutput.write(buffer, 0, length);
    	}
    		//Close the streams
    		myOutput.flush();
    		myOutput.close();
    		myInput.close();
    }
	
	/* CRUD Methods for CATEGORY  */
	public long InsertCategory(Context ctx,String category_name){
		SQLiteDatabase db = OpenDB();
		ContentValues args = new ContentValues();
		args.put("category_name", category_name);
		// SQLiteDatabase.insert returns the new row id, or -1 when the insert fails.
		return db.insert("category", null, args);
	}
	public boolean UpdateCategory(Context ctx,String pk,String category_name){
		SQLiteDatabase db = OpenDB();
		ContentValues args = new ContentValues();
		args.put("category_name", category_name);
		// Returns true only when at least one row with this id changed. A null pk becomes the text
		// "null", matches no row and yields false.
		return db.update("category", args, "id = ?", new String[]{String.valueOf(pk)}) > 0;
	}
	public boolean DeleteCategory(Context ctx,String pk){
		SQLiteDatabase db = OpenDB();
		// Returns true only when a row was removed. CategoryActivity uses this result to decide
		// whether to drop the row from its list.
		return db.delete("category", "id = ?", new String[]{String.valueOf(pk)}) > 0;
	}
	/* CRUD Methods for SIZE  */
	public long InsertSize(Context ctx,String size_name){
		SQLiteDatabase db = OpenDB();
		ContentValues args = new ContentValues();
		args.put("size_name", size_name);
		return db.insert("size", null, args);
	}
	public boolean UpdateSize(Context ctx,String pk,String size_name){
		SQLiteDatabase db = OpenDB();
		ContentValues args = new ContentValues();
		args.put("size_name", size_name);
		return db.update("size", args, "id = ?", new String[]{String.valueOf(pk)}) > 0;
	}
	public boolean DeleteSize(Context ctx,String pk){
		SQLiteDatabase db = OpenDB();
		return db.delete("size", "id = ?", new String[]{String.valueOf(pk)}) > 0;
	}
	
	/* CRUD Methods for PRODUCT LOCATION  */
	public long InsertPLocation(Context ctx,String location_name){
		SQLiteDatabase db = OpenDB();
		ContentValues args = new ContentValues();
		args.put("location_name", location_name);
		return db.insert("location", null, args);
	}
	public boolean UpdatePLocation(Context ctx,String pk,String location_name){
		SQLiteDatabase db = OpenDB();
		ContentValues args = new ContentValues();
		args.put("location_name", location_name);
		return db.update("location", args, "id = ?", new String[]{String.valueOf(pk)}) > 0;
	}
	public boolean DeletePLocation(Context ctx,String pk){
		SQLiteDatabase db = OpenDB();
		return db.delete("location", "id = ?", new String[]{String.valueOf(pk)}) > 0;
	}
	
	/* CRUD Methods for VENDOR  */
	public long InsertVendor(Context ctx,String vendor_name,String vendor_address,String vendor_email,String vendor_phone){
		SQLiteDatabase db = OpenDB();
		ContentValues args = new ContentValues();
		args.put("vendor_name", vendor_name);
		args.put("vendor_address", vendor_address);
		args.put("vendor_email", vendor_email);
		args.put("vendor_phone", vendor_phone);
		return db.insert("vendor", null, args);
	}
	public boolean UpdateVendor(Context ctx,String pk,String vendor_name,String vendor_address,String vendor_email,String vendor_phone){
		SQLiteDatabase db = OpenDB();
		ContentValues args = new ContentValues();
		args.put("vendor_name", vendor_name);
		args.put("vendor_address", vendor_address);
		args.put("vendor_email", vendor_email);
		args.put("vendor_phone", vendor_phone);
		return db.update("vendor", args, "id = ?", new String[]{String.valueOf(pk)}) > 0;
	}
	public boolean DeleteVendor(Context ctx,String pk){
		SQLiteDatabase db = OpenDB();
		return db.delete("vendor", "id = ?", new String[]{String.valueOf(pk)}) > 0;
	}
	
	/* CRUD Methods for PRODUCT  */
	public long InsertProduct(Context ctx,String product_name,String size,
			String category,String vendor,String price,String qty,String bin,String img){
		
		// price and qty are passed as strings, and SQLite's column affinity decides the stored
		// type. The table column names must match these keys exactly, or the insert returns -1.
		SQLiteDatabase db = OpenDB();
		ContentValues args = new ContentValues();
		args.put("product_name", product_name);
		args.put("size", size);
		args.put("category", category);
		args.put("vendor", vendor);
		args.put("price", price);
		args.put("qty", qty);
		//bin
		args.put("bin", bin);
		//img
		args.put("img", img);
		return db.insert("product", null, args);
	}
	public boolean UpdateProduct(Context ctx,String pk,String product_name,String size,
			String category,String vendor,String price,String qty,String bin,String img){
		SQLiteDatabase db = OpenDB();
		ContentValues args = new ContentValues();
		args.put("product_name", product_name);
		args.put("size", size);
		args.put("category", category);
		args.put("vendor", vendor);
		args.put("price", price);
		args.put("qty", qty);
		//bin
		args.put("bin", bin);
		//img
		args.put("img", img);
		return db.update("product", args, "id = ?", new String[]{String.valueOf(pk)}) > 0;
	}
	public boolean DeleteProduct(Context ctx,String pk){
		SQLiteDatabase db = OpenDB();
		return db.delete("product", "id = ?", new String[]{String.valueOf(pk)}) > 0;
	}
}
