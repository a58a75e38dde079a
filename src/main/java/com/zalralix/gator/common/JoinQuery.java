package com.zalralix.gator.common;

import com.zalralix.basic.common.BetterSimpleQuery;
import com.zalralix.basic.interfaces.CompositeString;
import com.zalralix.basic.interfaces.CompositeStringBuffer;
import com.zalralix.basic.interfaces.ICacheKeys;

import java.util.Vector;

/** Class to create a database query or subquery containing multiple tables
	with joins between them.
*/

public class JoinQuery {
	
	public static final int STYLE_JOIN = 0;
	public static final int STYLE_SUBQUERY = 1;
	public static final int STYLE_INTERSECT = 2;
	
	private Vector tableList = new Vector();
	private int tableCount = 0;
	private TableID tableID;
	/**
	 * Defaults are subquery style with full restriction. A style other than the three constants
	 * makes the style switches return null.
	 */
	private int joinStyle = STYLE_SUBQUERY;
	private boolean fullRestrict = true;
	
	protected static final CompositeString emptyCompositeString = new CompositeString();
	
	// common values
	private static final String SELECT_ = "SELECT ";
	private static final String _FROM_ = " FROM ";
	private static final String FROM_ = "FROM ";
	protected static final String EMPTY = "";
    protected static final String EXISTSLPSELECT_x_FROM_ = "EXISTS(SELECT 'x' FROM ";
    protected static final String RP = ")";
    protected static final String LP = "(";
    protected static final String SPACE = " ";
    private static final String DOT = ".";
    private static final String EQUALS = "=";
    private static final String _AND_ = " AND ";
    private static final String _WHERE_ = " WHERE ";
    protected static final String SELECT_x_FROM_ = "SELECT 'x' FROM ";
    protected static final String _INTERSECT_SELECT_x_FROM_ = " INTERSECT SELECT 'x' FROM ";
    protected static final String _INLPSELECT_ = " IN(SELECT ";
    protected static final String _INTERSECT_SELECT_ = " INTERSECT SELECT ";
    private static final String COMMA = ",";
	
	/** Constructor
	*/
	public JoinQuery() {
	
		tableID = new TableID();
	}
		
	/** Constructor
	*/
	public JoinQuery(int style, boolean fullRestrict) {
	
		joinStyle = style;
		this.fullRestrict = fullRestrict;
		tableID = new TableID();
	}
		
	/** Constructor
	*/
	public JoinQuery(TableID tid) {
	
		tableID = new TableID(tid);
	}

	/** Constructor
	*/
	public JoinQuery(TableID tid, int style, boolean fullRestrict) {
	
		joinStyle = style;
		this.fullRestrict = fullRestrict;
		tableID = new TableID(tid);
	}

	/** Gets table count.
		@return					table count
	*/
	public int getTableCount() {
	
		return tableCount;	
	}
	
	/** Get the current TableID for the next table.
		@return					a cloned copy of the TableID
	*/
	public TableID getCurrentTableID() {

		// Hands out a clone rather than the TableID this query advances in addTable.
		return (TableID)tableID.clone();
	}

	/** Adds the tables in the JoinQuery to an ICacheKeys so a query can be determined
		to be cacheable.
		@param ck					the ICacheKeys
	*/
	public void addCacheKeys(ICacheKeys ck) {
		
		for ( int i = 0; i < tableCount; ) {
			
			TableDescription td = (TableDescription)tableList.elementAt(i++);
			String cacheTable = td.getCacheTable();
			// Tables with a null cache key are left out; the four-argument addTable uses the table
			// name as the key.
			if ( cacheTable != null ) {
				ck.addKey(cacheTable);
			}
		}
	}
	
	/** Add a table to the query.
		@param tableName			the table name.
		@param tableCriteria		the criteria for the table.
		@param inJoinColumn			the inbound join column name.
		@param outJoinColumn		the outbound join column name.
	*/
	public void addTable(String tableName, CompositeString tableCriteria, String inJoinColumn, String outJoinColumn) {
		
		addTable(tableName,tableCriteria,inJoinColumn,outJoinColumn,tableName);
	}

