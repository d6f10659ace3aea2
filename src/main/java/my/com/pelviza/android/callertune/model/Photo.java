/*
 * Holds one image's id, full-size and thumbnail URLs and caption; Banner and Promo nest it, and
 * Gson reads it from JSON.
 */
package my.com.pelviza.android.callertune.model;

import com.google.gson.annotations.Expose;

public class Photo {
	@Expose
	private long ImageId;
	@Expose
	private String ImageUrl;
	@Expose
	private String ThumbnailUrl;
	@Expose
	private String Caption;
	
	public long getImageId() {
		return ImageId;
	}
	
	public String getImageUrl() {
		return ImageUrl;
	}
	
	public String getThumbnailUrl() {
		return ThumbnailUrl;
	}
	
	public String getCaption() {
		return Caption;
	}
}
