package net.milavio.pqms;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;

import java.util.function.BooleanSupplier;

import net.milavio.common.DBHelper;
import net.milavio.pqms.maintenance.MaintenanceActivity;
import org.robolectric.shadows.ShadowAlertDialog;

/** The master data that comes into the app's database from outside, and the steps a user takes. */
public class TestData {
	public static final String VIN_K3 = "KNAB3512345678901";

	public static void seed(Context context) {
		SQLiteDatabase db = new DBHelper(context).getWritableDatabase();
		String[] rows = {
			"TBL_VIN_MODEL VALUES ('KNAB','K3','K3 GT','2024','KMA_K3_R','R','KMA','BD','K3 sedan','30,60')",
			"TBL_VIN_MODEL VALUES ('KNAD','CE','Ceed','2022','KME_CE','R','KME','CD','','30')",
			"TBL_VIN_MODEL VALUES ('KNAD','CW','Ceed SW','2022','KME_CE','F','KME','CW','','30')",
			"TBL_VIN_MODEL VALUES ('KNAE','SO','Soul','2021','','R','KMC','SK','','')",
			"TBL_CHECK_ITEM VALUES ('KMA','K3','30','KMA_K3_R','I01','Engine oil')",
			"TBL_CHECK_ITEM VALUES ('KMA','K3','30','KMA_K3_R','I02','Brake pads')",
			"TBL_CHECK_ITEM VALUES ('KMA','K3','60','KMA_K3_R','I03','Tires')",
			"TBL_CHECK_ITEM VALUES ('KMC','SP','90','KMC_SP_F','S01','Wipers')",
			"TBL_CHECK_ITEM VALUES ('KME','CW','30','KME_CE','C01','Battery')",
			"TBL_SHEET VALUES ('KMC','SP','F','KMC_SP_F')",
			"TBL_PORT VALUES ('HU')", "TBL_PORT VALUES ('NC')" };
		for (String row : rows) db.execSQL("INSERT INTO " + row);
		db.close();
	}

	/** The rows of a query, columns joined by |, rows by a line break. */
	public static String query(Context context, String sql) {
		SQLiteDatabase db = new DBHelper(context).getReadableDatabase();
		Cursor c = db.rawQuery(sql, null);
		StringBuilder sb = new StringBuilder();
		while (c.moveToNext()) {
			for (int i = 0; i < c.getColumnCount(); i++) sb.append(i == 0 ? "" : "|").append(c.getString(i));
			sb.append('\n');
		}
		c.close();
		db.close();
		return sb.toString().trim();
	}

	/** Runs the main looper until the condition holds: background work posts its results there. */
	public static void waitFor(BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 200; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) return;
			Thread.sleep(25);
		}
		throw new AssertionError("timed out");
	}

	public static AlertDialog dialog() {
		shadowOf(Looper.getMainLooper()).idle();
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	public static String message() {
		return dialog() == null ? "" : String.valueOf(shadowOf(dialog()).getMessage());
	}

	public static void awaitTitle(String title) throws InterruptedException {
		waitFor(() -> dialog() != null && title.equals(String.valueOf(shadowOf(dialog()).getTitle())));
	}

	public static void answer(int button) {
		dialog().getButton(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Types the VIN and presses the keyboard's search key. */
	public static void searchVin(MaintenanceActivity activity, String vin) {
		EditText etVinNo = activity.findViewById(R.id.etVinNo);
		etVinNo.setText(vin);
		etVinNo.onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_SEARCH);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Taps the item of the latest list dialog: the maintenance date or the vehicle. */
	public static void choose(int item) {
		shadowOf(dialog()).clickOnItem(item);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** A row of the drawn checklist as the list shows it. */
	public static View row(MaintenanceActivity activity, int position) {
		ListView lv = activity.findViewById(R.id.expandableListView1);
		ListAdapter adapter = lv.getAdapter();
		return adapter.getView(position < 0 ? adapter.getCount() + position : position, null, lv);
	}

	/** Ticks the checklist row, types FOUND and ACTION. */
	public static void defect(MaintenanceActivity activity, int position, String found, String action) {
		View row = row(activity, position);
		row.findViewById(R.id.inspectionCheck).performClick();
		assertEquals(View.VISIBLE, row.findViewById(R.id.expandedDefectView).getVisibility());
		((EditText) row.findViewById(R.id.etFound)).setText(found);
		((EditText) row.findViewById(R.id.etAction)).setText(action);
	}

	/** Presses Complete in the checklist's footer row. */
	public static void complete(MaintenanceActivity activity) {
		row(activity, -1).findViewById(R.id.complete).performClick();
	}
}
