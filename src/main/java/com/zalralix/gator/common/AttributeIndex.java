package com.zalralix.gator.common;

import COM.FutureTense.Interfaces.FTVAL;
import COM.FutureTense.Interfaces.FTValList;
import COM.FutureTense.Interfaces.ICS;
import COM.FutureTense.Interfaces.IList;
import COM.FutureTense.Interfaces.ISearchEngine;
import COM.FutureTense.Interfaces.Utilities;

import com.zalralix.assetframework.complexasset.ComplexAsset;
import com.zalralix.basic.common.SingleStringList;
import com.zalralix.basic.interfaces.AssetException;
import com.zalralix.basic.interfaces.IListBasic;
import com.zalralix.basic.interfaces.IQueryList;
import com.zalralix.basic.interfaces.ITransformer;
import com.zalralix.basic.interfaces.QueryListFactory;
import com.zalralix.basic.interfaces.TransformerFactory;
import com.zalralix.gator.interfaces.AssetRList;
import com.zalralix.gator.interfaces.BlobServiceFactory;
import com.zalralix.gator.interfaces.IAttributeData;
import com.zalralix.gator.interfaces.IAttributeManager;
import com.zalralix.gator.interfaces.IBlobService;
import com.zalralix.gator.interfaces.IConstraint;
import com.zalralix.gator.interfaces.IConstraintIterator;
import com.zalralix.gator.interfaces.IFlexGroupManager;
import com.zalralix.gator.interfaces.INestedConstraint;
import com.zalralix.gator.interfaces.IRichTextConstraint;
import com.zalralix.gator.interfaces.ISearchState;
import com.zalralix.gator.util.Properties;
import com.zalralix.gator.util.gtrErrors;
import com.zalralix.xcelerate.asset.SearchObject;
import com.zalralix.xcelerate.interfaces.IAssetDataAccumulator;
import com.zalralix.xcelerate.util.XcelErrorCode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Map;
import java.util.Vector;

public class AttributeIndex {
	private String assetAttributeTypeName; // e.g. Article
	private String assetPrimaryTableName; // e.g. Content_A

	private String indexPath; // directory path to base of indices

	private AttributeValue attrVal;
	private IAttributeManager attr;
	private IBlobService blobManager;
	private SQLConstraintMatcher sqlConstraintMatcher;

	private static final int MAX_INDEX = 250;

	private static final String _I = "_I";
	private static final String AV = "AV";
	private static final String SIMPLE = "simple";

	private static final String ENTRY = "ENTRY";
	private static final String RELEVANCE = "RELEVANCE";
	
	private static final String ASSETID = "assetid";
	private static final String ATTRID = "attrid";
	private static final String VALUE = "value";
	private static final String URLVALUE = "urlvalue";
	private static final String COLON = ":";
	private static final String SEMICOLON = ";";
	private static final String ENGINE = "engine";
	private static final String TYPE = "type";
	private static final String CHARSET = "charset";
	private static final String URLDATA = "urldata";
	private static final String EMPTY = "";
	
	public static boolean isSearchEngineInstalled() {
		return searchEngineInstalled;
	}

	/** Does the current server have a supported search engine installed? */
	private static boolean searchEngineInstalled = false;

	private static final String DOH = "DOH!";
	private static final String PLAINTEXTMIME = "text/plain";
	private ICS csHandle;

	private String GetIndexName(String attributeID) {
		// The path is concatenated as is, so a configured directory must end with its own
		// separator. E.g. "" + "Content_A" + "_I" + "123" gives "Content_A_I123".
		return indexPath + assetPrimaryTableName + _I + attributeID;
	}

	/**
	 * Perform search engine queries for those constraints which pertain to this
	 * asset and push the result onto the constraint list.
	 * 
	 * This sub-function will push an empty result for constraints which pertain
	 * to any other asset type.
	 * 
	 * @param cl
	 *            List of constraints: Here the result set is pushed if needed.
	 * 
	 * @param constraint
	 *            Search state holding the constraints.
	 * 
	 * @exception AssetException
	 *                Returned if any error condition was encountered.
	 */
	private void GetRichTextMatchedFlexAssetList(String site, ConstraintMgr cl, ISearchState constraint)
			throws AssetException {
		IConstraintIterator itr = constraint.getConstraints();
		itr.reset();
		while (true) {
			IConstraint c = itr.getNext(); // Get the next constraint
			if (c == null)
				break;
			if ((c.getConstraintType() != 1)) // rich text constraints only
				continue;

			IRichTextConstraint rtc = (IRichTextConstraint) c;
			// A rich-text constraint for another asset type still pushes a result, an empty one,
			// so it takes part in the combination.
			if (assetAttributeTypeName.compareTo(rtc.getAttributeTypeName()) != 0) {
				cl.addConstraint(QueryListFactory.makeList(new ConfidenceAssetList(0)));
				continue;
			}

			String attributeID = rtc.getAttributeID();
			IAttributeData ai = attr.getFastData(attributeID);
			// An attribute with no data pushes nothing at all, unlike the type mismatch above.
			if (null == ai)
				continue;
			String engineName = ai.getEngineName();
			// A rich-text constraint on an attribute with no search engine is an error, not an
			// empty match.
			if (engineName.length() == 0) {
				// throw an exception
				csHandle.SetErrno(gtrErrors.noIndexForAttribute);
				FTValList errorArgs = new FTValList();
				errorArgs.setValString(ATTRID, attributeID);
				throw new AssetException(XcelErrorCode.translate(csHandle, errorArgs, "FlexAssetNoRTIndex"));
			}
			String indexName = GetIndexName(attributeID);
			String characterSet = ai.getCharsetName();
			String parser = rtc.getParser();
			String expression = rtc.getExpression();
			String relevance = null;
			// For the AV engine the parser is never passed; with the simple parser the expression
			// travels as the relevance argument and the expression is sent empty.
			if (engineName.compareTo(AV) == 0) {
				// With the simple parser the expression is sent as the relevance
				// part and the search expression is left empty
				if (parser != null && parser.compareTo(SIMPLE) == 0) {
					relevance = expression;
					expression = EMPTY;
				}
				parser = null;
			} else {
				// Other engines need a non-null parser here; an empty one is passed as null.
				if (parser.length() == 0)
					parser = null;
			}
			StringBuffer sbError = new StringBuffer();
			csHandle.ClearErrno();
			// The error number was cleared just before, so a null result can be judged by the
			// errno of this search alone.
			IList results = csHandle.Search(indexName, expression, relevance, parser, rtc.getMaxAnswers(), null, null, engineName, characterSet, sbError);
			if (results == null) {
				// may not be a real error
				if (csHandle.GetErrno() != -101)
					throw new AssetException("Search error: " + ComplexAsset.getErrorMessage(csHandle) + ": Text = " + sbError.toString());
				// The substitute list carries the ENTRY and RELEVANCE columns that AssetSorter
				// reads.
				results = new DoubleStringList(0, ENTRY, RELEVANCE);
			}
			csHandle.ClearErrno();
			try {
				AssetSorter sorter = new AssetSorter(site, csHandle, results, rtc.getConfidence());
				IList sortedList = sorter.getSortedList();
				cl.addConstraint(QueryListFactory.makeList(sortedList));
			} catch (NoSuchFieldException e) {
				// Shouldn't happen, the list is built internally
				csHandle.SetErrno(-13050);
				throw new AssetException("Missing field");
			}

		}
	}

