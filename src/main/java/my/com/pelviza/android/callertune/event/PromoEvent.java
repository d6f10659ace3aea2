/*
 * Promo messages: an empty failure marker, and a success type that carries one Promo, read through
 * getItem.
 */
package my.com.pelviza.android.callertune.event;

import my.com.pelviza.android.callertune.model.Promo;

public class PromoEvent {

    public static class OnGetPromoFailed {

    }

    public static class OnGetPromo {

        private final Promo promo;

        public OnGetPromo(Promo promo) {
            this.promo = promo;
        }

        public Promo getItem() {
            return promo;
        }

    }


}
