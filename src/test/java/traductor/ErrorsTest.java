/*
 * Feeds small programs with one semantic or syntax error each through the translator in a child
 * process and checks the exit code and the exact Spanish message on stderr. It also checks that
 * semantic errors suppress code generation, while a function that may not reach a return draws
 * only a warning.
 */
package traductor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ErrorsTest {
    /**
     * Shared declarations: u has the same length as v but different bounds. In p, y is by
     * reference and w is a by-value array with v's bounds, so each call case below breaks exactly
     * one parameter rule.
     */
    private static final String DECLARATIONS = String.join("\n",
            "  a : integer; b : boolean; c : character; v : array (1..3) of integer; u : array (0..2) of integer;",
            "  procedure p (x : integer; y : ref integer; w : array (1..3) of integer) is begin null; end;",
            "  function f (n : integer) return integer is begin return n; end;", "");

    @TempDir
    Path dir;

    private Translator compile(String declarations, String statements) throws Exception {
        return Translator.compile(dir, "procedure t is\n" + declarations + "begin\n" + statements + "\nend;\n");
    }

    /** Each case is {declarations, statements, message}: the program must fail with that message. */
    private void assertSemanticErrors(String[][] cases) throws Exception {
        for (String[] c : cases) {
            Translator t = compile(c[0], c[1]);
            assertEquals(1, t.exit, c[1]);
            // The "'. " prefix pins the message right after the quoted symbol, as in "Símbolo:
            // 'a'. El símbolo ya está definido.".
            assertTrue(t.err.contains("'. " + c[2]), c[1] + " should report " + c[2] + ":\n" + t.err);
        }
    }

    @Test
    void semanticErrorsStopCodeGeneration() throws Exception {
        Translator t = compile("  a, a : integer;\n", "  a := 1;\n  q := a;");
        assertEquals(1, t.exit);
        assertTrue(t.err.contains("Error semántico (2,6): Símbolo: 'a'. El símbolo ya está definido.\n"), t.err);
        // Both errors are listed, so checking continues after the first semantic error.
        assertTrue(t.err.contains("Error semántico (5,3): Símbolo: 'q'. El símbolo no está definido.\n"), t.err);
        // The closing line follows every semantic error, and nothing is written to stdout or
        // prog.pcode.
        assertTrue(t.err.endsWith("Detectados errores semánticos. No se genera código.\n"), t.err);
        assertEquals("", t.out);
        assertFalse(Files.exists(dir.resolve("prog.pcode")));
    }

    @Test
    void syntaxErrorShowsPositionAndExpectedTokens() throws Exception {
        // "then" is missing. The expected list also holds the binary operators, because the
        // condition "x > 0" could still go on at 'put'.
        Translator t = compile("  x : integer;\n", "  if x > 0 put(x); end if;");
        assertEquals(1, t.exit);
        assertTrue(t.err.contains("Syntax error (4,10): Current symbol: 'put' \n"
                + "Expected tokens: \"then\" \"+\" \"-\" \"*\" \"/\" \"mod\" \"and\" \"or\" \n"), t.err);
    }

    @Test
    void typesInAssignmentsAndOperators() throws Exception {
        // Each case breaks one typing rule. Whole arrays are neither assignable with ':=' nor
        // comparable with '='.
        assertSemanticErrors(new String[][] {
            {DECLARATIONS, "a := b;", "Partes izda. y dcha. de asignación deben ser del mismo tipo"},
            {DECLARATIONS, "v := 1;", "La parte izda. de una asignación debe ser una variable escalar o componente de vector"},
            {DECLARATIONS, "if a then null; end if;", "La guarda de un 'if' o 'elsif' debe ser de tipo 'boolean'"},
            {DECLARATIONS, "while c loop null; end loop;", "La guarda de un 'while' debe ser de tipo 'boolean'"},
            {DECLARATIONS, "b := b or a;", "Ambos operandos han de ser 'boolean'"},
            {DECLARATIONS, "b := not a;", "'not' requiere operando de tipo 'boolean'"},
            {DECLARATIONS, "b := a < c;", "Ambos operandos han de ser del mismo tipo"},
            {DECLARATIONS, "b := v = v;", "Solo se pueden comparar expresiones escalares"},
            {DECLARATIONS, "a := a - b;", "Ambos operandos han de ser 'integer'"},
            {DECLARATIONS, "a := c mod 2;", "Ambos operandos han de ser 'integer'"},
            {DECLARATIONS, "a := -c;", "'+/-' unario requiere un operando 'integer'"},
            {DECLARATIONS, "c := int2char(c);", "'int2char' requiere una expresión 'integer'"},
            {DECLARATIONS, "a := char2int(a);", "'char2int' requiere una expresión 'character'"},
        });
    }

    @Test
    void callsAndParameters() throws Exception {
        // "a := f" counts as a call with zero arguments. Passing the scalar a where w expects an
        // array reports the reference message, although w is by value. u is rejected for w despite
        // having the same length as v.
        assertSemanticErrors(new String[][] {
            {DECLARATIONS, "p(1, a);", "Diferente número de parámetros reales y formales"},
            {DECLARATIONS, "a := f;", "Diferente número de parámetros reales y formales"},
            {DECLARATIONS, "p(b, a, v);", "'x': Incompatibilidad de tipos entre parámetro formal y real"},
            {DECLARATIONS, "p(1, a + 1, v);", "'y': Parámetro real incompatible con paso por referencia"},
            {DECLARATIONS, "p(1, a, u);", "'w': El parámetro real tiene que ser un vector compatible con el formal"},
            {DECLARATIONS, "p(1, a, a);", "'w': Parámetro real incompatible con paso por referencia"},
            {DECLARATIONS, "a := f(c);", "'n': Incompatibilidad de tipos entre parámetro formal y real"},
            {DECLARATIONS, "a := p;", "Un procedimiento no devuelve un dato"},
            {DECLARATIONS, "a;", "'a' no es un procedimiento"},
            {DECLARATIONS, "get(f);", "Una función no es asignable"},
            {DECLARATIONS, "get(p);", "Un procedimiento no es asignable"},
        });
    }

    @Test
    void arrays() throws Exception {
        // The same misuse of a selector gives different messages in an expression, as an
        // assignment target and inside get. A lower bound above the upper one, 3..1, is rejected
        // at the declaration.
        assertSemanticErrors(new String[][] {
            {"  z : array (3..1) of integer;\n", "null;", "Error en declaración de array: rango de índices incorrecto"},
            {DECLARATIONS, "a := v(b);", "El selector de un array debe ser de tipo 'integer'"},
            {DECLARATIONS, "a := v(1, 2);", "Solo manejamos arrays con una dimensión"},
            {DECLARATIONS, "v(c) := 1;", "El selector de un array debe ser de tipo 'integer'"},
            {DECLARATIONS, "v(1, 2) := 1;", "Solo se permite una expresión para seleccionar una componente del array"},
            {DECLARATIONS, "v(1) := c;", "Partes izda. y dcha. de asignación deben ser del mismo tipo"},
            {DECLARATIONS, "get(v(b));", "El selector de un array debe ser 'integer'"},
            {DECLARATIONS, "get(v);", "Un array requiere selector de componente"},
            {DECLARATIONS, "a := a(1);", "Un escalar no tiene componentes"},
            {DECLARATIONS, "a(1) := 1;", "No es un vector, pero se usa como tal"},
            {DECLARATIONS, "get(a(1));", "No es un vector, pero se usa como tal"},
        });
        // A bound beyond int range is not compiled, and says so.
        Translator t = compile("  z : array (1..99999999999) of integer;\n", "null;");
        assertEquals(1, t.exit);
        assertTrue(t.err.contains("99999999999"), t.err);
    }

    @Test
    void returnAndMissingReturnWarning() throws Exception {
        // "return" is rejected both in the main procedure and in a nested procedure. The expected
        // text ends with a stray quote, exactly as the message reads.
        assertSemanticErrors(new String[][] {
            {"", "return 1;", "La instrucción 'return' solo es admisible dentro de una función'"},
            {"  procedure q is begin return 1; end;\n", "q;", "La instrucción 'return' solo es admisible dentro de una función'"},
            {"  function g return integer is begin return true; end;\n", "put(g);",
                "La exp. del return debe ser del mismo tipo que la función 'g'"},
        });
        String warning = "Es posible que la función no alcance ningún 'return'";
        // Each body has a path that ends without a return: an if without else, a loop whose body
        // may not run, or an elsif branch that only calls put.
        String[] mayNotReturn = {
            "begin if k > 0 then return 1; end if;",
            "begin while k > 0 loop return 1; end loop;",
            "begin if k > 0 then return 1; elsif k < 0 then put(k); else return 0; end if;",
            "begin if k > 0 then return 1; elsif k < 0 then return 2; elsif k = 0 then put(k); else return 0; end if;",
        };
        for (String body : mayNotReturn) {
            Translator t = compile("  function g (k : integer) return integer is\n  " + body + "\n  end;\n", "put(g(1));");
            assertEquals(0, t.exit, body + "\n" + t.err);
            assertTrue(t.err.contains("Aviso: (4,6): Símbolo: ';'. " + warning), body + "\n" + t.err);
            assertTrue(Files.readString(dir.resolve("prog.pcode")).contains("function integer g(val integer k) is\n"));
        }
        // Every branch returns, including the else, so no warning is expected.
        Translator t = compile("  function g (k : integer) return integer is\n"
                + "  begin if k > 0 then return 1; elsif k < 0 then return 2; else return 0; end if;\n  end;\n", "put(g(1));");
        assertEquals(0, t.exit, t.err);
        assertFalse(t.err.contains(warning), t.err);
    }
}
