/*
 * Holds public static string keys, each equal to its own field name, for passing vote positions
 * and vote data.
 */
package com.garlevel.systemdata;

public class SystemIntentData {
	
	
	
	/*--------------------------------------- 数据传输-- ---------------------------*/
	public static String intent_vote_postion = "intent_vote_postion";
	public static String intent_vote_data = "intent_vote_data";
	public static String intent_votetopic_postion = "intent_votetopic_postion";
	
	
}
