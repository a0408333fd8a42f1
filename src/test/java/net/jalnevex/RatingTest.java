/*
 * Runs the voice and PBXCONF rating tasks against files written under in/ and checks the rated
 * files under out/<yyyyMM>, the incoming lines under err/, the detail rows in billing, and which
 * inputs were renamed with .rated or left in place.
 */
package net.jalnevex;

import static org.junit.Assert.*;

import java.io.File;
import java.util.Arrays;
import java.util.List;

import net.BillingTest;
import net.utils.Utility;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.filefilter.SuffixFileFilter;
import org.junit.Before;
import org.junit.Test;

public class RatingTest extends BillingTest
{
	@Before
	public void clean() throws Exception {
		// Every test starts with empty folders and tables, so counts of files and rows below come
		// from that test alone.
		for (String dir : new String[] {"in", "out", "err"}) FileUtils.deleteDirectory(new File(dir));
		new File("in").mkdirs();
		for (String table : new String[] {"filename_cdr", "cdr_voice_detail", "cdr_pbxconf_detail", "price_voice", "price_voice_exp"}) {
			sql("DELETE FROM billing." + table);
		}
	}

	/** A voice CDR line of 41 fields: called number (8), pocket (34), pocket before (37) and after (38). */
	static String voice(String called, String pocket, long before, long after) {
		// Unset fields stay empty strings, so they show up as consecutive commas in the joined
		// line.
		String[] f = new String[41];
		Arrays.fill(f, "");
		f[0] = "VOICE"; f[3] = "ONNET"; f[6] = "84901000001"; f[8] = called;
		f[9] = f[10] = f[11] = "2026-12-17 10:00:00";
		f[12] = f[13] = f[14] = f[15] = "0";
		f[34] = pocket; f[37] = "" + before; f[38] = "" + after; f[39] = "C01"; f[40] = "N";
		return String.join(",", f);
	}

	@Test
	public void ratesVoiceFile() throws Exception {
		// With these prices the expected amounts below match units used in the pocket times 10
		// (2→20, 5→50, 100→1000) and units beyond it times 20 (3→60).
		sql("INSERT INTO billing.price_voice VALUES ('ONNET', 10)");
		sql("INSERT INTO billing.price_voice_exp VALUES ('C01', 20)");
		FileUtils.writeLines(new File("in/20261217100000_voice_01.csv"), Arrays.asList(
				voice("", "", 0, 2), voice("84901000002", "", 0, 2),
				voice("84901000002", "100", 0, 5), voice("84901000002", "100", 0, 103)));
		// already recorded, and a name with "voice" too early: both left alone
		FileUtils.write(new File("in/20261217100000_voice_02.csv"), voice("84901000002", "", 0, 2), "UTF-8");
		// Recording the name in filename_cdr beforehand is what makes the rater skip the _02 file.
		sql("INSERT INTO billing.filename_cdr(FILE_NAME) VALUES ('20261217100000_voice_02.csv')");
		FileUtils.write(new File("in/voice_20261217100000.csv"), voice("84901000002", "", 0, 2), "UTF-8");

		new CallRatingVoice().start();

		// The output keeps the input's name with .txt in place of .csv, under the current month's
		// folder.
		List<String> rated = FileUtils.readLines(new File("out/" + Utility.getDateTime("yyyyMM") + "/20261217100000_voice_01.txt"), "UTF-8");
		assertEquals(4, rated.size());
		// pocket before, after, used, beyond, status, money
		assertTrue(rated.get(0).endsWith(",0,2,2,0,1,20,C01,N"));
		assertTrue(rated.get(1).endsWith(",100,,0,5,5,0,1,50,C01,N"));
		// The last input line, with pocket 100 and counter going from 0 to 103, yields two rated
		// lines: 100 units inside the pocket and 3 beyond it.
		assertTrue(rated.get(2).endsWith(",0,103,100,0,1,1000,C01,N"));
		assertTrue(rated.get(3).endsWith(",0,103,0,3,2,60,C01,N"));
		List<String> incoming = FileUtils.readLines(fileStartingWith("err/" + Utility.getDateTime("yyyyMM") + "/error", "incoming_voice_"), "UTF-8");
		assertEquals(1, incoming.size());
		// The line with an empty called number goes to the incoming error file; in the table it is
		// the row with status 0 and money 0.
		assertTrue(incoming.get(0).startsWith("Incoming|VOICE,,,ONNET,,,84901000001,,"));
		assertEquals(Arrays.asList("2,0,0,0", "2,0,1,20", "5,0,1,50", "0,3,2,60", "100,0,1,1000"),
				rows("SELECT POCKET_USED, POCKET_BEYOND, POCKET_STATUS, MONEY FROM billing.cdr_voice_detail ORDER BY MONEY, POCKET_STATUS"));
		assertTrue(new File("in/20261217100000_voice_01.csv.rated").exists());
		assertTrue(new File("in/20261217100000_voice_02.csv").exists());
		assertTrue(new File("in/voice_20261217100000.csv").exists());
		// Only one output file, so neither the already-recorded file nor the wrongly named one
		// produced output.
		assertEquals(1, new File("out/" + Utility.getDateTime("yyyyMM")).list().length);

		// a copy under another name is not rated again; a file in a subfolder is, and the hour's
		// incoming file keeps the earlier session's line
		FileUtils.copyFile(new File("in/20261217100000_voice_01.csv.rated"), new File("in/20261217100000_voice_04.csv"));
		FileUtils.write(new File("in/sub/20261217110000_voice_03.csv"), voice("", "", 0, 2), "UTF-8");

		new CallRatingVoice().start();

		assertTrue(new File("in/20261217100000_voice_04.csv").exists());
		assertTrue(new File("in/sub/20261217110000_voice_03.csv.rated").exists());
		// The second run adds output only for the subfolder file.
		assertEquals(2, new File("out/" + Utility.getDateTime("yyyyMM")).list().length);
		assertEquals(2, FileUtils.readLines(fileStartingWith("err/" + Utility.getDateTime("yyyyMM") + "/error", "incoming_voice_"), "UTF-8").size());
		// Five rows from the first run plus one from the subfolder file.
		assertEquals(6, rows("SELECT MONEY FROM billing.cdr_voice_detail").size());
	}

