/*
 * Groups the app's numeric codes: plain int constant sets, plus enums that each pair a constant
 * with an int. Every enum has value() to get its number and convert(int) to go back from a number.
 * convert scans values() in declaration order and returns the first match. When no constant
 * matches, it returns a fixed default chosen per enum rather than null, so callers never get null
 * from convert.
 */
package com.norrolor;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class AgmoEnum {

    /**
     * Banner kinds as plain ints, 0 to 2.
     */
    public static class BannerType {
        public static final int FEATURED = 0;
        public static final int ADS = 1;
        public static final int PROMOTION = 2;

        /**
         * The marker annotation is kept only in source and dropped by the compiler, so nothing can
         * read it at runtime.
         */
        @Retention(RetentionPolicy.SOURCE)
        public @interface Banner {}
    }

    /**
     * convert(3) gives COMPILATION. An unknown number such as 0 or 9 falls back to SINGLE, so a
     * bad code reads the same as 1.
     */
    public enum ContentType {
        SINGLE(1),
        PACKAGE(2),
        COMPILATION(3),
        PROMOTION(4),
        PROMOTION_DETAIL(5);

        private final int value;
        ContentType(int num) {
            this.value = num;
        }

        public final int value() {
            return value;
        }

        public static ContentType convert(int num) {
            for( ContentType t : ContentType.values()) {
                if(t.value() == num) {
                    return t;
                }
            }

            return SINGLE;
        }
    }

    /**
     * convert(0) gives INVALID. Any unmatched number, such as 7, gives ANDROID instead, so only an
     * exact 0 yields INVALID.
     */
    public enum DeviceType {
        INVALID(0),
        IOS(1),
        ANDROID(2),
        WINDOWS(3);

        private final int value;
        DeviceType(int num) {
            this.value = num;
        }

        public final int value() {
            return value;
        }

        public static DeviceType convert(int num) {
            for( DeviceType t : DeviceType.values()) {
                if(t.value() == num) {
                    return t;
                }
            }

            return ANDROID;
        }
    }

    /**
     * An unmatched number falls back to MALE, not UNKNOWN. UNKNOWN comes back only for an exact 0.
     */
    public enum Gender {
        UNKNOWN(0),
        MALE(1),
        FEMALE(2);

        private final int value;
        Gender(int num) {
            this.value = num;
        }

        public final int value() {
            return value;
        }

        public static Gender convert(int num) {
            for( Gender t : Gender.values()) {
                if(t.value() == num) {
                    return t;
                }
            }

            return MALE;
        }
    }

    /**
     * An unmatched number falls back to ADD, so a bad code is treated as an add.
     */
    public enum GroupMemberOperType {
        ADD(1),
        DELETE(2);

        private final int value;
        GroupMemberOperType(int num) {
            this.value = num;
        }

        public final int value() {
            return value;
        }

        public static GroupMemberOperType convert(int num) {
            for( GroupMemberOperType t : GroupMemberOperType.values()) {
                if(t.value() == num) {
                    return t;
                }
            }

            return ADD;
        }
    }

    /**
     * An unmatched number falls back to ADD.
     */
    public enum GroupOperType {
        ADD(1),
        MODIFY(2),
        DELETE(3);

        private final int value;
        GroupOperType(int num) {
            this.value = num;
        }

        public final int value() {
            return value;
        }

        public static GroupOperType convert(int num) {
            for( GroupOperType t : GroupOperType.values()) {
                if(t.value() == num) {
                    return t;
                }
            }

            return ADD;
        }
    }

    /**
     * The numbers 1, 2, 254 and 255 equal the PnActionType constants CONTENT, SONG_LIST, URL and
     * MESSAGE. An unmatched number falls back to INFO (255).
     */
    public enum NotificationType {
        Content(1),     //pavit; Type 1 - content
        SongList(2),    //pavit; Type 2 - song list
        URL(254),       //pavit; Type 254 - URL
        INFO(255);      //pavit; Type 255 - Message

        private final int value;
        NotificationType(int num) {
            this.value = num;
        }

        public final int value() {
            return value;
        }

        public static NotificationType convert(int num) {
            for( NotificationType t : NotificationType.values()) {
                if(t.value() == num) {
                    return t;
                }
            }

            return INFO;
        }
    }

    /**
     * An unmatched number falls back to FACEBOOK.
     */
    public enum OAuthType {
        FACEBOOK(1),
        GOOGLE(2),
        MICROSOFT(3),
        TWITTER(4),
        YAHOO(5);

        private final int value;
        OAuthType(int num) {
            this.value = num;
        }

        public final int value() {
            return value;
        }

        public static OAuthType convert(int num) {
            for( OAuthType t : OAuthType.values()) {
                if(t.value() == num) {
                    return t;
                }
            }

            return FACEBOOK;
        }
    }

    /**
     * An unmatched number falls back to SUBSCRIBE.
     */
    public enum PurchaseType {
        SUBSCRIBE(1),
        GIFT(2);

        private final int value;
        PurchaseType(int num) {
            this.value = num;
        }

        public final int value() {
            return value;
        }

        public static PurchaseType convert(int num) {
            for( PurchaseType t : PurchaseType.values()) {
                if(t.value() == num) {
                    return t;
                }
            }

            return SUBSCRIBE;
        }
    }

    /**
     * NULL holds -999, so convert(-999) returns NULL. Any other unmatched number, such as 0,
     * returns NEW (2).
     */
    public enum RankType {
        NULL(-999),
        TOP(1),
        NEW(2),
        RECOMMENDED(3),
        FREE(4),
        HOT(5);

        private final int value;
        RankType(int num) {
            this.value = num;
        }

        public final int value() {
            return value;
        }

        public static RankType convert(int num) {
            for( RankType t : RankType.values()) {
                if(t.value() == num) {
                    return t;
                }
            }

            return NEW;
        }
    }

    /**
     * Banner action codes 0 to 7 as plain ints. Nothing links them to BannerType.
     */
    public static class BannerActionType {
        public static final int NONE = 0;        //pavit; A - nothing
        public static final int URL = 1;         //pavit; B - url/message
        public static final int HOME = 2;        //pavit; C - home page
        public static final int PROMOTIONS = 3;  //pavit; D - promotions
        public static final int COMPILATIONS = 4;//pavit; E - album/compilations
        public static final int PACKAGE = 5;     //pavit; F - package
        public static final int CONTENT = 6;     //pavit; G - content
        public static final int PROMO = 7;     //pavit; H - promo
    }

    /**
     * Plain int copies of the NotificationType numbers, for code that works with raw ints.
     */
    public static class PnActionType {
        public static final int CONTENT = 1;
        public static final int SONG_LIST = 2;
        public static final int URL = 254;
        public static final int MESSAGE = 255;
    }

    /**
     * An unmatched number falls back to WEEKLY (2), not to the first constant.
     */
    public enum RenewalType {
        MONTHLY(1),
        WEEKLY(2),
        DAILY(3);

        private final int value;
        RenewalType(int num) {
            this.value = num;
        }

        public final int value() {
            return value;
        }

        public static RenewalType convert(int num) {
            for( RenewalType t : RenewalType.values()) {
                if(t.value() == num) {
                    return t;
                }
            }

            return WEEKLY;
        }
    }

    /**
     * The codes run from 0x1 to 0x12 (1 to 18) with no gaps. An unmatched number, for example 0 or
     * 19, returns SET_CALLER_GROUP (0x10, which is 16).
     */
    public enum TransactionOperType {
        ALL(0x1),
        CONTENT_SUBSCRIBE(0x2),
        CONTENT_UNSUBSCRIBE(0x3),
        CONTENT_RENEWAL(0x4),
        CONTENT_SUSPENDED(0x5),
        UPGRADE_TO_NCM(0x6),
        MYSTATUS_PURCHASE(0x7),
        MYSTATUS_DELETE(0x8),
        SERVICE_DEACTIVATION(0x9),
        UNSUSPEND_BY_OCM(0xa),
        CONTENT_UNSUBSCRIBED_RENEWAL_FAIL(0xb),
        GIFT_PURCHASED(0xc),
        GIFT_RECEIVED(0xd),
        PREPAID_TO_POSTPAID(0xe),
        POSTPAID_TO_PREPAID(0xf),
        SET_CALLER_GROUP(0x10),
        CONTENT_REPLACE(0x11),
        SET_TIMEZONE_RBT(0x12);

        private final int value;
        TransactionOperType(int num) {
            this.value = num;
        }

        public final int value() {
            return value;
        }

        public static TransactionOperType convert(int num) {
            for( TransactionOperType t : TransactionOperType.values()) {
                if(t.value() == num) {
                    return t;
                }
            }

            return SET_CALLER_GROUP;
        }
    }

    /**
     * An unmatched number falls back to Invalid (0).
     */
    public enum UserType {
        Invalid(0),
        NCM(1),
        OCM(2);

        private final int value;
        UserType(int num) {
            this.value = num;
        }

        public final int value() {
            return value;
        }

        public static UserType convert(int num) {
            for( UserType t : UserType.values()) {
                if(t.value() == num) {
                    return t;
                }
            }

            return Invalid;
        }
    }
}
