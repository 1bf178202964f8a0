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

/**
 * Lists the products of the category given by the "selected_cat" extra and opens AddEditProduct
 * to add or edit one of them.
 */
public class ProductActivity extends AppCompatActivity{
	public String selected_cat="";
	ListView listView;
	MyAdapter adapter;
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

		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			//get selected category
			selected_cat = extras.getString("selected_cat").toString();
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
			  String pk=((TextView) view.findViewById(R.id.value)).getText().toString();
			  //pass form_action parameter to AddEditProduct.java
			  Intent intent = new Intent(parent.getContext(), AddEditProduct.class);
			  intent.putExtra("form_action", "edit");
			  intent.putExtra("form_pk", pk);
			  intent.putExtra("selected_cat", selected_cat);
			  startActivity(intent);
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
	    boolean ret=true;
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

	public void onClickAdd(View v){
		//pass form_action parameter to AddEditProduct.java
		Intent intent = new Intent(this, AddEditProduct.class);
		intent.putExtra("form_action", "new");
		intent.putExtra("selected_cat", selected_cat);
		startActivity(intent);
	}

	/**
	 * Starts MainActivity as a new screen. This activity is not finished.
	 */
	public void onClickBack(View v){
		Intent intent = new Intent(this, MainActivity.class);
		startActivity(intent);
	}

	/**
	 * Column 0 of product is used as the id and column 1 (product_name) as the title.
	 */
	private ArrayList<Item> loadData(){
		//CREATE ARRAYLIST OBJ
		ArrayList<Item> items = new ArrayList<Item>();
		//
		DB db=new DB(this);
		db.open();
		TextView tv = (TextView) getWindow().getDecorView().findViewById(R.id.textView);
		if(tv != null) tv.setText("Product List");
		setTitle("Manage Product");
		Cursor cur=db.getDb().rawQuery("select * from product where category = ?", new String[] { selected_cat });

		if (cur.moveToFirst()) {
        	do {
        		items.add(new Item(cur.getString(1),cur.getString(0)));
        	}while (cur.moveToNext());
        }
        return items;
	}

	/**
	 * Each row shows the product name in label and its id in value, and has a delete button that
	 * asks for confirmation first.
	 */
	public class MyAdapter extends ArrayAdapter {

		private final Context context;
		private final ArrayList<Item> itemsArrayList;

		public MyAdapter( Context context, ArrayList<Item> itemsArrayList) {
		  super( context, R.layout.product , itemsArrayList);
		  this.context = context;
		  this.itemsArrayList = itemsArrayList;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// 1. Create inflater
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// 2. Get rowView from inflater

			View rowView = inflater.inflate(R.layout.product, parent, false);

		    // 3. Get title & id views from the rowView
			TextView labelView = (TextView) rowView.findViewById(R.id.label);
			final TextView valueView = (TextView) rowView.findViewById(R.id.value);

			// 4. Set the text for textView
			labelView.setText(itemsArrayList.get(position).getTitle());
			valueView.setText(itemsArrayList.get(position).getId());

			Button btnDelete = (Button) rowView.findViewById(R.id.btnDelete);
			btnDelete.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					AlertDialog.Builder alertDialog = new AlertDialog.Builder(ProductActivity.this);
			        alertDialog.setMessage("This record will be deleted.");

			        alertDialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
					    @Override
					    public void onClick(DialogInterface dialog, int which) {
				  			DB db = new DB(getBaseContext());
				  			db.open();
				  			if(db.DeleteProduct(getBaseContext(),valueView.getText().toString())){
				  				db.DeleteVendorItemByProductID(getBaseContext(),valueView.getText().toString());
				  				/** Removing the deleted record from the list */
				  				adapter.remove(adapter.getItem(position));
				  				adapter.notifyDataSetChanged();
				  			}
					    }
					});
			        alertDialog.setNegativeButton("NO", new DialogInterface.OnClickListener() {
					    @Override
					    public void onClick(DialogInterface dialog, int which) {
					        dialog.cancel();
					    }
					});
			        alertDialog.setIcon(android.R.drawable.ic_dialog_alert);
			        alertDialog.show();
				}
			});
			return rowView;
		}
	}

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
