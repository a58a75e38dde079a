package com.zalralix.gator.interfaces;

import COM.FutureTense.Interfaces.ICS;

import com.zalralix.basic.interfaces.AssetException;
import com.zalralix.gator.util.Properties;
import com.zalralix.gator.util.PropertyClassFactory;

import java.io.ObjectInputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;

/**
* PaymentAccount factory class. This class creates a PaymentAccount and validates
* that the created object really implements the PaymentAccount methods. In addition,
* if a CommerceEngine is available, this code ensures that the
* newly created object is initialized with that Commerce Engine.
*/
public class PaymentAccountFactory
{
    // ------------------------------------------------------------------------
    //	Constructor
    // ------------------------------------------------------------------------
    /**
    * A hidden constructor to prevent this object from ever being instantiated.
    */
	private PaymentAccountFactory()
	{
	}
	
    // ------------------------------------------------------------------------
    //	make
    // ------------------------------------------------------------------------
    /**
    * Creates a PaymentAccount object and returns it.
    * 
    * @param  sc	ICS context
    * @return the payment account
    * @throws  AssetException 
    */
	public static IPaymentAccount make(ICS sc)
	throws AssetException
	{
		// Assigned only after both checks below pass.
		IPaymentAccount rval = null;

		// Fetch the payment account object.
		Object x = PropertyClassFactory.getObject(sc, "mwb.paymentaccountclass");

		// Make sure that the object was retrieved...
		if (x == null)
		{
			// Both failure paths set errno -13050 on the ICS before throwing, so callers that
			// check errno see the same code either way.
			sc.SetErrno(-13050);
			throw new AssetException(
			    "Missing gator.ini property: 'mwb.paymentaccountclass'");
		}

		// Make sure that the class really implements the payment account interface.
		if (! (x instanceof IPaymentAccount)) {
			sc.SetErrno(-13050);
			throw new AssetException(
				"The class described by the property 'mwb.paymentaccountclass' " +
				"does not implement IPaymentAccount");
		}
		rval = (IPaymentAccount) x;
		
		// If a CommerceEngine is available, then also initialize this object with
		// that Commerce Engine.
		ICommerceEngine engine = CommerceEngineFactory.make(sc);
		// The Commerce Engine is optional. Without one, the account is returned without engine
		// initialization.
		if (engine != null)
			engine.initializePaymentAccount(rval);
		
		return rval;
	}
    
    /**
     * Reads the same property, but builds the class by reflection through a public constructor
     * taking one ObjectInputStream, so the configured class must declare that constructor.
     */
    public static IPaymentAccount make(ICS sc, ObjectInputStream ois) throws AssetException {
        String key = "mwb.paymentaccountclass";
        String computerClass = Properties.getRequiredProperty(sc, key);
        
        try {
            Class cc = Class.forName(computerClass);
            Class[] cstrargs = new Class[1];
            cstrargs[0] = ObjectInputStream.class;
            // A missing constructor makes getConstructor throw NoSuchMethodException, which the
            // general catch below turns into AssetException.
            Constructor cstr = cc.getConstructor(cstrargs);
            if (cstr == null) {
                throw new Exception ("Class " + computerClass + " doesn't have xxx(ObjectInputStream) constructor" );
            }
            
            Object [] cargs = new Object[1];
            cargs[0] = ois;
            Object co = cstr.newInstance(cargs);
            if (co instanceof IPaymentAccount) {
                return (IPaymentAccount) co;
            }
            // This throw is caught just below and reported like every other failure.
            throw new Exception ("Class '" + computerClass +  "' doesn't implement IPaymentAccount");
        }
        catch (InvocationTargetException ite) {
            // This catch must come before the Exception catch. It prints the constructor's own
            // exception rather than the reflection wrapper.
            ite.getTargetException().printStackTrace();
            sc.SetErrno(-13050);
            throw new AssetException ("Commerce User class '" + computerClass + "' missing or not correct: " + ite.getMessage(), false);
        }
        catch (Exception e) {
            // Class lookup failures, access failures and the interface check above all end here,
            // with errno -13050 and an AssetException.
            e.printStackTrace();
            sc.SetErrno(-13050);
            throw new AssetException ("Commerce User class '" + computerClass + "' missing or not correct: " + e.getMessage(), false);
        }
        
    }
}
