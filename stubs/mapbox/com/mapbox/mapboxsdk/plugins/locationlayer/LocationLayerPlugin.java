/* Stand-in for the Mapbox location layer plugin's type (see com.mapbox.mapboxsdk.Mapbox). */
package com.mapbox.mapboxsdk.plugins.locationlayer;

/**
 * Empty, unlike the Mapbox plugin, which is built on a map and draws the device's location on it.
 */
public class LocationLayerPlugin {
}
