/*
 * Supplies Gator's catalog of configuration properties. initTheVector makes one inherited addit
 * call per property, passing the full property name, its help text, its default value as a string,
 * and the group name. Each name joins a short prefix constant with a dotted suffix. Many help
 * strings splice in the same constant that is passed as the default, so the text and the default
 * cannot drift apart. The class holds no state beyond these constants, and its only action is that
 * fixed sequence of addit calls.
 */
package com.zalralix.apps.properties;

import COM.FutureTense.Apps.Properties.Descriptions;

/**
 * Extends Descriptions to inherit addit, which initTheVector uses for every entry.
 */
public class gator extends Descriptions
{
	protected static final String  PRODUCT_NAME = "Gator";
	/**
	 * Passed as the fourth argument of every addit call, so all entries below share this one group
	 * name.
	 */
	protected static final String  GROUP_NAME = "Gator";
	/**
	 * Prefix for the mwb keys; joined with a suffix such as ".path" it gives "mwb.path".
	 */
	protected static final String  GATOR_PROP = "mwb";
	/**
	 * Prefix for the cc keys; for example, "cc" plus ".money" gives "cc.money".
	 */
	protected static final String  CATALOG_PROP = "cc";
	protected static final String  DISC_GROUP = "Discount Field Names";
	protected static final String  DISCITEM_PROP = "discitem";
	protected static final String  DISC_PROP = "disc";
	/**
	 * Default install directory; it ends in a slash, as the mwb.path help text requires.
	 */
	protected static final String  PATH_VALUE = "c:/nas21/apps/";
	/**
	 * SQL column-type text used as the default for cc.money; the help text tells users to keep it
	 * or check with their database administrator.
	 */
	protected static final String  MONEY_VALUE = "NUMERIC(20,3)";
	protected static final String  URL_VALUE = "VARCHAR(128)";
	protected static final String  STRING_VALUE = "SEARCHVARCHAR";
	/**
	 * Fully qualified class names used as defaults for the mwb class-name entries, each also
	 * quoted in its help text.
	 */
	protected static final String  COMMERCECONTEXTCLASS_VALUE = "com.zalralix.gator.commercecontext.CommerceContext";
	protected static final String  ASSETSETCLASS_VALUE = "com.zalralix.gator.assetset.AssetSet";
	protected static final String  SEARCHSTATECLASS_VALUE = "com.zalralix.gator.searchstate.SearchState";
	protected static final String  COMMERCEENGINECLASS_VALUE = "";
	protected static final String  CARTCLASS_VALUE = "com.zalralix.catalog.cart.Cart";
	protected static final String  COMMERCEUSERCLASS_VALUE = "com.zalralix.catalog.cart.CommerceUser";
	protected static final String  PAYMENTACCOUNTCLASS_VALUE = "com.zalralix.catalog.cart.PaymentAccount";
	protected static final String  CARTSETCLASS_VALUE = "com.zalralix.catalog.cartset.CartSet";
	/**
	 * Kept as a string, like every default here, because addit receives its defaults as text; 50
	 * lies inside the 0 to 100 range the help text states.
	 */
	protected static final String  SEGMENTCUTOFF_VALUE = "50";
	protected static final String  PROMOTIONCUTOFF_VALUE = "50";
	/**
	 * Ends in a slash, as the mwb.searchdir help text requires.
	 */
	protected static final String  SEARCHINDEX_VALUE = "c:/futuretense/gator/search/";
	protected static final String  DEFAULTATTRIBUTE_VALUE = "";
	protected static final String  URLATTRBASEPATH_VALUE = "c:/futuretense/futuretense_cs/urlfiles";
	protected static final String  ATTRDISPLAY_VALUE = "description";

