/*
 * Learns one shared embedding per vertex across a user graph and three event bipartite graphs by
 * weighted edge sampling with negative sampling. main loads the graphs, gives each vertex a small
 * random vector in vmap, fills a sigmoid lookup table, then trains and writes user and event
 * vectors. Each step draws one edge per graph and picks an embedding dimension for each endpoint.
 * Negatives come from vertices ranked high on that dimension in the direction of the endpoint's
 * sign, and logistic gradients update all vectors involved. Rank lists and per-dimension spreads
 * are rebuilt periodically from the current vectors.
 */
package com.brasafen.GEM.main;

import com.brasafen.GEM.util.FileUtil;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.PriorityQueue;
import java.util.Random;

public class GEM {

	static int DIM = 64; // 维度
	static int N = 5000000; // 迭代次数
	static int M = 2; // 负采样顶点个数
	static double init_lr = 0.025;
	static double lr;
	/**
	 * Decay scale of rank sampling: rank r is weighted exp(-r/p).
	 */
	static double p = 200;
	/**
	 * Tallies vertex updates that found fewer than M negatives.
	 */
	static int count = 0;

	/**
	 * Shared by all graphs, so vertices equal as map keys get a single vector trained by every
	 * graph they appear in.
	 */
	static Map<Vertex, double[]> vmap = new HashMap<Vertex, double[]>();
	static int SIGMOID_BOUND = 6;
	static int sigmoid_table_size = 1000;
	/**
	 * Slot k holds sigmoid(12k/1000 - 6), covering [-6, 6) in steps of 0.012.
	 */
	static Map<Integer, Double> sigmap = new HashMap<>();

	// 初始化
	static BiGraph event_user = new BiGraph("event", "user");
	static BiGraph event_org = new BiGraph("event", "org");
	static BiGraph event_word = new BiGraph("event", "word");
	static Graph user_user = new Graph("user");

	static String user_file = "data/graph_user_user.csv";
	static String event_user_file = "data/graph_event_user.csv";
	static String event_org_file = "data/graph_event_org.csv";
	static String event_word_file = "data/graph_event_word.csv";

	static String out_user_Name = "data/vector_user.txt";
	static String out_event_Name = "data/vector_event.txt";
	static String out_org_Name = "data/vector_org.txt";
	static String out_word_Name = "data/vector_word.txt";

	public static void main(String[] args) {
		user_user.makeGraph(user_file);
		event_user.makeBiGraph(event_user_file);
		event_org.makeBiGraph(event_org_file);
		event_word.makeBiGraph(event_word_file);

		System.out.println("user:  " + user_user.vertex_list.size());
		System.out.println("event  A:    " + event_user.vertexA_list.size());
		System.out.println("user  B:    " + event_user.vertexB_list.size());
		System.out.println("edges :    " + event_user.edges.size());

		System.out.println("org  A:    " + event_org.vertexA_list.size());
		System.out.println("org  B:    " + event_org.vertexB_list.size());

		System.out.println("word  A:    " + event_word.vertexA_list.size());
		System.out.println("word  B:    " + event_word.vertexB_list.size());

		lr = init_lr;
		// Every vertex needs a vector before training, since getVecDim reads vmap without a
		// presence check; vertices already present keep their first vector.
		InitVec(user_user);
		InitVec(event_user);
		InitVec(event_org);
		InitVec(event_word);
		
		InitSigmoidTable();
		GMEjoint();
		// Users come from the event-user graph's B side and events from the event-org graph's A
		// side.
		FileUtil.writefile(out_user_Name, event_user.vertexB_list, vmap);
		FileUtil.writefile(out_event_Name, event_org.vertexA_list, vmap);
		
		System.out.println("total vertex size:  " + vmap.size());
	}

	/*Graph initialize */
	private static void InitVec(Graph g) {
		for (Vertex v : g.vertex_list) {
			if (!vmap.containsKey(v)) {
				double[] vector = genGaussian();
				vmap.put(v, vector);
			}
		}
	}

