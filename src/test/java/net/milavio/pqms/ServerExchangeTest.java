package net.milavio.pqms;

import static net.milavio.pqms.TestData.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.DialogInterface;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import inspection.InspectionServer;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;

import net.milavio.common.MobizUtils;
import net.milavio.pqms.maintenance.MaintenanceActivity;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The VIN lookup and the upload against the inspection server's replacement in stubs/server. */
@RunWith(RobolectricTestRunner.class)
public class ServerExchangeTest {
	Application app = RuntimeEnvironment.getApplication();
	HttpServer server;
	File sheets;
	MaintenanceActivity activity;

	@Before
	public void setUp() throws Exception {
		seed(app);
		sheets = File.createTempFile("sheets", ".txt");
		server = InspectionServer.start(0, Paths.get("stubs/server/vehicles.txt"), sheets.toPath());

		// The user points the app at the server in the settings dialog.
		MenuActivity menu = Robolectric.buildActivity(MenuActivity.class).setup().get();
		menu.findViewById(R.id.btn_setting).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		View settings = ((DialogFragment) menu.getSupportFragmentManager().findFragmentByTag("setting")).getView();
		assertEquals("443", ((TextView) settings.findViewById(R.id.tbx_port)).getText().toString());
		((EditText) settings.findViewById(R.id.tbx_addr)).setText("127.0.0.1");
		settings.findViewById(R.id.rb_http).performClick();
		((EditText) settings.findViewById(R.id.tbx_port)).setText(String.valueOf(server.getAddress().getPort()));
		settings.findViewById(R.id.btn_save).performClick();

		activity = Robolectric.buildActivity(MaintenanceActivity.class).setup().get();
	}

	@After
	public void tearDown() {
		server.stop(0);
	}

	private void saveWithOneDefect() throws InterruptedException {
		defect(activity, 0, "torn", "");
		complete(activity);
		activity.findViewById(R.id.btnSave).performClick();
		answer(DialogInterface.BUTTON_POSITIVE);
		waitFor(() -> message().startsWith("Saved. Defects: 1"));
	}

	@Test
	public void lookupAndUploadThroughTheServer() throws Exception {
		searchVin(activity, "KNAC2212345678902");
		awaitTitle("Please choose one maintenance date");
		assertEquals("Sportage", ((TextView) activity.findViewById(R.id.etModelName)).getText().toString());
		assertTrue(((android.widget.RadioButton) activity.findViewById(R.id.rb_fleet)).isChecked());
		choose(0);
		assertEquals("Wipers", ((TextView) row(activity, 0).findViewById(R.id.itemList)).getText().toString());
		saveWithOneDefect();

		String kept = new String(Files.readAllBytes(sheets.toPath()), "UTF-8");
		assertTrue(kept, kept.startsWith("NC\tKNAC2212345678902●" + MobizUtils.getTodayYYYYMMDD() + "●SP●KMC●NC●F●KMC_SP_F●"));
		assertTrue(kept, kept.contains("\t1\tKNAC2212345678902●") && kept.contains("●S01●KMC●NC●SP●F●KMC_SP_F●Y●torn●"));
		assertEquals("Y|" + MobizUtils.getTodayYYYYMMDD() + "|Y", query(app, "SELECT M.SAVE_YN, UPLOAD_DATE, D.SAVE_YN"
				+ " FROM TBL_MAINTENANCE_MASTER M JOIN TBL_MAINTENANCE_DETAIL D USING (ID)"));
	}

	@Test
	public void vinUnknownToTheServerFallsBackToLocalModels() throws Exception {
		searchVin(activity, "KNAD5512345678901");
		awaitTitle("Please choose one vehicle");
		assertEquals(2, dialog().getListView().getAdapter().getCount());
	}

	@Test
	public void serverDownFallsBackAndKeepsTheSheetUnsent() throws Exception {
		server.stop(0);
		searchVin(activity, VIN_K3);
		awaitTitle("Please choose one maintenance date");
		choose(0);
		saveWithOneDefect();
		assertEquals("", new String(Files.readAllBytes(sheets.toPath()), "UTF-8"));
		assertEquals("N|null|N", query(app, "SELECT M.SAVE_YN, UPLOAD_DATE, D.SAVE_YN"
				+ " FROM TBL_MAINTENANCE_MASTER M JOIN TBL_MAINTENANCE_DETAIL D USING (ID)"));
	}
}