	/** Add a table to the query.
		@param tableName			the table name.
		@param tableCriteria		the criteria for the table.
		@param inJoinColumn			the inbound join column name.
		@param outJoinColumn		the outbound join column name.
		@param cacheTable			the name used as cache key for the table.
	*/
	public void addTable(String tableName, CompositeString tableCriteria, String inJoinColumn, String outJoinColumn, String cacheTable) {
		
		// The description is built from the current tableID before nextTableID() moves it on for
		// the next table. tableList and tableCount only change here, so tableCount always equals
		// tableList.size().
		tableList.addElement(new TableDescription(tableName,tableID,inJoinColumn,outJoinColumn,cacheTable,tableCriteria));
		tableID.nextTableID();
		tableCount++;
	}

	/** Get a full query.
		@param columnExpression		the column expression to be output.
		@return						the resulting SQL.
	*/
	public CompositeString getQuery(CompositeString columnExpression) {
		
		if ( tableCount == 0 ) return null;

		CompositeStringBuffer sb = new CompositeStringBuffer();
		sb.append(SELECT_);
		sb.append(columnExpression);
		sb.append(_FROM_);
		sb.append(getSpecificTables());
		CompositeString x = getSpecificJoins();
		if ( x != null && !x.isEmpty() ) {
			sb.append(_WHERE_);
			sb.append(x);
		}
		return new CompositeString(sb);
	}

	/** Get a full query selecting the outbound join column.
		@return						the resulting SQL.
	*/
	public CompositeString getJoinOutputQuery() {
		
		if ( tableCount == 0 ) return null;

		switch ( joinStyle ) {
		
		case STYLE_JOIN :
		case STYLE_SUBQUERY :
			return getQuery(getOutJoinColumn());
			
		case STYLE_INTERSECT :
			
			CompositeStringBuffer sb = new CompositeStringBuffer();
			sb.append(SELECT_);
			// In intersect style the output query is "SELECT id.outCol FROM table id INTERSECT
			// SELECT ..." over every table, last first, with no outer join column or extra
			// criteria.
			buildIntersectClauses(sb, tableCount, emptyCompositeString, emptyCompositeString, null, true);
			return new CompositeString(sb);
		}
		
		return null;
	}

	/** Get an exists() query.
		@param joinColumn			the join column to relate the query.
		@param cumulativeJoinExpression	the cumulative join expression from previous queries.
		@param cumulativeCriteriaExpression	the cumulative criteria expression from previous queries.
		@return						the exists() SQL.
	*/
	public CompositeString getExistsQuery(CompositeString joinColumn, 
		CompositeString cumulativeJoinExpression, 
		CompositeString cumulativeCriteriaExpression) {
	
		if ( tableCount == 0 ) return null;
		
		return new CompositeString(new CompositeStringBuffer().append(EXISTSLPSELECT_x_FROM_)
			.append(getTablesAndJoins(joinColumn, cumulativeJoinExpression, cumulativeCriteriaExpression))
			.append(RP));
	}

	/** Get a BetterSimpleQuery.
		@param distinct				true to remove duplicates.
		@return						the BetterSimpleQuery.
	*/
	public BetterSimpleQuery getSimpleQuery(boolean distinct) {
		
		if ( tableCount == 0 ) return null;

		return new BetterSimpleQuery(distinct,
			getSpecificTables(),
			getSpecificJoins(),
			tableCount);
	}

	/** Get just tables separated by commas.
		@return						DB formatted table list
	*/
	public CompositeString getTables() {
	
		if ( tableCount == 0 ) return null;

		// Bare table names without identifiers, unlike getTableList.
		CompositeStringBuffer sb = new CompositeStringBuffer();
		for ( int i = 0; i < tableCount; i++ ) {
		
			TableDescription td = (TableDescription)tableList.elementAt(i);
			if ( i != 0 ) sb.append(COMMA);
			sb.append(td.getTableName());
		}
		return new CompositeString(sb);
	}

	/** Get the tables portion of the query for the current join style.
		@return						DB formatted SQL phrase.
	*/
	private CompositeString getSpecificTables() {

		switch ( joinStyle ) {
		
		case STYLE_JOIN:
			return joinSpecificTables();

		case STYLE_SUBQUERY:
			return correlatedSpecificTables();

		case STYLE_INTERSECT:
			return intersectSpecificTables();
		}
		
		return null;
	}
	
