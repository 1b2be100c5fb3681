package com.neusoft.html.layout;

/**
 * How far a node's layout has gone: not started, measured (stage 1), or placed (stage 2).
 */
public enum LayoutStage {
	NONE,
	STAGE1,
	STAGE2
}
