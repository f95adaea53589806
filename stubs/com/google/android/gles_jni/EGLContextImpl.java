/*
 * Stand-in for android-all's com.google.android.gles_jni.EGLContextImpl, whose getGL() builds the
 * native GLImpl that cannot load on the host JVM. Made by the EGLImpl stand-in; its GL is the
 * host GL stand-in (com.dravitor.corrupting.host.HostGL20).
 */
package com.google.android.gles_jni;

import com.dravitor.corrupting.host.HostGL20;

import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.opengles.GL;

public class EGLContextImpl extends EGLContext {

    long mEGLContext;
    private GL mGLContext;

    public EGLContextImpl(long ctx) {
        mEGLContext = ctx;
    }

    @Override
    public synchronized GL getGL() {
        if (mGLContext == null) mGLContext = HostGL20.gl10();
        return mGLContext;
    }
}
