package com.garverix.baidu;

import android.view.View;
import android.widget.ZoomButtonsController;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/**
 * The device's zoom buttons: Robolectric's own shadow leaves the controller unbuilt (its buttons
 * null), which a device never does; this one lets the framework's constructor run.
 */
@Implements(ZoomButtonsController.class)
public class RealZoomButtonsController {
	/**
	 * Robolectric injects the controller being constructed.
	 */
	@RealObject
	private ZoomButtonsController real;

	@Implementation
	protected void __constructor__(View ownerView) {
		// Runs the framework's View constructor on it, so the zoom controls and their buttons
		// exist.
		Shadow.invokeConstructor(ZoomButtonsController.class, real, ClassParameter.from(View.class, ownerView));
	}
}
