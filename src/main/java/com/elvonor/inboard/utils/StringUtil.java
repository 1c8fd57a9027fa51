/*
 * Builds readable debug text from Android intents, authentication and login results, and names
 * Bluetooth states, statuses, services and characteristics. Object dumps return "NuLL" for a null
 * argument and otherwise one "- name=value" line per field. State and status helpers return the
 * matched constant name followed by the raw number in parentheses. UUID helpers compare against
 * the Inboard and DFU definitions. characteristicValueToString names a characteristic's first byte
 * through the matching flag enum.
 */
package com.elvonor.inboard.utils;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothProfile;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.auth0.android.authentication.AuthenticationException;
import com.auth0.android.management.ManagementException;
import com.auth0.android.result.Credentials;
import com.auth0.android.result.UserProfile;
import com.facebook.login.LoginResult;
import com.elvonor.inboard.connection.ble.DfuServiceData;
import com.elvonor.inboard.connection.ble.InboardServiceData;
import com.elvonor.inboard.connection.ble.ServiceType;

import java.util.Arrays;
import java.util.Map;
import java.util.UUID;

public final class StringUtil {

    /**
     * Whitespace-only text such as " " counts as not empty, both here and in isNotEmpty, which is
     * its exact negation.
     */
    public static boolean isEmpty(@Nullable final String str) {
        return str == null || str.isEmpty();
    }

    public static boolean isNotEmpty(@Nullable final String str) {
        return str != null && !str.isEmpty();
    }

    public static String toString(@Nullable final Intent intent) {
        String info = "NuLL";
        if (intent != null) {
            info = "- Action: " + intent.getAction() + "\n";
            info += "- DataString: " + intent.getDataString() + "\n";
            info += "- Package: " + intent.getPackage() + "\n";
            info += "- Type: " + intent.getType() + "\n";
            info += "- Categories: " + intent.getCategories() + "\n";
            info += "- Component: " + intent.getComponent() + "\n";
            final Bundle bundle = intent.getExtras();
            // A null extras bundle adds a final line with no trailing newline. An empty bundle
            // adds nothing, so the text then ends after the Component line.
            if (bundle == null) info += "- Bundle: null";
            else
                for (String key : bundle.keySet()) {
                    // Each extra adds one line, in the order of the bundle's key set, with the
                    // value printed through its own toString.
                    info += "- Key=" + key + ", value=" + bundle.get(key) + "\n";
                }
        }
        return info;
    }

    public static String toString(@Nullable final Credentials credentials) {
        String info = "NuLL";
        if (credentials != null) {
            // The text holds the raw access, ID and refresh token strings, unmasked, together with
            // expiry and scope.
            info = "- accessToken=" + credentials.getAccessToken() + "\n- type=" + credentials.getType() + "\n- idToken=" + credentials.getIdToken() + "\n- refreshToken=" + credentials.getRefreshToken() + "\n- expiresIn=" + credentials.getExpiresIn() + "\n- expiresAt=" + credentials.getExpiresAt() + "\n- scope=" + credentials.getScope();
        }
        return info;
    }

    public static String toString(@Nullable final UserProfile userProfile) {
        String info = "NuLL";
        if (userProfile != null) {
            info = "- id=" + userProfile.getId() + "\n- name=" + userProfile.getName() + "\n- email=" + userProfile.getEmail() + "\n- emailVerified=" + userProfile.isEmailVerified() + "\n- pictureURL=" + userProfile.getPictureURL() + "\n- createdAt=" + userProfile.getCreatedAt() + "\n";
            final Map<String, Object> userData = userProfile.getUserMetadata();
            // A null metadata map and an empty one give the same line, so the output cannot tell
            // them apart.
            if (userData == null || userData.isEmpty()) info += "- userMetadata: empty";
            else {
                info += "- userMetadata: " + userData.size() + " entries:\n";
                for (Map.Entry<String, Object> item : userData.entrySet()) {
                    // Entries print in the map's iteration order, each on its own line under the
                    // count header.
                    info += "... ... " + item.getKey() + ": " + item.getValue() + "\n";
                }
            }
        }
        return info;
    }

    public static String toString(@Nullable final AuthenticationException exception) {
        String info = "NuLL";
        if (exception != null) {
            // Uses the same three-field layout as the ManagementException overload, so text from
            // either source reads alike.
            info = "- code=" + exception.getCode() + "\n- description=" + exception.getDescription() + "\n- statusCode=" + exception.getStatusCode() + "\n";
        }
        return info;
    }

    public static String toString(@Nullable final ManagementException exception) {
        String info = "NuLL";
        if (exception != null) {
            info = "- code=" + exception.getCode() + "\n- description=" + exception.getDescription() + "\n- statusCode=" + exception.getStatusCode() + "\n";
        }
        return info;
    }

