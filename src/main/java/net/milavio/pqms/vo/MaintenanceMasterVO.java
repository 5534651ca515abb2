package net.milavio.pqms.vo;

public class MaintenanceMasterVO {
	private String vinNo = "";
	private String workDate = "";
	private String modelID = "";
	private String compCode = "";
	private String workPort = "";
	private String delaer = "";
	private String sheetCode = "";
	private String workStartTime = "";
	private String workEndTime = "";
	private String note = "";
	private String loginUser = "";
	private String repair = "";
	private String mileage = "";
	private String maintenanceDay = "";
	private String modelName = "";

	public String getVinNo() { return vinNo; }
	public void setVinNo(String vinNo) { this.vinNo = vinNo; }
	public String getWorkDate() { return workDate; }
	public void setWorkDate(String workDate) { this.workDate = workDate; }
	public String getModelID() { return modelID; }
	public void setModelID(String modelID) { this.modelID = modelID; }
	public String getCompCode() { return compCode; }
	public void setCompCode(String compCode) { this.compCode = compCode; }
	public String getWorkPort() { return workPort; }
	public void setWorkPort(String workPort) { this.workPort = workPort; }
	public String getDelaer() { return delaer; }
	public void setDelaer(String delaer) { this.delaer = delaer; }
	public String getSheetCode() { return sheetCode; }
	public void setSheetCode(String sheetCode) { this.sheetCode = sheetCode; }
	public String getWorkStartTime() { return workStartTime; }
	public void setWorkStartTime(String workStartTime) { this.workStartTime = workStartTime; }
	public String getWorkEndTime() { return workEndTime; }
	public void setWorkEndTime(String workEndTime) { this.workEndTime = workEndTime; }
	public String getNote() { return note; }
	public void setNote(String note) { this.note = note; }
	public String getLoginUser() { return loginUser; }
	public void setLoginUser(String loginUser) { this.loginUser = loginUser; }
	public String getRepair() { return repair; }
	public void setRepair(String repair) { this.repair = repair; }
	public String getMileage() { return mileage; }
	public void setMileage(String mileage) { this.mileage = mileage; }
	public String getMaintenanceDay() { return maintenanceDay; }
	public void setMaintenanceDay(String maintenanceDay) { this.maintenanceDay = maintenanceDay; }
	public String getModelName() { return modelName; }
	public void setModelName(String modelName) { this.modelName = modelName; }

	@Override
	public String toString() {
		return "MaintenanceMasterVO [vinNo=" + vinNo
			+ ", workDate=" + workDate
			+ ", modelID=" + modelID
			+ ", compCode=" + compCode
			+ ", workPort=" + workPort
			+ ", delaer=" + delaer
			+ ", sheetCode=" + sheetCode
			+ ", workStartTime=" + workStartTime
			+ ", workEndTime=" + workEndTime
			+ ", note=" + note
			+ ", loginUser=" + loginUser
			+ ", repair=" + repair
			+ ", mileage=" + mileage
			+ ", maintenanceDay=" + maintenanceDay
			+ ", modelName=" + modelName + "]";
	}
}