	private ITransformer locateTransformer(IAttributeData ai) throws AssetException {
		String converter = ai.getSearchConverter();
		if (converter == null || converter.length() == 0)
			return null;
		return TransformerFactory.make(csHandle, converter);
	}

	private void indexExistingAsset(String assetID, String attributeID) throws AssetException {
		IAttributeData ai = attr.getFastData(attributeID);
		if (ai == null)
			return;
		String engineName = ai.getEngineName();
		if (engineName.length() == 0)
			return;
		String indexName = GetIndexName(attributeID);
		String characterSet = ai.getCharsetName();
		int type = ai.getType();
		indexExistingAsset(assetID, indexName, attributeID, engineName, characterSet, type, locateTransformer(ai), ai.getContentType());
	}

	private void indexExistingAsset(String assetID, String indexName, String attributeID, String engineName, String characterSet, int type,
			ITransformer transformer, String contentType) throws AssetException {
		// Removal first, so re-indexing replaces the asset's entry instead of adding a second one.
		indexRemoveAsset(assetID, indexName, engineName, characterSet);
		indexNewAsset(assetID, indexName, attributeID, engineName, characterSet, type, transformer, contentType);
	}

	private void indexRemoveAsset(String assetID, String attributeID) throws AssetException {
		IAttributeData ai = attr.getFastData(attributeID);
		if (ai == null)
			return;
		String engineName = ai.getEngineName();
		if (engineName.length() == 0)
			return;
		String indexName = GetIndexName(attributeID);
		String characterSet = ai.getCharsetName();
		indexRemoveAsset(assetID, indexName, engineName, characterSet);
	}

	private void indexRemoveAsset(String assetID, String indexName, String engineName, String characterSet) throws AssetException {
		String[] deleteIDs = new String[1];
		deleteIDs[0] = assetID;
		removeFromIndex(engineName, characterSet, indexName, 1, deleteIDs);
	}

	private void indexNewAsset(String assetID, String attributeID) throws AssetException {
		IAttributeData ai = attr.getFastData(attributeID);
		if (ai == null)
			return;
		String engineName = ai.getEngineName();
		if (engineName.length() == 0)
			return;
		String indexName = GetIndexName(attributeID);
		String characterSet = ai.getCharsetName();
		int type = ai.getType();
		indexNewAsset(assetID, indexName, attributeID, engineName, characterSet, type, locateTransformer(ai), ai.getContentType());
	}

	private String transform(IListBasic x, String colName, ITransformer transformer, String contentType, Vector cleanupList) throws AssetException,
			NoSuchFieldException {
		// Without a transformer the engine is given the file path from the list itself; it was not
		// created here, so it is not added to the cleanup list.
		if (transformer == null) {
			FTVAL val = x.getFileContents(colName);
			try {
				return val.getFile();
			} catch (Exception e) {
				csHandle.SetErrno(-13050);
				throw new AssetException(e.getMessage());
			}
		}

		String filename = transformer.transformDocument(x.getFileContents(colName), contentType);
		// The transformer's output is a file owned by this call and is deleted once indexing is
		// done.
		cleanupList.addElement(filename);
		return filename;
	}

	/**
	 * Content type for one index entry. URL or blob without transformer: the configured type, or
	 * "" to let the engine decide. URL or blob with transformer: text/plain, since the transformer
	 * returns a text file. Any other value: the configured type, unless it is empty or text/plain,
	 * in which case null marks plain text.
	 */
	private static String grabContentType(boolean isURL, boolean isBlob, ITransformer transformer, String contentType) {
		if (isURL || isBlob) {
			if (transformer == null) {
				if (contentType == null || contentType.length() == 0)
					return EMPTY; // Default to the engine decides
				return contentType;
			}
			return PLAINTEXTMIME; // The content type of the filename returned by the transformer
		}
		if (contentType != null && contentType.length() > 0 && !contentType.equals(PLAINTEXTMIME))
			return contentType; // Contentype specified by user
		return null; // Plain text
	}

	private String grabData(IListBasic attributeValueList, boolean isURL, boolean isBlob, ITransformer transformer, String contentType,
			Vector cleanupList) throws NoSuchFieldException, AssetException {
		if (isURL) {
			return transform(attributeValueList, URLVALUE, transformer, contentType, cleanupList);
		} else if (isBlob) {
			String valueid = attributeValueList.getValue(VALUE);
			IListBasic blobList = blobManager.readBinaryData(valueid, false);
			if (blobList.hasData())
				return transform(blobList, URLDATA, transformer, contentType, cleanupList);
			// A blob with no stored data contributes an empty string, so the joined value can
			// contain empty parts such as "a;;b".
			return EMPTY;
		} else {
			String value = attributeValueList.getValue(VALUE);
			// Must stay in step with grabContentType: a plain value is indexed as text only when
			// no content type other than text/plain is given; otherwise it is written to a temp
			// file and the file name is indexed with that type.
			if (contentType == null || contentType.length() <= 0 || contentType.equals(PLAINTEXTMIME))
				return value;
			// Need to write the value to a file since we're using the content type
			try {
				File file = Utilities.createTempFile(false);
				String outputFile = file.getAbsolutePath();
				// Registered for deletion before writing, so the file is removed even if the write
				// fails.
				cleanupList.addElement(outputFile);
				FileOutputStream oStream = new FileOutputStream(file);
				try {
					// getBytes() uses the JVM default charset, not the attribute's characterSet.
					oStream.write(value.getBytes()); // save to a file
				} finally {
					oStream.close();
				}
				return outputFile;
			} catch (IOException e) {
				csHandle.SetErrno(-13050);
				throw new AssetException(e.getMessage());
			}
		}
	}

	private static void cleanupData(Vector values) {
		for (int i = 0; i < values.size();) {
			String filename = (String) values.elementAt(i++);
			Utilities.deleteFile(filename);
		}
	}

