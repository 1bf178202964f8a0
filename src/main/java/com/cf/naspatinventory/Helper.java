package com.cf.naspatinventory;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Sends local changes to the sync server (server_url in "NASPAT", the method name appended).
 * With no server_url nothing is sent and nothing is marked synced.
 */
public class Helper {

    /** One background queue: the pushes reach the server in the order the app makes them. */
    static final ExecutorService QUEUE = Executors.newSingleThreadExecutor();

    /**
     * In the background: the table's unsynced rows go to method; when the server says success,
     * updateTable marks those rows synced, by id, so a row saved meanwhile goes with the next push.
     */
    public void tableAsync(final Context ctx, final String table, final String method) {
        QUEUE.execute(new Runnable() {
            public void run() {
                pushTable(ctx, table, method);
            }
        });
    }

    /**
     * In the background: the deleted row's key goes to method (vendor items by product_id).
     */
    public void tableDelAsync(final Context ctx, final String pk, final String table, final String method) {
        QUEUE.execute(new Runnable() {
            public void run() {
                DB db = new DB(ctx);
                if (table.equals("vendor_item")) {
                    send(ctx, table, method, db.delTableVendorItemJSON(ctx, pk));
                } else {
                    send(ctx, table, method, db.delTableJSON(ctx, pk));
                }
            }
        });
    }

    /**
     * Pushes the table's unsynced rows and waits for the answer; SyncData calls this too.
     */
    static boolean pushTable(Context ctx, String table, String method) {
        DB db = new DB(ctx);
        JSONArray rows = new JSONArray();
        if (table.equals("location")) rows = db.getLocationJSON(ctx);
        if (table.equals("size")) rows = db.getSizeJSON(ctx);
        if (table.equals("category")) rows = db.getCategoryJSON(ctx);
        if (table.equals("vendor")) rows = db.getVendorJSON(ctx);
        if (table.equals("product")) rows = db.getProductJSON(ctx);
        if (table.equals("vendor_item")) rows = db.getVendorItemJSON(ctx);
        if (table.equals("inventory")) rows = db.getInventoryJSON(ctx);

        boolean ret = send(ctx, table, method, rows);
        if (ret) {
            db.updateTable(table, rows);
            db.close();
        }
        return ret;
    }

    private static boolean send(Context ctx, String table, String method, JSONArray rows) {
        SharedPreferences prefs = ctx.getSharedPreferences("NASPAT", Context.MODE_PRIVATE);
        String url = prefs.getString("server_url", "");
        if (url.equals("")) {
            return false;
        }
        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(3);
        nameValuePairs.add(new BasicNameValuePair("tableName", table));
        nameValuePairs.add(new BasicNameValuePair("store_id", prefs.getString("store_id", null)));
        nameValuePairs.add(new BasicNameValuePair("jsondata", rows.toString()));
        JSONObject json = JSONParser.sendJson(url + method, nameValuePairs);
        return json != null && json.optString("success").equals("1");
    }
}
