/*
 * Shows an inventory worksheet for one product category. loadData queries the inventory of the
 * category whose id arrives in the launching intent. MyAdapter then draws one row per product with
 * its bottle, case and loose counts, total units, price and value. Typing in the search box
 * narrows the list to products whose name contains the text, ignoring case, and clearing it
 * restores the full list. Item is a plain holder of the text values read from each result row.
 */
package com.cf.naspatinventory;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

public class InventoryWorksheetActivity extends AppCompatActivity {

	ListView listView;
	MyAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_inventory_worksheet);

		getSupportActionBar().setDisplayShowHomeEnabled(true);
		getSupportActionBar().setIcon(R.drawable.naspat_32_32);
		String selected_cat_name = "";
		// The launching intent must carry extras. selected_cat_name sets the title here, and
		// selected_cat, read in loadData, picks the category; a missing name leaves the title
		// suffix empty.
		Bundle extras = getIntent().getExtras();
		if (extras.getString("selected_cat_name") != null) {
			selected_cat_name = extras.getString("selected_cat_name");
		}

		setTitle("Inventory Worksheet - " + selected_cat_name);

		// The list is loaded once; later searches only filter this in-memory list, so database
		// changes made while the screen is open are not shown.
		adapter = new MyAdapter(this, loadData());
		listView = (ListView) findViewById(R.id.lvInventory);
		listView.setAdapter(adapter);

		final EditText searchBox = (EditText) findViewById(R.id.txtSearch);
		searchBox.addTextChangedListener(new TextWatcher() {
			public void afterTextChanged(Editable s) {
				// Lower-cased here and again inside filter, so matching ignores case either way.
				String text = searchBox.getText().toString()
						.toLowerCase(Locale.getDefault());
				adapter.filter(text);
			}

			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

		});
	}

	public void onCancel(View view) {
		finish();
	}

	public void onSelect(View view) {

		finish();

	}

	/**
	 * itemList is the list shown and filter cuts it down. itemsArrayList is a full copy taken at
	 * construction, which filter rebuilds from, so rows removed by one search come back in the
	 * next.
	 */
	public class MyAdapter extends ArrayAdapter {
		private final Context context;
		private List<Item> itemList = null;
		boolean ret = false;

		LayoutInflater inflater;
		private final ArrayList<Item> itemsArrayList;

		public MyAdapter(Context context, List<Item> itemList) {
			super(context, R.layout.product, itemList);
			this.context = context;
			this.itemList = itemList;
			this.inflater = LayoutInflater.from(context);

			this.itemsArrayList = new ArrayList<Item>();
			this.itemsArrayList.addAll(itemList);
		}

		/**
		 * Parses a UTC timestamp in year-month-day hours:minutes:seconds form and formats it as
		 * day/short-month/year hours:minutes in the device's default time zone. If parsing fails,
		 * the current time is formatted instead.
		 */
		public String getDt(String dt) {
			DateFormat inputFormat = new SimpleDateFormat(
					"yyyy-MM-dd HH:mm:ss");
			inputFormat.setTimeZone(TimeZone.getTimeZone("UTC"));

			DateFormat outputFormat = new SimpleDateFormat("dd/MMM/yyyy HH:mm");

			Date inputDate = new Date(); // Date object

			try {
				inputDate = inputFormat.parse(dt); // Parse the date in string
													// in Date object
			} catch (ParseException e) {
				e.printStackTrace();
			}
			String outputText = outputFormat.format(inputDate);
			return outputText;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View rowView = inflater.inflate(R.layout.inventory_list_worksheet,
					parent, false);

			TextView labelView = (TextView) rowView.findViewById(R.id.label);
			TextView valueView = (TextView) rowView.findViewById(R.id.value);

			TextView lblBottle = (TextView) rowView.findViewById(R.id.lblBottle);
			lblBottle.setText(itemList.get(position).getBottle());

			TextView lblCase = (TextView) rowView.findViewById(R.id.lblCase);
			lblCase.setText(itemList.get(position).getCase());

			TextView lblQty = (TextView) rowView.findViewById(R.id.lblQty);
			lblQty.setText(itemList.get(position).getQty());

			// Only wine, keg and liquor rows show the loose quantity, compared without case; every
			// other category shows 0 in that column.
			if (itemList.get(position).getCategory().toLowerCase().equals("wine")
					|| itemList.get(position).getCategory().toLowerCase().equals("keg")
					|| itemList.get(position).getCategory().toLowerCase().equals("liquor")) {
				TextView lblLQty = (TextView) rowView.findViewById(R.id.lblLQty);
				lblLQty.setText(itemList.get(position).getLQty());
			}else{
				TextView lblLQty = (TextView) rowView.findViewById(R.id.lblLQty);
				lblLQty.setText("0");
			}
			
			TextView lblPrice = (TextView) rowView.findViewById(R.id.lblPrice);
			lblPrice.setText(itemList.get(position).getPPrice());
			
			TextView lblTotal = (TextView) rowView.findViewById(R.id.lblTotal);
			lblTotal.setText(itemList.get(position).getTotal());
			
			TextView lblSize = (TextView) rowView.findViewById(R.id.lblSize);
			lblSize.setText(itemList.get(position).getSize() + ", "+ itemList.get(position).getCategory());

			labelView.setText(itemList.get(position).getTitle());
			// valueView shows the inventory row id taken from column 0 of the query.
			valueView.setText(itemList.get(position).getId());

			return rowView;
		}

		@Override
		public int getCount() {
			return itemList.size();
		}

		@Override
		public Item getItem(int position) {
			return itemList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		// Filter Class
		public void filter(String charText) {
			// An empty string restores every item. Otherwise items keep their original order and
			// stay only if their title contains the text, e.g. "ale" keeps "Pale Ale" but not
			// "Lager".
			charText = charText.toLowerCase(Locale.getDefault());
			itemList.clear();
			if (charText.length() == 0) {
				itemList.addAll(itemsArrayList);
			} else {
				for (Item p : itemsArrayList) {
					if (p.getTitle().toLowerCase(Locale.getDefault())
							.contains(charText)) {
						itemList.add(p);
					}
				}
			}
			notifyDataSetChanged();
		}

	}

	/**
	 * Text fields as read from the worksheet query. loadData fixes which column feeds which field,
	 * so qty holds total units and lqty holds the inventory's own qty column.
	 */
	public class Item {
		private String title;
		private String id;
		private String bottle;
		private String pcase;
		private String qty;
		private String dt;
		private String loc;
		private String size;
		private String cat;
		private String lqty;
		private String pprice;
		private String total;

		public Item(String title, String id,String bottle, String pcase, String qty,
				String dt, String loc, String size, String cat, String lqty, String pprice, String total) {
			this.title = title;
			this.id = id;
			this.bottle = bottle;
			this.pcase = pcase;
			this.qty = qty;
			this.dt = dt;
			this.loc = loc;
			this.size = size;
			this.cat = cat;
			this.lqty = lqty;
			this.pprice = pprice;
			this.total = total;
		}

		public String getTitle() {
			return title;
		}

		public String getId() {
			return id;
		}

		public String getBottle() {
			return bottle;
		}

		public String getCase() {
			return pcase;
		}

		public String getQty() {
			return qty;
		}

		public String getDt() {
			return dt;
		}

		public String getLocation() {
			return loc;
		}

		public String getSize() {
			return size;
		}

		public String getCategory() {
			return cat;
		}

		public String getLQty() {
			return lqty;
		}
		
		public String getPPrice() {
			return pprice;
		}
		public String getTotal() {
			return total;
		}
	}

	private ArrayList<Item> loadData() {
		ArrayList<Item> items = new ArrayList<Item>();
		final DB db = new DB(this);
		db.open();
		String selected_cat = "";
		Bundle extras = getIntent().getExtras();
		if (extras.getString("selected_cat") != null) {
			selected_cat = extras.getString("selected_cat");
		}
		

		// One row per product in the category. Total units are qty_par_case times cases plus
		// bottles plus loose qty: 12 per case, 2 cases, 3 bottles and 1 loose give 28. Total is
		// that times price rounded to 2 places, so 28 at 1.5 gives 42.0. With GROUP BY, SQLite
		// takes the other columns from one of the product's inventory rows. The WHERE on
		// product.category drops inventory rows without a matching product.
		Cursor cursor = db
				.getDb()
				.rawQuery(
						"select inventory.id, location.location_name, product.product_name, size.size_name, category.category_name, inventory.bottle, inventory.pcase, inventory.qty, datetime(inventory.dt), (product.qty_par_case * inventory.pcase) + inventory.bottle + inventory.qty  as qty, product.price , round( ((product.qty_par_case * inventory.pcase) + inventory.bottle + inventory.qty) * product.price, 2 ) as total from inventory left join product on inventory.product_id = product.id left join size on size.id = product.size left join category on product.category = category.id left join location on location.id = inventory.location_id where product.category = ? group by inventory.product_id ORDER BY date(inventory.dt) DESC ",
								new String[] { selected_cat });
		if (cursor.moveToFirst()) {
			do {
				// Argument order differs from column order: title is column 2, id column 0, qty
				// the computed total in column 9, dt column 8, location column 1, and lqty column
				// 7, inventory.qty.
				items.add(new Item(cursor.getString(2),cursor.getString(0),cursor.getString(5), cursor.getString(6),cursor.getString(9), cursor.getString(8),cursor.getString(1), cursor.getString(3), cursor.getString(4),cursor.getString(7),cursor.getString(10),cursor.getString(11)));
			} while (cursor.moveToNext());
		}
		cursor.close();
		db.close();

		return items;
	}
}
