/*
 * Runs the form that creates or edits a product record. onCreate fills the size, shape and
 * category spinners from database tables and an XML resource, and in edit mode it then loads the
 * product's vendor items and field values. That order matters, because loadData picks spinner
 * selections by searching the spinner adapters for stored ids. Vendor/item-number pairs live in
 * one shared in-memory list, which every VendorItemAdapter instance wraps and the vendor dialog
 * edits; onSave writes that list to the database when it inserts or updates the product. A camera
 * activity returns an image file name and a barcode that fill the form, and both save and cancel
 * go to ProductActivity with a category.
 */
package com.cf.naspatinventory;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.xmlpull.v1.XmlPullParser;

/**
 * Its inner types are non-static, so they can reach the activity's resources, the viAdapter field
 * and the shared vendor list.
 */
public class AddEditProduct  extends AppCompatActivity {
    private static final int CAMERA_REQUEST = 1888;
    /**
     * Holds the image's file name inside the app-private product_image directory, not a full path.
     * onActivityResult or loadData sets it, and onSave stores it. It stays empty until one of
     * those runs.
     */
    private String pImgFile = "";

    private static final int PICK_PHOTO_RESULT_CODE = 101;
    private static final int MAKE_PHOTO_RESULT_CODE = 100;

    public static final int MEDIA_TYPE_IMAGE = 1;
    public static final int MEDIA_TYPE_VIDEO = 2;
    private static final int CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE = 100;

    private Context pbcon;
    private Uri fileUri;

    /**
     * Primary key of the product being edited. It is set only when form_action is "edit", and it
     * serves both as the row to load and as the product_id of vendor items in onSave.
     */
    public String form_pk = "";
    /**
     * Mode read from the launching intent. onSave and the vendor dialog act only on "new" and
     * "edit", so any other value saves nothing.
     */
    public String form_action = "";
    /**
     * Request code shared by onClickProduct and onActivityResult; a result that comes back with
     * any other code is ignored.
     */
    public int rc=9999;

    /**
     * Spinner entry that pairs a row's display text with its id. toString returns the title, so a
     * plain ArrayAdapter shows the title while callers read getId for storage.
     */
    public class Item {
        private String title;
        private String id;

        public Item(String title, String id) {
            this.title = title;
            this.id = id;
        }

        public String getTitle() {
            return title;
        }

        public String getId() {
            return id;
        }

        public String toString() {
            return title;
        }

    }

    /**
     * Entry for the shape spinner, built from the shapes XML resource. The point fields are
     * stored, but shape_Adapter shows only the image, title and id.
     */
    public class Shape {
        private String title;
        private String id;
        private String point1;
        private String point2;
        private String point3;
        private String image;

        public Shape() { }

        public Shape(String title, String id, String point1, String point2, String point3, String image) {
            setTitle(title);
            setId(id);
            setPoint1(point1);
            setPoint2(point2);
            setPoint3(point3);
            setImage(image);
        }

        public String getTitle() {
            return title;
        }

        public String getId() {
            return id;
        }

        public String getPoint1() {
            return point1;
        }

        public String getPoint2() {
            return point2;
        }

        public String getPoint3() {
            return point3;
        }

        public String getImage() { return image; }

        /**
         * Looks up a drawable in this app's package whose resource name equals image.
         * Resources.getIdentifier returns 0 when no such drawable exists, as for the "..."
         * placeholder.
         */
        public int getDrawableImage() {
            int imageResource = getResources().getIdentifier("drawable/" + image, null, getPackageName());
            return imageResource;
        }

        public String toString() {
            return getTitle();
        }

        public void setTitle(String title) { this.title = title; }

        public void setId(String id) { this.id = id; }

        public void setPoint1(String point1) { this.point1 = point1; }

        public void setPoint2(String point2) { this.point2 = point2; }

        public void setPoint3(String point3) {
            this.point3 = point3;
        }

        public void setImage(String image) { this.image = image; }

    }

    /**
     * One vendor/item-number pair for the product. vendorID is what onSave stores, while vendor
     * (the name) is what the dialog's duplicate check compares.
     */
    public class VendorItem {
        public String itemNo;
        public String vendor;
        public String vendorID;

        public VendorItem(String itemNo, String vendor, String vendorID) {
            this.itemNo = itemNo;
            this.vendor = vendor;
            this.vendorID = vendorID;
        }


    }

