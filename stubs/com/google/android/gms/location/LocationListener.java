// Stand-in for Play services' location listener, a device service that is not rebuilt here.
package com.google.android.gms.location;

import android.location.Location;

public interface LocationListener {
	void onLocationChanged(Location location);
}
