/*
 * Holds one notification read from JSON, and its read flag is the only field with a setter.
 * fromJson, asList and toString all go through the shared Gson from Util.getGson, so reading and
 * writing use the same settings, including for the Joda DateTime in CreateDate.
 */
package my.com.pelviza.android.callertune.model;

import com.google.gson.annotations.Expose;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import my.com.pelviza.android.util.Util;

import org.joda.time.DateTime;

public class Notification {
	@Expose
	private long NotificationId;
	@Expose
	private int NotificationType;
	@Expose
	private String Title;
	@Expose
	private String RelatedId;
	@Expose
	private int ToneType;
	@Expose
	private int RankType;
	@Expose
	private int ContentType;
	@Expose
	private boolean IsRead;
	@Expose
	private DateTime CreateDate;

	public long getNotificationId() {
		return NotificationId;
	}

	public int getNotificationType() {
		return NotificationType;
	}

	public String getTitle() {
		return Title;
	}

	public String getRelatedId() {
		return RelatedId;
	}
	
	public int getToneType() {
		return ToneType;
	}
	
	public int getRankType() {
		return RankType;
	}

	public int getContentType() {
	    return ContentType;
    }

	public boolean isRead() {
		return IsRead;
	}
	
	/**
	 * Changes only this object; nothing in this class sends the new state anywhere.
	 */
	public void setRead(boolean isRead) {
		this.IsRead = isRead;
	}

	public DateTime getCreateDate() {
		return CreateDate;
	}

	@Override
	public String toString() {
		return Util.getGson().toJson(this);
	}

	public static Notification fromJson(String json) {
		return Util.getGson().fromJson(json, Notification.class);
	}
	
	/**
	 * The TypeToken keeps the Notification element type, so the list holds Notification objects; a
	 * null string gives null.
	 */
	public static List<Notification> asList(String json) {
		Type type = new TypeToken<ArrayList<Notification>>() {}.getType();
		return Util.getGson().fromJson(json, type);
	}
}
