/*
 * Exposes an IStringRepresentation object to tags: tostring writes the object's string form into
 * the variable named by VARNAME, and fromstring sets the object from the VALUE argument. Method
 * names become codes through the mMethods table and are dispatched by the switch in worker.
 */
package com.zalralix.gator.seed;

import COM.FutureTense.Interfaces.FTValList;
import COM.FutureTense.Interfaces.ICS;

import com.zalralix.gator.interfaces.IStringRepresentation;

import java.util.Hashtable;

/**
This seed class exposes the IStringRepresentation
interface.  The two methods of this class are:
<ul>
<li>tostring:  VARNAME </li>
<li>fromstring: VALUE</li>
</ul>
*/
public class StringRepresentation extends BaseSeedObj
{
  public final static int tostring = 1;
  public final static int fromstring = 2;
  static Hashtable mMethods = new Hashtable();
  public StringRepresentation()
  {
    super();
  }
  static
  {
    mMethods.put("tostring",new Integer(tostring));
    mMethods.put("fromstring",new Integer(fromstring));
  }
  protected String worker(ICS ics, Object obj, FTValList vIn, FTValList vOut)
    throws Exception
  {
    IStringRepresentation stringRep =
      (IStringRepresentation)obj;
    // Only fromstring assigns this; it is declared outside the switch.
    String string;
    switch(mMethod)
    {
     case tostring:
      {
        String rval = stringRep.getAsString();
        // setVar receives vIn and the argument name "VARNAME", not the name of the target variable
        // itself.
        setVar(ics,vIn,"VARNAME",rval);
      }
      break;
     case fromstring:
      {
        string = getRequiredString(vIn,"VALUE");
        stringRep.setFromString(string);
      }
      break;
     default:
      throw new Exception( "Invalid tag method!" );
    }
    return(null);
  }
  protected Hashtable getMethodHash()
  {
    return(mMethods);
  }
}
