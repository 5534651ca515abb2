package net.milavio.pqms;

import static net.milavio.pqms.TestData.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.provider.Settings;
import android.widget.EditText;

import java.io.OutputStream;
import java.util.Collections;
import java.util.UUID;

import net.milavio.common.MobizPrefUtils;
import net.milavio.pqms.maintenance.MaintenanceActivity;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowBluetoothDevice;

/** The Bluetooth paths and scans through the BI-300 SDK stand-in, under Robolectric's Bluetooth. */
@RunWith(RobolectricTestRunner.class)
public class ScannerTest {
	Application app = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() {
		seed(app);
		shadowOf((ConnectivityManager) app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
	}

	private BluetoothDevice pair(String name) {
		BluetoothDevice device = ShadowBluetoothDevice.newInstance("00:11:22:33:44:55");
		shadowOf(device).setName(name);
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setBondedDevices(Collections.singleton(device));
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
		return device;
	}

	@Test
	public void bluetoothOffOrMissingOrNoScannerPaired() {
		ShadowBluetoothAdapter.setIsBluetoothSupported(false);
		Robolectric.buildActivity(MaintenanceActivity.class).setup();
		assertEquals(app.getString(R.string.msg_error_available_bluetooth), message());

		ShadowBluetoothAdapter.setIsBluetoothSupported(true);
		pair("Headset");
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
		MaintenanceActivity activity = Robolectric.buildActivity(MaintenanceActivity.class).setup().get();
		Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
		assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, request.getAction());
		shadowOf(activity).receiveResult(request, Activity.RESULT_CANCELED, null);
		assertEquals(app.getString(R.string.msg_error_connect_bluetooth), message());

		shadowOf(activity).receiveResult(request, Activity.RESULT_OK, null);
		assertEquals("Scanner is not paired. Go to bluetooth setting page?", message());
		answer(DialogInterface.BUTTON_POSITIVE);
		assertTrue(activity.isFinishing());
		assertEquals(Settings.ACTION_BLUETOOTH_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
	}

	@Test
	public void scansGoToTheLookupOrTheFocusedNote() throws Exception {
		BluetoothDevice scanner = pair("BI-300 4711");
		ActivityController<MaintenanceActivity> controller = Robolectric.buildActivity(MaintenanceActivity.class).setup();
		MaintenanceActivity activity = controller.get();
		BluetoothSocket socket = scanner.createRfcommSocketToServiceRecord(UUID.randomUUID());
		waitFor(socket::isConnected);
		OutputStream scan = shadowOf(socket).getInputStreamFeeder();

		EditText note = activity.findViewById(R.id.etNote);
		note.requestFocus();
		scan.write("left door\r".getBytes("UTF-8"));
		waitFor(() -> note.getText().toString().equals("left door"));

		activity.findViewById(R.id.etVinNo).requestFocus();
		scan.write((VIN_K3 + "\r").getBytes("UTF-8"));
		awaitTitle("Please choose one maintenance date");

		new MobizPrefUtils(app).putBoolean("BARCODE_KEYSTROKE", false);
		note.requestFocus();
		scan.write("KNA\r".getBytes("UTF-8"));
		waitFor(() -> message().equals("Not available barcode"));
		assertEquals("", note.getText().toString());

		activity.finish();
		controller.destroy();
		assertFalse(socket.isConnected());
	}
}
