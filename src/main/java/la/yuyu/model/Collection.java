/*
 * Holds one album as plain bean properties: id, title, painting count, image view type, one
 * painting and its creator.
 */
package la.yuyu.model;

/**
 * cid is text here; CollectionFavorite reads the same key as an int.
 */
public class Collection {
	private String cid;
	private String title;
	private int paintingNum;
	/**
	 * When passed to ImageUtil.display, 0 asks for the "-mw" url form and any other value asks for
	 * "-mwc".
	 */
	private int imageViewType;
	private Paintings painting;
	/**
	 * Creator adds nothing to Owner, so this carries uid, nick and headImage.
	 */
	private Creator creator;
	public String getCid() {
		return cid;
	}
	public void setCid(String cid) {
		this.cid = cid;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public int getPaintingNum() {
		return paintingNum;
	}
	public void setPaintingNum(int paintingNum) {
		this.paintingNum = paintingNum;
	}
	public int getImageViewType() {
		return imageViewType;
	}
	public void setImageViewType(int imageViewType) {
		this.imageViewType = imageViewType;
	}
	public Paintings getPainting() {
		return painting;
	}
	public void setPainting(Paintings painting) {
		this.painting = painting;
	}
	public Creator getCreator() {
		return creator;
	}
	public void setCreator(Creator creator) {
		this.creator = creator;
	}
	
}
