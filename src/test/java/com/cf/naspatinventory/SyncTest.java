package com.cf.naspatinventory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static com.cf.naspatinventory.ListsTest.rows;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;

import com.sun.net.httpserver.HttpServer;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import syncserver.SyncServer;

/** Pushes at start and on change, and the menu's Sync, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class SyncTest {

    private final Context app = RuntimeEnvironment.getApplication();
    private HttpServer server;
    private String url;

    @Before
    public void startServer() throws Exception {
        server = SyncServer.start(0);
        url = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    @After
    public void stopServer() {
        if (server != null) server.stop(0);
    }

    private void setServer(String address) {
        app.getSharedPreferences("NASPAT", Context.MODE_PRIVATE).edit()
                .putString("server_url", address).putString("store_id", "7").commit();
    }

    /** Starts the app and waits for the start's pushes. */
    private MainActivity launch() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Helper.QUEUE.submit(() -> { }).get();
        return main;
    }

    /** What the server holds of this table for store 7, asked the way GetTable asks. */
    private String onServer(String table) throws Exception {
        List<NameValuePair> pairs = new ArrayList<NameValuePair>();
        pairs.add(new BasicNameValuePair("tableName", table));
        pairs.add(new BasicNameValuePair("store_id", "7"));
        JSONObject reply = JSONParser.sendJson(url + "ezbar_get_table", pairs);
        return reply.getString("jsondata");
    }

    static void waitFor(String what, Callable<Boolean> done) throws Exception {
        for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; Thread.sleep(50)) {
            ShadowLooper.idleMainLooper();
            if (done.call()) return;
        }
        fail("timed out waiting for " + what);
    }

    @Test
    public void startPushesRowsMadeWhileNoServerWasSet() throws Exception {
        DB db = new DB(launch());
        db.open();
        db.InsertCategory(app, "Gin");
        db.close();
        Thread.sleep(300);
        assertEquals("Gin,0;", rows("select category_name, synced from category"));

        setServer(url);
        launch();
        waitFor("the start's push", () -> onServer("category").contains("Gin")
                && rows("select category_name, synced from category").equals("Gin,1;"));
    }

    @Test
    public void anEditIsPushedAndMarkedSynced() throws Exception {
        setServer(url);
        DB db = new DB(launch());
        db.open();
        long id = db.InsertCategory(app, "Gin");
        waitFor("the insert's push", () -> onServer("category").contains("Gin") && rows("select synced from category").equals("1;"));

        db.open();
        db.UpdateCategory(app, String.valueOf(id), "Rum");
        assertEquals("0;", rows("select synced from category"));
        waitFor("the edit's push", () -> onServer("category").contains("Rum") && !onServer("category").contains("Gin")
                && rows("select synced from category").equals("1;"));
    }

    @Test
    public void aRowSavedAfterThePushReadItsRowsStaysUnsynced() throws Exception {
        DB db = new DB(launch());
        db.open();
        db.InsertCategory(app, "Gin");
        JSONArray sent = db.getCategoryJSON(app);
        db.open();
        db.InsertCategory(app, "Rum");
        db.updateTable("category", sent);
        assertEquals("Gin,1;Rum,0;", rows("select category_name, synced from category"));
    }

    @Test
    public void aDeleteLeavesTheServerVendorItemsByProduct() throws Exception {
        setServer(url);
        DB db = new DB(launch());
        db.open();
        long id = db.InsertCategory(app, "Gin");
        db.InsertVendorItem(app, "5", "2", "A-1");
        waitFor("the inserts' pushes", () -> onServer("category").contains("Gin") && onServer("vendor_item").contains("A-1"));

        db.open();
        db.DeleteCategory(app, String.valueOf(id));
        db.DeleteVendorItemByProductID(app, "5");
        waitFor("the deletes", () -> onServer("category").equals("[]") && onServer("vendor_item").equals("[]"));
    }

    @Test
    public void syncOnAFreshInstallBringsTheServersRows() throws Exception {
        setServer(url);
        DB db = new DB(launch());
        db.open();
        db.InsertCategory(app, "Gin");
        db.InsertInventory(app, "5", "1", "2", "0", "0.5", "2024-03-15 22:30:00");
        db.close();
        waitFor("the pushes", () -> rows("select synced from category union all select synced from inventory").equals("1;1;"));

        // A fresh install: the bundled database again, the settings set as before.
        app.deleteDatabase("AppDB");
        MainActivity fresh = launch();
        assertEquals("", rows("select * from category"));

        shadowOf(fresh).clickMenuItem(R.id.action_sync);
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress instanceof ProgressDialog && progress.isShowing());
        waitFor("the sync", () -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Sync completed.", ShadowToast.getTextOfLatestToast());
        assertFalse(progress.isShowing());
        assertEquals("Gin,1;", rows("select category_name, synced from category"));
        assertEquals("5,1,2,0,0.5,2024-03-15,1;", rows("select product_id, location_id, bottle, pcase, qty, dt, synced from inventory"));
    }

    @Test
    public void aServerRowThatFailsToParseLeavesTheTableAsItWas() throws Exception {
        // A reply whose one row lacks category_name and has a dt that is no number.
        HttpServer bad = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        bad.createContext("/", ex -> {
            byte[] out = ("{'success':'1','jsondata':[{'pk':'9','product_id':'5','location_id':'1',"
                    + "'bottle':'2','pcase':'0','qty':'1','dt':''}]}").getBytes();
            ex.sendResponseHeaders(200, out.length);
            ex.getResponseBody().write(out);
            ex.close();
        });
        bad.start();
        try {
            DB db = new DB(launch());
            db.open();
            db.InsertCategory(app, "Gin");
            db.InsertInventory(app, "5", "1", "2", "0", "0.5", "2024-03-15 22:30:00");
            String badUrl = "http://127.0.0.1:" + bad.getAddress().getPort() + "/";
            assertFalse(new DB(app).GetTable("category", badUrl, "ezbar_get_table", "7"));
            assertFalse(new DB(app).GetTable("inventory", badUrl, "ezbar_get_table", "7"));
            assertEquals("Gin;", rows("select category_name from category"));
            assertEquals("5,0.5;", rows("select product_id, qty from inventory"));
        } finally {
            bad.stop(0);
        }
    }

    @Test
    public void withTheServerDownNothingIsSyncedAndSyncSaysSo() throws Exception {
        server.stop(0);
        server = null;
        setServer(url);
        MainActivity main = launch();
        DB db = new DB(main);
        db.open();
        db.InsertCategory(app, "Gin");

        shadowOf(main).clickMenuItem(R.id.action_sync);
        waitFor("the sync", () -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Sync failed.", ShadowToast.getTextOfLatestToast());
        assertEquals("Gin,0;", rows("select category_name, synced from category"));
    }
}
