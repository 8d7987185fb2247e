/*
 * Runs as the parser's semantic actions, translating parsed constructs into target-language text
 * while checking them against a SymbolTable. Each action looks names up in lowercase, reports
 * problems through static SemanticErrors methods and still returns a text-carrying object (Marker,
 * Flags, Label, Counter, TypedValue or NodeCopy), so translation continues past errors.
 * Subprograms need a fixed call order: openProcedure or declareFunction pushes a symbol-table
 * scope, buildSubprogramHeader pushes the symbol onto scopeStack, and buildSubprogram pops both.
 * Expression actions mostly mutate their left operand in place, and statement texts are chained by
 * appendStatement.
 */
package codegen;

import app.model.Binding;
import app.model.Counter;
import app.model.Flags;
import app.model.Label;
import app.model.Marker;
import app.model.NodeCopy;
import app.model.Range;
import app.model.TypedValue;
import app.errors.SemanticErrors;
import app.symbols.Access;
import app.symbols.ArraySymbol;
import app.symbols.FunctionSymbol;
import app.symbols.ProcedureSymbol;
import app.symbols.Symbol;
import app.symbols.SymbolTable;
import app.symbols.TypeKind;
import app.symbols.ValueSymbol;
import app.symbols.exceptions.DuplicateSymbolException;
import app.symbols.exceptions.UnknownSymbolException;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Stack;

import traductor.Token;

public final class SemanticActions {
	private SemanticErrors errorReporter;
	/**
	 * Holds the symbol of each subprogram whose header has been built but whose body is not yet
	 * closed; buildReturn peeks at the top to check the return type, and buildSubprogram pops it.
	 */
	private Stack scopeStack;
	/**
	 * Every lookup and declaration uses lowercased names, so identifiers are matched without
	 * regard to case.
	 */
	private SymbolTable symbolTable;
	
	public SemanticActions() {
		errorReporter=new SemanticErrors();
		scopeStack=new Stack();
		symbolTable=new SymbolTable();
	}

	//*************************************************************************
	//intcode
	public static void appendCode(Marker marker1, Marker marker2) {
		// Mutates marker1 in place by appending marker2's text, so the caller keeps using marker1
		// as the accumulated result.
		marker1.text = marker1.text + marker2.text;
	}
	//*************************************************************************


	//*************************************************************************
	//bindings
	public final ArrayList declareVariables(ArrayList bindings, Range r) {
		// Local variables go through buildFormals with Access.NONE, so their prefix is empty:
		// names a and b with an integer scalar range give " integer a" and " integer b".
		return buildFormals(bindings, r, Access.NONE);
	}

	public static void addToken(ArrayList list, Token token) {
		list.add(token);
	}
	//*************************************************************************

	
	//*************************************************************************
	//ranges
	public final Range makeArrayType(TypeKind primitive, int low, int high, Token errorToken) {
		// A reversed range is only reported; the Range is still built so parsing and translation
		// continue.
		if (low > high)
			SemanticErrors.reportError("Error en declaración de array: rango de índices incorrecto", errorToken);

		return new Range(primitive, low, high);
	}
	//*************************************************************************

	
	//*************************************************************************
	//codeblock
	public final Marker buildCodeBlock(ArrayList list) {
		Marker marker = new Marker();
		
		// Expects at least one binding, because joinWith reads element 0. The trailing ";\n"
		// terminates the last declaration too: two bindings x and y give "x;\ny;\n".
		marker.text = joinWith(list, ";\n");
		marker.text += ";\n";
		
		return marker;
	}
	//*************************************************************************

	
	//*************************************************************************
	//procedures
	public final void declareProcedure(Token token) {
		try {
			// Declares the name in the current scope without opening a new one, unlike
			// openProcedure; a duplicate is reported and otherwise ignored.
			ProcedureSymbol procedure=new ProcedureSymbol(token.text.toLowerCase(), new ArrayList());
			symbolTable.declare(procedure);
		}
		catch(DuplicateSymbolException e) {
			SemanticErrors.reportDuplicate(token);
		}
	}

