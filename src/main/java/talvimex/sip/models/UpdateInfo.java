/*
 * Serializable carrier for a newer version's details, so UpdateService can put it into a broadcast
 * Intent extra.
 */
package talvimex.sip.models;

import java.io.Serializable;

/**
 * 新版本信息
 */
public class UpdateInfo implements Serializable {
	private static final long serialVersionUID = 1L;

	public int versionCode;
	public String versionName;
	public String url;
	public String description;
}
