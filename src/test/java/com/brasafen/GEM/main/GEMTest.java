/*
 * JUnit tests that drive GEM through its static fields. Before each test the graphs are reset and
 * the output paths are pointed into a temporary folder. Small "source,target,weight" CSV files are
 * then written and GEM.main is run. The vector files it writes are read back and scored by dot
 * product. One test checks that two user groups each score their own event highest. Another checks
 * that pre-set vectors are left unchanged. A third checks the per-dimension ranking and deviation
 * helpers.
 */
package com.brasafen.GEM.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class GEMTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	// main fills the graphs it holds, so each test starts from empty ones and writes into tmp
	@Before
	public void emptyGraphs() {
		GEM.user_user = new Graph("user");
		GEM.event_user = new BiGraph("event", "user");
		GEM.event_org = new BiGraph("event", "org");
		GEM.event_word = new BiGraph("event", "word");
		GEM.out_user_Name = tmp.getRoot() + "/vector_user.txt";
		GEM.out_event_Name = tmp.getRoot() + "/vector_event.txt";
	}

	private String csv(String text) throws IOException {
		// Each call creates a new uniquely named file in the temporary folder and returns its
		// path.
		return Files.write(tmp.newFile().toPath(), text.getBytes()).toString();
	}

	// name to vector, checking that every line is a name and DIM numbers
	private Map<String, double[]> vectors(String file) throws IOException {
		Map<String, double[]> m = new HashMap<String, double[]>();
		for (String line : Files.readAllLines(new File(file).toPath())) {
			String[] d = line.split(" ");
			// A line split on single spaces must give the name plus DIM numbers.
			assertEquals(GEM.DIM + 1, d.length);
			double[] v = new double[GEM.DIM];
			for (int i = 0; i < GEM.DIM; i++) {
				v[i] = Double.parseDouble(d[i + 1]);
			}
			m.put(d[0], v);
		}
		return m;
	}

	private double dot(double[] a, double[] b) {
		double s = 0;
		for (int i = 0; i < a.length; i++) {
			s += a[i] * b[i];
		}
		return s;
	}

	@Test
	public void trainsAndWritesUserAndEventVectors() throws IOException {
		// u1 and u2 share e1, and u3 and u4 share e2; e3 has only org and word edges, yet it must
		// still appear among the three event vectors.
		GEM.user_file = csv("u1,u2,1\nu3,u4,1\n");
		GEM.event_user_file = csv("e1,u1,1\ne1,u2,1\ne2,u3,1\ne2,u4,1\n");
		GEM.event_org_file = csv("e1,o1,1\ne2,o2,1\ne3,o2,1\n");
		GEM.event_word_file = csv("e1,w1,1\ne2,w2,1\ne3,w2,1\n");
		GEM.N = 30000;
		GEM.main(null);

		Map<String, double[]> users = vectors(GEM.out_user_Name);
		Map<String, double[]> events = vectors(GEM.out_event_Name);
		assertEquals(4, users.size());
		assertEquals(3, events.size());
		for (String u : Arrays.asList("u1", "u2")) {
			// Ranking uses the dot product, so each user must score its own event above the other
			// group's event.
			assertTrue(dot(users.get(u), events.get("e1")) > dot(users.get(u), events.get("e2")));
		}
		for (String u : Arrays.asList("u3", "u4")) {
			assertTrue(dot(users.get(u), events.get("e2")) > dot(users.get(u), events.get("e1")));
		}
	}

	@Test
	public void neverTakesTheSourceAsItsOwnNegative() throws IOException {
		// a·b, a·a and b·b all pass the sigmoid's bound, so the positive update is 0 and only a
		// source drawn as its own negative would move a or b
		Vertex a = new Vertex("self_a");
		Vertex b = new Vertex("self_b");
		double[] va = new double[GEM.DIM];
		double[] vb = new double[GEM.DIM];
		// With only the first dimension set, a·b = 12, a·a = 9 and b·b = 16.
		va[0] = 3;
		vb[0] = 4;
		// The vectors go into GEM.vmap before main runs, so the assertions read these same entries
		// afterwards.
		GEM.vmap.put(a, va);
		GEM.vmap.put(b, vb);
		GEM.user_file = csv("self_a,self_b,1\n");
		GEM.event_user_file = csv("e1,u1,1\ne2,u2,1\n");
		GEM.event_org_file = csv("e1,o1,1\ne2,o2,1\n");
		GEM.event_word_file = csv("e1,w1,1\ne2,w2,1\n");
		GEM.N = 0;
		GEM.main(null);

		// A delta of 0 means any change at all to the first component fails the test.
		assertEquals(3, GEM.vmap.get(a)[0], 0);
		assertEquals(4, GEM.vmap.get(b)[0], 0);
	}

	@Test
	public void ranksEachDimensionDescendingWithPopulationDeviation() {
		Vertex a = new Vertex("rank_a");
		Vertex b = new Vertex("rank_b");
		Vertex c = new Vertex("rank_c");
		double[] va = new double[GEM.DIM];
		double[] vb = new double[GEM.DIM];
		double[] vc = new double[GEM.DIM];
		for (int i = 0; i < GEM.DIM; i++) {
			// On even dimensions the values are a=1, b=2, c=3, and on odd ones a=3, b=2, c=1; the
			// mean is 2 and the squared deviations sum to 2, so the population deviation is
			// sqrt(2/3) ≈ 0.816, where the sample form would give 1.
			va[i] = i % 2 == 0 ? 1 : 3;
			vb[i] = 2;
			vc[i] = i % 2 == 0 ? 3 : 1;
		}
		GEM.vmap.put(a, va);
		GEM.vmap.put(b, vb);
		GEM.vmap.put(c, vc);
		List<Vertex> vs = Arrays.asList(a, b, c);

		List<List<Vertex>> rank = GEM.genRankVertex(vs);
		List<Double> var = GEM.genRankVar(vs);
		assertEquals(GEM.DIM, rank.size());
		assertEquals(GEM.DIM, var.size());
		for (int i = 0; i < GEM.DIM; i++) {
			// The ranking is descending by value, so even dimensions give c, b, a and odd ones
			// give a, b, c.
			assertEquals(i % 2 == 0 ? Arrays.asList(c, b, a) : Arrays.asList(a, b, c), rank.get(i));
			assertEquals(Math.sqrt(2.0 / 3), var.get(i), 1e-12);
		}
	}
}
