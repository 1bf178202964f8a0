/*
 * Seeds products, vendors and vendor items straight into the database, opens the reorder screen
 * with the main screen's Order button, and checks which products it lists and what each row shows
 * for quantity and vendors.
 */
package com.cf.naspatinventory;

import static com.cf.naspatinventory.ListsTest.click;
import static com.cf.naspatinventory.ListsTest.db;
import static com.cf.naspatinventory.ListsTest.next;
import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The reorder list from the main screen's Order button. */
@RunWith(RobolectricTestRunner.class)
public class OrderTest {

    @Test
    public void listsOnlyShortProductsWithQuantityAndVendorItems() {
        // MainActivity is set up before any insert, as in ProductTest.start, where starting the
        // app makes the database the inserts go into.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Short: 4 of 10 on hand. Not short: 12 of 5, which a text comparison would list.
        db().execSQL("insert into product (id, product_name, bottle_on_hand_qty, need_in_stock, need_in_stock_unit) values (1, 'Gin', '4', '10', 'bottles')");
        db().execSQL("insert into product (id, product_name, bottle_on_hand_qty, need_in_stock, need_in_stock_unit) values (2, 'Rum', '12', '5', 'bottles')");
        // Vodka has nothing on hand, a different unit and no vendor item, so it covers the zero
        // and blank-vendor cases.
        db().execSQL("insert into product (id, product_name, bottle_on_hand_qty, need_in_stock, need_in_stock_unit) values (3, 'Vodka', '0', '3', 'cases')");
        db().execSQL("insert into vendor (id, vendor_name) values (1, 'Acme'), (2, 'Best')");
        // Rum also has a vendor item, so its absence from the list shows the choice rests on
        // quantity alone.
        db().execSQL("insert into vendor_item (product_id, vendor_id, item_no) values (1, 1, 'A-100'), (1, 2, 'B-7'), (2, 1, 'A-200')");

        click(main, "Order");
        OrderProduct order = next(main, OrderProduct.class);
        ListView list = (ListView) order.findViewById(R.id.lvOrderProduct);
        // Two rows, Gin and Vodka; Rum, with 12 on hand against 5 needed, is left out.
        assertEquals(2, list.getCount());
        View row = list.getAdapter().getView(0, null, new FrameLayout(order));
        assertEquals("Gin", ((TextView) row.findViewById(R.id.label)).getText().toString());
        // The quantity is need_in_stock minus bottle_on_hand_qty followed by the unit: 10 - 4
        // gives "6 bottles".
        assertEquals("6 bottles", ((TextView) row.findViewById(R.id.lblQty)).getText().toString());
        // Both of Gin's vendor items appear, each as vendor_name : item_no, joined by a comma and
        // a space.
        assertEquals("Acme : A-100, Best : B-7", ((TextView) row.findViewById(R.id.lblVendor)).getText().toString());
        // A product with no vendor item gets a blank vendor line.
        row = list.getAdapter().getView(1, null, new FrameLayout(order));
        assertEquals("Vodka", ((TextView) row.findViewById(R.id.label)).getText().toString());
        // 3 - 0 gives 3, with Vodka's own unit.
        assertEquals("3 cases", ((TextView) row.findViewById(R.id.lblQty)).getText().toString());
        assertEquals("", ((TextView) row.findViewById(R.id.lblVendor)).getText().toString());
    }
}
