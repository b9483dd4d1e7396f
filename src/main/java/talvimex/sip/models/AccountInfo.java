/*
 * Plain holder for one server-configuration row, filled and read field by field by
 * DBAdapter.getActiveAccount and DBAdapter.addAccount. Each field maps to one column of the
 * account table, with accId as its integer primary key and the rest stored as text.
 */
package talvimex.sip.models;

/**
 * 服务器配置的账户信息
 */
public class AccountInfo {
	/**
	 * Stored as the account table's primary key, so two rows with the same accId cannot both be
	 * added.
	 */
	private int accId;
	private String accName;
	private String mainUrl;
	private String aboutParam;
	private String zifeiParam;
	private String newsParam;
	private String updateParam;
	private String helpParam;

	public int getAccId() { return accId; }
	public void setAccId(int accId) { this.accId = accId; }
	public String getAccName() { return accName; }
	public void setAccName(String accName) { this.accName = accName; }
	public String getMainUrl() { return mainUrl; }
	public void setMainUrl(String mainUrl) { this.mainUrl = mainUrl; }
	public String getAboutParam() { return aboutParam; }
	public void setAboutParam(String aboutParam) { this.aboutParam = aboutParam; }
	public String getZifeiParam() { return zifeiParam; }
	public void setZifeiParam(String zifeiParam) { this.zifeiParam = zifeiParam; }
	public String getNewsParam() { return newsParam; }
	public void setNewsParam(String newsParam) { this.newsParam = newsParam; }
	public String getUpdateParam() { return updateParam; }
	public void setUpdateParam(String updateParam) { this.updateParam = updateParam; }
	public String getHelpParam() { return helpParam; }
	public void setHelpParam(String helpParam) { this.helpParam = helpParam; }
}
