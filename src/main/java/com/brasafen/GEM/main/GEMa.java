/*
 * Turns trained user and event vectors into top-N event recommendations per user. main reads the
 * config, parses both vector files into matrices and scores every user-event pair by dot product.
 * It then writes each user's name followed by the names of its highest-scoring events in
 * descending score order.
 */
package com.brasafen.GEM.main;

import com.brasafen.GEM.util.FileUtil;

import java.io.BufferedWriter;
import java.io.FileWriter;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class GEMa {

	
	static String vector_user_name = "vector_user.txt";
	static String vector_event_name = "vector_event.txt";
	static String config_name = "GEMa.txt";
	static String result_name = "results.txt";
	
	/**
	 * Destructive: the returned entry is set to −∞, so repeated calls yield the next best. Once
	 * every entry is taken, it returns 0.
	 */
	public static int getMaxIndex(double[] array){
		int n = array.length;
		int maxIndex = 0;
		double max = Double.NEGATIVE_INFINITY;
		for(int i = 0; i < n; i++){
			// Strict comparison keeps the lowest index among equal maxima.
			if(array[i] > max){
				max = array[i];
				maxIndex = i;
			}
		}
		array[maxIndex]= Double.NEGATIVE_INFINITY;
		return maxIndex;
	}
	public static void main(String[] args) {
		
		Map<String, String> config = FileUtil.readConfig(config_name);
		result_name = config.get("results");
		int topN = Integer.valueOf(config.get("topN"));
		String dataset = config.get("dataset");
		// Vector file names are resolved under the configured dataset directory.
		vector_user_name = dataset + "/" + vector_user_name;
		vector_event_name = dataset + "/" + vector_event_name;
		
		int userNum = FileUtil.getlinenumber(vector_user_name);
		int eventNum = FileUtil.getlinenumber(vector_event_name);
		
		String[] user_vector = FileUtil.readfile(vector_user_name, userNum);
		String[] event_vector = FileUtil.readfile(vector_event_name, eventNum);
		
		// Rows may hold at most DIM values after the name; shorter rows leave trailing zeros.
		int DIM = GEM.DIM;
		double[][] userMatrix = new double[userNum][DIM];
		double[][] eventMatrix = new double[eventNum][DIM];  
		double[][] userEvent = new double[userNum][eventNum]; 
		
		Map<Integer,String> userMap = new HashMap<Integer,String>();
		Map<Integer,String> eventMap = new HashMap<Integer,String>();
		
		for(int i=0;i<userNum;i++){
			// Split on single spaces: the first token is the name, the rest are components, and
			// doubled spaces give an empty token that Double.valueOf rejects.
			String[] datas = user_vector[i].split(" ");
			userMap.put(i, datas[0]);
			for(int j=1;j<datas.length;j++){
				userMatrix[i][j-1]=Double.valueOf(datas[j]);
			}
		}
		for(int i=0; i<eventNum; i++){
			String[] datas = event_vector[i].split(" ");
			eventMap.put(i, datas[0]);
			for(int j=1;j<datas.length;j++){
				eventMatrix[i][j-1]=Double.valueOf(datas[j]);
			}
		}
		
		// Raw dot products with no sigmoid; memory grows as userNum × eventNum doubles.
		for(int i=0;i<userNum;i++){
			for(int j=0;j<eventNum;j++){
				for(int k=0;k<DIM;k++){
					userEvent[i][j] += userMatrix[i][k]*eventMatrix[j][k];
				}
			}
		}
		BufferedWriter bw = null;
		try {
			bw = new BufferedWriter(new FileWriter(result_name));
		} catch (IOException e) {
			e.printStackTrace();
		}
		StringBuilder sb = new StringBuilder();
		for(int i=0;i<userNum;i++){
			sb.append(userMap.get(i));
			for(int j=0;j<topN;j++){
				// Each call blanks the chosen entry, so topN calls give topN distinct events in
				// descending score when topN ≤ eventNum.
				int eIndex = getMaxIndex(userEvent[i]);
				sb.append(","+eventMap.get(eIndex));
			}
			// Each row ends with "\r\n".
			sb.append("\r\n");
		}
		try {
			bw.write(sb.toString());
			bw.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
	}
}
