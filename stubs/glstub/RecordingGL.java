// Stand-in for the device's OpenGL ES renderer (not rebuilt here), used when the
// game runs under Robolectric: it draws nothing, only records which GL calls were made, the
// arguments of the last of each, and how near (the modelview's z) anything was drawn.
package glstub;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayDeque;
import java.util.HashMap;
import java.util.Map;
import javax.microedition.khronos.opengles.GL10;

public final class RecordingGL implements InvocationHandler {
    private final Map<String, Integer> counts = new HashMap<>();
    private final Map<String, Object[]> last = new HashMap<>();
    private final ArrayDeque<Float> pushed = new ArrayDeque<>();
    private float depth, nearestDrawn;
    private int nextTexture = 1;

    public static GL10 create() {
        return (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(),
                new Class<?>[] {GL10.class}, new RecordingGL());
    }

    public static RecordingGL of(GL10 gl) { return (RecordingGL) Proxy.getInvocationHandler(gl); }

    public synchronized int count(String method) { return counts.getOrDefault(method, 0); }

    public synchronized Object[] last(String method) { return last.get(method); }

    /** The largest z the modelview's translations reached at a draw call. */
    public synchronized float nearestDrawn() { return nearestDrawn; }

    @Override
    public synchronized Object invoke(Object proxy, Method m, Object[] args) {
        String name = m.getName();
        if (m.getDeclaringClass() == Object.class) {
            if (name.equals("equals")) return proxy == args[0];
            if (name.equals("hashCode")) return System.identityHashCode(proxy);
            return "RecordingGL";
        }
        counts.merge(name, 1, Integer::sum);
        last.put(name, args);
        switch (name) {
            case "glLoadIdentity": depth = 0; break;
            case "glPushMatrix": pushed.push(depth); break;
            case "glPopMatrix": if (!pushed.isEmpty()) depth = pushed.pop(); break;
            case "glTranslatef": depth += (Float) args[2]; break;
            case "glDrawArrays": nearestDrawn = Math.max(nearestDrawn, depth); break;
            default: break;
        }
        // Texture names in this stub are counted up from 1 and are never freed by
        // glDeleteTextures, whereas OpenGL ES hands out any unused name and reuses deleted ones.
        if (name.equals("glGenTextures") && args.length == 3 && args[1] instanceof int[]) {
            int n = (Integer) args[0], off = (Integer) args[2];
            int[] ids = (int[]) args[1];
            for (int i = 0; i < n; i++) ids[off + i] = nextTexture++;
        }
        // Every GL query returns zero, false or null here and fills no arrays, so glGetString
        // gives null and glGetIntegerv leaves its array unchanged, unlike a real driver.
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
