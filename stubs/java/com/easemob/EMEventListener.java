package com.easemob;

/** STAND-IN for the Easemob chat SDK's event listener (the SDK is not served). */
public interface EMEventListener {

    void onEvent(EMNotifierEvent event);
}
