/*
 * Stores one byte array as given and returns it passed through StreamUtils.gunzip on every getData
 * call.
 */
package org.garvovia.fon.util;

import java.io.IOException;

public class ByteHolder {

    byte[] data = null;

    public void setData(byte[] data) {
        this.data = data;
    }

    public byte[] getData() throws IOException {
        return StreamUtils.gunzip(data);
    }


}
