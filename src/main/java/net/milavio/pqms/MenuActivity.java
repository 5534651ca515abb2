package net.milavio.pqms;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import net.milavio.pqms.maintenance.MaintenanceActivity;
import net.milavio.pqms.popdlg.SettingDialog;

/** The launcher: opens the maintenance screen or the settings dialog. */
public class MenuActivity extends FragmentActivity implements View.OnClickListener {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_menu);
		findViewById(R.id.btn_maintenance).setOnClickListener(this);
		findViewById(R.id.btn_setting).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btn_maintenance) {
			startActivity(new Intent(this, MaintenanceActivity.class));
		} else {
			new SettingDialog().show(getSupportFragmentManager(), "setting");
		}
	}
}
