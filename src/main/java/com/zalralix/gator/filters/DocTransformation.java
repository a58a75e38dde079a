/*
 * Runs as a filter that passes each file stored in an asset's input attribute through a document
 * transformer and attaches each result as derived data under an output attribute. Its arguments
 * name the transformer, the input and output attributes, an optional output file extension and
 * whether a failed transform stops the run. The private getters resolve and validate these
 * arguments, setting the ICS error number and throwing AssetException when one is missing or bad.
 * The other overrides describe the output attribute, declare dependencies on both attributes, list
 * legal argument names and values, and rename or check the attribute arguments during replication.
 */
package com.zalralix.gator.filters;

import COM.FutureTense.Interfaces.FTVAL;
import COM.FutureTense.Interfaces.FTValList;
import COM.FutureTense.Interfaces.IList;

import com.zalralix.assetframework.interfaces.AssetTypeManagerFactory;
import com.zalralix.assetframework.interfaces.IAssetManager;
import com.zalralix.assetframework.interfaces.IAssetTypeManager;
import com.zalralix.basic.interfaces.AssetException;
import com.zalralix.basic.interfaces.IListBasic;
import com.zalralix.basic.interfaces.ITransformer;
import com.zalralix.basic.interfaces.ITransformerManager;
import com.zalralix.basic.interfaces.TransformerFactory;
import com.zalralix.basic.interfaces.TransformerManagerFactory;
import com.zalralix.gator.common.BaseFilter;
import com.zalralix.gator.interfaces.IFilterDependencies;
import com.zalralix.gator.interfaces.IFilterDescription;
import com.zalralix.gator.interfaces.IFilterEnvironment;
import com.zalralix.gator.interfaces.IFilterableAssetInstance;
import com.zalralix.xcelerate.interfaces.IReplicate;

public class DocTransformation extends BaseFilter
{
    /**
     * Keys into the filter argument list; getLegalArguments also uses each key as its own value.
     */
    private static final String ARG_INPUTATTR = "Input attribute name";
    private static final String ARG_OUTPUTATTR = "Output attribute name";
    private static final String ARG_DOCXFORMKEY = "Document transformer name";
    private static final String ARG_OUTPUTEXTENSION = "Output document extension";
    private static final String ARG_FAILONERROR = "Fail on transform error";

    private static final String EMPTY = "";
    private static final String DOT = ".";
    private static final String TRUE = "true";
    private static final String FALSE = "false";

    /**
     * Transformer name fixed at construction from the configuration arguments; when it is null,
     * each call takes the name from the filter arguments instead.
     */
    private String transformerName;
    /**
     * Cached transformer, filled by getTransformer only when transformerName is set, so a name
     * taken from filter arguments is looked up again on every call.
     */
    private ITransformer transformer = null;

    public DocTransformation(FTValList configurationArgs)
    {
        // Leaves transformerName null when the configuration has no transformer entry, which makes
        // getLegalArguments offer that argument for each filter.
        transformerName = configurationArgs.getValString(ARG_DOCXFORMKEY);
    }

