/*
 * Manages a page asset that combines the inherited asset row, a site plan tree node and a folder
 * of typed attribute values, primary and per-filter derived. gather reads request variables, named
 * from a prefix, a name prefix and the attribute name, into the folder. scatter writes the folder
 * back into the same variables. Adding or updating publications saves the node, and a parentless
 * node is first attached under a publication root. GetParent and GetExportPath walk up the node
 * chain by loading parent pages. Replication copies or checks attribute values, mapping attribute,
 * filter and asset ids, and re-attaches the node under the mapped parent.
 */
package com.zalralix.gator.page;

import COM.FutureTense.Interfaces.FTVAL;
import COM.FutureTense.Interfaces.FTValList;
import COM.FutureTense.Interfaces.ICS;
import COM.FutureTense.Interfaces.IList;
import COM.FutureTense.Interfaces.Utilities;

import com.zalralix.assetframework.common.BulkTransactionalAssetInstance;
import com.zalralix.assetframework.complexasset.ComplexAsset;
import com.zalralix.basic.common.SingleStringList;
import com.zalralix.basic.interfaces.AssetException;
import com.zalralix.basic.interfaces.IListBasic;
import com.zalralix.framework.interfaces.IAbstractNode;
import com.zalralix.framework.objects.AbstractNode;
import com.zalralix.framework.util.ErrorCode;
import com.zalralix.gator.attributes.ValueData;
import com.zalralix.gator.common.NewAttributeItemFolderC;
import com.zalralix.gator.common.NewAttributesFolderC;
import com.zalralix.gator.interfaces.IAttributableAssetInstance;
import com.zalralix.gator.interfaces.IAttributeData;
import com.zalralix.gator.interfaces.IBlobService;
import com.zalralix.gator.interfaces.IFilterInfo;
import com.zalralix.gator.interfaces.IFilterableAssetInstance;
import com.zalralix.gator.interfaces.ITemplateableAssetInstance;
import com.zalralix.xcelerate.asset.Asset;
import com.zalralix.xcelerate.asset.AssetList;
import com.zalralix.xcelerate.asset.AssetType;
import com.zalralix.xcelerate.interfaces.IAsset;
import com.zalralix.xcelerate.interfaces.IReplicate;
import com.zalralix.xcelerate.interfaces.ISitePlan;
import com.zalralix.xcelerate.publish.ApprovedAssetDependencies;
import com.zalralix.xcelerate.publish.EmbeddedLink;
import com.zalralix.xcelerate.site.Publication;
import com.zalralix.xcelerate.site.SitePlanNode;
import com.zalralix.xcelerate.util.TextTo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * The subtype id and the template id are both stored in the PageManager type column. Every cast of
 * assetManager to PageManager assumes the manager set up by the superclass is a PageManager.
 */
