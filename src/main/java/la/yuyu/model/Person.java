/*
 * A plain mutable bean for a user's profile: an int id, text fields, two int flags and a linked
 * Follow object. It has no logic, and every setter stores its argument unchecked.
 */
package la.yuyu.model;

public class Person {
	private int uid;
	private String nick;
	private String image;
	private String sign;
	private String jujuId;
	/**
	 * Unlike the other is-prefixed fields, this one is a String, so it starts null rather than 0.
	 */
	private String isSubtitles;
	/**
	 * Int flags default to 0, and the setters accept any int, not only 0 or 1.
	 */
	private int isPainter;
	private int isFollow;
	/**
	 * Stays null until setFollow is called, so readers of getFollow must expect null.
	 */
	private Follow follow;
	public int getUid() {
		return uid;
	}
	public void setUid(int uid) {
		this.uid = uid;
	}
	public String getNick() {
		return nick;
	}
	public void setNick(String nick) {
		this.nick = nick;
	}
	public String getImage() {
		return image;
	}
	public void setImage(String image) {
		this.image = image;
	}
	public String getSign() {
		return sign;
	}
	public void setSign(String sign) {
		this.sign = sign;
	}
	public String getJujuId() {
		return jujuId;
	}
	public void setJujuId(String jujuId) {
		this.jujuId = jujuId;
	}
	public String getIsSubtitles() {
		return isSubtitles;
	}
	public void setIsSubtitles(String isSubtitles) {
		this.isSubtitles = isSubtitles;
	}
	public int getIsPainter() {
		return isPainter;
	}
	public void setIsPainter(int isPainter) {
		this.isPainter = isPainter;
	}
	public int getIsFollow() {
		return isFollow;
	}
	public void setIsFollow(int isFollow) {
		this.isFollow = isFollow;
	}
	public Follow getFollow() {
		return follow;
	}
	public void setFollow(Follow follow) {
		this.follow = follow;
	}
	
}