	public final Marker buildProgram(Token token, Marker marker1, Marker marker2, Flags flags) {
		Marker ret = new Marker();
		
		// Closes the current symbol-table scope, so this must follow a matching pushScope.
		symbolTable.popScope();
		
		ret.text = "---------------------------------------------------------------------\n"+
		           "-- Traducción de alike a adac generada automáticamente\n"+
		           "-- Procesadores de Lenguajes. Escuela Ejemplo\n"+
		           "---------------------------------------------------------------------\n"+
		           "\n";
		ret.text = ret.text + "procedure " + token.text.toLowerCase() + " is \n";
		
		// Either declaration marker may be null and is then skipped.
		if(marker1!=null) ret.text += marker1.text+"\n";
		if(marker2!=null) ret.text += marker2.text+"\n";
		
		ret.text+="begin \n";
		// flags.text already holds statements terminated by appendStatement, so no separator is
		// added before "end".
		ret.text+=flags.text;
		ret.text+="end\n";
		
		return ret;
	}
	//*************************************************************************
	
	
	//*************************************************************************
	//subprograms
	public final Marker buildSubprogram(Label label, Marker marker1, Marker marker2, Flags flags, Token errorToken) {
		String type;
		Marker ret = new Marker();
		
		// Pops the symbol pushed by buildSubprogramHeader and the scope pushed by openProcedure or
		// declareFunction; both pops must match those pushes or later lookups and return checks
		// see the wrong scope.
		Symbol symbol=(Symbol) scopeStack.pop();
		symbolTable.popScope();

		if(symbol.kind==TypeKind.FUNCTION) type="function ";
		else type="procedure ";
		
		// label.prefix goes between the header and the declarations, and label.suffix just before
		// "end", so the header action controls both ends of the body.
		ret.text = type + label.text + " is\n" + label.prefix;
		
		if(marker1!=null) ret.text += marker1.text;
		if(marker2!=null) ret.text += marker2.text;

		// Only a warning, because flags.returns is conservative: buildIf clears it whenever a path
		// could skip every branch.
		if (symbol.kind==TypeKind.FUNCTION && flags.returns==false)
			SemanticErrors.reportWarning("Es posible que la función no alcance ningún 'return'", errorToken);
		
		ret.text += "begin\n" + flags.text + label.suffix + "end\n";
		
		return ret;
	}

	/**
	 * Requires a list with at least one Binding; element 0 starts the result and each later
	 * element adds sep before its text.
	 */
	private static String joinWith(ArrayList list, String sep) {
		String result = ((Binding) list.get(0)).text;
		
		for (int i = 1; i < list.size(); i++) {
			Binding binding = (Binding) list.get(i);
			
			result += sep + binding.text;
		}
		
		return result;
	}

	/**
	 * The scope is pushed even when the name is a duplicate, so the pop in buildSubprogram stays
	 * balanced.
	 */
	public final ProcedureSymbol openProcedure(Token token) {
		ProcedureSymbol procedure=new ProcedureSymbol(token.text.toLowerCase(), new ArrayList());
		try {
			symbolTable.declare(procedure);
		}
		catch(DuplicateSymbolException e) {
			SemanticErrors.reportDuplicate(token);
		}

		symbolTable.pushScope();
		
		return procedure;
	}

	public final FunctionSymbol declareFunction(Token token) {
		// The return type starts UNDEFINED and is set by buildSubprogramHeader from the declared
		// range.
		FunctionSymbol function=new FunctionSymbol(token.text.toLowerCase(), new ArrayList(), TypeKind.UNDEFINED);
		
		try {
			symbolTable.declare(function);
		}
		catch(DuplicateSymbolException e) {
			SemanticErrors.reportDuplicate(token);
		}

		// Pushes a scope even after a duplicate report, keeping pushes and pops paired.
		symbolTable.pushScope();
		
		return function;
	}

	/**
	 * Fills the symbol's parameters list that checkParamCompat later compares actual arguments
	 * against. For a function f with range integer and a binding text "val integer x", the label
	 * text becomes "integer f(val integer x)"; a procedure has an empty type, giving " p(...)".
	 */
	public final Label buildSubprogramHeader(ArrayList binds, Range r, Symbol symbol) {
		Label label=new Label(symbol);
		ArrayList params;
		String type;
		
		if(symbol instanceof ProcedureSymbol) {
			type="";
			params=((ProcedureSymbol)symbol).parameters;
		}
		else {
			type=typeName(r.kind);
			params=((FunctionSymbol)symbol).parameters;
			((FunctionSymbol)symbol).returnType=r.kind;
		}
		
		// Pushed before the body is parsed so buildReturn inside the body finds this symbol on
		// top.
		scopeStack.push(symbol);

		Iterator it;
		if(binds!=null)
			for(it=binds.iterator(); it.hasNext();)
				params.add(((Binding)it.next()).target.copy());

		label.text=type+" "+symbol.name+"(";
		
		// Parameters are joined with ";" and no newline, unlike declarations in buildCodeBlock.
		if(binds!=null)
			label.text += joinWith(binds, ";");
	
		label.text+=")";
		
		return label;
	}

