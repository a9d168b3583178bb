/*
 * A mutable bean with three text fields and three int counters or flags, each set and read through
 * a plain accessor pair with no checks.
 */
package la.yuyu.model;

/**
 * A message-overview row, and also the recommend counter of a painting or hatch.
 */
public class Recommend {
	private String icon;
	private String title;
	private String news;
	/**
	 * Nothing keeps these counters non-negative. They start at 0 and take any int a setter passes.
	 */
	private int unreadMessagesNum;
	private int num;
	/**
	 * Defaults to 0 until setIsRecommend is called, and this class does not interpret the value.
	 */
	private int isRecommend;
	public String getIcon() {
		return icon;
	}
	public void setIcon(String icon) {
		this.icon = icon;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getNews() {
		return news;
	}
	public void setNews(String news) {
		this.news = news;
	}
	public int getUnreadMessagesNum() {
		return unreadMessagesNum;
	}
	public void setUnreadMessagesNum(int unreadMessagesNum) {
		this.unreadMessagesNum = unreadMessagesNum;
	}
	public int getNum() {
		return num;
	}
	public void setNum(int num) {
		this.num = num;
	}
	public int getIsRecommend() {
		return isRecommend;
	}
	public void setIsRecommend(int isRecommend) {
		this.isRecommend = isRecommend;
	}
	
}
