package com.cf.naspatinventory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import syncserver.SyncServer;

/** The Settings screen keeps the store and the sync server's address. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    private final SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("NASPAT", Context.MODE_PRIVATE);

    private SettingsActivity open(Activity from) {
        shadowOf(from).clickMenuItem(R.id.action_settings);
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(SettingsActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(SettingsActivity.class, intent).setup().get();
    }

    private static String text(Activity a, int id) {
        return ((EditText) a.findViewById(id)).getText().toString();
    }

    private static void fill(Activity a, String... values) {
        int[] ids = {R.id.txtStoreID, R.id.txtStoreCode, R.id.txtStoreName, R.id.txtTown, R.id.txtServerUrl};
        for (int i = 0; i < ids.length; i++) ((EditText) a.findViewById(ids[i])).setText(values[i]);
    }

    private static void click(Activity a, String label) {
        for (View v : a.getWindow().getDecorView().getTouchables()) {
            if (v instanceof TextView && label.equals(((TextView) v).getText().toString())) v.performClick();
        }
    }

    @Test
    public void savedSettingsAreShownAgainKeptInThePreferencesAndUsedBySync() throws Exception {
        HttpServer server = SyncServer.start(0);
        try {
            String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
            MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
            SettingsActivity settings = open(main);
            fill(settings, "7", "S7", "Corner Bar", "Leeds", url);
            click(settings, "Save");
            assertEquals("Record saved.", ShadowToast.getTextOfLatestToast());
            assertTrue(settings.isFinishing());
            assertEquals("7 S7 Corner Bar Leeds " + url, prefs.getString("store_id", null) + " " + prefs.getString("store_code", null)
                    + " " + prefs.getString("store_name", null) + " " + prefs.getString("town_name", null) + " " + prefs.getString("server_url", null));

            SettingsActivity again = open(main);
            assertEquals("7 S7 Corner Bar Leeds " + url, text(again, R.id.txtStoreID) + " " + text(again, R.id.txtStoreCode) + " "
                    + text(again, R.id.txtStoreName) + " " + text(again, R.id.txtTown) + " " + text(again, R.id.txtServerUrl));

            shadowOf(again).clickMenuItem(R.id.action_sync);
            SyncTest.waitFor("the sync", () -> "Sync completed.".equals(ShadowToast.getTextOfLatestToast()));
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void anEmptyStoreIdLeavesTheOldStore() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        SettingsActivity settings = open(main);
        fill(settings, "7", "S7", "Corner Bar", "Leeds", "http://127.0.0.1:1/");
        click(settings, "Save");

        SettingsActivity again = open(main);
        fill(again, "", "S8", "Other Bar", "York", "http://127.0.0.1:2/");
        click(again, "Save");
        assertEquals(1, ShadowToast.shownToastCount());
        assertFalse(again.isFinishing());
        assertEquals("7,S7,Corner Bar,Leeds;", ListsTest.rows("select id, store_code, store_name, town from store"));
        assertEquals("Corner Bar http://127.0.0.1:1/", prefs.getString("store_name", null) + " " + prefs.getString("server_url", null));

        click(again, "Cancel");
        assertTrue(again.isFinishing());
    }
}
