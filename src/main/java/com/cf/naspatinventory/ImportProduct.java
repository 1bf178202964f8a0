/*
 * Imports products from a CSV file the user picks in a file chooser. onSelectClick starts the
 * chooser, and onActivityResult reads every line of the first chosen file into memory, checks all
 * data rows, then writes them. A row whose barcode already exists adds its quantity to that
 * product. Any other row first makes sure its size, shape, category and vendor exist, then inserts
 * a new product. Each database helper here opens its own DB, runs one statement and closes it, so
 * no connection stays open between calls.
 */
package com.cf.naspatinventory;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import au.com.bytecode.opencsv.CSVReader;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import paul.arian.fileselector.FileSelectionActivity;

public class ImportProduct extends AppCompatActivity {

	public String form_pk = "";
	public String form_action = "";
	/**
	 * Activity context kept from onCreate so the sync menu action can pass it to SyncData.
	 */
	private Context pbcon;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.import_product);
		getSupportActionBar().setDisplayShowHomeEnabled(true);
		getSupportActionBar().setIcon(R.drawable.naspat_32_32);
		pbcon = this;
		
		setTitle("Import Product");
	}

	public void onCancelClick(View v){
		
		finish();
	}
	/**
	 * Request code 0 is the only one onActivityResult handles; the chooser hands its files back as
	 * an ArrayList<File> extra.
	 */
	public void onSelectClick(View v){
		
		Intent intent = new Intent(getBaseContext(),FileSelectionActivity.class);
		startActivityForResult(intent,0
				);
	}
