/*
 * Renders a maintenance checklist: every entry except the last becomes a row with a checkbox and
 * two text fields, and the last entry becomes a footer with a Complete button. Row edits are
 * written straight into the row maps of the list passed to the constructor, which getAllItem
 * returns. Complete sets a flag the caller reads with isComplete, and the footer is rebuilt
 * disabled from then on.
 */
package net.milavio.pqms.maintenance;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.SoundEffectConstants;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

import net.milavio.pqms.R;

public class MaintenanceAdapter extends BaseAdapter{
	LayoutInflater mInflater;
	Context mContext;
	ArrayList<HashMap<String, String>> mDataTable;

	private boolean mIsGalaxyTab = false;
	private boolean isComplete = false; // 체크리스트 작성후 Complete 처리 여부

	public MaintenanceAdapter(Context context, ArrayList<HashMap<String, String>> datatable, boolean isGalaxyTab)
	{
		super();
		Log.d("GSSHIN","MaintenanceAdapter Init");
		this.mContext = context;
		this.mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.mDataTable = datatable;
		this.mIsGalaxyTab = isGalaxyTab;
		Log.d("GSSHIN","MaintenanceAdapter End");
	}

	public ArrayList<HashMap<String, String>> getAllItem()
	{
		return this.mDataTable;
	}
	@Override
	public int getCount() {
		return mDataTable.size();
	}

	@Override
	public Object getItem(int position) {
		return mDataTable.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	public boolean isComplete() {
		return isComplete;
	}

	/**
	 * Empties the list object the constructor received, which the caller also holds, then redraws
	 * with no rows.
	 */
	public void refresh() {
		mDataTable.clear();
		notifyDataSetChanged();
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View itemLayout = null;
		// With five entries, positions 0 to 3 are checklist rows and position 4 is the footer,
		// whose map is not read; a one-entry list shows only the footer.
		final HashMap<String, String> rowData = mDataTable.get(position);

		// the last row is the footer with the Complete button
		if (position == getCount() - 1) {
			if(mIsGalaxyTab) {
				itemLayout = mInflater.inflate(R.layout.child_row2, null);
			} else {
				itemLayout = mInflater.inflate(R.layout.child_row2_other, null);
			}
			final Button complete = (Button) itemLayout.findViewById(R.id.complete);
			complete.setEnabled(!isComplete);
			complete.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					isComplete = true;
					complete.setEnabled(!isComplete);
					notifyDataSetChanged();
				}
			});
		} else  { 			
			// convertView is never reused, so each view and its listeners stay bound to a single
			// row map.
			itemLayout = mInflater.inflate(R.layout.item_maintenance, parent, false);
			
			if (rowData != null) {
				final CheckBox inspectionCheck = (CheckBox) itemLayout.findViewById(R.id.inspectionCheck);
				TextView itemList = (TextView) itemLayout.findViewById(R.id.itemList);
				final LinearLayout expandedDefectView = (LinearLayout) itemLayout.findViewById(R.id.expandedDefectView);
				EditText etFound = (EditText) itemLayout.findViewById(R.id.etFound);
				// The text is set before the watcher is attached, so filling the field does not
				// write the stored value back through the watcher.
				etFound.setText(rowData.get("FOUND"));
				etFound.addTextChangedListener(new TextWatcher(){
					@Override
					public void onTextChanged(CharSequence s, int start, int before, int count) {
						// Every keystroke stores the whole current text under FOUND in the row
						// map; ACTION below works the same way.
						rowData.put("FOUND", s.toString());
					}
					@Override
					public void beforeTextChanged(CharSequence s, int start, int count, int after) {
					}
					@Override
					public void afterTextChanged(Editable s) {
					}});
				EditText etAction = (EditText) itemLayout.findViewById(R.id.etAction);
				etAction.setText(rowData.get("ACTION"));
				etAction.addTextChangedListener(new TextWatcher(){
					@Override
					public void onTextChanged(CharSequence s, int start, int before, int count) {
						rowData.put("ACTION", s.toString());
					}
					@Override
					public void beforeTextChanged(CharSequence s, int start, int count, int after) {
					}
					@Override
					public void afterTextChanged(Editable s) {
					}});

				itemList.setText(rowData.get("ITEM_NM"));
				// Any value other than "N" shows the box checked, so "Y" and any other string both
				// count as checked.
				inspectionCheck.setChecked(rowData.get("IS_CHECKED").equals("N") ? false: true);
				if (inspectionCheck.isChecked()) {
					expandedDefectView.setVisibility(View.VISIBLE);
				}
				inspectionCheck.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						v.playSoundEffect(SoundEffectConstants.CLICK);
						
					}
				});	

				CompoundButton.OnCheckedChangeListener chHandler = new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView,	boolean isChecked) {
						if (buttonView.isChecked()) {
							rowData.put("IS_CHECKED", "Y");
							expandedDefectView.setVisibility(View.VISIBLE);
						} else {
							rowData.put("IS_CHECKED", "N");
							expandedDefectView.setVisibility(View.GONE);
						}
					}
				};
				// Attached after setChecked above, so restoring the saved state does not fire the
				// handler; from then on each toggle writes Y or N into IS_CHECKED and shows or
				// hides the defect fields.
				inspectionCheck.setOnCheckedChangeListener(chHandler);
			}
		}

		return itemLayout;
	}
}
