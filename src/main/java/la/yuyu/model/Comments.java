/*
 * Pairs one comment with the user who wrote it, as a plain holder filled through its setters.
 */
package la.yuyu.model;

public class Comments {
	private Comment comment;
	private Owner commentUser;
	public Comment getComment() {
		return comment;
	}
	public void setComment(Comment comment) {
		this.comment = comment;
	}
	public Owner getCommentUser() {
		return commentUser;
	}
	public void setCommentUser(Owner commentUser) {
		this.commentUser = commentUser;
	}
	
}
