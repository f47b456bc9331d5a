/* Stand-in for the Zeemote SDK (not served by any registry): told how a device search goes. */
package com.zeemote.zc;

public interface IProgressMonitor {
	void setMessage(String message);
}
