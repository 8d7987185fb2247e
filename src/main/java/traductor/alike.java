/*
 * Parses a source file of a small block-structured language by recursive descent and hands the
 * resulting program text to an external adaccomp tool that produces pcode. main reads '<name>.al'.
 * Rules consume tokens with expectToken, peek with nextKind and call SemanticActions as they go.
 * The built program's text is written to a temporary '.adac' file, which runAdaCompiler turns into
 * '<name>.pcode'. All parser state is static and shared, and the constructor guard allows only one
 * parser per run. On a syntax error, choiceKinds, the expected-kind masks and replayed two-token
 * lookaheads are combined into the expected token sequences carried by the ParseException.
 */
package traductor;

import codegen.SemanticActions;
import app.errors.SemanticErrors;
import app.errors.SyntaxErrors;
import app.model.Counter;
import app.model.Flags;
import app.model.Label;
import app.model.Marker;
import app.model.NodeCopy;
import app.model.Range;
import app.model.TypedValue;
import app.symbols.FunctionSymbol;
import app.symbols.ProcedureSymbol;
import app.symbols.TypeKind;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URISyntaxException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;

/**
 * Implements the constants interface; tokenImage, passed to every ParseException, comes from it.
 */
public class alike implements AlikeConstants {

    /**
     * Created at the start of main; error totals are read through static methods of SyntaxErrors.
     */
    private static SyntaxErrors errorReporter;

    /**
     * Receives the semantic actions of every rule; main creates it before the parser, so it exists
     * before any parse method runs.
     */
    private static SemanticActions treeBuilder;

    /**
     * The single instance, kept so a syntax error can be reported against it; every parsing method
     * is static.
     */
    private static alike parser;

    /**
     * Set by the first constructor call and never cleared in this class, so a second construction
     * throws an Error.
     */
    private static boolean initialized = false;

    private static TokenManager tokenManager;

    private static CharStream charStream;

    /**
     * Last consumed token. Tokens already read ahead hang off its next chain, and expectToken,
     * nextKind and the lookahead scans all walk that same list.
     */
    public static Token currentToken;

    /**
     * Holds the token after currentToken when nextKind finds it already fetched.
     */
    private static Token peekToken;

    /**
     * Kind of the next token once nextKind has looked at it, or -1 when not yet known; expectToken
     * resets it to -1 so the next switch peeks again.
     */
    private static int currentKind;

    /**
     * Current position of a two-token lookahead scan, which walks the chain ahead of currentToken
     * without consuming anything.
     */
    private static Token scanPointer;

    /**
     * Furthest token the current scan has reached; scanToken decrements scanLimit only when it
     * moves past this point.
     */
    private static Token scanLast;

    /**
     * Tokens the scan may still read; a match with this at zero ends the scan by throwing
     * lookaheadSignal.
     */
    private static int scanLimit;

    /**
     * Count of tokens consumed by expectToken; it serves as the position stamp for choiceKinds and
     * for lookaheadCache entries.
     */
    private static int tokenCount;

    /**
     * One slot per choice point (0 to 46). When an optional or alternative branch is not taken,
     * its slot stores tokenCount, and buildParseError adds the mask entries of every slot equal to
     * the failing position.
     */
    private static final int[] choiceKinds = new int[47];

    // Expected token kinds per choice point: bits for kinds 0-31 and 32-63
    private static int[] expectedMaskLow = {
            0, 805306368, 0, 30720, 14336, 0, 0, 0, 0, 0, 805306368, 805306368, 0, 805306368, 0, 0,
            805306368, 0, 0, 0, -1055916032, 0, 0, -1055916032, 134217728, 134217728, 0, 0, 4194304, 2097152,
            4194304, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
            67372800, 0, 263936,
    };

    /**
     * Same layout as expectedMaskLow for kinds 32-63: bit i of entry ch marks kind i + 32.
     * Example: entry 0 is 536870912, which is 1 << 29, so choice point 0 expects kind 61, the kind
     * its case tests.
     */
    private static int[] expectedMaskHigh = {
            536870912, 0, 536870912, 0, 0, 3072, 3072, 3072, 3072, 67108864, 0, 0, 536870912, 0, 16777216, 536870912,
            0, 16777216, 8388608, 4, 536871451, 536870912, 67108864, 536871451, 0, 0, 536870912, 16777216, 0, 0,
            0, 67108864, 32768, 65536, 98304, 98304, 8257536, 8257536, 3072, 3072, 3072, 3072,
            28672, 28672, 553648544, 16777600, 536870944, };

    /**
     * One chain of recorded scans per lookahead method: slot 0 for isDesignatorAhead, 1 for
     * isCallAhead and 2 for isTypeCallAhead. replayLookaheads uses the same index to pick the scan
     * to re-run.
     */
    private static final LookaheadCall[] lookaheadCache = new LookaheadCall[3];

    /**
     * True only inside replayLookaheads; it makes scanToken record each kind it tests as part of
     * an expected sequence.
     */
    private static boolean computingExpected = false;

    /**
     * Tokens consumed since lookaheadCache was last pruned; pruning runs once this passes 100.
     */
    private static int consumedSinceCleanup = 0;

    /**
     * A single preallocated instance, thrown to stop a scan once it has matched as far as
     * scanLimit allows; the callers catch it as success.
     */
    private static final LookaheadSignal lookaheadSignal = new LookaheadSignal();

    /**
     * Expected token-kind sequences for the error being built; each element is an int[].
     */
    private static List expectedSequences = new ArrayList();

    /**
     * Scratch array for the sequence about to be added to expectedSequences.
     */
    private static int[] currentSequence;

    /**
     * Kind that expectToken failed to match; buildParseError reads it and resets it to -1, and a
     * value of -1 adds nothing.
     */
    private static int wantedKind = -1;

    /**
     * Kinds seen at successive positions while a lookahead is replayed; positions from 100 on are
     * ignored.
     */
    private static int[] sequenceBuffer = new int[100];

    /**
     * Number of valid entries in sequenceBuffer.
     */
    private static int sequenceLength;

