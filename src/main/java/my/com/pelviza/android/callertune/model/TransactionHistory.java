package my.com.pelviza.android.callertune.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import my.com.pelviza.android.util.Util;

public class TransactionHistory {
	
	/**
	 * Times and prices are kept as the raw strings from the JSON; nothing here parses or validates
	 * them.
	 */
	@Expose
	@SerializedName("OperTime")
	private String operTime;
	
	@Expose
	@SerializedName("OperType")
	private String operType;
	
	@Expose
	@SerializedName("OperDesc")
	private String operDesc;
	
	@Expose
	@SerializedName("OperMode")
	private String operMode;
	
	@Expose
	@SerializedName("OperSource")
	private String operSource;
	
	@Expose
	@SerializedName("OperStatus")
	private String operStatus;
	
	@Expose
	@SerializedName("ContentID")
	private String contentID;
	
	@Expose
	@SerializedName("ContentName")
	private String contentName;
	
	@Expose
	@SerializedName("ChargedPrice")
	private String chargedPrice;
	
	/**
	 * ContentType is a String here but an int in Tone and ToneSetting. A String field accepts both
	 * a JSON number and a quoted value, so converting between these models needs an explicit
	 * parse.
	 */
	@Expose
	@SerializedName("ContentType")
	private String contentType;
	
	@Expose
	@SerializedName("RingDetails")
	private Song ringDetails;
	
	/**
	 * @return the operTime
	 */
	public String getOperTime() {
		return operTime;
	}
	/**
	 * @param operTime the operTime to set
	 */
	public void setOperTime(String operTime) {
		this.operTime = operTime;
	}
	
	public TransactionHistory withOperTime(String operTime) {
		this.operTime = operTime;
		return this;
	}
	
	/**
	 * @return the operType
	 */
	public String getOperType() {
		return operType;
	}
	/**
	 * @param operType the operType to set
	 */
	public void setOperType(String operType) {
		this.operType = operType;
	}
	
	public TransactionHistory withOperType(String operType) {
		this.operType = operType;
		return this;
	}
	
	/**
	 * @return the operDesc
	 */
	public String getOperDesc() {
		return operDesc;
	}
	/**
	 * @param operDesc the operDesc to set
	 */
	public void setOperDesc(String operDesc) {
		this.operDesc = operDesc;
	}
	
	public TransactionHistory withOperDesc(String operDesc) {
		this.operDesc = operDesc;
		return this;
	}
	
	/**
	 * @return the operMode
	 */
	public String getOperMode() {
		return operMode;
	}
	/**
	 * @param operMode the operMode to set
	 */
	public void setOperMode(String operMode) {
		this.operMode = operMode;
	}
	
	public TransactionHistory withOperMode(String operMode) {
		this.operMode = operMode;
		return this;
	}
	
	/**
	 * @return the operSource
	 */
	public String getOperSource() {
		return operSource;
	}
	/**
	 * @param operSource the operSource to set
	 */
	public void setOperSource(String operSource) {
		this.operSource = operSource;
	}
	
	public TransactionHistory withOperSource(String operSource) {
		this.operSource = operSource;
		return this;
	}
	
	/**
	 * @return the operStatus
	 */
	public String getOperStatus() {
		return operStatus;
	}
	/**
	 * @param operStatus the operStatus to set
	 */
	public void setOperStatus(String operStatus) {
		this.operStatus = operStatus;
	}
	
	public TransactionHistory withOperStatus(String operStatus) {
		this.operStatus = operStatus;
		return this;
	}
	
	/**
	 * @return the contentID
	 */
	public String getContentID() {
		return contentID;
	}
	/**
	 * @param contentID the contentID to set
	 */
	public void setContentID(String contentID) {
		this.contentID = contentID;
	}
	
	public TransactionHistory withContentID(String contentID) {
		this.contentID = contentID;
		return this;
	}
	
	/**
	 * @return the contentName
	 */
	public String getContentName() {
		return contentName;
	}
	/**
	 * @param contentName the contentName to set
	 */
	public void setContentName(String contentName) {
		this.contentName = contentName;
	}
	
	public TransactionHistory withContentName(String contentName) {
		this.contentName = contentName;
		return this;
	}
	
	/**
	 * @return the chargedPrice
	 */
	public String getChargedPrice() {
		return chargedPrice;
	}
	/**
	 * @param chargedPrice the chargedPrice to set
	 */
	public void setChargedPrice(String chargedPrice) {
		this.chargedPrice = chargedPrice;
	}
	
	public TransactionHistory withChargedPrice(String chargedPrice) {
		this.chargedPrice = chargedPrice;
		return this;
	}
	
	/**
	 * @return the contentType
	 */
	public String getContentType() {
		return contentType;
	}
	/**
	 * @param contentType the contentType to set
	 */
	public void setContentType(String contentType) {
		this.contentType = contentType;
	}
	
	public TransactionHistory withContentType(String contentType) {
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
	
	public TransactionHistory withRingDetails(Song ringDetails) {
		this.ringDetails = ringDetails;
		return this;
	}

	@Override
	public String toString() {
		return Util.getGson().toJson(this);
	}
	
	/**
	 * The TypeToken subclass carries the element type past erasure so each entry becomes a
	 * TransactionHistory. There is no single-object counterpart.
	 */
	public static List<TransactionHistory> toList(String json) {
		return Util.getGson().fromJson(json, new TypeToken<ArrayList<TransactionHistory>>(){}.getType());
	}
}
