// Part of the stand-in for the Google Play services host APK (maps renderer and fused location service), which is not
// on this machine: builds the host-side objects behind the client library's binder interfaces (the client takes them
// through queryLocalInterface, so no Parcel is involved) and calls the listener wrappers the client hands over.
package playservices;

import android.os.Handler;
import android.os.Looper;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

final class Proxies {
    interface Host {
        Object handle(Method m, Object[] args) throws Exception;
    }

    /** An object of the client's interface {@code type}; methods {@code host} does not answer fail loudly. */
    static Object of(Class<?> type, String what, Host host) {
        return Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (self, m, a) -> {
            Object[] args = a == null ? new Object[0] : a;
            if (m.getDeclaringClass() == Object.class) {
                switch (m.getName()) {
                    case "equals": return self == args[0];
                    case "hashCode": return System.identityHashCode(self);
                    default: return "Play services stand-in: " + what;
                }
            }
            // asBinder always gives null here, whereas a real binder interface object returns its
            // IBinder; this works only because the client takes these objects through
            // queryLocalInterface.
            if (m.getName().equals("asBinder") && args.length == 0) {
                return null;
            }
            return host.handle(m, args);
        });
    }

    static UnsupportedOperationException unsupported(String what, Method m) {
        return new UnsupportedOperationException("Play services stand-in: " + what + "." + m.getName() + " is not provided");
    }

    /** Calls method {@code name} (null: the only method) of interface {@code type} on a listener from the client. */
    static Object call(Object target, Class<?> type, String name, Object... args) {
        Method found = null;
        for (Method m : type.getDeclaredMethods()) {
            if ((name == null || m.getName().equals(name)) && m.getParameterCount() == args.length) {
                if (found != null) {
                    throw new IllegalStateException("Play services stand-in: " + type.getName() + " has several " + name);
                }
                found = m;
            }
        }
        if (found == null) {
            throw Pinned.changed(new NoSuchMethodException(type.getName() + "." + name));
        }
        try {
            return found.invoke(target, args);
        } catch (InvocationTargetException e) {
            if (e.getCause() instanceof RuntimeException) {
                throw (RuntimeException) e.getCause();
            }
            if (e.getCause() instanceof Error) {
                throw (Error) e.getCause();
            }
            throw new IllegalStateException(e.getCause());
        } catch (IllegalAccessException e) {
            throw Pinned.changed(e);
        }
    }

    /** As the host's own threads do, hands work to the app's main thread. */
    static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    private Proxies() {
    }
}