    /**
     * Runs the whole compile: usage check, parse, error check, writing the intermediate file and
     * running the external tool. Printing usage exits with 0; every failure ends with
     * System.exit(1).
     */
    public static void main(String args[]) {
        errorReporter = new SyntaxErrors();
        treeBuilder = new SemanticActions();
        String ficheroFuente = "";
        // The temporary base name sits in java.io.tmpdir and is made unique per run by the current
        // time in milliseconds. The '.adac' written here and the '.pcode' made from it share this
        // base.
        String temp = System.getProperty("java.io.tmpdir");
        String tempFile = temp + File.separatorChar + "__temp__" + System.currentTimeMillis();
        String tempFileAdac = tempFile + ".adac";
        String ficheroAdaFuente = "";
        String pcodeToolsPath = "";
        try {
            // The tools directory is 'pcode_tools' beside the jar or class directory this class
            // was loaded from.
            String jarPath = new File(alike.class
                    .getProtectionDomain().getCodeSource()
                    .getLocation().toURI()).getParent();
            pcodeToolsPath = jarPath + File.separatorChar + "pcode_tools";
        } catch (URISyntaxException e1) {
            System.err.println("Problemas para encontrar dir 'pcode_tools'.");
            System.exit(1);
        }
        try {
            if (args.length == 0) {
                System.out
                        .println("Use: java -jar <path_to_alike/>alike.jar [-v] [-r] [-o] [-x] [-c] fuente");
                System.out.println("     where: ");
                System.out.println("        -v: verbose pcode (including line numbers)");
                System.out.println("        -r: run time checks (including indexed array access)");
                System.out
                        .println("        -o: optimize for pcode execution speed (not for code size)");
                System.out.println("        -x: generate xml");
                System.out.println("        -c: write comments");
                System.out
                        .println("The file 'fuente.al' will be compiled, generating 'fuente.pcode' if everything is correct");
                System.exit(0);
            } else {
                // The last argument is the source base name, and all earlier ones are options.
                // Example: 'java -jar alike.jar -v prog' reads 'prog.al' and, on success, writes
                // 'prog.pcode'.
                ficheroFuente = args[args.length - 1];
                ficheroAdaFuente = ficheroFuente + ".al";
                // A leftover 'prog.adac' next to the source is removed before parsing.
                if (Files.exists(Paths.get(ficheroFuente + ".adac")))
                    Files.delete(Paths.get(ficheroFuente + ".adac"));
                // The constructor only prepares the token stream; reading starts with the first
                // expectToken below.
                parser = new alike(new FileInputStream(ficheroAdaFuente));
            }
            Marker declarations = null;
            Marker subprograms = null;
            Token proc_name;
            // Program shape: kind 28, a kind 61 name, kind 19, optional declarations, optional
            // subprograms, kind 16, statements, kind 17 and kind 55.
            expectToken(28);
            proc_name = expectToken(61);
            // The main procedure's name goes to treeBuilder as soon as it is read, before any
            // declaration or statement is parsed.
            treeBuilder.declareProcedure(proc_name);
            expectToken(19);
            // Declarations are parsed only when the next kind is 61. Otherwise choiceKinds[0]
            // marks this position, so that if parsing fails here, kind 61 is listed as expected.
            switch ((currentKind == -1) ? nextKind() : currentKind) {
                case 61: {
                    declarations = parseDeclarations();
                    break;
                }
                default:
                    choiceKinds[0] = tokenCount;
                    break;
            }
            // Same optional pattern for subprograms, which start with kind 28 or 29. Example: if
            // the next kind after 19 is none of 61, 28, 29 or 16, expectToken(16) fails. The
            // expected set is then 16, plus mask 0 (kind 61), plus mask 1 (805306368, bits 28 and
            // 29).
            switch ((currentKind == -1) ? nextKind() : currentKind) {
                case 29:
                case 28: {
                    subprograms = parseSubprograms();
                    break;
                }
                default:
                    choiceKinds[1] = tokenCount;
                    break;
            }
            expectToken(16);
            Flags statements = parseStatements();
            expectToken(17);
            expectToken(55);
            // The program is built even when errors have been counted; it is written out only if
            // both the syntax and the semantic error counts are zero.
            Marker program = treeBuilder.buildProgram(proc_name, declarations, subprograms, statements);
            if (SyntaxErrors.getErrorCount() != 0 || SemanticErrors.getErrorCount() != 0) {
                System.err.println("\nDetectados errores sem\u00e1nticos. No se genera c\u00f3digo.");
                System.exit(1);
            }
            // A failure while writing the file or running the tool exits with status 1 and prints
            // nothing here, though runAdaCompiler may already have printed a message.
            try {
                FileWriter fw = new FileWriter(tempFileAdac);
                fw.write(program.text);
                fw.close();
                runAdaCompiler(tempFile, ficheroFuente, pcodeToolsPath, args);
            } catch (Exception ex) {
                System.exit(1);
            }
        } catch (java.io.FileNotFoundException e1) {
            System.err.println("Fichero " + ficheroAdaFuente + " no encontrado.");
            System.exit(1);
        } catch (LexicalException lexE) {
            System.err.println("LEX_ERROR: " + lexE.getMessage());
            System.exit(1);
        } catch (ParseException e2) {
            // Only the first syntax error is reported, because the ParseException unwinds the
            // whole parse.
            SyntaxErrors.reportSyntaxError(e2, "", parser);
            System.exit(1);
        } catch (java.io.IOException e3) {
            System.err.println("Problemas al generar el fichero de pcode");
            System.exit(1);
        } catch (Exception e4) {
            // Any other exception ends here, such as a NumberFormatException from an array bound
            // too large for an int.
            System.err.println("Error interno: " + e4);
            System.exit(1);
        }
    }

    /**
     * Parses one or more declaration groups, each ended by kind 55, and repeats while the next
     * kind is 61. It is entered only when that kind is next, so at least one group is present. All
     * groups' results are merged into one list for buildCodeBlock.
     */
    private static Marker parseDeclarations() throws ParseException {
        ArrayList mainMarkers = new ArrayList();
        ArrayList auxiliarMarkers;
        while (true) {
            auxiliarMarkers = parseDeclGroup();
            expectToken(55);
            mainMarkers.addAll(auxiliarMarkers);
            switch ((currentKind == -1) ? nextKind() : currentKind) {
                case 61: {
                    break;
                }
                default:
                    choiceKinds[2] = tokenCount;
                    return treeBuilder.buildCodeBlock(mainMarkers);
            }
        }
    }

    /**
     * Reads an identifier list, kind 59, then a type. declareVariables receives every name with
     * the one shared type, so 'a, b 59 T' declares both with T.
     */
    private static ArrayList parseDeclGroup() throws ParseException {
        ArrayList ids = parseIdentList();
        expectToken(59);
        Range typeInfo = parseType();
        return treeBuilder.declareVariables(ids, typeInfo);
    }

    /**
     * Kind 14 starts an array type and kinds 11-13 a scalar. In this and every similar default
     * branch, expectToken(-1) fails unless the next kind is -1 and throws the error built from the
     * recorded choice points. Here mask 3 (30720, bits 11 to 14) lists kinds 11, 12, 13 and 14.
     */
    private static Range parseType() throws ParseException {
        switch ((currentKind == -1) ? nextKind() : currentKind) {
            case 14: {
                return parseArrayType();
            }
            case 11:
            case 12:
            case 13: {
                return parseScalarType();
            }
            default:
                choiceKinds[3] = tokenCount;
                expectToken(-1);
                throw new ParseException();
        }
    }

    /**
     * Maps kinds 12, 11 and 13 to Range values of INT, BOOL and CHAR. Function return types and
     * array element types use this rule directly, so neither can be an array.
     */
    private static Range parseScalarType() throws ParseException {
        switch ((currentKind == -1) ? nextKind() : currentKind) {
            case 12: {
                expectToken(12);
                return new Range(TypeKind.INT);
            }
            case 11: {
                expectToken(11);
                return new Range(TypeKind.BOOL);
            }
            case 13: {
                expectToken(13);
                return new Range(TypeKind.CHAR);
            }
            default:
                choiceKinds[4] = tokenCount;
                expectToken(-1);
                throw new ParseException();
        }
    }

