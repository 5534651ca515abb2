package net.milavio.pqms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

import net.milavio.common.MobizHttpRequest;
import net.milavio.common.MobizPrefUtils;
import net.milavio.common.comboBox;

import net.milavio.pqms.maintenance.MaintenanceActivity;
import net.milavio.pqms.popdlg.SettingDialog;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MenuActivityTest {
	@Test
	public void menuOpensTheMaintenanceScreenAndTheSettings() {
		MenuActivity menu = Robolectric.buildActivity(MenuActivity.class).setup().get();
		menu.findViewById(R.id.btn_maintenance).performClick();
		Intent started = shadowOf(menu).getNextStartedActivity();
		assertEquals(MaintenanceActivity.class.getName(), started.getComponent().getClassName());

		menu.findViewById(R.id.btn_setting).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(menu.getSupportFragmentManager().findFragmentByTag("setting") instanceof SettingDialog);
	}

	@Test
	public void settingsShowTheStoredPrefsAndThePorts() {
		TestData.seed(RuntimeEnvironment.getApplication());
		MobizPrefUtils prefs = new MobizPrefUtils(RuntimeEnvironment.getApplication());
		prefs.putString("SERVER_ADDR_URL", "pqms.test");
		prefs.putBoolean("HTTPS", false);
		prefs.putString("SERVER_PORT", "8080");
		prefs.putString("WORK_PORT", "HU");
		prefs.putBoolean("BARCODE_KEYSTROKE", false);
		MenuActivity menu = Robolectric.buildActivity(MenuActivity.class).setup().get();
		menu.findViewById(R.id.btn_setting).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		View settings = menu.getSupportFragmentManager().findFragmentByTag("setting").getView();
		assertEquals("pqms.test", ((TextView) settings.findViewById(R.id.tbx_addr)).getText().toString());
		assertEquals("8080", ((TextView) settings.findViewById(R.id.tbx_port)).getText().toString());
		assertTrue(((RadioButton) settings.findViewById(R.id.rb_vin)).isChecked());
		comboBox ports = settings.findViewById(R.id.cbx_port);
		assertEquals(2, ports.getCount());
		assertEquals("HU", ports.getSelectedValue());

		settings.findViewById(R.id.rb_https).performClick();
		assertEquals("443", ((TextView) settings.findViewById(R.id.tbx_port)).getText().toString());
		settings.findViewById(R.id.btn_save).performClick();
		assertEquals("https://pqms.test:443", MobizHttpRequest.getHTTPURL(menu));
	}
}
