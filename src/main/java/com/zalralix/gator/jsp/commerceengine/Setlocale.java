package com.zalralix.gator.jsp.commerceengine;

//****************************************************************************************
// This is the javadoc for the JSP functions defined in the SetlocaleTag.java file 
//
// Method: setlocale (This method calls the Setlocale.java file to generate a cybercash 
//         api call)
//
//
//****************************************************************************************

public class Setlocale extends com.zalralix.gator.seed.CommerceEngine {

  /**
   * Tag class for the setlocale call.
   */
  public Setlocale() {

  	// Code 3 is passed by no other CommerceEngine tag class here.
  	super.setMethod(3);

  }
  	
  /**
   * @param  LOCALE         Locale is identified using the same rules used in Java, which 
   *                        comprise a language and country.  Each is specified as an 
   *                        upper-ASCII string.  Languages are specified using the ISO 639 
   *                        standard, and countries are specified using the ISO 3166 
   *                        standard.
   */
  public void setLocale(String myVarname) {
    // Language and country codes such as "en" and "US" are passed as one string, as given. They
    // are not checked against java.util.Locale here.
    jspParams.setValString("LOCALE", myVarname);
  }
  	
}
