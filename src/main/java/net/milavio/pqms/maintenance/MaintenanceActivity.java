/*
 * Runs a vehicle maintenance inspection screen. A 17-character VIN, typed or scanned, is looked up
 * on the server (or in the local database when that fails) to get the model and its maintenance
 * days. A chosen day loads a check sheet into the list, and Save writes master and detail rows to
 * SQLite in one transaction before posting them to the server on a background task. Shared fields
 * (mModelId, mCompCD, mSheetCD, mMaintenaceDay, startWork, isDrawCheckSheet) carry the selection
 * from lookup through sheet creation to upload, and are handed across configuration changes
 * through the retained map. The required order is lookup, setModelInfo, day choice,
 * createCheckSheet, then save; Save is refused until a sheet is drawn.
 */
package net.milavio.pqms.maintenance;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.mypidion.BI300SDK.BI300Service;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Set;

import net.milavio.common.Base64Util;
import net.milavio.common.DBHelper;
import net.milavio.common.DeviceUtils;
import net.milavio.common.HttpData;
import net.milavio.common.HttpRequest;
import net.milavio.common.MobizHttpRequest;
import net.milavio.common.MobizPrefUtils;
import net.milavio.common.MobizUtils;
import net.milavio.common.MsgManager;
import net.milavio.pqms.R;
import net.milavio.pqms.database.MainternanceDAO;
import net.milavio.pqms.popdlg.GridAdapter;
import net.milavio.pqms.vo.MaintenanceDetailVO;
import net.milavio.pqms.vo.MaintenanceMasterVO;

/**
 * Acts as the click listener for its own radio buttons and buttons, and as the DialogInterface
 * listener for the vehicle picker built in showModelDialog; the two onClick overloads are told
 * apart by argument type.
 */
public class MaintenanceActivity extends Activity implements View.OnClickListener, DialogInterface.OnClickListener{
	
	RadioButton rbRetail = null, rbFleet = null;
	CheckBox cbRepair;
	MobizPrefUtils prefs;
	
	MaintenanceAdapter adapter;
	EditText etVinNo, etInspectionDate, etModelName, etNote, etMileage;
	ListView lv;
	Button btnSave, btnInit, btnLogout;
	Context mContext;
	LinearLayout fieldMileage;
	
	// 생성여부
	boolean isDrawCheckSheet = false;
	/**
	 * Flipped by the radio clicks and by the dealer value returned from the server; makeUpLoadData
	 * reads rbRetail.isChecked() directly rather than this flag.
	 */
	boolean isRetail = true;
	
	// Model 정보
	String strModeltext = "";							// Model free text
	String mYear = "";									// 2013
	String mModelId = "";								// K4
	String mBodyNo = "";								// Body No
	/**
	 * makeUpLoadData and createCheckSheet decode mCompCD and mSheetCD with Base64Util, so both
	 * must hold encoded values; comparisons against a company literal encode the literal first.
	 */
	String mCompCD = "";								// 회사코드
	String mSheetCD = "";								// 체크시트 ID
	
	// Time
	long startWork = 0, endWork = 0;
	
	// BlueTooth
	public static final int MESSAGE_STATE_CHANGE = 1;
	/**
	 * The handler built in connectBluetooth acts only on MESSAGE_READ; every other code falls
	 * through its switch.
	 */
	public static final int MESSAGE_READ = 2;
	public static final int MESSAGE_WRITE = 3;
	public static final int MESSAGE_DEVICE_NAME = 4;
	public static final int MESSAGE_TOAST = 5;
	/**
	 * The adapter and scanner service are kept in the retained map across rotation, so an open
	 * scanner connection is reused rather than reopened.
	 */
	private BluetoothAdapter mBtAdapter;
	public BI300Service mBI300Service = null;
	/**
	 * Set when a paired device name matches the second scanner pattern in connectBluetooth; no
	 * connection is opened for it there.
	 */
	public boolean isCS3070Scanner = false;
	
	// Adapter
	private GridAdapter modelAdapter = null;							// vinNo 조회결과 리스트
	/**
	 * Picker state: builder holds the open vehicle dialog, vinModel is the 4-character VIN prefix
	 * filter ("" means all models), searchText is the typed filter, and isModelSearch stays true
	 * while the picker is open so onCreate can reopen it after rotation.
	 */
	private AlertDialog.Builder builder = null;							// vinNo 조회팝업 객체		
	private String vinModel = "";										// 직전 검색시 vinModel
	private String searchText = "";										// 직전 검색시 searchText
	private boolean isModelSearch = false;								// 조회 팝업 상태		
	private boolean isGalaxyTab = false;
	/**
	 * Maintenance day picked in showDialogButtonClick; written as the last master field and into
	 * the master VO.
	 */
	private String mMaintenaceDay = "";
	
	/**
	 * Shared handler: connectBluetooth replaces it with the scanner handler, and closeAlert reuses
	 * whichever instance exists because posting delayed Runnables works on either.
	 */
	private Handler mHandler = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Two device model strings set isGalaxyTab, which is passed on to MaintenanceAdapter; both
		// branches below inflate the same layout.
		String deviceModel = DeviceUtils.getDeviceInfo(1010);
		
		if(deviceModel.equals("GT-P3113")){
			isGalaxyTab = true;
		}else if(deviceModel.equals("SM-T210R")){
			isGalaxyTab = true;
		}
		if(isGalaxyTab){
			setContentView(R.layout.activity_maintenance);
		}else{
			setContentView(R.layout.activity_maintenance);
		}
		
		// 회전상태 기억하기 위한 객체
		Object obj = getLastNonConfigurationInstance();
		
