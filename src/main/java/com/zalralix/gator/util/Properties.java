package com.zalralix.gator.util;

import COM.FutureTense.Interfaces.ICS;

import com.zalralix.basic.interfaces.AssetException;
import com.zalralix.xcelerate.util.XcelProperties;

/**
 * This class contains the names of the Content Catalog and Workflow Builder properties
 * and methods for accessing them.
 */

public class Properties extends XcelProperties {

  /**
   * Protected, so instances can only come from subclasses or this package; the class is used
   * through its keys and static helpers.
   */
  protected Properties() {}


///////////////////////////////////////////////////////////////////
/////////////      M W B    I N I      ///////////////////////////
///////////////////////////////////////////////////////////////////

  public static final String iniFileName = "gator.ini";

  /** Directory path for XML.  May be relative to base installation path. Required.  May appear in futuretense.ini. */
  public static final String installPath = "mwb.path";

  /** Path to directory containing files in which to store URL attribute data, may be relative to installPath. Required.   May appear in futuretense.ini.*/
  public static final String urlAttrBasePath  = "cc.urlattrpath";

  /** Indexing flag, passed onto WCObjects.  Required.   May appear in futuretense.ini. */
  public static final String createIndex      = "cc.createindex";

  /** Integer attribute type.  Required.  May appear in futuretense.ini. */
  public static final String integerType        = "cc.integer";
  /** Double attribute type. Required.  May appear in futuretense.ini.*/
  public static final String doubleType        = "cc.double";

  /** Money attribute type.  Required.   May appear in futuretense.ini. */
  public static final String moneyType  = "cc.money";

  /** Date/Time attribute type.  Required.   May appear in futuretense.ini. */
  public static final String datetimeType  = "cc.datetime";

  /** String attribute type.  Required.  May appear in futuretense.ini. */
  public static final String stringType        = "cc.string";

  /** Large String attribute type.  Required.  May appear in futuretense.ini.  */
  public static final String textType = "cc.bigtext";

  /** Maximum size VARCHAR. In is some databases more than 255 can not be searched on. So by defaults 255 is enough
   *
   */
  public static final String maxQueryCount  = "cc.queryablemaxvarcharlength";

  /** URL attribute type.  Required.  May appear in futuretense.ini. */
  public static final String urlType           = "cc.url";

  /** Path to the search engine's files. Required.  May appear in futuretense.ini. */
  public static final String searchEnginePath = "mwb.searchdir";

  /** cutoff value for query evaluation. Required.  May appear in futuretense.ini. */
  public static final String segmentCutoff = "mwb.segmentcutoff";

  /** cutoff value for promotions. Required.  May appear in futuretense.ini. */
  public static final String promotionCutoff = "mwb.promotioncutoff";

  /** A file with a list of missing attributes.  Required.  May appear in futuretense.ini. */
  public static final String defaultAttributeName = "mwb.defaultattributes";

  /** maximum size VARCHAR. Required.  May appear in futuretense.ini. */
  public static final String maxVarCharSize ="cc.maxvarcharsize";

  /** The class to use for monitoring all visitor activity. Required.  May appear in futuretense.ini.*/
  public static final String commerceContextClass = "mwb.commercecontextclass";

   /** The class to use for stringing together all the search information. Required.  May appear in futuretense.ini.*/
  public static final String searchStateClass = "mwb.searchstateclass";

  /** The class to use for gathering assets of a passtype up and grouping them together. Required.   May appear in futuretense.ini.*/
  public static final String assetSetClass = "mwb.assetsetclass";

  /** The class to use for creating new cart instances. Required.  May appear in futuretense.ini.*/
  public static final String cartClass = "mwb.cartclass";

  /** The class of the user object which contains all payment account and address book information. Required.  May appear in futuretense.ini.*/
  public static final String commerceUserClass = "mwb.commerceuserclass";

