/*
 * Orders TemplateAttributeItem or TemplateGroupItem objects by ascending ordinal, returning -1, 0
 * or 1. The type of o1 selects the branch and o2 is cast to that same type, so mixing the two
 * types throws ClassCastException. Any other type compares as 0.
 */
package com.zalralix.gator.common;

import com.zalralix.visitor.util.IHashOrderedSetCompare;

public class OrdinalCompare implements IHashOrderedSetCompare
{
	public int  compareTo(
		Object o1,
		Object o2
	) {
		if ( o1 instanceof TemplateAttributeItem ) {
			TemplateAttributeItem tai1 = (TemplateAttributeItem)o1 ;
			TemplateAttributeItem tai2 = (TemplateAttributeItem)o2 ;
			if ( tai1.getOrdinal() > tai2.getOrdinal() ) {
				return 1 ;
			}
			else if ( tai1.getOrdinal() == tai2.getOrdinal() ) {
				return 0 ;
			}
			else if ( tai1.getOrdinal() < tai2.getOrdinal() ) {
				return -1 ;
			}
		}
		else if ( o1 instanceof TemplateGroupItem ) {
			TemplateGroupItem tai1 = (TemplateGroupItem)o1 ;
			TemplateGroupItem tai2 = (TemplateGroupItem)o2 ;
			if ( tai1.getOrdinal() > tai2.getOrdinal() ) {
				return 1 ;
			}
			else if ( tai1.getOrdinal() == tai2.getOrdinal() ) {
				return 0 ;
			}
			else if ( tai1.getOrdinal() < tai2.getOrdinal() ) {
				return -1 ;
			}
		}
		return 0 ;
	}
}
