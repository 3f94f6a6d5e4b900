/*
 * Gson model for a question's answer choices, filled from the JSON keys 1 to 4; it exposes no
 * accessors.
 */
package com.cyromex.attstadium.android.io.api.models;

import com.google.gson.annotations.SerializedName;

public class Answer {
		
		@SerializedName("1")
		private String mFristOption;
		
		@SerializedName("2")
		private String mSecondOption;
		
		@SerializedName("3")
		private String mThirdOption;
		
		@SerializedName("4")
		private String mFourthOption;

}
