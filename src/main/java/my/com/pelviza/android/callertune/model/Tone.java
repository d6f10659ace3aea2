package my.com.pelviza.android.callertune.model;

import com.norrolor.AgmoEnum;
import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import my.com.pelviza.android.util.TimeUtil;

/**
 * Gson-mapped tone record. Equality and hashing use only contentId, while the natural ordering
 * uses nextRenewalDate, so two distinct tones can compare as 0 and two equal ones can compare as
 * non-zero.
 */
public class Tone implements Comparable<Tone> {
	
	@SerializedName("CpID")
	private String cpID;
	
	@SerializedName("Para1")
	private String para1;
	
	@SerializedName("Para2")
	private String para2;
	
	@SerializedName("ToneID")
	private String toneID;
	
	@SerializedName("Offset")
	private String offset;
	
	@SerializedName("Price")
	private String price;
	
	@SerializedName("Status")
	private String status;
	
	@SerializedName("ToneName")
	private String toneName;
	
	@SerializedName("ToneSize")
	private String toneSize;
	
	@SerializedName("ToneType")
	private String toneType;
	
	@SerializedName("UseTimes")
	private String useTimes;
	
	@SerializedName("GiftTimes")
	private String giftTimes;
	
	@SerializedName("SingerName")
	private String singerName;
	
	@SerializedName("UpdateTime")
	private String updateTime;
	
	@SerializedName("ToneValidDay")
	private String toneValidDay;
	
	@SerializedName("SuspendDate")
	private String suspendDate;
	
	@SerializedName("ToneNameLetter")
	private String toneNameLetter;
	
	/**
	 * Numeric keys are plain ints, so a missing key leaves 0 and a quoted non-numeric value makes
	 * Gson throw during parsing.
	 */
	@SerializedName("ToneIndex")
	private int toneIndex;
	
	@SerializedName("ToneClassID")
	private int toneClassID;
	
	@SerializedName("ToneLong")
	private int toneLong;
	
	@SerializedName("Info")
	private String info;
	
	@SerializedName("RenewalPrice")
	private String renewalPrice;
	
	@SerializedName("SingerNameLetter")
	private String singerNameLetter;
	
	@SerializedName("RenewalType")
	private String renewalType;
	
	@SerializedName("NextRenewalDate")
	private String nextRenewalDate;
	
	@SerializedName("TonePreListenAddress")
	private String tonePreListenAddress;
	
	@SerializedName("ContentId")
	private String contentId;
	
	@SerializedName("ContentType")
	private int contentType;
	
	/**
	 * Nested object that stays null when the JSON has no RingDetails key.
	 */
	@SerializedName("RingDetails")
	private Song ringDetails;
	
	/**
	 * Returns null for null or empty input and throws JsonSyntaxException on malformed JSON, so
	 * callers must handle both.
	 */
	public static List<Tone> toList(String json) {
		Gson gson = new Gson();
		// The anonymous TypeToken subclass keeps the element type past erasure. Without it Gson
		// would fill the list with maps instead of Tone objects.
		Type type = new TypeToken<ArrayList<Tone>>(){}.getType();
		return gson.fromJson(json, type);
	}
	
	/**
	 * Same null and exception behaviour as toList.
	 */
	public static Tone toObject(String json) {
		return new Gson().fromJson(json, Tone.class);
	}
	
	/**
	 * @return the toneID
	 */
	public String getToneID() {
		return toneID;
	}
	/**
	 * @param toneID the toneID to set
	 */
	public void setToneID(String toneID) {
		this.toneID = toneID;
	}
	
	/**
	 * The with* methods change this instance and return it for chaining; they do not copy.
	 */
	public Tone withToneID(String toneID) {
		this.toneID = toneID;
		return this;
	}
	
	/**
	 * @return the toneName
	 */
	public String getToneName() {
		return toneName;
	}
	/**
	 * @param toneName the toneName to set
	 */
	public void setToneName(String toneName) {
		this.toneName = toneName;
	}
	
