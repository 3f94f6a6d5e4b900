/*
 * Places and opens an eyeshot popup. The popup is filled first so its measured size is known. The
 * item's map position is then projected to screen coordinates with the matrix, and a horizontal
 * offset and an above or below mode are chosen inside the region.
 */
package com.weltazo.wflibrary.map;

import android.graphics.Matrix;
import android.graphics.Rect;

import com.weltazo.wflibrary.content.EyeshotItem;

public class EyeshotPopupController {

	private static final String TAG = EyeshotPopupController.class.getSimpleName();

	public static void showPopup(EyeshotItem item, EyeshotPopup popup, Matrix matrix, Rect region) {
		popup.hide();
		popup.setEyeshot(item);

		int offsetX = 0, anchorX = 0;
		int width = popup.getMeasuredWidth(), height = popup.getMeasuredHeight();

		float xy[] = new float[] { item.getPosition().x, item.getPosition().y };

		matrix.mapPoints(xy);

		// Keep the popup inside the region horizontally
		final float halfWidth = width / 2f;
		if (region.right - xy[0] < halfWidth) {
			// Near the right edge the popup's right side aligns with region.right, and anchorX is
			// always -offsetX; for example, width 200, x 950 and right 1000 give offset -150 and a
			// tip at 150.
			offsetX = (int) (-halfWidth - halfWidth + region.right - xy[0]);
			anchorX = (int) (halfWidth + halfWidth - region.right + xy[0]);

		} else if (xy[0] - region.left < halfWidth) {
			offsetX = (int) (region.left - xy[0]);
			anchorX = (int) (xy[0] - region.left);

		} else {
			offsetX = (int) -halfWidth;
			anchorX = (int) halfWidth;
		}

		// The popup goes above the point only if it and its gap fit below region.top.
		boolean modeAbove = xy[1] - height - popup.getAnchorOffset() > region.top;

		popup.setPosition(modeAbove ? EyeshotPopup.MODE_ABOVE : EyeshotPopup.MODE_BELOW, anchorX, offsetX);
		// show() sets showRequested, so the hide fade started above does not clear the new
		// content.
		popup.show();
	}

}
