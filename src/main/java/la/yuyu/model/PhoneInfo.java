/*
 * A bean that carries a device's description as six strings (mac, platform, imei, ptype, version
 * and source) through plain getters and setters.
 */
package la.yuyu.model;

public class PhoneInfo {
	/**
	 * Every field starts null and stays null until its setter runs, and no setter trims or
	 * validates its input.
	 */
	private String mac;
	private String platform;
	private String imei;
	private String ptype;
	private String version;
	private String source;
	public String getMac() {
		return mac;
	}
	public void setMac(String mac) {
		this.mac = mac;
	}
	public String getPlatform() {
		return platform;
	}
	public void setPlatform(String platform) {
		this.platform = platform;
	}
	public String getImei() {
		return imei;
	}
	public void setImei(String imei) {
		this.imei = imei;
	}
	public String getPtype() {
		return ptype;
	}
	public void setPtype(String ptype) {
		this.ptype = ptype;
	}
	public String getVersion() {
		return version;
	}
	public void setVersion(String version) {
		this.version = version;
	}
	public String getSource() {
		return source;
	}
	public void setSource(String source) {
		this.source = source;
	}
	
}