	public Tone withToneName(String toneName) {
		this.toneName = toneName;
		return this;
	}
	
	/**
	 * @return the toneNameLetter
	 */
	public String getToneNameLetter() {
		return toneNameLetter;
	}
	/**
	 * @param toneNameLetter the toneNameLetter to set
	 */
	public void setToneNameLetter(String toneNameLetter) {
		this.toneNameLetter = toneNameLetter;
	}
	
	public Tone withToneNameLetter(String toneNameLetter) {
		this.toneNameLetter = toneNameLetter;
		return this;
	}
	
	/**
	 * @return the singerName
	 */
	public String getSingerName() {
		return singerName;
	}
	/**
	 * @param singerName the singerName to set
	 */
	public void setSingerName(String singerName) {
		this.singerName = singerName;
	}
	
	public Tone withSingerName(String singerName) {
		this.singerName = singerName;
		return this;
	}
	
	/**
	 * @return the singerNameLetter
	 */
	public String getSingerNameLetter() {
		return singerNameLetter;
	}
	/**
	 * @param singerNameLetter the singerNameLetter to set
	 */
	public void setSingerNameLetter(String singerNameLetter) {
		this.singerNameLetter = singerNameLetter;
	}
	
	public Tone withSingerNameLetter(String singerNameLetter) {
		this.singerNameLetter = singerNameLetter;
		return this;
	}
	
	/**
	 * @return the cpID
	 */
	public String getCpID() {
		return cpID;
	}
	/**
	 * @param cpID the cpID to set
	 */
	public void setCpID(String cpID) {
		this.cpID = cpID;
	}
	
	public Tone withCpID(String cpID) {
		this.cpID = cpID;
		return this;
	}
	
	/**
	 * @return the price
	 */
	public String getPrice() {
		return price;
	}
	/**
	 * @param price the price to set
	 */
	public void setPrice(String price) {
		this.price = price;
	}
	
	public Tone withPrice(String price) {
		this.price = price;
		return this;
	}
	
	/**
	 * @return the updateTime
	 */
	public String getUpdateTime() {
		return updateTime;
	}
	/**
	 * @param updateTime the updateTime to set
	 */
	public void setUpdateTime(String updateTime) {
		this.updateTime = updateTime;
	}
	
	public Tone withUpdateTime(String updateTime) {
		this.updateTime = updateTime;
		return this;
	}
	
	/**
	 * @return the useTimes
	 */
	public String getUseTimes() {
		return useTimes;
	}
	/**
	 * @param useTimes the useTimes to set
	 */
	public void setUseTimes(String useTimes) {
		this.useTimes = useTimes;
	}
	
	public Tone withUseTimes(String useTimes) {
		this.useTimes = useTimes;
		return this;
	}
	
	/**
	 * @return the toneValidDay
	 */
	public String getToneValidDay() {
		return toneValidDay;
	}
	/**
	 * @param toneValidDay the toneValidDay to set
	 */
	public void setToneValidDay(String toneValidDay) {
		this.toneValidDay = toneValidDay;
	}
	
	public Tone withToneValidDay(String toneValidDay) {
		this.toneValidDay = toneValidDay;
		return this;
	}
	
	/**
	 * @return the info
	 */
	public String getInfo() {
		return info;
	}
	/**
	 * @param info the info to set
	 */
	public void setInfo(String info) {
		this.info = info;
	}
	
	public Tone withInfo(String info) {
		this.info = info;
		return this;
	}
	
	/**
	 * @return the tonePreListenAddress
	 */
	public String getTonePreListenAddress() {
		return tonePreListenAddress;
	}
	/**
	 * @param tonePreListenAddress the tonePreListenAddress to set
	 */
	public void setTonePreListenAddress(String tonePreListenAddress) {
		this.tonePreListenAddress = tonePreListenAddress;
	}
	
	public Tone withTonePreListenAddress(String tonePreListenAddress) {
		this.tonePreListenAddress = tonePreListenAddress;
		return this;
	}
	
