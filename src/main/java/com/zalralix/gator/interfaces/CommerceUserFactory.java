/*
 * Creates commerce user objects from the class named by mwb.commerceuserclass, along the same two
 * paths as the cart factory. One path takes a fresh object from PropertyClassFactory and has the
 * configured commerce engine, if any, run initializeUserData on it. The other rebuilds the object
 * through the class's (ObjectInputStream) constructor. Every failure sets the error number and
 * throws AssetException.
 */
package com.zalralix.gator.interfaces;

import COM.FutureTense.Interfaces.ICS;

import com.zalralix.basic.interfaces.AssetException;
import com.zalralix.gator.util.Properties;
import com.zalralix.gator.util.PropertyClassFactory;

import java.io.ObjectInputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;

public class CommerceUserFactory
{
    private CommerceUserFactory()
    {
    }

    //
    // Creates a new CommerceUser object.
    // The class name of the object comes from the property:
    // mwb.commerceuserclass, and it must implement ICommerceUser.
    //
    public static ICommerceUser make( ICS ics ) throws AssetException
    {
        Object x = PropertyClassFactory.getObject( ics, "mwb.commerceuserclass" );
        // A null object and an object of the wrong type are reported with different messages but
        // the same error number.
        if( x == null )
        {
            ics.SetErrno( -13050 );
            throw new AssetException( "Missing gator.ini property: 'mwb.commerceuserclass'" );
        }
        if( !( x instanceof ICommerceUser ) )
        {
            ics.SetErrno( -13050 );
            throw new AssetException( "The class described by the property 'mwb.commerceuserclass' does not implement ICommerceUser" );
        }
        ICommerceUser rval = ( ICommerceUser )x;
        // The engine is null when mwb.commerceengineclass is unset; the user is then returned
        // without engine initialization.
        ICommerceEngine engine = CommerceEngineFactory.make( ics );
        if( engine != null )
            engine.initializeUserData( rval );
        return rval;
    }

    //
    // Reads a CommerceUser object from an object input stream using a constructor
    // that takes an ObjectInputStream.
    // The class name comes from the property mwb.commerceuserclass
    //
    public static ICommerceUser make( ICS ics, ObjectInputStream is ) throws AssetException
    {
        String className;

        // This is read before the try, so a missing property surfaces from getRequiredProperty
        // itself and not from the catches below.
        className = Properties.getRequiredProperty( ics, "mwb.commerceuserclass" );
        try
        {
            Class c;
            Constructor constructor;
            Class[] argTypes;
            Object[] objects;
            Object x;

            c = Class.forName( className );
            argTypes = new Class[1];
            argTypes[0] = ObjectInputStream.class;
            constructor = c.getConstructor( argTypes );
            if( constructor == null )
                throw new Exception( "Class " + className + " doesn't have xxx(ObjectInputStream) constructor" );
            objects = new Object[1];
            objects[0] = is;
            // The stream is handed straight to the constructor; this factory reads nothing from
            // it.
            x = constructor.newInstance( objects );
            if( !( x instanceof ICommerceUser ) )
                throw new Exception( "Class '" + className + "' doesn't implement ICommerceUser" );
            return( ICommerceUser )x;
        }
        catch ( InvocationTargetException e )
        {
            // InvocationTargetException wraps whatever the constructor threw, so the inner
            // exception's stack is the one printed.
            e.getTargetException().printStackTrace();
            ics.SetErrno( -13050 );

            throw new AssetException( "Commerce User class '" + className + "' missing or not correct: " + e.getMessage(), false );
        }
        catch ( Exception e )
        {
            e.printStackTrace();
            ics.SetErrno( -13050 );

            throw new AssetException( "Commerce User class '" + className + "' missing or not correct: " + e.getMessage(), false );
        }
    }


}
