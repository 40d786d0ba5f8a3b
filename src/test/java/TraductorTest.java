/*
 * Runs Traductor.main end to end on a temporary directory, reading back printed text and the
 * statistics.csv written there. Each test writes input files, calls main with an argument array,
 * then checks the captured output and CSV lines. captureOutput swaps System.out and the default
 * locale before every test, and restoreOutput puts both back afterward.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Runs Traductor.main as a user does. The statistics lists are static and never cleared, so only
 * the summary test feeds statistics files.
 */
public class TraductorTest {
	/**
	 * Expected first CSV line, compared character for character, misspellings included.
	 */
	private static final String HEADER = "Proben File,Network Name - Topology,Learning constant,Alphamomentum,O_max,O_min,"
			+ "Outputs were initialized,Number of traning examples,Minimum mean squared error reached on training,"
			+ "Number of validation examples,Minimum mean squared error reached on validation,Overfit,Total epochs,"
			+ "Relevant epoch,Number of test examples,Mean squared error on testing,Number of Faliures Classifying";

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private final ByteArrayOutputStream printed = new ByteArrayOutputStream();
	private PrintStream originalOut;
	private Locale originalLocale;

	@Before
	public void captureOutput() {
		originalOut = System.out;
		originalLocale = Locale.getDefault();
		// Autoflush means println output reaches the buffer at once, before assertions read it.
		System.setOut(new PrintStream(printed, true));
		// A US locale fixes the number format the summary row is checked against: dot decimals and
		// comma grouping.
		Locale.setDefault(Locale.US);
	}

	@After
	public void restoreOutput() {
		System.setOut(originalOut);
		Locale.setDefault(originalLocale);
	}

	/**
	 * Builds one statistics file in key = value lines. Only the name, outputs flag, training
	 * error, total epochs, test count and failures vary, so every other summary column has zero
	 * spread.
	 */
	private static String statistics(String name, String outputs, String training, int epochs, int testing, int failures) {
		return "File: " + name + "\n"
				+ "Proben file: cancer1.dt\n"
				+ "Topology: 9-4-2\n"
				+ "Learning constant = 0.1\n"
				+ "Alfa momentum = 0.9\n"
				+ "O_max, O_min = 0.9,0.1\n"
				+ "Outputs initialized = " + outputs + "\n"
				+ "Number of training examples = 350\n"
				+ "Minimum mean squared error on Training = " + training + "\n"
				+ "Number of validation examples = 175\n"
				+ "Minimum mean squared error on Validation = 0.03\n"
				+ "Overfit = 0.5\n"
				+ "Total epochs = " + epochs + "\n"
				+ "Relevant epochs = 800\n"
				+ "Testing = " + testing + "\n"
				+ "Mean squared error on test set = 0.04\n"
				+ "FaliuresClassifying = " + failures + "\n";
	}

	private static List<String> csvLines(File directory) throws IOException {
		return Files.readAllLines(new File(directory, "statistics.csv").toPath(), StandardCharsets.UTF_8);
	}

	@Test
	public void summarisesEveryStatisticsFileOfTheDirectory() throws IOException {
		File directory = folder.getRoot();
		Files.write(new File(directory, "a.statistics.txt").toPath(), statistics("net-a", "true", "0.02", 1000, 200, 10).getBytes());
		Files.write(new File(directory, "b.statistics.txt").toPath(), statistics("net-b", "yes", "0.04", 2000, 100, 20).getBytes());
		// Its name lacks the statistics suffix, so it must be skipped and the printed count stays
		// 2.
		Files.write(new File(directory, "notes.txt").toPath(), "Training = not a number\n".getBytes());

		Traductor.main(new String[] {"c3po", directory.getPath()});

		assertTrue(printed.toString().contains("Number of files to process: 2"));
		List<String> lines = csvLines(directory);
		assertEquals(7, lines.size());
		assertEquals(HEADER, lines.get(0));
		List<String> rows = lines.subList(1, 3);
		// Directory listing order is unspecified, so the two data rows are sorted before
		// comparing.
		rows.sort(null);
		// The outputs value yes lands as false, while true stays true.
		assertEquals(Arrays.asList(
				"cancer1.dt,net-a : 9-4-2,0.1,0.9,0.9,0.1,true,350,0.02,175,0.03,0.5,1000,800,200,0.04,10",
				"cancer1.dt,net-b : 9-4-2,0.1,0.9,0.9,0.1,false,350,0.04,175,0.03,0.5,2000,800,100,0.04,20"), rows);
		// Two blank lines separate the data rows from the summary block.
		assertEquals(Arrays.asList("", ""), lines.subList(3, 5));
		assertTrue(lines.get(5).startsWith("Training Set Mean,Training Set Stddev,"));
		// The two files give training mean (0.02+0.04)/2 = 0.0300, stddev 0.0100; failure rates
		// 10/200 = 5% and 20/100 = 20% average 12.5% with spread 0.0750; epochs 1000 and 2000 give
		// 1,500.0000, quoted because of its grouping comma.
		assertEquals("0.0300,0.0100,0.0300,0.0000,0.0400,0.0000,12.5000%,0.0750,0.5000,0.0000,\"1,500.0000\",500.0000,800.0000,0.0000",
				lines.get(6));
	}

	@Test
	public void printsTheManualForAnotherArgumentCount() throws IOException {
		// A single argument instead of two makes main print the manual and write no CSV.
		Traductor.main(new String[] {folder.getRoot().getPath()});

		assertTrue(printed.toString().contains("- USER'S MANUAL -"));
		assertFalse(new File(folder.getRoot(), "statistics.csv").exists());
	}

	@Test
	public void reportsADirectoryWithoutStatisticsFiles() throws IOException {
		Traductor.main(new String[] {"c3po", folder.getRoot().getPath()});

		assertTrue(printed.toString().contains("- No statistics file were found"));
		// Even with no statistics files the CSV is still created, holding the header.
		assertEquals(HEADER, csvLines(folder.getRoot()).get(0));
	}
}