	/**
	 * @return the status
	 */
	public String getStatus() {
		return status;
	}
	/**
	 * @param status the status to set
	 */
	public void setStatus(String status) {
		this.status = status;
	}
	
	public Tone withStatus(String status) {
		this.status = status;
		return this;
	}
	
	/**
	 * @return the toneType
	 */
	public String getToneType() {
		return toneType;
	}
	/**
	 * @param toneType the toneType to set
	 */
	public void setToneType(String toneType) {
		this.toneType = toneType;
	}
	
	public Tone withToneType(String toneType) {
		this.toneType = toneType;
		return this;
	}
	
	/**
	 * @return the offset
	 */
	public String getOffset() {
		return offset;
	}
	/**
	 * @param offset the offset to set
	 */
	public void setOffset(String offset) {
		this.offset = offset;
	}

	public Tone withOffset(String offset) {
		this.offset = offset;
		return this;
	}
	
	/**
	 * @return the para1
	 */
	public String getPara1() {
		return para1;
	}
	/**
	 * @param para1 the para1 to set
	 */
	public void setPara1(String para1) {
		this.para1 = para1;
	}
	
	public Tone withPara1(String para1) {
		this.para1 = para1;
		return this;
	}
	
	/**
	 * @return the para2
	 */
	public String getPara2() {
		return para2;
	}
	/**
	 * @param para2 the para2 to set
	 */
	public void setPara2(String para2) {
		this.para2 = para2;
	}
	
	public Tone withPara2(String para2) {
		this.para2 = para2;
		return this;
	}
	
	/**
	 * @return the toneIndex
	 */
	public int getToneIndex() {
		return toneIndex;
	}
	/**
	 * @param toneIndex the toneIndex to set
	 */
	public void setToneIndex(int toneIndex) {
		this.toneIndex = toneIndex;
	}
	
	public Tone withToneIndex(int toneIndex) {
		this.toneIndex = toneIndex;
		return this;
	}
	
	/**
	 * @return the toneClassID
	 */
	public int getToneClassID() {
		return toneClassID;
	}
	/**
	 * @param toneClassID the toneClassID to set
	 */
	public void setToneClassID(int toneClassID) {
		this.toneClassID = toneClassID;
	}
	
	public Tone withToneClassID(int toneClassID) {
		this.toneClassID = toneClassID;
		return this;
	}
	
	/**
	 * @return the toneLong
	 */
	public int getToneLong() {
		return toneLong;
	}
	/**
	 * @param toneLong the toneLong to set
	 */
	public void setToneLong(int toneLong) {
		this.toneLong = toneLong;
	}
	
	public Tone withToneLong(int toneLong) {
		this.toneLong = toneLong;
		return this;
	}
	
	/**
	 * @return the giftTimes
	 */
	public String getGiftTimes() {
		return giftTimes;
	}
	/**
	 * @param giftTimes the giftTimes to set
	 */
	public void setGiftTimes(String giftTimes) {
		this.giftTimes = giftTimes;
	}
	
	public Tone withGiftTimes(String giftTimes) {
		this.giftTimes = giftTimes;
		return this;
	}
	
	/**
	 * @return the toneSize
	 */
	public String getToneSize() {
		return toneSize;
	}
	/**
	 * @param toneSize the toneSize to set
	 */
	public void setToneSize(String toneSize) {
		this.toneSize = toneSize;
	}
	
	public Tone withToneSize(String toneSize) {
		this.toneSize = toneSize;
		return this;
	}
	
	/**
	 * @return the renewalPrice
	 */
	public String getRenewalPrice() {
		return renewalPrice;
	}
	/**
	 * @param renewalPrice the renewalPrice to set
	 */
	public void setRenewalPrice(String renewalPrice) {
		this.renewalPrice = renewalPrice;
	}
	
	public Tone withRenewalPrice(String renewalPrice) {
		this.renewalPrice = renewalPrice;
		return this;
	}
	
