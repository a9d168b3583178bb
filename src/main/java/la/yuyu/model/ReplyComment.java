/*
 * Describes one comment notification: the comment, a reply to it and a reply addressed to the
 * viewer, each as a comment-plus-author pair, together with the painting or hatch painting it
 * belongs to and two integer kinds.
 */
package la.yuyu.model;

public class ReplyComment {
	
	private Comments reply;
	private int type;
	private Comments comment;
	private Comments replyToMe;
	/**
	 * Unlike the other fields, commentType is public, so it can be read or written directly as
	 * well as through its accessors.
	 */
	public int commentType;
	
	private HatchPainting hatchPainting;
	private Paintings painting;
	public int getCommentType() {
		return commentType;
	}
	public void setCommentType(int commentType) {
		this.commentType = commentType;
	}
	public Comments getReplyToMe() {
		return replyToMe;
	}
	public void setReplyToMe(Comments replyToMe) {
		this.replyToMe = replyToMe;
	}
	public Paintings getPainting() {
		return painting;
	}
	public void setPainting(Paintings painting) {
		this.painting = painting;
	}
	public HatchPainting getHatchPainting() {
		return hatchPainting;
	}
	public void setHatchPainting(HatchPainting hatchPainting) {
		this.hatchPainting = hatchPainting;
	}
	
	public Comments getReply() {
		return reply;
	}
	public void setReply(Comments reply) {
		this.reply = reply;
	}
	
	public int getType() {
		return type;
	}
	public void setType(int type) {
		this.type = type;
	}
	public Comments getComment() {
		return comment;
	}
	public void setComment(Comments comment) {
		this.comment = comment;
	}
}
