package com.zalralix.gator.common;
import COM.FutureTense.Interfaces.FTValList;
import COM.FutureTense.Interfaces.IList;
import com.zalralix.basic.common.BaseTable;
import com.zalralix.basic.interfaces.AssetException;
import com.zalralix.basic.interfaces.CompositeString;
import com.zalralix.basic.interfaces.CompositeStringBuffer;
import com.zalralix.gator.interfaces.IAttrConstraint;
import com.zalralix.gator.interfaces.IAttributeData;
import com.zalralix.gator.interfaces.IAttributeManager;
import com.zalralix.gator.interfaces.IConstraint;
import com.zalralix.gator.interfaces.IConstraintIterator;
import com.zalralix.gator.interfaces.INestedConstraint;
import com.zalralix.gator.interfaces.ISearchState;
import com.zalralix.gator.util.Properties;
import com.zalralix.xcelerate.asset.SearchObject;
import com.zalralix.xcelerate.util.XcelErrorCode;
import java.math.BigDecimal;

public class AttributeValue extends BaseTable {
	protected String attributeAssetTypeName = null;
	protected String AttributeValueTableName = null;
	protected IAttributeManager attrManager = null;
	protected String extIDColumn = null;

	/* Settings used for query generation. */
	protected int queryStyle = 1;
	protected boolean queryFull = true;
	/**
	 * Retrieves a list of assetids of assets that may have some value for the attribute specified by
	 * attr.
	 */
	public IList getCompleteProductList(String attr) throws AssetException {
		IList idList;
		IAttributeData ai = attrManager.getFastData(attr);

		if (ai.getStorageMethod() == 0) {
			// call the query statement with the attrid
			idList =
				querySQL("SELECT DISTINCT " + "cs_ownerid" + " AS assetid FROM " + getTableName() + " WHERE " + "cs_attrid" + "=" + attr);
		} else // foreign table
			{
			if (extIDColumn == null) {
				getICS().SetErrno(-13105);
				//no way to use FlexAssetRemote attribute without some remote local criteria.
				FTValList tcl = new FTValList();
				tcl.setValString("attrid", getAttributeName(attr));
				throw new AssetException(XcelErrorCode.translate(getICS(), tcl, "FlexAssetRemoteIllegal"), false);
			}

			String externalTableName = ai.getExternalTable();
			String externalProductID = ai.getExternalProductIDColumn();
			String externalColumn = ai.getExternalColumn();

			idList =
				querySQL(
					"SELECT " + "cs_ownerid" + " AS assetid FROM " + AttributeValueTableName + " WHERE " + extIDColumn + " IN (SELECT " + externalProductID + " FROM " + externalTableName + " WHERE " + externalColumn + " IS NOT NULL)",
					externalTableName + "," + AttributeValueTableName);
		}

		return idList;
	}
	/**
	 * Attempts to append selection criteria onto a SearchObject.  The criteria are joined to the
	 * products table through the given alias.
	 *
	 * Criteria are only generated for locally stored attributes.
	 *
	 * @param so The SearchObject being modified.
	 * @param attributeID The attribute ID for which criteria should be generated.
	 * @param icsPrefix The variable prefix used.  Note this prefix controls both the criteria
	 * 			and any additional variables used to convey the matches/comparison operations.
	 * @param assetPrimaryAlias The alias to use which is the required alias for the products table.
	 * @param filterName The filter id to match, or null to match rows without a filter.
	 * @return True if successful, false if the criteria could not be generated.
	 */
	public boolean buildSearch(SearchObject so, String attributeID, String icsPrefix, String assetPrimaryAlias, String filterName) throws AssetException {

		IAttributeData ai = attrManager.getFastData(attributeID);

		if (ai == null)
			return false;

		// Don't build criteria for remote attributes.
		if (ai.getStorageMethod() != 0)
			return false;

		String tableID = so.addTable(getTableName());
		so.addCriteria(assetPrimaryAlias + ".id=" + tableID + "." + "cs_ownerid" + " AND " + tableID + "." + "cs_attrid" + "=" + attributeID);

		StringBuffer whereclause = new StringBuffer();
		whereclause.append("(");

		// Now determine the comparison operations being made
		// First try to read the number of parameter groups
		String icsArrayPrefix = icsPrefix + ":";
		String totalString = getICS().GetVar(icsArrayPrefix + "Total");

		if (totalString != null) {
			// do processing for dealing with multiple in where clause.

			// Convert totalString to the number of parameter groups
			try {
				int count = Integer.parseInt(totalString);

				if (count == 0)
					whereclause.append("0>1");
				else {
					for (int i = 0; i < count; i++) {
						if (i > 0) // only prepend OR after first time through
							whereclause.append(" OR ");

						String currentPrefix = icsArrayPrefix + i;
						if (fillWhereClause(whereclause, ai, tableID, currentPrefix) == false)
							return false;
					}
				}

			} catch (NumberFormatException e) {
				e.printStackTrace();
				getICS().SetErrno(-13050);
				throw new AssetException(e.getMessage(), false);
			}

		} else {
			if (fillWhereClause(whereclause, ai, tableID, icsPrefix) == false)
				return false;
		}

		whereclause.append(") AND ");
		whereclause.append(tableID);
		whereclause.append(".");
		whereclause.append("cs_filterid");

		if (filterName == null)
			whereclause.append(" IS NULL");
		else {
			whereclause.append("=");
			whereclause.append(filterName);
		}
		
		whereclause.append(" AND ");
		whereclause.append(tableID);
		whereclause.append(".");
		whereclause.append("cs_assetgroupid");
		whereclause.append(" IS NULL");

		so.addCriteria(whereclause.toString());
		return true;
	}
	/**
	 * Called from build search to append one comparison, or a pair for upper and lower bounds.
	 *
	 * @param whereClause A buffer containing the where clause accumulated thus far.
	 * @param ai The attribute data corresponding to the attribute being considered.
	 * @param tableID The table identifier in the query for the table under consideration.
	 * @param currentPrefix The prefix of the variables holding the value and the operation.
	 * @return true if successful, or false if the provided constraints can't be used, for example
	 *		for attribute types whose values can't be compared.
	 */
	private boolean fillWhereClause(StringBuffer whereClause, IAttributeData ai, String tableID, String currentPrefix) throws AssetException {

		int attribute_type = ai.getType();

		String attr_col = getMatchColumn(attribute_type);
		String query_operation = getICS().GetVar(currentPrefix + "_op");

		if (query_operation == null)
			query_operation = "=";

		// Handle casing
		String case_map = getICS().GetVar(currentPrefix + "_map");
		if (case_map != null && case_map.equals("none"))
			case_map = null;
		if (case_map != null && !isFunctionName(case_map))
			return false;

		//construct the where caluse
		String query_argument = formatValue(attribute_type, currentPrefix);
		if (query_argument == null) {
			//we can't support this comparison,
			return false;
		}

		//intercept operations that are pairs.
		int between_index = query_operation.indexOf(",");
		if (between_index != -1) {
			//we intercepted a pair
			String query_argument2 = formatValue(attribute_type, currentPrefix + "_upper");
			if (query_argument2 == null) {
				return false;
			}
			if (!isComparisonOperator(query_operation.substring(0, between_index))
				|| !isComparisonOperator(query_operation.substring(between_index + 1))) {
				return false;
			}

			addSingleOperation(whereClause, case_map, tableID, query_operation.substring(0, between_index), query_argument, attr_col);
			whereClause.append(" AND ");
			addSingleOperation(whereClause, case_map, tableID, query_operation.substring(between_index + 1), query_argument2, attr_col);

		} else {
			if (!isComparisonOperator(query_operation)) {
				return false;
			}
			addSingleOperation(whereClause, case_map, tableID, query_operation, query_argument, attr_col);
		}

		return true;
	}

