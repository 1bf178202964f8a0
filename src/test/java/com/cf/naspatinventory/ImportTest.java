/*
 * Robolectric tests of the CSV product import. importFile seeds one product: Old Gin, barcode 111,
 * qty 2, 4 bottles on hand. It then walks from the main screen's Import button into ImportProduct
 * and the FileSelectionActivity picker, and picks a file by name. Finally it hands the picker's
 * result back to ImportProduct the way the system would. Each test writes its file to external
 * storage first. The tests cover a mixed update-and-insert file, files rejected as a whole, and a
 * path that is a directory.
 */
package com.cf.naspatinventory;

import static com.cf.naspatinventory.ListsTest.click;
import static com.cf.naspatinventory.ListsTest.db;
import static com.cf.naspatinventory.ListsTest.next;
import static com.cf.naspatinventory.ListsTest.rows;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Environment;
import android.view.ViewGroup;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileWriter;

import paul.arian.fileselector.FileSelectionActivity;

/** CSV import from the main screen's Import button through the file picker. */
@RunWith(RobolectricTestRunner.class)
public class ImportTest {

    /**
     * Header line naming the 14 columns; the error messages count it as row 1, so the first data
     * row is row 2.
     */
    static final String ROW = "name,size,category,vendor,price,qty,bin,barcode,case_price,need,per_case,shape,cases,unit\n";

    /** Main screen > Import > Select > taps fileName in the picker > the result back to ImportProduct. */
    static void importFile(String fileName) throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Seeded on every call, so each import adds another Old Gin, and the counts asserted below
        // depend on this.
        db().execSQL("insert into product (product_name, price, bottle_on_hand_qty, barcode, qty) values ('Old Gin', 20, 4, '111', 2)");
        click(main, "Import");
        ImportProduct imp = next(main, ImportProduct.class);
        click(imp, "Select CSV File");
        // Select starts the picker for a result; the test builds that activity itself from the
        // recorded intent.
        ShadowActivity.IntentForResult pick = shadowOf(imp).getNextStartedActivityForResult();
        FileSelectionActivity picker = Robolectric.buildActivity(FileSelectionActivity.class, pick.intent).setup().get();
        // Takes the picker's file list as the first child of its content view.
        ListView list = (ListView) ((ViewGroup) picker.findViewById(android.R.id.content)).getChildAt(0);
        for (int i = 0; i < list.getCount(); i++) {
            // Clicks each entry equal to fileName; performItemClick with a null view still reaches
            // the item listener.
            if (list.getItemAtPosition(i).equals(fileName)) list.performItemClick(null, i, i);
        }
        // The picker must finish with RESULT_OK, meaning the file was listed and clicked.
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        // Delivers the picker's result to ImportProduct as its activity result, which starts the
        // import.
        shadowOf(imp).receiveResult(pick.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
    }

    @Test
    public void importUpdatesExistingAndInsertsNewWithLookups() throws Exception {
        FileWriter w = new FileWriter(new File(Environment.getExternalStorageDirectory(), "stock.csv"));
        w.write(ROW + "Old Gin,750ml,Gin,Acme,21,6,A1,111,200,10,12,Round,1,bottles\n"
                + "New Rum,1L,Rum,Rum Co,25,3,B2,222,250,8,6,Square,2,cases\n");
        w.close();
        importFile("stock.csv");

        // Rows are matched by barcode: 111 updates Old Gin and 222 inserts New Rum.
        assertEquals("Updated : (1) Inserted : (1)", ShadowToast.getTextOfLatestToast());
        // The existing product keeps its price and its qty grows by the row's quantity.
        assertEquals("Old Gin,20,8;", rows("select product_name, price, qty from product where barcode='111'"));
        // The new product's size, shape, category and vendor are stored as lookup rows linked by
        // id. The other fields map as price 25, bottles 3, bin B2, case price 250, need 8, per
        // case 6, cases 2 and unit cases.
        assertEquals("New Rum,1L,Square,Rum,Rum Co,25,3,B2,250,8,6,2,cases;", rows(
                "select product_name, size_name, shape_name, category_name, vendor_name, price, bottle_on_hand_qty, bin,"
                + " case_price, need_in_stock, qty_par_case, case_on_hand_qty, need_in_stock_unit from product"
                + " join size on size.id = product.size join shape on shape.id = product.shape"
                + " join category on category.id = product.category join vendor on vendor.id = product.vendor"
                + " where barcode='222'"));
        // One row each in size, shape, category and vendor: only the inserted product creates
        // lookups, and the updated one adds none.
        assertEquals("1,1,1,1;", rows("select (select count(*) from size), (select count(*) from shape),"
                + " (select count(*) from category), (select count(*) from vendor)"));
    }

    @Test
    public void badRowStopsTheImportBeforeAnythingIsSaved() throws Exception {
        FileWriter w = new FileWriter(new File(Environment.getExternalStorageDirectory(), "bad.csv"));
        // Row 2 leaves qty empty yet passes the check; row 3 has "six" as qty and fails it.
        w.write(ROW + "New Rum,1L,Rum,Rum Co,25,,B2,222,250,8,6,Square,2,cases\n"
                + "Old Gin,750ml,Gin,Acme,21,six,A1,111,200,10,12,Round,1,bottles\n");
        w.close();
        importFile("bad.csv");
        assertEquals("File not imported: row 3 has fewer than 14 fields or a number that is not valid.", ShadowToast.getTextOfLatestToast());
        // Nothing from the file is saved: still the one seeded product with qty 2.
        assertEquals("1,2;", rows("select count(*), sum(qty) from product"));

        w = new FileWriter(new File(Environment.getExternalStorageDirectory(), "short.csv"));
        // A data row with only 3 of the 14 fields.
        w.write(ROW + "Vodka,1L,Vodka\n");
        w.close();
        importFile("short.csv");
        assertEquals("File not imported: row 2 has fewer than 14 fields or a number that is not valid.", ShadowToast.getTextOfLatestToast());
        // importFile seeded Old Gin again, so two products with qty 2 each sum to 4.
        assertEquals("the second start adds one more Old Gin", "2,4;", rows("select count(*), sum(qty) from product"));
    }

    @Test
    public void unreadableFileShowsItsToastAndChangesNothing() throws Exception {
        // A directory named like a CSV file shows up in the picker but cannot be read as a file.
        new File(Environment.getExternalStorageDirectory(), "folder.csv").mkdir();
        importFile("folder.csv");

        assertEquals("Please check file extension (*.csv).", ShadowToast.getTextOfLatestToast());
        // Only the seeded product exists afterwards, with its qty of 2.
        assertEquals("1,2;", rows("select count(*), sum(qty) from product"));
    }
}
