/*
 * Stores relationship items in two tables keyed by relationship ID: one for relationships with no
 * filter, and a table of such tables keyed by filter ID. The mutators and lookups all go through
 * getDerivedHash, which picks relTable for a null filter and creates a filter's table the first
 * time it is asked for. writeObject, readObject and the stream constructor share one layout: a
 * version number, relTable, then a count followed by filter ID and table pairs. copyFixData copies
 * another instance with every ID remapped through ComplexAsset, and shareFixData checks that each
 * referenced asset exists locally. getTotal and get flatten the items into lists.
 */
package com.zalralix.gator.common;

import COM.FutureTense.Interfaces.ICS;
import COM.FutureTense.Interfaces.IList;

import com.zalralix.assetframework.complexasset.ComplexAsset;
import com.zalralix.basic.interfaces.AssetException;
import com.zalralix.xcelerate.interfaces.IReplicate;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.Enumeration;
import java.util.Hashtable;

public class NewRelationshipsC implements Serializable
	{
		private static final long serialVersionUID = -6257701764130044579L;

		// Normal, non-derived relationships (null filter ID), keyed by relationship ID
		protected Hashtable relTable;

		// Data structure is a two-level hash of hashes of
		//		NewRelationshipItemC, first key mapped to filter asset
		//		ID, second key mapped to relationship ID
		protected Hashtable derivedRelTable;

		// Serialization stuff

		protected static final int VERSION = 1;

		/**
		 * Both tables must exist before any mutator, lookup or writeObject runs, because none of
		 * them checks for null.
		 */
		public NewRelationshipsC()
			{
				relTable = new Hashtable();
				derivedRelTable = new Hashtable();
			}

		/**
		 * Rebuilds an instance from the layout written by writeObject; this() supplies the empty
		 * derivedRelTable that the loop fills, and a version other than VERSION throws IOException
		 * before anything else is read.
		 */
		public NewRelationshipsC(ObjectInputStream is) throws IOException, ClassNotFoundException
			{
				this();
				int version = is.readInt();
				if (version != VERSION)
					throw new IOException("Invalid version for " + getClass().getName());

				relTable = readHash(is);

				// filter/rel table
				int count = is.readInt();
				// Runs exactly count times; a count of zero or less reads no filter entries.
				while (count-- > 0)
					{
						String filterID = (String) is.readObject();
						Hashtable ht = readHash(is);
						derivedRelTable.put(filterID, ht);
					}

			}

		/**
		 * Reloads this existing instance in place; derivedRelTable is cleared first so filter
		 * tables left from earlier state do not survive, while relTable is simply replaced by the
		 * table read next.
		 */
		public void readObject(ObjectInputStream is) throws IOException, ClassNotFoundException
			{
				int version = is.readInt();
				if (version != VERSION)
					throw new IOException("Invalid version for " + getClass().getName());

				derivedRelTable.clear();

				relTable = readHash(is);

				// filter/rel table
				int count = is.readInt();
				while (count-- > 0)
					{
						String filterID = (String) is.readObject();
						Hashtable ht = readHash(is);
						derivedRelTable.put(filterID, ht);
					}

			}

		/**
		 * The write order of version, unfiltered table, filter count, then one key and table per
		 * filter must match the stream constructor and readObject exactly, or reading misaligns.
		 */
		public void writeObject(ObjectOutputStream os) throws IOException
			{
				os.writeInt(VERSION);

				// base level rel table
				writeHash(relTable, os);

				// filter/rel table
				os.writeInt(derivedRelTable.size());
				Enumeration enumeration = derivedRelTable.keys();
				while (enumeration.hasMoreElements())
					{
						String filterID = (String) enumeration.nextElement();
						// key
						os.writeObject(filterID);
						// data
						Hashtable ht = (Hashtable) derivedRelTable.get(filterID);
						writeHash(ht, os);
					}
			}

		/**
		 * Writes the entry count, then each key followed by that item's own serialized form; for
		 * example a two-item table writes 2, relid, item, relid, item. Keys must be Strings and
		 * values NewRelationshipItemC, or the casts throw.
		 */
		protected static void writeHash(Hashtable ht, ObjectOutputStream os) throws IOException
			{
				os.writeInt(ht.size());
				Enumeration enumeration = ht.keys();
				while (enumeration.hasMoreElements())
					{
						String relid = (String) enumeration.nextElement();
						os.writeObject(relid);	// key

						NewRelationshipItemC item = (NewRelationshipItemC) ht.get(relid);
						item.writeObject(os);
					}
			}

		/**
		 * Mirrors writeHash: reads a count, then that many key and item pairs into a fresh table.
		 */
		protected static Hashtable readHash(ObjectInputStream is)
				throws IOException, ClassNotFoundException
			{
				Hashtable rval = new Hashtable();
				int count = is.readInt();
				while (count-- > 0)
					{
						String relid = (String) is.readObject();
						NewRelationshipItemC item = new NewRelationshipItemC(is);
						rval.put(relid, item);
					}
				return rval;
			}

		// End of serialization code

		// Conversion constructors from older relationship objects

		public NewRelationshipsC(NewRelationships olditem)
			{
		    this();
				// Converts each row of the old object's combined list into an add call, so rows
				// that share a filter and relationship ID merge into one item.
				IList items = olditem.getTotal();
				// A missing column or unparsable confidence ends the conversion silently, keeping
				// the rows already added.
				try {
				  // Rows are numbered from 1, and the loop ends when moveToRow returns false.
				  for (int i = 0; items.moveToRow(3, i+1); i++) {
				    String relid = items.getValue("relationshipid");
				    String assettype = items.getValue("assettype");
				    String assetid = items.getValue("assetid");
				    String confidence = items.getValue("confidence");
				    String derived = items.getValue("derived");
		
				    double conf = 0;
				    if (confidence != null && confidence.length() > 0)
				      conf = Double.valueOf(confidence).doubleValue();
				    // An empty filter ID becomes null, so the row lands in relTable instead of a
				    // derived table under an empty key.
				    if (derived != null && derived.length() == 0)
				      derived = null;	// don't allow empty filter id
		
				    this.add(derived, relid, assettype, assetid, conf);
				  }
				} catch (NoSuchFieldException e) {
				} catch (NumberFormatException e) {}
			}
		/**
		 * Same conversion for the older unfiltered type; every row goes into relTable with a null
		 * filter.
		 */
		public NewRelationshipsC(Relationships olditem)
			{
				this();
				IList items = olditem.get(null);
				try {
				  for (int i = 0; items.moveToRow(3, i+1); i++) {
				    String relid = items.getValue("relationshipid");
				    String assettype = items.getValue("assettype");
				    String assetid = items.getValue("assetid");
				    String confidence = items.getValue("confidence");
		
				    double conf = 0;
				    if (confidence != null && confidence.length() > 0)
				      conf = Double.valueOf(confidence).doubleValue();
				    this.add(null, relid, assettype, assetid, conf);
				  }
				} catch (NoSuchFieldException e) {
				} catch (NumberFormatException e) {}
			}

		// Fixup support functions
		// Copy relationship data from another source, remapping
		//		to local asset IDs with rep assets sharing
		protected static void copyRelationships(ICS ics,
				Hashtable newHash,
				Hashtable oldHash,
				String filterType,
				IReplicate replicate) throws AssetException
			{
				// Copy all relationship items
				Enumeration enumeration = oldHash.elements();
				// Builds a remapped copy of each item in oldHash: the filter ID is mapped as
				// filterType, the relationship ID as an AdvCols asset, and each entry's type and
				// ID are mapped from the original pair.
				while (enumeration.hasMoreElements())
					{
						NewRelationshipItemC item = (NewRelationshipItemC) enumeration.nextElement();

						// Create an empty local item with remapped filter & relationship IDs
						NewRelationshipItemC newItem = new NewRelationshipItemC(
								ComplexAsset.mapAssetID(filterType, item.getFilterID(), replicate),
								ComplexAsset.mapAssetID("AdvCols", item.getRelID(), replicate) );

						// Copy contained list of relationship entries
						RelationshipList rl = new RelationshipList(item.getCount());
						// Fills the list from index 0; the list was sized by getCount so it holds
						// exactly this item's entries.
						item.get(rl, 0);
						try
							{
								int i = 0;
								while (rl.moveToRow(3, i + 1))
									{
										String assettype = rl.getValue("assettype");
										String assetid = rl.getValue("assetid");
										Double confidence = (Double) rl.getObject("confidence");

										newItem.add(ComplexAsset.mapAssetType(assettype, assetid, replicate),
												ComplexAsset.mapAssetID(assettype, assetid, replicate),
												confidence);
										i++;
									}
							}
						catch (NoSuchFieldException e)
							{
								// A missing column sets the error number and aborts, leaving
								// newHash holding only the items finished before this one.
								e.printStackTrace();
								ics.SetErrno(-13050);
								throw new AssetException(e.getMessage(), false);
							}
						// Put the item into the local table
						newHash.put(newItem.getRelID(), newItem);
					}

			}

		// Verify that relationship type & object rows exist locally
		protected static void shareRelationships(ICS ics,
				Hashtable newHash,
				String filterType,
				IReplicate replicate) throws AssetException
			{
				// Check all relationship items
				Enumeration enumeration = newHash.elements();
				// Only checks references: the filter, the AdvCols relationship and every entry's
				// asset are passed to checkAssetRef, and newHash is not changed.
				while (enumeration.hasMoreElements())
					{
						NewRelationshipItemC item = (NewRelationshipItemC) enumeration.nextElement();

						// Test if the filter & advcol exist locally
						ComplexAsset.checkAssetRef(ics, filterType, item.getFilterID(), replicate);
						ComplexAsset.checkAssetRef(ics, "AdvCols", item.getRelID(), replicate);

						// Copy contained list of relationship entries
						RelationshipList rl = new RelationshipList(item.getCount());
						item.get(rl, 0);
						try
							{
								int i = 0;
								while (rl.moveToRow(3, i + 1))
									{
										String assettype = rl.getValue("assettype");
										String assetid = rl.getValue("assetid");
	
										// check if reference exists
										ComplexAsset.checkAssetRef(ics, assettype, assetid, replicate);
										i++;
									}
							}
						catch (NoSuchFieldException e)
							{
								e.printStackTrace();
								ics.SetErrno(-13050);
								throw new AssetException(e.getMessage(), false);
							}
					}

			}

		/**
		 * Replaces all current contents with a remapped copy of src. Each source filter table is
		 * copied under its remapped filter key, and the items inside get remapped IDs.
		 */
		public void copyFixData(ICS ics, NewRelationshipsC src, String filterType, IReplicate replicate)
				throws AssetException
			{
				// Reset state
				relTable.clear();
				// Both tables are emptied first, so the result holds only src's remapped contents.
				derivedRelTable.clear();

				// Copy all relationship items
				copyRelationships(ics, relTable, src.relTable, filterType, replicate);

				// Copy all filtered relationship items
				Enumeration enumeration = src.derivedRelTable.keys();
				while (enumeration.hasMoreElements())
					{
						String filterID = (String) enumeration.nextElement();
						Hashtable hash = (Hashtable) src.derivedRelTable.get(filterID);
						// If two source filter IDs map to the same local ID, getDerivedHash
						// returns the same table and their items merge into it.
						Hashtable newHash = getDerivedHash(ComplexAsset.mapAssetID(filterType, filterID, replicate));

						copyRelationships(ics, newHash, hash, filterType, replicate);
					}

			}

		/**
		 * Runs the reference check over relTable and then every filter table; for keys that
		 * already exist getDerivedHash adds nothing.
		 */
		public void shareFixData(ICS ics, String filterType, IReplicate replicate)
				throws AssetException
			{
				// Check all relationship items
				shareRelationships(ics, relTable, filterType, replicate);

				// Check all filtered relationship items
				Enumeration enumeration = derivedRelTable.keys();
				while (enumeration.hasMoreElements())
					{
						String filterID = (String) enumeration.nextElement();
						Hashtable newHash = getDerivedHash(filterID);
						shareRelationships(ics, newHash, filterType, replicate);
					}
			}

		// Internal API

		private Hashtable getDerivedHash(String filterID)
			{
				// Because a missing table is created here, even delete, clear and get on an
				// unknown filter ID leave an empty entry in derivedRelTable.
				if (filterID == null)
					return relTable;

				Hashtable ht = (Hashtable) derivedRelTable.get(filterID);
				if (ht == null)
					{
						ht = new Hashtable();
						derivedRelTable.put(filterID, ht);
					}

				return ht;
			}

		// Mutators

		public void add(String filterID,
				String relID,
				String assetType,
				String assetID,
				double confidence)
			{
				// The item for a filter and relationship pair is created on its first add and
				// reused afterwards.
				Hashtable ht = getDerivedHash(filterID);
				// Find the key relationship item
				NewRelationshipItemC ri = (NewRelationshipItemC) ht.get(relID);
				if (ri == null)
					{
						// Create one
						ri = new NewRelationshipItemC(filterID, relID);
						ht.put(relID, ri);
					}

				ri.add(assetType, assetID, confidence);
			}

		public void delete(String filterID, String relID, String assetType, String assetID)
			{
				// Deleting from a relationship that has no item is a no-op.
				NewRelationshipItemC ri = (NewRelationshipItemC) getDerivedHash(filterID).get(relID);
				if (ri == null)
					return;

				ri.delete(assetType, assetID);
			}

		public void clear(String filterID, String relID)
			{
				Hashtable ht = getDerivedHash(filterID);
				// A null relID empties the whole table for the filter; clear(null, null) empties
				// relTable.
				if (relID == null)
					{
						// clear our data & done
						ht.clear();
						return;
					}

				// The item stays in the table with an empty list, unlike the null-relID case.
				NewRelationshipItemC ri = (NewRelationshipItemC) ht.get(relID);
				if (ri == null)
					return;

				// Clear item's list
				ri.clear();
			}

		/**
		 * Drops every filtered table; relTable is untouched.
		 */
		public void clearDerived()
			{
				derivedRelTable.clear();
			}

		// Aggregation 

		// Fill the passed list with all contents of the hashtable
		private int fillList(DerivedRelationshipList dl, Hashtable ht, int i, String filter)
			{
				// Each item writes its rows starting at row i and returns the next free row, which
				// is threaded on to the next item; filter is handed to each item with its rows.
				Enumeration e = ht.keys();
				while (e.hasMoreElements())
					{
						String relid = (String) e.nextElement();
						NewRelationshipItemC ri = (NewRelationshipItemC) ht.get(relid);
						i = ri.fillList(i, dl, relid, filter);
					}
				return (i);
			}

		private int countList(Hashtable ht)
			{
				int i = 0;
				Enumeration e = ht.keys();
				while (e.hasMoreElements())
					{
						String relid = (String) e.nextElement();
						NewRelationshipItemC ri = (NewRelationshipItemC) ht.get(relid);
						i += ri.countList();
					}
				return (i);
			}

		/**
		 * Counts first so the list is sized exactly, then fills it: relTable rows come first with
		 * a null filter, then each filter's rows. For example, unfiltered items of 2 and 1 rows
		 * plus one filter with 3 rows give a 6-row list, with the filter's rows at indexes 3 to 5.
		 */
		public IList getTotal()
			{
				// First count aggregate size

				int count = 0;
				count += countList(relTable);

				Enumeration e = derivedRelTable.elements();
				while (e.hasMoreElements())
					{
						Hashtable ht = (Hashtable) e.nextElement();
						count += countList(ht);
					}

				DerivedRelationshipList dl = new DerivedRelationshipList(count);

				int i = 0;
				i = fillList(dl, relTable, i, null);

				e = derivedRelTable.keys();
				while (e.hasMoreElements())
					{
						String filterID = (String) e.nextElement();
						Hashtable ht = (Hashtable) derivedRelTable.get(filterID);
						i = fillList(dl, ht, i, filterID);
					}

				return (dl);
			}

		public IList get(String filterID, String relID)
			{
				Hashtable ht = getDerivedHash(filterID);
				// With a null relID every item in the filter's table is combined, using one pass
				// to size the list and a second to fill it at increasing offsets.
				if (relID == null)
					{
						// super aggregation: return aggregate of all
						// rels for all types
						Enumeration x = ht.elements();
						int count = 0;
						while (x.hasMoreElements())
							{
								NewRelationshipItemC ri = (NewRelationshipItemC) x.nextElement();
								count += ri.getCount();
							}

						x = ht.elements();
						RelationshipList rval = new RelationshipList(count);
						int index = 0;
						while (x.hasMoreElements())
							{
								NewRelationshipItemC ri = (NewRelationshipItemC) x.nextElement();
								ri.get(rval, index);
								index += ri.getCount();
							}
						return (rval);
					}

				NewRelationshipItemC ri = (NewRelationshipItemC) ht.get(relID);
				if (ri == null)
					return new RelationshipList(0);

				int count = ri.getCount();
				RelationshipList rval = new RelationshipList(count);
				ri.get(rval, 0);
				return (rval);
			}

	}
