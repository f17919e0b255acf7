package org.altbeacon.beacon.distance;

/**
 * For beacon distance estimation, this interface is used to allow passing different algorithms
 * for the calculation.
 */
public interface DistanceCalculator {
    /**
     * Estimates distance from the beacon's transmit power and the measured RSSI.
     */
    double calculateDistance(int txPower, double rssi);
}
