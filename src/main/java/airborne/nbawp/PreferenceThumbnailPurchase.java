/*
 * A Preference subclass that adds no behavior; each constructor only forwards its arguments to the
 * matching Preference constructor, so the type can be named in preference XML.
 */
package airborne.nbawp;

import android.content.Context;
import android.preference.Preference;
import android.util.AttributeSet;

public class PreferenceThumbnailPurchase extends Preference{

	public PreferenceThumbnailPurchase(Context context) {
		super(context);
	}

	public PreferenceThumbnailPurchase(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public PreferenceThumbnailPurchase(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
}
