/*
 * Holds the default speed as a static field that is not final, so any code may reassign it.
 */
package com.obletec.bplusc.reader.listeningbook;

/**
 * 听书常量
 */

public final class ListeningBookConstants {
	public static double defaultSpeed = 4.0;
}