    /**
     * Reads kind 14 and kind 56, an optionally signed kind 8 low bound, kind 60, an optionally
     * signed kind 8 high bound, then kind 57, kind 15 and a scalar element type.
     */
    private static Range parseArrayType() throws ParseException {
        // Kind 43 before a bound sets its sign to -1; kind 42 keeps +1.
        int lowSign = 1;
        int highSign = 1;
        Token array;
        array = expectToken(14);
        expectToken(56);
        switch ((currentKind == -1) ? nextKind() : currentKind) {
            case 43:
            case 42: {
                switch ((currentKind == -1) ? nextKind() : currentKind) {
                    case 42: {
                        expectToken(42);
                        break;
                    }
                    case 43: {
                        expectToken(43);
                        lowSign = -1;
                        break;
                    }
                    default:
                        choiceKinds[5] = tokenCount;
                        expectToken(-1);
                        throw new ParseException();
                }
                break;
            }
            default:
                choiceKinds[6] = tokenCount;
                break;
        }
        Token lowLimit;
        lowLimit = expectToken(8);
        expectToken(60);
        switch ((currentKind == -1) ? nextKind() : currentKind) {
            case 43:
            case 42: {
                switch ((currentKind == -1) ? nextKind() : currentKind) {
                    case 42: {
                        expectToken(42);
                        break;
                    }
                    case 43: {
                        expectToken(43);
                        highSign = -1;
                        break;
                    }
                    default:
                        choiceKinds[7] = tokenCount;
                        expectToken(-1);
                        throw new ParseException();
                }
                break;
            }
            default:
                choiceKinds[8] = tokenCount;
                break;
        }
        Token highLimit;
        highLimit = expectToken(8);
        expectToken(57);
        expectToken(15);
        Range elementType = parseScalarType();
        // Bounds are parsed from the token text and multiplied by their signs. Example: '43 5' and
        // '10' give -5 and 10. Text beyond int range makes Integer.parseInt throw
        // NumberFormatException, which is not a ParseException.
        return treeBuilder.makeArrayType(elementType.kind, lowSign * Integer.parseInt(lowLimit.text), highSign * Integer.parseInt(highLimit.text), array);
    }

    /**
     * Reads one kind 61 token, then another after each kind 58. The list keeps source order, and
     * this method does not check for repeated names.
     */
    private static ArrayList parseIdentList() throws ParseException {
        ArrayList idList = new ArrayList();
        SemanticActions.addToken(idList, expectToken(61));
        while (true) {
            switch ((currentKind == -1) ? nextKind() : currentKind) {
                case 58: {
                    break;
                }
                default:
                    choiceKinds[9] = tokenCount;
                    return idList;
            }
            expectToken(58);
            Token decl;
            decl = expectToken(61);
            SemanticActions.addToken(idList, decl);
        }
    }

    /**
     * Parses subprograms while the next kind is 28 or 29, appending each one's code to a single
     * Marker in source order.
     */
    private static Marker parseSubprograms() throws ParseException {
        Marker subprograms = new Marker();
        Marker subprogram;
        while (true) {
            subprogram = parseSubprogram();
            SemanticActions.appendCode(subprograms, subprogram);
            switch ((currentKind == -1) ? nextKind() : currentKind) {
                case 29:
                case 28: {
                    break;
                }
                default:
                    choiceKinds[10] = tokenCount;
                    return subprograms;
            }
        }
    }

    /**
     * Kind 28 leads to a procedure body and kind 29 to a function body.
     */
    private static Marker parseSubprogram() throws ParseException {
        switch ((currentKind == -1) ? nextKind() : currentKind) {
            case 28: {
                return parseProcedureBody();
            }
            case 29: {
                return parseFunctionBody();
            }
            default:
                choiceKinds[11] = tokenCount;
                expectToken(-1);
                throw new ParseException();
        }
    }

    /**
     * Reads the header, then the same optional declarations and nested subprograms as the main
     * program, then kind 16, statements, kind 17 and kind 55. Nested subprograms recurse through
     * parseSubprograms, so any depth is parsed. The closing kind 55 token is passed to
     * buildSubprogram.
     */
    private static Marker parseProcedureBody() throws ParseException {
        Marker declarations = null;
        Marker subprograms = null;
        Label header = parseProcedureHeader();
        switch ((currentKind == -1) ? nextKind() : currentKind) {
            case 61: {
                declarations = parseDeclarations();
                break;
            }
            default:
                choiceKinds[12] = tokenCount;
                break;
        }
        switch ((currentKind == -1) ? nextKind() : currentKind) {
            case 29:
            case 28: {
                subprograms = parseSubprograms();
                break;
            }
            default:
                choiceKinds[13] = tokenCount;
                break;
        }
        expectToken(16);
        Flags statements = parseStatements();
        expectToken(17);
        Token semicolon;
        semicolon = expectToken(55);
        return treeBuilder.buildSubprogram(header, declarations, subprograms, statements, semicolon);
    }

    /**
     * openProcedure runs right after the name and before the parameters are parsed.
     * buildSubprogramHeader gets null where parseFunctionHeader passes a return type, and null
     * parameters when no kind 56 list follows.
     */
    private static Label parseProcedureHeader() throws ParseException {
        ArrayList subProcedureParams = null;
        expectToken(28);
        Token decl;
        decl = expectToken(61);
        ProcedureSymbol symbol = treeBuilder.openProcedure(decl);
        switch ((currentKind == -1) ? nextKind() : currentKind) {
            case 56: {
                subProcedureParams = parseParamList();
                break;
            }
            default:
                choiceKinds[14] = tokenCount;
                break;
        }
        expectToken(19);
        return treeBuilder.buildSubprogramHeader(subProcedureParams, null, symbol);
    }

    /**
     * Same layout as parseProcedureBody but with its own choice slots 15 and 16, so the expected
     * kinds recorded at these positions belong to this context.
     */
    private static Marker parseFunctionBody() throws ParseException {
        Marker declarations = null;
        Marker subprograms = null;
        Label header = parseFunctionHeader();
        switch ((currentKind == -1) ? nextKind() : currentKind) {
            case 61: {
                declarations = parseDeclarations();
                break;
            }
            default:
                choiceKinds[15] = tokenCount;
                break;
        }
        switch ((currentKind == -1) ? nextKind() : currentKind) {
            case 29:
            case 28: {
                subprograms = parseSubprograms();
                break;
            }
            default:
                choiceKinds[16] = tokenCount;
                break;
        }
        expectToken(16);
        Flags statements = parseStatements();
        expectToken(17);
        Token semicolon;
        semicolon = expectToken(55);
        return treeBuilder.buildSubprogram(header, declarations, subprograms, statements, semicolon);
    }

    /**
     * Reads kind 29, the name (declared at once), an optional parameter list, kind 35, a scalar
     * return type and kind 19.
     */
    private static Label parseFunctionHeader() throws ParseException {
        ArrayList functionParams = null;
        expectToken(29);
        Token decl;
        decl = expectToken(61);
        FunctionSymbol symbol = treeBuilder.declareFunction(decl);
        switch ((currentKind == -1) ? nextKind() : currentKind) {
            case 56: {
                functionParams = parseParamList();
                break;
            }
            default:
                choiceKinds[17] = tokenCount;
                break;
        }
        expectToken(35);
        Range functionType = parseScalarType();
        expectToken(19);
        return treeBuilder.buildSubprogramHeader(functionParams, functionType, symbol);
    }

