/*
 * Builds an edge-weighted bipartite graph from a comma-separated file whose rows hold a side-A
 * name, a side-B name and a weight. makeBiGraph fills one adjacency map per side and the edge list
 * in file order. It then derives the vertex lists, counts, cumulative weights and weight total
 * that edge sampling reads through the public fields. Lookups by side compare a type string
 * against the two given to the constructor, so makeBiGraph must run before the derived fields are
 * read.
 */
package com.brasafen.GEM.main;

import com.brasafen.GEM.util.FileUtil;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class BiGraph {
	
	/**
	 * Maps each side-A vertex to its side-B neighbours; a pair repeated in the file adds the
	 * neighbour again, so lists can hold duplicates.
	 */
	private HashMap<Vertex,List<Vertex>> vertices_A = new HashMap<Vertex,List<Vertex>>();
	private HashMap<Vertex,List<Vertex>> vertices_B = new HashMap<Vertex,List<Vertex>>();
	public List<Edge> edges = new ArrayList<Edge>();
	public List<Vertex> vertexA_list;
	public List<Vertex> vertexB_list;
	
	private int num_vertices_A;
	private int num_vertices_B;
	private int num_edges;
	
	public List<List<Vertex>> rankVertexA;
	public List<Double> varA;	
	public List<List<Vertex>> rankVertexB;
	public List<Double> varB;	
	public double[] edgeSampleBase;
	public double weightsum;
	public String type_A;
	public String type_B;

	// 两类不同的顶点集  
	public BiGraph(String type_A,String type_B){
		this.type_A = type_A;
		this.type_B = type_B;
	}

	// 生成二分图
	public void makeBiGraph(String inputGraph){
		System.out.println("make Bipartite Graph...");
		// num_edges comes from the file's line count, while edges gets one entry per row read.
		num_edges = FileUtil.getlinenumber(inputGraph);
		BufferedReader br = null;
		try {
			br = new BufferedReader(new FileReader(inputGraph));
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}

		try {
			String data =br.readLine();
			int k=0;
			while(data !=null ){
				String[] linedata = data.split(",");

				String name1 = linedata[0];
				String name2 = linedata[1];
				// Each row needs at least three fields, and the third must parse as a double.
				double w = Double.parseDouble(linedata[2]);

				Vertex v1 = new Vertex(name1);
				Vertex v2 = new Vertex(name2);

				// Called twice with roles swapped so both sides know their neighbours: row
				// "a,b,1.5" adds b to a's list in vertices_A and a to b's list in vertices_B.
				processVertexfromFile(vertices_A,v1,v2);
				processVertexfromFile(vertices_B,v2,v1);

				// k is the row's zero-based position, so edge ids match indexes in edges and
				// edgeSampleBase.
				Edge e = new Edge(k,v1,v2,w);
				edges.add(e);
				k++;
				data = br.readLine();
			}
			br.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		vertexA_list = vertexSetGen(vertices_A);
		vertexB_list = vertexSetGen(vertices_B);
		num_vertices_A = vertexA_list.size();
		num_vertices_B = vertexB_list.size();

		edgeSampleBase = genWeightSampler();
		weightsum = sumWeight();
	}

	// 求边的权重和
	public double sumWeight(){
		double weightSum = 0;
		Iterator<Edge> it = edges.iterator();
		while(it.hasNext()){
			Edge e = it.next();
			weightSum +=e.getWeight();
		}
		return weightSum;
	}

	// 初始化二分图
	private void processVertexfromFile(HashMap<Vertex, List<Vertex>> vertices, Vertex source, Vertex target)
	{
		// Appends in place; the put stores the same list back.
		if(vertices.containsKey(source))
		{
			List<Vertex> curList = vertices.get(source);
			curList.add(target);
			vertices.put(source, curList);
		}
		else
		{
			List<Vertex> nodeList = new ArrayList<Vertex>();
			nodeList.add(target);
			vertices.put(source, nodeList);
		}
	}

	// 生成顶点集合
	public List<Vertex> vertexSetGen(HashMap<Vertex,List<Vertex>> vertices ){
		List<Vertex> vertex_list = new ArrayList<Vertex>();
		// Order follows HashMap iteration, not file order.
		for(Vertex key : vertices.keySet())
		{
			vertex_list.add(key);
		}
		return vertex_list;
	}

	// 对边的采样做权重基数处理
	public double[] genWeightSampler(){
		// Running totals of edge weights: weights 2, 1, 3 give [2, 3, 6], so a uniform draw below
		// 6 lands in edge i's slot with probability weight/6. Needs at least one edge, since the
		// first next() is not guarded by hasNext().
		double[] base  = new double[edges.size()];

		Iterator<Edge> eIt = this.edges.iterator();
		base[0] = eIt.next().getWeight();
		int i = 1;
		while(eIt.hasNext()){
			Edge e = eIt.next();
			base[i] = base[i-1]+e.getWeight();
			i++;
		}
		return base;
	}

	/**
	 * Returns v's neighbours on the side named by type, or null when type matches neither side or
	 * v is not a key there; if both type strings are equal, the side-B map wins.
	 */
	public List<Vertex> getLinkedNodes(Vertex v,String type)
	{
		List<Vertex> linked = null;
		if(type.equals(type_A)){
			linked = vertices_A.get(v);
		}
		if(type.equals(type_B)){
			linked = vertices_B.get(v);
		}
		return linked;
	}

	public int getNum_edges() {
		return num_edges;
	}

	public int getNum_vertices_A() {
		return num_vertices_A;
	}

	public int getNum_vertices_B() {
		return num_vertices_B;
	}
}
