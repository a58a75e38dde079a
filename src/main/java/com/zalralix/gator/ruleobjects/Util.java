/*
 * Static helpers for rule instances: lenient parsing of strings into numbers with 0 on bad input,
 * conversion between ILists and typed query lists, and row-by-row scans, copies and joins of
 * ILists built through IListObject. Each list helper visits rows by number from 1 upward with
 * moveToRow(3, n) until it returns false, and most of them stop quietly on an exception, returning
 * false or the rows built so far.
 */
package com.zalralix.gator.ruleobjects;

import COM.FutureTense.Interfaces.IList;

import com.zalralix.assetframework.common.SingleStringList;
import com.zalralix.assetframework.interfaces.ITypedQueryList;
import com.zalralix.assetframework.interfaces.TypedQueryListFactory;
import com.zalralix.basic.interfaces.AssetException;
import com.zalralix.basic.interfaces.IListObject;
import com.zalralix.basic.interfaces.ListObjectFactory;
import com.zalralix.basic.interfaces.QueryListFactory;

import java.util.Date;
import java.util.NoSuchElementException;
import java.util.StringTokenizer;

/**
 * Some utility functions needed for RuleInstances.
 */
public class Util {
  /**
   * Only static members, so no instances are made.
   */
  private Util() {}
  
  /**
   * convert a string to a double.
   */
  public static double parseDouble(String v) {
    try {
      return Double.valueOf(v).doubleValue();
    } catch (NumberFormatException e) {
      return 0.0;
    }
  }

  /**
   * convert a string to a long.
   */
  public static long parseLong(String v) {
    try {
      // Null, non-numeric text and values beyond long range all end here and give 0.
      return Long.valueOf(v).longValue();
    } catch (NumberFormatException e) {
      return 0;
    }
  }

  /**
   * convert a string to an int.
   */
  public static int parseInt(String v) {
    try {
      return Integer.valueOf(v).intValue();
    } catch (NumberFormatException e) {
      return 0;
    }
  }

  /**
   * convert a string to an short.
   */
  public static short parseShort(String v) {
    try {
      // Parsed as an int and then narrowed, so values outside short range wrap instead of failing:
      // "70000" gives 70000 - 65536 = 4464.
      return Integer.valueOf(v).shortValue();
    } catch (NumberFormatException e) {
      return 0;
    }
  }

  public static ITypedQueryList makeTypedQueryList(String tag,IList list) {
    // Wraps the plain IList as a query list and tags it globally with the given tag.
    return TypedQueryListFactory.makeGlobal(tag,QueryListFactory.makeList(list));
  }

  public static IList toList(ITypedQueryList l) {
    try {
      return l.getQueryList().getResults();
    } catch (AssetException e) {
      // Callers must check for null, since a failed query is not reported any other way.
      return null;
    }
  }

  /**
   * desc names the columns and rows is one flat comma-separated stream filled row by row: two
   * columns with "a,1,b,2" give rows (a,1) and (b,2). StringTokenizer merges consecutive commas,
   * so an empty value cannot be written and the later values move one column left.
   */
  public static IList makeList(String desc, String rows) {
    IListObject x = ListObjectFactory.newListObject();
    // Get the row information, and the individual rows
    x.setColumns(desc);
    int colcount = x.getColumnCount();
    StringTokenizer st = new StringTokenizer(rows,",");
    while (st.hasMoreElements()) {
      int colnum = 0;
      x.startNewRow();
      while (colnum < colcount) {
        try {
          String element = st.nextToken();
          x.setColumnValue(colnum,element);
          colnum++;
        } catch (NoSuchElementException e) {
          // The stream ran out part way through a row, so that last row keeps its remaining
          // columns unset and the outer loop ends.
          break;
        }
      }
    }
    return x.getList();
  }

  /**
   * compares a Date to the number of milliseconds since the epoch
   */
  public static int compareDate(Date d, long otherd) {
    // Equal only when both times fall on the same millisecond.
    Date d2 = new Date(otherd);
    if (d.before(d2)) {
      return(-1);
    } else if (d.after(d2)) {
      return(1);
    } else {
      return(0);
    }
  }

  public static boolean listEquals(IList list,String col,String comp) {
    try {
      int i = 0;
      // Any exception, such as a missing column or a null value, ends the scan and gives false,
      // even when a later row would have matched.
      while(list.moveToRow(3,i+1)) {
        String x = list.getValue(col);
        if (x.compareTo(comp) == 0) {
          return true;
        }
        i++;
      }
    } catch(Exception e) {
    }
    return false;
  }
    
  public static boolean listEquals(IList list,String col,int comp) {
    try {
      int i = 0;
      while(list.moveToRow(3,i+1)) {
        // One unparsable value in an earlier row aborts the whole search.
        int x = Integer.parseInt(list.getValue(col));
        if (x == comp) {
          return true;
        }
        i++;
      }
    } catch(Exception e) {
    }
    return false;
  }
    