	/** Get the specific join restrictions.
		@return						DB formatted SQL phrase.
	*/
	private CompositeString getSpecificJoins() {

		switch ( joinStyle ) {
		
		case STYLE_JOIN:
			return joinSpecificJoins();
			
		case STYLE_SUBQUERY:
			return correlatedSpecificJoins();

		case STYLE_INTERSECT:
			return intersectSpecificJoins();
		}
		
		return null;
	}
	
	/** Get the full query.
		@param joinColumn			where to join tables.
		@param joins				any join or subquery specific criteria.
		@param restrictions         any subquery restriction criteria.
		@return						DB formatted SQL phrase.
	*/
	private CompositeString getTablesAndJoins(CompositeString joinColumn, CompositeString joins, CompositeString restrictions) {

		switch ( joinStyle ) {
		
		case STYLE_JOIN :
		  return join(joinColumn, joins, restrictions);

		case STYLE_SUBQUERY:
		  return correlated(joinColumn, joins, restrictions);

		case STYLE_INTERSECT:
		  return intersect(joinColumn, joins, restrictions);
		}
		
		return null;
	}
	
	
	/** Gets the table list followed by the join criteria, i.e. tableA.xxx=tableB.yyy AND ....
		@param joinColumn			where to join tables.
		@param joins				any join or subquery specific criteria.
		@param restrictions			the restriction criteria for each table.
		@return						SQL portion in DB format.
	*/
	private CompositeString join(CompositeString joinColumn, CompositeString joins, CompositeString restrictions) {

		CompositeStringBuffer sb = new CompositeStringBuffer();
		sb.append(joinSpecificTables());

		// Null joins and restrictions become empty. With fullRestrict off, the caller's ones are
		// dropped.
		if ( joins == null ) joins = emptyCompositeString;
		if ( restrictions == null ) restrictions = emptyCompositeString;
		

		if ( !fullRestrict ) {

			joins = emptyCompositeString;
			restrictions = emptyCompositeString;
		}
		
		// Terms follow in a fixed order: outbound column = joinColumn, joins, restrictions, join
		// equalities, table criteria. The first present term gets WHERE and the rest get AND.
		boolean whereEmitted = false;

		// construct the join portion of the statement
		if ( tableCount > 0 && joinColumn != null ) {
			
 			sb.append(_WHERE_);
			whereEmitted = true;

			sb.append(getOutJoinColumn());
			sb.append(EQUALS);
			sb.append(joinColumn);
		}

		if ( !joins.isEmpty() ) {
			
			if ( whereEmitted ) sb.append(_AND_);
			else {
				sb.append(_WHERE_);
				whereEmitted = true;
			}
            sb.append(joins);
		}

		if ( !restrictions.isEmpty() ) {
			
			if ( whereEmitted ) sb.append(_AND_);
			else {
				sb.append(_WHERE_);
				whereEmitted = true;
			}
            sb.append(restrictions);
		}

		CompositeString joinCriteria = getJoinCriteria();
		if ( !joinCriteria.isEmpty() ) {
			
			if ( whereEmitted ) sb.append(_AND_);
			else {
				sb.append(_WHERE_);
				whereEmitted = true;
			}
			sb.append(joinCriteria);
		}
			
		CompositeString tableCriteria = getTableCriteria();
		if ( !tableCriteria.isEmpty() ) {
			
			if ( whereEmitted ) sb.append(_AND_);
			else
				sb.append(_WHERE_);
			sb.append(tableCriteria);
		}
		return new CompositeString(sb);
	}

	/** Get the tables in a join specific query format.
		@return						DB formatted SQL phrase.
	*/
	private CompositeString joinSpecificTables() {
		
		return getTableList();
	}

