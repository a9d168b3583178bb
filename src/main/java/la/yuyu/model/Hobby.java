package la.yuyu.model;

/**
 * isChoice is the screen's own mark, not a JSON key.
 */
public class Hobby {
	private int id;
	private String url;
	private boolean isChoice;
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public String getUrl() {
		return url;
	}
	public void setUrl(String url) {
		this.url = url;
	}
	public boolean isChoice() {
		return isChoice;
	}
	public void setIsChoice(boolean isChoice) {
		this.isChoice = isChoice;
	}
	
}
