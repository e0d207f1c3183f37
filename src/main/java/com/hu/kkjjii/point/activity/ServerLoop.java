/*
 * Calls TransferState.serve() again and again in an endless loop on whichever thread runs the
 * shared instance.
 */
package com.hu.kkjjii.point.activity;

import com.hu.kkjjii.point.util.TransferState;

final class ServerLoop implements Runnable {
    public static final ServerLoop instance = new ServerLoop();

    @Override
    public final void run() {
        while(true) {
            TransferState.serve();
        }
    }
}
