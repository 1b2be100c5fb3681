/*
 * Share target; shareWebpage sends 0 for SHARE_TO_FRIEND, 1 otherwise.
 */
package com.beldetix.client.wxapi;

public enum ShareType {
	SHARE_TO_FRIEND,
	SHARE_TO_CROWD
}
