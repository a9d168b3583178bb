/*
 * Holds an image url and a hatch painting count as plain bean properties, with no checks.
 */
package la.yuyu.model;

public class HatchDetail {
	private String imageUrl;
	private int hatchPaintingNum;
	public String getImageUrl() {
		return imageUrl;
	}
	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}
	public int getHatchPaintingNum() {
		return hatchPaintingNum;
	}
	public void setHatchPaintingNum(int hatchPaintingNum) {
		this.hatchPaintingNum = hatchPaintingNum;
	}
	
}