    /**
     * Adapter over arrayOfVendorItem. ArrayAdapter keeps the passed list as its backing store, so
     * add and remove through any instance change the shared list that onSave writes.
     */
    public class VendorItemAdapter extends ArrayAdapter<VendorItem> {
        /**
         * The superclass never inflates resource 0, because getView is overridden and inflates
         * vendor_item_list itself.
         */
        public VendorItemAdapter(Context context, ArrayList<VendorItem> vitem) {
            super(context, 0, vitem);
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // Get the data item for this position
            VendorItem vi = getItem(position);
            // Check if an existing view is being reused, otherwise inflate the view
            if (convertView == null) {
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.vendor_item_list, parent, false);
            }
            // Lookup view for data population
            TextView tvItemNo = (TextView) convertView.findViewById(R.id.tvItemNo);
            TextView tvVendor = (TextView) convertView.findViewById(R.id.tvVendor);
            TextView tvVendorID = (TextView) convertView.findViewById(R.id.tvVendorID);

            // Populate the data into the template view using the data object
            tvItemNo.setText(vi.itemNo);
            tvVendor.setText(vi.vendor);
            tvVendorID.setText(vi.vendorID);

            Button btnDelete = (Button) convertView.findViewById(R.id.btnDelete);
            // The listener captures position at bind time. A recycled row gets a fresh listener on
            // each getView call, so the captured index follows the row's current item.
            btnDelete.setOnClickListener(new Button.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Removes through the activity field viAdapter rather than this instance. That
                    // field is only ever assigned adapters over arrayOfVendorItem, so either way
                    // the item leaves the shared list.
                    viAdapter.remove(viAdapter.getItem(position));
                    viAdapter.notifyDataSetChanged();
                }
            });

            // Return the completed view to render on screen
            return convertView;
        }
    }

    /**
     * Most recently created VendorItemAdapter. loadVendor replaces it, and so does each opening of
     * the vendor dialog; it is null until one of them runs.
     */
    VendorItemAdapter viAdapter;

    /**
     * Vendor items for the current form, held only in memory until onSave replaces the product's
     * vendor_item rows with them.
     */
    final ArrayList<VendorItem> arrayOfVendorItem = new ArrayList<VendorItem>();

    /**
     * Spinner adapter for Shape entries. It draws both the closed spinner and its drop-down with
     * the shapes row layout: icon, title and id.
     */
    public class shape_Adapter extends ArrayAdapter<Shape> {
        private final Context context;
        private final ArrayList<Shape> itemsArrayList;

        public shape_Adapter(Context context, int resID, ArrayList<Shape> itemsArrayList) {
            super(context, resID, itemsArrayList);
            this.context = context;
            this.itemsArrayList = itemsArrayList;
        }

        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent) {
            return getCustomView(position, convertView, parent);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            return getCustomView(position, convertView, parent);
        }

        /**
         * Inflates a new row on every call and ignores convertView, so no recycled row is ever
         * reused.
         */
        public View getCustomView(int position, View convertView, ViewGroup parent) {
            LayoutInflater inflater = (LayoutInflater) context .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            View rowView = inflater.inflate(R.layout.shapes, parent, false);

            // Get icon
            ImageView imageView = (ImageView) rowView.findViewById(R.id.image);

            // For a shape whose image names no drawable, getDrawableImage gives 0.
            imageView.setImageResource(itemsArrayList.get(position).getDrawableImage());
            // Set the text for textView

            TextView titleView = (TextView) rowView.findViewById(R.id.title);
            titleView.setText(itemsArrayList.get(position).getTitle());
            TextView idView = (TextView) rowView.findViewById(R.id.id);
            idView.setText(itemsArrayList.get(position).getId());

            return rowView;
        }

    }

    /**
     * The spinners must be filled before loadData, because loadData selects entries by searching
     * their adapters. loadVendor likewise needs form_pk to be set first.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.add_edit_product);

        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setIcon(R.drawable.naspat_32_32);

        pbcon = this;
        setTitle("Add/Edit Product");

        loadSize();
        loadShape();
        loadCategory();

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // Only an "edit" action reads form_pk and loads data. A "new" action leaves form_pk
            // empty and the form blank.
            form_action = extras.getString("form_action").toString();
            if (form_action.equals("edit")) {
                form_pk = extras.getString("form_pk").toString();
                loadVendor();
                loadData(form_pk);
            }
        }
    }

    private static Uri getOutputMediaFileUri(int type){
        return Uri.fromFile(getOutputMediaFile(type));
    }

    /**
     * Builds a time-stamped File object for an image under the app's databases directory without
     * creating it on disk: IMG_, then the yyyyMMdd_HHmmss stamp, then .jpg. The video branch
     * leaves mediaFile null, and any other type returns null.
     */
    private static File getOutputMediaFile(int type){
        File mediaFile = null;
        // Create a media file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        if (type == MEDIA_TYPE_IMAGE){
            String DB_PATH = "/data/data/com.cf.naspatinventory/databases/";
            mediaFile = new File(DB_PATH + "IMG_"+ timeStamp + ".jpg");
        } else if(type == MEDIA_TYPE_VIDEO) {
        } else {
            return null;
        }

        return mediaFile;
    }

    /**
     * Opens CameraTestActivity and asks for a single capture; the result arrives in
     * onActivityResult under request code rc.
     */
    public void onClickProduct(View v) {
        Intent ci = new Intent(this, CameraTestActivity.class);
        ci.putExtra("capture","one");
        this.startActivityForResult(ci, rc);
    }

    /**
     * Takes the capture result: an image file name under the extra bmpdata and a barcode under the
     * extra barcode.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == rc) {
            if (resultCode == RESULT_OK && data != null) {
                String filename = (String) data.getExtras().get("bmpdata");
                // The image is adopted only if the named file exists in the product_image
                // directory. Otherwise pImgFile keeps its previous value and the button image is
                // unchanged.
                if (!filename.equals("")) {
                    File dir = new File(getBaseContext().getDir("product_image", Context.MODE_PRIVATE).getAbsolutePath() + "/" + filename);
                    if (dir.exists()) {
                        pImgFile = filename;
                        Bitmap photo = BitmapFactory.decodeFile(dir.getAbsolutePath());
                        ImageView pImg = (ImageView)findViewById(R.id.btnProduct);
                        pImg.setImageBitmap(photo);
                    }
                }

                // Fills the barcode field whenever the result is OK, even when no image file was
                // found.
                TextView txtBarcode = (TextView) findViewById(R.id.txtBarcode);
                txtBarcode.setText(data.getExtras().get("barcode").toString());
            }
        }
    }

    /**
     * Reads R.xml.shapes with a pull parser. Child tags of each shape element set fields on one
     * scratch Shape, and the closing shape tag appends a copy of it to the list.
     */
    private void loadShape() {
        XmlPullParser parser = getResources().getXml(R.xml.shapes);
        ArrayList<Shape> shapes = new ArrayList<Shape>();
        Shape shape = null;
        try{
            int eventType = parser.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                String name = null;
                switch (eventType) {
                    case XmlPullParser.START_DOCUMENT:
                        // Creates the scratch object once per document, not once per shape. A
                        // field that a shape element omits therefore keeps the previous shape's
                        // value.
                        shape = new Shape();
                        break;
                    case XmlPullParser.START_TAG:
                        name = parser.getName();
                        if (name == "shapes") { }
                        else if (name.equals("shape")) { }
                        else {
                            if (name.equalsIgnoreCase("id")) {
                                shape.setId(parser.nextText());
                            }
                            else if (name.equalsIgnoreCase("name")) {
                                shape.setTitle(parser.nextText());
                            }
                            else if (name.equalsIgnoreCase("point1")) {
                                shape.setPoint1(parser.nextText());
                            }
                            else if (name.equalsIgnoreCase("point2")) {
                                shape.setPoint2(parser.nextText());
                            }
                            else if (name.equalsIgnoreCase("point3")) {
                                shape.setPoint3(parser.nextText());
                            }
                            else if (name.equalsIgnoreCase("image")) {
                                shape.setImage(parser.nextText());
                            }
                        }
                        break;
                    case XmlPullParser.END_TAG:
                        name = parser.getName();
                        if (name.equalsIgnoreCase("shape")){
                            // Adds a copy because the next shape's tags keep overwriting the
                            // scratch object.
                            shapes.add(new Shape(shape.getTitle(), shape.getId(),shape.point1, shape.point2,shape.point3,shape.image));
                        }
                        break;
                }
                // nextText leaves the parser on the value tag's own end tag, so this next() steps
                // past it. The END_TAG case therefore only sees end tags of elements not read with
                // nextText, such as shape.
                eventType = parser.next();
            }
        }
        catch (Exception e){
            // Logs a parse error; the shapes read so far are still shown.
            Log.e("XML Error : ", e.getMessage());
        }

        Spinner ddlShape = (Spinner) findViewById(R.id.ddlShape);

        // The placeholder at index 0 is the default selection. Its id "..." is what onSave stores
        // as the shape when the user picks none.
        shapes.add(0, new Shape("...", "...", "...","...","...","..."));

        ArrayAdapter shape_adapter = new shape_Adapter(this, R.layout.shapes, shapes);

        ddlShape.setAdapter(shape_adapter);
    }

    /**
     * Fills the size spinner from the size table, taking column 0 as the id and column 1 as the
     * title, with a "..." placeholder first. An empty table leaves the spinner with no adapter,
     * which onSave checks for.
     */
    private void loadSize() {
        Cursor cursor = null;
        ArrayList items = new ArrayList();

        DB db = new DB(getBaseContext());
        db.open();

        cursor = db.getDb().rawQuery("select * from size", null);

        if (cursor.moveToFirst()) {
            do {
                items.add(new Item(cursor.getString(1), cursor.getString(0)));
            }
            while (cursor.moveToNext());

            items.add(0, new Item("...","..."));

            final Spinner ddlSize = (Spinner) findViewById(R.id.ddlSize);

            ArrayAdapter<Item> dataAdapter = new ArrayAdapter<Item>(this, android.R.layout.simple_spinner_item, items);
            ddlSize.setAdapter(dataAdapter);
        }
        // Closes the cursor and database on both the empty and the non-empty path.
        cursor.close();
        db.close();
    }

    /**
     * Follows the same pattern as loadSize, for the category table and the category spinner.
     */
    private void loadCategory() {
        Cursor cursor = null;
        ArrayList items = new ArrayList();

        DB db = new DB(getBaseContext());
        db.open();

        cursor = db.getDb().rawQuery("select * from category", null);

        if (cursor.moveToFirst()) {
            do {
                items.add(new Item(cursor.getString(1), cursor.getString(0)));
            }
            while (cursor.moveToNext());

            items.add(0, new Item("...","..."));

            final Spinner ddlCat = (Spinner) findViewById(R.id.ddlCategory);
            ArrayAdapter<Item> dataAdapter = new ArrayAdapter<Item>(this, android.R.layout.simple_spinner_item, items);
            ddlCat.setAdapter(dataAdapter);
        }
        cursor.close();
        db.close();
    }

    /**
     * Loads the vendor item pairs already stored for form_pk into arrayOfVendorItem. The left join
     * keeps a vendor_item row even when no vendor row matches; the vendor name is then null.
     */
    private void loadVendor() {
        Cursor cursor = null;

        DB db = new DB(getBaseContext());
        db.open();

        cursor = db.getDb().rawQuery("select vendor_item.item_no, vendor.vendor_name, vendor_item.vendor_id from vendor_item left join vendor on vendor.id=vendor_item.vendor_id where product_id = ?", new String[] { form_pk });

        if (cursor.moveToFirst()) {
            // Creates the adapter only when rows exist. With none, viAdapter stays unset until the
            // vendor dialog opens.
            viAdapter = new VendorItemAdapter(this, arrayOfVendorItem);
            do {
                VendorItem newVI = new VendorItem(cursor.getString(0), cursor.getString(1), cursor.getString(2));
                viAdapter.add(newVI);
            }
            while (cursor.moveToNext());

            // The caption reports the count; two stored rows, for example, give "2 vendor(s)
            // found.". It is left untouched when the product has no vendor items.
            TextView vendorItemCaption = (TextView) findViewById(R.id.vendorItemCaption);
            if (arrayOfVendorItem.size() > 0) {
                vendorItemCaption.setText(arrayOfVendorItem.size() + " vendor(s) found.");
            } else {
                vendorItemCaption.setText("No vendor added.");
            }
        }
        cursor.close();
        db.close();
    }

    /**
     * Fills the dialog's vendor spinner from the vendor table, with a "..." placeholder first. An
     * empty table leaves that spinner without an adapter, so its selection is null.
     */
    private void loadVendorData(final Spinner spn) {
        Cursor cursor = null;
        ArrayList items = new ArrayList();

        DB db = new DB(getBaseContext());
        db.open();

        cursor = db.getDb().rawQuery("select * from vendor" , null);

        if (cursor.moveToFirst()) {
            do {
                items.add(new Item(cursor.getString(1), cursor.getString(0)));
            } while (cursor.moveToNext());

            items.add(0, new Item("...", "..."));

            ArrayAdapter<Item> dataAdapter = new ArrayAdapter<Item>(this, android.R.layout.simple_spinner_item, items);
            spn.setAdapter(dataAdapter);
        }
        cursor.close();
        db.close();
    }

    /**
     * Copies one product row into the form by column position, so the product table's column order
     * must match these indices. Columns 4 and 15 are not read.
     */
    private void loadData(String pk)  {
        Cursor cursor = null;

        DB db = new DB(getBaseContext());
        db.open();

        cursor = db.getDb().rawQuery("select * from product where id = ?", new String[] { pk });

        if (cursor.moveToFirst()) {
            do
            {
                EditText txtName = (EditText) findViewById(R.id.txtName);
                Spinner ddlSize = (Spinner) findViewById(R.id.ddlSize);
                Spinner ddlShape = (Spinner) findViewById(R.id.ddlShape);
                Spinner ddlCat = (Spinner) findViewById(R.id.ddlCategory);
                EditText txtPrice = (EditText) findViewById(R.id.txtPrice);
                EditText txtBottleOnHandQty = (EditText) findViewById(R.id.txtBottleOnHandQty);
                EditText txtCaseOnHandQty = (EditText) findViewById(R.id.txtCaseOnHandQty);
                EditText txtBin = (EditText) findViewById(R.id.txtBIN);
                EditText txtBarcode = (EditText) findViewById(R.id.txtBarcode);
                EditText txtCasePrice = (EditText) findViewById(R.id.txtCasePrice);
                EditText txtNeedStock = (EditText) findViewById(R.id.txtNeedStock);
                EditText txtQtyParCase = (EditText) findViewById(R.id.txtQtyParCase);
                EditText txtNeedStockUnit = (EditText) findViewById(R.id.txtNeedStockUnit);

                txtName.setText(cursor.getString(1));

                // Selects spinner entries by stored id via getIndex, which falls back to index 0,
                // the placeholder, when no entry matches.
                ddlSize.setSelection(getIndex(ddlSize, cursor.getString(2)));

                ddlCat.setSelection(getIndex(ddlCat, cursor.getString(3)));

                txtPrice.setText(cursor.getString(5));

                txtBottleOnHandQty.setText(cursor.getString(6));

                txtBin.setText(cursor.getString(7));

                // Only the file name is stored in the row. The image is loaded below from the
                // product_image directory when that file exists.
                pImgFile = cursor.getString(8);

                txtBarcode.setText(cursor.getString(9));

                txtCasePrice.setText(cursor.getString(10));

                txtNeedStock.setText(cursor.getString(11));

                txtQtyParCase.setText(cursor.getString(12));

                ddlShape.setSelection(getIndexShape(ddlShape, cursor.getString(13)));

                txtCaseOnHandQty.setText(cursor.getString(14));

                txtNeedStockUnit.setText(cursor.getString(16));

                File dir = new File(getBaseContext().getDir("product_image", Context.MODE_PRIVATE).getAbsolutePath() + "/" + pImgFile);
                if (dir.exists()) {
                    Bitmap photo = BitmapFactory.decodeFile(dir.getAbsolutePath());
                    ImageView pImg = (ImageView)findViewById(R.id.btnProduct);
                    pImg.setImageBitmap(photo);

                }
            }
            while (cursor.moveToNext());
        }
        cursor.close();
        db.close();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    /**
     * Settings and sync are handled here and return true; every other item goes to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        switch (item.getItemId()) {
            case R.id.action_settings:
                Intent intent = new Intent(this, SettingsActivity.class);
                startActivity(intent);
                break;
            case R.id.action_sync:
                SyncData bs = new SyncData();
                bs.EZBarSync(pbcon);
                break;
            default:
                result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    /**
     * Returns to the product list without saving, passing back the selected_cat extra received at
     * launch. It starts a new ProductActivity rather than finishing this one.
     */
    public void onCancel(View v) {
        Intent intent = new Intent(this, ProductActivity.class);
        intent.putExtra("form_name", "product");

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            String selected_cat = extras.getString("selected_cat").toString();
            intent.putExtra("selected_cat",selected_cat);
        }

        startActivity(intent);
    }

    /**
     * Searches the spinner's Item entries for the given id and returns the last matching position,
     * or 0 when none matches. For example, ids "...", "3", "7" and a search for "7" give 2. Every
     * entry must be an Item, which holds for the size and category spinners.
     */
    private int getIndex(Spinner spinner, String myString) {
        int index = 0;

        for (int i = 0; i < spinner.getCount(); i++) {
            if(((Item) spinner.getItemAtPosition(i)).getId().equals(myString)){
                index = i;
            }
        }
        return index;
    }

    /**
     * Runs the same search for the shape spinner, whose entries are Shape objects.
     */
    private int getIndexShape(Spinner spinner, String myString) {
        int index = 0;

        for (int i = 0; i < spinner.getCount(); i++) {
            if (((Shape) spinner.getItemAtPosition(i)).getId().equals(myString)) {
                index = i;
            }
        }
        return index;
    }

    /**
     * Opens a dialog for adding vendor/item-number pairs to arrayOfVendorItem; nothing reaches the
     * database until onSave.
     */
    public void onVendorItem(View v) {
        final Dialog myDialog = new Dialog(AddEditProduct.this, android.R.style.Theme_Dialog);
        myDialog.setContentView(R.layout.activity_vendor_item);
        myDialog.setCancelable(true);


        myDialog.setTitle("Add Vendor & Item No");
        myDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        final EditText txtItemNo = (EditText) myDialog.findViewById(R.id.txtItemNo);
        final Spinner ddlVendor = (Spinner) myDialog.findViewById(R.id.ddlVendor);
        final ListView viListView = (ListView) myDialog.findViewById(R.id.lvVendorItem);
        // Looks up the caption in the activity layout, not the dialog, so that close can refresh
        // it on the main form.
        final TextView vendorItemCaption = (TextView) findViewById(R.id.vendorItemCaption);

        loadVendorData(ddlVendor);

        // A fresh adapter over the same shared list becomes viAdapter. Row delete buttons and the
        // add button therefore both change the list shown in this dialog.
        viAdapter = new VendorItemAdapter(this, arrayOfVendorItem);

        viListView.setAdapter(viAdapter);

        Button add = (Button)myDialog.findViewById(R.id.btnAdd);
        Button close = (Button) myDialog.findViewById(R.id.btnClose);

        myDialog.show();

        add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no vendors in the table the spinner has no adapter and no selection.
                if (ddlVendor.getSelectedItem() == null) {
                    Toast.makeText(getBaseContext(), "Please add a vendor first.", Toast.LENGTH_SHORT).show();
                    return;
                }
                // Judges duplicates by vendor name, so the list holds at most one item number per
                // vendor name.
                String vName = ((Item)ddlVendor.getSelectedItem()).getTitle();

                for (VendorItem vi : arrayOfVendorItem) {
                    if(vi.vendor.equals(vName)) {
                        Toast.makeText(getBaseContext(), "Vendor already added.", Toast.LENGTH_SHORT).show();
                        return;
                    }
                }

                DB db = new DB(getBaseContext());
                db.open();
                Cursor cursor = null;

                // In "new" mode, any stored row with this item number blocks the add.
                if (form_action.equals("new")) {
                    cursor = db.getDb().rawQuery("select vendor_item.item_no from vendor_item where vendor_item.item_no = ?", new String[] { txtItemNo.getText().toString() });
                }

                // In "edit" mode, rows of this product are ignored because onSave replaces them.
                // For example, when editing product 5 with a stored item A1, the query skips
                // product 5's A1, and the in-memory check below decides instead.
                if (form_action.equals("edit")) {
                    cursor = db.getDb().rawQuery("select vendor_item.item_no from vendor_item where vendor_item.item_no = ? and product_id != ?", new String[] { txtItemNo.getText().toString(), form_pk });
                }

                // The query already filters on the item number, so any returned row means another
                // product uses that number.
                if(cursor.moveToFirst()) {
                    do
                    {
                        if(txtItemNo.getText().toString().equals(cursor.getString(0))) {
                            Toast.makeText(getBaseContext(), "Item no already exist.", Toast.LENGTH_SHORT).show();
                            cursor.close();
                            db.close();
                            return;
                        }
                    }
                    while (cursor.moveToNext());
                }
                cursor.close();
                db.close();

                // Also rejects an item number that is already pending in the list under another
                // vendor.
                for (VendorItem vi : arrayOfVendorItem) {
                    if(vi.itemNo.equals(txtItemNo.getText().toString())) {
                        Toast.makeText(getBaseContext(), "Item no already exist.", Toast.LENGTH_SHORT).show();
                        return;
                    }
                }

                String vID = ((Item) ddlVendor.getSelectedItem()).getId();

                // Silently ignores an empty item number or the "..." placeholder vendor. After an
                // add, the inputs reset for the next entry.
                if (!txtItemNo.getText().toString().isEmpty() && !vName.equals("...")) {
                    final VendorItem newVI = new VendorItem(txtItemNo.getText().toString(), vName, vID);
                    viAdapter.add(newVI);
                    txtItemNo.setText("");
                    ddlVendor.setSelection(0);
                }
            }
        });

        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Refreshes the main form's caption from the list; after one pair is added to an
                // empty list, for example, it shows "1 vendor(s) found.".
                myDialog.cancel();
                if (arrayOfVendorItem.size() > 0) {
                    vendorItemCaption.setText(arrayOfVendorItem.size() + " vendor(s) found.");
                } else {
                    vendorItemCaption.setText("No vendor added.");
                }
            }
        });
    }

    /**
     * Validates the form, inserts or updates the product, rewrites its vendor_item rows from
     * arrayOfVendorItem, then opens the product list. A validation failure shows a toast and
     * returns, leaving the form open.
     */
    public void onSave(View v) {
        // An empty size or category table leaves its spinner without an adapter, so nothing is
        // selected there.
        if (((Spinner) findViewById(R.id.ddlSize)).getSelectedItem() == null || ((Spinner) findViewById(R.id.ddlCategory)).getSelectedItem() == null) {
            Toast.makeText(getBaseContext(), "Please add a size and a category first.", Toast.LENGTH_LONG).show();
            return;
        }

        if(form_action.equals("new")) {
            EditText txtName = (EditText) findViewById(R.id.txtName);
            final Spinner ddlSize = (Spinner) findViewById(R.id.ddlSize);
            String pSize = ((Item) ddlSize.getSelectedItem()).getId();
            final Spinner ddlShape = (Spinner) findViewById(R.id.ddlShape);
            String pShape = ((Shape) ddlShape.getSelectedItem()).getId();
            final Spinner ddlCat = (Spinner) findViewById(R.id.ddlCategory);
            String pCat = ((Item) ddlCat.getSelectedItem()).getId();
            EditText txtPrice = (EditText) findViewById(R.id.txtPrice);
            EditText txtBottleOnHandQty = (EditText) findViewById(R.id.txtBottleOnHandQty);
            EditText txtBin = (EditText) findViewById(R.id.txtBIN);
            EditText txtBarcode = (EditText) findViewById(R.id.txtBarcode);
            EditText txtCasePrice = (EditText) findViewById(R.id.txtCasePrice);
            EditText txtNeedStock = (EditText) findViewById(R.id.txtNeedStock);
            EditText txtQtyParCase = (EditText) findViewById(R.id.txtQtyParCase);
            EditText txtCaseOnHandQty = (EditText) findViewById(R.id.txtCaseOnHandQty);
            EditText txtNeedStockUnit = (EditText) findViewById(R.id.txtNeedStockUnit);

            // Compares the size and category ids by reference. This catches the placeholder
            // because its id is the "..." literal from loadSize and loadCategory, the same
            // interned string used here. Shape is not required.
            if (txtName.getText().toString().equals("") || pSize == "..." || pCat == "...") {
                Toast.makeText(getBaseContext(), "Please provide Product Name, Size, Category and Vendor.", Toast.LENGTH_LONG).show();
                return;
            }

            DB db = new DB(getBaseContext());
            db.open();

            // A barcode already stored on any product blocks the insert. An empty barcode field is
            // looked up too, so it matches a product stored with an empty barcode.
            Cursor cursor = db.getDb().rawQuery("select id from product where barcode = ?", new String[] { txtBarcode.getText().toString().trim() });

            if (cursor.moveToFirst()) {
                String pID = cursor.getString(0);
                if (pID != null && pID != "") {
                    Toast.makeText(getBaseContext(), "Saving duplicate barcode not allowed.", Toast.LENGTH_SHORT).show();
                    cursor.close();
                    db.close();
                    return;
                }
            }
            cursor.close();

            // Passes "-1" in the position after category, both here and in the update below.
            long ret = db.InsertProduct(
                    this,
                    txtName.getText().toString(),
                    pSize,
                    pCat,
                    "-1",
                    txtPrice.getText().toString(),
                    txtBottleOnHandQty.getText().toString(),
                    txtBin.getText().toString(),
                    pImgFile,
                    txtBarcode.getText().toString(),
                    txtCasePrice.getText().toString(),
                    txtNeedStock.getText().toString(),
                    txtQtyParCase.getText().toString(),
                    pShape,
                    txtCaseOnHandQty.getText().toString(),
                    txtNeedStockUnit.getText().toString()
            );

            // InsertProduct returns the new row id, and 0 or less counts as failure.
            if (ret <= 0) {
                Toast.makeText(getBaseContext(), "Record not saved.", Toast.LENGTH_SHORT).show();
                db.close();
                return;
            }

            if (arrayOfVendorItem.size() > 0) {
                // The new id becomes each vendor item's product_id; deleting first clears any rows
                // already keyed to that id.
                db.DeleteVendorItemByProductID(this,  String.valueOf(ret));

                for (VendorItem vi : arrayOfVendorItem) {
                    db.InsertVendorItem(this, String.valueOf(ret), vi.vendorID, vi.itemNo);
                }
            }
            db.close();

            Toast.makeText(getBaseContext(), "Record saved.", Toast.LENGTH_SHORT).show();
        }

        if(form_action.equals("edit")) {

            EditText txtName = (EditText) findViewById(R.id.txtName);
            final Spinner ddlSize = (Spinner) findViewById(R.id.ddlSize);
            String pSize = ((Item) ddlSize.getSelectedItem()).getId();
            final Spinner ddlShape = (Spinner) findViewById(R.id.ddlShape);
            String pShape = ((Shape) ddlShape.getSelectedItem()).getId();
            final Spinner ddlCat = (Spinner) findViewById(R.id.ddlCategory);
            String pCat = ((Item) ddlCat.getSelectedItem()).getId();
            EditText txtPrice = (EditText) findViewById(R.id.txtPrice);
            EditText txtBottleOnHandQty = (EditText) findViewById(R.id.txtBottleOnHandQty);
            EditText txtBin = (EditText) findViewById(R.id.txtBIN);
            EditText txtBarcode = (EditText) findViewById(R.id.txtBarcode);
            EditText txtCasePrice = (EditText) findViewById(R.id.txtCasePrice);
            EditText txtNeedStock = (EditText) findViewById(R.id.txtNeedStock);
            EditText txtQtyParCase = (EditText) findViewById(R.id.txtQtyParCase);
            EditText txtCaseOnHandQty = (EditText) findViewById(R.id.txtCaseOnHandQty);
            EditText txtNeedStockUnit = (EditText) findViewById(R.id.txtNeedStockUnit);

            System.out.print("VI: Edit");

            // Applies the same required-field check as new mode, but no duplicate-barcode check.
            if (txtName.getText().toString().equals("") || pSize == "..." || pCat == "...") {
                Toast.makeText(getBaseContext(), "Please provide Product Name, Size, Category and Vendor.", Toast.LENGTH_LONG).show();
                return;
            }

            DB db = new DB(getBaseContext());
            db.open();

            boolean ret = db.UpdateProduct(
                    this,
                    form_pk,
                    txtName.getText().toString(),
                    pSize,
                    pCat,
                    "-1",
                    txtPrice.getText().toString(),
                    txtBottleOnHandQty.getText().toString(),
                    txtBin.getText().toString(),
                    pImgFile,
                    txtBarcode.getText().toString(),
                    txtCasePrice.getText().toString(),
                    txtNeedStock.getText().toString(),
                    txtQtyParCase.getText().toString(),
                    pShape,
                    txtCaseOnHandQty.getText().toString(),
                    txtNeedStockUnit.getText().toString()
            );

            if (!ret) {
                Toast.makeText(getBaseContext(), "Record not saved.", Toast.LENGTH_SHORT).show();
                return;
            }

            // Replaces the stored vendor items wholesale with the list. An empty list deletes them
            // all, so removing every pair in the dialog clears them on save.
            if(arrayOfVendorItem.size() > 0) {
                System.out.print("VI: Delete");
                db.DeleteVendorItemByProductID(this, form_pk);

                for (VendorItem vi : arrayOfVendorItem) {
                    System.out.print("VI: Insert");
                    db.InsertVendorItem(this, form_pk, vi.vendorID, vi.itemNo);
                }
            }
            else {
                System.out.print("VI: Delete");
                db.DeleteVendorItemByProductID(this, form_pk);
            }

            Toast.makeText(getBaseContext(), "Record saved.", Toast.LENGTH_SHORT).show();
        }

        // Reached after a successful save, and also when form_action is neither "new" nor "edit",
        // in which case nothing was saved.
        Intent intent = new Intent(this, ProductActivity.class);
        intent.putExtra("form_name", "product");

        // When the form was launched with extras, the list reopens on the category now selected in
        // the form, which may differ from the one it came from.
        if (getIntent().getExtras() != null) {
            final Spinner ddlCat = (Spinner) findViewById(R.id.ddlCategory);
            String pCat = ((Item)ddlCat.getSelectedItem()).getId();
            intent.putExtra("selected_cat",pCat);
        }

        startActivity(intent);
    }
}
