package com.sap.support.connectivity.b1.rcso.util;

/**
 * Duration cell editor: a click opens DurationPicker, and the duration picked
 * ("Days: d Hours: h Minutes: m") becomes the cell's text.
 */
public class DurationEditor extends PickerEditor {

	@Override
	protected String pick() {
		return new DurationPicker(this).getDuration();
	}
}
