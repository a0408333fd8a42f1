/*
 * Rates voice call detail record files found anywhere under a configured input folder and writes
 * the priced records to a monthly output folder. Each session reloads its settings, lists files,
 * and skips any file whose name or MD5 checksum has been seen before, then records it through pdb
 * before pricing it line by line. Hourly append files collect unrated incoming calls and errors,
 * opened only once a matching file turns up. Output is written as .rating and renamed to .txt when
 * done.
 */
package net.jalnevex;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.security.MessageDigest;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.ralsaren.Props;
import net.taldatec.CDR_VOICE;
import net.thread.PortalThread;
import net.utils.Utility;

import org.apache.log4j.PropertyConfigurator;

public class RatingVoice extends PortalThread {
	/**
	 * Flips on each empty session, so "No file" is logged on every other run in a row that finds
	 * nothing.
	 */
	private boolean notifyNoFiles = true;
	private String startWith = "";
	private String endWith;
	/**
	 * Progress is logged each time the line count is a multiple of this, e.g. at 10000 and 20000.
	 */
	private int numOfRecord = 10000;
	private static String inputDir;
	private static String errDir;
	private static String outDir;
	FileWriter fw = null;
	FileWriter fin = null;
	private FixParams pdb = new FixParams();


	/**
	 * Returns every entry, directories included, and recurses into each subdirectory so nested
	 * files are listed too.
	 */
	protected List<File> listf(String directoryName) {
		File directory = new File(directoryName);
		List<File> resultList = new ArrayList<File>();
		// get all the files from a directory
		File[] fList = directory.listFiles();
		resultList.addAll(Arrays.asList(fList));
		for (File file : fList) {
			if (!file.isFile() && file.isDirectory()) {
				resultList.addAll(listf(file.getAbsolutePath()));
			}
		} 
		return resultList;
	}
	
	/**
	 * Settings are reloaded each call, which resets errDir before create_error appends the month
	 * to it.
	 */
	protected void processSession() throws Exception {
        PropertyConfigurator.configure("conf/log4j.properties");
        Props props = Props.loadProperties("conf/config.properties");
		inputDir = props.getString("inputDir");
		outDir = props.getString("outDir");
		errDir = props.getString("errDir");
		endWith = props.getString("endFileWith");
		List<File> xRet = listf(inputDir);
		if (xRet.isEmpty()) {
			if (notifyNoFiles) {
				logMonitor("No file in the list.");
				notifyNoFiles = false;
			} else {
				notifyNoFiles = true;
			}
		}
		// Lets create_error run at most once per session, and only when some file passes the
		// filter, so no empty hourly files are made for idle runs.
		boolean flag = true;
		try {
			for (File file: xRet) {
				FileFilter fileFilter = new FileFilter() {
					public boolean accept(File file) {
						String name = file.getName();
	                    		     // Accepts names where "voice" begins after at least 14
	                    		     // leading characters and that end with endFileWith.
	                    		     if (name.indexOf("voice") > 13 && file.getName().endsWith(endWith)) {
	                    		    	 return true;
	                    		     } else
						return false;
					}
				};
				if (fileFilter.accept(file)) {
	    			   if(flag) {
	    			      if(this.create_error()== -1) {
	    			          break;
	    			      }
	    			      flag = false;
	    			   }
					// A "0" reply is taken to mean the name is new; a "0" from check_content means
					// the same content has not been rated under another name. The file is recorded
					// by Insert_data before rating, and rating runs only if that returns "1".
					String file_name = pdb.check_file(file.getName());
					if (file_name.equals("0")) {
				        MessageDigest md5Digest = MessageDigest.getInstance("MD5");
				        String checksum = getFileCheck(md5Digest, file);
					    String file_content = pdb.check_content(checksum);
						if (file_content.equals("0")) {
							if ("1".equals(pdb.Insert_data(file.getName(), checksum)))
								rating_voice(file.getName(), file.getPath());
						}
						else System.out.println("--------------Content trong File CDR Voice da duoc xu ly: "+file.getName());
					} else {
						System.out.println("--------------File CDR Voice da duoc xu ly: "+file.getName());
					}
				}
			}
		} finally {
			// Closes the hourly writers even when rating throws.
			if (fw != null) fw.close();
			if (fin != null) fin.close();
		}
	}
	
