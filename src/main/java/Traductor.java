/*
 * Reads every statistics text file in a directory, writes one CSV row per file to statistics.csv
 * in that same directory, then appends a summary row with the mean and population standard
 * deviation of the errors, overfit, epochs and failure rates. treatFiles drives the run:
 * readDirectory picks the files, createTheCsvFile writes the header, processAFile parses each file
 * line by line, and prepareSumary and doSumaryData write the summary. The static fields are the
 * shared state: processAFile adds to the lists for each file, so the summary must only be computed
 * after every file is processed.
 */
import com.csvreader.CsvWriter;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * Manejador de estadisticas: resume los archivos de estadisticas de un
 * directorio en un archivo csv.
 */
public class Traductor {
	/**
	 * Holds the value from the latest line containing "File". The Topology cell reads it, so a
	 * file whose File line comes after its Topology line, or that lacks one, gets the previous
	 * file's name or the empty string.
	 */
	public static String fileName = "";
	public static String probenFile = "";
	public static String topology = "";
	public static Double learningConstant = 0.0;
	public static Double alfaMomentum = 0.0;
	public static Double O_max = 0.0, O_min = 0.0;
	public static Boolean output_initialized = false;
	public static Integer numberOfTrainingExamples = 0;
	/**
	 * Each list gains one entry per matching line across all processed files and is never cleared,
	 * so the summary spans every file of the run; the scalar fields keep only the last value read.
	 */
	public static List<Double> minimumMeanSquaredErrorsOnTraining = new ArrayList<Double>();
	public static Integer numberOfValidationExamples=0;
	public static List<Double> minimumMeanSquaredErrorsOnValidation = new ArrayList<Double>();
	public static List<Double> overfits = new ArrayList<Double>();
	public static List<Integer> totalEpochs = new ArrayList<Integer>();
	public static List<Integer> relevantEpochs = new ArrayList<Integer>();
	public static List<Double> meanSquaredErrorsOnTesting = new ArrayList<Double>();
	public static Integer faliuresClassifying = 0, numberOfTestingExamples = 0;
	public static List<Double> meanFaliures = new ArrayList<Double>();

	public static void main(String[] args) throws IOException {
		if (args.length == 2) {
			// Exactly two arguments are required and only the second is used as the directory; any
			// other count prints the usage banner and does nothing else.
			String directory = args[1];
			treatFiles(directory);
		} else {
			System.out.println("####################################################################");
			System.out.println("      .-.\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t");
			System.out.println("     /_ _\\\t\t\t CCCCCC 3333333 PPPPPPP\t  OOOOOOO  \t\t\t    ");
			System.out.println("     |o^o|\t\t\tCCCC        33\tPPP  PPP OOO   OOO\t\t\t\t");
			System.out.println("     \\ _ /\t\t\tCCCC\t  33333\tPPPPPPP\t OOO   OOO\t\t\t\t");
			System.out.println("    .-'-'-.\t\t\tCCCC        333\tPPPP\t OOO   OOO              ");
			System.out.println("  /`)  .  (`\\\t\t \t CCCCCC\t3333333\tPPPP\t  OOOOOOO\t\t\t\t");
			System.out.println(" / /|.-'-.|\\ \\\t\t\t\t\t\t\t\t\t\t\t\t\t");
			System.out.println(" \\ \\| (_) |/ /  \t\t\t- USER'S MANUAL -\t\t\t\t\t\t");
			System.out.println("  \\_\\'-.-'/_/  \t\t\t\t\t\t\t\t\t\t\t\t\t");
			System.out.println("  /_/ \\_/ \\_\\ \t\t\t# Usage: c3po [directory]\t\t\t\t");
			System.out.println("    |'._.'|  \t\t# C3po will manage all the statistics file in \t");
			System.out.println("    |  |  | \t\t# the directory and will generate a csv\tfile\t");
			System.out.println("     \\_|_/   \t\t#  with a sumary of all of them.\t\t\t\t");
			System.out.println("     |-|-|    \t\t\t\t\t\t\t\t\t\t\t\t\t\t");
			System.out.println("     |_|_|    \t\t\t\t\t\t\t\t\t\t\t\t\t\t");
			System.out.println("    /_/ \\_\\  \t\t\t\t\t\t\t\t\t\t\t\t\t\t");
			System.out.println("####################################################################");
			System.out.println("");
		}

	}

