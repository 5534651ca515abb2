/*
 * Shows a full-screen, searchable list of vehicle models and hands the tapped model's row map to a
 * callback. The data and VIN model travel through the fragment arguments so they survive
 * re-creation. The search field re-queries DBHelper on each keystroke and pushes the result into a
 * GridAdapter, which onResume binds to the list. A tap only reports and dismisses when a callback
 * is set, and after re-creation that requires setOnSelectModel.
 */
package net.milavio.pqms.popdlg;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.HashMap;

import net.milavio.common.DBHelper;
import net.milavio.pqms.R;

public class SelectModelDialog extends DialogFragment implements AdapterView.OnItemClickListener {
	private onSelectModel onselectmodel = null;
	private String vinModel = "";
	
	public interface onSelectModel{
		public void selectModel(HashMap<String , String> model);
	}
	
	public void setOnSelectModel(onSelectModel onselectmodel) {
		this.onselectmodel = onselectmodel;
	}

	ListView listview = null;
	EditText tbxSearch = null;
	GridAdapter listAdapter = null;
	ArrayList<HashMap<String, String>> listData = null;
		
	// The fragment manager re-creates the dialog (after a rotation) through this constructor; the list
	// and VIN model come back from the arguments, the callback does not.
	public SelectModelDialog() {
	}

	/**
	 * Stores the values in fields for immediate use and also in the arguments bundle, which
	 * onCreate reads back; putSerializable accepts the list because ArrayList and HashMap are
	 * serializable.
	 */
	public SelectModelDialog(ArrayList<HashMap<String, String>> data,String vinModel_ ,onSelectModel onSelectmodel_) {
		listData = data;
		vinModel= vinModel_;
		onselectmodel = onSelectmodel_;
		Bundle args = new Bundle();
		args.putSerializable("listData", data);
		args.putString("vinModel", vinModel_);
		setArguments(args);
	}
	
	@SuppressWarnings("unchecked")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Overwrites the fields with the argument copies, so this works both for the data
		// constructor and for the empty one used on re-creation.
		listData = (ArrayList<HashMap<String, String>>) getArguments().getSerializable("listData");
		vinModel = getArguments().getString("vinModel");
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_vin_model, container);
		
		getDialog().setTitle("Select Vehicle");
		getDialog().getWindow().setGravity(Gravity.CENTER);
		WindowManager.LayoutParams p = getDialog().getWindow().getAttributes();
		p.width= WindowManager.LayoutParams.MATCH_PARENT;
		p.height= WindowManager.LayoutParams.MATCH_PARENT;
		// The keyboard starts hidden, and the next lines stop outside touches from closing the
		// dialog.
		p.softInputMode = WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN;
		getDialog().getWindow().setAttributes(p);
		getDialog().setCanceledOnTouchOutside(false);

		listview = (ListView)rootView.findViewById(R.id.list_view);
		listview.setOnItemClickListener(this);

		EditText searchText = (EditText)rootView.findViewById(R.id.tbx_search_text);		
		searchText.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Each keystroke re-queries the database with the VIN model and the current text,
				// then swaps the adapter data. The text restored with a re-created dialog comes before
				// onResume builds the adapter.
				if (listAdapter != null)
					listAdapter.setData(DBHelper.getVinModelList(vinModel,s.toString(),getActivity()));
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			@Override
			public void afterTextChanged(Editable s) {}
		});
		return rootView;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// A fresh adapter over the argument list is built on every resume, after the view and list
		// already exist.
		listAdapter = new GridAdapter(listData, getActivity());
		listview.setAdapter(listAdapter);
		
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		super.onDismiss(dialog);
	}
	
	@Override
	public void onItemClick(AdapterView<?> adapter, View v, int position, long id) {
		if(onselectmodel !=null) {
			// The map comes from the adapter's current data, so after a search the position
			// indexes the filtered list, not listData.
			onselectmodel.selectModel(listAdapter.getItem(position));
			dismiss();
		}
	}
}
