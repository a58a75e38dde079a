/*
 * Gives the asset set seeds their shared setup. createAssetSet makes an asset set and applies an
 * optional LOCALE. It then fills the set either from an explicit ASSETS list or, failing that,
 * from a search described by the list variable named in SEARCHSTATE. createSearchState turns that
 * list into an ISearchState: the current row gives the and/or operator and, in five columns, the
 * names of further lists, where each row adds one standard, like, range, rich text or nested
 * constraint. Nested constraints recurse into createSearchState with another list name, and
 * getTypeName supplies the type name for each constraint row.
 */
package com.zalralix.gator.rae;

import COM.FutureTense.Interfaces.FTValList;
import COM.FutureTense.Interfaces.ICS;
import COM.FutureTense.Interfaces.IList;
import COM.FutureTense.Interfaces.Utilities;

import com.zalralix.assetframework.interfaces.TypedQueryListFactory;
import com.zalralix.basic.common.SingleStringList;
import com.zalralix.basic.interfaces.LocaleFactory;
import com.zalralix.basic.interfaces.QueryListFactory;
import com.zalralix.gator.interfaces.AssetSetFactory;
import com.zalralix.gator.interfaces.IAssetSet;
import com.zalralix.gator.interfaces.ISearchState;
import com.zalralix.gator.interfaces.SearchStateFactory;
import com.zalralix.gator.util.Properties;
import com.zalralix.xcelerate.rae.seed.RAEBaseSeed;

import java.util.Locale;
import java.util.StringTokenizer;

/**
 * Base for the asset set seeds: builds an asset set from a list of
 * assets or from a search state held in a list variable.
 */
public class RAEGatorBase extends RAEBaseSeed
{

    /**
     * Subclasses declare a private SEEDNAME of their own, which hides this one inside them.
     */
    static protected final String SEEDNAME = "RAEGatorBase";
    /**
     * Parameter and column names shared by the subclasses and by the search-state lists.
     */
    static protected final String SEARCHSTATE = "SEARCHSTATE";
    static protected final String BUCKET = "BUCKET";
    static protected final String ATTRIBUTE = "ATTRIBUTE";
    static protected final String TYPENAME = "TYPENAME";
    static protected final String IMMEDIATEONLY = "IMMEDIATEONLY";
    static protected final String CASEINSENSITIVE = "CASEINSENSITIVE";
    static protected final String OP = "OP";
    static protected final String LOWER = "LOWER";
    static protected final String LOWEREQUAL = "LOWEREQUAL";
    static protected final String UPPER = "UPPER";
    static protected final String UPPEREQUAL = "UPPEREQUAL";
    static protected final String CONFIDENCE = "CONFIDENCE";
    static protected final String PARSER = "PARSER";
    /**
     * Columns of the search-state row whose values name the lists that hold each kind of
     * constraint.
     */
    static protected final String NESTEDCONSTRAINT = "nestedConstraint";
    static protected final String LIKECONSTRAINT = "likeConstraint";
    static protected final String RICHTEXICSONSTRAINT = "richTextConstraint";
    static protected final String RANGECONSTRAINT = "rangeConstraint";
    static protected final String STANDARDCONSTRAINT = "standardConstraint";

    @Override
    public String Execute(FTValList vIn, FTValList vOut)
    {
        return super.Execute(vIn, vOut);
    }

