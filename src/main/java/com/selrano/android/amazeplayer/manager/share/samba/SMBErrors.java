/*
 * Holds the three shared error exceptions that both the FTP helper and the SMB code hand to
 * completion callbacks.
 */
package com.selrano.android.amazeplayer.manager.share.samba;

import com.selrano.android.exception.ErrorCodeException;

public final class SMBErrors {

    public static final SMBErrors INSTANCE = new SMBErrors();

    /**
     * Each exception is created once when the class loads, and each getter returns that same
     * instance on every call.
     */
    private static final ErrorCodeException unknownError = new ErrorCodeException("Unknown error", ErrorCodeException.ErrorCode.unknown.ordinal());

    private static final ErrorCodeException connectError = new ErrorCodeException("Can not connect", ErrorCodeException.ErrorCode.connRefused.ordinal());

    /**
     * Uses the same connRefused code as connectError, so the code alone cannot tell a refused
     * login from a failed connection; only the message differs.
     */
    private static final ErrorCodeException loginError = new ErrorCodeException("Can not login", ErrorCodeException.ErrorCode.connRefused.ordinal());

    private SMBErrors() {
    }

    public final ErrorCodeException getConnectError() {
        return connectError;
    }

    public final ErrorCodeException getLoginError() {
        return loginError;
    }

    public final ErrorCodeException getUnknownError() {
        return unknownError;
    }
}