  public static boolean listEquals(IList list,String col,double comp) {
    try {
      int i = 0;
      while(list.moveToRow(3,i+1)) {
        double x = Double.valueOf(list.getValue(col)).doubleValue();
        // Exact comparison, so a stored "0.1" matches only the identical double.
        if (x == comp) {
          return true;
        }
        i++;
      }
  } catch(Exception e) {
    }
    return false;
  }
    
  public static boolean listEquals(IList list,String col,long comp) {
    try {
      int i = 0;
      while(list.moveToRow(3,i+1)) {
        long x = Long.valueOf(list.getValue(col)).longValue();
        if (x == comp) {
          return true;
        }
        i++;
      }
    } catch(Exception e) {
    }
    return false;
  }
    
  public static boolean listEquals(IList list,String col,short comp) {
    try {
      int i = 0;
      while(list.moveToRow(3,i+1)) {
        short x = Short.valueOf(list.getValue(col)).shortValue();
        if (x == comp) {
          return true;
        }
        i++;
      }
    } catch(Exception e) {
    }
    return false;
  }
    
  public static boolean isBetween(int val,int c1,int c2) {
    // Inclusive at both ends: isBetween(5,1,5) is true, and c1 greater than c2 always gives false.
    return(val >= c1 && val <= c2);
  }

  public static boolean isBetween(double val,double c1,double c2) {
    return(val >= c1 && val <= c2);
  }

  public static boolean isBetween(long val,long c1,long c2) {
    return(val >= c1 && val <= c2);
  }

  public static boolean isBetween(short val,short c1,short c2) {
    return(val >= c1 && val <= c2);
  }

  public static IList mapColumn(IList list1,String col1,String col2) {
    // Copies col1 into a one-column list named col2, sized from list1's row count.
    SingleStringList ssl = new SingleStringList(list1.numRows(),col2);
    try {
      int i = 0;
      while(list1.moveToRow(3,i+1)) {
        String x = list1.getValue(col1);
        ssl.setRow(i,x);
        i++;
      }
    } catch(NoSuchFieldException e) {}
    return ssl;
  }
    
  public static IList addColumn(IList list1,String colname,String defValue) {
    // The new column comes first, followed by list1's columns in their order.
    StringBuffer x = new StringBuffer(colname);
    int size = list1.numColumns();
    int i;
    for(i = 0;i < size;i++) {
      x.append(",");
      x.append(list1.getColumnName(i));
    }
    IListObject rows = ListObjectFactory.newListObject();
    rows.setColumns(x.toString());
    try {
      i = 0;
      while(list1.moveToRow(3,i+1)) {
        rows.startNewRow();
        rows.setColumnValue(0,defValue);
        int j = 0;
        while(j < size) {
          // The post-increment reads column j and writes it at j+1, leaving index 0 for defValue.
          String c = list1.getColumnName(j++);
          rows.setColumnValue(j,list1.getValue(c));
        }
        i++;
      }
    } catch (NoSuchFieldException e) {}
    return rows.getList();
  }

  /**
   * makes a catted IList from two other smaller IList's that must have the same
   * number of rows, and the first IList's columns must be a subset of the second.
   */
  public static IList catList(IList list1,IList list2) {
    // make sure the two lists are compatable
    if (list1 == null) return null;
    if (list2 == null) return null;
    // Returns null for null input, for unequal row counts, or when a list1 column is missing from
    // list2.
    if (list1.numRows() != list2.numRows()) return null;
    // build the column names for the new list
    StringBuffer x = new StringBuffer();
    int size = list1.numColumns();
    int i,j;
    for(i = 0;i < size;i++) {
      String colname = list1.getColumnName(i);
      for(j = 0;j < list2.numColumns();j++) {
        String val = list2.getColumnName(j);
        if (val.compareTo(colname) == 0) break;
      }
      // The inner loop finished without a break, so this column is not in list2.
      if (j == list2.numColumns()) return null;
      if (i != 0) {
        x.append(",");
      }
      x.append(colname);
    }

    // Catenate the lists
    IListObject rows = ListObjectFactory.newListObject();
    rows.setColumns(x.toString());
    // The result has only list1's columns: list1's rows come first, then list2's rows read by
    // those names, so extra list2 columns are dropped.
    try {
      for(i = 0;list1.moveToRow(3,i+1);i++) {
        rows.startNewRow();
        for(j = 0;j < size;j++) {
          String c = list1.getColumnName(j);
          rows.setColumnValue(j,list1.getValue(c));
        }
      }
      for(i = 0;list2.moveToRow(3,i+1);i++) {
        rows.startNewRow();
        for(j = 0;j < size;j++) {
          String c = list1.getColumnName(j);
          rows.setColumnValue(j,list2.getValue(c));
        }
      }
    } catch (NoSuchFieldException e) {}
    return rows.getList();
  }
}