@Override
public void onActivityResult(int requestCode, int resultCode, Intent data) {
	// Extra key under which the file chooser returns the selected files; only the first of them is
	// imported.
	String FILES_TO_UPLOAD = "upload";
  if (requestCode == 0)
  {
       if (resultCode == RESULT_OK) {@SuppressWarnings("unchecked")
		ArrayList<File> Files = (ArrayList<File>) data.getSerializableExtra(FILES_TO_UPLOAD);
          if(Files.size()> 0){
        	TextView lblFileName = (TextView) findViewById(R.id.lblFileName);
        	lblFileName.setText(Files.get(0).getAbsolutePath());
        	// deal with the chosen file ...
        	List<String[]> list = new ArrayList<String[]>();
        	int row = 0;
        	try {
        	    InputStream inputStream = new FileInputStream(Files.get(0).getAbsolutePath());
        	    // The whole file is read before anything is checked or written, so memory grows
        	    // with the file size. Index 0 is taken as the header and is never imported.
        	    CSVReader reader = new CSVReader(new InputStreamReader(inputStream));
        	    String[] nextLine;
        	    while ((nextLine = reader.readNext()) != null) {
        	        list.add(nextLine);
        	    }
        	    reader.close();
        	    // Every data row is checked before the first write, so a short row, or a price or
        	    // quantity that is not a number on a row that adds to an existing product, stops
        	    // the import with nothing saved.
        	    for(row=1;row<list.size();row++){
        	    	if(list.get(row).length < 14) throw new IllegalArgumentException();
        	    	// With no matching product all three slots stay null, so the parse checks
        	    	// below run only for rows whose quantity will be summed.
        	    	String[] pid = getScaller3("select id, price, qty from product where barcode=?", new String[]{list.get(row)[7]});
        	    	if(pid[0] != null) {
        	    		Float.parseFloat(pid[1]);
        	    		Float.parseFloat(pid[2]);
        	    		Float.parseFloat(list.get(row)[5]);
        	    	}
        	    }
        	    int updated = 0;
        	    int inserted = 0;
        	    // first row is the header
        	    for(int i=1;i<list.size();i++){
        	    	// Each data row holds at least 14 fields in this fixed order; the check above
        	    	// has stopped the import on a shorter row.
        	    	String pname = list.get(i)[0];
        	    	String psize = list.get(i)[1];
        	    	String pcat = list.get(i)[2];
        	    	String pvendor = list.get(i)[3];
        	    	String pprice = list.get(i)[4];
        	    	String pbohqty = list.get(i)[5];
        	    	String pbin = list.get(i)[6];
        	    	String pbarcode = list.get(i)[7];
        	    	String case_price = list.get(i)[8];//8
        			String need_in_stock = list.get(i)[9];//9
        			String qty_par_case = list.get(i)[10];//10
        			String pshape = list.get(i)[11];//11
        			String pcohqty = list.get(i)[12];//12
        			String need_in_stock_unit = list.get(i)[13];//13
        			
        	    	String[] pid = getScaller3("select id, price, qty from product where barcode=?", new String[]{pbarcode});
        	    	// pid[0] is null when no product has this barcode, and such a row is inserted.
        	    	// For a match, updateProduct rewrites the price in float text form, so a
        	    	// stored "5" becomes "5.0". It also sets qty to the stored qty plus column 5,
        	    	// so "10" plus "2.5" gives "12.5".
        	    	if(pid[0] != null && (Integer.parseInt(pid[0]) > 0)){
        	    		// existing product: keep the price, add the imported quantity
        	    		updateProduct(pid[0],Float.toString(Float.parseFloat(pid[1])),Float.toString(Float.parseFloat(pid[2]) + Float.parseFloat(pbohqty)));
    	    			updated = updated + 1;
        	    	}else{
        	    		//select size first 
        	    	String sizeid = getScaller("select id from size where size_name=?", new String[]{psize});
        	    	// getScaller returns "" when no row matches. Size, shape, category and vendor
        	    	// are each looked up by name and created when absent, then looked up again, so
        	    	// all four ids exist before InsertProduct references them.
        	    	if(sizeid == null || sizeid == ""){
        	    		DB db = new DB(getBaseContext());
        				db.open();
        				db.InsertSize(this, psize);
        				db.close();
        				sizeid = getScaller("select id from size where size_name=?", new String[]{psize});
        	    	}
        	    	//select shape first 
    	    		String shapeid = getScaller("select id from shape where shape_name=?", new String[]{pshape});
    	    		if(shapeid == null || shapeid == ""){
    	    			DB db = new DB(getBaseContext());
    	    			db.open();
    	    			db.InsertShape(this, pshape);
    	    			db.close();
    	    			shapeid = getScaller("select id from shape where shape_name=?", new String[]{pshape});
    	    		}
        	    	//select category first 
        	    			String catid = getScaller("select id from category where category_name=?", new String[]{pcat});
        	    			if(catid == null || catid == ""){
        	    				DB db = new DB(getBaseContext());
        	    				db.open();
        	    				db.InsertCategory(this, pcat);
        	    				db.close();
        	    				catid = getScaller("select id from category where category_name=?", new String[]{pcat});
        	    			}
        	    			
        	    			String vendorid = getScaller("select id from vendor where vendor_name=?", new String[]{pvendor});
        	    			if(vendorid == null || vendorid == ""){
        	    				DB db = new DB(getBaseContext());
        	    				db.open();
        	    				// A vendor created by the import gets only its name; the six other
        	    				// fields passed are empty strings.
        	    				db.InsertVendor(this, pvendor, "","","","","","");
        	    				db.close();
        	    				vendorid = getScaller("select id from vendor where vendor_name=?", new String[]{pvendor});
        	    			}
        	    			
        	    			DB db = new DB(getBaseContext());
        					db.open();
        					// The empty string fills the argument between bin and barcode; every
        					// other value comes from the CSV row or from the ids found above.
        					db.InsertProduct(this, pname, sizeid, catid, vendorid, pprice, pbohqty, pbin, "", pbarcode,case_price,need_in_stock,qty_par_case,shapeid,pcohqty,need_in_stock_unit);
        					db.close();
        					inserted = inserted + 1;
        					
        	    	}
        	    }// end of for
        	    // Reports how many rows added to an existing product and how many created one,
        	    // e.g. "Updated : (2) Inserted : (5)".
        	    Toast.makeText(getBaseContext(), "Updated : ("+Integer.toString(updated) + ") Inserted : (" + Integer.toString(inserted) +")", Toast.LENGTH_SHORT).show();
        	    
        	} catch (IOException e) {
        		// Opening a missing or unreadable file also raises an IOException, so those cases
        		// show this message too.
        		Toast.makeText(getBaseContext(), "Please check file extension (*.csv).", Toast.LENGTH_SHORT).show();
        	} catch (IllegalArgumentException e) {
        		// NumberFormatException is an IllegalArgumentException, so a bad number lands here too.
        		Toast.makeText(getBaseContext(), "File not imported: row " + (row + 1) + " has fewer than 14 fields or a number that is not valid.", Toast.LENGTH_LONG).show();
        	}
        	
          }
        }
  }
}

	/**
	 * Binds args to the ? placeholders in order and returns the first column of the first row, or
	 * "" when no row matches. A NULL in that column comes back as null, which the callers test for
	 * as well.
	 */
	private String getScaller(String sql, String[] args){
		String ret = "";
		DB db = new DB(this);
		db.open();
		Cursor cursor = db.getDb().rawQuery(sql, args);
		if (cursor.moveToFirst()) {
				ret = cursor.getString(0);
		}
		cursor.close();
		db.close();
		return ret;
	}
	/**
	 * Like getScaller but returns the first three columns of the first row. When no row matches
	 * all three entries stay null, which callers use to tell a new barcode from a known one.
	 */
	private String[] getScaller3(String sql, String[] args){
		String[] ret = new String[3];
		DB db = new DB(this);
		db.open();
		Cursor cursor = db.getDb().rawQuery(sql, args);
		if (cursor.moveToFirst()) {
			ret[0] = cursor.getString(0);
			ret[1] = cursor.getString(1);
			ret[2] = cursor.getString(2);
		}
		cursor.close();
		db.close();
		return ret;
	}
	/**
	 * Sets price and qty, both as text, on the product row whose id is pk; returns true when at
	 * least one row changed.
	 */
	private boolean updateProduct(String pk,String price,String qty) {
		DB db = new DB(this);
        db.open();
        
        ContentValues args = new ContentValues();
        args.put("price",price);
        args.put("qty",qty);
		boolean ret = db.getDb().update("product", args, "id = ?", new String[]{pk}) > 0;
		db.close();
		return ret;
	}
	private void loadData(String pk) {
		final DB db = new DB(getBaseContext());
        db.open();
        Cursor cursor = db.getDb().rawQuery("select * from category where id = ?", new String[]{pk});
        if (cursor.moveToFirst()) {
            do {
	        	EditText txtCategory = (EditText) findViewById(R.id.txtCategory);
	        	txtCategory.setText(cursor.getString(1));
            }while(cursor.moveToNext());
        }
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

	/**
	 * Settings opens SettingsActivity and sync runs SyncData with the stored context; both count
	 * as handled, and any other item goes to the superclass.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean ret = true;
		switch (item.getItemId()) {
		case  R.id.action_settings:
			Intent intent = new Intent(this, SettingsActivity.class);
			startActivity(intent);
			break;
		case  R.id.action_sync:
			new SyncData().EZBarSync(pbcon);
		break;
		default:
			ret = super.onOptionsItemSelected(item);
		}

		return ret;
	}
	
/**
 * Starts MainActivity rather than finishing this screen as onCancelClick does.
 */
public void onCancel(View view) {
		
		Intent intent = new Intent(this, MainActivity.class);
		startActivity(intent);
	}
	
	public void onSave(View view) {
}
}
