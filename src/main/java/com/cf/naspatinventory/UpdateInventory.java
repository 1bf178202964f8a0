/*
 * Shows and edits the stock counted at one location on one day. The date, location id and location
 * name travel as extras on the activity's own intent: LoadInventory and loadData read them, and
 * the location picker and onAdd write them back before the camera screen is opened. When that
 * screen returns with request code 9999, the list is rebuilt from the database. MyAdapter keeps
 * the filtered list it displays and a full copy; the search box, row deletes and the edit dialog
 * all go through whichever adapter the adapter field currently holds.
 */
package com.cf.naspatinventory;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

public class UpdateInventory extends AppCompatActivity {

    ListView listView;
    /**
     * Replaced by a new instance on every reload. The search watcher and the click handlers read
     * this field when they run, so they always act on the current adapter.
     */
    MyAdapter adapter;
    loc_MyAdapter loc_adapter;

    ListView loc_listView;
    /**
     * Filled by a tap in the location picker. Both stay empty until a row is picked.
     */
    String selected_locName = "";
    String selected_loc = "";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.update_inventory);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setIcon(R.drawable.naspat_32_32);

        // Must run before the search listener can fire, because afterTextChanged calls filter on
        // the adapter this call creates.
        LoadInventory();


        final EditText searchBox = (EditText) findViewById(R.id.txtSearch);
        searchBox.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Lowercased here, and filter lowercases again, so the second pass changes
                // nothing.
                String text = searchBox.getText().toString().toLowerCase(Locale.getDefault());
                adapter.filter(text);
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // resultCode is not checked, so any return from the camera screen started with 9999
        // reloads the list, including a cancel.
        if (requestCode == 9999) {
            LoadInventory();
        }
    }

    public void LoadInventory(){
        // The launching intent must carry an extras bundle, because getString is called on it
        // without a null check. A missing key becomes an empty string, and loadData then matches
        // no rows for it.
        Bundle extras = getIntent().getExtras();
        String dt = "";
        String location_id = "";
        String location_name = "";
        if (extras.getString("dt") != null) {
            dt = extras.getString("dt");
        }
        if (extras.getString("location_id") != null) {
            location_id = extras.getString("location_id");
        }

        if (extras.getString("location_name") != null) {
            location_name = extras.getString("location_name");
        }

        // With both extras missing, the title reads "Update Inventory -  - ".
        setTitle("Update Inventory - " +location_name + " - " + dt);

        // Rows are fetched with the date and location that are in the intent at this moment, so
        // any extras written before the camera returns take effect here.
        adapter = new MyAdapter(this, loadData());
        //Assign adapter to ListView
        listView = (ListView) findViewById(R.id.lvInventory);
        listView.setAdapter(adapter);
        // The filter is applied again so the current search text still narrows the list after a
        // reload.
        adapter.filter(((EditText) findViewById(R.id.txtSearch)).getText().toString());
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
                // The edit dialog is filled from the row's own TextViews, not from the adapter
                // item. This only works while getView keeps writing the inventory id, product id,
                // location id, bottle and case into these views.
                final String invID = ((TextView) view.findViewById(R.id.value)).getText().toString();
                String pID = ((TextView) view.findViewById(R.id.product_id)).getText().toString();
                String lID = ((TextView) view.findViewById(R.id.location_id)).getText().toString();
                String btl = ((TextView) view.findViewById(R.id.lblBottle)).getText().toString();
                String cas = ((TextView) view.findViewById(R.id.lblCase)).getText().toString();
                // The loose quantity comes from the row's item: lblLQty shows it only for wine,
                // keg and liquor rows and "0" for every other category.
                String qty = adapter.getItem(position).getLQty();
                // Rows with no inventory, product or location id open no dialog.
                if(!invID.isEmpty() && !pID.isEmpty() && !lID.isEmpty()) {
                    final Dialog myDialog = new Dialog(UpdateInventory.this, android.R.style.Theme_Dialog);
                    myDialog.setContentView(R.layout.add_edit_inventory);
                    myDialog.setCancelable(true);
                    myDialog.setTitle("Update Inventory");
                    myDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

                    final Button btnSave = (Button) myDialog.findViewById(R.id.btnSave);
                    Button btnCancel = (Button) myDialog.findViewById(R.id.btnCancel);
                    final Spinner ddlLocation = (Spinner) myDialog.findViewById(R.id.ddlLocation);
                    loadLocation(ddlLocation);
                    // getIndex falls back to position 0 when the row's location id is not in the
                    // spinner.
                    ddlLocation.setSelection( getIndex(ddlLocation, lID ));

                    final Spinner ddlProduct = (Spinner) myDialog.findViewById(R.id.ddlProduct);
                    loadProduct(ddlProduct);
                    ddlProduct.setSelection( getIndex( ddlProduct, pID  ));


                    final EditText txtBtl = (EditText) myDialog.findViewById(R.id.txtBtl);
                    txtBtl.setText(btl);

                    final EditText txtCase = (EditText) myDialog.findViewById(R.id.txtCase);
                    txtCase.setText(cas);

                    final EditText txtQty = (EditText) myDialog.findViewById(R.id.txtQty);
                    // The dialog shows the raw loose quantity even where the row displayed "0",
                    // because this value comes from the item rather than the label.
                    txtQty.setText(qty);

                    myDialog.show();

                    btnSave.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            //Get product id
                            //Get location id
                            String p_Location = ((sp_Item)ddlLocation.getSelectedItem()).getId();
                            // The ids sent to the database come from the spinners, so moving a
                            // record to another product or location is done by changing the
                            // spinner selection.
                            String p_Product = ((sp_Item)ddlProduct.getSelectedItem()).getId();
                            DB db = new DB(getBaseContext());
                            db.open();
                            // The text fields are passed as typed, with no number check here. The
                            // update is keyed by the inventory id read from the row.
                            boolean ret =  db.UpdateInventory(getBaseContext(), invID, p_Product, p_Location, txtBtl.getText().toString(),  txtCase.getText().toString(), txtQty.getText().toString());
                            if(ret) {
                                Toast.makeText(getBaseContext(), "Record saved.", Toast.LENGTH_SHORT).show();
                                // The list is only refreshed on success. On failure the rows keep
                                // their old values.
                                UpdateListData();
                            }else{
                                Toast.makeText(getBaseContext(), "Record not saved.", Toast.LENGTH_SHORT).show();
                            }

                            // The dialog closes whether or not the save succeeded.
                            myDialog.cancel();
                        }
                    });
                    btnCancel.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            myDialog.cancel();
                        }
                    });
                }
            }
        });
    }

    public void UpdateListData(){
        // Replaces the adapter with fresh rows from the database, filtered by the search box's
        // text. The item click listener set in LoadInventory stays on the ListView.
        adapter = new MyAdapter(this, loadData());
        //Assign adapter to ListView
        listView = (ListView) findViewById(R.id.lvInventory);
        listView.setAdapter(adapter);
        adapter.filter(((EditText) findViewById(R.id.txtSearch)).getText().toString());
    }

    //helper method to select the correct item
    private int getIndex(Spinner spinner, String myString){
        // Scans the whole list and keeps the last match. For example, with ids "3", "7", "7" and
        // myString "7", the result is 2. With no match, or an empty spinner, it returns 0.
        int index = 0;
        String item;
        for (int i=0;i<spinner.getCount();i++){
            item = ((sp_Item)spinner.getItemAtPosition(i)).getId();
            if(item.equals(myString)){
                index = i;
            }
        }
        return index;
    }

    private void loadProduct(Spinner ddl) {
        ArrayList<sp_Item> item = new ArrayList<sp_Item>();
        DB db = new DB(getBaseContext());
        db.open();
        // "select *" depends on column 0 being the id and column 1 the name that is shown.
        // sp_Item.toString makes the spinner display that name.
        Cursor cursor = db.getDb().rawQuery("select * from product", null);
        //looping through all rows and adding to list
        if(cursor.moveToFirst()) {
            // When the table is empty, the loop is skipped and no adapter is set on the spinner.
            do {
                //adding to product list
                item.add(new sp_Item(cursor.getString(1), cursor.getString(0)));
            } while (cursor.moveToNext());

            //creating adapter for spinner
            ArrayAdapter<sp_Item> dataAdapter = new ArrayAdapter<sp_Item>(this, android.R.layout.simple_spinner_item, item);

            //attaching data adapter to spinner
            ddl.setAdapter(dataAdapter);
        }
        // The cursor is closed before the database so the query's resources are released first.
        cursor.close();
        db.close();
    }
    private void loadLocation(Spinner ddl) {
        DB db = new DB(getBaseContext());
        db.open();
        Cursor cursor = db.getDb().rawQuery("select * from location", null);
        //looping through all rows and adding to list
        if(cursor.moveToFirst()) {
            ArrayList<sp_Item> items = new ArrayList<sp_Item>();
            do {
                //adding to location list
                items.add(new sp_Item(cursor.getString(1), cursor.getString(0)));
            } while (cursor.moveToNext());

            //creating adapter for spinner
            ArrayAdapter<sp_Item> dataAdapter = new ArrayAdapter<sp_Item>(this, android.R.layout.simple_spinner_item, items);
            //attaching data adapter to spinner
            ddl.setAdapter(dataAdapter);
        }
        cursor.close();
        db.close();
    }

    public void onCancel(View v) {
        // Closes the screen and sets no result.
        finish();

    }

    public void onAdd(View v) {
        // Reads the same three extras as LoadInventory and turns missing ones into empty strings.
        Bundle extras = getIntent().getExtras();
        String dt = "";
        if (extras.getString("dt") != null) {
            dt = extras.getString("dt");
        }
        String location_id = "";
        String location_name = "";
        if (extras.getString("location_id") != null) {
            location_id = extras.getString("location_id");
        }

        if (extras.getString("location_name") != null) {
            location_name = extras.getString("location_name");
        }


        Intent intent = new Intent(getBaseContext(), CameraActivity.class);
        //Pass info to camera activity
        intent.putExtra("mode", "scan");
        intent.putExtra("location_id", location_id);
        intent.putExtra("location_name", location_name);
        intent.putExtra("dt", dt);

        // The normalised values are written back so the reload in onActivityResult reads the same
        // date and location that were sent to the camera.
        getIntent().putExtra("dt", dt);
        getIntent().putExtra("location_id", location_id);
        getIntent().putExtra("location_name", location_name);

        // Request code 9999 is the value onActivityResult tests for to reload.
        startActivityForResult(intent, 9999);
    }


    //SELECT  DATE
    public void SelectDate(){
        // First step of starting a new count: pick a date, then SelectLocation opens the location
        // list.
        final Dialog myDialog = new Dialog(this, android.R.style.Theme_Dialog);
        myDialog.setContentView(R.layout.before_new_inventory);
        myDialog.setCancelable(true);
        myDialog.setTitle("New Inventory : Set Date");
        final Button btnSet = (Button) myDialog.findViewById(R.id.btnSetBeforeNewInventory);
        final DatePicker dp = (DatePicker) myDialog.findViewById(R.id.datePickerBeforeNewInventory);
        myDialog.show();

        btnSet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is closed before the date is read. The picker still holds its value,
                // so the read works.
                myDialog.cancel();
                //set date and time
                String dt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(dp.getCalendarView().getDate()));
                SelectLocation(dt);
            }
        });
    }

    public void SelectLocation(String dt){
        // The date is stored on the activity's intent so the row click below can copy it into the
        // camera intent.
        getIntent().putExtra("dt", dt);
        final Dialog myDialog = new Dialog(this, android.R.style.Theme_Dialog);
        myDialog.setContentView(R.layout.product_category);
        myDialog.setCancelable(true);
        myDialog.setTitle("Select Location");

        // loc_loadData queries the location table each time the picker opens.
        loc_adapter = new loc_MyAdapter(this,loc_loadData());
        //Assign adapter to ListView
        loc_listView = (ListView)myDialog.findViewById(R.id.lvCategory);
        loc_listView.setAdapter(loc_adapter);
        loc_listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
                // The name and id are read from the row's label and value views, which
                // loc_MyAdapter fills from loc_Item.
                selected_locName  = ((TextView)view.findViewById(R.id.label)).getText().toString();
                selected_loc = ((TextView) view.findViewById(R.id.value)).getText().toString();
                myDialog.cancel();
                // A row with an empty id closes the picker without opening the camera.
                if(!selected_loc.isEmpty()) {
                    //If location is selected, open camera activity in scan & add mode
                    Bundle extras = getIntent().getExtras();
                    // extras is non-null here once this method has stored "dt" on the intent.
                    if (extras != null) {
                        Intent intent = new Intent(getBaseContext(), CameraActivity.class);
                        //Pass info to camera activity
                        intent.putExtra("mode", "scan");
                        intent.putExtra("location_id", selected_loc);
                        intent.putExtra("location_name", selected_locName);
                        intent.putExtra("dt", extras.getString("dt"));

                        // The new location is written to this activity's intent so the reload
                        // after the camera returns lists that location's rows.
                        getIntent().putExtra("dt",  extras.getString("dt"));
                        getIntent().putExtra("location_id", selected_loc);
                        getIntent().putExtra("location_name", selected_locName);

                        startActivityForResult(intent, 9999);
                    }
                }
            }
        });

        final Button btnSelect = (Button) myDialog.findViewById(R.id.btnSelect);
        final Button btnCancel = (Button) myDialog.findViewById(R.id.btnCancel);
        myDialog.show();
        // Picking happens on a row tap. This button only closes the dialog.
        btnSelect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                myDialog.cancel();
            }
        });

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                myDialog.cancel();
            }
        });
    }



    /**
     * Builds one Item per inventory row whose product name is not null, for the intent's day and
     * location.
     */
    private ArrayList<Item> loadData(){
        ArrayList<Item> items = new ArrayList<Item>();
        DB db = new DB(this);
        db.open();
        String location_id ="";
        String dt = "";
        Bundle extras = getIntent().getExtras();
        // Same precondition as LoadInventory: extras must be present.
        if (extras.getString("dt") != null) {
            dt = extras.getString("dt");
        }
        if (extras.getString("location_id") != null) {
            location_id = extras.getString("location_id");
        }
        // qty counts units as cases times qty_par_case, plus bottles, plus the loose quantity. For
        // example, with qty_par_case 12, pcase 2, bottle 3 and qty 1, qty is 28. At a price of
        // 4.5, total is round(28*4.5, 2) = 126.0. Comparing date(inventory.dt) with date(?)
        // matches every entry on that calendar day, whatever its time. Rows are sorted by
        // category, then product name.
        Cursor cursor =  db.getDb().rawQuery("select inventory.id, " +
                "location.location_name, " +
                "product.product_name, " +
                "size.size_name, " +
                "category.category_name,  " +
                "inventory.bottle, " +
                "inventory.pcase, " +
                "inventory.qty as lqty, " +
                "datetime(inventory.dt), " +
                "(product.qty_par_case * inventory.pcase) + inventory.bottle + inventory.qty  as qty, " +
                "product.price , " +
                "round( ((product.qty_par_case * inventory.pcase) + inventory.bottle + inventory.qty) * product.price, 2 ) as total, " +
                " product_id, " +
                "location_id " +
                "from inventory left join product on inventory.product_id = product.id " +
                "left join size on size.id = product.size " +
                "left join category on product.category = category.id " +
                "left join location on location.id = inventory.location_id " +

                " where date(inventory.dt) = date(?) and inventory.location_id = ?  order by  category.category_name asc, product.product_name asc", new String[]{dt, location_id});

        if(cursor.moveToFirst()) {
            do {
                //adding to inventory list
                if(cursor.getString(2) != null){
                    // The argument order follows the Item constructor rather than the column
                    // order: title 2, id 0, bottle 5, case 6, qty 9, dt 8, location 1, size 3,
                    // category 4, lqty 7, price 10, total 11, product id 12, location id 13.
                    items.add(new Item(cursor.getString(2), cursor.getString(0), cursor.getString(5), cursor.getString(6), cursor.getString(9), cursor.getString(8), cursor.getString(1), cursor.getString(3), cursor.getString(4), cursor.getString(7), cursor.getString(10), cursor.getString(11), cursor.getString(12), cursor.getString(13)));
                }
            } while (cursor.moveToNext());
        }
        cursor.close();
        db.close();
        return items;
    }

    //Prepares Data for Location  ListView
    public ArrayList<loc_Item> loc_loadData(){
        ArrayList<loc_Item> items = new ArrayList<loc_Item>();
        DB db = new DB(this);
        db.open();

        // The title changes to "Select Location" only when the activity's window contains a view
        // with id textView.
        View dV = getWindow().getDecorView();
        TextView tTitle = (TextView) dV.findViewById(R.id.textView);
        if(tTitle != null){
            setTitle("Select Location");
        }

        // Column 0 is read as the id and column 1 as the name, the same as in loadLocation.
        Cursor cursor =  db.getDb().rawQuery("select * from location", null);
        if(cursor.moveToFirst()) {
            do {
                //adding to location list
                items.add(new loc_Item(cursor.getString(1), cursor.getString(0)));
            } while (cursor.moveToNext());
        }
        cursor.close();
        db.close();
        return items;
    }




    //Model for spinner items - id and title
    public class sp_Item {
        /**
         * Spinner entry. The id is what getIndex and the save handler compare and store.
         */
        private String title;
        private String id;

        public sp_Item(String title, String id) {
            this.title = title;
            this.id = id;
        }

        public String getTitle() {
            return title;
        }

        public String getId() {
            return id;
        }

        @Override
        public String toString(){
            // ArrayAdapter shows toString, so the spinner displays the title.
            return title;
        }
    }
    /**
     * Displays itemList and keeps itemsArrayList as the full, unfiltered copy that filter rebuilds
     * from.
     */
    public class MyAdapter extends ArrayAdapter {
        boolean ret = false;
        private final Context context;
        /**
         * This is the same list object passed to the superclass, so filter and ArrayAdapter.remove
         * both change what is displayed.
         */
        private List<Item> itemList = null;
        LayoutInflater inflater;
        /**
         * Filled once in the constructor. After that it changes only when a delete succeeds, and
         * filter never changes it.
         */
        private final ArrayList<Item> itemsArrayList;

        public MyAdapter(Context context,  ArrayList<Item> itemList){
            super(context, R.layout.category, itemList);
            this.context = context;
            this.itemList = itemList;
            this.inflater = LayoutInflater.from(context);
            this.itemsArrayList = new ArrayList<Item>();
            this.itemsArrayList.addAll(itemList);

        }


        /**
         * The input is parsed as UTC and formatted in the device's default zone as "dd/MMM/yyyy
         * HH:mm". If parsing fails, the stack trace is printed and the current time is formatted
         * instead.
         */
        public String getDt(String dt) {
            DateFormat inputFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            inputFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
            DateFormat outputFormat = new SimpleDateFormat("dd/MMM/yyyy HH:mm");
            Date parsed = new Date();
            try {
                parsed = inputFormat.parse(dt);
            } catch (ParseException e) {
                e.printStackTrace();
            }

            String outputText = outputFormat.format(parsed);
            return outputText;
        }
        @Override
        public View getView(final int position,  View convertView, ViewGroup parent) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View rowView = inflater.inflate(R.layout.inventory_list, parent, false);
            final TextView labelView = (TextView) rowView.findViewById(R.id.label);
            final TextView valueView = (TextView) rowView.findViewById(R.id.value);
            final TextView productView = (TextView) rowView.findViewById(R.id.product_id);
            final TextView locationView = (TextView) rowView.findViewById(R.id.location_id);


            TextView bottleView = (TextView) rowView.findViewById(R.id.lblBottle);
            bottleView.setText(itemList.get(position).getBottle());

            TextView caseView = (TextView) rowView.findViewById(R.id.lblCase);
            caseView.setText(itemList.get(position).getCase());

            TextView qtyView = (TextView) rowView.findViewById(R.id.lblQty);
            qtyView.setText(itemList.get(position).getQty());

            TextView lqtyView = (TextView) rowView.findViewById(R.id.lblLQty);
            // The category check ignores case, so "Wine" and "KEG" also show the loose quantity. A
            // null category shows "0".
            if(itemList.get(position).getCategory() != null) {
                if (itemList.get(position).getCategory().toLowerCase().equals("wine") || itemList.get(position).getCategory().toLowerCase().equals("keg")|| itemList.get(position).getCategory().toLowerCase().equals("liquor")) {
                    lqtyView.setText(itemList.get(position).getLQty());
                } else {
                    lqtyView.setText("0");
                }
            }else{
                lqtyView.setText("0");
            }

            TextView priceView = (TextView) rowView.findViewById(R.id.lblPrice);
            priceView.setText(itemList.get(position).getPPrice());


            TextView totalView = (TextView) rowView.findViewById(R.id.lblTotal);
            totalView.setText(itemList.get(position).getTotal());

            TextView sizeView = (TextView) rowView.findViewById(R.id.lblSize);
            // A null size or category appears as the text "null" in this label.
            sizeView.setText(itemList.get(position).getSize() + ", " + itemList.get(position).getCategory());



            labelView.setText(itemList.get(position).getTitle());
            // The inventory id, product id and location id are written into the row's views, which
            // the item click listener reads back.
            valueView.setText(itemList.get(position).getId());
            productView.setText(itemList.get(position).getProductID());
            locationView.setText(itemList.get(position).getLocationID());



            final Button btnDelete = (Button) rowView.findViewById(R.id.btnDelete);
            btnDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //Confirm action by popping up alert
                    AlertDialog.Builder alertDialog = new AlertDialog.Builder(UpdateInventory.this);
                    alertDialog.setMessage("This record will be deleted.");

                    alertDialog.setPositiveButton("OK",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    DB db = new DB(getBaseContext());
                                    db.open();
                                    // The inventory id is read from this row's value view when OK
                                    // is tapped.
                                    ret = db.DeleteInventory(getBaseContext(), valueView.getText().toString());
                                    if(ret){
                                        // position is the one this row was bound at.
                                        // The row is dropped from the list only when the database
                                        // reports the delete succeeded.
                                        itemsArrayList.remove(adapter.getItem(position));
                                        // ArrayAdapter.remove takes the item out of itemList, the
                                        // same list the superclass holds.
                                        adapter.remove(adapter.getItem(position));
                                        adapter.notifyDataSetChanged();
                                    }
                                }
                            });

                    alertDialog.setNegativeButton("NO",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.cancel();
                                    // Cancelling only closes the prompt. No database call is made.
                                    ret = false;
                                }
                            });
                    alertDialog.setIcon(android.R.drawable.ic_dialog_alert);
                    alertDialog.show();
                }
            });

            return rowView;
        }

        @Override
        public int getCount() {
            // Counts the filtered list, so the ListView shows only the matching rows.
            return itemList.size();
        }

        @Override
        public Item getItem(int position){
            return itemList.get(position);
        }

        @Override
        public long getItemId(int position){
            // The id is the position, which is not the inventory id.
            return position;
        }

        //Filter and manage content where required
        public void filter(String charText) {
            charText = charText.toLowerCase(Locale.getDefault());
            // Clearing first means the displayed list is never built on top of an earlier filter.
            itemList.clear();
            if (charText.length() == 0) {
                itemList.addAll(itemsArrayList);
            }
            else
            {
                for (Item p : itemsArrayList)
                {
                    if (p.getTitle().toLowerCase(Locale.getDefault()).contains(charText))
                    {
                        itemList.add(p);
                    }
                }
            }
            // Tells the ListView to draw the rebuilt list.
            notifyDataSetChanged();
        }


    }

    //Model for inventory
    public class Item {
        /**
         * One inventory row as read by loadData. Every value, including the counts, price and
         * total, is kept as the database's text.
         */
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
        private String product_id;
        private String location_id;

        public Item(String title, String id, String bottle, String pcase, String qty, String dt, String loc,  String size, String cat, String lqty, String pprice, String total, String product_id, String location_id) {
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
            this.product_id = product_id;
            this.location_id = location_id;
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
        public String getSize() { return size; }
        public String getCategory() { return cat; }
        public String getLQty() { return lqty; }
        public String getPPrice() { return pprice; }
        public String getTotal() { return total; }
        public String getProductID() {
            return product_id;
        }
        public String getLocationID() {
            return location_id;
        }
    }

    //Model for Location
    public class loc_Item {
        /**
         * Location row for the picker. Its title is shown and its id is stored as the selected
         * location.
         */
        private String title;
        private String id;

        public loc_Item(String title, String id) {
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
    //Adapter for Location ListView
    public class loc_MyAdapter extends ArrayAdapter {
        boolean ret = false;
        private final Context context;
        private final ArrayList<loc_Item> itemsArrayList;

        public loc_MyAdapter(Context context, ArrayList<loc_Item> itemsArrayList) {
            super(context, R.layout.category,itemsArrayList);
            this.context = context;
            this.itemsArrayList = itemsArrayList;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // The rows reuse the category layout and fill only its label and value views.
            View rowView = inflater.inflate(R.layout.category, parent, false);
            TextView labelView = (TextView) rowView.findViewById(R.id.label);
            TextView valueView = (TextView) rowView.findViewById(R.id.value);
            labelView.setText(itemsArrayList.get(position).getTitle());
            valueView.setText(itemsArrayList.get(position).getId());

            LinearLayout deleteContainer =  (LinearLayout) rowView.findViewById(R.id.container);
            // The container view in the category layout is hidden, so location rows show only the
            // name and id.
            deleteContainer.setVisibility(View.GONE);
            return rowView;
        }
    }


}
