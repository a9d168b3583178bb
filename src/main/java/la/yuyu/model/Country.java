/*
 * Holds a country's name, code and pinyin text as plain bean properties with no logic or checks.
 */
package la.yuyu.model;

public class Country {
	private String name;
	private String code;
	private String pinyin;
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getCode() {
		return code;
	}
	public void setCode(String code) {
		this.code = code;
	}
	public String getPinyin() {
		return pinyin;
	}
	public void setPinyin(String pinyin) {
		this.pinyin = pinyin;
	}
	
}