	/**
	 * scalar marks a scalar type, otherwise the range describes an array. Each name is declared in
	 * the current scope. A duplicate is reported, but a binding is still returned for it so code
	 * generation continues.
	 */
	private ArrayList buildFormals(ArrayList bindings, Range r, Access access) {
		Iterator it;
		ArrayList list=new ArrayList();
		String text, type;
		
		// The access mode becomes the text prefix: "ref", "val", or empty for plain variables.
		if(access==Access.REF) type="ref";
		else if(access==Access.VAL) type="val";
		else type="";
		
		for(it=bindings.iterator(); it.hasNext();) {
			Symbol symbol;
			Token token=(Token)it.next();
			// The lowercased name is used both for the symbol and in the generated text.
			text=token.text.toLowerCase();

			//array vs escalar
			if (r.scalar){
				//escalar
				if (r.kind==TypeKind.INT)
					symbol=new ValueSymbol(text, access, 0);
				else if (r.kind==TypeKind.CHAR)
					symbol=new ValueSymbol(text, access, (char)0);
				else
					symbol=new ValueSymbol(text, access, false);

				// The initial value depends on the kind: 0 for INT, (char)0 for CHAR, false
				// otherwise, so any other scalar kind is treated as boolean.
				try {
					symbolTable.declare(symbol);
				}
				catch(DuplicateSymbolException e) {
					SemanticErrors.reportDuplicate(token);
				}

				// Produces text such as "val integer n": prefix, space, type name, space, name.
				text = type + " " + typeName(r.kind) + " " + text;
								
			} else {
				//array
				symbol=new ArraySymbol(text, r.start, r.end, r.kind, access);
				try {
					symbolTable.declare(symbol);
				}
				catch(DuplicateSymbolException e) {
					SemanticErrors.reportDuplicate(token);
				}
				
				text = type + " " + typeName(r.kind) + " " + text;
				// The element count is end minus start plus one: range 1..10 gives 10 and -2..2
				// gives 5. Only the size is written; the lower bound is subtracted at each index
				// instead.
				int nelem=r.end-r.start+1;
				text = text + "[" + nelem + "]";
			}
			// A binding is added even for a duplicate, so the returned list has one entry for
			// every token.
			list.add(new Binding(symbol, text));
		}
		
		return list;
	}

	public final ArrayList buildParams(ArrayList list, Range range, Token outToken) {
		Access access;
		
		// A present out token selects pass by reference; its absence selects pass by value.
		if(outToken==null) access=Access.VAL;
		else access=Access.REF;
		
		return buildFormals(list, range, access);
	}
	//*************************************************************************


	//*************************************************************************
	//stats
	public static void appendStatement(Flags flags1, Flags flags2) {
		// A null second statement is ignored, leaving flags1 unchanged.
		if(flags2==null)
			return;

		//FLAGS
		flags1.returns=flags1.returns || flags2.returns;
			
		//TEXT
		flags1.text += flags2.text;

		// Block statements from buildIf and buildWhile already end in "end" and get just a
		// newline; every other statement gets ";\n".
		if(flags2.block) flags1.text += "\n";
		else flags1.text += ";\n";
	}

	/**
	 * A null list yields "", which gives empty parentheses in calls; a non-null list must have at
	 * least one element because element 0 is read.
	 */
	private static String joinExpressions(ArrayList list) {
		String result = "";
		
		if (list!=null){
			result = ((TypedValue) list.get(0)).text;
			for (int i = 1; i < list.size(); i++) {
				TypedValue entry = (TypedValue) list.get(i);
				
				result += "," + entry.text;
			}
		}
		
		return result;
	}

