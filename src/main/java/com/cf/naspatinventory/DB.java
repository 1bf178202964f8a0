/*
 * Manages one SQLite database for an inventory app. On first run the file is copied from a bundled
 * asset, and open() then reopens it read-write and stores the handle that most CRUD methods use
 * through getDb(). Several of these methods also pass the table name and a method name to Helper
 * after a successful change. Updates set a synced column to 0, and the getXJSON methods collect
 * rows still at 0 into JSON, adding store details from the NASPAT preferences that initStore
 * fills. updateTable marks rows synced again, and GetTable replaces a local table with rows
 * fetched from a server. Some methods open and close the handle themselves while others assume
 * open() already ran, so the order of calls matters.
 */
package com.cf.naspatinventory;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Extends SQLiteOpenHelper mainly for its database path and its close(); the schema arrives inside
 * the copied asset rather than being built by onCreate.
 */
public class DB extends SQLiteOpenHelper {
	/**
	 * The directory where SQLiteOpenHelper keeps DB_NAME, so that checkDataBase, copyDataBase and
	 * open work on the file the helper opens.
	 */
	private final String DB_PATH;
    /**
     * Used both as the asset name read by copyDataBase and as the file name under DB_PATH, so the
     * copied file and the opened file are the same.
     */
    private static String DB_NAME = "AppDB"; 
    /**
     * Read-write handle set by open(); it is null before the first open or after a failed one.
     * Methods that call close() or db.close() leave it closed for the next getDb() user until
     * open() runs again.
     */
    private SQLiteDatabase db; 
    private static String TABLE_LOCATION = "location";
    /**
     * Kept so copyDataBase can reach the app's assets.
     */
    private final Context context; 
	
	public DB(Context context) {
		// Version 1 with no cursor factory. Because onCreate and onUpgrade are empty, raising this
		// number would run no migration.
		super(context, DB_NAME, null, 1);
        this.context = context; 
        // DB_PATH + DB_NAME rebuilds the exact file path the helper uses, which checkDataBase,
        // copyDataBase and open all rely on.
        DB_PATH = context.getDatabasePath(DB_NAME).getParent() + "/";
	}
	
	/**
	 * Must run before open() on a fresh install, because open() uses OPEN_READWRITE, which does
	 * not create a missing file. An existing database is left as it is, so a newer asset never
	 * overwrites it.
	 */
	public void create() throws IOException { 
        boolean dbExist = checkDataBase(); 
        // If no readable database file exists, getReadableDatabase first creates an empty one at
        // the helper's path. Its connection is closed before copyDataBase overwrites that file
        // with the bundled asset.
        if (!dbExist) {
            this.getReadableDatabase();
            this.close();
            try { 
                copyDataBase(); 
            } catch (IOException e) { 
                // The IOException is rethrown as an Error, so callers that catch only IOException
                // will not catch a failed copy.
                throw new Error("Error copying database"); 
            } 
        }
    }
	
	/**
	 * Probes for the file by opening it read-only. A missing or unreadable file throws
	 * SQLiteException, which is printed and yields false, and a successful probe handle is closed
	 * at once.
	 */
	private boolean checkDataBase() { 
        SQLiteDatabase checkDB = null; 
        try { 
            checkDB = SQLiteDatabase.openDatabase(DB_PATH+DB_NAME, null, SQLiteDatabase.OPEN_READONLY); 
        } catch (SQLiteException e) {
        	e.printStackTrace();
        } 
        if (checkDB != null) 
            checkDB.close(); 
        return checkDB == null ? false : true; 
    }
	
	/**
	 * Copies the asset in 1024-byte chunks; for example, a 2500-byte asset is written as 1024,
	 * 1024 and 452 bytes. The loop stops when read returns -1 at the end. FileOutputStream
	 * truncates the target, so the empty file made in create is fully replaced.
	 */
	private void copyDataBase() throws IOException { 
        InputStream myInput = context.getAssets().open(DB_NAME); 
        String outFileName = DB_PATH + DB_NAME; 
        OutputStream myOutput = new FileOutputStream(outFileName); 
        byte[] buffer = new byte[1024]; 
        int length; 
        while ((length = myInput.read(buffer)) > 0) { 
            myOutput.write(buffer, 0, length); 
        } 
        myOutput.flush(); 
        myOutput.close(); 
        myInput.close(); 
	} 
	
	/**
	 * Any handle still open is closed first, so repeated calls do not stack connections.
	 * SQLiteException is a subclass of SQLException, so a failed open lands in the catch, leaves
	 * db null and returns false.
	 */
	public boolean open() { 
        try { 
            String myPath = DB_PATH + DB_NAME; 
            if (db!=null&&db.isOpen()) db.close();
            db = SQLiteDatabase.openDatabase(myPath, null, SQLiteDatabase.OPEN_READWRITE); 
            return true; 
         } catch (SQLException e) { 
            db = null; 
            return false; 
        } 
	} 
    
    /**
     * Returns whatever open() left, which can be null or already closed. Methods that do not call
     * open() themselves depend on an earlier call.
     */
    public SQLiteDatabase getDb() {
        return this.db;
    }
    
    /**
     * Closes the handle from open() and then any connection the helper opened itself, such as the
     * one from getReadableDatabase in create. The field is not reset, so a later getDb() returns
     * the closed handle.
     */
    @Override
    public synchronized void close() { 
        if (db != null) db.close(); 
        super.close(); 
	} 
    
	/**
	 * Nothing to create here: the tables come from the copied asset file.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) { 
	} 

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) { 
	}
	
	/**
	 * Uses the handle from open(). insert returns the new row id, or -1 on failure, so only a
	 * positive id triggers Helper.tableAsync for vendor_item.
	 */
	public long InsertVendorItem(Context ctx, String product_id, String vendor_id, String item_no) {
		SQLiteDatabase db = this.getDb();
		ContentValues args = new ContentValues();
		args.put("product_id", product_id);
		args.put("vendor_id", vendor_id);
		args.put("item_no", item_no);
		long ret = db.insert("vendor_item", null, args);	
		if (ret > 0) {
			Helper h = new Helper();
			h.tableAsync(ctx, "vendor_item", "ezbar_set_vendor_item");
		}
		return ret;
	}
	
	/**
	 * Sets synced to 0 on the row matching both ids, so the next getVendorItemJSON picks it up.
	 * Unlike its neighbours, it opens and closes the database itself, and close() shuts the shared
	 * handle, so open() is needed again afterwards. Returns the number of rows updated, which is 0
	 * when the pair is absent.
	 */
	public long UpdateVendorItemSync(String product_id, String vendor_id) {
		this.open();
		SQLiteDatabase db = this.getDb();
		ContentValues args = new ContentValues();
		args.put("synced", "0");		
		long ret = db.update("vendor_item", args, "product_id = ? and vendor_id = ?", new String[] { product_id, vendor_id });
		this.close();
		return ret;
	}
	
