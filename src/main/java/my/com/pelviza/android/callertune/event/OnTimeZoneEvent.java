/*
 * Time-zone messages. Three empty markers signal delete, modify and create. Selection and
 * deselection types each hold one UserGroup, one type holds a list of available Tone entries, and
 * another holds a fetched list of ToneSetting entries.
 */
package my.com.pelviza.android.callertune.event;

import java.util.List;

import my.com.pelviza.android.callertune.model.Tone;
import my.com.pelviza.android.callertune.model.ToneSetting;
import my.com.pelviza.android.callertune.model.UserGroup;

public class OnTimeZoneEvent {
    public static class onDeleted {

    }

    public static class onModified {

    }

    public static class onCreated {

    }

    /**
     * Structurally identical to onGroupSelected; only the class tells a receiver whether the group
     * was deselected or selected.
     */
    public static class onGroupDeselected {

        private final UserGroup group;

        public onGroupDeselected(UserGroup group) {
            this.group = group;
        }

        public UserGroup getUserGroup() {
            return group;
        }

    }

    public static class onGroupSelected {

        private final UserGroup group;

        public onGroupSelected(UserGroup group) {
            this.group = group;
        }

        public UserGroup getUserGroup() {
            return group;
        }

    }

    public static class onFetchedAvailableTunes {

        private final List<Tone> list;

        public onFetchedAvailableTunes(List<Tone> list) {
            this.list = list;
        }

        public List<Tone> getList() {
            return list;
        }
    }

    /**
     * Holds ToneSetting items, whereas onFetchedAvailableTunes holds Tone items, so the two fetch
     * results stay distinct by both type and content.
     */
    public static class onFetched {

        private final List<ToneSetting> list;

        public onFetched(List<ToneSetting> list) {
            this.list = list;
        }

        public List<ToneSetting> getList() {
            return list;
        }
    }

}