	/** Get the join specific portion of the query.  Just the joins.
		@return						DB formatted SQL phrase.
	*/
	private CompositeString joinSpecificJoins() {

		// No leading WHERE, since getQuery adds it. Join equalities come before table criteria,
		// and the result may be empty.
		CompositeStringBuffer sb = new CompositeStringBuffer();

		boolean whereEmitted = false;
		CompositeString joinCriteria = getJoinCriteria();
		if ( !joinCriteria.isEmpty() ) {
			
			whereEmitted = true;
			sb.append(joinCriteria);
		}
			
		CompositeString tableCriteria = getTableCriteria();
		if ( !tableCriteria.isEmpty() ) {
			
			if ( whereEmitted ) sb.append(_AND_);
			sb.append(tableCriteria);
		}
		return new CompositeString(sb);
	}

	
	/** Gets nested INTERSECT statement for tables and joins.
		@param joinColumn			where to join tables.
		@param joins				any join or subquery specific criteria.
		@param restrictions         restrictions on all tables.
		@return						SQL portion in DB format.
	*/
	private CompositeString intersect(CompositeString joinColumn, CompositeString joins, CompositeString restrictions) {

		CompositeStringBuffer sb = new CompositeStringBuffer();

		if ( joins == null ) joins = emptyCompositeString;
		if ( restrictions == null ) restrictions = emptyCompositeString;
		
		if ( tableCount == 0 ) return null;

		if ( !fullRestrict ) {

			joins = emptyCompositeString;
			restrictions = emptyCompositeString;
		}

		boolean inStyle = false;
		boolean needEndRP = false;

		int currentTable = tableCount;

		// With no joinColumn, the last table becomes the outer FROM and carries its own criteria.
		// Its identifier and inbound column then become the join column for the remaining tables.
		if ( joinColumn == null ) {
			
			// from the innermost nesting
			TableDescription td = (TableDescription)tableList.elementAt(currentTable - 1);
			
			sb.append(td.getTableName());
			sb.append(SPACE);
			sb.append(td.getTableID().getIdentifier());
	
			boolean whereGenerated = false;
			
			CompositeString tcriteria = td.getCriteria();
			if ( tcriteria != null ) {
				whereGenerated = generateSeparator(sb, whereGenerated);
				sb.append(tcriteria);
			}
			
			// With two tables the other one becomes a correlated EXISTS. With more, the last
			// table's inbound column must be IN an INTERSECT of every other table's outbound
			// column, and buildIntersectClauses runs in IN style.
			if ( tableCount > 1 ) {
				whereGenerated = generateSeparator(sb, whereGenerated);
				if ( tableCount == 2 ) {
					
					sb.append("EXISTS(SELECT 'x' FROM ");
				}
				else {
					sb.append(td.getTableID().getIdentifier());
					sb.append(".");
					sb.append(td.getInJoinColumn());
					sb.append(_INLPSELECT_);
					inStyle = true;
				}	
				needEndRP = true;
			}
			currentTable--; 
	
			// set up parameters for generic processing
			restrictions = td.getCriteria();
			// The caller's restrictions now hold the last table's criteria, which
			// buildIntersectClauses adds to every remaining segment.
			if (restrictions == null) {
					restrictions = emptyCompositeString;
			}
			CompositeStringBuffer newsb = new CompositeStringBuffer();
			newsb.append(td.getTableID().getIdentifier());
			newsb.append(".");
			newsb.append(td.getInJoinColumn());
			joinColumn = new CompositeString(newsb);
		}
		
		// Repeated because restrictions was just refilled from the table's criteria; the check
		// above only cleared the caller's values.
		if ( !fullRestrict ) {

			joins = emptyCompositeString;
			restrictions = emptyCompositeString;
		}
	
		buildIntersectClauses(sb, currentTable, joins, restrictions, joinColumn, inStyle);		

		// Closes the EXISTS( or IN( opened above; with a single table nothing was opened and
		// currentTable is already 0.
		if ( needEndRP ) {
		
			sb.append(")");
		}

		return new CompositeString(sb);

		
	}

