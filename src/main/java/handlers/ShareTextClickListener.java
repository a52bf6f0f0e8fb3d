package handlers;

import android.content.Context;

import com.zalvonex.collection.CollectionActivity;

// The label does what the icon beside it does.
public class ShareTextClickListener extends ShareIconClickListener {
	public ShareTextClickListener(Context context, CollectionActivity activity) {
		super(context, activity);
	}
}