	/**
	 * Handles a name followed by a parenthesised list: with no value it is a procedure call,
	 * otherwise an assignment to an array element.
	 */
	public final Flags buildIndexedAssign(ArrayList list, TypedValue value, Token errorToken) {
		Flags flags = new Flags();
		
		try {
			Symbol symbol=symbolTable.lookup(errorToken.text.toLowerCase());

			if(value==null) {
				//procedure call
				if(symbol instanceof ProcedureSymbol==false)
					SemanticErrors.reportError("'"+errorToken.text+"' no es un procedimiento", errorToken);
				else {
					ArrayList fargs=((ProcedureSymbol)symbol).parameters;

					// A count mismatch skips the per-argument checks, since the lists cannot be
					// paired.
					if(fargs.size()!=list.size())
						SemanticErrors.reportError("Diferente número de parámetros reales y formales", errorToken);
					else {
						String result;
						int counter;

						for(counter=0;counter<fargs.size();counter++) {
							result=checkParamCompat((Symbol)fargs.get(counter), (TypedValue)list.get(counter), errorToken);
			
							if(result!="ok")
								SemanticErrors.reportError(result, errorToken);
						}
					}					
				}
				
				// The call text is produced even after an error, so output keeps its shape.
				flags.text=symbol.name+"("+joinExpressions(list)+")";
				
			} else {
				//only array fields are indexable
				String fprint="";
				if(symbol instanceof ArraySymbol==false) {
					SemanticErrors.reportError("No es un vector, pero se usa como tal", errorToken);
				} else {
					// The lower bound is subtracted so source indices become zero-based: with
					// lowerBound 5 and selector i, the target becomes "a[i - (5)]".
					fprint=" - ("+((ArraySymbol)symbol).lowerBound+")";
				}
					

				//array can only have one dimension
				if (list.size()!=1)
					SemanticErrors.reportError("Solo se permite una expresión para seleccionar una componente del array", errorToken);
				
				//selector must be integer
				if (list.size()>0){
					if(((TypedValue)list.get(0)).type!=TypeKind.INT)
						SemanticErrors.reportError("El selector de un array debe ser de tipo 'integer'", errorToken);
				}

				if(symbol instanceof ArraySymbol)
					if(((ArraySymbol)symbol).elementType!=value.type)
						SemanticErrors.reportError("Partes izda. y dcha. de asignación deben ser del mismo tipo", errorToken);
					
				// fprint stays empty when the symbol is not an array, so the index is then written
				// unadjusted.
				flags.text=symbol.name+"["+joinExpressions(list)+fprint+"]";

				flags.text=flags.text+" := "+value.text;
			}
			
		}
		catch(UnknownSymbolException e) {
			SemanticErrors.reportUndefined(errorToken);
		}
		
		return flags;
	}

	/**
	 * Handles a bare name: with no value it is a parameterless procedure call, otherwise an
	 * assignment to a scalar variable.
	 */
	public final Flags buildAssignment(TypedValue value, Token errorToken) {
		Flags flags = new Flags();
		
		try {
			Symbol symbol=symbolTable.lookup(errorToken.text.toLowerCase());

			if(value==null) {
				//procedure call
				if(symbol instanceof ProcedureSymbol==false)
					SemanticErrors.reportError("'"+errorToken.text+"' no es un procedimiento", errorToken);
				else {
					ArrayList fargs=((ProcedureSymbol)symbol).parameters;

					if(fargs.size()!=0)
						SemanticErrors.reportError("Diferente número de parámetros reales y formales", errorToken);
				}
				
				flags.text=symbol.name+"()";
			} else {
				// A whole array or a subprogram on the left is rejected; the type check runs only
				// when the target is scalar.
				if (isScalar(symbol.kind)==false)
					SemanticErrors.reportError("La parte izda. de una asignación debe ser una variable escalar o componente de vector", errorToken);
				else
					if(symbol.kind!=value.type)
						SemanticErrors.reportError("Partes izda. y dcha. de asignación deben ser del mismo tipo", errorToken);

				flags.text=symbol.name+" := "+value.text;
			}

		}
		catch(UnknownSymbolException e) {
			SemanticErrors.reportUndefined(errorToken);
		}
		
		return flags;
	}

	/**
	 * Expects at least one target; the texts come from buildVariableTarget or buildIndexedTarget
	 * and are joined with ",".
	 */
	public static Flags buildGetCall(ArrayList arguments) {
		Flags flags=new Flags();
		
		//procedure call
		String args=((NodeCopy)arguments.get(0)).text;
		
		for(int counter=1;counter<arguments.size();counter++)
			args = args + "," + ((NodeCopy)arguments.get(counter)).text;
		
		flags.text="get("+args+")";
		
		return flags;
	}

	public final NodeCopy buildIndexedTarget(TypedValue selector, Token token) {
		NodeCopy target=new NodeCopy();
		
		try {
			Symbol symbol=symbolTable.lookup(token.text.toLowerCase());
			if(symbol instanceof FunctionSymbol)
				SemanticErrors.reportError("Una función no es asignable", token);
			else if(symbol instanceof ProcedureSymbol)
				SemanticErrors.reportError("Un procedimiento no es asignable", token);
			else if(symbol instanceof ArraySymbol) {
				if (selector.type!=TypeKind.INT)
					SemanticErrors.reportError("El selector de un array debe ser 'integer'", token);
				// Adjusts the index by the lower bound: selector "k" on an array with lowerBound 1
				// gives "v[k - (1)]".
				String str = selector.text + " - ("+((ArraySymbol)symbol).lowerBound+")";
				target.text=token.text.toLowerCase()+"["+str+"]";
			}
			else
				SemanticErrors.reportError("No es un vector, pero se usa como tal", token);
		}
		catch(UnknownSymbolException e) {
			SemanticErrors.reportUndefined(token);
		}
			
		return target;
	}

