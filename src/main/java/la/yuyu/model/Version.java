/*
 * A bean describing a version: its name, description, download url and an int force value, each
 * stored unchanged by its setter.
 */
package la.yuyu.model;

public class Version {
	private String version;
	private String description;
	/**
	 * An int that defaults to 0. This class only carries the value and does not interpret it.
	 */
	private int force;
	private String downloadUrl;
	public String getVersion() {
		return version;
	}
	public void setVersion(String version) {
		this.version = version;
	}
	public String getDescription() {
		return description;
	}
	public void setDescription(String description) {
		this.description = description;
	}
	public int getForce() {
		return force;
	}
	public void setForce(int force) {
		this.force = force;
	}
	public String getDownloadUrl() {
		return downloadUrl;
	}
	public void setDownloadUrl(String downloadUrl) {
		this.downloadUrl = downloadUrl;
	}
	
}
