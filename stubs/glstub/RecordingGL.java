// Stand-in for the device's OpenGL ES renderer (not rebuilt here), used when the
// game runs under Robolectric: it draws nothing, only records which GL calls were made.
package glstub;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.Map;
import javax.microedition.khronos.opengles.GL10;

public final class RecordingGL implements InvocationHandler {
    private final Map<String, Integer> counts = new HashMap<>();
    private int nextTexture = 1;

    public static GL10 create() {
        return (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(),
                new Class<?>[] {GL10.class}, new RecordingGL());
    }

    public static RecordingGL of(GL10 gl) { return (RecordingGL) Proxy.getInvocationHandler(gl); }

    public synchronized int count(String method) { return counts.getOrDefault(method, 0); }

    @Override
    public synchronized Object invoke(Object proxy, Method m, Object[] args) {
        String name = m.getName();
        if (m.getDeclaringClass() == Object.class) {
            if (name.equals("equals")) return proxy == args[0];
            if (name.equals("hashCode")) return System.identityHashCode(proxy);
            return "RecordingGL";
        }
        counts.merge(name, 1, Integer::sum);
        if (name.equals("glGenTextures") && args.length == 3 && args[1] instanceof int[]) {
            int n = (Integer) args[0], off = (Integer) args[2];
            int[] ids = (int[]) args[1];
            for (int i = 0; i < n; i++) ids[off + i] = nextTexture++;
        }
        Class<?> r = m.getReturnType();
        if (r == boolean.class) return false;
        if (r == int.class) return 0;
        if (r == long.class) return 0L;
        if (r == float.class) return 0f;
        if (r == double.class) return 0d;
        if (r == short.class) return (short) 0;
        if (r == byte.class) return (byte) 0;
        if (r == char.class) return (char) 0;
        return null;
    }
}
