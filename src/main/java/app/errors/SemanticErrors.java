package app.errors;

import traductor.Token;

// Esta clase es para manejar los errores semánticos.

public final class SemanticErrors {

    /* Atributos */
    private static int errorCount   = 0;        
    private static int warningCount = 0;
    
    /* Métodos */
    public static void reportDuplicate(Token token) {
        // Every report goes to System.err and adds one to a static count shared by the whole run;
        // warnings count separately and do not raise getErrorCount.
        errorCount += 1; // Aumentamos un 1 el contador de errores.
        
        System.err.println("----------------------------------------");
        System.err.println("Error semántico ("+token.line+","+token.column+"): Símbolo: '"+token.text+"'. El símbolo ya está definido.");
    }
    
    public static void reportUndefined(Token token) {
        errorCount += 1; // Aumentamos un 1 el contador de errores.
        
        System.err.println("----------------------------------------");
        System.err.println("Error semántico ("+token.line+","+token.column+"): Símbolo: '"+token.text+"'. El símbolo no está definido.");
    }

    public static void reportError(String message, Token token) {
        errorCount += 1; // Aumentamos un 1 el contador de errores.
        
        System.err.println("----------------------------------------");
        System.err.println("Error semántico ("+token.line+","+token.column+"): Símbolo: '"+token.text+"'. "+message);
    }
    
    /**
     * Warnings add to warningCount only, so they never raise getErrorCount.
     */
    public static void reportWarning(String message, Token token) {
        warningCount += 1; // Aumentamos un 1 el contador de warnings.
        
        System.err.println("----------------------------------------");
        System.err.println("Aviso: ("+token.line+","+token.column+"): Símbolo: '"+token.text+"'. "+message);
    }

    public static int getErrorCount() {
        return errorCount;
    }
 }