	/**
	 * Issues the addit calls in a fixed order, each with the arguments key, help text, default and
	 * group.
	 */
	public void initTheVector()
	{
		// The key here is "cc.useLegacyInputNames". The default 'false' is written both in the
		// help text and as the third argument, so changing it means editing both literals.
		addit( CATALOG_PROP + ".useLegacyInputNames",  "A boolean which Gator uses to determine the input names of attributes\non FlexAsset/Parent forms.  Turn this propery on if you need to support custom attributeeditors that haven't been updated to the new format.  Default is 'false'.\n", "false", GROUP_NAME);
		addit( CATALOG_PROP + ".extrapath",	           "A boolean which Gator uses to determine if blobs should have extra path\ninfo prepended to avoid directory capacity issues on Unix.  Default is 'true'.\n", "true", GROUP_NAME);
		addit( GATOR_PROP + ".externalattributes",	   "A boolean which Gator uses to determine if forms should allow users to\ndefine external attributes.  Default is 'false'.\n", "false", GROUP_NAME);
		addit( CATALOG_PROP + ".attributeinheritance",	   "A boolean which Gator uses to determine whether attributes should be inherited\nfrom parent to child.  Default is 'true'.\n", "true", GROUP_NAME);
		addit( CATALOG_PROP + ".fullconstraint",	   "A boolean which Gator uses to determine if nested queries should include\ndata from the outer query.  Default is 'true'.\n", "true", GROUP_NAME);
		addit( CATALOG_PROP + ".querystyle",	   "A boolean which Gator uses to determine which basic form of assetset query\nto generate: 'subquery', 'join', or 'intersect'.  Default is 'subquery'\n", "subquery", GROUP_NAME);
		// The help text splices in URLATTRBASEPATH_VALUE, the same constant passed as the default,
		// so the two stay equal when the constant changes.
		addit( CATALOG_PROP + ".urlattrpath",	 "The default base path Gator uses for url attribute files.  The default is "+URLATTRBASEPATH_VALUE+".\n", URLATTRBASEPATH_VALUE, GROUP_NAME);
		// The default passed is "true", although this help text names no default.
		addit( GATOR_PROP + ".conservativedependencies", "Set to true if you want dependencies between flex assets and flex attributes, and between\nflex assets and flex definitions, to be 'exact'.\n", "true", GROUP_NAME);
		addit( GATOR_PROP + ".defaultattributes", "The default attribute asset name for Gator to use when creating assetsets.  The default is '"+DEFAULTATTRIBUTE_VALUE+"'.\n", DEFAULTATTRIBUTE_VALUE, GROUP_NAME);
		// The help text embeds SEARCHINDEX_VALUE after a blank line, so the stated default always
		// matches the value actually passed.
		addit( GATOR_PROP + ".searchdir",	   "The directory where Gator places rich text indexes.  Be sure to end the directory with a /.\n\nThe default is "+SEARCHINDEX_VALUE+".\n", SEARCHINDEX_VALUE, GROUP_NAME);
		addit( GATOR_PROP + ".path",	          "The directory where Gator is installed.  Be sure to end the directory with a /.\n\nThe default is "+PATH_VALUE+".\n", PATH_VALUE, GROUP_NAME);
		addit( CATALOG_PROP + ".money",	        "The sql for defining a field that will contain monetary values; chose the default or contact your DB Administrator.\n\nThe default is "+MONEY_VALUE+".\n", MONEY_VALUE, GROUP_NAME);
		addit( CATALOG_PROP + ".string",	       "The sql for defining a field that will contain string values; chose the default or contact your DB Administrator.\n\nThe default is "+STRING_VALUE+".\n", STRING_VALUE, GROUP_NAME);
		addit( CATALOG_PROP + ".url",	          "The sql for defining a field that will contain URLs; chose the default or contact your DB Administrator.\n\nThe default is "+URL_VALUE+".\n", URL_VALUE, GROUP_NAME);
		// The default is the string "no" rather than "false", which matches what the help text
		// states.
		addit( CATALOG_PROP + ".textdistinct",  "A boolean describing whether your database can support DISTINCT\non attributes of type TEXT.\nThe default is 'no'.\n", "no", GROUP_NAME);
		addit( CATALOG_PROP + ".attrDisplayStyle", "The field to display (name or description) to describe attributes on a FlexAsset or FlexGroup ContentForm or ContentDetails screen.\n\nThe default is "+ATTRDISPLAY_VALUE+".\n", ATTRDISPLAY_VALUE, GROUP_NAME);
		// From here each class-name entry passes its class constant both inside the help text and
		// as the default.
		addit( GATOR_PROP + ".commercecontextclass",   "The name of the class that supplies the services for commerce context.\n\nThe default is "+COMMERCECONTEXTCLASS_VALUE+".\n", COMMERCECONTEXTCLASS_VALUE, GROUP_NAME);
		addit( GATOR_PROP + ".assetsetclass",   "The name of the class that supplies the services for asset set management.\n\nThe default is "+ASSETSETCLASS_VALUE+".\n", ASSETSETCLASS_VALUE, GROUP_NAME);
		addit( GATOR_PROP + ".searchstateclass",   "The name of the class that supplies the services for search state management.\n\nThe default is "+SEARCHSTATECLASS_VALUE+".\n", SEARCHSTATECLASS_VALUE, GROUP_NAME);
		addit( GATOR_PROP + ".cartclass",   "The name of the class that supplies the services for cart management.\n\nThe default is "+CARTCLASS_VALUE+".\n", CARTCLASS_VALUE, GROUP_NAME);
		addit( GATOR_PROP + ".commerceuserclass",   "The name of the class that supplies the services for commerce user management.\n\nThe default is "+COMMERCEUSERCLASS_VALUE+".\n", COMMERCEUSERCLASS_VALUE, GROUP_NAME);
		addit( GATOR_PROP + ".cartsetclass",   "The name of the class that supplies the services for cart set management.\n\nThe default is "+CARTSETCLASS_VALUE+".\n", CARTSETCLASS_VALUE, GROUP_NAME);
		addit( GATOR_PROP + ".commerceengineclass",   "The name of the class that supplies the services for commerce engine management.\n\nThe default is "+COMMERCEENGINECLASS_VALUE+".\n", COMMERCEENGINECLASS_VALUE, GROUP_NAME);
		// The help text gives the legal range as integers 0 to 100 inclusive; the default passed
		// is the string "50", which is inside that range.
		addit( GATOR_PROP + ".segmentcutoff",				"The confidence rating that determines whether to include a visitor in a segment.  The legal values are integers between 0 and 100 inclusive.\n\nThe default is "+SEGMENTCUTOFF_VALUE+".\n", SEGMENTCUTOFF_VALUE, GROUP_NAME);
		// Mirrors the segment cutoff entry, with its own constant, so the two cutoffs can be
		// changed independently.
		addit( GATOR_PROP + ".promotioncutoff",			"The confidence rating that determines whether a visitor qualifies for a promotion.  The legal values are integers between 0 and 100 inclusive.\n\nThe default is "+PROMOTIONCUTOFF_VALUE+".\n", PROMOTIONCUTOFF_VALUE, GROUP_NAME);
	}
}
