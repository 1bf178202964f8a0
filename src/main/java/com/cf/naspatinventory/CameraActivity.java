/*
 * Runs one inventory-count screen. A product is found by a barcode typed into the search box and
 * ended with Enter, by a barcode returned from the scanner activity under request code rc, or by
 * picking a name from the autocomplete list. Each lookup copies one database row into the
 * product_* and selected_shape_* fields, and displayProduct then picks a picture by category; for
 * level-measured categories a touch on the outline becomes a fill fraction that setImage writes
 * into the quantity box. onSave and onNext insert an inventory row using the "dt" extra and the
 * "location_id" extra, which the onLocation dialog writes onto this activity's own intent.
 * ctlFrameHide swaps between the scan frame and the product-entry views.
 */
package com.cf.naspatinventory;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

import org.xmlpull.v1.XmlPullParser;

public class CameraActivity extends AppCompatActivity
{
    /**
     * Database id, price and category of the product on screen. product_id stays "" until a lookup
     * finds a row; while it is empty, onSave saves nothing and onNext skips the insert.
     */
    String product_id = "";
    String product_price = "";
    String product_cat = "";
    /**
     * Of these, only downy is written: the touch's y in the drawable's own pixel grid, which
     * setImage uses as the mask's top edge.
     */
    float downx = 0,downy = 0,upx = 0,upy = 0;
    Bitmap bitmap;
    Paint paint;
    Canvas canvas;
    ImageView imageView1;
    private Context pbcon;
    private ScaleGestureDetector scaleGestureDetector;
    private float scaleFactor = 1.f;
    /**
     * Shapes parsed by loadShape and searched by id in displayProduct; onCreate runs loadShape
     * only when the intent carries extras.
     */
    ArrayList<Shape> shapes;
    /**
     * Request code for the barcode scanner; onActivityResult only takes a barcode from a result
     * with this code.
     */
    public int rc = 9999;
    /**
     * Product id from the last autocomplete pick; onClickFind looks it up and clears it, and ""
     * means nothing is picked.
     */
    public String selected_pd = "";
    /**
     * selected_shape_id comes from product.shape in a lookup. The three point strings are copied
     * from the matching Shape and parsed as integer dp values in setImage, where point1 sets the
     * lowest mask position and point3 the highest.
     */
    public String selected_shape_id = "", selected_shape_point1, selected_shape_point2, selected_shape_point3;
    /**
     * Drawable resource id of the matched shape outline; 0 means no shape matched, and the generic
     * image_0 outline is used.
     */
    public int selected_shape_img_res = 0;

