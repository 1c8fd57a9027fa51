/*
 * Lists the link stages, from disconnected through connected and awaiting pairing to paired.
 */
package com.elvonor.inboard.connection.ble;

public enum ConnectionState {
    DisConnect,
    ConnectedWaitPair,
    Paired,
}