    /**
     * Opens with kind 56, reads parameter groups separated by kind 55 and closes with kind 57.
     * Example: 'a, b 59 T 55 c 59 U' inside the parentheses gives the results for a, b and c in
     * that order.
     */
    private static ArrayList parseParamList() throws ParseException {
        ArrayList ids = new ArrayList();
        expectToken(56);
        ArrayList overall = parseParamGroup();
        ids.addAll(overall);
        while (true) {
            switch ((currentKind == -1) ? nextKind() : currentKind) {
                case 55: {
                    break;
                }
                default:
                    choiceKinds[18] = tokenCount;
                    // Any kind other than 55 ends the list, and the closing kind 57 is then
                    // required.
                    expectToken(57);
                    return ids;
            }
            expectToken(55);
            ArrayList params = parseParamGroup();
            ids.addAll(params);
        }
    }

    /**
     * Reads identifiers, kind 59, an optional kind 34 mode token, then a type, which may be an
     * array. mode is null when kind 34 is absent.
     */
    private static ArrayList parseParamGroup() throws ParseException {
        Token mode = null;
        ArrayList identList = parseIdentList();
        expectToken(59);
        switch ((currentKind == -1) ? nextKind() : currentKind) {
            case 34: {
                mode = expectToken(34);
                break;
            }
            default:
                choiceKinds[19] = tokenCount;
                break;
        }
        Range paramType = parseType();
        return treeBuilder.buildParams(identList, paramType, mode);
    }

    /**
     * Parses one or more statements, each followed by kind 55, and continues while the next kind
     * is one of the ten kinds parseStatement switches on. The null from a kind 41 statement is
     * still passed to appendStatement.
     */
    private static Flags parseStatements() throws ParseException {
        Flags fList = new Flags();
        Flags storage = null;
        while (true) {
            storage = parseStatement();
            expectToken(55);
            SemanticActions.appendStatement(fList, storage);
            switch ((currentKind == -1) ? nextKind() : currentKind) {
                case 24:
                case 61:
                case 35:
                case 41:
                case 31:
                case 20:
                case 32:
                case 33:
                case 30:
                case 36: {
                    break;
                }
                default:
                    choiceKinds[20] = tokenCount;
                    return fList;
            }
        }
    }

    /**
     * A target is a name followed by a parenthesized expression when the next two kinds are 61
     * then 56; otherwise it is a plain name. Example: 'v 56 i 57' goes to buildIndexedTarget and
     * 'v' to buildVariableTarget.
     */
    private static NodeCopy parseArgument() throws ParseException {
        if (isDesignatorAhead(2)) {
            Token ident;
            ident = expectToken(61);
            expectToken(56);
            TypedValue exprType = parseBoolExpr();
            expectToken(57);
            return treeBuilder.buildIndexedTarget(exprType, ident);
        } else {
            switch ((currentKind == -1) ? nextKind() : currentKind) {
                case 61: {
                    return treeBuilder.buildVariableTarget(expectToken(61));
                }
                default:
                    choiceKinds[21] = tokenCount;
                    expectToken(-1);
                    throw new ParseException();
            }
        }
    }

    /**
     * One or more targets separated by kind 58, collected in source order.
     */
    private static ArrayList parseArguments() throws ParseException {
        ArrayList paramsList = new ArrayList();
        NodeCopy argument = parseArgument();
        SemanticActions.addTarget(paramsList, argument);
        while (true) {
            switch ((currentKind == -1) ? nextKind() : currentKind) {
                case 58: {
                    break;
                }
                default:
                    choiceKinds[22] = tokenCount;
                    return paramsList;
            }
            expectToken(58);
            NodeCopy argument_2 = parseArgument();
            SemanticActions.addTarget(paramsList, argument_2);
        }
    }

    /**
     * Dispatches on the first kind; kind 41 is consumed and yields null.
     */
    private static Flags parseStatement() throws ParseException {
        switch ((currentKind == -1) ? nextKind() : currentKind) {
            case 61: {
                return parseAssignOrCall();
            }
            case 20: {
                return parseIfStatement();
            }
            case 24: {
                return parseWhileStatement();
            }
            case 30: {
                return parseReadStatement();
            }
            case 41: {
                expectToken(41);
                return null;
            }
            case 32: {
                return parseWriteStatement();
            }
            case 33: {
                return parsePutLineStatement();
            }
            case 35: {
                return parseReturnStatement();
            }
            case 36: {
                return parseExitStatement();
            }
            case 31: {
                return parseSkipLineStatement();
            }
            default:
                alike.choiceKinds[23] = tokenCount;
                expectToken(-1);
                throw new ParseException();
        }
    }

    /**
     * Both branches start with a kind 61 name. When kind 56 follows the name, a parenthesized
     * expression list comes next, then an optional kind 27 and value; otherwise only the optional
     * kind 27 and value. assignValue stays null when kind 27 is absent, and buildIndexedAssign or
     * buildAssignment receives that null.
     */
    private static Flags parseAssignOrCall() throws ParseException {
        TypedValue assignValue = null;
        if (isCallAhead(2)) {
            Token procName;
            procName = expectToken(61);
            expectToken(56);
            ArrayList args = parseExprList();
            expectToken(57);
            switch ((currentKind == -1) ? nextKind() : currentKind) {
                case 27: {
                    expectToken(27);
                    assignValue = parseBoolExpr();
                    break;
                }
                default:
                    choiceKinds[24] = tokenCount;
                    break;
            }
            return treeBuilder.buildIndexedAssign(args, assignValue, procName);
        } else {
            switch ((currentKind == -1) ? nextKind() : currentKind) {
                case 61: {
                    Token assignName;
                    assignName = expectToken(61);
                    switch ((currentKind == -1) ? nextKind() : currentKind) {
                        case 27: {
                            expectToken(27);
                            assignValue = parseBoolExpr();
                            break;
                        }
                        default:
                            choiceKinds[25] = tokenCount;
                            break;
                    }
                    return treeBuilder.buildAssignment(assignValue, assignName);
                }
                default:
                    choiceKinds[26] = tokenCount;
                    expectToken(-1);
                    throw new ParseException();
            }
        }
    }

    /**
     * Kind 30 with a parenthesized list of targets, each a plain or indexed name rather than an
     * arbitrary expression.
     */
    private static Flags parseReadStatement() throws ParseException {
        expectToken(30);
        expectToken(56);
        ArrayList targets = parseArguments();
        expectToken(57);
        return SemanticActions.buildGetCall(targets);
    }

    /**
     * Kind 31 alone, with no argument list.
     */
    private static Flags parseSkipLineStatement() throws ParseException {
        expectToken(31);
        return SemanticActions.skipLine();
    }

    /**
     * Kind 32 with a required parenthesized list of one or more expressions.
     */
    private static Flags parseWriteStatement() throws ParseException {
        expectToken(32);
        expectToken(56);
        ArrayList arguments = parseExprList();
        expectToken(57);
        return treeBuilder.buildPut(arguments);
    }