	/**
	 * Removes every vendor_item row for the product, whatever the vendor. The product id, not a
	 * row id, is what reaches tableDelAsync, which matches the product_id key built by
	 * delTableVendorItemJSON.
	 */
	public boolean DeleteVendorItemByProductID(Context ctx, String product_id) {
		SQLiteDatabase db = this.getDb();
		boolean ret = (db.delete("vendor_item", "product_id = ?", new String[] { product_id })>0)?true:false;
		if (ret) {
			Helper h = new Helper();
			h.tableDelAsync(ctx, product_id, "vendor_item", "ezbar_del_vendor_item");
		}
		return ret;
	}
	
	/**
	 * Only category_name is written; id and synced take the table's own defaults.
	 */
	public long InsertCategory(Context ctx, String category_name) { 
		SQLiteDatabase db = this.getDb();
		ContentValues args = new ContentValues(); 
		args.put("category_name", category_name); 
		long ret = db.insert("category", null, args);	
		if (ret > 0) {
			Helper h = new Helper();
			h.tableAsync(ctx, "category", "ezbar_set_category");
		}
		return ret;
	}
	
	/**
	 * Resets synced to 0 together with the new name, so a row already uploaded is queued again.
	 * The update count decides both the result and the Helper call; for example, an unknown pk
	 * updates 0 rows, returns false and triggers no sync.
	 */
	public boolean UpdateCategory(Context ctx, String pk, String category_name) { 
		SQLiteDatabase db = this.getDb();
		ContentValues args = new ContentValues(); 
		args.put("category_name", category_name); 
		args.put("synced", "0");
		boolean ret = (db.update("category", args, "id = ?", new String[] { pk })>0)?true:false;
		if (ret) {
			Helper h = new Helper();
			h.tableAsync(ctx, "category", "ezbar_set_category");
		}
		return ret;
	}
	
	/**
	 * The deleted row's id goes to tableDelAsync, because once the row is gone no synced=0 query
	 * can find it.
	 */
	public boolean DeleteCategory(Context ctx, String pk) {
		SQLiteDatabase db = this.getDb();
		boolean ret = (db.delete("category", "id = ?", new String[] { pk })>0)?true:false;
		if (ret) {
			Helper h = new Helper();
			h.tableDelAsync(ctx, pk, "category", "ezbar_del_category");
		}
		return ret;
	}
	
	/**
	 * Same flow as InsertCategory, for the size table.
	 */
	public long InsertSize(Context ctx, String size_name) { 
		SQLiteDatabase db = this.getDb();
		ContentValues args = new ContentValues(); 
		args.put("size_name", size_name); 
		long ret = db.insert("size", null, args); 
		if (ret > 0) {
			Helper h = new Helper();
			h.tableAsync(ctx, "size", "ezbar_set_size");
		}
		return ret;
	}
	
	/**
	 * Same flow as UpdateCategory: a successful rename resets synced to 0 and calls Helper.
	 */
	public boolean UpdateSize(Context ctx, String pk, String size_name) { 
		SQLiteDatabase db = this.getDb();
		ContentValues args = new ContentValues(); 
		args.put("size_name", size_name); 
		args.put("synced", "0");
		boolean ret = (db.update("size", args, "id = ?", new String[] { pk })>0)?true:false;
		if (ret) {
			Helper h = new Helper();
			h.tableAsync(ctx, "size", "ezbar_set_size");
		}
		return ret;
	}
	
	/**
	 * Passes the removed id on to tableDelAsync, as the other synced deletes do.
	 */
	public boolean DeleteSize(Context ctx, String pk) {
		SQLiteDatabase db = this.getDb();
		boolean ret = (db.delete("size", "id = ?", new String[] { pk })>0)?true:false;
		if (ret) {
			Helper h = new Helper();
			h.tableDelAsync(ctx, pk, "size", "ezbar_del_size");
		}
		return ret;
	}
	
	/**
	 * Shape rows are kept only locally: no Helper call follows, and shape is not among the tables
	 * the getXJSON methods, clearSyncTable or GetTable's branches handle.
	 */
	public long InsertShape(Context ctx, String shape_name) { 
		SQLiteDatabase db = this.getDb();
		ContentValues args = new ContentValues(); 
		args.put("shape_name", shape_name); 
		long ret = db.insert("shape", null, args); 
		return ret;
	}
	
	/**
	 * No synced column is touched here, in keeping with shape being local only.
	 */
	public boolean UpdateShape(Context ctx, String pk, String shape_name) { 
		SQLiteDatabase db = this.getDb();
		ContentValues args = new ContentValues(); 
		args.put("shape_name", shape_name); 
		boolean ret = (db.update("shape", args, "id = ?", new String[] { pk })>0)?true:false;
		return ret;
	}
	
	public boolean DeleteShape(Context ctx, String pk) {
		SQLiteDatabase db = this.getDb();
		boolean ret = (db.delete("shape", "id = ?", new String[] { pk })>0)?true:false;
		return ret;
	}
	
	/**
	 * Writes to the location table; the P prefix in the name does not change the table used.
	 */
	public long InsertPLocation(Context ctx, String location_name) { 
		SQLiteDatabase db = this.getDb();
		ContentValues args = new ContentValues(); 
		args.put("location_name", location_name); 
		long ret = db.insert("location", null, args); 
		if (ret > 0) {
			Helper h = new Helper();
			h.tableAsync(ctx, "location", "ezbar_set_location");
		}
		return ret;
	}
	
	/**
	 * A rename resets synced to 0 and, on success, calls tableAsync for location.
	 */
	public boolean UpdatePLocation(Context ctx, String pk, String location_name) { 
		SQLiteDatabase db = this.getDb();
		ContentValues args = new ContentValues(); 
		args.put("location_name", location_name); 
		args.put("synced", "0");
		boolean ret = (db.update("location", args, "id = ?", new String[] { pk })>0)?true:false;
		if (ret) {
			Helper h = new Helper();
			h.tableAsync(ctx, "location", "ezbar_set_location");
		}
		return ret;
	}
	
	/**
	 * On success, the removed location id is handed to tableDelAsync.
	 */
	public boolean DeletePLocation(Context ctx, String pk) {
		SQLiteDatabase db = this.getDb();
		boolean ret = (db.delete("location", "id = ?", new String[] { pk })>0)?true:false;
		if (ret) {
			Helper h = new Helper();
			h.tableDelAsync(ctx, pk, "location", "ezbar_del_location");
		}
		return ret;
	}
	