	/** Builds segments of INTERSECT statement.
		@param sb					the CompositeStringBuffer to build.
		@param currentTable			the table currently being built.
		@param joins				any join or subquery specific criteria.
		@param restrictions         the restriction for each table.
		@param joinColumn			where to join tables.
		@param inStyle				IN. . .SELECT style query.
	*/
	private void buildIntersectClauses(CompositeStringBuffer sb, int currentTable, CompositeString joins, 
									   CompositeString restrictions, CompositeString joinColumn, boolean inStyle) {
		
 		boolean needIntersect = false;

		// Emits one segment per table, from index currentTable - 1 down to 0, joined by INTERSECT.
		// The first segment has no prefix because the caller already wrote SELECT, EXISTS(SELECT
		// 'x' FROM or IN(SELECT. Each segment opens its own WHERE.
		while ( currentTable > 0 ) {
		
			currentTable--;
			TableDescription td = (TableDescription)tableList.elementAt(currentTable);
			
			if ( needIntersect ) {
				
				if ( inStyle )
					sb.append(_INTERSECT_SELECT_);
				else
					sb.append(_INTERSECT_SELECT_x_FROM_);
			}
			else needIntersect = true;
							
			if ( inStyle ) {
				
				sb.append(td.getTableID().getIdentifier());
				sb.append(".");
				sb.append(td.getOutJoinColumn());
				sb.append(_FROM_);
			}
			sb.append(td.getTableName());
			sb.append(SPACE);
			sb.append(td.getTableID().getIdentifier());
			
			boolean whereGenerated = false;
			
			// construct the join portion of the statement
			if ( !inStyle ) {
				
				// Only the EXISTS form correlates each segment to joinColumn. The IN form is tied
				// by the enclosing IN comparison, and getJoinOutputQuery passes a null joinColumn
				// with inStyle true.
				whereGenerated = generateSeparator(sb, whereGenerated);
				sb.append(joinColumn);
				sb.append(EQUALS);
				sb.append(td.getTableID().getIdentifier());
				sb.append(".");
				sb.append(td.getOutJoinColumn());
			}

			if ( !joins.isEmpty() ) {
				
				whereGenerated = generateSeparator(sb, whereGenerated);
                sb.append(joins);
			}

			if ( !restrictions.isEmpty() ) {
				
				whereGenerated = generateSeparator(sb, whereGenerated);
                sb.append(restrictions);
			}

			CompositeString criteria = td.getCriteria();
			if ( criteria != null ) {
				
				whereGenerated = generateSeparator(sb, whereGenerated);
				sb.append(criteria);
			}
		}
	}
		
	/** Gets nested INTERSECT statement for tables.
		@return						SQL portion in DB format.
	*/
	private CompositeString intersectSpecificTables() {

		// Precondition: tableCount > 0, otherwise elementAt(-1) throws; getQuery and
		// getSimpleQuery check this first.
		CompositeStringBuffer sb = new CompositeStringBuffer();

		int currentTable = tableCount;
		

		// from the innermost nesting
		TableDescription td = (TableDescription)tableList.elementAt(currentTable - 1);
		
		sb.append(td.getTableName());
		sb.append(SPACE);
		sb.append(td.getTableID().getIdentifier());

		return new CompositeString(sb);

		
	}

	/** Gets nested INTERSECT statement for joins.
		@return						SQL portion in DB format.
	*/
	private CompositeString intersectSpecificJoins() {

		// Same precondition: tableCount > 0.
		CompositeStringBuffer sb = new CompositeStringBuffer();

		boolean needEndRP = false;
		boolean inStyle = false;
		int currentTable = tableCount;
 		// Starts true so the separator is always AND, never WHERE, because getQuery supplies the
 		// WHERE. andRequired keeps the first term from getting a leading AND.
 		boolean whereGenerated = true;		// suppress WHERE - False will generate WHERE
 		boolean andRequired = false;

		// from the innermost nesting
		TableDescription td = (TableDescription)tableList.elementAt(currentTable - 1);

		CompositeString tcriteria = td.getCriteria();
		if (tcriteria != null) {
			if (andRequired) {
				whereGenerated = generateSeparator(sb, whereGenerated);
			}
			andRequired = true;
			sb.append(tcriteria);
		}

		if ( tableCount > 1 ) {
			
			if (andRequired) {
				whereGenerated = generateSeparator(sb, whereGenerated);
			}
			andRequired = true;

			if ( tableCount == 2 ) {
				
				sb.append("EXISTS(SELECT 'x' FROM ");
			}
			else {
				inStyle = true;
				sb.append(td.getTableID().getIdentifier());
				sb.append(".");
				sb.append(td.getInJoinColumn());
				sb.append(_INLPSELECT_);
			}	
			needEndRP = true;
		}
		currentTable--; 

		// set up parameters for generic processing
		CompositeString restrictions = td.getCriteria();
		if (restrictions == null) {
				restrictions = emptyCompositeString;
		}
		CompositeStringBuffer newsb = new CompositeStringBuffer();
		newsb.append(td.getTableID().getIdentifier());
		newsb.append(".");
		newsb.append(td.getInJoinColumn());
		CompositeString joinColumn = new CompositeString(newsb);

		CompositeString joins = emptyCompositeString;
		
		if ( !fullRestrict ) {

			joins = emptyCompositeString;
			restrictions = emptyCompositeString;
		}
	
		buildIntersectClauses(sb, currentTable, joins, restrictions, joinColumn, inStyle);		

		if ( needEndRP ) {
		
			sb.append(")");
		}

		return new CompositeString(sb);

		
	}