	private static void treatFiles(String directory) throws IOException {
		List<String> files = readDirectory(directory);
		System.out.println("- Procesing files...");
		CsvWriter writer = createTheCsvFile(directory);
		try {
			for (String file : files) {
				// File.list returns bare names, so the directory is prefixed to build a path; each
				// file yields one CSV row.
				processAFile(directory + "/" + file, writer);
			}
		} catch (IOException | RuntimeException e) {
			// Closing flushes the rows already written before the failure is passed on.
			writer.close();
			// A NumberFormatException from a malformed number also lands here, so one bad file
			// stops the run before any summary is written.
			throw e;
		}
		// Two records ended with no fields in between set the summary block apart from the
		// per-file rows.
		writer.endRecord();
		writer.endRecord();
		prepareSumary(writer);
		doSumaryData(writer);
		System.out.println("- Ready! Results will appear in a file csv in this directory called statistics.csv");
		writer.close();
	}

	/**
	 * Its fourteen column names must stay in the same order as the values doSumaryData writes.
	 */
	private static void prepareSumary(CsvWriter writer) throws IOException {
		writer.write("Training Set Mean");
		writer.write("Training Set Stddev");
		writer.write("Validation Set Mean");
		writer.write("Validation Set Stddev");
		writer.write("Test Set Mean");
		writer.write("Test Set Stddev");
		writer.write("Test Set Classification Mean");
		writer.write("Test Set Classification Stddev");
		writer.write("Overfit Mean");
		writer.write("Overfit Stddev");
		writer.write("Total Epochs Mean");
		writer.write("Total Epochs Stddev");
		writer.write("Relevant Epochs Mean");
		writer.write("Relevant Epochs Stddev");
		writer.endRecord();
	}

	/**
	 * Each mean is computed first because the matching stddev call reuses it.
	 */
	private static void doSumaryData(CsvWriter writer) throws IOException {
		Double trainingSetAverage = mean(minimumMeanSquaredErrorsOnTraining);
		writer.write(doubleFormat(trainingSetAverage));
		Double trainingSetStdev = stddev(minimumMeanSquaredErrorsOnTraining, trainingSetAverage);
		writer.write(doubleFormat(trainingSetStdev));
		Double validationSetAverage = mean(minimumMeanSquaredErrorsOnValidation);
		writer.write(doubleFormat(validationSetAverage));
		Double validationSetStdev = stddev(minimumMeanSquaredErrorsOnValidation, validationSetAverage);
		writer.write(doubleFormat(validationSetStdev));
		Double testSetAverage = mean(meanSquaredErrorsOnTesting);
		writer.write(doubleFormat(testSetAverage));
		Double testSetStdev = stddev(meanSquaredErrorsOnTesting, testSetAverage);
		writer.write(doubleFormat(testSetStdev));
		Double testSetClassificationAverage = mean(meanFaliures);
		// Only the mean is scaled to a percentage: a mean failure rate of 0.125 is written as
		// 12.5000%, while the stddev next to it stays a fraction.
		writer.write(doubleFormat(testSetClassificationAverage*100) + "%");
		Double testSetClassificationStdev = stddev(meanFaliures, testSetClassificationAverage);
		writer.write(doubleFormat(testSetClassificationStdev));
		Double meanOverfit = mean(overfits);
		writer.write(doubleFormat(meanOverfit));
		Double stdevOverfit = stddev(overfits, meanOverfit);
		writer.write(doubleFormat(stdevOverfit));
		// Epoch counts are integers, so meanI and stddevI convert them to double while summing.
		Double meanTotalEpochs = meanI(totalEpochs);
		writer.write(doubleFormat(meanTotalEpochs));
		Double stdevTotalEpochs = stddevI(totalEpochs, meanTotalEpochs);
		writer.write(doubleFormat(stdevTotalEpochs));
		Double meanRelevantEpochs = meanI(relevantEpochs);
		writer.write(doubleFormat(meanRelevantEpochs));
		Double stdevRelevantEpochs = stddevI(relevantEpochs, meanRelevantEpochs);
		writer.write(doubleFormat(stdevRelevantEpochs));
		writer.endRecord();
	}
	
	public static String doubleFormat(Double number){
		// Groups integer digits in threes and keeps exactly four decimals, using the default
		// locale's separators and half-even rounding; in an English locale 1234.5 becomes
		// 1,234.5000 and 0.123456 becomes 0.1235.
		DecimalFormat formatter = new DecimalFormat("###,##0.0000");
		return formatter.format(number);
	}