    /**
     * For each row of the input attribute, reads the file's contents and name from the urlvalue
     * column, transforms them, and stores any result under a newly generated file name as derived
     * data for the output attribute.
     */
    public void filterAsset(IFilterEnvironment env,
                            String filterIdentifier,
                            FTValList filterArguments,
                            IFilterableAssetInstance filterableAsset)
            throws AssetException
    {
        super.filterAsset(env, filterIdentifier, filterArguments,
                filterableAsset);
        // All argument lookups run before any row is read, so a missing or invalid argument fails
        // the whole filter even when the input attribute has no values.
        ITransformer t = getTransformer(env, filterArguments);
        String inputAttrID = getInputAttrID(env, filterArguments);
        String outputAttrID = getOutputAttrID(env, filterArguments);
        String extension = filterArguments.getValString(ARG_OUTPUTEXTENSION);
        boolean failOnError = getFailFlag(env, filterArguments);

        IListBasic attrValues = filterableAsset.getAttribute(inputAttrID);
        String filename;
        try {
            // Rows are addressed from 1, so i counts from 0 and moveToRow gets i + 1; the loop
            // ends at the first row that moveToRow reports it cannot reach.
            for (int i = 0; attrValues.moveToRow(3, i + 1); i++) {
                FTVAL binaryValue = attrValues.getFileContents("urlvalue");
                String fileName = attrValues.getValue("urlvalue");
                FTVAL transformedValue = null;

                try {
                    transformedValue = t.transformDocumentToFTVAL(binaryValue, fileName);
                }
                catch (AssetException e) {
                    // With the fail flag false the exception is dropped and transformedValue stays
                    // null, so the row is skipped and produces no output.
                    if (failOnError) {
                        throw e;
                    }
                }

                if (transformedValue != null) {
                    // The derived file name is an ID from genID; with extension "pdf" and an ID of
                    // 123 it becomes 123.pdf, and with no extension argument the bare ID is used.
                    filename = env.getICS().genID(true);
                    if (extension != null) {
                        filename = filename + DOT + extension;
                    }

                    filterableAsset.addDerivedDataValue(filterIdentifier, outputAttrID, filename, transformedValue);
                }
            }
        }
        catch (NoSuchFieldException e) {
            // A missing urlvalue column lands here and is rethrown as AssetException after the
            // error number is set, like the argument failures.
            env.getICS().SetErrno(-14000);
            throw new AssetException(e.getMessage());
        }
    }


    /**
     * Registers only the output attribute as this filter's derived attribute; the input attribute
     * is not described here.
     */
    public void describeDerivedAttributes(IFilterEnvironment env,
                                          String filterIdentifier,
                                          FTValList filterArguments,
                                          String definingAttributeType,
                                          String definingGroupType,
                                          IFilterDescription descriptionObject)
            throws AssetException
    {
        super.describeDerivedAttributes(env, filterIdentifier,
                filterArguments, definingAttributeType,
                definingGroupType, descriptionObject);
        String outputAttrID = getOutputAttrID(env, filterArguments);

        descriptionObject.addAttribute(filterIdentifier, outputAttrID,
                false, true);
    }


    /**
     * Declares that the input and output attributes must exist, both as assets of the
     * environment's attribute type; a missing or unresolved name throws before any dependency is
     * added.
     */
    public void getDependencies(IFilterEnvironment env,
                                String filterIdentifier,
                                FTValList filterArguments,
                                String definingAssetType,
                                String definingAssetSubtype,
                                IFilterDependencies filterdeps)
            throws AssetException
    {
        super.getDependencies(env, filterIdentifier, filterArguments,
                definingAssetType, definingAssetSubtype, filterdeps);
        String inputAttrID = getInputAttrID(env, filterArguments);
        String outputAttrID = getOutputAttrID(env, filterArguments);

        filterdeps.addExistsToDeps(env.getAttributeType(), inputAttrID);
        filterdeps.addExistsToDeps(env.getAttributeType(), outputAttrID);
    }


    /**
     * Adds this filter's argument names to the base filter's list; the transformer name is offered
     * only when the constructor did not fix one.
     */
    public FTValList getLegalArguments(IFilterEnvironment env,
                                       String filterIdentifier)
            throws AssetException
    {
        FTValList list = super.getLegalArguments(env, filterIdentifier);

        if (transformerName == null) {
            list.setValString(ARG_DOCXFORMKEY, ARG_DOCXFORMKEY);
        }
        list.setValString(ARG_INPUTATTR, ARG_INPUTATTR);
        list.setValString(ARG_OUTPUTATTR, ARG_OUTPUTATTR);
        list.setValString(ARG_OUTPUTEXTENSION, ARG_OUTPUTEXTENSION);
        list.setValString(ARG_FAILONERROR, ARG_FAILONERROR);
        return list;
    }