  /** The class to use for representing payment accounts. Required.  May appear in futuretense.ini.*/
   public static final String paymentAcctClass = "mwb.paymentaccountclass";

  /** The class to use for creating new Cartset instances. Required.   May appear in futuretense.ini.*/
  public static final String cartSetClass = "mwb.cartsetclass";

  /** The style to use when building database queries "A", "B", or "C". Required.  May appear in futuretense.ini.*/
  public static final String queryStyle = "cc.querystyle";

  /** Whether or not to append date/time attributes to the constraint graph. Required.  May appear in futuretense.ini.*/
  public static final String fullConstraint = "cc.fullconstraint";

  /** Whether or not to use attribute inheritance at run-time. Required.  May appear in futuretense.ini.*/
  public static final String attributeInheritance = "cc.attributeinheritance";

  /** The value for distinct keyword in SQL. If not set, it is generated dynamically. May appear in futuretense.ini. */
  public static final String textDistinct = "cc.textdistinct";

  /** SQL Picture to use in datetime conversions. if not set, it is generated dynamically. May appear in futuretense.ini.*/
  public static final String datePicture = "cc.datepicture";

  /** The value used for NULL in SQL definitions. */
  public static final String nullValue = "cc.null";

  /** The value used for char in SQL definitions. */
  public static final String charValue = "cc.char";

  /** The value used for varchar in SQL definitions. */
  public static final String varcharValue = "cc.varchar";

  /** The value used for numeric in SQL definitions. */
  public static final String numericValue = "cc.numeric";

  /** The value used for integer in SQL definitions. */
  public static final String integerValue = "cc.integer";

  /** The value for the admin role. Used for StaticQuery. */
  public static final String adminValue = "xcelerate.adminrole";

  /** The value for the edit role. Used for StaticQuery. */
  public static final String editValue = "xcelerate.editrole";

  /** The default attribute description style, i.e. how it writes a description. <br>
   *  possible values:
   *  <li> Tabular -- prints in simple table format
   *  <li> XMLAll -- prints in verbose xml format with all information
   *  <li> XML Min -- prints in xml format with not all information
  */
  public static final String attributeDescription = "cc.attrDisplayStyle";

  /** Whether to use multiple chains to maintain secabilty by ON DELETE CASCADE, or not. */
  public static final String conservativeDependencies = "mwb.conservativedependencies";

  /** The class to use for determining price and quantity based on various rules. */
  public static final String commerceEngineClass = "mwb.commerceengineclass";


  /*
   *  We now allow separate properties files. This is the a list of the ones that we look in.
   */
  private static final String INIFILES = "futuretense.ini;futuretense_xcel.ini;gator.ini";


  /* Now, the custom substitution strings */
  private static final String INT    = "INT";
  /**
   * Prefixes recognized by getSubsProperty. Matching ignores case, and the text after the prefix
   * is kept exactly as written.
   */
  private static final String NUMERIC = "NUMERIC";
  private static final String CHAR = "CHAR";
  private static final String VARCHAR = "VARCHAR";
  private static final String SEARCHVARCHAR = "SEARCHVARCHAR";

/**
 *   Goes through the inifiles looking for the propery and returns its value.  First in line is the value.
 *
 *@param property The property to look for
 *@return the value of the property.
 *
 */
  public static String getProperty(ICS ics, String property) {
      return getProperty(ics, property,INIFILES);
  }

