/*
 * Helpers that put subscripted pCO2 and HCO3 labels with units into a TextView, and add
 * underlining to its existing paint flags.
 */
package com.ixvavel.equacidobase.Utils;

import android.graphics.Paint;
import android.text.Html;
import android.widget.TextView;

public class TextViewUtils {
	
	public static void SetPCO2Label(TextView tv) {
		// The two nested small tags shrink the subscript digit twice inside the sub tag.
		tv.setText(Html.fromHtml("pCO<sub><small><small>2</small></small></sub> (mmHg)"));
	}
	
	public static void SetHCO3Label(TextView tv) {
		tv.setText(Html.fromHtml("HCO<sub><small><small>3</small></small></sub> (mEq/l)"));
	}

	public static void SetUnderline(TextView tv){
		tv.setPaintFlags(tv.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
	}

}
