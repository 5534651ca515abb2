package net.milavio.pqms;

import static net.milavio.pqms.TestData.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import net.milavio.common.DBHelper;
import net.milavio.common.MobizPrefUtils;
import net.milavio.pqms.maintenance.MaintenanceActivity;
import net.milavio.pqms.popdlg.DefectAdapter;
import net.milavio.pqms.popdlg.SelectModelDialog;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The screen's jobs on local data, with no network. */
@RunWith(RobolectricTestRunner.class)
public class MaintenanceActivityTest {
	Application app = RuntimeEnvironment.getApplication();
	ActivityController<MaintenanceActivity> controller;
	MaintenanceActivity activity;

	@Before
	public void setUp() {
		seed(app);
		new MobizPrefUtils(app).putString("USER_NM", "Jin Kim");
		new MobizPrefUtils(app).putString("USER_CD", "U7");
		shadowOf((ConnectivityManager) app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
		controller = Robolectric.buildActivity(MaintenanceActivity.class).setup();
		activity = controller.get();
	}

	private String text(int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	@Test
	public void screenOpensWithTodayAndTheInspector() {
		assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(new Date()), text(R.id.etInspectionDate));
		assertEquals("Jin Kim", text(R.id.etInspector));
		assertEquals(View.INVISIBLE, activity.findViewById(R.id.linear_mileage).getVisibility());
		assertEquals("0", query(app, "SELECT COUNT(*) FROM TBL_MAINTENANCE_MASTER"));
	}

	@Test
	public void localLookupChecklistAndSave() throws Exception {
		activity.findViewById(R.id.btnSave).performClick();
		assertEquals(app.getString(R.string.msg_not_found_checksheet), message());

		searchVin(activity, "KNAB35");
		assertEquals("Not available barcode", message());
		searchVin(activity, VIN_K3);
		assertEquals("K3 GT", text(R.id.etModelName));
		assertArrayEquals(new CharSequence[] {"30", "60"}, shadowOf(dialog()).getItems());
		choose(0);
		assertEquals("Engine oil", ((TextView) row(activity, 0).findViewById(R.id.itemList)).getText().toString());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.linear_mileage).getVisibility());

		defect(activity, 1, "worn", "replaced");
		((EditText) activity.findViewById(R.id.etNote)).setText("noisy ● brakes");
		((EditText) activity.findViewById(R.id.etMileage)).setText("12000");
		activity.findViewById(R.id.btnSave).performClick();
		assertEquals(app.getString(R.string.msg_save_complete_button), message());

		complete(activity);
		activity.findViewById(R.id.btnSave).performClick();
		assertEquals(app.getString(R.string.msg_save_found_issue, "1"), message());
		answer(DialogInterface.BUTTON_POSITIVE);
		waitFor(() -> message().startsWith("Saved. Defects: 1"));