	/**
	 * Stores the seven contact fields as given; ContentValues stores a null argument as SQL NULL.
	 */
	public long InsertVendor(Context ctx, String vendor_name, String vendor_address, String vendor_email, String vendor_phone,
			String vendor_number, String vendor_rep_name, String vendor_rep_phone) { 
		SQLiteDatabase db = this.getDb();
		ContentValues args = new ContentValues(); 
		args.put("vendor_name", vendor_name); 
		args.put("vendor_address", vendor_address); 
		args.put("vendor_email", vendor_email); 
		args.put("vendor_phone", vendor_phone); 
		args.put("vendor_number", vendor_number); 
		args.put("vendor_rep_name", vendor_rep_name); 
		args.put("vendor_rep_phone", vendor_rep_phone); 
		long ret = db.insert("vendor", null, args); 
		if (ret > 0) {
			Helper h = new Helper();
			h.tableAsync(ctx, "vendor", "ezbar_set_vendor");
		}
		return ret;
	}
	
	/**
	 * Rewrites all seven contact columns rather than only the changed ones, so callers must pass
	 * every current value or a field will be overwritten.
	 */
	public boolean UpdateVendor(Context ctx, String pk, String vendor_name, String vendor_address, String vendor_email, String vendor_phone,
			String vendor_number, String vendor_rep_name, String vendor_rep_phone) { 
		SQLiteDatabase db = this.getDb();
		ContentValues args = new ContentValues(); 
		args.put("vendor_name", vendor_name); 
		args.put("vendor_address", vendor_address); 
		args.put("vendor_email", vendor_email); 
		args.put("vendor_phone", vendor_phone); 
		args.put("vendor_number", vendor_number); 
		args.put("vendor_rep_name", vendor_rep_name); 
		args.put("vendor_rep_phone", vendor_rep_phone); 
		args.put("synced", "0");
		boolean ret = (db.update("vendor", args, "id = ?", new String[] { pk })>0)?true:false;
		if (ret) {
			Helper h = new Helper();
			h.tableAsync(ctx, "vendor", "ezbar_set_vendor");
		}
		return ret;
	}
	
	/**
	 * On success, the removed vendor id is handed to tableDelAsync.
	 */
	public boolean DeleteVendor(Context ctx, String pk) {
		SQLiteDatabase db = this.getDb();
		boolean ret = (db.delete("vendor", "id = ?", new String[] { pk })>0)?true:false;
		if (ret) {
			Helper h = new Helper();
			h.tableDelAsync(ctx, pk, "vendor", "ezbar_del_vendor");
		}		
		return ret;
	}
	
	/**
	 * The cas argument is stored in the pcase column. dt is stored exactly as passed, while
	 * GetTable writes dt as yyyy-MM-dd text.
	 */
	public long InsertInventory(Context ctx, String product_id, String location_id, String bottle, String cas, String qty, String dt) { 
		SQLiteDatabase db = this.getDb();
		ContentValues args = new ContentValues(); 
		args.put("product_id", product_id); 
		args.put("location_id", location_id); 
		args.put("bottle", bottle); 
		args.put("pcase", cas); 
		args.put("qty", qty); 
		args.put("dt", dt); 
		long ret = db.insert("inventory", null, args); 
		if (ret > 0) {
			Helper h = new Helper();
			h.tableAsync(ctx, "inventory", "ezbar_set_inventory");
		}
		return ret;
	}
	
	/**
	 * Leaves dt as it was; only the product, location and counts are rewritten, and synced goes
	 * back to 0.
	 */
	public boolean UpdateInventory(Context ctx, String pk, String product_id, String location_id, String bottle, String cas, String qty) { 
		SQLiteDatabase db = this.getDb();
		ContentValues args = new ContentValues(); 
		args.put("product_id", product_id); 
		args.put("location_id", location_id); 
		args.put("bottle", bottle); 
		args.put("pcase", cas); 
		args.put("qty", qty); 
		args.put("synced", "0");
		boolean ret = (db.update("inventory", args, "id = ?", new String[] { pk })>0)?true:false;
		if (ret) {
			Helper h = new Helper();
			h.tableAsync(ctx, "inventory", "ezbar_set_inventory");
		}
		return ret;
	}
	
	/**
	 * On success, the removed inventory id is handed to tableDelAsync.
	 */
	public boolean DeleteInventory(Context ctx, String pk) {
		SQLiteDatabase db = this.getDb();
		boolean ret = (db.delete("inventory", "id = ?", new String[] { pk })>0)?true:false;
		if (ret) {
			Helper h = new Helper();
			h.tableDelAsync(ctx, pk, "inventory", "ezbar_del_inventory");
		}		
		return ret;
	}
	
	/**
	 * The parameter order differs from the column order: shape comes after qty_par_case in the
	 * signature but is put third here, so callers must follow the signature.
	 */
	public long InsertProduct(Context ctx, String product_name, String size, String category, String vendor, String price,
			String bottle_on_hand_qty, String bin, String img, String barcode, String case_price, String need_in_stock,
			String qty_par_case, String shape, String case_on_hand_qty, String need_in_stock_unit) { 
		SQLiteDatabase db = this.getDb();
		ContentValues args = new ContentValues(); 
		args.put("product_name", product_name); 
		args.put("size", size); 
		args.put("shape", shape); 
		args.put("category", category); 
		args.put("vendor", vendor); 
		args.put("price", price); 
		args.put("bottle_on_hand_qty", bottle_on_hand_qty);
		args.put("bin", bin); 
		args.put("img", img); 
		args.put("barcode", barcode); 
		args.put("case_price", case_price); 
		args.put("need_in_stock", need_in_stock); 
		args.put("case_on_hand_qty", case_on_hand_qty); 
		args.put("qty_par_case", qty_par_case); 
		args.put("need_in_stock_unit", need_in_stock_unit); 
		long ret = db.insert("product", null, args);
		if (ret > 0) {
			Helper h = new Helper();
			h.tableAsync(ctx, "product", "ezbar_set_product");
		}
		return ret;
	}
	
