/*
 * Carries the content type, rank type and content id of a tone request, plus an optional receiver
 * phone number. toObject reads all four fields with a default Gson, while toString decides on each
 * call whether the receiver number is written.
 */
package my.com.pelviza.android.callertune.model;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.annotations.Expose;

public class PurchaseTone {
	@Expose
	private int ContentType;
	@Expose
	private int RankType;
	@Expose
	private String ContentId;
	private String ReceiverPhoneNumber;
	
	public static PurchaseTone toObject(String json) {
		Gson gson = new Gson();
		return gson.fromJson(json, PurchaseTone.class);
	}
	
	public int getContentType() {
		return ContentType;
	}
	
	public void setContentType(int contentType) {
		this.ContentType = contentType;
	}
	
	public PurchaseTone withContentType(int contentType) {
		this.ContentType = contentType;
		return this;
	}
	
	public int getRankType() {
		return RankType;
	}
	
	public void setRankType(int rankType) {
		this.RankType = rankType;
	}
	
	public PurchaseTone withRankType(int rankType) {
		this.RankType = rankType;
		return this;
	}
	
	public String getContentId() {
		return ContentId;
	}
	
	public void setContentId(String contentId) {
		this.ContentId = contentId;
	}
	
	public PurchaseTone withContentId(String contentId) {
		this.ContentId = contentId;
		return this;
	}
	
	public String getReceiverPhoneNumber() {
		return ReceiverPhoneNumber;
	}
	
	public void setReceiverPhoneNumber(String receiverPhoneNumber) {
		this.ReceiverPhoneNumber = receiverPhoneNumber;
	}
	
	public PurchaseTone withReceiverPhoneNumber(String receiverPhoneNumber) {
		this.ReceiverPhoneNumber = receiverPhoneNumber;
		return this;
	}
	
	@Override
	public String toString() {
		// include the receiver phone number only when it is set
		GsonBuilder gsonBuilder = new GsonBuilder();
		// When the number is null or empty, only the three @Expose fields are written, for example
		// {"ContentType":1,"RankType":2,"ContentId":"x"}. When it is set, the builder keeps every
		// non-null field.
		if (TextUtils.isEmpty(ReceiverPhoneNumber))
			gsonBuilder.excludeFieldsWithoutExposeAnnotation();
		Gson gson = gsonBuilder.create();
		return gson.toJson(this);
	}
}
