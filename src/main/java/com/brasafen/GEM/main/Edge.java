package com.brasafen.GEM.main;

/**
 * A weighted edge read from one line of a graph file; id is the line's index.
 */
public class Edge {
	private int id;
	private Vertex source;
	private Vertex target;
	private double weight;

	public Edge(int id, Vertex source, Vertex target, double weight){
		this.id = id;
		this.source = source;
		this.target = target;
		this.weight = weight;
	}

	public Vertex getSource(){
		return source;
	}

	public Vertex getTarget(){
		return target;
	}

	public double getWeight(){
		return weight;
	}
}
