/*
 * Stand-in for the GPU driver's EGL bridge (android-all's com.google.android.gles_jni.EGLImpl,
 * whose methods are native and cannot load on the host JVM). Compiled ahead of android-all, so
 * EGLContext.getEGL() hands out this class when libGDX checks for OpenGL ES 2.0 under Robolectric.
 * It reports one config, creates plain display, surface and context objects and keeps track of
 * the current ones; there is no GPU behind it.
 */
package com.google.android.gles_jni;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;

/**
 * Answers EGL calls with no driver behind them. eglChooseConfig and eglGetConfigs give the one
 * shared config whatever attributes are asked, where real EGL filters configs by them.
 * eglGetConfigAttrib, eglQuerySurface and eglQueryContext return true but leave the value array
 * unwritten, where real EGL fills it. eglGetError always reports EGL_SUCCESS, and eglQueryString
 * answers only EGL_VERSION, giving an empty string for vendor, extensions and every other name.
 */
public class EGLImpl implements EGL10 {

    private static long sNextHandle = 1;

    private final EGLDisplay mDisplay = new EGLDisplay() { };
    private final EGLConfig mConfig = new EGLConfig() { };
    private EGLContext mCurrentContext = EGL_NO_CONTEXT;
    private EGLDisplay mCurrentDisplay = EGL_NO_DISPLAY;
    private EGLSurface mCurrentDraw = EGL_NO_SURFACE, mCurrentRead = EGL_NO_SURFACE;

    public synchronized boolean eglChooseConfig(EGLDisplay display, int[] attribList, EGLConfig[] configs, int configSize, int[] numConfig) {
        if (configs != null && configSize > 0) configs[0] = mConfig;
        if (numConfig != null) numConfig[0] = 1;
        return true;
    }

    public boolean eglCopyBuffers(EGLDisplay display, EGLSurface surface, Object nativePixmap) {
        return true;
    }

    public synchronized EGLContext eglCreateContext(EGLDisplay display, EGLConfig config, EGLContext shareContext, int[] attribList) {
        return new EGLContextImpl(sNextHandle++);
    }

    public EGLSurface eglCreatePbufferSurface(EGLDisplay display, EGLConfig config, int[] attribList) {
        return new EGLSurface() { };
    }

    public EGLSurface eglCreatePixmapSurface(EGLDisplay display, EGLConfig config, Object nativePixmap, int[] attribList) {
        return new EGLSurface() { };
    }

    public EGLSurface eglCreateWindowSurface(EGLDisplay display, EGLConfig config, Object nativeWindow, int[] attribList) {
        return new EGLSurface() { };
    }

    public boolean eglDestroyContext(EGLDisplay display, EGLContext context) {
        return true;
    }

    public boolean eglDestroySurface(EGLDisplay display, EGLSurface surface) {
        return true;
    }

    public boolean eglGetConfigAttrib(EGLDisplay display, EGLConfig config, int attribute, int[] value) {
        return true;
    }

    public boolean eglGetConfigs(EGLDisplay display, EGLConfig[] configs, int configSize, int[] numConfig) {
        return eglChooseConfig(display, null, configs, configSize, numConfig);
    }

    public synchronized EGLContext eglGetCurrentContext() {
        return mCurrentContext;
    }

    public synchronized EGLDisplay eglGetCurrentDisplay() {
        return mCurrentDisplay;
    }

    public synchronized EGLSurface eglGetCurrentSurface(int readdraw) {
        return readdraw == EGL_READ ? mCurrentRead : mCurrentDraw;
    }

    public EGLDisplay eglGetDisplay(Object nativeDisplay) {
        return mDisplay;
    }

    public int eglGetError() {
        return EGL_SUCCESS;
    }

    public boolean eglInitialize(EGLDisplay display, int[] majorMinor) {
        if (majorMinor != null && majorMinor.length >= 2) {
            majorMinor[0] = 1;
            majorMinor[1] = 4;
        }
        return true;
    }

    public synchronized boolean eglMakeCurrent(EGLDisplay display, EGLSurface draw, EGLSurface read, EGLContext context) {
        mCurrentDisplay = display;
        mCurrentDraw = draw;
        mCurrentRead = read;
        mCurrentContext = context;
        return true;
    }

    public boolean eglQueryContext(EGLDisplay display, EGLContext context, int attribute, int[] value) {
        return true;
    }

    public String eglQueryString(EGLDisplay display, int name) {
        return name == EGL_VERSION ? "1.4" : "";
    }

    public boolean eglQuerySurface(EGLDisplay display, EGLSurface surface, int attribute, int[] value) {
        return true;
    }

    public synchronized boolean eglReleaseThread() {
        mCurrentContext = EGL_NO_CONTEXT;
        mCurrentDisplay = EGL_NO_DISPLAY;
        mCurrentDraw = mCurrentRead = EGL_NO_SURFACE;
        return true;
    }

    public boolean eglSwapBuffers(EGLDisplay display, EGLSurface surface) {
        return true;
    }

    public boolean eglTerminate(EGLDisplay display) {
        return true;
    }

    public boolean eglWaitGL() {
        return true;
    }

    public boolean eglWaitNative(int engine, Object bindTarget) {
        return true;
    }
}
