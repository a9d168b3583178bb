/*
 * Holds an icon string and a news string as plain bean properties.
 */
package la.yuyu.model;

public class Official {
	private String icon;
	private String news;
	public String getIcon() {
		return icon;
	}
	public void setIcon(String icon) {
		this.icon = icon;
	}
	public String getNews() {
		return news;
	}
	public void setNews(String news) {
		this.news = news;
	}
	
}