	private void indexNewAsset(String assetID, String indexName, String attributeID, String engineName, String characterSet, int type,
			ITransformer transformer, String contentType) throws AssetException {
		IListBasic attributeValueList = attrVal.getCompleteAttribute(assetID, attributeID);
		// An asset with no values for the attribute gets no entry; any old entry is not touched
		// here.
		if (!attributeValueList.hasData())
			return; // Nothing to index
		boolean isURL = type == 7;
		boolean isBlob = type == 9;
		try {
			int i = 0;
			StringBuffer valueAccumulator = new StringBuffer();
			Vector cleanupList = new Vector();

			try {
				// Multiple values are joined with ";" into one entry, e.g. values "red", "blue"
				// are indexed as "red;blue".
				while (attributeValueList.moveToRow(3, i + 1)) {
					String value = grabData(attributeValueList, isURL, isBlob, transformer, contentType, cleanupList);
					if (i != 0)
						valueAccumulator.append(SEMICOLON);
					valueAccumulator.append(value);
					i++;
				}
				String[] ids = new String[1];
				String[] values = new String[1];
				String[] contentTypes = new String[1];
				contentTypes[0] = grabContentType(isURL, isBlob, transformer, contentType);
				ids[0] = assetID;
				values[0] = valueAccumulator.toString();
				addToIndex(engineName, characterSet, indexName, 1, ids, values, contentTypes);
			} finally {
				// Temporary files are deleted only after addToIndex, because for URL, blob and
				// typed values the indexed "value" is a file name that the engine reads during the
				// call.
				cleanupData(cleanupList);
			}
		} catch (NoSuchFieldException e) {
			// Shouldn't happen - the list is constructed by the sub-system
			csHandle.SetErrno(-13050);
			throw new AssetException("Missing field");
		}
	}

	public AttributeIndex(ICS csHandle, String assetPrimaryTableName, IAttributeManager attr, String extIDColumn, IFlexGroupManager flexGroupManager)
			throws AssetException {
		this.csHandle = csHandle;
		blobManager = BlobServiceFactory.make(csHandle);
		this.assetPrimaryTableName = assetPrimaryTableName;
		assetAttributeTypeName = attr.getAssetTypeName();
		indexPath = Properties.getProperty(csHandle, "mwb.searchdir");
		String propSearchEngine = Properties.getProperty(csHandle, "cs.searchengine");
		// The flag is static and set by every constructor, so the most recently constructed
		// instance decides for all of them. A missing property or "_NONE_" means no engine.
		searchEngineInstalled = (propSearchEngine != null) && !"_NONE_".equals(propSearchEngine);
		// With no search directory, index names are bare names without a path.
		if (indexPath == null)
			indexPath = EMPTY;
		attrVal = new AttributeValue(csHandle, assetPrimaryTableName, attr, extIDColumn);
		this.attr = attr;
		sqlConstraintMatcher = new SQLConstraintMatcher(csHandle, attrVal, flexGroupManager, assetPrimaryTableName);
	}

	public void install(String aclList) throws AssetException {
		attrVal.install(aclList);
	}

	public void deinstall() throws AssetException {
		attrVal.deinstall();
	}

	private void performValueQuery(String attributeAssetID, String engineName, String characterSet, String indexName, String[] bulkIDs, String[] bulkData,
	        String[] contentTypes, IList assets, int type, ITransformer transformer, String contentType) throws AssetException, NoSuchFieldException {

		IListBasic pairs = attrVal.getCompleteAttributeList(assets, attributeAssetID);

		if (!pairs.hasData()) {
			pairs.flush();
			return;
		}

		String lastid = null;
		StringBuffer valueBuffer = null;
		boolean isURL = type == 7;
		boolean isBlob = type == 9;
		// All entries in one batch share the same content type, because it depends only on the
		// attribute settings.
		String outputContentType = grabContentType(isURL, isBlob, transformer, contentType);
		int k = 0;
		Vector cleanupList = new Vector();

		try {
			// Rows for one asset must be adjacent: values are merged only while the assetid equals
			// the previous row's. Rows (A,x),(A,y),(B,z) give ids [A,B], data ["x;y","z"] and k=2.
			// The same asset appearing again later would get a second slot.
			for (int i = 0; pairs.moveToRow(3, i + 1); i++) {
				String assetID = pairs.getValue(ASSETID);
				String value = grabData(pairs, isURL, isBlob, transformer, contentType, cleanupList);

				if (lastid != null && assetID.compareTo(lastid) == 0) {
					valueBuffer.append(SEMICOLON);
				} else { // New ID
					// The previous asset is complete only once a different id is seen, so it is
					// stored here and the last one after the loop.
					if (lastid != null) {
						bulkIDs[k] = lastid;
						bulkData[k] = valueBuffer.toString();
						contentTypes[k] = outputContentType;
						k++;
					}
					valueBuffer = new StringBuffer();
				}
				valueBuffer.append(value.toString());
				lastid = assetID;
			}

			// Add the last one collected

			if (lastid != null) {
				bulkIDs[k] = lastid;
				bulkData[k] = valueBuffer.toString();
				contentTypes[k] = outputContentType;
				k++;
			}

			// The value list is released before the engine call; the collected strings do not
			// depend on it.
			pairs.flush();

			addToIndex(engineName, characterSet, indexName, k, bulkIDs, bulkData, contentTypes);
		} finally {
			cleanupData(cleanupList);
		}
	}

	public void createIndex(String attributeAssetID) throws AssetException {
		IAttributeData ai = attr.getFastData(attributeAssetID);
		if (ai == null)
			return;
		String engineName = ai.getEngineName();
		if (engineName.length() == 0)
			return;
		String indexName = GetIndexName(attributeAssetID);
		String characterSet = ai.getCharsetName();
		int type = ai.getType();
		ITransformer transformer = locateTransformer(ai);

		StringBuffer errstr = new StringBuffer();
		csHandle.ClearErrno();
		// Errno is cleared first so the message reflects this call only.
		if (!csHandle.IndexCreate(indexName, null, engineName, characterSet, errstr))
			throw new AssetException("Index create error: " + ComplexAsset.getErrorMessage(csHandle) + ": text " + errstr.toString()
					+ ": AttributeAssetID=" + attributeAssetID);
		csHandle.ClearErrno();

		// Every product with this attribute is indexed into the new index; the list is released
		// even if indexing fails.
		IList productList = attrVal.getCompleteProductList(attributeAssetID);
		try {
			bulkIndex(productList, engineName, characterSet, indexName, type, attributeAssetID, transformer, ai.getContentType());
		} finally {
			productList.flush();
		}
	}

