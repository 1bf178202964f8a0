/*
 * Robolectric tests that drive the main screen's Inventory menu through its three paths: a new
 * count on the camera screen, editing saved counts, and the per-category worksheet. Each test
 * seeds fixed rows through ListsTest.db() and then works the screens with the helpers here, which
 * open a menu dialog, tap list rows, type a barcode with Enter or touch the bottle image. The
 * results are read back from the inventory and product tables as "a,b,c;" strings, so each
 * expected value follows the column order of the queries below.
 */
package com.cf.naspatinventory;

import static com.cf.naspatinventory.ListsTest.click;
import static com.cf.naspatinventory.ListsTest.db;
import static com.cf.naspatinventory.ListsTest.delete;
import static com.cf.naspatinventory.ListsTest.next;
import static com.cf.naspatinventory.ListsTest.row;
import static com.cf.naspatinventory.ListsTest.rows;
import static com.cf.naspatinventory.ListsTest.tap;
import static com.cf.naspatinventory.ListsTest.text;
import static com.cf.naspatinventory.ListsTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** New inventory count, update inventory, inventory worksheet. */
@RunWith(RobolectricTestRunner.class)
public class InventoryTest {

    /**
     * Ordering by id returns rows in insert order, so an expected string lists saves in the order
     * they were made. A column holding an empty string shows as nothing between two commas, as in
     * "3,7,0,,0".
     */
    static final String INV = "select product_id, location_id, bottle, pcase, qty, dt from inventory order by id";
    /**
     * Before any save both columns are null, and rows() prints them as "null,null;".
     */
    static final String ON_HAND = "select bottle_on_hand_qty, case_on_hand_qty from product where id = 1";

