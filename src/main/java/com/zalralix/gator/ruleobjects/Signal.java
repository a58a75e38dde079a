package com.zalralix.gator.ruleobjects;

import com.zalralix.visitor.objects.EngineObject;

/**
 * An engine object identified by a signature.
 * 
 * 
 */
public class Signal extends EngineObject {

    /**
     * Pass in the signature 
     */
    public Signal(String signature) {
        // Engine name is "Signal:" + signature.
        super("Signal:"+signature);    
    }
}