public class Page extends BulkTransactionalAssetInstance implements ISitePlan, IAttributableAssetInstance, ITemplateableAssetInstance,
		IFilterableAssetInstance {

	private static final long serialVersionUID = 2040912184190749055L;

	/** Asset type name constant. */
	public static final String STANDARD_TYPE_NAME = "Page";

	public static final String SPT_PARENT = "SPTParent";
	public static final String SPT_RANK = "SPTRank";
	public static final String SPT_NODECODE = "SPTNCode";

	/**
	 * Suffixes used when an attribute carries ordinals: the ordinal is read and written at
	 * prefix:ordinal and the value at prefix:data.
	 */
	protected static final String ORDINAL = "ordinal";
	protected static final String DATA = "data";

	/**
	 * Separator between name parts; for example, sPrefix "Page" and attribute name "title" give
	 * the variable "Page:Attribute_title".
	 */
	public static final String COLON = ":";

	// Site Plan Tree
	private SitePlanNode m_oNode = null;

	// Asset Attribute Related data
	protected NewAttributesFolderC attributes = new NewAttributesFolderC();

	/**
	 * Throwaway key: a fresh FTValList is filled under this key only so the FTVAL built for it can
	 * be fetched back, and the list is then discarded.
	 */
	private static final String DOH = "DOH!";

	/**
	 * Buffer size in bytes for copyFile, so a blob is copied 16384 bytes per read.
	 */
	protected static final int MAX_COPY = 16384;

	// Trivial constructors

	protected Page(ICS ics, String type) {

		super(ics, type);
		// Starts with a fresh in-memory node so node calls work at once; ReadNode fills it from
		// storage and saveSitePlan persists it.
		m_oNode = new SitePlanNode();

	}

	public Page(ICS ics) {

		super(ics, STANDARD_TYPE_NAME);
		m_oNode = new SitePlanNode();

	}

	public Page(ICS ics, Long id) {

		super(ics, STANDARD_TYPE_NAME, id);
		m_oNode = new SitePlanNode();

	}

	/**
	 * Looks up the id for the subtype name through PageManager and stores it in the type column.
	 * If the lookup throws an AssetException, the exception is swallowed and the column keeps its
	 * old value.
	 */
	public void setSubtype(ICS ics, String subtype) {

		try {
			String subtypeID = ((PageManager) this.assetManager).getSubtypeID(subtype);
			set(PageManager.typeColumn, subtypeID);
		} catch (AssetException ex) {
		}

	}

	/**
	 * Reverse lookup from the id in the type column to a subtype name; returns null when the
	 * lookup throws.
	 */
	public String getSubtype(ICS ics) {

		String subtype = null;
		try {
			subtype = ((PageManager) this.assetManager).getSubtype(get(PageManager.typeColumn));
		} catch (AssetException ex) {
		}
		return subtype;

	}

	/**
	 * Stores the id as given, with no name lookup; it is the same column the template accessors
	 * use.
	 */
	public void setSubtypeAssetID(String subtypeAssetID) {

		this.set(PageManager.typeColumn, subtypeAssetID);

	}

	public String getSubtypeAssetID() {

		String subtypeID = this.get(((PageManager) this.assetManager).getTypeColumn());
		return subtypeID;

	}

	@Override
	public void Gather(ICS ics, IList iList, boolean bUseSfList) {
		super.Gather(ics, iList, bUseSfList);
	}

	@Override
	public void clearAttributes() {

		// Replaces the whole folder, so the primary values and all derived per-filter values are
		// dropped together.
		this.attributes = new NewAttributesFolderC();

	}

	@Override
	public void setAttributeSingle(String attributeAssetID, String attributeValue) {

		// An empty ordinal is passed when the caller gives none.
		this.setAttributeSingle(attributeAssetID, attributeValue, "");

	}

	@Override
	public void setAttributeSingle(String attributeAssetID, String attributeValue, String ordinal) {

		// A null filter id addresses the primary, unfiltered attribute set; the derived sets are
		// keyed by filter id.
		this.attributes.setSingle(null, attributeAssetID, attributeValue, ordinal);

	}

	@Override
	public void setAttributeSingle(ICS ics, String attributeAssetID, String attributeValue, String cgiVarName) {

		this.setAttributeSingle(ics, attributeAssetID, attributeValue, "", cgiVarName);

	}

	@Override
	public void setAttributeSingle(ICS ics, String attributeAssetID, String attributeValue, String ordinal, String cgiVarName) {

		this.setAttributeSingle(ics, attributeAssetID, attributeValue, ordinal, cgiVarName, "");

	}

	@Override
	public void setAttributeSingle(ICS ics, String attributeAssetID, String attributeValue, String ordinal, String cgiVarName,
			String folder) {

		// Request bytes are fetched only when a CGI variable name is given; otherwise a null value
		// is stored with the string value.
		FTVAL bytes = null;
		if (cgiVarName != null)
			bytes = ics.GetCgi(cgiVarName);

		this.attributes.setSingle(null, attributeAssetID, attributeValue, ordinal, bytes, folder);

	}

	public IList getAllAttributes() {
		return this.attributes.getTotal();
	}

	/**
	 * The given node is adopted as is, and the cast fails with ClassCastException if it is not a
	 * SitePlanNode.
	 */
	protected Page(ICS ics, String type, AbstractNode oSitePlanNode) {

		super(ics, type);
		m_oNode = (SitePlanNode) oSitePlanNode;

	}

	@Override
	public IListBasic getAttribute(String attributeAssetID) {
		return this.attributes.get(null, attributeAssetID);
	}

	@Override
	public IListBasic getAttribute(String filterID, String attributeAssetID) {
		return this.attributes.get(filterID, attributeAssetID);
	}

	/**
	 * Writes the superclass data first, then the attribute folder; deSerializeMe reads them back
	 * in the same order with the same true flag.
	 */
	@Override
	public void serializeMe(ObjectOutputStream x)

	throws IOException {

		super.serializeMe(x);
		this.attributes.writeObject(x, true);

	}

	// ********************************************************
	// Population Method DeSeralize
	// ********************************************************
	@Override
	public void deSerializeMe(ObjectInputStream x)

	throws Exception {

		super.deSerializeMe(x);
		this.attributes = new NewAttributesFolderC(x, true);

	}

	/**
	 * The returned code comes from saveSitePlan; the superclass result is overwritten. The new
	 * publication ids must already be pending so that a root node can be attached under one of
	 * them.
	 */
	@Override
	public int AddToAssetPublication(ICS ics, String pubids) {

		int result = super.AddToAssetPublication(ics, pubids);
		result = this.saveSitePlan(ics);
		return result;
	}

	@Override
	public int UpdateAssetPublication(ICS ics) {
		int result = super.UpdateAssetPublication(ics);

		result = this.saveSitePlan(ics);
		return result;
	}

	/**
	 * The argument must be a Page, or the cast throws. Only the in-memory node link changes;
	 * nothing is stored until saveSitePlan.
	 */
	public void SetParent(IAbstractNode oPage) {

		m_oNode.SetParent(((Page) oPage).GetSiteNode());
	}

	public IAbstractNode GetSiteNode() {
		return m_oNode;
	}

	@Override
	public String GetSiteNodeId(ICS ics) {
		return m_oNode.Get("nid");
	}

	/**
	 * Returns 0 or the code from the node's Save. It returns -12015, also set as the error code,
	 * when the node is null, which happens after ReadNode drops the node of a voided page.
	 */
	public int saveSitePlan(ICS ics) {
		int result = 0;

		if (m_oNode != null) {

			if (result == 0) {
				// Root node?
				if (m_oNode.Get("nparentid") == null) {
					// Yes, so fill in the parent
					Enumeration enumeration = pendingPubList.keys();
					// A node with no parent id is treated as a root. Only the first publication id
					// yielded by the pending list is used, and with no pending publications the
					// node stays unattached.
					int count = 0;
					if (enumeration.hasMoreElements()) {
						String pubid = (String) enumeration.nextElement();

						SitePlanNode root = SitePlanNode.GetPubRoot(ics, pubid);
						m_oNode.SetParent(root);
					}

				}

				// Binds this asset to the node before saving, so the saved node points at this
				// page.
				m_oNode.SetObject(this);

				result = m_oNode.Save(ics);

			} // Save Succeed
		} // Have Node
		else {
			result = -12015;
			ErrorCode.Set(ics, -12015);
		}
		return result;

	}

	// GetParent: Find the parent site plan page of this page. If this page
	// is a root page, returns "null". The publication root page is
	// simulated so it is also a root page (and returns "null" when
	// queried). Since the publication root page is not an object in the
	// database, it is referenced via the "shadow" object - the
	// pub.
	public ISitePlan GetParent(ICS ics) {

		SitePlanNode childNode = (SitePlanNode) GetSiteNode();

		// The parent node and associated parent page object
		SitePlanNode parentNode = null;
		String sParentId = null;
		Long parentId = null;
		ISitePlan parentPage = null;

		// Validate that we have a node for this current object to
		// find the parent of
		if (childNode == null)
			return null;

		// See if there is a parent id string attribute (all pub roots have null
		// parent ids). Make the appropriate conversions.
		sParentId = childNode.Get("nparentid");
		// A null parent id or "0" marks a root, so there is no parent page.
		if (sParentId == null || sParentId.equals("0"))
			return null;
		parentId = TextTo.aLong(sParentId);

		// Now load all of the parents objects
		parentNode = (SitePlanNode) SitePlanNode.Load(ics, parentId);

		if (parentNode == null)
			return null;

		// The parent node stores the id and type of the object placed on it; these are used to
		// load that object as a page.
		Long pageId = TextTo.aLong(parentNode.Get("oid"));
		String pageType = parentNode.Get("otype");

		if (pageType.equals("Publication")) {
			// Parent is the "shadow" object of the root asset
			return null;

		} else {
			// Parent is a normal page asset
			parentPage = (ISitePlan) Asset.Load(ics, pageId, null, false, pageType);

			// If the load fails, null is returned; otherwise the loaded parent has its
			// dependencies tracked before it is returned.
			if (parentPage == null)
				return null;

			else
				parentPage.TrackDependencies(ics, 0);
		}

		// Now return the newly loaded parent page. If anything failed just
		// return null.
		return parentPage;

	}

	/**
	 * Builds the full export path, including the ancestors' paths.
	 */
	public String GetExportPath(ICS ics, IAsset dummy) {
		return this.GetExportPath(ics, dummy, null, true);
	}

	/**
	 * With oldTemplate false, only the inherited three-argument path is returned. Otherwise the
	 * ancestors' full paths are joined recursively and this page's own path is appended. For
	 * example, a parent giving "/a" and an own path "b" yields "/a/b", and a root with own path
	 * "c/" yields "/c".
	 */
	public String GetExportPath(ICS ics, IAsset dummy, Long targetid, boolean oldTemplate) {
		if (!oldTemplate)
			return this.GetExportPath(ics, dummy, targetid);

		String result = "";

		// Find my parent's path, if I have one
		ISitePlan parent = this.GetParent(ics);

		if (parent != null) {
			Page parentPage = (Page) parent;
			// The recursion loads one parent page per level, and each ancestor must be a Page for
			// the cast to hold.
			String parentResult = parentPage.GetExportPath(ics, (IAsset) null, targetid, true);
			if ((parentResult != null) && (parentResult.length() > 0)) {
				result = parentResult;

			}
		}

		// If this page has no own path, the parent's joined path, or "" for a root, is returned
		// unchanged.
		String path = this.GetExportPath(ics, (IAsset) null, targetid);
		if ((path != null) && (path.length() > 0)) {
			if (path.startsWith("/")) {
				result += path;
			} else {
				result += "/" + path;
			}
			// A trailing slash is removed unless the whole result is "/".
			if (result.endsWith("/") && !result.equals("/")) {
				result = result.substring(0, result.length() - 1);
			}
			if (result.length() == 0) {
				result = null;
			}
			return result;

		}
		return result;

	}

	/**
	 * Only the unnamed association is decided here. "add" is allowed; "remove" and "change" need
	 * at least one child; "moveto" needs at least two. For example, with one child, "remove"
	 * returns true and "moveto" returns false.
	 */
	@Override
	public boolean canTakeAction(ICS ics, String action, String attributename, String memberid, String replacingmember) {

		// Only the unnamed association gets special handling here
		if (!attributename.equals("Association-unnamed"))
			return super.canTakeAction(ics, action, attributename, memberid, replacingmember);

		boolean result = false;

		// Always allow adding
		if (action.equalsIgnoreCase("add"))
			return true;

		// At this point we only allow removing, changing, or moveing if the
		// target asset has children, and only moveto if we have more than one
		// child.
		IList rankedChildren = Children(ics, null, null, null, "-", "nrank");
		// If there are no children, then we can't remove, change, or moveto
		if (rankedChildren != null && rankedChildren.hasData()) {
			if (action.equalsIgnoreCase("remove") || action.equalsIgnoreCase("change")) {
				result = true;
			}
			if (action.equalsIgnoreCase("moveto")) {
				if (rankedChildren.numRows() > 1) {
					result = true;
				}
			}
		}

		// Registering the children list under its name with null releases it once the count has
		// been taken.
		if (rankedChildren != null)
			ics.RegisterList(rankedChildren.getName(), null);

		return result;
	}

	/**
	 * For the unnamed association, returns the enabled asset types of the publication that may be
	 * children. It returns null when the publication does not load or has no enabled types.
	 */
	@Override
	public IList LegalChildTypes(ICS ics, String attributename, String pubid) throws AssetException {

		if (!attributename.equals("Association-unnamed"))
			return super.LegalChildTypes(ics, attributename, pubid);

		SingleStringList list = null;

		Publication aPub = Publication.Load(ics, TextTo.aLong(pubid), null, false);

		if (aPub != null) {
			try {
				IList assettypes = aPub.GetEnabledAssetTypes(ics);

				if (assettypes != null && assettypes.hasData()) {
					// The first pass only counts the matching rows, so the list can be created
					// with exactly that many rows before the second pass fills it.
					int numLegalAssetTypes = 0;
					do {
						if (assettypes.getValue(AssetType.CANBECHILD).equals(AssetType.CANBECHILDTRUE))
							numLegalAssetTypes++;
					} while (assettypes.moveToRow(1, 0));

					list = new SingleStringList(numLegalAssetTypes, "assettype");

					// Rewinds before the second pass; both passes advance with moveToRow(1, 0)
					// until it reports no further row.
					assettypes.moveToRow(0, 0);
					int rownum = 0;

					do {
						if (assettypes.getValue(AssetType.CANBECHILD).equals(AssetType.CANBECHILDTRUE))
							list.setRow(rownum++, assettypes.getValue("assettype"));
					} while (assettypes.moveToRow(1, 0));
				}
				// The enabled-types list is released after use. A missing column is logged, and
				// whatever list was built so far, possibly null, is returned.
				if (assettypes != null)
					ics.RegisterList(assettypes.getName(), null);
			} catch (NoSuchFieldException e) {
				ics.LogMsg("ExtensiblePage.LegalChildTypes no such field exception" + e);
			}
		}

		return list;
	}

	@Override
	public void copyFixAssetData(ICS ics, ComplexAsset src, IReplicate replicate) throws AssetException {

		// Order matters: the superclass fixes the asset row, then the attributes are rebuilt with
		// mapped ids, then the type column is mapped, and then the node is rewired and saved.
		super.copyFixAssetData(ics, src, replicate);
		Page srcdef = (Page) src;
		PageManager srcmgr = (PageManager) srcdef.assetManager;

		_copyAttributes(ics, srcdef.attributes, srcmgr, replicate);

		// The type column holds a PageDefinition id, so it is mapped to the replicated
		// definition's id.
		this.set(PageManager.typeColumn, ComplexAsset.mapAssetID("PageDefinition", srcdef.get(PageManager.typeColumn), replicate));

		// now copy the nodes and tree structure

		Integer newrank = null;
		String newcode = null;
		// Rank and code are copied as is, so the copy keeps the source's position among its
		// siblings.
		newrank = srcdef.GetSiteNode().GetNodeRank();
		newcode = srcdef.GetSiteNode().GetNodeCode();
		this.GetSiteNode().SetNodeCode(newcode);
		this.GetSiteNode().SetNodeRank(newrank);

		ISitePlan srcparent = srcdef.GetParent(ics);
		String newparentid = null;
		if (srcparent != null) {
			// The source's parent must already have been replicated; a null or 0 mapped id throws
			// instead of leaving the tree inconsistent.
			newparentid = replicate.getNewAssetId(srcparent.GetObjectId().toString(), srcparent.GetObjectType());

			Long newpageid = TextTo.aLong(newparentid);
			if ((newpageid == null) || (newpageid.longValue() == 0)) {
				throw new AssetException("ExtensiblePage.CopyFixAssetData - parnet page not found in replicate, cannot update SitePlanTree.");

			}

			ISitePlan newparent = (ISitePlan) Asset.callLoad(ics, newpageid, null, srcparent.GetObjectType(), false);
			// Attaches the node to the node of the replicated parent, found through that page's
			// site node id.
			this.GetSiteNode().SetParent((IAbstractNode) SitePlanNode.Load(ics, Long.parseLong(newparent.GetSiteNodeId(ics))));

		}
		// If we have no srcparent we're an ISitePlan that is a site plan root so
		// make sure we get attached to the site plan tree
		else {
			// A source with no parent page is a site plan root, so the copy is attached under the
			// root of the new publication.
			String pubid = replicate.getNewPubId();
			SitePlanNode root = SitePlanNode.GetPubRoot(ics, pubid);
			this.GetSiteNode().SetParent(root);
		}

		// Any non-zero save code aborts the copy with an AssetException.
		if (m_oNode.Save(ics) != 0) {

			throw new AssetException("ExtensiblePage Asset SitePlanTree not updated");
		}

	}

	/**
	 * The shared counterpart of copyFixAssetData checks references instead of copying: first the
	 * PageDefinition in the type column, then every attribute value.
	 */
	@Override
	public boolean shareFixAssetData(ICS ics, IReplicate replicate) throws AssetException {

		boolean rval = super.shareFixAssetData(ics, replicate);

		PageManager srcmgr = (PageManager) this.assetManager;

		checkAssetRef(ics, "PageDefinition", this.get(PageManager.typeColumn), replicate);
		_shareAttributes(ics, srcmgr, replicate);

		return rval;
	}

	/**
	 * Checks the primary attribute hash first, then the hash of each derived filter.
	 */
	private void _shareAttributes(ICS ics, PageManager srcmgr, IReplicate replicate) throws AssetException {

		String attributeType = "PageAttribute";
		String filterType = "PageFilter";

		_shareAttrs(ics, this.attributes.getAttributeHash(), attributeType, filterType, srcmgr, replicate);

		Enumeration enumeration = this.attributes.getDerivedHash().keys();
		while (enumeration.hasMoreElements()) {
			String filterID = (String) enumeration.nextElement();
			Hashtable indHash = this.attributes.getDerivedHash(filterID);
			_shareAttrs(ics, indHash, attributeType, filterType, srcmgr, replicate);
		}
	}

	/**
	 * Collects the distinct attribute ids, fetches their definitions in one getAttributes call and
	 * indexes them by id; for example, items with ids A, A and B produce an ids array of length 2.
	 * Then, for each item, it checks the attribute and filter references and the references held
	 * inside its values.
	 */
	private void _shareAttrs(ICS ics, Hashtable oldHash, String attributeType, String filterType, PageManager srcmgr, IReplicate replicate)
			throws AssetException {

		Enumeration atts = oldHash.elements();
		Hashtable attrHash = new Hashtable();
		while (atts.hasMoreElements()) {
			NewAttributeItemFolderC item = (NewAttributeItemFolderC) atts.nextElement();

			String attrid = item.getAttributeID();
			attrHash.put(attrid, attrid);
		}
		String[] ids = new String[attrHash.size()];
		int i = 0;
		atts = attrHash.elements();
		while (atts.hasMoreElements()) {

			ids[i++] = (String) atts.nextElement();
		}
		IAttributeData[] ais = srcmgr.getAttributes(ids);
		attrHash.clear();
		for (i = 0; i < ais.length; ++i) {

			attrHash.put(ais[i].getID(), ais[i]);
		}
		// share or fix, as needed
		atts = oldHash.elements();
		while (atts.hasMoreElements()) {
			NewAttributeItemFolderC item = (NewAttributeItemFolderC) atts.nextElement();
			IAttributeData ai = (IAttributeData) attrHash.get(item.getAttributeID());
			ComplexAsset.checkAssetRef(ics, attributeType, item.getAttributeID(), replicate);
			ComplexAsset.checkAssetRef(ics, filterType, item.getFilterID(), replicate);
			// Values of non-asset attributes with embedded type 1 may hold links, so each value is
			// scanned; values of asset attributes, type 8, are asset ids of the attribute's asset
			// type.
			if (ai != null && ai.getType() != 8 && ai.getEmbeddedType() == 1) {
				// values may carry embedded links: check their references
				for (i = 0; i < item.countValues(); ++i) {
					if (item.isURL()) {
						EmbeddedLink link = new EmbeddedLink(ics, item.getFileValue(i));
						link.CheckReferencesInSharedAsset(replicate);
					} else {
						EmbeddedLink link = new EmbeddedLink(ics, item.getStringValue(i));
						link.CheckReferencesInSharedAsset(replicate);
					}
				}
			} else if (ai != null && ai.getType() == 8) {
				// asset-valued attribute: check every referenced asset
				for (i = 0; i < item.countValues(); ++i) {
					ComplexAsset.checkAssetRef(ics, ai.getAssetType(), item.getStringValue(i), replicate);
				}

			}

		}
	}

	// copy all the attributes with match to attributeType and filterType
	private void _copyAttributes(ICS ics, NewAttributesFolderC src, PageManager srcmgr, IReplicate replicate) throws AssetException {

		this.clearAttributes();
		String attributeType = "PageAttribute";
		String filterType = "PageFilter";

		// now we work with the principle attributes
		Hashtable oldHash = src.getAttributeHash();
		_copyAttrs(ics, null, oldHash, attributeType, filterType, srcmgr, replicate);

		// now we work on derived attributes
		if (src.getDerivedHash() != null && !src.getDerivedHash().isEmpty()) {
			Enumeration filterKeys = src.getDerivedHash().keys();
			// and for each key
			while (filterKeys.hasMoreElements()) {
				String filterID = (String) filterKeys.nextElement();

				Hashtable hash = (Hashtable) src.getDerivedHash().get(filterID);
				_copyAttrs(ics, filterID, hash, attributeType, filterType, srcmgr, replicate);
			}
		}
	}

	/**
	 * Uses the same definition prefetch as _shareAttrs, then builds each new item under the mapped
	 * attribute id and mapped filter id.
	 */
	private void _copyAttrs(ICS ics, String filterId, Hashtable oldHash, String attributeType, String filterType, PageManager srcmgr,
			IReplicate replicate) throws AssetException {
		Enumeration enumeration = oldHash.elements();
		Hashtable attrHash = new Hashtable();
		while (enumeration.hasMoreElements()) {
			NewAttributeItemFolderC item = (NewAttributeItemFolderC) enumeration.nextElement();
			String attrid = item.getAttributeID();
			attrHash.put(attrid, attrid);
		}
		String[] ids = new String[attrHash.size()];
		int i = 0;
		enumeration = attrHash.elements();
		while (enumeration.hasMoreElements()) {

			ids[i++] = (String) enumeration.nextElement();
		}

		IAttributeData[] ais = srcmgr.getAttributes(ids);
		attrHash.clear();
		for (i = 0; i < ais.length; ++i) {

			attrHash.put(ais[i].getID(), ais[i]);
		}
		enumeration = oldHash.elements();
		while (enumeration.hasMoreElements()) {
			NewAttributeItemFolderC item = (NewAttributeItemFolderC) enumeration.nextElement();
			IAttributeData ai = (IAttributeData) attrHash.get(item.getAttributeID());
			NewAttributeItemFolderC newItem = new NewAttributeItemFolderC(ComplexAsset.mapAssetID(attributeType, item.getAttributeID(),
					replicate), ComplexAsset.mapAssetID(filterType, filterId, replicate), item.countValues(), item.isURL());
			try {
				for (i = 0; i < item.countValues(); ++i) {
					// The checks run in this order: link-bearing values are rewritten, then file
					// values are copied, then asset ids are mapped, and anything else is kept
					// verbatim.
					if (ai != null && ai.getType() != 8 && ai.getEmbeddedType() == 1) {

						if (item.isURL()) {
							EmbeddedLink link = new EmbeddedLink(ics, item.getFileValue(i));

							FTValList list = new FTValList();

							// For file items, the replicated link text becomes the new blob
							// content, while the original string value, ordinal and folder are
							// kept.
							list.setValString(DOH, link.Replicate(replicate));

							newItem.addValue(item.getStringValue(i), item.getOrdinalValue(i), list.getVal(DOH), item.getFolderValue(i));
						} else {
							EmbeddedLink link = new EmbeddedLink(ics, item.getStringValue(i));
							newItem.addValue(link.Replicate(replicate), item.getOrdinalValue(i));
						}
					} else
						// if attribute value is blob, need to copy the bytes
						if (item.isURL()) {
							// Blob bytes are copied into a new temporary file, so the copy does
							// not share the source's file.
							newItem.addValue(item.getStringValue(i), item.getOrdinalValue(i), copyFile(item.getFileValue(i)), item
									.getFolderValue(i));
						} else if (ai != null && ai.getType() == 8) {
							// asset-valued attribute: map to the replicated asset id
							newItem.addValue(ComplexAsset.mapAssetID(ai.getAssetType(), item.getStringValue(i), replicate), item
									.getOrdinalValue(i));

						} else // simple attribute uses the same value
							newItem.addValue(item.getStringValue(i), item.getOrdinalValue(i));
				}// next attribute value
				// The item is stored only after all its values are built, so a failure leaves that
				// attribute out.
				attributes.setAttribute(newItem);
			}// try
			catch (AssetException e) {
				// An AssetException passes through unchanged; any other failure, such as a file
				// I/O error, is logged, sets errno -13050 and is rethrown as an AssetException.
				throw e;
			} catch (Exception e) {
				getLog().error("Exception copying file", e);
				ics.SetErrno(-13050);
				throw new AssetException("File copy failed", false);
			}
		}
	}

	/**
	 * Streams the input into a new temporary file in MAX_COPY chunks and returns a BLOB-file FTVAL
	 * that points at that file's absolute path. The input stream is closed even if the temporary
	 * file cannot be created.
	 */
	protected static FTVAL copyFile(FTVAL input) throws Exception {
		FTVAL val;

		InputStream is = input.getStream();

		try {
			File file = Utilities.createTempFile(true);
			String outputFile = file.getAbsolutePath();

			OutputStream os = null;

			try {
				os = new FileOutputStream(file);

				byte[] data = new byte[MAX_COPY];
				int amt;

				while (true) {
					amt = is.read(data);

					if (amt == -1)
						break;
					os.write(data, 0, amt);
				}
				FTValList list = new FTValList();
				list.setValBLOBFile(DOH, outputFile);
				val = list.getVal(DOH);
			} finally {
				if (os != null) {
					os.close();
				}
			}
		} finally {
			is.close();
		}
		return val;
	}

	/**
	 * Node data is written after the superclass data, and the matching read methods below consume
	 * it in the same order.
	 */
	@Override
	public void writeBinaryObject(ObjectOutputStream x)

	throws IOException {
		super.writeBinaryObject(x);
		// write my member data
		if (m_oNode != null)
			m_oNode.writeBinaryObject(x);

	}

	@Override
	public void readBinaryObject(ObjectInputStream x)

	throws Exception {
		super.readBinaryObject(x);
		// read my member data
		if (m_oNode != null)
			m_oNode.readBinaryObject(x);

	}

	@Override
	public void writeBinaryObject(ObjectOutputStream x, boolean fileNameOnly)

	throws IOException {
		super.writeBinaryObject(x, fileNameOnly);
		// write my member data
		if (m_oNode != null)
			m_oNode.writeBinaryObject(x);

	}

	@Override
	public void readBinaryObject(ObjectInputStream x, boolean fileNameOnly)

	throws Exception {
		super.readBinaryObject(x, fileNameOnly);
		// read my member data
		if (m_oNode != null)
			m_oNode.readBinaryObject(x);

	}

	/**
	 * Attaches the persisted site plan node to this page and returns 0 on every path. Without an
	 * object id, there is nothing to look up.
	 */
	public int ReadNode(ICS ics) {

		// Loads the site plan node

		// Use the Object Id and nstorage of this object to Lookup any
		// attached SPT nodes
		AssetType type = this.getAssetType(ics);
		Long lNodeId = null;

		if (GetObjectId() == null)
			return 0;

		// Lookup the node;
		IList iNodeList = SitePlanNode.Lookup(ics, type.getStorageName(), GetObjectId(), GetObjectVersion());

		// The node id is taken from the list's current row and read into the existing node object.
		// A missing "nid" column leaves the page unattached.
		if (iNodeList != null) {
			try {
				String sNodeId = iNodeList.getValue("nid");
				lNodeId = TextTo.aLong(sNodeId);

				// Read the node
				if (lNodeId != null) {
					m_oNode.Read(ics, lNodeId);
				}
			} catch (NoSuchFieldException e) {
				// Ignore we'll just proceed unattached
			}

			ics.RegisterList(iNodeList.getName(), null);

		}

		// Clear any voided page objects
		if ((lNodeId == null) && ("VO".equals(this.get("status")))) {
			// A voided page with no node loses its node entirely and its error code is cleared; a
			// later saveSitePlan then returns -12015.
			m_oNode = null;
			ErrorCode.Clear(ics);

		}

		return 0;
	}

	/**
	 * Detaches this page's subtree: it unplaces the children, re-parents the node to the ancestor
	 * row chosen by moveToRow(-2, 0) on the node path, renames the code to "Void" and saves.
	 */
	public void removeFromSitePlan(ICS ics) {

		if (m_oNode != null) {

			// Unplace all children
			m_oNode.UnplaceAllChildren(ics);

			// Find the nearest remaining ancestor
			SitePlanNode parent = null;
			IList hierarchy = m_oNode.NodePath(ics);
			if (hierarchy != null && hierarchy.hasData()) {
				// The node path is also released after use whenever it is non-null.
				hierarchy.moveToRow(-2, 0);
				parent = new SitePlanNode(ics, hierarchy);
				if (parent != null)
					m_oNode.SetParent(parent);
			}
			if (hierarchy != null)
				ics.RegisterList(hierarchy.getName(), null);

			// Create a fake path
			m_oNode.SetNodeCode("Void");

			m_oNode.Save(ics);

			// Error -111 from the save is cleared, so the caller sees no error for it.
			if (ErrorCode.Get(ics) == -111) {
				ErrorCode.Clear(ics);
			}

		}

	}

	// ********************************************************
	// Population Method NativeAttribute
	// ********************************************************

	public void setNativeAttributes(ICS ics, IListBasic attributeList, IBlobService blobservice, boolean lazyRead)
			throws AssetException, NoSuchFieldException {

		this.attributes.readNative(ics, attributeList, blobservice, lazyRead);

	}

	// ********************************************************
	// Population Methods
	// ********************************************************

	@Override
	public void setAttribute(String attributeAssetID, IListBasic attributeValues) throws NoSuchFieldException {
		this.attributes.set(null, attributeAssetID, attributeValues);
	}

	@Override
	public void setCgiAttribute(ICS ics, String attributeAssetID, IList attributeValues) throws NoSuchFieldException {
		this.attributes.setCgi(ics, null, attributeAssetID, attributeValues);

	}

	// ********************************************************
	// Persistence Methods
	// ********************************************************

	@Override
	public void gather(ICS ics, String sPrefix, boolean excludeFlag, FTValList attrs) {
		super.gather(ics, sPrefix, excludeFlag, attrs);
		// Field gathering is left to the superclass; here only the attributes defined by the
		// page's template in the type column are read. With no template id, no attributes are
		// gathered.
		String fullPrefix = sPrefix + COLON;

		try {
			String typeAssetID = get(PageManager.typeColumn);
			if (typeAssetID != null && typeAssetID.length() > 0) {
				// Primary attributes use names "Attribute_" + name with a null filter.
				IList allAttributes = ((PageManager) this.assetManager).getAttributeInfo(typeAssetID);
				// do the plain attributes
				this.gatherAttributes(allAttributes, ics, fullPrefix, excludeFlag, attrs, "Attribute_", null);

				// Each derived filter uses "DAttribute_" + filter + name, with no separator; for
				// example, filter F and name title give "DAttribute_Ftitle". Exceptions are logged
				// and swallowed, so attributes already gathered remain.
				IFilterInfo info = ((PageManager) this.assetManager).getDerivedInfo(typeAssetID);
				Enumeration filters = info.getFilters();
				while (filters.hasMoreElements()) {
					String filter = (String) filters.nextElement();
					allAttributes = info.getAttributeInfo(filter);
					if (allAttributes != null) {
						this.gatherAttributes(allAttributes, ics, fullPrefix, excludeFlag, attrs, "DAttribute_" + filter, filter);
					}
				}
			}

		} catch (NoSuchFieldException ex) {
			getLog().error("Exception gathering page attributes", ex);
		} catch (AssetException ex) {
			getLog().error("Exception gathering page attributes", ex);
		}
	}

	protected void gatherAttributes(IList allAttributes, ICS ics, String fullPrefix, boolean excludeFlag, FTValList attrs, String attrPrefix,
			String filter) throws NoSuchFieldException {
		// Visits definition rows while moveToRow(3, i + 1) succeeds, with i + 1 = 1, 2 and so on,
		// so an empty list gathers nothing.
		for (int i = 0; allAttributes.moveToRow(3, i + 1); ++i) {
			String attrid = allAttributes.getValue("assetid");
			String attrname = allAttributes.getValue("name");
			String metaName = attrPrefix + attrname;
			// support excludeFlag
			if (this.isAttrEnabled(attrs, excludeFlag, metaName)) {
				// Builds the value description from the row's columns; its type decides how the
				// value is read, and it also reports whether there are several values and whether
				// ordinals are used.
				ValueData vd = new ValueData(attrid, allAttributes.getValue("type"), allAttributes.getValue("externalid"), allAttributes
						.getValue("externaltable"), allAttributes.getValue("externalcolumn"), allAttributes.getValue("storage"), allAttributes
						.getValue("editing"), allAttributes.getValue("valuestyle"), allAttributes.getValue("upload"), allAttributes
						.getValue("assettypename"), allAttributes.getValue("enginename"), allAttributes.getValue("charsetname"), allAttributes
						.getValue("contenttype"), allAttributes.getValue("diffmethod"), allAttributes.getValue("diffconv"), allAttributes
						.getValue("diffpres"), allAttributes.getValue("searchconv"), allAttributes.getValue("embedtype"), allAttributes
						.getValue("deptype"));
				this.gatherMetaAttribute(ics, fullPrefix + metaName, attrid, vd, filter);
			}
		}
	}

	private void gatherMetaAttribute(ICS ics, String prefix, String attrid, ValueData vd, String filter)

	throws NumberFormatException {

		if (vd.isMultiple())
			this.gatherArrayAttribute(ics, prefix, attrid, vd, filter);
		else {
			this.gatherScalarAttribute(ics, prefix, attrid, vd, filter);
		}

	}

	private void gatherArrayAttribute(ICS ics, String prefix, String attrid, ValueData vd, String filter)

	throws NumberFormatException {

		prefix += COLON;
		// The number of values comes from prefix:Total. A missing or non-numeric Total throws
		// NumberFormatException, which the method declares.
		int count = Integer.parseInt(ics.GetVar(prefix + "Total"));
		int type = vd.getType();

		// make attribute; types 7 and 9 hold file values
		NewAttributeItemFolderC item = new NewAttributeItemFolderC(attrid, filter, count, type == 7 || type == 9);

		// Value i is read from prefix:i; for example, Total "2" reads ":0" and ":1". Missing
		// values are stored as empty strings, and the item is stored regardless.
		for (int i = 0; i < count; ++i) {
			gatherAttributeInstance(ics, prefix + i, item, i, vd);
		}
		this.attributes.setAttribute(item);
	}

	private void gatherScalarAttribute(ICS ics, String prefix, String attrid, ValueData vd, String filter) {
		int type = vd.getType();
		// make attribute; types 7 and 9 hold file values
		NewAttributeItemFolderC item = new NewAttributeItemFolderC(attrid, filter, 1, type == 7 || type == 9);
		// only set attribute if a value exists
		if (this.gatherAttributeInstance(ics, prefix, item, 0, vd)) {
			// A scalar is stored only when its variable was present; otherwise any value already
			// in memory is deleted, so a field removed from the form clears it.
			this.attributes.setAttribute(item);
		} else {
			// In case attribute was removed from the form, clear it in
			// memory
			this.attributes.delete(filter, attrid);
		}
	}

	private boolean gatherAttributeInstance(ICS ics, String prefix, NewAttributeItemFolderC item, int index, ValueData vd) {

		boolean useOrdinals = vd.useOrdinals();
		if (useOrdinals) {
			prefix += COLON;
			// A missing ordinal variable becomes "", and the value itself is read from
			// prefix:data.
			String ordinalvalue = ics.GetVar(prefix + ORDINAL);
			if (ordinalvalue == null)
				ordinalvalue = "";

			return this.gatherBaseAttributeInstance(ics, prefix + DATA, item, index, vd, ordinalvalue);
		}

		return this.gatherBaseAttributeInstance(ics, prefix, item, index, vd, "");

	}

	private boolean gatherBaseAttributeInstance(ICS ics, String prefix, NewAttributeItemFolderC item, int index, ValueData vd,
			String ordinalvalue) {
		int type = vd.getType();
		String strvalue;
		FTVAL filevalue;
		// Starts as true, so a file delete flag or an unlisted type returns true with no value
		// added. A scalar caller then stores an item with zero values.
		boolean foundData = true;

		switch (type) {

		case 1:
		case 2:
		case 3:
		case 4:
		case 5:
		case 6:
			// Types 1 to 6 and type 8 are read from one string variable. A missing variable adds
			// "" and reports no data.
			strvalue = ics.GetVar(prefix);
			if (strvalue == null) {
				strvalue = "";
				foundData = false;
			}

			item.addValue(strvalue, ordinalvalue);
			break;

		case 7:
		case 9:
			// check whether the delete flag is set
			// if yes, don't read in the file submitted for this attribute
			if (ics.GetVar("_DEL_" + prefix) != null) {
				// The delete flag is read from the variable "_DEL_" + prefix and skips the upload,
				// so no file value is added.
				break;
			}

			// A file value has three parts: its name in prefix_file, its folder in prefix_folder
			// and its bytes in the CGI value prefix.
			strvalue = ics.GetVar(prefix + "_file");
			if (strvalue == null)
				strvalue = "";
			String foldervalue = ics.GetVar(prefix + "_folder");
			if (foldervalue == null)
				foldervalue = "";
			filevalue = ics.GetCgi(prefix);
			if (filevalue == null) {
				foundData = false;
				FTValList list = new FTValList();
				// A missing upload is stored as an empty blob and reported as no data.
				list.setValBLOB(DOH, new byte[0]);
				filevalue = list.getVal(DOH);
			}
			item.addValue(strvalue, ordinalvalue, filevalue, foldervalue);
			break;

		case 8:
			strvalue = ics.GetVar(prefix);
			if (strvalue == null) {
				strvalue = "";
				foundData = false;
			}
			item.addValue(strvalue, ordinalvalue);
			break;
		}
		return foundData;
	}

	@Override
	public void scatter(ICS ics, String sPrefix, boolean excludeFlag, FTValList attrs) {
		super.scatter(ics, sPrefix, excludeFlag, attrs);

		String fullPrefix = sPrefix + COLON;
		String tempColumn = PageManager.typeColumn;

		// When the type column is enabled, its variable is paired with a "_type" variable naming
		// PageDefinition.
		if (isAttrEnabled(attrs, excludeFlag, tempColumn))
			ics.SetVar(fullPrefix + tempColumn + "_type", "PageDefinition");

		try {
			// Mirrors gather, using the same variable names for primary and derived attributes.
			// Any exception is logged, and whatever was already written stays.
			String typeAssetID = get(tempColumn);
			if (typeAssetID != null && typeAssetID.length() > 0) {
				IList allAttributes = ((PageManager) this.assetManager).getAttributeInfo(typeAssetID);
				// do the plain attributes
				this.scatterAttributes(allAttributes, ics, fullPrefix, excludeFlag, attrs, "Attribute_", null);

				IFilterInfo info = ((PageManager) this.assetManager).getDerivedInfo(typeAssetID);
				Enumeration filters = info.getFilters();
				while (filters.hasMoreElements()) {
					String filter = (String) filters.nextElement();
					allAttributes = info.getAttributeInfo(filter);
					if (allAttributes != null) {
						this.scatterAttributes(allAttributes, ics, fullPrefix, excludeFlag, attrs, "DAttribute_" + filter, filter);
					}
				}
			}
		} catch (Exception ex) {
			getLog().error("Exception scattering page attributes", ex);
		}
	}

	protected void scatterAttributes(IList allAttributes, ICS ics, String fullPrefix, boolean excludeFlag, FTValList attrs, String attrPrefix,
			String filter) throws NoSuchFieldException {
		for (int i = 0; allAttributes.moveToRow(3, i + 1); ++i) {
			String attrid = allAttributes.getValue("assetid");
			String attrname = allAttributes.getValue("name");
			String metaName = attrPrefix + attrname;
			// support excludeFlag
			if (this.isAttrEnabled(attrs, excludeFlag, metaName)) {
				ValueData vd = new ValueData(attrid, allAttributes.getValue("type"), allAttributes.getValue("externalid"), allAttributes
						.getValue("externaltable"), allAttributes.getValue("externalcolumn"), allAttributes.getValue("storage"), allAttributes
						.getValue("editing"), allAttributes.getValue("valuestyle"), allAttributes.getValue("upload"), allAttributes
						.getValue("assettypename"), allAttributes.getValue("enginename"), allAttributes.getValue("charsetname"), allAttributes
						.getValue("contenttype"), allAttributes.getValue("diffmethod"), allAttributes.getValue("diffconv"), allAttributes
						.getValue("diffpres"), allAttributes.getValue("searchconv"), allAttributes.getValue("embedtype"), allAttributes
						.getValue("deptype"));
				this.scatterMetaAttribute(ics, fullPrefix + metaName, attrid, vd, filter);
			}
		}
	}

	private void scatterMetaAttribute(ICS ics, String prefix, String attrid, ValueData vd, String filter)

	throws NumberFormatException {

		if (vd.isMultiple())
			this.scatterArrayAttribute(ics, prefix, attrid, vd, filter);
		else {
			this.scatterScalarAttribute(ics, prefix, attrid, vd, filter);
		}

	}

	private void scatterArrayAttribute(ICS ics, String prefix, String attrid, ValueData vd, String filter) {

		// Writes prefix:Total as the item's value count, "0" when there is no item, and then one
		// variable set per value at prefix:i.
		NewAttributeItemFolderC item = this.attributes.getAttribute(filter, attrid);
		int count = 0;
		if (item != null) {
			count = item.countValues();
		}

		prefix += COLON;
		ics.SetVar(prefix + "Total", Integer.toString(count));
		for (int i = 0; i < count; ++i) {
			scatterAttributeInstance(ics, prefix + i, item, i, vd);
		}
	}

	private void scatterScalarAttribute(ICS ics, String prefix, String attrid, ValueData vd, String filter) {
		vd.getType();
		NewAttributeItemFolderC item = this.attributes.getAttribute(filter, attrid);
		// An item with no values is treated as absent, and for an absent scalar no variable is
		// written.
		if (item != null && item.countValues() == 0) {
			item = null;
		}
		if (item != null)
			this.scatterAttributeInstance(ics, prefix, item, 0, vd);

	}

	private void scatterAttributeInstance(ICS ics, String prefix, NewAttributeItemFolderC item, int index, ValueData vd) {

		boolean useOrdinals = vd.useOrdinals();
		if (useOrdinals) {
			prefix += COLON;
			String ordinalvalue;
			if (item == null) {
				ordinalvalue = "";
			} else {
				ordinalvalue = item.getOrdinalValue(index);
			}
			// The ordinal variable is written before the value, which goes to prefix:data,
			// matching gatherAttributeInstance.
			ics.SetVar(prefix + ORDINAL, ordinalvalue);

			this.scatterBaseAttributeInstance(ics, prefix + DATA, item, index, vd);
		} else
			this.scatterBaseAttributeInstance(ics, prefix, item, index, vd);
	}

	private void scatterBaseAttributeInstance(ICS ics, String prefix, NewAttributeItemFolderC item, int index, ValueData vd) {

		// When the item is null, each type writes a default: "" for types 1 and 6, "0" for types
		// 2, 3 and 5, "0.00" for type 4, empty file parts for types 7 and 9, and an empty id and
		// type for type 8.
		int type = vd.getType();

		switch (type) {

		case 1:
		case 6:
			if (item == null) {
				ics.SetVar(prefix, "");
			} else
				ics.SetVar(prefix, item.getStringValue(index));
			break;

		case 2:
			if (item == null) {
				ics.SetVar(prefix, "0");
			} else
				ics.SetVar(prefix, item.getStringValue(index));
			break;

		case 3:
			if (item == null) {
				ics.SetVar(prefix, "0");
			} else
				ics.SetVar(prefix, item.getStringValue(index));
			break;

		case 4:
			if (item == null) {
				ics.SetVar(prefix, "0.00");
			} else
				ics.SetVar(prefix, item.getStringValue(index));
			break;

		case 5:
			if (item == null) {
				ics.SetVar(prefix, "0");
			} else
				ics.SetVar(prefix, item.getStringValue(index));
			break;

		case 7:
		case 9:
			if (item == null) {
				ics.SetVar(prefix + "_file", "");
				ics.SetVar(prefix + "_folder", "");
				FTValList list = new FTValList();
				// Builds an empty byte value to place in the variable when there is no file.
				list.setVal(DOH, 65, new byte[0]);
				ics.SetVar(prefix, list.getVal(DOH));
			} else {
				ics.SetVar(prefix + "_file", item.getStringValue(index));
				ics.SetVar(prefix + "_folder", item.getFolderValue(index));

				// The file FTVAL itself is placed in the variable, next to its name and folder
				// strings.
				ics.SetVar(prefix, item.getFileValue(index));
			}
			break;

		case 8:
			if (item == null) {
				ics.SetVar(prefix, "");
				ics.SetVar(prefix + "_type", "");
			} else {
				ics.SetVar(prefix, item.getStringValue(index));
				// Asset values also write the attribute's asset type to prefix_type.
				ics.SetVar(prefix + "_type", vd.getAssetType());
			}
			break;
		}
	}

	@Override
	public void setTemplateAssetID(String templateAssetID) {

		// The template id shares the type column with the subtype id, so setting one replaces the
		// other.
		this.set(((PageManager) this.assetManager).getTypeColumn(), templateAssetID);

	}

	@Override
	public String getTemplateAssetID() {

		return this.get(((PageManager) this.assetManager).getTypeColumn());

	}

	/**
	 * Adds every child node's object to the list as a dependency of type 0. A missing node adds
	 * nothing.
	 */
	public void getSitePlanPubDependencies(ICS ics, AssetList list) {
		if (m_oNode != null) {
			IList subpages = m_oNode.Children(ics, null, null, null, null, null);
			list.add(ics, subpages, ApprovedAssetDependencies.depTypeToString(0), getAssetType(ics));
			// Error -111 from the child lookup is cleared so that it is not reported as a failure.
			if (ErrorCode.Get(ics) == -111) {
				ErrorCode.Clear(ics);
			}
			if (subpages != null) {
				// The error code is saved and restored around the release of the list, so
				// releasing it cannot change what the caller sees.
				int err = ErrorCode.Get(ics);
				ics.RegisterList(subpages.getName(), null);
				ErrorCode.Set(ics, err);
			}
		}
	}

	@Override
	public String getAssetTypeName() {
		// Returns "Page" even when the instance was built with another type name through the
		// protected constructors.
		return "Page";
	}

	@Override
	public String getGroupTypeName() {
		return null;
	}

	@Override
	public IListBasic getMergedAttribute(String attributeAssetID) {

		// this just gets the main thing
		return this.attributes.getMerged(attributeAssetID);

	}

	@Override
	public IList getParentAssetIDs() {

		return null;

	}

	@Override
	public void addDerivedGroupParent(String filterID, String groupAssetID) {

		// nothing

	}

	public void addDerivedDataValue(String filterID, String attributeID, String value) {

		// An empty ordinal is used when none is given.
		this.addDerivedDataValue(filterID, attributeID, value, "");

	}

	public void addDerivedDataValue(String filterId, String attributeAssetID, IListBasic attributeValues) throws NoSuchFieldException {
		// Replaces the values of one attribute under the given filter, just as setAttribute does
		// with a null filter.
		this.attributes.set(filterId, attributeAssetID, attributeValues);
	}

	@Override
	public void addDerivedDataValue(String filterID, String attributeID, String value, String ordinal) {

		this.attributes.addAttribute(filterID, attributeID, value, ordinal);

	}

	@Override
	public void addDerivedDataValue(String filterID, String attributeID, String file, byte[] value) {

		this.addDerivedDataValue(filterID, attributeID, file, value, "");

	}

	public void addDerivedDataValue(String filterID, String attributeID, String file, byte[] value, String folder) {
		// The overloads without an ordinal or folder pass "", and all of them reach one of the two
		// folder addAttribute calls.
		this.addDerivedDataValue(filterID, attributeID, file, "", value, folder);
	}

	@Override
	public void addDerivedDataValue(String filterID, String attributeID, String file, String ordinal, byte[] value, String folder) {

		FTValList list = new FTValList();
		// Wraps the raw bytes as a BLOB FTVAL so byte-array values follow the same path as FTVAL
		// values.
		list.setValBLOB(DOH, value);
		this.addDerivedDataValue(filterID, attributeID, file, ordinal, list.getVal(DOH), folder);

	}

	@Override
	public void addDerivedDataValue(String filterID, String attributeID, String file, FTVAL value) {

		this.addDerivedDataValue(filterID, attributeID, file, value, "");

	}

	public void addDerivedDataValue(String filterID, String attributeID, String file, FTVAL value, String folder) {
		this.addDerivedDataValue(filterID, attributeID, file, "", value, folder);
	}

	@Override
	public void addDerivedDataValue(String filterID, String attributeID, String file, String ordinal, FTVAL value, String folder) {

		this.attributes.addAttribute(filterID, attributeID, file, ordinal, value, folder);

	}

	@Override
	public void addDerivedRelationship(String filterID, String relID, String assetType, String assetID, double confidence) {

		// nothing

	}

	/**
	 * Removes only the derived per-filter values; the primary attributes stay.
	 */
	public void clearDerivedValues() {

		this.attributes.clearDerived();

	}

}
