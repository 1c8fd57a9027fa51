/*
 * Frames a DFU command for BLE as bytes: byte 0 is the command value, byte 1 the payload length,
 * and the payload follows. The byte constructor decodes a received frame, and toBytes builds one
 * for sending.
 */
package com.elvonor.inboard.connection.ble;

import android.support.annotation.NonNull;

import com.elvonor.inboard.utils.LogUtil;

import java.util.Arrays;

class BwaBleMessage {

    DfuServiceData.DfuCmdFlag cmd;
    int payloadLen;
    byte[] payload;

    public BwaBleMessage(){
        this(DfuServiceData.DfuCmdFlag.kCmdNone, 0, new byte[DfuService.BWA_BLE_MAX_PAYLOAD_LEN]);
    }
    public BwaBleMessage(DfuServiceData.DfuCmdFlag cmd, int payloadLen, byte[] payload){
        this.cmd = cmd;
        this.payloadLen = payloadLen;
        // A null payload is replaced by a zeroed buffer of BWA_BLE_MAX_PAYLOAD_LEN bytes, so
        // toBytes always has an array to copy.
        if (payload != null){
            this.payload = payload;
        }else this.payload = new byte[DfuService.BWA_BLE_MAX_PAYLOAD_LEN];
    }
    // convert from bytes
    public BwaBleMessage(@NonNull byte[] data){
        int len = data.length;
        if (len < 2){
            throw new RuntimeException("data of bytes must have length more than 2");
        }
        byte byteCmd = data[0];
        byte payloadLen = data[1];
        cmd = DfuServiceData.DfuCmdFlag.fromValue(byteCmd);
        payload = new byte[DfuService.BWA_BLE_MAX_PAYLOAD_LEN];
        // The length byte is clamped to the bytes actually present and to the buffer size. For
        // example, 5 input bytes with a length byte of 10 give min(10, 3) = 3 bytes copied, and a
        // negative length byte gives 0.
        this.payloadLen = Math.max(0, Math.min(payloadLen, Math.min(len - 2, payload.length)));
        System.arraycopy(data, 2, payload, 0, this.payloadLen);
    }
    // serialization to bytes
    public byte[] toBytes(){

        LogUtil.d2("BwaBleMessage", "cmd="+cmd+", len="+payloadLen+", payload="+ Arrays.toString(payload));

        // This local is the buffer's full size, not the field, so the frame carries the whole
        // buffer while byte 1 holds the payloadLen field.
        int payloadLen = payload == null ? 0 : payload.length;
        byte[] payloadPerBytes = new byte[payloadLen + 2];

        payloadPerBytes[0] = (byte) cmd.getValue();
        payloadPerBytes[1] = (byte) this.payloadLen;
        if (payloadLen > 0){
            System.arraycopy(payload, 0, payloadPerBytes, 2, payload.length);
        }
        return payloadPerBytes;
    }
    @Override
    public String toString(){
        return "cmd="+cmd+", payloadLen="+payloadLen+", payload="+Arrays.toString(payload);
    }
}
