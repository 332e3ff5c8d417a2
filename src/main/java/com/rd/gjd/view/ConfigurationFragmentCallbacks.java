package com.rd.gjd.view;

/**
 * Callbacks interface notified when the friction setting changes.
 */
public interface ConfigurationFragmentCallbacks {

    /**
     * Receives the new friction value each time the setting changes.
     */
    public void onFrictionChanged(float friction) ;
}