	private static Double mean(List<Double> data) {
		Double sum = 0.0;
		for (Double n : data) {
			sum += n;
		}
		// Double divided by int is floating-point division, so an empty list gives 0.0 / 0, which
		// is NaN, rather than an exception, and the stddev built on it is NaN too.
		return sum / data.size();
	}
	
	private static Double meanI(List<Integer> data) {
		Double sum = 0.0;
		for (Integer n : data) {
			sum += n;
		}
		return sum / data.size();
	}

	// Population standard deviation
	private static Double stddev(List<Double> data, Double average) {
		// Divides by the count, not count minus one: for 1.0 and 3.0 with average 2.0 the squared
		// deviations sum to 2.0, 2.0 / 2 = 1.0, and the square root is 1.0.
		Double sum = 0.0;
		for (Double n : data) {
			Double elem = n - average;
			sum += Math.pow(elem, 2);
		}
		return Math.sqrt(sum / data.size());
	}
	
	/**
	 * Same population formula as stddev for integer lists; the subtraction promotes each Integer
	 * to double.
	 */
	private static Double stddevI(List<Integer> data, Double average) {
		Double sum = 0.0;
		for (Integer n : data) {
			Double elem = n - average;
			sum += Math.pow(elem, 2);
		}
		return Math.sqrt(sum / data.size());
	}

	private static CsvWriter createTheCsvFile(String directory) throws IOException {
		// Creates or overwrites statistics.csv inside the scanned directory; its name does not
		// contain statistics.txt, so readDirectory never picks it up as input. The seventeen
		// header names must line up with the cells processAFile writes per row.
		CsvWriter writer = new CsvWriter(directory + "/statistics.csv");
		writer.write("Proben File");
		writer.write("Network Name - Topology");
		writer.write("Learning constant");
		writer.write("Alphamomentum");
		writer.write("O_max");
		writer.write("O_min");
		writer.write("Outputs were initialized");
		writer.write("Number of traning examples");
		writer.write("Minimum mean squared error reached on training");
		writer.write("Number of validation examples");
		writer.write("Minimum mean squared error reached on validation");
		writer.write("Overfit");
		writer.write("Total epochs");
		writer.write("Relevant epoch");
		writer.write("Number of test examples");
		writer.write("Mean squared error on testing");
		writer.write("Number of Faliures Classifying");
		writer.endRecord();
		return writer;
	}

