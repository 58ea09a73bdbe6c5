/*
 * Stand-in for the device's OpenGL ES 1.x driver, which this host (Robolectric) does not have: a GL10 that
 * draws nothing. It hands out texture names from glGenTextures and answers every other call with the type's
 * default value.
 */
package standin.gl;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

import javax.microedition.khronos.opengles.GL10;

public final class NullGL {
	private NullGL() {
	}

	public static GL10 create() {
		return (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class<?>[] { GL10.class },
				new InvocationHandler() {
					private int lastName;

					@Override
					public Object invoke(Object proxy, Method method, Object[] args) {
						if (method.getName().equals("equals")) return proxy == args[0];
						if (method.getName().equals("glGenTextures")) {
							int[] names = (int[]) args[1];
							for (int i = 0; i < (Integer) args[0]; i++)
								names[(Integer) args[2] + i] = ++lastName;
						}
						Class<?> type = method.getReturnType();
						if (type == int.class) return 0;
						if (type == boolean.class) return false;
						if (type == String.class) return "";
						return null;
					}
				});
	}
}
