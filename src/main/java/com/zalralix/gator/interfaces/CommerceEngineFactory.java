/*
 * Returns the optional commerce engine for an ICS. It builds the engine by reflection from the
 * mwb.commerceengineclass property through an (ICS) constructor and caches it on the ICS under a
 * fixed name. The cart and user factories call this and skip engine setup when it returns null.
 */
package com.zalralix.gator.interfaces;

import COM.FutureTense.Interfaces.ICS;

import com.zalralix.basic.interfaces.AssetException;
import com.zalralix.gator.util.Properties;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;

public class CommerceEngineFactory
{
    private static final String COMMERCEENGINEOBJECTNAME =  "_CommerceEngineObject_";
    private CommerceEngineFactory()
    {
    }

    public static ICommerceEngine make( ICS ics ) throws AssetException
    {
        Object o = ics.GetObj( COMMERCEENGINEOBJECTNAME );
        if( o == null || !( o instanceof ICommerceEngine ) )
        {
            String className;

            className = Properties.getProperty(ics, "mwb.commerceengineclass");
            // A missing or empty property means no engine: null is returned and nothing is cached,
            // so each later call reads the property again.
            if (className == null || className.length() == 0)
              return null;
            try
            {
                Class c;
                Constructor constructor;
                Class[] argTypes;
                Object[] objects;

                c = Class.forName( className );
                argTypes = new Class[1];
                argTypes[0] = ICS.class;
                constructor = c.getConstructor( argTypes );
                objects = new Object[1];
                objects[0] = ics;
                o = constructor.newInstance( objects );
                if( !( o instanceof ICommerceEngine ) )
                {
                    // This is thrown inside the try, so the general catch below prints it, sets
                    // the error number and wraps it in AssetException.
                    throw new Exception( "Class '" + className + "' doesn't implement ICommerceEngine" );
                }
            }
            catch ( InvocationTargetException e )
            {
                e.getTargetException().printStackTrace();
                ics.SetErrno( -13050 );

                throw new AssetException( "Commerce engine class '" + className + "' missing or not correct: " + e.getMessage(), false );
            }
            catch ( Exception e )
            {
                e.printStackTrace();
                ics.SetErrno( -13050 );

                throw new AssetException( "Commerce engine class '" + className + "' missing or not correct: " + e.getMessage(), false );
            }
            // Reached only after a successful build, so a failure is never cached.
            ics.SetObj( COMMERCEENGINEOBJECTNAME, o );
        }
        return( ICommerceEngine )o;
    }

}