  /**
   * This is a special method for properties that are subject to substitution for basic types.
   * Basic types are integer, varchar, char, and numeric (as defined in Properties).  Each of these can
   * define their own values for each of these types in the inifile.  To use, have the property value be
   * logically prepended by one of the builtin types, as in "INT BIGINT", or "CHAR(60)".
   *
   *@param property The property to look for
   *@return the value of the property.
   *
   */
  public static String getSubsProperty(ICS ics, String property) {
      // Example: a value of "CHAR(60)" with cc.char set to "NCHAR" yields "NCHAR(60)", and "int
      // bigint" becomes the cc.integer value followed by " bigint". A value matching no prefix
      // comes back unchanged.
      String rval = null;

      /* If there's no property, return null */
      if((rval = getProperty(ics, property)) == null) {
          return rval;
      }

      /* OK, we subsitute */
      if(rval.toUpperCase().startsWith(INT)) {
          // INT is checked first, so any value starting with those three letters takes this
          // branch. integerType and integerValue name the same key, cc.integer.
          return (getProperty(ics, integerType) + rval.substring(INT.length()));

      } else if(rval.toUpperCase().startsWith(NUMERIC)) {
          return (getProperty(ics, numericValue) + rval.substring(NUMERIC.length()));

      } else if(rval.toUpperCase().startsWith(CHAR)) {
          return (getProperty(ics, charValue) + rval.substring(CHAR.length()));

      } else if(rval.toUpperCase().startsWith(VARCHAR)) {
          return (getProperty(ics, varcharValue) + rval.substring(VARCHAR.length()));
      } else if(rval.toUpperCase().startsWith(SEARCHVARCHAR)) {
          // Anything after SEARCHVARCHAR is dropped and the length always comes from
          // getMaxSearchableSize. Example: cc.varchar "VARCHAR" with the default size gives
          // "VARCHAR(255)".
          int size = getMaxSearchableSize(ics);
          return (getProperty(ics, varcharValue) + "("+size+")");
      }


      /* Otherwise, return the raw value. */
      return rval;
  }

  /**
   * cc.maxvarcharsize is capped at 255, then a set cc.queryablemaxvarcharlength replaces that
   * result outright and may exceed 255. Example: 4000 alone gives 255, 100 gives 100, and a
   * queryable length of 1000 gives 1000.
   */
  public static int getMaxSearchableSize(ICS ics) {
      // maxvarchar size in newer databases is 4000 or 4k.Because only 255 characters can be searched on in the majority of
      // databases. Unless the user specifies otherwise, limit the maximum size for searchable attributes to 255.

      int size = 255;
      try {
        size = Math.min(
                Integer.parseInt(getProperty(ics,Properties.maxVarCharSize)), 255);

        // Only reached when cc.maxvarcharsize parsed, since parseInt throws NumberFormatException
        // for a missing or non-numeric value; in that case the method returns 255.
        String maxSearch = getProperty(ics,Properties.maxQueryCount);
        if (maxSearch!=null) {
            // A non-numeric cc.queryablemaxvarcharlength keeps the capped value computed above.
            size =Integer.parseInt(maxSearch);
        }
      } catch (NumberFormatException e) { /* Keep the size found so far */     }

      return size;
   }

 /**
   * Accesses the property value from the config files and throws an error if it's not defined.
   *
   * @param property the property value we're looking for.
   * @return the value of the property.
   *
   */
  public static String getRequiredProperty(ICS ics, String property) throws AssetException {
      return getRequiredProperty(ics, property,INIFILES);
  }

  /**
   *  Accesses the property from the config files, then looks to make sure it's valid path and throws an error if
   *  it does not appear to be.
   *
   *@param property the property value we're looking for.
   *@return the property path.
   *
   */
  public static String getRequiredPath(ICS ics, String property) throws AssetException {
      return getRequiredPath(ics, property, INIFILES);
  }

  /**
   * Only the exact lower-case words yes, true, no and false are recognized; "TRUE", "1", an empty
   * string or a missing property all return defaultValue.
   */
  public static boolean getOptionalBoolean(ICS ics, String property, boolean defaultValue) {
    String x = getProperty(ics, property);
    if (x == null || x.length() == 0) {
        return defaultValue;
    } else if (x.equals("yes") || x.equals("true")) {
        return true;
    } else if (x.equals("no") || x.equals("false")) {
        return false;
    } else {
        return defaultValue;
    }
  }

  public static void confirmMarketingStudio(ICS ics)
      throws AssetException {
  }
}