	/**
	 * A full rewrite of all fifteen product columns plus synced=0, using the same argument order
	 * as InsertProduct.
	 */
	public boolean UpdateProduct(Context ctx, String pk, String product_name, String size, String category, String vendor, String price,
			String bottle_on_hand_qty, String bin, String img, String barcode, String case_price, String need_in_stock,
			String qty_par_case, String shape, String case_on_hand_qty, String need_in_stock_unit) { 
		SQLiteDatabase db = this.getDb();
		ContentValues args = new ContentValues(); 
		args.put("product_name", product_name); 
		args.put("size", size); 
		args.put("shape", shape); 
		args.put("category", category); 
		args.put("vendor", vendor); 
		args.put("price", price); 
		args.put("bottle_on_hand_qty", bottle_on_hand_qty);
		args.put("bin", bin); 
		args.put("img", img); 
		args.put("barcode", barcode); 
		args.put("case_price", case_price); 
		args.put("need_in_stock", need_in_stock); 
		args.put("case_on_hand_qty", case_on_hand_qty); 
		args.put("qty_par_case", qty_par_case); 
		args.put("need_in_stock_unit", need_in_stock_unit);
		args.put("synced", "0");
		boolean ret = (db.update("product", args, "id = ?", new String[] { pk })>0)?true:false;
		if (ret) {
			Helper h = new Helper();
			h.tableAsync(ctx, "product", "ezbar_set_product");
		}
		return ret;
	}
	
	/**
	 * Touches only the two stock counts and synced, so the rest of the product row stays as it is
	 * while the change is still queued for upload.
	 */
	public boolean UpdateProductOnHandQty(Context ctx, String pk, String bottle_on_hand_qty, String case_on_hand_qty) { 
		SQLiteDatabase db = this.getDb();
		ContentValues args = new ContentValues(); 
		args.put("bottle_on_hand_qty", bottle_on_hand_qty); 
		args.put("case_on_hand_qty", case_on_hand_qty);
		args.put("synced", "0");
		boolean ret = (db.update("product", args, "id = ?", new String[] { pk })>0)?true:false;
		if (ret) {
			Helper h = new Helper();
			h.tableAsync(ctx, "product", "ezbar_set_product");
		}
		
		return ret;
	}
	
	/**
	 * On success, the removed product id is handed to tableDelAsync.
	 */
	public boolean DeleteProduct(Context ctx, String pk) {
		SQLiteDatabase db = this.getDb();
		boolean ret = (db.delete("product", "id = ?", new String[] { pk })>0)?true:false;
		if (ret) {
			Helper h = new Helper();
			h.tableDelAsync(ctx, pk, "product", "ezbar_del_product");
		}		
		return ret;
	}
	
	/**
	 * barproduct rows have no synced flag and no Helper call, so they stay on the device.
	 */
	public long InsertBarProduct(Context ctx, String location, String product, String qty) { 
		SQLiteDatabase db = this.getDb();
		ContentValues args = new ContentValues(); 
		args.put("location_id", location); 
		args.put("product_id", product); 
		args.put("qty", qty);
		long ret = db.insert("barproduct", null, args);
		return ret;
	}
	
	public boolean UpdateBarProduct(Context ctx, String pk, String location, String product, String qty) { 
		SQLiteDatabase db = this.getDb();
		ContentValues args = new ContentValues(); 
		args.put("location_id", location); 
		args.put("product_id", product); 
		args.put("qty", qty);
		boolean ret = (db.update("barproduct", args, "id = ?", new String[] { pk })>0)?true:false;
		return ret;
	}
	
	public boolean DeleteBarProduct(Context ctx, String pk) {
		SQLiteDatabase db = this.getDb();
		boolean ret = (db.delete("barproduct", "id = ?", new String[] { pk })>0)?true:false;	
		return ret;
	}
	
	/**
	 * Clears every barproduct row for one location and returns false when the location had none.
	 */
	public boolean DeleteBarProductByLocation(Context ctx, String loc) {
		SQLiteDatabase db = this.getDb();
		boolean ret = (db.delete("barproduct", "location_id = ?", new String[] { loc })>0)?true:false;	
		return ret;
	}
	
	/**
	 * Unlike the other inserts, the id comes from the caller rather than being assigned by SQLite.
	 * town_name is stored in the town column, which initStore reads back.
	 */
	public long InsertStore(Context ctx, String store_id, String store_code, String store_name, String town_name) { 
		SQLiteDatabase db = this.getDb();
		ContentValues args = new ContentValues(); 
		args.put("id", store_id); 
		args.put("store_code", store_code);
		args.put("store_name", store_name);
		args.put("town", town_name);
		long ret = db.insert("store", null, args);
		return ret;
	}
	
	public boolean UpdateStore(Context ctx, String pk, String store_name) { 
		SQLiteDatabase db = this.getDb();
		ContentValues args = new ContentValues(); 
		args.put("store_name", store_name); 
		boolean ret = (db.update("store", args, "id = ?", new String[] { pk })>0)?true:false;
		return ret;
	}
	
	public boolean DeleteStore(Context ctx, String pk) {
		SQLiteDatabase db = this.getDb();
		boolean ret = (db.delete("store", "id = ?", new String[] { pk })>0)?true:false;	
		return ret;
	}
	
	/**
	 * A null where clause deletes every row; the printed count decides the result, so an already
	 * empty table returns false.
	 */
	public boolean DeleteStoreAll(Context ctx) {
		SQLiteDatabase db = this.getDb();
		int rows = db.delete("store", null, null);
		System.out.println("Store deleted, rows : " + rows);
		return (rows>0)?true:false;
	}
	
	/**
	 * Stores pass as given, with no transformation.
	 */
	public long InsertUser(Context ctx, String user_name, String pass, String email) { 
		SQLiteDatabase db = this.getDb();
		ContentValues args = new ContentValues(); 
		args.put("user_name", user_name); 
		args.put("pass", pass); 
		args.put("email", email);
		long ret = db.insert("user", null, args);
		return ret;
	}
	
	/**
	 * Matches on id and rewrites both pass and email.
	 */
	public boolean UpdateUser(Context ctx, String pk, String pass, String email) { 
		SQLiteDatabase db = this.getDb();
		ContentValues args = new ContentValues(); 
		args.put("pass", pass); 
		args.put("email", email);
		boolean ret = (db.update("user", args, "id = ?", new String[] { pk })>0)?true:false;
		return ret;
	}
	
	public boolean DeleteUser(Context ctx, String pk) {
		SQLiteDatabase db = this.getDb();
		boolean ret = (db.delete("user", "id = ?", new String[] { pk })>0)?true:false;	
		return ret;
	}
	
	/**
	 * A null where clause empties the user table; returns true only if at least one row was
	 * removed.
	 */
	public boolean DeleteUserAll(Context ctx) {
		SQLiteDatabase db = this.getDb();
		int rows = db.delete("user", null, null);
		System.out.println("User deleted, rows : " + rows);
		return (rows>0)?true:false;
	}
	