    /**
     * Returns the choices for one argument: transformer names for the transformer key, asset names
     * of the attribute type for either attribute key, false and true for the fail flag, and the
     * base filter's answer for any other argument.
     */
    public String[] getArgumentLegalValues(IFilterEnvironment env,
                                           String filterIdentifier,
                                           String argumentName)
            throws AssetException
    {
        if (argumentName.equals(ARG_DOCXFORMKEY)) {
            ITransformerManager tm = TransformerManagerFactory.make(env.getICS());

            IList tl = tm.findTransformers(null);

        /* no transforms? Return empty list */
            if (!tl.hasData()) {
                return new String[0];
            }

        /* simply copy the names into the array */
            String[] rval = new String[tl.numRows()];

            try {
                for (int i = 0; tl.moveToRow(3, i + 1); i++) {
                    rval[i] = tl.getValue("name");
                }
            }
            catch (NoSuchFieldException e) {
                env.getICS().SetErrno(-14000);
                throw new AssetException(e.getMessage());
            }

            return rval;
        }
        else if (argumentName.equals(ARG_INPUTATTR) ||
                argumentName.equals(ARG_OUTPUTATTR)) {
            IAssetTypeManager atm = AssetTypeManagerFactory.getATM(env.getICS());
            String attrType = env.getAttributeType();
            IAssetManager am = atm.locateAssetManager(attrType);
            IList tl = am.getAllAssetListSorted(null);

            /* no items? Return empty list */
            if (!tl.hasData()) {
                return new String[0];
            }

            /* simply copy the names into the array */
            String[] rval = new String[tl.numRows()];

            try {
                for (int i = 0; tl.moveToRow(3, i + 1); i++) {
                    rval[i] = tl.getValue("name");
                }
            }
            catch (NoSuchFieldException e) {
                env.getICS().SetErrno(-14000);
                throw new AssetException(e.getMessage());
            }
            return rval;
        }
        else if (argumentName.equals(ARG_FAILONERROR)) {
            // The order is false then true; getFailFlag accepts exactly these two strings.
            String[] rval = new String[2];

            rval[0] = FALSE;
            rval[1] = TRUE;

            return rval;
        }
        return super.getArgumentLegalValues(env, filterIdentifier, argumentName);
    }


    /**
     * Copies the arguments for a replicated filter, translating the input and output attribute
     * names to the names their assets get under replication; when no replacement comes back, or it
     * is empty, the old name is kept, and the other three arguments are copied only when present.
     */
    public FTValList replicateArguments(IFilterEnvironment env,
                                        String filterIdentifier,
                                        FTValList filterArguments,
                                        IReplicate replicateObject)
            throws AssetException
    {
        FTValList rval = super.replicateArguments(env, filterIdentifier,
                filterArguments,
                replicateObject);
        String attrtype = env.getAttributeType();

        String inattr = filterArguments.getValString(ARG_INPUTATTR);
        String newinattr = inattr;
        if (inattr != null) {
            newinattr = replicateObject.getNewAssetNameForNewAssetType(inattr,
                    attrtype);
            if (newinattr == null || newinattr.length() == 0) {
                newinattr = inattr;
            }
        }
        String outattr = filterArguments.getValString(ARG_OUTPUTATTR);
        String newoutattr = outattr;
        if (outattr != null) {
            newoutattr = replicateObject.getNewAssetNameForNewAssetType(outattr,
                    attrtype);
            if (newoutattr == null || newoutattr.length() == 0) {
                newoutattr = outattr;
            }
        }

        rval.setValString(ARG_INPUTATTR, newinattr);
        rval.setValString(ARG_OUTPUTATTR, newoutattr);

        String xf = filterArguments.getValString(ARG_DOCXFORMKEY);
        if (xf != null) {
            rval.setValString(ARG_DOCXFORMKEY, xf);
        }
        xf = filterArguments.getValString(ARG_OUTPUTEXTENSION);
        if (xf != null) {
            rval.setValString(ARG_OUTPUTEXTENSION, xf);
        }
        xf = filterArguments.getValString(ARG_FAILONERROR);
        if (xf != null) {
            rval.setValString(ARG_FAILONERROR, xf);
        }
        return rval;
    }


