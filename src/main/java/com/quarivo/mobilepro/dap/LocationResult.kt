package com.quarivo.mobilepro.dap

/**
 * Outcome of a location request. Success carries x (longitude) and y (latitude); Coordinates is
 * a success built from latitude and longitude.
 */
sealed class LocationResult {
    open class Success(val x: Double, val y: Double) : LocationResult()

    class Coordinates(val latitude: Double, val longitude: Double) : Success(longitude, latitude)

    object Failure : LocationResult()
}
