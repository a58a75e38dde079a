package com.zalralix.gator.commercecontext;

import COM.FutureTense.Interfaces.FTValList;
import COM.FutureTense.Interfaces.ICS;
import COM.FutureTense.Interfaces.IList;

import com.fatwire.assetapi.common.AssetAccessException;
import com.fatwire.assetapi.common.AssetNotExistException;
import com.fatwire.assetapi.data.AssetData;
import com.fatwire.assetapi.data.AssetDataImpl;
import com.fatwire.assetapi.data.AssetDataManager;
import com.fatwire.assetapi.data.AssetDataManagerImpl;
import com.fatwire.assetapi.data.AssetId;
import com.fatwire.assetapi.data.AttributeData;
import com.fatwire.assetapi.data.BasicAssetDataReadStrategy;
import com.fatwire.assetapi.def.AttributeTypeEnum;
import com.zalralix.assetframework.common.AssetList;
import com.zalralix.assetframework.common.SingleStringList;
import com.zalralix.assetframework.complexasset.ComplexAsset;
import com.zalralix.assetframework.interfaces.AssetTypeManagerFactory;
import com.zalralix.assetframework.interfaces.IAssetManager;
import com.zalralix.assetframework.interfaces.IAssetTypeManager;
import com.zalralix.assetframework.interfaces.IQueryListHash;
import com.zalralix.assetframework.interfaces.ITypedQueryList;
import com.zalralix.assetframework.interfaces.TypedQueryListFactory;
import com.zalralix.basic.common.BetterSimpleQuery;
import com.zalralix.basic.interfaces.AssetException;
import com.zalralix.basic.interfaces.CompositeString;
import com.zalralix.basic.interfaces.CompositeStringBuffer;
import com.zalralix.basic.interfaces.IListObject;
import com.zalralix.basic.interfaces.IQueryList;
import com.zalralix.basic.interfaces.ListObjectFactory;
import com.zalralix.basic.interfaces.QueryListFactory;
import com.zalralix.gator.interfaces.ICart;
import com.zalralix.gator.interfaces.ICommerceContext;
import com.zalralix.gator.interfaces.IGroupableAssetManager;
import com.zalralix.gator.interfaces.IPromotionManager;
import com.zalralix.gator.interfaces.IRatedAssetManager;
import com.zalralix.gator.interfaces.IRelationshipManager;
import com.zalralix.gator.interfaces.IScalarDatumManager;
import com.zalralix.gator.interfaces.ISegmentManager;
import com.zalralix.gator.nvobject.NVObject;
import com.zalralix.gator.relationships.RelationshipInstance;
import com.zalralix.gator.ruleobjects.Cart;
import com.zalralix.gator.ruleobjects.CartDiscounts;
import com.zalralix.gator.ruleobjects.EffectivePromotions;
import com.zalralix.gator.ruleobjects.EffectiveSegments;
import com.zalralix.gator.ruleobjects.RatingResults;
import com.zalralix.gator.ruleobjects.UtilObject;
import com.zalralix.gator.util.Properties;
import com.zalralix.visitor.interfaces.IAttributeValue;
import com.zalralix.visitor.interfaces.INameValueIterator;
import com.zalralix.visitor.interfaces.IObjectRegistry;
import com.zalralix.visitor.interfaces.IRuleSetDef;
import com.zalralix.visitor.interfaces.ISessionManager;
import com.zalralix.visitor.interfaces.IVisitor;
import com.zalralix.visitor.interfaces.IVisitorDataConnection;
import com.zalralix.visitor.interfaces.IVisitorObject;
import com.zalralix.visitor.interfaces.ObjectRegistryFactory;
import com.zalralix.visitor.interfaces.RuleSetDefFactory;
import com.zalralix.visitor.interfaces.RulesetMap;
import com.zalralix.visitor.interfaces.SessionManagerFactory;
import com.zalralix.visitor.interfaces.VisitorDataFactory;
import com.zalralix.visitor.interfaces.VisitorObjectFactory;
import com.zalralix.visitor.objects.Factory;
import com.zalralix.xcelerate.asset.Asset;
import com.zalralix.xcelerate.asset.AssetIdImpl;
import com.zalralix.xcelerate.asset.DependentAsset;
import com.zalralix.xcelerate.common.AssetRatingManager;
import com.zalralix.xcelerate.common.AssetRatingValues;
import com.zalralix.xcelerate.util.RatableUtil;
import com.sigmadynamics.client.IntegrationPointRequestInterface;
import com.sigmadynamics.client.IntegrationPointResponseInterface;
import com.sigmadynamics.client.ResponseItemInterface;
import com.sigmadynamics.client.SDClientException;
import com.sigmadynamics.client.SDClientFactory;
import com.sigmadynamics.client.SDClientInterface;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class CommerceContext implements ICommerceContext {
    static final String INLINE_SERVICE_NAME = "rtd.inline.service.name";
    static final String RTD_URL = "rtd.host";
	private ICS ics;
	private IVisitorObject visitorObject=null;
	private IObjectRegistry objectRegistry=null;
	private IAssetTypeManager atm;
	private ISegmentManager segmentManager;
	private IPromotionManager promotionManager;
	private IRelationshipManager relationshipManager;
	private int segmentCutoff;
	private int promotionCutoff;
	private boolean segmentsSetup;
	private boolean promotionsSetup;
	static final Pattern rtdChoiceIdPattern = Pattern.compile("\\{(\\w+)\\}");
    // This is the largest number that we hand off to the ATM
	private static final int CHUNK_SIZE = 200;

	private static final String COMMERCE_ASSOCIATION = "Commerce";

	// Some hail-mary IDs for our objects
	private static final String EFFECTIVESEGMENTSCLASS = "com.zalralix.gator.ruleobjects.EffectiveSegments";
	private static final String EFFECTIVESEGMENTSID = "EffectiveSegments";
	private static final String EFFECTIVEPROMOTIONSCLASS = "com.zalralix.gator.ruleobjects.EffectivePromotions";
	private static final String EFFECTIVEPROMOTIONSID = "EffectivePromotions";
	private static final String CARICSLASS = "com.zalralix.gator.ruleobjects.Cart";
	private static final String CARTID = "Cart";
	private static final String CURRENTDATEID = "CurrentDate";
	private static final String CURRENTDATECLASS = "com.zalralix.gator.ruleobjects.CurrentDate";
	private static final String CARTDISCOUNICSLASS = "com.zalralix.gator.ruleobjects.CartDiscounts";
	private static final String CARTDISCOUNTID = "CartDiscounts";
	private static final String CURRENTUSER = "CurrentUser";
	private static final String COMMA = ",";
	private static final String COLON = ":";
	private static final String RTDENGINENAME = "rtd";
	private static final String SESSIONKEY = "sessionkey";
	private static final String RTDINFORMANT = "informant";
	private static final String RTDATTRIBUTES = "attributes";
	private static final String RTDASSETATTRIBUTES = "assetattributes";
	private static final String RTDADVISOR = "advisor";
	private static final String RTDCHOICEGENERATOR = "OpenMarket/Xcelerate/Util/MapAssetIdToRTDChoiceId";
	private static final String RTDCHOICEIDVARIABLE = "rtdChoiceId";
	private static final String ASSETTYPEVAR = "c";
	private static final String ASSETIDVAR = "cid";
    private static final String ASSETID = "assetid";
    private static final String ASSETTYPE = "assettype";
	private static final String RTDCHOICEIDPATTERNPROPERTY = "rtd.choiceId.pattern";
	private static final String RTDCHOICEIDPATTERNDEFAULT = "{" + ASSETTYPE + "}:{name} ({" + ASSETID + "})";

	/** the logger */
	protected static final Log log = LogFactory.getLog("com.fatwire.logging.cs.assetframework");

	/**
	 * Creates a new instance of CommerceContext
	 */
	public CommerceContext() {
		ics = null;
		atm = null;
		// Default cutoffs until setICS reads the configured values.
		segmentCutoff=100;
		promotionCutoff=100;
		segmentManager = null;
		promotionManager = null;
		relationshipManager = null;
		segmentsSetup=false;
		promotionsSetup=false;
	}

	// Get the Asset Type Manager
	private void setupATM() throws AssetException {
		if (atm != null)
			return;
		atm = AssetTypeManagerFactory.getATM(ics);
		if (atm == null) {
			ics.SetErrno(-13052);
			throw new AssetException("Can't locate asset type manager");
		}
	}

	// Find an otherwise uncached copy of the segment manager
	private void setupSegments() throws AssetException {
		if (segmentManager != null)
			return;
		setupATM();
		segmentManager = (ISegmentManager) atm.locateAssetManager("Segments");
	}

	// Find an otherwise uncached copy of the promotion manager
	private void setupPromotions() throws AssetException {
		if (promotionManager != null)
			return;
		setupATM();
		promotionManager = (IPromotionManager) atm.locateAssetManager("Promotions");
	}

	// Find an otherwise uncached copy of the relationship manager
	private void setupRelationships() throws AssetException {
		if (relationshipManager != null)
			return;
		setupATM();
		relationshipManager = (IRelationshipManager) atm.locateAssetManager("AdvCols");
	}

	/**
	 * Set ICS reference for use during processing
	 *
	 * @param ics
	 *            ICS reference
	 * @throws AssetException
	 *             if there's a problem getting anything needed from the
	 *             environment
	 */
	@Override
	public void setICS(ICS ics) throws AssetException {
		// Reset i.v.s to get new object rather than cached value
		this.ics = ics;
		// Cached managers belong to the previous ICS, so they are dropped and looked up again
		// lazily for this one.
		visitorObject = VisitorObjectFactory.getVisitorObject(ics);
		objectRegistry = ObjectRegistryFactory.getObjectRegistry(ics);
		atm = null;
		segmentManager = null;
		promotionManager = null;
		relationshipManager=null;

		try {
			// Both cutoffs are required properties. A missing or non-integer value is rethrown as
			// AssetException, and the cutoffs set before this call remain in effect.
			segmentCutoff = Integer.valueOf(Properties.getRequiredProperty(ics, "mwb.segmentcutoff"));
			promotionCutoff = Integer.valueOf(Properties.getRequiredProperty(ics, "mwb.promotioncutoff"));
		} catch (Exception e) {
			throw new AssetException("Can't obtain property values: " + e.getMessage());
		}
	}

	/**
	 *
	 * Sets up visiorObject if it doesn't already contain objects for this
	 * session..
	 *
	 *
	 * @throws AssetException
	 *             is thrown when there is difficulty obtaining a suitable set
	 *             if visitor objects
	 */
	@Override
	public void initializeIfNeeded() throws AssetException {
		boolean segmentSetupRequired=false;
		// The flags are recomputed from what the session already holds, because the same instance
		// can serve a new session after setICS.
		boolean promotionSetupRequired=false;

		segmentsSetup=false;
		promotionsSetup=false;

		if (visitorObject.find(EFFECTIVESEGMENTSID)!=null) segmentsSetup=true;
		if (visitorObject.find(EFFECTIVEPROMOTIONSID)!=null) promotionsSetup=true;
		// So disable autosave for this
		visitorObject.disableSave();
		try {
			if (!visitorObject.add(new UtilObject(ics)))
				throw new AssetException("Can't add utility object");
			if (visitorObject.addObjectID(CARTID, CARICSLASS)==null)
				throw new AssetException("Can't add current cart object");
			if (visitorObject.addObjectID(CARTDISCOUNTID, CARTDISCOUNICSLASS)==null)
				throw new AssetException("Can't add cart discount object");
			if (visitorObject.addObjectID(CURRENTDATEID, CURRENTDATECLASS)==null)
				throw new AssetException("Can't add current date object");
			// Publishes the visitor objects under the "Commerce" association after all of them
			// were added.
			objectRegistry.assertObjects(COMMERCE_ASSOCIATION, visitorObject);
		} catch (AssetException e) {
			ics.SetErrno(-13050);
			throw e;
		} catch (Exception e) {
			ics.SetErrno(-13050);
			throw new AssetException(e.getMessage());
		} finally {
			// Set autosave to what it used to be.
			if (!visitorObject.enableSave()) {
				ics.SetErrno(-13050);
				throw new AssetException("Couldn't write session info");
			}
		}
	}

	/**
	 * Ensures that session data is saved to the visitor data store.
	 *
	 * @throws Exception
	 *             if something bad happens saving the data
	 */
	@Override
	public void saveAll() throws Exception {
		// So disable autosave for this
		visitorObject.disableSave();
		try {
			if (!visitorObject.saveall())
				throw new Exception("Couldn't save visitor context");
		} catch (Exception e) {
			ics.SetErrno(-13050);
			throw e;
		} finally {
			// Set autosave to what it used to be.
			if (!visitorObject.enableSave()) {
				ics.SetErrno(-13050);
				throw new AssetException("Couldn't write session info");
			}
		}
	}

	/**
	 * Sets the rating used to consider a segment effective
	 *
	 * @param cutoff
	 *            the new rating cutoff value
	 *
	 */
	@Override
	public void setSegmentCutoff(int cutoff) {
		this.segmentCutoff = cutoff;
	}

	/**
	 * Sets the rating used to consider a promotion effective
	 *
	 * @param cutoff
	 *            the new rating cutoff value
	 *
	 */
	@Override
	public void setPromotionCutoff(int cutoff) {
		this.promotionCutoff = cutoff;
	}

	/**
	 * A null ruleset list is a no-op. Rows are identified by their "ruleid" column.
	 */
	private void LoadRulesets(IQueryList rules) throws NoSuchFieldException, AssetException {
		visitorObject.disableSave();
		try {
			if (rules != null)
				if (!visitorObject.addRulesets(rules, "ruleid", false))
					throw new AssetException("Something went wrong loading rulesets");
		} catch (AssetException e) {
			ics.SetErrno(-13050);
			throw e;
		} finally {
			if (!visitorObject.enableSave()) {
				ics.SetErrno(-13050);
				throw new AssetException("Couldn't write session info");
			}
		}
	}


	private EffectiveSegments getEffectiveSegmentsObject() throws AssetException {
		// Adds an empty effective segments object on first use without running any rules. Compare
		// makeSegmentsObjectExist, which runs the full computation.
		if (segmentsSetup==false) {
			// So disable autosave for this
			visitorObject.disableSave();
			try {
				if (visitorObject.addObjectID(EFFECTIVESEGMENTSID, EFFECTIVESEGMENTSCLASS)==null)
					throw new AssetException("Can't add effective segments object");
			} catch (AssetException e) {
				ics.SetErrno(-13050);
				throw e;
			} finally {
				// Set autosave to what it used to be.
				if (!visitorObject.enableSave()) {
					ics.SetErrno(-13050);
					throw new AssetException("Couldn't write session info");
				}
			}
			segmentsSetup=true;
		}
		return (EffectiveSegments) visitorObject.find(EFFECTIVESEGMENTSID);
	}

	private void makeSegmentsObjectExist() throws AssetException {
		// Only when the session does not hold the object yet is the full rule-based set computed,
		// so existing session state is not recalculated.
		if (segmentsSetup==false) {
			setupEffectiveSegments();
		}
	}

	private void makePromotionsObjectExist() throws AssetException {
		if (promotionsSetup==false) {
			setupEffectivePromotions();
		}
	}

	private EffectivePromotions getEffectivePromotionsObject() throws AssetException {
		if (promotionsSetup==false) {
			// So disable autosave for this
			visitorObject.disableSave();
			try {
				if (visitorObject.addObjectID(EFFECTIVEPROMOTIONSID, EFFECTIVEPROMOTIONSCLASS)==null)
					throw new AssetException("Can't add effective promotions object");
			} catch (AssetException e) {
				ics.SetErrno(-13050);
				throw e;
			} finally {
				if (!visitorObject.enableSave()) {
					ics.SetErrno(-13050);
					throw new AssetException("Couldn't write session info");
				}
			}
			promotionsSetup=true;
		}
		return (EffectivePromotions) visitorObject.find(EFFECTIVEPROMOTIONSID);
	}

	/**
	 * Sets the segments that are considered to be effective for the current
	 * session given the rating parameters, segments, and rulesets
	 */
	@Override
	public void setupEffectiveSegments() throws AssetException {
		setupEffectiveSegments((List<String>)null);
	}

	@Override
	public void setupEffectiveSegmentNames(String commaSepNames) throws AssetException {
		// Null or empty input clears the effective segments instead of computing them.
		if (commaSepNames == null || commaSepNames.isEmpty()) {
			clearEffectiveSegments();
			return;
		}
		// Names are split on commas only. Blank entries are skipped and the rest are trimmed
		// before lookup, so "A, B,,C" resolves A, B and C.
		List<String> segmentNames = _parseSegmentNames(commaSepNames);
		setupEffectiveSegmentNames(segmentNames);
	}
	@Override
	public void setupEffectiveSegmentNames(List<String> segNames) throws AssetException {
		// If none of the names resolve, the id list is empty and setupEffectiveSegments falls
		// through to the full rule-based computation, not to an empty set.
		List<String> segmentIDs = _toSegmentIDs(segNames);
		setupEffectiveSegments(segmentIDs);
	}

	@Override
	public void setupEffectiveSegments(List<String> segmentIDs) throws AssetException {
		setupSegments();
		if (segmentManager == null) {
			return;
		}
		// So disable autosave for this
		visitorObject.disableSave();
		try {
			EffectiveSegments es = getEffectiveSegmentsObject();
			IList segList = segmentManager.getAllSegments().getResults();

			// A caller-supplied list is filtered against all known segments without running any
			// rules. Ids that are not segments are dropped, and the stored order follows the
			// segment list rather than the input.
			if (segmentIDs != null && !segmentIDs.isEmpty()) {
				// Use the list of segmentIDs passed in and limit to just the ones with stored rules
				int matched = 0;
				for (int i = 0; segList.moveToRow(3, i+1); i++)
					if (segmentIDs.contains(segList.getValue("assetid")))
						matched++;
				AssetList al = new AssetList(matched);
				matched = 0;
				for (int i = 0; segList.moveToRow(3, i+1); i++) {
					String assetID = segList.getValue("assetid");
					if (segmentIDs.contains(assetID)) {
						al.setRow(matched++, assetID);
					}
				}
				es.set(al);
			} else {
				// Build a list of everything and go fetch objects from database
				int i;
				// The effective segments object is depending on all segments, so build up the
				// engine's list
				for (i = 0; segList.moveToRow(3, i+1); i++)
					AssertRatingObject(segmentManager.getAssetTypeName(), segList.getValue("assetid"));
				IQueryList rulesets = segmentManager.getRulesetIDs(null);
				LoadRulesets(rulesets);
				visitorObject.fireRules();

				// Now extract those with rating >= segmentcutoff
				int counter = 0;
				for (i = 0; segList.moveToRow(3, i+1); i++)
					if (GetRating(segmentManager.getAssetTypeName(), segList.getValue("assetid"), 0) >= segmentCutoff)
						counter++;
				AssetList al = new AssetList(counter);
				counter = 0;
				for (i = 0; segList.moveToRow(3, i+1); i++) {
					String assetID = segList.getValue("assetid");
					if (GetRating(segmentManager.getAssetTypeName(), assetID, 0) >= segmentCutoff)
						al.setRow(counter++, assetID);
				}

				es.set(al);
				// Fired again so rules that depend on the effective segments see the new set.
				visitorObject.fireRules();
			}
		} catch (NoSuchFieldException e) {
			ics.SetErrno(-13050);
			throw new AssetException("Missing fields: " + e.getMessage());
		} finally {
			// Set auto save to what it used to be.
			if (!visitorObject.enableSave()) {
				ics.SetErrno(-13050);
				throw new AssetException("Couldn't write session info");
			}
		}
	}

	public void clearEffectiveSegments() throws AssetException {
		setupSegments();
		if (segmentManager == null) {
			return;
		}
		// So disable autosave for this
		visitorObject.disableSave();
		try {
			EffectiveSegments es = getEffectiveSegmentsObject();
			AssetList al = new AssetList(0);
			es.set(al);
		} catch (NoSuchFieldException e) {
			ics.SetErrno(-13050);
			throw new AssetException("Missing fields: " + e.getMessage());
		} finally {
			// Set auto save to what it used to be.
			if (!visitorObject.enableSave()) {
				ics.SetErrno(-13050);
				throw new AssetException("Couldn't write session info");
			}
		}
	}




    /* (non-Javadoc)
     * @see com.zalralix.gator.interfaces.ICommerceContext#isUserInSegment(java.lang.String)
     */
    @Override
    public boolean isUserInSegment(String segmentId) throws AssetException {
    	setupSegments();
    	if (segmentManager == null) return false;

    	IQueryList rulesetsIDs = null;

    	try {
    		// Evaluates only this segment's rulesets, found by querying Segments_Extension for
    		// rows whose ownerid is the segment id. A non-numeric id fails in Long.parseLong and
    		// is rethrown as AssetException.
    		AssertRatingObject(segmentManager.getAssetTypeName(), segmentId);
    		// Query the rule records owned by this segment
    		String whereClause="";
    		int tid = 0;
    		CompositeString talias = new CompositeString(new CompositeStringBuffer().append("j").appendReference(tid));
    		CompositeString tablename = new CompositeString(new CompositeStringBuffer().append("Segments_Extension").append(" ").append(talias));
    		CompositeString taliasDot = new CompositeString(new CompositeStringBuffer().append(talias).append("."));
    		whereClause += taliasDot+"ownerid="+Long.parseLong(segmentId);

    		CompositeString where = new CompositeString(new CompositeStringBuffer().append(whereClause));
    		BetterSimpleQuery sq2 = new BetterSimpleQuery(false, tablename, where, tid + 1);
    		sq2.addColumn("ruleid", new CompositeString(new CompositeStringBuffer().append(taliasDot).append("rulesetid")));
    		sq2.addColumn("assetid", new CompositeString(new CompositeStringBuffer().append(taliasDot).append("ownerid")));
    		rulesetsIDs=QueryListFactory.makeQuery(ics,sq2, "Segments_Extension");
    		IQueryList rulesets = segmentManager.getRulesetIDs(rulesetsIDs);
    		LoadRulesets(rulesets);
    		visitorObject.fireRules();
    		EffectiveSegments es = getEffectiveSegmentsObject();
    		// Now extract those with rating >= segmentcutoff
    		int counter = 0;
    		if (GetRating(segmentManager.getAssetTypeName(), segmentId, 0) >= segmentCutoff)
    			counter++;
    		AssetList al = new AssetList(counter);
    		counter = 0;
    		String assetID = segmentId;
    		if (GetRating(segmentManager.getAssetTypeName(), assetID, 0) >= segmentCutoff)
    			al.setRow(counter++, assetID);
    		// Side effect: the session's effective segments are replaced by just this segment, or
    		// by an empty set when it falls below the cutoff.
    		es.set(al);
    		visitorObject.fireRules();
    		EffectiveSegments effectiveSegments = (EffectiveSegments) visitorObject.find(EFFECTIVESEGMENTSID);
    		return effectiveSegments.member(segmentId);
    	} catch (Exception e) {
    		throw new AssetException(e);
    	}
    }


	private List<String> _parseSegmentNames(String commaSepNames) throws AssetException {
		String[] names = commaSepNames.split(",");
		return Arrays.asList(names);
	}

	private List<String> _toSegmentIDs (List<String> segNames) throws AssetException {
		setupSegments();
		List<String> retval = new ArrayList<String>();
		// Unknown names are logged and left out, so the result can be shorter than the input or
		// empty.
		for (String name : segNames) {
			if (!name.isEmpty()) {
				String id = segmentManager.locate(name.trim());
				if (id != null)
					retval.add(id);
				else
					log.warn("Segment name could not be found and was ignored: " + name);
			}
		}
		return retval;
	}

	private String _toSegmentName (String segId) throws AssetException {
		setupSegments();
		return segmentManager.load(segId).getName();
	}

	/**
	 * Sets the promotions that are considered to be effective for the current
	 * session given the rating parameters, promotions, and rulesets
	 */
	@Override
	public void setupEffectivePromotions() throws AssetException {
		setupPromotions();
		if (promotionManager == null) return;
		// LocateRating dereferences the effective segments object for ratable types, so it must
		// exist before any promotion rating is read.
		makeSegmentsObjectExist();
		// So disable autosave for this
		visitorObject.disableSave();
		try {
			// Same rating procedure as for segments: assert an object per promotion, load all
			// promotion rulesets, fire, then count and fill against promotionCutoff.
			int i;
			// The effective promotions object is depending on all promotions, so build up the
			// engine's list
			IList segList = promotionManager.getAllPromotions().getResults();
			for (i = 0; segList.moveToRow(3, i+1); i++)
				AssertRatingObject(promotionManager.getAssetTypeName(), segList.getValue("assetid"));
			IQueryList rulesets = promotionManager.getRulesetIDs(null);
			LoadRulesets(rulesets);
			visitorObject.fireRules();

			// Now extract those with rating >= promoCutoff
			EffectivePromotions es = getEffectivePromotionsObject();
			int counter = 0;
			for (i = 0; segList.moveToRow(3, i+1); i++)
				if (GetRating(promotionManager.getAssetTypeName(), segList.getValue("assetid"), 0) >= this.promotionCutoff)
					counter++;
			AssetList al = new AssetList(counter);
			counter = 0;
			for (i = 0; segList.moveToRow(3, i+1); i++){
				String assetID = segList.getValue("assetid");
				if (GetRating(promotionManager.getAssetTypeName(), assetID, 0) >= this.promotionCutoff)
					al.setRow(counter++,  assetID);
			}

			es.set(al);
			visitorObject.fireRules();

		} catch (NoSuchFieldException e) {
			ics.SetErrno(-13050);
			throw new AssetException("Missing fields: " + e.getMessage());
		} finally {
			if (!visitorObject.enableSave()) {
				ics.SetErrno(-13050);
				throw new AssetException("Couldn't write session info");
			}
		}
	}

	@Override
	public IList getEffectiveSegments() throws AssetException {
		makeSegmentsObjectExist();
		EffectiveSegments es = (EffectiveSegments) getEffectiveSegmentsObject();
		if (es == null)
			return null;
		return es.get();
	}

	@Override
	public boolean verifyAdvColsDependency (long segmentId) throws AssetException
	{
		boolean depends = false;
		String dependentAdvCols = null;
		try {
			IAssetTypeManager assetTypeManager = AssetTypeManagerFactory.getATM(ics);
			IAssetManager assetManager = assetTypeManager.locateAssetManager("AdvCols");
			IList assetIdList = assetManager.getAllAssetList(null);
			// Stops at the first advanced collection that references the segment and publishes its
			// name in the ICS variable "<segmentId>:dependentAdvColsName".
			if (null != assetIdList && assetIdList.hasData())
			{
				for (int i=1; i <= assetIdList.numRows(); i++)
				{
					assetIdList.moveTo(i);
					String advColsID = assetIdList.getValue("assetid");
					ComplexAsset ca = assetManager.load(advColsID);
					RelationshipInstance pgi = (RelationshipInstance) ca;
					RulesetMap map = pgi.getSelectionRulesetMap();
					String ruleSet = ca.Get("selruleset");
					// parse the XML
					IRuleSetDef ruleSetDef = RuleSetDefFactory.make();
					String error = ruleSetDef.fromXML(ruleSet, ics);
					if (error != null) {
						ics.SetErrno(-13716);
						throw new AssetException("XML parse error: " + error);
					}
				    String encoding = ruleSetDef.getEncoding();
					NVObject nvobj = new NVObject();
					nvobj.setFromString(encoding);

					// The parsed ruleset encoding lists its segments as NUMSEGS keys SEGKEY0 ..
					// SEGKEY(n-1). Each key is looked up in the collection's selection ruleset
					// map.
					String numOfSegments = nvobj.getValue("NUMSEGS");
					if (numOfSegments != null)
					{
						for (int j=0; j < Integer.parseInt(numOfSegments); j++)
						{
							String segKey = nvobj.getValue("SEGKEY"+j);
							String segValue = map.getValue(segKey);
							// The segment id is taken as the text after the first ':'. A value
							// without ':' is used whole because indexOf returns -1.
							String segId = segValue.substring(segValue.indexOf(':')+1);
							if (segId.equals(String.valueOf(segmentId)))
							{
								dependentAdvCols = ca.Get("name");
								ics.SetVar(segmentId+":dependentAdvColsName", dependentAdvCols);
								depends = true;
								break;
							}
						}
					}
					if (depends)
						break;
				}
			}
			return depends;
		} catch (Exception e) {
			throw new AssetException(e);
		}
	}


	@Override
	public boolean verifySegmentDependency(long historyDefinitionId) throws AssetException
	{
		boolean depends = false;
		String dependentSegment = null;
		try {
			setupSegments();
			IList segList = segmentManager.getAllSegments().getResults();
			// Stops at the first segment whose dependencies include the history definition and
			// publishes its name in "<id>:dependentSegmentName".
			for (int i=0; segList.moveToRow(3, i+1); i++)
			{
				String segmentId = segList.getValue("assetid");
				ComplexAsset ca = segmentManager.load(segmentId);
				com.zalralix.xcelerate.asset.AssetList assetList = new com.zalralix.xcelerate.asset.AssetList(ics);
				segmentManager.getAssetDependencies(assetList, ca);
				for (Iterator listIterator = assetList.iterator(); listIterator.hasNext();) {
					DependentAsset asset = (DependentAsset)listIterator.next();
					if ((String.valueOf(historyDefinitionId)).equals(asset.getId().toString()))
					{
						dependentSegment = ca.Get("name");
						ics.SetVar(historyDefinitionId+":dependentSegmentName", dependentSegment);
						depends = true;
						break;
					}
				}
				if (depends)
					break;
			}
		return depends;
		} catch (Exception e) {
			throw new AssetException(e);
		}
	}

	@Override
	public IList getEffectivePromotions() throws AssetException {
		makePromotionsObjectExist();
		EffectivePromotions ep = (EffectivePromotions) getEffectivePromotionsObject();
		if (ep == null)
			return null;
		return ep.get();
	}

	private Cart getCartObject() {
		return (Cart) visitorObject.find(CARTID);
	}

	private CartDiscounts getCartDiscountsObject() {
		return (CartDiscounts) visitorObject.find(CARTDISCOUNTID);
	}

	/**
	 * Sets the current cart for this visitor.
	 *
	 * @param cart
	 *            the cart to store
	 */
	@Override
	public void setCurrentCart(ICart cart) {
		Cart contextCart = getCartObject();
		if (contextCart == null)
			return;
		visitorObject.disableSave();
		contextCart.setBackingObject(cart);
		// Rules fire right away so discount and promotion rules see the new cart.
		visitorObject.fireRules();
		visitorObject.enableSave();
	}

	/**
	 * return the current cart for this visitor. This is made a duplicate
	 * because we do not want to hand out our pointers that can be post cleared
	 *
	 * @return the current cart, or null if none was ever set
	 */
	@Override
	public ICart getCurrentCart() {
		Cart contextCart = getCartObject();
		if (contextCart == null)
			return null;
		// Returns a copy so callers cannot change the cart held in the session.
		return contextCart.getBackingObject().duplicate();
	}

	/**
	 * Get ratings for all assets in the queryList on the behalf of the current
	 * visitor. See getRatings(ITypedQueryList, int, Map<String, StringBuilder>) for
	 * details.
	 *
	 * @param aList
	 *            contains all the assets to get ratings for
	 * @param defaultRating
	 *            value to assume if there's no rating anywhere in the hierarchy
	 * @return list with all ratings
	 */
	@Override
	public ITypedQueryList getRatings(ITypedQueryList aList, int defaultRating) throws NoSuchFieldException, AssetException {
		return getRatings(aList, defaultRating, null);
	}

	/**
	 * Get ratings for all assets in the queryList on the behalf of the current
	 * visitor. Note that the ITypedQueryList consists of a number of asset
	 * types, some of which may be ratable (IRatedAssetManager) and some others
	 * may implement a grouping relationship (IGroupableAssetManager). We have to
	 * handle these cases differently.
	 *
	 *  We do this in several passes: 1. Split the ITypedQueryList into a query
	 * list per asset type 2. Make sure all the visitor objects are created for
	 * each asset 3. Process the rulesets for each object 4. Search
	 * recursively for all parents and store in a rating tree. 5. After each
	 * "generation" of parents is determined, use the ATM to get immediate
	 * parents of all of these guys 6. Process the tree at the end first to fill
	 * in the default ratings
	 *
	 * The output list is in the same order things came in
	 *
	 * @param aList
	 *            contains all the assets to get ratings for
	 * @param defaultRating
	 *            value to assume if there's no rating anywhere in the hierarchy
	 * @param reasons
	 *            if not null, receives a description of how each rating was reached
	 * @return list with all ratings
	 */
	@Override
	public ITypedQueryList getRatings(ITypedQueryList aList, int defaultRating, Map<String, StringBuilder> reasons) throws NoSuchFieldException, AssetException {

		setupATM();

		// So disable autosave for this
		visitorObject.disableSave();
		try {
			// Make sure basic visitor objects exist
			makeSegmentsObjectExist();
			makePromotionsObjectExist();

			// Create a new query list hash, merging the lists per asset type (ancestors included for groupable types)
			IQueryListHash qlh = aList.getQueryListHash();
			Enumeration e = qlh.getTypes();
			IQueryListHash newHash = TypedQueryListFactory.makeQueryListHash();
			while (e.hasMoreElements()) {
				String assetType = (String) e.nextElement();
				IQueryList ql = qlh.getList(assetType);
				IAssetManager am = atm.locateAssetManager(assetType);
				if (am != null && am instanceof IGroupableAssetManager) {
					IGroupableAssetManager gam = (IGroupableAssetManager) am;
					ITypedQueryList atList = gam.getAncestors(ql);
					IQueryListHash atqList = atList.getQueryListHash();
					Enumeration e2 = atqList.getTypes();
					while (e2.hasMoreElements()) {
						String mergeType = (String) e2.nextElement();
						IQueryList mergeql = atqList.getList(mergeType);
						IQueryList newql = newHash.getList(mergeType);
						if (newql == null) {
							newql = mergeql;
						} else
							newql = newql.merge(mergeql);
						newHash.add(mergeType, newql);
					}
				} else {
					IQueryList newql = newHash.getList(assetType);
					if (newql == null) {
						newql = ql;
					} else
						newql = newql.merge(ql);
					newHash.add(assetType, newql);
				}
			}
			// At this point all of the different types are in newHash. We need to run through all assets that can be rated and
			// make sure that any objects that are required are created and that the various rules are run to set rating values
			e = newHash.getTypes();
			while (e.hasMoreElements()) {
				String assetType = (String) e.nextElement();
				IAssetManager am = atm.locateAssetManager(assetType);
				if (am != null && am instanceof IRatedAssetManager) {
					IRatedAssetManager ram = (IRatedAssetManager) am;
					IQueryList ql = newHash.getList(assetType);
					// Rulesets are loaded before the rating objects are asserted, and rules fire
					// once for all types after the loop.
					LoadRulesets(ram.getRulesetIDs(ql));
					IList assets = ql.getResults();
					for (int i = 0; assets.moveToRow(3, i+1); i++) {
						String assetID = assets.getValue("assetid");
						AssertRatingObject(assetType, assetID);
					}
				}
			}
			visitorObject.fireRules();
		} finally {
			// Set autosave to what it used to be.
			if (!visitorObject.enableSave()) {
				ics.SetErrno(-13050);
				throw new AssetException("Couldn't write session info");
			}
		}

		// Now process the original list and add the parents of every groupable asset to the rating tree,
		// one generation at a time.

		IList inputList = aList.getQueryList().getResults();
		IList assetList = inputList;
		RatingTree rt = new RatingTree(assetList);
		// Now, keep looping until we don't have anything more to find
		while (assetList.hasData()) {

			// Create a typed query list from the incoming asset list
			ITypedQueryList tql = TypedQueryListFactory.makeGlobal("assettype", QueryListFactory.makeList(assetList));
			IQueryListHash qlh = tql.getQueryListHash();
			// Loop through the asset type in the current query list hash
			Enumeration enoom = qlh.getTypes();
			while (enoom.hasMoreElements()) {
				String thisType = (String) enoom.nextElement();
				IList thisItems = qlh.getList(thisType).getResults();
				IAssetManager am = atm.locateAssetManager(thisType);
				if (am != null && am instanceof IGroupableAssetManager) {
					IGroupableAssetManager gam = (IGroupableAssetManager) am;
					int numRows = thisItems.numRows();
					if (numRows <= CHUNK_SIZE) {
						IList parentList = gam.getImmediateParentIdentifiers(thisItems);
						rt.addParents(gam.getParentType(), parentList);
					} else {
						// Limit the number of asset identifiers handed off at once
						int counter = 0;
						// Sends full CHUNK_SIZE chunks while more than one chunk remains, then the
						// rest in one call. With 450 rows that is 200 at offset 0, 200 at offset
						// 200, then 50 at offset 400. With exactly 400 rows it is 200 at 0, then
						// the final 200 at 200.
						while (numRows - counter > CHUNK_SIZE) {
							transferChunk(gam, rt, thisItems, counter, CHUNK_SIZE);
							counter += CHUNK_SIZE;
						}
						transferChunk(gam, rt, thisItems, counter, numRows - counter);
					}
				}
			}

			// Now wipe out the list we just traversed using clearUndetermined and get those that are still
			// undetermined (the ones we just found)
			rt.clearUndetermined(assetList);
			assetList = rt.getUndeterminedElements();
		}

		// The rating tree is nicely populated from all of the parents. Need to zip through the original list, populating
		// default ratings if needed.
		AssetRatingList arl = new AssetRatingList(inputList.numRows());
		for (int i = 0; inputList.moveToRow(3, i+1); i++) {
			String assetType = inputList.getValue("assettype");
			String assetID = inputList.getValue("assetid");

			StringBuilder sb = null;
			if (reasons != null) {
				// Reasons are keyed "assettype:assetid". An existing builder is appended to, so
				// repeated calls accumulate text.
				String assetidStr = assetType + COLON + assetID;
				sb = reasons.get(assetidStr);
				if (null == sb) {
					sb = new StringBuilder();
					reasons.put(assetidStr, sb);
				}
			}
			int effectiveRating = calculateRating(rt, assetType, assetID, defaultRating, sb);

			arl.setRow(i, assetType, assetID, Integer.valueOf(effectiveRating));
		}

		return TypedQueryListFactory.makeGlobal("assettype", QueryListFactory.makeList(arl));
	}

	/**
	 * Copies rows counter+1 .. counter+size (IList rows are 1-based) into a single-column
	 * "assetid" list and records their immediate parents. The caller keeps counter+size within
	 * numRows.
	 */
	private static void transferChunk(IGroupableAssetManager gam, RatingTree rt, IList thisItems, int counter, int size) throws NoSuchFieldException, AssetException {
		SingleStringList ssl = new SingleStringList(size, "assetid");
		int i = 0;
		while (i < size) {
			thisItems.moveToRow(3, counter + i + 1);
			String assetID = thisItems.getValue("assetid");
			ssl.setRow(i++, assetID);
		}
		IList parentList = gam.getImmediateParentIdentifiers(ssl);
		rt.addParents(gam.getParentType(), parentList);
	}

	@Override
	public int calculateRating(RatingTree rt, String assetType, String assetID, int defaultRating, StringBuilder reason) {
		int r = rt.getRating(assetID);
		if (r == -1) {
			// It's not set yet. Figure out what it is
			int thisRating = LocateRating(assetType, assetID);
			if (thisRating == -1) {
				// No rating of its own, so fall back to the default
				thisRating = defaultRating;
				_logReason(assetType, assetID, defaultRating + "(default)", reason);
			} else {
				_logReason(assetType, assetID, "" + thisRating, reason);
			}
			Enumeration enoom = rt.getParents(assetID);
			RatingValue rv = new RatingValue();
			while (enoom.hasMoreElements()) {
				String parentID = (String) enoom.nextElement();
				String parentType = rt.getAssetType(parentID);
				// Parents are assessed before the asset's own rating. Walking the parents stops as
				// soon as addAssessment returns true.
				if (rv.addAssessment(calculateRating(rt, parentType, parentID, defaultRating, reason)))
					break;
			}
			rv.addAssessment(thisRating);
			r = rv.getRating(defaultRating);
			rt.setRating(assetID, r);
			return r;
		} else {
			_logReason(assetType, assetID, "" + r, reason);
			return r;
		}

	}
	private void _logReason(String type, String id, String rating, StringBuilder reason) {
		if (null != reason) {
			reason.append("\nRating for " + type + COLON + id + "=" + rating);
		}

	}

	private void AssertRatingObject(String assetType, String assetID) throws AssetException {
		boolean x = visitorObject.add(new RatingResults(assetType, assetID));
		if (!x) {
			ics.SetErrno(-13050);
			throw new AssetException("Can't add rating results object");
		}
	}

	private int LocateRating(String assetType, String assetID) {

		// -1 means "no rating", and callers fall back to a default on it.
		int ret = -1;
		// Ratable types take their rating from stored rating values, keyed by the names of the
		// session's effective segments. Other types read the RatingResults object the rules engine
		// filled in.
		if (RatableUtil.getInstance().isRatableAssetType(ics, assetType)) {
			EffectiveSegments es = (EffectiveSegments) visitorObject.find(EFFECTIVESEGMENTSID);
			IList segments = es.get();

			List<String> segNames = new ArrayList<String>();
			try {
				for (int i = 1; i <= segments.numRows(); i++) {
					segments.moveTo(i);
					segNames.add(_toSegmentName(segments.getValue(ASSETID)));
				}
			} catch (AssetException e) {
				// This method declares no checked exceptions, so lookup failures surface
				// unchecked.
				throw new RuntimeException(e);
			} catch (NoSuchFieldException e) {
				throw new RuntimeException(e);
			}

			AssetRatingManager arm = new AssetRatingManager(ics, assetType);
			for (AssetRatingValues.AssetRating ar : arm.getRatingValues(Long.parseLong(assetID)).getRatings()) {
				String inRating = ar.getInRating();
				// An empty stored rating counts as -1, i.e. no rating, and never raises the
				// maximum.
				if (inRating.isEmpty()) {
					inRating = Integer.toString(-1);
				}
				// With no effective segments only the DEFAULTRATING entry counts, and the first
				// one found wins. Otherwise the highest rating among entries whose segment id
				// equals an effective segment name (case-sensitive) is used.
				if (segNames.isEmpty() && ar.getSegId().equalsIgnoreCase("DEFAULTRATING")) {
					ret = Integer.parseInt(inRating);
					break;
				} else if (segNames.contains(ar.getSegId())) {
					ret = Math.max(ret, Integer.parseInt(inRating));
				}
			}
			return ret;

		} else {
			RatingResults x = (RatingResults) visitorObject.findInEngine("RatingResults:" + assetType + "(" + assetID + ")");
			if (x == null)
				return -1;
			return x.getRating();
		}
	}

	/**
	 * Single assessment with a fallback. The segment and promotion callers pass 0, so an unrated
	 * asset only qualifies when the cutoff is 0 or less.
	 */
	private int GetRating(String assetType, String assetID, int defaultRating) throws AssetException {
		RatingValue rv = new RatingValue();
		int ratingValue = LocateRating(assetType, assetID);
		rv.addAssessment(ratingValue);
		return rv.getRating(defaultRating);
	}

	/** Apply current set of cart discounts to current cart */
	@Override
	public void applyCartDiscounts() throws AssetException {
		Cart cart = getCartObject();
		if (cart == null)
			return;
		visitorObject.disableSave();
		try {
			makeSegmentsObjectExist();
			makePromotionsObjectExist();
			IList promotions = getEffectivePromotions();
			if (promotions == null)
				return;
			setupPromotions();
			if (promotionManager == null)
				return;
			// Only the discount rulesets of the effective promotions are loaded and fired.
			LoadRulesets(promotionManager.getDiscountRulesetIDs(QueryListFactory.makeList(promotions)));
			visitorObject.fireRules();
			CartDiscounts cd = getCartDiscountsObject();
			ICart oldCart = cart.getBackingObject();
			{
				// No cart contents means no discounts are applied, though the rules have still
				// fired.
				if (oldCart != null) {
					cd.getBackingObject().applyDiscountsToCart(ics, oldCart);
					cart.update();
				}
			}
		} catch (NoSuchFieldException e) {
			ics.SetErrno(-13050);
			throw new AssetException("Missing fields: " + e.getMessage());
		} finally {
			if (!visitorObject.enableSave()) {
				ics.SetErrno(-13050);
				throw new AssetException("Can't write session data");
			}
		}
	}

	@Override
	public void applyCartDiscounts(ICart tempCart) throws AssetException {
		Cart cart = getCartObject();
		if (cart == null)
			return;
		visitorObject.disableSave();
		try {
			makeSegmentsObjectExist();
			makePromotionsObjectExist();
			IList promotions = getEffectivePromotions();
			if (promotions == null)
				return;
			setupPromotions();
			if (promotionManager == null)
				return;
			ICart oldCart = cart.getBackingObject();
			// The temporary cart stands in for the session cart only while the discount rules
			// fire, and the session cart is restored afterwards. Discounts are applied to the
			// temporary cart only.
			cart.setTemporaryBackingObject(tempCart);
			try {
				LoadRulesets(promotionManager.getDiscountRulesetIDs(QueryListFactory.makeList(promotions)));
			} catch (NoSuchFieldException e) {
				// Restores the session cart on this failure path as well.
				cart.setBackingObject(oldCart);
				ics.SetErrno(-13050);
				throw new AssetException("Missing fields: " + e.getMessage());
			}
			visitorObject.fireRules();
			CartDiscounts cd = getCartDiscountsObject();
			cd.getBackingObject().applyDiscountsToCart(ics, tempCart);
			cart.setBackingObject(oldCart);
		} finally {
			if (!visitorObject.enableSave()) {
				ics.SetErrno(-13050);
				throw new AssetException("Can't write to session data");
			}
		}
	}



//------------ RTD --------------------------------------------------
	private SDClientInterface getClient(String host) throws SDClientException {
		return SDClientFactory.createHttp(host);
	}

	/**
	 *
	 * Perform a sigma dynamics inform
	 * @param inputList
	 * @param engine
	 * 		Should be rtd
	 * @param engineParameters
	 */
	@Override
	public void inform(IList inputList, String engine, IList engineParameters) throws AssetException, NoSuchFieldException {
		// Engines other than "rtd" are ignored silently.
		if (RTDENGINENAME.equals(engine)) {
			try {
				informRTD(inputList,engineParameters);
			} catch (Exception e) {
				e.printStackTrace();
				throw new RuntimeException(e);
			}
		}

	}

	/**
	 * Perform the actual inform to Sigma dynamics
	 * @param inputList
	 * @param engineParameters
	 * @throws SDClientException
	 * @throws NoSuchFieldException
	 * @throws AssetException
	 */

	private void informRTD(IList inputList, IList engineParameters) throws SDClientException,
			AssetException, NoSuchFieldException {
		SDClientInterface clients = null;
		String sessionKey = null;
		String informant = null;
		// Extract session key and informant from the engine parameters
		try {
			sessionKey = engineParameters.getValue(SESSIONKEY);
			informant = engineParameters.getValue(RTDINFORMANT);
		} catch (Exception d) {
			ics.LogMsg("Please provide proper parameters");
			d.printStackTrace();
			throw new RuntimeException(d);
		}

		String visitorAttributes = getOptionalIListValue(engineParameters, RTDATTRIBUTES);
		String[] rtdVisitorAttributeNames = visitorAttributes != null ? visitorAttributes.split(COMMA) : null;

		try {
			clients = getClient(ics.GetProperty(RTD_URL));

			IntegrationPointRequestInterface request = clients.createRequest(ics.GetProperty(INLINE_SERVICE_NAME), informant);

			if (rtdVisitorAttributeNames != null) {
				passVisitorAttributesToRTD(rtdVisitorAttributeNames, request);
			}

			// Set visitorId of CurrentUser or other User

			request.setSessionKey("visitId", CURRENTUSER.equals(sessionKey) ? getCurrentVisitorID() : sessionKey);

			if (inputList != null)
				passChoiceDataToRTD(inputList, "choiceId", null, request);

			clients.invoke(request);

		}
		catch (Exception ce) {
			ce.printStackTrace();
			throw new RuntimeException(ce);
		}
		finally {
			if (clients != null)
				clients.close();
		}
	}


	private String getCurrentVisitorID() {
		return VisitorDataFactory.getCurrentVisitorID(ics);
	}

	/**
	 * This method takes response items & converts it into an IList object
	 * and returns it to the caller. It also adds an explanation column.
	 * @param items
	 * @param originalRecoList
	 * @param choiceIdToAssetIdMap
	 * @return the recommendations that are in the original list, with their explanation
	 * @throws NoSuchFieldException
	 */
	public IList convertToIList(ResponseItemInterface[] items, IList originalRecoList, Map<String, String> choiceIdToAssetIdMap)
			throws NoSuchFieldException {
		IListObject listObject = ListObjectFactory.newListObject();
		//create column names
		String colName = null;
		for (int j = 0; j < originalRecoList.numColumns(); j++) {
			colName = j == 0 ? originalRecoList.getColumnName(j) : colName + COMMA + originalRecoList.getColumnName(j);
		}
		colName = colName + COMMA + "explanation";

		listObject.setColumns(colName);

		// Add response items
		for (int i = 0; i < items.length; i++) {
			// Convert the ResponseItem choiceID into original assetid
			String choiceId = items[i].get(ASSETID).toString();
			String choiceAssetId = (String) choiceIdToAssetIdMap.get(choiceId);

			// See if the assetId is in the original recommendation list
			for (int j = 1; j <= originalRecoList.numRows(); j++) {
				originalRecoList.moveTo(j);
				String assetID = originalRecoList.getValue(ASSETID);
				// Find the assetid in the original list
				if (assetID.equals(choiceAssetId)) {
					String explanation = items[i].getValue("explanation");
					listObject.startNewRow();
					for (int l = 0; l < originalRecoList.numColumns(); l++) {
						listObject.setColumnValue(originalRecoList.getColumnName(l), originalRecoList.getValue(originalRecoList
								.getColumnName(l)));
					}
					listObject.setColumnValue("explanation", explanation);
				}
			}
		}
		return listObject.getList();
	}

	/**
	 * This method passes the visitor's profile to RTD
	 * @param rtdList
	 * @param request
	 * @throws NoSuchFieldException
	 * @throws AssetException
	 */
	private void passVisitorAttributesToRTD(String[] rtdList, IntegrationPointRequestInterface request) throws NoSuchFieldException,
	AssetException {
		IVisitorDataConnection ivdm = VisitorDataFactory.getConnection(ics);
		String currentVisitor = getCurrentVisitorID();
		// Get the visitor object
		IVisitor visitor = ivdm.getVisitor(currentVisitor);
		// Does nothing without a stored visitor or without requested attribute names.
		if (visitor == null || rtdList == null || rtdList.length == 0) {
		    return;
		}

		INameValueIterator attrributeList = visitor.getScalarValues();
		setupATM();
		IScalarDatumManager scalarMgr = (IScalarDatumManager) atm.locateAssetManager("ScalarVals");
		// convert name to id
		for (int i = 0; i < rtdList.length; i++) {
			// The caller's array is overwritten in place with the ids for the names. Names that do
			// not resolve give entries that match no attribute definition below.
			rtdList[i] = scalarMgr.locate(rtdList[i]);

		}


		// Keep the ids of the Visitor Model Scalar Attribute Defs that were asked for
		IList vmScalarDef = Asset.List(ics, new FTValList(), null, "VMSCALARATTRIBUTEDEF");

		ArrayList<String> rtdAttrList = new ArrayList<String>();
		String attributeID = null;
		for (int i = 1; i <= vmScalarDef.numRows(); i++) {
			vmScalarDef.moveTo(i);
			attributeID = vmScalarDef.getValue("id");
			for (int j = 0; j < rtdList.length; j++) {
				if (rtdList[j] != null)
					// Check if attr list has expected attribute
					if (rtdList[j].equals(attributeID)) {
						// Since we found it , put it attribute id in the list
						rtdAttrList.add(attributeID);
						break;
					}
			}
		}

		String attrID, attrVal;

		for (int k = 0; attrributeList.moveToRow(3, k+1); k++) {
			attrID = attrributeList.getName();
			// Extract the value
			IAttributeValue attrValue = attrributeList.getValue();
			attrVal = attrValue.toString();
			if (rtdAttrList.contains(attrID))
				request.setArg(scalarMgr.getNameFromAccessID(attrID), attrVal);
		}
	}


	/**
	 * Passes a choice id, and the requested asset attribute values, for each asset in the list to RTD
	 * @param assetList
	 * @param requestArgName
	 * @param attributeNames
	 * @param request
	 * @return map with the choice ids as keys and the asset ids as values
	 *
	 **/

	private Map<String, String> passChoiceDataToRTD(IList assetList, String requestArgName, String [] attributeNames, IntegrationPointRequestInterface request) throws NoSuchFieldException, AssetException {

		// We'll need to keep track of the rtd choiceId to asset id mapping to fabricate the original list
		Map<String, String> choiceIdToAssetIdMap = new HashMap<String, String>();

		// Returns an empty map for a null or empty list, so callers can always look choice ids up
		// in the result.
		if (assetList == null || assetList.numRows() == 0) {
			return choiceIdToAssetIdMap;
		}

		// Make sure on these to be not null below
		attributeNames = attributeNames != null ? attributeNames : new String[0];

		String[] choiceIds = new String[assetList.numRows()];
		Map<String, String[]> valuesMap = new HashMap<String, String[]>();

		// We send values of all asset attributes to RTD
		for (String attributeName : attributeNames) {
			String[] values = new String[assetList.numRows()];
			valuesMap.put(attributeName, values);
		}

		// Only assets that were read and given a choice id take a slot, so choiceIds and every
		// per-attribute array stay index-aligned. An asset whose read or id generation fails is
		// logged and skipped, not fatal.
		int numValidChoices = 0;
		try {
			// For each choice, we create an RTD choice Id
			for (int i = 0; i < assetList.numRows(); i++) {
				assetList.moveTo(i + 1);

				String assetType = assetList.getValue(ASSETTYPE);
				String assetId = assetList.getValue(ASSETID);

				// Fetch asset data corresponding to current assetType & assetid
				try {
			        AssetId id = new AssetIdImpl(assetType, Long.parseLong(assetId));
			        AssetData assetData = readAssetInfo(id);

			        if (assetData != null) {
				        // Fabricate a choice ID from the asset
				        String choiceId = manufactureRTDChoiceId(assetData);
				        if (choiceId != null) {
				            // We'll need this later
				        	choiceIdToAssetIdMap.put(choiceId, assetId);
				            // Add the choice to the list
				    		choiceIds[numValidChoices] = choiceId;

				            for (String attributeName : attributeNames) {
				                String value = getAssetAttributeForRTD(assetData, attributeName);
				                valuesMap.get(attributeName)[numValidChoices] = value;
				            }

				            numValidChoices++;
						}
			        }
				} catch (Exception e) {
					log.error("Failed to create RTD Dynamic Choice Information.", e);
				}

			} // End of loop that identifies each choice
		}
		catch (Exception e) {
			e.printStackTrace();
			throw new RuntimeException(e);
		}

		// Copy the name/value pairs into the request - we use a more compact array that was built as part of processing above
		request.setArg(requestArgName, Arrays.copyOf(choiceIds, numValidChoices));

		for(Map.Entry<String, String[]> entry : valuesMap.entrySet()) {
			String attributeName = entry.getKey();
            String [] attributeValues = entry.getValue();
            // We use a more compact array that was built as part of processing above
            request.setArg(attributeName, Arrays.copyOf(attributeValues, numValidChoices));
		}

        // This is required to fabricate an original list later
        return choiceIdToAssetIdMap;
	}

	/**
	 * Fetch asset data from its asset id
	 * @param assetId
	 * @return the asset data, or null if none was read
	 */
	private AssetData readAssetInfo(AssetId assetId) throws AssetNotExistException, AssetAccessException {

		// Template, CSElement and SiteEntry are read with the basic standard attributes only
		AssetDataImpl impl = null;
		Iterable<AssetData> assets = null;

        AssetDataManagerImpl dataManager = new AssetDataManagerImpl(ics);

        // Template, CSElement and SiteEntry are read with the basic standard attributes only.
        // Other types are read in full, and null is returned when nothing is read.
        if ("Template".equals(assetId.getType())
        		||"CSElement".equals(assetId.getType())
        		||"SiteEntry".equals(assetId.getType()))
        	impl = (AssetDataImpl)((AssetDataManager) dataManager).readAttributes(assetId, BasicAssetDataReadStrategy.basicStandAttributes);
        else
        	assets = ((AssetDataManager) dataManager).read(Collections.singletonList(assetId));

		if(null != assets && assets.iterator().hasNext())
			impl = (AssetDataImpl) assets.iterator().next();

		return impl;
	}

	private String getAssetAttributeForRTD(AssetData assetData, String attributeName) {
		String value = null;
		AttributeData data = assetData.getAttributeData(attributeName);
		// BLOB and URL attributes are never sent and yield null.
		if (data != null && !data.getType().equals(AttributeTypeEnum.BLOB) &&  !data.getType().equals(AttributeTypeEnum.URL)) {
			// Dates are sent as epoch milliseconds separated by spaces, e.g. "1000 2000" for two
			// values. Non-date entries in the list are skipped.
			if (AttributeTypeEnum.DATE.equals(data.getType())) {
				StringBuilder str = new StringBuilder();

				for(Object dt : data.getDataAsList()){
					if( dt instanceof Date){
						try {

							if(str.length() != 0){
								str.append(" ");
							}
							str.append(((Date)dt).getTime());
						} catch (Exception ex) {
							log.error("Error converting date to string " + dt, ex);
						}
					}
				}

				value = str.toString();
			}
			else {
				// Do string conversion on the data.
				String stringRet = "";
				boolean first = true;
				for(Object d : data.getDataAsList()){
					try{
						if( null != d){
							stringRet += (first ? d.toString() : " " + d.toString());
							first = false;
						}
					}
					catch(ClassCastException e){
						log.debug("Attribute data for " + data.getAttributeName() + " does not have a tostring method");
					}
				}
				value = stringRet;
			}
		}
		return value;
	}

	/**
	 * generate a choice ID from an asset
	 *
	 * @param assetData the asset
	 * @return choiceId
	 */
	private String manufactureRTDChoiceId(AssetData assetData) {
		String choiceId = null;
	    boolean bHasChoiceIdTemplate = ics.IsElement(RTDCHOICEGENERATOR);

	    if (bHasChoiceIdTemplate) {
	    	// PushVars/PopVars keep the element's variables from leaking into the calling page.
	    	// The old rtdChoiceId is removed so a value left from an earlier call is never taken
	    	// as this asset's id.
	    	ics.PushVars();
	    	try {
	    		ics.RemoveVar(RTDCHOICEIDVARIABLE);

	    		FTValList ftValList = new FTValList();
	    		ftValList.setValString(ASSETIDVAR, Long.toString(assetData.getAssetId().getId()));
	    		ftValList.setValString(ASSETTYPEVAR, assetData.getAssetId().getType());

	    		// When the element call fails or throws, choiceId stays null and the caller skips
	    		// the asset.
	    		if (ics.CallElement(RTDCHOICEGENERATOR, ftValList)) {
	    			choiceId = ics.GetVar(RTDCHOICEIDVARIABLE);
	    	    }
	    	}
	    	catch (Exception ue) {
	    		// If we end up here, this may not have worked right
	    		ue.printStackTrace();
	    	}
	    	finally {
	           ics.PopVars();
	    	}
	    }
	    else {
	        // build choiceId from properties here
	    	String choiceSpec = ics.GetProperty(RTDCHOICEIDPATTERNPROPERTY);
	    	if (choiceSpec == null || choiceSpec.trim().length() == 0) {
	    		choiceSpec = RTDCHOICEIDPATTERNDEFAULT;
	    	}

	    	// reg exp to find {attributename}
	    	Matcher matcher = rtdChoiceIdPattern.matcher(choiceSpec);
	    	StringBuilder sbChoiceId = new StringBuilder(choiceSpec);

	    	// The matcher walks the unchanged pattern while replacements go into the builder, so
	    	// match positions drift by the net length change so far. With the default pattern and
	    	// type "Product": "{assettype}" spans 0..11 and becomes 7 characters, so offset
	    	// becomes -4 and "{name}" at 12..18 is replaced at 8..14 in the builder.
	    	int offset = 0;
	    	while (matcher.find()) {
	    		int startPos = matcher.start() + offset;
	    		int endPos = matcher.end() + offset;
	    		String attributeName = matcher.group(1);
	            String attributeValue = "";
	    		// Asset type and id come straight from the asset id
	    		if (ASSETTYPE.equals(attributeName)) {
	    			attributeValue = assetData.getAssetId().getType();
	    		}
	    		else if (ASSETID.equals(attributeName)) {
	    			attributeValue += assetData.getAssetId().getId();
	    		}
	    		else {
	    			// Extract data from the asset's attributes
	    			String value = getAssetAttributeForRTD(assetData, attributeName);
	    			// A missing or BLOB/URL attribute yields null and is replaced by the empty
	    			// string, leaving a gap in the id rather than the placeholder.
	    			if (value != null) {
	    				attributeValue += value;
	    			}
	    		}
	    		sbChoiceId = sbChoiceId.replace(startPos, endPos, attributeValue);
	    		offset += attributeValue.length() - (endPos - startPos);
	    	}

	    	// Copy the final result into choiceId
	    	choiceId = sbChoiceId.toString();
	    }

	    return choiceId;
	}

	/**
	 * Get a parameter from IList. For cases where the parameter is "optional",
	 * we'll return null if the parameter is not given and a value if it is.
	 * @param iList
	 * @param columnName
	 * @return The value if it exists, null if it doesn't
	 */
	private String getOptionalIListValue(IList iList, String columnName) {
		// A missing column yields null instead of an exception, which marks the parameter as not
		// given.
		String value=null;
		if (iList!=null && columnName!=null) {
			try {
				value = iList.getValue(columnName);
			}
			catch (NoSuchFieldException nsfe) {
				// If it isn't there, too bad
			}
		}
		return value;
	}

	/**
	 * Gets recommendations from RTD and transforms them into an IList
	 * @param originalRecoList
	 * 		Some list. This corresponds to the original recommendation for a product
	 * @return an IList object
	 * @throws NoSuchFieldException
	 */
	private IList getRTDRecommendations(IList originalRecoList, int maxCount, IList engineParameters) throws NoSuchFieldException {
		String rtdAdvisor = null;
		String rtdSessionKey = null;

		// Extract session key and advisor from the engine parameters
		try {
			rtdAdvisor = engineParameters.getValue(RTDADVISOR);
			rtdSessionKey = engineParameters.getValue(SESSIONKEY);
		} catch (Exception d) {
			ics.LogMsg("Please provide proper parameters");
			d.printStackTrace();
			throw new RuntimeException(d);
		}

		String assetAttributes = getOptionalIListValue(engineParameters, RTDASSETATTRIBUTES);
		String [] attributeNames = assetAttributes != null ? assetAttributes.split(COMMA) : null;

		String visitorAttributes = getOptionalIListValue(engineParameters, RTDATTRIBUTES);
		String[] rtdVisitorAttributeNames = visitorAttributes != null ? visitorAttributes.split(COMMA) : null;

		SDClientInterface client = null;

		Map<String, String> choiceIdToAssetIdMap = null;
		ResponseItemInterface[] items = null;
		try {
			client = getClient(ics.GetProperty(RTD_URL));
			IntegrationPointRequestInterface request = client.createRequest(ics.GetProperty(INLINE_SERVICE_NAME), rtdAdvisor);

			if (rtdVisitorAttributeNames != null) {
				passVisitorAttributesToRTD(rtdVisitorAttributeNames, request);
			}

			// We need the choiceId to AssetId Mapping later
			choiceIdToAssetIdMap = passChoiceDataToRTD(originalRecoList, "choiceIds", attributeNames, request);


			// "CurrentUser" maps to the logged-in visitor, as in inform.
			request.setSessionKey("visitId", CURRENTUSER.equals(rtdSessionKey) ? getCurrentVisitorID() : rtdSessionKey);

			// 0 means no limit, so maxcount is only sent when one is set.
			if (maxCount != 0)
				request.setArg("maxcount", Integer.toString(maxCount));

			IntegrationPointResponseInterface response = client.invoke(request);
			items = response.getResponseItems();
		}
		catch (Exception e) {
			e.printStackTrace();
			throw new RuntimeException(e);
		}
		finally {
			if (client != null)
				client.close();
		}

		// Transform RTD formatting to standard format
		return convertToIList(items, originalRecoList, choiceIdToAssetIdMap);
	}

//------------ RTD --------------------------------------------------

	/**
	 * Gets recommendations for the currently logged in user
	 *
	 * @param advCollection
	 *            the name of the advanced collection
	 * @param inputList
	 *            list of IDs we're using as hints to the recommender system.
	 * @param defaultRating or
	 *            minimum rating to be acceptable in the list
	 * @param maxCount
	 *            the max number of values in the list
	 * @param filterBasedOnInput
	 *            Recommended results should exclude original input
	 * @param deptype
	 *            Indicates how to handle parent-child relationships
	 * @return list of recommended assets
	 */
	@Override
	public IList getRecommendations(String advCollection, IList inputList, int defaultRating, int maxCount, Locale locale,
			boolean filterBasedOnInput, int deptype, String engine, IList engineParameters) throws AssetException, NoSuchFieldException {
		return getRecommendations(advCollection, inputList, defaultRating, maxCount, locale, filterBasedOnInput, deptype, engine,
				engineParameters, new HashMap<String, StringBuilder>());

	}

	/**
	 * Gets recommendations for the currently logged in user
	 *
	 * @param advCollection
	 *            the name of the advanced collection
	 * @param inputList
	 *            list of IDs we're using as hints to the recommender system.
	 * @param defaultRating or
	 *            minimum rating to be acceptable in the list
	 * @param maxCount
	 *            the max number of values in the list
	 * @param filterBasedOnInput
	 *            Recommended results should exclude original input
	 * @param deptype
	 *            Indicates how to handle parent-child relationships
	 * @param reasons
	 *            HashMap where output will contain stringified information about
	 *            the criteria used for recommendations
	 * @return list of recommended assets
	 */
	@Override
	public IList getRecommendations(String advCollection, IList inputList, int defaultRating, int maxCount, Locale locale,
			boolean filterBasedOnInput, int deptype, String engine, IList engineParameters, Map<String, StringBuilder> reasons)
			throws AssetException, NoSuchFieldException {
		setupRelationships();
		if (relationshipManager == null)
			return null;
		String relID = relationshipManager.locate(advCollection);
		// An unknown collection name yields null, not an exception.
		if (relID == null)
			return null;

		// For RTD the collection is asked for all candidates (maxCount 0) and the limit goes to
		// RTD instead, so RTD ranks the complete list.
		if (RTDENGINENAME.equals(engine)) {
			IList originalRecommendations = relationshipManager.getRecommendations(relID, inputList, 0, defaultRating,
					locale, filterBasedOnInput, deptype, reasons);

			return getRTDRecommendations(originalRecommendations, maxCount, engineParameters);

		}
		return relationshipManager.getRecommendations(relID, inputList, maxCount, defaultRating, locale, filterBasedOnInput, deptype,
				reasons);
	}

	/**
	 * Locate the advanced collection and gets recommendations using the same
	 * syntax as getRecommendations
	 *
	 * @param relID
	 *            the relationship identifier
	 * @param inputList
	 *            The incoming structure list of assets to use as input
	 * @param defaultRating
	 *            The default rating to assume for any asset in the input list
	 *            or whose rating is undefined
	 * @param maxCount
	 *            maximum number of values to be in the output list. 0 means
	 *            don't be limited
	 * @param filterBasedOnInput
	 *            Recommended results should exclude original input
	 * @param deptype
	 *            Indicates how to handle parent-child relationships
	 * @return IList structure list of values in order around the node, clipped
	 *         by maxCount
	 */
	@Override
	public IList getRecommendationsFromID(String relID, IList inputList, int defaultRating, int maxCount, Locale locale,
			boolean filterBasedOnInput, int deptype, String engine, IList engineParameters) throws AssetException,
			NoSuchFieldException {
		setupRelationships();
		if (relationshipManager == null)
			return null;

		if (RTDENGINENAME.equals(engine)) {
			IList originalRecommendations = relationshipManager.getRecommendations(relID, inputList, 0, defaultRating,
					locale, filterBasedOnInput, deptype);

			return getRTDRecommendations(originalRecommendations, maxCount, engineParameters);

		}
		return relationshipManager.getRecommendations(relID, inputList, maxCount, defaultRating, locale, filterBasedOnInput, deptype);
	}

	/**
	 * Gets a list of sessions with abandoned shopping carts
	 *
	 * @param startDate
	 *            the beginning of the time interval to consider
	 * @param endDate
	 *            the end of the time interval
	 * @return an IList with columns sessionid and sessiondate
	 *
	 */

	@Override
	public IList getAbandonedCartSessions(long startDate, long endDate) throws AssetException {
		ISessionManager sm = SessionManagerFactory.getSessionManager(ics);
		try {
			return sm.getAbandonedObjects("Cart", startDate, endDate);
		} catch (Exception e) {
			throw new AssetException(e.getMessage());
		}
	}

	/**
	 * Gets the cart that was left over in a particular session, even if not
	 * logged in
	 *
	 * @param sessionID
	 *            the ID for the session we're interested in.
	 */
	@Override
	public ICart getCurrentCart(String sessionID) throws AssetException {
		// Loads the cart stored for the given session, which works without a logged-in visitor,
		// and returns a copy.
		Cart contextCart = (Cart) Factory.loadContextObject(ics, CARICSLASS, CARTID, sessionID);
		if (contextCart == null)
			return null;
		return contextCart.getBackingObject().duplicate();
	}

	// Log out the current visitor
	@Override
	public void logOut() throws AssetException {
		VisitorDataFactory.clearCurrentVisitorID(ics);
		VisitorObjectFactory.resetVisitorObject(ics);
	}

	// Log in a particular visitor
	@Override
	public void logIn(String visitorId) throws AssetException {
		// The visitor object is reset before the new id is set, so objects of the previous visitor
		// are not carried over.
		VisitorObjectFactory.resetVisitorObject(ics);
		VisitorDataFactory.setCurrentVisitorID(ics, visitorId);
	}

}
