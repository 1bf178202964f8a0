/*
 * Shows one of five lookup tables (category, size, shape, location or vendor) as a list, chosen by
 * the "form_name" intent extra, and lets the user open a row for editing, add a new row or delete
 * a row after confirming. onCreate reads form_name first, then loadData queries the matching table
 * and fills a list of Item objects that MyAdapter turns into rows. Each row stores the record's
 * key in its value view, and the click and delete handlers read the key back from that view.
 * form_name is shared by every handler here, so the same table and editor activity are used
 * throughout.
 */
package com.cf.naspatinventory;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

public class CategoryActivity extends AppCompatActivity{
	/**
	 * Selects the table, the titles and the editor activity in every branch of this class; it
	 * stays empty when the intent carries no extras, and then no branch matches.
	 */
	public String form_name="";
	ListView listView;
	MyAdapter adapter;
	/**
	 * Set to this activity in onCreate and handed to the sync call in the menu handler.
	 */
	private Context pbcon;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_category);
		/** Setting the toolbar */
		getSupportActionBar().setDisplayShowHomeEnabled(true);
		getSupportActionBar().setIcon(R.drawable.naspat_32_32);
		//
		pbcon = this;
		
		// Must run before loadData, because loadData chooses its table by form_name.
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			//get form name
			form_name = extras.getString("form_name").toString();
		}
	
		/** Creating an adapter to store the list of records */
		adapter = new MyAdapter(this,loadData());
		/** Getting a reference to listView of the layout file */
		listView = ( ListView ) findViewById(R.id.lvCategory);
		/** Setting the adapter containing the record list to listView */
		listView.setAdapter(adapter);
		/**
		 * Defining a onItemClickListener to listen to clicks on items
		 * of listView; the clicked record is opened for editing
		 */
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
		 
		  @Override
		  public void onItemClick(AdapterView<?> parent, View view,
		    int position, long id) {
			  // The key comes from the row's value view, which getView fills with the record's
			  // column-0 value, not from the adapter position or the id argument.
			  String pk=((TextView) view.findViewById(R.id.value)).getText().toString();
			  // Each branch opens the editor matching form_name with form_action "edit" and the
			  // row key as form_pk; a form_name outside the five values opens nothing.
			  if(form_name.equals("category")){
				  //pass form_name parameter to AddEditCategory.java
				  Intent intent = new Intent(parent.getContext(), AddEditCategory.class);
				  intent.putExtra("form_name", "category");
				  intent.putExtra("form_action", "edit");
				  intent.putExtra("form_pk", pk);
				  startActivity(intent);
			  }else if(form_name.equals("size")){
				  //pass form_name parameter to AddEditSize.java
				  Intent intent = new Intent(parent.getContext(), AddEditSize.class);
				  intent.putExtra("form_name", "size");
				  intent.putExtra("form_action", "edit");
				  intent.putExtra("form_pk", pk);
				  startActivity(intent);
			  }else if(form_name.equals("shape")){
				  //pass form_name parameter to AddEditShape.java
				  Intent intent = new Intent(parent.getContext(), AddEditShape.class);
				  intent.putExtra("form_name", "shape");
				  intent.putExtra("form_action", "edit");
				  intent.putExtra("form_pk", pk);
				  startActivity(intent);
			  }else if(form_name.equals("location")){
				  //pass form_name parameter to AddEditPLocation.java
				  Intent intent = new Intent(parent.getContext(), AddEditPLocation.class);
				  intent.putExtra("form_name", "location");
				  intent.putExtra("form_action", "edit");
				  intent.putExtra("form_pk", pk);
				  startActivity(intent);
			  }else if(form_name.equals("vendor")){
				  //pass form_name parameter to AddEditVendor.java
				  Intent intent = new Intent(parent.getContext(), AddEditVendor.class);
				  intent.putExtra("form_name", "vendor");
				  intent.putExtra("form_action", "edit");
				  intent.putExtra("form_pk", pk);
				  startActivity(intent);
			  }
		   }
		});	
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		//option menu, to add dynamic menu, just add here.
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}
		
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    // Starts as true so that items handled here report the click as consumed; only unmatched
	    // items fall through to the superclass.
	    boolean ret=true;
		// Handle action bar item clicks here. The action bar will
	    // automatically handle clicks on the Home/Up button, so long
	    // as you specify a parent activity in AndroidManifest.xml.
	    switch (item.getItemId()) {
	        case R.id.action_settings: {
	            Intent intent = new Intent(this, SettingsActivity.class);
	            startActivity(intent);
	            break;
	        }
			case R.id.action_sync:{
				SyncData sync_data = new SyncData();
				sync_data.EZBarSync(pbcon);
				break;
			}
	        default:{
	            ret = super.onOptionsItemSelected(item);
				break;
			}
	    }	    
	    return ret;
	}
	/**
	 * Opens the same editor as the edit path but passes only form_action "new", with no form_pk
	 * and no form_name extra.
	 */
	public void onClickAdd(View v){
		if(form_name.equals("category")){
			//pass form_action parameter to AddEditCategory.java
			Intent intent = new Intent(this, AddEditCategory.class);
			intent.putExtra("form_action", "new");
			startActivity(intent);
		}else if(form_name.equals("size")){
			//pass form_action parameter to AddEditSize.java
			Intent intent = new Intent(this, AddEditSize.class);
			intent.putExtra("form_action", "new");
			startActivity(intent);
		}else if(form_name.equals("shape")){
			//pass form_action parameter to AddEditShape.java
			Intent intent = new Intent(this, AddEditShape.class);
			intent.putExtra("form_action", "new");
			startActivity(intent);
		}else if(form_name.equals("location")){
			//pass form_action parameter to AddEditPLocation.java
			Intent intent = new Intent(this, AddEditPLocation.class);
			intent.putExtra("form_action", "new");
			startActivity(intent);
		}else if(form_name.equals("vendor")){
			//pass form_action parameter to AddEditVendor.java
			Intent intent = new Intent(this, AddEditVendor.class);
			intent.putExtra("form_action", "new");
			startActivity(intent);
		}
	}
	
	/**
	 * Starts MainActivity as a new activity instead of finishing this one.
	 */
	public void onClickBack(View v){
		Intent intent = new Intent(this, MainActivity.class);
		startActivity(intent);
	}
	/**
	 * Picks the table from form_name, sets the heading text and the window title, and reads every
	 * row of that table. For a row whose column 0 is "3" and column 1 is "Tiles", the list gets
	 * Item("Tiles", "3"). This relies on the column order that select * returns.
	 */
	private ArrayList<Item> loadData(){
		//CREATE ARRAYLIST OBJ
		ArrayList<Item> items = new ArrayList<Item>();
		//
		DB db=new DB(this);
		db.open();
		// The heading view is looked up through the decor view and null-checked, so a layout
		// without it still loads the list.
		TextView tv = (TextView) getWindow().getDecorView().findViewById(R.id.textView);
		Cursor cur=null;
		if(form_name.equals("category")){
			if(tv != null) tv.setText("Category List");
			setTitle("Manage Category");
			cur=db.getDb().rawQuery("select * from category",null);
		}else if(form_name.equals("size")){
			if(tv != null) tv.setText("Size List");
			setTitle("Manage Size");
			cur=db.getDb().rawQuery("select * from size",null);
		}else if(form_name.equals("shape")){
			if(tv != null) tv.setText("Shape List");
			setTitle("Manage Shape");
			cur=db.getDb().rawQuery("select * from shape",null);
		}else if(form_name.equals("location")){
			if(tv != null) tv.setText("Location List");
			setTitle("Manage Location");
			cur=db.getDb().rawQuery("select * from location",null);
		}else if(form_name.equals("vendor")){
			if(tv != null) tv.setText("Vendor List");
			setTitle("Manage Vendor");
			cur=db.getDb().rawQuery("select * from vendor",null);
		}
		
		// moveToFirst returns false on an empty table, so the list comes back empty.
		if (cur.moveToFirst()) {
        	do {
        		items.add(new Item(cur.getString(1),cur.getString(0)));
        	}while (cur.moveToNext());
        }
        // The cursor and the database are both closed before returning; the Items keep only the
        // strings read from the cursor.
        cur.close();
        db.close();
        return items;
	}

	/**
	 * Builds each row from an Item, showing its title and key, and wires the row's delete button
	 * to a confirmation dialog.
	 */
	public class MyAdapter extends ArrayAdapter {
	 
		private final Context context; 
		private final ArrayList<Item> itemsArrayList;
		
		/**
		 * One flag shared by every row's dialogs; it holds the result of the latest delete or
		 * false after a refusal.
		 */
		boolean ret=false;
		public MyAdapter( Context context, ArrayList<Item> itemsArrayList) {
		  super( context, R.layout.category , itemsArrayList);
		  this.context = context;
		  this.itemsArrayList = itemsArrayList;
		}
	 
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// 1. Create inflater 
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// 2. Get rowView from inflater
	 
			View rowView = inflater.inflate(R.layout.category, parent, false);
	 
		    // 3. Get title & id views from the rowView
			TextView labelView = (TextView) rowView.findViewById(R.id.label);
			// Declared final so the dialog callback can read the key from it after getView has
			// returned.
			final TextView valueView = (TextView) rowView.findViewById(R.id.value);
		    
			// 4. Set the text for textView 
			labelView.setText(itemsArrayList.get(position).getTitle());
			valueView.setText(itemsArrayList.get(position).getId());
			
			Button btnDelete = (Button) rowView.findViewById(R.id.btnDelete);
			// The delete only happens on OK: the row's key goes to the delete method for the
			// current table, and the list changes only when that call returns true.
			btnDelete.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					AlertDialog.Builder alertDialog = new AlertDialog.Builder(CategoryActivity.this);
			        alertDialog.setMessage("This record will be deleted.");
	
			        alertDialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
					    @Override
					    public void onClick(DialogInterface dialog, int which) {
				  			// The database connection is opened inside the OK callback, so nothing
				  			// is opened when the user picks NO.
				  			DB db = new DB(getBaseContext());
				  			db.open();
				  			if(form_name.equals("category")){
				  					ret=db.DeleteCategory(getBaseContext(),valueView.getText().toString());
						  			if(ret){
						  				/** Removing the deleted record from the list */
						  				adapter.remove(adapter.getItem(position));
						  				adapter.notifyDataSetChanged();
						  			}
				  			}else if(form_name.equals("size")){
				  					ret=db.DeleteSize(getBaseContext(),valueView.getText().toString());
						  			if(ret){
						  				/** Removing the deleted record from the list */
						  				adapter.remove(adapter.getItem(position));
						  				adapter.notifyDataSetChanged();
						  			}
				  			}else if(form_name.equals("shape")){
				  					ret=db.DeleteShape(getBaseContext(),valueView.getText().toString());
						  			if(ret){
						  				/** Removing the deleted record from the list */
						  				adapter.remove(adapter.getItem(position));
						  				adapter.notifyDataSetChanged();
						  			}
				  			}else if(form_name.equals("location")){
				  					ret=db.DeletePLocation(getBaseContext(),valueView.getText().toString());
						  			if(ret){
						  				/** Removing the deleted record from the list */
						  				adapter.remove(adapter.getItem(position));
						  				adapter.notifyDataSetChanged();
						  			}
				  			}else if(form_name.equals("vendor")){
				  					ret=db.DeleteVendor(getBaseContext(),valueView.getText().toString());
						  			if(ret){
						  				/** Removing the deleted record from the list */
						  				adapter.remove(adapter.getItem(position));
						  				adapter.notifyDataSetChanged();
						  			}
				  			}
					    }
					});
			        alertDialog.setNegativeButton("NO", new DialogInterface.OnClickListener() {
					    @Override
					    public void onClick(DialogInterface dialog, int which) {
					        // Closes the dialog and deletes nothing.
					        dialog.cancel();
					        ret=false;
					    }
					});
			        alertDialog.setIcon(android.R.drawable.ic_dialog_alert);
			        alertDialog.show();				  		
				}
			});  
			return rowView;
		}
	}
	/**
	 * Holds one list row: title is the shown label (column 1) and id is the record key (column 0)
	 * that the edit and delete paths send on.
	 */
	public class Item{
	    private String title;
	    private String id;
	       
	    public Item(String title,String id) {
	        this.title = title;
	        this.id = id;
	    }
	    public String getTitle() {
	        return title;
	    }
	    public String getId() {
	        return id;
	    }
	}
}