	/**
	 * Bulk inserts the values for the specified list of products into the search
	 * index specified by the name parameter, in batches of MAX_INDEX assets.
	 * 
	 * @param productList
	 *            List of products to be indexed
	 * @param engineName
	 *            Name of the search engine
	 * @param characterSet
	 *            Character set name to be associated with the search
	 * @param indexName
	 *            Name of the search index
	 * @param type
	 *            Type of the attribute (URL, blob or string)
	 * @param attributeAssetID
	 *            Asset Id of the attribute
	 */
	private void bulkIndex(IList productList, String engineName, String characterSet, String indexName, int type, String attributeAssetID,
			ITransformer transformer, String contentType) throws AssetException {

		// Returns without indexing when the attribute has no engine, no engine is installed or the
		// list is empty; bulkIndex is also reached with an empty engine name from buildIndex.
		if (engineName.length() == 0)
			return;
		if (!searchEngineInstalled)
			return;
		if (!productList.hasData())
			return;

		int bulkCount = productList.numRows();

		try {

			// These arrays are reused for every batch; only the first k entries, as counted by
			// performValueQuery, reach addToIndex, so leftover entries from an earlier batch are
			// ignored.
			String[] bulkIDs = new String[MAX_INDEX];
			String[] bulkData = new String[MAX_INDEX];
			String[] contentTypes = new String[MAX_INDEX];

			SingleStringList dsl = null;
			int j = 0;
			int k = 0;
			int remainder = bulkCount;

			if (remainder >= MAX_INDEX)
				dsl = new SingleStringList(MAX_INDEX, ASSETID);

			// Batches of MAX_INDEX assets: while at least MAX_INDEX remain, one full-size list is
			// reused and its rows are overwritten; the last partial batch gets a list sized to
			// exactly what is left. With 600 products the batches are 250, 250 and 100.
			while (productList.moveToRow(3, j + 1)) {
				// A full batch is flushed only when the next row arrives, so an exact multiple
				// (e.g. 500) leaves the last 250 for the call after the loop.
				if (k == MAX_INDEX) {
					performValueQuery(attributeAssetID, engineName, characterSet, indexName, bulkIDs, bulkData, contentTypes, dsl, type, transformer,
							contentType);
					remainder -= k;
					k = 0;
				}
				// Only at the start of a batch: a list sized to the remainder keeps setRow within
				// bounds and leaves no stale rows from the previous batch.
				if ((k == 0) && (remainder < MAX_INDEX))
					dsl = new SingleStringList(remainder, ASSETID);
				String assetID = productList.getValue(ASSETID);
				dsl.setRow(k, assetID);
				k++;
				j++;
			}
			if (k > 0)
				performValueQuery(attributeAssetID, engineName, characterSet, indexName, bulkIDs, bulkData, contentTypes, dsl, type, transformer,
						contentType);
		} catch (NoSuchFieldException e) {
			// Shouldn't happen - the list is constructed by the sub-system
			csHandle.SetErrno(-13050);
			throw new AssetException("Missing field");
		}
	}

	public void deleteIndex(String attributeAssetID) throws AssetException {
		IAttributeData ai = attr.getFastData(attributeAssetID);
		if (ai == null)
			return;
		String engineName = ai.getEngineName();
		if (engineName.length() == 0)
			return;

		String indexName = GetIndexName(attributeAssetID);
		String characterSet = ai.getCharsetName();
		StringBuffer errstr = new StringBuffer();

		csHandle.ClearErrno();
		// A failed destroy is ignored when no error number was set.
		if (!csHandle.IndexDestroy(indexName, engineName, characterSet, errstr)) {
			if (csHandle.GetErrno() != 0)
				throw new AssetException("Index destruction error: " + ComplexAsset.getErrorMessage(csHandle) + ": value is " + errstr.toString());
		}
		csHandle.ClearErrno();
	}

	private int GetConstraintType(ISearchState constraint) throws AssetException
	{
		// Only AND (0) and OR (1) are accepted; the return value is what cl.push expects.
		switch (constraint.getType()) {
		case 0: // AND
			return 0;
			
		case 1: // OR
			return 1;

		default:
			// Unexpected state
			csHandle.SetErrno(-13050);
			throw new AssetException("Invalide constraint type");
		}
	}
	
	/**
	 * Static array of constraint types that need the search engine
	 * (rich text only).
	 */
	private static final int[] knownConstraintTypes = {
		1,
		};

	/** Determine if a constraint is complicated, or resolvable primarily by
	 * a SQL query.
	 * 
	 * \note It may require looking at some sub-constraints.  For example,
	 * a RICHTEXT constraint is complicated, given that it requires indexing.
	 * 
	 * @param constraint  A search state/constraint object
	 * 
	 * @return true if it is Richtext, false if no richtext (sql ok)
	 */
	private static boolean hasRichTextConstraints(ISearchState constraint)
	{	
		return constraint.hasMatchingConstraintTypes(knownConstraintTypes);	
}

	/**
	 * Perform "starting asset list" and simple constraints.
	 * 
	 * If the assets list is defined, all matching constraints are ANDed with the
	 * listed assets.
	 * 
	 * @param cl
	 *            List of constraints to be pushed onto by sub-functions here.
	 * @param constraint
	 *            Search state holding the constraints
	 * 
	 * @return true if the constraint is simple and nothing is constrained yet,
	 *         so the caller can resolve it with a single SQL query
	 * 
	 * @exception AssetException
	 *                returned if any error condition.
	 * @exception NoSuchFieldException
	 *                returned if resources do not exist in the implementation
	 */
	// Note that cl must be explicitly passed in here since cl is a constraint
	// list that may contain result bit sets brought about the search engine and
	// can't just be converted to SQL statements like the simple constraints
	// are.
	private boolean PerformConstraint(String site, ConstraintMgr cl, ISearchState constraint) throws AssetException, NoSuchFieldException
	{
		// Returns true only when the constraint has no rich text and nothing has been added to cl
		// yet; the caller then answers with one SQL query and ignores cl. In every other case the
		// results are added to cl and false is returned.
		boolean isSimple = !hasRichTextConstraints(constraint);
		
		if (isSimple)
		{
			// With nothing in cl to combine, a separate result list would add nothing to the
			// caller's direct SQL query.
			if (!cl.isConstrained())
				// It is simple, but there is no point. 
				return true;
			
			// The SQL result is combined under the constraint's own AND/OR operator, nested under
			// the caller's level.
			cl.push(GetConstraintType(constraint));

			// Translate to a query list with critera
			cl.addConstraint(sqlConstraintMatcher.getMatchingAssetList(site, constraint));
			cl.pop();
	
			// We're done
			return false;
		}
		// Complex search reside here!
		PerformComplexConstraint(site, cl, constraint);
		return false;
	}

