/*
 * Serializable root that routes escaping and unescaping of field text through InvisibleCharCodec
 * and re-declares toString as abstract, so concrete subclasses must supply it.
 */
package org.garvovia.fon.message;

import java.io.Serializable;

import org.garvovia.fon.util.InvisibleCharCodec;

public abstract class MessageBase implements Serializable{


    public String escape(String s) {
        return InvisibleCharCodec.encode(s);
    }

    protected void appendEscaped(StringBuilder b, String s) {
        b.append(escape(s));
    }

    protected String unescape(String s){
        return InvisibleCharCodec.decode(s);
    }


    @Override
    public abstract String toString();
}
