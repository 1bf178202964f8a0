/*
 * Lists the product entries at one bar location, identified by the form_pk extra, and lets the
 * user open, add or delete them. loadData queries barproduct rows joined to product and location
 * for that location id. MyAdapter shows each product name with its barproduct id in a hidden value
 * view. Tapping a row or the add button opens AddEditBarProduct with the location key and, for
 * edits, the entry key, while back rebuilds the location list in BarActivity. All of this happens
 * only when form_name is "barproductlist".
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
import android.widget.Toast;

import java.util.ArrayList;

public class BarProductActivity extends AppCompatActivity {
    /**
     * The activity itself, kept as the Context for the sync menu action.
     */
    private Context pbcon;
    public String form_name = "";
    /**
     * Location id chosen in BarActivity. It is used as the query parameter and forwarded to the
     * edit form.
     */
    public String form_pk = "";
    MyAdapter adapter;
    ListView listView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bar_product_activity);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setIcon(R.drawable.naspat_32_32);

        pbcon = this;
        Bundle extras = getIntent().getExtras();
        if(extras != null)
        {
            form_name = extras.getString("form_name").toString();
            // Both form_name and form_pk must be present whenever extras are sent, since each is
            // converted with toString.
            form_pk = extras.getString("form_pk").toString();
        }

        adapter = new MyAdapter(this, loadData());

        listView = (ListView) findViewById(R.id.lvBarProduct);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The value view holds the barproduct id that getView set.
                String pk = ((TextView) view.findViewById(R.id.value)).getText().toString();

                if (form_name.equals("barproductlist")) {
                    Intent intent = new Intent(parent.getContext(), AddEditBarProduct.class);
                    intent.putExtra("form_action", "edit");
                    // form_pk carries the location and bp_pk the entry, so the form can edit that
                    // entry and then come back to this location's list.
                    intent.putExtra("form_pk", form_pk);
                    intent.putExtra("bp_pk", pk);
                    intent.putExtra("form_parent","barproductactivity");
                    startActivity(intent);
                }
            }
        });

        setTitle("Inventory");
    }

    public void onClickAdd(View v) {

        Intent intent;
        if(form_name.equals("barproductlist")) {
            intent = new Intent(this, AddEditBarProduct.class);
            // Briefly shows the location key in a toast before the new-entry form opens.
            Toast.makeText(this, " bpa " + form_pk, Toast.LENGTH_SHORT).show();
            intent.putExtra("form_pk", form_pk);
            intent.putExtra("form_parent", "barproductactivity");
            intent.putExtra("form_action", "new");
            startActivity(intent);
        }

    }

    public void onClickBack(View v) {
        Intent intent;

        intent = new Intent(this, BarActivity.class);
        // BarActivity needs form_name "barproduct" to load its location rows.
        intent.putExtra("form_name", "barproduct");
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

        TextView tv = (TextView)getWindow().getDecorView().findViewById(R.id.textView);

        Cursor cursor = null;

        if (form_name.equals("barproductlist")) {
            // The WHERE on location.id keeps only entries whose location matches form_pk, so the
            // outer join to location acts like an inner join here and the ORDER BY has only one
            // location to sort. Entries with no matching product keep a null name.
            cursor = db.getDb().rawQuery("select barproduct.id as barproductid, product.product_name, location.id as locationid from barproduct " +
                    "left outer join location on barproduct.location_id = location.id " +
                    "left outer join product on barproduct.product_id = product.id " +
                    "Where location.id = ? " +
                    "Order by location.location_name", new String[]{form_pk});


            if(tv != null) tv.setText("Product List");
        }

        if (cursor.moveToFirst()) {
            do {

                // Columns map as title from product name (1), id from barproduct id (0) and locid
                // from location id (2).
                items.add(new Item(cursor.getString(1), cursor.getString(0), cursor.getString(2)));

            } while (cursor.moveToNext());
        }
        cursor.close();
        db.close();

        return items;
    }

    /**
     * Builds one row per entry from the barproductlist layout.
     */
    public class MyAdapter extends ArrayAdapter {

        private final Context context;
        private final ArrayList<Item> itemsArrayList;
        /**
         * Result of the last delete, shared by every row's dialog handlers. It is reset to false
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
            View rowView = inflater.inflate(R.layout.barproductlist, parent,
                    false);

            // 3. Get the two text view from the rowView
            final TextView labelView = (TextView) rowView.findViewById(R.id.label);
            final TextView valueView = (TextView) rowView.findViewById(R.id.value);

            // 4. Set the text for textView
            labelView.setText(itemsArrayList.get(position).getTitle());

            // The barproduct id set here is what both the click handler and the delete handler
            // read back.
            valueView.setText(itemsArrayList.get(position).getId());

            Button btnDelete = (Button) rowView.findViewById(R.id.btnDelete);
            btnDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    final AlertDialog.Builder alertDialog = new AlertDialog.Builder(BarProductActivity.this);
                    alertDialog.setMessage("This record will be deleted.");

                    alertDialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                            DB db = new DB(getBaseContext());
                            db.open();

                            // Deletes only the single entry with this barproduct id. The list row
                            // goes only if DeleteBarProduct reports success, and the database is
                            // closed in either case.
                            if (form_name.equals("barproductlist")) {

                                ret = db.DeleteBarProduct(getBaseContext(), valueView.getText().toString());

                                if (ret) {
                                    // position was captured when this row was built, so the item
                                    // at that index is removed and the list redrawn.
                                    adapter.remove(adapter.getItem(position));
                                    adapter.notifyDataSetChanged();

                                }
                            }
                            db.close();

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
     * Holds one entry row. Its location id is not read in this activity, since the location comes
     * from form_pk.
     */
    public class Item {

        private String title;
        private String id;
        private String locid;

        public Item(String title, String id, String locid) {
            this.title = title;
            this.id = id;
            this.locid = locid;
        }

        public String getTitle() {
            return title;
        }

        public String getId() {
            return id;
        }

        public String getLocationId(){ return locid;}
    }
}