    public static String toString(@Nullable final LoginResult loginResult) {
        String info = "NuLL";
        if (loginResult != null) {
            // The granted and denied permission sets print through their own toString.
            info = "- accessToken=" + loginResult.getAccessToken() + "\n- grantedPerms=" + loginResult.getRecentlyGrantedPermissions() + "\n- deniedPerms=" + loginResult.getRecentlyDeniedPermissions() + "\n";
        }
        return info;
    }

    public static String bluetoothAdapterStateText(final int state) {
        String friendlyText;
        // Unmatched values still return text, so callers can log any int without checking it
        // first. An unknown value gives "UnknownBluetoothAdapterState(" followed by the number and
        // ")".
        switch (state) {
            case BluetoothAdapter.STATE_OFF: {
                friendlyText = "STATE_OFF";
                break;
            }
            case BluetoothAdapter.STATE_TURNING_ON: {
                friendlyText = "STATE_TURNING_ON";
                break;
            }
            case BluetoothAdapter.STATE_ON: {
                friendlyText = "STATE_ON";
                break;
            }
            case BluetoothAdapter.STATE_TURNING_OFF: {
                friendlyText = "STATE_TURNING_OFF";
                break;
            }
            default: {
                friendlyText = "UnknownBluetoothAdapterState";
                break;
            }
        }
        return friendlyText + "(" + state + ")";
    }

    /**
     * Names the profile connection states of a GATT link, as distinct from the adapter's power
     * states named above.
     */
    public static String bluetoothGattStateText(final int state) {
        String friendlyText;
        switch (state) {
            case BluetoothProfile.STATE_DISCONNECTED: {
                friendlyText = "STATE_DISCONNECTED";
                break;
            }
            case BluetoothProfile.STATE_CONNECTING: {
                friendlyText = "STATE_CONNECTING";
                break;
            }
            case BluetoothProfile.STATE_CONNECTED: {
                friendlyText = "STATE_CONNECTED";
                break;
            }
            case BluetoothProfile.STATE_DISCONNECTING: {
                friendlyText = "STATE_DISCONNECTING";
                break;
            }
            default: {
                friendlyText = "UnknownBluetoothGattState";
                break;
            }
        }
        return friendlyText + "(" + state + ")";
    }

    /**
     * Maps the three BluetoothDevice bond states. Connection states are named by
     * bluetoothGattStateText.
     */
    public static String bluetoothDeviceStateText(final int state) {
        String friendlyText;
        switch (state) {
            case BluetoothDevice.BOND_NONE: {
                friendlyText = "BOND_NONE";
                break;
            }
            case BluetoothDevice.BOND_BONDING: {
                friendlyText = "BOND_BONDING";
                break;
            }
            case BluetoothDevice.BOND_BONDED: {
                friendlyText = "BOND_BONDED";
                break;
            }
            default: {
                friendlyText = "UnknownBluetoothDeviceState";
                break;
            }
        }
        return friendlyText + "(" + state + ")";
    }

    public static String bluetoothGattStatusText(final int status) {
        String text;
        // Codes outside these nine cases get the Unknown label, and the raw number is still kept
        // in the result.
        switch (status) {
            case BluetoothGatt.GATT_SUCCESS: {
                text = "GATT_SUCCESS";
                break;
            }
            case BluetoothGatt.GATT_FAILURE: {
                text = "GATT_FAILURE";
                break;
            }
            case BluetoothGatt.GATT_READ_NOT_PERMITTED: {
                text = "GATT_READ_NOT_PERMITTED";
                break;
            }
            case BluetoothGatt.GATT_REQUEST_NOT_SUPPORTED: {
                text = "GATT_REQUEST_NOT_SUPPORTED";
                break;
            }
            case BluetoothGatt.GATT_INSUFFICIENT_AUTHENTICATION: {
                text = "GATT_INSUFFICIENT_AUTHENTICATION";
                break;
            }
            case BluetoothGatt.GATT_INSUFFICIENT_ENCRYPTION: {
                text = "GATT_INSUFFICIENT_ENCRYPTION";
                break;
            }
            case BluetoothGatt.GATT_INVALID_ATTRIBUTE_LENGTH: {
                text = "GATT_INVALID_ATTRIBUTE_LENGTH";
                break;
            }
            case BluetoothGatt.GATT_INVALID_OFFSET: {
                text = "GATT_INVALID_OFFSET";
                break;
            }
            case BluetoothGatt.GATT_CONNECTION_CONGESTED: {
                text = "GATT_CONNECTION_CONGESTED";
                break;
            }
            default: {
                text = "UnknownBluetoothGattStatus";
            }
        }
        return text + "(" + status + ")";
    }

    public static String bluetoothGattDescriptorText(final BluetoothGattDescriptor descriptor) {
        // Multi-line form. Pass a different separator, such as a space, to the two-argument
        // overload to keep the text on one line.
        return bluetoothGattDescriptorText(descriptor, "\n");
    }