		mContext = this;
		prefs = new MobizPrefUtils(mContext);

		// 체크리스트 렌더됨
		lv = (ListView) findViewById(R.id.expandableListView1);

		// 입력화면
		etVinNo = (EditText) findViewById(R.id.etVinNo);
		etInspectionDate = (EditText) findViewById(R.id.etInspectionDate);
		etInspectionDate.setText(MobizUtils.getToday());
		etModelName = (EditText) findViewById(R.id.etModelName);
		etNote = (EditText) findViewById(R.id.etNote);
		EditText etInspector = (EditText) findViewById(R.id.etInspector);
		etInspector.setText(prefs.getString("USER_NM", ""));
		
		rbRetail = (RadioButton) findViewById(R.id.rb_retail);
		rbFleet = (RadioButton) findViewById(R.id.rb_fleet);
		
		rbRetail.setOnClickListener(this);
		rbFleet.setOnClickListener(this);
		cbRepair = (CheckBox) findViewById(R.id.cbRepair);
		etMileage = (EditText) findViewById(R.id.etMileage);
		
		fieldMileage = (LinearLayout) findViewById(R.id.linear_mileage);
		fieldMileage.setVisibility(View.INVISIBLE);
		
		// The soft keyboard Search action arrives with a null event and passes any length on to
		// checkSaveSheet, which rejects non-17-character input; a hardware Enter fires only when
		// the trimmed text is already 17 characters. Returning true consumes every editor action.
		this.etVinNo.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if(event == null){
					if(actionId == EditorInfo.IME_ACTION_SEARCH){
						InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
						inputManager.hideSoftInputFromWindow(v.getWindowToken(), 0);	
						
						checkSaveSheet(etVinNo.getText().toString());
					}   
				}else{
					String vin = "";
					try {
						vin = etVinNo.getText().toString().trim();
					} catch (Exception e) {}
					if((vin.length()) == 17 && (KeyEvent.KEYCODE_ENTER == event.getKeyCode())){
						InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
						inputManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
						
						checkSaveSheet(vin);
					}            
				}
				return true;
			}       
		});

		// 버튼
		btnSave = (Button) findViewById(R.id.btnSave);
		btnInit = (Button) findViewById(R.id.btnInit);
		btnLogout = (Button) findViewById(R.id.btnLogout);
		
		btnSave.setOnClickListener(this);
		btnInit.setOnClickListener(this);
		btnLogout.setOnClickListener(this);

		// Reads back every key written by onRetainNonConfigurationInstance; the Boolean and Long
		// casts unbox, so a key added to one method must be added to the other. Views are new, so
		// mileage visibility is recomputed, the picker is reopened if it was open, and
		// connectBluetooth rebinds the scanner to this instance.
		if(obj != null){
			HashMap<String, Object> map = (HashMap<String, Object>) obj;	

			isDrawCheckSheet = (Boolean) map.get("isDrawCheckSheet");
			adapter = (MaintenanceAdapter) map.get("adapter");
			lv.setAdapter(adapter);
			mMaintenaceDay = (String) map.get("mMaintenaceDay");
			mModelId = (String) map.get("mModelId");
			mBodyNo = (String) map.get("mBodyNo");
			startWork = (Long) map.get("startWork");
			endWork = (Long) map.get("endWork");
			mCompCD = (String) map.get("mCompCD");
			mSheetCD = (String) map.get("mSheetCD");
			mBtAdapter = (BluetoothAdapter) map.get("mBtAdapter");
			mBI300Service = (BI300Service) map.get("mBI300Service");
			modelAdapter = (GridAdapter) map.get("modelAdapter");
			vinModel = (String) map.get("vinModel");
			searchText = (String) map.get("searchText");
			isModelSearch = (Boolean) map.get("isModelSearch");
			isRetail = (Boolean) map.get("isRetail");
			
			// mCompCD is stored encoded, so the literal is encoded before comparing.
			if(mCompCD.equals(Base64Util.encode("KMA"))){
				fieldMileage.setVisibility(View.VISIBLE);
			}
			
			if(isModelSearch){
				showModelDialog();
			}
			// With a restored mBI300Service, connectBluetooth takes its SetHandler branch,
			// pointing the existing service at this instance's handler instead of connecting
			// again.
			if (mBtAdapter != null) {
				connectBluetooth();
			}
		}else{
			// Bluetooth setup runs only once the writable database opens; request code 2 is the
			// one onActivityResult checks when the user answers the enable prompt.
			DBHelper dbHelper = new DBHelper(mContext);
			SQLiteDatabase mDB = dbHelper.getWritableDatabase();
			if (mDB != null) {
				mBtAdapter = BluetoothAdapter.getDefaultAdapter();					
				if (mBtAdapter == null) {
					MsgManager.showDialog(mContext, mContext.getString(R.string.msg_error_available_bluetooth), null);					
				} else {
					if (!mBtAdapter.isEnabled()) {
						Intent enableIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
						startActivityForResult(enableIntent, 2);
					}
					else{
						connectBluetooth();
					}
				}
			}				
			dbHelper.close();
		}
	}
	/**
	 * Clears item states through adapter.refresh, marks no sheet drawn and hides mileage, but
	 * leaves the typed fields; initInputField clears those, and the Init button calls both. The
	 * keyboard is hidden through the token of the currently focused view.
	 */
	private void initCheckSheet(){
		if (adapter != null) {
			adapter.refresh();
			isDrawCheckSheet = false;
		}
		
		cbRepair.setChecked(false);
		this.fieldMileage.setVisibility(View.INVISIBLE);
		final InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		inputManager.hideSoftInputFromWindow((MaintenanceActivity.this).getWindow().getCurrentFocus().getWindowToken(), 0);
	
	}
	
	/**
	 * Loads sheet rows for the current model, the chosen day and the decoded company code. On
	 * success it swaps in a new adapter, starts the work timer and records the sheet code from the
	 * first row; on an empty result or an exception the previous state is left as it was.
	 */
	private void createCheckSheet(String maintenanceDay){
		try{
			ArrayList<HashMap<String, String>> datatable = DBHelper.getMaintenanceSheet(mContext, mModelId, maintenanceDay, Base64Util.decode(mCompCD));

			if (datatable == null || datatable.size() == 0) {
				MsgManager.showDialog(mContext, getString(R.string.msg_not_found_checksheet));
			} else {
				// An empty map is appended as the last row; makeUpLoadData stops at size()-1 so it
				// never becomes detail data. With 12 sheet rows the adapter holds 13 and the save
				// loop visits indexes 0 to 11.
				datatable.add(new HashMap<String, String>());
				
				adapter = new MaintenanceAdapter(mContext, datatable, isGalaxyTab);
				lv.setAdapter(adapter);
				
				if(mCompCD.equals(Base64Util.encode("KMA"))){
					this.fieldMileage.setVisibility(View.VISIBLE);
				}
				isDrawCheckSheet = true;
				startWork = System.currentTimeMillis();
				mSheetCD = datatable.get(0).get("SHEET_CD");
				mMaintenaceDay = maintenanceDay;
			}
			
			
		} catch(Exception ex){
			ex.printStackTrace();
		}
	}	

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rb_retail: 		
			if(!isRetail){
				isRetail = true;
			}
			break;
		case R.id.rb_fleet:
			if(isRetail){
				isRetail = false;
			}
			break;
		case R.id.btnSave:			
			if (!isDrawCheckSheet) {
				MsgManager.showDialog(mContext, mContext.getString(R.string.msg_not_found_checksheet), null);
			} else {															
				if (adapter.isComplete()) {
					makeUpLoadData();
				} else {
					MsgManager.showDialog(mContext, mContext.getString(R.string.msg_save_complete_button), null);
				}				
			}
			break;
		case R.id.btnInit:
			if (isDrawCheckSheet) {
				MsgManager.showDialogYesNo(
					mContext, 
					mContext.getString(R.string.msg_init_inspection), 
					new DialogInterface.OnClickListener() {				
						@Override
						public void onClick(DialogInterface dialog, int which) {
							initInputField();
							initCheckSheet();						
						}
					},
					null);
			} else {
				initInputField();
			}
			break;
		
		case R.id.btnLogout:
			if (isDrawCheckSheet) {
				MsgManager.showDialogYesNo(
					mContext, 
					mContext.getString(R.string.msg_exit_inspection), 
					new DialogInterface.OnClickListener() {				
						@Override
						public void onClick(DialogInterface dialog, int which) {
							goMenu();						
						}
					},
					null);
			} else {
				goMenu();
			}			
			break;
		}
	
	}
	
	@SuppressLint("SimpleDateFormat")
	private void makeUpLoadData() {			
		int iCheckCnt = 0;
		final String vinNo = etVinNo.getText().toString();		
		final String note = etNote.getText().toString();
		final String workDate = MobizUtils.getTodayYYYYMMDD();
		String workPort = prefs.getString("WORK_PORT", "HU");
		
		final String delaer;
		// The dealer code comes from the radio button state at save time, "R" for retail and "F"
		// otherwise.
		if (rbRetail.isChecked()) delaer = "R";
		else delaer = "F";
		final String userID = prefs.getString("USER_CD", "");
		final ArrayList<String> saveMasterArray = new ArrayList<String>();							// Master
		final ArrayList<ArrayList<String>> saveDetailArray = new ArrayList<ArrayList<String>>();	// Detail
		final ArrayList<ArrayList<HashMap<String, String>>> savePhotoArray = new ArrayList<ArrayList<HashMap<String, String>>>(); // Photo	
		ArrayList<HashMap<String, String>> list = adapter.getAllItem();
		// Minus one excludes the trailing blank row added in createCheckSheet.
		int itemCount = list.size()-1;
		
		ArrayList<String> detailrow;
		HashMap<String, String> rowData;
		
		for (int i=0; i < itemCount; i++){
			rowData = list.get(i);
			// Only checked items produce detail rows, and the same test counts iCheckCnt below, so
			// the issue count always equals the number of detail rows.
			if (rowData.get("IS_CHECKED").equals("Y") ){
				Log.d("GSSHIN", "==== INSERT DATA CREATE ====");
				
				detailrow = new ArrayList<String>();
				
				detailrow.add(vinNo);									// Vin_no
				detailrow.add(workDate);								// Work_date
				detailrow.add(rowData.get("ITEM_CD"));					// Item_cd
				detailrow.add(Base64Util.decode(mCompCD));				// Comp_CD
				detailrow.add(workPort);								// Work_Port
				detailrow.add(mModelId);								// MODEL_ID
				detailrow.add(delaer);									// Dealer "R or F"
				detailrow.add(Base64Util.decode(mSheetCD));				// Checksheet Code
				detailrow.add(rowData.get("IS_CHECKED"));				// Check Y or N
				detailrow.add(rowData.get("FOUND"));					// Defect 상세내역				
				detailrow.add(rowData.get("ACTION"));					// 조치내역		
				// FREE_TEXT slot at index 11. saveMaintenanceSheet reads indexes 0 to 12 only, so
				// the trailing blank at index 13 reaches the server only through
				// getMakeMastersParams.
				detailrow.add("");
				detailrow.add(userID);									// Login user 
				detailrow.add("");
				
				saveDetailArray.add(detailrow);
			}
			
			if(list.get(i).get("IS_CHECKED").equals("Y")) {
				iCheckCnt++;
			}
			
			Log.d("GSSHIN", "[Count of Defect] : " + String.valueOf(iCheckCnt));
		}
		final String issueCount = String.valueOf(iCheckCnt);
		
		endWork = System.currentTimeMillis();
		// Start and end are formatted as yyyyMMddHHmmss; startWork is set when the sheet was
		// created in createCheckSheet, or reset to 0 by initInputField.
		SimpleDateFormat df = new SimpleDateFormat("yyyyMMddHHmmss");
		String workStartTime = df.format(new Date(startWork));
		String workEndTime = df.format(new Date(endWork));
		
		saveMasterArray.add(vinNo);			// VIN_NO
		saveMasterArray.add(workDate);		// WORK_DATE		20121102
		saveMasterArray.add(mModelId);		// MODEL_ID			K3
		saveMasterArray.add(Base64Util.decode(mCompCD));	// COMP_CD			PRK
		saveMasterArray.add(workPort);		// WORK_PORT		HU
		saveMasterArray.add(delaer);		// DELAER			R
		saveMasterArray.add(Base64Util.decode(mSheetCD));	// SHEET_CD			PRK_135C
		saveMasterArray.add(workStartTime);	// WORK_START_TM	20121102091233
		saveMasterArray.add(workEndTime);	// WORK_END_TM		20121102091534
		// The ● character is removed from the free-text note; it is the field separator when
		// server responses are parsed in getModelInfomationFromNet.
		saveMasterArray.add(note.replaceAll("●", ""));		// NOTE			
		saveMasterArray.add(userID);		// LOGIN_USER
		// Left blank here and skipped by saveMaintenanceSheet; the upload date is set by the
		// UPDATE that runs after a successful post.
		saveMasterArray.add("");			// UPLOAD_DATE		
		saveMasterArray.add(cbRepair.isChecked() ? "Y" : "N");		// REPAIR
		saveMasterArray.add(etMileage.getText().toString());		// MILEAGE
		saveMasterArray.add(mMaintenaceDay);		// MAINTENANCE_DAY
		
		// Log				
		for (int e=0; e<saveMasterArray.size(); e++){
			Log.i("saveMasterArray ["+String.valueOf(e)+"]", " "+saveMasterArray.get(e));
		}
		
		// 작업 시간
		int ms = (int) (endWork - startWork);
		int totsec = ms / 1000;
		int min = totsec / 60;
		int sec = totsec % 60;
		int hou = 0;
		if (min >= 60) {
			hou = min / 60;
			min %= 60;
		}
		final String workTime = String.format("%d:%02d:%02d", hou, min, sec);
		// Save Log Start
		final int problemCnt = iCheckCnt;
		// Both branches save on yes and differ only in the message; the second puts the issue
		// count into the format string.
		if(problemCnt==0){
			MsgManager.showDialogYesNo(
				mContext, 
				mContext.getString(R.string.msg_save_not_found_issue), 
				new DialogInterface.OnClickListener() {				
					@Override
					public void onClick(DialogInterface dialog, int which) {
						saveMaintenanceSheet(saveMasterArray, saveDetailArray, savePhotoArray, problemCnt, workTime);
					}
				},
				null);			
		}else{
			MsgManager.showDialogYesNo(
				mContext, 
				String.format(mContext.getString(R.string.msg_save_found_issue), issueCount), 
				new DialogInterface.OnClickListener() {				
					@Override
					public void onClick(DialogInterface dialog, int which) {
						saveMaintenanceSheet(saveMasterArray, saveDetailArray, savePhotoArray, problemCnt, workTime);
					}
				},
				null);
		}				
	}
	
	// 전송 데이터 생성부분 참고
	private void saveMaintenanceSheet(ArrayList<String> master, ArrayList<ArrayList<String>> detail, ArrayList<ArrayList<HashMap<String, String>>> photo, final int ProblemCnt, final String workTime) {
		final int detailSize = detail.size(); 
		final String strMasterParams = MobizUtils.getMakeMasterParams(master);
		final String strDetailParams = MobizUtils.getMakeMastersParams(detail);
		final ArrayList<File> files = MobizUtils.getMakePhotoParams(photo);		
		final String worked_port = master.get(4);
		
		Log.d("GSSHIN", "[MASTER] : " +strMasterParams);
		Log.d("GSSHIN", "[DETAIL] : " + strDetailParams);

		boolean localSave = false;
		String master_id = "";
		DBHelper helper = new DBHelper(mContext);
		
		try {
			helper.open();
			helper.beginTran();
			SQLiteDatabase mDb = helper.getWritableDatabase();
			
			MaintenanceMasterVO masterMaps = new MaintenanceMasterVO();
			
			masterMaps.setVinNo(master.get(0));				// VIN_NO
			masterMaps.setWorkDate(master.get(1));			// WORK_DATE
			masterMaps.setModelID(master.get(2));			// MODEL_ID
			masterMaps.setCompCode(master.get(3));			// COMP_CD
			masterMaps.setWorkPort(master.get(4));			// WORK_PORT
			masterMaps.setDelaer(master.get(5));			// DELAER
			masterMaps.setSheetCode(master.get(6));			// SHEET_CD
			masterMaps.setWorkStartTime(master.get(7));		// WORK_START_TM
			masterMaps.setWorkEndTime(master.get(8));		// WORK_END_TM
			masterMaps.setNote(master.get(9));				// NOTE
			masterMaps.setLoginUser(master.get(10));		// LOGIN_USER
			// Master index 11 (upload date) is skipped; the maintenance day is taken from the
			// field instead of index 14.
			masterMaps.setRepair(master.get(12));			// REPAIR
			masterMaps.setMileage(master.get(13));			// MILEAGE
			masterMaps.setMaintenanceDay(mMaintenaceDay);
			masterMaps.setModelName(etModelName.getText().toString());
			
			Log.e("GSSHIN", masterMaps.toString());
			
			HashMap<String, String> sqlMap = MainternanceDAO.InsertMaintenanceMaster(masterMaps);
			
			Log.e("GSSHIN", sqlMap.get("sql"));
			Log.e("GSSHIN", sqlMap.get("key"));
			mDb.execSQL(sqlMap.get("sql"));
			
			// This key becomes every detail row's ID and the WHERE ID of the post-upload updates.
			master_id = sqlMap.get("key");
			Log.e("GSSHIN", "Master Work End : " + detail.size());
			
			for (int i = 0; i < detail.size(); i++) {
				ArrayList<String> detailrow = detail.get(i);
				int j = 0;
				Log.e("GSSHIN", "Detail : " + detailrow.size() + " / " + i);
				MaintenanceDetailVO detailMaps = new MaintenanceDetailVO();
				
				detailMaps.setId(master_id);						// MASTER ID
				detailMaps.setVinNo(detailrow.get(j++));			// VIN_NO
				detailMaps.setWorkDate(detailrow.get(j++));			// WORK_DATE
				detailMaps.setItemCode(detailrow.get(j++));			// ITEM_CD
				detailMaps.setCompCode(detailrow.get(j++));			// COMP_CD
				detailMaps.setWorkPort(detailrow.get(j++));			// WORK_PORT
				detailMaps.setModelID(detailrow.get(j++));			// MODEL_ID
				detailMaps.setDelaer(detailrow.get(j++));			// DELAER
				detailMaps.setSheetCode(detailrow.get(j++));		// SHEET_CD
				detailMaps.setDefectYN(detailrow.get(j++));			// DEFECT_YN
				detailMaps.setInspFound(detailrow.get(j++));		// INSP_FOUND
				detailMaps.setInspAction(detailrow.get(j++));		// INSP_ACTION
				detailMaps.setFreeText(detailrow.get(j++));			// FREE_TEXT
				detailMaps.setLoginUser(detailrow.get(j++));		// LOGIN_USER									
				
				mDb.execSQL(MainternanceDAO.InsertMaintenanceDetail(detailMaps));
			}
			Log.e("GSSHIN", "Detail Work End");
			helper.endTran();
			// localSave becomes true only when every insert and endTran completed without
			// throwing.
			localSave = true;
			
		} catch (SQLException es) {
			Log.d("JWKIM", es.getMessage() + "");
			helper.rollBack();
			localSave = false;
			
			es.printStackTrace();
		} catch (Exception e) {
			Log.d("JWKIM", e.getMessage() + "");
			localSave = false;
			
			e.printStackTrace();
		} finally {
			helper.close();
		}
		// On failure the form is left filled so the user can press Save again.
		if (!localSave) {
			MsgManager.showDialog(mContext, "Data save failed !!!", null);
		} else {		
			final String MASTERID = master_id;
			// onPreExecute shows a non-cancelable progress dialog, doInBackground posts on a
			// worker thread, and onPostExecute runs back on the UI thread.
			AsyncTask<Void, String, Boolean> task = new AsyncTask<Void, String, Boolean>() {
				ProgressDialog dlg = null;
				String resultMsg = "";

				@Override
				protected void onProgressUpdate(String[] values) {
					dlg.setMessage(values[0]);
				}

				@Override
				protected void onPreExecute() {
					dlg = ProgressDialog.show(mContext, "", "Data Upload...", true, false);					
				}

				@Override
				protected void onPostExecute(Boolean result) {
					dlg.dismiss();
					if (result) {
						DBHelper helper = new DBHelper(mContext);
						try {
							helper.open();
							helper.beginTran();
							
							DBHelper.updateQuery("UPDATE TBL_MAINTENANCE_MASTER SET SAVE_YN='Y', UPLOAD_DATE='"+MobizUtils.getTodayYYYYMMDD()+"' WHERE ID='"+MASTERID+"'");
							DBHelper.updateQuery("UPDATE TBL_MAINTENANCE_DETAIL SET SAVE_YN='Y' WHERE ID='"+MASTERID+"'");
							helper.endTran();
								
						} catch (SQLException es) {
							Log.d("JWKIM", es.getMessage() + "");
							helper.rollBack();
						
						} catch (Exception e) {
							Log.d("JWKIM", e.getMessage() + "");
							
						} finally {
							helper.close();
						}
					}
					
					initCheckSheet();
					initInputField();
					
					AlertDialog dlg = MsgManager.showDialog(
							mContext, 
							String.format(mContext.getString(R.string.msg_save_success_result), String.valueOf(ProblemCnt), workTime));
					closeAlert(dlg, 2000);
				}

				@Override
				protected Boolean doInBackground(Void[] params) {

					Hashtable<String, String> ht = new Hashtable<String, String>();
					HttpData data = null;
					
					Log.i("port_cd", worked_port);
					if (detailSize == 0) {
						ht.put("ms_string", strMasterParams);
					} else {
						ht.put("ms_string", strMasterParams);
						ht.put("de_cnt", String.valueOf(detailSize));
						ht.put("de_string", strDetailParams);
					}

					if (!MobizHttpRequest.IsConnection(mContext)) {
						return false;
					} else {
						data = HttpRequest.post(MobizHttpRequest.getHTTPURL(mContext) + "/jsp/tablet/SaveMaintenanceSheet.jsp?port_cd=" + worked_port, ht, files);						
						Log.i("return data", data.content);
						
						if(data.content.length() == 0){
							return false;
						}else{								
							if(data.content.substring(0, 3).equals("100")){
								return true;							
							}else{
								return false;
							}							
						}
					}
				}
			};
			task.execute();
		}
	}
	
	/**
	 * Offline fallback, keyed by the VIN's first four characters. Exactly one local match is
	 * applied directly. With none, the picker lists every model and vinModel is "". With several,
	 * the picker lists those and vinModel keeps the prefix, so typed search stays inside it. VINs
	 * shorter than four characters are rejected before substring.
	 */
	private void getModelInfomation(String vinNo){
		
		Log.i("getModelInfomation", "START");
		initCheckSheet();
		
		etVinNo.setText(vinNo);
		if (vinNo.length() < 4 ){
			MsgManager.showDialog(mContext, "Not available barcode", null);
			return;
		}
		
		ArrayList<HashMap<String, String>> datalist = DBHelper.getMaintenanceVinModelList(vinNo.substring(0, 4), "", mContext);
		
		if (datalist.size() == 1) {	
			setModelInfo(datalist.get(0));
		} else {
			if (datalist.size() == 0) {
				modelAdapter = new GridAdapter(DBHelper.getVinModelList("", "",  mContext), mContext);
				vinModel = "";
			} else {
				modelAdapter =  new GridAdapter(datalist, mContext);
				vinModel = vinNo.substring(0, 4);
			}
			showModelDialog();
			isModelSearch =  true;
		}
		
	}
	
	/**
	 * The maintenance argument is a comma-separated list of days; each becomes a single-choice
	 * item with none preselected (-1), and tapping one creates the check sheet for that exact
	 * text.
	 */
	private void showDialogButtonClick(String selectModelID, String maintenance)
	{	
		
		Log.i("GSSHIN", "show Dialog ButtonClick");
		// 데이터 생성
		final String[] choiceList = maintenance.split(",");
		if(choiceList == null || choiceList[0].equals("")){
			MsgManager.showDialog(mContext, "Not found maintenance sheet.");
			return;
		}
		 
		//  AlertDialog.Builder 클래스를 사용해서 다이얼로그의 내용을 설정한다.
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setTitle("Please choose one maintenance date");
		int selected = -1;
		builder.setSingleChoiceItems(choiceList, selected, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				
				MaintenanceActivity.this.createCheckSheet(choiceList[which]);
				
				dialog.dismiss();			
			}

		});		
		AlertDialog alert = builder.create();
		alert.show();
	
	}
	
	
	
	/**
	 * Only 17-character input goes on to the lookup; while a sheet is drawn the user must first
	 * confirm discarding it.
	 */
	private void checkSaveSheet(final String vinNo){
		if (vinNo.length() != 17 ){
			MsgManager.showDialog(mContext, "Not available barcode", null);
		}else{
			if (isDrawCheckSheet) {
				MsgManager.showDialogYesNo(
					mContext, 
					mContext.getString(R.string.msg_change_inspection), 
					new DialogInterface.OnClickListener() {				
						@Override
						public void onClick(DialogInterface dialog, int which) {
							getModelInfomationFromNet(vinNo);					
						}
					},
					null);				
			} else {
				getModelInfomationFromNet(vinNo);
			}	
		}
	}
	
	/**
	 * Clears the form, then puts the VIN back so it stays visible. Online, the server is queried
	 * on a background task that falls back to getModelInfomation on failure; offline, the local
	 * lookup runs at once.
	 */
	private void getModelInfomationFromNet(final String vinNo){
		initInputField();
		
		etVinNo.setText(vinNo);
		if(MobizHttpRequest.IsConnection(mContext)){		
			AsyncTask<Void, String, Boolean> task = new AsyncTask<Void, String, Boolean>() {
				ProgressDialog dlg = null;
				HashMap<String, String> target = null;
				
				@Override
				protected void onProgressUpdate(String[] values) {
					dlg.setMessage(values[0]);
				}

				@Override
				protected void onPreExecute() {
					dlg = ProgressDialog.show(mContext, "", "Data Search...", true, false);					
				}

				@Override
				protected void onPostExecute(Boolean result) {
					dlg.dismiss();
					if (result) {		
						
						// A decoded dealer of "R" selects retail; any other value selects fleet.
						if ("R".equals(Base64Util.decode(target.get("DEALER")))) {
							rbRetail.setChecked(true);
							isRetail = true;
						} else {
							rbFleet.setChecked(true);
							isRetail = false;
						}
						
						setModelInfo(target);						
						etVinNo.requestFocus();
					} else
						getModelInfomation(vinNo);				
				}

				@Override
				protected Boolean doInBackground(Void[] params) {
					String[] strData = null;					
					String strResponse = MobizHttpRequest.GetHttpPostResponse("/jsp/tablet/CommonMaintenanceModelSearch.jsp", new String[] { "up_string," + vinNo }, mContext, 10000);
					
					Log.i("GSSHIN", "[RESPONSE] : " + strResponse);
	
					// An empty response or one starting with "200" counts as not found. Otherwise
					// the first four characters and the last one are stripped, records are split
					// on ◈ and fields on ●.
					if (strResponse.length() == 0 || strResponse.substring(0, 3).equals("200"))
						return false;
					else {
					
						String[] strArray = strResponse.substring(4, strResponse.length() - 1).split("◈");
						String[] dataCol = new String[] { "MODEL_ID", "MODEL_NM", "MODEL_YEAR", "SHEET_CD", "DEALER", "COMP_CD", "MODEL_CD", "FREE_TEXT", "MAINTENANCE_DAY"};
						
						for (int i = 0; i < strArray.length; i++){
							// A limit of separator count + 1 keeps trailing empty fields: "a●b●"
							// has two separators, so the limit of 3 yields ["a","b",""]. The nine
							// columns therefore need exactly eight separators to pass the length
							// check.
							strData = strArray[i].split("●", MobizUtils.getStringCount(strArray[i], '●') + 1);
						}
						
						if (dataCol.length == strData.length) {
							target = new HashMap<String, String>();
							
							for (int j = 0; j < dataCol.length; j++) {
								Log.d("GSSHIN", "[" + j + "] : " + strData[j]);
								
								// Indexes 3 to 5 (SHEET_CD, DEALER, COMP_CD) are stored
								// Base64Util-encoded, matching how mSheetCD and mCompCD are kept
								// elsewhere.
								if (j== 3 || j ==4 || j==5){
									target.put(dataCol[j], Base64Util.encode(strData[j]));
								}else{
									target.put(dataCol[j], strData[j]);
								}
								
								
							}
							return true;
						} else
							return false;
					}
				}
			};
			task.execute();
			
		}else{
			getModelInfomation(vinNo);
		}
	}
	
	
	
	/**
	 * Each keystroke re-queries getVinModelList with the vinModel prefix and the typed text, and
	 * saves the text so a rotation can restore it. Picking a row calls this activity's
	 * onClick(DialogInterface).
	 */
	private void showModelDialog() {
		View customView = getLayoutInflater().inflate(R.layout.alert_custom_view, null);
		
		EditText etSearch = (EditText) customView.findViewById(R.id.etSearchText);
		
		etSearch.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				searchText = s.toString();
				modelAdapter.setData(DBHelper.getVinModelList(vinModel, s.toString(), mContext));
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) 	{}
			
			@Override
			public void afterTextChanged(Editable s) {}
		});
				
		builder = new AlertDialog.Builder(mContext);
		builder.setAdapter(modelAdapter, this);
		builder.setTitle("Please choose one vehicle");
		builder.setView(customView);
		builder.create();
		builder.show();
		 
		// Set after the watcher is attached, so a search restored after rotation is applied to the
		// list again.
		etSearch.setText(searchText);
	}
		
	/**
	 * Resets user entries, the timer and the dealer default to retail; model, company and sheet
	 * codes are kept for setModelInfo to overwrite.
	 */
	private void initInputField() {
		etVinNo.setText("");
		etModelName.setText("");
		mYear = "";
		etMileage.setText("");
		etNote.setText("");
		cbRepair.setChecked(false);
		
		rbRetail.setChecked(true);
		isRetail = true;
		
		startWork = 0;
		endWork = 0;
	}
	
	/**
	 * Null clears the model fields and reports no data. Otherwise stores model, company and sheet
	 * codes; an empty SHEET_CD is looked up locally from company, model and the current dealer
	 * radio. Any drawn sheet is then cleared and the maintenance day dialog opens.
	 */
	private void setModelInfo(HashMap<String, String> modelInfo) {
		if (modelInfo != null) {
			etModelName.setText(modelInfo.get("MODEL_NM"));
			
			Log.i("setModelInfo", modelInfo.get("MODEL_ID"));
			
			mModelId = modelInfo.get("MODEL_ID");
			mCompCD = modelInfo.get("COMP_CD");
			mSheetCD = 
					modelInfo.get("SHEET_CD").isEmpty()? DBHelper.getAMSheetCD(mCompCD, mModelId, (rbRetail.isChecked() ? "R":"F"), mContext) : modelInfo.get("SHEET_CD");
			strModeltext = modelInfo.get("FREE_TEXT");
			
			initCheckSheet();
			
			showDialogButtonClick(mModelId, modelInfo.get("MAINTENANCE_DAY"));		
			
		} else {
			etModelName.setText("");
			mModelId = "";
			mCompCD = "";
			mSheetCD = "";
			strModeltext = "";
			initCheckSheet();
			
			
			MsgManager.showDialog(mContext, mContext.getString(R.string.msg_not_found_data), null);
		}
	}

	/**
	 * Views are rebuilt on rotation, so only objects and flags go into the map; its keys and types
	 * must match what onCreate reads back.
	 */
	@Override
	public Object onRetainNonConfigurationInstance() {
		// 회전에 따라 Activity를 새로만들게 되므로 상태를 기억하기위함
		// 회전전에 생성한 MAP
		HashMap<String, Object> map = new HashMap<String, Object>();
		
		// 회전전에 생성한 객체들, 뷰는 회전할경우 지워지므로 객체만 저장한다.
		map.put("adapter", adapter);			
		map.put("isDrawCheckSheet", isDrawCheckSheet);
		map.put("mModelId", mModelId);
		map.put("mBodyNo", mBodyNo);
		map.put("mCompCD", mCompCD);
		map.put("mSheetCD", mSheetCD);
		map.put("mMaintenaceDay", mMaintenaceDay);
		map.put("startWork", startWork);
		map.put("endWork", endWork);
		map.put("mBtAdapter", mBtAdapter);
		map.put("mBI300Service", mBI300Service);
		// VIN NUMBER 조회 팝업 관련
		map.put("modelAdapter", modelAdapter);
		map.put("searchText", searchText);
		map.put("vinModel", vinModel);
		map.put("isModelSearch", isModelSearch);
		map.put("isRetail", isRetail);
		
		return map;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		Log.i("onClick", String.valueOf(which));
		setModelInfo(modelAdapter.getItem(which));
		(MaintenanceActivity.this).getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		
		isModelSearch = false;
		modelAdapter = null;
		searchText = "";
		vinModel = "";
		builder = null;
	}			
	
	@Override
	public void onBackPressed() {
		onClick(btnLogout);
	}
	/**
	 * Calls the superclass directly; calling the overridden onBackPressed here would loop back
	 * into onClick.
	 */
	private void goMenu(){
		super.onBackPressed();
	}
	
	/**
	 * Creates a Handler only if connectBluetooth never set one, then dismisses the dialog after
	 * milliSec.
	 */
	private void closeAlert(final AlertDialog dlg, int milliSec){
		if (mHandler == null){
		mHandler = new Handler();
		}
		
		mHandler.postDelayed(new Runnable() {	
			@Override
			public void run() {						
				dlg.dismiss();
			}
		}, milliSec);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 2 is the Bluetooth enable request from onCreate; a refusal shows an error
		// and leaves the scanner unconnected.
		if (requestCode == 2) {
			if (resultCode == Activity.RESULT_OK) {					
				mBtAdapter = BluetoothAdapter.getDefaultAdapter();
				connectBluetooth();
			} else {
				MsgManager.showDialog(mContext, mContext.getString(R.string.msg_error_connect_bluetooth), null);
			}			
		} 	
	}
	
	/**
	 * Installs the scanner read handler, then walks the bonded devices. A name matching the first
	 * pattern gets a BI300Service connection, or a handler rebind if a service already exists; the
	 * second pattern only sets a flag. If none match, the user is offered Bluetooth settings, and
	 * yes also leaves this screen. With no bonded devices nothing is shown.
	 */
	private void connectBluetooth() {
		Set<BluetoothDevice> pairedDevices = mBtAdapter.getBondedDevices();
		
		mHandler = new Handler() {			
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case MESSAGE_READ:
					byte[] readBuf = (byte[]) msg.obj;
					String readMessage = new String();
					try {
						// Decodes only the first arg1 bytes as UTF-8 and removes NUL characters
						// before the terminator is dropped.
						readMessage = new String(readBuf, 0, msg.arg1, "UTF-8").replaceAll("\0", "");
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
					
					// Drop the trailing terminator character sent by the scanner
					readMessage = readMessage.substring(0, readMessage.length() - 1);
					// With BARCODE_KEYSTROKE on (the default), the scan goes to the focused field:
					// VIN focus starts the lookup, note focus replaces the note text, and any
					// other focus ignores it. With it off, every scan is treated as a VIN.
					if (prefs.getBoolean("BARCODE_KEYSTROKE", true)) {
						switch ((MaintenanceActivity.this).getWindow().getCurrentFocus().getId()) {
						case R.id.etVinNo:						
							checkSaveSheet(readMessage);	
							break;

						case R.id.etNote:
							((EditText)(MaintenanceActivity.this).getWindow().getCurrentFocus()).setText(readMessage);
							break;
						default:
							break;
						}
					} else {
						checkSaveSheet(readMessage);	
					}
					
					final InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					inputManager.hideSoftInputFromWindow((MaintenanceActivity.this).getWindow().getCurrentFocus().getWindowToken(), 0);
					break;
				}
			}
		};
		
		if (pairedDevices.size() > 0) {
			boolean result = false;
			for (BluetoothDevice bluetoothDevice : pairedDevices) {
				Log.i("BluetoothDevice", bluetoothDevice.getName() + ":" + bluetoothDevice.getAddress());
				String deviceName = bluetoothDevice.getName();
				String deviceAddress = bluetoothDevice.getAddress();
				// The leading and trailing .* make matches() a contains test on the device name.
				if (deviceName.matches(".*BI-300.*")) {
				    // BI-300
					result = true;
					// A service restored after rotation is not reconnected; it only receives this
					// instance's handler.
					if (mBI300Service == null) {
						mBI300Service = new BI300Service(this, mHandler);
						BluetoothDevice device = mBtAdapter.getRemoteDevice(deviceAddress);
						mBI300Service.connect(device);
					} else {
						mBI300Service.SetHandler(mHandler);
					}
				} else if (deviceName.matches(".*CS3070.*")) {
				    // CS3070
					result = true;
					isCS3070Scanner = true;
				}
			}
			if (!result) {
				MsgManager.showDialogYesNo(
						mContext, 
						"Scanner is not paired. Go to bluetooth setting page?", 
						new DialogInterface.OnClickListener() {				
							@Override
							public void onClick(DialogInterface dialog, int which) {
								goMenu();
								Intent intent = new Intent(android.provider.Settings.ACTION_BLUETOOTH_SETTINGS);
								startActivity(intent);	
							}
						},
						null);	
			}
			
		}
	}
 

	@Override
	public void onDestroy() {
        // The scanner service is reset and stopped only when the activity is finishing; on
        // rotation it is kept because the retained map hands it to the next instance.
        if (isFinishing()) {
            if (mBI300Service != null) {
            	mBI300Service.biSetScanDataLengthDefault();
                mBI300Service.stop();
            	mBI300Service = null;
            }
        }
        super.onDestroy();
    }	
	
}
