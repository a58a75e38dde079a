package com.zalralix.gator.interfaces;

import java.util.Properties;

public interface IPropertiesRepresentation
{
    /* At some point, the interface should be extendend to provide encoding
     */

    public Properties getAsProperties() throws Exception;
    
    /**
     * Declares plain Exception, so callers must catch or rethrow the broad type. getAsProperties
     * does the same.
     */
    public void setFromProperties( Properties properties ) throws Exception;
}
