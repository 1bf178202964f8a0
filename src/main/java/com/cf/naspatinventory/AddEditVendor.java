/*
 * Shows a vendor form that either creates a new vendor row or updates an existing one, depending
 * on the form_action extra read in onCreate. For an edit, onCreate also reads form_pk, and
 * loadData fills the seven text fields from the vendor row with that id. onSave reads the same
 * seven fields. A new record is inserted and the form is cleared so another vendor can be entered,
 * while an edit is updated and then returns to the vendor list in CategoryActivity. The options
 * menu opens settings or starts a sync, using the activity as its context.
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
import android.widget.EditText;
import android.widget.Toast;

public class AddEditVendor extends AppCompatActivity {

    /**
     * Primary key of the vendor being edited. It stays empty for new records and is passed to
     * UpdateVendor in onSave.
     */
    public String form_pk = "";
    /**
     * Holds "new" or "edit" as sent by the caller. It stays empty when no extras arrive, and then
     * onSave writes nothing and only navigates back.
     */
    public String form_action = "";
    /**
     * The activity itself, kept so the sync menu action has a Context to work with.
     */
    private Context pbcon;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.add_edit_vendor);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setIcon(R.drawable.naspat_32_32);

        pbcon = this;
        setTitle("Add/Edit Vendor");
        Bundle extras = getIntent().getExtras();
        if(extras != null) {
            // When extras exist, form_action must be among them, and form_pk too for an edit,
            // because each value is converted with toString. Loading runs after setContentView so
            // the text fields can already be found.
            form_action = extras.getString("form_action").toString();
            if(form_action.equals("edit")) {
                form_pk = extras.getString("form_pk").toString();
                loadData(form_pk);
            }
        }
    }

    private void loadData(String pk) {
        DB db = new DB(getBaseContext());
        db.open();
        // The key is bound through the ? placeholder rather than joined into the SQL text.
        Cursor cursor = db.getDb().rawQuery("select * from vendor where id = ?", new String[]{pk});

        if (cursor.moveToFirst()) {
            // Each matching row overwrites the fields, so if several rows shared the id, the
            // values of the last one would remain.
            do {

                EditText txtName = (EditText) findViewById(R.id.txtName);
                EditText txtAddress = (EditText) findViewById(R.id.txtAddress);
                EditText txtEmail = (EditText) findViewById(R.id.txtEmail);
                EditText txtPhone = (EditText) findViewById(R.id.txtPhone);
                EditText txtNumber = (EditText) findViewById(R.id.txtNumber);
                EditText txtRepName = (EditText) findViewById(R.id.txtRepName);
                EditText txtRepPhone = (EditText) findViewById(R.id.txtRepPhone);

                // Columns are read by position: 1 name, 2 address, 3 phone, 4 email, 5 number, 6
                // rep name, 7 rep phone. Email and phone are therefore taken out of field order to
                // match that column order.
                txtName.setText(cursor.getString(1));
                txtAddress.setText(cursor.getString(2));
                txtEmail.setText(cursor.getString(4));
                txtPhone.setText(cursor.getString(3));
                txtNumber.setText(cursor.getString(5));
                txtRepName.setText(cursor.getString(6));
                txtRepPhone.setText(cursor.getString(7));

            } while (cursor.moveToNext());
        }
        // The cursor and database are closed only after every field has been filled.
        cursor.close();
        db.close();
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

    /**
     * Discards any typed changes and opens CategoryActivity with form_name "vendor" so the vendor
     * list is shown.
     */
    public void onCancel(View v){
        Intent intent = new Intent(this, CategoryActivity.class);
        intent.putExtra("form_name", "vendor");
        startActivity(intent);
    }

    public void onSave(View v){
        Intent intent;
        // A new record needs a non-empty name. With an empty name nothing is written and no
        // message appears.
        if(form_action.equals("new")) {
            EditText txtName = (EditText) findViewById(R.id.txtName);
            EditText txtAddress = (EditText) findViewById(R.id.txtAddress);
            EditText txtEmail = (EditText) findViewById(R.id.txtEmail);
            EditText txtPhone = (EditText) findViewById(R.id.txtPhone);
            EditText txtNumber = (EditText) findViewById(R.id.txtNumber);
            EditText txtRepName = (EditText) findViewById(R.id.txtRepName);
            EditText txtRepPhone = (EditText) findViewById(R.id.txtRepPhone);


            if (!txtName.getText().toString().equals("")) {
                DB db = new DB(getBaseContext());
                db.open();
                long ret = db.InsertVendor(this, txtName.getText().toString(), txtAddress.getText().toString(),
                        txtEmail.getText().toString(), txtPhone.getText().toString(), txtNumber.getText().toString(), txtRepName.getText().toString(), txtRepPhone.getText().toString());
                // A positive row id from InsertVendor counts as success. The form is then cleared
                // and the name field refocused with the keyboard forced visible, so the next
                // vendor can be typed at once.
                if (ret > 0) {
                    txtName.setText("");
                    txtAddress.setText("");
                    txtEmail.setText("");
                    txtPhone.setText("");
                    txtNumber.setText("");
                    txtRepName.setText("");
                    txtRepPhone.setText("");
                    if (txtName.requestFocus()) {
                        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
                    }
                    Toast toast = Toast.makeText(getBaseContext(), "Record saved.", Toast.LENGTH_SHORT);
                    toast.show();
                } else {
                    Toast toast = Toast.makeText(getBaseContext(), "Record not saved.", Toast.LENGTH_SHORT);
                    toast.show();
                }
            }
        }
        else {
            // Every value is passed exactly as typed, including empty strings. Unlike the insert
            // branch, an empty name is not rejected here.
            if (form_action.equals("edit")) {
                String Vendor_name = ((EditText)findViewById(R.id.txtName)).getText().toString();
                String Vendor_address = ((EditText)findViewById(R.id.txtAddress)).getText().toString();
                String Vendor_email = ((EditText)findViewById(R.id.txtEmail)).getText().toString();
                String Vendor_phone = ((EditText)findViewById(R.id.txtPhone)).getText().toString();
                String Vendor_Number = ((EditText)findViewById(R.id.txtNumber)).getText().toString();
                String Vendor_Rep_Name = ((EditText)findViewById(R.id.txtRepName)).getText().toString();
                String Vendor_Rep_Phone = ((EditText)findViewById(R.id.txtRepPhone)).getText().toString();
                DB db = new DB(getBaseContext());
                db.open();
                boolean ret = db.UpdateVendor(getBaseContext(), form_pk, Vendor_name, Vendor_address, Vendor_email, Vendor_phone, Vendor_Number, Vendor_Rep_Name, Vendor_Rep_Phone);
                if (ret) {
                    Toast toast = Toast.makeText(getBaseContext(), "Record saved.", Toast.LENGTH_SHORT);
                    toast.show();
                }
                else {
                    Toast toast = Toast.makeText(getBaseContext(), "Record not saved. ", Toast.LENGTH_SHORT);
                    toast.show();
                }
            }
            // This navigation runs for edits whether or not the update succeeded. It also runs
            // when form_action is neither "new" nor "edit".
            intent = new Intent(this, CategoryActivity.class);
            intent.putExtra("form_name", "vendor");
            startActivity(intent);
        }
    }
}