    /**
     * The parenthesized list is optional; when it is absent, buildPutLine gets the empty list
     * created above, not null.
     */
    private static Flags parsePutLineStatement() throws ParseException {
        ArrayList arguments = new ArrayList();
        expectToken(33);
        switch ((currentKind == -1) ? nextKind() : currentKind) {
            case 56: {
                expectToken(56);
                arguments = parseExprList();
                expectToken(57);
                break;
            }
            default:
                choiceKinds[27] = tokenCount;
                break;
        }
        return treeBuilder.buildPutLine(arguments);
    }

    /**
     * Kind 35 is always followed by an expression here; the token is passed on with the value.
     */
    private static Flags parseReturnStatement() throws ParseException {
        Token returnToken;
        returnToken = expectToken(35);
        TypedValue value;
        value = parseBoolExpr();
        return treeBuilder.buildReturn(value, returnToken);
    }

    private static Flags parseExitStatement() throws ParseException {
        expectToken(36);
        return SemanticActions.buildExit();
    }

    /**
     * Reads kind 20, a condition, kind 23, statements, optional elsif clauses and an optional else
     * clause, then kind 17 and kind 20. elsifs and elses stay null when their clause is absent.
     */
    private static Flags parseIfStatement() throws ParseException {
        Counter elsifs = null;
        Flags elses = null;
        Token ifToken;
        ifToken = expectToken(20);
        TypedValue condition = parseBoolExpr();
        // The guard is checked as soon as it is parsed, before the branch statements, together
        // with the kind 20 token.
        treeBuilder.checkIfGuard(condition, ifToken);
        expectToken(23);
        Flags statementList1 = parseStatements();
        switch ((currentKind == -1) ? nextKind() : currentKind) {
            case 22: {
                elsifs = parseElsifClauses();
                break;
            }
            default:
                choiceKinds[28] = tokenCount;
                break;
        }
        switch ((currentKind == -1) ? nextKind() : currentKind) {
            case 21: {
                elses = parseElseClause();
                break;
            }
            default:
                choiceKinds[29] = tokenCount;
                break;
        }
        expectToken(17);
        expectToken(20);
        return SemanticActions.buildIf(condition, statementList1, elsifs, elses);
    }

    /**
     * Each kind 22 clause's guard is checked at once. Its result is then folded into the previous
     * one by buildElsif, starting from null, so the first call receives null.
     */
    private static Counter parseElsifClauses() throws ParseException {
        Counter elsifs = null;
        while (true) {
            Token elsifToken;
            elsifToken = expectToken(22);
            TypedValue condition = parseBoolExpr();
            treeBuilder.checkIfGuard(condition, elsifToken);
            expectToken(23);
            Flags statementList2 = parseStatements();
            elsifs = SemanticActions.buildElsif(elsifs, condition, statementList2);
            switch ((currentKind == -1) ? nextKind() : currentKind) {
                case 22: {
                    break;
                }
                default:
                    choiceKinds[30] = tokenCount;
                    return elsifs;
            }
        }
    }

    /**
     * Kind 21 followed by statements; unlike the other branches it has no guard to check.
     */
    private static Flags parseElseClause() throws ParseException {
        expectToken(21);
        return parseStatements();
    }

    /**
     * Reads kind 24 and a condition, checked right away, then kind 25, statements, kind 17 and
     * kind 25.
     */
    private static Flags parseWhileStatement() throws ParseException {
        Token whileToken;
        whileToken = expectToken(24);
        TypedValue condicion = parseBoolExpr();
        treeBuilder.checkWhileGuard(condicion, whileToken);
        expectToken(25);
        Flags repetition = parseStatements();
        expectToken(17);
        expectToken(25);
        return SemanticActions.buildWhile(condicion, repetition);
    }

    /**
     * One or more expressions separated by kind 58; used for call arguments, indexes and output
     * lists.
     */
    private static ArrayList parseExprList() throws ParseException {
        ArrayList expList = new ArrayList();
        TypedValue exp = parseBoolExpr();
        SemanticActions.addExpression(expList, exp);
        while (true) {
            switch ((currentKind == -1) ? nextKind() : currentKind) {
                case 58: {
                    break;
                }
                default:
                    choiceKinds[31] = tokenCount;
                    return expList;
            }
            expectToken(58);
            TypedValue exp_2 = parseBoolExpr();
            SemanticActions.addExpression(expList, exp_2);
        }
    }

    /**
     * After the first relation comes either a run of kind 47 operators or a run of kind 48
     * operators, never a mix: when a run ends on another kind, the method returns. Example: 'a 47
     * b 48 c' returns after b and leaves kind 48 to the caller. Each applyLogical call receives
     * the first relation's object, which is also the value returned.
     */
    private static TypedValue parseBoolExpr() throws ParseException {
        TypedValue typedRel = parseRelation();
        switch ((currentKind == -1) ? nextKind() : currentKind) {
            case 48:
            case 47: {
                switch ((currentKind == -1) ? nextKind() : currentKind) {
                    case 47: {
                        while (true) {
                            Token and;
                            and = expectToken(47);
                            TypedValue typedRel2 = parseRelation();
                            treeBuilder.applyLogical(typedRel, typedRel2, and);
                            switch ((currentKind == -1) ? nextKind() : currentKind) {
                                case 47: {
                                    break;
                                }
                                default:
                                    choiceKinds[32] = tokenCount;
                                    return typedRel;
                            }
                        }
                    }
                    case 48: {
                        while (true) {
                            Token or;
                            or = expectToken(48);
                            TypedValue typedRel2 = parseRelation();
                            treeBuilder.applyLogical(typedRel, typedRel2, or);
                            switch ((currentKind == -1) ? nextKind() : currentKind) {
                                case 48: {
                                    break;
                                }
                                default:
                                    choiceKinds[33] = tokenCount;
                                    return typedRel;
                            }
                        }
                    }
                    default:
                        choiceKinds[34] = tokenCount;
                        expectToken(-1);
                        throw new ParseException();
                }
            }
            default:
                choiceKinds[35] = tokenCount;
                break;
        }
        return typedRel;
    }

    /**
     * Allows at most one comparison: no operator is read after the second simple expression.
     * Example: 'a 49 b 49 c' stops after b. The first operand's object is returned after
     * applyComparison has been called with it.
     */
    private static TypedValue parseRelation() throws ParseException {
        TypedValue typedSimple = parseSimpleExpr();
        TypedValue typedRel2 = null;
        Token operator;
        switch ((currentKind == -1) ? nextKind() : currentKind) {
            case 53:
            case 52:
            case 54:
            case 49:
            case 51:
            case 50: {
                operator = parseRelOp();
                typedRel2 = parseSimpleExpr();
                treeBuilder.applyComparison(typedSimple, typedRel2, operator);
                break;
            }
            default:
                choiceKinds[36] = tokenCount;
                break;
        }
        return typedSimple;
    }

