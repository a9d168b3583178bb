/*
 * Holds one hatch painting: its hpid, image url, image view type and comment count.
 */
package la.yuyu.model;

public class HatchPainting {
	private int hpid;
	private String imageUrl;
	/**
	 * When passed to ImageUtil.display, 0 picks the "-mw" url form and other values pick "-mwc".
	 */
	private int imageViewType;
	private int commentNum;
	public int getHpid() {
		return hpid;
	}
	public void setHpid(int hpid) {
		this.hpid = hpid;
	}
	public String getImageUrl() {
		return imageUrl;
	}
	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}
	public int getImageViewType() {
		return imageViewType;
	}
	public void setImageViewType(int imageViewType) {
		this.imageViewType = imageViewType;
	}
	public int getCommentNum() {
		return commentNum;
	}
	public void setCommentNum(int commentNum) {
		this.commentNum = commentNum;
	}
	
}