	/**
	 * Checks that a bare name can receive input; the lowercased name is written even when an error
	 * was reported.
	 */
	public final NodeCopy buildVariableTarget(Token token) {
		NodeCopy target=new NodeCopy();

		try {
			Symbol symbol=symbolTable.lookup(token.text.toLowerCase());

			if(symbol instanceof FunctionSymbol)
				SemanticErrors.reportError("Una función no es asignable", token);
			else if(symbol instanceof ProcedureSymbol)
				SemanticErrors.reportError("Un procedimiento no es asignable", token);
			else if(symbol instanceof ArraySymbol)
				SemanticErrors.reportError("Un array requiere selector de componente", token);
		}
		catch(UnknownSymbolException e) {
			SemanticErrors.reportUndefined(token);
		}
			
		target.text=token.text.toLowerCase();

		return target;
	}

	public static void addTarget(ArrayList targets, NodeCopy target) {
		// A copy is stored, so later changes to the caller's target do not alter the list.
		targets.add(target.copy());
	}

	public static Flags skipLine() {
		Flags flags=new Flags();

		flags.text="skip_line()";

		return flags;
	}

	public final Flags buildPut(ArrayList arguments) {
		Flags flags=new Flags();

		// With a null list the result is "put()".
		String args=joinExpressions(arguments);

		flags.text="put("+args+")";

		return flags;
	}

	public final Flags buildPutLine(ArrayList arguments) {
		Flags flags=new Flags();

		// joinExpressions reads element 0 of any non-null list, so the empty case is handled here
		// first.
		if (arguments.size()==0) {
			flags.text="put_line()";
		} else {
			String args=joinExpressions(arguments);
	
			flags.text="put_line("+args+")";
		}

		return flags;
	}

	public final void checkIfGuard(TypedValue texp, Token errorToken) {
		// Only the type is checked; the expression text is emitted later by buildIf.
		if(texp.type!=TypeKind.BOOL)
			SemanticErrors.reportError("La guarda de un 'if' o 'elsif' debe ser de tipo 'boolean'", errorToken);
	}

	/**
	 * returns means every path through the statement reaches a return. It holds only if the
	 * then-part, every elsif and an else all return. Without an else it is false, because a path
	 * can skip every branch.
	 */
	public static Flags buildIf(TypedValue texp, Flags stats, Counter elsifs, Flags elses) {
		Flags flags=new Flags();
		
		flags.returns = stats.returns;

		flags.text = "if ("+texp.text+") then\n";
		flags.text += stats.text;
		
		String text="";

		if(elsifs!=null){
			flags.returns = flags.returns && elsifs.returns;
			flags.text += elsifs.text;

			// Each elsif is emitted as a nested "else if ... then" that needs its own closing
			// "end": two elsifs append "\nend\nend", giving "end\nend\nend" in total.
			for (int counter=0;counter<elsifs.count;counter++) {
				text += "\nend";
			}
		}

		if(elses!=null){
			flags.returns = flags.returns && elses.returns;
			flags.text += "else\n" + elses.text;
		} else {
			flags.returns = false;
		}

		// block marks a block statement ending in "end". appendStatement then adds a plain
		// newline instead of ";".
		flags.block = true;
		flags.text += "end"+text;
		
		return flags;
	}

	/**
	 * Accumulates elsif branches into one Counter. The count drives the number of closing "end"s,
	 * and returns is ANDed into the if's return-on-all-paths result.
	 */
	public static Counter buildElsif(Counter elsifs, TypedValue texp, Flags stats) {
		Counter result;

		if (elsifs!=null){
			// Works on a copy so the Counter passed in is left unchanged.
			result=elsifs.copy();
			result.returns=result.returns && stats.returns;
		}
		else{
			result=new Counter();
			result.returns=stats.returns;
		}
		
		// The count tells buildIf how many extra "end"s to emit.
		result.count++;
		result.text+="else if ("+texp.text+") then\n"+stats.text;

		return result;
	}

	public final void checkWhileGuard(TypedValue texp, Token errorToken) {
		if (texp.type!=TypeKind.BOOL)
			SemanticErrors.reportError("La guarda de un 'while' debe ser de tipo 'boolean'", errorToken);
	}

	/**
	 * The body's returns flag is not carried into the result, so a loop never counts as returning
	 * on all paths.
	 */
	public static Flags buildWhile(TypedValue texp, Flags stats) {
		Flags flags=new Flags();
		
		flags.block=true;
		flags.text="while ("+texp.text+") do\n";
		flags.text += stats.text;
		flags.text += "end";

		return flags;
	}

