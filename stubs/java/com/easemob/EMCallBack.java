package com.easemob;

/** STAND-IN for the Easemob chat SDK's callback of a chat call (the SDK is not served). */
public interface EMCallBack {

    void onSuccess();

    void onError(int code, String message);
}