	private void PerformComplexConstraint(String site, ConstraintMgr cl, ISearchState constraint) throws AssetException, NoSuchFieldException {
		// Every push is matched by the pop at the end; rich-text results and the SQL result for
		// this state are combined under its operator, and the nested states that hold rich text
		// are combined at the same level.
		cl.push(GetConstraintType(constraint));

		// This call is limited to rich text constraints with the same root
		GetRichTextMatchedFlexAssetList(site, cl, constraint);
		// Translate to a query list with critera
		cl.addConstraint(sqlConstraintMatcher.getMatchingAssetList(site, constraint));

		// Get the iterator
		IConstraintIterator itr = constraint.getConstraints();
		itr.reset();

		// Recurse into nested constraints that contain rich text
		while (true) {
			IConstraint cc = itr.getNext();
			if (cc == null)
				break;
			if (cc.getConstraintType() != 3) // nested constraints only
				continue;
			INestedConstraint nc = (INestedConstraint) cc;
			ISearchState nestedSearch = nc.getSearchState();
			// Nested states without rich text are not recursed into here.
			if (!hasRichTextConstraints(nestedSearch))
				continue;
			PerformComplexConstraint(site, cl, nestedSearch);
		}
		cl.pop();
	}

	/**
	 * Main attribute query and return
	 * 
	 * @param site
	 *            Name of the calling site
	 * @param startingAssetList
	 *            List of assets to be matched
	 * @param attrList
	 *            List of attributes to be queried
	 * @param immediateOnly
	 *            Get immediately inherited values only?
	 */
	public IQueryList lookupMultipleAttributeValues(String site, IQueryList startingAssetList, ISearchState constraint, IList attrList,
			boolean immediateOnly) throws AssetException, NoSuchFieldException {
		ConstraintMgr cl = new ConstraintMgr();
		// The root level is AND (0), so a starting asset list is intersected with whatever the
		// constraint yields.
		cl.push(0);
		if (startingAssetList != null)
			cl.addConstraint(startingAssetList);
		// With no constraint, or when results were added to cl, the combined list from cl is used
		// instead of the direct SQL path.
		if (constraint != null && PerformConstraint(site, cl, constraint))
			// If there is a simple constraint structure, we can use a SQL query
			// to help us out here.
			return sqlConstraintMatcher.getMatchingMultipleValues(site, constraint, attrList, immediateOnly);
		// We can't run a SQL query because the pre-processing has kicked up a
		// bit set as a part of it all. For example, there was a
		// NestedCombination search executed.
		IQueryList result = cl.pop();
		try {
			return attrVal.lookupMultipleValues(result, attrList, immediateOnly);
		} catch (NoSuchFieldException e) {
			csHandle.SetErrno(-13050);
			throw new AssetException("Wrong fields");
		}
	}

	/**
	 * Main attribute query and return, version by asset
	 * 
	 * @param site
	 *            Name of the calling site
	 * @param startingAssetList
	 *            List of assets to be matched
	 * @param attrList
	 *            List of attributes to be queried
	 * @param immediateOnly
	 *            Get immediately inherited values only?
	 */
	public IQueryList lookupMultipleAttributeValuesByAsset(String site, IQueryList startingAssetList, ISearchState constraint, IList attrList,
			boolean immediateOnly) throws AssetException, NoSuchFieldException {
		ConstraintMgr cl = new ConstraintMgr();
		cl.push(0);
		if (startingAssetList != null)
			cl.addConstraint(startingAssetList);
		if (constraint != null && PerformConstraint(site, cl, constraint))
			// If there is a simple constraint structure, we can use a SQL
			// query to help us out here.
			return sqlConstraintMatcher.getMatchingMultipleValuesByAsset(site, constraint, attrList, immediateOnly);
		// We can't run a SQL query because the pre-processing has kicked up a
		// bit set as a part of it all. For example, there was a
		// NestedCombination search executed.
		IQueryList result = cl.pop();
		try {
			return attrVal.lookupMultipleValuesByAsset(result, attrList, immediateOnly);
		} catch (NoSuchFieldException e) {
			csHandle.SetErrno(-13050);
			throw new AssetException("Wrong fields");
		}
	}

	/**
	 * Main attribute query and return, version by asset for a single attribute
	 * 
	 * @param site
	 *            Name of the calling site
	 * @param startingAssetList
	 *            List of assets to be matched
	 * @param attributeAssetID
	 *            Attribute to be queried
	 * @param immediateOnly
	 *            Get immediately inherited values only?
	 */
	public IQueryList lookupAttributeValuesByAsset(String site, IQueryList startingAssetList, ISearchState constraint, String attributeAssetID,
			boolean immediateOnly) throws NoSuchFieldException, AssetException {
		ConstraintMgr cl = new ConstraintMgr();
		cl.push(0);
		if (startingAssetList != null)
			cl.addConstraint(startingAssetList);
		if (constraint != null && PerformConstraint(site, cl, constraint))
			// If there is a simple constraint structure, we can use a SQL query
			// to help us out here.
			return sqlConstraintMatcher.getMatchingAttributeValuesByAsset(site, constraint, attributeAssetID, immediateOnly);
		// We can't run a SQL query because the pre-processing has kicked up a
		// bit set as a part of it all. For example, there was a
		// NestedCombination search executed.
		IQueryList result = cl.pop();
		try {
			return attrVal.lookupAttributeValuesByAsset(result, attributeAssetID, immediateOnly);
		} catch (NoSuchFieldException e) // Shouldn't happen, list is internal
		{
			csHandle.SetErrno(-13050);
			throw new AssetException("Wrong fields");
		}
	}

	// Same as above except returns attribute values
	public IQueryList lookupAttributeValues(String site, IQueryList startingAssetList, ISearchState constraint, String attributeAssetID,
			boolean immediateOnly) throws AssetException, NoSuchFieldException {
		ConstraintMgr cl = new ConstraintMgr();
		cl.push(0);
		if (startingAssetList != null)
			cl.addConstraint(startingAssetList);
		if (constraint != null && PerformConstraint(site, cl, constraint))
			// If there is a simple constraint structure, we can use a SQL
			// query to help us out here.
			return sqlConstraintMatcher.getMatchingAttributeValues(site, constraint, attributeAssetID, immediateOnly);
		// We can't run a SQL query because the pre-processing has kicked up a
		// bit set as a part of it all. For example, there was a
		// NestedCombination search executed.
		IQueryList result = cl.pop();
		try {
			return attrVal.lookupAttributeValue(result, attributeAssetID, immediateOnly);
		} catch (NoSuchFieldException e) // Shouldn't happen, list is internal
		{
			csHandle.SetErrno(-13050);
			throw new AssetException("Wrong fields");
		}
	}

