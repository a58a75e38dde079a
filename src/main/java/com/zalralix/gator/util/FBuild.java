/*
 * Supplies version text for this component from fixed release values and the build string held in
 * m_sBuild. getVersion formats either a named component's version or, for null, this class's own
 * through a fresh instance; main prints the latter.
 */
package com.zalralix.gator.util;

import com.fatwire.cs.core.util.BuildBase;

public class FBuild
    extends BuildBase
{
    private static final String m_sBuild =
        "Build Date: " +
        "Jun 14 2013 at 17:25:57" +
        " Build Number: " +
        "854" +
        " Revision:" +
        "157925";

    // Constructor
    public FBuild()
    {
        super(1998,"Oracle WebCenter Sites | Xcelerate", "11.1.1.8.0", "", m_sBuild);
    }

    // Returns a string with version information
    public static final String getVersion(String sComponent)
    {
        if (sComponent != null)
        {                                     // get version for specified component
            // A named component is reported through the static version helper, with year 2005
            // instead of the constructor's 1998.
            return version(2005,
                    sComponent,
                    "11.1.1.8.0", "", m_sBuild);
        }
        else
        {                   // get version for this component
            return (new FBuild()).version();
        }
    }

    public static void main(String[] args)
    {
        System.out.println((new FBuild()).version());
    }
}
