/*
 * Compiles one program that touches most constructs of alike, with the -v option. It checks that
 * the run exits 0, reports the output file, deletes a stale prog.adac and writes prog.pcode
 * containing the expected translated fragments.
 */
package traductor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class CompileTest {
    @TempDir
    Path dir;

    @Test
    void correctProgramIsTranslatedAndHandedToAdaccomp() throws Exception {
        // The source mixes letter case ("Procedure", "I"), uses negative array bounds, a ref array
        // parameter, nested calls, elsif/else and a "--" comment, so each one is exercised in a
        // single run.
        Files.writeString(dir.resolve("prog.al"), String.join("\n",
                "Procedure Prog is -- keywords and names in any case",
                "  v : array (-2..3) of integer;",
                "  i : Integer; ok : boolean; c : character;",
                "  function f (k : integer) return integer is",
                "  begin return k * 2; end;",
                "  procedure p (x : integer; y : ref integer; w : ref array (-2..3) of integer) is",
                "  begin y := x mod 3; w(0) := y; end;",
                "begin",
                "  I := -1; get(i, v(i)); p(f(i), i, v); ok := not (i /= 0) and true;",
                "  c := int2char(char2int('a') + 1); put(\"t\", c); put_line; put_line(v(i)); skip_line;",
                "  if i > 0 then null; elsif i < 0 then i := 1; else exit; end if;",
                "  while ok or false loop ok := false; end loop;",
                "end;", ""));
        Files.writeString(dir.resolve("prog.adac"), "stale");
        Translator t = Translator.run(dir, "-v", "prog");
        assertEquals(0, t.exit, t.err);
        assertEquals("Generado 'prog.pcode'", t.out.trim());
        // The -v option passed here reappears in the header checked below.
        assertTrue(Files.notExists(dir.resolve("prog.adac")));
        String pcode = Files.readString(dir.resolve("prog.pcode"));
        assertTrue(pcode.startsWith("-- salida del sustituto de adaccomp, no es P-code; opciones: -v\n"), pcode);
        // Each fragment must appear verbatim. Names come out lowercased, "/=" becomes "<>", and an
        // index is shifted by the lower bound: bounds -2..3 give size 3-(-2)+1 = 6, and v(i)
        // becomes v[i - (-2)].
        for (String line : new String[] {
                "procedure prog is \n integer v[6];\n integer i;\n boolean ok;\n character c;\n",
                "function integer f(val integer k) is\nbegin\n return k * 2;\nend\n",
                "procedure  p(val integer x;ref integer y;ref integer w[6]) is\nbegin\ny := x mod 3;\nw[0 - (-2)] := y;\nend\n",
                "i :=  - 1;\nget(i,v[i - (-2)]);\np(f(i),i,v);\nok := not (((i <> 0))) and true;\n",
                "c := int2char(char2int('a') + 1);\nput(\"t\",c);\nput_line();\nput_line(v[i - (-2)]);\nskip_line();\n",
                "if ((i > 0)) then\nelse if ((i < 0)) then\ni := 1;\nelse\nexit();\nend\nend\n",
                "while (ok or false) do\nok := false;\nend\nend\n" })
            assertTrue(pcode.contains(line), line + "\nnot in:\n" + pcode);
    }
}
