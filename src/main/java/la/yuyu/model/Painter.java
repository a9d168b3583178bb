/*
 * Groups a painter's basic profile with a count and a list of their paintings; paintingNum is
 * stored separately, so it need not equal the list's size.
 */
package la.yuyu.model;

import java.util.List;

public class Painter {
	private Person basicData;
	private int paintingNum;
	private List<Paintings> paintings;
	public Person getBasicData() {
		return basicData;
	}
	public void setBasicData(Person basicData) {
		this.basicData = basicData;
	}
	public int getPaintingNum() {
		return paintingNum;
	}
	public void setPaintingNum(int paintingNum) {
		this.paintingNum = paintingNum;
	}
	public List<Paintings> getPaintings() {
		return paintings;
	}
	public void setPaintings(List<Paintings> paintings) {
		this.paintings = paintings;
	}
	
}