	/*BiGraph initialize */
	private static void InitVec(BiGraph g) {
		for (Vertex v : g.vertexA_list) {
			if (!vmap.containsKey(v)) {
				double[] vector = genGaussian();
				vmap.put(v, vector);
			}
		}
		for (Vertex v : g.vertexB_list) {
			if (!vmap.containsKey(v)) {
				double[] vector = genGaussian();
				vmap.put(v, vector);
			}
		}
	}

	/*随机初始化向量*/
	private static double[] genGaussian() {
		int max_value = Short.MAX_VALUE;
		double[] vector = new double[DIM];
		Random r = new Random();
		for (int i = 0; i < DIM; i++) {
			// nextInt(32767)/32767 lies in [0, 1), so each component is uniform in [-0.5/DIM,
			// 0.5/DIM), about ±0.0078 for DIM 64.
			vector[i] = (r.nextInt(max_value) * 1.0 / max_value - 0.5) / DIM;
		}
		return vector;
	}

	/*pre-calculate the Sigmoid function*/
	private static void InitSigmoidTable() 
	{
		for (int k = 0; k != sigmoid_table_size; k++) 
		{
			// k = 500 gives x = 0, whose entry is 0.5.
			double x = 2.0 * SIGMOID_BOUND * k / sigmoid_table_size - SIGMOID_BOUND;
			sigmap.put(k, 1 / (1 + Math.exp(-x)));
		}
	}

	/*jointly training embedding*/
	private static void GMEjoint() 
	{
		int last_count = 0;
		int current_sample_count = 0;
		for (int iter = 0; iter <= N; iter++) 
		{
			// The rate changes in blocks: at iter 10001 it becomes 0.025 × (1 − 10001/5000001) ≈
			// 0.02495, then keeps falling linearly down to the floor of init_lr × 0.0001.
			if (iter - last_count > 10000) 
			{
				current_sample_count += iter - last_count;
				last_count = iter;
				lr = init_lr * (1.0 - current_sample_count / (double) (N + 1));
				System.out.println("Iteration i:   " + iter + "   ##########lr  " + lr);
				if (lr < init_lr * 0.0001) 
				{
					lr = init_lr * 0.0001;
				}
			}
			
			// Checkpoints every 500000 iterations, appending the iteration to the name, e.g.
			// "data/vector_user.txt500000"; main writes the final vectors.
			if (iter % 500000 == 0 && iter != 0 && iter != N) {
				FileUtil.writefile(out_user_Name + iter, event_user.vertexB_list, vmap);
				FileUtil.writefile(out_event_Name + iter, event_org.vertexA_list, vmap);
			}
			// Each iteration trains one sampled edge per graph, in this fixed order and with the
			// same lr.
			GMEsingle(user_user, iter);
			GMEsingle(event_user, iter);
			GMEsingle(event_org, iter);
			GMEsingle(event_word, iter);

		}
	}

	/*training single Graph*/
	private static void GMEsingle(Graph g, int iter) 
	{
		int size = g.getNum_vertices();
		// Rebuilt when iter is a multiple of floor(size·ln size), e.g. every 6907 iterations for
		// 1000 vertices; iter 0 always matches, so the lists exist before the first draw. The
		// interval must be at least 1, which needs two or more vertices.
		if (iter % (int) (size * Math.log(size)) == 0) 
		{
			g.rankVertex = genRankVertex(g.vertex_list);
			g.var = genRankVar(g.vertex_list);
		}
		// Both directions are trained, each endpoint serving once as source.
		Edge e = drawEdge(g.edges, g.edgeSampleBase, g.weightsum);
		Vertex v1 = e.getSource();
		Vertex v2 = e.getTarget();
		processVertex(v1, v2, g);
		processVertex(v2, v1, g);
	}