	/**
	 * Reads the email of the first user row (LIMIT 1 makes the loop run at most once), then sets
	 * pass on every user row with that email. It calls open() itself but does not close, so the
	 * handle stays open for later calls.
	 */
	public boolean UpdateUserPass(Context ctx, String pass) { 
		this.open();
		SQLiteDatabase db = this.getDb();
		
		String email = "";
		String query = "SELECT * FROM user LIMIT 1";
		Cursor c = db.rawQuery(query, null);
		if (c.moveToFirst()){
			do{
				email = c.getString(c.getColumnIndex("email"));
			}while (c.moveToNext());
		}
		if (!c.isClosed()){
			c.close();
		}
				
		ContentValues args = new ContentValues(); 
		args.put("pass", pass); 
		boolean ret = (db.update("user", args, "email = ?", new String[] { email })>0)?true:false;
		return ret;
	}
	
	/**
	 * Copies the first store row into the NASPAT preferences, which the JSON builders read for
	 * store_id, store_code and store_name. The town column is saved under the key town_name. With
	 * an empty store table nothing is put, but commit still runs and existing keys are kept.
	 */
	public void initStore(Context ctx) {
		SharedPreferences mysharedpref = ctx.getSharedPreferences("NASPAT",Context.MODE_PRIVATE);
		SharedPreferences.Editor myeditor = mysharedpref.edit();
		
		this.open();
		SQLiteDatabase db = this.getDb();
		String query = "SELECT * FROM store LIMIT 1";
		Cursor c = this.getDb().rawQuery(query, null);
		if (c.moveToFirst()){
			do{
				System.out.println("store_id :" + c.getString(c.getColumnIndex("id")) + " store_code :" + c.getString(c.getColumnIndex("store_code")) + 
													" store_name :" + c.getString(c.getColumnIndex("store_name")) + " town :" + c.getString(c.getColumnIndex("town")));
				myeditor.putString("store_id", c.getString(c.getColumnIndex("id")));
				myeditor.putString("store_code", c.getString(c.getColumnIndex("store_code")));
				myeditor.putString("store_name", c.getString(c.getColumnIndex("store_name")));
				myeditor.putString("town_name", c.getString(c.getColumnIndex("town")));
			}while (c.moveToNext());
		}
		// commit writes synchronously, so the values are stored before the cursor and handle are
		// closed below.
		myeditor.commit();
		c.close();
		// Closes the handle that open() stored, so getDb() users need another open() afterwards.
		db.close();
	}
	
	/**
	 * clear() removes every key in NASPAT, not only the store ones, so the JSON builders send no
	 * store fields until initStore runs again.
	 */
	public void clearStoreAll(Context ctx) {
	    SharedPreferences mysharedpref = ctx.getSharedPreferences("NASPAT",Context.MODE_PRIVATE);
		SharedPreferences.Editor myeditor = mysharedpref.edit();
		myeditor.clear().commit();
		System.out.println("Preference deleted : ");
	}
	
	/**
	 * Sets synced to 0 on every row of the seven uploaded tables, so the next getXJSON calls
	 * return whole tables instead of only edits. Shape, barproduct, store and user are left alone.
	 */
	public void clearSyncTable() {
		SQLiteDatabase db =this.getDb();
		ContentValues args = new ContentValues(); 
		args.put("synced",0); 
		db.update("location", args, null, null);
		db.update("size", args, null, null);
		db.update("category", args, null, null);		
		db.update("vendor", args, null, null);
		db.update("product", args, null, null);
		db.update("vendor_item", args, null, null);
		db.update("inventory", args, null, null);
		System.out.println("Synced sets to 0");
	}
	/**
	 * Deletes all rows of location and prints how many were removed.
	 */
	public void clearAllTable() {
		SQLiteDatabase db =this.getDb();
		ContentValues args = new ContentValues(); 
		args.put("synced",0); 		
		int ret = db.delete("location", null, null);
		System.out.println("Delete " + ret);
	}
	
	/**
	 * Builds a one-element array with store_id, the local user's email and the new pass. getEmail
	 * opens and then closes the database, so the shared handle is closed when this returns. A
	 * JSONException is swallowed, which can leave the array empty.
	 */
	public JSONArray updateUserPassJSON (Context ctx, String pass) {
        SharedPreferences prefs = ctx.getSharedPreferences("NASPAT",Context.MODE_PRIVATE);
		JSONArray jArray = new JSONArray();
		try {
    		JSONObject jo = new JSONObject();
    		// JSONObject.put with a null value removes the key, so a missing store_id in
    		// preferences leaves the field out entirely.
    		jo.put("store_id", prefs.getString("store_id", null));
    		jo.put("email", this.getEmail());
    		jo.put("pass", pass);
    		jArray.put(jo);
		}catch(JSONException e){}
		return jArray;
	}
	
	/**
	 * Payload for a row deletion: just the store and the row id.
	 */
	public JSONArray delTableJSON (Context ctx, String pk) {
        SharedPreferences prefs = ctx.getSharedPreferences("NASPAT",Context.MODE_PRIVATE);
		JSONArray jArray = new JSONArray();
		
		try {
    		JSONObject jo = new JSONObject();
    		jo.put("store_id", prefs.getString("store_id", null));
    		jo.put("id", pk);
    		jArray.put(jo);
		}catch(JSONException e){}
		
		return jArray;
	}
	
	/**
	 * Same as delTableJSON, but the value goes under product_id, because vendor_item rows are
	 * deleted by product rather than by row id.
	 */
	public JSONArray delTableVendorItemJSON (Context ctx, String pk) {
        SharedPreferences prefs = ctx.getSharedPreferences("NASPAT",Context.MODE_PRIVATE);
		JSONArray jArray = new JSONArray();
		
		try {
    		JSONObject jo = new JSONObject();
    		jo.put("store_id", prefs.getString("store_id", null));
    		jo.put("product_id", pk);
    		jArray.put(jo);
		}catch(JSONException e){}
		
		return jArray;
	}
	
