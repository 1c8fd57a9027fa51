/*
 * Lists three service kinds, Inboard, Dfu and None, with no attached data.
 */
package com.elvonor.inboard.connection.ble;

public enum ServiceType
{
    Inboard,
    Dfu,
    None;
}
