package app.output;

/**
 * The Document's static mode decides whether Comment items appear in its output.
 */
public enum OutputMode {
    PLAIN, // Estilo de salida normal, "texto plano"
    XML; // Estilo de salida de tipo XML
}