    /**
     * Returns an asset set configured from the request parameters. Exceptions from the factories
     * or from building the search state propagate to the caller, whose catch turns them into a
     * failure result.
     */
    protected IAssetSet createAssetSet(ICS ics, FTValList vIn)
        throws Exception
    {
        ICS tc = ics;
        IAssetSet assetSet = AssetSetFactory.makeAssetSet(tc);

        // set the locale if one was given, split at the underscore
        String localeString = getOptionalString(vIn, "LOCALE");

        if (localeString != null)
        {
            // The part after the underscore goes first to getLocale and the part before it second:
            // en_US gives index 2, so the call is getLocale("US", "en").
            int commaIndex = localeString.indexOf("_");
            Locale localeObj = LocaleFactory
                .getLocale(localeString.substring(commaIndex + 1),
                           localeString.substring(0, commaIndex));

            // When the factory returns null, the asset set keeps whatever locale it had.
            if (localeObj != null)
                assetSet.setLocale(localeObj);
        }

        // pre-populated list of asset ids to process

        IList listedAssets = getOptionalList(ics, vIn,
                                             "ASSETS");

        // ASSETS with rows takes precedence, and SEARCHSTATE and ASSETTYPES are then not read at
        // all.
        if (listedAssets != null && listedAssets.hasData())
        {
            IList assetTypes = getOptionalList(ics, vIn,
                                               "ASSETTYPESLIST");
            // The ASSETS rows are wrapped as a query list and then as a global typed list built
            // with the column name assettype; ASSETTYPESLIST may be null.
            assetSet.setListedAssets(assetTypes,
                                     TypedQueryListFactory
                                     .makeGlobal("assettype",
                                                 QueryListFactory
                                                 .makeList(listedAssets)));
        }
        else
        {
            // otherwise search with the named search state
            String sstate = getOptionalString(vIn,
                                              SEARCHSTATE);
            // With neither ASSETS rows nor SEARCHSTATE, the set is returned with no listed or
            // searched assets given.
            if (sstate != null)
            {
                SingleStringList assetTypes = null;
                // ASSETTYPES is a comma-separated string: "Article,Page" gives two rows.
                // StringTokenizer skips empty pieces, so "a,,b" also gives two.
                String assets = vIn.getValString("ASSETTYPES");
                if (assets != null)
                {
                    StringTokenizer tokens = new StringTokenizer( assets,",");
                    assetTypes = new SingleStringList(tokens.countTokens(),
                                                      "assettype");
                    // The index is advanced inside setRow's argument, and the loop ends when the
                    // tokens run out, which matches the row count set above.
                    for (int i = 0; tokens.hasMoreTokens(); )
                        assetTypes.setRow(i++, tokens.nextToken());
                }

                // sstate is the name of an ICS list variable, not the search itself.
                ISearchState ss = createSearchState(ics, vIn, sstate);
                // When SITEID is absent, null is passed; assetTypes is null when ASSETTYPES is
                // missing.
                assetSet.setSearchedAssets(
                    getOptionalString(vIn, "SITEID"),assetTypes,ss);
            }
        }
        return assetSet;
    }

