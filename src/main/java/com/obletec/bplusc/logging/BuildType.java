package com.obletec.bplusc.logging;

/**
 * 编译版本类型枚举
 *
 */
public enum BuildType {
	
	/**
	 * 正式版本
	 */
	FORMAL,
	
	/**
	 * 合作调试版本
	 */
	CO_DEBUG,
	
	/**
	 * 测试版本
	 */
	TEST,
	
	/**
	 * 自编打包
	 */
	SELF_BUILT;

}
