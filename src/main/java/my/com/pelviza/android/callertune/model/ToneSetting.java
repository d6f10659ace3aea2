/*
 * Holds one content setting as exchanged in JSON: a content id and type, a Song, an hour range and
 * a list of UserGroup entries. The static toList and toObject methods build instances from JSON
 * with a plain Gson, toString writes them back the same way, and toTone copies the content id,
 * type and Song details into a new Tone. Identity rests on contentId alone, so equals and hashCode
 * treat two settings with the same content as one regardless of hours or groups.
 */
package my.com.pelviza.android.callertune.model;

import com.google.gson.Gson;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class ToneSetting {
	/**
	 * The Expose marks take effect only with a Gson set to require them; the new Gson() calls in
	 * this class read and write every field.
	 */
	@Expose
	@SerializedName("ContentId")
	private String contentId;
	
	@Expose
	@SerializedName("ContentType")
	private int contentType;
	
	@Expose
	@SerializedName("RingDetails")
	private Song ringDetails;
	
	@Expose
	@SerializedName("StartHour")
	private int startHour;
	
	@Expose
	@SerializedName("EndHour")
	private int endHour;
	
	/**
	 * Starts as an empty list, so it stays non-null when the JSON has no SettingList key;
	 * setSettingList and withSettingList replace the reference with whatever is passed.
	 */
	@Expose
	@SerializedName("SettingList")
	private List<UserGroup> settingList = new ArrayList<UserGroup>();
	
	public static List<ToneSetting> toList(String json) {
		Gson gson = new Gson();
		// The anonymous TypeToken subclass keeps the generic ArrayList<ToneSetting> type, which a
		// class literal would lose to erasure, so Gson builds ToneSetting elements instead of
		// maps.
		Type type = new TypeToken<ArrayList<ToneSetting>>(){}.getType();
		return gson.fromJson(json, type);
	}
	
	public static ToneSetting toObject(String json) {
		return new Gson().fromJson(json, ToneSetting.class);
	}
	
	/**
	 * @return the contentId
	 */
	public String getContentId() {
		return contentId;
	}
	/**
	 * @param contentId the contentId to set
	 */
	public void setContentId(String contentId) {
		this.contentId = contentId;
	}
	
	public ToneSetting withContentId(String contentId) {
		this.contentId = contentId;
		return this;
	}
	
	/**
	 * @return the contentType
	 */
	public int getContentType() {
		return contentType;
	}
	/**
	 * @param contentType the contentType to set
	 */
	public void setContentType(int contentType) {
		this.contentType = contentType;
	}
	
	public ToneSetting withContentType(int contentType) {
		this.contentType = contentType;
		return this;
	}
	
	/**
	 * @return the ringDetails
	 */
	public Song getRingDetails() {
		return ringDetails;
	}
	/**
	 * @param ringDetails the ringDetails to set
	 */
	public void setRingDetails(Song ringDetails) {
		this.ringDetails = ringDetails;
	}
	
	public ToneSetting withRingDetails(Song ringDetails) {
		this.ringDetails = ringDetails;
		return this;
	}
	
	/**
	 * @return the startHour
	 */
	public int getStartHour() {
		return startHour;
	}
	/**
	 * @param startHour the startHour to set
	 */
	public void setStartHour(int startHour) {
		this.startHour = startHour;
	}
	
	public ToneSetting withStartHour(int startHour) {
		this.startHour = startHour;
		return this;
	}
	
	/**
	 * @return the endHour
	 */
	public int getEndHour() {
		return endHour;
	}
	/**
	 * @param endHour the endHour to set
	 */
	public void setEndHour(int endHour) {
		this.endHour = endHour;
	}
	
	public ToneSetting withEndHour(int endHour) {
		this.endHour = endHour;
		return this;
	}
	
	/**
	 * @return the settingList
	 */
	public List<UserGroup> getSettingList() {
		return settingList;
	}
	/**
	 * @param settingList the settingList to set
	 */
	public void setSettingList(List<UserGroup> settingList) {
		this.settingList = settingList;
	}
	
	public ToneSetting withSettingList(List<UserGroup> settingList) {
		this.settingList = settingList;
		return this;
	}
	
	/**
	 * Reads three values from ringDetails, so it throws NullPointerException when ringDetails is
	 * null; Tone fields not set here keep their defaults, null or 0.
	 */
	public Tone toTone() {
		Tone tone = new Tone();
		tone.withContentId(this.contentId)
			.withContentType(this.contentType)
			.withToneName(this.ringDetails.getName())
			.withTonePreListenAddress(this.ringDetails.getPreListenUrl())
			.withSingerName(this.ringDetails.getSingerName())
			.withRingDetails(this.ringDetails);
		
		return tone;
	}

	@Override
	public String toString() {
		return new Gson().toJson(this);
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// Only contentId feeds the hash, matching equals; a null contentId gives 31 * 1 + 0 = 31.
		result = prime * result + ((contentId == null) ? 0 : contentId.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		ToneSetting other = (ToneSetting) obj;
		if (contentId == null) {
			if (other.contentId != null)
				return false;
		} else if (!contentId.equals(other.contentId))
			return false;
		return true;
	}
}
