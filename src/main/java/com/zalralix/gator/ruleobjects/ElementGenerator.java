package com.zalralix.gator.ruleobjects;

import COM.FutureTense.Interfaces.FTValList;
import COM.FutureTense.Interfaces.ICS;
import COM.FutureTense.Interfaces.IList;

import com.fatwire.engage2.EngageUtil;
import com.zalralix.assetframework.interfaces.AssetTypeManagerFactory;
import com.zalralix.assetframework.interfaces.IAssetManager;
import com.zalralix.assetframework.interfaces.ITypedQueryList;
import com.zalralix.assetframework.interfaces.TypedQueryListFactory;
import com.zalralix.basic.common.SingleStringList;
import com.zalralix.basic.interfaces.AssetException;
import com.zalralix.basic.interfaces.QueryListFactory;
import com.zalralix.visitor.objects.EngineObject;
import com.zalralix.xcelerate.interfaces.ICSElementManager;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Runs a CS Element to produce a list. An element
 * must take a parameter defined in "LISTNAME" @see {@link #LISTNAME} as 
 * the name of the list that it is to return the result in.
 * 
 */
public class ElementGenerator extends EngineObject {

    /**
     * Name of the list returned by this element
     */
    public static final String LISTNAME = "AssetList";

    /**
     * Name of the object holding the confidence of each segment.
     */
    public static final String SEGCONFMAP = "SegmentConfidenceMap";

    /**
     * Name of the object which is a List of the visitor segments
     */
    public static final String VISITORSEGMENTS = "__VisitorSegments__";

    /**
     * Map of selection rule reasons
     */
    public static final String REASONMAP = "__SelectionReasonsMap__";

    private ICS ics;

    private static final Log log = LogFactory.getLog("com.fatwire.logging.cs.visitor.object");

    private String elementAssetID;

    private String elementName = null;

    private ITypedQueryList rval = null; // cached until setElement is called

    private String relId;

    /**
     * Map of segments to their confidence levels.
     */
    private Map<String, String> map = new HashMap<String, String>();

    /**
     * Map of selection rule reasons.
     */
    private Map<String, StringBuilder> reasonMap = new HashMap<String, StringBuilder>();

    /**
     * A list of this visitor's segments. Names are stored.
     */
    private List<String> visitorSegments = Collections.emptyList();

    /**
     * 
     * @param relID name of this rule's relationship
     */
    public ElementGenerator(final String relID) {
        // The engine object name is "ElementGenerator:" plus relID, e.g. "ElementGenerator:r1".
        super("ElementGenerator:" + relID);
        this.relId = relID;
        this.ics = null;
        this.elementAssetID = null;
    }

    /**
     * Drops the cached element name and list, so the next getList looks the element up again and
     * reruns it.
     */
    public void setElement(ICS ics, String elementAssetID) {
        this.ics = ics;
        this.elementAssetID = elementAssetID;
        this.elementName = null;
        this.rval = null;
        update();
    }

    public ITypedQueryList getDependencies() {
        return null;
    }

    /**
     * The element runs at most once per setElement; its result, including the empty fallback, is
     * cached in rval. A failed element lookup returns an empty list without caching it, so the
     * next call retries the lookup.
     */
    public ITypedQueryList getList() {

        if (rval == null) {

            if (elementName == null) {
                try {
                    IAssetManager am = AssetTypeManagerFactory
                            .getATM(ics).locateAssetManager("CSElement");
                    elementName = ((ICSElementManager) am)
                            .getRootelementName(elementAssetID);
                } catch (AssetException e) {
                    log.error("Error finding an element to call", e);
                    return TypedQueryListFactory.makeGlobal("assettype",
                            QueryListFactory.makeList(new SingleStringList(0,
                                    "assetid")));

                }
            }

            // Call the element that gives us our results
            FTValList list = new FTValList();
            list.setValString("list", LISTNAME);
            // Published on ICS under fixed names before the call so the element can read segment
            // confidences, segments and reasons.
            ics.SetObj(SEGCONFMAP, map);
            ics.SetObj(VISITORSEGMENTS, visitorSegments);
            ics.SetObj(REASONMAP, reasonMap);

            ics.ClearErrno();
            if (!ics.CallElement(elementName, list)) {
                log.error("Recommendation element: Call element to '"
                                + elementName + "' failed");
            }

            int errno = ics.GetErrno();
            if (errno < 0) { // CS got some internal error trying to call the
                // element
                log.error("Error from recommendation element: Errno = " + errno
                                + ", Errdetail1 = " + ics.GetVar("errdetail1"));
            }
            IList x = ics.GetList(LISTNAME);
            if (x == null) {
                log
                        .error("Element '"
                                + elementName
                                + "' didn't return the expected list: '"
                                + LISTNAME + "' did not exist.");
                // A missing list is cached as empty, so the element is not rerun until setElement.
                rval = TypedQueryListFactory.makeGlobal("assettype",
                        QueryListFactory.makeList(new SingleStringList(0,
                                "assetid")));
            } else {
                rval = TypedQueryListFactory.makeGlobal("assettype",
                        QueryListFactory.makeList(x));
            }

        }
        return rval;
    }

    /**
     * Sets the segment confidence levels for this visitor session.
     * @param segConf the list of segment/confidence level combinations for
     * this visitor
     * @throws NoSuchFieldException
     */
    public void setSegConf(IList segConf) throws NoSuchFieldException {

        // Adds to the map without clearing it. Earlier entries stay, and a repeated bucket keeps
        // the last confidence.
        for (int k = 0; segConf.moveToRow(3, k + 1); k++) {

            String segname = segConf.getValue("bucket");
            String conf = segConf.getValue("confidence");

            map.put(segname, conf);
        }
    }

    /**
     * Set reason map
     */
    public void setReasonMap(Map<String, StringBuilder> reasons) {
        // Replaces the map reference; the previous map is no longer published to the element.
        reasonMap = reasons;
    }

    /**
     * Set the visitor segments
     */
    public void setVisitorSegments(IList es) {

        // Uses the ICS given to setElement; before that call the field is null.
        visitorSegments = EngageUtil.ilist2segmentNames(
                ics, es);

    }
}
