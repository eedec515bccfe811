package com.cyvetro.parentportal2.asynctasks;

import com.cyvetro.parentportal2.entities.Constants;

/**
 * A message from the ring server; travels in the matchEventAction broadcast.
 */
public class TCPResult extends APIResult {
	/**
	 * Code and message come from APIResult, so isSuccess applies to these messages too.
	 */
	public Constants.TCP_REQUEST_TYPE type;
	public String ringId;
	public String matchNumber;
}
