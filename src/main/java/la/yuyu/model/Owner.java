/*
 * Holds a user's uid, nick and head image text; Creator extends it with no additions, and several
 * models use it for their people.
 */
package la.yuyu.model;

public class Owner {
	private int uid;
	private String nick;
	private String headImage;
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
	public String getHeadImage() {
		return headImage;
	}
	public void setHeadImage(String headImage) {
		this.headImage = headImage;
	}
	
}
