/*
 * End-to-end test for GEMa. It writes a settings file naming a results path, topN and a dataset
 * directory. It then writes user and event vector files into that directory, points
 * GEMa.config_name at the settings and runs main. Finally it compares the results file with the
 * expected best-first event lists.
 */
package com.brasafen.GEM.main;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class GEMaTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	// a vector line: the name, x on the first dimension and 0 on the others
	private String vec(String name, double x) {
		// Only the first component is nonzero, so the dot product of two such vectors is just the
		// product of their first values.
		StringBuilder sb = new StringBuilder(name + " " + x);
		for (int i = 1; i < GEM.DIM; i++) {
			sb.append(" 0");
		}
		return sb.append("\n").toString();
	}

	private void write(String name, String text) throws IOException {
		Files.write(new File(tmp.getRoot(), name).toPath(), text.getBytes());
	}

	@Test
	public void writesTopEventsOfEachUserBestFirst() throws IOException {
		String dir = tmp.getRoot().getPath();
		// The vector files below are written into the directory given as dataset.
		write("settings.txt", "results=" + dir + "/results.txt\ntopN=3\ndataset=" + dir + "\n");
		write("vector_user.txt", vec("ua", 1) + vec("ub", -1));
		// ub scores -3, -2 and -1.5, all below -1
		write("vector_event.txt", vec("e1", 3) + vec("e2", 2) + vec("e3", 1.5));
		GEMa.config_name = dir + "/settings.txt";
		GEMa.main(null);

		String results = new String(Files.readAllBytes(new File(dir, "results.txt").toPath()));
		// ua scores 3, 2 and 1.5, giving e1,e2,e3, while ub's scores put e3 first; each line ends
		// with "\r\n".
		assertEquals("ua,e1,e2,e3\r\nub,e3,e2,e1\r\n", results);
	}
}
