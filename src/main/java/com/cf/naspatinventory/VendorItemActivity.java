package com.cf.naspatinventory;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

public class VendorItemActivity extends Activity {

    private Context pbcon;
    VendorItemAdapter adapter;
    ArrayList<VendorItem> arrayOfVendorItem = new ArrayList<VendorItem>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vendor_item);

        pbcon = this;
        adapter = new VendorItemAdapter(this, arrayOfVendorItem);
        ListView listView = (ListView) findViewById(R.id.lvVendorItem);
        listView.setAdapter(adapter);
    }

    /**
     * The public (View) signature is the one android:onClick handlers require.
     */
    public void onAdd(View v){

        VendorItem newVI = new VendorItem("Sample Item", "Example Vendor", "1");
        adapter.add(newVI);

    }

    public void onClose(View v){
        finish();
    }

    public void onSave(View v){

        finish();
    }

    /**
     * A non-static inner class, so each instance needs an enclosing activity.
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

    public class VendorItemAdapter extends ArrayAdapter<VendorItem> {
        public VendorItemAdapter(Context context, ArrayList<VendorItem> vitem) {
            // Resource 0 is never used because getView inflates vendor_item_list itself.
            super(context, 0, vitem);
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            // Get the data item for this position
            VendorItem vi = getItem(position);

            // Check if an existing view is being reused, otherwise inflate the view
            if (convertView == null) {
                // Pass false for attachToRoot: the ListView adds the row itself, and parent only
                // supplies layout params.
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

            // A new listener is set each time, since convertView may be a recycled row still
            // holding a listener for another position.
            btnDelete.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    // position is the one this row was bound at. Because the listener is replaced
                    // on every bind, a recycled row always deletes the item it currently shows.
                    adapter.remove(adapter.getItem(position));
                    adapter.notifyDataSetChanged();

                }
             });

            // Return the completed view to render on screen
            return convertView;
        }
    }


}
