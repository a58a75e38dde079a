package com.zalralix.gator.ruleobjects;

import com.zalralix.assetframework.interfaces.ITypedQueryList;
import com.zalralix.basic.interfaces.AssetException;
import com.zalralix.visitor.objects.EngineObject;

/**
 *
 * This rule object will accumulate all the results from the rules which are
 * targeting it.
 *
 * @see com.zalralix.gator.recaccumulator.RecommendationAccumulator for implementation
 *
 */
public class RecommendationAccumulator extends EngineObject {

    /**
     * Do the actual work of accumulating and merging.
     */
    private com.zalralix.gator.recaccumulator.RecommendationAccumulator recAccumulator;
    
    public RecommendationAccumulator(String relID) {
      // Engine name is "RecommendationAccumulator:" + relID.
      super("RecommendationAccumulator:"+relID);
      this.recAccumulator = new com.zalralix.gator.recaccumulator.RecommendationAccumulator();
    }

    /**
     * Returns the backing accumulator itself, so changes made through it bypass this wrapper.
     */
    public com.zalralix.gator.recaccumulator.RecommendationAccumulator getBackingObject() {
        return this.recAccumulator;
    }
    
    /**
     * For recommendation of a single asset
     * @param sourceKey
     * @param assetType asset type
     * @param assetID numerical asset id
     * @param confidence the recommendation certainty
     */
    public void setRecommendation(String sourceKey, String assetType, String assetID, double confidence) {
        // Adds a single item under sourceKey with its confidence.
        this.recAccumulator.addItemToAccumulator(sourceKey, assetType, assetID, confidence);
    }

    /**
     * For setting a list of recommendations
     * @param sourceKey
     * @param list
     */
    public void setRecommendations(String sourceKey, ITypedQueryList list) {
        // Field and asset errors are swallowed, so the caller gets no sign the list was not added.
        try {
            this.recAccumulator.addItemsToAccumulator(sourceKey, list);
        } catch (NoSuchFieldException e) {
        } catch(AssetException ae) {
        }
    }
    
    /**
     * Clears the existing list
     * @param sourceKey
     */
    public void clear(String sourceKey) {
        this.recAccumulator.clearAccumulator(sourceKey);
    }
    
    public void setDependencies(String sourceKey, ITypedQueryList list) {
        this.recAccumulator.setDependencies(sourceKey, list);
    }
}