	/**
	 * Turns every inventory row still at synced=0 into one JSON object, with store fields from
	 * preferences; for example, two edited rows give a two-element array and none gives an empty
	 * one. A JSONException drops only that row. The cursor and then the handle are closed, so
	 * open() is needed before the next getDb() user.
	 */
	public JSONArray getInventoryJSON (Context ctx) {
        SharedPreferences prefs = ctx.getSharedPreferences("NASPAT",Context.MODE_PRIVATE);

	    this.open();
	    SQLiteDatabase db = this.getDb();
		JSONArray jArray = new JSONArray();
		
		
		// Rows that an update or clearSyncTable set to 0 are picked; rows written by GetTable or
		// marked by updateTable carry 1 and are skipped.
		String query = "SELECT * FROM inventory WHERE synced=0";
        Cursor c = this.getDb().rawQuery(query, null);
        if (c.moveToFirst()){
            do{
            	System.out.println("Inventory name: " + c.getString(c.getColumnIndex("product_id")));
            
	    		try {
	        		JSONObject jo = new JSONObject();
	        		jo.put("store_id", prefs.getString("store_id", null));
	                jo.put("store_code", prefs.getString("store_code", null));
	                jo.put("store_name", prefs.getString("store_name", null));
	                jo.put("id", c.getString(c.getColumnIndex("id")));
	        		jo.put("product_id", c.getString(c.getColumnIndex("product_id")));
	                jo.put("location_id", c.getString(c.getColumnIndex("location_id")));
	                jo.put("bottle", c.getString(c.getColumnIndex("bottle")));
	                jo.put("pcase", c.getString(c.getColumnIndex("pcase")));
	                jo.put("qty", c.getString(c.getColumnIndex("qty")));
	                // dt goes out in its stored text form, not as the epoch milliseconds GetTable
	                // receives.
	                jo.put("dt", c.getString(c.getColumnIndex("dt")));
	        		jArray.put(jo);
	    		}catch(JSONException e){}
            }while (c.moveToNext());
        }
        c.close();
        
        db.close();
         
        return jArray; 
	}
	
	/**
	 * Same pattern as getInventoryJSON over product, sending id plus all fifteen product columns.
	 */
	public JSONArray getProductJSON (Context ctx) {
        SharedPreferences prefs = ctx.getSharedPreferences("NASPAT",Context.MODE_PRIVATE);
	    this.open();
	    SQLiteDatabase db = this.getDb();
		JSONArray jArray = new JSONArray();
		
		
		String query = "SELECT * FROM product WHERE synced=0";
        Cursor c = this.getDb().rawQuery(query, null);
        if (c.moveToFirst()){
            do{
            	System.out.println("Product name: " + c.getString(c.getColumnIndex("product_name")));
            
	    		try {
	        		JSONObject jo = new JSONObject();
	        		jo.put("store_id", prefs.getString("store_id", null));
	                jo.put("store_code", prefs.getString("store_code", null));
	                jo.put("store_name", prefs.getString("store_name", null));
	                jo.put("id", c.getString(c.getColumnIndex("id")));
	        		jo.put("product_name", c.getString(c.getColumnIndex("product_name")));
	                jo.put("size", c.getString(c.getColumnIndex("size")));
	                jo.put("category", c.getString(c.getColumnIndex("category")));
	                jo.put("vendor", c.getString(c.getColumnIndex("vendor")));
	                jo.put("price", c.getString(c.getColumnIndex("price")));
	                jo.put("bottle_on_hand_qty", c.getString(c.getColumnIndex("bottle_on_hand_qty")));
	                jo.put("bin", c.getString(c.getColumnIndex("bin")));
	                jo.put("img", c.getString(c.getColumnIndex("img")));
	                jo.put("barcode", c.getString(c.getColumnIndex("barcode")));
	                jo.put("case_price", c.getString(c.getColumnIndex("case_price")));
	                jo.put("need_in_stock", c.getString(c.getColumnIndex("need_in_stock")));
	                jo.put("qty_par_case", c.getString(c.getColumnIndex("qty_par_case")));
	                jo.put("shape", c.getString(c.getColumnIndex("shape")));
	                jo.put("case_on_hand_qty", c.getString(c.getColumnIndex("case_on_hand_qty")));
	                jo.put("need_in_stock_unit", c.getString(c.getColumnIndex("need_in_stock_unit")));
	        		jArray.put(jo);
	    		}catch(JSONException e){}
            }while (c.moveToNext());
        }
        c.close();
        
        db.close();
         
        return jArray; 
	}
	
	/**
	 * Reads the three store values once before the loop instead of once per row; the output is the
	 * same. Its catch prints a line, but the failing row is still dropped.
	 */
	public JSONArray getVendorItemJSON (Context ctx) {
        SharedPreferences prefs = ctx.getSharedPreferences("NASPAT",Context.MODE_PRIVATE);
	    this.open();
	    SQLiteDatabase db = this.getDb();
		JSONArray jArray = new JSONArray();
		
		String strStoreID = prefs.getString("store_id", null);
		String strStoreCode = prefs.getString("store_code", null);
		String strStoreName = prefs.getString("store_name", null);
        
		String query = "SELECT * FROM vendor_item WHERE synced=0";
        Cursor c = this.getDb().rawQuery(query, null);
        if (c.moveToFirst()){
            do{
            	System.out.println("VendorItem : " + c.getString(c.getColumnIndex("id")) + " " + c.getString(c.getColumnIndex("product_id")) + " " + c.getString(c.getColumnIndex("vendor_id")) + " " + c.getString(c.getColumnIndex("item_no")));
            
	    		try {
	        		JSONObject jo = new JSONObject();
	        		jo.put("store_id", strStoreID);
	                jo.put("store_code", strStoreCode);
	                jo.put("store_name", strStoreName);
	                jo.put("id", c.getString(c.getColumnIndex("id")));
	        		jo.put("product_id", c.getString(c.getColumnIndex("product_id")));
	                jo.put("vendor_id", c.getString(c.getColumnIndex("vendor_id")));
	                jo.put("item_no", c.getString(c.getColumnIndex("item_no")));
	        		jArray.put(jo);
	    		}catch(JSONException e){
	    			System.out.println("VendorItem Json eception:");
	    		}
            }while (c.moveToNext());
        }
        c.close();
        
        db.close();
         
        return jArray; 
	}
	
