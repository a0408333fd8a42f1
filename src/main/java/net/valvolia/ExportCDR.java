/*
 * Uploads call-record files from the current month's local folder to an FTP server, sending each
 * file only once. run loads the FTP settings and file suffix from conf/config.properties into
 * fields, lists the folder, and checks billing.filename_cdr_ftp for each matching file. A file
 * with no record gets one inserted before upload, and if the upload fails, ftpFile deletes that
 * record. The connection fields are static, so all instances share them and each run overwrites
 * them.
 */
package net.valvolia;

import com.enterprisedt.net.ftp.FTPClient;
import com.enterprisedt.net.ftp.FTPConnectMode;
import com.enterprisedt.net.ftp.FTPTransferType;

import java.io.File;
import java.io.FileFilter;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import net.ralsaren.Props;
import net.db.DatabasePooling;
import net.utils.Utility;

import org.apache.commons.io.filefilter.FileFileFilter;
import org.apache.log4j.Logger;
import org.apache.log4j.PropertyConfigurator;

public class ExportCDR {

	private static String ftp_host;
	private static int ftp_port;
	private static String ftp_user;
	private static String ftp_pass;
	private static String localdir;
	private String endWith = "";

	/**
	 * Returns an empty list when the directory does not exist, so a month with no folder uploads
	 * nothing.
	 */
	protected List<File> listf(String directoryName) {
		File directory = new File(directoryName);
		// get all the files from a directory
		List<File> resultList = new ArrayList<File>();
		if (directory.exists()) {
			File[] fList = directory.listFiles((FileFilter) FileFileFilter.FILE);

			resultList.addAll(Arrays.asList(fList));
			for (File file : fList) {
				if (!file.isFile() && file.isDirectory()) {
					System.out.println("AAA");
					resultList.addAll(listf(file.getAbsolutePath()));
				}
			}
			return resultList;
		} else {
			return resultList;
		}
	}

	/**
	 * Returns the count of matching rows as text, "0" when there are none. On any error it returns
	 * an empty string, which run treats like an already-sent file and skips for this run.
	 */
	public String check_file(String filename) {
		String result = "";
		Connection cn = null;
		ResultSet rs = null;
		PreparedStatement stmt = null;
		try {

			DatabasePooling pool = new DatabasePooling();
			cn = pool.getConnection();
			stmt = cn
					.prepareStatement("SELECT count(1) count_ FROM billing.filename_cdr_ftp WHERE FILE_NAME=? ");
			stmt.setString(1, filename);
			rs = stmt.executeQuery();
			if (rs.next())
				result = rs.getString("count_");
			else
				result = "0";
			cn.close();
			rs.close();
			stmt.close();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try { if (cn != null) cn.close(); } catch (Exception e) { }
		}
		return result;
	}

	/**
	 * Returns "1" only after the commit succeeds. Otherwise it returns the exception message, and
	 * run then does not upload the file.
	 */
	public String Insert_FileName(String filename) {
		Connection cn = null;
		PreparedStatement stmt = null;

		try {
			DatabasePooling pool = new DatabasePooling();
			cn = pool.getConnection();
			cn.setAutoCommit(false);
			String sSQL = "insert into billing.filename_cdr_ftp(FILE_NAME, DATE_CREATE) values(?,sysdate())";
			stmt = cn.prepareStatement(sSQL);
			stmt.setString(1, filename);
			stmt.executeUpdate();
			cn.commit();
			stmt.close();
			cn.close();
		} catch (Exception e) {
			e.printStackTrace();
			return e.getMessage();
		} finally {
			try { if (cn != null) cn.close(); } catch (Exception e) { }
		}
		return "1";
	}

	/**
	 * Always returns "1". A failed delete is only logged, which leaves the record in place and
	 * keeps the file from being retried.
	 */
	public String Delete_FileName(String filename) {
		Connection cn = null;
		PreparedStatement stmt = null;

		try {
			DatabasePooling pool = new DatabasePooling();
			cn = pool.getConnection();
			cn.setAutoCommit(false);
			String sSQL = "delete from billing.filename_cdr_ftp where FILE_NAME=?";
			stmt = cn.prepareStatement(sSQL);
			stmt.setString(1, filename);
			stmt.executeUpdate();
			cn.commit();
			stmt.close();
			cn.close();
			Logger.getLogger("sql").info("FTP Delete FileName:" + sSQL);
		} catch (Exception e) {
			e.printStackTrace();
			Logger.getLogger("sql").info("Err|FTP Delete FileName:"  + e.getMessage());
		} finally {
			try { if (cn != null) cn.close(); } catch (Exception e) { }
		}
		return "1";
	}

	public void run() {
		try {
			PropertyConfigurator.configure("conf/log4j.properties");
			Props props = Props.loadProperties("conf/config.properties");
			ftp_host = props.getString("CDRFTP_Host");
			ftp_port = Integer.parseInt(props.getString("CDRFTP_Port"));
			ftp_user = props.getString("CDRFTP_User");
			ftp_pass = props.getString("CDRFTP_Pass");
			localdir = props.getString("CDRLocalDir");
			endWith = props.getString("CDREndWithFile");
			// The folder is localdir followed directly by the six-digit year and month and a
			// slash, so CDRLocalDir must end with a path separator.
			String datestring = Utility.getDateTime("yyyyMM") + "/";
			// only the folder of the current month is scanned
			List<File> xRet = listf(localdir + datestring);
			for (File file : xRet) {

				FileFilter fileFilter = new FileFilter() {
					public boolean accept(File file) {
						return file.getName().endsWith(endWith);
					}
				};
				// Only names ending with endWith pass: with a suffix of .cdr, a.cdr is considered
				// and a.tmp is ignored.
				if (fileFilter.accept(file)) {
					String file_name = check_file(file.getName());
					if (file_name.equals("0")) {
						// Inserting the name before uploading marks the file as taken, so a later
						// run that sees a count other than 0 will not send it again.
						if ("1".equals(Insert_FileName(file.getName())))
							ftpFile(file.getPath(), file.getName());
					} else {
						System.out.println("---File CDR da duoc put FTP: "
								+ file.getName());
					}
				}
			}
		} catch (Exception ez) {
			ez.printStackTrace();
		}
	}

	/**
	 * folderPath receives the local file's full path and fileName becomes the remote name; the
	 * file is uploaded in binary mode over a passive connection.
	 */
	private void ftpFile(String folderPath, String fileName) {
		System.out.println(new Date() + " Bat dau FTP" + new Date());
		try {

			FTPClient ftp = new FTPClient(ftp_host, ftp_port);
			ftp.login(ftp_user, ftp_pass);
			System.out.println(new Date() + " FTP Connected (" + ftp_user
					+ ")!");

			// set binary mode
			ftp.setType(FTPTransferType.BINARY);
			ftp.setConnectMode(FTPConnectMode.PASV);
			System.out.println(new Date() + " FTP put file " + folderPath);

			ftp.put(folderPath, fileName);

			System.out.println(new Date() + " FTP quit (" + ftp_user + ")!"
					+ new Date());
			Logger.getLogger("rating").info("FTP File:"+fileName);
			// quit
			ftp.quit();

		} catch (Exception ex) {

			ex.printStackTrace();
			// the file was not sent, so it must be picked up again next run
			Delete_FileName(fileName);

		}
		System.out.println(new Date() + " Ket thuc ftp");
	}
}
