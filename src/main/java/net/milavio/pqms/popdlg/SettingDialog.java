/*
 * Edits the server address, port, scheme, work port and barcode input mode, reading each from
 * MobizPrefUtils when the view is built and writing them back on Save. HTTP and HTTPS ports are
 * stored under separate keys, and the port field shows the one for the checked scheme, switching
 * when either radio button is clicked. Save falls through to the close branch, so saving always
 * hides the keyboard and dismisses the dialog; an outside touch or Close dismisses without writing
 * anything.
 */
package net.milavio.pqms.popdlg;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RadioButton;

import net.milavio.common.DBHelper;
import net.milavio.common.MobizPrefUtils;
import net.milavio.common.MsgManager;
import net.milavio.common.comboBox;
import net.milavio.pqms.R;

public class SettingDialog extends DialogFragment implements View.OnClickListener{
		
	EditText tbxAddr = null;
	EditText tbxPort = null;
	comboBox cbxPort = null;
	
	RadioButton vinOnly = null; 						// vin only rb
	RadioButton focusedInput = null; 					// focused input rb
	RadioButton rbHttp = null; 							// http rb
	RadioButton rbHttps = null; 						// https rb
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_setting, container);
		
		getDialog().setTitle("Setting");
		getDialog().getWindow().setGravity(Gravity.CENTER);
		WindowManager.LayoutParams p = getDialog().getWindow().getAttributes();
		p.width= WindowManager.LayoutParams.WRAP_CONTENT;
		p.height= WindowManager.LayoutParams.WRAP_CONTENT;
		p.softInputMode = WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE;
		getDialog().getWindow().setAttributes(p);
		getDialog().setCanceledOnTouchOutside(true);
		
		tbxAddr = (EditText)rootView.findViewById(R.id.tbx_addr);
		tbxPort = (EditText)rootView.findViewById(R.id.tbx_port);
		cbxPort = (comboBox)rootView.findViewById(R.id.cbx_port);
		
		MobizPrefUtils mp = new MobizPrefUtils(getActivity());	
		tbxAddr.setText(mp.getString("SERVER_ADDR_URL","inspection.host.example"));		
		// This value is replaced below once the scheme is known.
		tbxPort.setText(mp.getString("SERVER_PORT","80"));
		
		// The combo lists PORT_ID values from the database and preselects the saved WORK_PORT, or
		// "NC" when none is saved.
		cbxPort.setComboBox("PORT_ID", "PORT_ID",DBHelper.getPortInfo(getActivity()));
		String portID = new MobizPrefUtils(getActivity()).getString("WORK_PORT", "NC");
		cbxPort.setSelectedValue(portID);
		
		vinOnly = (RadioButton)rootView.findViewById(R.id.rb_vin);
		focusedInput = (RadioButton)rootView.findViewById(R.id.rb_focused);
		
		// BARCODE_KEYSTROKE defaults to true, so with nothing saved the focused input option is
		// chosen.
		if( mp.getBoolean("BARCODE_KEYSTROKE",true) == true) {
			focusedInput.setChecked(true);			
		}else {
			vinOnly.setChecked(true);			
		}
		
		rbHttp = (RadioButton)rootView.findViewById(R.id.rb_http);
		rbHttps = (RadioButton)rootView.findViewById(R.id.rb_https);
		// HTTPS also defaults to true, so with nothing saved the dialog shows port 443 with the
		// HTTPS button checked.
		if( mp.getBoolean("HTTPS",true) == true) {
			rbHttps.setChecked(true);
			tbxPort.setText(mp.getString("SERVER_HTTPS_PORT","443"));
		}else {
			rbHttp.setChecked(true);
			tbxPort.setText(mp.getString("SERVER_PORT","80"));
		}
		rbHttp.setOnClickListener(this);
		rbHttps.setOnClickListener(this);
		
		rootView.findViewById(R.id.btn_save).setOnClickListener(this);
		rootView.findViewById(R.id.btn_close).setOnClickListener(this);
		
		return rootView;
	}

	@Override
	public void onClick(View v) {
		MobizPrefUtils mp = new MobizPrefUtils(getActivity());
		switch(v.getId()) {
		// Switching scheme reloads the saved port for that scheme, dropping any unsaved edit in
		// the port field.
		case R.id.rb_http:
			tbxPort.setText(mp.getString("SERVER_PORT","80"));
			break;
		case R.id.rb_https:
			tbxPort.setText(mp.getString("SERVER_HTTPS_PORT","443"));
			break;
			
		case R.id.btn_save :
			new MobizPrefUtils(getActivity()).putString("SERVER_ADDR_URL" , tbxAddr.getText().toString());
			// The field is saved under the key of the checked scheme only; with HTTPS checked and
			// 8443 typed, SERVER_HTTPS_PORT becomes 8443 and SERVER_PORT keeps its old value.
			if(rbHttp.isChecked()) {
				new MobizPrefUtils(getActivity()).putString("SERVER_PORT" , tbxPort.getText().toString());	
			}else {
				new MobizPrefUtils(getActivity()).putString("SERVER_HTTPS_PORT" , tbxPort.getText().toString());	
			}
			
			new MobizPrefUtils(getActivity()).putString("WORK_PORT" , cbxPort.getSelectedValue());	
			new MobizPrefUtils(getActivity()).putBoolean("BARCODE_KEYSTROKE" , focusedInput.isChecked());
			new MobizPrefUtils(getActivity()).putBoolean("HTTPS" , rbHttps.isChecked());
			Log.i("save server info" , tbxAddr.getText().toString() + ":" + tbxPort.getText().toString());
			MsgManager.showDialog(getActivity(), "Address setting save success", null);
			// falls through: close the dialog after saving
		case R.id.btn_close :
			// The keyboard is hidden through the clicked button's window token before dismissing,
			// since the dialog forced it visible on open.
			InputMethodManager inputManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE); 
            inputManager.hideSoftInputFromWindow(v.getWindowToken(), 0); 
			dismiss();
			break;
		}
	}
}
