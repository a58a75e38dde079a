/*
 * Holds a template's settings in three tables keyed by asset ID: attributes with a required flag
 * and ordinal, parent group templates with required, multiple and ordinal, and filters with an
 * ordinal. scatter publishes each enabled section to the request context, attributes and groups as
 * registered lists sorted by ordinal and filters as numbered variables with a total. gather reads
 * the same names back and rebuilds those sections. Adding an ID that is already present replaces
 * its entry.
 */
package com.zalralix.gator.common;

import COM.FutureTense.Interfaces.FTValList;
import COM.FutureTense.Interfaces.IList;

import com.zalralix.assetframework.common.AssetList;
import com.zalralix.assetframework.complexasset.ComplexAsset;
import com.zalralix.basic.common.FourColumnStringList;
import com.zalralix.basic.interfaces.TC;
import com.zalralix.visitor.util.HashOrderedSet;

import java.io.Serializable;
import java.util.Enumeration;
import java.util.Hashtable;

public class NewTemplateAssetInstance implements Serializable
	{
		private static final long serialVersionUID = 1986829411111684738L;

		/**
		 * attrhash maps attribute ID to TemplateAttributeItem, grouphash maps group template ID to
		 * TemplateGroupItem, and filterhash maps filter ID to TemplateFilterItem.
		 */
		private Hashtable attrhash = new Hashtable();
		private Hashtable grouphash = new Hashtable();
		private Hashtable filterhash = new Hashtable();

		/**
		 * These column names and flag strings are shared by scatter and gather, so changing one
		 * side breaks the round trip.
		 */
		private static final String ASSETID = "assetid";
		private static final String REQUIRED = "required";
		private static final String ORDINAL = "ordinal";
		private static final String TRUE = "true";
		private static final String FALSE = "false";
		private static final String MULTIPLE = "multiple";

		public NewTemplateAssetInstance()
			{

			}

		/**
		 * Copies attributes and parent groups through the old object's getters; filters are not
		 * copied, and a missing column stops the copy while keeping the entries already added.
		 */
		public NewTemplateAssetInstance(TemplateAssetInstance oldinst)
			{
				try
					{
						IList x = oldinst.getAttributeList();
						int i = 0;
						if (x.hasData())
							for (; x.moveToRow(3, i + 1); i++)
								{
									String attrid = x.getValue(ASSETID);
									boolean isrequired = oldinst.getAttributeRequired(attrid);
									int ordinal = oldinst.getAttributeOrdinal(attrid);
									addAttribute(attrid, isrequired, ordinal);
								}

						x = oldinst.getParentGroupTemplates();
						i = 0;

						if (x.hasData())
							for (; x.moveToRow(3, i + 1); i++)
								{
									String parentid = x.getValue(ASSETID);
									boolean isrequired = oldinst.getParentGroupRequired(parentid);
									boolean ismultiple = oldinst.getParentGroupMultiple(parentid);
									int ordinal = oldinst.getParentGroupOrdinal(parentid);
									addParentGroupTemplate(parentid, isrequired, ismultiple, ordinal);
								}
					}
				catch (NoSuchFieldException e)
					{

					}
			}

		/**
		 * Each section is written only when ComplexAsset.isAttrEnabled returns true for its
		 * postfix, under the name sPrefix plus that postfix.
		 */
		public void scatter(TC ics,
				String sPrefix,
				boolean excludeFlag,
				FTValList attrs,
				String attrPostfix,
				String groupPostfix,
				String filterPostfix)
			{
				// ATTRIBUTES
				if (ComplexAsset.isAttrEnabled(attrs, excludeFlag, attrPostfix))
					{
						TripleStringList dsl = new TripleStringList(attrhash.size(),
								ASSETID,
								REQUIRED,
								ORDINAL);
						Enumeration e = attrhash.elements();

						// Sort for display by ordinal order
						OrdinalCompare oc = new OrdinalCompare();
						// Items are added to the ordered set and sorted with OrdinalCompare, so
						// rows are written in ordinal order rather than hashtable order.
						HashOrderedSet os = new HashOrderedSet(20, 10, oc);
						while (e.hasMoreElements())
							{
								TemplateAttributeItem tai = (TemplateAttributeItem) e.nextElement();
								os.set(tai);
							}
						os.sort(oc);

						e = os.elements();
						int i = 0;
						while (e.hasMoreElements())
							{
								TemplateAttributeItem tai = (TemplateAttributeItem) e.nextElement();
								// Flags become the strings "true" or "false" and ordinals decimal
								// strings, which is the form gather parses.
								dsl.setRow(i++, tai.getAttributeID(),
										tai.getRequired() ? TRUE : FALSE,
										Integer.toString(tai.getOrdinal())
										);
							}
						ics.RegisterList(sPrefix + attrPostfix, dsl);
					} // if selected

				// GROUPS
				if (ComplexAsset.isAttrEnabled(attrs, excludeFlag, groupPostfix))
					{
						FourColumnStringList fsl = new FourColumnStringList(grouphash.size(),
									ASSETID,
 									REQUIRED,
									MULTIPLE,
									ORDINAL);
						Enumeration e = grouphash.elements();

						// Sort for display by ordinal order
						OrdinalCompare oc = new OrdinalCompare();
						HashOrderedSet os = new HashOrderedSet(20, 10, oc);
						while (e.hasMoreElements())
							{
								TemplateGroupItem tgi = (TemplateGroupItem) e.nextElement();
								os.set(tgi);
							}
						os.sort(oc);

						e = os.elements();
						int i = 0;
						while (e.hasMoreElements())
							{
								TemplateGroupItem tgi = (TemplateGroupItem) e.nextElement();
								fsl.setRow(
										i++,
										tgi.getGroupID(),
										tgi.getRequired() ? TRUE : FALSE,
										tgi.getMultiple() ? TRUE : FALSE,
										Integer.toString(tgi.getOrdinal())
										);
							}
						ics.RegisterList(sPrefix + groupPostfix, fsl);
					}

				// FILTERS				
				if (ComplexAsset.isAttrEnabled(attrs, excludeFlag, filterPostfix))
					{
						// With sPrefix "tmpl", filterPostfix "F" and two filters this sets
						// tmplF:Total to "2", then tmplF:0:filter, tmplF:0:ordinal, tmplF:1:filter
						// and tmplF:1:ordinal, in hashtable order and unsorted.
						String arrayBase = sPrefix + filterPostfix + ":";
						ics.SetVar(arrayBase + "Total", Integer.toString(filterhash.size()));
						Enumeration e = filterhash.elements();
						int i = 0;
						while (e.hasMoreElements())
							{
								TemplateFilterItem tfi = (TemplateFilterItem) e.nextElement();
								String elName = arrayBase + i;
								ics.SetVar(elName + ":filter", tfi.getFilterID());
								ics.SetVar(elName + ":ordinal", Integer.toString(tfi.getOrdinal()));
								i++;
							}
					}
			}

		public void gather(TC ics,
				String sPrefix,
				boolean excludeFlag,
				FTValList attrs,
				String attrPostfix,
				String groupPostfix,
				String filterPostfix)
			{
				// ATTRIBUTES
				if (ComplexAsset.isAttrEnabled(attrs, excludeFlag, attrPostfix))
					{
						// Each enabled section is cleared before reading, so a missing list leaves
						// it empty rather than unchanged.
						attrhash.clear();
						IList l = ics.GetList(sPrefix + attrPostfix);
						if (l != null)
							{
								try
									{
										int i = 0;
										while (l.moveToRow(3, i + 1))
											{
												String assetID = l.getValue(ASSETID);
												String required = l.getValue(REQUIRED);
												String ordinal = l.getValue(ORDINAL);

												boolean rFlag = false;
												// Only the exact string "true" sets the flag; any
												// other value reads as false.
												if (required.compareTo(TRUE) == 0)
													rFlag = true;

												// A non-numeric ordinal ends the loop through the
												// catch below, keeping the rows added before it.
												int ordinalValue = Integer.parseInt(ordinal);

												addAttribute(assetID, rFlag, ordinalValue);
												i++;
											}
									}
								catch (NoSuchFieldException e)
									{
									}
								catch (NumberFormatException e)
									{
									}
							}
					}
				
				// GROUPS
				if (ComplexAsset.isAttrEnabled(attrs, excludeFlag, groupPostfix))
					{
						grouphash.clear();
						IList l = ics.GetList(sPrefix + groupPostfix);
						if (l != null)
							{
								try
									{
										int i = 0;
										while (l.moveToRow(3, i + 1))
											{
												String assetID = l.getValue(ASSETID);
												String required = l.getValue(REQUIRED);
												String multiple = l.getValue(MULTIPLE);
												String ordinal = l.getValue(ORDINAL);

												boolean rFlag = false;
												if (required.compareTo(TRUE) == 0)
													rFlag = true;

												boolean mFlag = false;
												if (multiple.compareTo(TRUE) == 0)
													mFlag = true;

												int ordinalValue = Integer.parseInt(ordinal);

												addParentGroupTemplate(assetID, rFlag, mFlag, ordinalValue);

												i++;
											}
									}
								catch (NoSuchFieldException e)
									{
									}
							}
					}

				// FILTERS
				if (ComplexAsset.isAttrEnabled(attrs, excludeFlag, filterPostfix))
				{
					filterhash.clear();
					String arrayBase = sPrefix + filterPostfix + ":";
					try
						{
							// A non-numeric total or ordinal ends reading through the catch,
							// keeping the filters already added.
							int count = Integer.parseInt(ics.GetVar(arrayBase + "Total"));
							for (int i = 0; i < count; i++)
								{
									String elName = arrayBase + i;
									String filterID = ics.GetVar(elName + ":filter");
									int ordinal = Integer.parseInt(ics.GetVar(elName + ":ordinal"));
									addFilter(filterID, ordinal);
								}
						}
					catch (NumberFormatException e)
						{
						}
				}
			}

		/**
		 * Putting an existing ID replaces its previous entry.
		 */
		public void addAttribute(String attributeAssetID, boolean requiredFlag, int ordinal)
			{
				TemplateAttributeItem item = new TemplateAttributeItem(attributeAssetID, requiredFlag,
						ordinal);
				attrhash.put(attributeAssetID, item);
			}

		public void removeAttribute(String attributeAssetID)
			{
				attrhash.remove(attributeAssetID);
			}

		/**
		 * An unknown ID reads as not required, and getAttributeOrdinal gives -1 for it.
		 */
		public boolean getAttributeRequired(String attributeAssetID)
			{
				TemplateAttributeItem item = (TemplateAttributeItem) attrhash.get(attributeAssetID);
				if (item != null)
					return item.getRequired();
				return false; // Not found
			}

		public int getAttributeOrdinal(String attributeAssetID)
			{
				TemplateAttributeItem item = (TemplateAttributeItem) attrhash.get(attributeAssetID);
				if (item != null)
					return item.getOrdinal();
				return -1; // Not found
			}

		/**
		 * Rows follow hashtable order, unlike the ordinal order used by scatter and
		 * getParentGroupTemplates.
		 */
		public IList getAttributeList()
			{
				AssetList al = new AssetList(attrhash.size());
				int i = 0;
				Enumeration e = attrhash.elements();
				while (e.hasMoreElements())
					{
						TemplateAttributeItem item = (TemplateAttributeItem) e.nextElement();
						al.setRow(i++, item.getAttributeID());
					}
				return al;
			}

		public void addParentGroupTemplate(String groupTemplateAssetID,
				boolean required,
				boolean multipleAllowed,
				int ordinal)
			{
				TemplateGroupItem tgi = new TemplateGroupItem(groupTemplateAssetID,
						required,
						multipleAllowed,
						ordinal);

				grouphash.put(groupTemplateAssetID, tgi);
			}

		private TemplateGroupItem FindGroup(String assetID)
			{
				return (TemplateGroupItem) grouphash.get(assetID);
			}

		/**
		 * Unknown group IDs read as false for both flags and -1 for the ordinal.
		 */
		public boolean getParentGroupRequired(String groupTemplateAssetID)
			{
				TemplateGroupItem tgi = FindGroup(groupTemplateAssetID);
				if (tgi == null)
					return false;	// Not found

				return tgi.getRequired();
			}

		public boolean getParentGroupMultiple(String groupTemplateAssetID)
			{
				TemplateGroupItem tgi = FindGroup(groupTemplateAssetID);
				if (tgi == null)
					return false;	// Not found

				return tgi.getMultiple();
			}

		public int getParentGroupOrdinal(String groupTemplateAssetID)
			{
				TemplateGroupItem tgi = FindGroup(groupTemplateAssetID);
				if (tgi != null)
					return tgi.getOrdinal();
				return -1; // Not found
			}

		public void removeParentGroupTemplate(String groupTemplateAssetID)
			{
				grouphash.remove(groupTemplateAssetID);
			}

		/**
		 * Returns group IDs sorted by ordinal through the same ordered set that scatter uses.
		 */
		public IList getParentGroupTemplates()
			{
				AssetList al = new AssetList(grouphash.size());
				int i = 0;
				Enumeration e = grouphash.elements();
				// Sort for display by ordinal order
				OrdinalCompare oc = new OrdinalCompare();
				HashOrderedSet os = new HashOrderedSet(20, 10, oc);
				while (e.hasMoreElements())
					{
						TemplateGroupItem tgi = (TemplateGroupItem) e.nextElement();
						os.set(tgi);
					}
				os.sort(oc);

				e = os.elements();
				while (e.hasMoreElements())
					{
						TemplateGroupItem item = (TemplateGroupItem) e.nextElement();
						al.setRow(i++, item.getGroupID());
					}
				return al;
			}

		public void addFilter(String filterID, int ordinal)
			{
				filterhash.put(filterID, new TemplateFilterItem(filterID, ordinal));
			}

		public void clearFilters()
			{
				filterhash.clear();
			}

		/**
		 * Two columns, filter ID and ordinal as a string, in hashtable order.
		 */
		public IList getFilters()
			{
				DoubleStringList dsl = new DoubleStringList(filterhash.size(), ASSETID, ORDINAL);
				int i = 0;
				Enumeration e = filterhash.elements();
				while (e.hasMoreElements())
					{
						TemplateFilterItem tfi = (TemplateFilterItem) e.nextElement();
						dsl.setRow(i++, tfi.getFilterID(), Integer.toString(tfi.getOrdinal()));
					}
				return dsl;
			}
	}