	private static boolean isComparisonOperator(String op) {
		String s = op.trim();
		if (s.length() == 0)
			return false;
		if (s.equalsIgnoreCase("LIKE") || s.equalsIgnoreCase("NOT LIKE"))
			return true;
		if (s.length() > 2)
			return false;
		for (int i = 0; i < s.length(); i++) {
			if ("<>=!".indexOf(s.charAt(i)) < 0)
				return false;
		}
		return true;
	}

	private static boolean isFunctionName(String name) {
		if (name.length() == 0)
			return false;
		for (int i = 0; i < name.length(); i++) {
			char c = name.charAt(i);
			if (!Character.isLetterOrDigit(c) && c != '_')
				return false;
		}
		return true;
	}

	private static String numericValue(String value) {
		if (value == null)
			return null;
		String v = value.trim();
		try {
			new BigDecimal(v);
		} catch (NumberFormatException e) {
			return null;
		}
		return v;
	}
	protected static void addSingleOperation(
		StringBuffer whereClause,
		String case_map,
		String tableID,
		String query_operation,
		String query_argument,
		String attr_col) {
		if (case_map != null) {
			whereClause.append(case_map);
			whereClause.append("(");
			whereClause.append(tableID + "." + attr_col);
			whereClause.append(")");
		} else {
			whereClause.append(tableID + "." + attr_col);
		}

		whereClause.append(" ");
		whereClause.append(query_operation);
		whereClause.append(" ");
		whereClause.append(query_argument);
	}