	private static void processAFile(String file_name, CsvWriter writer) throws IOException {
		FileReader fileReader = new FileReader(file_name.trim());
		BufferedReader bufferReader = new BufferedReader(fileReader);
		String line = "";
		// Every keyword is tested independently rather than with else-if, so a line containing
		// several keywords writes several cells. Cells follow the order the lines appear in the
		// file, so the columns only match the header if the file lists its values in that order.
		while ((line = bufferReader.readLine()) != null) {
			// Matching is a case-sensitive substring search, and the value is the trimmed text
			// after the first colon here, or after the first equals sign in the later checks.
			if (line.contains("File")) {
				fileName = line.substring(line.indexOf(":") + 1, line.length()).trim();
			}
			if (line.contains("Proben file")) {
				probenFile = line.substring(line.indexOf(":") + 1, line.length()).trim();
				writer.write(probenFile);
			}
			if (line.contains("Topology")) {
				topology = line.substring(line.indexOf(":") + 1, line.length()).trim();
				// Combines the stored file name with the topology in one cell, matching the
				// Network Name - Topology header.
				writer.write(fileName + " : " + topology);
			}
			if (line.contains("Learning")) {
				learningConstant = new Double(line.substring(line.indexOf("=") + 1, line.length()).trim());
				writer.write(learningConstant.toString());
			}
			if (line.contains("Alfa")) {
				alfaMomentum = new Double(line.substring(line.indexOf("=") + 1, line.length()).trim());
				writer.write(alfaMomentum.toString());
			}
			if (line.contains("O_max")) {
				// The text after the equals sign holds both bounds, split at its first comma:
				// "0.9,0.1" gives O_max 0.9 and O_min 0.1.
				String data = line.substring(line.indexOf("=") + 1, line.length()).trim();
				O_max = new Double(data.substring(0, data.indexOf(",")));
				O_min = new Double(data.substring(data.indexOf(",") + 1));
				writer.write(O_max.toString());
				writer.write(O_min.toString());
			}
			if (line.contains("Output")) {
				// new Boolean yields true only for the text true in any letter case; anything else
				// becomes false instead of failing.
				output_initialized = new Boolean(line.substring(line.indexOf("=") + 1, line.length()).trim());
				writer.write(output_initialized.toString());
			}
			if (line.contains("Number of training examples")) {
				numberOfTrainingExamples = new Integer(line.substring(line.indexOf("=") + 1, line.length()).trim());
				writer.write(numberOfTrainingExamples.toString());
			}
			// Case-sensitive, so "Number of training examples" does not also match here; the
			// parsed value is both written to the row and kept for the summary.
			if (line.contains("Training")) {
				Double minimumMeanSquaredErrorOnTraining =new Double(line.substring(line.indexOf("=") + 1, line.length()).trim());
				writer.write(minimumMeanSquaredErrorOnTraining.toString());
				minimumMeanSquaredErrorsOnTraining.add(minimumMeanSquaredErrorOnTraining);
			}
			if (line.contains("Number of validation examples")) {
				numberOfValidationExamples = new Integer(line.substring(line.indexOf("=") + 1, line.length()).trim());
				writer.write(numberOfValidationExamples.toString());
			}
			if (line.contains("Validation")) {
				Double minimumMeanSquaredErrorOnValidation = new Double(line.substring(line.indexOf("=") + 1, line.length()).trim());
				writer.write(minimumMeanSquaredErrorOnValidation.toString());
				minimumMeanSquaredErrorsOnValidation.add(minimumMeanSquaredErrorOnValidation);
			}
			if (line.contains("Overfit")) {
				Double overfit =new Double(line.substring(line.indexOf("=") + 1, line.length()).trim());
				writer.write(overfit.toString());
				overfits.add(overfit);
			}
			if (line.contains("Total epochs")) {
				Integer totalEpoch = new Integer (line.substring(line.indexOf("=") + 1, line.length()).trim());
				writer.write(totalEpoch.toString());
				totalEpochs.add(totalEpoch);
			}
			if (line.contains("Relevant epochs")) {
				Integer relevantEpoch = new Integer(line.substring(line.indexOf("=") + 1, line.length()).trim());
				writer.write(relevantEpoch.toString());
				relevantEpochs.add(relevantEpoch);
			}
			if (line.contains("Testing")) {
				numberOfTestingExamples = new Integer( line.substring(line.indexOf("=") + 1, line.length()).trim());
				writer.write(numberOfTestingExamples.toString());
			}
			if (line.contains("Mean squared error")) {
				Double meanSquaredErrorOnTesting = new Double (line.substring(line.indexOf("=") + 1, line.length()).trim());
				writer.write(meanSquaredErrorOnTesting.toString());
				meanSquaredErrorsOnTesting.add(meanSquaredErrorOnTesting);
			}
			// The key includes a trailing space, so only lines with a space right after the word
			// match.
			if (line.contains("FaliuresClassifying ")) {
				faliuresClassifying = new Integer(line.substring(line.indexOf("=") + 1, line.length()).trim());
				writer.write(faliuresClassifying.toString());
				// Uses the test example count from the latest Testing line, which must come
				// earlier in this file or the previous file's count is used: 5 failures out of 40
				// give 0.125. A count of zero divides in double arithmetic, yielding Infinity or
				// NaN rather than an exception.
				Double meanFail = (faliuresClassifying * 1.0) / numberOfTestingExamples;
				meanFaliures.add(meanFail);
			}

		}
		bufferReader.close();
		// Ends the row for this file once its last line has been read.
		writer.endRecord();
	}

	private static List<String> readDirectory(String directory) {
		File dir = new File(directory);
		dir.listFiles();
		List<String> statisticsFiles = new ArrayList<String>();
		// list returns null when the path is not a readable directory; the names come in no
		// guaranteed order, and that order sets the order of the CSV rows.
		String[] listDir = dir.list();
		if (listDir != null) {
			for (int x = 0; x < listDir.length; x++) {
				// Any name containing statistics.txt qualifies, such as run1_statistics.txt, not
				// only an exact match.
				if (listDir[x].contains("statistics.txt")) {
					System.out.println("- Statistic file fount: " + listDir[x]);
					statisticsFiles.add(listDir[x]);
				}
			}
		} else {
			System.out.println("- There are no files in that directoy.");
		}
		// An empty result is still returned, so treatFiles then writes only the headers and a
		// summary computed from empty lists.
		if (statisticsFiles.size()==0) {
			System.out.println("- No statistics file were found, make sure you have use the absolute path of the directory or there files of that kind.");
		} else {
			System.out.println("- Number of files to process: " + statisticsFiles.size());
		}
		return statisticsFiles;
	}

}
