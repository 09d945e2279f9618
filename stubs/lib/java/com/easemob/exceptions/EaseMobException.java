// Stand-in for EaseMob's EaseMobException (library not served): the checked exception of the chat calls.
package com.easemob.exceptions;

public class EaseMobException extends Exception {

    public EaseMobException(String message) {
        super(message);
    }
}
