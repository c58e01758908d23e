package com.seltevan.mod;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

import net.minecraft.client.main.Main;

/** Plays typed lines in a fresh stand-in game (the start command's host) and keeps what the game answered. */
final class Scene {

    private final String out;

    private Scene(String out) {
        this.out = out;
    }

    static Scene play(String... lines) {
        return started(List.of(), lines);
    }

    /** As play, with start arguments besides the mixin config (e.g. --hardcore). */
    static Scene started(List<String> args, String... lines) {
        // The final newline lets the last line be read as complete.
        byte[] in = (String.join("\n", lines) + "\n").getBytes(StandardCharsets.UTF_8);
        return run(args, buf -> new ByteArrayInputStream(in));
    }

    /** As a player reads and types: each next line is worked out from what the game printed so far (null ends). */
    static Scene live(List<String> args, Function<String, String> next) {
        // The game's output buffer is handed in so each next line can be worked out from what has
        // been printed so far.
        return run(args, buf -> new InputStream() {
            private byte[] line = new byte[0];
            private int at;

            @Override
            public int read() {
                byte[] one = new byte[1];
                // Masking with 0xff keeps a byte of 0xFF from reading as -1, which means end of
                // input.
                return read(one, 0, 1) < 0 ? -1 : one[0] & 0xff;
            }

            @Override
            public int read(byte[] b, int off, int len) {
                // The next line is asked for only once every byte of the current one is consumed.
                if (at == line.length) { // the game has handled every line so far and waits for the next
                    String l = next.apply(buf.toString(StandardCharsets.UTF_8));
                    if (l == null) return -1;
                    line = (l + "\n").getBytes(StandardCharsets.UTF_8);
                    at = 0;
                }
                // A read may take part of a line; the rest stays for later reads.
                int n = Math.min(len, line.length - at);
                System.arraycopy(line, at, b, off, n);
                at += n;
                return n;
            }
        });
    }

    private static Scene run(List<String> args, Function<ByteArrayOutputStream, InputStream> input) {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        // Autoflush puts printed text into buf before the next line is asked for.
        PrintStream print = new PrintStream(buf, true, StandardCharsets.UTF_8);
        // The mixin config always comes first; the caller's arguments follow it.
        List<String> all = new ArrayList<>(List.of("--mixin.config", "seltevan.mixins.json"));
        all.addAll(args);
        try {
            Main.run(input.apply(buf), print, all.toArray(new String[0]));
        } catch (RuntimeException | Error e) {
            // Every throwable in the cause chain gets its own line, so the root cause shows in the
            // output.
            for (Throwable t = e; t != null; t = t.getCause()) {
                print.println("error: the game ended with " + t); // kept in the output; the asserts decide
            }
        }
        return new Scene(buf.toString(StandardCharsets.UTF_8));
    }

    /** What the game printed after the n-th (0 = first) echo of this line, up to the next line's echo. */
    String after(String line, int n) {
        String echo = "> " + line + "\n";
        int at = -1;
        for (int i = 0; i <= n; i++) {
            // Searching from at + 1 finds the next echo each time; for n = 0 the search starts at
            // index 0.
            at = out.indexOf(echo, at + 1);
            if (at < 0) throw new AssertionError("line not echoed: " + line + "\n" + out);
        }
        int from = at + echo.length();
        // Searching from the echo's own newline finds an empty answer. For "> a\n> b\n" the search
        // gives to = 3 and the substring (4, 4) is "". The to + 1 keeps the answer's last newline,
        // which checks such as "| 50\n" rely on.
        int to = out.indexOf("\n> ", from - 1);
        return to < 0 ? out.substring(from) : out.substring(from, to + 1);
    }

    String after(String line) {
        return after(line, 0);
    }

    /** Fails unless what the game printed after this line holds every part. */
    Scene has(String line, String... parts) {
        // Only the first echo of the line is read.
        String answer = after(line);
        for (String part : parts) {
            if (!answer.contains(part)) throw new AssertionError("after \"" + line + "\" expected \"" + part + "\"\n" + out);
        }
        return this;
    }

    /** Fails if what the game printed after this line holds the part. */
    Scene lacks(String line, String part) {
        if (after(line).contains(part)) throw new AssertionError("after \"" + line + "\" did not expect \"" + part + "\"\n" + out);
        return this;
    }

    /** The whole output, for messages that may come on any line of the scene. */
    String all() {
        return out;
    }

    @Override
    public String toString() {
        return out;
    }
}
