/*
 * Starts the collection screen under Robolectric, prints its title and every category to standard
 * output, and checks that the first category is "Red Roses".
 */
package com.zalvonex.collection;

import static org.junit.Assert.assertEquals;

import android.widget.ListView;
import android.widget.TextView;

import com.zalvonex.TestSupport;
import com.zalvonex.love.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest extends TestSupport {
	@Test
	public void mainScreenListsCategories() {
		CollectionActivity act = Robolectric.buildActivity(CollectionActivity.class).setup().get();
		ListView list = act.findViewById(R.id.category_list);
		// The list is read only after waitFor has seen an adapter on it, because calling
		// getAdapter before that could return null.
		waitFor(() -> list.getAdapter() != null);
		System.out.println("Main screen: " + ((TextView) act.findViewById(R.id.main_title)).getText());
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			System.out.println("  " + list.getAdapter().getItem(i));
		}
		assertEquals("Red Roses", list.getAdapter().getItem(0));
	}
}
