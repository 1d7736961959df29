/*
 * Stand-in for the USDK service's byte array holder, filled by the service.
 */
package com.usdk.apiservice.aidl.data;

public class BytesValue {
    private byte[] data;

    public byte[] getData() {
        return data;
    }

    public void setData(byte[] data) {
        this.data = data;
    }
}
