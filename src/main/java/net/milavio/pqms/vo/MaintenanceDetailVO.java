package net.milavio.pqms.vo;

public class MaintenanceDetailVO {
	private String id = "";
	private String vinNo = "";
	private String workDate = "";
	private String itemCode = "";
	private String compCode = "";
	private String workPort = "";
	private String modelID = "";
	private String delaer = "";
	private String sheetCode = "";
	private String defectYN = "";
	private String inspFound = "";
	private String inspAction = "";
	private String freeText = "";
	private String loginUser = "";

	public String getId() { return id; }
	public void setId(String id) { this.id = id; }
	public String getVinNo() { return vinNo; }
	public void setVinNo(String vinNo) { this.vinNo = vinNo; }
	public String getWorkDate() { return workDate; }
	public void setWorkDate(String workDate) { this.workDate = workDate; }
	public String getItemCode() { return itemCode; }
	public void setItemCode(String itemCode) { this.itemCode = itemCode; }
	public String getCompCode() { return compCode; }
	public void setCompCode(String compCode) { this.compCode = compCode; }
	public String getWorkPort() { return workPort; }
	public void setWorkPort(String workPort) { this.workPort = workPort; }
	public String getModelID() { return modelID; }
	public void setModelID(String modelID) { this.modelID = modelID; }
	public String getDelaer() { return delaer; }
	public void setDelaer(String delaer) { this.delaer = delaer; }
	public String getSheetCode() { return sheetCode; }
	public void setSheetCode(String sheetCode) { this.sheetCode = sheetCode; }
	public String getDefectYN() { return defectYN; }
	public void setDefectYN(String defectYN) { this.defectYN = defectYN; }
	public String getInspFound() { return inspFound; }
	public void setInspFound(String inspFound) { this.inspFound = inspFound; }
	public String getInspAction() { return inspAction; }
	public void setInspAction(String inspAction) { this.inspAction = inspAction; }
	public String getFreeText() { return freeText; }
	public void setFreeText(String freeText) { this.freeText = freeText; }
	public String getLoginUser() { return loginUser; }
	public void setLoginUser(String loginUser) { this.loginUser = loginUser; }
}
