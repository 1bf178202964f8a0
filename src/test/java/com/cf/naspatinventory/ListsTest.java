/*
 * Robolectric tests of the category, size, shape, location and vendor forms, plus the static
 * helpers that InventoryTest and LogViewTest also import. The helpers open the database, print
 * query results as text, follow the activity a screen started, and press buttons by their labels.
 * Each test opens a list from the main screen's handler, adds an entry, edits it and deletes it,
 * and checks the table after every step.
 */
package com.cf.naspatinventory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

/** Categories, sizes, shapes, locations and vendors through CategoryActivity. */
@RunWith(RobolectricTestRunner.class)
public class ListsTest {

    /**
     * Opens a new connection through DB on the test application at each call. rows() closes its
     * own connection.
     */
    static SQLiteDatabase db() {
        DB db = new DB(RuntimeEnvironment.getApplication());
        db.open();
        return db.getDb();
    }

    /**
     * Columns are joined with commas and each row ends with ';', so an empty result is "". A null
     * column prints as "null" because StringBuilder appends a null String that way.
     */
    static String rows(String sql) {
        SQLiteDatabase db = db();
        Cursor c = db.rawQuery(sql, null);
        StringBuilder sb = new StringBuilder();
        while (c.moveToNext()) {
            for (int i = 0; i < c.getColumnCount(); i++) sb.append(i == 0 ? "" : ",").append(c.getString(i));
            sb.append(';');
        }
        c.close();
        db.close();
        return sb.toString();
    }

    /** Checks that `from` started `cls` and builds it from that intent. */
    static <T extends Activity> T next(Activity from, Class<T> cls) {
        // The next started intent is taken off Robolectric's queue, so each started activity can
        // be followed only once.
        Intent i = shadowOf(from).getNextStartedActivity();
        assertNotNull("nothing started from " + from.getClass().getSimpleName(), i);
        assertEquals(cls.getName(), i.getComponent().getClassName());
        // Robolectric does not start the activity itself, so a new instance is built and set up
        // from the captured intent.
        return Robolectric.buildActivity(cls, i).setup().get();
    }