	protected String formatValue(int attr_type, String currentPrefix) throws AssetException {
		switch (attr_type) {
			case 1 :
			case 6 :
				// Quote the query argument, escape SQL if necessary.
				return Properties.quoteSQLString(getICS(), getICS().GetVar(currentPrefix));
			case 2 :
				return numericValue(getICS().GetVar(currentPrefix));
			case 3 :
			case 4 :
				return numericValue(getICS().GetVar(currentPrefix));
			case 5 :
				// convert the date to the database format.
				return Properties.prepareSQLDate(getICS(), getICS().GetVar(currentPrefix));
			case 7 :
			case 9 :
				return null;
			case 8 :
				return numericValue(getICS().GetVar(currentPrefix));
			default :
				return null;
		}

	}
    /**
     * Returns a new query representing this search state.
     * @param ss The search state.
     * @return JoinQuery A new SQL join query, or null if the state produces an empty result.
     */
	private JoinQuery getSpecifiedAssetQuery(ISearchState ss) throws AssetException {
		int qType = classifyQuery(ss);
		if(qType == 1) {
			//empty state
			return null;
		}
		
		JoinQuery jq = new JoinQuery(queryStyle, queryFull);
		
		if(qType == 2) {
			CompositeString constraintExpr =  generateValidSimpleCriteria(ss, jq.getCurrentTableID(), "cs_ownerid", "cs_islegal");
			jq.addTable(getTableName(), constraintExpr, "cs_ownerid", "cs_ownerid");
		} else if (qType == 3) {
			generateJoinQuery(jq, ss);
		}
		return jq;
	}


	private static final int [] knownConstraintTypes = {0, 4, 2, 3};
	private static boolean hasNonAttributeConstraints(ISearchState constraint) {
			return constraint.hasNonMatchingConstraintTypes(knownConstraintTypes);
	}
	