    /**
     * Accepts exactly one of kinds 49 to 54 and returns that token so the operator can be told
     * apart later.
     */
    private static Token parseRelOp() throws ParseException {
        switch ((currentKind == -1) ? nextKind() : currentKind) {
            case 53: {
                return expectToken(53);
            }
            case 52: {
                return expectToken(52);
            }
            case 54: {
                return expectToken(54);
            }
            case 49: {
                return expectToken(49);
            }
            case 51: {
                return expectToken(51);
            }
            case 50: {
                return expectToken(50);
            }
            default:
                choiceKinds[37] = tokenCount;
                expectToken(-1);
                throw new ParseException();
        }
    }

    /**
     * An optional leading kind 42 or 43 token is passed to applyUnarySign for the first term only,
     * as null when absent. Further terms then join left to right with kind 42 or 43 operators,
     * each passed to applyAdditive along with the first term's object.
     */
    private static TypedValue parseSimpleExpr() throws ParseException {
        Token sign = null;
        switch ((currentKind == -1) ? nextKind() : currentKind) {
            case 43:
            case 42: {
                switch ((currentKind == -1) ? nextKind() : currentKind) {
                    case 42: {
                        sign = expectToken(42);
                        break;
                    }
                    case 43: {
                        sign = expectToken(43);
                        break;
                    }
                    default:
                        choiceKinds[38] = tokenCount;
                        expectToken(-1);
                        throw new ParseException();
                }
                break;
            }
            default:
                choiceKinds[39] = tokenCount;
                break;
        }
        TypedValue stepOne = parseTerm();
        treeBuilder.applyUnarySign(stepOne, sign);
        while (true) {
            switch ((currentKind == -1) ? nextKind() : currentKind) {
                case 43:
                case 42: {
                    Token operator;
                    switch ((currentKind == -1) ? nextKind() : currentKind) {
                        case 42: {
                            operator = expectToken(42);
                            break;
                        }
                        case 43: {
                            operator = expectToken(43);
                            break;
                        }
                        default:
                            choiceKinds[41] = tokenCount;
                            expectToken(-1);
                            throw new ParseException();
                    }
                    TypedValue stepTwo = parseTerm();
                    treeBuilder.applyAdditive(stepOne, stepTwo, operator);
                    break;
                }
                default:
                    choiceKinds[40] = tokenCount;
                    return stepOne;
            }
        }
    }

    /**
     * Factors are joined left to right by kinds 44, 45 or 46, each pair passed to
     * applyMultiplicative with the first factor's object, which is returned.
     */
    private static TypedValue parseTerm() throws ParseException {
        TypedValue stepOne = parseFactor();
        while (true) {
            switch ((currentKind == -1) ? nextKind() : currentKind) {
                case 45:
                case 46:
                case 44: {
                    Token mul;
                    mul = parseMulOp();
                    TypedValue stepTwo = parseFactor();
                    treeBuilder.applyMultiplicative(stepOne, stepTwo, mul);
                    break;
                }
                default:
                    choiceKinds[42] = tokenCount;
                    return stepOne;
            }
        }
    }

    /**
     * Returns the kind 44, 45 or 46 token itself, so applyMultiplicative can tell which one it is.
     */
    private static Token parseMulOp() throws ParseException {
        switch ((currentKind == -1) ? nextKind() : currentKind) {
            case 45: {
                return expectToken(45);
            }
            case 46: {
                return expectToken(46);
            }
            case 44: {
                return expectToken(44);
            }
            default:
                choiceKinds[43] = tokenCount;
                expectToken(-1);
                throw new ParseException();
        }
    }

    /**
     * The nine kinds that can start a primary go to parsePrimary, whose result is copied before it
     * is returned. Kind 26 applies to a single primary only, so it binds tighter than any
     * operator. Example: '26 a 49 b' applies it to a alone.
     */
    private static TypedValue parseFactor() throws ParseException {
        switch ((currentKind == -1) ? nextKind() : currentKind) {
            case 37:
            case 40:
            case 9:
            case 18:
            case 39:
            case 56:
            case 8:
            case 61:
            case 10: {
                TypedValue typedPrim = parsePrimary();
                return typedPrim.copy();
            }
            case 26: {
                Token not = expectToken(26);
                TypedValue prim = parsePrimary();
                return treeBuilder.buildNot(prim, not);
            }
            default:
                choiceKinds[44] = tokenCount;
                expectToken(-1);
                throw new ParseException();
        }
    }

    /**
     * Kind 56 starts a parenthesized expression, and kinds 40 and 39 each take one parenthesized
     * expression as a conversion. Otherwise a name followed by kind 56 goes to buildCallOrIndex,
     * and anything else must be a single name or literal token.
     */
    private static TypedValue parsePrimary() throws ParseException {
        switch ((currentKind == -1) ? nextKind() : currentKind) {
            case 56: {
                expectToken(56);
                TypedValue inner = parseBoolExpr();
                expectToken(57);
                return SemanticActions.buildParenthesized(inner);
            }
            case 40: {
                Token conversion;
                conversion = expectToken(40);
                expectToken(56);
                TypedValue conversionValue = parseBoolExpr();
                expectToken(57);
                return treeBuilder.buildChar2Int(conversionValue, conversion);
            }
            case 39: {
                Token intConv;
                intConv = expectToken(39);
                expectToken(56);
                TypedValue otherValue = parseBoolExpr();
                expectToken(57);
                return treeBuilder.buildInt2Char(otherValue, intConv);
            }
            default:
                // choiceKinds[45] is recorded before the lookahead, so an error at this position
                // lists the kinds of mask 45.
                choiceKinds[45] = tokenCount;
                // Whether 'x 56 ... 57' is a call or an indexed element is not decided here;
                // buildCallOrIndex gets the name and the expression list.
                if (isTypeCallAhead(2)) {
                    Token called;
                    called = expectToken(61);
                    expectToken(56);
                    ArrayList parameters = parseExprList();
                    expectToken(57);
                    return treeBuilder.buildCallOrIndex(called, parameters);
                } else {
                    switch ((currentKind == -1) ? nextKind() : currentKind) {
                        case 61: {
                            return treeBuilder.buildIdentifier(expectToken(61));
                        }
                        case 10: {
                            return SemanticActions.buildStringLiteral(expectToken(10));
                        }
                        case 9: {
                            return SemanticActions.buildCharLiteral(expectToken(9));
                        }
                        case 8: {
                            return SemanticActions.buildIntLiteral(expectToken(8));
                        }
                        case 18:
                            expectToken(18);
                            return SemanticActions.buildFalse();
                        case 37:
                            expectToken(37);
                            return SemanticActions.buildTrue();
                    }
                    // Reached when the next kind is none of 61, 10, 9, 8, 18 or 37; the inner
                    // switch has no default branch.
                    choiceKinds[46] = tokenCount;
                    expectToken(-1);
                    throw new ParseException();
                }
        }
    }

