/*
 * Stand-in for the device's OpenGL ES, which Robolectric doesn't have: a GL10 for the start and the
 * tests to play the GL thread with. glGenTextures hands out new names, glGetIntegerv answers 2048
 * for GL_MAX_TEXTURE_SIZE, glGetError answers 0, and the texture bound last is remembered; every
 * other call does nothing.
 */
package host;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

import javax.microedition.khronos.opengles.GL10;

public class StandInGL implements InvocationHandler {
	private int lastName = 0;
	public int boundTexture = 0;

	public static GL10 create() {
		return (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class<?>[] { GL10.class },
				new StandInGL());
	}

	public static StandInGL of(GL10 gl) {
		return (StandInGL) Proxy.getInvocationHandler(gl);
	}

	@Override
	public Object invoke(Object proxy, Method method, Object[] args) {
		switch (method.getName()) {
		case "glGenTextures":
			if (args[1] instanceof int[]) {
				for (int i = 0; i < (Integer) args[0]; i++) {
					((int[]) args[1])[(Integer) args[2] + i] = ++lastName;
				}
			}
			return null;
		case "glGetIntegerv":
			if ((Integer) args[0] == GL10.GL_MAX_TEXTURE_SIZE && args[1] instanceof int[]) {
				((int[]) args[1])[(Integer) args[2]] = 2048;
			}
			return null;
		case "glBindTexture":
			boundTexture = (Integer) args[1];
			return null;
		case "toString":
			return "StandInGL";
		case "hashCode":
			return System.identityHashCode(proxy);
		case "equals":
			return proxy == args[0];
		default:
			Class<?> type = method.getReturnType();
			return (type == boolean.class) ? (Object) false : (type == int.class) ? (Object) 0
					: (type == float.class) ? (Object) 0f : null;
		}
	}
}