	public final Flags buildReturn(TypedValue texp, Token errorToken) {
		Symbol symbol;

		// Outside any subprogram the stack is empty; inside a procedure the top is not a
		// FunctionSymbol; both cases are reported the same way.
		if (scopeStack.empty()){
			SemanticErrors.reportError("La instrucción 'return' solo es admisible dentro de una función'", errorToken);
		} else {
			symbol = (Symbol) scopeStack.peek();
			if (!(symbol instanceof FunctionSymbol)){
				SemanticErrors.reportError("La instrucción 'return' solo es admisible dentro de una función'", errorToken);
			} else {
				// Compared with the returnType set by buildSubprogramHeader.
				if (texp.type != ((FunctionSymbol)symbol).returnType)
					SemanticErrors.reportError("La exp. del return debe ser del mismo tipo que la función '"+symbol.name+"'", errorToken);
			}
		}
		
		Flags flags=new Flags();
		// Set even after an error, so buildSubprogram does not also warn about a missing return.
		flags.returns=true;
		flags.text=" return "+texp.text;
		
		return flags;
	}

	public static Flags buildExit() {
		Flags flags=new Flags();
		
		flags.text="exit()";
		
		return flags;
	}
	//*************************************************************************


	//*************************************************************************
	//expr
	public static void addExpression(ArrayList list, TypedValue texp) {
		// Stores a copy, so later in-place changes by the expression actions do not reach the
		// stored argument.
		list.add(texp.copy());
	}
	
	public final void applyLogical(TypedValue texp1, TypedValue texp2, Token errorToken) {
		// Clearing link marks the result as no longer a plain variable, so checkParamCompat
		// rejects it for a by-reference parameter.
		texp1.link=null;

		if(texp1.type!=TypeKind.BOOL || texp2.type!=TypeKind.BOOL) {
			SemanticErrors.reportError("Ambos operandos han de ser 'boolean'", errorToken);
			texp1.type=TypeKind.UNDEFINED;
		}

		// token kind 47 is 'and'
		String op= errorToken.kind==47 ? " and " : " or ";
		// Any token kind other than 47 gives " or ".
		texp1.text = texp1.text + op + texp2.text;
	}
	
	/**
	 * Leaves texp1 typed BOOL only when both operands share a scalar type; otherwise UNDEFINED, so
	 * later checks fail instead of cascading wrongly. The text is parenthesised, for example "(a <
	 * b)".
	 */
	public final void applyComparison(TypedValue texp1, TypedValue texp2, Token errorToken) {
		texp1.link=null;

		if(texp1.type!=texp2.type) {
			SemanticErrors.reportError("Ambos operandos han de ser del mismo tipo", errorToken);
			texp1.type=TypeKind.UNDEFINED;
		} else {
			if (!isScalar(texp1.type)) {
				SemanticErrors.reportError("Solo se pueden comparar expresiones escalares", errorToken);
				texp1.type=TypeKind.UNDEFINED;
			} else
				texp1.type=TypeKind.BOOL;
		}

		String op;
		// Any kind not matched by the chain produces " <> ".
		if (errorToken.kind==49)
			op= " = ";
		else if (errorToken.kind==51)
			op= " < ";
		else if (errorToken.kind==50)
			op= " > ";
		else if (errorToken.kind==53)
			op= " <= ";
		else if (errorToken.kind==52)
			op= " >= ";
		else 
			op= " <> ";

		texp1.text = "("+texp1.text + op + texp2.text+")";
	}

	/**
	 * A null token means no sign was written: the type is not checked and the text stays as it is.
	 */
	public final void applyUnarySign(TypedValue p, Token errorToken) {
		if (p.type!=TypeKind.INT && errorToken != null) {
			SemanticErrors.reportError("'+/-' unario requiere un operando 'integer'", errorToken);
			p.type=TypeKind.UNDEFINED;
			return;
		}
		
		if(errorToken!=null){
			// token kind 42 is '+'
			if (errorToken.kind==42){
				p.text=" + "+p.text;
			} else {
				p.text=" - "+p.text;
			}
		}
	}
	
	/**
	 * On success texp1 keeps its INT type; on a mismatch it becomes UNDEFINED. Kind 42 gives " + "
	 * and any other kind " - ".
	 */
	public final void applyAdditive(TypedValue texp1, TypedValue texp2, Token errorToken) {
		texp1.link=null;

		if(texp1.type!=TypeKind.INT || texp2.type!=TypeKind.INT) {
			SemanticErrors.reportError("Ambos operandos han de ser 'integer'", errorToken);
			texp1.type=TypeKind.UNDEFINED;
		}

		String op= errorToken.kind==42 ? " + " : " - ";
		texp1.text = texp1.text + op + texp2.text;
	}
	
