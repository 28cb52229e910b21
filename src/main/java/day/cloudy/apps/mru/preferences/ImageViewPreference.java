/*
 * A Preference that shows a Drawable in the view with ID image_view of its bound layout. The
 * drawable is kept in a field, and updateImageView applies it when the view exists. It runs from
 * both setImage and onBindView, so the image can be set before or after binding.
 */
package day.cloudy.apps.mru.preferences;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import day.cloudy.apps.mru.R;

public class ImageViewPreference extends Preference {
	private Drawable image;
	/**
	 * Holds the view from the latest bind and stays null until onBindView runs.
	 */
	private ImageView imageView;

	public ImageViewPreference(Context context) {
		this(context, null, android.R.attr.preferenceStyle);
	}

	public ImageViewPreference(Context context, AttributeSet attrs) {
		this(context, attrs, android.R.attr.preferenceStyle);
	}

	public ImageViewPreference(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	public void setImage(Drawable image) {
		this.image = image;
		updateImageView();
	}

	private void updateImageView() {
		if(imageView != null) {
			imageView.setImageDrawable(image);
		}
	}

	@Override protected void onBindView(View view) {
		super.onBindView(view);
		// If the layout has no image_view, this is null, and the image is only stored.
		imageView = view.findViewById(R.id.image_view);
		updateImageView();
	}
}