    public static String bluetoothGattDescriptorText(final BluetoothGattDescriptor descriptor, final String spaceLine) {
        // descriptor.getCharacteristic() must be non-null here, or the call throws before any text
        // is built.
        final UUID characteristicUUID = descriptor.getCharacteristic().getUuid();
        // The separator goes between lines but not after the last one. A null descriptor value
        // prints as "null" through Arrays.toString.
        return "- uuid: " + descriptor.getUuid() + spaceLine
                + "- permissions: " + descriptor.getPermissions() + spaceLine
                + "- value: " + Arrays.toString(descriptor.getValue()) + spaceLine
                + "- characteristics: " + characteristicNameFromUUID(characteristicUUID)
                + " ( " + characteristicUUID + " )";
    }

    public static String serviceNameFromUUID(@NonNull final UUID _serviceUUID) {
        final String serviceUUID = _serviceUUID.toString();
        String text;
        // Inboard UUIDs are held as strings and compared, ignoring case, with UUID.toString(),
        // which yields lowercase hex, so the stored values may use either case. The DFU service is
        // a UUID object compared with equals. The first match wins, and anything else is
        // "UnknownService".
        if (InboardServiceData.InboardServUUID.Primary.getValue().equalsIgnoreCase(serviceUUID))
            text = "Primary_S";
        else if (InboardServiceData.InboardServUUID.Information.getValue().equalsIgnoreCase(serviceUUID))
            text = "Information_S";
        else if (InboardServiceData.InboardServUUID.Control.getValue().equalsIgnoreCase(serviceUUID))
            text = "Control_S";
        else if (DfuServiceData.UUID_BWA_MESSAGE_SERVICE.equals(_serviceUUID))
            text = "BwaMessage_S";
        else text = "UnknownService";

        return text;
    }

    public static String characteristicNameFromUUID(final UUID _characteristicUUID) {
        // A null argument throws here, because toString runs before any comparison.
        final String characteristicUUID = _characteristicUUID.toString();
        String text;
        // Uses the same scheme as serviceNameFromUUID: Inboard entries by string ignoring case,
        // DFU entries by UUID equality. The name depends on the characteristic UUID alone,
        // whatever service it belongs to.
        if (InboardServiceData.InboardCharUUID.ControlPoint.getValue().equalsIgnoreCase(characteristicUUID))
            text = "ControlPoint_C";
        else if (InboardServiceData.InboardCharUUID.Rflx.getValue().equalsIgnoreCase(characteristicUUID))
            text = "Rflx_C";
        else if (InboardServiceData.InboardCharUUID.LedToggle.getValue().equalsIgnoreCase(characteristicUUID))
            text = "LedToggle_C";
        else if (InboardServiceData.InboardCharUUID.ControlThrottle.getValue().equalsIgnoreCase(characteristicUUID))
            text = "ControlThrottle_C";
        else if (InboardServiceData.InboardCharUUID.BatteryLevel.getValue().equalsIgnoreCase(characteristicUUID))
            text = "BatteryLevel_C";
        else if (InboardServiceData.InboardCharUUID.FirmwareVersion.getValue().equalsIgnoreCase(characteristicUUID))
            text = "FirmwareVersion_C";
        else if (InboardServiceData.InboardCharUUID.SerialNumber.getValue().equalsIgnoreCase(characteristicUUID))
            text = "SerialNumber_C";

        else if (DfuServiceData.FIRMWARE_PAYLOAD_CHARACTERISTIC_UUID.equals(_characteristicUUID))
            text = "FirmwarePayload_C";
        else if (DfuServiceData.BWA_MESSAGE_CHARACTERISTIC_UUID.equals(_characteristicUUID))
            text = "BwaMessage_C";

        else text = "UnknownCharacteristic";

        return text;
    }

    public static String characteristicValueToString(@NonNull final ServiceType serviceType,
                                                     @NonNull final BluetoothGattCharacteristic characteristic) {
        // Returned for any other service type and for values of the wrong length.
        String cV = "Undefined_C";
        if (serviceType == ServiceType.Inboard) {
            final byte[] data = characteristic.getValue();
            // Inboard values must be exactly one byte. An empty or longer value keeps
            // "Undefined_C".
            if (data != null && data.length == 1) {
                // The byte is sign-extended, so 0x80 reaches fromValue as -128, not 128.
                final int value = data[0];
                cV = InboardServiceData.ControlPointFlag.fromValue(value).name();
            }

        } else if (serviceType == ServiceType.Dfu) {
            final byte[] data = characteristic.getValue();
            // DFU values need at least one byte, and only the first is read, so a payload of
            // several bytes is named by its leading command byte.
            if (data != null && data.length >= 1) {
                final int value = data[0];
                cV = DfuServiceData.DfuCmdFlag.fromValue(value).name();
            }
        }
        return cV;
    }
}