	private static boolean generateSeparator(CompositeStringBuffer sb, boolean whereGenerated) {

		// Always returns true. Callers must store the result, or every later call would emit
		// another WHERE.
		if ( whereGenerated ) {		// WHERE already generated
		
			sb.append(_AND_);
		}
		else {						// first time where
		
 			sb.append(_WHERE_);
			whereGenerated = true;
		}
		return whereGenerated;
	}

	
	/** Gets joins and criteria in EXISTS(SELECT ...) form for tables and joins.
		@param joinColumn			where to join tables.
		@param joins				any join or subquery specific criteria.
		@param restrictions         restrictions for all the tables
		@return						DB formatted SQL phrase.
	*/
	private CompositeString correlated(CompositeString joinColumn, CompositeString joins, CompositeString restrictions) {

		CompositeStringBuffer sb = new CompositeStringBuffer();

		if ( joins == null ) joins = emptyCompositeString;
		if ( restrictions == null ) restrictions = emptyCompositeString;
		
		if ( tableCount == 0 ) return null;

		// construct the join portion of the statement
		int i = tableCount;
		int rpcount = 0;
		// Walks from the last table inward: the last table is the outermost level, and each
		// earlier table nests one EXISTS deeper. With fullRestrict on, joins and restrictions
		// build up, so every nested level repeats all the equalities and criteria of the levels
		// around it. With it off they are reset on each pass, and each level carries only its own.
		// Example with tables A then B, identifiers a and b, and joinColumn J: "B b WHERE
		// b.outCol=J AND critB AND EXISTS(SELECT 'x' FROM A a WHERE a.outCol=b.inCol AND
		// b.outCol=J AND critA AND critB)".
		while ( i > 0 ) {
		
			// The reset also runs before the first table, so with fullRestrict off the caller's
			// joins and restrictions never appear.
			if ( !fullRestrict ) {

				joins = emptyCompositeString;
				restrictions = emptyCompositeString;
			}
			TableDescription td = (TableDescription)tableList.elementAt(i - 1);
			if ( i < tableCount || joinColumn != null ) {
		
				CompositeStringBuffer newsb = new CompositeStringBuffer();
				newsb.append(td.getTableID().getIdentifier());
				newsb.append(".");
				newsb.append(td.getOutJoinColumn());
				newsb.append("=");
				if ( i < tableCount ) {
				
					// append next table's identifier and inJoinColumn
					TableDescription nextTd = (TableDescription)tableList.elementAt(i);
					newsb.append(nextTd.getTableID().getIdentifier());
					newsb.append(".");
					newsb.append(nextTd.getInJoinColumn());
				}
				else {	// use joinColumn

					newsb.append(joinColumn);
				}

				if ( !joins.isEmpty() ) {
					
					newsb.append(_AND_);
						newsb.append(joins);
				}
				joins = new CompositeString(newsb);
			}

			// add in any table restrictions
			if ( td.getCriteria() != null ) {
			
				CompositeStringBuffer newersb = new CompositeStringBuffer();
				newersb.append(td.getCriteria());

				if ( !restrictions.isEmpty() ) {
					
					newersb.append(_AND_);
					newersb.append(restrictions);
				}
				restrictions = new CompositeString(newersb);
			}

			sb.append(td.getTableName());
			sb.append(SPACE);
			sb.append(td.getTableID().getIdentifier());
			
			boolean whereGenerated = false;
			
			// construct the join portion of the statement
			if ( !joins.isEmpty() ) {
				
				whereGenerated = generateSeparator(sb, whereGenerated);
				sb.append(joins);
			}

			if ( !restrictions.isEmpty() ) {
				
				whereGenerated = generateSeparator(sb, whereGenerated);
                sb.append(restrictions);
			}

			// subquery to follow, so open parentheses and incr counter
			if ( --i > 0 ) {

				whereGenerated = generateSeparator(sb, whereGenerated);
				sb.append("EXISTS(SELECT 'x' FROM ");
				rpcount++;
			} 
		}

		// right parens
		while ( rpcount > 0 ) {
		
			sb.append(")");
			rpcount--;
		}

		return new CompositeString(sb);
	}

