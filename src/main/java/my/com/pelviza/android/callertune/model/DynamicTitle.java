/*
 * Pairs a heading Title with the content type and rank type it applies to. Equality and the hash
 * use only the two numbers, which lets ContentHome find an entry with a probe that has no title.
 */
package my.com.pelviza.android.callertune.model;

public class DynamicTitle {
    private String Title;
    private int ContentType;
    private int RankType;

    public DynamicTitle() {
    }

    public DynamicTitle(int contentType, int rankType) {
        this.ContentType = contentType;
        this.RankType = rankType;
    }

    public int getContentType() {
        return ContentType;
    }

    public void setContentType(int contentType) {
        this.ContentType = contentType;
    }

    public int getRankType() {
        return RankType;
    }

    public void setRankType(int rankType) {
        this.RankType = rankType;
    }

    public String getTitle() {
        return Title;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null || getClass() != obj.getClass())
            return false;
    	DynamicTitle that = (DynamicTitle) obj;
    	return this.ContentType == that.ContentType && this.RankType == that.RankType;
    }
    
    /**
     * Uses the same two fields as equals, so equal objects share a hash: ContentType 2 and
     * RankType 3 give 31*2+3 = 65.
     */
    @Override
    public int hashCode() {
    	return 31 * ContentType + RankType;
    }
}
