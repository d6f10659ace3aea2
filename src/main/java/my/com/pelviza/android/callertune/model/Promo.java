/*
 * Holds one promotion read from JSON, with its image and the list of Content it offers. fromJson,
 * asList and toString all use the shared Gson from Util.getGson.
 */
package my.com.pelviza.android.callertune.model;

import com.google.gson.annotations.Expose;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import my.com.pelviza.android.util.Util;

public class Promo {
	@Expose
	private long PromoId;
	@Expose
	private String Title;
	@Expose
	private String Subtitle;
	@Expose
	private int Sequence;
	@Expose
	private String ContentId;
	@Expose
	private String ContentLabel;
	@Expose
	private Photo Image;
	/**
	 * Starts as an empty list, so a promotion whose JSON has no ContentList key still returns an
	 * empty list instead of null.
	 */
	@Expose
	private List<Content> ContentList = new ArrayList<Content>();

	public long getPromoId() {
		return PromoId;
	}

	public String getTitle() {
		return Title;
	}

	public String getSubtitle() {
		return Subtitle;
	}

	public String getContentId() {
		return ContentId;
	}

	public String getContentLabel() {
		return ContentLabel;
	}

	public Photo getImage() {
		return Image;
	}
	
	public List<Content> getContentList() {
		return ContentList;
	}

	@Override
	public String toString() {
		return Util.getGson().toJson(this);
	}

	public static Promo fromJson(String json) {
		return Util.getGson().fromJson(json, Promo.class);
	}
	
	/**
	 * Gson uses the ArrayList<Promo> type from the TypeToken, so each element is built as a Promo.
	 */
	public static List<Promo> asList(String json) {
		Type type = new TypeToken<ArrayList<Promo>>() {}.getType();
		return Util.getGson().fromJson(json, type);
	}
}
