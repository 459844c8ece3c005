package com.garverix.baidu;

import android.app.Activity;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

/**
 * The device's getParent(): an activity embedded by an ActivityGroup has the group as parent.
 * Robolectric's shadow answers only a parent set by a test, so this one falls back to the parent the
 * framework attached.
 */
@Implements(Activity.class)
public class EmbeddedActivityParent extends ShadowActivity {
	@RealObject
	private Activity real;

	@Implementation
	@Override
	protected Activity getParent() {
		Activity parent = super.getParent();
		// A parent set by a test wins. Otherwise the framework's own mParent is returned, which
		// may also be null.
		return parent != null ? parent : ReflectionHelpers.<Activity>getField(real, "mParent");
	}
}
