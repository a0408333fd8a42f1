/*
 * Runs the FTP upload task against an in-memory FTP server on port 2221, first with nothing
 * listening and then with the server started. It checks that only the current month's .txt file is
 * sent, and that a name recorded in billing.filename_cdr_ftp is not sent again.
 */
package net.valvolia;

import static org.junit.Assert.*;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;

import net.BillingTest;
import net.utils.Utility;

import org.apache.commons.io.FileUtils;
import org.junit.After;
import org.junit.Test;
import org.mockftpserver.fake.FakeFtpServer;
import org.mockftpserver.fake.UserAccount;
import org.mockftpserver.fake.filesystem.DirectoryEntry;
import org.mockftpserver.fake.filesystem.UnixFakeFileSystem;

public class CallFTPTest extends BillingTest
{
	private FakeFtpServer server = new FakeFtpServer();

	@After
	public void stopServer() {
		server.stop();
	}

	@Test
	public void uploadsEachFileOnce() throws Exception {
		String name = "20261217100000_voice_01.txt";
		sql("DELETE FROM billing.filename_cdr_ftp");
		FileUtils.deleteDirectory(new File("ftp"));
		// Only this file matches both the current month's folder and the .txt ending.
		FileUtils.write(new File("ftp/" + Utility.getDateTime("yyyyMM") + "/" + name), "VOICE,1", "UTF-8");
		// another ending, and another month's folder: never sent
		FileUtils.write(new File("ftp/" + Utility.getDateTime("yyyyMM") + "/20261217100000_voice_02.csv"), "VOICE,2", "UTF-8");
		FileUtils.write(new File("ftp/200001/20000101100000_voice_01.txt"), "VOICE,3", "UTF-8");
		UnixFakeFileSystem fs = new UnixFakeFileSystem();
		fs.add(new DirectoryEntry("/home"));
		server.setFileSystem(fs);
		server.addUserAccount(new UserAccount("billing", "billing", "/home"));
		// The port is set here, but the server is started only after the first run, so that run
		// finds nothing listening.
		server.setServerControlPort(2221);

		// no server listening: the record is removed again
		new CallFTP().start();
		// The name is not left recorded after the failed upload, so the next run tries the file
		// again.
		assertEquals(Collections.emptyList(), rows("SELECT FILE_NAME FROM billing.filename_cdr_ftp"));

		server.start();
		new CallFTP().start();
		assertEquals(Arrays.asList(name), fs.listNames("/home"));
		// A successful upload records the file name.
		assertEquals(Arrays.asList(name), rows("SELECT FILE_NAME FROM billing.filename_cdr_ftp"));

		fs.delete("/home/" + name);
		new CallFTP().start();
		// The third run does not send the file again, because its name is already recorded, even
		// though the remote copy is gone.
		assertFalse(fs.exists("/home/" + name));
	}
}