	public int create_error() throws IOException {
        String datestring = Utility.getDateTime("yyyyMM");
        // This appends the month folder to errDir, so it relies on processSession reloading errDir
        // first and on being called once per session.
        errDir = errDir + datestring + "/";
        // Names carry the hour and the writers open in append mode, so sessions within the same
        // hour add to the same files.
        String datefile_s = Utility.getDateTime("yyyy.MM.dd.HH");
        File tFile = new File(errDir + "error");
        tFile.mkdirs();
        String fileError = errDir + "error" + "/" + "error_voice_" + datefile_s + ".txt";
        String fileIncomTxt = errDir + "error" + "/" + "incoming_voice_" + datefile_s + ".txt";
        fw = new FileWriter(fileError, true);
        fin = new FileWriter(fileIncomTxt, true);
        return 1;
	}

	/**
	 * Reads the file in 1024-byte chunks into the digest and returns it as lowercase hex, 32
	 * characters for MD5.
	 */
	private static String getFileCheck(MessageDigest digest, File file) throws IOException {
		FileInputStream fis = new FileInputStream(file);
		byte[] byteArray = new byte[1024];
		int bytesCount = 0;
		try {
			while ((bytesCount = fis.read(byteArray)) != -1) {
				digest.update(byteArray, 0, bytesCount);
			}
		} finally {
			fis.close();
		}
		byte[] bytes = digest.digest();
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < bytes.length; i++) {
			// Adding 0x100 forces three hex digits and the first is dropped, so byte 0x0A gives
			// "10a" then "0a", keeping leading zeros.
			sb.append(Integer.toString((bytes[i] & 0xff) + 0x100, 16).substring(1));
		}
		return sb.toString();
	}

	private void rating_voice(String cdrFileName, String fileIn) throws ParseException{
        System.out.println("=====> Begin Rating Voice mVPN. File: " + cdrFileName);
        CDR_VOICE cdr;
		BufferedWriter outRatedCdr = null;
		String fileLine;
		long charge_voice = 0;
		String cost_voice = "";
		String cost_voice_beyond = "";
		String cost_voice_true = "";
		FileReader inputFile = null;
		BufferedReader bufReader = null;
        String datestring = Utility.getDateTime("yyyyMM");

        String ratedDir = outDir + datestring + "/" ;
        File tFile = new File(ratedDir);
        tFile.mkdirs();
		// Strips "." plus endWith from the name, e.g. "a.cdr" with endWith "cdr" gives "a".
		String fileOut = ratedDir + cdrFileName.replace("." + endWith, "");
		int i = 0;
		try {
			inputFile = new FileReader(fileIn);
			outRatedCdr = new BufferedWriter(new FileWriter(new File(fileOut + ".rating")));
			bufReader = new BufferedReader(inputFile);
			while((fileLine = bufReader.readLine()) != null){
				i++;
				if (i == 1) {
					logMonitor("Start Rating file service " + cdrFileName);
				}
				if (i % numOfRecord == 0) {
					logMonitor("... rated " + i + " records");
				}
				cdr = new CDR_VOICE(fileLine.split(","));
				// Calls with an empty called number go to the incoming file and are not priced.
				if(cdr.getCalled().equals("")) {
					fin.write("Incoming|"+cdr.toString()+"\n");
					continue;
				} else {
					// No pocket: the whole duration is priced at the rate for that duration and
					// call type, e.g. rate 5 times 60 gives 300.
					if (cdr.getPocketOfMinutes().equals("") || cdr.getPocketOfMinutes().length() == 0) {//CUOC THUONG
						cost_voice = pdb.Get_CostVoice(cdr.getDuration(), cdr.getCallType());
						charge_voice = Math.round(Long.parseLong(cost_voice) * cdr.getDuration());
						cdr.setMoney(charge_voice);
						cdr.setPocketUsed(cdr.getDuration());
						cdr.setPocketBeyond(0);
						cdr.setPocketStatus(1);
						outRatedCdr.append(cdr.toString());
						outRatedCdr.newLine();
						continue;
					}
					// Usage still within the pocket is priced the same way as a call with no
					// pocket.
					if (cdr.getPocketUsed() <= Long.parseLong(cdr.getPocketOfMinutes())) { // CUOC BO
						cost_voice = pdb.Get_CostVoice(cdr.getDuration(), cdr.getCallType());
						charge_voice = Math.round(Long.parseLong(cost_voice) * cdr.getDuration());
						cdr.setMoney(charge_voice);
						cdr.setPocketUsed(cdr.getDuration());
						cdr.setPocketBeyond(0);
						cdr.setPocketStatus(1);
						outRatedCdr.append(cdr.toString());
						outRatedCdr.newLine();
						continue;
					} else { // CUOC THUONG + CUOC BO
						// Splits usage past the pocket: pocket 100, before 80, used 110 gives 20
						// minutes inside and 90 beyond. Two records are written, status 1 then
						// status 2.
						long minutes_beyond = cdr.getPocketUsed() - Long.parseLong(cdr.getPocketOfMinutes()) + cdr.getPocketOfMinutesBefore();
						long minutes_true = Long.parseLong(cdr.getPocketOfMinutes()) - cdr.getPocketOfMinutesBefore();
						cost_voice_true = pdb.Get_CostVoice(minutes_true, cdr.getCallType());
						charge_voice = Math.round(Long.parseLong(cost_voice_true) * minutes_true);
						cdr.setMoney(charge_voice);
						cdr.setPocketUsed(minutes_true);
						cdr.setPocketBeyond(0);
						cdr.setPocketStatus(1);
						outRatedCdr.append(cdr.toString());
						outRatedCdr.newLine();
						// The same cdr object is reused for the second record after the first has
						// been written out.
						cost_voice_beyond = pdb.Get_CostVoice_Exp(minutes_beyond, cdr.getCompanyId());
						charge_voice = Math.round(Long.parseLong(cost_voice_beyond) * minutes_beyond);
						cdr.setMoney(charge_voice);
						cdr.setPocketUsed(0);
						cdr.setPocketBeyond(minutes_beyond);
						cdr.setPocketStatus(2);
						outRatedCdr.append(cdr.toString());
						outRatedCdr.newLine();
						continue;
					}
				}
			}
			System.out.println("=====> End Rating voice mVPN. File: " + fileIn);
			logMonitor("End of rating file " + cdrFileName);
			// Closed before renaming so the .txt file holds complete output; the .rated suffix
			// stops the input from passing the endWith filter again.
			outRatedCdr.close();
			bufReader.close();
			inputFile.close();
			(new File(fileOut+".rating")).renameTo(new File(fileOut+".txt"));
			(new File(fileIn)).renameTo(new File(fileIn+".rated"));
		}catch (IOException e) {
			// On a read or write failure the partial output becomes .err and the name record is
			// deleted, so check_file no longer reports the name as done.
			logMonitor("Error:");
			for (int j = 0; j < e.getStackTrace().length; j++) {
				logMonitor(e.getStackTrace()[j].toString());
			}
			(new File(fileOut+".rating")).renameTo(new File(fileOut+".err"));
			this.pdb.Delete_FileName(cdrFileName);
		}finally {
			try{
				// Runs after the success path too; closing an already closed reader or writer has
				// no effect.
				if (outRatedCdr != null) outRatedCdr.close();
				if (bufReader != null) bufReader.close();
				if (inputFile != null) inputFile.close();
			}catch (IOException e) {
				logMonitor("Error:");
				for (int j = 0; j < e.getStackTrace().length; j++) {
					logMonitor(e.getStackTrace()[j].toString());
				}
			}
		}
	}


}