    //declaration for selecting product from search product
    pd_MyAdapter pAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.camera_main);

        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setIcon(R.drawable.naspat_32_32);
        pbcon = this;
        imageView1 = (ImageView)findViewById(R.id.img);

        final AutoCompleteTextView textView = (AutoCompleteTextView) findViewById(R.id.txtFind);
        // The whole product table is loaded once here; the adapter shows and filters on
        // pd_List.toString(), so entries read "name, size".
        ArrayAdapter<pd_List> adapter = new ArrayAdapter<pd_List>(this, android.R.layout.simple_list_item_1, pd_loadData());
        textView.setAdapter(adapter);
        textView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,long id)
            {
                // Only stores the id; nothing is looked up until onClickFind runs.
                selected_pd = ((pd_List)parent.getItemAtPosition(position)).getId();
            }
        });
        textView.setOnKeyListener(new View.OnKeyListener() {
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Acting on key-up and returning false leaves Enter to the text view's own
                // handling too; the typed text is treated as a barcode, not as a name.
                if(event.getAction() == KeyEvent.ACTION_UP)
                {
                    if(event.getKeyCode() == KeyEvent.KEYCODE_ENTER)
                    {
                        FindProductByBarcode(textView.getText().toString().trim());
                    }
                }
                return false;
            }
        });
        setTitle("Scan Product");

        Bundle extras = getIntent().getExtras();
        // Without extras the screen keeps its default layout and the "Scan Product" title, and no
        // shapes are loaded.
        if (extras != null)
        {
            loadShape();
            // Any mode other than "scan" returns RESULT_OK to the caller at once without showing
            // anything.
            if(extras.getString("mode").equals("scan"))//scan product
            {
                // The "dt" extra shown here is also reformatted and stored with each saved row.
                setTitle("New Inventory: " + extras.getString("dt"));
                ((EditText)findViewById(R.id.txtBtl)).setText("0");
                ((EditText)findViewById(R.id.txtCas)).setText("");
                ((EditText)findViewById(R.id.txtQty)).setText("0.0");

                // false shows the scan frame and hides the product-entry views until a lookup
                // succeeds.
                ctlFrameHide(false);
            }
            else
            {
                ctlFrameHide(false);
                Intent intent = new Intent();
                setResult(Activity.RESULT_OK, intent);
                finish();
            }
        }
    }

    /**
     * Must run after a lookup has set product_cat and selected_shape_id; it picks the picture and
     * decides whether touches on it measure a level.
     */
    public void displayProduct()
    {
        InputMethodManager imm = (InputMethodManager) getBaseContext().getSystemService(Context.INPUT_METHOD_SERVICE);

        TextView txtView = (TextView)findViewById(R.id.textView);
        // Hides the soft keyboard left open by the search box, using the product label's window
        // token.
        imm.hideSoftInputFromWindow(txtView.getWindowToken(), 0);

        if(product_cat == null)
            Log.e("Cat : ","Category not found");
        else
        {
            Log.e("Cat : ",product_cat.toLowerCase());
            // Categories match by case-insensitive substring, and this list is checked before
            // "beer": "Draft Beer Keg" contains "keg", so it gets the shape outline and touch
            // measuring rather than the beer picture.
            if(product_cat.toLowerCase().contains("keg") ||
                product_cat.toLowerCase().contains("wine") ||
                    product_cat.toLowerCase().contains("liquor") ||
                    product_cat.toLowerCase().contains("champagne") ||
                    product_cat.toLowerCase().contains("beverage") ||
                    product_cat.toLowerCase().contains("kitchen") ||
                    product_cat.toLowerCase().contains("food") ||
                    product_cat.toLowerCase().contains("fish") ||
                    product_cat.toLowerCase().contains("meat"))
            {
                // A null shape column ends on the generic image_0 outline with the id set to "",
                // as does an id that matches no Shape and so leaves no drawable id above 0.
                if(selected_shape_id != null)
                {
                    Log.e("Selected Shape : ", selected_shape_id);
                    for(int i=0; i<shapes.size(); i++)
                    {
                        // The first Shape whose id equals the product's shape column wins;
                        // getDrawableImage gives 0 when the XML names no existing drawable.
                        if(shapes.get(i).getId().equals(selected_shape_id))
                        {
                            selected_shape_img_res = shapes.get(i).getDrawableImage();
                            selected_shape_point1 = shapes.get(i).getPoint1();
                            selected_shape_point2 = shapes.get(i).getPoint2();
                            selected_shape_point3 = shapes.get(i).getPoint3();

                            // First decode with inJustDecodeBounds=true to check dimensions
                            final BitmapFactory.Options options = new BitmapFactory.Options();
                            // inJustDecodeBounds makes decodeResource fill only the size fields
                            // without allocating pixels, so this records the outline's height
                            // cheaply.
                            options.inJustDecodeBounds = true;
                            BitmapFactory.decodeResource(getResources(), selected_shape_img_res, options);
                            imageHeight = options.outHeight;

                            break;
                        }
                    }
                    if(selected_shape_img_res > 0)
                        imageView1.setImageResource(selected_shape_img_res);
                    else
                    {
                        selected_shape_id = "";
                        selected_shape_img_res = 0;
                        Log.e("selected_shape_id null: ", selected_shape_id);
                        imageView1.setImageResource(R.drawable.image_0);
                    }
                }
                else
                {
                    Log.e("selected_shape_id null: ", String.valueOf(selected_shape_id));
                    selected_shape_id = "";
                    selected_shape_img_res = 0;
                    imageView1.setImageResource(R.drawable.image_0);
                }
                // With FIT_CENTER the image matrix is a uniform scale plus a centring offset,
                // which the touch handler inverts.
                imageView1.setScaleType(ImageView.ScaleType.FIT_CENTER);
                final Button nxt = (Button) findViewById(R.id.btnNext);
                // Moves focus away from the search box to the Next button.
                nxt.requestFocus();

                imageView1.setOnTouchListener(new View.OnTouchListener()
                {
                    @Override
                    public boolean onTouch(View v, MotionEvent event)
                    {
                        boolean uHandled = false;

                        // Food products and outlines whose resource name contains "/naspat" take
                        // no level readings; returning false leaves the touch to the view, and the
                        // quantity box keeps what was typed.
                        if(product_cat.toLowerCase().contains("food") ||
                                (selected_shape_img_res > 0 &&
                                getResources().getResourceName(selected_shape_img_res).toLowerCase().contains("/naspat")))
                        {
                            uHandled = false;
                        }
                        else
                        {
                            uHandled = true;

                            // map the touch point into image coordinates
                            Matrix inverse = new Matrix();
                            // Inverting the image matrix maps a touch in view pixels back to the
                            // drawable's pixel grid, the grid setImage draws in; with a scale of
                            // 0.5 and a top offset of 40, a touch at y=240 maps to (240-40)/0.5 =
                            // 400.
                            imageView1.getImageMatrix().invert(inverse);
                            float[] touchPoint = new float[] {event.getX(), event.getY()};
                            inverse.mapPoints(touchPoint);

                            downy = (touchPoint[1]);

                            // Each touch rebuilds the composed bitmap from the original resource,
                            // so masks from earlier touches don't pile up.
                            setImage(imageView1, downy);

                            imageView1.invalidate();
                        }

                        return uHandled;
                    }
                });

            }
            else if(product_cat.toLowerCase().contains("beer"))
            {
                // Beer and all other categories clear the shape and remove the touch listener, so
                // a listener set for an earlier level-measured product no longer acts.
                selected_shape_id = "";
                selected_shape_img_res = 0;
                imageView1.setOnTouchListener(null);
                imageView1.setImageResource(R.drawable.image_beer);
                imageView1.setScaleType(ImageView.ScaleType.FIT_CENTER);
            }
            else
            {
                selected_shape_id = "";
                selected_shape_img_res = 0;
                imageView1.setOnTouchListener(null);
                imageView1.setImageResource(R.drawable.naspat_red);
                imageView1.setScaleType(ImageView.ScaleType.FIT_CENTER);
            }
        }
    }

    /**
     * Height in pixels of the last matched shape outline, read from its bounds in displayProduct.
     */
    int imageHeight = 0;

    /**
     * Draws the outline with a translucent mask whose top edge sits at y = v, clamped between the
     * outline's top and bottom marks, and writes the fill fraction to txtQty. The fraction is 1 at
     * the top mark and 0 at the bottom, truncated to hundredths: with mV = 130, mH = 798 and v =
     * 464, per = 100 - (334 / 668 * 100) = 50, so txtQty shows "0.5".
     */
    public void setImage(ImageView iv, float v)
    {
        Bitmap image;
        if (selected_shape_img_res > 0)
            image = BitmapFactory.decodeResource(getResources(), selected_shape_img_res);
        else
            image = BitmapFactory.decodeResource(getResources(), R.drawable.image_0);

        // Copy the original bitmap into a mutable bitmap
        Bitmap mutableBitmap = Bitmap.createBitmap(image.getWidth(), image.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas( mutableBitmap );
        // Drawing the original first gives the new bitmap the outline's alpha, which the SRC_ATOP
        // paint below tests.
        canvas.drawBitmap(image, 0, 0, null);

        Paint paint = new Paint();
        // SRC_ATOP draws the mask only over pixels the outline already covers and keeps the
        // outline's alpha, so the tint fills the bottle shape and not the transparent area around
        // it.
        PorterDuffXfermode mode = new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP);
        paint.setXfermode(mode);

        int addToTop = 0;
        int addToBottom = 0;
        int mH = 0;
        int mV = 0;

        // mV is the topmost and mH the lowest position of the level mask
        if (selected_shape_img_res > 0)
        {
            Log.d("Touch : ", (image.getHeight() - (getPixel(image.getHeight() - v))) + "");
            // Shape points are dp measured up from the image's bottom edge: with density 2.0 and
            // an image 800 px high, point1 = 20 gives mH = 800 - 40 = 760, and point3 = 300 gives
            // mV = 800 - 600 = 200.
            addToTop = getPixel(Integer.parseInt(selected_shape_point3));
            addToBottom = Math.round(getPixel(Integer.parseInt(selected_shape_point1)));
            mH = image.getHeight() - addToBottom;
            mV = image.getHeight() - addToTop;
        }
        else
        {
            // The generic outline measures its top mark 65 dp down from the top edge and its
            // bottom mark 1 dp up from the bottom: at density 2.0, mV = 130 and mH = height - 2.
            addToTop = 65;
            addToBottom = 1;
            addToTop = getPixel(addToTop);
            addToBottom = Math.round(getPixel(addToBottom));
            mH = image.getHeight() - addToBottom;
            mV = addToTop;
        }

        // When mH > mV, clamping keeps the mask between the marks, so per stays within 0..100 even
        // for touches above or below the outline.
        if(v <= mV)
            v = mV;

        if(v >= mH)
            v = mH;

        EditText txtQty = (EditText)findViewById(R.id.txtQty);
        float per =  100 - ( (v - mV) / (mH - mV) * 100);
        // findViewById gives null when the layout has no txtQty; then only the picture changes.
        if(txtQty != null)
            txtQty.setText(Float.toString((int)per / 100f));

        // The same image_0_mask is used for every shape; it is drawn with its top-left corner at
        // (0, v), so only the part of the outline below v is tinted.
        BitmapDrawable mask = new BitmapDrawable(BitmapFactory.decodeResource(getResources(), R.drawable.image_0_mask));

        Bitmap mMask = mask.getBitmap();

        // An alpha of 150 out of 255 leaves the outline visible through the mask.
        paint.setAlpha(150);
        canvas.drawBitmap(mMask , 0f, v, paint);

        iv.setImageBitmap(mutableBitmap);
        iv.setScaleType(ImageView.ScaleType.FIT_CENTER);
    }

    /**
     * Converts dp to pixels through TypedValue and truncates, so 1.5 px comes back as 1; getPixel
     * rounds instead.
     */
    private int getDPI(int val)
    {
        Resources r = this.getResources();
        float pxl = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, val, r.getDisplayMetrics());
        return (int)pxl;
    }

    /**
     * Display density factor, 1.0 at 160 dpi.
     */
    private float getDensity()
    {
        return this.getResources().getDisplayMetrics().density;
    }

    /**
     * Rounds to the nearest pixel by adding 0.5 before truncating: at density 1.5, 65 dp becomes
     * (int)(97.5 + 0.5) = 98 px.
     */
    private int getPixel(float val)
    {
        // Get the screen's density scale
        final float scale = this.getResources().getDisplayMetrics().density;
        // Convert the dps to pixels, based on density scale
        val = (int) (val * scale + 0.5f);

        return (int)val;
    }

    /**
     * Scales by the vertical physical dpi over 160 rather than by the density factor, so results
     * can differ from getPixel: with ydpi 320, 10 dp gives 20 px.
     */
    public int dpToPx(int dp)
    {
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        int px = Math.round(dp * (displayMetrics.ydpi / DisplayMetrics.DENSITY_DEFAULT));
        return px;
    }

    /**
     * Inverse of dpToPx, rounded: with ydpi 320, 21 px is 10.5 dp and rounds to 11.
     */
    public int pxToDp(int px)
    {
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        int dp = Math.round(px / (displayMetrics.ydpi / DisplayMetrics.DENSITY_DEFAULT));
        return dp;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // A cancelled scan or any other request code returns to the scan frame; a barcode goes
        // through the same lookup as typed text.
        if (requestCode == rc && resultCode == Activity.RESULT_OK && data != null)
        {
            // The scanner activity returns the code in the "barcode" extra.
            String result = data.getExtras().get("barcode").toString();
            Toast.makeText(this, "Scanned: " + result, Toast.LENGTH_LONG).show();

            FindProductByBarcode(result);
        }
        else
            ctlFrameHide(false);
    }

    private void loadShape()
    {
        XmlPullParser parser = null;

        // The shape file depends only on the density bucket: XHIGH and above read shapes; TV, HIGH
        // and LOW read shapes_samsung; MEDIUM reads shapes_nextbook.
        switch (getResources().getDisplayMetrics().densityDpi)
        {
            case DisplayMetrics.DENSITY_XXXHIGH:
                Log.d("Density : ", "XXXHIGH");
                parser = getResources().getXml(R.xml.shapes);
                break;
            case DisplayMetrics.DENSITY_XXHIGH:
                Log.d("Density : ", "XXHIGH");
                parser = getResources().getXml(R.xml.shapes);
                break;
            case DisplayMetrics.DENSITY_XHIGH:
                Log.d("Density : ", "XHIGH");
                parser = getResources().getXml(R.xml.shapes);
                break;
            case DisplayMetrics.DENSITY_TV:
                Log.d("Density : ", "TV");
                parser = getResources().getXml(R.xml.shapes_samsung);
                break;
            case DisplayMetrics.DENSITY_HIGH:
                Log.d("Density : ", "HIGH");
                parser = getResources().getXml(R.xml.shapes_samsung);
                break;
            case DisplayMetrics.DENSITY_MEDIUM:
                Log.d("Density : ", "MEDIUM");
                parser = getResources().getXml(R.xml.shapes_nextbook);
                break;
            case DisplayMetrics.DENSITY_LOW:
                Log.d("Density : ", "LOW");
                parser = getResources().getXml(R.xml.shapes_samsung);
                break;
            default:
                // Other densities, such as 420 or 560 dpi, read the XHIGH set above 260 dpi and the HIGH set below.
                parser = getResources().getXml(getResources().getDisplayMetrics().densityDpi > DisplayMetrics.DENSITY_260 ? R.xml.shapes : R.xml.shapes_samsung);
                break;
        }

        // A new list replaces any earlier one, so calling loadShape again rebuilds the shapes
        // rather than adding to them.
        shapes = new ArrayList<>();
        Shape shape = null;
        try
        {
            int eventType = parser.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT)
            {
                switch (eventType)
                {
                    case XmlPullParser.START_DOCUMENT:
                        // One scratch Shape is made at the document start and reused for every
                        // shape element, so a tag missing from a later element keeps the previous
                        // element's value.
                        shape = new Shape();
                        break;
                    case XmlPullParser.START_TAG:
                        // nextText() leaves the parser on the leaf's END_TAG, which parser.next()
                        // at the loop's end steps past, so the END_TAG case only sees container
                        // tags such as shape.
                        String name = parser.getName();

                        if(name == "shapes")
                        {

                        }
                        else if(name.equals("shape"))
                        {

                        }
                        else if(name.equalsIgnoreCase("id"))
                        {
                            shape.setId(parser.nextText());
                        }
                        else if(name.equalsIgnoreCase("name"))
                        {
                            shape.setTitle(parser.nextText());
                        }
                        else if(name.equalsIgnoreCase("point1"))
                        {
                            shape.setPoint1(parser.nextText());
                        }
                        else if(name.equalsIgnoreCase("point2"))
                        {
                            shape.setPoint2(parser.nextText());
                        }
                        else if(name.equalsIgnoreCase("point3"))
                        {
                            shape.setPoint3(parser.nextText());
                        }
                        else if(name.equalsIgnoreCase("image"))
                        {
                            shape.setImage(parser.nextText());
                        }
                        break;
                    case XmlPullParser.END_TAG:
                        if(parser.getName().equalsIgnoreCase("shape"))
                        {
                            // A fresh Shape is copied from the scratch one at each closing shape
                            // tag, so the list holds separate objects.
                            shapes.add(new Shape(shape.getTitle(), shape.getId(), shape.point1, shape.point2, shape.point3, shape.getImage()));
                        }
                        break;
                }
                eventType = parser.next();
            }
        }
        catch (Exception e)
        {
            // A parse or I/O error stops the loop; shapes keeps the entries added before it.
            Log.e("XML Error : ", e.getMessage());
        }
    }

    /**
     * One outline entry from the XML: an id matched against product.shape, a title, three dp point
     * strings read by setImage, and a drawable name.
     */
    public class Shape
    {
        private String title;
        private String id;
        private String point1;
        private String point2;
        private String point3;
        private String image;

        public Shape()
        {
        }

        public Shape(String title, String id, String p1, String p2, String p3, String image)
        {
            this.setTitle(title);
            this.setId(id);
            this.setPoint1(p1);
            this.setPoint2(p2);
            this.setPoint3(p3);
            this.setImage(image);
        }

        public String getTitle()
        {
            return title;
        }

        public String getId()
        {
            return id;
        }

        public String getPoint1()
        {
            return point1;
        }

        public String getPoint2()
        {
            return point2;
        }

        public String getPoint3()
        {
            return point3;
        }

        public String getImage()
        {
            return image;
        }

        public int getDrawableImage()
        {
            // Resolves the drawable by name at run time; Resources.getIdentifier returns 0 when no
            // such drawable exists, which callers treat as no shape.
            int imageResource = getResources().getIdentifier("drawable/" + image, null, getPackageName());
            return imageResource;
        }

        @Override
        public String toString()
        {
            return getTitle();
        }

        public void setTitle(String title)
        {
            this.title = title;
        }

        public void setId(String id)
        {
            this.id = id;
        }

        public void setPoint1(String point1)
        {
            this.point1 = point1;
        }

        public void setPoint2(String point2)
        {
            this.point2 = point2;
        }

        public void setPoint3(String point3)
        {
            this.point3 = point3;
        }

        public void setImage(String image)
        {
            this.image = image;
        }
    }

    /**
     * Looks up a product by vendor_item.item_no with a bound parameter. When several rows match,
     * the loop leaves the last row's values in the fields; when none match, product_name stays ""
     * and the scan frame shows a not-found message.
     */
    private void FindProductByItemNo(String item_no)
    {
        String product_name = "", size = "", category = "";
        DB db = new DB(getBaseContext());
        db.open();

        Cursor c = db.getDb().rawQuery("select product.product_name, size.size_name, category_name, product.id, product.price, bottle_on_hand_qty, case_on_hand_qty, product.shape from "
            + " product left join size on size.id = product.size "
            + " left join category on category.id = product.category "
            + " left join vendor_item on vendor_item.product_id = product.id "
            + " where vendor_item.item_no = ?", new String[] { item_no });

        if (c.moveToFirst())
        {
            do
            {
                product_name = c.getString(0);
                size = c.getString(1);
                category = c.getString(2);
                product_id = c.getString(3);
                product_price = c.getString(4);
                // product_cat repeats the category_name column; displayProduct reads it.
                product_cat = c.getString(2);
                // Column 7 is product.shape; columns 5 and 6, the on-hand quantities, are selected
                // but not read.
                selected_shape_id = c.getString(7);
            }while(c.moveToNext());
        }
        c.close();
        db.close();

        if(!product_name.equals(""))
        {
            // The entry views are shown and the label set before displayProduct picks the picture.
            ctlFrameHide(true);

            TextView txtView = (TextView)findViewById(R.id.textView);
            txtView.setText("Product: " + product_name + ", " + size + ", " + category);

            displayProduct();
        }
        else
        {
            ctlFrameHide(false);
            TextView txtView = (TextView) findViewById(R.id.textView);
            txtView.setVisibility(View.VISIBLE);
            txtView.setText("You have no product tagged with this item no " + item_no +
                ". Please check product entry page again.");
        }
    }

    /**
     * Same query and result handling as FindProductByItemNo, keyed on product.id from the
     * autocomplete pick.
     */
    private void FindProductByPID(String pID)
    {
        String product_name = "", size = "", category = "";
        DB db = new DB(getBaseContext());
        db.open();

        Cursor c = db.getDb().rawQuery("select product.product_name, size.size_name, category_name, product.id, product.price, bottle_on_hand_qty, case_on_hand_qty, product.shape from "
            + " product left join size on size.id = product.size "
            + " left join category on category.id = product.category "
            + " where product.id = " + pID, null);

        if (c.moveToFirst())
        {
            do
            {
                product_name = c.getString(0);
                size = c.getString(1);
                category = c.getString(2);
                product_id = c.getString(3);
                product_price = c.getString(4);
                product_cat = c.getString(2);
                selected_shape_id = c.getString(7);
            }while(c.moveToNext());
        }
        c.close();
        db.close();

        if(!product_name.equals(""))
        {
            ctlFrameHide(true);

            TextView txtView = (TextView)findViewById(R.id.textView);
            txtView.setText("Product: " + product_name + ", " + size + ", " + category);

            displayProduct();
        }
        else
        {
            ctlFrameHide(false);
            TextView txtView = (TextView) findViewById(R.id.textView);
            txtView.setVisibility(View.VISIBLE);
            txtView.setText("You have no product tagged with this product name. Please check product entry page again.");
        }
    }

    /**
     * Same query and result handling as the other lookups, matching the barcode column with a
     * bound parameter; used for Enter in the search box and for scanner results.
     */
    private void FindProductByBarcode(String barcode)
    {
        String product_name = "", size = "", category = "";
        DB db = new DB(getBaseContext());
        db.open();

        Cursor c = db.getDb().rawQuery("select product.product_name, size.size_name, category_name, product.id, product.price, bottle_on_hand_qty, case_on_hand_qty, product.shape from "
            + " product left join size on size.id = product.size "
            + " left join category on category.id = product.category "
            + " where barcode = ?", new String[] { barcode });

        if (c.moveToFirst())
        {
            do
            {
                product_name = c.getString(0);
                size = c.getString(1);
                category = c.getString(2);
                product_id = c.getString(3);
                product_price = c.getString(4);
                product_cat = c.getString(2);
                selected_shape_id = c.getString(7);
            }while(c.moveToNext());
        }
        c.close();
        db.close();

        if(!product_name.equals(""))
        {
            ctlFrameHide(true);

            TextView txtView = (TextView)findViewById(R.id.textView);
            txtView.setText("Product: " + product_name + ", " + size + ", " + category);

            displayProduct();
        }
        else
        {
            ctlFrameHide(false);
            TextView txtView = (TextView) findViewById(R.id.textView);
            txtView.setVisibility(View.VISIBLE);
            txtView.setText("You have no product tagged with this barcode " + barcode +
                ". Please check product entry page again.");
        }
    }

    /**
     * The scan result arrives later in onActivityResult under request code rc; the focus change to
     * Next happens right away, before any scan.
     */
    public void scanBarcodeFrontCamera()
    {
        Intent ci = new Intent(this, CameraTestActivity.class);
        startActivityForResult(ci, rc);

        Button nxt = (Button) findViewById(R.id.btnNext);
        nxt.requestFocus();
    }

    /**
     * Writes a whole number into txtQty, replacing any fraction set by setImage.
     */
    public void calc(int qty)
    {
        EditText txtQty = (EditText)findViewById(R.id.txtQty);
        if(txtQty != null)
            txtQty.setText(Integer.toString(qty));
    }

    /**
     * Closes the screen without setting a result.
     */
    public void onCancelMenu(View v)
    {
        finish();
    }

    /**
     * Clears the current product and the form and returns to the scan frame; the "mode" extra is
     * blanked, so later reads of it no longer see "scan".
     */
    public void onCancel(View v)
    {
        product_id = "";
        selected_shape_id = "";
        selected_shape_img_res = 0;
        EditText txtBottle = (EditText) findViewById(R.id.txtBtl);
        txtBottle.setText("0");

        EditText txtCase = (EditText) findViewById(R.id.txtCas);
        txtCase.setText("");

        EditText txtQty = (EditText) findViewById(R.id.txtQty);
        txtQty.setText("0.0");

        AutoCompleteTextView textView = (AutoCompleteTextView) findViewById(R.id.txtFind);
        textView.setText("");

        getIntent().putExtra("mode", "");
        ctlFrameHide(false);
    }

    public void onCtlScan(View v)
    {
        scanBarcodeFrontCamera();
    }

    /**
     * Fills a dialog with all locations; picking a row stores its id and name as "location_id" and
     * "location_name" extras on this activity's intent, where onSave and onNext read the id.
     * Select and Cancel only close the dialog.
     */
    public void onLocation(View v)
    {
        final Dialog myDialog = new Dialog(this,android.R.style.Theme_Dialog);
        myDialog.setContentView(R.layout.product_category);

        myDialog.setCancelable(true);
        myDialog.setTitle("Select Location");

        // loc_loadData shows "Select Location" as the activity's title; the inventory title comes
        // back when the dialog closes.
        final CharSequence title = getTitle();
        myDialog.setOnDismissListener(new DialogInterface.OnDismissListener()
        {
            @Override
            public void onDismiss(DialogInterface dialog)
            {
                setTitle(title);
            }
        });
        loc_MyAdapter loc_adapter = new loc_MyAdapter(this, loc_loadData());

        ListView loc_listView = (ListView) myDialog.findViewById(R.id.lvCategory);
        loc_listView.setAdapter(loc_adapter);

        loc_listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, final View view, int position, long id)
            {
                // The row's label and value TextViews, filled by loc_MyAdapter, are read back to
                // get the name and id.
                String _selected_locName = ((TextView) view.findViewById(R.id.label)).getText().toString();
                String _selected_loc = ((TextView) view.findViewById(R.id.value)).getText().toString();

                // The dialog closes before the extras are written; its dismiss listener restores
                // the title.
                myDialog.cancel();

                if (_selected_loc != "")
                {
                    Toast.makeText(getBaseContext(), "loc clicked." + _selected_loc, Toast.LENGTH_LONG).show();
                    getIntent().putExtra("location_id", _selected_loc);
                    getIntent().putExtra("location_name", _selected_locName);
                }
            }
        });

        final Button select  = (Button) myDialog.findViewById(R.id.btnSelect);
        final Button cancel  = (Button) myDialog.findViewById(R.id.btnCancel);

        myDialog.show();

        select.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                myDialog.cancel();
            }
        });

        cancel.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                myDialog.cancel();
            }
        });
    }

    /**
     * Only a pick from the autocomplete list triggers a lookup; typed text without a pick shows
     * the not-found message.
     */
    public void onClickFind(View v)
    {
        if(!selected_pd.equals(""))
        {
            FindProductByPID(selected_pd.trim());
            // Cleared after the lookup, so a second press without a new pick shows the message.
            selected_pd = "";
            AutoCompleteTextView textView = (AutoCompleteTextView) findViewById(R.id.txtFind);
            textView.setText("");
        }
        else
        {
            ctlFrameHide(false);
            TextView txtView = (TextView) findViewById(R.id.textView);
            txtView.setVisibility(View.VISIBLE);
            txtView.setText("You have no product tagged with this product name. Please check product entry page again.");
        }
    }

    /**
     * Saves the counts for the current product, then clears the inputs, product_id and shape id
     * but stays on the entry view with the same picture. Nothing happens when product_id is empty,
     * the intent has no extras, or location_id is empty.
     */
    public void onSave(View v)
    {
        if(!product_id.equals(""))
        {
            Bundle extras = getIntent().getExtras();
            if (extras != null)
            {
                EditText txtBottle = (EditText) findViewById(R.id.txtBtl);
                EditText txtCase = (EditText) findViewById(R.id.txtCas);
                EditText txtQty = (EditText) findViewById(R.id.txtQty);

                if(!product_id.equals("") && !extras.getString("location_id").equals(""))
                {
                    DB db = new DB(getBaseContext());
                    db.open();

                    String dt_time = extras.getString("dt");

                    // Parsing and re-formatting with the same pattern normalises the "dt" extra,
                    // for example by zero-padding a single-digit month or day; when parsing fails,
                    // dt_time keeps the raw extra.
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
                    Calendar c = Calendar.getInstance();
                    try
                    {
                        c.setTime(sdf.parse(dt_time));
                        dt_time = sdf.format(c.getTime());
                    }
                    catch (ParseException e)
                    {
                        e.printStackTrace();
                    }

                    // getVal turns text that doesn't parse into 0, so a row is skipped only when
                    // both counts parse as negative numbers: bottles "-1" with an empty case box
                    // still saves, since "" counts as 0.
                    if(getVal(txtBottle.getText().toString()) >= 0 ||
                        getVal(txtCase.getText().toString()) >= 0)
                    {
                        // A result above 0 from InsertInventory counts as success; only then are
                        // on-hand quantities updated, with the raw text of both boxes.
                        if(db.InsertInventory(this, product_id, extras.getString("location_id"),
                            txtBottle.getText().toString(), txtCase.getText().toString(), txtQty.getText().toString(), dt_time) > 0)
                        {
                            db.UpdateProductOnHandQty(this, product_id, txtBottle.getText().toString(), txtCase.getText().toString());
                            product_id = "";
                            selected_shape_id = "";
                            EditText txtBtl = (EditText) findViewById(R.id.txtBtl);
                            txtBtl.setText("0");

                            EditText txtCas = (EditText) findViewById(R.id.txtCas);
                            txtCas.setText("");

                            EditText txtQ = (EditText) findViewById(R.id.txtQty);
                            txtQ.setText("0.0");

                            Toast.makeText(getBaseContext(), "Record saved.", Toast.LENGTH_SHORT).show();
                        }
                        else
                        {
                            Toast.makeText(getBaseContext(), "Record not saved.", Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            }
        }
    }

    /**
     * Returns 0 for text that isn't a number, including empty text.
     */
    private Double getVal(String txt)
    {
        Double nb = 0d;
        try
        {
            nb = Double.parseDouble(txt);
            Log.d("NB ", nb + "");
        }
        catch (NumberFormatException e)
        {
        }

        return nb;
    }

    /**
     * Saves as onSave does when a product and location are set, then always resets the product,
     * shape and form and returns to the scan frame, so Next with no product just clears the
     * screen.
     */
    public void onNext(View v)
    {
        if(!product_id.equals(""))
        {
            Bundle extras = getIntent().getExtras();
            if (extras == null)
                return;

            EditText txtBottle = (EditText) findViewById(R.id.txtBtl);
            EditText txtCase = (EditText) findViewById(R.id.txtCas);
            EditText txtQty = (EditText) findViewById(R.id.txtQty);

            if(!product_id.equals("") && !extras.getString("location_id").equals(""))
            {
                DB db = new DB(getBaseContext());
                db.open();

                String dt_time = extras.getString("dt");

                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
                Calendar c = Calendar.getInstance();
                try
                {
                    c.setTime(sdf.parse(dt_time));
                    dt_time = sdf.format(c.getTime());
                }
                catch (ParseException e)
                {
                    e.printStackTrace();
                }

                if(getVal(txtBottle.getText().toString()) >= 0 ||
                    getVal(txtCase.getText().toString()) >= 0)
                {
                    if(db.InsertInventory(this, product_id, extras.getString("location_id"),
                        txtBottle.getText().toString(), txtCase.getText().toString(), txtQty.getText().toString(), dt_time) > 0)
                    {
                        db.UpdateProductOnHandQty(this, product_id, txtBottle.getText().toString(), txtCase.getText().toString());
                        product_id = "";
                        EditText txtBtl = (EditText) findViewById(R.id.txtBtl);
                        txtBtl.setText("0");

                        EditText txtCas = (EditText) findViewById(R.id.txtCas);
                        txtCas.setText("");

                        EditText txtQ = (EditText) findViewById(R.id.txtQty);
                        txtQ.setText("0.0");

                        Toast.makeText(getBaseContext(), "Record saved.", Toast.LENGTH_SHORT).show();
                    }
                    else
                    {
                        Toast.makeText(getBaseContext(), "Record not saved.", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        }

        product_id = "";
        selected_shape_id = "";
        selected_shape_img_res = 0;
        EditText txtBottle = (EditText) findViewById(R.id.txtBtl);
        txtBottle.setText("0");

        EditText txtCase = (EditText) findViewById(R.id.txtCas);
        txtCase.setText("");

        EditText txtQty = (EditText) findViewById(R.id.txtQty);
        txtQty.setText("0.0");

        AutoCompleteTextView textView = (AutoCompleteTextView) findViewById(R.id.txtFind);
        textView.setText("");

        getIntent().putExtra("mode", "");
        ctlFrameHide(false);
    }

    /**
     * true shows the product-entry views (layout, inputs, texts, picture and label) and hides the
     * ctlCenter frame; false does the opposite. Every view is looked up on each call.
     */
    public void ctlFrameHide(Boolean bol)
    {
        //layout main
        FrameLayout mainLayout = (FrameLayout) findViewById(R.id.ctlCenter);
        LinearLayout layout = (LinearLayout)findViewById(R.id.linearLayout);
        LinearLayout inputs = (LinearLayout)findViewById(R.id.inputs);
        LinearLayout texts = (LinearLayout)findViewById(R.id.texts);
        ImageView img = (ImageView)findViewById(R.id.img);
        TextView txtView = (TextView)findViewById(R.id.textView);

        if(bol)
        {
            mainLayout.setVisibility(View.GONE);
            layout.setVisibility(View.VISIBLE);
            inputs.setVisibility(View.VISIBLE);
            texts.setVisibility(View.VISIBLE);
            img.setVisibility(View.VISIBLE);
            txtView.setVisibility(View.VISIBLE);
        }
        else
        {
            mainLayout.setVisibility(View.VISIBLE);
            layout.setVisibility(View.GONE);
            inputs.setVisibility(View.GONE);
            texts.setVisibility(View.GONE);
            img.setVisibility(View.GONE);
            txtView.setVisibility(View.GONE);
        }
    }

    /**
     * A location row: name from column 1 and id from column 0 of the location table.
     */
    public class loc_Item
    {
        private String title;
        private String id;

        public loc_Item(String title, String id)
        {
            this.title = title;
            this.id = id;
        }

        public String getTitle()
        {
            return title;
        }

        public String getId()
        {
            return id;
        }
    }

    /**
     * Reads every location row, taking column 0 as the id and column 1 as the name, so it depends
     * on the location table's column order.
     */
    private ArrayList<loc_Item> loc_loadData()
    {
        ArrayList<loc_Item> items = new ArrayList<>();
        DB db = new DB(this);
        db.open();

        TextView txt = (TextView) this.getWindow().getDecorView().findViewById(R.id.textView);
        // The title only changes when the activity's layout contains the product label view.
        if (txt != null)
        {
            this.setTitle("Select Location");
        }

        Cursor c = db.getDb().rawQuery("select * from location", null);
        if (c.moveToFirst())
        {
            do
            {
                items.add(new loc_Item(c.getString(1),c.getString(0)));
            }while(c.moveToNext());
        }
        c.close();
        db.close();

        return items;
    }

    /**
     * Each row inflates a new category layout without reusing convertView, shows the name in label
     * and the id in value, and hides the layout's container part.
     */
    public class loc_MyAdapter extends ArrayAdapter
    {
        private final Context context;
        private final ArrayList<loc_Item> itemsArrayList;
        boolean ret = false;

        public loc_MyAdapter(Context context, ArrayList<loc_Item> itemsArrayList)
        {
            super(context, R.layout.category, itemsArrayList);
            this.context = context;
            this.itemsArrayList = itemsArrayList;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View rowView = inflater.inflate(R.layout.category, parent, false);

            TextView labelView = (TextView) rowView.findViewById(R.id.label);
            TextView valueView = (TextView) rowView.findViewById(R.id.value);

            labelView.setText(itemsArrayList.get(position).getTitle());
            valueView.setText(itemsArrayList.get(position).getId());

            LinearLayout container = (LinearLayout) rowView.findViewById(R.id.container);
            container.setVisibility(View.GONE);

            return rowView;
        }
    }

    /*
         * ===================================================================================================================
         * ------------------------------------ TEXTVIEW :: SEARCH PRODUCT CATEGORY ---------------------------------------------------
         * ===================================================================================================================
         * */

    public class pd_List
    {
        /**
         * title is the product name, id the product.id that reaches FindProductByPID through
         * selected_pd, and size the size name, which is null for products with no size row because
         * of the left join.
         */
        private String title;
        private String id;
        private String size;

        public pd_List(String title, String id, String size)
        {
            this.title = title;
            this.id = id;
            this.size = size;
        }

        public String getTitle()
        {
            return title;
        }

        public String getId()
        {
            return id;
        }

        public String getSize()
        {
            return size;
        }

        /**
         * The ArrayAdapter in onCreate shows and filters on this text, so changing it changes what
         * users must type to match; a null size prints as "null".
         */
        @Override
        public String toString()
        {
            return title + ", " + size;
        }

        public String getText1()
        {
            return title;
        }

        public String getText2()
        {
            return size;
        }

        public void setTitle(String val)
        {
            this.title = val;
        }

        public void setSize(String val)
        {
            this.size = val;
        }

        public void setId(String val)
        {
            this.id = val;
        }
    }

    /**
     * Lists every product with its size name; column 1 becomes the title and column 0 the id.
     */
    public ArrayList<pd_List> pd_loadData()
    {
        ArrayList<pd_List> items = new ArrayList<>();
        DB db = new DB(this);
        db.open();

        Cursor c = db.getDb().rawQuery("select product.id, product.product_name, size.size_name from product left join size on size.id = product.size", null);
        if (c.moveToFirst())
        {
            do
            {
                items.add(new pd_List(c.getString(1),c.getString(0),c.getString(2)));
            }while(c.moveToNext());
        }
        c.close();
        db.close();

        return items;
    }

    /**
     * Shows name, size and id in a search_product_list row, inflating a new row on each call.
     */
    public class pd_MyAdapter extends ArrayAdapter
    {
        private final Context context;
        private final ArrayList<pd_List> itemsArrayList;
        LayoutInflater inflater;
        boolean ret = false;

        public pd_MyAdapter(Context context, ArrayList<pd_List> itemsArrayList)
        {
            super(context, R.layout.search_product_list, itemsArrayList);
            this.context = context;
            this.itemsArrayList = itemsArrayList;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View rowView = inflater.inflate(R.layout.search_product_list, parent, false);

            TextView product_nameView = (TextView) rowView.findViewById(R.id.product_name);
            TextView product_sizeView = (TextView) rowView.findViewById(R.id.product_size);
            TextView labelIDView = (TextView) rowView.findViewById(R.id.value);

            product_nameView.setText(itemsArrayList.get(position).getTitle());
            product_sizeView.setText(itemsArrayList.get(position).getSize());
            labelIDView.setText(itemsArrayList.get(position).getId());

            return rowView;
        }
    }

}
