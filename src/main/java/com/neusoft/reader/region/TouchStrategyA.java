/*
 * An empty exclude list lets accept pass any non-null region.
 */
package com.neusoft.reader.region;

/**
 * Accepts every region.
 */
public class TouchStrategyA extends TouchStrategy {

	public TouchStrategyA() {
		super(new Class[] {  }, true);
	}
}