    /** Main screen, its data: Merlot (wine, barcode 111, 12 a case at 4.50), Lager (beer), both with
     *  the product form's "no shape"; locations Bar and Cellar. */
    static MainActivity seeded() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The ids are fixed because the tests check them: Bar is location 7 and Cellar is 8, and
        // Merlot is product 1.
        db().execSQL("insert into category (id, category_name) values (1, 'Wine'), (2, 'Beer')");
        db().execSQL("insert into size (id, size_name) values (1, '750ml')");
        db().execSQL("insert into location (id, location_name) values (7, 'Bar'), (8, 'Cellar')");
        db().execSQL("insert into product (id, product_name, size, category, price, qty_par_case, barcode, shape) values"
                + " (1, 'Merlot', 1, 1, 4.50, 12, '111', '...'), (2, 'Lager', 1, 2, 2, 24, '222', '...')");
        return main;
    }

    /** Main screen > Inventory, then the inventory menu's button. */
    static Dialog menu(MainActivity main, int button) {
        // The first dialog is the inventory menu, and the button's click opens the next dialog, so
        // the latest dialog after the click is the one returned.
        click(main, "Inventory");
        ShadowDialog.getLatestDialog().findViewById(button).performClick();
        return ShadowDialog.getLatestDialog();
    }

    static void pick(Dialog d, int pos) {
        // Idling the main looper afterwards lets the tap's posted work run before the test looks
        // for the next dialog or activity.
        tap((ListView) d.findViewById(R.id.lvCategory), pos);
        ShadowLooper.idleMainLooper();
    }

    /**
     * The text alone does nothing: the lookup runs on the Enter key, sent as a down and an up
     * event.
     */
    static void enter(CameraActivity cam, String barcode) {
        AutoCompleteTextView find = (AutoCompleteTextView) cam.findViewById(R.id.txtFind);
        find.setText(barcode);
        find.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        find.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
    }

    /** Touches the plain bottle half way between its full line (65 dp from the top) and its bottom (1 dp up). */
    static void touch(CameraActivity cam) {
        ImageView img = (ImageView) cam.findViewById(R.id.img);
        // The point is given in drawable coordinates, with y = (65 + 239) / 2 = 152, and mapPoints
        // turns it into view coordinates through the image matrix. The tests expect 0.5 as the
        // level read at that point.
        float[] p = {50, (65 + 239) / 2f};
        img.getImageMatrix().mapPoints(p);
        // The touch listener is called directly with a single ACTION_DOWN event at the mapped
        // point.
        shadowOf(img).getOnTouchListener().onTouch(img, MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, p[0], p[1], 0));
    }

    /** New > date > Bar: the camera screen in scan mode. */
    static CameraActivity newCount(MainActivity main) {
        // DatePicker months count from zero, so updateDate(2024, 4, 17) sets May 17 and the screen
        // shows 2024-05-17.
        Dialog date = menu(main, R.id.btnNewInventory);
        ((DatePicker) date.findViewById(R.id.datePickerBeforeNewInventory)).updateDate(2024, 4, 17);
        date.findViewById(R.id.btnSetBeforeNewInventory).performClick();
        // Row 0 of the location list is Bar, so the count is saved against location 7.
        pick(ShadowDialog.getLatestDialog(), 0);
        return next(main, CameraActivity.class);
    }

    @Test
    public void newCountSavesInventoryRowAndOnHand() {
        MainActivity main = seeded();
        CameraActivity cam = newCount(main);
        // "New Inventory: " is 15 characters and the date adds 10, so only the first 25 characters
        // of the title are compared.
        assertEquals("New Inventory: 2024-05-17", cam.getTitle().toString().substring(0, 25));
        enter(cam, "111");
        assertEquals("Product: Merlot, 750ml, Wine", text(cam, R.id.textView));

        touch(cam);
        assertEquals("0.5", text(cam, R.id.txtQty));

        type(cam, R.id.txtBtl, "3");
        type(cam, R.id.txtCas, "2");
        click(cam, "Save");
        // One row per save: product 1, location 7, 3 bottles, 2 cases, level 0.5 and the chosen
        // date.
        assertEquals("1,7,3,2,0.5,2024-05-17;", rows(INV));
        // Saving also writes Merlot's bottle and case counts onto the product row.
        assertEquals("3,2;", rows(ON_HAND));
        // After a save the bottle field goes back to 0, ready for the next product.
        assertEquals("0", text(cam, R.id.txtBtl));
    }

    @Test
    public void unknownProductShowsMessageAndSavesNothing() {
        CameraActivity cam = newCount(seeded());
        // No product has barcode 999.
        enter(cam, "999");
        TextView msg = (TextView) cam.findViewById(R.id.textView);
        assertEquals(View.VISIBLE, msg.getVisibility());
        assertTrue(msg.getText().toString().startsWith("You have no product tagged with this barcode 999."));
        click(cam, "Find");
        assertTrue(msg.getText().toString().startsWith("You have no product tagged with this product name."));
        // With no product found, neither Save nor Next may write a row or change the on-hand
        // columns.
        click(cam, "Save");
        click(cam, "Next");
        assertEquals("", rows(INV));
        assertEquals("null,null;", rows(ON_HAND));
    }

    /** Find by name, Next, a scan result, the level, change location, Next: saved at the new place, back to scanning. */
    @Test
    public void findByNameOrScanAndChangeLocation() throws Exception {
        MainActivity main = seeded();
        // Shiraz has a shape set but no size or barcode, so it can only be found by name.
        db().execSQL("insert into product (id, product_name, category, shape) values (3, 'Shiraz', 1, 1)");
        CameraActivity cam = newCount(main);
        AutoCompleteTextView find = (AutoCompleteTextView) cam.findViewById(R.id.txtFind);
        find.requestFocus();
        find.setText("Shi");
        // The suggestion filter runs off the main thread, so the loop polls for up to 500 × 10 ms
        // = 5 s until "Shi" narrows the list to a single match.
        for (int i = 0; i < 500 && find.getAdapter().getCount() != 1; i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
        find.showDropDown();
        // The tap goes to the first row of the open dropdown popup.
        tap((ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), 0);
        click(cam, "Find");
        // Shiraz has no size, so the size shows as "null".
        assertEquals("Product: Shiraz, null, Wine", text(cam, R.id.textView));
        click(cam, "Next");

        click(cam, "Scan");
        // Scan starts CameraTestActivity for a result, and the test then returns the barcode 111
        // as that result.
        Intent scan = shadowOf(cam).getNextStartedActivityForResult().intent;
        assertEquals(CameraTestActivity.class.getName(), scan.getComponent().getClassName());
        shadowOf(cam).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("barcode", "111"));
        assertEquals("Product: Merlot, 750ml, Wine", text(cam, R.id.textView));
        touch(cam);
        assertEquals("Merlot has no shape: the plain bottle's limits, not Shiraz's", "0.5", text(cam, R.id.txtQty));

        click(cam, "Location");
        // Row 1 is Cellar (location 8), so the Merlot count that follows is saved at location 8,
        // not at Bar.
        pick(ShadowDialog.getLatestDialog(), 1);
        type(cam, R.id.txtBtl, "4");
        click(cam, "Next");
        assertEquals("3,7,0,,0,2024-05-17;1,8,4,,0.5,2024-05-17;", rows(INV));
        // After Next the screen is back in scan mode, with the centre controls shown and the
        // inputs gone.
        assertEquals(View.VISIBLE, cam.findViewById(R.id.ctlCenter).getVisibility());
        assertEquals(View.GONE, cam.findViewById(R.id.inputs).getVisibility());
    }

    /** A density outside the known buckets still reads a shape set: Shiraz shows its bottle shape. */
    @Test
    @Config(qualifiers = "420dpi")
    public void shapeShownAtUnlistedDensity() {
        MainActivity main = seeded();
        // Shape 1 is the shape whose drawable is checked below, on a screen at 420 dpi.
        db().execSQL("insert into product (id, product_name, category, barcode, shape) values (3, 'Shiraz', 1, '333', 1)");
        CameraActivity cam = newCount(main);
        enter(cam, "333");
        ImageView img = (ImageView) cam.findViewById(R.id.img);
        assertEquals(R.drawable.shape_bottle, shadowOf(img.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void updateListsEditsAndDeletesACount() {
        MainActivity main = seeded();
        // Four counts: Merlot and Lager at Bar on May 17, Merlot at Cellar on May 17, and Merlot
        // at Bar on May 10. Only the first two match the date and location picked below.
        db().execSQL("insert into inventory (product_id, location_id, bottle, pcase, qty, dt) values"
                + " (1, 7, 3, 2, 0.5, '2024-05-17'), (2, 7, 1, 1, 0.25, '2024-05-17'), (1, 8, 9, 9, 0, '2024-05-17'),"
                + " (1, 7, 9, 9, 0, '2024-05-10')");
        Dialog dates = menu(main, R.id.btnUpdateInventory);
        // The first row of the date list is May 17, ahead of May 10.
        assertEquals("05/17/2024", ((TextView) row((ListView) dates.findViewById(R.id.lvCategory), 0)
                .findViewById(R.id.label)).getText().toString());
        pick(dates, 0);
        // Row 0 of the location list is Bar.
        pick(ShadowDialog.getLatestDialog(), 0);
        UpdateInventory up = next(main, UpdateInventory.class);
        ListView lv = (ListView) up.findViewById(R.id.lvInventory);
        assertEquals("Bar on that day only", 2, lv.getAdapter().getCount());
        assertEquals("Lager", label(lv, 0, R.id.label));
        // Merlot's quantity is 3 bottles + 2 cases × 12 + 0.5 = 27.5, and its total is 27.5 × 4.5
        // = 123.75.
        assertEquals("Merlot|750ml, Wine|3|2|0.5|27.5|4.5|123.75", label(lv, 1, R.id.label) + "|" + label(lv, 1, R.id.lblSize)
                + "|" + label(lv, 1, R.id.lblBottle) + "|" + label(lv, 1, R.id.lblCase) + "|" + label(lv, 1, R.id.lblLQty)
                + "|" + label(lv, 1, R.id.lblQty) + "|" + label(lv, 1, R.id.lblPrice) + "|" + label(lv, 1, R.id.lblTotal));

        // The search matches "LAG" against "Lager" regardless of case.
        type(up, R.id.txtSearch, "LAG");
        assertEquals(1, lv.getAdapter().getCount());
        tap(lv, 0);
        Dialog edit = ShadowDialog.getLatestDialog();
        assertEquals("1", ((TextView) edit.findViewById(R.id.txtBtl)).getText().toString());
        assertEquals("beer shows 0 in the list, its level stays", "0.25", ((TextView) edit.findViewById(R.id.txtQty)).getText().toString());
        ((TextView) edit.findViewById(R.id.txtBtl)).setText("6");
        edit.findViewById(R.id.btnSave).performClick();
        assertEquals("2,7,6,1,0.25,2024-05-17;", rows(INV.replace("order", "where product_id = 2 order")));
        // The quantity is recomputed from the edit: 6 + 1 case × 24 + 0.25 = 30.25.
        assertEquals("Lager|30.25", label(lv, 0, R.id.label) + "|" + label(lv, 0, R.id.lblQty));

        type(up, R.id.txtSearch, "MER");
        delete(lv, 0);
        assertEquals("1,8,9,9,0,2024-05-17;1,7,9,9,0,2024-05-10;", rows(INV.replace("order", "where product_id = 1 order")));
        assertEquals(0, lv.getAdapter().getCount());
        // Clearing the search shows every remaining row, and the deleted Merlot row is not among
        // them.
        type(up, R.id.txtSearch, "");
        assertEquals("a deleted row stays gone", 1, lv.getAdapter().getCount());

        click(up, "Add");
        Intent add = shadowOf(up).getNextStartedActivityForResult().intent;
        // Add passes the screen's mode, location and date to the started activity.
        assertEquals("scan|7|2024-05-17", add.getStringExtra("mode") + "|" + add.getStringExtra("location_id")
                + "|" + add.getStringExtra("dt"));
        // The row is inserted directly, as if the add screen had saved it; the canceled result
        // then checks that the list reloads from the table on return.
        db().execSQL("insert into inventory (product_id, location_id, bottle, pcase, qty, dt) values (1, 7, 1, 0, 0, '2024-05-17')");
        shadowOf(up).receiveResult(add, Activity.RESULT_CANCELED, null);
        assertEquals("reloaded on return", 2, lv.getAdapter().getCount());
    }

    @Test
    public void worksheetListsOneRowPerProductOfTheCategory() {
        MainActivity main = seeded();
        // Rioja is a wine with 6 to a case at 10, counted only at Cellar.
        db().execSQL("insert into product (id, product_name, category, price, qty_par_case) values (3, 'Rioja', 1, 10, 6)");
        db().execSQL("insert into inventory (product_id, location_id, bottle, pcase, qty, dt) values"
                + " (1, 7, 3, 2, 0.5, '2024-05-17'), (2, 7, 1, 1, 0, '2024-05-17'), (3, 8, 1, 1, 0.25, '2024-05-17')");
        // Row 0 of the category list is Wine, so Lager, which is beer, is left out of the
        // worksheet.
        pick(menu(main, R.id.btnInventoryWorkSheet), 0);
        InventoryWorksheetActivity ws = next(main, InventoryWorksheetActivity.class);
        assertEquals("Inventory Worksheet - Wine", ws.getTitle().toString());
        ListView lv = (ListView) ws.findViewById(R.id.lvInventory);
        assertEquals(2, lv.getAdapter().getCount());
        StringBuilder shown = new StringBuilder();
        for (int i = 0; i < 2; i++) {
            shown.append(label(lv, i, R.id.label)).append(',').append(label(lv, i, R.id.lblQty)).append(',')
                    .append(label(lv, i, R.id.lblTotal)).append(';');
        }
        // The row order is not checked. Rioja's quantity is 1 + 1 case × 6 + 0.25 = 7.25, and its
        // total is 7.25 × 10 = 72.5.
        assertTrue(shown.toString(), shown.toString().contains("Merlot,27.5,123.75;")
                && shown.toString().contains("Rioja,7.25,72.5;"));
        type(ws, R.id.txtSearch, "RIO");
        assertEquals(1, lv.getAdapter().getCount());
        assertEquals("Rioja", label(lv, 0, R.id.label));
    }

    /**
     * The row is built fresh through row(), and the text is read from the view with the given id.
     */
    static String label(ListView lv, int pos, int id) {
        return ((TextView) row(lv, pos).findViewById(id)).getText().toString();
    }
}