	/*training single BiGraph*/
	private static void GMEsingle(BiGraph g, int iter) 
	{
		int sizeA = g.getNum_vertices_A();
		int sizeB = g.getNum_vertices_B();
		// Each side has its own interval from its own vertex count.
		if (iter % (int) (sizeB * Math.log(sizeB)) == 0) 
		{
			g.rankVertexB = genRankVertex(g.vertexB_list);
			g.varB = genRankVar(g.vertexB_list);
		}
		if (iter % (int) (sizeA * Math.log(sizeA)) == 0) 
		{
			g.rankVertexA = genRankVertex(g.vertexA_list);
			g.varA = genRankVar(g.vertexA_list);
		}
		Edge e = drawEdge(g.edges, g.edgeSampleBase, g.weightsum);
		Vertex v1 = e.getSource();
		Vertex v2 = e.getTarget();

		// v1 is on side A, so its negatives come from side-B rankings and its neighbours are
		// looked up with type_A; the second call mirrors this for v2.
		processVertex(v1, v2, g.rankVertexB, g.varB, g,g.type_A);
		processVertex(v2, v1, g.rankVertexA, g.varA, g,g.type_B);
	}

	/*training single Vertex on single Graph*/
	private static void processVertex(Vertex source, Vertex target, Graph g)
	{
		List<List<Vertex>> rankVertexByDim = g.rankVertex;
		List<Double> varOnDim = g.var;

		// f is drawn by weighting each dimension with its spread times |source component|; flag
		// records whether source is nonnegative on f.
		int f = drawDimension(source, varOnDim);
		boolean flag = true;
		if (getVecDim(source, f) < 0) 
		{
			flag = false;
		}
		List<Vertex> negVertices = new ArrayList<Vertex>();
		// Every rank list holds all vertices, so list 0's length is the vertex count.
		int l = rankVertexByDim.get(0).size();
		List<Integer> rankBase = new ArrayList<Integer>();
		for (int i = 0; i < l; i++) 
		{
			rankBase.add(i);
		}
		// Stops after M negatives or once every rank has been tried. A drawn rank is removed, so
		// it is never drawn twice. The source itself, its neighbours and repeats are skipped.
		while (negVertices.size() < M && rankBase.size() != 0) 
		{
			int index = drawRank(rankBase);
			// When source is negative on f, the drawn position is mirrored so draws favour the end
			// of the descending list, the vertices most negative on f.
			if (!flag) 
			{
				index = rankBase.size() - 1 - index;
			}
			int r = rankBase.get(index);
			rankBase.remove(index);
			Vertex v = rankVertexByDim.get(f).get(r);
			if(!v.equals(source)&&!g.getLinkedNodes(source).contains(v)&&!negVertices.contains(v)) 
			{
				negVertices.add(v);
			}
		}
		if (negVertices.size() < M) 
		{
			count++;
		}
		update(source, target, negVertices);
	}

	/*training single vertex on single BiGraph*/
	private static void processVertex(Vertex source, Vertex target, List<List<Vertex>> rankVertexByDim,List<Double> varOnDim, BiGraph g,String type) 
	{
		int f = drawDimension(source, varOnDim);
		boolean flag = true;
		if (getVecDim(source, f) < 0) 
		{
			flag = false;
		}
		List<Vertex> negVertices = new ArrayList<Vertex>();
		int l = rankVertexByDim.get(0).size();
		List<Integer> rankBase = new ArrayList<Integer>();
		for (int i = 0; i < l; i++) 
		{
			rankBase.add(i);
		}
		while (negVertices.size() < M && rankBase.size() != 0) 
		{
			int index = drawRank(rankBase);
			if (!flag) 
			{
				index = rankBase.size() - 1 - index;
			}
			int r = rankBase.get(index);
			rankBase.remove(index);
			Vertex v = rankVertexByDim.get(f).get(r);
			// Unlike the Graph version, only neighbours and repeats are skipped; the source itself
			// is not checked.
			if (!g.getLinkedNodes(source,type).contains(v)&&!negVertices.contains(v)) 
			{
				negVertices.add(v);
			}
		}
		if (negVertices.size() < M) 
		{
			count++;
		}
		update(source, target, negVertices);
	}