	/**
	 * @return the renewalType
	 */
	public String getRenewalType() {
		return renewalType;
	}
	/**
	 * @param renewalType the renewalType to set
	 */
	public void setRenewalType(String renewalType) {
		this.renewalType = renewalType;
	}
	
	public Tone withRenewalType(String renewalType) {
		this.renewalType = renewalType;
		return this;
	}
	
	/**
	 * @return the nextRenewalDate
	 */
	public String getNextRenewalDate() {
		return nextRenewalDate;
	}
	/**
	 * @param nextRenewalDate the nextRenewalDate to set
	 */
	public void setNextRenewalDate(String nextRenewalDate) {
		this.nextRenewalDate = nextRenewalDate;
	}

	public Tone withNextRenewalDate(String nextRenewalDate) {
		this.nextRenewalDate = nextRenewalDate;
		return this;
	}
	
	/**
	 * @return the suspendDate
	 */
	public String getSuspendDate() {
		return suspendDate;
	}
	/**
	 * @param suspendDate the suspendDate to set
	 */
	public void setSuspendDate(String suspendDate) {
		this.suspendDate = suspendDate;
	}
	
	public Tone withSuspendDate(String suspendDate) {
		this.suspendDate = suspendDate;
		return this;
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

	public Tone withContentId(String contentId) {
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
	
	public Tone withContentType(int contentType) {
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
	
	public Tone withRingDetails(Song ringDetails) {
		this.ringDetails = ringDetails;
		return this;
	}
	
	/**
	 * Copies identity, name, price and renewal fields into a Content. renewalType must not be
	 * null, because it is dereferenced below.
	 */
	public Content toContent() {
		Content c = new Content();
		c.withContentID(this.contentId)
			.withContentName(this.toneName)
			.withPurchasePrice(this.price)
			.withRenewalType(this.renewalType)
			.withRingDetails(this.ringDetails);
		// renewalPrice lands in exactly one of the three renewal slots, picked by renewalType. Any
		// other value leaves all three unset.
		if(this.renewalType.equals(String.valueOf(AgmoEnum.RenewalType.DAILY.value()))) c.setDailyRenewalPrice(this.renewalPrice);
		else if(this.renewalType.equals(String.valueOf(AgmoEnum.RenewalType.WEEKLY.value()))) c.setWeeklyRenewalPrice(this.renewalPrice);
		else if(this.renewalType.equals(String.valueOf(AgmoEnum.RenewalType.MONTHLY.value()))) c.setMonthlyRenewalPrice(this.renewalPrice);
		
		return c;
	}
	
	/**
	 * Serializes every field, including the nested ringDetails, with a fresh default Gson.
	 */
	@Override
	public String toString() {
		return new Gson().toJson(this);
	}

	/**
	 * Two tones are equal when their contentId strings match or both are null. Other fields are
	 * ignored, and the getClass check keeps subclasses unequal.
	 */
	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		if (o == null || getClass() != o.getClass()) {
			return false;
		}
		Tone tone = (Tone) o;
		return !(contentId != null ? !contentId.equals(tone.contentId)
			: tone.contentId != null);
	}

	/**
	 * Must stay in step with equals: only contentId contributes, and a null id hashes to 0.
	 */
	@Override
	public int hashCode() {
		int result = contentId != null ? contentId.hashCode() : 0;
		return result;
	}

	/**
	 * Sorts by nextRenewalDate in descending order, so a tone renewing later comes before one
	 * renewing earlier. Passing null throws, since getNextRenewalDate is called on it.
	 */
	@Override
	public int compareTo(Tone another) {
		Date thisDate = TimeUtil.getDate(nextRenewalDate);
		Date anotherDate = TimeUtil.getDate(another.getNextRenewalDate());
		// When TimeUtil.getDate yields null for either side, the pair counts as equal rather than
		// failing.
		if(thisDate==null || anotherDate==null) return 0;
			
		return anotherDate.compareTo(thisDate);
	}
}
