package com.zalralix.gator.common;

import COM.FutureTense.Interfaces.IList;

import com.zalralix.assetframework.interfaces.IAssetManager;

/** Used to construct a list of assets.
 *  If the same asset is entered with different types, they are treated as different lines
 *  if the duplicate asset has the same type, no new line is generated
 *  In no case, are more than one line generated
 */

public class UniqueAssetHash {

  // keep a list of all the entries in the list
  protected HashInstance first = null;
  // keep a seperate list of all the group descriptions in the list
  protected HashGroupInstance firstGroup = null;
  // the number of single entries in the list
  protected int singleCount = 0;

  // keep a hash table so that we can quickly check to see if something already exists
  private HashInstance[] hashtable  = null;
  /**
   * hashsize is always a power of two (512, then doubled), so masking with hashsize - 1 acts as a
   * modulo. Masking also clears the sign of a negative hashCode.
   */
  private int hashsize = 0;
  private int hashfull = 0;
  private int hashcount = 0;

  /**
   * The step is odd and the table size is a power of two, so probing visits every slot before
   * repeating.
   */
  private final static int HASH_SKIP = 11;

  // helper method, constructs an empty hash table
  private void NewTable(int size) {
    hashtable = new HashInstance[size];
    hashsize = size;
    // The table grows at three quarters full; for example 512 * 3 >> 2 = 384.
    hashfull = size * 3 >> 2;
  }

  // add an entry to the hash, return the entry if such an assettype-assetid pair was not already
  // entered.
  private HashInstance Enter(String assettype, String assetid, double confidence) {
    if (hashtable == null)
      NewTable(512);

    HashInstance hi;
    // Only assetid feeds the hash. The same id with different types shares a probe chain, and
    // match separates them.
    int hashval = assetid.hashCode();

    for (;;) {
      hashval &= (hashsize - 1);
      hi = hashtable[hashval];

      // a free entry in the table, create a new instance to fill it
      if (hi == null) {
        hi = new HashInstance(assettype, assetid, confidence);
        hashtable[hashval] = hi;
        hashcount++;

        // Growing before the table fills keeps free slots, which both lookups rely on to end their
        // probe loops.
        if (hashcount == hashfull) {
          int i;
          int oldsize = hashsize;
          HashInstance[] oldTable = hashtable;
          NewTable(oldsize << 1);

          for (i = 0; i < oldsize; ) {
            HashInstance tempHi = oldTable[i++];
            if (tempHi == null)
              continue;
            // Old entries are all distinct, so reinsertion only looks for a free slot and never
            // calls match.
            hashval = tempHi.getAssetID().hashCode();
            for (;;) {
              hashval &= (hashsize - 1);
              if (hashtable[hashval] == null)
                break;
              hashval += HASH_SKIP;
            }
            hashtable[hashval] = tempHi;
          }
        }
        // return the new entry
        return hi;
      }
      // in this case, we found a match, so no new entry is made;
      // the existing entry is updated with the given confidence.
      else if (hi.match(assettype, assetid)) {
        hi.update(confidence);
        return null;
      }
      hashval += HASH_SKIP;
    }
  }

  public void enterSingle(String assettype, String assetid) {
    enterSingle(assettype, assetid, 1.0);
  }

  // enter a singleton - no groups involved
  public void enterSingle(String assettype, String assetid, double confidence) {
    // Entries made earlier by enterGroup are already in the table. The same pair entered here
    // returns null, so it never joins the single list or singleCount.
    HashInstance hi = Enter(assettype, assetid, confidence);
    if (hi != null) {
      // The single list is kept newest first.
      hi.setNext(first);
      first = hi;
      singleCount++;
    }
  }

  public void enterGroup(IAssetManager am, String assettype, String assetid) {
    enterGroup(am, assettype, assetid, 1.0);
  }

  // enter an object known to be group so we can keep it in a group chain too
  public void enterGroup(IAssetManager am, String assettype, String assetid, double confidence) {
    HashGroupInstance hgi;
    HashInstance hi = Enter(assettype, assetid, confidence);

    // if the entry was alredy made, don't do anything
    if (hi != null) {
      // find an appropriate group list.
      hgi = firstGroup;
      // Groups are kept per asset manager, as decided by match(am).
      while ((hgi != null) && (hgi.match(am) != true))
        hgi = hgi.getNext();

      // if there isn't a list, add one.
      if (hgi == null) {
        hgi = new HashGroupInstance(am);
        hgi.setNext(firstGroup);
        firstGroup = hgi;
      }

      // add the new entry to the group list
      hgi.addChild(hi);
    }
  }

  // Take the accumulated entries and turn them into an IList that can be returned
  // the caller can keep calling this method without problem since it doesn't reset anything.
  public IList getAsList() {
    // singleCount equals the number of entries on the first chain, so the list is sized exactly.
    TypedAssetList tal = new TypedAssetList(singleCount);
    HashInstance hi = first;
    int i = 0;

    while (hi != null) {
      // Rows are filled from 0, newest entry first.
      tal.setRow(i, hi.getAssetType(), hi.getAssetID());
      hi = hi.getNext();
      i++;
    }
    return tal;
  }

  // Take the accumulated entries and turn them into an IList that can be returned
  // the caller can keep calling this method without problem since it doesn't reset anything.
  public IList getAsConfidenceList() {
    ConfidenceTypedAssetList tal = new ConfidenceTypedAssetList(singleCount);
    HashInstance hi = first;
    int i = 0;

    while (hi != null) {
      tal.setRow(i, hi.getAssetType(), hi.getAssetID(), hi.getConfidence());
      hi = hi.getNext();
      i++;
    }
    return tal;
  }

  // determines if a give assettype assetid pair is in our list
  public boolean isMember(String assettype, String assetid) {
    // This is true for group entries too, although getAsList omits them.
    if (hashtable == null)
      return false;

    HashInstance hi;
    int hashval = assetid.hashCode();

    for (;;) {
      hashval &= (hashsize - 1);
      hi = hashtable[hashval];

      // a free entry in the table, so the pair is not present
      if (hi == null)
        return false;

      else if (hi.match(assettype, assetid))
        return true;

      hashval += HASH_SKIP;
    }
  }

  public HashGroupInstance getGroups() { return firstGroup; }
}
