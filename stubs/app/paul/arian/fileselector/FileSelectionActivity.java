/*
 * Stand-in for the outside file-picker library paul.arian.fileselector, which no registry
 * serves. It does only what ImportProduct uses: it lists the files of the device's external
 * storage folder; a tap returns that file in a one-item ArrayList<File> under "upload" with
 * RESULT_OK; Back returns RESULT_CANCELED (an Activity's default result).
 */
package paul.arian.fileselector;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

public class FileSelectionActivity extends Activity {

	private File[] files;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle("Select File");
		files = Environment.getExternalStorageDirectory().listFiles();
		if (files == null) files = new File[0];
		Arrays.sort(files);
		ArrayList<String> names = new ArrayList<String>();
		for (File f : files) names.add(f.getName());

		ListView listView = new ListView(this);
		listView.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, names));
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				ArrayList<File> chosen = new ArrayList<File>();
				chosen.add(files[position]);
				Intent data = new Intent();
				data.putExtra("upload", chosen);
				setResult(RESULT_OK, data);
				finish();
			}
		});
		setContentView(listView);
	}
}
