package handlers;

import android.content.Context;

import com.zalvonex.collection.CollectionActivity;

// The label does what the icon beside it does.
public class FavoritesTextClickListener extends FavoritesIconClickListener {
	public FavoritesTextClickListener(Context context, CollectionActivity activity) {
		super(context, activity);
	}
}
