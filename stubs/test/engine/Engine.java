package engine;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the game's native engine, which is not part of this project. Every native method
 * of the project is shadowed (see robolectric.properties) to call {@link #record}, so a run or a
 * test reads what the engine received, in order. Values that the engine hands to Java are put in
 * {@link #values} by the run.
 */
public final class Engine {
    public static final List<Call> calls = Collections.synchronizedList(new ArrayList<Call>());
    public static final Map<String, Object> values = new ConcurrentHashMap<String, Object>();

    public static final class Call {
        public final String name;
        public final List<Object> args;

        Call(String name, Object[] args) {
            this.name = name;
            this.args = Arrays.asList(args);
        }

        @Override
        public String toString() {
            StringBuilder sb = new StringBuilder(name).append('(');
            for (int i = 0; i < args.size(); i++) {
                sb.append(i == 0 ? "" : ", ").append(args.get(i));
            }
            return sb.append(')').toString();
        }
    }

    private Engine() {
    }

    public static void record(String name, Object... args) {
        Call call = new Call(name, args);
        calls.add(call);
        System.out.println("[engine] " + call);
    }

    /** The calls received so far, as "name(arg, arg)" lines. */
    public static List<String> lines() {
        List<String> out = new ArrayList<String>();
        synchronized (calls) {
            for (Call c : calls) {
                out.add(c.toString());
            }
        }
        return out;
    }

    /** The arguments of the last call with that name, or null. */
    public static List<Object> last(String name) {
        synchronized (calls) {
            for (int i = calls.size() - 1; i >= 0; i--) {
                if (calls.get(i).name.equals(name)) {
                    return calls.get(i).args;
                }
            }
        }
        return null;
    }

    @SuppressWarnings("unchecked")
    public static <T> T value(String key, T fallback) {
        Object v = values.get(key);
        return v == null ? fallback : (T) v;
    }

    public static void reset() {
        calls.clear();
        values.clear();
    }
}
