/*
 * Shared numbering for tracking: two-digit module strings from "01" to "19", and integer
 * error-code bases spaced 10000 apart, from 10000 to 40000. All are public static fields without
 * final, so any class can reassign them, and every reader in the process then sees the new value.
 */
package com.obletec.bplusc.logging;

/**
 * 埋点统计模块编号及错误码基数
 */
public class ModuleCodes {
    public static String moduleCode01 = "01";
    public static String moduleCode02 = "02";
	public static String moduleCode03 = "03";
	public static String moduleCode04 = "04";
	public static String moduleCode05 = "05";
	public static String moduleCode06 = "06";
	public static String moduleCode07 = "07";
	public static String moduleCode08 = "08";
	public static String moduleCode09 = "09";
	public static String moduleCode10 = "10";
	public static String moduleCode11 = "11";
	
	public static String moduleCode12 = "12";
	
	public static String moduleCode13 = "13";
	
	public static String moduleCode14 = "14";
	
	public static String moduleCode15 = "15";
	
	public static String moduleCode16 = "16";
	
	public static String moduleCode17 = "17";
	
	public static String moduleCode18 = "18";
	
	public static String moduleCode19 = "19";


	
	public static int errorBase1 = 10000;
	public static int errorBase2 = 20000;
	public static int errorBase3 = 30000;
	/** Base of the reader's error codes. */
	public static int reader_bssl_error_position = 40000;
}
