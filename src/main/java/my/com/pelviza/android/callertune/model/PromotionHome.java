/*
 * Holds the Free and Hot content lists from one JSON object, parsed by a new default Gson on each
 * call. toString writes them back and leaves out either list that is null.
 */
package my.com.pelviza.android.callertune.model;

import com.google.gson.Gson;

import java.util.List;

public class PromotionHome {
    private List<Content> Free;
    private List<Content> Hot;

    public static PromotionHome toObject(String json) {
        Gson gson = new Gson();
        return gson.fromJson(json, PromotionHome.class);
    }

    public List<Content> getFree() {
        return Free;
    }

    public void setFree(List<Content> Free) {
        this.Free = Free;
    }

    public List<Content> getHot() {
        return Hot;
    }

    public void setHot(List<Content> Hot) {
        this.Hot = Hot;
    }

    @Override
    public String toString() {
        Gson gson = new Gson();
        return gson.toJson(this);
    }
}
