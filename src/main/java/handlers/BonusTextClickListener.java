package handlers;

import android.content.Context;

import com.zalvonex.collection.CollectionActivity;

// The label does what the icon beside it does.
public class BonusTextClickListener extends BonusIconClickListener {
	public BonusTextClickListener(Context context, CollectionActivity activity) {
		super(context, activity);
	}
}
