package com.zalralix.gator.flextemplates;

import com.zalralix.gator.common.BaseFlexDefSchema;

/** A wrapper for the flex template's data model. */
public class Schema  extends BaseFlexDefSchema 
{
    /* TEMPLATES TABLE */
    /** Render template field name */
    public final static String FlexTmplRenderid       = "renderid";
}
