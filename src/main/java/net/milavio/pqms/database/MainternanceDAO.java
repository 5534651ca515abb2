package net.milavio.pqms.database;

import android.database.DatabaseUtils;

import java.util.HashMap;
import java.util.UUID;

import net.milavio.pqms.vo.MaintenanceDetailVO;
import net.milavio.pqms.vo.MaintenanceMasterVO;

/**
 * Builds the INSERTs of an inspection sheet. The caller runs each as one finished string, so every
 * value is quoted with DatabaseUtils.sqlEscapeString. SAVE_YN starts 'N' until the upload succeeds.
 */
public class MainternanceDAO {
	/** Returns "sql", the INSERT of the master row, and "key", the master ID that it creates. */
	public static HashMap<String, String> InsertMaintenanceMaster(MaintenanceMasterVO vo) {
		String key = UUID.randomUUID().toString();
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("key", key);
		map.put("sql", insert("TBL_MAINTENANCE_MASTER (ID, VIN_NO, WORK_DATE, MODEL_ID, COMP_CD, WORK_PORT, DELAER, SHEET_CD,"
				+ " WORK_START_TM, WORK_END_TM, NOTE, LOGIN_USER, REPAIR, MILEAGE, MAINTENANCE_DAY, MODEL_NM, SAVE_YN)",
				key, vo.getVinNo(), vo.getWorkDate(), vo.getModelID(), vo.getCompCode(), vo.getWorkPort(), vo.getDelaer(),
				vo.getSheetCode(), vo.getWorkStartTime(), vo.getWorkEndTime(), vo.getNote(), vo.getLoginUser(),
				vo.getRepair(), vo.getMileage(), vo.getMaintenanceDay(), vo.getModelName()));
		return map;
	}

	/** Returns the INSERT of one detail row under its master ID. */
	public static String InsertMaintenanceDetail(MaintenanceDetailVO vo) {
		return insert("TBL_MAINTENANCE_DETAIL (ID, VIN_NO, WORK_DATE, ITEM_CD, COMP_CD, WORK_PORT, MODEL_ID, DELAER, SHEET_CD,"
				+ " DEFECT_YN, INSP_FOUND, INSP_ACTION, FREE_TEXT, LOGIN_USER, SAVE_YN)",
				vo.getId(), vo.getVinNo(), vo.getWorkDate(), vo.getItemCode(), vo.getCompCode(), vo.getWorkPort(),
				vo.getModelID(), vo.getDelaer(), vo.getSheetCode(), vo.getDefectYN(), vo.getInspFound(),
				vo.getInspAction(), vo.getFreeText(), vo.getLoginUser());
	}

	private static String insert(String into, String... values) {
		StringBuilder sql = new StringBuilder("INSERT INTO ").append(into).append(" VALUES (");
		for (String value : values) {
			sql.append(DatabaseUtils.sqlEscapeString(value)).append(", ");
		}
		return sql.append("'N')").toString();
	}
}
