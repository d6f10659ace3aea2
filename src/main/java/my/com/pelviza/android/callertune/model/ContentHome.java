/*
 * Groups content lists parsed from one JSON object under the keys Top, New, Recommend, Free and
 * Hot. It also holds DynamicTitle entries that can replace a section heading. resolveTitle looks
 * up a replacement by content type and rank type and otherwise falls back to the caller's title.
 */
package my.com.pelviza.android.callertune.model;

import com.norrolor.AgmoEnum;
import com.google.gson.Gson;

import java.util.List;

public class ContentHome {
    private List<Content> Top;
    private List<Content> New;
    private List<Content> Recommend;
    private List<Content> Free;
    private List<Content> Hot;
    /**
     * Gson fills this from the JSON key DynamicTile, the field name as it stands; the getter
     * exposes it as getDynamicTitle.
     */
    private List<DynamicTitle> DynamicTile;
	
	public static ContentHome toObject(String json) {
	    Gson gson = new Gson();
	    return gson.fromJson(json, ContentHome.class);
	}

    public List<Content> getTop() {
        return Top;
    }

    public void setTop(List<Content> top) {
        this.Top = top;
    }

    public List<Content> getNew() {
        return New;
    }

    public void setNew(List<Content> aNew) {
        this.New = aNew;
    }

    public List<Content> getRecommend() {
        return Recommend;
    }

    public void setRecommend(List<Content> recommend) {
        this.Recommend = recommend;
    }

    public List<Content> getFree() {
        return Free;
    }

    public void setFree(List<Content> free) {
        this.Free = free;
    }

    public List<Content> getHot() {
        return Hot;
    }

    public void setHot(List<Content> hot) {
        this.Hot = hot;
    }

    public List<DynamicTitle> getDynamicTitle() {
        return DynamicTile;
    }

    /**
     * Builds a probe DynamicTitle from the two enum values. indexOf relies on DynamicTitle.equals,
     * which compares only ContentType and RankType, so the first entry matching both numbers
     * supplies the title. With no list or no match, the given title comes back unchanged, and a
     * match whose Title is null yields null.
     */
    public String resolveTitle(AgmoEnum.ContentType contentType, AgmoEnum.RankType rankType, String title) {
    	String resolved = title;
    	if (DynamicTile != null) {
    		DynamicTitle dt = new DynamicTitle(contentType.value(), rankType.value());
			int idx = DynamicTile.indexOf(dt);
			if (idx != -1) {
				dt = DynamicTile.get(idx);
				resolved = dt.getTitle();
			}
    	}
    	return resolved; 
    }
}
