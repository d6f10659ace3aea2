/*
 * Holds a section heading title with its rank type; the rank type comes in as an int and is stored
 * as whatever AgmoEnum.RankType.convert returns for it.
 */
package my.com.pelviza.android.callertune.model;

import com.norrolor.AgmoEnum;

public class HeaderItem {
	private String title;
	private AgmoEnum.RankType rankType;
	
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public HeaderItem withTitle(String title) {
		this.title = title;
		return this;
	}
	public AgmoEnum.RankType getRankType() {
		return rankType;
	}
	public void setRankType(int rankType) {
		this.rankType = AgmoEnum.RankType.convert(rankType);
	}
	public HeaderItem withRankType(int rankType) {
		this.rankType = AgmoEnum.RankType.convert(rankType);
		return this;
	}
}
