/*
 * Subclasses TextView with only the XML-inflation constructor, adding no behavior of its own.
 */
package com.valtetor.flow.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class LcsFocusedtrue4TV extends TextView {

	public LcsFocusedtrue4TV(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
