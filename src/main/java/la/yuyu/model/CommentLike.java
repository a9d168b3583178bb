/*
 * Holds a comment's like state: an int flag isCommentLike and a count num.
 */
package la.yuyu.model;

public class CommentLike {
	private int isCommentLike;
	private int num;
	public int getIsCommentLike() {
		return isCommentLike;
	}
	public void setIsCommentLike(int isCommentLike) {
		this.isCommentLike = isCommentLike;
	}
	public int getNum() {
		return num;
	}
	public void setNum(int num) {
		this.num = num;
	}
	
}
