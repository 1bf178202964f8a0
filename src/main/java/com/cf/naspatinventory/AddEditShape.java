/*
 * Form screen that creates a shape name or renames an existing row in the shape table. onCreate
 * reads form_action and, in "edit" mode, form_pk, then fills the text box from that row. onSave
 * checks form_action to insert a new name or update the stored one. A "new" save that succeeds
 * leaves the form open with a cleared box. Any other action finishes by opening CategoryActivity
 * with form_name "shape", the same target as Cancel.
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

public class AddEditShape extends AppCompatActivity {


    /**
     * Activity context kept from onCreate for the sync menu action.
     */
    private Context pbcon;
    /**
     * Id of the shape being edited; it is only filled in "edit" mode.
     */
    public String form_pk = "";
    /**
     * Either "new" or "edit" from the intent; it is empty when no extras are present.
     */
    public String form_action = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.add_edit_shape);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setIcon(R.drawable.naspat_32_32);

        pbcon=this;
        setTitle("Add/Edit Shape");

        //Check if there is something in the intent for edit
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            form_action = extras.getString("form_action").toString();
            if (form_action.equals("edit")) {
                form_pk = extras.getString("form_pk").toString();
                //Load data for Edit
                loadData(form_pk);
            }
        }
    }

    private void loadData(String pk){
        //Database create helper
        DB db = new DB(getBaseContext());
        db.open();
        // The name is read from column 1 of the matched row.
        Cursor cursor = db.getDb().rawQuery("select * from shape where id = ?", new String[]{pk});

        //Loop and load data to the controls
        if (cursor.moveToFirst()) {
            // With several matching rows, the last one's name would remain in the box.
            do {
                EditText txtShape = (EditText)findViewById(R.id.txtShape);
                txtShape.setText(cursor.getString(1));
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
                SyncData objBarSync = new SyncData();
                // Sync runs with the activity context saved in onCreate.
                objBarSync.EZBarSync(pbcon);
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }


    //When click event happens on Shape  cancel
    public void onCancel(View v) {
        //Goto the activity form
        Intent intent = new Intent(this, CategoryActivity.class);
        // form_name "shape" is passed to the activity that the category, location and size forms
        // also open.
        intent.putExtra("form_name", "shape");
        startActivity(intent);
    }

    public void onSave(View v) {
        //Insert or Edit
        if (form_action.equals("new")) {
            //Getting Shape
            EditText txtShape = (EditText) findViewById(R.id.txtShape);
            // A blank name is ignored without any message.
            if (!txtShape.getText().toString().equals("")){
                //Database create helper
                DB db = new DB(getBaseContext());
                db.open();
                // A result above zero from InsertShape counts as success.
                if (db.InsertShape(this, txtShape.getText().toString()) > 0) {
                    //Blank the form
                    txtShape.setText("");

                    //Switch to soft keyboard
                    if (txtShape.requestFocus()) {
                        // A cleared, focused box with the keyboard up lets the next shape be typed
                        // right away.
                        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
                    }

                    Toast.makeText(getBaseContext(), "Record saved.", Toast.LENGTH_SHORT).show();

                } else {
                    Toast.makeText(getBaseContext(), "Record not saved.", Toast.LENGTH_SHORT).show();
                }
            }
        } else {
            if (form_action.equals("edit")) {
                //Edit Shape
                String Shape_name = ((EditText) findViewById(R.id.txtShape)).getText().toString();
                //Database create helper
                DB db = new DB(getBaseContext());
                db.open();
                boolean ret = db.UpdateShape(getBaseContext(),form_pk,Shape_name);
                if (ret){
                    Toast.makeText(getBaseContext(), "Record saved.", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(getBaseContext(), "Record not saved. ", Toast.LENGTH_SHORT).show();
                }
            }
            //Goto the activity list
            Intent intent = new Intent(this, CategoryActivity.class);
            intent.putExtra("form_name", "shape");
            startActivity(intent);
        }
    }
}
