package net.milavio.common;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

/**
 * The local database: the saved inspection sheets and the master data (models by VIN code,
 * checklist items, sheet codes, ports) that comes into it from outside the app. Tables hold plain
 * values; the queries hand out SHEET_CD, COMP_CD and DEALER Base64-encoded.
 */
public class DBHelper extends SQLiteOpenHelper {
	private static final List<String> ENCODED = Arrays.asList("SHEET_CD", "COMP_CD", "DEALER");
	/** The database of the last open(), which updateQuery also uses. */
	private static SQLiteDatabase mDb;

	public DBHelper(Context context) {
		super(context, "pqms.db", null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE TBL_MAINTENANCE_MASTER (ID TEXT PRIMARY KEY, VIN_NO TEXT, WORK_DATE TEXT, MODEL_ID TEXT,"
				+ " COMP_CD TEXT, WORK_PORT TEXT, DELAER TEXT, SHEET_CD TEXT, WORK_START_TM TEXT, WORK_END_TM TEXT, NOTE TEXT,"
				+ " LOGIN_USER TEXT, REPAIR TEXT, MILEAGE TEXT, MAINTENANCE_DAY TEXT, MODEL_NM TEXT, SAVE_YN TEXT, UPLOAD_DATE TEXT)");
		db.execSQL("CREATE TABLE TBL_MAINTENANCE_DETAIL (ID TEXT, VIN_NO TEXT, WORK_DATE TEXT, ITEM_CD TEXT, COMP_CD TEXT,"
				+ " WORK_PORT TEXT, MODEL_ID TEXT, DELAER TEXT, SHEET_CD TEXT, DEFECT_YN TEXT, INSP_FOUND TEXT, INSP_ACTION TEXT,"
				+ " FREE_TEXT TEXT, LOGIN_USER TEXT, SAVE_YN TEXT)");
		db.execSQL("CREATE TABLE TBL_VIN_MODEL (VIN_CD TEXT, MODEL_ID TEXT, MODEL_NM TEXT, MODEL_YEAR TEXT, SHEET_CD TEXT,"
				+ " DEALER TEXT, COMP_CD TEXT, MODEL_CD TEXT, FREE_TEXT TEXT, MAINTENANCE_DAY TEXT)");
		db.execSQL("CREATE TABLE TBL_CHECK_ITEM (COMP_CD TEXT, MODEL_ID TEXT, MAINTENANCE_DAY TEXT, SHEET_CD TEXT, ITEM_CD TEXT, ITEM_NM TEXT)");
		db.execSQL("CREATE TABLE TBL_SHEET (COMP_CD TEXT, MODEL_ID TEXT, DEALER TEXT, SHEET_CD TEXT)");
		db.execSQL("CREATE TABLE TBL_PORT (PORT_ID TEXT)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	public void open() {
		mDb = getWritableDatabase();
	}

	public void beginTran() {
		mDb.beginTransaction();
	}

	/** Commits. */
	public void endTran() {
		mDb.setTransactionSuccessful();
		mDb.endTransaction();
	}

	public void rollBack() {
		mDb.endTransaction();
	}

	public static void updateQuery(String sql) {
		mDb.execSQL(sql);
	}

	/** The checklist of a model's maintenance day: ITEM_CD, ITEM_NM, SHEET_CD, IS_CHECKED "N", FOUND, ACTION. */
	public static ArrayList<HashMap<String, String>> getMaintenanceSheet(Context context, String modelId, String maintenanceDay, String compCD) {
		return select(context, "SELECT ITEM_CD, ITEM_NM, SHEET_CD, 'N' AS IS_CHECKED, '' AS FOUND, '' AS ACTION FROM TBL_CHECK_ITEM"
				+ " WHERE COMP_CD = ? AND MODEL_ID = ? AND MAINTENANCE_DAY = ? ORDER BY SHEET_CD, ITEM_CD", compCD, modelId, maintenanceDay);
	}

	public static ArrayList<HashMap<String, String>> getMaintenanceVinModelList(String vinModel, String searchText, Context context) {
		return getVinModelList(vinModel, searchText, context);
	}

	/** Models of a 4-character VIN code (every model when it is empty) whose MODEL_CD or MODEL_NM holds the search text. */
	public static ArrayList<HashMap<String, String>> getVinModelList(String vinModel, String searchText, Context context) {
		String like = "%" + searchText + "%";
		return select(context, "SELECT MODEL_ID, MODEL_NM, MODEL_YEAR, SHEET_CD, DEALER, COMP_CD, MODEL_CD, FREE_TEXT, MAINTENANCE_DAY"
				+ " FROM TBL_VIN_MODEL WHERE (? = '' OR VIN_CD = ?) AND (MODEL_CD LIKE ? OR MODEL_NM LIKE ?) ORDER BY MODEL_CD",
				vinModel, vinModel, like, like);
	}

	/** The encoded SHEET_CD of an encoded COMP_CD, a model and a dealer ("R" or "F"); "" when there is none. */
	public static String getAMSheetCD(String compCD, String modelId, String dealer, Context context) {
		ArrayList<HashMap<String, String>> rows = select(context, "SELECT SHEET_CD FROM TBL_SHEET WHERE COMP_CD = ? AND MODEL_ID = ? AND DEALER = ?",
				Base64Util.decode(compCD), modelId, dealer);
		return rows.isEmpty() ? "" : rows.get(0).get("SHEET_CD");
	}

	public static ArrayList<HashMap<String, String>> getPortInfo(Context context) {
		return select(context, "SELECT PORT_ID FROM TBL_PORT ORDER BY PORT_ID");
	}

	private static ArrayList<HashMap<String, String>> select(Context context, String sql, String... args) {
		ArrayList<HashMap<String, String>> rows = new ArrayList<HashMap<String, String>>();
		DBHelper helper = new DBHelper(context);
		Cursor cursor = helper.getReadableDatabase().rawQuery(sql, args);
		try {
			while (cursor.moveToNext()) {
				HashMap<String, String> row = new HashMap<String, String>();
				for (int i = 0; i < cursor.getColumnCount(); i++) {
					String name = cursor.getColumnName(i);
					String value = cursor.isNull(i) ? "" : cursor.getString(i);
					row.put(name, ENCODED.contains(name) ? Base64Util.encode(value) : value);
				}
				rows.add(row);
			}
		} finally {
			cursor.close();
			helper.close();
		}
		return rows;
	}
}
