/* Stand-in for the Zeemote SDK (not served by any registry): a found controller's connection. */
package com.zeemote.zc;

public interface IStreamConnector {
	String getName();
}
