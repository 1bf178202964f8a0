/*
 * Form screen that records how much of a product is held at a location, either adding a
 * location/product pair or editing one existing row of the barproduct table. onCreate fills the
 * location and product spinners from their tables first, then copies the intent extras into the
 * form_* and bp_pk fields that onSave and onCancel later read. Each spinner entry carries a
 * display title and a row id, and getIndex turns an id back into a spinner position so a preset
 * location or a loaded record can be selected. When saving in "new" mode, a pair that already
 * exists gets the entered amount added to its stored quantity instead of a second row. In "edit"
 * mode the row named by bp_pk is overwritten.
 */
package com.cf.naspatinventory;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import java.util.ArrayList;

public class AddEditBarProduct extends AppCompatActivity {

    /**
     * Activity context kept from onCreate and handed to the sync menu action.
     */
    private Context pbcon;
    /**
     * Location id passed in by the caller, or the edited record's location id; onCancel hands it
     * back to the product list.
     */
    public String form_pk = "";
    /**
     * Id of the barproduct row being edited; it is set only in "edit" mode.
     */
    public String bp_pk = "";
    /**
     * Either "new" or "edit"; with any other value, including the empty default, onSave does
     * nothing.
     */
    public String form_action = "";
    /**
     * Name of the screen that opened this form; onCancel uses it to choose where to return.
     */
    public String form_parent = "";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.add_edit_bar_product);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setIcon(R.drawable.naspat_32_32);
        pbcon = this;
        setTitle("Add/Edit Distributed Product");

        //Load spinners
        loadLocation();
        // Both spinners are filled before the extras are read, because the preset selection and
        // loadData look up positions in their adapters.
        loadProduct();

        //Check if there is something in the intent for edit
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // form_action and form_parent are read whenever any extras exist; form_pk and bp_pk
            // are read only in the branches below that need them.
            form_action = extras.getString("form_action").toString();
            form_parent = extras.getString("form_parent").toString();
            // A new record opened from any screen other than baractivity carries a location id in
            // form_pk, which preselects that location; from baractivity the location stays on the
            // placeholder.
            if (form_action.equals("new") && !form_parent.equals("baractivity")) {
                form_pk = extras.getString("form_pk").toString();
                //Make spinner default to location
                Spinner ddlLocation = (Spinner) findViewById(R.id.ddlLocation);
                // If the id is not in the list, getIndex gives 0, so the placeholder stays
                // selected.
                int myIndex = getIndex(ddlLocation, form_pk);
                ddlLocation.setSelection(myIndex);

            }
            if (form_action.equals("edit")) {
                // In edit mode form_pk is optional and is only kept for the return trip in
                // onCancel.
                if (extras.getString("form_pk") != null) {
                    form_pk = extras.getString("form_pk").toString();
                }
                bp_pk = extras.getString("bp_pk").toString();
                //Load data for Edit
                loadData(bp_pk);
            }
        }
    }

    //Load Location spinner
    private void loadLocation() {
            //Read spinner contents
            DB db = new DB(getBaseContext());
            db.open();
            // Column 0 is used as the id and column 1 as the display title, so this select *
            // depends on the table's column order.
            Cursor cursor = db.getDb().rawQuery("select * from location", null);
            // An empty table leaves the spinner with no adapter and so nothing selected; onSave
            // checks for that before reading a selection.
            if (cursor.moveToFirst()) {
                ArrayList<Item> locationList = new ArrayList<Item>();
                do {
                    //Load spinner
                    locationList.add(new Item(cursor.getString(1), cursor.getString(0)));
                } while (cursor.moveToNext());
                //Add a null item to start of array
                locationList.add(0, new Item("...", "..."));
                // The placeholder goes in at position 0 after the rows are read. For example, rows
                // with ids 5 and 7 end up at positions 1 and 2, behind "..." at 0.
                Spinner ddlLocation = (Spinner) findViewById(R.id.ddlLocation);
                //fill data in spinner
                ArrayAdapter<Item> dataAdapter = new ArrayAdapter<Item>(this, android.R.layout.simple_spinner_item, locationList);
                //set details in the spinner
                ddlLocation.setAdapter(dataAdapter);
             }
            cursor.close();
            db.close();
            //Location ends
    }
    //Load Product spinner
    private void loadProduct() {
        //Read spinner contents
        DB db = new DB(getBaseContext());
        db.open();
        Cursor cursor = db.getDb().rawQuery("select * from product", null);
        if (cursor.moveToFirst()) {
            ArrayList<Item> productList = new ArrayList<Item>();
            do {
                //Load spinner
                productList.add(new Item(cursor.getString(1), cursor.getString(0)));
            } while (cursor.moveToNext());
            //Add a null item to start of array
            productList.add(0, new Item("...", "..."));
            // Built the same way as the location list: placeholder at 0, then the rows with column
            // 0 as id and column 1 as title.
            Spinner ddlProduct = (Spinner) findViewById(R.id.ddlProduct);
            //fill data in spinner
            ArrayAdapter<Item> dataAdapter = new ArrayAdapter<Item>(this, android.R.layout.simple_spinner_item, productList);
            //set details in the spinner
            ddlProduct.setAdapter(dataAdapter);
        }
        cursor.close();
        db.close();
        //Product ends
    }

    private void loadData(String pk){
        //Database create helper
        DB db = new DB(getBaseContext());
        db.open();
        // Columns are read by position: 1 is the location id, 2 the product id and 3 the quantity.
        Cursor cursor = db.getDb().rawQuery("select * from barproduct where id = ?", new String[]{pk});

        //Loop and load data to the controls
        if (cursor.moveToFirst()) {
            // The id should match at most one row; if several matched, the controls would end up
            // showing the last one.
            do {
                Spinner ddlLocation = (Spinner) findViewById(R.id.ddlLocation);
                Spinner ddlProduct = (Spinner) findViewById(R.id.ddlProduct);
                EditText txtQty = (EditText) findViewById(R.id.txtQty);
                // Spinners are selected by position, so the stored location id is first mapped to
                // its index in the adapter.
                int myIndex = getIndex(ddlLocation, cursor.getString(1));//get position of the selected location
                ddlLocation.setSelection(myIndex);
                myIndex = getIndex(ddlProduct, cursor.getString(2));//get position of the selected Product
                ddlProduct.setSelection(myIndex);

                txtQty.setText(cursor.getString(3));
            } while (cursor.moveToNext());
        }
        cursor.close();
        db.close();
    }

    //loading menu items
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    //monitor action on menu items
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // action with ID action_settings was selected
            case R.id.action_settings:
                Intent intent = new Intent(this, SettingsActivity.class);
                startActivity(intent);
                return true;
            case R.id.action_sync:
                // Sync runs with the activity context saved in onCreate.
                SyncData objBarSync = new SyncData();
                objBarSync.EZBarSync(pbcon);
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }


    //When click event happens on cancel
    public void onCancel(View v) {
        //Goto the activity form
        if (form_parent.equals("baractivity")) {
            // The return target depends on form_parent, and each target gets a different
            // form_name; any other value leaves the user on this screen.
            Intent intent = new Intent(this, BarActivity.class);
            intent.putExtra("form_name", "barproduct");
            startActivity(intent);
        }
        if (form_parent.equals("barproductactivity")) {
            Intent intent = new Intent(this, BarProductActivity.class);
            intent.putExtra("form_name", "barproductlist");
            // The location id goes back so the product list can open on the same location.
            intent.putExtra("form_pk", form_pk);
            startActivity(intent);
        }
    }

    /**
     * Checks every position and returns the last one whose Item id equals myString. If nothing
     * matches it returns 0, the placeholder position. Every adapter entry must be an Item for the
     * cast to succeed.
     */
    private int getIndex(Spinner spinner, String myString){
        int index = 0;
        for (int i=0;i<spinner.getCount();i++){
            if (((Item)spinner.getItemAtPosition(i)).getId().equals(myString)){
                index = i;
            }
        }
        return index;
    }
    /**
     * Save handler whose behaviour depends on form_action. "new" inserts a row or adds to an
     * existing one; "edit" replaces the fields of the row named by bp_pk.
     */
    public void onSave(View v) {
        // With an empty location or product table a spinner has no adapter and nothing selected.
        if (((Spinner) findViewById(R.id.ddlLocation)).getSelectedItem() == null || ((Spinner) findViewById(R.id.ddlProduct)).getSelectedItem() == null) {
            Toast.makeText(getBaseContext(), "Please add a location and a product first.", Toast.LENGTH_SHORT).show();
            return;
        }
        //Insert or Edit
        if (form_action.equals("new")) {
            //Getting selected Location from spinner
            Spinner ddlLocation = (Spinner) findViewById(R.id.ddlLocation);
            // The id of the selected Item is what gets stored; the placeholder's id is "...".
            String pLocation = ((Item) ddlLocation.getSelectedItem()).getId();

            //Getting selected Product from spinner
            Spinner ddlProduct = (Spinner) findViewById(R.id.ddlProduct);
            String pProduct = ((Item) ddlProduct.getSelectedItem()).getId();

            //Getting Qty
            EditText txtQty = (EditText) findViewById(R.id.txtQty);

            // A blank quantity skips the save without any message.
            if (!txtQty.getText().toString().equals("") && pLocation!="..." && pProduct!="..."){
                //Preventing of duplicate barproduct
                //Checking barproduct
                String[] bp = getScaller2("select id, qty from barproduct where location_id="+pLocation+" AND product_id="+pProduct);
                if (bp[0] == null) {
                    //create barproduct
                    //Database create helper
                    DB db = new DB(getBaseContext());
                    db.open();
                    // A result above zero from InsertBarProduct counts as success.
                    if (db.InsertBarProduct(this,pLocation, pProduct, txtQty.getText().toString()) > 0) {
                        //Blank the form
                        txtQty.setText("");

                        //Switch to soft keyboard
                        if (txtQty.requestFocus()) {
                            // After an insert the quantity box is cleared and focused with the
                            // keyboard shown, while location and product stay selected, so the
                            // next entry can follow at once.
                            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
                        }

                        Toast.makeText(getBaseContext(), "Record saved.", Toast.LENGTH_SHORT).show();

                    } else {
                        Toast.makeText(getBaseContext(), "Record not saved.", Toast.LENGTH_SHORT).show();
                    }

                    //Create end
                }else{
                    //Update barproduct
                    String qty = Float.toString(Float.parseFloat(bp[1])+Float.parseFloat(txtQty.getText().toString()));
                    //Database create helper
                    DB db = new DB(getBaseContext());
                    db.open();
                    // Reusing the existing id bp[0] keeps the pair as a single row.
                    boolean ret = db.UpdateBarProduct(this,bp[0], pLocation, pProduct, qty);
                    if (ret) {
                        Toast.makeText(getBaseContext(), "Record saved.", Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(getBaseContext(), "Record not saved.", Toast.LENGTH_SHORT).show();
                    }
                    //Check for duplication end
                }
            }
        } else if (form_action.equals("edit")) {
            //Getting selected Location from spinner
            Spinner ddlLocation = (Spinner) findViewById(R.id.ddlLocation);
            String pLocation = ((Item) ddlLocation.getSelectedItem()).getId();

            //Getting selected Product from spinner
            Spinner ddlProduct = (Spinner) findViewById(R.id.ddlProduct);
            String pProduct = ((Item) ddlProduct.getSelectedItem()).getId();

            //Getting Qty
            EditText txtQty = (EditText) findViewById(R.id.txtQty);
            if (!txtQty.getText().toString().equals("") && pLocation!="..." && pProduct!="..."){
                //Updating barproduct
                //Database create helper
                DB db = new DB(getBaseContext());
                db.open();
                // Here the entered quantity replaces the stored one instead of being added to it.
                // Location and product are rewritten to the current selections.
                boolean ret = db.UpdateBarProduct(this,bp_pk, pLocation, pProduct, txtQty.getText().toString());
                if (ret) {
                    //Switch to soft keyboard
                    if (txtQty.requestFocus()) {
                        // Unlike a new-record save, the form keeps its values after an edit; only
                        // focus and the keyboard return to the quantity box.
                        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
                    }

                    Toast.makeText(getBaseContext(), "Record saved.", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(getBaseContext(), "Record not saved.", Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    //Execution of select barproduct
    private String[] getScaller2(String sql) {
        // Returns the first two columns of the first row only. With no row both entries stay null,
        // which is how onSave spots a new pair.
        String[] ret = new String[2];
        //Database create helper
        DB db = new DB(this);
        db.open();
        Cursor cursor = db.getDb().rawQuery(sql, null);
        if (cursor.moveToFirst()) {
            ret[0] = cursor.getString(0);
            ret[1] = cursor.getString(1);
        }
        cursor.close();
        db.close();
        return ret;
    }
    /**
     * Spinner entry: ArrayAdapter shows toString, which is the title, while getId gives the row id
     * used in queries and saves.
     */
    public class Item {

        private String title;
        private String id;

        public Item(String title, String id) {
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
        public String toString() {
            return title;
        }

    }
}