    /**
     * Runs the external adaccomp tool on the temporary '.adac' file and moves its '.pcode' output
     * next to the source. The tool receives the temporary base name without extension, then the
     * user's options. Example: args '-v -o prog' give the command '<tools>/<os>/adaccomp
     * <tempFile> -v -o' and the output file 'prog.pcode'.
     */
    private static void runAdaCompiler(String tempFile, String ficheroFuente, String pcodeToolsPath, String[] args) throws IOException {
        String SO = System.getProperty("os.name").toUpperCase();
        String pcodeToolsForOS = "";
        // Each supported OS has its own adaccomp binary under pcode_tools
        {
            // The tests run on the upper-cased os.name, and the first one that matches chooses the
            // directory.
            if (SO.contains("WIN")) {
                pcodeToolsForOS = pcodeToolsPath + File.separator + "windows";
            } else if ((SO.contains("MAC")) || (SO.contains("DARWIN"))) {
                pcodeToolsForOS = pcodeToolsPath + File.separator + "macos";
            } else if ((SO.contains("NUX")) || (SO.contains("NIX")) || (SO.contains("AIX"))) {
                pcodeToolsForOS = pcodeToolsPath + File.separator + "linux";
            } else if (SO.contains("SUNOS")) {
                pcodeToolsForOS = pcodeToolsPath + File.separator + "sunos";
            } else {
                // This branch only prints a message; pcodeToolsForOS stays empty.
                System.err.println("ERROR: sistema operativo desconocido");
            }
        }
        // A stale '.pcode' at the temporary base is removed so the move below can only pick up
        // output from this run.
        if (Files.exists(Paths.get(tempFile + ".pcode")))
            Files.delete(Paths.get(tempFile + ".pcode"));
        if (Files.exists(Paths.get(tempFile + ".adac"))) {
            ArrayList<String> listaParams = new ArrayList<String>();
            String execpath = pcodeToolsForOS + File.separator + "adaccomp";
            File f = new File(execpath);
            // A missing or non-executable tool ends the run with status 1 before any process
            // starts.
            if (!f.exists()) {
                System.err.println("EL siguiente fichero o no existe:");
                System.err.println(execpath);
                System.exit(1);
            }
            if (!f.canExecute()) {
                System.err.println("EL siguiente fichero no tiene permisos de ejecuci\u00f3n:");
                System.err.println(execpath);
                System.exit(1);
            }
            listaParams.add(execpath);
            listaParams.add(tempFile);
            // Compiler options (all arguments but the source name) go through unchanged
            for (int i = 0; i < args.length - 1; i++) {
                listaParams.add(args[i]);
            }
            String[] arrayParams = new String[listaParams.size()];
            listaParams.toArray(arrayParams);
            // Only the child's error stream is read; each line is echoed to this process's stderr
            // until the stream closes.
            Process p1 = Runtime.getRuntime().exec(arrayParams);
            InputStream err = p1.getErrorStream();
            BufferedReader is = new BufferedReader(new InputStreamReader(err));
            String line;
            while ((line = is.readLine()) != null) {
                System.err.println(line);
            }
            // If the tool produced no '.pcode', Files.move throws NoSuchFileException, an
            // IOException, which main turns into exit status 1.
            Files.move(Paths.get(tempFile + ".pcode"),
                    Paths.get(ficheroFuente + ".pcode"),
                    StandardCopyOption.REPLACE_EXISTING);
            // The temporary '.adac' is removed only after a successful move.
            Files.deleteIfExists(Paths.get(tempFile + ".adac"));
            System.out.println("Generado '" + ficheroFuente + ".pcode'");
        } else
            System.err.println("Fichero no encontrado: " + Paths.get(tempFile + ".adac"));
    }

    /**
     * Checks, without consuming anything, whether the next two tokens are kind 61 then kind 56.
     * Once both match, the scan throws lookaheadSignal, which counts as true; a mismatch makes the
     * scan return true, which is negated to false. Example: next kinds 61, 56 give true; 61, 58
     * give false.
     */
    private static boolean isDesignatorAhead(int offset) {
        scanLimit = offset;
        scanLast = scanPointer = currentToken;
        try {
            return !scanDesignator();
        } catch (LookaheadSignal ls) {
            return true;
        } finally {
            // The scan is recorded in every case, so a later syntax error at this position can
            // replay it and list its expected kinds.
            recordLookahead(0, offset);
        }
    }

    /**
     * Same two-token test as isDesignatorAhead, used by statements and recorded in lookaheadCache
     * slot 1.
     */
    private static boolean isCallAhead(int offset) {
        scanLimit = offset;
        scanLast = scanPointer = currentToken;
        try {
            return !scanCall();
        } catch (LookaheadSignal ls) {
            return true;
        } finally {
            recordLookahead(1, offset);
        }
    }

    /**
     * Same two-token test, used by primaries and recorded in slot 2.
     */
    private static boolean isTypeCallAhead(int offset) {
        scanLimit = offset;
        scanLast = scanPointer = currentToken;
        try {
            return !scanTypeCall();
        } catch (LookaheadSignal ls) {
            return true;
        } finally {
            recordLookahead(2, offset);
        }
    }

    // Each scan returns true when the lookahead does not match "identifier ("
    private static boolean scanDesignator() {
        // scanToken is called once per position; on the second call scanLimit reaches zero, so a
        // match there ends the scan by throwing lookaheadSignal instead of returning.
        if (scanToken(61))
            return true;
        if (scanToken(56))
            return true;
        return false;
    }

    /**
     * Same steps as scanDesignator; replayLookaheads selects this one for slot 2.
     */
    private static boolean scanTypeCall() {
        if (scanToken(61))
            return true;
        if (scanToken(56))
            return true;
        return false;
    }

    /**
     * Same steps again; replayLookaheads selects this one for slot 1.
     */
    private static boolean scanCall() {
        if (scanToken(61))
            return true;
        if (scanToken(56))
            return true;
        return false;
    }

    private alike(java.io.InputStream stream) {
        this(stream, null);
    }

    private alike(java.io.InputStream stream, String encoding) {
        if (initialized) {
            System.out.println("ERROR: Second call to constructor of static parser.  ");
            System.out.println("       You must either use ReInit() or set the JavaCC option STATIC to false");
            System.out.println("       during parser generation.");
            throw new Error();
        }
        initialized = true;
        try {
            charStream = new CharStream(stream, encoding, 1, 1);
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException(e);
        }
        tokenManager = new TokenManager(charStream);
        currentToken = new Token();
        currentKind = -1;
        tokenCount = 0;
        // Every choice slot starts at -1, which no tokenCount equals, so a choice point has no
        // effect on errors until it has been passed.
        for (int i = 0; i < choiceKinds.length; i++)
            choiceKinds[i] = -1;
        // Each lookahead slot gets a first entry, so recordLookahead can walk its chain without
        // checking the head for null.
        for (int i = 0; i < lookaheadCache.length; i++)
            lookaheadCache[i] = new LookaheadCall();
    }

