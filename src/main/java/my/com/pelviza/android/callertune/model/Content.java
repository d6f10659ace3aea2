/*
 * Describes one catalogue item as JSON sends it, with prices and the renewal fields kept as
 * strings and the tone details nested in a Song. Gson fills the fields by their exact names, so
 * each field name must match its JSON key letter for letter. toList and toObject parse an array or
 * a single object, and toString writes the object back out. Every field except ContentType has a
 * plain setter and also a with-method that returns this for chaining.
 */
package my.com.pelviza.android.callertune.model;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class Content {
	/**
	 * Has no setter in this class, so it gets its value only from parsed JSON.
	 */
	private int ContentType;
	private String ContentID;
	private String ContentName;
	/**
	 * Prices and the usage duration are plain strings, so any formatting or arithmetic on them
	 * must parse them first.
	 */
	private String PurchasePrice;
	private String PurchaseUsageDuration;
	private String RenewalType;
	private String MonthlyRenewalPrice;
    private String WeeklyRenewalPrice;
    private String DailyRenewalPrice;
    private String LeafCategoryName;
    private int Seq;
    /**
     * A nested object that Gson fills from the RingDetails key, using Song's own field names.
     */
    private Song RingDetails;
	
	/**
	 * A new Gson is built on each call, and the TypeToken keeps the Content element type so the
	 * result holds Content objects rather than maps; a null string gives null.
	 */
	public static List<Content> toList(String json) {
        Gson gson = new Gson();
        Type listType = new TypeToken<ArrayList<Content>>(){}.getType();
        return gson.fromJson(json, listType);
    }

    /**
     * Fields missing from the JSON keep Java defaults: null for strings and objects, and 0 for
     * ContentType and Seq.
     */
    public static Content toObject(String json) {
        Gson gson = new Gson();
        return gson.fromJson(json, Content.class);
    }

    public int getContentType() {
        return ContentType;
    }

    public String getContentID() {
        return ContentID;
    }

    public void setContentID(String contentID) {
        this.ContentID = contentID;
    }

    /**
     * Changes this instance and returns it, so calls can be chained, as in new
     * Content().withContentID(id).withSeq(1); no copy is made.
     */
    public Content withContentID(String contentID) {
        this.ContentID = contentID;
        return this;
    }

    public String getContentName() {
        return ContentName;
    }

    public void setContentName(String contentName) {
        this.ContentName = contentName;
    }

    public Content withContentName(String contentName) {
        this.ContentName = contentName;
        return this;
    }

    public String getPurchasePrice() {
        return PurchasePrice;
    }

    public void setPurchasePrice(String purchasePrice) {
        this.PurchasePrice = purchasePrice;
    }

    public Content withPurchasePrice(String purchasePrice) {
        this.PurchasePrice = purchasePrice;
        return this;
    }

    public String getPurchaseUsageDuration() {
        return PurchaseUsageDuration;
    }

    public void setPurchaseUsageDuration(String purchaseUsageDuration) {
        this.PurchaseUsageDuration = purchaseUsageDuration;
    }

    public Content withPurchaseUsageDuration(String purchaseUsageDuration) {
        this.PurchaseUsageDuration = purchaseUsageDuration;
        return this;
    }

    public String getRenewalType() {
        return RenewalType;
    }

    public void setRenewalType(String renewalType) {
        this.RenewalType = renewalType;
    }

    public Content withRenewalType(String renewalType) {
        this.RenewalType = renewalType;
        return this;
    }

    public String getMonthlyRenewalPrice() {
        return MonthlyRenewalPrice;
    }

    public void setMonthlyRenewalPrice(String monthlyRenewalPrice) {
        this.MonthlyRenewalPrice = monthlyRenewalPrice;
    }

    public Content withMonthlyRenewalPrice(String monthlyRenewalPrice) {
        this.MonthlyRenewalPrice = monthlyRenewalPrice;
        return this;
    }

    public String getWeeklyRenewalPrice() {
        return WeeklyRenewalPrice;
    }

    public void setWeeklyRenewalPrice(String weeklyRenewalPrice) {
        this.WeeklyRenewalPrice = weeklyRenewalPrice;
    }

    public Content withWeeklyRenewalPrice(String weeklyRenewalPrice) {
        this.WeeklyRenewalPrice = weeklyRenewalPrice;
        return this;
    }

    public String getDailyRenewalPrice() {
        return DailyRenewalPrice;
    }

    public void setDailyRenewalPrice(String dailyRenewalPrice) {
        this.DailyRenewalPrice = dailyRenewalPrice;
    }

    public Content withDailyRenewalPrice(String dailyRenewalPrice) {
        this.DailyRenewalPrice = dailyRenewalPrice;
        return this;
    }

    public String getLeafCategoryName() {
        return LeafCategoryName;
    }

    public void setLeafCategoryName(String leafCategoryName) {
        this.LeafCategoryName = leafCategoryName;
    }

    public Content withLeafCategoryName(String leafCategoryName) {
        this.LeafCategoryName = leafCategoryName;
        return this;
    }

    public int getSeq() {
        return Seq;
    }

    public void setSeq(int seq) {
        this.Seq = seq;
    }

    /**
     * Seq is a plain int with no range check.
     */
    public Content withSeq(int seq) {
        this.Seq = seq;
        return this;
    }

    public Song getRingDetails() {
        return RingDetails;
    }

    public void setRingDetails(Song ringDetails) {
        this.RingDetails = ringDetails;
    }

    public Content withRingDetails(Song ringDetails) {
        this.RingDetails = ringDetails;
        return this;
    }

    /**
     * Default Gson leaves out null fields, so a Content set only through withContentID writes an
     * object holding ContentID plus ContentType 0 and Seq 0, because ints are never null.
     */
    @Override
    public String toString() {
        Gson gson = new Gson();
        return gson.toJson(this);
    }
}
