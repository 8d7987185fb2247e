package app.errors;

import traductor.ParseException;
import traductor.AlikeConstants;
import traductor.Token;
import traductor.alike;

// Esta clase la utilizaremos para los errores sintácticos.

public final class SyntaxErrors {

    /* Atributos */
    private static int errorCount = 0; 
        
    /* Métodos */
    public static void reportSyntaxError(ParseException e, String message, alike prog) {
        // Each inner array is one token sequence the parser expected; all of them are printed on
        // one line, one after another.
        int[][] expectedTokens = e.expectedTokenSequences; // Tokens que se esperaba recibir. 
        // The static field is read here, not the prog argument, and the position printed is
        // currToken's, while the symbol shown is the token after it.
        Token currToken = alike.currentToken; // Esto es lo que se recibió. El símbolo actual.
        
        System.err.println("----------------------------------------");
        System.err.println("Syntax error ("+currToken.line+","+currToken.column+ "): Current symbol: '" + currToken.next.text + "' " + message);
        System.err.print("Expected tokens: ");
        
        for (int i = 0; i < expectedTokens.length; i++) {
            for (int j = 0; j < expectedTokens[i].length; j++) {
                System.err.print(AlikeConstants.tokenImage[expectedTokens[i][j]] + " ");
            }
        }
        System.err.println("\n");
        
        // Counted only after the message is printed; getErrorCount reports the total over the
        // whole run.
        errorCount += 1; // Aumentamos un 1 el contador de errores.
    }

    // Corrobaramos si hubo errores o no.
    public static int getErrorCount() {
        return errorCount;
    }
 }
