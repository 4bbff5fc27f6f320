/*
 * Read-only view of one subscription pack, filled by Gson deserialization since no setters exist.
 * Keys missing from the response leave object fields null and number fields 0.
 */
package ir.obleren.net.model;

import java.util.List;

/**
 * One subscription pack of packages.php. offer holds the invite discount.
 */
public class SubscribeItem {
    /**
     * Boxed, so it is null when the response has no packId; unboxing that null into an int throws
     * NullPointerException.
     */
    private Integer packId;
    private String name;
    private long priceInToman;
    private int pricePerMonth;
    private int timeInDay;
    private long recommended;
    /**
     * Null, not an empty list, when the response has no features key.
     */
    private List<String> features;
    private Offer offer;

    public Integer getPackId() {
        return packId;
    }

    public String getName() {
        return name;
    }

    public long getPriceInToman() {
        return priceInToman;
    }

    public int getPricePerMonth() {
        return pricePerMonth;
    }

    public int getTimeInDay() {
        return timeInDay;
    }

    public long getRecommended() {
        return recommended;
    }

    public List<String> getFeatures() {
        return features;
    }

    public Offer getOffer() {
        return offer;
    }

    /**
     * Static, so an Offer exists on its own without a surrounding SubscribeItem.
     */
    public static class Offer {
        private long invitedCount;
        private long discount;

        public long getInvitedCount() {
            return invitedCount;
        }

        public long getDiscount() {
            return discount;
        }
    }
}
