/*
 * Plain holder for a singer's id, name, alias and picture URL, with no parsing of its own. Each
 * field has a setter and a with-method that changes this instance and returns it, so a Singer can
 * be filled in one chained expression such as new Singer().withSingerId(7).withSingerName(name).
 */
package my.com.pelviza.android.callertune.model;

public class Singer {
    private int SingerId;
    private String SingerName;
    private String Alias;
    private String PictureUrl;

    public int getSingerId() {
        return SingerId;
    }

    public void setSingerId(int singerId) {
        this.SingerId = singerId;
    }

    public Singer withSingerId(int singerId) {
        this.SingerId = singerId;
        return this;
    }

    public String getSingerName() {
        return SingerName;
    }

    public void setSingerName(String singerName) {
        this.SingerName = singerName;
    }

    public Singer withSingerName(String singerName) {
        this.SingerName = singerName;
        return this;
    }

    public String getAlias() {
        return Alias;
    }

    public void setAlias(String alias) {
        this.Alias = alias;
    }

    public Singer withAlias(String alias) {
        this.Alias = alias;
        return this;
    }

    public String getPictureUrl() {
        return PictureUrl;
    }

    public void setPictureUrl(String pictureUrl) {
        this.PictureUrl = pictureUrl;
    }

    public Singer withPictureUrl(String pictureUrl) {
        this.PictureUrl = pictureUrl;
        return this;
    }
}
