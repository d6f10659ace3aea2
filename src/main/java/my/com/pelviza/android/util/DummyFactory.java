/*
 * Builds fixed sample data with ten items per call for user groups, group member numbers, contents
 * and tones.
 */
package my.com.pelviza.android.util;

import java.util.ArrayList;
import java.util.List;

import my.com.pelviza.android.callertune.model.Content;
import my.com.pelviza.android.callertune.model.Tone;
import my.com.pelviza.android.callertune.model.UserGroup;

public class DummyFactory {


    public static List<UserGroup> generateUserGroup() {

        List<UserGroup> list = new ArrayList<>(10);
        for (int i = 0; i < 10; i++) {
            UserGroup group = new UserGroup();
            // Ids run from "0" to "9", and each name carries the same index, so index 3 gives id
            // "3" and name "NorroLor 3".
            group.withCallingGrpID(String.valueOf(i)).withCallingName("NorroLor " + i);
            list.add(group);
        }
        return list;
    }

    public static String[] generateGroupMember() {
        String[] list = new String[10];
        for (int i = 0; i < 10; i++) {
            // Each member is a random whole number from 0 up to 9,999,999, so values change per
            // call, may repeat and may have fewer than eight digits.
            list[i] = String.valueOf((long) (10000000 * Math.random()));
        }
        return list;
    }

    public static List<Content> generateContent() {
        List<Content> list = new ArrayList<>(10);
        for (int i = 0; i < 10; i++) {
            Content content = new Content();
            content.withContentName("Carry On " + i);
            list.add(content);
        }
        return list;
    }

    public static List<Tone> generateTone() {
        List<Tone> list = new ArrayList<>(10);
        for (int i = 0; i < 10; i++) {
            Tone tone = new Tone();
            // Every tone gets the same name, singer and renewal date, unlike the indexed content
            // names.
            tone.withToneName("Carry On").withSingerName("Singer Name")
                    .withNextRenewalDate("2000.01.01");
            list.add(tone);
        }
        return list;
    }
}
