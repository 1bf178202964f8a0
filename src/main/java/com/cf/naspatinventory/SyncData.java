package com.cf.naspatinventory;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

/**
 * The menu's Sync: every unsynced row goes to the server first, then every table is pulled back
 * from it. The pull only runs when every push worked, so no local change is replaced.
 */
public class SyncData {

    private static final String[] TABLES = {"location", "size", "category", "vendor", "product", "vendor_item", "inventory"};

    public void EZBarSync(final Context ctx) {
        final ProgressDialog pd = ProgressDialog.show(ctx, "Sync", "Synchronizing with the server...", true);

        new Thread(new Runnable() {
            public void run() {
                SharedPreferences prefs = ctx.getSharedPreferences("NASPAT", Context.MODE_PRIVATE);
                boolean ok = true;
                for (String table : TABLES) {
                    ok = Helper.pushTable(ctx, table, "ezbar_set_" + table) && ok;
                }
                for (int i = 0; ok && i < TABLES.length; i++) {
                    ok = new DB(ctx).GetTable(TABLES[i], prefs.getString("server_url", ""), "ezbar_get_table", prefs.getString("store_id", null));
                }

                final boolean result = ok;
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    public void run() {
                        pd.dismiss();
                        Toast.makeText(ctx, result ? "Sync completed." : "Sync failed.", Toast.LENGTH_SHORT).show();
                    }
                });
            }
        }).start();
    }
}
