/* Stand-in for the Mapbox maps SDK's annotation Marker (see com.mapbox.mapboxsdk.Mapbox). */
package com.mapbox.mapboxsdk.annotations;

/**
 * Empty here, while the SDK's Marker holds a position, title and snippet.
 */
public class Marker {
}
