/*
 * Rates PBXCONF CDR files found under the configured input directory and its subfolders.
 * processSession() loads the config and lists the files, keeping those whose name holds PBXCONF
 * past index 13 and ends with the configured suffix. It skips any file whose name, or whose MD5
 * checksum recorded the same day, is already in billing.filename_cdr. Each new file is recorded
 * first and then rated line by line into a monthly output folder. On an I/O failure the record is
 * deleted so the file is picked up again.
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
import net.taldatec.CDR_PBXCONF;
import net.thread.PortalThread;
import net.utils.Utility;

import org.apache.log4j.Logger;
import org.apache.log4j.PropertyConfigurator;

public class RatingPBXCONF extends PortalThread{
	/**
	 * Flips on each run that finds no entries, so within one instance the "No file" message is
	 * logged on every other empty run.
	 */
	private boolean notifyNoFiles = true;
	private String  startWith = "";
	private String endWith;
	/**
	 * Progress is logged every this many input lines.
	 */
	private int numOfRecord = 10000;
	private static String inputDir;
	private static String errDir;
	private static String outDir;
	FileWriter fw = null;
	private FixParams pdb = new FixParams();


	/*
	 * 
	 * Doc cac file o thu muc dich
	 */
	protected List<File> listf(String directoryName) {
		// Returns every entry, directories included, and recurses into each subdirectory so nested
		// files follow their parent's entries.
		File directory = new File(directoryName);

		List<File> resultList = new ArrayList<File>();

		// get all the files from a directory
		File[] fList = directory.listFiles();
		resultList.addAll(Arrays.asList(fList));
		for (File file : fList) {
			if (file.isFile()) {
			} else if (file.isDirectory()) {
				resultList.addAll(listf(file.getAbsolutePath()));
			}
		}
		return resultList;
	}

	protected void processSession() throws Exception {
		
		// Logging and paths are reloaded from conf/ on every call.
		PropertyConfigurator.configure("conf/log4j.properties");
		
		String strConfigFileName = "conf/config.properties";
		Props props = Props.loadProperties(strConfigFileName);
		inputDir = props.getString("inputDir");
		outDir =  props.getString("outDir");
		errDir = props.getString("errDir");
		endWith = props.getString("endFileWith");
		
		List<File> xRet = listf(inputDir);
		
		if (xRet.isEmpty()) {
			if (notifyNoFiles) {
		
				Logger.getLogger("rating").info("PBXCONF: No file in the list.");
				notifyNoFiles=false;
			}
			else {
				notifyNoFiles=true;
			}
		}

		// flag lets create_error() run once per call, on the first file that passes the filter, so
		// a run with no matching file creates no error file.
		boolean flag = true;
		try {
			for (final File file : xRet) {
									
				FileFilter fileFilter = new FileFilter(){
					public boolean accept(File file) {
					
						String file_s=file.getName();
				
						// PBXCONF must start at index 14 or later. For example,
						// "ABCDEFGHIJKLMNPBXCONF" plus the endWith suffix has it at 14 and passes,
						// while a name starting with PBXCONF (index 0) or lacking it (-1) fails.
						if(file_s.indexOf("PBXCONF")>13&&file.getName().endsWith(endWith)){
						
							return true;
						}else
						{
							return false;
						}
					}
				};
				if (fileFilter.accept(file)) {
				
					if(flag) {
						if(create_error()==-1) break;
						flag=false;
					}
					// The name check comes first, so only an unseen name goes on to the MD5 of the
					// whole file.
					String file_name = pdb.check_file(file.getName());
					if( file_name.equals("0")){
						
						MessageDigest md5Digest = MessageDigest.getInstance("MD5");
						String checksum = getFileCheck(md5Digest, file);						
						// A checksum recorded today means identical content under another name, so
						// the file is skipped.
						String file_content = pdb.check_content(checksum);
						if (file_content.equals("0")){	
							// The record is inserted before rating so a rerun treats the file as
							// done, and rating starts only when the insert returns "1".
							if ("1".equals(pdb.Insert_data(file.getName(), checksum))) {
								rating_pbxconf(file.getName(), file.getPath());
								Logger.getLogger("sql").info("--------------File CDR BPXCONF duoc xu ly:" + file.getName());
							}
						}else{
							Logger.getLogger("sql").info("--------------Content trong File CDR BPXCONF da duoc xu ly:" + file.getName());
							System.out.println("--------------Content trong File CDR BPXCONF da duoc xu ly:" + file.getName());
						}					
					}else{
						Logger.getLogger("sql").info("--------------File CDR BPXCONF da duoc xu ly:" + file.getName());
						System.out.println("--------------File CDR BPXCONF da duoc xu ly:" + file.getName());
					}
				
				}
			}
		
		} finally {
			if(fw!=null)fw.close();
		}
		
	}
	/**
	 * Makes the monthly error folder, deletes any error file for the same hour and opens a fresh
	 * appending writer in fw, which processSession closes in its finally block. It returns 1 on
	 * every path that does not throw.
	 */
	public int create_error() throws IOException {
		String datestring = Utility.getDateTime("yyyyMM");
		// errDir is reloaded from config on each run and gets the month folder appended here once
		// per run.
		errDir=errDir+datestring+"/";
		
		String datefile_s = Utility.getDateTime("yyyy.MM.dd.HH");
		new File(errDir + "error").mkdirs();
		String fileError = errDir + "error" + "/"+"error_pbxconf_"+datefile_s+".txt";
		
		
		File file = new File(fileError);
		if (file.exists())
			file.delete();
		
		fw = new FileWriter(fileError,true);
		
		return 1;
	}
	
	/**
	 * Streams the file through the digest in 1 KB chunks, so the whole file is never held in
	 * memory, and returns lowercase hex.
	 */
	private static String getFileCheck(MessageDigest digest,File file) throws IOException{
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
	    for(int i=0; i< bytes.length ;i++)
	    {
	        // Adding 0x100 forces three hex digits, so substring(1) keeps a zero-padded pair. For
	        // example, byte 0x0a gives 10+256=266, then "10a", then "0a".
	        sb.append(Integer.toString((bytes[i] & 0xff) + 0x100, 16).substring(1));
	    }

	  	return sb.toString();
	  	
	}
	
	/**
	 * Writes one rated line per input line to a .rating file and renames it only after the whole
	 * input is read, so a complete output carries the .txt ending.
	 */
	private void rating_pbxconf(String cdrFileName, String fileIn) throws ParseException {
		System.out.println("=====> Begin Rating BPXCONF. File:" + cdrFileName);
		Logger.getLogger("rating").info("=====> Begin Rating BPXCONF. File:" + cdrFileName);
		FileReader inputFile = null;
		BufferedReader bufReader = null;
		BufferedWriter outRatedCdr = null;
	
		String datestring = Utility.getDateTime("yyyyMM");
		String outMonthDir = outDir+datestring+"/";
		new File(outMonthDir).mkdirs();
		// Removes "."+endWith wherever it occurs in the name. For example, with endWith "cdr",
		// "A.cdr" gives outMonthDir + "A".
		String fileOut = outMonthDir +  cdrFileName.replace("."+endWith, "");
		
		int i=0;

		try{
			
			inputFile = new FileReader(fileIn);

			//file output cho du lieu rate ok
			outRatedCdr = new BufferedWriter(new FileWriter(new File(fileOut+".rating")));
			
			String fileLine;
			bufReader = new BufferedReader(inputFile);
		
			while ((fileLine = bufReader.readLine()) != null) {
				
				i++;
				// logMonitor is called once per file, on its first line.
				if(i==1) logMonitor("Start Rating file service " + cdrFileName) ;
				
				if(i%numOfRecord == 0) {
					Logger.getLogger("rating").info("... rated " + i + " records");
				}
				
				// split drops trailing empty fields, so "a,b,," gives two values, not four.
				CDR_PBXCONF cdr = new CDR_PBXCONF(fileLine.split(","));
				outRatedCdr.append(cdr.toString());
				outRatedCdr.newLine();
				
			
			}
			System.out.println("=====> End Rating BPXCONF. File:" + fileIn);
			Logger.getLogger("rating").info("=====> End Rating BPXCONF. File:" + fileIn);
			outRatedCdr.close();
			
			bufReader.close();
			inputFile.close();
			// The output becomes .txt and the input gains a .rated suffix, which stops it matching
			// the endWith filter on later runs.
			new File(fileOut+".rating").renameTo(new File(fileOut+".txt"));
			new File(fileIn).renameTo(new File(fileIn+".rated"));

		}catch (IOException e){
			for(int j=0; j<e.getStackTrace().length;j++){
				Logger.getLogger("rating").info("Error BPXCONF:" + e.getStackTrace()[j].toString());
			}
			// On a read or write failure the partial output becomes .err and the filename record
			// is deleted. The input keeps its name, so the next run rates it again.
			new File(fileOut+".rating").renameTo(new File(fileOut+".err"));
			pdb.Delete_FileName(cdrFileName);
		}finally{
			try{
				if(outRatedCdr!=null) outRatedCdr.close();
				if(bufReader!=null) bufReader.close();
				if(inputFile!=null) inputFile.close();
			}catch(IOException e){
				for(int j=0;j<e.getStackTrace().length;j++){
					Logger.getLogger("rating").info("Error BPXCONF:" + e.getStackTrace()[j].toString());
				}
			}
	}
	
	}
	
	
}
