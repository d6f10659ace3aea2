/*
 * Holds a contact's name and number, mapped to the JSON keys MemberName and MemberNumber. Two
 * members are equal when the names match exactly and the numbers match after getNumberOnly strips
 * them. hashCode follows the same rule, so members placed in hash sets or maps don't duplicate.
 */
package my.com.pelviza.android.callertune.model;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Member {
    @Expose @SerializedName("MemberName")
	private String memberName;
    @Expose @SerializedName("MemberNumber")
	private String memberNumber;
	public String getMemberName() {
		return memberName;
	}
	public void setMemberName(String memberName) {
		this.memberName = memberName;
	}
	public Member withMemberName(String memberName) {
		this.memberName = memberName;
		return this;
	}
	public String getMemberNumber() {
		return memberNumber;
	}
	public void setMemberNumber(String memberNumber) {
		this.memberNumber = memberNumber;
	}
	public Member withMemberNumber(String memberNumber) {
		this.memberNumber = memberNumber;
		return this;
	}
	
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((memberName == null) ? 0 : memberName.hashCode());
		// Hashes the stripped number rather than the raw one, so the hash agrees with equals.
		result = prime * result + ((memberNumber == null) ? 0 : getNumberOnly().hashCode());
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
		Member other = (Member) obj;
		if (memberName == null) {
			if (other.memberName != null)
				return false;
		} else if (!memberName.equals(other.memberName))
			return false;
		// Numbers are compared only after stripping, so two raw numbers written with different
		// punctuation that reduce to the same digits count as equal.
		if (memberNumber == null) {
			if (other.memberNumber != null)
				return false;
		} else if (!getNumberOnly().equals(other.getNumberOnly()))
			return false;
		return true;
	}
	
	/**
	 * Return a filtered {@link #memberNumber}
	 */
	public String getNumberOnly() {
		// Keeps only the digits and then drops a single leading 6: "+60 12-345 6789" becomes
		// "60123456789" and then "0123456789", the same result as "012-3456789". A null or empty
		// number gives "".
		if (!TextUtils.isEmpty(memberNumber)) {
			String no = memberNumber.replaceAll("[^0-9]", "");
			if (no.startsWith("6"))
				no = no.substring(1, no.length());
			return no;
		}
		return "";
	}
	
	@Override
	public String toString() {
		Gson gson = new Gson();
		return gson.toJson(this);
	}
}
