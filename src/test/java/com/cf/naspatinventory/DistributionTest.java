/*
 * Robolectric tests of the distribution flow, driving real activities through the ListsTest
 * helpers. The first test adds, tops up, edits and deletes bar products. It checks the barproduct
 * table through QTY and the counts shown in the location and product lists. The expected strings
 * show the format of rows: fields joined by commas, with ";" ending each row. The second test
 * checks the toast shown when a location exists but no product does.
 */
package com.cf.naspatinventory;

import static com.cf.naspatinventory.ListsTest.click;
import static com.cf.naspatinventory.ListsTest.db;
import static com.cf.naspatinventory.ListsTest.delete;
import static com.cf.naspatinventory.ListsTest.main;
import static com.cf.naspatinventory.ListsTest.next;
import static com.cf.naspatinventory.ListsTest.row;
import static com.cf.naspatinventory.ListsTest.rows;
import static com.cf.naspatinventory.ListsTest.tap;
import static com.cf.naspatinventory.ListsTest.text;
import static com.cf.naspatinventory.ListsTest.type;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Product distribution from the main screen. */
@RunWith(RobolectricTestRunner.class)
public class DistributionTest {

    /**
     * The cast makes qty compare as a whole number, 5 rather than 5.0, and order by id keeps the
     * rows in the order they were saved.
     */
    static final String QTY = "select location_id, product_id, cast(qty as integer) from barproduct order by id";

    /** Picks spinner entries by position (0 is the "..." placeholder), types qty and saves. */
    static void save(Activity form, int loc, int prod, String qty) {
        ((Spinner) form.findViewById(R.id.ddlLocation)).setSelection(loc);
        ((Spinner) form.findViewById(R.id.ddlProduct)).setSelection(prod);
        type(form, R.id.txtQty, qty);
        click(form, "Save");
    }

    /**
     * Reads the text of one TextView, by its id, in the list row at pos.
     */
    static String label(ListView lv, int pos, int id) {
        return ((TextView) row(lv, pos).findViewById(id)).getText().toString();
    }

    @Test
    public void distributeProductsToALocation() throws Exception {
        MainActivity main = main("onDistribution");
        // The rows are inserted after the main screen opens but before the forms that load them
        // are started.
        db().execSQL("insert into location (id, location_name) values (7, 'Bar'), (8, 'Cellar')");
        db().execSQL("insert into product (id, product_name) values (1, 'Gin'), (2, 'Rum')");
        BarActivity bar = next(main, BarActivity.class);
        click(bar, "Add");
        AddEditBarProduct form = next(bar, AddEditBarProduct.class);
        // Position 0 is the placeholder, so these three saves (no location, no product, empty qty)
        // must all leave barproduct empty.
        save(form, 0, 1, "5");
        save(form, 1, 0, "5");
        save(form, 1, 1, "");
        assertEquals("placeholder or empty qty saves nothing", "", rows(QTY));
        // Position 1 maps to location 7 and product 1, as the expected row 7,1,5 shows.
        save(form, 1, 1, "5");
        assertEquals("7,1,5;", rows(QTY));
        // Saving the same location and product again adds to qty, 5 + 3 = 8, and keeps a single
        // row.
        save(form, 1, 1, "3");
        assertEquals("same product tops up", "7,1,8;", rows(QTY));
        // Adds Rum with 2 to the same location; the edit check below relies on this row.
        save(form, 1, 2, "2");

        click(form, "Cancel");
        bar = next(form, BarActivity.class);
        ListView lv = (ListView) bar.findViewById(R.id.lvBarProduct);
        // Two products in one location give a single location row whose label reads (2), including
        // its double space.
        assertEquals(1, lv.getAdapter().getCount());
        assertEquals("Bar", label(lv, 0, R.id.label));
        assertEquals("Total Product :  (2)", label(lv, 0, R.id.lblProductCount));

        tap(lv, 0);
        BarProductActivity products = next(bar, BarProductActivity.class);
        ListView plv = (ListView) products.findViewById(R.id.lvBarProduct);
        assertEquals("Gin,Rum", label(plv, 0, R.id.label) + "," + label(plv, 1, R.id.label));
        click(products, "Add");
        Activity add = next(products, AddEditBarProduct.class);
        // Add from a location's product list preselects that location.
        assertEquals("Bar", ((Spinner) add.findViewById(R.id.ddlLocation)).getSelectedItem().toString());

        tap(plv, 1);
        AddEditBarProduct edit = next(products, AddEditBarProduct.class);
        assertEquals("Rum", ((Spinner) edit.findViewById(R.id.ddlProduct)).getSelectedItem().toString());
        // Parsed as a float so that either 2 or 2.0 in the field passes.
        assertEquals(2f, Float.parseFloat(text(edit, R.id.txtQty)), 0f);
        type(edit, R.id.txtQty, "4");
        click(edit, "Save");
        // Editing replaces qty, 2 becoming 4, instead of adding to it as a save from Add does.
        assertEquals("edit overwrites", "7,1,8;7,2,4;", rows(QTY));

        // Deleting Gin, at position 0 of the product list, removes its row and shrinks the adapter
        // at once.
        delete(plv, 0);
        assertEquals("7,2,4;", rows(QTY));
        assertEquals(1, plv.getAdapter().getCount());

        // Cancel and Back lead to freshly created lists, so the location count now reads (1).
        click(edit, "Cancel");
        products = next(edit, BarProductActivity.class);
        click(products, "Back");
        lv = (ListView) next(products, BarActivity.class).findViewById(R.id.lvBarProduct);
        assertEquals("Total Product :  (1)", label(lv, 0, R.id.lblProductCount));
        // Deleting the location row removes its remaining bar product too, leaving barproduct
        // empty.
        delete(lv, 0);
        assertEquals("", rows(QTY));
        assertEquals(0, lv.getAdapter().getCount());
    }

    @Test
    public void saveWithNoProductsYetSavesNothing() throws Exception {
        MainActivity main = main("onDistribution");
        db().execSQL("insert into location (id, location_name) values (7, 'Bar')");
        BarActivity bar = next(main, BarActivity.class);
        click(bar, "Add");
        AddEditBarProduct form = next(bar, AddEditBarProduct.class);
        // Location 1 with the product placeholder, when no product exists, must show the toast and
        // save nothing.
        save(form, 1, 0, "5");
        assertEquals("Please add a location and a product first.", ShadowToast.getTextOfLatestToast());
        assertEquals("", rows(QTY));
    }
}
