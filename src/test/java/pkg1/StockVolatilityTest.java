/*
 * Tests drive StockVolatility.main end to end on small CSV fixtures and check each stage's single
 * reducer file. run clears the input directory and the three output directories, writes one CSV
 * per stock with the header, and calls main. read and values parse part-r-00000 into sorted
 * key/value pairs for the assertions.
 */
package pkg1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.TreeMap;

import org.apache.hadoop.fs.FileUtil;
import org.junit.Test;

/** Runs the three chained jobs through StockVolatility.main; surefire runs it inside target/. */
public class StockVolatilityTest {
	static final String HEADER = "Date,Open,High,Low,Close,Volume,Adj Close\n";

	/**
	 * The price goes in the last column and the other columns are filler, so row("2012-01-03", 40)
	 * gives "2012-01-03,1,1,1,1,100,40.0".
	 */
	static String row(String date, double price) {
		return date + ",1,1,1,1,100," + price + "\n";
	}

	static void run(String name, String[][] stocks) throws IOException {
		// Clearing every directory first means a rerun never sees files left by an earlier run.
		for (String dir : new String[] {name, "phase2op_" + name + "-out", "phase3op_" + name + "-out", name + "-out"})
			FileUtil.fullyDelete(new File(dir));
		new File(name).mkdirs();
		for (String[] stock : stocks)
			Files.write(new File(name, stock[0] + ".csv").toPath(), (HEADER + stock[1]).getBytes(StandardCharsets.UTF_8));
		StockVolatility.main(new String[] {name, name + "-out"});
	}

	static String read(String dir) throws IOException {
		return new String(Files.readAllBytes(new File(dir, "part-r-00000").toPath()), StandardCharsets.UTF_8);
	}

	/**
	 * Each line is split on its tab, and the TreeMap keeps keys sorted, so assertions can compare
	 * key order directly.
	 */
	static TreeMap<String, Double> values(String dir) throws IOException {
		TreeMap<String, Double> values = new TreeMap<String, Double>();
		for (String line : read(dir).split("\n"))
			values.put(line.split("\t")[0], Double.valueOf(line.split("\t")[1]));
		return values;
	}

	@Test
	public void wholeRunGivesMonthlyChangesVolatilitiesAndRanking() throws IOException {
		// AAA's file ends in a blank line, which Map1 skips.
		run("whole", new String[][] {
			{"AAA", row("2012-01-20", 44) + row("2012-01-03", 40) + row("2012-02-28", 45)
				+ row("2012-02-01", 50) + row("2012-03-30", 42) + row("2012-03-01", 40) + "\n"},
			{"BBB", row("2012-01-31", 30) + row("2012-01-02", 10) + row("2012-02-29", 10) + row("2012-02-01", 20)},
			{"CCC", row("2012-01-31", 101) + row("2012-01-03", 100) + row("2012-02-01", 100) + row("2012-02-28", 102)}});

		// Rows are shuffled within each month, yet AAA January is (44-40)/40 = 0.1, taken from the
		// earliest and latest dates.
		TreeMap<String, Double> changes = values("phase2op_whole-out");
		assertEquals(Arrays.asList("AAA_2012_01", "AAA_2012_02", "AAA_2012_03", "BBB_2012_01", "BBB_2012_02",
				"CCC_2012_01", "CCC_2012_02"), Arrays.asList(changes.keySet().toArray()));
		assertEquals(0.1, changes.get("AAA_2012_01"), 1e-12);
		assertEquals(-0.1, changes.get("AAA_2012_02"), 1e-12);
		assertEquals(-0.5, changes.get("BBB_2012_02"), 1e-12);

		TreeMap<String, Double> volatility = values("phase3op_whole-out");
		assertEquals(3, volatility.size());
		// AAA's changes are 0.1, -0.1 and 0.05, and the sum of squared deviations is divided by
		// n-1 = 2.
		double mean = 0.05 / 3;
		assertEquals(Math.sqrt((Math.pow(0.1 - mean, 2) + Math.pow(-0.1 - mean, 2) + Math.pow(0.05 - mean, 2)) / 2),
				volatility.get("AAA"), 1e-12);
		// BBB's changes are 2.0 and -0.5 around a mean of 0.75, giving sqrt(2·1.25²/1) = 2.5/√2.
		assertEquals(2.5 / Math.sqrt(2), volatility.get("BBB"), 1e-12);

		String report = read("whole-out");
		for (String line : read("phase3op_whole-out").split("\n"))
			assertTrue(report.contains(line + "\n"));
		// CCC's changes of 0.01 and 0.02 give the smallest volatility, so it comes first.
		assertTrue(report.indexOf("Least Volatile") < report.indexOf("CCC\t"));
		assertTrue(report.indexOf("CCC\t") < report.indexOf("AAA\t"));
		assertTrue(report.indexOf("AAA\t") < report.indexOf("BBB\t"));
	}

	@Test
	public void oneMonthAndFlatStocksAreLeftOutAndElevenStocksGetMostVolatile() throws IOException {
		String[][] stocks = new String[13][];
		stocks[0] = new String[] {"ONE", row("2012-01-02", 10) + row("2012-01-31", 12)};
		// FLAT rises 10% in both months, so its volatility is zero, while ONE has only one month.
		stocks[1] = new String[] {"FLAT", row("2012-01-02", 10) + row("2012-01-31", 11) + row("2012-02-01", 20) + row("2012-02-28", 22)};
		for (int k = 1; k <= 11; k++)
			stocks[k + 1] = new String[] {String.format("S%02d", k),
				row("2012-01-02", 10) + row("2012-01-31", 10) + row("2012-02-01", 100) + row("2012-02-28", 100 + k)};
		run("rules", stocks);

		TreeMap<String, Double> volatility = values("phase3op_rules-out");
		assertEquals(11, volatility.size());
		assertEquals("S01", volatility.firstKey());
		assertEquals("S11", volatility.lastKey());

		String report = read("rules-out");
		// S01 must appear before this heading and never after it.
		int most = report.indexOf("Most Volatile");
		assertTrue(most > report.indexOf("S01\t"));
		assertTrue(report.indexOf("S01\t", most) < 0);
		assertTrue(report.indexOf("S11\t", most) > most);
	}
}
