/*
 * Holds one calling-group entry as exchanged in JSON: a group id, a name and a setting id.
 * toObject and toList parse JSON with a new Gson on each call, and toString writes the object back
 * as JSON. Equality and hashing use callingGrpID only, so collections treat entries sharing a
 * group id as duplicates even when their names or setting ids differ.
 */
package my.com.pelviza.android.callertune.model;

import com.google.gson.Gson;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class UserGroup {
	
	@Expose
	@SerializedName("CallingGrpID")
	private String callingGrpID;
	
	@Expose
	@SerializedName("CallingName")
	private String callingName;
	
	@Expose
	@SerializedName("SettingID")
	private String settingID;
	
	public static UserGroup toObject(String json) {
		return new Gson().fromJson(json, UserGroup.class);
	}
	
	public static List<UserGroup> toList(String json) {
		Gson gson = new Gson();
		// The TypeToken subclass keeps the element type UserGroup, so the list holds UserGroup
		// objects rather than generic maps.
		Type type = new TypeToken<ArrayList<UserGroup>>(){}.getType();
		return gson.fromJson(json, type);
	}
	
	/**
	 * @return the settingID
	 */
	public String getSettingID() {
		return settingID;
	}
	/**
	 * @param settingID the settingID to set
	 */
	public void setSettingID(String settingID) {
		this.settingID = settingID;
	}
	
	public UserGroup withSettingID(String settingID) {
		this.settingID = settingID;
		return this;
	}
	
	/**
	 * @return the callingGrpID
	 */
	public String getCallingGrpID() {
		return callingGrpID;
	}
	/**
	 * @param callingGrpID the callingGrpID to set
	 */
	public void setCallingGrpID(String callingGrpID) {
		this.callingGrpID = callingGrpID;
	}
	
	public UserGroup withCallingGrpID(String callingGrpID) {
		this.callingGrpID = callingGrpID;
		return this;
	}
	
	/**
	 * @return the callingName
	 */
	public String getCallingName() {
		return callingName;
	}
	/**
	 * @param callingName the callingName to set
	 */
	public void setCallingName(String callingName) {
		this.callingName = callingName;
	}
	
	public UserGroup withCallingName(String callingName) {
		this.callingName = callingName;
		return this;
	}
	
	@Override
	public String toString() {
		return new Gson().toJson(this);
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// With a null callingGrpID the hash is 31 * 1 + 0 = 31; using the same field as equals
		// keeps hash-based sets and maps consistent.
		result = prime * result + ((callingGrpID == null) ? 0 : callingGrpID.hashCode());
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
		UserGroup other = (UserGroup) obj;
		// Two null ids count as equal, so entries without a group id all match each other.
		if (callingGrpID == null) {
			if (other.callingGrpID != null)
				return false;
		} else if (!callingGrpID.equals(other.callingGrpID))
			return false;
		return true;
	}
}