    /**
     * Examines a search state, and classifies it based on what approach could/should be used.
     * Cases:
     * "0" -> State is null.
     * "1" -> Iff state cannot produce or always (explicitly) produces an empty result set.
     * "2" -> Iff state can be handled by simple criteria on the attribute value table.
	 * "3" -> Iff state needs a join query.
     * @param ss The search state.
     * @return int The classification of the state.
     */
	private int classifyQuery(ISearchState ss) throws AssetException {
		
		if(ss.makesEmptyResult()) {
			return 1;
		}
		
		if(ss.isNullConstraint()) {
			return 0;
		}
		
		if(ss.getType() == 0) {
			boolean seenAny = false;
			boolean seenMany = false;
			
			
			IConstraintIterator itr =  ss.getConstraints();
	
			for(itr.reset(); ;) {
				IConstraint attrValuePair = itr.getNext();
				if(attrValuePair == null) {
					break;
				}
				
				int constraintType = attrValuePair.getConstraintType();
				if(constraintType != 3
				   &&constraintType != 0
				   &&constraintType != 2
				   && constraintType != 4) {
				   	//other constraint types ok, as long as they still fall IN the state.
				   					
					continue;
				}
				
				if(attrValuePair.makesEmptyResult()) return 1;
				if(attrValuePair.isNullConstraint()) {
					continue;
				}
								
				if(attrValuePair.getConstraintType() != 3) {
					IAttrConstraint ac = (IAttrConstraint)attrValuePair;
					if (ac.getAttributeTypeName().compareTo(attributeAssetTypeName) != 0) {
						return 1;
					}
					
					if(seenAny) {
						seenMany =  true;
					} else {
						//we know we've seen this attribute type, because it matches attributeAssetTypeName.
						seenAny = true;
					}
					
					String attributeID = ac.getAttributeID();
					IAttributeData attrInst = attrManager.getFastData(attributeID);
					
					if (attrInst == null) {
						getICS().SetErrno(-13102);
						//couldn't find attribute  constraint attr:x because it is unknown or prohibited
						FTValList tcl = new FTValList();
						tcl.setValString("attrid", getAttributeName(attributeID));
						throw new AssetException(XcelErrorCode.translate(getICS(), tcl, "FlexAssetUnknownAttribute"), false);
					}
					
					if(attrInst.getStorageMethod() != 0) {
						seenAny = true;
						seenMany = true;
					}
					
					continue;
				}
				
				//nested search.
				ISearchState nestedConstraint = ((INestedConstraint)attrValuePair).getSearchState();
				
				if(hasNonAttributeConstraints(nestedConstraint)) {
					//Don't know how to process for other reasons.
					continue;
				}
				
				
				int rval = classifyQuery(nestedConstraint);
				
				if(rval == 1) {
					return rval;
				} else if(rval == 2) {
					if(seenAny) {
						seenMany = true;
					} else {
						seenAny = true;
					}
				} else if(rval == 3) {
					seenAny = true;
					seenMany = true;
				}
			}
			
			if(!seenAny) {
				return 0;
			} else if(seenMany) {
				return 3;
			} else {
				return 2;
			}
		} else {
			boolean seenAny = false;
			boolean seenMany = false;
			boolean seenJoin = false;
					
			IConstraintIterator itr =  ss.getConstraints();
			
			for(itr.reset(); ;) {
				IConstraint attrValuePair = itr.getNext();
				if(attrValuePair == null) {
					break;
				}
								
				int constraintType = attrValuePair.getConstraintType();
				if(constraintType != 3
					   &&constraintType != 0
					   &&constraintType != 2
					   && constraintType != 4) {
						continue;
				}
				
				if(attrValuePair.makesEmptyResult()) {
					continue;
				}
				if(attrValuePair.isNullConstraint()) return 0;
								
				if(attrValuePair.getConstraintType() != 3) {
					IAttrConstraint ac = (IAttrConstraint)attrValuePair;
					if (ac.getAttributeTypeName().compareTo(attributeAssetTypeName) != 0) {
						continue;
					}
					
					if(seenAny) {
						seenMany =  true;
					} else {
						//we know we've seen this attribute type, because it matches attributeAssetTypeName.
						seenAny = true;
					}
					
					String attributeID = ac.getAttributeID();
					IAttributeData attrInst = attrManager.getFastData(attributeID);
					
					if (attrInst == null) {
						getICS().SetErrno(-13102);
						//couldn't find attribute  constraint attr:x because it is unknown or prohibited
						FTValList tcl = new FTValList();
						tcl.setValString("attrid", getAttributeName(attributeID));
						throw new AssetException(XcelErrorCode.translate(getICS(), tcl, "FlexAssetUnknownAttribute"), false);
					}
					
					if(attrInst.getStorageMethod() != 0) {
						seenJoin = true;
					}
					
					continue;
				} else {
					ISearchState  nestedConstraint = ((INestedConstraint)attrValuePair).getSearchState();
					
					if(hasNonAttributeConstraints(nestedConstraint)) {
						//Don't know how to process for other reasons.
						continue;
					}
					int rval = classifyQuery(nestedConstraint);
					
					if(rval == 0) {
						return rval;
					} else if(rval == 2) {
						if(seenAny) {
							seenMany = true;
						} else {
							seenAny = true;
						}
					} else if(rval == 3) {
						if(seenAny) {
							seenMany = true;
						} else {
							seenAny = true;
						}
						seenJoin = true;
					}
				}
			}
			
			if(!seenAny) {
				return 1;
			} else if(seenMany) {
				return 2;
			} else if(seenJoin) {
				return 3;
			} else {
				return 2;
			}
		}
	}
	