	/**
	 * Same pattern over vendor: id plus the seven contact columns.
	 */
	public JSONArray getVendorJSON (Context ctx) {
        SharedPreferences prefs = ctx.getSharedPreferences("NASPAT",Context.MODE_PRIVATE);
	    this.open();
	    SQLiteDatabase db = this.getDb();
		JSONArray jArray = new JSONArray();
		
		
		String query = "SELECT * FROM vendor WHERE synced=0";
        Cursor c = this.getDb().rawQuery(query, null);
        if (c.moveToFirst()){
            do{
            	System.out.println("Vendor name: " + c.getString(c.getColumnIndex("vendor_name")));
            
	    		try {
	        		JSONObject jo = new JSONObject();
	        		jo.put("store_id", prefs.getString("store_id", null));
	                jo.put("store_code", prefs.getString("store_code", null));
	                jo.put("store_name", prefs.getString("store_name", null));
	                jo.put("id", c.getString(c.getColumnIndex("id")));
	        		jo.put("vendor_name", c.getString(c.getColumnIndex("vendor_name")));
	                jo.put("vendor_address", c.getString(c.getColumnIndex("vendor_address")));
	                jo.put("vendor_phone", c.getString(c.getColumnIndex("vendor_phone")));
	                jo.put("vendor_email", c.getString(c.getColumnIndex("vendor_email")));
	                jo.put("vendor_number", c.getString(c.getColumnIndex("vendor_number")));
	                jo.put("vendor_rep_name", c.getString(c.getColumnIndex("vendor_rep_name")));
	                jo.put("vendor_rep_phone", c.getString(c.getColumnIndex("vendor_rep_phone")));
	        		jArray.put(jo);
	    		}catch(JSONException e){}
            }while (c.moveToNext());
        }
        c.close();
        
        db.close();
         
        return jArray; 
	}
	
	/**
	 * Same pattern over category, sending id and category_name.
	 */
	public JSONArray getCategoryJSON (Context ctx) {
        SharedPreferences prefs = ctx.getSharedPreferences("NASPAT",Context.MODE_PRIVATE);
	    this.open();
	    SQLiteDatabase db = this.getDb();
		JSONArray jArray = new JSONArray();
		
		
		String query = "SELECT * FROM category WHERE synced=0";
        Cursor c = this.getDb().rawQuery(query, null);
        if (c.moveToFirst()){
            do{
            	System.out.println("Category name: " + c.getString(c.getColumnIndex("category_name")));
            
	    		try {
	        		JSONObject jo = new JSONObject();
	        		jo.put("store_id", prefs.getString("store_id", null));
	                jo.put("store_code", prefs.getString("store_code", null));
	                jo.put("store_name", prefs.getString("store_name", null));
	                jo.put("id", c.getString(c.getColumnIndex("id")));
	        		jo.put("category_name", c.getString(c.getColumnIndex("category_name")));
	        		jArray.put(jo);
	    		}catch(JSONException e){}
            }while (c.moveToNext());
        }
        c.close();
        
        db.close();
         
        return jArray; 
	}
	
	/**
	 * Same pattern over size, sending id and size_name.
	 */
	public JSONArray getSizeJSON (Context ctx) {
        SharedPreferences prefs = ctx.getSharedPreferences("NASPAT",Context.MODE_PRIVATE);
	    this.open();
	    SQLiteDatabase db = this.getDb();
		JSONArray jArray = new JSONArray();

        String query = "SELECT * FROM size WHERE synced=0";
        Cursor c = this.getDb().rawQuery(query, null);
        if (c.moveToFirst()){
            do{
            	System.out.println("Size name: " + c.getString(c.getColumnIndex("size_name")));
            
	    		try {
	        		JSONObject jo = new JSONObject();
	        		jo.put("store_id", prefs.getString("store_id", null));
	                jo.put("store_code", prefs.getString("store_code", null));
	                jo.put("store_name", prefs.getString("store_name", null));
	                jo.put("id", c.getString(c.getColumnIndex("id")));
	        		jo.put("size_name", c.getString(c.getColumnIndex("size_name")));
	        		jArray.put(jo);
	    		}catch(JSONException e){}
            }while (c.moveToNext());
        }
        c.close();
        
        db.close();
         
        return jArray; 
	}
	
	/**
	 * Same pattern over location, sending id and location_name.
	 */
	public JSONArray getLocationJSON (Context ctx) {
        SharedPreferences prefs = ctx.getSharedPreferences("NASPAT",Context.MODE_PRIVATE);
	    this.open();
	    SQLiteDatabase db = this.getDb();
		JSONArray jArray = new JSONArray();

        String query = "SELECT * FROM location WHERE synced=0";
        Cursor c = this.getDb().rawQuery(query, null);
        if (c.moveToFirst()){
            do{
            	System.out.println("Location name: " + c.getString(c.getColumnIndex("location_name")));
            
	    		try {
	        		JSONObject jo = new JSONObject();
	        		jo.put("store_id", prefs.getString("store_id", null));
	                jo.put("store_code", prefs.getString("store_code", null));
	                jo.put("store_name", prefs.getString("store_name", null));
	                jo.put("id", c.getString(c.getColumnIndex("id")));
	        		jo.put("location_name", c.getString(c.getColumnIndex("location_name")));
	        		jArray.put(jo);
	    		}catch(JSONException e){}
            }while (c.moveToNext());
        }
        c.close();
        
        db.close();
         
        return jArray; 
	}
	
	/**
	 * Marks every row of the table synced, including any changed after the JSON was built, so such
	 * a change is not queued again. The two-argument overload limits the marking to the ids
	 * actually sent. Leaves the handle open.
	 */
	public boolean updateTable(String table) {
		this.open();
		SQLiteDatabase db = this.getDb();
		
		ContentValues args = new ContentValues(); 
		args.put("synced","1"); 
		boolean ret = (db.update(table, args, null, null)>0)?true:false;
		return ret;
	}
	
	/**
	 * Marks only the sent rows synced, by their id: a row saved after they were read stays unsynced.
	 */
	public boolean updateTable(String table, JSONArray rows) {
		this.open();
		SQLiteDatabase db = this.getDb();
		
		ContentValues args = new ContentValues(); 
		args.put("synced","1"); 
		int n = 0;
		for (int i = 0; i < rows.length(); i++) {
			// Each sent id is matched one at a time and n adds up the rows hit; for example, three
			// ids where one row was deleted locally in the meantime give n = 2 and true.
			n += db.update(table, args, "id=?", new String[] { rows.optJSONObject(i).optString("id") });
		}
		return n>0;
	}
	
	/**
	 * Returns pass from the first user row, or the initial default when the table is empty, and
	 * closes the handle after reading.
	 */
	public String getPassword() {
		this.open();
		SQLiteDatabase db = this.getDb();
		String ret = "";
		String query = "SELECT * FROM user LIMIT 1";
		Cursor c = this.getDb().rawQuery(query, null);
		if (c.moveToFirst()){
			do{
				ret = c.getString(c.getColumnIndex("pass"));
			}while (c.moveToNext());
		}
		c.close();
		db.close();
		return ret;
	}
	
	/**
	 * Same as getPassword but returns email; updateUserPassJSON relies on it, including its
	 * closing of the handle.
	 */
	public String getEmail() {
		this.open();
		SQLiteDatabase db = this.getDb();
		String ret = "";
		String query = "SELECT * FROM user LIMIT 1";
		Cursor c = this.getDb().rawQuery(query, null);
		if (c.moveToFirst()){
			do{
				ret = c.getString(c.getColumnIndex("email"));
			}while (c.moveToNext());
		}
		c.close();
		db.close();
		return ret;
	}
	
