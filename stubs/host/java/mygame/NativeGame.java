package mygame;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the native game (the C++ side, libMyGame, not rebuilt here). The shadows beside
 * this class implement the bridges' native methods: each call is kept here, in order, as
 * "name(arg, arg)", where the tests and the start read it.
 */
public class NativeGame {

    public static final List<String> calls = new ArrayList<>();

    /** The game's answer to shouldStartLoading; it lets pages load unless a test says otherwise. */
    public static boolean allowLoading = true;

    static void record(String name, Object... args) {
        StringBuilder call = new StringBuilder(name).append('(');
        for (int i = 0; i < args.length; i++) {
            call.append(i == 0 ? "" : ", ").append(args[i]);
        }
        calls.add(call.append(')').toString());
    }
}
