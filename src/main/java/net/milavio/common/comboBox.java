package net.milavio.common;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * A Spinner over row maps: it shows one key of each row and selects by the value of another.
 */
public class comboBox extends Spinner {
	ArrayList<String> values = new ArrayList<String>();

	public comboBox(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setComboBox(String textKey, String valueKey, ArrayList<HashMap<String, String>> rows) {
		ArrayList<String> texts = new ArrayList<String>();
		values.clear();
		for (HashMap<String, String> row : rows) {
			texts.add(row.get(textKey));
			values.add(row.get(valueKey));
		}
		setAdapter(new ArrayAdapter<String>(getContext(), android.R.layout.simple_spinner_item, texts));
	}

	public void setSelectedValue(String value) {
		if (values.contains(value)) {
			setSelection(values.indexOf(value));
		}
	}

	/** The selected row's value, null when nothing is selected. */
	public String getSelectedValue() {
		int position = getSelectedItemPosition();
		return position < 0 ? null : values.get(position);
	}
}
