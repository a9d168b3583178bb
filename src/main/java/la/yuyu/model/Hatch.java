/*
 * Holds one hatch: ids, title, its people, recommend and favorite state, a shown painting and the
 * list of its paintings. HatchImageAdapter serializes a whole list of these with fastjson, which
 * reads them through the getters, so getter names set the JSON keys.
 */
package la.yuyu.model;

import java.util.List;

public class Hatch {
	private int hid;
	private String title;
	private int isRecommend;
	private Owner owner;
	private Owner introducer;
	private Recommend recommend;
	private Favorite favorite;
	/**
	 * A HatchPainting, which has fewer fields than the Paintings elements of the list below.
	 */
	private HatchPainting showHatchPainting;
	/**
	 * HatchImageAdapter treats null as zero thumbnails and reads imageUrl and imageViewType from
	 * each entry.
	 */
	private List<Paintings> hatchPaintings;
	public int getHid() {
		return hid;
	}
	public void setHid(int hid) {
		this.hid = hid;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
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
	public HatchPainting getShowHatchPainting() {
		return showHatchPainting;
	}
	public void setShowHatchPainting(HatchPainting showHatchPainting) {
		this.showHatchPainting = showHatchPainting;
	}
	public List<Paintings> getHatchPaintings() {
		return hatchPaintings;
	}
	public void setHatchPaintings(List<Paintings> hatchPaintings) {
		this.hatchPaintings = hatchPaintings;
	}
	
}
