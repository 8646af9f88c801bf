package com.brasafen.GEM.main;

/**
 * A vertex is known by its name alone: vertices with the same name are equal, in any graph.
 */
public class Vertex {
	private String name;

	public Vertex(String name){
		this.name = name;
	}

	public String getName(){
		return name;
	}

	@Override
	public boolean equals(Object o){
		return o instanceof Vertex && name.equals(((Vertex) o).name);
	}

	@Override
	public int hashCode(){
		return name.hashCode();
	}
}
