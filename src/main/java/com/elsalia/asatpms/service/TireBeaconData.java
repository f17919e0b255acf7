package com.elsalia.asatpms.service;

import android.text.TextUtils;

/**
 * Encapsulates raw TPMS beacon data received from a wheel sensor.
 *
 * Extracts sensor ID, pressure, temperature, and status from the
 * beacon identifiers.
 */
public class TireBeaconData {
    private String sensorId;
    private int pressure;
    private int temperature;
    private int status = 0;

    /**
     * major goes through Integer.decode, so it must be decimal or 0x/# hex; minor needs at least
     * two bytes. For example, major "4660" gives wheel ID "1234", and a first byte of 0x9A gives
     * sensor ID "11234".
     */
    public TireBeaconData(String proximityUuid, String major, byte[] minor) {
        // hex form of the wheel part of the sensor ID
        String wheelId = String.format("%4s", Integer.toHexString(Integer.decode(major))).replace(' ', '0');
        // first byte as bits
        String firstByte = String.format("%8s", Integer.toBinaryString(minor[0] & 0xFF)).replace(' ', '0');
        // second byte as bits
        String securedByte = String.format("%8s", Integer.toBinaryString(minor[1] & 0xFF)).replace(' ', '0');
        // used to construct temperature (passenger/truck)
        StringBuilder tempBuffer = new StringBuilder();
        // used to construct the raw pressure value
        StringBuilder pressureBuffer = new StringBuilder();
        // used to construct wheel id (passenger/truck)
        String fullSensorId = null;

        // Passenger: first-byte bit 7 is the ID prefix, the low 7 bits are temperature, and the
        // second byte is an 8-bit pressure.
        if (proximityUuid.equals("b54adc00-67f9-11d9-9669-0800200c9a66")) {
            fullSensorId = buildSensorId(wheelId, firstByte);
            // bit[0]
            tempBuffer.append(firstByte.charAt(1));
            tempBuffer.append(firstByte.charAt(2)); // bit[1]
            tempBuffer.append(firstByte.charAt(3)); // bit[2]
            tempBuffer.append(firstByte.charAt(4)); // bit[3]
            tempBuffer.append(firstByte.charAt(5)); // bit[4]
            tempBuffer.append(firstByte.charAt(6)); // bit[5]
            tempBuffer.append(firstByte.charAt(7)); // bit[6]

            pressureBuffer.append(securedByte.charAt(0)); // bit[0]
            pressureBuffer.append(securedByte.charAt(1)); // bit[1]
            pressureBuffer.append(securedByte.charAt(2)); // bit[2]
            pressureBuffer.append(securedByte.charAt(3)); // bit[3]
            pressureBuffer.append(securedByte.charAt(4)); // bit[4]
            pressureBuffer.append(securedByte.charAt(5)); // bit[5]
            pressureBuffer.append(securedByte.charAt(6)); // bit[6]
            pressureBuffer.append(securedByte.charAt(7)); // bit[7]

        } else if (proximityUuid.equals("b54adc00-67f9-11d9-9669-0800200c9a6a")) {
            // Truck: bit 7 is the ID prefix, bit 6 is the pressure high bit over the second byte
            // (9 bits), and the low 6 bits are temperature.
            fullSensorId = buildSensorId(wheelId, firstByte);
            pressureBuffer.append(firstByte.charAt(1)); // bit[0]
            pressureBuffer.append(securedByte.charAt(0)); // bit[1]
            pressureBuffer.append(securedByte.charAt(1)); // bit[2]
            pressureBuffer.append(securedByte.charAt(2)); // bit[3]
            pressureBuffer.append(securedByte.charAt(3)); // bit[4]
            pressureBuffer.append(securedByte.charAt(4)); // bit[5]
            pressureBuffer.append(securedByte.charAt(5)); // bit[6]
            pressureBuffer.append(securedByte.charAt(6)); // bit[7]
            pressureBuffer.append(securedByte.charAt(7)); // bit[8]

            tempBuffer.append(firstByte.charAt(2));
            tempBuffer.append(firstByte.charAt(3)); // bit[1]
            tempBuffer.append(firstByte.charAt(4)); // bit[2]
            tempBuffer.append(firstByte.charAt(5)); // bit[3]
            tempBuffer.append(firstByte.charAt(6)); // bit[4]
            tempBuffer.append(firstByte.charAt(7)); // bit[5]
        }

        // check for valid data
        if (TextUtils.isEmpty(pressureBuffer.toString()) || TextUtils.isEmpty(tempBuffer.toString()) || TextUtils.isEmpty(fullSensorId)) {
            // For any other UUID the buffers stay empty, leaving sensorId null and pressure,
            // temperature and status 0.
            return;
        } else {
            // write data to object fields
            pressure = Integer.parseInt(pressureBuffer.toString(), 2);

            if (proximityUuid.equals("b54adc00-67f9-11d9-9669-0800200c9a66")) {
                temperature = Integer.parseInt(tempBuffer.toString(), 2);
                // All seven bits set means a temperature error (status 1). For example, raw 65
                // gives 25 °C; raw 127 gives 87, capped to 86.
                if (temperature == 0x7F) {
                    status = 1;
                } else {
                    status = 0;
                }
                temperature -= 40;
                if (temperature > 86) {
                    temperature = 86;
                }
            } else if (proximityUuid.equals("b54adc00-67f9-11d9-9669-0800200c9a6a")) {
                temperature = Integer.parseInt(tempBuffer.toString(), 2);
                if (temperature == 0x3F) {
                    status = 1;
                } else {
                    status = 0;
                }
                // For example, raw 22 gives 26 °C; raw 63 sets status 1 and gives 149, capped to
                // 146.
                temperature = temperature * 3 - 40;
                if (temperature > 146) {
                    temperature = 146;
                }
            }

            sensorId = fullSensorId;
        }
    }

    /**
     * Builds the full sensor ID by combining the first byte prefix with the wheel ID.
     */
    private String buildSensorId(String wheelId, String firstByte) {
        // The top bit of the first byte ('0' or '1') prefixes the 4-digit hex wheel ID.
        return String.valueOf(firstByte.charAt(0)) + wheelId;
    }

    public double getPressurePsi() {
        // one raw pressure step is 2.5 kPa (passenger/truck)
        double kpaPerStep = 2.5;
        // For example, raw 200 is 500 kPa, about 72.5 psi; the truck maximum of 511 is 1277.5 kPa,
        // about 185.3 psi.
        double pressureKpa = pressure * kpaPerStep;
        // Pressure unit Conversion, 1KPa = 0.145037738 Psi
        return pressureKpa * 0.145037738;
    }

    public String getSensorId() {
        return sensorId;
    }

    public int getTemperature() {
        return temperature;
    }

    public int getStatus() {
        return status;
    }
}