	/*update v*/
	private static void updateV(Vertex s, Vertex t, double[] error,int label) 
	{
		double x = calInner(s, t);
		// g is (label − sigmoid(s·t)) × lr: with sigmoid 0.5 and lr 0.025, a positive pair gives
		// 0.0125 and a negative −0.0125.
		double g = (label - x) * lr;
		for (int i = 0; i < DIM; i++) 
		{
			// error collects against t's vector before t changes, and t's update uses s's old
			// vector, since s is replaced only in update.
			error[i] += g * getVecDim(t, i);
		}
		double[] newVector = new double[DIM];
		for (int i = 0; i < DIM; i++) 
		{
			newVector[i] = getVecDim(t, i) + g * getVecDim(s, i);
		}
		// Stores a new array rather than changing the old one in place.
		vmap.put(t, newVector);
	}

	/*update source vertex*/
	private static void update(Vertex s, Vertex t, List<Vertex> negs) 
	{
		double[] error = new double[DIM];
		for (int i = 0; i < DIM; i++) 
		{
			error[i] = 0.0;
		}
		updateV(s, t, error, 1);
		// Local count of negatives actually found, which can be below the static M; an empty list
		// trains only the positive pair.
		int M = negs.size();
		if (M != 0) 
		{
			for (int i = 0; i < M; i++) 
			{
				updateV(s, negs.get(i), error,0);
			}
		}
		
		double[] newVector = new double[DIM];
		for (int i = 0; i < DIM; i++) 
		{
			// Applied once after all pairs, so every pair's gradient used the same source vector.
			newVector[i] = getVecDim(s, i) + error[i];
		}
		
		vmap.put(s, newVector);
	}

	/*calculate the inner product of two vectors*/
	private static double calInner(Vertex v1, Vertex v2) 
	{
		double s = 0;
		for (int i = 0; i < DIM; i++) 
		{
			s += getVecDim(v1, i) * getVecDim(v2, i);
		}
		s = sigmoid(s);
		return s;
	}

	/*sigmoid function*/
	private static double sigmoid(double x) 
	{
		if (x > SIGMOID_BOUND) 
		{
			return 1;
		}
		if (x < -SIGMOID_BOUND) 
		{
			return 0;
		}
		// Maps x to its table slot: x = 1.5 gives k = (7.5 × 1000)/12 = 625, whose entry holds
		// sigmoid(1.5).
		int k = (int) (((x + SIGMOID_BOUND) * sigmoid_table_size / SIGMOID_BOUND / 2));
		
		return sigmap.get(k);
	
	}

	/*dimension sample function*/
	private static int drawDimension(Vertex v, List<Double> var) 
	{
		double[] samplerBase = new double[var.size()];
		Iterator<Double> vIt = var.iterator();
		// Weights are spreads times |component|: weights 0.1, 0.3, 0.1 give totals 0.1, 0.4, 0.5,
		// and a threshold of 0.25 returns dimension 1.
		samplerBase[0] = vIt.next() * Math.abs(getVecDim(v, 0));
		double varSum = samplerBase[0];
		int i = 1;
		while (vIt.hasNext()) 
		{
			double variance = vIt.next();
			double cur = variance * Math.abs(getVecDim(v, i));
			samplerBase[i] = samplerBase[i - 1] + cur;
			varSum += cur;
			i++;
		}
		Random r = new Random();
		double threshold = varSum * r.nextFloat();
		int j = 0;
		for (j = 0; j < samplerBase.length; j++) 
		{
			if (samplerBase[j] > threshold) 
			{
				break;
			}
		}
		return j;
	}

