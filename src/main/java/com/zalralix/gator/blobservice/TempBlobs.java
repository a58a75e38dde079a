package com.zalralix.gator.blobservice;

import COM.FutureTense.Interfaces.FTVAL;
import COM.FutureTense.Interfaces.FTValList;
import COM.FutureTense.Interfaces.ICS;
import COM.FutureTense.Interfaces.IList;

import com.zalralix.basic.common.BaseTable;
import com.zalralix.basic.interfaces.AssetException;
import com.zalralix.gator.interfaces.BlobServiceFactory;
import com.zalralix.gator.interfaces.IBlobService;
import com.zalralix.gator.interfaces.ITempBlobs;
import com.zalralix.gator.util.Properties;

/**
 * Each row is one temporary reference to a blob-service id and holds one count on that blob. The
 * count is released when the row is removed or when cleanup runs.
 */
public class TempBlobs
    extends BaseTable
    implements ITempBlobs
{

    private static final String tablename = "TempBlobs";
    private static final String idField = "id";
    private static final String blobIDField = "blobid";
    private IBlobService blobService;

    public TempBlobs(ICS ics)
            throws AssetException
    {
        super(ics, tablename);
        blobService = BlobServiceFactory.make(ics);
    }

    /**
     * Install: create the database tables and folders.
     */
    @Override
    public void install()
        throws AssetException
    {

        FTValList list = new FTValList();
        /* cs properties */
        String nullVarchar = Properties.getRequiredProperty(getICS(), "cc.null");
        Properties.getRequiredProperty(getICS(), "cc.primary");
        String editRole = Properties.getRequiredProperty(getICS(), "xcelerate.editrole");
        String urlAttrPath = "/"; //XXX how to find the real path?
        list.setValString("uploadDir", urlAttrPath);
        String nullCol = " " + nullVarchar;
        String nonnullCol = "" + " NOT NULL";
        /* end cs properties */
        /* 
         * create the db tables for blobs 
         */
        list.setValString("ftcmd", "createtable");
        list.setValString("aclList", "Browser,SiteGod," + editRole);
        list.setValString("systable", "obj");
        list.setValString("tablename", getTableName());
        list.setValString("colname0", blobIDField);
        // Holds the numeric id returned by the blob service.
        list.setValString("colvalue0", "BIGINT" + nonnullCol);
        callCatalogManager(list);
    }

    /*
     * DeInstall: destroy database tables.
     */
    @Override
    public void deinstall()
        throws AssetException
    {
        AssetException ae = null;
        int errcode = 0;

        FTValList list = new FTValList();
        list.setValString("ftcmd", "deletetable");
        list.setValString("tablename", getTableName());
        callCatalogManager(list);

        if (ae != null)
        {
            getICS().SetErrno(errcode);
            throw ae;
        }
    }

    /**
     * generateReference
     */
    @Override
    public String generateReference(String blobID) throws AssetException
    {
        /*
         * Generate the reference
         */
        FTValList list = new FTValList();
        list.setValString("tablename", getTableName());
        list.setValString("ftcmd", "addrow");
        list.setValString(blobIDField, blobID);

        callCatalogManager(list);

        String id = getICS().GetVar("newid");

        /*
         * Now update the ref count since presumably the reference is in use
         */
        try
        {
            // The row is added before the count is raised. If raising fails, the row is deleted so
            // rows and counts stay matched. errno is saved before that cleanup call and restored
            // afterwards, so the caller sees the original error.
            blobService.saveBinaryData(blobID);
        }
        catch (AssetException e)
        {
            int errno = getICS().GetErrno();
            list.setValString("tablename", getTableName());
            list.setValString("ftcmd", "deleterow");
            list.setValString("id", id);
            callCatalogManager(list);
            getICS().SetErrno(errno);
            throw e;
        }

        return id;
    }

    /**
     * saveTemporaryObject
     */
    @Override
    public String saveTemporaryObject(String foldername, String filename,
                                      FTVAL data) throws AssetException
    {
        /*
            Controller asset will:
            -- create new temp blob
            -- create blob entry in blob service with ref count = 1
         */
        /* see if there's a temporary object out there*/
        String blobID = blobService.saveBinaryData(foldername, filename, data);

        /*
            Controller will notify TemporaryObjectSessionResolver which will then
            construct a TempBlob in the tempblobs folder that maps to this blob service
            guy
         */
        try
        {
            FTValList list = new FTValList();
            list.setValString("tablename", getTableName());
            list.setValString("ftcmd", "addrow");
            list.setValString(blobIDField, blobID);

            callCatalogManager(list);

            String id = getICS().GetVar("newid");
            return id;
        }
        catch (AssetException e)
        {
            int errno = getICS().GetErrno();
            blobService.releaseBinaryData(blobID);
            getICS().SetErrno(errno);
            throw e;
        }
    }

    /**
     * removeReference
     */
    @Override
    public void removeReference(String tempID) throws AssetException
    {

        IList x =
            querySQL("SELECT * FROM " + getTableName() + " WHERE " + idField + "=" + idLiteral(tempID));

        try
        {
            /*
             * Note that this bears some notion of being a join. If
             * the deleterow() call had a return item (id to delete)
             * or if doSQL() returned results, it could do the job for
             * real.
             */
            x.moveToRow(3, 1);
            String blobID = x.getValue(blobIDField);

            /* delete the reference */
            FTValList list = new FTValList();
            list.setValString("tablename", getTableName());
            list.setValString("ftcmd", "deleterow");
            list.setValString(idField, tempID);
            callCatalogManager(list);

            /*
             * Now update the ref count since this reference has been deleted
             */
            blobService.releaseBinaryData(blobID);

        }
        catch (NoSuchFieldException e)
        {
            getICS().SetErrno(-13050);
            throw new AssetException(e.getMessage());
        }
    }

    /**
     * cleanup
     */
    @Override
    public void cleanup() throws AssetException
    {
        //for now do this occasionally -> just grab the refs and delete each of them.
        IList x =
            querySQL("SELECT * FROM " + getTableName());

        // if it breaks here, we really need some cleanup...
        AssetException ae = null;
        int errno = 0;
        try
        {

            // A failed release does not stop the others. Only the last error, with its errno, is
            // rethrown after every row has been tried.
            for (int i = 0; x.moveToRow(3, i + 1); i++)
            {
                String blobID = x.getValue(blobIDField);
                executeSQL("DELETE FROM " + getTableName() + " WHERE " + idField + "=" + idLiteral(x.getValue(idField)));
                try
                {
                    blobService.releaseBinaryData(blobID);
                }
                catch (AssetException e)
                {
                    ae = e;
                    errno = getICS().GetErrno();
                }
            }

            if (ae != null)
            {
                getICS().SetErrno(errno);
                throw ae;
            }
        }
        catch (NoSuchFieldException e)
        {
            getICS().SetErrno(-13050);
            throw new AssetException(e.getMessage());
        }
    }

    /* idLiteral - private helper method: renders a numeric id for a WHERE clause. */
    private static String idLiteral(String id) throws AssetException
    {
        // Non-numeric ids throw instead of reaching the SQL. Null becomes NULL and matches no row.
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

    /**
     * getBlobId
     */
    @Override
    public String getBlobId(String tempId) throws AssetException
    {
        IList x = querySQL("SELECT * FROM " + getTableName() + " WHERE id=" + idLiteral(tempId));
        // This returns null when no reference row exists, including for a null tempId.
        if (null != x && x.hasData())
        {
            try
            {
                return x.getValue(blobIDField);
            }
            catch (NoSuchFieldException e)
            {
                throw new AssetException(e);
            }

        }
        return null;
    }
}
