/*
 * Serves as the app's home screen. On creation it runs the setup calls on a new DB object and
 * starts background table pushes. Its buttons and menu then either open other screens directly or
 * lead through chains of modal dialogs. The inventory chain runs from callInvDialog to a date
 * picker or a list of existing inventory dates, then to a location list, and ends by starting a
 * scan or update screen with the chosen location and date as extras. Picks made in the list
 * dialogs land in the shared selected_* fields, and callLocBeforeNewInvDialog passes its mode and
 * date through this activity's own intent extras.
 */
package com.cf.naspatinventory;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.io.IOException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

/**
 * Holds the dialog adapters and list views as fields, so each new dialog replaces the previous
 * one's and only the latest list stays reachable through them.
 */
public class MainActivity extends AppCompatActivity {
    private Context pbcon;
    private ProgressDialog pd;
    cat_MyAdapter cat_adapter;
    inv_MyAdapter inv_adapter;
    loc_MyAdapter loc_adapter;
    ListView cat_listView;
    ListView inv_listView;
    ListView loc_listView;
    /**
     * Last values picked in the list dialogs; selected_inv, set by the date list, is read later by
     * the nested location list in callInvUpdateDialog.
     */
    String selected_inv = "";
    String selected_cat = "";
    String selected_locName = "";
    String selected_loc = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setIcon(R.drawable.naspat_32_32);
        pbcon = this;
        
