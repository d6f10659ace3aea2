package my.com.pelviza.android.callertune.model;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class ToneType {
	private int ToneTypeId;
	private String ToneTypeLabel;
	private boolean IsLeafNode;
	private int ParentTypeId;
	
	/**
	 * Returns null for null or empty input and throws JsonSyntaxException on malformed JSON.
	 */
	public static List<ToneType> toList(String json) {
		Gson gson = new Gson();
		Type type = new TypeToken<ArrayList<ToneType>>(){}.getType();
		return gson.fromJson(json, type);
	}
	
	/**
	 * @return the toneTypeId
	 */
	public int getToneTypeId() {
		return ToneTypeId;
	}
	/**
	 * @param toneTypeId the toneTypeId to set
	 */
	public void setToneTypeId(int toneTypeId) {
		ToneTypeId = toneTypeId;
	}
	
	public ToneType withToneTypeId(int toneTypeId) {
		ToneTypeId = toneTypeId;
		return this;
	}
	
	/**
	 * @return the toneTypeLabel
	 */
	public String getToneTypeLabel() {
		return ToneTypeLabel;
	}
	/**
	 * @param toneTypeLabel the toneTypeLabel to set
	 */
	public void setToneTypeLabel(String toneTypeLabel) {
		ToneTypeLabel = toneTypeLabel;
	}
	
	public ToneType withToneTypeLabel(String toneTypeLabel) {
		ToneTypeLabel = toneTypeLabel;
		return this;
	}
	
	/**
	 * @return the isLeafNode
	 */
	public boolean isIsLeafNode() {
		return IsLeafNode;
	}
	/**
	 * @param isLeafNode the isLeafNode to set
	 */
	public void setIsLeafNode(boolean isLeafNode) {
		IsLeafNode = isLeafNode;
	}
	
	public ToneType withIsLeafNode(boolean isLeafNode) {
		IsLeafNode = isLeafNode;
		return this;
	}
	
	/**
	 * @return the parentTypeId
	 */
	public int getParentTypeId() {
		return ParentTypeId;
	}
	/**
	 * @param parentTypeId the parentTypeId to set
	 */
	public void setParentTypeId(int parentTypeId) {
		ParentTypeId = parentTypeId;
	}
	
	public ToneType withParentTypeId(int parentTypeId) {
		ParentTypeId = parentTypeId;
		return this;
	}
	
	/**
	 * Returns just the label, which is null if the JSON had no ToneTypeLabel.
	 */
	@Override
	public String toString() {
		return ToneTypeLabel;
	}
}
