/* Stand-in for the Zeemote SDK (not served by any registry): a search for controllers. */
package com.zeemote.zc;

import java.io.IOException;
import java.util.Vector;

public interface IDeviceSearch {
	void findDevices(IProgressMonitor monitor) throws IOException;

	Vector getStreamConnectorList();

	boolean isSearching();

	void cancel() throws IOException;
}