    /**
     * Consumes the next token, taking it from the chain if a peek or scan already fetched it,
     * otherwise from the token manager. On a kind match it counts the token and returns it. On a
     * mismatch, currentToken is restored so the exception is built from the last consumed token,
     * with the offending one as its next; wantedKind is then set and the built ParseException is
     * thrown.
     */
    private static Token expectToken(int kind) throws ParseException {
        Token oldToken;
        if ((oldToken = currentToken).next != null)
            currentToken = currentToken.next;
        else
            currentToken = currentToken.next = TokenManager.getNextToken();
        // The peeked kind belonged to the token just taken, so it is cleared.
        currentKind = -1;
        if (currentToken.kind == kind) {
            tokenCount++;
            // Periodically drop cached lookahead positions that are already behind
            if (++consumedSinceCleanup > 100) {
                consumedSinceCleanup = 0;
                for (int i = 0; i < lookaheadCache.length; i++) {
                    LookaheadCall p = lookaheadCache[i];
                    while (p != null) {
                        // An entry whose gen is behind the count only loses its token reference;
                        // the entry stays in its chain for reuse.
                        if (p.gen < tokenCount)
                            p.first = null;
                        p = p.next;
                    }
                }
            }
            return currentToken;
        }
        currentToken = oldToken;
        wantedKind = kind;
        throw buildParseError();
    }

    /**
     * Advances the scan by one token and reports true on a kind mismatch. scanLimit drops only
     * when the scan steps onto a token it has not visited before, fetching it if needed. When a
     * match uses the last allowed token, lookaheadSignal is thrown to end the scan as a success.
     */
    private static boolean scanToken(int kind) {
        if (scanPointer == scanLast) {
            scanLimit--;
            if (scanPointer.next == null)
                scanLast = scanPointer = scanPointer.next = TokenManager.getNextToken();
            else
                scanLast = scanPointer = scanPointer.next;
        } else
            scanPointer = scanPointer.next;
        // During error replay, the scanned token's distance from currentToken becomes its position
        // in an expected sequence; a token not reachable from currentToken is not recorded.
        if (computingExpected) {
            int index = 0;
            Token tok = currentToken;
            while (tok != null && tok != scanPointer) {
                tok = tok.next;
                index++;
            }
            if (tok != null)
                addExpectedSequence(kind, index);
        }
        if (scanPointer.kind != kind)
            return true;
        if (scanLimit == 0 && scanPointer == scanLast)
            throw lookaheadSignal;
        return false;
    }

    /**
     * Peeks at the token after currentToken, fetching and linking it if needed, and caches its
     * kind in currentKind so that repeated switches do not peek again.
     */
    private static int nextKind() {
        return (peekToken = currentToken.next) == null ? (currentKind = (currentToken.next = TokenManager.getNextToken()).kind) : (currentKind = peekToken.kind);
    }

    /**
     * Builds expected sequences from the kinds seen during replay. A kind at position
     * sequenceLength + 1 extends the buffer. Any other position first saves the buffered sequence
     * unless an equal one is stored, then cuts the buffer to that position and puts the kind last.
     * Example: kinds 61, 56 at positions 1, 2 build [61, 56], and a later position 1 saves it and
     * restarts.
     */
    private static void addExpectedSequence(int kind, int index) {
        if (index >= sequenceBuffer.length)
            return;
        if (index == sequenceLength + 1)
            sequenceBuffer[sequenceLength++] = kind;
        else if (sequenceLength != 0) {
            currentSequence = new int[sequenceLength];
            for (int i = 0; i < sequenceLength; i++)
                currentSequence[i] = sequenceBuffer[i];
            boolean exists = false;
            for (Object seq : expectedSequences) {
                int[] seq_i = (int[]) seq;
                if (seq_i.length == currentSequence.length) {
                    exists = true;
                    for (int i = 0; i < currentSequence.length; i++) {
                        if (seq_i[i] != currentSequence[i]) {
                            exists = false;
                            break;
                        }
                    }
                    if (exists)
                        break;
                }
            }
            if (!exists)
                expectedSequences.add(currentSequence);
            // Position 0 only saves and never refills; buildParseError uses it to store the last
            // buffered sequence.
            if (index != 0)
                sequenceBuffer[(sequenceLength = index) - 1] = kind;
        }
    }

    /**
     * Gathers the expected token sequences for the current position into a ParseException. Single
     * kinds come from wantedKind and from the masks of choice points whose slot equals tokenCount,
     * meaning alternatives passed over at the failing position. Longer sequences come from
     * replaying recorded lookaheads. Example: if choiceKinds[3] equals tokenCount, mask 30720 sets
     * bits 11 to 14, listing kinds 11 to 14.
     */
    private static ParseException buildParseError() {
        expectedSequences.clear();
        boolean expectedKinds[] = new boolean[64];
        if (wantedKind >= 0) {
            expectedKinds[wantedKind] = true;
            wantedKind = -1;
        }
        for (int ch = 0; ch < choiceKinds.length; ch++) {
            if (choiceKinds[ch] == tokenCount) {
                for (int i = 0; i < 32; i++) {
                    if ((expectedMaskLow[ch] & (1 << (i))) != 0)
                        expectedKinds[i] = true;
                    if ((expectedMaskHigh[ch] & (1 << (i))) != 0)
                        expectedKinds[(i) + 32] = true;
                }
            }
        }
        for (int ch = 0; ch < expectedKinds.length; ch++) {
            if (expectedKinds[ch]) {
                currentSequence = new int[1];
                currentSequence[0] = ch;
                expectedSequences.add(currentSequence);
            }
        }
        // The replay must start with an empty buffer so its first kind lands at position 1.
        sequenceLength = 0;
        replayLookaheads();
        addExpectedSequence(0, 0);
        int[][] exptokseq = new int[expectedSequences.size()][];
        for (int i = 0; i < expectedSequences.size(); i++)
            exptokseq[i] = (int[]) expectedSequences.get(i);
        return new ParseException(currentToken, exptokseq, tokenImage);
    }

    /**
     * Re-runs each recorded scan whose gen is still ahead of tokenCount, from its saved first
     * token and limit, with computingExpected set so scanToken records the kinds it tests. A
     * lookaheadSignal stops the replay of that whole slot, not just one entry.
     */
    private static void replayLookaheads() {
        computingExpected = true;
        for (int i = 0; i < lookaheadCache.length; i++)
            try {
                LookaheadCall l = lookaheadCache[i];
                do {
                    if (l.gen > tokenCount) {
                        scanLimit = l.arg;
                        scanLast = scanPointer = l.first;
                        switch (i) {
                            case 0:
                                scanDesignator();
                                break;
                            case 1:
                                scanCall();
                                break;
                            case 2:
                                scanTypeCall();
                                break;
                        }
                    }
                    l = l.next;
                } while (l != null);
            } catch (LookaheadSignal ls) {
            }
        computingExpected = false;
    }

    /**
     * Stores where and how far a scan looked, so an error can replay it. It reuses the first chain
     * entry whose gen is not ahead of tokenCount, or appends a new one. gen marks the position the
     * scan reached. After a full two-token match scanLimit is 0, so gen is tokenCount + 2; a
     * mismatch on the first token leaves scanLimit at 1, giving tokenCount + 1.
     */
    private static void recordLookahead(int index, int offset) {
        LookaheadCall call = lookaheadCache[index];
        while (call.gen > tokenCount) {
            if (call.next == null) {
                call = call.next = new LookaheadCall();
                break;
            } else
                call = call.next;
        }
        call.gen = tokenCount + offset - scanLimit;
        call.first = currentToken;
        call.arg = offset;
    }
}
