package traductor;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Test helper: runs the translator's main in a child java process, in the folder dir, as a user
 * runs it; main calls System.exit and its parser can be built once per JVM.
 */
final class Translator {
    final int exit;
    final String out;
    final String err;

    private Translator(int exit, String out, String err) {
        this.exit = exit;
        this.out = out;
        this.err = err;
    }

    static Translator run(Path dir, String... args) throws Exception {
        List<String> command = new ArrayList<String>(Arrays.asList(
                Paths.get(System.getProperty("java.home"), "bin", "java").toString(),
                "-cp", System.getProperty("java.class.path"), "traductor.alike"));
        command.addAll(Arrays.asList(args));
        Path out = dir.resolve("stdout.txt");
        Path err = dir.resolve("stderr.txt");
        // Output goes to files rather than pipes, so a full pipe cannot stall the child before
        // waitFor returns.
        ProcessBuilder builder = new ProcessBuilder(command).directory(dir.toFile())
                .redirectOutput(out.toFile()).redirectError(err.toFile());
        // The messages are Spanish: a user's UTF-8 locale, whatever the one running the tests.
        builder.environment().put("LC_ALL", "C.UTF-8");
        // waitFor returns the status main passed to System.exit.
        int exit = builder.start().waitFor();
        return new Translator(exit, Files.readString(out), Files.readString(err));
    }

    /** Writes source to dir/prog.al and compiles it as "prog". */
    static Translator compile(Path dir, String source) throws Exception {
        Files.writeString(dir.resolve("prog.al"), source);
        // "prog" is passed without extension, so prog.al is read and prog.pcode is written in dir.
        return run(dir, "prog");
    }
}