	/**
	 * Kind 44 gives " * ", kind 46 " mod ", and any other kind " div ".
	 */
	public final void applyMultiplicative(TypedValue texp1, TypedValue texp2, Token errorToken) {
		texp1.link=null;

		if(texp1.type!=TypeKind.INT || texp2.type!=TypeKind.INT) {
			SemanticErrors.reportError("Ambos operandos han de ser 'integer'", errorToken);
			texp1.type=TypeKind.UNDEFINED;
		}

		String op;
		if (errorToken.kind==44)
			op= " * ";
		else if (errorToken.kind==46)
			op= " mod ";
		else 
			op= " div ";

		texp1.text = texp1.text + op + texp2.text;
	}
	
	public final TypedValue buildNot(TypedValue texp, Token errorToken) {
		// link is cleared before copying, so the negated expression cannot be passed by reference.
		texp.link=null;

		if(texp.type!=TypeKind.BOOL)
			SemanticErrors.reportError("'not' requiere operando de tipo 'boolean'", errorToken);
		
		TypedValue atom=texp.copy();
		atom.text="not ("+texp.text+")";

		return atom;
	}

	public static TypedValue buildParenthesized(TypedValue texp) {
		TypedValue atom=texp.copy();
		atom.text = "(" + texp.text + ")";
		
		return atom;
	}

	/**
	 * The result is typed CHAR even after an error, so the enclosing expression is checked as if
	 * the conversion succeeded.
	 */
	public final TypedValue buildInt2Char(TypedValue texp, Token errorToken) {
		if(texp.type!=TypeKind.INT)
			SemanticErrors.reportError("'int2char' requiere una expresión 'integer'", errorToken);

		TypedValue atom=new TypedValue();
		atom.type=TypeKind.CHAR;
		atom.text = "int2char("+texp.text+")";

		return atom;
	}

	public final TypedValue buildChar2Int(TypedValue texp, Token errorToken) {
		if(texp.type!=TypeKind.CHAR)
			SemanticErrors.reportError("'char2int' requiere una expresión 'character'", errorToken);

		TypedValue atom=new TypedValue();
		atom.type=TypeKind.INT;
		atom.text = "char2int("+texp.text+")";

		return atom;
	}

	/**
	 * Handles name(args) in an expression: a function call or an array element read. The result
	 * starts from the looked-up symbol and gets its type and text per case.
	 */
	public final TypedValue buildCallOrIndex(Token identifier, ArrayList arguments) {
		TypedValue atom=null;
		Symbol symbol=null;
		
		try {
			symbol=symbolTable.lookup(identifier.text.toLowerCase());

			atom=new TypedValue(symbol);
			if(symbol instanceof FunctionSymbol) {
				ArrayList fargs=((FunctionSymbol)symbol).parameters;

				if(fargs.size()!=arguments.size())
					SemanticErrors.reportError("Diferente número de parámetros reales y formales", identifier);
				else {
					String result;
					int counter;

					for(counter=0;counter<fargs.size();counter++) {
						result=checkParamCompat((Symbol)fargs.get(counter), (TypedValue)arguments.get(counter), identifier);
			
						if(result!="ok")
							SemanticErrors.reportError(result, identifier);
					}
				}
				
				String args="";
				if(arguments.size()>0) args=((TypedValue)arguments.get(0)).text;
				
				for(int counter=1;counter<arguments.size();counter++)
					args = args + "," + ((TypedValue)arguments.get(counter)).text;
				
				// The call's type is the function's declared return type.
				atom.type=((FunctionSymbol)symbol).returnType;
				atom.text=symbol.name+"("+args+")";
			}
			else if(symbol instanceof ArraySymbol) {
				//array can only have one dimension
				if (arguments.size()!=1){
					SemanticErrors.reportError("Solo manejamos arrays con una dimensión", identifier);
				} else {
					if (((TypedValue)arguments.get(0)).type!=TypeKind.INT){
						SemanticErrors.reportError("El selector de un array debe ser de tipo 'integer'", identifier);
					} else {
						atom.type=((ArraySymbol)symbol).elementType;
						// The index is shifted by the lower bound, as in buildIndexedTarget.
						atom.text=atom.text+symbol.name + "[" + ((TypedValue)arguments.get(0)).text + " - ("+((ArraySymbol)symbol).lowerBound+")]";
					}
				}

			}
			else if(symbol instanceof ProcedureSymbol) {
				SemanticErrors.reportError("Un procedimiento no devuelve un dato", identifier);
			}
			else {
				SemanticErrors.reportError("Un escalar no tiene componentes", identifier);
			}
		}
		catch(UnknownSymbolException e) {
			SemanticErrors.reportUndefined(identifier);
		}

		// symbol is null only when the lookup failed, and a fresh TypedValue then stands for the
		// undefined name.
		if(symbol==null)
			atom=new TypedValue();

		return atom;
	}

