/*
 * Installs the blob service on a fresh context and stores bytes through the IBlobService API. It
 * reads them back with the readdata tag and the remote MiscGetMungoBlob seed. Another test checks
 * the error number left after a TempBlobs install. The last test drives BaseTable's
 * catalog-manager commands directly.
 */
package com.zalralix.gator.blobservice;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import COM.FutureTense.Interfaces.FTValList;

import com.zalralix.basic.common.BaseTable;
import com.zalralix.basic.interfaces.IListBasic;
import com.zalralix.gator.Pages;
import com.zalralix.gator.interfaces.BlobServiceFactory;
import com.zalralix.gator.interfaces.IBlobService;

import org.junit.Test;

/** The blob service, and the catalog-manager commands it rests on. */
public class BlobServiceTest
{
	@Test
	public void storedBlobReadsBackThroughReaddataAndRemoteSeed() throws Exception
	{
		Pages p = new Pages();
		p.run("<seed:BlobService method=\"install\"/>");
		IBlobService blobs = BlobServiceFactory.make(p.ics);
		FTValList data = new FTValList();
		// The bytes go into an FTValList so that saveBinaryData can take them as a list value
		// through getVal.
		data.setValBLOB("d", "hello".getBytes());
		String id = blobs.saveBinaryData("docs", "a.txt", data.getVal("d"));
		// Saving the same folder, name and bytes again returns the same id.
		assertEquals("the same data is stored once", id, blobs.saveBinaryData("docs", "a.txt", data.getVal("d")));

		// The id is put into a variable so page lines can use it as $(id).
		p.ics.SetVar("id", id);
		String printed = p.run("<blobservice:readdata id=\"$(id)\" listvarname=\"l\"/>",
			"<rae:MiscGetMungoBlob blobkey=\"$(id)\"/>", "<rae:MiscGetMungoBlob blobkey=\"999\"/>");
		assertArrayEquals("hello".getBytes(), p.ics.GetList("l").getFileData("urldata"));
		// The remote seed prints the stored blob in encoded form, and key 999 prints a no-data
		// message.
		assertTrue(printed, printed.contains("aGVsbG8="));
		assertTrue(printed, printed.contains("No data returned"));
	}

	@Test
	public void aFailedTempBlobsTagLeavesAnErrorNumber() throws Exception
	{
		Pages p = new Pages();
		p.run("<seed:BlobService method=\"install\"/>", "<seed:TempBlobs method=\"Install\"/>");
		// Running the TempBlobs install after the blob service install leaves error number -13050.
		assertEquals(-13050, p.ics.GetErrno());
	}

	@Test
	public void catalogCommandsAddNumberUpdateAndDeleteRows() throws Exception
	{
		Pages p = new Pages();
		BaseTable t = new BaseTable(p.ics, "Things");
		FTValList c = new FTValList();
		// createtable takes its columns as numbered colnameN and colvalueN pairs, here name and
		// note.
		c.setValString("ftcmd", "createtable");
		c.setValString("colname0", "name");
		c.setValString("colvalue0", "VARCHAR(10) NOT NULL");
		c.setValString("colname1", "note");
		c.setValString("colvalue1", "VARCHAR(10) NULL");
		t.callCatalogManager(c);

		FTValList rows = new FTValList();
		// addrows picks out each row's fields by their numeric suffix, so two rows, a/x and b/y,
		// are added, each with its own id.
		rows.setValString("ftcmd", "addrows");
		rows.setValString("name0", "a");
		rows.setValString("note0", "x");
		rows.setValString("name1", "b");
		rows.setValString("note1", "y");
		t.callCatalogManager(rows);
		assertEquals(2, t.countSQL("SELECT COUNT(DISTINCT id) AS countvar FROM Things"));

		FTValList up = new FTValList();
		up.setValString("ftcmd", "updaterow2");
		up.setValString("name", "a");
		// updaterow2 matches the row by name and clears the columns named in updaterowNullColumns;
		// the cleared note reads back as an empty string.
		up.setValString("updaterowNullColumns", "note");
		t.callCatalogManager(up);
		IListBasic l = t.querySQL("SELECT note FROM Things WHERE name='a'");
		assertEquals("", l.getValue("note"));

		l = t.querySQL("SELECT id FROM Things WHERE name='b'");
		// deleterow works by id, so b's id is looked up first; one row is left afterwards.
		FTValList del = new FTValList();
		del.setValString("ftcmd", "deleterow");
		del.setValString("id", l.getValue("id"));
		t.callCatalogManager(del);
		assertEquals(1, t.countSQL("SELECT COUNT(*) AS countvar FROM Things"));
	}
}
