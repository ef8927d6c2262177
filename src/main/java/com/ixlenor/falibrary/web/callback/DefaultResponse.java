/*
 * A concrete envelope with no payload fields; newInstance returns the receiver, so parsing fills
 * this same object.
 */
package com.ixlenor.falibrary.web.callback;

public class DefaultResponse extends BaseResponse {

    @Override
    public BaseResponse newInstance() {
        return this;
    }
}
