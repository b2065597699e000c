/*
 * A checked exception carrying an int code whose message ends with that code, plus an ErrorCode
 * enum numbering failure kinds from 0 to 14.
 */
package com.selrano.android.exception;

public final class ErrorCodeException extends Exception {
    private final int code;

    public enum ErrorCode {
        unknown(0),
        invalidArg(1),
        protocol(2),
        outOfMemory(3),
        accessDenied(4),
        invalidPath(5),
        pathIsNotDir(6),
        pathIsDir(7),
        workgroupNotFound(8),
        shareDoesNotExist(9),
        itemAlreadyExists(10),
        dirNotEmpty(11),
        fileIO(12),
        connRefused(13),
        opNotPermited(14);
        /**
         * Each raw value equals the constant's ordinal; nothing here converts between it and the
         * exception's code.
         */
        private final int rawValue;

        ErrorCode(final int rawValue) {
            this.rawValue = rawValue;
        }

        public final int getRawValue() {
            return this.rawValue;
        }
    }

    public final int getCode() {
        return this.code;
    }

    public ErrorCodeException(String message, int code) {
        // For example, ("open failed", 5) gives the message "open failed, error code: 5".
        super(message + ", error code: " + code);
        this.code = code;
    }
}
