/*
 * Holds one banner entry read from JSON through the shared Gson from Util.getGson, and toString
 * uses the same Gson to write it back out. asList parses a JSON array into a list, and compareTo
 * lets such lists be sorted by Sequence.
 */
package my.com.pelviza.android.callertune.model;

import com.google.gson.annotations.Expose;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import my.com.pelviza.android.util.Util;

public class Banner implements Comparable<Banner> {
	@Expose
	private long BannerId;
	@Expose
	private int BannerType;
	@Expose
	private String Title;
	@Expose
	private String Subtitle;
	@Expose
	private int Sequence;
	@Expose
	private int ActionType;
	@Expose
	private String ActionContent;
	@Expose
	private String ContentLabel;
	@Expose
	private Photo Image;

	public long getBannerId() {
		return BannerId;
	}

	public int getBannerType() {
		return BannerType;
	}

	public String getTitle() {
		return Title;
	}

	public String getSubtitle() {
		return Subtitle;
	}

	/**
	 * Sequence is stored as an int and widened to long here.
	 */
	public long getSequence() {
		return Sequence;
	}

	public int getActionType() {
		return ActionType;
	}

	public String getActionContent() {
		return ActionContent;
	}

	public String getContentLabel() {
		return ContentLabel;
	}

	public Photo getImage() {
		return Image;
	}
	
	/**
	 * Orders banners ascending by Sequence: a banner with Sequence 2 compared with one of 5 gives
	 * -1, so sorting puts it first, and equal sequences give 0.
	 */
	@Override
	public int compareTo(Banner another) {
		if (this.Sequence < another.Sequence) {
			return -1;
		} else if (this.Sequence == another.Sequence) {
			return 0;
		}
		return 1;
	}

	@Override
	public String toString() {
		return Util.getGson().toJson(this);
	}
	
	public static List<Banner> asList(String json) {
		// The anonymous TypeToken subclass keeps the ArrayList<Banner> element type, so Gson
		// builds Banner objects rather than plain maps.
		Type type = new TypeToken<ArrayList<Banner>>() {}.getType();
		return Util.getGson().fromJson(json, type);
	}
}