	/** Gets correlated subquery statement for joins.
		@return						SQL portion in DB format.
	*/
	private CompositeString correlatedSpecificJoins() {

		CompositeStringBuffer sb = new CompositeStringBuffer();

		if ( tableCount == 0 ) return null;

		CompositeString joins = emptyCompositeString;
		CompositeString restrictions = emptyCompositeString;
		
		// construct the join portion of the statement
		int i = tableCount;
		int rpcount = 0;
		while ( i > 0 ) {
		
			if ( !fullRestrict ) {

				joins = emptyCompositeString;
				restrictions = emptyCompositeString;
			}
			TableDescription td = (TableDescription)tableList.elementAt(i - 1);
			if ( i < tableCount ) {
			
				CompositeStringBuffer newsb = new CompositeStringBuffer();
				newsb.append(td.getTableID().getIdentifier());
				newsb.append(".");
				newsb.append(td.getOutJoinColumn());
				newsb.append("=");
			
				// append next table's identifier and inJoinColumn
				TableDescription nextTd = (TableDescription)tableList.elementAt(i);
				newsb.append(nextTd.getTableID().getIdentifier());
				newsb.append(".");
				newsb.append(nextTd.getInJoinColumn());

				if ( !joins.isEmpty() ) {
					
					newsb.append(_AND_);
						newsb.append(joins);
				}
				joins = new CompositeString(newsb);
			}

			// add in any table restrictions
			if ( td.getCriteria() != null ) {
			
				CompositeStringBuffer newersb = new CompositeStringBuffer();
				newersb.append(td.getCriteria());

				if ( !restrictions.isEmpty() ) {
					
					newersb.append(_AND_);
					newersb.append(restrictions);
				}
				restrictions = new CompositeString(newersb);
			}

			// The outermost table is already in the FROM clause via correlatedSpecificTables, so
			// it is skipped. whereGenerated starts true so its terms follow getQuery's WHERE
			// joined by AND. Nested tables set it false to open their own WHERE. andRequired keeps
			// the first term from getting a leading AND.
			boolean whereGenerated = true;
			boolean andRequired = false;		// don't generate "AND" until we need one
			if ( i < tableCount ) {
					
				// the last table is already in the FROM clause

				sb.append(td.getTableName());
				sb.append(SPACE);
				sb.append(td.getTableID().getIdentifier());
				whereGenerated = false;
				andRequired = true;
			}
			
			// construct the join portion of the statement
			if ( !joins.isEmpty() ) {
				
				if (andRequired) {

					whereGenerated = generateSeparator(sb, whereGenerated);
				}
				sb.append(joins);
				andRequired = true;
			}

			if ( !restrictions.isEmpty() ) {
				
				if (andRequired) {

					whereGenerated = generateSeparator(sb, whereGenerated);
				}
                sb.append(restrictions);
                andRequired = true;
			}

			// subquery to follow, so open parentheses and incr counter
			if ( --i > 0 ) {

				if (andRequired) {

					whereGenerated = generateSeparator(sb, whereGenerated);
				}
				andRequired = true;
				sb.append(EXISTSLPSELECT_x_FROM_);
				rpcount++;
			} 
		}

		// right parens
		while ( rpcount > 0 ) {
		
			sb.append(")");
			rpcount--;
		}

		return new CompositeString(sb);
	}

