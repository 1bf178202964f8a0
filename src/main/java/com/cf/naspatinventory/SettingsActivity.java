package com.cf.naspatinventory;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

/**
 * The store this device counts for (the store row that initStore copies into "NASPAT") and the
 * sync server's address (server_url in "NASPAT"; the method names are appended to it).
 */
public class SettingsActivity extends AppCompatActivity {

    private Context pbcon;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.settings);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setIcon(R.drawable.naspat_32_32);

        pbcon=this;
        setTitle("Settings");

        //Load the saved values to the controls
        SharedPreferences prefs = getSharedPreferences("NASPAT", Context.MODE_PRIVATE);
        ((EditText) findViewById(R.id.txtStoreID)).setText(prefs.getString("store_id", ""));
        ((EditText) findViewById(R.id.txtStoreCode)).setText(prefs.getString("store_code", ""));
        ((EditText) findViewById(R.id.txtStoreName)).setText(prefs.getString("store_name", ""));
        ((EditText) findViewById(R.id.txtTown)).setText(prefs.getString("town_name", ""));
        ((EditText) findViewById(R.id.txtServerUrl)).setText(prefs.getString("server_url", ""));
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
                objBarSync.EZBarSync(pbcon);
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    public void onCancel(View v) {
        finish();
    }

    public void onSave(View v) {
        String store_id = ((EditText) findViewById(R.id.txtStoreID)).getText().toString();
        // As the forms treat an empty name, an empty store id saves nothing.
        if (!store_id.equals("")) {
            //Database create helper
            DB db = new DB(getBaseContext());
            db.open();
            db.DeleteStoreAll(this);
            if (db.InsertStore(this, store_id,
                    ((EditText) findViewById(R.id.txtStoreCode)).getText().toString(),
                    ((EditText) findViewById(R.id.txtStoreName)).getText().toString(),
                    ((EditText) findViewById(R.id.txtTown)).getText().toString()) > 0) {
                db.initStore(this);
                SharedPreferences.Editor editor = getSharedPreferences("NASPAT", Context.MODE_PRIVATE).edit();
                editor.putString("server_url", ((EditText) findViewById(R.id.txtServerUrl)).getText().toString());
                editor.commit();
                Toast.makeText(getBaseContext(), "Record saved.", Toast.LENGTH_SHORT).show();
                finish();
            } else {
                Toast.makeText(getBaseContext(), "Record not saved.", Toast.LENGTH_SHORT).show();
            }
        }
    }
}