	/**
	 * A bare name in an expression: a parameterless function becomes "name()", and an array is
	 * typed ARRAY so it can be passed whole to an array parameter.
	 */
	public final TypedValue buildIdentifier(Token identifier) {
		TypedValue atom=null;
		Symbol symbol=null;
		
		try {
			symbol=symbolTable.lookup(identifier.text.toLowerCase());

			atom=new TypedValue(symbol);
			if(symbol instanceof FunctionSymbol){
				if (((FunctionSymbol)symbol).parameters.size()!=0){
					SemanticErrors.reportError("Diferente número de parámetros reales y formales", identifier);
				} else {
					atom.type=((FunctionSymbol)symbol).returnType;
					atom.text=identifier.text.toLowerCase()+"()";
				}
			}
			else if(symbol instanceof ProcedureSymbol) {
				SemanticErrors.reportError("Un procedimiento no devuelve un dato", identifier);
			}
			else if(symbol instanceof ArraySymbol) {
				atom.type=TypeKind.ARRAY;
				atom.text=symbol.name;
			} else {
				atom.text=symbol.name;
			}
		}
		catch(UnknownSymbolException e) {
			SemanticErrors.reportUndefined(identifier);
		}

		if(symbol==null)
			atom=new TypedValue();

		return atom;
	}

	public static TypedValue buildIntLiteral(Token token) {
		// Integer.parseInt throws NumberFormatException when the token text is not a decimal int
		// in range.
		TypedValue atom=new TypedValue(Integer.parseInt(token.text));
		atom.text=token.text;
		return atom;
	}

	public static TypedValue buildCharLiteral(Token token) {
		// The value is the first character of the token text, while the text is kept as written.
		TypedValue atom=new TypedValue(token.text.charAt(0));
		atom.text = token.text;
		return atom;
	}

	public static TypedValue buildStringLiteral(Token token) {
		TypedValue atom=new TypedValue(token.text);
		atom.text=token.text;
		return atom;
	}

	public static TypedValue buildTrue() {
		TypedValue atom=new TypedValue(true);
		atom.text="true";
		return atom;
	}

	public static TypedValue buildFalse() {
		TypedValue atom=new TypedValue(false);
		atom.text="false";
		return atom;
	}
	//*************************************************************************
	
	//*************************************************************************
	//Aux
	private static String typeName(TypeKind primitive) {
		// Kinds other than INT, CHAR and BOOL give "", for example UNDEFINED.
		String text="";

		if(primitive==TypeKind.INT) text="integer";
		else if(primitive==TypeKind.CHAR) text="character";
		else if(primitive==TypeKind.BOOL) text="boolean";

		return text;
	}

	private static boolean isScalar(TypeKind primitive) {
		return primitive==TypeKind.INT || primitive==TypeKind.BOOL || primitive==TypeKind.CHAR;
	}

	/**
	 * Returns "ok" or an error message for the caller to report. By reference, the actual must be
	 * a variable: a scalar with a link, or an ARRAY with a link. An array formal needs an array
	 * actual with the same bounds and element type, so 1..10 against 0..9 fails despite equal
	 * lengths; other formals need an equal kind.
	 */
	private String checkParamCompat(Symbol formal, TypedValue actual, Token errorToken) {
		if(formal.access==Access.REF) {
			boolean correct=actual.link!=null;

			// A scalar is accepted only when it still has a link.
			correct=correct && (actual.type==TypeKind.INT || actual.type==TypeKind.BOOL || actual.type==TypeKind.CHAR);
			// An array with a link is accepted even though ARRAY fails the scalar test.
			correct=correct || (actual.link!=null && actual.type==TypeKind.ARRAY);

			if(correct==false)
				return "'"+formal.name+"': Parámetro real incompatible con paso por referencia";
		}

		if(formal instanceof ArraySymbol) {
			try {
				if(actual.link instanceof ArraySymbol==false)
				return "'"+formal.name+"': Parámetro real incompatible con paso por referencia";
		
				ArraySymbol symbol1=(ArraySymbol)formal;
				ArraySymbol symbol2=(ArraySymbol)(actual.link);
				if (symbol1.lowerBound!=symbol2.lowerBound || symbol1.upperBound!=symbol2.upperBound || symbol1.elementType!=symbol2.elementType)
					return "'"+formal.name+"': El parámetro real tiene que ser un vector compatible con el formal";
			}
			catch(UnknownSymbolException e) {
				SemanticErrors.reportUndefined(errorToken);
			}
		} else {
			// Scalar formals need the actual's type to equal the formal's kind exactly; there are
			// no conversions.
			if(formal.kind!=actual.type)
				return "'"+formal.name+"': Incompatibilidad de tipos entre parámetro formal y real";
		}

		return "ok";
	}
	//*************************************************************************
}
