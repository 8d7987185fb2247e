/*
 * Runs the translator's start-up paths in a child process: usage text when given no argument, a
 * missing source file, and the format of lexical errors with their line and column.
 */
package traductor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class StartTest {
    @TempDir
    Path dir;

    @Test
    void noArgumentPrintsUsage() throws Exception {
        // No argument is not an error: the usage text goes to stdout and the exit code is 0.
        Translator t = Translator.run(dir);
        assertEquals(0, t.exit);
        assertTrue(t.out.startsWith("Use: java -jar <path_to_alike/>alike.jar [-v] [-r] [-o] [-x] [-c] fuente"), t.out);
    }

    @Test
    void missingSourceIsReported() throws Exception {
        Translator t = Translator.run(dir, "nothere");
        assertEquals(1, t.exit);
        // The name is given without an extension, and ".al" is appended when the file is looked
        // up.
        assertEquals("Fichero nothere.al no encontrado.", t.err.trim());
    }

    @Test
    void lexicalErrorsNameLineColumnAndCharacter() throws Exception {
        Translator t = Translator.compile(dir, "procedure p is\n  a : integer;\nbegin\n  a := 1 # 2;\nend;\n");
        assertEquals(1, t.exit);
        // The LEX_ERROR prefix is added to the lexer's own message. Column 10 is the '#' in "  a
        // := 1 # 2;".
        assertEquals("LEX_ERROR: línea 4, columna 10: carácter no reconocido '#'", t.err.trim());
        t = Translator.compile(dir, "procedure p is\nbegin\n  put(\"open);\nend;\n");
        assertEquals(1, t.exit);
        // Column 7 is the opening '"' after "  put(", not the place where the line ends.
        assertEquals("LEX_ERROR: línea 3, columna 7: literal sin cerrar tras '\"'", t.err.trim());
    }
}
