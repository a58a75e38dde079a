package com.zalralix.gator.ruleobjects;

import com.zalralix.assetframework.interfaces.ITypedQueryList;
import com.zalralix.visitor.objects.EngineObject;

/**
 * 
 * Used to store an ITypedQueryList in the engine.
 * 
 */
public class Generator extends EngineObject {

    private ITypedQueryList assetList = null;

    private ITypedQueryList dependencies = null;

    /**
     * Pass in the name of the class and the name of the relationship which
     * created this object.
     */
    public Generator(String baseName, String relID) {
        // Engine name is baseName + ":" + relID, e.g. "ManualGenerator:r1".
        super(baseName + ":" + relID);
    }

    /** Sets a list to be returned and depends on no other assets. */
    public void setList(ITypedQueryList inputList) {
        // Clears any earlier dependencies to null.
        setList(inputList, null);
    }

    /** Sets a list to be returned and a set of assetids it depends on */
    public void setList(ITypedQueryList inputList, ITypedQueryList depList) {
        // Both lists are replaced together before update().
        assetList = inputList;
        dependencies = depList;
        update();
    }

    /** Get the list */
    public ITypedQueryList getList() {
        return assetList;
    }

    /**
     * Get the ones that this generator depends on.
     */
    public ITypedQueryList getDependencies() {
        return dependencies;
    }
}
