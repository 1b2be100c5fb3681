package com.obletec.bplusc.reader;

/**
 * SpeedSeekListener calls this with engine type 0 and speed equal to progress plus 10.
 */
public interface SpeedChangeListener {
	/**
	 * on speed changed
	 * 
	 * @param engineType
	 *            engine type
	 * @param speed
	 *            voice speed
	 */
	void onSpeedChanged(int engineType, int speed);
}
