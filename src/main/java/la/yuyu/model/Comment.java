/*
 * Holds one comment on a painting: id, text, a deleted flag, its position, its like state and the
 * user it replies to.
 */
package la.yuyu.model;

/**
 * x and y place the comment on the painting: fractions 0..1 as text.
 */
public class Comment {
	private int cid;
	private String content;
	/**
	 * An int flag; the bean property name follows getIsdetele and setIsdetele as spelled, so
	 * renaming them changes the property.
	 */
	private int isdetele;
	private String x;
	private String y;
	private CommentLike commentLike;
	/**
	 * Uses the Owner type, so the replied-to user carries uid, nick and headImage.
	 */
	private Owner beReplyUser;
	public int getCid() {
		return cid;
	}
	public void setCid(int cid) {
		this.cid = cid;
	}
	public String getContent() {
		return content;
	}
	public void setContent(String content) {
		this.content = content;
	}
	public int getIsdetele() {
		return isdetele;
	}
	public void setIsdetele(int isdetele) {
		this.isdetele = isdetele;
	}
	public String getX() {
		return x;
	}
	public void setX(String x) {
		this.x = x;
	}
	public String getY() {
		return y;
	}
	public void setY(String y) {
		this.y = y;
	}
	public CommentLike getCommentLike() {
		return commentLike;
	}
	public void setCommentLike(CommentLike commentLike) {
		this.commentLike = commentLike;
	}
	public Owner getBeReplyUser() {
		return beReplyUser;
	}
	public void setBeReplyUser(Owner beReplyUser) {
		this.beReplyUser = beReplyUser;
	}
	
}
