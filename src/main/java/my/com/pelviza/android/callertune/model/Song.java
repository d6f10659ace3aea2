/*
 * Describes one tone as received in JSON: its content id and type, names, preview and picture
 * URLs, its singer and a duration. Content nests one Song under RingDetails, and a Song can also
 * be parsed alone or as a list through toObject and toList, each of which builds a new default
 * Gson. Name, the URL and singer fields and SingerId have with-methods for chaining, while
 * ContentType, ContentId and Duration have only plain setters.
 */
package my.com.pelviza.android.callertune.model;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class Song {
    private int ContentType;
    private String ContentId;
    private String Name;
    private String Alias1;
    private String PreListenUrl;
    private String PictureUrl;
    private int SingerId;
    private String SingerName;
    private String SingerAlias1;
    /**
     * An int that stays 0 when the JSON has no Duration key.
     */
    private int Duration;

    /**
     * The TypeToken keeps the Song element type, so Gson builds Song objects instead of maps; a
     * null string gives null.
     */
    public static List<Song> toList(String json) {
        Gson gson = new Gson();
        Type listType = new TypeToken<ArrayList<Song>>(){}.getType();
        return gson.fromJson(json, listType);
    }

    public static Song toObject(String json) {
        Gson gson = new Gson();
        return gson.fromJson(json, Song.class);
    }

    public int getContentType() {
        return ContentType;
    }

    public void setContentType(int contentType) {
        this.ContentType = contentType;
    }

    public String getContentId() {
        return ContentId;
    }

    public void setContentId(String contentId) {
        this.ContentId = contentId;
    }

    public String getName() {
        return Name;
    }

    public void setName(String name) {
        this.Name = name;
    }

    /**
     * Sets the name and returns this same instance, so every call in a chain changes one object.
     */
    public Song withName(String name) {
        this.Name = name;
        return this;
    }

    public String getAlias1() {
        return Alias1;
    }

    public void setAlias1(String alias1) {
        this.Alias1 = alias1;
    }

    public Song withAlias1(String alias1) {
        this.Alias1 = alias1;
        return this;
    }

    public String getPreListenUrl() {
        return PreListenUrl;
    }

    public void setPreListenUrl(String preListenUrl) {
        this.PreListenUrl = preListenUrl;
    }

    public Song withPreListenUrl(String preListenUrl) {
        this.PreListenUrl = preListenUrl;
        return this;
    }

    public String getPictureUrl() {
        return PictureUrl;
    }

    public void setPictureUrl(String pictureUrl) {
        this.PictureUrl = pictureUrl;
    }

    public Song withPictureUrl(String pictureUrl) {
        this.PictureUrl = pictureUrl;
        return this;
    }

    public int getSingerId() {
        return SingerId;
    }

    public void setSingerId(int singerId) {
        this.SingerId = singerId;
    }

    public Song withSingerId(int singerId) {
        this.SingerId = singerId;
        return this;
    }

    public String getSingerName() {
        return SingerName;
    }

    public void setSingerName(String singerName) {
        this.SingerName = singerName;
    }

    public Song withSingerName(String singerName) {
        this.SingerName = singerName;
        return this;
    }

    public String getSingerAlias1() {
        return SingerAlias1;
    }

    public void setSingerAlias1(String singerAlias1) {
        this.SingerAlias1 = singerAlias1;
    }

    public Song withSingerAlias1(String singerAlias1) {
        this.SingerAlias1 = singerAlias1;
        return this;
    }
    
    /**
     * Writes all non-null fields with a fresh default Gson; ContentType, SingerId and Duration are
     * always written because ints are never null.
     */
    @Override
    public String toString() {
    	Gson gson = new Gson();
    	return gson.toJson(this);
    }

	public int getDuration() {
		return Duration;
	}

	public void setDuration(int duration) {
		Duration = duration;
	}
}
