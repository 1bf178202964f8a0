/*
 * Drives the product screens under Robolectric: it seeds lookup tables, fills AddEditProduct
 * through its views, spinners and vendor dialog, and checks the product and vendor_item tables by
 * SQL. Shared helpers carry each test: start seeds the lookups, newForm opens a blank Wine form,
 * pick and vendors fill it, and camera plays the camera app's part by passing a generated EAN-13
 * bitmap through CameraTestActivity back to the screen that asked. Assertions compare rows text,
 * in which, as the expected strings show, columns are joined by commas, each row ends with a
 * semicolon, and no rows give an empty string.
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
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.provider.MediaStore;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.common.BitMatrix;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** Products through ProductActivity and AddEditProduct, with the camera. */
@RunWith(RobolectricTestRunner.class)
public class ProductTest {

    static final String PRODUCT = "select product_name, size, category, shape, barcode from product";
    /**
     * Category 4 is the Wine row that start inserts and the selected_cat that the forms are opened
     * with.
     */
    static final String WINE = PRODUCT + " where category = 4";
    /**
     * Thirteen digits, the form the EAN_13 writer in picture encodes.
     */
    static final String EAN = "5901234123457";

    /** Starts the app (which makes the database) and fills the lookup tables. */
    static MainActivity start() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        db().execSQL("insert into category (id, category_name) values (4, 'Wine')");
        db().execSQL("insert into size (id, size_name) values (2, '750ml')");
        // With position 0 as the placeholder, position 1 picks size id 2 and category id 4, and
        // vendor positions 1 and 2 pick ids 5 and 6, as the expected rows 2,4,... and 5,A1 / 6,B1
        // show.
        db().execSQL("insert into vendor (id, vendor_name) values (5, 'Acme'), (6, 'Bolt')");
        return main;
    }

    static AddEditProduct newForm() {
        start();
        Intent i = new Intent().putExtra("form_action", "new").putExtra("selected_cat", "4");
        return Robolectric.buildActivity(AddEditProduct.class, i).setup().get();
    }

    /** Picks spinner entries by position (0 is the "..." placeholder). */
    static void pick(Activity form, int size, int shape, int cat) {
        ((Spinner) form.findViewById(R.id.ddlSize)).setSelection(size);
        ((Spinner) form.findViewById(R.id.ddlShape)).setSelection(shape);
        ((Spinner) form.findViewById(R.id.ddlCategory)).setSelection(cat);
    }

    /** Opens the vendor & item-no dialog, adds each vendor position / item no pair, closes it. */
    static void vendors(Activity form, Object... pairs) {
        click(form, "Vendor & Item No");
        Dialog d = ShadowDialog.getLatestDialog();
        // Pairs are read two at a time, vendor spinner position then item no; position 0 leaves
        // the placeholder selected.
        for (int i = 0; i < pairs.length; i += 2) {
            ((Spinner) d.findViewById(R.id.ddlVendor)).setSelection((Integer) pairs[i]);
            ((TextView) d.findViewById(R.id.txtItemNo)).setText((String) pairs[i + 1]);
            d.findViewById(R.id.btnAdd).performClick();
        }
        d.findViewById(R.id.btnClose).performClick();
    }

    @Test
    public void productAddListEditDeleteFromMainScreen() throws Exception {
        MainActivity main = start();
        // Gin sits in category 9, which has no category row, so the Wine list opened below must
        // stay empty.
        db().execSQL("insert into product (product_name, category) values ('Gin', 9)");
        main.onProduct(new Button(main));
        ListView cats = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.lvCategory);
        // Row 0 is Wine, the only category start inserts, so the product list opens for category
        // 4.
        tap(cats, 0);
        ProductActivity list = next(main, ProductActivity.class);
        assertEquals(0, ((ListView) list.findViewById(R.id.lvCategory)).getAdapter().getCount());

        click(list, "Add");
        AddEditProduct add = next(list, AddEditProduct.class);
        type(add, R.id.txtName, "Merlot");
        type(add, R.id.txtBarcode, "111");
        pick(add, 1, 1, 1);
        vendors(add, 1, "A1");
        assertEquals("1 vendor(s) found.", text(add, R.id.vendorItemCaption));
        click(add, "Save");
        // Size 2, category 4 and shape 1 come from picking position 1 in each spinner.
        assertEquals("Merlot,2,4,1,111;", rows(WINE));
        assertEquals("5,A1;", rows("select vendor_id, item_no from vendor_item"));

        list = next(add, ProductActivity.class);
        ListView lv = (ListView) list.findViewById(R.id.lvCategory);
        assertEquals("Merlot", ((TextView) row(lv, 0).findViewById(R.id.label)).getText().toString());
        tap(lv, 0);
        AddEditProduct edit = next(list, AddEditProduct.class);
        assertEquals("Merlot", text(edit, R.id.txtName));
        assertEquals("1 vendor(s) found.", text(edit, R.id.vendorItemCaption));
        type(edit, R.id.txtName, "Shiraz");
        // The edit adds Bolt's item while Acme's A1 stays, so both rows remain after Save.
        vendors(edit, 2, "B1");
        click(edit, "Save");
        assertEquals("Shiraz,2,4,1,111;", rows(WINE));
        assertEquals("5,A1;6,B1;", rows("select vendor_id, item_no from vendor_item order by vendor_id"));

        lv = (ListView) next(edit, ProductActivity.class).findViewById(R.id.lvCategory);
        // Deleting goes through the row's confirmation; ProductActivity removes the product and
        // then its vendor items by product id, so both tables empty and the adapter drops the row.
        delete(lv, 0);
        assertEquals("", rows(WINE));
        assertEquals("", rows("select * from vendor_item"));
        assertEquals(0, lv.getAdapter().getCount());
    }

    @Test
    public void saveAndVendorDialogRefuseMissingAndDuplicates() {
        AddEditProduct add = newForm();
        db().execSQL("insert into product (id, product_name, size, category, shape, barcode) values (1, 'Old', 2, 4, 1, '111')");
        // The existing product holds barcode 111 and item no A1, which the duplicate checks below
        // run into.
        db().execSQL("insert into vendor_item (product_id, vendor_id, item_no) values (1, 5, 'A1')");
        // Each case leaves out one field: an empty name, the size placeholder, or the category
        // placeholder.
        String[][] cases = {{"", "1", "1"}, {"Merlot", "0", "1"}, {"Merlot", "1", "0"}};
        for (String[] c : cases) {
            type(add, R.id.txtName, c[0]);
            pick(add, Integer.parseInt(c[1]), 1, Integer.parseInt(c[2]));
            click(add, "Save");
            assertEquals("Please provide Product Name, Size, Category and Vendor.", ShadowToast.getTextOfLatestToast());
        }
        type(add, R.id.txtBarcode, "111");
        pick(add, 1, 1, 1);
        click(add, "Save");
        assertEquals("Saving duplicate barcode not allowed.", ShadowToast.getTextOfLatestToast());
        // The refused save leaves only the old product.
        assertEquals("Old,2,4,1,111;", rows(PRODUCT));

        vendors(add, 1, "A1");
        // A1 is refused because product 1 already uses it, even under the same vendor.
        assertEquals("Item no already exist.", ShadowToast.getTextOfLatestToast());
        vendors(add, 1, "B1", 1, "B2");
        // B1 is accepted; adding Acme a second time with B2 is refused.
        assertEquals("Vendor already added.", ShadowToast.getTextOfLatestToast());
        vendors(add, 2, "B1");
        // B1 is refused for Bolt because it is already in this form's pending list, though not yet
        // saved.
        assertEquals("Item no already exist.", ShadowToast.getTextOfLatestToast());
        assertEquals("1 vendor(s) found.", text(add, R.id.vendorItemCaption));
        type(add, R.id.txtBarcode, "222");
        click(add, "Save");
        // The new product gets Acme's B1 beside the old product's A1; its own barcode 222 avoids
        // the duplicate check.
        assertEquals("5,A1;5,B1;", rows("select vendor_id, item_no from vendor_item order by product_id"));
    }

    @Test
    public void emptySizeOrVendorTableRefusesSaveAndAdd() {
        start();
        db().execSQL("delete from size");
        // Size and vendor tables are emptied while Wine stays, so category position 1 still
        // selects it.
        db().execSQL("delete from vendor");
        Intent i = new Intent().putExtra("form_action", "new").putExtra("selected_cat", "4");
        AddEditProduct add = Robolectric.buildActivity(AddEditProduct.class, i).setup().get();
        type(add, R.id.txtName, "Merlot");
        ((Spinner) add.findViewById(R.id.ddlCategory)).setSelection(1);
        click(add, "Save");
        assertEquals("Please add a size and a category first.", ShadowToast.getTextOfLatestToast());
        assertEquals("", rows(PRODUCT));
        // Position 0 is all an empty vendor spinner offers.
        vendors(add, 0, "A1");
        assertEquals("Please add a vendor first.", ShadowToast.getTextOfLatestToast());
        assertEquals("No vendor added.", text(add, R.id.vendorItemCaption));
    }

    static Bitmap picture(String code) throws Exception {
        // A white 300 by 120 image; a null code leaves it blank, giving a picture with no barcode.
        Bitmap b = Bitmap.createBitmap(300, 120, Bitmap.Config.ARGB_8888);
        b.eraseColor(Color.WHITE);
        if (code != null) {
            // Modules set in the BitMatrix are painted black pixel by pixel.
            BitMatrix m = new MultiFormatWriter().encode(code, BarcodeFormat.EAN_13, 300, 120);
            for (int x = 0; x < 300; x++)
                for (int y = 0; y < 120; y++)
                    if (m.get(x, y)) b.setPixel(x, y, Color.BLACK);
        }
        return b;
    }

    /**
     * Runs the CameraTestActivity that `from` started, hands it the camera app's picture (null: the
     * camera was cancelled) and returns its result to `from`.
     */
    static void camera(Activity from, Bitmap shot) {
        ShadowActivity.IntentForResult asked = shadowOf(from).getNextStartedActivityForResult();
        assertEquals(CameraTestActivity.class.getName(), asked.intent.getComponent().getClassName());
        CameraTestActivity ct = Robolectric.buildActivity(CameraTestActivity.class, asked.intent).setup().get();
        Intent cam = shadowOf(ct).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, cam.getAction());
        // A cancelled camera returns no intent; a taken picture comes back as the bitmap in the
        // "data" extra.
        shadowOf(ct).receiveResult(cam, shot == null ? Activity.RESULT_CANCELED : Activity.RESULT_OK,
                shot == null ? null : new Intent().putExtra("data", shot));
        // CameraTestActivity must finish after the camera answers, which is why its result can be
        // relayed.
        assertTrue(ct.isFinishing());
        // The finished activity's result code and intent are handed back to the screen that asked.
        shadowOf(from).receiveResult(asked.intent, shadowOf(ct).getResultCode(), shadowOf(ct).getResultIntent());
        // Work the result handler posts to the main looper runs before the caller's assertions.
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void photoBarcodeFillsProductAndScanFindsIt() throws Exception {
        AddEditProduct add = newForm();
        File dir = add.getDir("product_image", Context.MODE_PRIVATE);
        type(add, R.id.txtBarcode, "42");
        add.findViewById(R.id.btnProduct).performClick();
        camera(add, null);
        // A cancelled camera keeps the typed barcode and writes no image file.
        assertEquals("cancelled camera changes nothing", "42", text(add, R.id.txtBarcode));
        assertEquals(0, dir.list().length);

        add.findViewById(R.id.btnProduct).performClick();
        camera(add, picture(EAN));
        assertEquals(EAN, text(add, R.id.txtBarcode));
        type(add, R.id.txtName, "Merlot");
        pick(add, 1, 1, 1);
        click(add, "Save");
        // The img column holds a file name inside the product_image directory.
        String img = rows("select img from product").replace(";", "");
        assertTrue(img, new File(dir, img).isFile());

        // These extras open CameraActivity in scan mode for a location.
        Intent scan = new Intent().putExtra("mode", "scan").putExtra("location_id", "1")
                .putExtra("location_name", "Bar").putExtra("dt", "2024-01-01");
        CameraActivity cam = Robolectric.buildActivity(CameraActivity.class, scan).setup().get();
        click(cam, "Scan");
        camera(cam, picture(null));
        // A picture with no barcode finds no product, so product_id stays empty.
        assertEquals("", cam.product_id);
        assertTrue(text(cam, R.id.textView), text(cam, R.id.textView).startsWith("You have no product"));
        click(cam, "Scan");
        camera(cam, picture(EAN));
        // The scan finds the saved Merlot and shows its size and category names from their tables.
        assertEquals("Product: Merlot, 750ml, Wine", text(cam, R.id.textView));
        assertEquals(R.drawable.shape_bottle, cam.selected_shape_img_res);
        // Only the product photo is on disk; scanning adds no file.
        assertEquals("a scan saves no picture", 1, dir.list().length);
    }
}