        // Saved state restores the fragment by itself, so adding it only on a fresh start keeps a
        // second copy out of the container.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.container, new PlaceholderFragment())
                    .commit();
        }

        DB db = new DB(this);

        // An IOException from create() is turned into an Error, so startup stops here and never
        // reaches initStore or the table pushes.
        try {
            db.create();
        } catch (IOException e) {
            throw new Error("Unable to create database");
        }
        db.initStore(this);

        // Each call pairs a local table with its server method; the pushes queue in the background
        // and nothing here waits for them.
        new Helper().tableAsync(this, "location", "ezbar_set_location");
        new Helper().tableAsync(this, "size", "ezbar_set_size");
        new Helper().tableAsync(this, "category", "ezbar_set_category");
        new Helper().tableAsync(this, "vendor", "ezbar_set_vendor");
        new Helper().tableAsync(this, "product", "ezbar_set_product");
        new Helper().tableAsync(this, "vendor_item", "ezbar_set_vendor_item");
        new Helper().tableAsync(this, "inventory", "ezbar_set_inventory");
        
    }
    
    /**
     * Product entry first asks for a category; callInitDialog carries the pick on to
     * ProductActivity.
     */
    public void onProduct(View view) {
        callInitDialog();
    }

    /**
     * The same CategoryActivity serves the category, size, shape, location and vendor lists, and
     * the form_name extra tells it which one, so these five handlers differ only in that string.
     */
    public void onCategory(View view) {
        Intent intent = new Intent(this, CategoryActivity.class);
        intent.putExtra("form_name", "category");
        startActivity(intent);
    }

    public void onSize(View view) {
        Intent intent = new Intent(this, CategoryActivity.class);
        intent.putExtra("form_name", "size");
        startActivity(intent);
    }

    public void onShape(View view) {
        Intent intent = new Intent(this, CategoryActivity.class);
        intent.putExtra("form_name", "shape");
        startActivity(intent);
    }

    public void onLocation(View view) {
        Intent intent = new Intent(this, CategoryActivity.class);
        intent.putExtra("form_name", "location");
        startActivity(intent);
    }
    
    public void onVendor(View view) {
        Intent intent = new Intent(this, CategoryActivity.class);
        intent.putExtra("form_name", "vendor");
        startActivity(intent);
    }

    /**
     * Uses the same form_name extra convention, here with BarActivity.
     */
    public void onDistribution(View view) {
        Intent intent = new Intent(this, BarActivity.class);
        intent.putExtra("form_name", "barproduct");
        startActivity(intent);
    }

    /**
     * Opens the three-choice inventory dialog rather than a product screen.
     */
    public void onBarProduct(View view) {
        callInvDialog();
    }

    public void onPurchase(View view) {
        Intent intent = new Intent(this, ImportProduct.class);
        startActivity(intent);
    }

    /**
     * Ends the whole process rather than finishing this activity, so the back stack and any
     * in-process background work go with it.
     */
    public void onExit(View view) {
        android.os.Process.killProcess(android.os.Process.myPid());
        System.exit(1);
    }

    public void onOrder(View view) {
        OrderCategory();
    }
    
    

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        boolean rc = true;
        // Returns true for the three handled items; any other id falls to the superclass so its
        // default handling still runs.
        switch (item.getItemId()) {
            case R.id.action_sync:
                // A new SyncData is made per tap and given the activity context saved in pbcon.
                SyncData ezbarSync = new SyncData();
                ezbarSync.EZBarSync(pbcon);
                break;
            case R.id.action_log:
                Intent intentLog = new Intent(this, LogView.class);
                startActivity(intentLog);
                break;
            case R.id.action_settings:
                Intent intent = new Intent(this, SettingsActivity.class);
                startActivity(intent);
                break;
            default:
                rc = super.onOptionsItemSelected(item);
        }
        return rc;
    }

    /**
     * Shows the location list after a date is chosen and, on a pick, starts the screen matching
     * eu. eu and dt are written onto this activity's own intent because the click listener runs
     * later and reads them back from getIntent(); each call overwrites the previous pair.
     */
    public void callLocBeforeNewInvDialog(String eu, String dt) {
        getIntent().putExtra("eu", eu);
        getIntent().putExtra("dt", dt);
        
        final Dialog myDialog = new Dialog(this, android.R.style.Theme_Dialog);
        myDialog.setContentView(R.layout.product_category);
        myDialog.setCancelable(true);
        myDialog.setTitle("Select Location");
        
        // Rows are reloaded from the location table on every call, so the list matches the table
        // at the moment the dialog opens.
        loc_adapter = new loc_MyAdapter(this, loc_loadData());
        loc_listView = (ListView) myDialog.findViewById(R.id.lvCategory);
        loc_listView.setAdapter(loc_adapter);
        loc_listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
                // selected item
                selected_locName = ((TextView) view.findViewById(R.id.label)).getText().toString();
                // label holds the location name and value its id, as loc_MyAdapter fills them, so
                // the row's own TextViews give the pick without reading the adapter's list.
                selected_loc = ((TextView) view.findViewById(R.id.value)).getText().toString();
                
                // The dialog closes before any next screen starts, whichever branch follows.
                myDialog.cancel();
                
                if (selected_loc != "") {
                    Bundle extras = getIntent().getExtras();
                    // Missing extras or any eu other than new or update leave the pick stored in
                    // the fields but start nothing.
                    if (extras != null && extras.getString("eu") != null) {
                        if (extras.getString("eu").equals("new")) {
                            Intent intent = new Intent(getBaseContext(), CameraActivity.class);
                            intent.putExtra("mode", "scan");
                            intent.putExtra("location_id", selected_loc);
                            intent.putExtra("location_name", selected_locName);
                            intent.putExtra("dt", extras.getString("dt"));
                            // Only the new path starts its screen for a result, under request code
                            // 9999.
                            startActivityForResult(intent, 9999);
                        }
                        
                        // The update path sends the same extras but starts UpdateInventory without
                        // asking for a result.
                        if (extras.getString("eu").equals("update")) {
                            Intent intent = new Intent(getBaseContext(), UpdateInventory.class);
                            intent.putExtra("mode", "scan");
                            intent.putExtra("location_id", selected_loc);
                            intent.putExtra("location_name", selected_locName);
                            intent.putExtra("dt", extras.getString("dt"));
                            startActivity(intent);
                        }
                    }
                }
            }
        });
        // Select and cancel both only close the dialog; a choice is made solely by tapping a row.
        // Listeners attached after show() still take effect because clicks are handled only after
        // this method returns.
        Button select = (Button) myDialog.findViewById(R.id.btnSelect);
        Button cancel = (Button) myDialog.findViewById(R.id.btnCancel);
        myDialog.show();
        select.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                myDialog.cancel();
            }
        });        
        cancel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                myDialog.cancel();
            }
        });
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    public void OrderCategory() {
        Intent intent = new Intent(this, OrderProduct.class);
        startActivity(intent);
    }

    /**
     * Opens a date picker whose chosen date, once formatted, feeds callLocBeforeNewInvDialog
     * together with eu. Only the title depends on eu, and any value other than new gets the update
     * title.
     */
    public void callBeforeNewInvDialog(String eu) {
        // Copied into a final local so the anonymous listener can read it.
        final String m = eu;
        final Dialog myDialog = new Dialog(this, android.R.style.Theme_Dialog);
        myDialog.setContentView(R.layout.before_new_inventory);
        myDialog.setCancelable(true);
        if (m.equals("new")) {
            myDialog.setTitle("New Inventory : Set Date");
        } else {
            myDialog.setTitle("Update Inventory : Set Date");
        }

        Button select = (Button) myDialog.findViewById(R.id.btnSetBeforeNewInventory);
        final DatePicker dp = (DatePicker) myDialog.findViewById(R.id.datePickerBeforeNewInventory);

        myDialog.show();


        select.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // call location dialog with the chosen date
                myDialog.cancel();

                // Reads the picked date from the picker's calendar view in milliseconds and
                // formats it as yyyy-MM-dd HH:mm:ss, a shape getDt can later reduce to MM/dd/yyyy.
                String dt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(new Date(dp.getCalendarView().getDate()));
                
                callLocBeforeNewInvDialog(m, dt);
            }
        });
    }

    private String getDateTime() {
        // get date time in custom format
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        return sdf.format(new Date());
    }
    
    
    /**
     * Acts as the hub of the inventory chain: New goes to the date picker, Update to the list of
     * existing inventory dates, and WorkSheet to the category picker. Each button closes this
     * dialog first, so only one dialog is on screen at a time.
     */
    public void callInvDialog() {
        final Dialog myDialog = new Dialog(this, android.R.style.Theme_Dialog);
        myDialog.setContentView(R.layout.inventory);
        myDialog.setCancelable(true);
        myDialog.setTitle("Add/Edit/WorkSheet Inventory");

        Button newInv = (Button) myDialog.findViewById(R.id.btnNewInventory);
        Button upInv = (Button) myDialog.findViewById(R.id.btnUpdateInventory);
        Button wsInv = (Button) myDialog.findViewById(R.id.btnInventoryWorkSheet);

        myDialog.show();

        newInv.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // call new inventory date dialog
                myDialog.cancel();
                callBeforeNewInvDialog("new");
            }
        });
        upInv.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // call inventory update dialog
                myDialog.cancel();
                callInvUpdateDialog();
            }
        });
        wsInv.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // call product category dialog for the worksheet
                myDialog.cancel();
                ProductCatDialog();
            }
        });
    }

    /**
     * Category picker for the worksheet, with the same layout and loader as callInitDialog, but
     * the pick opens InventoryWorksheetActivity and also passes the category's display name.
     */
    public void ProductCatDialog() {
        final Dialog myDialog = new Dialog(this, android.R.style.Theme_Dialog);
        myDialog.setContentView(R.layout.product_category);
        myDialog.setCancelable(true);
        myDialog.setTitle("Select Product Category");
        
        Button select = (Button) myDialog.findViewById(R.id.btnSelect);
        Button cancel = (Button) myDialog.findViewById(R.id.btnCancel);
        
        // Replaces the shared cat_adapter and cat_listView fields, so after this call they point
        // at this dialog's list.
        cat_adapter = new cat_MyAdapter(this, cat_loadData());
        cat_listView = (ListView) myDialog.findViewById(R.id.lvCategory);
        cat_listView.setAdapter(cat_adapter);
        
        myDialog.show();
        cat_listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
                // selected item
                selected_cat = ((TextView) view.findViewById(R.id.value)).getText().toString();
                // value holds the category id and label its name, as cat_MyAdapter sets them from
                // the first and second table columns.
                String selected_cat_name = ((TextView) view.findViewById(R.id.label)).getText().toString();
                myDialog.cancel();
                
                if (selected_cat != "") {
                    Intent intent = new Intent(parent.getContext(), InventoryWorksheetActivity.class);
                    intent.putExtra("form_name", "product");
                    intent.putExtra("selected_cat", selected_cat);
                    intent.putExtra("selected_cat_name", selected_cat_name);
                    startActivity(intent);
                }
            }
        });

        select.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                myDialog.cancel();
            }
        });
        
        cancel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                myDialog.cancel();
            }
        });
    }
    
    /**
     * Category picker for product editing; the chosen id goes to ProductActivity under
     * selected_cat, with no name extra.
     */
    public void callInitDialog() {
        final Dialog myDialog = new Dialog(this, android.R.style.Theme_Dialog);
        myDialog.setContentView(R.layout.product_category);
        myDialog.setCancelable(true);
        myDialog.setTitle("Select Product Category");
        
        Button select = (Button) myDialog.findViewById(R.id.btnSelect);
        Button cancel = (Button) myDialog.findViewById(R.id.btnCancel);

        cat_adapter = new cat_MyAdapter(this, cat_loadData());
        cat_listView = (ListView) myDialog.findViewById(R.id.lvCategory);
        cat_listView.setAdapter(cat_adapter);
        
        myDialog.show();
        cat_listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
                // selected item
                selected_cat = ((TextView) view.findViewById(R.id.value)).getText().toString();
                myDialog.cancel();
                
                if (selected_cat != "") {
                    Intent intent = new Intent(parent.getContext(), ProductActivity.class);
                    intent.putExtra("form_name", "product");
                    intent.putExtra("selected_cat", selected_cat);
                    startActivity(intent);
                }
            }
        });

        select.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                myDialog.cancel();
            }
        });
        
        cancel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                myDialog.cancel();
            }
        });
    }

    /**
     * Lists the distinct inventory dates for the update flow, then on a pick opens a second,
     * nested location dialog. The location pick starts UpdateInventory with the stored date string
     * as dt. Unlike the update branch of callLocBeforeNewInvDialog, this path sends no mode extra.
     */
    public void callInvUpdateDialog() {
        final Dialog myDialog = new Dialog(this, android.R.style.Theme_Dialog);
        myDialog.setContentView(R.layout.inventory_by_date);
        myDialog.setCancelable(true);
        myDialog.setTitle("Select Inventory Date");

        Button select = (Button) myDialog.findViewById(R.id.btnSelect);
        Button cancel = (Button) myDialog.findViewById(R.id.btnCancel);

        inv_adapter = new inv_MyAdapter(this, inv_loadData());
        inv_listView = (ListView) myDialog.findViewById(R.id.lvCategory);
        inv_listView.setAdapter(inv_adapter);

        myDialog.show();
        inv_listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
                // selected item
                selected_inv = ((TextView) view.findViewById(R.id.value)).getText().toString();
                // value holds the raw dt string from the table and label only its MM/dd/yyyy form,
                // so the raw string is what travels on as dt.
                myDialog.cancel();
                
                if (selected_inv != "") {
                    // ask for location
                    final Dialog myDialog = new Dialog(MainActivity.this, android.R.style.Theme_Dialog);
                    myDialog.setContentView(R.layout.product_category);
                    myDialog.setCancelable(true);
                    myDialog.setTitle("Select Location");

                    // Reassigns the same loc_adapter and loc_listView fields that
                    // callLocBeforeNewInvDialog uses.
                    loc_adapter = new loc_MyAdapter(MainActivity.this, loc_loadData());
                    loc_listView = (ListView) myDialog.findViewById(R.id.lvCategory);
                    loc_listView.setAdapter(loc_adapter);
                    loc_listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
                            // selected item
                            selected_locName = ((TextView) view.findViewById(R.id.label)).getText().toString();
                            selected_loc = ((TextView) view.findViewById(R.id.value)).getText().toString();

                            myDialog.cancel();

                            if (selected_loc != "") {
                                // getBaseContext() serves as the Intent's context, while
                                // startActivity is still called on this activity.
                                Intent intent = new Intent(getBaseContext(), UpdateInventory.class);
                                intent.putExtra("location_id", selected_loc);
                                intent.putExtra("location_name", selected_locName);
                                intent.putExtra("dt", selected_inv);
                                startActivity(intent);
                            }
                        }
                    });
                    Button select = (Button) myDialog.findViewById(R.id.btnSelect);
                    Button cancel = (Button) myDialog.findViewById(R.id.btnCancel);
                    myDialog.show();
                    select.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            myDialog.cancel();
                        }
                    });
                    cancel.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            myDialog.cancel();
                        }
                    });
                    //end location
                }
            }
        });

        select.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                myDialog.cancel();
            }
        });

        cancel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                myDialog.cancel();
            }
        });
    }
    
    /**
     * Builds one item per distinct dt value, newest first, titled with the getDt form and keyed by
     * the stored string. distinct compares whole strings, so two values on the same day with
     * different times give two rows with the same label. date(dt, 'localtime') treats the stored
     * value as UTC and sorts by the local calendar day only.
     */
    private ArrayList<MainActivity.cat_Item> inv_loadData() {
        ArrayList<MainActivity.cat_Item> items = new ArrayList<MainActivity.cat_Item>();
        DB db = new DB(this);
        db.open();
        // set text view title
        TextView txtViewList = (TextView)getWindow().getDecorView().findViewById(R.id.textView);
        // setTitle changes this activity's title, not the dialog's, and only when the activity's
        // decor view holds a textView.
        if (txtViewList != null)
            setTitle("Select Inventory");

        String selectQuery = "select distinct dt from inventory order by date(dt, 'localtime') desc";

        Cursor cursor = db.getDb().rawQuery(selectQuery, null);

        // moveToFirst is false on an empty result, so no rows give an empty list and an empty
        // dialog rather than an error.
        if( cursor .moveToFirst()) {
            do {
                items.add(new cat_Item(getDt(cursor.getString(0)), cursor.getString(0)));
            } while (cursor.moveToNext());
        }
        // The cursor and connection close before returning, and the list holds only strings
        // already read out, so it stays usable afterwards.
        cursor.close();
        db.close();

        return items;
    }
    
    /**
     * Reduces a stored date string to MM/dd/yyyy. parse(String) reads only the leading yyyy-MM-dd
     * and ignores the rest, so a value shaped yyyy-MM-dd HH:mm:ss with year Y, month M and day D
     * comes out as M/D/Y, keeping two digits for M and D.
     */
    public String getDt(String dt) {
        DateFormat inputFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        DateFormat outputFormat = new SimpleDateFormat("MM/dd/yyyy", Locale.getDefault());
        // Fallback value: if parsing fails, the exception is printed and the current date is
        // formatted instead, so a bad value shows today's date rather than throwing.
        Date date = new Date();
        try {
            date = inputFormat.parse(dt);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        String outputText = outputFormat.format(date);
        return outputText;
    }
    
    /**
     * Uses select *, so the id comes from the first column and the title from the second;
     * reordering the category table's columns would swap them in the list.
     */
    private ArrayList<cat_Item> cat_loadData() {
        ArrayList<cat_Item> items = new ArrayList<cat_Item>();
        DB db = new DB(this);
        db.open();
        // set text view title
        TextView txtViewList = (TextView)getWindow().getDecorView().findViewById(R.id.textView);
        // Same title rule as in inv_loadData, with the category wording.
        if (txtViewList != null)
            setTitle("Select Category");

        String selectQuery = "select * from category";

        Cursor cursor = db.getDb().rawQuery(selectQuery, null);

        if( cursor .moveToFirst()) {
            do {
                items.add(new cat_Item(cursor.getString(1), cursor.getString(0)));
            } while (cursor.moveToNext());
        }
        cursor.close();
        db.close();

        return items;
    }

    /**
     * Public, unlike the other two loaders, and reads the location table with the same rule of id
     * from the first column and title from the second.
     */
    public ArrayList<loc_Item> loc_loadData() {
        ArrayList<loc_Item> items = new ArrayList<loc_Item>();
        DB db = new DB(this);
        db.open();
        // set text view title
        TextView txtViewList = (TextView)getWindow().getDecorView().findViewById(R.id.textView);
        if (txtViewList != null)
            setTitle("Select Location");

        String selectQuery = "select * from location";

        Cursor cursor = db.getDb().rawQuery(selectQuery, null);

        if( cursor .moveToFirst()) {
            do {
                items.add(new loc_Item(cursor.getString(1), cursor.getString(0)));
            } while (cursor.moveToNext());
        }
        cursor.close();
        db.close();

        return items;
    }

    /**
     * A placeholder fragment containing a simple view.
     */
    public static class PlaceholderFragment extends Fragment {

        /**
         * The empty public constructor lets the framework re-create the fragment when it restores
         * saved state.
         */
        public PlaceholderFragment() {
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            // attachToRoot is false because the fragment manager adds the returned view to the
            // container itself.
            View rootView = inflater.inflate(R.layout.fragment_main, container, false);
            return rootView;
        }
    }


    /* -------------------------------------------------------------------------------------------------*/
    /* CUSTOM ITEM CLASS */
    public class cat_Item {

        /**
         * title is shown as the row label and id as the row value; both are strings exactly as
         * read from the cursor.
         */
        private String title;
        private String id;

        public cat_Item(String title, String id) {
            this.title = title;
            this.id = id;
        }

        public String getTitle() {return title;}
        public String getId() {return id;}
    }

    /* CUSTOM ADAPTER */
    public class cat_MyAdapter extends ArrayAdapter {

        private final Context context;
        private final ArrayList<cat_Item> itemsArrayList;
        boolean ret = false;

        /**
         * Keeps its own reference to the list so getView reads items by position directly, while
         * the super call lets ArrayAdapter report the row count from the same list.
         */
        public cat_MyAdapter(Context context, ArrayList<cat_Item> itemsArrayList) {

            super(context, R.layout.category, itemsArrayList);

            this.context = context;
            this.itemsArrayList = itemsArrayList;
        }

        /**
         * Inflates a fresh row from the category layout on each call, fills label and value, and
         * hides the row's delete button because these pickers only select.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            // 1. Create inflater
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            // 2. Get rowView from inflater
            View rowView = inflater.inflate(R.layout.category, parent, false);

            // 3. Get label & value views from the rowView
            
            TextView labelView = (TextView) rowView.findViewById(R.id.label);
            TextView valueView = (TextView) rowView.findViewById(R.id.value);

            // 4. Set the text for textView 
            labelView.setText(itemsArrayList.get(position).getTitle());
            valueView.setText(itemsArrayList.get(position).getId());
            
            Button deleteButton = (Button) rowView.findViewById(R.id.btnDelete);
            // GONE rather than INVISIBLE, so the hidden button takes no space in the row.
            deleteButton.setVisibility(View.GONE);
            
            // 5. return rowView
            return rowView;
        }
        
    }

    /* CUSTOM INVENTORY ADAPTER */
    public class inv_MyAdapter extends ArrayAdapter {

        private final Context context;
        private final ArrayList<cat_Item> itemsArrayList;
        boolean ret = false;

        /**
         * Works like cat_MyAdapter but reuses cat_Item for date rows, with the formatted date as
         * title and the raw dt string as id.
         */
        public inv_MyAdapter(Context context, ArrayList<cat_Item> itemsArrayList) {

            super(context, R.layout.category, itemsArrayList);

            this.context = context;
            this.itemsArrayList = itemsArrayList;
        }

        /**
         * Row set-up matches cat_MyAdapter exactly, including the hidden delete button.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            // 1. Create inflater
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            // 2. Get rowView from inflater
            View rowView = inflater.inflate(R.layout.category, parent, false);

            // 3. Get label & value views from the rowView
            
            TextView labelView = (TextView) rowView.findViewById(R.id.label);
            TextView valueView = (TextView) rowView.findViewById(R.id.value);

            // 4. Set the text for textView 
            labelView.setText(itemsArrayList.get(position).getTitle());
            valueView.setText(itemsArrayList.get(position).getId());
            
            Button deleteButton = (Button) rowView.findViewById(R.id.btnDelete);
            deleteButton.setVisibility(View.GONE);
            
            // 5. return rowView
            return rowView;
        }

    }


    /* CUSTOM ITEM CLASS */
    public class loc_Item {

        private String title;
        private String id;

        /**
         * Same shape as cat_Item; loc_loadData fills title with the location name and id with the
         * first table column.
         */
        public loc_Item(String title, String id) {
            this.title = title;
            this.id = id;
        }

        public String getTitle() {return title;}
        public String getId() {return id;}
    }

    /* CUSTOM LOCATION ADAPTER */
    public class loc_MyAdapter extends ArrayAdapter {

        private final Context context;
        private final ArrayList<loc_Item> itemsArrayList;
        boolean ret = false;

        public loc_MyAdapter(Context context, ArrayList<loc_Item> itemsArrayList) {

            // Also inflates the category row layout, which all three adapters share.
            super(context, R.layout.category, itemsArrayList);

            this.context = context;
            this.itemsArrayList = itemsArrayList;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            // 1. Create inflater
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            // 2. Get rowView from inflater
            View rowView = inflater.inflate(R.layout.category, parent, false);

            // 3. Get label & value views from the rowView

            TextView labelView = (TextView) rowView.findViewById(R.id.label);
            TextView valueView = (TextView) rowView.findViewById(R.id.value);

            // 4. Set the text for textView 
            labelView.setText(itemsArrayList.get(position).getTitle());
            valueView.setText(itemsArrayList.get(position).getId());

            // This adapter hides the row's container layout instead of the delete button, and with
            // GONE nothing inside that layout is shown or takes space.
            LinearLayout container = (LinearLayout) rowView.findViewById(R.id.container);
            container.setVisibility(View.GONE);

            // 5. return rowView
            return rowView;
        }

    }

}