	// Same as above except returns attribute value count
	public int countAttributeValues(String site, IQueryList startingAssetList, ISearchState constraint, String attributeAssetID, boolean immediateOnly)
			throws AssetException, NoSuchFieldException {
		ConstraintMgr cl = new ConstraintMgr();
		cl.push(0);
		if (startingAssetList != null)
			cl.addConstraint(startingAssetList);
		if (constraint != null && PerformConstraint(site, cl, constraint))
			// If there is a simple constraint structure, we can use a SQL
			// query to help us out here.
			return sqlConstraintMatcher.countMatchingAttributeValues(site, constraint, attributeAssetID, immediateOnly);
		// We can't run a SQL query because the pre-processing has kicked up a
		// bit set as a part of it all. For example, there was a
		// NestedCombination search executed.
		IQueryList result = cl.pop();
		try {
			return attrVal.countAttributeValue(result, attributeAssetID, immediateOnly);
		} catch (NoSuchFieldException e) // Shouldn't happen, list is internal
		{
			csHandle.SetErrno(-13050);
			throw new AssetException("Wrong fields");
		}
	}

	/**
	 * Return the list of assets for the specified site which match the given
	 * search state
	 * 
	 * @param site
	 *            Name of the calling site
	 * @param startingAssetList
	 *            List of assets to be matched
	 * @param constraint
	 *            Search state or NULL to return all assets for the specified site
	 */
	public IQueryList getAssetList(String site, IQueryList startingAssetList, ISearchState constraint) throws NoSuchFieldException, AssetException {
		ConstraintMgr cl = new ConstraintMgr();
		cl.push(0);
		if (startingAssetList != null)
			cl.addConstraint(startingAssetList);
		if (constraint != null && PerformConstraint(site, cl, constraint))
			return sqlConstraintMatcher.getMatchingAssetList(site, constraint);
		// We can't run a SQL query because the pre-processing has kicked up a
		// bit set as a part of it all. For example, there was a
		// NestedCombination search executed.
		return cl.pop();
	}

	/**
	 * Return the list of assets for the specified site which match the given
	 * search state.
	 * 
	 * @param site
	 *            Name of the calling site
	 * @param startingAssetList
	 *            List of assets to be matched
	 * @param constraint
	 *            Search state or NULL to return all assets for the specified site
	 * @param immediateOnly
	 *            Whether to get immediately inherited assets only?
	 */
	public IQueryList getAssetList(String site, IQueryList startingAssetList, ISearchState constraint, boolean immediateOnly) throws NoSuchFieldException,
			AssetException {
		ConstraintMgr cl = new ConstraintMgr();
		cl.push(0);
		if (startingAssetList != null)
			cl.addConstraint(startingAssetList);
		if (constraint != null && PerformConstraint(site, cl, constraint))
			return attrVal.GetMatchedProductList(site, constraint, immediateOnly);
		// We can't run a SQL query because the pre-processing has kicked up a
		// bit set as a part of it all. For example, there was a
		// NestedCombination search executed.
		return cl.pop();
	}

	/**
	 * Get the number of assets for the specified site and that match the given search state
	 * 
	 * @param site
	 *            Name of the calling site
	 * @param startingAssetList
	 *            List of assets to be matched
	 * @param constraint
	 *            Search state or NULL to count all assets for the specified site
	 */
	public int countAssets(String site, IQueryList startingAssetList, ISearchState constraint) throws NoSuchFieldException, AssetException {
		ConstraintMgr cl = new ConstraintMgr();
		cl.push(0);
		if (startingAssetList != null)
			cl.addConstraint(startingAssetList);
		if (constraint != null && PerformConstraint(site, cl, constraint))
			return sqlConstraintMatcher.countMatchingAssetList(site, constraint);
		// We can't run a SQL query because the pre-processing has kicked up a
		// bit set as a part of it all. For example, NestedCombination or
		// combination search (rich text) was executed.
		IQueryList result = cl.pop();
		// cl can yield null, e.g. with no starting list and no constraint; -1 then means the count
		// is unknown.
		if (result == null) // No result list, count unknown
			return -1;
		return result.getResultCount();
	}

	// Search engine interfaces

	/** Remove the specified asset from the various indices */
	public void removeIndex(String assetID, String attrID) throws AssetException {
		if (!searchEngineInstalled)
			return;
		indexRemoveAsset(assetID, attrID);
	}

	/** Remove each of the specified assets from the specified index */
	public void removeIndex(IList assetIDList, String attrID) throws AssetException, NoSuchFieldException {
		if (!searchEngineInstalled)
			return;
		if (!assetIDList.hasData())
			return;
		String engineName = null;
		String indexName = null;
		String characterSet = null;
		IAttributeData ai = attr.getFastData(attrID);
		if (ai != null) {
			engineName = ai.getEngineName();
			if (engineName.length() != 0) {
				indexName = GetIndexName(attrID);
				characterSet = ai.getCharsetName();
			}
		}
		// Assets are only removed when the attribute exists and has an engine; otherwise this is a
		// no-op.
		if (indexName == null)
			return;
		// The array holds one slot per row and i counts the rows actually read, which is the count
		// passed on.
		String[] assetIDs = new String[assetIDList.numRows()];
		int i = 0;
		while (assetIDList.moveToRow(3, i + 1)) {
			assetIDs[i] = assetIDList.getValue(ASSETID);
			i++;
		}
		removeFromIndex(engineName, characterSet, indexName, i, assetIDs);
	}

	public void removeIndex(IList assetIDList, String[] attrIDs) throws AssetException, NoSuchFieldException {
		if (!searchEngineInstalled)
			return;
		AssetException ae = null;
		// Every attribute is tried even after a failure; only the last exception is rethrown.
		for (int i = 0; i < attrIDs.length; i++) {
			try {
				removeIndex(assetIDList, attrIDs[i]);
			} catch (AssetException e) {
				ae = e;
			}
		}
		if (ae != null)
			throw ae;
	}

	/** Remove the specified asset from each of the specified indices */
	public void removeIndex(String assetID, String[] attrIDs) throws AssetException {
		if (!searchEngineInstalled)
			return;
		AssetException ae = null;
		for (int i = 0; i < attrIDs.length; i++) {
			try {
				removeIndex(assetID, attrIDs[i]);
			} catch (AssetException e) {
				ae = e;
			}
		}
		if (ae != null)
			throw ae;
	}

