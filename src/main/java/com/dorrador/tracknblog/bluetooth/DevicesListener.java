/*
 * Declares a plain class whose single method has an empty body.
 */
package com.dorrador.tracknblog.bluetooth;

public class DevicesListener {

    void onCharacteristicChanged() {

    }
}