		assertEquals(VIN_K3 + "|K3|K3 GT|KMA|R|KMA_K3_R|noisy  brakes|U7|N|12000|30|N|null",
				query(app, "SELECT VIN_NO, MODEL_ID, MODEL_NM, COMP_CD, DELAER, SHEET_CD, NOTE, LOGIN_USER, REPAIR, MILEAGE,"
						+ " MAINTENANCE_DAY, SAVE_YN, UPLOAD_DATE FROM TBL_MAINTENANCE_MASTER"));
		assertEquals("I02|KMA|KMA_K3_R|Y|worn|replaced|N", query(app, "SELECT D.ITEM_CD, D.COMP_CD, D.SHEET_CD, DEFECT_YN,"
				+ " INSP_FOUND, INSP_ACTION, D.SAVE_YN FROM TBL_MAINTENANCE_DETAIL D JOIN TBL_MAINTENANCE_MASTER USING (ID)"));
		assertEquals("", text(R.id.etVinNo));
	}

	@Test
	public void pickerSearchesAndPicksAVehicle() {
		searchVin(activity, "KNAE5512345678901");
		assertEquals("Not found maintenance sheet.", message());

		searchVin(activity, "ZZZZ5512345678901");
		assertEquals(4, dialog().getListView().getAdapter().getCount());
		searchVin(activity, "KNAD5512345678901");
		assertEquals("Please choose one vehicle", shadowOf(dialog()).getTitle());
		ListView models = dialog().getListView();
		assertEquals(2, models.getAdapter().getCount());
		((EditText) dialog().findViewById(R.id.etSearchText)).setText("sw");
		assertEquals(1, models.getAdapter().getCount());
		choose(0);
		assertEquals("Ceed SW", text(R.id.etModelName));
		choose(0);
		assertEquals("Battery", ((TextView) row(activity, 0).findViewById(R.id.itemList)).getText().toString());
	}

	@Test
	public void failedInsertRollsTheSheetBack() {
		new DBHelper(app).getWritableDatabase().execSQL("DROP TABLE TBL_MAINTENANCE_DETAIL");
		searchVin(activity, VIN_K3);
		choose(0);
		defect(activity, 0, "leak", "");
		complete(activity);
		activity.findViewById(R.id.btnSave).performClick();
		answer(DialogInterface.BUTTON_POSITIVE);
		assertEquals("Data save failed !!!", message());
		assertEquals("0", query(app, "SELECT COUNT(*) FROM TBL_MAINTENANCE_MASTER"));
	}

	@Test
	public void newVinInitAndLogoutAskFirstWhenAChecklistIsDrawn() {
		searchVin(activity, VIN_K3);
		choose(1);
		searchVin(activity, "KNAD5512345678901");
		assertEquals(app.getString(R.string.msg_change_inspection), message());
		answer(DialogInterface.BUTTON_NEGATIVE);
		assertEquals("K3 GT", text(R.id.etModelName));
		activity.findViewById(R.id.btnInit).performClick();
		assertEquals(app.getString(R.string.msg_init_inspection), message());
		answer(DialogInterface.BUTTON_POSITIVE);
		assertEquals("", text(R.id.etVinNo));
		assertEquals(0, ((ListView) activity.findViewById(R.id.expandableListView1)).getAdapter().getCount());
		activity.findViewById(R.id.btnLogout).performClick();
		assertTrue(activity.isFinishing());

		activity = Robolectric.buildActivity(MaintenanceActivity.class).setup().get();
		searchVin(activity, VIN_K3);
		choose(1);
		activity.onBackPressed();
		assertEquals(app.getString(R.string.msg_exit_inspection), message());
		assertFalse(activity.isFinishing());
		answer(DialogInterface.BUTTON_POSITIVE);
		assertTrue(activity.isFinishing());
	}

	@Test
	public void rotationKeepsThePickerAndTheChecklist() throws Exception {
		searchVin(activity, "KNAD5512345678901");
		((EditText) dialog().findViewById(R.id.etSearchText)).setText("sw");
		activity = controller.recreate().get();
		assertEquals("sw", ((EditText) dialog().findViewById(R.id.etSearchText)).getText().toString());
		choose(0);
		choose(0);
		complete(activity);
		activity = controller.recreate().get();
		activity.findViewById(R.id.btnSave).performClick();
		answer(DialogInterface.BUTTON_POSITIVE);
		waitFor(() -> message().startsWith("Saved. Defects: 0"));
		assertEquals("CW|KME_CE|30", query(app, "SELECT MODEL_ID, SHEET_CD, MAINTENANCE_DAY FROM TBL_MAINTENANCE_MASTER"));
	}

	@Test
	public void selectModelDialogSearchesAndHandsOnTheTappedModel() {
		ActivityController<MenuActivity> menuController = Robolectric.buildActivity(MenuActivity.class).setup();
		MenuActivity menu = menuController.get();
		final ArrayList<HashMap<String, String>> picked = new ArrayList<HashMap<String, String>>();
		SelectModelDialog dialog = new SelectModelDialog(DBHelper.getVinModelList("KNAD", "", menu), "KNAD", picked::add);
		dialog.show(menu.getSupportFragmentManager(), "model");
		shadowOf(Looper.getMainLooper()).idle();
		ListView list = dialog.getView().findViewById(R.id.list_view);
		assertEquals(2, list.getAdapter().getCount());
		((EditText) dialog.getView().findViewById(R.id.tbx_search_text)).setText("SW");
		assertEquals(1, list.getAdapter().getCount());
		list.performItemClick(null, 0, 0);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("Ceed SW", picked.get(0).get("MODEL_NM"));
		assertNull(menu.getSupportFragmentManager().findFragmentByTag("model"));
		// Shown again, it comes back with its list when the screen is re-created (rotation).
		new SelectModelDialog(DBHelper.getVinModelList("KNAD", "", menu), "KNAD", picked::add).show(menu.getSupportFragmentManager(), "model");
		shadowOf(Looper.getMainLooper()).idle();
		menu = menuController.recreate().get();
		shadowOf(Looper.getMainLooper()).idle();
		list = menu.getSupportFragmentManager().findFragmentByTag("model").getView().findViewById(R.id.list_view);
		assertEquals(2, list.getAdapter().getCount());
	}

	@Test
	public void defectAdapterListsNamesAndKeepsTheSelection() {
		ArrayList<HashMap<String, String>> rows = new ArrayList<HashMap<String, String>>();
		for (String name : new String[] {"Scratch", "Dent"}) {
			HashMap<String, String> row = new HashMap<String, String>();
			row.put("DEFECT_NM", name);
			rows.add(row);
		}
		DefectAdapter adapter = new DefectAdapter(rows, activity);
		View view = adapter.getView(1, null, new ListView(activity));
		assertEquals("Dent", ((TextView) view.findViewById(R.id.tbx_defect_name)).getText().toString());
		adapter.setSelectedItem(1);
		assertEquals("Dent", adapter.getSelectedItem().get("DEFECT_NM"));
	}
}
