/*
 * Builds one two-line row for each usable config entry, with urls filled in the same order as
 * rows, so a tapped position indexes both lists.
 */
package com.zalvonex.main;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.zalvonex.love.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The bonus-apps screen: the publisher's apps from the PUB.LocalAds entries (URL, title, message);
 * a tap opens the entry's URL.
 */
public class BonusAppsActivity extends BaseActivity {
	public List<String> urls = new ArrayList<String>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		List<String> rows = new ArrayList<String>();
		// Checks keys PUB.LocalAds0 through PUB.LocalAds10, eleven in all, and skips any missing
		// key.
		for (int i = 0; i <= 10; i++) {
			String value = app.getConfigString("PUB.LocalAds" + i);
			if (value != null) {
				// The split makes at most four parts, so any further tabs stay in the fourth.
				// Entries with fewer than three fields are dropped, e.g. "url\ttitle" gives no
				// row.
				String[] values = value.split("\t", 4);
				if (values.length >= 3) {
					urls.add(values[0]);
					rows.add(values[1] + "\n" + values[2]);
				}
			}
		}
		ListView list = new ListView(this);
		list.setAdapter(new ArrayAdapter<String>(this, R.layout.category_row, rows));
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				app.logEvent("ACTION/BonusApps/" + urls.get(position).replaceAll("://", ":"));
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(urls.get(position))));
			}
		});
		setContentView(list);
	}
}
