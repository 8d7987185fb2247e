package traductor;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.io.UnsupportedEncodingException;

/**
 * The source characters for the TokenManager, one at a time, with one character of lookahead;
 * line and column are those of the last character read.
 */
public class CharStream {
    private final BufferedReader reader;
    /**
     * -2 means nothing is buffered, because read() only returns -1 or a character from 0 upward.
     */
    private int ahead = -2;
    /**
     * Starting at 0 rather than '\n' keeps the first character on startLine.
     */
    private int last = 0;
    int line;
    int column;

    /**
     * A null encoding reads the stream in the platform's encoding.
     */
    public CharStream(InputStream stream, String encoding, int startLine, int startColumn) throws UnsupportedEncodingException {
        reader = new BufferedReader(encoding == null ? new InputStreamReader(stream) : new InputStreamReader(stream, encoding));
        line = startLine;
        // The first read() adds one, so the first character lands on startColumn.
        column = startColumn - 1;
    }

    /**
     * The next character without reading it, or -1 at the end of input.
     */
    int peek() {
        try {
            if (ahead == -2)
                ahead = reader.read();
            return ahead;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /**
     * Reads the next character, or -1 at the end of input, and moves line and column onto it.
     */
    int read() {
        int c = peek();
        ahead = -2;
        // At end of input, line and column stay on the last character read.
        if (c == -1)
            return c;
        // The line advances on the character after '\n', so each '\n' counts as the end of its own
        // line. For "a\nb" from (1,1): a is (1,1), \n is (1,2), b is (2,1).
        if (last == '\n') {
            line++;
            column = 1;
        } else
            column++;
        last = c;
        return c;
    }
}
