/*
 * Holds a user's follow state: whether the viewer already follows (1 yes, 0 no), the follower
 * count, and a canFollow flag.
 */
package la.yuyu.model;

public class Follow {
	private int canFollow;
	private int isFollow;//isFollow	是否已关注1是，0否
	private int num;//num	粉丝数
	public int getCanFollow() {
		return canFollow;
	}
	public void setCanFollow(int canFollow) {
		this.canFollow = canFollow;
	}
	public int getIsFollow() {
		return isFollow;
	}
	public void setIsFollow(int isFollow) {
		this.isFollow = isFollow;
	}
	public int getNum() {
		return num;
	}
	public void setNum(int num) {
		this.num = num;
	}
	
}
