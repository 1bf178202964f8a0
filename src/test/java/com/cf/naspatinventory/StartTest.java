package com.cf.naspatinventory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Activity;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.widget.Button;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.security.Permission;
import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void firstRunCopiesTheDatabaseAndLaterRunsReadTheStore() throws Exception {
        Activity main = Launcher.launch();
        assertTrue(main instanceof MainActivity);
        assertEquals(Arrays.asList("Sync", "Log", "Settings"), Launcher.menu(main));
        assertTrue(Launcher.buttons(main.getWindow().getDecorView(), new ArrayList<String>()).containsAll(Arrays.asList(
                "Product", "Category", "Size", "Shape", "Location", "Vendor", "Inventory", "Distribution", "Import", "Order", "Exit")));

        Context app = RuntimeEnvironment.getApplication();
        SQLiteDatabase db = SQLiteDatabase.openDatabase(app.getDatabasePath("AppDB").getPath(), null, SQLiteDatabase.OPEN_READWRITE);
        db.execSQL("insert into store (id, store_code, store_name, town) values (7, 'S7', 'Corner Bar', 'Leeds')");
        db.close();

        // A second start keeps the database it finds and copies its store into the preferences.
        Launcher.launch();
        assertEquals("7", app.getSharedPreferences("NASPAT", Context.MODE_PRIVATE).getString("store_id", null));
        assertEquals("Corner Bar", app.getSharedPreferences("NASPAT", Context.MODE_PRIVATE).getString("store_name", null));
    }

    @Test
    public void exitEndsTheProcess() throws Exception {
        Activity main = Launcher.launch();
        View exit = null;
        for (View v : main.getWindow().getDecorView().getTouchables()) {
            if (v instanceof Button && "Exit".equals(((Button) v).getText().toString())) {
                exit = v;
            }
        }
        SecurityManager before = System.getSecurityManager();
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        try {
            exit.performClick();
            fail("the process goes on");
        } catch (RuntimeException e) {
            Throwable cause = e;
            while (!(cause instanceof SecurityException)) {
                cause = cause.getCause();
            }
            assertEquals("exit 1", cause.getMessage());
        } finally {
            System.setSecurityManager(before);
        }
    }
}
