package com.cyromex.attstadium.android.utils.validation;

import android.text.TextUtils;
import android.widget.EditText;

/**
 * Bounds are inclusive. With min 3 and max 10, "ab" fails and "abc" passes.
 */
public class LengthValidationRule extends AbsValidationRule<EditText> {

	/**
	 * If set to zero then empty fields are valid.  -1 means no max.
	 */
	private int mMax = 0;

	/**
	 * If set to zero then empty fields are valid.  -1 means no min.
	 */
	private int mMin = 0;

	public LengthValidationRule(EditText view, String message, int min, int max) {
		super(view, message);
		mMin = min;
		mMax = max;
	}

	@Override
	public boolean checkIfValid() {
		String content = getView().getText().toString();

		boolean minOkay = true;
		boolean maxOkay = true;

		// -1 skips the min check; 0 lets empty text pass it; otherwise length must be at least
		// mMin.
		if (mMin > -1) {
			if (mMin > 0 && TextUtils.isEmpty(content)) {
				minOkay = false;
			} else {
				minOkay = content.length() >= mMin ? true : false;
			}
		}

		if (mMax > -1) {
			if (mMax > 0 && TextUtils.isEmpty(content)) {
				maxOkay = true;
			} else {
				maxOkay = content.length() <= mMax ? true : false;
			}
		}

		return minOkay && maxOkay;
	}

}