    /**
     * Creates a simple query to find all assets matching the search state which are marked
     * as having valid information.
     * @param ss The search state.
     * @param tid The table id for which the field 'owner_column' is defined.
     * @param owner_column The column in table tid by which to join.
     * @param isLegal The column name within tid indicating whether or not a join should be performed. 
     * @return CompositeString An SQL statement which finds all assets matching the search state.
     */
    private CompositeString generateValidSimpleCriteria(ISearchState ss, TableID tid, String owner_column, String isLegal) throws AssetException {
		CompositeStringBuffer sb = new CompositeStringBuffer();
		
		sb.append(tid.getIdentifier());
		sb.append(".");
		sb.append(isLegal);
		
		sb.append(" IS NULL");
		sb.append(" AND ");
		
		if(queryStyle == 2 && evaluateUseSets(ss)) {
			sb.append(tid.getIdentifier());
			sb.append(".");
			sb.append(owner_column);
			sb.append(" IN (");
			sb.append(generateSetCriteria(ss));
			sb.append(")");
		} else {
			sb.append("(");
			sb.append(generateSimpleCriteria(ss, tid, owner_column));
			sb.append(")");
		}
				
		return new CompositeString(sb);
	}
    /**
     * Creates a simple query to find all assets matching the search state.
     * This procedure does not take into account
     * anything regarding whether or not an asset has been marked having valid information or not.  
     * Valid information should be either included manually, or added on to the query prior to submission.
     *
     * @param ss The search state.
     * @param tid The table id for which the field 'owner_column' is defined.
     * @param owner_column The column in table tid by which to join.
     * @return CompositeString An SQL statement which finds all assets matching the search state.
     */
    private CompositeString generateSimpleCriteria(ISearchState ss, TableID tid, String owner_column) throws AssetException {
		if(ss.getType() == 0) {	
			IConstraintIterator itr =  ss.getConstraints();
			for(itr.reset(); ;) {
				IConstraint attrValuePair = itr.getNext();
				if(attrValuePair == null) {
					break;
				}
				
				int constraintType = attrValuePair.getConstraintType();
				if(constraintType != 3
				   &&constraintType != 0
				   &&constraintType != 2
				   && constraintType != 4) {
					//other constraint types ok, as long as they still fall IN the state.
					continue;
				}
				
								
				if(attrValuePair.isNullConstraint()) {
					continue;
				}
								
				if (attrValuePair.getConstraintType() != 3) {
					CompositeString constraintExpr = writeConstraint(tid, attrValuePair, owner_column);
					return new CompositeString(new CompositeStringBuffer().append("(").append(constraintExpr).append(")"));
				}
				
				//cascade to nested criteria.
				//nested search.
				ISearchState  nestedConstraint = ((INestedConstraint)attrValuePair).getSearchState();
				
				if(hasNonAttributeConstraints(nestedConstraint)) {
					//Don't know how to process for other reasons.
					continue;
				}
				
				int rval = classifyQuery(nestedConstraint);
				if (rval != 0) {
					return generateSimpleCriteria(nestedConstraint, tid, owner_column);
				}
			}
			
			
			return null;
		} else {
			IConstraintIterator itr =  ss.getConstraints();
			
			CompositeStringBuffer sb = new CompositeStringBuffer();
			boolean hasTerms = false;
			for(itr.reset(); ;) {
				IConstraint attrValuePair = itr.getNext();
				if(attrValuePair == null) {
					break;
				}
				
				int constraintType = attrValuePair.getConstraintType();
				if(constraintType != 3
					   &&constraintType != 0
					   &&constraintType != 2
					   && constraintType != 4) {
					continue;
				}
				
				if(attrValuePair.makesEmptyResult()) {
					continue;
				}
				
												
				if (attrValuePair.getConstraintType() != 3) {
				
					IAttrConstraint ac = (IAttrConstraint)attrValuePair;
					if (ac.getAttributeTypeName().compareTo(attributeAssetTypeName) != 0) {
						continue;
					}
										
					CompositeString constraintExpr =  writeConstraint(tid, attrValuePair, owner_column);
					
					if(hasTerms) {
						sb.append(" OR (");
						sb.append(constraintExpr);
						sb.append(")");
					} else {
						hasTerms = true;
						sb.append("(");
						sb.append(constraintExpr);
						sb.append(")");
					}
					
					
					continue;
				}
				
				//nested search.
				ISearchState  nestedConstraint = ((INestedConstraint)attrValuePair).getSearchState();
				
				if(hasNonAttributeConstraints(nestedConstraint)) {
					//Don't know how to process for other reasons.
					continue;
				}
				
				CompositeString sq;
				
				
				int rval = classifyQuery(nestedConstraint);
				
				if(rval == 1) {
					continue;
				} else if(rval == 2) {
					sq =  generateSimpleCriteria(nestedConstraint,tid,owner_column);
				} else {
					JoinQuery jq = new JoinQuery(tid, queryStyle, queryFull);
					generateJoinQuery(jq, nestedConstraint);
					sq =  jq.getExistsQuery(new CompositeString(new CompositeStringBuffer().append(tid.getIdentifier())
												   .append(".").append(owner_column)),null, null);
				}
				
				if(hasTerms) {
					sb.append(" OR (");
					sb.append(sq);
					sb.append(")");
				} else {
					hasTerms = true;
					sb.append("(");
					sb.append(sq);
					sb.append(")");
				}
				
			}
			
			return new CompositeString(sb);
		}
	}
	/**
	 * Follows the same path as the generateSimpleCriteria routine, and tells whether the search state
	 * can be written as a union of sets.
	 * @param ss the search state.
	 * @return boolean If the search state can be expressed through sets.
	 */
	private boolean evaluateUseSets(ISearchState ss) throws AssetException {
		if(ss.getType() == 0) {
			IConstraintIterator itr =  ss.getConstraints();
			for(itr.reset(); ;) {
				IConstraint attrValuePair = itr.getNext();
				if(attrValuePair == null) {
					break;
				}
				
				int constraintType = attrValuePair.getConstraintType();
				if(constraintType != 3
				   &&constraintType != 0
				   &&constraintType != 2
				   && constraintType != 4) {
					//other constraint types ok, as long as they still fall IN the state.
				   					
					continue;
				}
				
				if(attrValuePair.isNullConstraint()) {
					continue;
				}
								
				if(attrValuePair.getConstraintType() != 3) {
					return false;
				}
				
				//cascade to nested criteria.
				//nested search.
				ISearchState  nestedConstraint = ((INestedConstraint)attrValuePair).getSearchState();
				
				if(hasNonAttributeConstraints(nestedConstraint)) {
					//Don't know how to process for other reasons.
					continue;
				}
				
				
				int rval = classifyQuery(nestedConstraint);
				if(rval != 0) 
					return evaluateUseSets(nestedConstraint);
			}
			
			return false;
		}  else {
			IConstraintIterator itr =  ss.getConstraints();
			StringBuffer sb = new StringBuffer();
			
			for(itr.reset(); ;) {
				IConstraint attrValuePair = itr.getNext();
				if(attrValuePair == null) {
					break;
				}
				
				int constraintType = attrValuePair.getConstraintType();
				if(constraintType != 3
					   &&constraintType != 0
					   &&constraintType != 2
					   && constraintType != 4) {
					continue;
				}
				
				if(attrValuePair.makesEmptyResult()) {
					continue;
				}
								
				if (attrValuePair.getConstraintType() != 3) {
					IAttrConstraint ac = (IAttrConstraint)attrValuePair;
					if (ac.getAttributeTypeName().compareTo(attributeAssetTypeName) != 0) {
						continue;
					}
					
					return false;
				}
				
				//nested search.
				ISearchState  nestedConstraint = ((INestedConstraint)attrValuePair).getSearchState();
				
				if(hasNonAttributeConstraints(nestedConstraint)) {
					continue;
				}
				
				int rval =  classifyQuery(nestedConstraint);
				
				if(rval == 1) {
					continue;
				} else if(rval == 2) {
					if(!evaluateUseSets(nestedConstraint))
						return false;
				} else {
					continue;
				}
				
			}
			
			return true;
		}
	}
	/**
     * Creates a query to find all assets matching the search state.
     * @param ss The search state.
     * @return CompositeString An SQL statement which finds all assets matching the search state.
     */
    private CompositeString generateSetCriteria(ISearchState ss) throws AssetException {
		if(ss.getType() == 0) {
			IConstraintIterator itr =  ss.getConstraints();
			for(itr.reset(); ;) {
				IConstraint attrValuePair = itr.getNext();
				if(attrValuePair == null) {
					break;
				}
				
				int constraintType = attrValuePair.getConstraintType();
				if(constraintType != 3
				   &&constraintType != 0
				   &&constraintType != 2
				   && constraintType != 4) {
					//other constraint types ok, as long as they still fall IN the state.
					continue;
				}
				
								
				if(attrValuePair.isNullConstraint()) {
					continue;
				}
								
				if (attrValuePair.getConstraintType() != 3) {
					//shouldn't happen.
					return  null;
				}
				
				//cascade to nested criteria.
				//nested search.
				ISearchState  nestedConstraint = ((INestedConstraint)attrValuePair).getSearchState();
				
				if(hasNonAttributeConstraints(nestedConstraint)) {
					//Don't know how to process for other reasons.
					continue;
				}
				
				int rval = classifyQuery(nestedConstraint);
				if (rval != 0) {
					return generateSetCriteria(nestedConstraint);
				}
			}
			
			
			return null;
		} else {
			IConstraintIterator itr =  ss.getConstraints();
			
			CompositeStringBuffer sb = new CompositeStringBuffer();
			boolean hasTerms = false;
			for(itr.reset(); ;) {
				IConstraint attrValuePair = itr.getNext();
				if(attrValuePair == null) {
					break;
				}
				
				int constraintType = attrValuePair.getConstraintType();
				if(constraintType != 3
					   &&constraintType != 0
					   &&constraintType != 2
					   && constraintType != 4) {
					continue;
				}
				
				if(attrValuePair.makesEmptyResult()) {
					continue;
				}
				
												
				if (attrValuePair.getConstraintType() != 3) {
					//shouldn't happen.
					return null;
				}
				
				//nested search.
				ISearchState  nestedConstraint = ((INestedConstraint)attrValuePair).getSearchState();
				
				if(hasNonAttributeConstraints(nestedConstraint)) {
					//Don't know how to process for other reasons.
					continue;
				}
				
				CompositeString sq;
				
				
				int rval = classifyQuery(nestedConstraint);
				
				if(rval == 1) {
					continue;
				} else if(rval == 2) {
					sq =  generateSetCriteria(nestedConstraint);
				} else {
					JoinQuery jq = new JoinQuery(queryStyle, queryFull);
					generateJoinQuery(jq, nestedConstraint);
					sq =  jq.getJoinOutputQuery();
				}
				
				if(hasTerms) {
					sb.append(" UNION (");
					sb.append(sq);
					sb.append(")");
				} else {
					hasTerms = true;
					sb.append("(");
					sb.append(sq);
					sb.append(")");
				}
				
			}
			
			return new CompositeString(sb);
		}
	}
}