    /**
     * Asks the replicate object to check each attribute argument that is present against the
     * environment's attribute type; absent names are not checked.
     */
    public void checkArguments(IFilterEnvironment env,
                               String filterIdentifier,
                               FTValList filterArguments,
                               IReplicate replicateObject)
            throws AssetException
    {
        super.checkArguments(env, filterIdentifier, filterArguments, replicateObject);
        String attrtype = env.getAttributeType();
        String inattr = filterArguments.getValString(ARG_INPUTATTR);

        if (inattr != null) {
            replicateObject.checkNewAssetNameInSharedAsset(env.getICS(), inattr, attrtype);
        }

        String outattr = filterArguments.getValString(ARG_OUTPUTATTR);

        if (outattr != null) {
            replicateObject.checkNewAssetNameInSharedAsset(env.getICS(), outattr, attrtype);
        }
    }


    /**
     * Looks first for the cached transformer, then the constructor's name, whose transformer is
     * cached once found, then the name in the filter arguments, which is looked up without
     * caching; with no name anywhere it throws.
     */
    private ITransformer getTransformer(IFilterEnvironment env, FTValList args)
            throws AssetException
    {
        if (transformer != null) {
            return transformer;
        }

        if (transformerName != null) {
            transformer = TransformerFactory.make(env.getICS(), transformerName);
            if (transformer == null) {
                env.getICS().SetErrno(-14000);
                throw new AssetException("Can't find transformer '" +
                        transformerName + "'");
            }
            return transformer;
        }

        String tname = args.getValString(ARG_DOCXFORMKEY);

        if (tname != null) {
            ITransformer t = TransformerFactory.make(env.getICS(), tname);

            if (t == null) {
                env.getICS().SetErrno(-14000);
                throw new AssetException("Can't find transformer '" + tname + "'");
            }
            return t;
        }

        env.getICS().SetErrno(-14000);
        throw new AssetException("Missing doctransformation argument: " + ARG_DOCXFORMKEY);
    }


    /**
     * Turns the input attribute name from the arguments into its identifier through the
     * environment, throwing if the argument is missing or the name resolves to null.
     */
    private String getInputAttrID(IFilterEnvironment env, FTValList args)
            throws AssetException
    {
        String inputArgName = args.getValString(ARG_INPUTATTR);

        if (inputArgName == null) {
            env.getICS().SetErrno(-14000);
            throw new AssetException("Missing doctransform filter argument: " +
                    ARG_INPUTATTR);
        }

        String rval = env.getAttributeIdentifier(inputArgName);

        if (rval == null) {
            env.getICS().SetErrno(-14000);
            throw new AssetException("Filter input attribute '" +
                    inputArgName + "' not found");
        }
        return rval;
    }


    /**
     * Applies the same checks as getInputAttrID to the output attribute argument.
     */
    private String getOutputAttrID(IFilterEnvironment env, FTValList args)
            throws AssetException
    {
        String outputArgName = args.getValString(ARG_OUTPUTATTR);

        if (outputArgName == null) {
            env.getICS().SetErrno(-14000);
            throw new AssetException("Missing doctransform filter argument: " +
                    ARG_OUTPUTATTR);
        }

        String rval = env.getAttributeIdentifier(outputArgName);

        if (rval == null) {
            env.getICS().SetErrno(-14000);
            throw new AssetException("Filter output attribute '" +
                    outputArgName + "' not found");
        }
        return rval;
    }


    /**
     * An absent flag means true, so transform errors stop the filter by default; any value other
     * than exactly true or false, such as TRUE or yes, is rejected.
     */
    private boolean getFailFlag(IFilterEnvironment env, FTValList args)
            throws AssetException
    {
        String failArg = args.getValString(ARG_FAILONERROR);

        if (failArg == null) {
            return true;
        }

        if (failArg.equals(TRUE)) {
            return true;
        }

        if (failArg.equals(FALSE)) {
            return false;
        }

        env.getICS().SetErrno(-14000);
        throw new AssetException("Filter fail flag attribute '" +
                failArg + "' not legal: use 'true' or 'false'");
    }
}
