/*
 * Stand-in for the Zeemote SDK (not served by any registry). There is no Bluetooth radio here:
 * the search finds the controllers named, comma-separated, by the system property
 * "zeemote.controllers" (none when it is unset).
 */
package com.zeemote.zc;

import java.util.Vector;

public class DeviceFactory {
	public static IDeviceSearch getDeviceSearch() {
		return new IDeviceSearch() {
			private Vector found = new Vector();
			private boolean searching;

			public void findDevices(IProgressMonitor monitor) {
				searching = true;
				found = new Vector();
				String names = System.getProperty("zeemote.controllers");
				while (searching && names != null && names.length() > 0) {
					int comma = names.indexOf(',');
					final String name = comma < 0 ? names : names.substring(0, comma);
					names = comma < 0 ? null : names.substring(comma + 1);
					monitor.setMessage("Found " + name);
					found.addElement(new IStreamConnector() {
						public String getName() {
							return name;
						}
					});
				}
				searching = false;
			}

			public Vector getStreamConnectorList() {
				return found;
			}

			public boolean isSearching() {
				return searching;
			}

			public void cancel() {
				searching = false;
			}
		};
	}
}
