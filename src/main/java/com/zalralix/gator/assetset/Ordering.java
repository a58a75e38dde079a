package com.zalralix.gator.assetset;

import java.math.BigDecimal;
import java.sql.Timestamp;
import java.text.CollationKey;
import java.text.Collator;

/**
 * Utility class to encapsulate the type switches and conversion functions needed
 * by collators and comparators.
 */

public class Ordering {

  /**
   * Private constructur to ensure this is used simply as a reference space.
   */
  private Ordering () {
  }

  /**
   * Static method to convert a string from the database into the correct data type.
   * Throws exception if it doesn't parse.
   * 
   * @param dbString The string from the database
   * @param attrType The type, returned from AttrDescription.getType
   * @param collator A collator object to create collation keys
   * @return Object A boxed instance of the data item
   * @throws java.lang.NumberFormatException the string isn't a number
   */
  public static Object convert (String dbString, int attrType, Collator collator)
      throws NumberFormatException {
    // Type codes map to Java types: 1, 6, 7 to a collation key; 2 to Integer; 3 to Double; 4 to
    // BigDecimal; 5 to Timestamp; 8, 9 to Long. compare casts with the same mapping.
    switch (attrType) {
    case 1: // text types compare by collation key
    case 6:
    case 7:
      return collator.getCollationKey (dbString);
    case 2:
      // An empty string becomes zero for every non-text type. A null string throws
      // NullPointerException at length().
      if (dbString.length () == 0) {
        return new Integer (0);
      } else {
        return new Integer (dbString);
      }
    case 3:
      if (dbString.length () == 0) {
        return new Double (0.0);
      } else {
        return new Double (dbString);
      }
    case 4:
      if (dbString.length () == 0) {
        return new BigDecimal (0.0);
      } else {
        return new BigDecimal (dbString);
      }
    case 5:
      if (dbString.length () == 0) {
        return new Timestamp (0);
      } else {
        // Timestamp.valueOf needs yyyy-mm-dd hh:mm:ss[.f] and throws IllegalArgumentException, not
        // NumberFormatException, on other text.
        return Timestamp.valueOf (dbString);
      }
    case 8:
    case 9:
      if (dbString.length () == 0) {
        return new Long (0);
      } else {
        return new Long (dbString);
      }
    default: // Unknown type
      // The null returned here is never dereferenced, because compare treats unknown types as
      // equal.
      return null;
    }
  }

  /**
   * Transofmrs an object instance into a result of compareTo/compare. Will
   * attempt to convert ordinal arguments to 1 and -1 if different. Attempts
   * multiple types (see implementation). If the sort order is DESC then reverses
   * the result.
   * 
   * @param leftObject left instance
   * @param leftOrdinal left instance (position in sort)
   * @param rightObject right instance
   * @param rightOrdinal right instance (position in sort)
   * @param attrType The type, returned from AttrDescription.getType
   * @param ascending True of this a sort order value of ASC
   * @return int The usual sign result for less than, equal or greater than.
   */

  public static int compare (Object leftObject, double leftOrdinal,
                             Object rightObject, double rightOrdinal,
                             int attrType, boolean ascending) {
    int rval;
    // Ordinal outranks value: ordinals 1.0 and 2.0 give -1 whatever the values are.
    if (leftOrdinal != rightOrdinal) {
      if (leftOrdinal < rightOrdinal) {
        rval = -1;
      } else {
        rval = 1;
      }
    } else {
      switch (attrType) {
      case 1: // text types compare by collation key
      case 6:
      case 7:
        // Both objects must have come from convert with the same type code, or the cast throws
        // ClassCastException.
        rval = ((CollationKey)leftObject).compareTo ((CollationKey)rightObject);
        break;
      case 2:
        int liValue = ((Integer)leftObject).intValue ();
        int riValue = ((Integer)rightObject).intValue ();
        if (liValue == riValue) {
          rval = 0;
        } else if (liValue < riValue) {
          rval = -1;
        } else {
          rval = 1;
        }
        break;
      case 3:
        double ldValue = ((Double)leftObject).doubleValue ();
        double rdValue = ((Double)rightObject).doubleValue ();
        if (ldValue == rdValue) {
          rval = 0;
        } else if (ldValue < rdValue) {
          rval = -1;
        } else {
          rval = 1;
        }
        break;
      case 4:
        BigDecimal lbdValue = (BigDecimal)leftObject;
        BigDecimal rbdValue = (BigDecimal)rightObject;
        rval = lbdValue.compareTo (rbdValue);
        break;
      case 5:
        Timestamp lDate = (Timestamp)leftObject;
        Timestamp rDate = (Timestamp)rightObject;
        // Timestamp equality includes nanoseconds.
        if (lDate.equals (rDate)) {
          rval = 0;
        } else if (lDate.before (rDate)) {
          rval = -1;
        } else {
          rval = 1;
        }
        break;
      case 8:
      case 9:
        long llValue = ((Long)leftObject).longValue ();
        long rlValue = ((Long)rightObject).longValue ();
        if (llValue == rlValue) {
          rval = 0;
        } else if (llValue < rlValue) {
          rval = -1;
        } else {
          rval = 1;
        }
        break;
      default: // Unknown type
        rval = 0;
        break;
      }
    }
    if (rval == 0) { // Don't flip equality!
      return rval;
    }
    // Descending order reverses the ordinal comparison as well as the value comparison.
    if (!ascending) {
      rval = -rval;
    }
    return rval;
  }

}