	/**
	 * Posts tableName and store_id to url + method. On a reply whose success is "1", it parses
	 * jsondata and replaces the local table with those rows. Returns true only when both the
	 * request and the replacement succeed. A table name with no branch below gets rows holding
	 * just id and synced.
	 */
	public boolean GetTable (String table,String url,String method,String store_id) 
	{		
        // Apache HTTP form fields; the initial capacity of 2 matches the two pairs added.
        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
        nameValuePairs.add(new BasicNameValuePair("tableName", table)); 
        nameValuePairs.add(new BasicNameValuePair("store_id", store_id));
        JSONObject json = new JSONObject();
        boolean result = false;
       
        try {
            json = JSONParser.sendJson(url + method, nameValuePairs);
            // A null reply is checked first. getString throws JSONException when success is
            // absent, so that case reaches the catch with result still false.
            if (json != null && json.getString("success")!=null){
	            if (json.getString("success").equals("1")){
	            	result = true;
	            }
            }
          }catch(JSONException e)
          {
        	  Log.d("JSON Item: ", "Error in item parser.");
          }
        
        if (result == true) {
        	try {
	            // jsondata holds the rows as a JSON string rather than a nested array, so it is
	            // parsed a second time here.
	            JSONArray jsonItem = new JSONArray(json.getString("jsondata"));
	        
	            this.open();
	            SQLiteDatabase db = this.getDb();
	            // Foreign key checks are off while rows are inserted, so a row can refer to a
	            // parent that is not yet in its table. SQLite ignores this pragma inside a
	            // transaction, so it comes before the transaction begins.
	            db.execSQL( "PRAGMA foreign_keys=off" );
	            // The local rows are deleted and the server's inserted in one transaction: if a
	            // server row fails to parse, nothing is committed and the table keeps its rows.
	            db.beginTransaction();
	            db.delete(table, null, null);
	            for (int i=0;i<jsonItem.length();i++ )
	            {
	        		JSONObject explrObject = jsonItem.getJSONObject(i); 
	    			ContentValues args = new ContentValues(); 
	    			// The server's pk becomes the local id, so the ids later sent by the getXJSON
	    			// methods and delTableJSON are the server's. synced=1 keeps these fresh rows
	    			// out of the next upload.
	    			args.put("id", explrObject.getString("pk")); 
	    			args.put("synced",1); 
	    			if (table.equals("location")){
	    				args.put("location_name", explrObject.getString("location_name")); 
	    			}else if (table.equals("size")){
	    				args.put("size_name", explrObject.getString("size_name")); 
	    			}else if (table.equals("category")){
	    				args.put("category_name", explrObject.getString("category_name")); 
	    			}else if (table.equals("vendor")){
	    				args.put("vendor_name", explrObject.getString("vendor_name"));
	    				args.put("vendor_address", explrObject.getString("vendor_address"));
	    				args.put("vendor_phone", explrObject.getString("vendor_phone"));
	    				args.put("vendor_email", explrObject.getString("vendor_email"));
	    				args.put("vendor_number", explrObject.getString("vendor_number"));
	    				args.put("vendor_rep_name", explrObject.getString("vendor_rep_name"));
	    				args.put("vendor_rep_phone", explrObject.getString("vendor_rep_phone"));
	    			}else if (table.equals("product")){
	    				args.put("product_name", explrObject.getString("product_name"));
	    				args.put("size", explrObject.getString("size"));
	    				args.put("category", explrObject.getString("category"));
	    				args.put("vendor", explrObject.getString("vendor"));
	    				args.put("price", explrObject.getString("price"));
	    				args.put("bottle_on_hand_qty", explrObject.getString("bottle_on_hand_qty"));
	    				args.put("bin", explrObject.getString("bin"));
	    				args.put("img", explrObject.getString("img"));
	    				args.put("barcode", explrObject.getString("barcode"));
	    				args.put("case_price", explrObject.getString("case_price"));
	    				args.put("need_in_stock", explrObject.getString("need_in_stock"));
	    				args.put("qty_par_case", explrObject.getString("qty_par_case"));
	    				args.put("shape", explrObject.getString("shape"));
	    				args.put("case_on_hand_qty", explrObject.getString("case_on_hand_qty"));
	    				args.put("need_in_stock_unit", explrObject.getString("need_in_stock_unit"));
	    			}else if (table.equals("vendor_item")){
	    				args.put("product_id", explrObject.getString("product_id"));
	    				args.put("vendor_id", explrObject.getString("vendor_id"));
	    				args.put("item_no", explrObject.getString("item_no"));
	    			}else if (table.equals("inventory")){
	    				args.put("product_id", explrObject.getString("product_id"));
	    				args.put("location_id", explrObject.getString("location_id"));
	    				args.put("bottle", explrObject.getString("bottle"));
	    				args.put("pcase", explrObject.getString("pcase"));
	    				args.put("qty", explrObject.getString("qty"));
	    				// server sends the date as epoch milliseconds
	    				SimpleDateFormat date = new SimpleDateFormat("yyyy-MM-dd");
	    				date.setTimeZone(TimeZone.getTimeZone("UTC"));
	    				// For example, a dt of 86400000 becomes 1970-01-02; formatting in UTC
	    				// keeps the day from shifting with the device's time zone.
	    				String dt = date.format(new Date(Long.parseLong(explrObject.getString("dt"))));
	    				args.put("dt", dt);
	    			}
	    			
	    			// The insert result is not checked: a row that breaks a constraint returns -1
	    			// and is skipped without failing the transaction.
	    			db.insert(table, null, args);	            
	            }
	            // setTransactionSuccessful marks the work for commit, and endTransaction then
	            // applies the delete and all inserts together.
	            db.setTransactionSuccessful();
	            db.endTransaction();
	            // Foreign keys are turned back on after the commit and the handle is closed, so
	            // callers must call open() again before using getDb().
	            db.execSQL("PRAGMA foreign_keys=on");
	            db.close();
	            result = true;
	            
          }catch(JSONException | NumberFormatException e)
          {
        	  Log.d("JSON Item: ", "Error in item parser.");
        	  // A row that failed to parse (a missing field, a dt that is no number) rolls the
        	  // delete back; closing the handle also drops its foreign_keys=off.
        	  if (this.getDb() != null && this.getDb().inTransaction()) {
        		  this.getDb().endTransaction();
        		  this.getDb().close();
        	  }
        	  result = false;
          }
        }
        
        return result;
    }

	
}