	/** Remove the specified asset from each of the listed indices */
	public void removeIndex(String assetID, IList attributeIDList) throws AssetException, NoSuchFieldException {
		if (!searchEngineInstalled)
			return;
		AssetException ae = null;
		int i = 0;
		// The attribute IDs are read from the list's assetid column.
		while (attributeIDList.moveToRow(3, i + 1)) {
			try {
				removeIndex(assetID, attributeIDList.getValue(ASSETID));
			} catch (AssetException e) {
				ae = e;
			}
			i++;
		}
		if (ae != null)
			throw ae;
	}

	public void removeIndex(IList attributeIDList) throws AssetException, NoSuchFieldException {

		if (!searchEngineInstalled)
			return;

		if (!attributeIDList.hasData()) {
			return;
		}
		// Create a hashtable with attributeID as key and all corresponding assetIDs in value vector
		Hashtable attrTable = new Hashtable();
		int i = 0;
		while (attributeIDList.moveToRow(3, i + 1)) {
			String assetID = attributeIDList.getValue(ASSETID);
			String attrID = attributeIDList.getValue(ATTRID);
			Vector ids = (Vector) attrTable.get(attrID);
			if (ids == null) {
				ids = new Vector();
				attrTable.put(attrID, ids);
			}
			ids.addElement(assetID);
			i++;
		}

		// removeIndex() by attributeID
		AssetException ae = null;
		int errno = 0;
		Enumeration keys = attrTable.keys();
		while (keys.hasMoreElements()) {
			String attrID = (String) keys.nextElement();
			Vector ids = (Vector) attrTable.get(attrID);
			SingleStringList ssl = new SingleStringList(ids.size(), ASSETID);
			for (i = 0; i < ids.size(); i++) {
				ssl.setRow(i, (String) ids.elementAt(i));
			}
			try {
				removeIndex(ssl, attrID);
			} catch (AssetException e) {
				// The errno of the last failure is saved because later calls clear it; it is
				// restored before rethrowing.
				errno = csHandle.GetErrno();
				ae = e;
			}
		}

		if (ae != null) {
			csHandle.SetErrno(errno);
			throw ae;
		}
	}

	/** Build an index entry for the specified asset */
	public void buildIndex(String assetID, String attrID) throws AssetException {
		if (!searchEngineInstalled)
			return;
		indexNewAsset(assetID, attrID);
	}

	/** Build each of the index entries for the specified list of assets */
	public void buildIndex(IList assetIDList, String attrID) throws AssetException, NoSuchFieldException {
		if (!searchEngineInstalled)
			return;
		String engineName = null;
		String indexName = null;
		String characterSet = null;
		IAttributeData ai = attr.getFastData(attrID);
		if (ai != null) {
			engineName = ai.getEngineName();
			if (engineName.length() != 0) {
				indexName = GetIndexName(attrID);
				characterSet = ai.getCharsetName();
			}
			int type = ai.getType();
			ITransformer transformer = locateTransformer(ai);
			try {
				// On failure this attribute's entries are removed for every listed asset,
				// including ones indexed in earlier batches.
				bulkIndex(assetIDList, engineName, characterSet, indexName, type, attrID, transformer, ai.getContentType());
			} catch (AssetException e) {
				removeIndex(assetIDList, attrID);
				throw e;
			}
		}
	}

	/** Build indices for the specified asset, in each of the specified list of index */
	public void buildIndex(String assetID, String[] attrIDs) throws AssetException {
		if (!searchEngineInstalled)
			return;
		int i = 0;
		try {
			while (i < attrIDs.length) {
				buildIndex(assetID, attrIDs[i]);
				i++;
			}
		} catch (AssetException e) {
			// Remove any that were applied
			while (i > 0) {
				i--;
				removeIndex(assetID, attrIDs[i]);
			}
			throw e;
		}
	}

	/** Build indices of the specified assets, for each of the specified indices */
	public void buildIndex(IList assetIDList, String[] attrIDs) throws AssetException, NoSuchFieldException {
		if (!searchEngineInstalled)
			return;
		int i = 0;
		try {
			while (i < attrIDs.length) {
				buildIndex(assetIDList, attrIDs[i]);
				i++;
			}
		} catch (AssetException e) {
			// Remove any that were applied
			while (i > 0) {
				i--;
				removeIndex(assetIDList, attrIDs[i]);
			}
			throw e;
		}
	}

	public boolean checkAnyAttributeValues(String attributeID) throws AssetException {
		return attrVal.checkAnyAttributeValues(attributeID);
	}

	public IListBasic[] readInheritableNativeAttributes(String assetID, String[] attrIDs) throws AssetException {
		return attrVal.readInheritableNativeAttributes(assetID, attrIDs);
	}

	public void clearImmediateNativeAttributes(String assetID) throws AssetException {
		attrVal.clearImmediateNativeAttributes(assetID);
	}

	public void clearImmediateExternalAttribute(String assetID, String attrID, String externalID) throws AssetException {
		attrVal.clearImmediateExternalAttribute(assetID, attrID, externalID);
	}

	public void clearInheritedNativeAttributes(String assetID, String[] attrIDs, String parentID) throws AssetException {
		attrVal.clearInheritedNativeAttributes(assetID, attrIDs, parentID);
	}

	public void clearInheritedNativeAttributes(String[] attrIDs, String parentID) throws AssetException {
		attrVal.clearInheritedNativeAttributes(attrIDs, parentID);
	}

	public void setImmediateAttributes(
			String assetID,
			String[] attributeIDs,
			String[] filterIDs,
			IListBasic[] attributeValues,
			String externalID,
			IAssetDataAccumulator ada,
			boolean afterPublishWrite)
			throws AssetException, NoSuchFieldException
		{
			attrVal.setImmediateAttributes(
				assetID,
				attributeIDs,
				filterIDs,
				attributeValues,
				externalID,
				ada,
				afterPublishWrite);
	}

	public int countSpecifiedImmediateValues(String attributeAssetID, String attributeValue, IQueryList constraintQueryList) throws AssetException {
		return attrVal.countSpecifiedImmediateValues(attributeAssetID, attributeValue, constraintQueryList);
	}

	public void setInheritedAttributes(String assetID, String[] attributeIDs, IListBasic[] attributeValues, String parentID, boolean afterPublishWrite)
			throws AssetException, NoSuchFieldException {
		attrVal.setInheritedAttributes(assetID, attributeIDs, attributeValues, parentID, afterPublishWrite);
	}

	public void setInheritedAttributes(IList assetIDList, String[] attributeIDs, IListBasic[] attributeValues, String parentID, boolean afterPublishWrite)
			throws AssetException, NoSuchFieldException {
		attrVal.setInheritedAttributes(assetIDList, attributeIDs, attributeValues, parentID, afterPublishWrite);
	}

