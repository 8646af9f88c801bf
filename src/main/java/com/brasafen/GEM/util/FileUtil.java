/*
 * Small plain-text helpers: count a file's lines, read its first lines into an array, write one
 * space-separated vector line per vertex, and load "key=value" settings into a map. An I/O error
 * is printed and swallowed, so each method still returns whatever it had gathered before the
 * failure.
 */
package com.brasafen.GEM.util;

import com.brasafen.GEM.main.Vertex;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

public class FileUtil {

	// number of lines in the file, 0 when it can't be read
	public static int getlinenumber(String file){
		// Every line counts, empty ones included; if reading fails partway, the lines counted so
		// far are returned.
		int n = 0;
		try {
			BufferedReader br = new BufferedReader(new FileReader(file));
			while (br.readLine() != null){
				n++;
			}
			br.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return n;
	}

	// the file's first lines
	public static String[] readfile(String file, int lines){
		// If the file is shorter than requested, readLine yields null, so a 3-line file read with
		// lines=5 gives 3 strings and 2 nulls.
		String[] data = new String[lines];
		try {
			BufferedReader br = new BufferedReader(new FileReader(file));
			for (int i = 0; i < lines; i++){
				data[i] = br.readLine();
			}
			br.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return data;
	}

	// one line per vertex, in list order: "name v1 v2 ..."
	public static void writefile(String file, List<Vertex> vertices, Map<Vertex, double[]> vectors){
		try {
			BufferedWriter bw = new BufferedWriter(new FileWriter(file));
			for (Vertex v : vertices){
				StringBuilder sb = new StringBuilder(v.getName());
				// The map needs an entry for every listed vertex; each number is written in
				// Double's text form, so 1 appears as "1.0".
				for (double d : vectors.get(v)){
					sb.append(" ").append(d);
				}
				bw.write(sb.toString());
				bw.newLine();
			}
			bw.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	// key to value from "key=value" lines
	public static Map<String, String> readConfig(String file){
		Map<String, String> config = new HashMap<String, String>();
		Properties p = new Properties();
		try {
			FileReader fr = new FileReader(file);
			p.load(fr);
			fr.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// If loading failed, p is empty and an empty map is returned.
		for (String key : p.stringPropertyNames()){
			config.put(key, p.getProperty(key));
		}
		return config;
	}
}
