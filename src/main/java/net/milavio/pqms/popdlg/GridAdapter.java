/*
 * Adapts a list of vehicle model row maps to two-column rows, filling one text view with MODEL_CD
 * and the other with MODEL_NM. setData replaces the backing list and redraws, which is how the
 * model search dialog shows filtered results, while setSelectedItem and getSelectedItem keep and
 * resolve a chosen index.
 */
package net.milavio.pqms.popdlg;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

import net.milavio.pqms.R;

public class GridAdapter extends BaseAdapter{
	LayoutInflater inflater;
	ArrayList<HashMap<String, String>> datatable;
	public int listCount = 0;
	/**
	 * -1 means nothing is chosen, so setSelectedItem must be called with a valid index before
	 * getSelectedItem.
	 */
	int selectedPosition = -1;
	boolean selectAble = true;
	boolean checkable = false;
	String mWorkKind;
	
	public GridAdapter(ArrayList<HashMap<String, String>> datatable, Context c){
		super();
		this.datatable = datatable;
		this.inflater = (LayoutInflater) c.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public void setData(ArrayList<HashMap<String, String>> datatable) {
		// The adapter keeps the given list object itself, so later changes to it show up on the
		// next redraw.
		this.datatable = datatable;
		notifyDataSetChanged();
	}
	
	@Override
	public int getCount() {
		return datatable.size();
	}

	@Override
	public HashMap<String, String> getItem(int position) {
		return datatable.get(position);
	}

	public HashMap<String, String> getSelectedItem() {
		HashMap<String, String> item = datatable.get(selectedPosition);
		return item;
	}

	public int getSelectedPosition() {
		return selectedPosition;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public void setSelectedItem(int positon) {
		selectedPosition = positon;
	}

	@Override
	public View getView(int position, View convertview, ViewGroup list) {
		// Rows are recycled, so both columns are rewritten on every call and no stale text
		// remains.
		if (convertview == null) {
				convertview = inflater.inflate(R.layout.table_row_vin_model, list, false);
		} 
		((TextView) convertview.findViewById(R.id.tbx_model_cd)).setText(datatable.get(position).get("MODEL_CD"));
		((TextView) convertview.findViewById(R.id.tbx_model_nm)).setText(datatable.get(position).get("MODEL_NM"));

		return convertview;
	}
}
