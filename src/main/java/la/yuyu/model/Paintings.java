/*
 * Holds one painting with its ids, title, image, int flags, counts, related users, recommend state
 * and favorite state. It fills the painting lists of Hatch, so the fastjson serialization in
 * HatchImageAdapter also writes these fields through their getters.
 */
package la.yuyu.model;

public class Paintings {
	private int pid;
	private int hpid;
	private String title;
	/**
	 * HatchImageAdapter hands imageUrl and imageViewType to ImageUtil.display in size 3: a type 0
	 * url u loads u + "-mw300", a type 1 url loads u + "-mwc300", and a null url stays null.
	 */
	private String imageUrl;
	private int imageViewType;
	private int isDownload;
	private int commentNum;
	private int isRecommend;
	/**
	 * Both people use Owner, so each has a uid, nick and headImage.
	 */
	private Owner owner;
	private Owner introducer;
	private Recommend recommend;
	private Favorite favorite;
	public int getPid() {
		return pid;
	}
	public void setPid(int pid) {
		this.pid = pid;
	}
	public int getHpid() {
		return hpid;
	}
	public void setHpid(int hpid) {
		this.hpid = hpid;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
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
	public int getIsDownload() {
		return isDownload;
	}
	public void setIsDownload(int isDownload) {
		this.isDownload = isDownload;
	}
	public int getCommentNum() {
		return commentNum;
	}
	public void setCommentNum(int commentNum) {
		this.commentNum = commentNum;
	}
	public int getIsRecommend() {
		return isRecommend;
	}
	public void setIsRecommend(int isRecommend) {
		this.isRecommend = isRecommend;
	}
	public Owner getOwner() {
		return owner;
	}
	public void setOwner(Owner owner) {
		this.owner = owner;
	}
	public Owner getIntroducer() {
		return introducer;
	}
	public void setIntroducer(Owner introducer) {
		this.introducer = introducer;
	}
	public Recommend getRecommend() {
		return recommend;
	}
	public void setRecommend(Recommend recommend) {
		this.recommend = recommend;
	}
	public Favorite getFavorite() {
		return favorite;
	}
	public void setFavorite(Favorite favorite) {
		this.favorite = favorite;
	}
	
}
