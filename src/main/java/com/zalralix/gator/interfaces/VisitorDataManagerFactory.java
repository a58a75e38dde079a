package com.zalralix.gator.interfaces;

import COM.FutureTense.Interfaces.ICS;

import com.zalralix.basic.interfaces.AssetException;
import com.zalralix.gator.visitordatamanager.VisitorDataManager;

/**
 * This class returns an implementation of the Visitor Data Manager.
 */

public class VisitorDataManagerFactory {
	private static final String VDM_NAME = "_VISITORDATAMANAGER_";

	private VisitorDataManagerFactory() {}
	
	/**
	 * Returns a valid VisitorDataManager, creating it if necessary
	 * @throws AssetException 
	 */
	public static IVisitorDataManager getVDM(ICS ics) throws AssetException {
		// Reuses the manager stored on this ICS. Otherwise it builds a new one and stores it under
		// VDM_NAME, replacing any object of another type there, so later calls on the same ICS
		// share one manager.
		Object x =  ics.GetObj(VDM_NAME);
		if (x != null && x instanceof IVisitorDataManager)  {
			return (IVisitorDataManager) x;
		}
		VisitorDataManager vdm = new VisitorDataManager(ics);
		ics.SetObj(VDM_NAME, vdm);		
		return vdm;
	}
}
