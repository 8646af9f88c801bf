/*
 * Tests for Graph and BiGraph built from "source,target,weight" CSV lines. They check vertex and
 * edge counts, neighbour lists in file order from both ends, and the array of running weight
 * totals with its final sum.
 */
package com.brasafen.GEM.main;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class GraphTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private String csv(String text) throws IOException {
		// Each call writes the text to a new file in the temporary folder and returns its path.
		File f = tmp.newFile();
		FileWriter w = new FileWriter(f);
		w.write(text);
		w.close();
		return f.getPath();
	}

	@Test
	public void graphRecordsBothWaysAndSamplesByRunningTotals() throws IOException {
		Graph g = new Graph("user");
		g.makeGraph(csv("a,b,2\nb,c,3\na,c,5\n"));

		assertEquals(3, g.getNum_vertices());
		assertEquals(3, g.getNum_edges());
		// a lists b and then c, while c lists b (from "b,c") before a (from "a,c"), so each edge
		// is stored at both ends in file order.
		assertEquals(Arrays.asList(new Vertex("b"), new Vertex("c")), g.getLinkedNodes(new Vertex("a")));
		assertEquals(Arrays.asList(new Vertex("b"), new Vertex("a")), g.getLinkedNodes(new Vertex("c")));
		// The running totals are 2, 2+3 = 5 and 5+5 = 10, and weightsum equals the last one.
		assertArrayEquals(new double[] {2, 5, 10}, g.edgeSampleBase, 0);
		assertEquals(10, g.weightsum, 0);
	}

	@Test
	public void biGraphRecordsEachSideAndSamplesByRunningTotals() throws IOException {
		BiGraph g = new BiGraph("event", "user");
		g.makeBiGraph(csv("e1,u1,2\ne1,u2,1\ne2,u1,3\n"));

		assertEquals(2, g.getNum_vertices_A());
		assertEquals(2, g.getNum_vertices_B());
		// Neighbours are looked up by side name: e1 on the "event" side gives its users, and u1 on
		// the "user" side gives e1 and e2.
		assertEquals(Arrays.asList(new Vertex("u1"), new Vertex("u2")), g.getLinkedNodes(new Vertex("e1"), "event"));
		assertEquals(Arrays.asList(new Vertex("e1"), new Vertex("e2")), g.getLinkedNodes(new Vertex("u1"), "user"));
		// The weights 2, 1 and 3 accumulate to 2, 3 and 6.
		assertArrayEquals(new double[] {2, 3, 6}, g.edgeSampleBase, 0);
		assertEquals(6, g.weightsum, 0);
	}
}
