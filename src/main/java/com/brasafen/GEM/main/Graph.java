/*
 * Builds a weighted graph from a comma-separated edge file. makeGraph reads each line into one
 * Edge, numbered by line index, and records it in both directions in the adjacency map. It then
 * derives the vertex list, vertex count, cumulative weight array and total weight from that map
 * and list, so these fields stay null or zero until makeGraph has run.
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

public class Graph {
	/**
	 * Adjacency map; lookups depend on Vertex's equals and hashCode, since every line creates new
	 * Vertex objects.
	 */
	private HashMap<Vertex, List<Vertex>> vertices = new HashMap<Vertex, List<Vertex>>();
	public List<Edge> edges = new ArrayList<Edge>();
	public List<Vertex> vertex_list;
	public List<List<Vertex>> rankVertex;
	public List<Double> var;
	
	private int num_edges;
	private int num_vertices;
	public double weightsum;
	public double[] edgeSampleBase;
	public String type;
	
	public Graph(String type){
		this.type = type;
	}
	
	public void makeGraph(String inputGraph){
		System.out.println("make Graph...");
		
		// The edge count comes from FileUtil's count for the file, not from edges.size().
		num_edges = FileUtil.getlinenumber(inputGraph);
		
		BufferedReader br = null;
		try {
			br = new BufferedReader(new FileReader(inputGraph));
		} catch (FileNotFoundException e1) {
			e1.printStackTrace();
		}
		
		try {
			String data = br.readLine();
			int k = 0;
			while (data != null){
				// each line: name1,name2,weight
				String[] linedata = data.split(",");
				String name1 = linedata[0];
				String name2 = linedata[1];
				double w = Double.parseDouble(linedata[2]);

				Vertex v1 = new Vertex(name1);
				Vertex v2 = new Vertex(name2);
				
				// Two calls make the adjacency undirected; a repeated line adds duplicate
				// neighbours.
				processVertexfromFile(vertices, v1, v2);
				processVertexfromFile(vertices, v2, v1);
				
				Edge e = new Edge(k, v1, v2, w);
				edges.add(e);
				
				k++;
				data = br.readLine();
			}
			br.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		
		
		vertex_list = vertexSetGen(vertices);
		num_vertices = vertex_list.size();
		
		// The sampler needs edges filled first, so this runs after the read loop.
		edgeSampleBase = genWeightSampler();
		weightsum = sumWeight();
		
		
	}
	
	public double sumWeight(){
		double weightSum = 0;
		Iterator<Edge> it = edges.iterator();
		while (it.hasNext()){
			Edge e = it.next();
			
			weightSum += e.getWeight(); 
			
		}
		
		return weightSum;
		
	}
	

	
	private void processVertexfromFile(HashMap<Vertex, List<Vertex>> vertices, Vertex source, Vertex target){
		if (vertices.containsKey(source)){
			List<Vertex> curList = vertices.get(source);
			curList.add(target);
			vertices.put(source, curList);
		} else {
			List<Vertex> nodeList = new ArrayList<Vertex>(); 
			nodeList.add(target);
			vertices.put(source, nodeList);
		}
	}
	
	/**
	 * The order follows HashMap iteration and is not the file order.
	 */
	public List<Vertex> vertexSetGen(HashMap<Vertex, List<Vertex>> vertices){
		List<Vertex> vertex_list = new ArrayList<Vertex>();
		for (Vertex key: vertices.keySet()){
			vertex_list.add(key);
		}
		return vertex_list;
	}
	
	// cumulative edge weights, used for weighted edge sampling
	public double[] genWeightSampler(){
		double[] base = new double[edges.size()];
		Iterator<Edge> eIt = edges.iterator();
		
		int i = 0;
		// Needs at least one edge: with none, next() throws NoSuchElementException. For weights 2,
		// 3, 5 the array becomes 2, 5, 10, and the last entry equals weightsum.
		base[i] = eIt.next().getWeight();
		i = 1;
		while(eIt.hasNext()){
			Edge e = eIt.next();
			base[i] = base[i-1] + e.getWeight();
			
			i++;
		}
		
		return base;
	}
	
	/**
	 * Returns the stored list itself, or null for a vertex that is not a key.
	 */
	public List<Vertex> getLinkedNodes(Vertex v){
		return vertices.get(v);
	}
	
	public int getNum_edges(){
		return num_edges;
	}
	
	public int getNum_vertices(){
		return num_vertices;
	}
	
}
