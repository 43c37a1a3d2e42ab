/*
 * A mutable box for one Glide Request, so ClearingTarget objects that share a holder see the same
 * request.
 */
package net.mivorio.dev588515.app612493;

import com.bumptech.glide.request.Request;

/**
 * Keeps the Glide request of a ClearingTarget.
 */
public final class TargetHolder {
    private Request request;

    public Request getRequest() {
        return request;
    }

    public void setRequest(final Request request) {
        this.request = request;
    }
}