    /**
     * Reads every setting from the row the named list is positioned at. That list is never
     * advanced, so any further rows are ignored.
     */
    protected ISearchState createSearchState(ICS ics, FTValList vIn,
                                              String slistname) throws Exception
    {
        ISearchState sState = SearchStateFactory.makeSearchState(ics);

        IList ssList = ics.GetList(slistname);

        // A missing or empty list yields a type 0 ("and") state with no constraints.
        if (ssList != null && ssList.hasData())
        {
                String op = ssList.getValue(OP);
                // OP is matched ignoring case: "and" sets type 0 and "or" sets type 1. A blank
                // value defaults to 0, and anything else throws.
                if (Utilities.goodString(op))
                {
                    if (op.equalsIgnoreCase("and"))
                        sState.setType(0);
                    else if (op.equalsIgnoreCase("or"))
                        sState.setType(1);
                    else
                        throw new Exception(
                            "Parameter 'OP' must be either 'and' or 'or'");
                }
                else
                    sState.setType(0);

                String thisList = null;
                int n = 0;
                // thisList is the name held in this column; it is passed as the list name to the
                // required lookups of each constraint row.
                thisList = ssList.getValue(STANDARDCONSTRAINT);
                IList standardConstraints = getOptionalList(ics, ssList,
                    STANDARDCONSTRAINT,slistname);
                if (standardConstraints != null &&
                    standardConstraints.hasData())
                {
                    int stRows = standardConstraints.numRows();
                    // Each pass reads the current row and then advances with moveToRow(1, 0), so n
                    // only counts rows.
                    for (n = 0; n < stRows; ) // Move at end of loop
                    {
                        String attr = getRequiredString
                                      (standardConstraints,ATTRIBUTE,thisList);
                        // BUCKET defaults to the attribute name, so ATTRIBUTE headline with no
                        // BUCKET uses bucket headline. IMMEDIATEONLY and CASEINSENSITIVE default
                        // to false, and LIST may be null.
                        sState.addStandardConstraint(
                            getOptionalString(standardConstraints,
                                              BUCKET, attr),
                            getTypeName(ics,standardConstraints,TYPENAME, thisList),
                            attr,
                            getOptionalList(ics,standardConstraints,
                                            "LIST",
                                            thisList),
                            getOptionalBoolean(standardConstraints,
                                               IMMEDIATEONLY, false),
                            getOptionalBoolean(standardConstraints,
                                               CASEINSENSITIVE, false));
                        standardConstraints.moveToRow(1, 0);
                        n++;
                    }
                }

                thisList = ssList.getValue(LIKECONSTRAINT);
                IList likeConstraints = getOptionalList(ics, ssList,
                                                        LIKECONSTRAINT,
                                                        slistname);
                if (likeConstraints != null && likeConstraints.hasData())
                {
                    int likeRows = likeConstraints.numRows();
                    for (n = 0; n < likeRows; ) // Move at end of loop below
                    {
                        String attr = getRequiredString
                                      (likeConstraints,ATTRIBUTE,thisList);
                        // Like constraints take the same columns and defaults as standard ones.
                        sState.addLikeConstraint(
                            getOptionalString(likeConstraints, BUCKET,attr),
                            getTypeName(ics,likeConstraints,TYPENAME,thisList),
                            attr,
                            getOptionalList(ics, likeConstraints,
                            "LIST",thisList),
                            getOptionalBoolean(likeConstraints,
                                               IMMEDIATEONLY, false),
                            getOptionalBoolean(likeConstraints,
                                               CASEINSENSITIVE, false));
                        likeConstraints.moveToRow(1, 0);
                        n++;
                    }
                }

                thisList = ssList.getValue(RANGECONSTRAINT);
                IList rangeConstraints = getOptionalList(ics, ssList,
                    RANGECONSTRAINT,slistname);
                if (rangeConstraints != null && rangeConstraints.hasData())
                {
                    int rgRows = rangeConstraints.numRows();
                    for (n = 0; n < rgRows; ) // Move at end of loop below
                    {
                        String attr = getRequiredString(rangeConstraints,
                                                        ATTRIBUTE,thisList);

                        String lowerName = getOptionalString(rangeConstraints,
                            LOWER, null);
                        String lowerEqualName = getOptionalString(
                            rangeConstraints, LOWEREQUAL, null);
                        // A lower bound may come from LOWER or from LOWEREQUAL, but not both; the
                        // same rule holds for the upper bound below.
                        if (lowerName != null && lowerEqualName != null)
                            throw new Exception(
                                "Can't have both 'LOWER' and 'LOWEREQUAL' fields");

                        String upperName = getOptionalString(rangeConstraints,
                            UPPER, null);
                        String upperEqualName = getOptionalString(
                            rangeConstraints, UPPEREQUAL, null);
                        if (upperName != null && upperEqualName != null)
                            throw new Exception(
                                "Can't have both 'UPPER' and 'UPPEREQUAL' fields");

                        // A flag is true when its bound came from the EQUAL column, whose value
                        // then replaces the plain name.
                        boolean lowerFlag;
                        if (lowerEqualName != null)
                        {
                            lowerFlag = true;
                            lowerName = lowerEqualName;
                        }
                        else
                            lowerFlag = false;

                        boolean upperFlag;
                        if (upperEqualName != null)
                        {
                            upperFlag = true;
                            upperName = upperEqualName;
                        }
                        else
                            upperFlag = false;

                        // Absent bounds become empty strings with a false flag. LOWEREQUAL 10 and
                        // UPPER 20 give 10, true, 20, false, while UPPER 20 alone gives "", false,
                        // 20, false.
                        if (lowerName == null)
                            lowerName = "";
                        if (upperName == null)
                            upperName = "";

                        // Range rows take no LIST or IMMEDIATEONLY column.
                        sState.addRangeConstraint(
                            getOptionalString(rangeConstraints, BUCKET,attr),
                            getTypeName(ics,rangeConstraints,TYPENAME,thisList),
                            attr, lowerName,
                            lowerFlag, upperName, upperFlag,
                            getOptionalBoolean(rangeConstraints,
                                               CASEINSENSITIVE, false));
                        rangeConstraints.moveToRow(1, 0);
                        n++;
                    }
                }

                // Rich text rows use their own columns in place of LIST and the boolean flags.
                thisList = ssList.getValue(RICHTEXICSONSTRAINT);
                IList richtextConstraints = getOptionalList(ics, ssList,
                                                            RICHTEXICSONSTRAINT,
                                                            slistname);
                if (richtextConstraints != null && richtextConstraints.hasData())
                {
                    int rtRows = richtextConstraints.numRows();
                    for (n = 0; n < rtRows; ) // Move at end of loop below
                    {
                        String attr = getRequiredString
                                      (richtextConstraints,ATTRIBUTE,thisList);
                        // VALUE and CONFIDENCE are required, with CONFIDENCE read as a float.
                        // PARSER defaults to an empty string and MAXCOUNT to 0.
                        sState.addRichTextConstraint(
                            getOptionalString(richtextConstraints, BUCKET,attr),
                            getTypeName(
                            ics, richtextConstraints, TYPENAME, thisList),
                            attr, getRequiredString(richtextConstraints,
                            "VALUE",thisList),
                            getOptionalString(richtextConstraints, PARSER, ""),
                            getRequiredFloat(richtextConstraints,
                                             CONFIDENCE,thisList),
                            getOptionalInt(richtextConstraints,
                            "MAXCOUNT",0));
                        richtextConstraints.moveToRow(1, 0);
                        n++;
                    }
                }
                thisList = ssList.getValue(NESTEDCONSTRAINT);
                IList nestedConstraints = getOptionalList(ics, ssList,
                    NESTEDCONSTRAINT,slistname);
                if (nestedConstraints != null && nestedConstraints.hasData())
                {
                    int nestedRows = nestedConstraints.numRows();
                    for (n = 0; n < nestedRows; ) // Move at end of loop
                    {
                        // BUCKET has no default here. SEARCHSTATE names another list, which is
                        // built by a recursive call with the same request parameters.
                        sState.addNestedConstraint(
                            getRequiredString(nestedConstraints, BUCKET,thisList),
                            createSearchState(ics, vIn, getRequiredString(
                                nestedConstraints, SEARCHSTATE,thisList)));
                        nestedConstraints.moveToRow(1, 0);
                        n++;
                    }
                }
        }
        else
            sState.setType(0);

        return sState;
    }
    /**
     * Returns the type name from the given column. If the column is empty,
     * the 'mwb.defaultattributes' property is used; if that is empty too,
     * the column is required.
     */
    protected String getTypeName(ICS ics,IList list,String col, String listName) throws Exception
    {
        String value = list.getValue(col);
        if (!Utilities.goodString(value))
            value =  Properties.getProperty(ics, "mwb.defaultattributes");
        if (!Utilities.goodString(value))
            value = getRequiredString(list,col,listName);
        return value;

    }
}
