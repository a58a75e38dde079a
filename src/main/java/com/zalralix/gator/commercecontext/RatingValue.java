package com.zalralix.gator.commercecontext;

/**
 * This object collects ratings and tracks whether a rating is known.
 * The ratings 0 (never) and 100 (always) are handled as special cases;
 * other ratings are averaged.
 */
public class RatingValue {
    
    public static final int RATING_NEVER = 0;
    public static final int RATING_ALWAYS = 100;
    public static final int RATING_UNKNOWN = -1;
    
    /*
     * These values are private to this object to hide how the average is kept.
     */
    private int totalRating;
    /**
     * While neither never nor always is set, the result is totalRating / ratingCount with integer
     * division. For example, ratings 50, 75 and 80 give 205 / 3 = 68.
     */
    private int ratingCount;
    private boolean always;
    private boolean never;
    private boolean unknown;
    
    public RatingValue() {
        unknown = true;
        always = false;
        never = false;
        ratingCount = 0;
        totalRating = 0;
    }
    
    public void clear() {
        unknown = true;
        always = false;
        never = false;
        ratingCount = 0;
        totalRating = 0;
    }
    
    /**
     * This method is used to collect another rating for averaging with
     * the object's current rating.
     * Return true if the caller can safely break from the update of the
     * calling method
     *
     * @param otherValue integer value to be added to rating
     * @return boolean true if never
     */
    public boolean addAssessment(int otherValue) {
        
        /*
         * If the ratingValue is unknown, then only set the
         * value specially and return.
         */
        if ( unknown ) {
            // The first known value decides the starting state. RATING_UNKNOWN inputs leave the
            // value unknown.
            switch ( otherValue ) {
                case RATING_NEVER:
                    unknown = false;
                    never = true;
                    return true;
                case RATING_ALWAYS:
                    unknown = false;
                    always = true;
                    return false;
                case RATING_UNKNOWN:
                    return false;
                default:
                    unknown = false;
                    totalRating = otherValue;
                    ratingCount++;
                    return false;
            }
        }
        
        /*
         * The current rating is known, so behave
         * differently depending on the current state.
         */
        if ( never ) {
            // Never cannot be undone except by clear(). Returning true tells the caller that
            // further assessments cannot change the result.
            return true;
        }
        
        if ( otherValue == RATING_UNKNOWN ) {
            return false;
        }
        
        // Never overrides an earlier always.
        if ( otherValue == RATING_NEVER ) {
            never = true;
            always = false;
            return true;
        }
        
        // Once always is set, ordinary ratings are ignored, but a later never still wins through
        // the check above.
        if ( always ) {
            return false;
        }
        
        if ( otherValue == RATING_ALWAYS ) {
            always = true;
            return false;
        }
        
        // Values outside 0 to 100, other than -1, are averaged like any other value.
        totalRating += otherValue;
        ratingCount++;
        
        return false;
    }
    
    public boolean isKnown() {
        return !unknown;
    }
    
    /*
     * Returns the collected rating, or defaultRating if none is known.
     * @param defaultRating allows for different default rating paramater
     * @return int rating for object
     */
    public int getRating(int defaultRating) {
        if ( unknown ) {
            return defaultRating;
        }
        if ( never ) {
            return RATING_NEVER;
        }
        if ( always ) {
            return RATING_ALWAYS;
        }
        
        /*
         * Return the average of the current total.
         */
        return totalRating / ratingCount;
    }
    
}