	/*rank sample function*/
	private static int drawRank(List<Integer> rank) 
	{
		double[] samplerBase = new double[rank.size()];
		Iterator<Integer> vIt = rank.iterator();
		// Weights come from the rank values, not positions: with p = 200, rank 0 weighs 1 and rank
		// 200 weighs e^-1 ≈ 0.37. The result is a position in the list, which shrinks as ranks are
		// removed.
		samplerBase[0] = Math.exp(-vIt.next() / p);
		double sum = samplerBase[0];
		int i = 1;
		while (vIt.hasNext()) 
		{
			double cur = Math.exp(-vIt.next() / p);
			samplerBase[i] = samplerBase[i - 1] + cur;
			sum += cur;
			i++;
		}
		Random r = new Random();
		double threshold = sum * r.nextFloat();
		int j = 0;
		for (j = 0; j < samplerBase.length; j++) 
		{
			if (samplerBase[j] > threshold) 
			{
				break;
			}
		}
		return j;
	}

	private static double getVecDim(Vertex v, int i) 
	{
		// A vertex with no vector makes this throw NullPointerException.
		return vmap.get(v)[i];
	}

	/*edge sample function*/
	private static Edge drawEdge(List<Edge> edges, double[] edgeSampler,	double w) 
	{
		Random r = new Random();
		// Threshold is uniform in [0, w); the first edge whose running total exceeds it is
		// returned, e.g. totals [2, 3, 6] and a = 2.5 give edge 1.
		double a = w * r.nextFloat();
		int i;
		for (i = 0; i < edgeSampler.length; i++) 
		{
			if (edgeSampler[i] > a) 
			{
				break;
			}
		}
		return edges.get(i);
	}

	/*rank each vector dimension among  all the nodes of the graph */
	public static List<List<Vertex>> genRankVertex(List<Vertex> vertice) {
		List<List<Vertex>> rankVertex = new ArrayList<List<Vertex>>();
		for (int i = 0; i < DIM; i++) {
			List<Vertex> rank = rankNodes(vertice, i);
			rankVertex.add(rank);
		}
		return rankVertex;
	}

	private static List<Vertex> rankNodes(List<Vertex> vertex_list, final int i) {

		Comparator<Vertex> cmp = new Comparator<Vertex>() 
		{
			@Override
			public int compare(Vertex o1, Vertex o2) 
			{
				double s1 = getVecDim(o1, i);
				double s2 = getVecDim(o2, i);
				// Larger values sort first; ties keep no fixed order.
				if (s1 > s2) 
				{
					return -1;
				} 
				else if (s2 > s1) 
				{
					return 1;
				} 
				else 
				{
					return 0;
				}
			}
		};
		PriorityQueue<Vertex> q = new PriorityQueue<Vertex>(cmp);

		Iterator<Vertex> it2 = vertex_list.iterator();
		
		while (it2.hasNext()) {
			Vertex v = it2.next();
			
			q.add(v);
		}

		List<Vertex> rankList = new LinkedList<Vertex>();
		// Polling yields comparator order; iterating the queue directly would not.
		while (!q.isEmpty()) {
			rankList.add(q.poll());
		}
		return rankList;
	}

	/*standard deviation of each dimension among all the nodes of the graph */
	public static List<Double> genRankVar(List<Vertex> vertice) 
	{
		List<Double> var = new ArrayList<Double>();
		for (int i = 0; i < DIM; i++) 
		{
			double curVar = variances(vertice, i);
			var.add(curVar);
		}
		return var;
	}

	private static double variances(List<Vertex> vertex_list, int i) 
	{

		double mean = 0;
		Iterator<Vertex> it1 = vertex_list.iterator();
		while (it1.hasNext()) 
		{
			Vertex v = it1.next();
			mean += getVecDim(v, i);
		}
		mean /= vertex_list.size();
		double var = 0;
		Iterator<Vertex> it2 = vertex_list.iterator();
		while (it2.hasNext()) 
		{
			Vertex v = it2.next();
			var += Math.pow((getVecDim(v, i) - mean), 2);
		}
		// Population standard deviation: values 1 and 3 give mean 2 and sqrt((1 + 1)/2) = 1. An
		// empty list gives NaN.
		var = Math.sqrt(var / vertex_list.size());
		return var;
	}

}
