/*
 * Messages for user groups and their members. Several are empty markers. The two member-failure
 * types pair the affected Member list with the exception raised, onGroupAdd carries the new
 * UserGroup, and onFetched carries a group list. onFetchedMember alone builds its own list from
 * raw number strings instead of storing a list handed in.
 */
package my.com.pelviza.android.callertune.event;

import java.util.ArrayList;
import java.util.List;

import my.com.pelviza.android.callertune.model.Member;
import my.com.pelviza.android.callertune.model.UserGroup;

public class OnMyGroupEvent {
    public static class onCompleteManageMemberJob {

    }

    public static class onMemberCountChanged {

    }

    public static class onMemberDeleteFailed {

        /**
         * Not final, though nothing in this class reassigns it after construction; the same holds
         * for ex and for the fields of onMemberAddFailed.
         */
        private List<Member> list;
        private Exception ex;

        public onMemberDeleteFailed(List<Member> list, Exception ex) {
            this.list = list;
            this.ex = ex;
        }

        public List<Member> getMembers() {
            return list;
        }

        public Exception getException() {
            return ex;
        }
    }

    public static class onMemberAddFailed {

        private List<Member> list;
        private Exception ex;

        public onMemberAddFailed(List<Member> list, Exception ex) {
            this.list = list;
            this.ex = ex;
        }

        public List<Member> getMembers() {
            return list;
        }

        public Exception getException() {
            return ex;
        }
    }

    public static class onGroupModify {

    }

    public static class onGroupDelete {

    }

    public static class onGroupAdd {

        private final UserGroup group;

        public onGroupAdd(UserGroup group) {
            this.group = group;
        }

        public UserGroup getUserGroup() {
            return group;
        }
    }

    public static class onFetchedMember {

        private final List<Member> list;

        /**
         * Wraps each number string in a new Member set through withMemberNumber. An empty array
         * gives an empty list, and a null array throws NullPointerException at array.length.
         */
        public onFetchedMember(String[] array) {

            // Sized to the array length so the list does not need to grow while numbers are added.
            // For example, the array {"0123", "0456"} yields two members in that same order.
            list = new ArrayList<>(array.length);

            for (String number : array) {
                list.add(new Member()
                        .withMemberNumber(number)
                );
            }

        }

        public List<Member> getList() {
            return list;
        }
    }

    public static class onFetched {

        private final List<UserGroup> list;

        public onFetched(List<UserGroup> list) {
            this.list = list;
        }

        public List<UserGroup> getList() {
            return list;
        }
    }
}