	// SetAttributeFromParent, for each of the specified child assets
	public void setAttributesFromParent(IList assetIDList, String parentAssetID, String attributeID, IListBasic values) throws AssetException,
			NoSuchFieldException {
		String engineName = null;
		String indexName = null;
		String characterSet = null;
		IAttributeData ai = attr.getFastData(attributeID);

		if (ai != null) {
			engineName = ai.getEngineName();
			if (engineName.length() != 0) {
				indexName = GetIndexName(attributeID);
				characterSet = ai.getCharsetName();
			}
		}
		// Without attribute data the type is 0 and there is no transformer; indexName then stays
		// null, so nothing is indexed.
		int type = ai != null ? ai.getType() : 0;
		ITransformer transformer = ai != null ? locateTransformer(ai) : null;

		int i = 0;
		while (assetIDList.moveToRow(3, i + 1)) {
			String assetID = assetIDList.getValue(ASSETID);
			attrVal.setAttributeFromParent(assetID, parentAssetID, attributeID, values);
			// Each child is re-indexed right after its value is set, so the index follows the
			// inherited value.
			if (indexName != null)
				indexExistingAsset(assetID, indexName, attributeID, engineName, characterSet, type, transformer, ai.getContentType());
			i++;
		}
	}

	// Get attribute values for each of the specified assets
	public IQueryList lookupAttributeValuesByAsset(IQueryList startingAssetList, String attributeAssetID, boolean immediateOnly) throws NoSuchFieldException,
			AssetException {
		return attrVal.lookupAttributeValuesByAsset(startingAssetList, attributeAssetID, immediateOnly);
	}

	// Count attribute value for each of the specified assets
	public int countAttributeValuesByAsset(IQueryList startingAssetList, String attributeAssetID, boolean immediateOnly) throws NoSuchFieldException,
			AssetException {
		return attrVal.countAttributeValuesByAsset(startingAssetList, attributeAssetID, immediateOnly);
	}

	public IListBasic getImmediateNativeAttributes(String assetID) throws AssetException {
		return attrVal.getImmediateNativeAttributes(assetID);
	}

	public AssetRList getImmediateNativeAttributesMultipleAssets(String[] assetIDs) throws AssetException {
		return attrVal.getImmediateNativeAttributesMultipleAssets(assetIDs);
	}

	public IListBasic getImmediateAttribute(String assetID, String attributeID) throws AssetException {
		return attrVal.getImmediateAttribute(assetID, attributeID);
	}

	public AssetRList getImmediateAttributeMultipleAssets(String[] assetIDs, String attributeID) throws AssetException {
		return attrVal.getImmediateAttributeMultipleAssets(assetIDs, attributeID);
	}

	public IListBasic getCompleteAttribute(String assetID, String attributeID) throws AssetException {
		return attrVal.getCompleteAttribute(assetID, attributeID);
	}

	public void addNativeReferences(FTValList assets, String assetType, String assetID) throws AssetException {
		attrVal.addNativeReferences(assets, assetType, assetID);
	}

	public void addNativeReferences(FTValList assets, String assetList) throws AssetException {
		attrVal.addNativeReferences(assets, assetList);
	}

	public void clearNativeReferences(String assetType, String assetID) throws AssetException {
		attrVal.clearNativeReferences(assetType, assetID);

	}

	public void addReference(FTValList assets, String attrID, String assetType, String assetID) throws AssetException {
		attrVal.addReference(assets, attrID, assetType, assetID);
	}

	public void addReferences(FTValList assets, String attrID, String assetList) throws AssetException {
		attrVal.addReferences(assets, attrID, assetList);
	}

	public void clearReference(String attrID, String assetType, String assetID) throws AssetException {
		attrVal.clearReference(attrID, assetType, assetID);
	}

	public void createFilter(String filterID) throws AssetException {
		attrVal.createFilter(filterID);
	}

	public void deleteFilter(String filterID) throws AssetException {
		attrVal.deleteFilter(filterID);
	}

	public void createAttribute(String attrID) throws AssetException {
		attrVal.createAttribute(attrID);
	}

	public void deleteAttribute(String attrID) throws AssetException {
		attrVal.deleteAttribute(attrID);
	}

	/** Return a list of all assets which have the specified attribute set */
	public IList getProductsWithAttribute(String attrID) throws AssetException {
		return attrVal.getProductsWithAttribute(attrID);
	}

	public boolean buildSearch(SearchObject so, String attrid, String icsPrefix, String assetPrimaryAlias, String filter) throws AssetException {
		return attrVal.buildSearch(so, attrid, icsPrefix, assetPrimaryAlias, filter);
	}

	public void addToIndex(String engineName, String characterSet, String indexName, int nEntries, String[] saEntryIDs, String[] saEntryValues,
			String[] saEntryTypes) throws AssetException {
		csHandle.ClearErrno();
		StringBuffer sbError = new StringBuffer();
		ISearchEngine searchEngine = csHandle.GetSearchEngine(engineName, characterSet, sbError);
		if (searchEngine == null) {
			// Explicitly set the error.
			csHandle.SetErrno(-13050);
			throw new AssetException("Can't find search engine: " + sbError.toString());
		}
		csHandle.ClearErrno();
		// A result of 1 is success; any other value is kept as the error number in the exception.
		int result = searchEngine.addBulkIndexEntry(indexName, nEntries, saEntryIDs, saEntryValues, saEntryTypes);
		if (result != 1) {
			csHandle.SetErrno(result);
			throw new AssetException("Index add error: " + ComplexAsset.getErrorMessage(csHandle) + COLON + result);
		}
		csHandle.ClearErrno();
	}

	public void removeFromIndex(String engineName, String characterSet, String indexName, int nEntries, String[] saEntryIDs) throws AssetException {

		// Unlike addToIndex, this returns silently when no search engine is installed.
		if (!searchEngineInstalled)
			return;
		csHandle.ClearErrno();
		StringBuffer sbError = new StringBuffer();
		ISearchEngine searchEngine = csHandle.GetSearchEngine(engineName, characterSet, sbError);
		if (searchEngine == null) {
			// Explicitly set the error.
			csHandle.SetErrno(-13050);
			throw new AssetException("Can't find search engine: " + sbError.toString());
		}
		csHandle.ClearErrno();
		// Only the first nEntries IDs are removed; the array may be larger.
		int result = searchEngine.deleteBulkIndexEntry(indexName, nEntries, saEntryIDs);
		if (result != 1) {
			csHandle.SetErrno(result);
			throw new AssetException("Index remove error: " + ComplexAsset.getErrorMessage(csHandle) + COLON + result);
		}
		csHandle.ClearErrno();
	}

	public void deleteOwners(Map assetids) throws AssetException {
		attrVal.deleteOwners(assetids);
	}
}