	/** Gets correlated subquery statement for tables.
		@return						SQL portion in DB format.
	*/
	private CompositeString correlatedSpecificTables() {

		CompositeStringBuffer sb = new CompositeStringBuffer();

		if ( tableCount == 0 ) return null;

		// the innermost nested first
		TableDescription td = (TableDescription)tableList.elementAt(tableCount - 1);
		
		sb.append(td.getTableName());
		sb.append(SPACE);
		sb.append(td.getTableID().getIdentifier());

		return new CompositeString(sb);
	}
	
	
	/** Gets table list, i.e. xxx Z, yyy Y, zzz X separated by commas
		@return						table list for SQL in DB format
	*/
	private CompositeString getTableList() {

		CompositeStringBuffer sb = new CompositeStringBuffer();

		for ( int i = 0; i < tableCount; i++ ) {
		
			TableDescription td = (TableDescription)tableList.elementAt(i);
			if ( i != 0 ) sb.append(COMMA);
			sb.append(td.getTableName());
			sb.append(SPACE);
			sb.append(td.getTableID().getIdentifier());
		}

		return new CompositeString(sb);
	}
		
	/** Gets join criteria, i.e. tableA.xxx=tableB.yyy AND ....
		@return						SQL portion in DB format.
	*/
	private CompositeString getJoinCriteria() {

		// return empty if less than 2 tables
		if ( tableCount < 2 ) return emptyCompositeString;

		boolean whereEmitted = false;
		int     i   = 0;
		CompositeStringBuffer sb = new CompositeStringBuffer();
		while ( i < tableCount - 1 ) {
		
			TableDescription td = (TableDescription)tableList.elementAt(i);
			// check for the next table with an only inbound join
			int j = i + 1;
			TableDescription nextTd = null;
			// Pairs table i with the first later table whose inbound and outbound join columns
			// differ, or with the last table. Tables with equal columns are skipped here but still
			// get their own term, since i advances by one. For A, B, C where B's columns are equal
			// this gives a.outCol=c.inCol AND b.outCol=c.inCol, always tableCount - 1 terms.
			while ( true ) {
			
				nextTd = (TableDescription)tableList.elementAt(j);
				if ( j == tableCount - 1 ) break;
				// equals is called on the inbound column, so a table between the first and the
				// last with a null inbound column throws NullPointerException here.
				if ( !nextTd.getInJoinColumn().equals(nextTd.getOutJoinColumn())) break;
				j++;
			}

			// construct the join portion of the statement
			if ( whereEmitted ) sb.append(_AND_);
			else whereEmitted = true; // suppress separators

			sb.append(td.getTableID().getIdentifier());
			sb.append(".");
			sb.append(td.getOutJoinColumn());
			sb.append(EQUALS);
			sb.append(nextTd.getTableID().getIdentifier());
			sb.append(".");
			sb.append(nextTd.getInJoinColumn());
			
			i++;
		}
		
		return new CompositeString(sb);
	}
	
	public CompositeString getOutJoinColumn() {
	
		if ( tableCount == 0 ) return null;

		// The query's outbound column comes from the last table and its inbound column from the
		// first; both are null when no table has been added.
		TableDescription td = (TableDescription)tableList.elementAt(tableCount - 1);
		return new CompositeString(new CompositeStringBuffer().append(td.getTableID().getIdentifier())
		.append(".")
		.append(td.getOutJoinColumn()));
	}
		
	public CompositeString getInJoinColumn() {

		if ( tableCount == 0 ) return null;

		TableDescription td = (TableDescription)tableList.elementAt(0);
		return new CompositeString(new CompositeStringBuffer().append(td.getTableID().getIdentifier())
			.append(".")
			.append(td.getInJoinColumn()));
	}
	
	/** Gets table criteria, i.e. (tableA.xxx = 'criteria1') AND (tableB.yyy = criteria2) ....
		@return						table criteria in DB format
	*/
	private CompositeString getTableCriteria() {
	
		if ( tableCount == 0 ) return emptyCompositeString;
		
		CompositeStringBuffer criteriaExpr = new CompositeStringBuffer();
		boolean seenExpr = false;
		for ( int i = 0; i < tableList.size(); i++ ) {
		
			TableDescription td = (TableDescription)tableList.elementAt(i);
			CompositeString tcriteria = td.getCriteria();
			if ( tcriteria != null ) { 
			
				if ( seenExpr ) {
				
					criteriaExpr.append(_AND_);
				}
				else seenExpr = true;
				
				// Each table's criteria is parenthesized so an OR inside it cannot bind across the
				// AND with other tables.
				criteriaExpr.append(LP);
				criteriaExpr.append(tcriteria);
				criteriaExpr.append(RP);
			}
		}

		return new CompositeString(criteriaExpr);
	}

};
