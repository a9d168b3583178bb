/*
 * Holds a count and two int flags, isFavorite and canFavorite; both Hatch and Paintings hold one
 * of these.
 */
package la.yuyu.model;

public class Favorite {
	private int num;
	private int isFavorite;
	private int canFavorite;
	public int getNum() {
		return num;
	}
	public void setNum(int num) {
		this.num = num;
	}
	public int getIsFavorite() {
		return isFavorite;
	}
	public void setIsFavorite(int isFavorite) {
		this.isFavorite = isFavorite;
	}
	public int getCanFavorite() {
		return canFavorite;
	}
	public void setCanFavorite(int canFavorite) {
		this.canFavorite = canFavorite;
	}
	
}