	@Test
	public void ratesPbxconfFile() throws Exception {
		FileUtils.writeLines(new File("in/20261217100000_PBXCONF_01.csv"), Arrays.asList(
				"PBXCONF,2026-12-17 10:00:00.000,,2026-12-17 10:05:00.000,849001,849002,849003,CALL1,OUT,1,3,849999,C01"));

		new CallRatingPBXCONF().start();

		// The milliseconds are dropped from the times in the output line.
		assertEquals(Arrays.asList("PBXCONF,2026-12-17 10:00:00,,2026-12-17 10:05:00,849001,849002,849003,CALL1,OUT,1,3,849999,C01"),
				FileUtils.readLines(new File("out/" + Utility.getDateTime("yyyyMM") + "/20261217100000_PBXCONF_01.txt"), "UTF-8"));
		assertEquals(Arrays.asList("2026-12-17 10:00:00,,2026-12-17 10:05:00,CALL1,1,C01"),
				rows("SELECT START_TIME, ANSWERED_TIME, END_TIME, CALL_ID, CALL_STATUS, COMPANY_ID FROM billing.cdr_pbxconf_detail"));
		assertTrue(new File("in/20261217100000_PBXCONF_01.csv.rated").exists());

		// a copy under another name is not rated again; a file in a subfolder is
		FileUtils.copyFile(new File("in/20261217100000_PBXCONF_01.csv.rated"), new File("in/20261217100000_PBXCONF_02.csv"));
		// A line with all three times empty is still rated and stored as CALL3.
		FileUtils.write(new File("in/sub/20261217110000_PBXCONF_03.csv"), "PBXCONF,,,,849001,849002,849003,CALL3,OUT,1,3,849999,C01", "UTF-8");

		new CallRatingPBXCONF().start();

		assertTrue(new File("in/20261217100000_PBXCONF_02.csv").exists());
		assertTrue(new File("in/sub/20261217110000_PBXCONF_03.csv.rated").exists());
		assertEquals(Arrays.asList("CALL1", "CALL3"), rows("SELECT CALL_ID FROM billing.cdr_pbxconf_detail ORDER BY CALL_ID"));
	}

	/** A line whose row is not stored stops its file: no rated file, the input stays, no connection is left open. */
	@Test
	public void lineNotStoredStopsItsFile() throws Exception {
		// Baseline of connections held before the runs, used to detect connections the runs leave
		// open.
		int open = connections(1);
		String voice = voice("", "", 0, 2);
		// The second line has each timestamp cut from 10:00:00 to 10:00; that line's row is
		// expected not to be stored.
		FileUtils.writeLines(new File("in/20261217100000_voice_01.csv"), Arrays.asList(voice, voice.replace(":00:00,", ":00,")));
		// The start time holds a date with no time of day.
		FileUtils.write(new File("in/20261217100000_PBXCONF_01.csv"), "PBXCONF,2026-12-17,,,849001,849002,849003,CALL1,OUT,1,3,849999,C01", "UTF-8");

		new CallRatingVoice().start();
		new CallRatingPBXCONF().start();

		// Neither file produced a .txt output.
		assertEquals(0, new File("out/" + Utility.getDateTime("yyyyMM")).list(new SuffixFileFilter(".txt")).length);
		assertTrue(new File("in/20261217100000_voice_01.csv").exists());
		assertTrue(new File("in/20261217100000_PBXCONF_01.csv").exists());
		assertTrue(connections(open) <= open);
	}
}
