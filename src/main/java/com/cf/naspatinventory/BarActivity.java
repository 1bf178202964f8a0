/*
 * Lists bar locations together with how many product entries each one holds. The list is built
 * from a single grouped barproduct query in loadData and shown through MyAdapter. Each row keeps
 * its location id in a hidden value view: tapping the row opens BarProductActivity for that
 * location, and its delete button removes all of that location's entries after confirmation.
 * Everything depends on form_name from the launching intent, since only "barproduct" loads rows,
 * handles taps and allows adding. The adapter field is shared so the delete handler inside each
 * row can update the visible list.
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

public class BarActivity extends AppCompatActivity {
    /**
     * The activity itself, kept as the Context for the sync menu action.
     */
    private Context pbcon;
    /**
     * Selects the screen's mode. It is set from the form_name extra, which must be present
     * whenever extras are sent because it is converted with toString.
     */
    public String form_name = "";
    MyAdapter adapter;
    ListView listView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bar_activity);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setIcon(R.drawable.naspat_32_32);

        pbcon = this;
        Bundle extras = getIntent().getExtras();
        if(extras != null)
        {
            form_name = extras.getString("form_name").toString();
        }

        // loadData runs after setContentView so that its lookup of the header TextView can
        // succeed.
        adapter = new MyAdapter(this, loadData());

        listView = (ListView) findViewById(R.id.lvBarProduct);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The hidden value view holds the location id, not the barproduct id, because
                // getView fills it from getLocationId.
                String pk = ((TextView) view.findViewById(R.id.value)).getText().toString();

                // Opens the product list of the tapped location in edit mode. form_parent tells
                // the next screen which screen launched it.
                if (form_name.equals("barproduct")) {
                    Intent intent = new Intent(parent.getContext(), BarProductActivity.class);
                    intent.putExtra("form_name", "barproductlist");
                    intent.putExtra("form_action", "edit");
                    intent.putExtra("form_parent","baractivity");
                    intent.putExtra("form_pk", pk);
                    startActivity(intent);
                }
            }
        });

        setTitle("Product Distribution");
    }

    /**
     * Opens the empty form for a new bar product entry, but only in barproduct mode.
     */
    public void onClickAdd(View v) {
        Intent intent;
        if(form_name.equals("barproduct")) {
            intent = new Intent(this, AddEditBarProduct.class);
            intent.putExtra("form_action", "new");
            intent.putExtra("form_parent","baractivity");
            startActivity(intent);
        }

    }

    /**
     * Returns to MainActivity by starting it again rather than by finishing this activity.
     */
    public void onClickBack(View v) {
        Intent intent;
        intent = new Intent(this, MainActivity.class);
        startActivity(intent);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        boolean result = true;
        Intent intent;

        switch (item.getItemId()) {
            case R.id.action_settings:
                intent = new Intent(this, SettingsActivity.class);
                startActivity(intent);
                break;

            case R.id.action_sync:
                SyncData sd = new SyncData();
                sd.EZBarSync(pbcon);
                break;

            default:
                result = super.onOptionsItemSelected(item);
        }
        return result;
    }


    private ArrayList<Item> loadData() {

        ArrayList<Item> items = new ArrayList<Item>();

        DB db = new DB(this);
        db.open();

        // The header is looked up through the decor view and is labelled only if it is found.
        TextView tv = (TextView)getWindow().getDecorView().findViewById(R.id.textView);

        Cursor cursor = null;

        if (form_name.equals("barproduct")) {
            if(tv != null) tv.setText("Bar Location");
            // Groups by location name and counts the non-null product_id values, so each location
            // name appears once. Column 0 is a barproduct id taken from that group and column 3 is
            // the location id. Entries whose location_id has no match get a null name and fall
            // into one group together.
            cursor = db.getDb().rawQuery("select barproduct.id, location.location_name, count(barproduct.product_id) as ProductCount, location.id as locationid from barproduct " +
                    "left outer join location on barproduct.location_id = location.id " +
                    "left outer join product on barproduct.product_id = product.id " +
                    "GROUP by location.location_name Order by location.location_name", null);
        }

        if (cursor.moveToFirst()) {
            do {

                // The constructor order is title, id, count, location id, so the columns map as 1,
                // 0, 2, 3. For example, three entries at location "Main" with id 4 give an item
                // titled Main with count 3 and location id 4.
                items.add(new Item(cursor.getString(1), cursor.getString(0), cursor.getString(2), cursor.getString(3)));

            } while (cursor.moveToNext());
        }
        cursor.close();
        db.close();

        return items;
    }

    /**
     * Builds one row per location from the barproduct layout. The category layout passed to super
     * is not used by this getView.
     */
    public class MyAdapter extends ArrayAdapter {

        private final Context context;
        private final ArrayList<Item> itemsArrayList;
        /**
         * Result of the last delete, shared by every row's dialog handlers. It is set to false
         * when a dialog is declined.
         */
        boolean ret = false;

        public MyAdapter(Context context, ArrayList<Item> itemsArrayList) {

            super(context, R.layout.category, itemsArrayList);

            this.context = context;
            this.itemsArrayList = itemsArrayList;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            // 1. Create inflater
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            // 2. Get rowView from inflater
            View rowView = inflater.inflate(R.layout.barproduct, parent,
                    false);

            // 3. Get the text views from the rowView
            final TextView labelView = (TextView) rowView.findViewById(R.id.label);
            final TextView valueView = (TextView) rowView.findViewById(R.id.value);
            final TextView lblProductCount = (TextView) rowView.findViewById(R.id.lblProductCount);


            // 4. Set the text for textView
            labelView.setText(itemsArrayList.get(position).getTitle());

            valueView.setText(itemsArrayList.get(position).getLocationId());

            // With a count of 3 the label reads "Total Product :  (3)".
            lblProductCount.setText("Total Product :  (" + itemsArrayList.get(position).getProductCount() + ")");

            Button btnDelete = (Button) rowView.findViewById(R.id.btnDelete);
            btnDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    final AlertDialog.Builder alertDialog = new AlertDialog.Builder(BarActivity.this);
                    alertDialog.setMessage("This record will be deleted.");

                    alertDialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                            DB db = new DB(getBaseContext());
                            db.open();

                            // Deletes by the location id read back from the row's value view, so
                            // every entry at that location is removed. The row leaves the list
                            // only when the delete reports success.
                            ret = db.DeleteBarProductByLocation(getBaseContext(), valueView.getText().toString());
                            db.close();

                            if (ret) {
                                // position was captured when this row was built. The adapter item
                                // at that index is removed and the list redrawn.
                                adapter.remove(adapter.getItem(position));
                                adapter.notifyDataSetChanged();
                            }

                        }
                    });

                    alertDialog.setNegativeButton("NO", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                            ret = false;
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
     * Holds one location row. id is the barproduct id from the query and is never displayed, while
     * locationid drives navigation and deletion.
     */
    public class Item {

        private String title;
        private String id;
        private String productCount;
        private String locationid;

        public Item(String title, String id, String productCount, String locationid) {
            this.title = title;
            this.id = id;
            this.productCount = productCount;
            this.locationid = locationid;
        }

        public String getTitle() {
            return title;
        }

        public String getLocationId() {
            return locationid;
        }

        public String getId() {
            return id;
        }

        public String getProductCount() {
            return productCount;
        }
    }
}
