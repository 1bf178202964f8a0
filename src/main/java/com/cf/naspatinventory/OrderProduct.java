/*
 * Shows the products that need reordering. loadData runs one SQL query over product, vendor_item
 * and vendor and turns each result row into an Item. MyAdapter then inflates one
 * order_product_list row per Item, showing its name, quantity and vendors. The list is built once
 * in onCreate. The options menu opens the settings or runs a sync.
 */
package com.cf.naspatinventory;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Reorder list: every product with fewer bottles on hand than need_in_stock, with the quantity to
 * order and the names and item numbers of its vendors.
 */
public class OrderProduct extends AppCompatActivity {
	ListView listView;
	MyAdapter adapter;
	/**
	 * Holds this activity as the Context handed to the sync from the menu handler.
	 */
	private Context pbcon;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.order_product);
		getSupportActionBar().setDisplayShowHomeEnabled(true);
		getSupportActionBar().setIcon(R.drawable.naspat_32_32);
		pbcon = this;
		setTitle("Order Product");

		adapter = new MyAdapter(this, loadData());
		listView = (ListView) findViewById(R.id.lvOrderProduct);
		listView.setAdapter(adapter);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean ret = true;
		switch (item.getItemId()) {
			case R.id.action_settings: {
				Intent intent = new Intent(this, SettingsActivity.class);
				startActivity(intent);
				break;
			}
			case R.id.action_sync: {
				SyncData sync_data = new SyncData();
				// EZBarSync works on its own thread; this list is not reloaded afterwards.
				sync_data.EZBarSync(pbcon);
				break;
			}
			default: {
				ret = super.onOptionsItemSelected(item);
				break;
			}
		}
		return ret;
	}

	public void onClickBack(View v){
		// Starts a new MainActivity instead of finishing this one, so this screen stays on the
		// back stack.
		Intent intent = new Intent(this, MainActivity.class);
		startActivity(intent);
	}

	/**
	 * The subtraction compares the counts as numbers, whatever type the columns store them in.
	 */
	private ArrayList<Item> loadData(){
		ArrayList<Item> items = new ArrayList<Item>();
		DB db = new DB(this);
		db.open();
		// The left joins keep products that have no vendor items; group_concat then returns null,
		// which is handled below. Grouping by product.id gives one row per product, with its
		// vendors joined as "name : item_no" and separated by ", ". For example, need 10 and on
		// hand 4 give 6, while a product with 10 on hand is left out.
		Cursor cur = db.getDb().rawQuery("select product.product_name, product.need_in_stock - product.bottle_on_hand_qty, product.need_in_stock_unit, "
				+ "group_concat(vendor.vendor_name || ' : ' || vendor_item.item_no, ', ') from product "
				+ "left join vendor_item on vendor_item.product_id = product.id "
				+ "left join vendor on vendor.id = vendor_item.vendor_id "
				+ "where product.need_in_stock - product.bottle_on_hand_qty > 0 "
				+ "group by product.id order by product.product_name", null);
		if (cur.moveToFirst()) {
			do {
				// need_in_stock_unit may be null; it becomes "", so the quantity reads "6 " rather
				// than "6 null".
				String unit = cur.getString(2) == null ? "" : cur.getString(2);
				String vendors = cur.getString(3) == null ? "" : cur.getString(3);
				// Column 1 is read as text, so a difference of stored reals shows as, for example,
				// 6.0.
				items.add(new Item(cur.getString(0), cur.getString(1) + " " + unit, vendors));
			} while (cur.moveToNext());
		}
		// The cursor is closed once all rows are copied into Items, which the adapter then uses on
		// its own.
		cur.close();
		return items;
	}

	public class MyAdapter extends ArrayAdapter {
		private final Context context;
		private final ArrayList<Item> itemsArrayList;

		public MyAdapter(Context context, ArrayList<Item> itemsArrayList) {
			super(context, R.layout.order_product_list, itemsArrayList);
			this.context = context;
			this.itemsArrayList = itemsArrayList;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Each call inflates a new row from order_product_list and fills its three labels from
			// the Item at that position.
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View rowView = inflater.inflate(R.layout.order_product_list, parent, false);
			((TextView) rowView.findViewById(R.id.label)).setText(itemsArrayList.get(position).getTitle());
			((TextView) rowView.findViewById(R.id.lblQty)).setText(itemsArrayList.get(position).getQty());
			((TextView) rowView.findViewById(R.id.lblVendor)).setText(itemsArrayList.get(position).getVendors());
			return rowView;
		}
	}

	/**
	 * Holds display-ready strings; qty already carries the unit.
	 */
	public class Item {
		private String title;
		private String qty;
		private String vendors;

		public Item(String title, String qty, String vendors) {
			this.title = title;
			this.qty = qty;
			this.vendors = vendors;
		}
		public String getTitle() {
			return title;
		}
		public String getQty() {
			return qty;
		}
		public String getVendors() {
			return vendors;
		}
	}
}
