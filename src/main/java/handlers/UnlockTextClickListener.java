package handlers;

import com.zalvonex.collection.CollectionActivity;

// The unlock label does what the unlock icon does.
public class UnlockTextClickListener extends UnlockIconClickListener {
	public UnlockTextClickListener(CollectionActivity activity) {
		super(activity);
	}
}
