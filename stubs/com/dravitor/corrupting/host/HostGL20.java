/*
 * Stand-in for the GPU's OpenGL ES 2.0 (libGDX's GL20, and the GL10 that the renderer callbacks
 * receive), for running the libGDX laser screen under Robolectric, whose GLES20 answers every
 * call with zero. It reports the version, compiles and links every shader and program, reports
 * no active attributes or uniforms, hands out fresh ids from glGen and glCreate, and draws
 * nothing: glReadPixels leaves the buffer as it is. Every other call does nothing and returns
 * zero or false.
 */
package com.dravitor.corrupting.host;

import com.badlogic.gdx.graphics.GL20;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.nio.IntBuffer;
import java.util.concurrent.atomic.AtomicInteger;

import javax.microedition.khronos.opengles.GL10;

public class HostGL20 implements InvocationHandler {

    public static final String VERSION = "OpenGL ES 2.0 host stand-in";

    private final AtomicInteger mNextId = new AtomicInteger(1);

    public static GL20 gl20() {
        return (GL20) Proxy.newProxyInstance(GL20.class.getClassLoader(), new Class<?>[]{GL20.class}, new HostGL20());
    }

    public static GL10 gl10() {
        return (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class<?>[]{GL10.class}, new HostGL20());
    }

    @Override
    public Object invoke(Object proxy, Method method, Object[] args) {
        String name = method.getName();
        switch (name) {
            case "toString":
                return VERSION;
            case "hashCode":
                return System.identityHashCode(proxy);
            case "equals":
                return proxy == args[0];
            case "glGetString":
                return (Integer) args[0] == GL20.GL_VERSION ? VERSION : "";
            case "glGetShaderInfoLog":
            case "glGetProgramInfoLog":
                return "";
            case "glGetShaderiv":
            case "glGetProgramiv":
                // Compile and link status always read 1 here, and every other parameter reads 0. A
                // real GL driver reports whether the shader actually compiled and the program
                // linked.
                int pname = (Integer) args[1];
                ((IntBuffer) args[2]).put(0, pname == GL20.GL_COMPILE_STATUS || pname == GL20.GL_LINK_STATUS ? 1 : 0);
                return null;
            case "glGenTexture":
            case "glGenBuffer":
            case "glGenFramebuffer":
            case "glGenRenderbuffer":
            case "glCreateShader":
            case "glCreateProgram":
                return mNextId.getAndIncrement();
            case "glGenTextures":
            case "glGenBuffers":
            case "glGenFramebuffers":
            case "glGenRenderbuffers":
                for (int i = 0; i < (Integer) args[0]; i++) {
                    if (args[1] instanceof int[]) ((int[]) args[1])[(Integer) args[2] + i] = mNextId.getAndIncrement();
                    else ((IntBuffer) args[1]).put(((IntBuffer) args[1]).position() + i, mNextId.getAndIncrement());
                }
                return null;
            default:
                Class<?> type = method.getReturnType();
                if (type == boolean.class) return false;
                if (type == int.class) return 0;
                if (type == float.class) return 0f;
                if (type == long.class) return 0L;
                return null;
        }
    }
}
