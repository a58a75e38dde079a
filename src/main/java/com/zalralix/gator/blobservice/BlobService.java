package com.zalralix.gator.blobservice;

import COM.FutureTense.Interfaces.FTVAL;
import COM.FutureTense.Interfaces.FTValList;
import COM.FutureTense.Interfaces.ICS;
import COM.FutureTense.Interfaces.IList;
import COM.FutureTense.Interfaces.Utilities;

import com.zalralix.basic.common.GeneralListCopy;
import com.zalralix.basic.interfaces.AssetException;
import com.zalralix.basic.interfaces.IListBasic;
import com.zalralix.gator.interfaces.IBlobService;
import com.zalralix.gator.util.Properties;
import com.zalralix.xcelerate.interfaces.ILockManager;
import com.zalralix.xcelerate.interfaces.LockManagerFactory;
import com.zalralix.xcelerate.util.BaseTable;

import java.io.InputStream;

/**
 * Keeps one row per distinct folder, file name and content, with a reference count. A save that
 * matches an existing row returns that row's id and raises its count. A release lowers the count,
 * and at one or below it deletes the row and its uploaded file. Every write holds the same named
 * write lock.
 */
public class BlobService
    extends BaseTable
    implements IBlobService
{
    /**
     * A wrapper for binary data that provides methods to manage them
     * efficiently.
     *
     * The following schema is assumed:
     * <BLOBS>
     *   urldata       <cc.varchar(255)>
     *   hashvalue     <cc.integer>
     *   id            <cc.primary>
     *   foldervalue   <cc.varchar(255)>
     *   filevalue     <cc.varchar(255)>
     *   refcount      <cc.integer>
     * </BLOBS>
     */

    /****************************************************************
     * DATA MEMBERS                                                 *
     ****************************************************************/

    private ILockManager lockManager;
    public static final String tablename = "MungoBlobs";
    private static final String lockName = "_BLOBSERVICE_";
    public static final String idField = "id";
    private static final String hashField = "hashvalue";
    private static final String refCountField = "refcount";
    private static final String folderField = "foldervalue";
    public static final String fileField = "filevalue";
    public static final String dataField = "urldata";
    /**
     * This is written to the refcount column unchanged on addrow. It must parse as an int, or
     * later increments and releases fail when they read the count back.
     */
    private String defaultRefCount = "1"; /* initial ref count */

    /* The buffer size used for compares and hash value calculation. */
    private static final int CHUNK_SIZE = 16 * 1024;

    /****************************************************************
     * METHODS                                                      *
     ****************************************************************/

    /*
     * constructor
     */
    public BlobService(ICS ics) throws com.zalralix.basic.interfaces.AssetException
    {
        super(ics, tablename);
        lockManager = LockManagerFactory.make(ics);
    }

    /**
     * Install: create the database tables and folders.
     */
    @Override
    public void install()
            throws com.zalralix.basic.interfaces.AssetException
    {
        FTValList list = new FTValList();
        /* cs properties */
        String nullVarchar = Properties.getRequiredProperty(getICS(), "cc.null");
        String nonnullVarchar = Properties.getRequiredProperty(getICS(), "cc.varchar");
        Properties.getRequiredProperty(getICS(), "cc.primary");
        String integer = Properties.getRequiredProperty(getICS(), "cc.integer");
        String editRole = Properties.getRequiredProperty(getICS(), "xcelerate.editrole");
        String urlAttrPath = Properties.getRequiredPath(getICS(), "cc.urlattrpath");
        list.setValString("uploadDir", urlAttrPath);
        String nullCol = " " + nullVarchar;
        // nonnullCol is always " NOT NULL". nullCol is a space followed by the cc.null property.
        String nonnullCol = "" + " NOT NULL";
        /* end cs properties */
        /*
         * create the db tables for Mungo
         */
        list.setValString("ftcmd", "createtable");
        list.setValString("aclList", "Browser,SiteGod," + editRole);
        list.setValString("systable", "obj");
        list.setValString("tablename", getTableName());
        list.setValString("colname0", hashField);
        list.setValString("colvalue0", integer + nonnullCol);
        list.setValString("colname1", refCountField);
        list.setValString("colvalue1", integer + nonnullCol);
        list.setValString("colname2", dataField);
        list.setValString("colvalue2", nonnullVarchar + "(255)" + nonnullCol);
        list.setValString("colname3", folderField);
        list.setValString("colvalue3", nonnullVarchar + "(255)" + nullCol);
        list.setValString("colname4", fileField);
        list.setValString("colvalue4", nonnullVarchar + "(255)" + nullCol);

        callCatalogManager(list);
        AssetException ae = null;
        try
        {
            // The index on hashvalue serves the lookup in saveBinaryData. genID gives each index a
            // distinct name. A failure here is rethrown after the table has already been created.
            executeSQL("CREATE INDEX I" + getICS().genID(true) + " ON "
                    + getTableName() + " (" + hashField + ")");
        }
        catch (AssetException e)
        {
            ae = e;
        }

        if (ae != null)
        {
            throw ae;
        }
    }

    /*
     * DeInstall: destroy database tables.
     */
    @Override
    public void deinstall() throws AssetException
    {
        AssetException ae = null;
        FTValList list = new FTValList();
        list.setValString("ftcmd", "deletetable");
        list.setValString("tablename",getTableName());
        callCatalogManager(list);

        if (ae != null)
        {
            throw ae;
        }
    }

    /**
     * Read the binary data associated with a blob id
     */
    @Override
    public IListBasic readBinaryData(String id, boolean makeCopy) throws AssetException
    {
        /*
         * Quick & Dirty
         */
        IListBasic rval = querySQL("SELECT " + dataField + " AS " + "urldata" + ","
                + folderField + " AS " + "folder" + " FROM " + getTableName() + " WHERE "
                + idField + "=" + idLiteral(id));

        // Only the copying path wraps the query result. Otherwise the live query list is returned.
        if (makeCopy)
        {
            return new GeneralListCopy(rval, makeCopy);
        }
        return rval;
    }
  
	/*
	* Read the binary data in bytes
	*/
	@Override
	public byte[] readBinaryDataInBytes(String id)  throws com.zalralix.basic.interfaces.AssetException
    {
    	byte[] bytes = null;
	    try{
	             //try to read data
			IListBasic list = readBinaryData(id, true);
			// This reads the first row only. A missing id or any other failure, including an
			// AssetException, is wrapped in a new AssetException.
			list.moveTo(1);
			bytes = list.getFileData("urldata");
        
        }catch(java.lang.Exception e){
        	throw  new AssetException(e);
        }
        return bytes;
    }
  
  	
    /**
     * This always requests a copy.
     */
    @Override
    public IListBasic readBinaryData(String id) throws AssetException
    {
        /* until multiple catalogs are needed, default to true */
        return readBinaryData(id, true);
    }

    /* hashIt - private helper method. */
    private int hashIt(String foldername, String filename, FTVAL data) throws AssetException
    {
        int rval = 0;
        int tmp = 0;

        /* visit the foldername and filename */
        if (foldername != null)
        {
            rval = foldername.hashCode();
        }

        if (filename != null)
        {
            tmp = filename.hashCode();
            /* stir it up */
            rval = (rval << 3) ^ (rval >> 2) ^ (tmp << 3) ^ (tmp >> 2);
        }

        try
        {
            InputStream dataStream = data.getStream();
            try
            {
                byte[] dataBuffer = new byte[CHUNK_SIZE];
                int dataSize;
                int temp;
                while ((dataSize = dataStream.read(dataBuffer)) != -1)
                {
                    /* stir it up some more */
                    for (int i = 0; i < dataSize; i++)
                    {
                        temp = dataBuffer[i];
                        // Each byte is sign-extended before mixing, so byte 0xFF counts as -1, not
                        // 255. With rval 0 and a byte of 1 the result is (1 << 3) ^ (1 >> 2) = 8.
                        rval = (rval << 3) ^ (rval >> 2) ^ (temp << 3) ^ (temp >> 2);
                    }
                }
            }
            finally
            {
                dataStream.close();
            }
        }
        catch (Exception e)
        {
            getICS().SetErrno(-13050);
            throw new AssetException(e.getMessage());
        }
        return rval;
    }

    /* compareIt - private helper method */
    private boolean compareIt(String foldername, String filename, FTVAL data,
                              String lookupfoldername, String lookupfilename, FTVAL lookupdata) throws AssetException
    {

        /* compare the folders */
        if ((foldername != null) && (lookupfoldername != null))
        {
            if (!foldername.equals(lookupfoldername))
            {
                return false;
            }
        }
        else if (foldername != null || lookupfoldername != null)
        {
            return false;
        }

        /* compare the filenames */
        if ((filename != null) && (lookupfilename != null))
        {
            if (!filename.equals(lookupfilename))
            {
                return false;
            }
        }
        else if (filename != null || lookupfilename != null)
        {
            return false;
        }

        /* now compare the data */
        try
        {
            InputStream dataStream = data.getStream();
            try
            {
                InputStream lookupdataStream = lookupdata.getStream();
                try
                {
                    byte[] dataBuffer = new byte[CHUNK_SIZE];
                    byte[] lookupdataBuffer = new byte[CHUNK_SIZE];
                    int dataSize;
                    int lookupdataSize;
                    int amt;
                    while (true)
                    {
                        /*
                         * read in a full buffer if we can. Do it this way so that
                         * we won't cause a false neg
                         */
                        for (dataSize = 0; dataSize < CHUNK_SIZE; dataSize += amt)
                        {
                            amt = dataStream.read(dataBuffer, dataSize, CHUNK_SIZE - dataSize);
                            if (amt == -1)
                            {
                                break;
                            }
                        }
                        /* do the same for the other one */
                        for (lookupdataSize = 0; lookupdataSize < CHUNK_SIZE; lookupdataSize += amt)
                        {
                            amt = lookupdataStream.read(lookupdataBuffer,
                                    lookupdataSize, CHUNK_SIZE - lookupdataSize);
                            if (amt == -1)
                            {
                                break;
                            }
                        }
                        /* if the sizes don't match then they aren't the same*/
                        if (dataSize != lookupdataSize)
                        {
                            return false;
                        }
                        /* check if we're done. */
                        if (dataSize == 0) /* we're done */
                        {
                            break;
                        }
                        /* now compare the buffers */
                        for (int i = 0; i < dataSize; i++)
                        {
                            if (dataBuffer[i] != lookupdataBuffer[i])
                            {
                                return false;
                            }
                        }
                    }
                }
                finally
                {
                    lookupdataStream.close();
                }

            }
            finally
            {
                dataStream.close();
            }
        }
        catch (Exception e)
        {
            getICS().SetErrno(-13050);
            throw new AssetException(e.getMessage());
        }

        /* they're equal! */
        return true;
    }

    /* saveBinaryData */
    @Override
    public String saveBinaryData(String foldername, String filename,
                                 FTVAL data) throws AssetException
    {
        /*
         * this method creates the entry in the blobs table.
         * Step 1. Lock out changes to the blob service for the duration
         * Step 2. Calculate the hash value for this item
         * Step 3. Look in the folder for that value
         * Step 4. See if there's a match
         * Step 5. If there is then update the ref count
         * Step 6. If not then add this item to the folder
         * Step 7. Release the lock
         */

        filename = Utilities.fileFromSpec(filename);

        /* step 1. lock out */
        lockManager.enterWriteLock(lockName);

        try
        {
            FTValList list = new FTValList();

            list.setValString("tablename", getTableName());

            /* step 2. calc the hash value before we continue */
            int hashval = hashIt(foldername, filename, data);
            String hashvalString = Integer.toString(hashval);
            /* step 3. look in folder for a match */
            IListBasic x = querySQL("SELECT * FROM " + getTableName() + " WHERE " + hashField + "=" + hashvalString);

            if (x.hasData())
            {
                // Rows are numbered from 1. The loop stops when moveToRow reports no further row.
                for (int i = 0; x.moveToRow(3, i + 1); i++)
                {
                    String lookupFileName = x.getValue(fileField);
                    String lookupFolder = x.getValue(folderField);
                    // An empty stored name is treated as null, so it matches a null foldername or
                    // filename argument in compareIt.
                    if (lookupFileName != null && lookupFileName.length() == 0)
                    {
                        lookupFileName = null;
                    }
                    if (lookupFolder != null && lookupFolder.length() == 0)
                    {
                        lookupFolder = null;
                    }
                    FTVAL lookupData = x.getFileContents(dataField);

                    /* step 4. see if there's a match */
                    if (compareIt(foldername, filename, data,
                            lookupFolder, lookupFileName, lookupData))
                    {
                        String idValue = x.getValue(idField);

                        /* step 5. update ref count and exit */
                        list.setValString("ftcmd", "updaterow");
                        list.setValString(idField, idValue); //where id clause
                        // The new count is the stored count plus one, read while the lock is held.
                        list.setValString(refCountField, Integer.toString(Integer.parseInt(x.getValue(refCountField)) + 1));

                        callCatalogManager(list);

                        return idValue;
                    }
                }
            }

            /* step 6. add a new row and return the ID */
            list.setValString("ftcmd", "addrow");
            list.setValString(hashField, hashvalString);
            list.setValString(refCountField, defaultRefCount);
            if (foldername != null)
            {
                list.setValString(folderField, foldername);
                /* setup for the fact that the foldername is a valid url */
                list.setValString("urldata_folder", foldername);
            }
            if (filename != null)
            {
                list.setValString(fileField, filename);
            }
            else //if no filename, cons one up
            {
                filename = getICS().genID(true);
            }
            /* the fact that the data field is urlattribute causes the upload */
            list.setValString("urldata_file", filename);
            list.setVal(dataField, data);

            callCatalogManager(list);

            /* return the value */
            return getICS().GetVar("newid");
        }
        catch (NoSuchFieldException e)
        {
            getICS().SetErrno(-13050);
            throw new AssetException(e.getMessage());
        }
        finally
        {
            /* step 7. release the lock */
            lockManager.leaveWriteLock(lockName);
        }
    }

    /**
     * Increments the reference count of an existing blob.
     * Returns null if no blob has the given id.
     */
    @Override
    public String saveBinaryData(String blobid)
            throws AssetException
    {

        lockManager.enterWriteLock(lockName);

        try
        {
            FTValList list = new FTValList();

            list.setValString("tablename", getTableName());

            IList x =
                    querySQL("SELECT * FROM " + getTableName() + " WHERE " + idField + "=" + idLiteral(blobid));

            // A null id renders as NULL, and "id=NULL" matches no row in SQL, so this returns null
            // as it does for an unknown id.
            if (!x.hasData())
            {
                return null;
            }

            /* set the refcount */
            int refcount = Integer.parseInt(x.getValue(refCountField));

            /* update ref count and exit */
            list.setValString("ftcmd", "updaterow");
            list.setValString(idField, blobid); //where id clause
            list.setValString(refCountField, Integer.toString(refcount + 1));

            callCatalogManager(list);

            return blobid;
        }
        catch (NoSuchFieldException e)
        {
            getICS().SetErrno(-13050);
            throw new AssetException(e.getMessage());
        }
        catch (NumberFormatException e)
        {
            getICS().SetErrno(-13050);
            throw new AssetException(e.getMessage());
        }
        finally
        {
            lockManager.leaveWriteLock(lockName);
        }
    }

    /* releaseBinaryData */
    @Override
    public void releaseBinaryData(String id)
            throws AssetException
    {
        lockManager.enterWriteLock(lockName);
        try
        {

            IList x = querySQL("SELECT * FROM " + getTableName() + " WHERE " + idField + "=" + idLiteral(id));

            if (!x.hasData())
            {
                // Releasing an unknown id does nothing.
                return;
            }

            FTValList list = new FTValList();

            list.setValString("tablename", getTableName());
            list.setValString(idField, id);
            // Unlike the single-argument saveBinaryData, this method does not catch a
            // NumberFormatException here, so it propagates unchecked.
            int refcount = Integer.parseInt(x.getValue(refCountField));
            // A count of 1, 0 or below deletes the row. The flag also removes the uploaded file.
            if (refcount > 1)
            {
                list.setValString("ftcmd", "updaterow");
                list.setValString(refCountField, Integer.toString(refcount - 1));
            }
            else
            {
                list.setValString("ftcmd", "deleterow");
                list.setValString("Delete uploaded file(s)", "yes");
            }

            callCatalogManager(list);
        }
        catch (NoSuchFieldException e)
        {
            getICS().SetErrno(-13050);
            throw new AssetException(e.getMessage());
        }
        finally
        {
            lockManager.leaveWriteLock(lockName);
        }
    }

    /* idLiteral - private helper method: renders a numeric id for a WHERE clause. */
    private static String idLiteral(String id) throws AssetException
    {
        // The id is built into SQL text, so only a value that parses as a long is written back. "
        // 42 " becomes 42 and "007" becomes 7. "abc", or a number beyond the long range, throws
        // AssetException. Null becomes NULL, which matches no row.
        if (id == null)
        {
            return "NULL";
        }
        try
        {
            return Long.toString(Long.parseLong(id.trim()));
        }
        catch (NumberFormatException e)
        {
            throw new AssetException(e.getMessage());
        }
    }

    @Override
    public String getIDColumn()
    {
        return idField;
    }

    @Override
    public String getURLColumn()
    {
        return dataField;
    }

    public String getDefaultRefCount()
    {
        return defaultRefCount;
    }

    public void setDefaultRefCount(String defaultRefCount)
    {
        this.defaultRefCount = defaultRefCount;
    }
}
