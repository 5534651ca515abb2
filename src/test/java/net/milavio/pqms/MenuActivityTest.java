package net.milavio.pqms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import net.milavio.pqms.maintenance.MaintenanceActivity;
import net.milavio.pqms.popdlg.SettingDialog;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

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
}
