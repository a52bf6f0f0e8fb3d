package gallery;

import android.view.View;
import android.widget.TextView;

import com.zalvonex.collection.CollectionGalleryActivity;

// A tap on the popup's label clears its message.
public class StatusLabelClickListener implements View.OnClickListener {
	public CollectionGalleryActivity activity;

	public StatusLabelClickListener(CollectionGalleryActivity activity) {
		this.activity = activity;
	}

	public void onClick(View v) {
		((TextView) v).setText(" ");
	}
}