    static MainActivity main(String handler) throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Calls a public handler that takes a View by name, the way a layout's onClick would, with
        // a new Button as the view.
        MainActivity.class.getMethod(handler, View.class).invoke(main, new Button(main));
        return main;
    }

    /** Clicks the layout's button with this label, so its android:onClick is what runs. */
    static void click(Activity a, String label) {
        Button b = find(a.getWindow().getDecorView(), label);
        assertNotNull("no button " + label, b);
        // Idling afterwards runs whatever the click posted to the main looper before the caller
        // checks the result.
        b.performClick();
        ShadowLooper.idleMainLooper();
    }

    /**
     * Searches depth first and returns the first button whose label matches exactly, or null if
     * none does.
     */
    static Button find(View v, String label) {
        if (v instanceof Button && label.equals(((Button) v).getText().toString())) return (Button) v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                Button b = find(((ViewGroup) v).getChildAt(i), label);
                if (b != null) return b;
            }
        }
        return null;
    }

    static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static View row(ListView lv, int pos) {
        // Passing no convertView makes the adapter build a new row with its own listeners; it is
        // not the view shown on screen.
        return lv.getAdapter().getView(pos, null, lv);
    }

    static void tap(ListView lv, int pos) {
        // The position is passed as the row id as well.
        lv.performItemClick(row(lv, pos), pos, pos);
    }

    /** Taps the row's delete button and answers OK. */
    static void delete(ListView lv, int pos) {
        row(lv, pos).findViewById(R.id.btnDelete).performClick();
        // The positive button of the most recent alert dialog confirms the delete.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void lookupTablesAddRefuseEmptyEditDelete() throws Exception {
        // Each entry holds the main-screen handler, the table name (also the prefix of its name
        // column), the form's text field and the form class.
        Object[][] forms = {
            {"onCategory", "category", R.id.txtCategory, AddEditCategory.class},
            {"onSize", "size", R.id.txtSize, AddEditSize.class},
            {"onShape", "shape", R.id.txtShape, AddEditShape.class},
            {"onLocation", "location", R.id.txtPLocation, AddEditPLocation.class},
        };
        for (Object[] f : forms) {
            String table = (String) f[1];
            int field = (Integer) f[2];
            @SuppressWarnings("unchecked") Class<? extends Activity> form = (Class<? extends Activity>) f[3];
            CategoryActivity list = next(main((String) f[0]), CategoryActivity.class);
            click(list, "Add");
            Activity add = next(list, form);
            // An empty name must save nothing, so the table is still empty.
            type(add, field, "");
            click(add, "Save");
            assertEquals(table, "", rows("select * from " + table));
            type(add, field, "Rings");
            click(add, "Save");
            assertEquals(table, "Rings", rows("select " + table + "_name from " + table).replace(";", ""));
            // After a save the form clears its field and stays open for the next entry.
            assertEquals(table, "", text(add, field));

            click(add, "Cancel");
            list = next(add, CategoryActivity.class);
            ListView lv = (ListView) list.findViewById(R.id.lvCategory);
            assertEquals(1, lv.getAdapter().getCount());
            tap(lv, 0);
            Activity edit = next(list, form);
            assertEquals(table, "Rings", text(edit, field));
            type(edit, field, "Hoops");
            click(edit, "Save");
            // An edit updates the same row rather than adding one, so there is exactly one row,
            // "Hoops".
            assertEquals(table, "Hoops;", rows("select " + table + "_name from " + table));

            list = next(edit, CategoryActivity.class);
            lv = (ListView) list.findViewById(R.id.lvCategory);
            assertEquals("Hoops", ((TextView) row(lv, 0).findViewById(R.id.label)).getText().toString());
            delete(lv, 0);
            assertEquals(table, "", rows("select * from " + table));
            assertEquals(0, lv.getAdapter().getCount());
        }
    }

    @Test
    public void vendorSevenFields() throws Exception {
        int[] ids = {R.id.txtName, R.id.txtAddress, R.id.txtEmail, R.id.txtPhone, R.id.txtNumber, R.id.txtRepName, R.id.txtRepPhone};
        String cols = "select vendor_name, vendor_address, vendor_email, vendor_phone, vendor_number, vendor_rep_name, vendor_rep_phone from vendor";
        CategoryActivity list = next(main("onVendor"), CategoryActivity.class);
        click(list, "Add");
        AddEditVendor add = next(list, AddEditVendor.class);
        // Fills every field except the name, at index 0, so the following Save must be refused.
        for (int i = 1; i < ids.length; i++) type(add, ids[i], "v" + i);
        click(add, "Save");
        assertEquals("empty name refused", "", rows(cols));
        type(add, ids[0], "Acme");
        click(add, "Save");
        assertEquals("Acme,v1,v2,v3,v4,v5,v6;", rows(cols));

        click(add, "Cancel");
        list = next(add, CategoryActivity.class);
        ListView lv = (ListView) list.findViewById(R.id.lvCategory);
        tap(lv, 0);
        AddEditVendor edit = next(list, AddEditVendor.class);
        StringBuilder shown = new StringBuilder();
        for (int id : ids) shown.append(text(edit, id)).append(',');
        assertEquals("Acme,v1,v2,v3,v4,v5,v6,", shown.toString());
        type(edit, R.id.txtEmail, "a@b.c");
        type(edit, R.id.txtPhone, "555");
        click(edit, "Save");
        // Only the two edited fields change; the other five keep their values.
        assertEquals("Acme,v1,a@b.c,555,v4,v5,v6;", rows(cols));

        lv = (ListView) next(edit, CategoryActivity.class).findViewById(R.id.lvCategory);
        delete(lv, 0);
        assertEquals("", rows(cols));
    }
}
